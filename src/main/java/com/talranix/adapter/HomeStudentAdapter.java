/*
 * Builds one row per person map, showing avatar, shortened name, sex icon, credit level,
 * signature, distance in km, subjects and three authentication badges. getView inflates or
 * recycles the row through ViewHolder, and initView fills it from the map at that position.
 * Tapping a row starts Home_student_infoActivity with that row's whole map as an extra.
 */
package com.talranix.adapter;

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
import com.talranix.home.activity.Home_student_infoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * 附近的家教
 */
public class HomeStudentAdapter extends MyBaseAdapter {

	public HomeStudentAdapter(ArrayList<Map<String, Object>> list,
			Context context, ImageLoader imageLoader,
			DisplayImageOptions options) {
		super(list, context, imageLoader, options);
	}

	@Override
	public View getView(int position, View layout, ViewGroup parent) {
		ViewHolder holder = null;
		// The views are looked up once per inflated row and kept in the tag for reuse.
		if (layout == null) {
			layout = getInflater.inflate(R.layout.item_home_student, null);
			holder = new ViewHolder();
			holder.ll_item = (LinearLayout) layout.findViewById(R.id.ll_item);
			holder.iv_head = (ImageView) layout.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) layout.findViewById(R.id.tv_name);
			holder.iv_renzheng_realname = (ImageView) layout.findViewById(R.id.iv_renzheng_realname);
			holder.iv_renzheng_teacher = (ImageView) layout.findViewById(R.id.iv_renzheng_teacher);
			holder.iv_renzheng_other = (ImageView) layout.findViewById(R.id.iv_renzheng_other);
			holder.iv_sex = (ImageView) layout.findViewById(R.id.iv_sex);
			holder.tv_subject = (TextView) layout.findViewById(R.id.tv_subject);
			holder.tv_credit0 = (TextView) layout.findViewById(R.id.tv_credit0);
			holder.tv_credit = (TextView) layout.findViewById(R.id.tv_credit);
			holder.tv_text = (TextView) layout.findViewById(R.id.tv_text);
			holder.tv_km = (TextView) layout.findViewById(R.id.tv_km);
			layout.setTag(holder);
		} else {
			holder = (ViewHolder) layout.getTag();
		}
		initView(position, holder);
		return layout;
	}

	@SuppressWarnings("deprecation")
	private void initView(final int position, ViewHolder holder) {
		String name = getParse().isNull(list.get(position).get("Name"));
		// Names longer than six characters are cut and marked: "Abcdefgh" becomes "Abcdef..."; a
		// six-character name stays whole.
		if (name.length() > 6) {
			name = name.substring(0, 6);
			name += "...";
		}
		holder.tv_name.setText(name);
		String creditLevel = getParse().isNull(list.get(position).get("CreditLevel"));
		holder.tv_credit.setText(creditLevel);
		String sex = getParse().isNull(list.get(position).get("Sex"));
		// "1" picks the man icon and "2" the woman icon; any other value, empty included, falls
		// back to the man icon.
		if (sex.equals("1")) {
			holder.iv_sex.setImageResource(R.drawable.man_img);
		}else if(sex.equals("2")) {
			holder.iv_sex.setImageResource(R.drawable.woman_img);
		}else {
			holder.iv_sex.setImageResource(R.drawable.man_img);
		}
		//获取签名
		String signature=getParse().isNull(list.get(position).get("Signature"));
		holder.tv_text.setText(signature);
		//获取头像
		DisplayImageOptions myOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.waitnet) // 设置图片加在中显示用图片
				.showImageForEmptyUri(R.drawable.sorry)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_logo_img) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();
		String logo = getParse().isNull(list.get(position).get("Logo"));
		// An empty Logo skips the loader and shows the default image; a relative path gets the
		// fixed host prefix first, while full http or https URLs are used unchanged.
		if (!TextUtils.isEmpty(logo)) {
			if (!logo.startsWith("http://") && !logo.startsWith("https://")) {
				logo = "http://www.app.example/" + logo;
			}
			imageLoader.displayImage(logo,
					holder.iv_head, myOptions);
		}else {
			holder.iv_head.setImageDrawable(context.getResources().getDrawable(R.drawable.default_logo_img));
		}
		
		// This branch only hides the sex icon and credit label; no line in this method sets them
		// visible.
		if (getParse().parseBool(list.get(position).get("isSearch"))) {
			holder.iv_sex.setVisibility(View.GONE);
			holder.tv_credit0.setVisibility(View.GONE);
		}
		String far = getParse().isNull(list.get(position).get("Far"));
		far = getParse().parseFar(far);
		// The km suffix is added to whatever parseFar returns.
		holder.tv_km.setText(far+"km");
		
		String subject = getParse().isNull(list.get(position).get("Subject"));
		// Commas become two tabs, so "Math,English" shows as Math, two tabs, English.
		if (subject.indexOf(",") > -1) {
			subject = subject.replaceAll(",", "\t\t");
		}
		holder.tv_subject.setText(subject);

		String realnameAuthentication = getParse().isNull(list.get(position).get("RealnameAuthentication"));
		String qualificationsAuthentication = getParse().isNull(list.get(position).get("QualificationsAuthentication"));
		String otherAuthentication = getParse().isNull(list.get(position).get("OtherAuthentication"));
		// Each badge shows only when its value is exactly "1"; "0", empty or any other text hides
		// it.
		if (!realnameAuthentication.equals("1")) {
			holder.iv_renzheng_realname.setVisibility(View.GONE);
		} else if (realnameAuthentication.equals("1")) {
			holder.iv_renzheng_realname.setVisibility(View.VISIBLE);
		}
		if (!qualificationsAuthentication.equals("1")) {
			holder.iv_renzheng_teacher.setVisibility(View.GONE);
		} else if (qualificationsAuthentication.equals("1")) {
			holder.iv_renzheng_teacher.setVisibility(View.VISIBLE);
		}
		if (!otherAuthentication.equals("1")) {
			holder.iv_renzheng_other.setVisibility(View.GONE);
		} else if (otherAuthentication.equals("1")) {
			holder.iv_renzheng_other.setVisibility(View.VISIBLE);
		}
		
		// position is final so this listener can capture it.
		holder.ll_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent detail = new Intent(context, Home_student_infoActivity.class);
				Bundle bundle = new Bundle();
				// The cast needs the row map to be Serializable, or a ClassCastException is thrown
				// when the row is tapped.
				bundle.putSerializable("studentInfo", (Serializable) list.get(position));
				detail.putExtras(bundle);
				// Starting an activity from a Context that is not an Activity requires
				// FLAG_ACTIVITY_NEW_TASK.
				detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				HomeStudentAdapter.this.context.startActivity(detail);
			}
		});
	}

	class ViewHolder {
		LinearLayout ll_item;
		ImageView iv_head;
		TextView tv_name;
		ImageView iv_renzheng_realname;
		ImageView iv_renzheng_teacher;
		ImageView iv_renzheng_other;
		ImageView iv_sex;
		TextView tv_subject;// 主修科目
		TextView tv_credit0;// 信任度
		TextView tv_credit;
		TextView tv_text;
		TextView tv_km;
	}
}
