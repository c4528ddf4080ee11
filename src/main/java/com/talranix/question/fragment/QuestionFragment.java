/*
 * Shows a pull-to-refresh list of questions that can be filtered by a horizontal strip of subjects
 * or replaced by a keyword search, with entry points to ask a question and to view history.
 * Requests run on GetDataThread and report back through the shared handler. The question list,
 * refresh, load-more and search replies carry code 32768, the subject list carries 65536, and
 * 39321 and 39320 carry failures. handlerMessage dispatches on these codes. The flags isRefresh
 * and isLoadMore and the selected subject (moldSubjectPosition, mSubjectId) are shared state, read
 * when replies arrive and reused by every reload.
 */
package com.talranix.question.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.talranix.activity.LoginActivity;
import com.talranix.adapter.Home_h_lv_subjectlLevelAdapter;
import com.talranix.adapter.QuestionListAdapter;
import com.talranix.base.BaseFragment;
import com.talranix.contants.OnItemClickListener;
import com.talranix.education.R;
import com.talranix.horizontallistview.HorizontalListView;
import com.talranix.push.PullToRefreshLayout;
import com.talranix.push.PullableListView;
import com.talranix.question.activity.HistoryQuestionActivity;
import com.talranix.question.activity.QuestionAskActivity;
import com.talranix.question.activity.QuestionDescActivity;
import com.talranix.thread.GetDataThread;
import com.talranix.utils.KeyBoardUtils;
import com.talranix.utils.Resolve;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QuestionFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener , OnItemClickListener{

	protected ArrayList<Map<String, Object>> mArrayList;
	private PullableListView mListView;
	private boolean isRefresh;
	private boolean isLoadMore;
	private PullToRefreshLayout mRefreshLayout;
	private RelativeLayout rl_ask_question;
	private QuestionListAdapter questionListAdapter;
	private RelativeLayout rl_history;
	private HorizontalListView h_listview;
	private Home_h_lv_subjectlLevelAdapter subjectlLevelAdapter;
	private ProgressDialog pd;
	private EditText et_search;
	/**
	 * Raw text typed in the search box when Enter is pressed; it is URL-encoded only when the
	 * search request is built.
	 */
	private String mkey;
	/**
	 * An empty string selects the unrestricted subject entry, whose id is also "". Refresh,
	 * load-more and the post-ask reload all resend this value.
	 */
	private String mSubjectId  = "";
	//当前选中标志
	private int moldSubjectPosition = -1;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_ask_question://发起提问
			// Both buttons require a logged-in user and otherwise open the login screen instead of
			// the target.
			if(!isLogin()){
				utils.showToast(getActivity(), "请先登录");
				Intent loginIntent = new Intent(getActivity().getApplicationContext(),LoginActivity.class);
				startActivity(loginIntent);
				return;
			}
			
			Intent questionIntent = new Intent(getActivity().getApplicationContext(),QuestionAskActivity.class);
			// Request code 0 is matched in onActivityResult, which reloads the list only when the
			// ask screen returns RESULT_OK.
			startActivityForResult(questionIntent,0);
			
			
			break;
		case R.id.rl_history:
			if(!isLogin()){
				utils.showToast(getActivity(), "请先登录");
				Intent loginIntent = new Intent(getActivity().getApplicationContext(),LoginActivity.class);
				startActivity(loginIntent);
				return;
			}
			
			Intent historyIntent = new Intent(getActivity().getApplicationContext(),HistoryQuestionActivity.class);
			startActivity(historyIntent);
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void init() {
		setLayoutRes(R.layout.fragment_question);
		isFrist = true;
		// The dialog is built here because setViewData shows it and handlerMessage dismisses it,
		// so both rely on init having run first.
		pd = new ProgressDialog(getActivity());
	}

	@Override
	protected void initView(View v) {
		mArrayList = new ArrayList<Map<String,Object>>();
		rl_ask_question = (RelativeLayout) v.findViewById(R.id.rl_ask_question);
		rl_history = (RelativeLayout) v.findViewById(R.id.rl_history);
		mListView = (PullableListView) v.findViewById(R.id.content_view);
		mRefreshLayout = (PullToRefreshLayout) v.findViewById(R.id.refresh_view);
		h_listview = (HorizontalListView) v.findViewById(R.id.h_listview);
		et_search = (EditText) v.findViewById(R.id.et_search);
	}


	@Override
	protected void setViewData() {
		if(pd.isShowing()){
			pd.dismiss();
		}
		pd.setMessage("正在加载数据，请稍后...");
		pd.show();
		// Both requests start together, and handlerMessage dismisses the dialog on any reply, so
		// it closes when the first of the two answers.
		getDataThread(mSubjectId);
		//加载课程信息
		getAllSubjectThread();
	}

	@Override
	protected void initEvent() {
		rl_ask_question.setOnClickListener(this);
		rl_history.setOnClickListener(this);
		mRefreshLayout.setOnRefreshListener(this);
		// Returning false hides the keyboard without consuming the touch, so list scrolling and
		// item taps still work.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				KeyBoardUtils.hideSystemKeyBoard(getActivity(),et_search);
				return false;
			}
		});
		h_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping the already selected subject does nothing. For example, if position 0 is
				// selected and position 2 is tapped, row 2 gets isSelect true and row 0 gets
				// false. moldSubjectPosition becomes 2, mSubjectId takes row 2's id, and the
				// questions are reloaded.
				if(position!=moldSubjectPosition){
					et_search.setText("");
					et_search.setHint("搜索");
					ArrayList<Map<String, Object>> list = ((Home_h_lv_subjectlLevelAdapter)parent.getAdapter()).getData();
					list.get(position).put("isSelect", true);
					// Stays -1 until the subject list has loaded, so there is no previous row to
					// unmark.
					if(moldSubjectPosition!=-1)
						list.get(moldSubjectPosition).put("isSelect", false);
					setSubjectLevelAdapter(list);
					moldSubjectPosition = position;
					mSubjectId = getParse().isNull(list.get(position).get("id"));
					//获取数据信息
					getDataThread(mSubjectId);
				}
			}
		});
	
		et_search.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// Returning false lets the EditText still handle the key itself.
				if (keyCode == KeyEvent.KEYCODE_ENTER) { //回车键
					KeyBoardUtils.hideSystemKeyBoard(getActivity(),et_search);
			 		mkey =  et_search.getText().toString();
			 		// The search URL has no Subject parameter, so results are not limited to the
			 		// selected subject. The reply reuses code 32768 and replaces the list through
			 		// the same branch.
			 		getSearchKeyThread();
				}
				return false;
			}
		});
	}

	@Override
	protected void getData() {}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case 39320:
			utils.showToast(getActivity(),"数据解析异常");
			break;
		case 39321:
			utils.showToast(getActivity(),"网络连接超时");
			break;
		case 32768://问题信息
			Map<String, Map<String, Object>> mapXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> resultList = Resolve.getInstance().getList(mapXML, "result");
			// Only a reply whose first result row has code "200" changes the list. Any other reply
			// leaves the current rows in place.
			if(resultList!=null&&resultList.size()>0&&getParse().isNull(resultList.get(0).get("code")).equals("200")){
				ArrayList<Map<String, Object>> itemList = Resolve.getInstance().getList(mapXML, "item");
				if(mArrayList==null) mArrayList = new ArrayList<Map<String,Object>>();
				// The same list instance is refilled rather than replaced, because the adapter and
				// refert both work on mArrayList.
				mArrayList.clear();
				mArrayList.removeAll(itemList);
				mArrayList.addAll(itemList);
				setQuestionAdapter(mArrayList);
			}
			break;
		case 65536://科目信息
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			resultList = Resolve.getInstance().getList(mapXML, "result");
			if(resultList!=null&&resultList.size()>0&&getParse().isNull(resultList.get(0).get("code")).equals("200")){
				ArrayList<Map<String, Object>> itemList = Resolve.getInstance().getList(mapXML, "item");
				// Prepends an entry with an empty id and marks it selected. Setting
				// moldSubjectPosition to 0 keeps a tap on it from refetching.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("Subject","不限");
				map.put("id", "");
				map.put("isSelect", true);
				itemList.add(0,map);
				moldSubjectPosition = 0;
				setSubjectLevelAdapter(itemList);
				h_listview.setSelection(0);
			}
			break;
		default:
			break;
		}
		// Runs for every message code, including both failure codes, so the dialog never stays up
		// after a reply.
		if(pd.isShowing()){
			pd.dismiss();
		}
		// 请求失败或返回非200时，也结束刷新、加载
		if(isRefresh){
			mRefreshLayout.refreshFinish(1);
			isRefresh = false;
		}
		if(isLoadMore){
			mRefreshLayout.loadmoreFinish(1);
			isLoadMore = false;
		}
	}


	/** 课目等级**/
	private void setSubjectLevelAdapter(ArrayList<Map<String, Object>> list) {
		// The adapter is created once and then only gets new data, which keeps the strip from
		// resetting its adapter on each reply.
		if (h_listview.getAdapter() == null) {
			if (subjectlLevelAdapter == null) {
				subjectlLevelAdapter = new Home_h_lv_subjectlLevelAdapter(list,
						getActivity().getApplicationContext());
			} else {
				subjectlLevelAdapter.setData(list);
			}
			h_listview.setAdapter(subjectlLevelAdapter);
		} else {
			subjectlLevelAdapter.setData(list);
		}
	}


	/** 问题列表**/
	private void setQuestionAdapter(ArrayList<Map<String, Object>> list) {
		// The item click listener is attached only when the adapter is first created. Later
		// replies just swap the data.
		if (mListView.getAdapter() == null) {
			if (questionListAdapter == null) {
				questionListAdapter = new QuestionListAdapter(list,
						getActivity().getApplicationContext(),imageLoader,options);
				questionListAdapter.setOnItemClickListener(this);
			} else {
				questionListAdapter.setData(list);
			}
			mListView.setAdapter(questionListAdapter);
		} else {
			questionListAdapter.setData(list);
		}
		// A successful question response closes the refresh and load-more indicators here;
		// handlerMessage closes them as failed after any other reply.
		if(isRefresh){
			mRefreshLayout.refreshFinish(0);
			isRefresh = false;
		}
		if(isLoadMore){
			mRefreshLayout.loadmoreFinish(0);
			isLoadMore = false;
		}

	}
	
	
	//获取数据信息
	private void getDataThread(String subjectId){
		// Except during load-more, the list is emptied before the request, so a refresh or subject
		// change shows no stale rows while waiting. Load-more keeps the current rows until the
		// reply replaces them.
		if(!isLoadMore)refert();
	    String uri = "AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=QueryQuestionList&Subject="+subjectId;
	    new GetDataThread(getActivity().getApplicationContext(), uri,handler,32768,
			    		   39321,
			    		   39320).start();
	}
	
	
	//获取搜索数据信息
	private void getSearchKeyThread(){
		String key = "";
		// If encoding throws, key stays "" and the search is sent with an empty Key.
		try { key = URLEncoder.encode(mkey, "UTF-8"); } catch (UnsupportedEncodingException e) {e.printStackTrace();}
	    String uri =  String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=DisabuseSearch&Role=2&Key=%s", key);
	    new GetDataThread(getActivity().getApplicationContext(), uri,handler,32768,
			    		   39321,
			    		   39320).start();
	}
	
	
	
	//回调获取数据信息
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	    if(resultCode == Activity.RESULT_OK && requestCode == 0){
	    	getDataThread(mSubjectId);
	    }
	}
	
	
	//获取所有课程信息
	private void getAllSubjectThread(){
		// The filter values are fixed, so this request always returns the same subject set
		// regardless of the current selection.
		String uri =  String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=GetEducationList&FilterType=%s&FilterId=%s", "4","");
		new GetDataThread(getActivity().getApplicationContext(),uri,
						   handler,65536,
						   39321,
						   39320).start();
	}

	
	
	
	public void refert() {
		// Clears rows in place and pushes the empty list to the adapter if one exists. Before the
		// first reply there is no adapter, so only the list is emptied.
		if (mArrayList == null)
			mArrayList = new ArrayList<Map<String, Object>>();
		mArrayList.clear();
		if (questionListAdapter != null) {
			questionListAdapter.setData(mArrayList);
		}
	}


	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// The flag is read and reset when the reply arrives, in setQuestionAdapter on success or
		// in handlerMessage otherwise. The search box is cleared because the reload uses the
		// subject filter, not the keyword.
		isRefresh = true;
		et_search.setText("");
		et_search.setHint("搜索");
		getDataThread(mSubjectId);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Sends the same request as onRefresh, but with isLoadMore set, so the existing rows are
		// not cleared first.
		isLoadMore = true;
		et_search.setText("");
		et_search.setHint("搜索");
		getDataThread(mSubjectId);
	}

	@Override
	public void itemClick(View v, ArrayList<Map<String, Object>> list,int position) {
		switch (v.getId()) {
		case R.id.ll_layout:
			Intent layoutIntent = new Intent(getActivity().getApplicationContext(),QuestionDescActivity.class);
			Bundle bundle =new Bundle();
			// The cast requires the row map to be Serializable, or a ClassCastException is thrown.
			// QuestionDescActivity receives the whole row under "questionInfo".
			bundle.putSerializable("questionInfo",(Serializable)list.get(position));
			layoutIntent.putExtras(bundle);
			startActivity(layoutIntent);
			break;
		case R.id.iv_answer:
			System.out.println();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Hides the keyboard whenever the fragment returns to the foreground, for example after
		// closing the ask or detail screen.
		KeyBoardUtils.hideSystemKeyBoard(getActivity(),et_search);
	}
	
}
