/*
 * Lists collected questions, each with a poster avatar, name, relative time, question text, an
 * optional thumbnail and a delete icon. getView reuses a recycled row through its ViewHolder and
 * then calls initView, which rebinds every field from the map at that position. Avatars use
 * per-row display options with placeholder images, and thumbnails use the adapter's options. Taps
 * on the delete icon and on the whole row both go to the base adapter's item listener.
 */
package com.talranix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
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

public class MyCollectQuestionAdapter extends MyBaseAdapter {

	public MyCollectQuestionAdapter(
			ArrayList<Map<String, Object>> list, Context context,
			ImageLoader imageLoader, DisplayImageOptions options) {
		super(list, context, imageLoader, options);
	}

	@Override
	public View getView(int position, View layout, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its views looked up only once; later calls reuse the holder stored
		// in the tag.
		if (layout == null) {
			layout = getInflater.inflate(R.layout.item_question_history_q, null);

			holder = new ViewHolder();
			holder.ll_layout = (LinearLayout) layout
					.findViewById(R.id.ll_layout);
			holder.iv_head = (ImageView) layout.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) layout.findViewById(R.id.tv_name);
			holder.tv_data = (TextView) layout.findViewById(R.id.tv_data);
			holder.tv_question_txt = (TextView) layout
					.findViewById(R.id.tv_question_txt);
			holder.iv_question = (ImageView) layout
					.findViewById(R.id.iv_question);
			holder.iv_delete = (ImageView) layout.findViewById(R.id.iv_delete);

			layout.setTag(holder);
		} else {
			holder = (ViewHolder) layout.getTag();
		}
		// Every field is set again on each bind, so a recycled row never shows another item's
		// data.
		initView(position, holder);
		return layout;
	}

	private void initView(final int position, ViewHolder holder) {
		holder.tv_name.setText(getParse().isNull(list.get(position).get(
				"Name")));
		holder.tv_question_txt.setText(getParse().isNull(list.get(
				position).get("QuestionDesc")));
		String timeStr = getParse().isNull(list.get(position).get("CreateTime"));
		// The raw "CreateTime" string and the date view are passed to MyUtils.setCountOverTime,
		// which fills in the date text.
		MyUtils.setCountOverTime(timeStr, holder.tv_data);

		// Built on every bind: it shows placeholders while loading, for an empty URI and on
		// failure, caches in memory and on disk, and decodes to RGB_565.
		DisplayImageOptions myOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.waitnet).showImageForEmptyUri(R.drawable.sorry)
				.showImageOnFail(R.drawable.default_logo_img).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// 头像
		String logoUrl = getParse().isNull(list.get(position).get("Logo"));
		if (!TextUtils.isEmpty(logoUrl)) {
			// A relative logo is placed after a fixed site base URL; for example, "up/a.png"
			// becomes that base plus "up/a.png".
			if (!logoUrl.startsWith("http://") && !logoUrl.startsWith("https://")) {
				logoUrl = "http://www.learning-site.example/" + logoUrl;
			}
			imageLoader.displayImage(logoUrl, holder.iv_head,
					myOptions);
		} else {
			// An empty logo sets the default image directly instead of loading one.
			holder.iv_head.setImageDrawable(context.getResources().getDrawable(
					R.drawable.default_logo_img));
		}

		// 缩略图
		String QuestionLogo = getParse().isNull(
				list.get(position).get("QuestionLogo"));
		if (!TextUtils.isEmpty(QuestionLogo)) {
			// The thumbnail URL is the "ip" string resource followed by the relative
			// "QuestionLogo" path.
			String pth = context.getResources().getString(R.string.ip)
					+ QuestionLogo;
			imageLoader.displayImage(pth, holder.iv_question, options);// 缓存图片到控件
			holder.iv_question.setVisibility(View.VISIBLE);
		} else {
			// The image is cleared as well as hidden, so a recycled row does not keep the previous
			// item's thumbnail.
			holder.iv_question.setImageDrawable(null);
			holder.iv_question.setVisibility(View.GONE);
		}

		holder.iv_delete.setVisibility(View.VISIBLE);
		// Delete and row taps use the same listener type, and the callback tells them apart only
		// by the view it receives.
		holder.iv_delete
				.setOnClickListener(new MyOnClickListener(position, list));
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
			if (mOnItemClickListener != null) {
				mOnItemClickListener.itemClick(v, list, position);
			}
		}
	}

	class ViewHolder {
		LinearLayout ll_layout;
		ImageView iv_head;
		TextView tv_name;
		TextView tv_data;
		TextView tv_question_txt;
		ImageView iv_question;
		ImageView iv_delete;
	}

}
