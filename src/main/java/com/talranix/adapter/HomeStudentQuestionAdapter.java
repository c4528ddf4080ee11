/*
 * Shows question rows with the asker's name, the question text and a time value. getView recycles
 * each row through ViewHolder, and initView fills it, hides the head and answer images and
 * attaches a click listener. A tap is forwarded to mOnItemClickListener from the base class when
 * one is set.
 */
package com.talranix.adapter;

import android.content.Context;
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

/**
 * 问题适配器
 */
public class HomeStudentQuestionAdapter extends MyBaseAdapter{

	public HomeStudentQuestionAdapter(ArrayList<Map<String, Object>> list,
			Context context, ImageLoader imageLoader,
			DisplayImageOptions options) {
		super(list, context, imageLoader, options);
	}

	@Override
	public View getView(int position, View layout, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row inflates the layout and stores its views in a holder; a reused row reads the
		// holder from its tag.
		if (layout == null) {
			layout = getInflater.inflate(R.layout.item_student_question, null);
			holder = new ViewHolder();
			holder.ll_layout = (LinearLayout) layout.findViewById(R.id.ll_layout);
			holder.iv_head = (ImageView) layout.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) layout.findViewById(R.id.tv_name);
			holder.tv_data = (TextView) layout.findViewById(R.id.tv_data);
			holder.tv_question_txt = (TextView) layout.findViewById(R.id.tv_question_txt);
			holder.iv_answer = (ImageView) layout.findViewById(R.id.iv_answer);
			layout.setTag(holder);
		}else {
			holder = (ViewHolder) layout.getTag();
		}

		initView(position, holder);
		return layout;
	}

	/**
	 * 初始化信息
	 * @param position
	 * @param holder
	 */
	private void initView(int position, ViewHolder holder) {
		holder.tv_name.setText(getParse().isNull(list.get(position).get("Name")));//用户名
		holder.tv_question_txt.setText(getParse().isNull(list.get(position).get("QuestionDesc")));//问题描述
		String time = getParse().isNull(list.get(position).get("CreateTime"));
		// CreateTime is handed over as text, and MyUtils.setCountOverTime writes into the date
		// view itself.
		MyUtils.setCountOverTime(time, holder.tv_data);
		// Both images are hidden on every bind, whatever the row holds.
		holder.iv_head.setVisibility(View.GONE);
		holder.iv_answer.setVisibility(View.GONE);
		
		// A fresh listener per bind keeps a recycled row tied to the position it shows now.
		holder.ll_layout.setOnClickListener(new MyOnClickListener(position, list));
	}

	/**
	 * Carries the row position and list so a tap can report them.
	 */
	class MyOnClickListener implements View.OnClickListener {

		private int position;
		private ArrayList<Map<String, Object>> list;

		public MyOnClickListener(int position,ArrayList<Map<String, Object>> list) {
			this.position = position;
			this.list=list;
		}

		@Override
		public void onClick(View v) {
			// With no listener set, taps are ignored.
			if (mOnItemClickListener != null) {
				mOnItemClickListener.itemClick(v,list, position);
			}
		}

	}
	
	class ViewHolder {
		LinearLayout ll_layout;
		ImageView iv_head;
		TextView tv_name;
		TextView tv_data;
		TextView tv_question_txt;
		ImageView iv_answer;
	}
}
