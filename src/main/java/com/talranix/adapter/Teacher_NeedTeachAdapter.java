/*
 * Binds each map in an editable list of teaching needs to a recycled row: course, weekdays, time,
 * description, price, a home-visit choice and an address. getView reuses or inflates the view and
 * its ViewHolder, then initView fills every field from the map and attaches new listeners carrying
 * the current position. The home-visit radio group writes back into the same map: MyCheckedChange
 * stores "ShangMen" and the boolean "isShangmen", then passes the list to setData. On the rebind
 * that follows, the address row is shown or hidden to match. Taps on the delete, course, time,
 * description, price, address and save views all go to the base adapter's mOnItemClickListener.
 */
package com.talranix.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranix.base.MyBaseAdapter;
import com.talranix.education.R;

import java.util.ArrayList;
import java.util.Map;

public class Teacher_NeedTeachAdapter extends MyBaseAdapter {

	public Teacher_NeedTeachAdapter(ArrayList<Map<String, Object>> list, Context context) {
		super(list, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holderView = null;
		if (convertView == null) {

			convertView = getInflater.inflate(R.layout.item_teacher_need_teach, null);

			holderView = new ViewHolder();

			holderView.rl_delete = (RelativeLayout) convertView.findViewById(R.id.rl_delete);

			holderView.rl_course = (RelativeLayout) convertView.findViewById(R.id.rl_course);
			holderView.rl_time = (RelativeLayout) convertView.findViewById(R.id.rl_time);

			holderView.tv_courses = (TextView) convertView.findViewById(R.id.tv_courses);
			holderView.tv_times_week = (TextView) convertView.findViewById(R.id.tv_times_week);
			holderView.tv_times = (TextView) convertView.findViewById(R.id.tv_times);
			holderView.tv_describes = (TextView) convertView.findViewById(R.id.tv_describes);

			holderView.ll_price = (LinearLayout) convertView.findViewById(R.id.ll_price);
			holderView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);

			holderView.rg_isshangmen = (RadioGroup) convertView.findViewById(R.id.rg_isshangmen);
			holderView.rb_yes = (RadioButton) convertView.findViewById(R.id.rb_yes);
			holderView.rb_no = (RadioButton) convertView.findViewById(R.id.rb_no);

			holderView.ll_address = (LinearLayout) convertView.findViewById(R.id.ll_address);
			holderView.tv_address_class = (TextView) convertView.findViewById(R.id.tv_address_class);

			holderView.tv_save = (TextView) convertView.findViewById(R.id.tv_save);

			convertView.setTag(holderView);
		} else {
			holderView = (ViewHolder) convertView.getTag();
		}

		initView(position, holderView);

		return convertView;
	}

	private void initView(final int position, final ViewHolder holderView) {
		String nameTeach = getParse().isNull(list.get(position).get("EducationLevelName"));
		String nameGrade = getParse().isNull(list.get(position).get("EducationGrade"));
		String nameCustom = getParse().isNull(list.get(position).get("Subject"));// 自定义

		// Builds the course label from level, grade and custom subject, adding separators only to
		// non-empty parts. For example "Primary", "Grade 3" and "Chess" give "Primary - Grade
		// 3(Chess)", while "Primary" alone stays "Primary".
		if (!nameGrade.isEmpty()) {
			nameGrade = " - " + nameGrade;
		}

		if (!nameCustom.equals("")) {
			nameCustom = "(" + nameCustom + ")";
		}

		holderView.tv_courses.setText(nameTeach + nameGrade + nameCustom);

		// 自定义课程 数据处理显示
		if (!getParse().isNull(list.get(position).get("courseInfo")).equals(""))
			holderView.tv_courses.setText(getParse().isNull(list.get(position).get("courseInfo")));

		// Commas become spaces and then each digit 1 to 7 is replaced by its weekday text. The
		// replacement texts contain no digits, so a later step never rewrites an earlier one:
		// "1,3" gives "1 3", then "每周一 3", then "每周一 每周三".
		String times_week = getParse().isNull(list.get(position).get("Day"));
		if (times_week.indexOf(",") > -1) { // 包含了","
			times_week = times_week.replaceAll(",", " ");
		}
		if (times_week.indexOf("1") > -1) { // 包含了1
			times_week = times_week.replace("1", "每周一");
		}
		if (times_week.indexOf("2") > -1) { // 包含了2
			times_week = times_week.replace("2", "每周二");
		}
		if (times_week.indexOf("3") > -1) { // 包含了3
			times_week = times_week.replace("3", "每周三");
		}
		if (times_week.indexOf("4") > -1) { // 包含了4
			times_week = times_week.replace("4", "每周四");
		}
		if (times_week.indexOf("5") > -1) { // 包含了5
			times_week = times_week.replace("5", "每周五");
		}
		if (times_week.indexOf("6") > -1) { // 包含了6
			times_week = times_week.replace("6", "每周六");
		}
		if (times_week.indexOf("7") > -1) { // 包含了7
			times_week = times_week.replace("7", "每周日");
		}

		// Only a value that is exactly "0" is blanked. A "0" inside a list such as "0,1" is kept
		// as it is.
		if (times_week.equals("0"))
			times_week = "";
		holderView.tv_times_week.setText(times_week);

		String TimeDesc = getParse().isNull(list.get(position).get("TimeDesc"));
		holderView.tv_times.setText(TimeDesc);

		// 上课时间 数据为空 不显示
		if (TimeDesc.isEmpty()) {
			holderView.tv_times.setVisibility(View.GONE);
		} else {
			holderView.tv_times.setVisibility(View.VISIBLE);
		}

		holderView.tv_describes.setText(getParse().isNull(list.get(position).get("DetailsDesc")));

		// 报价
		String priceString = getParse().isNull(list.get(position).get("Price"));
		// The raw price string is reformatted by the shared parser before it is shown.
		priceString = getParse().parsePrice(priceString);
		holderView.tv_price.setText(priceString);

		// 为设置过 即新加 的
		String ShangMen = getParse().isNull(list.get(position).get("ShangMen"));
		// "1" and "2" check the matching radio button and mirror the choice into the boolean
		// "isShangmen". Any other value clears both buttons and leaves "isShangmen" untouched.
		// The old row's listener is dropped first, so these checks do not write into its map.
		holderView.rg_isshangmen.setOnCheckedChangeListener(null);
		if (ShangMen.equals("1")) {
			holderView.rb_yes.setChecked(true);
			list.get(position).put("isShangmen", true);
		} else if (ShangMen.equals("2")) {
			holderView.rb_no.setChecked(true);
			list.get(position).put("isShangmen", false);
		} else {
			holderView.rb_yes.setChecked(false);
			holderView.rb_no.setChecked(false);
		}

		// The listener is attached only after the buttons match the map, so only later taps by the
		// user write into this row's map.
		holderView.rg_isshangmen.setOnCheckedChangeListener(new MyCheckedChange(position, holderView.rb_yes, holderView.rb_no));

		// 是否 接受上门 (显示对应的 上门地点)
		boolean isShangmen = getParse().parseBool(list.get(position).get("isShangmen"));
		if (isShangmen) {// 接受上门
			holderView.ll_address.setVisibility(View.GONE);
		} else {
			holderView.ll_address.setVisibility(View.VISIBLE); // 显示上门地址
		}

		// 设置(显示)上门(课)地点
		String Address = getParse().isNull(list.get(position).get("Address"));
		holderView.tv_address_class.setText(Address);

		// 设置点击事件监听
		holderView.rl_delete.setOnClickListener(new MyOnClickListener(position));

		holderView.rl_course.setOnClickListener(new MyOnClickListener(position));
		holderView.rl_time.setOnClickListener(new MyOnClickListener(position));

		holderView.tv_describes.setOnClickListener(new MyOnClickListener(position));
		holderView.tv_price.setOnClickListener(new MyOnClickListener(position));
		holderView.tv_address_class.setOnClickListener(new MyOnClickListener(position));

		holderView.tv_save.setOnClickListener(new MyOnClickListener(position));
	}

	class ViewHolder {

		RelativeLayout rl_delete;

		RelativeLayout rl_course;
		RelativeLayout rl_time;

		TextView tv_courses;
		TextView tv_times_week;
		TextView tv_times;
		TextView tv_describes;

		LinearLayout ll_price;
		TextView tv_price;

		RadioGroup rg_isshangmen;
		RadioButton rb_yes;
		RadioButton rb_no;

		LinearLayout ll_address;
		TextView tv_address_class;

		TextView tv_save;
	}

	/**
	 * 文本 监听器
	 * 
	 * 
	 */
	class MyTextWatcher implements TextWatcher {

		private int position;
		private int isWho; // (1.需求描述) (2.上门地址)

		public MyTextWatcher(int position, int isWho) {
			super();
			this.position = position;
			this.isWho = isWho;
		}

		/**
		 * 接口方法 *
		 */

		@Override
		public void afterTextChanged(Editable arg0) {

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			// isWho picks the target key: 1 stores the text under "DetailsDesc" and 2 under
			// "Address". Any other value stores nothing. The CharSequence is put into the map as
			// passed.
			switch (isWho) {
			case 1:

				list.get(position).put("DetailsDesc", s);
				break;

			case 2:
				list.get(position).put("Address", s);
				break;

			default:
				break;
			}

		}

	}

	/**
	 * Tracks the home-visit choice for one position by comparing the checked id with the ids of
	 * the two buttons it was given.
	 */
	class MyCheckedChange implements RadioGroup.OnCheckedChangeListener {

		private int position;

		private RadioButton rb_yes;
		private RadioButton rb_no;

		public MyCheckedChange(int position, RadioButton rb_yes, RadioButton rb_no) {
			super();
			this.position = position;
			this.rb_yes = rb_yes;
			this.rb_no = rb_no;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			if (checkedId == rb_yes.getId()) {

				// Both keys are written, so the next bind agrees with the choice through either
				// key. setData then gets the list back, and on the rebind that follows the address
				// row's visibility matches the new flag.
				list.get(position).put("ShangMen", "1");
				list.get(position).put("isShangmen", true);
				// 刷新数据
				setData(list);

			} else if (checkedId == rb_no.getId()) {
				list.get(position).put("ShangMen", "2");
				list.get(position).put("isShangmen", false);
				// 刷新数据
				setData(list);
			} else {
				// Any other id, such as the one reported when the group is cleared, records "0".
				// It leaves "isShangmen" as it was and does not pass the list to setData.
				list.get(position).put("ShangMen", "0");
			}

		}
	}

	/**
	 * Stores only the position and reads the adapter's current list at click time. The tapped view
	 * is passed on so the receiver can tell which field was touched.
	 */
	class MyOnClickListener implements View.OnClickListener {
		private int position;

		public MyOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			if (mOnItemClickListener != null) {
				mOnItemClickListener.itemClick(view, list, position);
			}
		}
	}
}
