/*
 * Binds each map in a list of teacher requests to a recycled row showing name, avatar, subjects,
 * time, badges, sex, signature and remarks. getView inflates a row once, keeps its child views in
 * a ViewHolder stored as the view's tag, then hands that holder to initView for every bind. A
 * recycled row keeps whatever the previous row set, so initView resets each visibility, text and
 * listener. The Status value decides whether the agree and refuse controls are live. Their taps
 * go, with the row's position and the list, to the base adapter's mOnItemClickListener.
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

public class TeacherRequestingAdapter extends MyBaseAdapter {

	public TeacherRequestingAdapter(ArrayList<Map<String, Object>> list, Context context, ImageLoader imageLoader, DisplayImageOptions options) {
		super(list, context, imageLoader, options);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holderView = null;

		if (convertView == null) {

			convertView = getInflater.inflate(R.layout.item_teacher_requesting, null);

			holderView = new ViewHolder();
			holderView.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
			holderView.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holderView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);

			holderView.iv_renzheng_realname = (ImageView) convertView.findViewById(R.id.iv_renzheng_realname);
			holderView.iv_renzheng_teacher = (ImageView) convertView.findViewById(R.id.iv_renzheng_teacher);
			holderView.iv_renzheng_other = (ImageView) convertView.findViewById(R.id.iv_renzheng_other);

			holderView.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
			holderView.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holderView.tv_sign = (TextView) convertView.findViewById(R.id.tv_sign);
			holderView.tv_courses = (TextView) convertView.findViewById(R.id.tv_courses);
			holderView.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holderView.rl_time = (RelativeLayout) convertView.findViewById(R.id.rl_time);

			holderView.tv_remark_txt = (TextView) convertView.findViewById(R.id.tv_remark_txt);

			holderView.v_h_borderline = convertView.findViewById(R.id.v_h_borderline);
			holderView.ll_disagree = (LinearLayout) convertView.findViewById(R.id.ll_disagree);
			holderView.ll_agree = (LinearLayout) convertView.findViewById(R.id.ll_agree);
			holderView.tv_disagree = (TextView) convertView.findViewById(R.id.tv_disagree);

			convertView.setTag(holderView);
		} else {
			holderView = (ViewHolder) convertView.getTag();
		}

		initView(position, holderView);

		return convertView;
	}

	private void initView(final int position, ViewHolder holderView) {
		// Names over six characters are cut and marked: "ABCDEFGH" (8 chars) shows as "ABCDEF...",
		// and a six-character name is left whole.
		String loginName = getParse().isNull(list.get(position).get("Name"));
		if (loginName.length() > 6) {
			loginName = loginName.substring(0, 6);
			loginName = loginName + "...";
		}
		holderView.tv_name.setText(loginName);

		// 显示头像
		DisplayImageOptions myOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.waitnet) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.sorry) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_logo_img) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565).build(); // 创建配置过得DisplayImageOption对象

		String url = getParse().isNull(list.get(position).get("Logo"));
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://www.school.example/" + url;
		}
		imageLoader.displayImage(url, holderView.iv_head, myOptions);

		String courses = getParse().isNull(list.get(position).get("Subject"));
		// Comma-separated subjects are spaced with two tabs each: "Math,English" becomes
		// "Math\t\tEnglish".
		if (courses.indexOf(",") > -1) { // 包含了","
			courses = courses.replaceAll(",", "\t\t");
		}

		String Status = getParse().isNull(list.get(position).get("Status"));
		// Status "1" (agreed) and "2" (refused) hide the agree button and its divider. The
		// disagree control then becomes a label showing the outcome, whose tap sends nothing. Any other
		// status shows both buttons again.
		if (Status.equals("1")) { // 已同意 (不显示同意按钮)
			holderView.v_h_borderline.setVisibility(View.GONE);
			holderView.ll_agree.setVisibility(View.GONE);
			holderView.tv_disagree.setText("已同意");
			holderView.ll_disagree.setClickable(false);
		} else if (Status.equals("2")) { // 已拒绝 (不显示同意按钮)
			holderView.v_h_borderline.setVisibility(View.GONE);
			holderView.ll_agree.setVisibility(View.GONE);
			holderView.tv_disagree.setText("已拒绝");
			holderView.ll_disagree.setClickable(false);
		} else {
			holderView.v_h_borderline.setVisibility(View.VISIBLE);
			holderView.ll_agree.setVisibility(View.VISIBLE);
			holderView.tv_disagree.setText("拒绝");
		}

		holderView.tv_courses.setText(courses);

		String time = getParse().isNull(list.get(position).get("Time")); // 显示 时间
		// The raw time string and the date view go to the shared utility, which fills in the text
		// shown.
		MyUtils.setCountOverTime(time, holderView.tv_date);

		String RealnameAuthentication = getParse().isNull(list.get(position).get("RealnameAuthentication"));
		String QualificationsAuthentication = getParse().isNull(list.get(position).get("QualificationsAuthentication"));
		String OtherAuthentication = getParse().isNull(list.get(position).get("OtherAuthentication"));

		// All three badges are made visible first and then hidden one by one. Without the reset, a
		// badge hidden for an earlier row would stay hidden on a reused view. Only the exact value
		// "1" keeps a badge.
		holderView.iv_renzheng_realname.setVisibility(View.VISIBLE);
		holderView.iv_renzheng_teacher.setVisibility(View.VISIBLE);
		holderView.iv_renzheng_other.setVisibility(View.VISIBLE);
		if (!RealnameAuthentication.equals("1")) {// 未进行 实名认证
			holderView.iv_renzheng_realname.setVisibility(View.GONE);
		}

		if (!QualificationsAuthentication.equals("1")) {// 未进行 教师认证
			holderView.iv_renzheng_teacher.setVisibility(View.GONE);
		}

		if (!OtherAuthentication.equals("1")) {// 未进行 其他认证
			holderView.iv_renzheng_other.setVisibility(View.GONE);
		}

		String sex = getParse().isNull(list.get(position).get("Sex"));
		// "1" and "2" pick the sex icon. Any other value shows no icon.
		if (sex.equals("1")) {// 男
			holderView.iv_sex.setImageResource(R.drawable.man_img);
		} else if (sex.equals("2")) {// 女
			holderView.iv_sex.setImageResource(R.drawable.woman_img);
		} else {
			holderView.iv_sex.setImageDrawable(null);
		}

		holderView.tv_time.setText(getParse().isNull(list.get(position).get("TimeDesc")));
		holderView.tv_sign.setText(getParse().isNull(list.get(position).get("Signature")));
		holderView.tv_remark_txt.setText(getParse().isNull(list.get(position).get("Remarks")));

		holderView.tv_courses.setText(courses);

		// Shown again before the check, for the same reuse reason; an empty TimeDesc hides the
		// whole time block.
		holderView.rl_time.setVisibility(View.VISIBLE);
		if (getParse().isNull(list.get(position).get("TimeDesc")).isEmpty()) {
			holderView.rl_time.setVisibility(View.GONE);
		}

		// 设置点击事件监听
		holderView.ll_disagree.setOnClickListener(Status.equals("1") || Status.equals("2") ? null : new MyOnClickListener(position, list));
		// The agree listener is set even when the button is GONE; a hidden view receives no taps.
		holderView.ll_agree.setOnClickListener(new MyOnClickListener(position, list));

	}

	/**
	 * Caches one row's child views so that a rebind skips the lookups.
	 */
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

		View v_h_borderline;
		LinearLayout ll_disagree;
		LinearLayout ll_agree;
		TextView tv_disagree;

	}

	/**
	 * Captures the position and list at bind time, so every bind creates a new one to match the
	 * row the view now shows. onClick passes the tapped view on, which lets the receiver tell
	 * agree from refuse. With no item-click listener registered a tap does nothing.
	 */
	class MyOnClickListener implements View.OnClickListener {

		private int position;
		private ArrayList<Map<String, Object>> list;

		public MyOnClickListener(int position, ArrayList<Map<String, Object>> list) {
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

}
