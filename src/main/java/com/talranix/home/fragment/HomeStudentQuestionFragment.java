/*
 * Lists student questions in a ListView with a fixed footer, and opens the question detail screen
 * for a tapped row. The constructor that takes a list stores it both in a field and through
 * keepItemList. If the field is still empty, init falls back to keptItemList. setViewData binds
 * the adapter, and itemClick passes the tapped row's map to QuestionDescActivity under the key
 * "questionInfo".
 */
package com.talranix.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.talranix.adapter.HomeStudentQuestionAdapter;
import com.talranix.base.BaseFragment;
import com.talranix.contants.OnItemClickListener;
import com.talranix.education.R;
import com.talranix.question.activity.QuestionDescActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * @Description:首页-学生提问
 */
public class HomeStudentQuestionFragment extends BaseFragment implements OnItemClickListener{

	private ListView lv_student_question;
	
	private HomeStudentQuestionAdapter studentQuestionAdapter;
	private ArrayList<Map<String, Object>> mitemList;
	
	/**
	 * Android recreates fragments through this constructor. Items passed to the other constructor
	 * are then read back from the arguments in init.
	 */
	public HomeStudentQuestionFragment() {
		super();
	}
	/**
	 * A null list is ignored here, so the field stays null and init falls back to the kept copy.
	 */
	public HomeStudentQuestionFragment(ArrayList<Map<String, Object>> itemList){
		super();
		if(itemList!=null){
			this.mitemList = itemList;
			keepItemList(itemList);
		}
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void init() {
		setLayoutRes(R.layout.fragment_student_question);
		isFrist = true;
		if(mitemList==null){
			mitemList = keptItemList();
		}
	}

	@Override
	protected void initView(View rootview) {
		lv_student_question = (ListView) rootview.findViewById(R.id.lv_student_question);
		
		// The footer is added before setViewData sets the adapter, keeping the required order on
		// older Android versions.
		View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_list_footer_choose_course, null);
		lv_student_question.addFooterView(footerView);
	}

	@Override
	protected void setViewData() {
		setStudentQuestionAdapter(mitemList);
	}

	@Override
	protected void initEvent() {
		
	}

	@Override
	protected void getData() {
		
	}

	@Override
	protected void handlerMessage(Message msg) {
		
	}
	
	private void setStudentQuestionAdapter(ArrayList<Map<String, Object>> list){
		// Creates the adapter once, with this fragment as its row listener; later calls only call
		// setData.
		if(lv_student_question.getAdapter() == null){
			if(studentQuestionAdapter == null){
				studentQuestionAdapter = new HomeStudentQuestionAdapter(list, getActivity().getApplicationContext(), imageLoader,options);
				studentQuestionAdapter.setOnItemClickListener(this);
			}else{
				studentQuestionAdapter.setData(list);
			}
			lv_student_question.setAdapter(studentQuestionAdapter);
		}else{
			studentQuestionAdapter.setData(list);
		}
	}
	@Override
	public void itemClick(View v, ArrayList<Map<String, Object>> list, int position) {
		switch (v.getId()) {
		case R.id.ll_layout:
			//跳转到问题内容详情界面
			Intent layoutIntent = new Intent(getActivity().getApplicationContext(),QuestionDescActivity.class);
			Bundle bundle = new Bundle();
			// The row map is cast to Serializable, so the maps the adapter holds must be a
			// serializable Map type such as HashMap.
			bundle.putSerializable("questionInfo", (Serializable) list.get(position));
			layoutIntent.putExtras(bundle);
			startActivity(layoutIntent);
			break;
		default:
			break;
		}
	}
}
