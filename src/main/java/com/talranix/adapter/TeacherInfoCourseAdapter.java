/*
 * Binds read-only course rows: course title, weekdays, time, description, the home-visit answer
 * with its address, and the fee. Rows are reused through a ViewHolder kept in the tag. initView
 * decides what to show from ShangMen and the per-row isStudent flag, which also hides the fee row.
 */
package com.talranix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talranix.base.MyBaseAdapter;
import com.talranix.education.R;

import java.util.ArrayList;
import java.util.Map;

public class TeacherInfoCourseAdapter extends MyBaseAdapter{

	public TeacherInfoCourseAdapter(ArrayList<Map<String, Object>> list,Context context) {
		super(list,context);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder vh = null;
		// Inflation and view lookup happen only for a new row; recycled rows take the holder back
		// from the tag.
		if(v == null){
			v = getInflater.inflate(R.layout.item_teacher_the_courses, null);
			vh = new ViewHolder();
			vh.tv_courses = (TextView) v.findViewById(R.id.tv_courses);
			vh.tv_times_week = (TextView) v.findViewById(R.id.tv_times_week);
			vh.tv_times = (TextView) v.findViewById(R.id.tv_times);
			vh.tv_describes = (TextView) v.findViewById(R.id.tv_describes);
			vh.tv_price = (TextView) v.findViewById(R.id.tv_price);
			
			vh.tv_shangmen = (TextView) v.findViewById(R.id.tv_shangmen);
			vh.ll_address = (LinearLayout) v.findViewById(R.id.ll_address);
			vh.tv_address = (TextView) v.findViewById(R.id.tv_address);
			
			vh.ll_price = (LinearLayout) v.findViewById(R.id.ll_price);
			v.setTag(vh);
		}else{
			vh = (ViewHolder) v.getTag();
		}
		
		initView(position,vh);
		return v;
	}

	private void initView(int position, ViewHolder vh) {
		// A null or empty map returns before any view is touched, so the row keeps whatever it
		// displayed before.
		if(list.get(position) == null ) return ;
		if(list.get(position).size() < 1 ) return;
		
		String levelName = getParse().isNull(list.get(position).get("EducationLevelName") );
		String levelGrade = getParse().isNull(list.get(position).get("EducationGrade") );
		String subject = getParse().isNull(list.get(position).get("Subject") );
		if(!levelGrade.isEmpty())
			levelGrade = " - " + levelGrade;
		
		// Gives "level - grade(subject)", or "level - grade" when the subject is empty. An empty
		// grade also drops the " - ".
		if(subject.equals("")){
			vh.tv_courses.setText( levelName + levelGrade );
		}else{
			vh.tv_courses.setText( levelName + levelGrade + "(" + subject + ")" );
		}
		
		
		String day = getParse().isNull(list.get(position).get("Day") );//上课日期
		// Weekday decoding matches the study-request rows: "2,5" becomes "2 5" and then the
		// Tuesday and Friday labels. Only an exact "0" is cleared.
		if(day.indexOf(",")>-1) day = day.replaceAll(",", " ");
		if(day.indexOf("1")>-1) day = day.replace("1", "每周一");
		if(day.indexOf("2")>-1) day = day.replace("2", "每周二");
		if(day.indexOf("3")>-1) day = day.replace("3", "每周三");
		if(day.indexOf("4")>-1) day = day.replace("4", "每周四");
		if(day.indexOf("5")>-1) day = day.replace("5", "每周五");
		if(day.indexOf("6")>-1) day = day.replace("6", "每周六");
		if(day.indexOf("7")>-1) day = day.replace("7", "每周日");
		if(day.equals("0")) day = "";
		vh.tv_times_week.setText( day );
		
		String timeDesc = getParse().isNull(list.get(position).get("TimeDesc") );
		vh.tv_times.setText( timeDesc );
		// The time line collapses when TimeDesc is empty.
		if(timeDesc.isEmpty()){
			vh.tv_times.setVisibility(View.GONE);
		}else{
			vh.tv_times.setVisibility(View.VISIBLE);
		}
		
		String details = getParse().isNull(list.get(position).get("DetailsDesc") );
		vh.tv_describes.setText( details );
		
		String shangmen = getParse().isNull(list.get(position).get("ShangMen") );
		// Address visibility depends on both values. "1" shows it for students and hides it
		// otherwise, "2" does the reverse, and any other flag hides it and blanks the label.
		if(shangmen.equals("1")){
			shangmen = "是";
			if(getParse().parseBool(list.get(position).get("isStudent"))){
				vh.ll_address.setVisibility(View.VISIBLE);
			}else{
				vh.ll_address.setVisibility(View.GONE);
			}
		}else if(shangmen.equals("2")){
			shangmen = "否";
			if(getParse().parseBool(list.get(position).get("isStudent"))){
				vh.ll_address.setVisibility(View.GONE);
			}else{
				vh.ll_address.setVisibility(View.VISIBLE);
			}
		}else{
			shangmen = "";
			vh.ll_address.setVisibility(View.GONE);
		}
		vh.tv_shangmen.setText( shangmen );//可上门
		
		String shangmenAddress = getParse().isNull(list.get(position).get("Address") );
		vh.tv_address.setText( shangmenAddress );//上门地址
		
		String price = getParse().isNull(list.get(position).get("Price") );
		vh.tv_price.setText( getParse().parsePrice(price) );//课时费
		
		// Students never see the fee row; for other rows its visibility is not set here.
		if(getParse().parseBool(list.get(position).get("isStudent"))){
			vh.ll_price.setVisibility(View.GONE);
		}
		
	}

	class ViewHolder{
		TextView tv_courses;
		TextView tv_times_week;
		TextView tv_times;
		TextView tv_describes;
		TextView tv_price;
		
		TextView tv_shangmen;//可上门
		LinearLayout ll_address;
		TextView tv_address;
		
		LinearLayout ll_price;
	}
}
