/*
 * Binds a list of schools, each row showing the map's "Name", tagging the text view with the row's
 * "id", and showing a red underline only on rows whose isSelect is true, with views reused through
 * a ViewHolder tag.
 */
package com.talranix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranix.base.MyBaseAdapter;
import com.talranix.education.R;

import java.util.ArrayList;
import java.util.Map;

@SuppressLint("InflateParams")
public class Home_h_lv_schoolLevelAdapter extends MyBaseAdapter {

	

	public Home_h_lv_schoolLevelAdapter(ArrayList<Map<String, Object>> list,
			Context context) {
		super(list, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = getInflater.inflate(R.layout.item_h_lv_school_level, null);
			holder = new ViewHolder(convertView);
			// The holder is kept as the tag so that a recycled convertView skips the findViewById
			// lookups.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		initView(position,holder,convertView,parent);
		return convertView;
	}

	
	class ViewHolder{
		RelativeLayout rl_school;
		TextView tv_school;
		View red_line_school;
		ViewHolder(View convertView){
			rl_school = (RelativeLayout) convertView.findViewById(R.id.rl_school);
			tv_school = (TextView) convertView.findViewById(R.id.tv_school);
			red_line_school = convertView.findViewById(R.id.red_line_school);
		}
	}
	
	
	private void initView(int position, ViewHolder holder, View convertView,
			View parent) {
		String name = getParse().isNull(list.get(position).get("Name"));
		holder.tv_school.setText(name);
		String id = getParse().isNull(list.get(position).get("id"));
		// Code that reads the text view can get back which school the row shows from this tag.
		holder.tv_school.setTag(id);
		// The underline is set on both branches, so a recycled row does not keep the last row's
		// selection.
		if(getParse().parseBool(list.get(position).get("isSelect"))){
			holder.red_line_school.setVisibility(View.VISIBLE);
		}else{
			holder.red_line_school.setVisibility(View.GONE);
		}
	}
}
