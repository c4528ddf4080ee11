/*
 * Shows a teacher's courses in a ListView between a fixed header and a fixed footer. The list
 * comes from the constructor, or from keptItemList when init finds the field null. Rows are shown
 * only: the adapter gets no click listener, so tapping a course does nothing.
 */
package com.talranix.home.fragment;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.talranix.adapter.TeacherInfoCourseAdapter;
import com.talranix.base.BaseFragment;
import com.talranix.education.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * @Description:首页-老师课程
 */
public class HomeTeacherTheCourseFragment extends BaseFragment{

	private ListView lv_teacher_course;
	
	private TeacherInfoCourseAdapter courseAdapter;
	private ArrayList<Map<String, Object>> mitemList;
	
	public HomeTeacherTheCourseFragment() {
		super();
	}
	/**
	 * A null list is ignored and mitemList stays null. After Android recreates the fragment through
	 * the no-argument constructor, init reads the list back from the arguments.
	 */
	public HomeTeacherTheCourseFragment(ArrayList<Map<String, Object>> itemList){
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
		setLayoutRes(R.layout.fragment_teacher_the_courses);
		isFrist = true;
		// Fills the list after a recreation through the no-argument constructor, which leaves the
		// field null.
		if(mitemList==null){
			mitemList = keptItemList();
		}
	}

	@Override
	protected void initView(View rootview) {
		lv_teacher_course = (ListView) rootview.findViewById(R.id.lv_teacher_course);
		// Header and footer are added in initView, before setViewData sets the adapter, so they
		// are in place when the list first draws.
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_list_header_choose_course, null);
		View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_list_footer_course, null);
		lv_teacher_course.addHeaderView(headerView);
		lv_teacher_course.addFooterView(footerView);
	}

	@Override
	protected void setViewData() {
		setTeacherCourseAdapter(mitemList);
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
	
	
	private void setTeacherCourseAdapter(ArrayList<Map<String, Object>> list){
		// The adapter is created once with the application context; later calls pass the new list
		// through setData.
		if(lv_teacher_course.getAdapter() == null){
			if(courseAdapter == null){
				courseAdapter = new TeacherInfoCourseAdapter(list, getActivity().getApplicationContext());
			}else{
				courseAdapter.setData(list);
			}
			lv_teacher_course.setAdapter(courseAdapter);
		}else{
			courseAdapter.setData(list);
		}
	}
}
