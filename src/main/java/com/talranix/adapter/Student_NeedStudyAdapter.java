/*
 * Binds editable study-request rows, one map per row, showing course, weekdays, time, description
 * and the home-visit choice with its address. getView reuses holders kept in the tag, and initView
 * fills them. The home-visit radio group writes the choice back into the row map through
 * MyCheckedChange, which rewrites ShangMen and isShangmen and passes the list to setData. Every
 * tappable area forwards to mOnItemClickListener with the list and position.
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

public class Student_NeedStudyAdapter extends MyBaseAdapter {

	public Student_NeedStudyAdapter(ArrayList<Map<String, Object>> list,
			Context context) {
		super(list, context);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder vh = null;
		if(v == null){
			v = getInflater.inflate(R.layout.item_student_need_study, null);
			vh = new ViewHolder();
			vh.rl_delete = (RelativeLayout) v.findViewById(R.id.rl_delete);
			vh.rl_course = (RelativeLayout) v.findViewById(R.id.rl_course);
			vh.rl_time = (RelativeLayout) v.findViewById(R.id.rl_time);
			vh.tv_courses = (TextView) v.findViewById(R.id.tv_courses);
			vh.tv_times_week = (TextView) v.findViewById(R.id.tv_times_week);
			vh.tv_times = (TextView) v.findViewById(R.id.tv_times);
			vh.tv_describes = (TextView) v.findViewById(R.id.tv_describes);
			
			vh.rg_isshangmen = (RadioGroup) v.findViewById(R.id.rg_isshangmen);
			vh.rb_yes = (RadioButton) v.findViewById(R.id.rb_yes);
			vh.rb_no = (RadioButton) v.findViewById(R.id.rb_no);
			vh.ll_address = (LinearLayout) v.findViewById(R.id.ll_address);
			vh.tv_address_class = (TextView) v.findViewById(R.id.tv_address_class);
			vh.tv_save = (TextView) v.findViewById(R.id.tv_save);
			v.setTag(vh);
		}else{
			vh = (ViewHolder) v.getTag();
		}
		
		initView(position,vh);
		
		return v;
	}

	private void initView(int position, ViewHolder vh) {
		String levelName = getParse().isNull(list.get(position).get("EducationLevelName") );
		String levelGrade = getParse().isNull(list.get(position).get("EducationGrade") );
		String subject = getParse().isNull(list.get(position).get("Subject") );
		// Builds "level - grade(subject)", dropping the separator or the brackets when a part is
		// empty. For example, level "Primary", grade "3" and subject "Math" give "Primary -
		// 3(Math)".
		if(!levelGrade.isEmpty())
		levelGrade = " - " + levelGrade;
		
		if(!subject.equals(""))
		subject="(" + subject + ")";
		
		vh.tv_courses.setText( levelName + levelGrade + subject );//需求分类
		
		// A non-empty courseInfo replaces the composed text entirely.
		String courseInfo = getParse().isNull(list.get(position).get("courseInfo") );
		if(!courseInfo.equals("")){
			vh.tv_courses.setText( courseInfo );
		}
		
		String day = getParse().isNull(list.get(position).get("Day") );//上课日期
		// Day holds comma-separated digits 1 to 7. Commas become spaces, then each digit is
		// swapped for its weekday label, so "1,3" becomes "1 3" and then the Monday and Wednesday
		// labels. The labels contain no digits, so later replacements never touch earlier output.
		if(day.indexOf(",")>-1) day = day.replaceAll(",", " ");
		if(day.indexOf("1")>-1) day = day.replace("1", "每周一");
		if(day.indexOf("2")>-1) day = day.replace("2", "每周二");
		if(day.indexOf("3")>-1) day = day.replace("3", "每周三");
		if(day.indexOf("4")>-1) day = day.replace("4", "每周四");
		if(day.indexOf("5")>-1) day = day.replace("5", "每周五");
		if(day.indexOf("6")>-1) day = day.replace("6", "每周六");
		if(day.indexOf("7")>-1) day = day.replace("7", "每周日");
		// Only the exact value "0" is cleared; a "0" mixed with other days stays in the text.
		if(day.equals("0")) day = "";
		vh.tv_times_week.setText( day );
		
		String timeDesc = getParse().isNull(list.get(position).get("TimeDesc") );
		vh.tv_times.setText( timeDesc );
		if(timeDesc.isEmpty()){
			vh.tv_times.setVisibility(View.GONE);
		}else{
			vh.tv_times.setVisibility(View.VISIBLE);
		}
		
		vh.tv_describes.setText( getParse().isNull(list.get(position).get("DetailsDesc") ) );//详细描述
		
		String shangmenFlag = getParse().isNull(list.get(position).get("ShangMen") );
		// The old row's listener is dropped first, so these checks do not write into its map.
		vh.rg_isshangmen.setOnCheckedChangeListener(null);
		// Flag "1" or "2" checks the matching button and copies the choice into isShangmen. Any
		// other value clears both buttons and leaves isShangmen as stored.
		if( shangmenFlag.equals("1") ){
			vh.rb_yes.setChecked(true);
			list.get(position).put("isShangmen", true);
		} else if( shangmenFlag.equals("2") ){
			vh.rb_no.setChecked(true);
			list.get(position).put("isShangmen", false);
		}else{
			vh.rb_yes.setChecked(false);
			vh.rb_no.setChecked(false);
		}
		
		// Installed only after the checks above, so they cannot trigger it.
		vh.rg_isshangmen.setOnCheckedChangeListener(new MyCheckedChange(position,vh.rb_yes,vh.rb_no));
		
		// The address row follows isShangmen, so it tracks the radio choice for flags 1 and 2 and
		// otherwise whatever value was stored earlier.
		if(getParse().parseBool(list.get(position).get("isShangmen"))){
			vh.ll_address.setVisibility(View.VISIBLE);
		}else{
			vh.ll_address.setVisibility(View.GONE);
		}
		
		String addressDetail = getParse().isNull(list.get(position).get("Address") );
		vh.tv_address_class.setText(addressDetail);//上门详细地址
		
		// Fresh listeners on every bind keep a recycled view reporting its current position.
		vh.rl_delete.setOnClickListener(new MyOnClickListener(position));
		vh.rl_course.setOnClickListener(new MyOnClickListener(position));
		vh.rl_time.setOnClickListener(new MyOnClickListener(position));
		vh.tv_describes.setOnClickListener(new MyOnClickListener(position));
		vh.tv_address_class.setOnClickListener(new MyOnClickListener(position));
		vh.tv_save.setOnClickListener(new MyOnClickListener(position));
		
	}

	class ViewHolder{
		RelativeLayout rl_delete;
		RelativeLayout rl_course;
		RelativeLayout rl_time;
		
		TextView tv_courses;
		TextView tv_times_week;
		TextView tv_times;
		
		TextView tv_describes;
		
		RadioGroup rg_isshangmen;
		RadioButton rb_yes;
		RadioButton rb_no;
		
		LinearLayout ll_address;
		TextView tv_address_class;
		
		TextView tv_save;
		 
	}
	
	class MyOnClickListener implements View.OnClickListener{
		private int position;
		
		public MyOnClickListener(int position){
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if(mOnItemClickListener != null)
				mOnItemClickListener.itemClick(v,list,position);
		}
	}
	
	class MyCheckedChange implements RadioGroup.OnCheckedChangeListener{
		private int position;
		private RadioButton rb_yes,rb_no;
		
		public MyCheckedChange(int position,RadioButton rb_yes,RadioButton rb_no){
			this.position = position;
			this.rb_yes = rb_yes;
			this.rb_no = rb_no;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(checkedId == rb_yes.getId()){
				list.get(position).put("ShangMen","1");
				list.get(position).put("isShangmen", true);
				setData(list);
			}else if(checkedId == rb_no.getId()){
				list.get(position).put("ShangMen","2");
				list.get(position).put("isShangmen", false);
				setData(list);
			}else{
				list.get(position).put("ShangMen","0");
				setData(list);
			}
		}
		
	}

	class MyTextWatcher implements TextWatcher{
		private int position;
		private int isWho;
		
		
		public MyTextWatcher(int position,int isWho){
			this.position = position;
			this.isWho = isWho;
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence cs, int start, int before, int count) {
			// Copies typed text into the row map: isWho 1 writes DetailsDesc, 2 writes Address,
			// and any other value writes nothing. The value is stored as the CharSequence given.
			switch (isWho) {
			case 1: list.get(position).put("DetailsDesc", cs);//详细描述
				break;
			case 2: list.get(position).put("Address", cs);//上门地址
				break;

			default:
				break;
			}
		}
		
	}
}
