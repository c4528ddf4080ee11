/*
 * Turns a list of contact maps into letter-grouped rows showing a name, a signature, an avatar and
 * an unread-count badge. getView inflates or recycles a row through Holder, then fills it from the
 * map at that position. Clicks and long clicks on a row go to the listeners stored by the two
 * setters. The long-click path also needs the list view given to setOnItemLongClickListener,
 * because it is handed on as the AdapterView argument.
 */
package com.talranix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talranix.base.MyBaseLetterAdapter;
import com.talranix.contants.OnItemClickListener;
import com.talranix.education.R;
import com.talranix.push.PullableListView;
import com.talranix.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class FriendAdapter extends MyBaseLetterAdapter{

	/**
	 * Key array handed to the base class's displayText together with the name view.
	 */
	private final String[]KEY={"contactName"};
	/**
	 * Stays null until setOnItemClickListener is called; while null, taps on a row or avatar do
	 * nothing.
	 */
	private OnItemClickListener itemClickListener;
	private AdapterView.OnItemLongClickListener itemLongClickListener;
	/**
	 * Set only together with the long-click listener, and passed on as the AdapterView of each
	 * long-click callback.
	 */
	private PullableListView listView;
	public FriendAdapter(ArrayList<Map<String, Object>> list, Context context,
			ImageLoader imageLoader, DisplayImageOptions options) {
		super(list, context, imageLoader, options);
	}
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder hold = null;
		// A new row inflates the layout and looks up its views once, then keeps them in the tag; a
		// recycled row reads the Holder back instead of searching again.
		if (view == null) {
			hold = new Holder();
			view = getInflater.inflate(R.layout.item_friend, null);
			hold.tv_letter=(TextView)view.findViewById(R.id.tv_letter);
			hold.ll_friend=(LinearLayout)view.findViewById(R.id.ll_friend);
			hold.tv_name=(TextView)view.findViewById(R.id.tv_name);
			hold.iv_headimg=(CircleImageView)view.findViewById(R.id.iv_headimg);
			hold.ll_weidu=(LinearLayout)view.findViewById(R.id.ll_weidu);
			hold.tv_weidu=(TextView)view.findViewById(R.id.tv_weidu);
			hold.tv_content=(TextView)view.findViewById(R.id.tv_content);
			view.setTag(hold);
		} else {
			hold = (Holder) view.getTag();
		}
		// The letter header appears only on the row whose position equals the one
		// getPositionForSection returns for its own section; every other row in that section hides
		// it.
		int section=getSectionForPosition(position);
		if(position==getPositionForSection(section)){
			hold.tv_letter.setVisibility(View.VISIBLE);
		}else{
			hold.tv_letter.setVisibility(View.GONE);
		}
		hold.tv_letter.setText(getParse().isNull(list.get(position).get("sortLetters")));
		// Whatever displayText puts in the name view is replaced by the setText below, which
		// writes the map's Name value.
		displayText(KEY, position, hold.tv_name);
		hold.tv_name.setText(getParse().isNull(list.get(position).get("Name")));
		//获取签名
		hold.tv_content.setText(getParse().isNull(list.get(position).get("Signature")));
		//获取头像
		String img=getParse().isNull(list.get(position).get("Logo"));
		if(!img.startsWith("http://") && !img.startsWith("https://")) {
			img="http://www.app.example/"+img;
		}
		imageLoader.displayImage(
				img, hold.iv_headimg, options, animateFirstListener);
		
		// New listeners are made on every bind, so a recycled row reports the position it shows
		// now, not the one it was first inflated for.
		hold.ll_friend.setOnClickListener(new MyOnClickListener(position,list));
		hold.ll_friend.setOnLongClickListener(new MyOnLongClickListener(position, list));
		hold.iv_headimg.setOnClickListener(new MyOnClickListener(position, list));
		int newsCount=getParse().parseInt(list.get(position).get("newsCount"));
				// A count of 3 shows the badge with "3"; zero or less hides it.
				if(newsCount>0){
					hold.ll_weidu.setVisibility(View.VISIBLE);
					hold.tv_weidu.setText(newsCount+"");
				}else{
					hold.ll_weidu.setVisibility(View.GONE);
				}
		return view;
	}
	
	
	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	
	public void setOnItemLongClickListener(PullableListView listView,AdapterView.OnItemLongClickListener itemlongclickListener) {
		this.itemLongClickListener = itemlongclickListener;
		this.listView=listView;
	}
	/**
	 * Forwards a long press to the stored AdapterView listener.
	 */
	class MyOnLongClickListener implements View.OnLongClickListener{
		
		private int position;
		private ArrayList<Map<String, Object>> list;

		public MyOnLongClickListener(int position,ArrayList<Map<String, Object>> list) {
			this.position = position;
			this.list=list;
		}

		@Override
		public boolean onLongClick(View v) {
			if (itemLongClickListener != null) {
				// The row position is passed as both the position and the id.
				itemLongClickListener.onItemLongClick(listView, v, position, position);
			}
			// Returning true consumes the long press, so the row's click does not also fire.
			return true;
		}
		
	}
	/**
	 * Forwards a tap to the stored listener with the clicked view, the whole list and the row
	 * position.
	 */
	class MyOnClickListener implements View.OnClickListener {

		private int position;
		private ArrayList<Map<String, Object>> list;

		public MyOnClickListener(int position,ArrayList<Map<String, Object>> list) {
			this.position = position;
			this.list=list;
		}

		@Override
		public void onClick(View v) {
			if (itemClickListener != null) {
				itemClickListener.itemClick(v,list, position);
			}
		}

	}
	static class Holder{
		TextView tv_letter;
		TextView tv_name;
		LinearLayout ll_weidu;
		LinearLayout ll_friend;
		TextView tv_weidu;
		TextView tv_content;
		CircleImageView iv_headimg;
	}
}
