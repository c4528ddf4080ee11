/*
 * Lists contacts alphabetically using the section methods of MyBaseLetterAdapter. Each row shows
 * its "sortLetters" header only when it is the first row of its section. Taps are sent to this
 * adapter's own listener field, not to the base adapter's.
 */
package com.talranix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talranix.base.MyBaseLetterAdapter;
import com.talranix.contants.OnItemClickListener;
import com.talranix.education.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

/**
 * 通讯簿
 */
public class PhoneBookAdapter extends MyBaseLetterAdapter {

	/**
	 * Key names passed to the base adapter's displayText together with the name view.
	 */
	private final String[] KEY = { "Name" };

	/**
	 * Holds the listener that setOnItemClickListener stores and that MyOnClickListener reads when
	 * a row is tapped.
	 */
	private OnItemClickListener l;

	public PhoneBookAdapter(ArrayList<Map<String, Object>> list,
			Context context, ImageLoader imageLoader, DisplayImageOptions options) {
		super(list, context, imageLoader, options);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Views are looked up once per inflated row and then reused through the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = getInflater.inflate(R.layout.item_city_school, null);
			holder.tv_letter = (TextView) convertView
					.findViewById(R.id.tv_letter);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// 根据位置获取分类的首字母的char ascii值
		int section = getSectionForPosition(position);

		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			holder.tv_letter.setVisibility(View.VISIBLE);
		} else {
			holder.tv_letter.setVisibility(View.GONE);
		}
		String name = getParse().isNull(list.get(position).get("Name"));
		holder.tv_name.setText(name);

		// The header text comes from each map's "sortLetters" value, but only the first row of a
		// section makes it visible.
		holder.tv_letter.setText(getParse().isNull(list.get(position).get("sortLetters")));

		// Runs after setText, so anything displayText does to the name view replaces the plain
		// name set above.
		displayText(KEY, position, holder.tv_name);

		convertView.setOnClickListener(new MyOnClickListener(position, list));
		return convertView;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		this.l = l;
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
			// The listener is read at tap time; when it is null, taps are ignored.
			if (l != null) {
				l.itemClick(v, list, position);
			}
		}
	}

	static class Holder {
		TextView tv_letter;
		TextView tv_name;
	}
}
