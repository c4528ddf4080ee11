/*
 * Shows the answers to a question, each with an avatar, name, time, text, nested comments and an
 * adopt control. getView reuses a recycled row through its ViewHolder, and initView rebuilds the
 * comment views and sets the adopt state from three flags. The answer text, avatar and adopt
 * control all send taps to the base adapter's item listener, which tells them apart by the view it
 * receives.
 */
package com.talranix.adapter;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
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

public class QuestionAnswerAdapter extends MyBaseAdapter {

	public QuestionAnswerAdapter(ArrayList<Map<String, Object>> list,
			Context context, ImageLoader imageLoader, DisplayImageOptions options) {
		super(list, context, imageLoader, options);
	}

	class ViewHolder {
		ImageView iv_head;
		TextView tv_name;
		TextView tv_date;
		TextView tv_question_txt;
		TextView tv_answer;

		LinearLayout ll_adopt;
		TextView tv_adopt;

		LinearLayout ll_message;
	}

	@Override
	public View getView(int position, View layout, ViewGroup parent) {
		ViewHolder holder;
		if (layout == null) {
			layout = getInflater.inflate(R.layout.item_question_answer, null);

			holder = new ViewHolder();

			holder.iv_head = (ImageView) layout.findViewById(R.id.iv_logo);
			holder.tv_name = (TextView) layout.findViewById(R.id.tv_name);
			holder.tv_date = (TextView) layout.findViewById(R.id.tv_date);
			holder.tv_question_txt = (TextView) layout.findViewById(R.id.tv_text);
			holder.tv_answer = (TextView) layout.findViewById(R.id.tv_answer);

			holder.ll_adopt = (LinearLayout) layout.findViewById(R.id.ll_adopt);
			holder.tv_adopt = (TextView) layout.findViewById(R.id.tv_adopt);

			holder.ll_message = (LinearLayout) layout
					.findViewById(R.id.ll_message);

			layout.setTag(holder);
		} else {
			holder = (ViewHolder) layout.getTag();
		}

		initView(position, holder);
		return layout;
	}

	private void initView(final int position, ViewHolder holder) {
		// When the list is null or empty, nothing is bound and the row keeps whatever content it
		// already had.
		if (list != null && list.size() > 0) {
			ArrayList<Map<String, Object>> subList = getParse().parseList(
					list.get(position).get("subList"));
			// Comment views are added dynamically, so they are cleared first; otherwise a recycled
			// row would keep piling up earlier rows' comments.
			holder.ll_message.removeAllViews();
			if (subList != null && subList.size() > 0) {
				for (int j = 0; j < subList.size(); j++) {
					TextView commentText = new TextView(context);
					String userName = getParse().isNull(subList.get(
							j).get("UserName"));
					String content = getParse().isNull(subList.get(
							j).get("Content"));
					// 用户输入先转义再拼进 HTML
					SpannableStringBuilder ss = new SpannableStringBuilder(
							"<font color='blue'>" + TextUtils.htmlEncode(userName) + "</font>" + " : "
									+ TextUtils.htmlEncode(content));
					// Only the name sits inside the blue font tag; because both parts are escaped,
					// a name such as "a<b" shows literally as "a<b".
					commentText.setText(Html.fromHtml(ss.toString()));
					holder.ll_message.addView(commentText);
				}
			}
			String timeStr = getParse().isNull(list.get(position).get("Time"));
			MyUtils.setCountOverTime(timeStr, holder.tv_date);

			holder.tv_name
					.setText(getParse().isNull(list.get(position).get("UserName")));
			holder.tv_question_txt
					.setText(getParse().isNull(list.get(position).get("Content")));

			String logoUrl = getParse().isNull(list.get(position).get("UserLogo"));
			// A relative "UserLogo" is placed after a fixed site base URL before it is loaded with
			// the adapter's options.
			if (!logoUrl.startsWith("http://") && !logoUrl.startsWith("https://")) {
				logoUrl = "http://www.learning-site.example/" + logoUrl;
			}
			imageLoader.displayImage(logoUrl, holder.iv_head, options);
			
			// 评论点击
			holder.tv_answer.setOnClickListener(new MyOnClickListener(position, list));
			// 头像点击
			holder.iv_head.setOnClickListener(new MyOnClickListener(position, list));
			
			// 已采纳
			if(getParse().parseBool(list.get(position).get("isAdopt"))){
				// Adoption is decided in order: "isAdopt" shows a non-clickable adopted label,
				// otherwise "adopted" hides the control, otherwise "isYou" offers it, otherwise it
				// is hidden.
				holder.tv_adopt.setText("已采纳");
				holder.ll_adopt.setVisibility(View.VISIBLE);
				// The label stays visible but is made non-clickable.
				holder.ll_adopt.setClickable(false);
			}else{
				// 已经有人采纳了，就不用再采纳了
				if(getParse().parseBool(list.get(position).get("adopted"))){
					// Another answer has already been adopted, so this row has no control.
					holder.ll_adopt.setVisibility(View.GONE);
				}else{
					// 自己可以采纳
					if(getParse().parseBool(list.get(position).get("isYou"))){
						holder.ll_adopt.setVisibility(View.VISIBLE);
						holder.tv_adopt.setText("采纳");
						holder.ll_adopt.setClickable(true);
						// Only in this state is the adopt control given a listener, which reports
						// this row's position.
						holder.ll_adopt.setOnClickListener(new MyOnClickListener(position, list));
					}else{
						// 别人不能采纳
						holder.ll_adopt.setVisibility(View.GONE);
					}
				}
				
			}
		}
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
			// The base listener is read at tap time, and taps are ignored while it is null.
			if (mOnItemClickListener != null) {
				mOnItemClickListener.itemClick(v, list, position);
			}
		}
	}
}
