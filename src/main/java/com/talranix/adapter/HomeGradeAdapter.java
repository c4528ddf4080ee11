/*
 * Feeds grade choices to a list as single text rows. getView recycles a row through ViewHolder,
 * and initView then writes the map's Name, keeps its id in the text view's tag and colors the text
 * by isSelect.
 */
package com.talranix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranix.base.MyBaseAdapter;
import com.talranix.education.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 年级
 */
public class HomeGradeAdapter extends MyBaseAdapter {

	public HomeGradeAdapter(ArrayList<Map<String, Object>> list, Context context) {
		super(list, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a newly inflated row builds a ViewHolder; a recycled one takes it back from its
		// tag.
		if (convertView == null) {
			convertView = getInflater.inflate(R.layout.item_home_center_text, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		initView(position, holder, convertView, parent);
		return convertView;
	}

	private void initView(int position, ViewHolder holder, View convertView, View parent) {
		holder.tv_txt.setText(getParse().isNull(list.get(position).get("Name")));
		// The id sits in the tag, so whoever handles a tap can read it from the view.
		holder.tv_txt.setTag(getParse().isNull(list.get(position).get("id")));
		// A selected row gets the main color; anything parseBool treats as false gets the grey
		// color.
		if (getParse().parseBool(list.get(position).get("isSelect"))) {
			holder.tv_txt.setTextColor(context.getResources().getColor(R.color.main_color));
		}else {
			holder.tv_txt.setTextColor(context.getResources().getColor(R.color.home_999_color));
		}
		
	}

	class ViewHolder {
		RelativeLayout rl_txt;
		TextView tv_txt;
		
		public ViewHolder(View convertView) {
			rl_txt = (RelativeLayout) convertView.findViewById(R.id.rl_txt);
			tv_txt = (TextView) convertView.findViewById(R.id.tv_txt);
		}
	}
}
