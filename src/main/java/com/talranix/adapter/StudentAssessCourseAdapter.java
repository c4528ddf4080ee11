/*
 * Binds each map in the list to a selectable course row. The row shows a title built from level,
 * grade and subject, weekday text, a time description, a home-visit flag with an optional address,
 * the price, details and a checked or unchecked mark. getView inflates the row once and caches its
 * views in a ViewHolder tag, and initView refills them for the position. The mark follows the
 * map's isSelect value. Tapping the choose area forwards the list and position to the base
 * adapter's item click listener.
 */
package com.talranix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranix.base.MyBaseAdapter;
import com.talranix.education.R;

import java.util.ArrayList;
import java.util.Map;

public class StudentAssessCourseAdapter extends MyBaseAdapter {

	/**
	 * Uses the two-argument base constructor, so no image loader or display options are passed to
	 * this adapter.
	 */
	public StudentAssessCourseAdapter(ArrayList<Map<String, Object>> list,
			Context context) {
		super(list, context);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = getInflater.inflate(R.layout.item_student_need_enroll,
					null);
			viewHolder = new ViewHolder();
			viewHolder.rl_choose_course = (RelativeLayout) convertView
					.findViewById(R.id.rl_choose_course);
			viewHolder.iv_choose_course = (ImageView) convertView
					.findViewById(R.id.iv_choose_course);
			viewHolder.tv_courses = (TextView) convertView
					.findViewById(R.id.tv_courses);
			viewHolder.tv_times_week = (TextView) convertView
					.findViewById(R.id.tv_times_week);
			viewHolder.tv_times = (TextView) convertView.findViewById(R.id.tv_times);
			viewHolder.tv_describes = (TextView) convertView
					.findViewById(R.id.tv_describes);
			viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);// 价格
			viewHolder.tv_shangmen = (TextView) convertView.findViewById(R.id.tv_shangmen);
			viewHolder.ll_address = (LinearLayout) convertView.findViewById(R.id.ll_address);
			viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		initView(position, viewHolder);
		return convertView;
	}

	private void initView(int position, ViewHolder viewHolder) {
		// Views are filled only when the map at this position is non-null and has at least one
		// entry.
		if (list.get(position) != null && list.get(position).size() >= 1) {
			String level = getParse().isNull(list.get(position).get("EducationLevelName"));//年级
			String grade = getParse().isNull(list.get(position).get("EducationGrade"));
			String subject = getParse().isNull(list.get(position).get("Subject"));//科目
			// Separators are added only when a part is present. For example, level "A", grade "2"
			// and subject "Math" give "A - 2(Math)", and with no grade and no subject only "A"
			// shows.
			if (!grade.isEmpty()) {
				grade = " - " + grade;
			}
			if (!subject.isEmpty()) {
				subject = "(" + subject + ")";
			}
			viewHolder.tv_courses.setText(level + grade + subject);
			String Day = getParse().isNull(list.get(position).get("Day"));
			// Commas become spaces, then each digit 1 to 7 is replaced by the label for Monday
			// through Sunday, so "1,3" becomes "每周一 每周三". The labels contain no digits, so a later
			// replacement cannot change an earlier label.
			if (Day.indexOf(",") > -1) {
				Day = Day.replaceAll(",", " ");
			}
			if (Day.indexOf("1") > -1) {
				Day = Day.replace("1", "每周一");
			}
			if (Day.indexOf("2") > -1) {
				Day = Day.replace("2", "每周二");
			}
			if (Day.indexOf("3") > -1) {
				Day = Day.replace("3", "每周三");
			}
			if (Day.indexOf("4") > -1) {
				Day = Day.replace("4", "每周四");
			}
			if (Day.indexOf("5") > -1) {
				Day = Day.replace("5", "每周五");
			}
			if (Day.indexOf("6") > -1) {
				Day = Day.replace("6", "每周六");
			}
			if (Day.indexOf("7") > -1) {
				Day = Day.replace("7", "每周日");
			}
			// Only a Day value that is exactly "0" is shown as empty text.
			if (Day.equals("0")) {
				Day = "";
			}
			viewHolder.tv_times_week.setText(Day);// 具体哪天
			String timeDescribe = getParse().isNull((list.get(position).get("TimeDesc")));
			viewHolder.tv_times.setText(timeDescribe);// 时间介绍
			// The time line is hidden when TimeDesc is empty and shown otherwise, so every bind
			// sets its visibility either way.
			if (timeDescribe.isEmpty()) {
				viewHolder.tv_times.setVisibility(View.GONE);
			} else {
				viewHolder.tv_times.setVisibility(View.VISIBLE);
			}
			String shangmen = getParse().isNull((list.get(position).get("ShangMen")));
			// ShangMen "1" shows 是 (yes) and hides the address block. "2" shows 否 (no) and shows
			// the address block. Any other value shows empty text and hides the address block.
			if(shangmen.equals("1")){
				shangmen = "是";
				viewHolder.ll_address.setVisibility(View.GONE);
			}else if(shangmen.equals("2")){
				shangmen = "否";
				viewHolder.ll_address.setVisibility(View.VISIBLE);
			}else{
				shangmen = "";
				viewHolder.ll_address.setVisibility(View.GONE);
			}
			viewHolder.tv_shangmen.setText(shangmen);// 是否上门
			String address = getParse().isNull((list.get(position).get("Address")));
			viewHolder.tv_address.setText(address);//地址
			String price = getParse().isNull(list.get(position).get("Price"));// 价格
			// The raw Price text goes through parsePrice before it is displayed.
			viewHolder.tv_price.setText(getParse().parsePrice(price));
			viewHolder.tv_describes.setText(getParse().isNull(list.get(position).get("DetailsDesc")));// 描述
			
			// The mark is redrawn from the map's isSelect value on every bind, so the selection
			// state lives in the list data rather than in the view.
			if (getParse().parseBool(list.get(position).get("isSelect"))) {
				viewHolder.iv_choose_course
						.setImageResource(R.drawable.choose_true_img);
			} else {
				viewHolder.iv_choose_course
						.setImageResource(R.drawable.choose_false_img);
			}
			// The listener is set on the choose area rather than the whole row, and it captures
			// the current position.
			viewHolder.rl_choose_course.setOnClickListener(new MyOnClickListener(position,list));
		}
	}

	/**
	 * Holds the position and list from bind time, and does nothing on click while no item click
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
		public void onClick(View view) {
			if (mOnItemClickListener != null) {
				mOnItemClickListener.itemClick(view, list, position);
			}

		}

	}

	class ViewHolder {
		RelativeLayout rl_choose_course;
		ImageView iv_choose_course;
		TextView tv_courses;
		TextView tv_times_week;
		TextView tv_times;
		TextView tv_describes;
		TextView tv_price;
		TextView tv_shangmen;
		LinearLayout ll_address;
		TextView tv_address;
	}

}
