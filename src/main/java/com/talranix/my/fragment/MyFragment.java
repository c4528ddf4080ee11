/*
 * Shows either the teacher or the student profile screen as a child fragment in frameLayout_t_s,
 * chosen by MyApplication.isTeach. init creates both children and initView adds the one for the
 * current role. oldFragment records which child is on screen. When the parent is shown again,
 * onHiddenChanged reads the role afresh and showFragment swaps to the matching child.
 */
package com.talranix.my.fragment;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.talranix.application.MyApplication;
import com.talranix.base.BaseFragment;
import com.talranix.education.R;
import com.talranix.utils.KeyBoardUtils;

public class MyFragment extends BaseFragment {

	private StudentMyFragment studentMyFragment;// 学生的我
	private TeacherMyFragment teacherMyFragment;// 老师的我
	/**
	 * The child now on screen. showFragment hides it before it shows another, so initView must set
	 * it before any switch happens.
	 */
	private Fragment oldFragment;

	@Override
	public void onClick(View view) {
		
	}

	@Override
	protected void init() {
		setLayoutRes(R.layout.fragment_my);
		
		studentMyFragment = new StudentMyFragment();
		teacherMyFragment = new TeacherMyFragment();
	}

	@Override
	protected void initView(View rootview) {
		if (MyApplication.isTeach) {
			getChildFragmentManager().beginTransaction()
				.add(R.id.frameLayout_t_s, teacherMyFragment).commit();
			oldFragment = teacherMyFragment;
		} else {
			getChildFragmentManager().beginTransaction()
				.add(R.id.frameLayout_t_s, studentMyFragment).commit();
			oldFragment = studentMyFragment;
		}
	}
	
	@Override
	protected void setViewData() {
		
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
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reacts only when the parent becomes visible. Hiding the parent leaves the children as
		// they are.
		if (!hidden) {
			if (MyApplication.isTeach) {
				showFragment(getChildFragmentManager().beginTransaction(),
						teacherMyFragment);
			} else {
				showFragment(getChildFragmentManager().beginTransaction(),
						studentMyFragment);
			}
		}
	}

	// 切换fragment
	private void showFragment(FragmentTransaction transaction,
			Fragment fragment) {
		if (fragment != null) {
			// If the requested child is already on screen, no transaction is committed, so
			// repeated shows do nothing.
			if (fragment != oldFragment) {
				// A child that was never added, such as the other role's screen, is added here the
				// first time. After that, its existing instance is only shown again.
				if (!fragment.isAdded()) {
					transaction.hide(oldFragment)
							.add(R.id.frameLayout_t_s, fragment).commit();
				} else {
					transaction.hide(oldFragment).show(fragment).commit();
				}
				oldFragment = fragment;
			}
		}
	}
	
	
	public StudentMyFragment getStudentMyFragment() {
		return this.studentMyFragment;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		KeyBoardUtils.hideKeyBoard(getActivity());
	}
}
