/*
 * Shows three verification badges for a teacher: real name, qualification and teacher. Each badge
 * is hidden when its flag in the first list entry is anything other than "1". The list comes from
 * the constructor, or from keptItemList in init when the field is null.
 */
package com.talranix.home.fragment;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.talranix.base.BaseFragment;
import com.talranix.education.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * @Description:首页-老师认证信息
 */
public class HomeTeacherAuthInfoFragment extends BaseFragment{

	private ImageView iv_real_name_i;
	private ImageView iv_qualification_i;
	private ImageView iv_teacher_i;
	
	private ArrayList<Map<String, Object>> mitemList;
	
	public HomeTeacherAuthInfoFragment() {
		super();
	}
	/**
	 * A null list is ignored, so init's keptItemList fallback supplies the data.
	 */
	public HomeTeacherAuthInfoFragment(ArrayList<Map<String, Object>> itemList){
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
		setLayoutRes(R.layout.fragment_teacher_auth_info);
		isFrist = true;
		if(mitemList==null){
			mitemList = keptItemList();
		}
	}

	@Override
	protected void initView(View rootview) {
		
		iv_real_name_i = (ImageView) rootview.findViewById(R.id.iv_real_name_i);
		iv_qualification_i = (ImageView) rootview.findViewById(R.id.iv_qualification_i);
		iv_teacher_i = (ImageView) rootview.findViewById(R.id.iv_teacher_i);
		
	}

	@Override
	protected void setViewData() {
		// A null or empty list leaves all three badges as the layout declares them.
		if (mitemList != null && mitemList.size() > 0) {
			String realNameAuth  = getParse().isNull(mitemList.get(0).get("RealnameAuthentication"));
			String qualificationAuth  = getParse().isNull(mitemList.get(0).get("QualificationAuthentication"));
			String teacherAuth  = getParse().isNull(mitemList.get(0).get("TeacherAuthentication"));
			
			// Any value other than "1" hides the badge, including an empty value; nothing here
			// makes a hidden badge visible again.
			if (!realNameAuth.equals("1")) {
				iv_real_name_i.setVisibility(View.GONE);
			}
			
			if (!teacherAuth.equals("1")) {
				iv_teacher_i.setVisibility(View.GONE);
			}
			
			if (!qualificationAuth.equals("1")) {
				iv_qualification_i.setVisibility(View.GONE);
			}
		}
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
}
