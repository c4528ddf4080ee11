/*
 * Lists question history entries, each with an avatar, name, question text and a relative time.
 * getView reuses a recycled row through its ViewHolder, and initView rebinds every field from the
 * map at that position. Only a tap on the whole row is reported, through the base adapter's item
 * listener.
 */
package com.talranix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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

public class QuestionHistoryAnswerAdapter extends MyBaseAdapter {

	public QuestionHistoryAnswerAdapter(
			ArrayList<Map<String, Object>> list, Context context,
			ImageLoader imageLoader, DisplayImageOptions options) {
		super(list, context, imageLoader, options);
	}

	@Override
	public View getView(int position, View layout, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row and then reused through the tag.
		if (layout == null) {
			layout = getInflater.inflate(R.layout.item_teacher_assess, null);

			holder = new ViewHolder();
			holder.ll_layout = (LinearLayout) layout
					.findViewById(R.id.ll_layout);
			holder.iv_head = (ImageView) layout.findViewById(R.id.iv_logo);
			holder.tv_name = (TextView) layout.findViewById(R.id.tv_name);
			holder.tv_date = (TextView) layout.findViewById(R.id.tv_date);
			holder.tv_question_txt = (TextView) layout
					.findViewById(R.id.tv_text);

			layout.setTag(holder);
		} else {
			holder = (ViewHolder) layout.getTag();
		}
		initView(position, holder);
		return layout;
	}

	private void initView(final int position, ViewHolder holder) {
		holder.tv_name.setText(getParse().isNull(list.get(position).get(
				"Name")));

		// Built on every bind: it shows placeholders while loading, for an empty URI and on
		// failure, caches in memory and on disk, and decodes to RGB_565.
		DisplayImageOptions myOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.waitnet).showImageForEmptyUri(R.drawable.sorry)
				.showImageOnFail(R.drawable.default_logo_img).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// 头像
		String logoUrl = getParse().isNull(list.get(position).get("Logo"));
		// With an empty Logo any pending load is cancelled and the image cleared, so a recycled
		// row does not keep the last row's avatar.
		if (!logoUrl.equals("")) {
			// A relative logo is placed after a fixed site base URL; for example, "up/b.png"
			// becomes that base plus "up/b.png".
			if (!logoUrl.startsWith("http://") && !logoUrl.startsWith("https://")) {
				logoUrl = "http://www.learning-site.example/" + logoUrl;
			}
			imageLoader.displayImage(logoUrl, holder.iv_head,
					myOptions);
		} else {
			imageLoader.cancelDisplayTask(holder.iv_head);
			holder.iv_head.setImageDrawable(null);
		}
		holder.tv_question_txt.setText(getParse().isNull(list.get(position).get(
				"QuestionDesc")));
		String timeStr = getParse().isNull(list.get(position).get("CreateTime"));
		// The raw "CreateTime" string and the date view are passed to MyUtils.setCountOverTime,
		// which fills in the date text.
		MyUtils.setCountOverTime(timeStr, holder.tv_date);

		// Only the outer layout gets a listener; the avatar and the text have none of their own.
		holder.ll_layout.setOnClickListener(new MyOnClickListener(position, list));
	}

	class MyOnClickListener implements View.OnClickListener {
		private int position;
		private ArrayList<Map<String, Object>> list;

		public MyOnClickListener(int position,
				ArrayList<Map<String, Object>> list) {
			this.position = position;
			this.list = list;
		}

		@Override
		public void onClick(View v) {
			// The listener is read at tap time, and taps are ignored while it is null.
			if (mOnItemClickListener != null) {
				mOnItemClickListener.itemClick(v, list, position);
			}
		}
	}

	class ViewHolder {
		LinearLayout ll_layout;
		ImageView iv_head;
		TextView tv_name;
		TextView tv_date;
		TextView tv_question_txt;
	}

}
