/*
 * Shows the media tiles of a submission, square photo or video previews plus an "add" tile, each
 * with an optional upload-progress overlay. Each getView inflates a new row, sizes the frame, the
 * photo and the add view to width by width, and picks the add tile or the media preview from the
 * row's isAdd flag. Videos load through the project's ImageLoader with a VideoThumbnailRunnable,
 * stills through the inherited universal image loader. Taps on the photo, delete and add views all
 * go to one OnItemClickListener.
 */
package com.talranix.adapter;

import android.annotation.SuppressLint;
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

@SuppressLint("InflateParams")
public class ItemINeedTouGaoAdapter extends MyBaseAdapter {

	

	public ItemINeedTouGaoAdapter(ArrayList<Map<String, Object>> list,
			Context context) {
		// Both shorter constructors end in the full one with width 0, which gives zero-sized tiles
		// and a zero-sized thumbnail loader.
		this(list,context,null,null);
	}
	
	

	public ItemINeedTouGaoAdapter(ArrayList<Map<String, Object>> list,
			Context context, com.nostra13.universalimageloader.core.ImageLoader imageLoader,
			DisplayImageOptions options) {
		this(list,context,imageLoader,options,0);
	}

	private int width;
	ImageLoader iLoader;
	VideoThumbnailRunnable videoThumbnailRunnable;
	public ItemINeedTouGaoAdapter(ArrayList<Map<String, Object>> list,
			Context context, com.nostra13.universalimageloader.core.ImageLoader imageLoader,
			DisplayImageOptions options, int width) {
		super(list, context, imageLoader, options);
		this.width = width;
		// One width sets both target dimensions of the thumbnail loader, to match the square
		// tiles.
		iLoader = new ImageLoader(context, width, width);
		videoThumbnailRunnable = new VideoThumbnailRunnable();
		iLoader.setLoadImage(videoThumbnailRunnable);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, and a new view and holder are made on every call.
		Holder holder = new Holder();
		View view = getInflater.inflate(R.layout.item_i_need_tougao, null);
		holder.fl_photo = (FrameLayout) view.findViewById(R.id.fl_photo);
		holder.rl_photo = (RelativeLayout) view.findViewById(R.id.rl_photo);
		holder.iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
		holder.iv_del_photo = (ImageView) view.findViewById(R.id.iv_del_photo);
		holder.iv_add_photo = (ImageView) view.findViewById(R.id.iv_add_photo);
		holder.iv_video = (ImageView) view.findViewById(R.id.iv_video);
		holder.rl_progress = (RelativeLayout) view.findViewById(R.id.rl_progress);
		holder.tv_progress_1 = (TextView) view.findViewById(R.id.tv_progress_1);
		holder.pb_1 =(ProgressBar) view.findViewById(R.id.pb_1);
		view.setTag(holder);
		ViewGroup.LayoutParams frameParams = holder.fl_photo.getLayoutParams();
		frameParams.width = width;
		frameParams.height = width;
		holder.fl_photo.setLayoutParams(frameParams);
		
		ViewGroup.LayoutParams photoParams = holder.iv_photo.getLayoutParams();
		photoParams.width = width;
		photoParams.height = width;
		holder.iv_photo.setLayoutParams(photoParams);
		
		ViewGroup.LayoutParams addParams = holder.iv_add_photo.getLayoutParams();
		addParams.width = width;
		addParams.height = width;
		holder.iv_add_photo.setLayoutParams(addParams);
		
		// An isAdd row hides the media frame and shows only the add image; other rows show the
		// media and hide the add image.
		if (getParse().parseBool(list.get(position).get("isAdd"))) {
			holder.rl_photo.setVisibility(View.GONE);
			holder.iv_add_photo.setVisibility(View.VISIBLE);
			holder.iv_add_photo.setImageResource(R.drawable.add_img_img);
		} else {
			holder.rl_photo.setVisibility(View.VISIBLE);
			holder.iv_add_photo.setVisibility(View.GONE);
			if(getParse().parseBool(list.get(position).get("isVideo"))){
				// Video rows call toString on imagePath with no null check, so they need a
				// non-null path.
				String videoPath = list.get(position).get("imagePath").toString();
				iLoader.DisplayImage(videoPath, holder.iv_photo);
				holder.iv_video.setVisibility(View.VISIBLE);
			}else{
				String imagePath = getParse().isNull(list.get(position).get("imagePath"));
				if(imagePath!=null && !imagePath.startsWith("http://")){
					imagePath = "file://"+imagePath;
				}
				imageLoader.displayImage(imagePath, holder.iv_photo, options, animateFirstListener);
				holder.iv_video.setVisibility(View.GONE);
			}
		}
		if(getParse().parseBool(list.get(position).get("isSubmit"))){
			holder.rl_progress.setVisibility(View.VISIBLE);
			// The progress key is read twice, once for the label of the number, two spaces and
			// "%", and once for the bar.
			holder.tv_progress_1.setText(getParse().parseInt(list.get(position).get("progress"))+"  %");
			holder.pb_1.setProgress(getParse().parseInt(list.get(position).get("progress")));
		}else{
			holder.rl_progress.setVisibility(View.GONE);
		}
		// All three listeners carry the same list and position, so the callback must check the
		// clicked view it gets first to tell photo, delete and add apart.
		MyOnClickListener photoClick = new MyOnClickListener(holder.iv_photo, list, position);
		holder.iv_photo.setOnClickListener(photoClick);
		MyOnClickListener deleteClick = new MyOnClickListener(holder.iv_del_photo, list, position);
		holder.iv_del_photo.setOnClickListener(deleteClick);
		MyOnClickListener addClick = new MyOnClickListener(holder.iv_add_photo, list, position);
		holder.iv_add_photo.setOnClickListener(addClick);
		return view;
	}
	
	/**
	 * Forwards to mOnItemClickListener, inherited from MyBaseAdapter, so clicks before
	 * setOnItemClickListener is called do nothing.
	 */
	class MyOnClickListener implements View.OnClickListener {
		private View v;
		private ArrayList<Map<String, Object>> list;
		private int position;

		public MyOnClickListener(View v, ArrayList<Map<String, Object>> list,
				int position) {
			super();
			this.v = v;
			this.list = list;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (mOnItemClickListener != null) {
				mOnItemClickListener.itemClick(v, list, position);
			}
		}
	}
	
	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}
	
	static class Holder{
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
	
}
