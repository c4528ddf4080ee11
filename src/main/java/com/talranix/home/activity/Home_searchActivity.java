/*
 * Runs a keyword search for counterpart users and lists the results with pull-to-refresh. Pressing
 * Enter hides the keyboard, URL-encodes the typed text into msearch_key and calls
 * getSearchKeyThread, which sends a KeySearch request with the user's role and stored coordinates
 * under message code 32768. handlerMessage replaces the list's contents with the returned rows and
 * passes them to setHomeAdapter. That method picks the student or teacher adapter from
 * MyApplication.isTeach and ends any pending refresh or load-more gesture. Refresh and load-more
 * resend the current key, and the request carries no page parameter.
 */
package com.talranix.home.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.amap.api.services.core.LatLonPoint;
import com.talranix.adapter.HomeStudentAdapter;
import com.talranix.adapter.HomeTeacherAdapter;
import com.talranix.application.MyApplication;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.education.R;
import com.talranix.push.PullToRefreshLayout;
import com.talranix.push.PullableListView;
import com.talranix.thread.GetDataThread;
import com.talranix.utils.Resolve;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public class Home_searchActivity extends MyBaseFragmentActivity implements PullToRefreshLayout.OnRefreshListener{
	private View view_status_bar,view_navigation_bar; 
	private RelativeLayout rl_cancel;
	/**
	 * Kept as one instance across searches; each successful reply empties it and refills it with
	 * the new rows.
	 */
	protected ArrayList<Map<String, Object>> mArrayList;
	private EditText et_search;
	private PullableListView mListView;
	private PullToRefreshLayout mRefreshLayout;
	/**
	 * Set by onRefresh and onLoadMore, and cleared in setHomeAdapter once the matching gesture is
	 * finished.
	 */
	private boolean isRefresh,isLoadMore;
	/**
	 * Starts empty, so a refresh before any search sends an empty Key.
	 */
	private String msearch_key="";
	private HomeStudentAdapter homeStudentAdapter;
	private HomeTeacherAdapter homeTeacherAdapter;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_cancel:
			v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
			finish();
			break;
		}
	}

	@Override
	protected boolean isUserMapNull() {
		return false;
	}
	
	@Override
	protected boolean isToken() {
		return true;
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
			//======================关键字搜索数据============================
		case 32768:
	 		Map<String, Map<String, Object>> mapXML = (Map<String, Map<String, Object>>) msg.obj;
	 		ArrayList<Map<String, Object>> resultList = Resolve.getInstance().getList(mapXML, "result");
			if (resultList!=null&&resultList.size() > 0 && getParse().isNull(resultList.get(0).get("code")).equals("200")) {
				ArrayList<Map<String, Object>> itemList = Resolve.getInstance().getList(mapXML, "item");
				// An empty result shows a toast but carries on, so the list is emptied rather than
				// keeping the previous search's rows.
				if (itemList.size() < 1) {
					utils.showToast(mContext, "暂无数据");
				}
				for (int i = 0; i < itemList.size(); i++) {//传递参数 是否是搜索结果
					// Every row is marked isSearch=true before the adapter receives it.
					itemList.get(i).put("isSearch", true);
				}
				if (mArrayList == null) {
					mArrayList = new ArrayList<Map<String,Object>>();
				}
				mArrayList.clear();
				mArrayList.removeAll(itemList);
				mArrayList.addAll(itemList);
				setHomeAdapter(mArrayList);
			}
		break;
		//======================关键字搜索数据============================
		}
	}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_home_search);
	}
	
	@Override
	protected void initView() {
		view_status_bar=findViewById(R.id.view_status_bar);
		rl_cancel=(RelativeLayout)findViewById(R.id.rl_cancel);
		view_navigation_bar=findViewById(R.id.view_navigation_bar);
		et_search=(EditText)findViewById(R.id.et_search);
		mListView=(PullableListView)findViewById(R.id.content_view);
		mRefreshLayout=(PullToRefreshLayout)findViewById(R.id.refresh_view);
	}
	
	@Override
	protected View getStatusBarView() {
		return view_status_bar;
	}
	
	@Override
	protected View getBottomView() {
		return view_navigation_bar;
	}
	
	@Override
	protected void setViewData() {}
	
	@Override
	protected void initEvent() {
		rl_cancel.setOnClickListener(this);
		mRefreshLayout.setOnRefreshListener(this);
		et_search.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP runs one search per Enter press, instead of one for the
				// down event and one for the up event.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {// 监听回车键
					// 关闭系统 软键盘
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(Home_searchActivity.this.getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					msearch_key=et_search.getText().toString();
					try {
						// Encoding makes the key safe in the query string, so "math tutor" becomes
						// "math+tutor"; if encoding fails, the raw text is kept.
						msearch_key=URLEncoder.encode(msearch_key, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
			    	getSearchKeyThread();
				}
				// Returning false leaves the key event unconsumed, so the EditText still handles
				// it.
				return false;
			}
		});
	}
	
	@Override
	protected void getData() {}
	
	/**
	 * 刷新
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Re-runs the current key; setHomeAdapter ends the gesture when the reply arrives.
		isRefresh=true;
		getSearchKeyThread();
	}
	
	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		isLoadMore=true;
		getSearchKeyThread();
	}
	
	/**
	 * 搜索数据
	 */
	private void getSearchKeyThread(){
		String role;
		// Coordinates come from the point stored in MyApplication; without one, JingDu and WeiDu
		// go out empty.
		LatLonPoint mLatLonPoint=MyApplication.mLatLonPoint;
		String lat="";
		String lon="";
		if(mLatLonPoint!=null){
			lat=String.valueOf(mLatLonPoint.getLatitude());
    		lon=String.valueOf(mLatLonPoint.getLongitude());
		}
		// Both branches build the same KeySearch URL and differ only in role: "2" when a teacher
		// searches students, "1" otherwise.
		if(MyApplication.isTeach){//老师显示学生
			role="2";
	    	String uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=KeySearch&Role=%s&Key=%s&JingDu=%s&WeiDu=%s", role,msearch_key,lon,lat); 	
	    	GetDataThread getDataThread = new GetDataThread(mContext, uri, handler, 32768, 39321, 39320);
			getDataThread.start();
		}else{//学生显示老师
			role="1";
	    	String uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=KeySearch&Role=%s&Key=%s&JingDu=%s&WeiDu=%s", role,msearch_key,lon,lat); 	
	    	GetDataThread getDataThread = new GetDataThread(mContext, uri, handler, 32768, 39321, 39320);
			getDataThread.start();
		}
	}
	
	/**
	 * 设置Adapter
	 * @param mapList
	 */
	private void setHomeAdapter(ArrayList<Map<String, Object>> mapList) {
		if(MyApplication.isTeach){//老师显示学生
			// A list that already holds an adapter other than the teacher one only gets new data;
			// otherwise the student adapter is created on first use or refreshed, and then
			// attached.
			if (mListView.getAdapter() != null&& mListView.getAdapter() != homeTeacherAdapter) {
				homeStudentAdapter.setData(mapList);
			} else {
				if (homeStudentAdapter == null) {
					homeStudentAdapter = new HomeStudentAdapter(mapList, mContext,imageLoader, options);
				} else {
					homeStudentAdapter.setData(mapList);
				}
				mListView.setAdapter(homeStudentAdapter);
			}
			// Each flag ends only the gesture that started this request, and resetting it keeps a
			// later Enter search from ending a gesture again.
			if (isRefresh) {  
				mRefreshLayout.refreshFinish(0);
				isRefresh=false;
			}
			if (isLoadMore) {
				mRefreshLayout.loadmoreFinish(0);  
				isLoadMore=false;
            } 
		}else {//学生显示老师
			// Same logic as the student branch, applied to the teacher adapter.
			if (mListView.getAdapter() != null&& mListView.getAdapter() != homeStudentAdapter) {
				homeTeacherAdapter.setData(mapList);
			} else {
				if (homeTeacherAdapter == null) {
					homeTeacherAdapter = new HomeTeacherAdapter(mapList,mContext, imageLoader, options);
				} else {
					homeTeacherAdapter.setData(mapList);
				}
				mListView.setAdapter(homeTeacherAdapter);
			}
			if (isRefresh) {  
				mRefreshLayout.refreshFinish(0);
				isRefresh=false;
			}
			if (isLoadMore) {
				mRefreshLayout.loadmoreFinish(0);  
				isLoadMore=false;
            } 
		}
    }
}
