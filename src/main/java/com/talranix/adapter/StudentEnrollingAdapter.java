/*
 * Binds each map in the list to an enrollment row. The row shows an avatar, a shortened name, a
 * sex icon, three verification badges, a time value, a signature, subjects, a time description,
 * remarks and a status label. getView inflates the row once and keeps its views in a ViewHolder
 * tag. initView writes every field again for the position, so a recycled row shows only its
 * current item. No click listener is attached anywhere in this adapter.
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
import com.talranix.utils.MyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class StudentEnrollingAdapter extends MyBaseAdapter {

	public StudentEnrollingAdapter(ArrayList<Map<String, Object>> list,
			Context context, ImageLoader imageLoader,
			DisplayImageOptions options) {
		super(list, context, imageLoader, options);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = getInflater.inflate(R.layout.item_student_enrolling,
					null);
			viewHolder = new ViewHolder();
			viewHolder.ll_item = (LinearLayout) convertView
					.findViewById(R.id.ll_item);
			viewHolder.iv_head = (ImageView) convertView
					.findViewById(R.id.iv_head);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.iv_renzheng_realname = (ImageView) convertView
					.findViewById(R.id.iv_renzheng_realname);
			viewHolder.iv_renzheng_teacher = (ImageView) convertView
					.findViewById(R.id.iv_renzheng_teacher);
			viewHolder.iv_renzheng_other = (ImageView) convertView
					.findViewById(R.id.iv_renzheng_other);
			viewHolder.iv_sex = (ImageView) convertView
					.findViewById(R.id.iv_sex);
			viewHolder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_date);
			viewHolder.tv_sign = (TextView) convertView
					.findViewById(R.id.tv_sign);
			viewHolder.tv_courses = (TextView) convertView
					.findViewById(R.id.tv_courses);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.rl_time = (RelativeLayout) convertView
					.findViewById(R.id.rl_time);
			viewHolder.tv_remark_txt = (TextView) convertView
					.findViewById(R.id.tv_remark_txt);
			viewHolder.tv_is_agreed = (TextView) convertView
					.findViewById(R.id.tv_is_agreed);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		initView(position, viewHolder);
		return convertView;
	}

	private void initView(int position, ViewHolder viewHolder) {
                String name = getParse().isNull(list.get(position).get("Name"));
                // A name longer than six characters keeps its first six and gains "...", so
                // "Alexandria" becomes "Alexan...". Names of six or fewer characters show in full.
                if (name.length() > 6) {
                	name = name.substring(0, 6);
                	name = name + "...";
                }
                viewHolder.tv_name.setText(name);// 姓名
		
		DisplayImageOptions myOptions;
		// These avatar options are rebuilt on each bind: waitnet while loading, sorry for an empty
		// URI, default_logo_img on failure, memory and disk caching, RGB_565 decoding.
		myOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.waitnet)
				.showImageForEmptyUri(R.drawable.sorry)
				.showImageOnFail(R.drawable.default_logo_img).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		String logoPath = getParse().isNull((list.get(
				position).get("Logo")));		
		if(!logoPath.startsWith("http://") && !logoPath.startsWith("https://")){
			logoPath = "http://www.portal.example/"+logoPath;
		}
		imageLoader.displayImage(logoPath, viewHolder.iv_head, myOptions);

		String subject = getParse().isNull(list.get(position).get("Subject"));
		// Each comma is swapped for two tab characters, so "Math,Physics" becomes "Math", two
		// tabs, "Physics".
		if (subject.indexOf(",") > -1) {
			subject = subject.replaceAll(",", "\t\t");
		}
		String time = getParse().isNull(list.get(position).get("Time"));
		// In this adapter the date view is filled from the Time key, not CreateTime.
		MyUtils.setCountOverTime(time, viewHolder.tv_date);

		String realnameAuthentication = getParse().isNull(
				list.get(position).get("RealnameAuthentication"));
		String qualificationsAuthentication = getParse().isNull(
				list.get(position).get("QualificationsAuthentication"));
		String otherAuthentication = getParse().isNull(
				list.get(position).get("OtherAuthentication"));

		// All three badges are made visible first, then each is hidden unless its flag is exactly
		// "1". This way a recycled row never keeps a badge from its previous item.
		viewHolder.iv_renzheng_realname.setVisibility(View.VISIBLE);
		viewHolder.iv_renzheng_teacher.setVisibility(View.VISIBLE);
		viewHolder.iv_renzheng_other.setVisibility(View.VISIBLE);
		if (!realnameAuthentication.equals("1")) {
			viewHolder.iv_renzheng_realname.setVisibility(View.GONE);// 实名
		}
		if (!qualificationsAuthentication.equals("1")) {
			viewHolder.iv_renzheng_teacher.setVisibility(View.GONE);// 资质
		}
		if (!otherAuthentication.equals("1")) {
			viewHolder.iv_renzheng_other.setVisibility(View.GONE);// 其他
		}

		String sex = getParse().isNull(list.get(position).get("Sex"));
		// Sex "1" shows the male icon and "2" the female icon. Any other value shows no icon.
		if (sex.equals("1")) {
			viewHolder.iv_sex.setImageResource(R.drawable.man_img);// 性别
		} else if (sex.equals("2")) {
			viewHolder.iv_sex.setImageResource(R.drawable.woman_img);// 性别
		} else {
			viewHolder.iv_sex.setImageDrawable(null);
		}

		// TimeDesc is read twice: here for the text, and again below to decide whether the time
		// block is visible.
		viewHolder.tv_time.setText(getParse().isNull(
				(list.get(position).get("TimeDesc"))));// 时间
		viewHolder.tv_sign.setText(getParse().isNull(
				list.get(position).get("Signature")));// 个性签名
		viewHolder.tv_remark_txt.setText(getParse().isNull(
				list.get(position).get("Remarks")));// 备注
		// The course line shows the subjects with two tabs between them.
		viewHolder.tv_courses.setText(subject);// 科目
     
		String TimeDesc = getParse().isNull(list.get(position).get("TimeDesc"));
		// The time block is set visible and then hidden when TimeDesc is empty, so each bind sets
		// its visibility either way.
		viewHolder.rl_time.setVisibility(View.VISIBLE);
		if(TimeDesc.isEmpty()){
			viewHolder.rl_time.setVisibility(View.GONE);
		}
				
		// Status 0, 1 and 2 are shown as enrolling,
		// agreed and refused. Any other value is shown as its raw text.
		String statusText = getParse().isNull(list.get(position).get("Status"));
		if(statusText.equals("0")){
			statusText = "报名中"; 
		}else if(statusText.equals("1")){
			statusText = "已同意"; 
		}else if(statusText.equals("2")){
			statusText = "已拒绝"; 
		}
		viewHolder.tv_is_agreed.setText(statusText);
	}

	class ViewHolder {
		LinearLayout ll_item;
		ImageView iv_head;
		TextView tv_name;
		ImageView iv_renzheng_realname;
		ImageView iv_renzheng_teacher;
		ImageView iv_renzheng_other;
		ImageView iv_sex;
		TextView tv_date;
		TextView tv_sign;
		TextView tv_courses;
		TextView tv_time;
		RelativeLayout rl_time;
		TextView tv_remark_txt;		
		TextView tv_is_agreed;
	}

}
