/*
 * Shows the teacher's "my" page: a profile header, a credit row and rows leading to other screens,
 * some blocked while a verification is pending. setUserInfo starts a profile request through
 * GetDataThread, and handlerMessage fills the header from the reply. setViewData and onUserVisible
 * turn the status codes held in MyApplication into labels and record the qualification state in
 * ziZhi, which onClick then reads. Visibility hints, onActivityCreated and onResume drive the
 * lazy-load flags, and each resume after the first reloads the profile and the statuses.
 */
package com.talranix.my.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranix.activity.LoginActivity;
import com.talranix.application.MyApplication;
import com.talranix.base.BaseFragment;
import com.talranix.education.R;
import com.talranix.my.activity.CreditActivity;
import com.talranix.my.activity.SetActivity;
import com.talranix.my.student.activity.EditDataActivity;
import com.talranix.my.student.activity.RealNameIActivity;
import com.talranix.my.teacher.activity.Enroll_InfoActivity;
import com.talranix.my.teacher.activity.NeedTeachActivity;
import com.talranix.my.teacher.activity.Teacher_zige_iden_Activity;
import com.talranix.thread.GetDataThread;
import com.talranix.utils.Resolve;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Map;

/**
 * 我（老师页面）
 */
public class TeacherMyFragment extends BaseFragment{

	/**
	 * Item rows from the last reply with code "200"; the same list is also put in
	 * MyApplication.itemtList so other screens can read it.
	 */
	ArrayList<Map<String, Object>> itemtList;
	private RelativeLayout rl_background_my_info;
	private ImageView iv_head_store;
	private RelativeLayout rl_right_arrows;
	private LinearLayout ll_credit;
	private TextView tv_credit;
	private TextView tv_name;
	private ImageView iv_sex;
	private TextView tv_qianming;
	private RelativeLayout rl_need_teach;
	private RelativeLayout rl_enroll_info;
	private RelativeLayout rl_zige_identification;
	private RelativeLayout rl_real_name;
	private RelativeLayout rl_set;
	private Map<String, Object> user;
	protected DisplayImageOptions optionsR;
	private TextView tv_auditing;
	private TextView tv_auditing2;
	/**
	 * Qualification label last written by setViewData or onUserVisible. It starts empty, so until
	 * one of them sets "审核中" a click on the qualification row opens the verification screen.
	 */
	private String ziZhi="";

	/**
	 * 监听方法
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The background, avatar and arrow all fall through to one branch that opens the profile
		// editor with request code 4, which onActivityResult matches to reload the profile.
		case R.id.rl_background_my_info://点击背景
		case R.id.iv_head_store://点击头像
		case R.id.rl_right_arrows://点击右箭头
			Intent editdataIntent=new Intent(getActivity().getApplicationContext(),EditDataActivity.class);
			startActivityForResult(editdataIntent, 4);
			break;
		case R.id.rl_need_teach://点击我需要教的科
			Intent needTeachIntent=new Intent(getActivity().getApplicationContext(),NeedTeachActivity.class);
			startActivity(needTeachIntent);
			break;
		case R.id.rl_enroll_info://点击报名信息
			Intent enrollInfoIntent=new Intent(getActivity().getApplicationContext(),Enroll_InfoActivity.class);
			startActivity(enrollInfoIntent);
			break;
		case R.id.rl_zige_identification://点击资格证认证
			// The check is on the computed label, not the raw codes, so it holds whichever of the
			// two qualification codes made the state pending.
			if(ziZhi.equals("审核中")){
				utils.showToast(getActivity(), "认证正在审核中...");
			}else {
				Intent zigeIntent=new Intent(getActivity().getApplicationContext(),Teacher_zige_iden_Activity.class);
				startActivity(zigeIntent);
			}
			break;
		case R.id.rl_real_name://点击实名认证
			// Code "0" is the value setViewData shows as pending, so the real-name screen opens
			// only for other codes.
			if(MyApplication.realnameA.equals("0")){//审核中，点击弹框
				utils.showToast(getActivity(), "认证正在审核中...");
			}else{
				Intent realNameIntent=new Intent(getActivity().getApplicationContext(),RealNameIActivity.class);
				startActivity(realNameIntent);
			}
			break;
		case R.id.rl_set://点击设置
			Intent setIntent=new Intent(getActivity().getApplicationContext(),SetActivity.class);
			startActivity(setIntent);
			break;
		case R.id.ll_credit://点击信用
			startActivity(new Intent(getActivity().getApplicationContext(),CreditActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void init() {
		setLayoutRes(R.layout.fragment_teacher_my);
		isFrist=true;
	}

	/**
	 * 初始化控件
	 */
	@Override
	protected void initView(View rootview) {
		rl_background_my_info = (RelativeLayout) rootview.findViewById(R.id.rl_background_my_info);
		iv_head_store = (ImageView) rootview.findViewById(R.id.iv_head_store);
		rl_right_arrows = (RelativeLayout) rootview.findViewById(R.id.rl_right_arrows);
		ll_credit = (LinearLayout) rootview.findViewById(R.id.ll_credit);
		tv_credit = (TextView) rootview.findViewById(R.id.tv_credit);
		tv_name = (TextView) rootview.findViewById(R.id.tv_name);
		iv_sex = (ImageView) rootview.findViewById(R.id.iv_sex);
		tv_qianming = (TextView) rootview.findViewById(R.id.tv_qianming);
		rl_need_teach = (RelativeLayout) rootview.findViewById(R.id.rl_need_teach);
		rl_enroll_info = (RelativeLayout) rootview.findViewById(R.id.rl_enroll_info);
		rl_zige_identification = (RelativeLayout) rootview.findViewById(R.id.rl_zige_identification);
		rl_real_name = (RelativeLayout) rootview.findViewById(R.id.rl_real_name);
		rl_set = (RelativeLayout) rootview.findViewById(R.id.rl_set);
		tv_auditing = (TextView) rootview.findViewById(R.id.tv_auditing);
		tv_auditing2 = (TextView) rootview.findViewById(R.id.tv_auditing2);
	}

	/**
	 * 设置控件的数据
	 */
	@Override
	protected void setViewData() {
		setUserInfo();
		String realNameA=MyApplication.realnameA;
		// Codes map as "0" pending, "1" verified (the row is also disabled) and "2" not verified;
		// any other code is shown to the user as it is.
		if(realNameA.equals("0")){
			realNameA="审核中";
		}else if(realNameA.equals("1")){
			realNameA="已认证";
			rl_real_name.setEnabled(false);
		}else if(realNameA.equals("2")){
			realNameA="未认证";
		}
		String zizhiA=MyApplication.zizhiA;
		String teacherA=MyApplication.teacherA;
		// Pending is set if either code is "0", but the next check runs after it, so zizhiA "0"
		// with teacherA "1" first gives "审核中" and then ends as "已认证".
		if(zizhiA.equals("0")||teacherA.equals("0")){
			ziZhi="审核中";
		}
		if(zizhiA.equals("1")||teacherA.equals("1")){
			ziZhi="已认证";
			rl_zige_identification.setEnabled(false);
		}else if(zizhiA.equals("2")&&teacherA.equals("2")){
			ziZhi="未认证";
		}
		tv_auditing.setText(realNameA);
		tv_auditing2.setText(ziZhi);
	}

	/**
	 * 设置监听事件
	 */
	@Override
	protected void initEvent() {
		rl_background_my_info.setOnClickListener(this);
		iv_head_store.setOnClickListener(this);
		rl_right_arrows.setOnClickListener(this);
		ll_credit.setOnClickListener(this);
		rl_need_teach.setOnClickListener(this);
		rl_enroll_info.setOnClickListener(this);
		rl_zige_identification.setOnClickListener(this);
		rl_real_name.setOnClickListener(this);
		rl_set.setOnClickListener(this);
	}

	/**
	 * 设置用户的数据
	 */
	public void setUserInfo(){
		// When the user is not logged in, no request is sent and the login screen opens instead.
		if(isLogin()){
			MyApplication myApplication=(MyApplication) getActivity().getApplication();
			user=myApplication.getCurrentUser();
			if(user!=null){
				String sid=getParse().isNull(user.get("sid"));
				// Role is fixed to "1" and UserId is the current user's sid.
				String url = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserQueryBaseInfo&Role=%s&UserId=%s","1",sid);
				// handlerMessage acts only on messages whose what is 32768, the first of the three
				// codes passed here.
				GetDataThread getDataThread = new GetDataThread(getActivity().getApplicationContext(), url,
						handler, 32768, 39321, 39320);
				getDataThread.start();
				boolean isDsf=getParse().parseBool(user.get("isDsf"));
				// A user with the isDsf flag has a headimg value that is used as the image address
				// as it stands; other users get it prefixed with the ip string resource. The Logo
				// from the reply later replaces this image.
				if(isDsf){
					imageLoader.displayImage(getParse().isNull(user.get("headimg")), iv_head_store, optionsR);
				}else{
					imageLoader.displayImage(MyApplication.context.getString(R.string.ip)+getParse().isNull(user.get("headimg")), iv_head_store, optionsR);
				}
			}
		}else{
			Intent loginIntent=new Intent(getActivity().getApplicationContext(),LoginActivity.class);
			startActivity(loginIntent);
		}
	}

	/**
	 * 发送请求
	 */
	@Override
	protected void getData() {
	}

	/**
	 * 处理返回的数据
	 */
	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case 32768:
			Map<String, Map<String, Object>> mapXML=(Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> resultList=Resolve.getInstance().getList(mapXML, "result");
			// The reply counts only when its first result row has code "200"; otherwise the header
			// keeps its current values.
			if(resultList!=null&&resultList.size()>0&&getParse().isNull(resultList.get(0).get("code")).equals("200")){
				itemtList=Resolve.getInstance().getList(mapXML, "item");
				if(itemtList!=null&&itemtList.size()>0){
					MyApplication.itemtList=itemtList;
					tv_name.setText(getParse().isNull(itemtList.get(0).get("Name")));
					String sex=getParse().isNull(itemtList.get(0).get("Sex"));
					// Sex "1" shows the male icon and "2" the female icon; other values leave the
					// icon as it was.
					if(sex.equals("1")){
						iv_sex.setImageResource(R.drawable.man_img);
					}else if(sex.equals("2")){
						iv_sex.setImageResource(R.drawable.woman_img);
					}
					tv_credit.setText(getParse().isNull(itemtList.get(0).get("CreditLevel")));
					tv_qianming.setText(getParse().isNull(itemtList.get(0).get("Signature")));
					String logo=getParse().isNull(itemtList.get(0).get("Logo"));
					DisplayImageOptions myOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.waitnet)
					// 设置图片在下载期间显示的图片
					.showImageForEmptyUri(R.drawable.sorry)
					// 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.default_logo_img)
					// 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(true)
					// 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true)
					// 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
					// A Logo without an http or https scheme is treated as a relative path and
					// given a fixed base; an empty Logo also gets the base.
					if(!logo.startsWith("http://") && !logo.startsWith("https://")){
						logo="http://www.portal.example/"+logo;
					}
					imageLoader.displayImage(logo, iv_head_store, myOptions);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the profile editor (request 4) triggers a reload; a cancel
		// leaves the page as it is.
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			case 4:
				setUserInfo();
				break;

			default:
				break;
			}
		}
	}
	/**
	 * fragment 懒加载
	 */
	private boolean isPrepared;
	private boolean isFirstResume = true;
	private boolean isFirstVisible = true;
	private boolean isFirstInvisible = true;
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The first visible hint goes to initPrepare; later hints call onUserVisible, which
		// refreshes the status labels. This assumes the views already exist, because it touches
		// them.
		if (getUserVisibleHint()) {
			if (isFirstVisible) {
				isFirstVisible = false;
				initPrepare();
			} else {
				onUserVisible();
			}
		} else {
			if (isFirstInvisible) {
				isFirstInvisible = false;
				onFirstUserInvisible();
			} else {
				onUserInvisible();
			}
		}
	}

	/**
	 * Called from onActivityCreated and from the first visible hint. The first call only marks the
	 * fragment as prepared, and the second calls onFirstUserVisible, so lazyLoad runs once both
	 * have happened, whichever comes first. The method is synchronized so two calls cannot both
	 * see the flag as unset.
	 */
	public synchronized void initPrepare() {
		if (isPrepared) {
			onFirstUserVisible();
		} else {
			isPrepared = true;
		}
	}

	public void onFirstUserVisible() {
		lazyLoad();
	}

	/**
	 * Repeats the status mapping from setViewData so the labels follow changes made on other
	 * screens.
	 */
	public void onUserVisible() {
		String realNameA=MyApplication.realnameA;
		if(realNameA.equals("0")){
			realNameA="审核中";
		}else if(realNameA.equals("1")){
			realNameA="已认证";
			rl_real_name.setEnabled(false);
		}else if(realNameA.equals("2")){
			realNameA="未认证";
		}
		String zizhiA=MyApplication.zizhiA;
		String teacherA=MyApplication.teacherA;
		if(zizhiA.equals("0")||teacherA.equals("0")){
			ziZhi="审核中";
		}
		if(zizhiA.equals("1")||teacherA.equals("1")){
			ziZhi="已认证";
			rl_zige_identification.setEnabled(false);
		}else if(zizhiA.equals("2")&&teacherA.equals("2")){
			ziZhi="未认证";
		}
		tv_auditing.setText(realNameA);
		tv_auditing2.setText(ziZhi);
	}

	public void onFirstUserInvisible() {

	}

	public void onUserInvisible() {
	}

	protected void lazyLoad() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initPrepare();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume follows the initial setup, so it returns early and does not send a
		// second profile request.
		if (isFirstResume) {
			isFirstResume = false;
			return;
		}
		if (getUserVisibleHint()) {
			onUserVisible();
		}
		// The profile reload runs on every later resume even when the fragment is hidden; only the
		// label refresh depends on the visibility hint.
		setUserInfo();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getUserVisibleHint()) {
			onUserInvisible();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Resetting the flag means that after the view is rebuilt, initPrepare again needs two
		// calls before lazyLoad runs.
		isPrepared = false;
	}
}
