/*
 * Binds each map in the list to a question row with a name, a shortened question text, a time
 * value, an accepted marker, an optional question image and an avatar. getView inflates the row
 * once and keeps its views in a ViewHolder tag. initView then rewrites every view from the map at
 * that position, so recycled rows show no stale content. Row taps go through MyOnClickListener to
 * the base adapter's item click listener, along with the list and position.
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

public class QuestionListAdapter extends MyBaseAdapter {

	public QuestionListAdapter(ArrayList<Map<String, Object>> list,
			Context context, ImageLoader imageLoader,
			DisplayImageOptions options) {
		super(list, context, imageLoader, options);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = getInflater.inflate(
					R.layout.item_question, null);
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
			viewHolder.iv_accept = (ImageView) convertView
					.findViewById(R.id.iv_accept);			
			viewHolder.iv_question = (ImageView) convertView
					.findViewById(R.id.iv_question);
			viewHolder.iv_answer = (ImageView) convertView
					.findViewById(R.id.iv_answer);			
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		initView(position, viewHolder);

		return convertView;
	}

	private void initView(int position, ViewHolder holder) {
						
		holder.tv_name.setText(getParse().isNull(list.get(position).get("Name")));
		
		String questionDesc = getParse().isNull(list.get(position).get("QuestionDesc"));
		// A text longer than 20 characters keeps its first 20 and gains " ...". For example, a
		// 26-character question shows 20 characters plus " ...", while a text of exactly 20
		// characters is shown whole.
		if (questionDesc.length() > 20) {
			String cont = questionDesc.substring(0, 20);
			questionDesc = cont + " ...";
		}
		
		holder.tv_question_txt.setText(questionDesc);
						
		String time = getParse().isNull(list.get(position).get("CreateTime"));
		MyUtils.setCountOverTime(time, holder.tv_data);
		
		String adoptId = getParse().isNull(list.get(position).get("AdoptId"));
		
		// An empty or "0" AdoptId hides the accepted icon, and any other value, such as "15",
		// shows it.
		if (adoptId.equals("") || adoptId.equals("0")) {
			holder.iv_accept.setVisibility(View.GONE);
		}
		else {
			holder.iv_accept.setVisibility(View.VISIBLE);
		}
		
		//问题图片
		String questionLogo = getParse().isNull(list.get(position).get("QuestionLogo"));
		// An empty QuestionLogo clears and hides the image view. Otherwise the ip string resource
		// plus QuestionLogo is loaded with the constructor's options.
		if (TextUtils.isEmpty(questionLogo)) {
			holder.iv_question.setImageDrawable(null);
			holder.iv_question.setVisibility(View.GONE);
		} else {
			imageLoader
					.displayImage(
							context.getResources().getString(R.string.ip)
									+ questionLogo, holder.iv_question,
							options);
			holder.iv_question.setVisibility(View.VISIBLE);
		}
		
		
		
		//头像
		DisplayImageOptions myOptions;
		// These avatar-only options are rebuilt on each bind: waitnet while loading, sorry for an
		// empty URI, default_logo_img on failure, memory and disk caching, RGB_565 decoding.
		myOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.waitnet)
				.showImageForEmptyUri(R.drawable.sorry)
				.showImageOnFail(R.drawable.default_logo_img).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		String logoPath = getParse().isNull(list.get(position).get("Logo"));
		if (!TextUtils.isEmpty(logoPath)) {
			if (!logoPath.startsWith("http://") && !logoPath.startsWith("https://")) {
				logoPath = "http://www.portal.example/" + logoPath;
			}
			imageLoader.displayImage(logoPath, holder.iv_head,
					myOptions);

		} else {
			// An empty Logo shows default_logo_img here, whereas the history adapter clears the
			// avatar instead.
			holder.iv_head.setImageDrawable(context.getResources().getDrawable(R.drawable.default_logo_img));
		}
		
		
		
		// A new listener on each bind carries the current position, so a recycled row reports the
		// item it now shows.
		holder.ll_layout.setOnClickListener(new MyOnClickListener(position,list));
		
		// The answer icon is set to GONE for every row on every bind.
		holder.iv_answer.setVisibility(View.GONE);
		
	}

	class ViewHolder {
		LinearLayout ll_layout;
		ImageView iv_head;		
		TextView tv_name;
		TextView tv_data;				
		TextView tv_question_txt;		
		ImageView iv_accept;
		
		ImageView iv_question;
		ImageView iv_answer;
				
	}
    
	
	/**
	 * Forwards the click with the list and position saved at bind time, and does nothing while no
	 * item click listener is set.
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
