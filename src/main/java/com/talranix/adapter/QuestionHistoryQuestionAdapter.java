/*
 * Binds each map in the list to a question-history row showing a name, the question text, a time
 * value, an avatar and an optional question image. getView inflates the row once and caches its
 * views in a ViewHolder stored as the view's tag. initView then rewrites every view from the map
 * at that position on each call, including for recycled rows. A tap on the row's outer layout is
 * passed, with the list and position, to the base adapter's item click listener when one is set.
 */
package com.talranix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talranix.base.MyBaseAdapter;
import com.talranix.education.R;
import com.talranix.utils.MyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class QuestionHistoryQuestionAdapter extends MyBaseAdapter {

	public QuestionHistoryQuestionAdapter(ArrayList<Map<String, Object>> list,
			Context context, ImageLoader imageLoader,
			DisplayImageOptions options) {
		super(list, context, imageLoader, options);
		
	}

	/**
	 * The tag set on a newly inflated row is what the else branch casts back, so the findViewById
	 * lookups run only once per inflated row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = getInflater.inflate(
					R.layout.item_question_history_q, null);
			viewHolder = new ViewHolder();
						
			viewHolder.ll_layout = (LinearLayout) convertView
					.findViewById(R.id.ll_layout);
			viewHolder.iv_head = (ImageView) convertView
					.findViewById(R.id.iv_head);			
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.tv_data = (TextView) convertView
					.findViewById(R.id.tv_data);			
			viewHolder.tv_question_txt = (TextView) convertView
					.findViewById(R.id.tv_question_txt);						
			viewHolder.iv_question = (ImageView) convertView
					.findViewById(R.id.iv_question);						
			
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		initView(position, viewHolder);

		return convertView;
	}

	/**
	 * Images are cleared as well as set, because a recycled row still holds whatever its previous
	 * item showed.
	 */
	private void initView(int position, ViewHolder holder) {
		
		holder.tv_name.setText(getParse().isNull(list.get(position).get("Name")));
		holder.tv_question_txt.setText(getParse().isNull(list.get(position).get("QuestionDesc")));

		String time = getParse().isNull(list.get(position).get("CreateTime"));
		MyUtils.setCountOverTime(time, holder.tv_data);
		
		//头像
		DisplayImageOptions myOptions;
		// Built anew on each bind and used only for the avatar: waitnet while loading, sorry for
		// an empty URI, default_logo_img on failure, cached in memory and on disk, decoded as
		// RGB_565.
		myOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.waitnet)
				.showImageForEmptyUri(R.drawable.sorry)
				.showImageOnFail(R.drawable.default_logo_img).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		String logoPath = getParse().isNull(list.get(position).get("Logo"));
		if (TextUtils.isEmpty(logoPath)) {
			holder.iv_head.setImageDrawable(null);
		} else {
			// 判断是否以http://或https://开头
			if (!logoPath.startsWith("http://") && !logoPath.startsWith("https://")) {
				logoPath = "http://www.portal.example/" + logoPath;
			}
			imageLoader.displayImage(logoPath, holder.iv_head, myOptions);
		}
		
		//问题图片
		String questionLogo = getParse().isNull(list.get(position).get("QuestionLogo"));
		if (TextUtils.isEmpty(questionLogo)) {
			holder.iv_question.setImageDrawable(null);
			holder.iv_question.setVisibility(View.GONE);
		} else {
			// The question image URL is the ip string resource followed by QuestionLogo, and it is
			// loaded with the options given to the constructor.
			imageLoader
					.displayImage(
							context.getResources().getString(R.string.ip)
									+ questionLogo, holder.iv_question,
							options);
			holder.iv_question.setVisibility(View.VISIBLE);
		}
		
		// Each bind attaches a new listener that holds the current position, so a recycled row
		// reports the item it now shows.
		holder.ll_layout.setOnClickListener(new MyOnClickListener(position,list));
		
	}

	class ViewHolder {
		LinearLayout ll_layout;
		ImageView iv_head;		
		TextView tv_name;
		TextView tv_data;				
		TextView tv_question_txt;		
		ImageView iv_question;
				
	}
    
	
	/**
	 * Keeps the position and list from bind time, and a click does nothing while no item click
	 * listener is set.
	 */
	class MyOnClickListener implements View.OnClickListener {
		private int position;
		private ArrayList<Map<String, Object>> list;

		public MyOnClickListener(int position,
				ArrayList<Map<String, Object>> list) {
			this.position = position;
			this.list = list;
		}

		@Override
		public void onClick(View v) {
			if (mOnItemClickListener != null) {
				mOnItemClickListener.itemClick(v, list, position);
			}

		}

	}
}
