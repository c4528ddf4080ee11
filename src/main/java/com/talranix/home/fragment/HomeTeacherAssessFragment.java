/*
 * Shows a list of assessments under a header with a count and a label. The label reads 老师评价 when
 * the static MyApplication.isTeach flag is true and 学员评价 when it is false. The list is given to
 * the constructor or read back in init through keptItemList. The footer is added in initView, and
 * the header and adapter are set in setViewData.
 */
package com.talranix.home.fragment;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talranix.adapter.TeacherInfoAssessAdapter;
import com.talranix.application.MyApplication;
import com.talranix.base.BaseFragment;
import com.talranix.education.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * @Description:首页-老师/学员评价
 */
public class HomeTeacherAssessFragment extends BaseFragment{

	private ListView lv_teacher_assess;
	
	private TeacherInfoAssessAdapter assessAdapter;
	private ArrayList<Map<String, Object>> mitemList;
	
	public HomeTeacherAssessFragment() {
		super();
	}
	public HomeTeacherAssessFragment(ArrayList<Map<String, Object>> itemList){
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
		setLayoutRes(R.layout.fragment_teacher_assess);
		isFrist = true;
		// Covers the no-argument constructor, which leaves the field null.
		if(mitemList==null){
			mitemList = keptItemList();
		}
	}

	@Override
	protected void initView(View rootview) {
		lv_teacher_assess = (ListView) rootview.findViewById(R.id.lv_teacher_assess);
		View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_list_footer_choose_course, null);
		lv_teacher_assess.addFooterView(footerView);
	}

	@Override
	protected void setViewData() {
		
		// The header is inflated here rather than in initView because its count depends on
		// mitemList.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_list_header_teacher_assess, null);
		
		TextView tv_assess_num = (TextView) view.findViewById(R.id.tv_assess_num);
		TextView tv_assess = (TextView) view.findViewById(R.id.tv_assess);
		
		if (MyApplication.isTeach) {
			tv_assess.setText("老师评价");
		} else {
			tv_assess.setText("学员评价");
		}
		
		// A null or empty list shows 0; a list of 3 assessments shows "3".
		int num = 0;
		if (mitemList != null && mitemList.size() > 0) {
			num = mitemList.size();
		}
		
		tv_assess_num.setText(num+"");
		
		// Added just before setTeacherAssessAdapter, so on the first call the header is in place
		// before setAdapter.
		lv_teacher_assess.addHeaderView(view);
		
		setTeacherAssessAdapter(mitemList);
		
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
	
	
	private void setTeacherAssessAdapter(ArrayList<Map<String, Object>> list){
		// The adapter is created once, without a row listener, so taps on assessments do nothing;
		// later calls only replace its data.
		if(lv_teacher_assess.getAdapter() == null){
			if(assessAdapter == null){
				assessAdapter = new TeacherInfoAssessAdapter(list, getActivity().getApplicationContext(), imageLoader,options);
			}else{
				assessAdapter.setData(list);
			}
			lv_teacher_assess.setAdapter(assessAdapter);
		}else{
			assessAdapter.setData(list);
		}
	}
}
