/*
 * Fills each row of a teacher list from a map of string keys, recycling row views through a
 * ViewHolder kept as the view's tag. getView inflates and binds a holder only when no convertView
 * is given, then hands off to initView on every call. initView reads the map at that position and
 * sets the name, credit, price, subjects, gender icon, avatar, distance, comment count and three
 * badges. A tap on the row opens Home_teacher_infoActivity with the whole row map under
 * "teacherInfo".
 */
package com.talranix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talranix.base.MyBaseAdapter;
import com.talranix.education.R;
import com.talranix.home.activity.Home_teacher_infoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class HomeTeacherAdapter extends MyBaseAdapter {

	public HomeTeacherAdapter(ArrayList<Map<String, Object>> list,
			Context context,ImageLoader imageLoader, DisplayImageOptions options) {
		super(list, context,imageLoader,options);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder is either built for a new view or read back from the tag set on an earlier
		// call, so recycled rows depend on that tag.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = getInflater.inflate(R.layout.item_home_teacher, null);
			holder = new ViewHolder();
			holder.ll_item =(LinearLayout) convertView.findViewById(R.id.ll_item);
			holder.iv_head =(ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_name =(TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_renzheng_realname =(ImageView) convertView.findViewById(R.id.iv_renzheng_realname);
			holder.iv_renzheng_teacher =(ImageView) convertView.findViewById(R.id.iv_renzheng_teacher);
			holder.iv_renzheng_other =(ImageView) convertView.findViewById(R.id.iv_renzheng_other);
			holder.iv_sex =(ImageView) convertView.findViewById(R.id.iv_sex);
			holder.tv_price =(TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_subject =(TextView) convertView.findViewById(R.id.tv_subject);
			holder.tv_credit0 =(TextView) convertView.findViewById(R.id.tv_credit0);
			holder.tv_credit =(TextView) convertView.findViewById(R.id.tv_credit);
			holder.tv_assess =(TextView) convertView.findViewById(R.id.tv_assess);
			holder.tv_assess0 =(TextView) convertView.findViewById(R.id.tv_assess0);
			convertView.setTag(holder);
			// tv_km is stored after setTag, which still works because the tag refers to this same
			// holder object.
			holder.tv_km =(TextView) convertView.findViewById(R.id.tv_km);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Binding runs for new and recycled views alike, so initView has to overwrite whatever a
		// recycled row showed for an earlier position.
		initView(position,holder);
		return convertView;
	}

	class ViewHolder{
		LinearLayout ll_item;
		ImageView iv_head;
		TextView tv_name;
		ImageView iv_renzheng_realname;
		ImageView iv_renzheng_teacher;
		ImageView iv_renzheng_other;
		ImageView iv_sex;
		TextView tv_price;
		TextView tv_subject;
		TextView tv_credit0;
		TextView tv_credit;
		TextView tv_assess;
		TextView tv_assess0;
		TextView tv_km;
	}
	private void initView(final int position, ViewHolder holder) {
		// A name longer than six characters keeps its first six plus "...", so an eight-character
		// name shows as nine characters.
		String name = getParse().isNull(list.get(position).get("Name"));
		if(name.length()>6){
			name = name.substring(0,6);
			name = name + "...";
		}
		holder.tv_name.setText(name);
		String creditLevel = getParse().isNull(list.get(position).get("CreditLevel"));
		holder.tv_credit.setText(creditLevel);
		
		
		String price = getParse().isNull(list.get(position).get("Price"));
		price = getParse().parsePrice(price);
		String subject = getParse().isNull(list.get(position).get("Subject"));
		// Each comma becomes two tabs, so "Math,Physics" shows as "Math", two tabs, then
		// "Physics"; text with no comma is kept as is.
		if(subject.indexOf(",")>-1){
			subject = subject.replaceAll(",", "\t\t");
		}
		String sex = getParse().isNull(list.get(position).get("Sex"));
		// Only "2" picks the woman icon; "1" and any other value, empty included, show the man
		// icon.
		if(sex.equals("1")){
			holder.iv_sex.setImageResource(R.drawable.man_img);
		} else if(sex.equals("2")){
			holder.iv_sex.setImageResource(R.drawable.woman_img);
		}else {
			holder.iv_sex.setImageResource(R.drawable.man_img);
		}
		// Options are built on each bind: one placeholder while loading, one for an empty URI and
		// one on failure, with memory and disk caching and RGB_565 decoding at two bytes per
		// pixel.
		DisplayImageOptions myOptions = new DisplayImageOptions.Builder()
    	.showImageOnLoading(R.drawable.waitnet)
    	.showImageForEmptyUri(R.drawable.sorry)
    	.showImageOnFail(R.drawable.default_logo_img) 
    	.cacheInMemory(true)//是否緩存都內存中
    	.cacheOnDisk(true)//是否緩存到sd卡上
    	.considerExifParams(true) 
    	.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
    	.build();
		String logo =getParse().isNull(list.get(position).get("Logo"));
		// A non-empty logo without an http or https scheme is treated as a relative path and given
		// the server base; an empty logo skips loading and shows the default image.
		if(!TextUtils.isEmpty(logo)){
			if(!logo.startsWith("http://") && !logo.startsWith("https://")){
				logo = "http://www.app-server.example/" + logo;
			}
			imageLoader.displayImage(logo, holder.iv_head, myOptions);
		}else{
			holder.iv_head.setImageDrawable(context.getResources().getDrawable(R.drawable.default_logo_img));
		}
		String far = getParse().isNull(list.get(position).get("Far"));
		far = getParse().parseFar(far);
		holder.tv_km.setText(far+"km");
		
		String commentsCount =getParse().isNull(list.get(position).get("CommentsCount"));
		holder.tv_assess0.setText(commentsCount);
		
		// Search rows hide the assessment label, the gender icon and the credit label.
		if(getParse().parseBool(list.get(position).get("isSearch"))){
			holder.tv_assess.setVisibility(View.GONE);
			holder.iv_sex.setVisibility(View.GONE);
			holder.tv_credit0.setVisibility(View.GONE);
		}
		
		holder.tv_subject.setText(subject);
		holder.tv_price.setText(getParse().parsePrice(price));
		
		
		String RealnameAuthentication = getParse().isNull(list.get(position).get("RealnameAuthentication"));
		String QualificationsAuthentication = getParse().isNull(list.get(position).get("QualificationsAuthentication"));
		String OtherAuthentication = getParse().isNull(list.get(position).get("OtherAuthentication"));
		// Each badge is shown only when its flag is exactly the string "1"; any other value, empty
		// included, hides it.
		if (!RealnameAuthentication.equals("1")) {
			holder.iv_renzheng_realname.setVisibility(View.GONE);
		} else if (RealnameAuthentication.equals("1")) {
			holder.iv_renzheng_realname.setVisibility(View.VISIBLE);
		}
		if (!QualificationsAuthentication.equals("1")) {
			holder.iv_renzheng_teacher.setVisibility(View.GONE);
		} else if (QualificationsAuthentication.equals("1")) {
			holder.iv_renzheng_teacher.setVisibility(View.VISIBLE);
		}

		if (!OtherAuthentication.equals("1")) {
			holder.iv_renzheng_other.setVisibility(View.GONE);
		} else if (OtherAuthentication.equals("1")) {
			holder.iv_renzheng_other.setVisibility(View.VISIBLE);
		}
		holder.ll_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent detail=new Intent(context,Home_teacher_infoActivity.class);
				Bundle bundle=new Bundle();
				// The row map is cast to Serializable for the Bundle, so a map that is not
				// serializable makes the click throw ClassCastException.
				bundle.putSerializable("teacherInfo", (Serializable) list.get(position));
				detail.putExtras(bundle);
				// This flag lets startActivity run when context is not an Activity, which Android
				// requires for launches from other contexts.
				detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(detail);
			}
		});
	}
}
