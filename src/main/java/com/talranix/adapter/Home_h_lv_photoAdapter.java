/*
 * Shows photo and video tiles as squares with an optional upload-progress overlay. Each getView
 * call inflates a new row and sizes its frame and image to width by width. Videos load through the
 * project's own ImageLoader, set up with a VideoThumbnailRunnable, and still images through the
 * universal image loader inherited from MyBaseAdapter. Row maps supply isVideo, imagePath,
 * isSubmit and progress.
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
public class Home_h_lv_photoAdapter extends MyBaseAdapter{

	public Home_h_lv_photoAdapter(ArrayList<Map<String, Object>> list,
			Context context) {
		// The shorter constructors pass width 0 to the full one, which makes both the tiles and
		// the thumbnail loader's target size zero.
		this(list,context,null,null);
	}
	
	
	
	public Home_h_lv_photoAdapter(ArrayList<Map<String, Object>> list,
			Context context, com.nostra13.universalimageloader.core.ImageLoader imageLoader,
			DisplayImageOptions options) {
		this(list,context,imageLoader,options,0);
	}

	private int width;
	ImageLoader iLoader;
	VideoThumbnailRunnable videoThumbnailRunnable;
	public Home_h_lv_photoAdapter(ArrayList<Map<String, Object>> list,
			Context context, com.nostra13.universalimageloader.core.ImageLoader imageLoader,
			DisplayImageOptions options, int width) {
		super(list, context, imageLoader, options);
		this.width = width;
		iLoader = new ImageLoader(context, width, width);
		videoThumbnailRunnable = new VideoThumbnailRunnable();
		iLoader.setLoadImage(videoThumbnailRunnable);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view and holder are made on every call and convertView is not used, so the tag set
		// below is not read back here.
		Holder holder = new Holder();
		View view = getInflater.inflate(R.layout.item_i_need_tougao, null);
		holder.fl_photo = (FrameLayout) view.findViewById(R.id.fl_photo);
		holder.rl_photo = (RelativeLayout) view.findViewById(R.id.rl_photo);
		holder.iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
		holder.iv_video = (ImageView) view.findViewById(R.id.iv_video);
		holder.rl_progress = (RelativeLayout) view.findViewById(R.id.rl_progress);
		holder.tv_progress_1 = (TextView) view.findViewById(R.id.tv_progress_1);
		holder.iv_del_photo = (ImageView) view.findViewById(R.id.iv_del_photo);
		holder.pb_1 =(ProgressBar) view.findViewById(R.id.pb_1);
		view.setTag(holder);
		
		// The frame and the image both get exact width-by-width params, so width 200 gives each a
		// 200 by 200 pixel square.
		ViewGroup.LayoutParams frameParams = holder.fl_photo.getLayoutParams();
		frameParams.width = width;
		frameParams.height = width;
		holder.fl_photo.setLayoutParams(frameParams);
		
		ViewGroup.LayoutParams photoParams = holder.iv_photo.getLayoutParams();
		photoParams.width = width;
		photoParams.height = width;
		holder.iv_photo.setLayoutParams(photoParams);
		
		holder.iv_del_photo.setVisibility(View.GONE);
		if(getParse().parseBool(list.get(position).get("isVideo"))){
			// Video rows call toString on imagePath directly, so they need a non-null path.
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
		if(getParse().parseBool(list.get(position).get("isSubmit"))){
			holder.rl_progress.setVisibility(View.VISIBLE);
			// One progress value feeds both the label, written as the number, two spaces and "%",
			// and the bar.
			holder.tv_progress_1.setText(getParse().parseInt(list.get(position).get("progress"))+"  %");
			holder.pb_1.setProgress(getParse().parseInt(list.get(position).get("progress")));
		}else{
			holder.rl_progress.setVisibility(View.GONE);
		}
		return view;
	}
	
	/**
	 * Passes a click to mOnItemClickListener with the list and position stored at construction,
	 * doing nothing while no callback is set; itemClick gets onClick's own view argument.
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
		ImageView iv_video;
		RelativeLayout rl_progress;
		TextView tv_progress_1;
		ProgressBar pb_1;
	}
	
}
