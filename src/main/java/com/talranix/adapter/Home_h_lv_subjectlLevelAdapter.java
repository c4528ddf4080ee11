/*
 * Binds a list of subjects into the same row layout as the school list, showing each map's
 * "Subject", tagging the text view with its "id", and marking the selected row by text color.
 */
package com.talranix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranix.base.MyBaseAdapter;
import com.talranix.education.R;

import java.util.ArrayList;
import java.util.Map;

@SuppressLint("InflateParams")
public class Home_h_lv_subjectlLevelAdapter extends MyBaseAdapter {

	

	public Home_h_lv_subjectlLevelAdapter(ArrayList<Map<String, Object>> list,
			Context context) {
		super(list, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = getInflater.inflate(R.layout.item_h_lv_school_level, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		initView(position,holder,convertView,parent);
		return convertView;
	}

	
	/**
	 * Unlike the school holder, this one does not look up the red line view.
	 */
	class ViewHolder{
		RelativeLayout rl_school;
		TextView tv_school;
		ViewHolder(View convertView){
			rl_school = (RelativeLayout) convertView.findViewById(R.id.rl_school);
			tv_school = (TextView) convertView.findViewById(R.id.tv_school);
		}
	}
	
	
	private void initView(int position, ViewHolder holder, View convertView,
			View parent) {
		String name = getParse().isNull(list.get(position).get("Subject"));
		holder.tv_school.setText(name);
		// Labels longer than three characters get 12dp, turned into pixels by utils.dp2px, while
		// shorter ones get 14sp, so a four-character label takes the smaller size.
		if(name.length()>3){
			holder.tv_school.setTextSize(TypedValue.COMPLEX_UNIT_PX, utils.dp2px(context, 12));
		}else{
			holder.tv_school.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}
		String id = getParse().isNull(list.get(position).get("id"));
		holder.tv_school.setTag(id);
		// Selected rows use main_color and all others home_999_color; since both branches set a
		// color, a recycled row is reset.
		if(getParse().parseBool(list.get(position).get("isSelect"))){
			holder.tv_school.setTextColor(context.getResources().getColor(R.color.main_color));
		}else{
			holder.tv_school.setTextColor(context.getResources().getColor(R.color.home_999_color));
		}
	}
}
