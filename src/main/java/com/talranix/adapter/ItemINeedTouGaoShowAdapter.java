/*
 * Shows a grid of square thumbnails, one per map in the list, for both photos and videos, with no
 * edit controls. Each call to getView builds a new row, sizes its frame and image to `width` by
 * `width`, and picks a loader from the row's "isVideo" flag. Video paths go to the custom
 * `iLoader` set up in the constructor. Photo paths go to the library loader and options passed to
 * the base adapter. A tap on the image is forwarded to whatever item listener is stored at the
 * moment of the tap.
 */
package com.talranix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranix.base.MyBaseAdapter;
import com.talranix.contants.OnItemClickListener;
import com.talranix.education.R;
import com.talranix.loadImage.ImageLoader;
import com.talranix.loadImage.VideoThumbnailRunnable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Map;

public class ItemINeedTouGaoShowAdapter extends MyBaseAdapter {

	/**
	 * Side length in pixels for both the frame and the image; the two shorter constructors pass 0,
	 * which sets both layout sizes to 0.
	 */
	private int width;
	ImageLoader iLoader;
	VideoThumbnailRunnable videoThumbnailRunnable;

	public ItemINeedTouGaoShowAdapter(
			ArrayList<Map<String, Object>> list,
			Context context) {
		// Passes null for the library loader and its options, which only the non-video branch of
		// getView uses.
		this(list, context, null, null);
	}

	public ItemINeedTouGaoShowAdapter(
			ArrayList<Map<String, Object>> list,
			Context context, com.nostra13.universalimageloader.core.ImageLoader imageLoader,
			DisplayImageOptions options) {
		this(list, context, imageLoader, options, 0);
	}

	public ItemINeedTouGaoShowAdapter(
			ArrayList<Map<String, Object>> list,
			Context context, com.nostra13.universalimageloader.core.ImageLoader imageLoader,
			DisplayImageOptions options, int width) {
		super(list, context, imageLoader, options);
		this.width = width;
		// This loader receives the same width for both dimensions and has a VideoThumbnailRunnable
		// attached; getView uses it only for rows flagged as video.
		iLoader = new ImageLoader(context, width, width);
		videoThumbnailRunnable = new VideoThumbnailRunnable();
		iLoader.setLoadImage(videoThumbnailRunnable);
	}

	static class Holder {
		FrameLayout fl_photo;
		RelativeLayout rl_photo;
		ImageView iv_photo;
		ImageView iv_del_photo;
		ImageView iv_add_photo;
		ImageView iv_video;

		RelativeLayout rl_progress;
		TextView tv_progress_1;
		ProgressBar pb_1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = new Holder();
		// A fresh row is inflated on every call and convertView is never reused, so every
		// visibility and size below is set from scratch each time.
		convertView = getInflater.inflate(R.layout.item_i_need_tougao, null);
		holder.fl_photo = (FrameLayout) convertView
				.findViewById(R.id.fl_photo);
		holder.rl_photo = (RelativeLayout) convertView
				.findViewById(R.id.rl_photo);
		holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
		holder.iv_del_photo = (ImageView) convertView
				.findViewById(R.id.iv_del_photo);
		holder.iv_add_photo = (ImageView) convertView
				.findViewById(R.id.iv_add_photo);
		holder.iv_video = (ImageView) convertView.findViewById(R.id.iv_video);
		holder.rl_progress = (RelativeLayout) convertView
				.findViewById(R.id.rl_progress);
		holder.tv_progress_1 = (TextView) convertView
				.findViewById(R.id.tv_progress_1);
		holder.pb_1 = (ProgressBar) convertView.findViewById(R.id.pb_1);
		convertView.setTag(holder);

		android.view.ViewGroup.LayoutParams lp;
		// The frame and the image get the same square size; for example, with width 200 both
		// become 200 by 200 pixels.
		lp = holder.fl_photo.getLayoutParams();
		lp.width = width;
		lp.height = width;
		holder.fl_photo.setLayoutParams(lp);
		lp = holder.iv_photo.getLayoutParams();
		lp.width = width;
		lp.height = width;
		holder.iv_photo.setLayoutParams(lp);

		holder.rl_photo.setVisibility(View.VISIBLE);

		// "isVideo" goes through the parser's parseBool; a true result sends the raw "imagePath"
		// to the video loader and shows the video marker.
		if (getParse().parseBool(list.get(position).get("isVideo"))) {
			String videoPath = list.get(position).get("imagePath").toString();
			iLoader.DisplayImage(videoPath, holder.iv_photo);
			holder.iv_video.setVisibility(View.VISIBLE);
		} else {
			String imagePath = getParse().isNull(list.get(position).get("imagePath"));
			if (imagePath != null && !imagePath.startsWith("http://")) {
				imagePath = "file://" + imagePath;
			}
			imageLoader.displayImage(imagePath,
					holder.iv_photo, options, animateFirstListener);
			holder.iv_video.setVisibility(View.GONE);
		}
		// Delete, add and progress overlays are always hidden, so this adapter only displays items
		// and never edits them.
		holder.iv_del_photo.setVisibility(View.GONE);
		holder.iv_add_photo.setVisibility(View.GONE);
		holder.rl_progress.setVisibility(View.GONE);

		// Only the image is clickable, and the listener carries the list and this row's position.
		holder.iv_photo.setOnClickListener(new MyOnClickListener(holder.iv_photo, list,
				position));
		return convertView;
	}

	class MyOnClickListener implements View.OnClickListener {
		private View v;
		private ArrayList<Map<String, Object>> list;
		private int position;

		public MyOnClickListener(View v, ArrayList<Map<String, Object>> list,
				int position) {
			this.v = v;
			this.list = list;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The field is read at tap time, so a listener set after the rows were built still
			// receives clicks; with none set, taps do nothing.
			if (mOnItemClickListener != null) {
				mOnItemClickListener.itemClick(v, list, position);
			}
		}
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}
}
