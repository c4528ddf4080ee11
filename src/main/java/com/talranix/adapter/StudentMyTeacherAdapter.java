/*
 * Binds one teacher entry per list row from a map of string keys to values, reusing inflated rows
 * through a ViewHolder kept in the view's tag. getView inflates the row or recovers its holder,
 * and initView fills it. It shortens the name, loads the avatar through the shared ImageLoader
 * with options built per row, picks the badge and sex icons from flag values, and sets the text
 * fields. Taps on the assess area and the call label go through MyOnClickListener to
 * mOnItemClickListener, along with the row's position and the list.
 */
package com.talranix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranix.base.MyBaseAdapter;
import com.talranix.education.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class StudentMyTeacherAdapter extends MyBaseAdapter{

	public StudentMyTeacherAdapter(ArrayList<Map<String, Object>> list,
			Context context, ImageLoader imageLoader, DisplayImageOptions options) {
		super(list, context, imageLoader, options);
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder vh = null;
		// A null convertView means there is no row to recycle, so the layout is inflated and each
		// child is looked up once. The holder is stored as the tag so later binds skip
		// findViewById.
		if(v == null){
			v = getInflater.inflate(R.layout.item_student_my_teacher, null);
			vh = new ViewHolder();
			vh.ll_item = (LinearLayout) v.findViewById(R.id.ll_item);
			vh.iv_head = (ImageView) v.findViewById(R.id.iv_head);
			vh.tv_name = (TextView) v.findViewById(R.id.tv_name);
			vh.iv_renzheng_realname = (ImageView) v.findViewById(R.id.iv_renzheng_realname);
			vh.iv_renzheng_teacher = (ImageView) v.findViewById(R.id.iv_renzheng_teacher);
			vh.iv_renzheng_other = (ImageView) v.findViewById(R.id.iv_renzheng_other);
			vh.iv_sex = (ImageView) v.findViewById(R.id.iv_sex);
			vh.tv_call_student = (TextView) v.findViewById(R.id.tv_call_student);
			vh.tv_sign = (TextView) v.findViewById(R.id.tv_sign);
			vh.tv_courses = (TextView) v.findViewById(R.id.tv_courses);
			vh.tv_time = (TextView) v.findViewById(R.id.tv_time);
			vh.rl_time = (RelativeLayout) v.findViewById(R.id.rl_time);
			vh.tv_remark_txt = (TextView) v.findViewById(R.id.tv_remark_txt);
			vh.ll_assess = (LinearLayout) v.findViewById(R.id.ll_assess);
			v.setTag(vh);
		}else{
			vh = (ViewHolder) v.getTag();
		}
		
		initView(position,vh);
		return v;
	}

	private void initView(int position, ViewHolder vh) {
		// Names longer than six characters are cut to their first six plus "...", so an
		// eight-character name is shown as nine characters. Names of six or fewer pass unchanged.
		String teacherName = getParse().isNull(list.get(position).get("Name") );
		if(teacherName.length()>6){
			teacherName = teacherName.substring(0, 6);
			teacherName += "...";
		}
		
		vh.tv_name.setText(teacherName);//教师名称
		
		// Rebuilt on every bind: a placeholder while loading, separate images for an empty URI and
		// for a failure, both caches on, and RGB_565 at two bytes per pixel.
		DisplayImageOptions myOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.waitnet)
		.showImageForEmptyUri(R.drawable.sorry)
		.showImageOnFail(R.drawable.default_logo_img)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)//避免内存浪费 解决OOM
		.build();
		
		String headUrl = getParse().isNull(list.get(position).get("Logo") );
		// A Logo value without an http or https scheme is treated as a relative path and gets the
		// fixed site root put in front of it.
		if(!headUrl.startsWith("http://") && !headUrl.startsWith("https://")){
			headUrl = "http://www.campus.example/" + headUrl;
		}
		
		imageLoader.displayImage(headUrl , vh.iv_head, myOptions);
		String subject = getParse().isNull(list.get(position).get("Subject") ); 
		if(subject.indexOf(",")>-1){
			subject.replaceAll(",", "\t\t");
		}
		
		// The call label is rewritten only when isTeacher parses as true; otherwise its text is
		// not touched here.
		if(getParse().parseBool(list.get(position).get("isTeacher"))){
			vh.tv_call_student.setText("联系学生");
		}
		
		
		String realnameAuthentication = getParse().isNull(list.get(position).get("RealnameAuthentication"));//实名认证
		String qualificationsAuthentication = getParse().isNull(list.get(position).get("QualificationsAuthentication"));//资质认证
		String otherAuthentication = getParse().isNull(list.get(position).get("OtherAuthentication"));//其他认证
		
		// Each badge shows only for the exact string "1". Any other value, including empty, hides
		// it with GONE so it takes no space.
		if(!realnameAuthentication.equals("1")){
			vh.iv_renzheng_realname.setVisibility(View.GONE);
		}else{
			vh.iv_renzheng_realname.setVisibility(View.VISIBLE);
		}
		if(!qualificationsAuthentication.equals("1")){
			vh.iv_renzheng_teacher.setVisibility(View.GONE);
		}else{
			vh.iv_renzheng_teacher.setVisibility(View.VISIBLE);
		}
		if(!otherAuthentication.equals("1")){
			vh.iv_renzheng_other.setVisibility(View.GONE);
		}else{
			vh.iv_renzheng_other.setVisibility(View.VISIBLE);
		}
		
		String sex = getParse().isNull(list.get(position).get("Sex") );
		// Sex "1" and "2" pick the two icons; any other value leaves the image view as it is.
		if(sex.equals("1")){
			vh.iv_sex.setImageResource(R.drawable.man_img);
		}else if(sex.equals("2")){
			vh.iv_sex.setImageResource(R.drawable.woman_img);
		}
		
		vh.tv_time.setText(getParse().isNull(list.get(position).get("TimeDesc") ) );
		vh.tv_sign.setText(getParse().isNull(list.get(position).get("Signature") ) );
		vh.tv_remark_txt.setText(getParse().isNull(list.get(position).get("Remarks") ) );
		vh.tv_courses.setText(getParse().isNull(list.get(position).get("Subject") ) );
		
		if(getParse().isNull(list.get(position).get("TimeDesc") ).isEmpty()){
			vh.rl_time.setVisibility(View.GONE);
		}else{
			vh.rl_time.setVisibility(View.VISIBLE);
		}
		
		// New listeners are created on every bind, so a recycled view reports the position it now
		// shows, not the one it was built for.
		vh.ll_assess.setOnClickListener(new MyOnClickListener(position,list));
		vh.tv_call_student.setOnClickListener(new MyOnClickListener(position,list));
		
	}

	class ViewHolder{
		LinearLayout ll_item;
		ImageView iv_head;
		TextView tv_name;
		ImageView iv_renzheng_realname;
		ImageView iv_renzheng_teacher;
		ImageView iv_renzheng_other;
		ImageView iv_sex;
		TextView tv_call_student;
		TextView tv_sign;
		TextView tv_courses;
		TextView tv_time;
		RelativeLayout rl_time;
		TextView tv_remark_txt;//评语
		LinearLayout ll_assess;
	}
	
	/**
	 * Captures the position and list at bind time. When a listener is registered, it forwards the
	 * tapped view with them, so the receiver can tell the assess area from the call label by the
	 * view.
	 */
	class MyOnClickListener implements View.OnClickListener{
		private int position;
		private ArrayList<Map<String, Object>> list;
		
		public MyOnClickListener(int position,ArrayList<Map<String, Object>>list){
			this.position = position;
			this.list = list;
		}

		@Override
		public void onClick(View v) {
			if(mOnItemClickListener != null)
				mOnItemClickListener.itemClick(v,list,position);
		}
	}
	
}
