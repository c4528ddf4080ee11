/*
 * Shows area choices as single text rows. Each row is recycled through ViewHolder, and initView
 * sets the text from Name, puts the id in the tag and colors the text by the isSelect flag.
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

public class HomeQuYuAdapter extends MyBaseAdapter {

	public HomeQuYuAdapter(ArrayList<Map<String, Object>> list, Context context) {
		super(list, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflate and build a holder only when no row is offered for reuse; otherwise read the
		// holder from the tag.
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
		// Storing the id in the tag lets a click handler find the chosen area from the view alone.
		holder.tv_txt.setTag(getParse().isNull(list.get(position).get("id")));
		// True gives the main color, false gives the grey one, so a recycled row always gets its
		// color reset.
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
