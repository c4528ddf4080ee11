/*
 * Shows the profile of another user, whose id comes from the launching intent. A list header holds
 * the name, sex, age, school, logo, distance and a photo grid, and the screen offers add/delete
 * friend, follow/unfollow and share actions. setViewData starts the requests, and each background
 * request passes a code that handlerMessage switches on. The base-info reply (32768) sends the
 * relationship query (28672) and the course list (4096); the course reply sends the question list
 * (4369), which sends the evaluations (4098), and that last reply adds the question fragment. So
 * the three tab fragments all exist only once this chain finishes, and taps on the duplicated
 * header and pinned tab rows both go through changeColor and addOrShowFragment.
 */
package com.talranix.home.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranix.activity.LoginActivity;
import com.talranix.activity.ViewImgFragmentActivity01;
import com.talranix.adapter.ItemINeedTouGaoShowAdapter;
import com.talranix.application.MyApplication;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.contants.OnItemClickListener;
import com.talranix.education.R;
import com.talranix.home.fragment.HomeStudentQuestionFragment;
import com.talranix.home.fragment.HomeTeacherAssessFragment;
import com.talranix.home.fragment.HomeTeacherTheCourseFragment;
import com.talranix.thread.GetDataThread;
import com.talranix.utils.Parse;
import com.talranix.utils.Resolve;
import com.talranix.utils.ShareSDKHelp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnItemClickListener so taps in the photo grid reach itemClick, and OnScrollListener
 * so list scrolling can toggle the pinned tab row.
 */
public class Home_student_infoActivity extends MyBaseFragmentActivity implements OnItemClickListener, AbsListView.OnScrollListener{
	private RelativeLayout rl_left;//关闭按钮
	private TextView tv_title;//标题
	private RelativeLayout rl_right;
	private TextView tv_price_description;//价格描述
	
	private ListView lv_all;//ListView
	
	/**
	 * Pinned copy of the tab row; setViewData hides it at start and onScroll shows it once the
	 * header has scrolled far enough.
	 */
	private LinearLayout ll_top_;//top
	private RelativeLayout rl_teacher_course_f;//老师课程---f
	private TextView tv_teacher_course_f;
	private RelativeLayout rl_renzheng_info_f;//认证等级///f
	private TextView tv_renzheng_info_f;
	private RelativeLayout rl_teacher_assess_f;//系统评语///f
	private TextView tv_teacher_assess_f;
	
	//---------------------ListViews Head-------------
	private LinearLayout ll_head;
	/**
	 * Photo grid in the header; the pre-draw listener in setViewData sets its height from the
	 * photo count.
	 */
	private GridView gv_photo;//gridview
	private RelativeLayout rl_teacher_course;//学生的疑问
	private TextView tv_teacher_course;
	private RelativeLayout rl_renzheng_info;//认证等级
	private TextView tv_renzheng_info;
	private RelativeLayout rl_teacher_assess;//系统评语
	private TextView tv_teacher_assess;
	
	private TextView tv_name;//姓名
	private TextView tv_age;//年龄
	private TextView tv_old;//岁
	private ImageView iv_sex;//性别
	private TextView tv_credit;//积分
	private TextView tv_keshi;//科目
	private TextView tv_price;//价格
	private TextView tv_school;//学校
	private ImageView iv_logo;//logo
	/**
	 * Receives the telephone number only when the relationship reply reports the two users as
	 * friends.
	 */
	private TextView tv_phoneNumber;//电话号码
	private RelativeLayout rl_tishi;
	private TextView tv_km;
	//-----------------------------------------
	
	private RelativeLayout rl_add_friend;//添加好友
	private RelativeLayout rl_guanzhu;//关注
	private RelativeLayout rl_share;//分享
	
	private RelativeLayout rl_delete_friend;//删除好友
	private RelativeLayout rl_quxiao_guanzhu;//取消关注
	
	/**
	 * Fragment now shown in framelayoutTea; it stays null until the evaluations reply, so
	 * addOrShowFragment does nothing before then.
	 */
	private Fragment currentFragment;
	/**
	 * Tab row last highlighted; compared by reference so changeColor can skip re-colouring the tab
	 * that is already selected.
	 */
	private RelativeLayout moldrl;
	private HomeTeacherTheCourseFragment teacherTheCourseFragment;
	private HomeTeacherAssessFragment teacherAssessFragment;
	private HomeStudentQuestionFragment studentQuestionFragment;
	/**
	 * Map passed in the "studentInfo" extra; supplies StudentId, Far and Logo.
	 */
	private Map<String, Object> studentInfoMap;
	/**
	 * Id of the viewed user, sent as UserId or OtherId in every request; stays empty if the intent
	 * carried no StudentId.
	 */
	private String mstudentId = "";
	/**
	 * Filled from the base-info reply and displayed later by the relationship reply.
	 */
	private String mTelephone = "";
	/**
	 * Logged-in user map; its "sid" is our side of the friend, follow and relationship requests.
	 */
	private Map<String, Object> user;
	private int width = 0;
	private ProgressDialog pd;
	private ArrayList<Map<String, Object>> photoList;
	private ItemINeedTouGaoShowAdapter iNeedTouGaoAdapter;
	/**
	 * Cell width for the 4-column photo grid, (screen width − 15dp) / 4; e.g. a 1080px screen at
	 * 3x density gives (1080 − 45) / 4 = 258px.
	 */
	private int viewWidth;
	private MyAlertDialog mdialog;
	/**
	 * Our role code: "1" when MyApplication.isTeach, else "2"; sent as OneRole in follow requests,
	 * while the viewed user is always sent as role "2".
	 */
	private String mMyRole;
	/**
	 * First item of the relationship reply; its IsFriend and IsFollow values decide which action
	 * buttons show.
	 */
	private Map<String, Object> minetouser;//判断是否是好友
	private View view_status_bar;//状态栏
	private View view_navigation_bar;//底部
	/**
	 * Defaults to false and changes only when the IsMine reply returns "1" or "2", so the
	 * self-checks in onClick do not block until that reply arrives.
	 */
	private boolean isMine;//是否是本人
	/**
	 * Course items from the course reply, each tagged isStudent=true before being handed to the
	 * course fragment; null when the reply fails.
	 */
	private ArrayList<Map<String, Object>> courseItemList;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_left:
			v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
			finish();
			break;
		// Header and pinned copies of a tab share one case and both pass the header layout to
		// changeColor, which colours both label sets; the first tab shows the question fragment,
		// the second the course fragment, the third the evaluation fragment.
		case R.id.rl_teacher_course:
		case R.id.rl_teacher_course_f:
			changeColor(rl_teacher_course);
			addOrShowFragment(getSupportFragmentManager().beginTransaction(), studentQuestionFragment);
			break;
		case R.id.rl_renzheng_info:
		case R.id.rl_renzheng_info_f:
			changeColor(rl_renzheng_info);
			addOrShowFragment(getSupportFragmentManager().beginTransaction(), teacherTheCourseFragment);
			break;
		case R.id.rl_teacher_assess:
		case R.id.rl_teacher_assess_f:
			changeColor(rl_teacher_assess);
			addOrShowFragment(getSupportFragmentManager().beginTransaction(), teacherAssessFragment);
			break;
		case R.id.rl_add_friend: {//添加好友
			// Every action from here on first requires login; without it the user is sent to
			// LoginActivity and nothing else happens.
			if (!isLogin()) {
				utils.showToast(mContext, "请先登录");
				Intent mIntent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(mIntent);
				return;
			}
			// The self-check relies on isMine from the IsMine reply.
			if (isMine) {
				utils.showToast(mContext, "不能添加本人");
				return;
			}
			final Intent intent = new Intent(getApplicationContext(), Home_add_friendActivity.class);
			intent.putExtra("studentId", mstudentId);
			startActivity(intent);
			break;
		}
		case R.id.rl_delete_friend: {//删除好友
			if (!isLogin()) {
				utils.showToast(mContext, "请先登录");
				Intent mIntent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(mIntent);
				return;
			}
			// Sends our sid and the viewed id; reply code 25856 swaps the delete button back to
			// add on success.
			String uri_dele = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=DeleteFriends"+"&UserId=%s"+"&OtherId=%s",getParse().isNull(user.get("sid")),mstudentId);
			new GetDataThread(getApplicationContext(), uri_dele, handler, 25856, 39321, 39320).start();
			break;
		}
		case R.id.rl_guanzhu: {//关注
			if (!isLogin()) {
				utils.showToast(mContext, "请先登录");
				Intent mIntent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(mIntent);
				return;
			}
			if (isMine) {
				utils.showToast(mContext, "不能关注本人");
				return;
			}
			// Passes our role plus the fixed role "2" for the viewed user; reply code 16384 swaps
			// follow for unfollow on success.
			String uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=AddFollow&OneRole=%s&UserId=%s&OtherRole=%s&OtherId=%s",mMyRole,getParse().isNull(user.get("sid")),"2",mstudentId);
			new GetDataThread(mContext, uri, handler, 16384, 39321, 39320).start();
			break;
		}
		case R.id.rl_quxiao_guanzhu: {//取消关注
			if (!isLogin()) {
				utils.showToast(mContext, "请先登录");
				Intent mIntent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(mIntent);
				return;
			}
			// Same parameters as follow; reply code 16385 swaps the buttons back on success.
			String deleteUri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=DeleteFollow&OneRole=%s&UserId=%s&OtherRole=%s&OtherId=%s",mMyRole,getParse().isNull(user.get("sid")),"2",mstudentId);
			new GetDataThread(mContext, deleteUri, handler, 16385, 39321, 39320).start();
			break;
		}
		case R.id.rl_share: {
			if (!isLogin()) {
				utils.showToast(mContext, "请先登录");
				Intent mIntent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(mIntent);
				return;
			}
			// A new dialog builder is made on each tap; init must run before show so the share
			// targets get their listeners.
			mdialog = new MyAlertDialog(mContext);
			mdialog.init();
			mdialog.show();
			break;
		}
		default:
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
	/**
	 * Handles background replies by msg.what; every case except 1 and 28672 first checks that the
	 * first "result" entry has code "200".
	 */
	@Override
	protected void handlerMessage(Message msg) {
		ArrayList<Map<String, Object>> itemList = null;
		ArrayList<Map<String, Object>> resultList = null;
		Map<String, Map<String, Object>> xmlMap=null;
		switch (msg.what) {
		case 1://用户详情照片表
			xmlMap = (Map<String, Map<String, Object>>)msg.obj;
			// Photos are nested: of the "list"/"item" entries only the first one's subList is
			// read, and an empty list passes null to parseList.
			ArrayList<Map<String, Object>> maps = Resolve.getInstance().getList(xmlMap, "list", "item");
			ArrayList<Map<String, Object>> mArrayList = Parse.getInstance().parseList(maps.isEmpty() ? null : maps.get(0).get("subList"));
			// When no photos come back, photoList and the grid keep their previous contents.
			if (mArrayList != null && mArrayList.size()>0) {
				if (photoList == null) {
					photoList = new ArrayList<Map<String,Object>>();
				}else {
					photoList.clear();
				}
				for (int i = 0; i < mArrayList.size(); i++) {
					Map<String, Object> map = mArrayList.get(i);
					String filePath = getParse().isNull(map.get("Photo"));
					Map<String, Object> itemMap = new HashMap<String, Object>();
					// Entries with an empty Photo are skipped, so photoList can be shorter than
					// the reply.
					if (!TextUtils.isEmpty(filePath)) {
						// The extension check is case-sensitive and anything else counts as video,
						// so "a.gif" or "a.JPG" gets isVideo true.
						if (filePath.endsWith("jpeg") || filePath.endsWith("jpg") || filePath.endsWith("png")) {// 图片
							itemMap.put("isVideo", false);
						}else {//视频
							itemMap.put("isVideo", true);
						}
						// The relative path is prefixed with the site root to form the display
						// URL.
						itemMap.put("imagePath", "http://www.edu-portal.example/"+filePath);
						itemMap.put("photoId", getParse().isNull(map.get("PhotoId")));
						photoList.add(itemMap);
					}
				}
				setGVData(photoList);
			}
			// The loading dialog opened in setViewData is closed here whether or not photos
			// arrived.
			if (pd.isShowing()) {
				pd.dismiss();
			}
			break;
		case 2://是否是本人
			xmlMap = (Map<String, Map<String, Object>>)msg.obj;
			resultList = Resolve.getInstance().getList(xmlMap, "result");
			if (resultList != null && resultList.size() > 0) {
				if (getParse().isNull(resultList.get(0).get("code")).equals("200")) {
					itemList = Resolve.getInstance().getList(xmlMap, "item");
					if (itemList != null && itemList.size() > 0) {
						// "1" means the viewed user is us, "2" means not; any other value leaves
						// the previous flag.
						String isMine = getParse().isNull(itemList.get(0).get("IsMine"));
						if (isMine.equals("1")) {//是本人
							this.isMine = true;
						}else if (isMine.equals("2")) {//不是本人
							this.isMine = false;
						}
					}
				}
			}
			break;
		// Header fields are filled only on code 200, but the relationship and course requests
		// below are sent anyway, so the fragment chain continues after a failed reply.
		case 32768://用户基本信息
			xmlMap = (Map<String, Map<String, Object>>)msg.obj;
			resultList = Resolve.getInstance().getList(xmlMap, "result");
			if (resultList != null && resultList.size() > 0) {
				if (getParse().isNull(resultList.get(0).get("code")).equals("200")) {
					baseItemList = Resolve.getInstance().getList(xmlMap, "item");
					if (baseItemList != null && baseItemList.size() > 0) {
						//姓名	Name
						String name = getParse().isNull(baseItemList.get(0).get("Name"));
						// Names longer than 8 characters are cut to 8 plus "...", e.g.
						// "ABCDEFGHIJ" becomes "ABCDEFGH...".
						if (name.length() > 8) {
							name = name.substring(0, 8);
							name += "...";
						}
						tv_name.setText(name);
						
						//积分等级	CreditLevel
						String creditLevel = getParse().isNull(baseItemList.get(0).get("CreditLevel"));
						tv_credit.setText(creditLevel);
						
						//性别 Sex 1 男，2 女，其余按男显示
						String sex = getParse().isNull(baseItemList.get(0).get("Sex"));
						if (sex.equals("1")) {
							iv_sex.setImageResource(R.drawable.man_img);
						}else if (sex.equals("2")) {
							iv_sex.setImageResource(R.drawable.woman_img);
						}else {
							iv_sex.setImageResource(R.drawable.man_img);
						}
						
						//年龄	Age
						String age = getParse().isNull(baseItemList.get(0).get("Age"));
						// An empty age hides the unit label, but the age view is still given the
						// empty text.
						if (age.isEmpty()) {
							tv_old.setVisibility(View.GONE);
						}
						tv_age.setText(age);
						
						//院校	School
						tv_school.setText(getParse().isNull(baseItemList.get(0).get("School")));
						
						//电话号码
						mTelephone = getParse().isNull(baseItemList.get(0).get("Telephone"));
					}
				}
			}
			// Sent from here rather than from setViewData, so mTelephone is already set when the
			// relationship reply decides whether to show it.
			minetouserThread();
			selectTeacherCourseThread();
			break;
		case 4096://老师课程列表
			xmlMap = (Map<String, Map<String, Object>>)msg.obj;
			resultList = Resolve.getInstance().getList(xmlMap, "result");
			if (resultList != null && resultList.size() > 0) {
				if (getParse().isNull(resultList.get(0).get("code")).equals("200")) {
					courseItemList = Resolve.getInstance().getList(xmlMap, "item");
					if (courseItemList != null && courseItemList.size() > 0) {
						for (int i = 0; i < courseItemList.size(); i++) {
							courseItemList.get(i).put("isStudent", true);
						}
					}
				}
			}
			// Built even when the reply failed, with a null list in that case, so the question
			// request always follows.
			teacherTheCourseFragment = new HomeTeacherTheCourseFragment(courseItemList);
			selectStudentQuestionThread();
			break;
		case 4098://老师评价
			xmlMap = (Map<String, Map<String, Object>>)msg.obj;
			resultList = Resolve.getInstance().getList(xmlMap, "result");
			if (resultList != null && resultList.size() > 0) {
				if (getParse().isNull(resultList.get(0).get("code")).equals("200")) {
					itemList = Resolve.getInstance().getList(xmlMap, "item");
				}
			}
			// Last step of the load chain: all three fragments now exist, the question tab is
			// recorded as selected and its fragment is added.
			teacherAssessFragment = new HomeTeacherAssessFragment(itemList);
			moldrl = rl_teacher_course;
			currentFragment = studentQuestionFragment;
			try {
				// commitAllowingStateLoss lets the add go through if the reply arrives after the
				// activity saved its state; an IllegalStateException is swallowed.
				getSupportFragmentManager().beginTransaction().add(R.id.framelayoutTea, studentQuestionFragment).commitAllowingStateLoss();
			} catch (IllegalStateException e) {
			}
			break;
		case 4369://查询学生的问题
			xmlMap = (Map<String, Map<String, Object>>)msg.obj;
			resultList = Resolve.getInstance().getList(xmlMap, "result");
			if (resultList != null && resultList.size() > 0) {
				if (getParse().isNull(resultList.get(0).get("code")).equals("200")) {
				itemList = Resolve.getInstance().getList(xmlMap, "item");
				}
			}
			// The question fragment must exist before the evaluation reply adds it, which is why
			// the evaluation request is sent only from here.
			studentQuestionFragment = new HomeStudentQuestionFragment(itemList);
			selectTeacherAssessThread();
			break;
		case 16384://用户关注
			xmlMap = (Map<String, Map<String, Object>>)msg.obj;
			resultList = Resolve.getInstance().getList(xmlMap, "result");
			if (resultList != null && resultList.size() > 0) {
				if (getParse().isNull(resultList.get(0).get("code")).equals("200")) {
					// On code 200 the server's msg is shown and the buttons swap; on other codes
					// only msg is shown; with no result the generic data-exception string is
					// shown.
					utils.showToast(getApplicationContext(), getParse().isNull(resultList.get(0).get("msg")));
					rl_guanzhu.setVisibility(View.GONE);
					rl_quxiao_guanzhu.setVisibility(View.VISIBLE);
				}else {
					utils.showToast(getApplicationContext(), getParse().isNull(resultList.get(0).get("msg")));
				}
			}else {
				utils.showToast(getApplicationContext(), getString(R.string.data_exception_zh));
			}
			break;
		case 16385://用户取消关注
			xmlMap = (Map<String, Map<String, Object>>)msg.obj;
			resultList = Resolve.getInstance().getList(xmlMap, "result");
			if (resultList != null && resultList.size() > 0) {
				if (getParse().isNull(resultList.get(0).get("code")).equals("200")) {
					utils.showToast(getApplicationContext(), getParse().isNull(resultList.get(0).get("msg")));
					rl_guanzhu.setVisibility(View.VISIBLE);
					rl_quxiao_guanzhu.setVisibility(View.GONE);
				}else {
					utils.showToast(getApplicationContext(), getParse().isNull(resultList.get(0).get("msg")));
				}
			}else {
				utils.showToast(getApplicationContext(), getString(R.string.data_exception_zh));
			}
			break;
		case 25856://删除好友
			xmlMap = (Map<String, Map<String,Object>>)msg.obj;
			resultList = Resolve.getInstance().getList(xmlMap, "result");
			if (resultList != null && resultList.size() > 0) {
				if (getParse().isNull(resultList.get(0).get("code")).equals("200")) {
					utils.showToast(getApplicationContext(), getParse().isNull(resultList.get(0).get("msg")));
					rl_add_friend.setVisibility(View.VISIBLE);
					rl_delete_friend.setVisibility(View.GONE);
				}else {
					utils.showToast(getApplicationContext(), getParse().isNull(resultList.get(0).get("msg")));
				}
			}
			break;
		case 28672://用户与学生/老师交集----------------用于判断是否是好友
			xmlMap = (Map<String, Map<String, Object>>)msg.obj;
			// No code check here: the first item, if any, is taken as the relationship.
			ArrayList<Map<String, Object>> list = Resolve.getInstance().getList(xmlMap, "item");
			if (list != null && list.size() > 0) {
				minetouser = getParse().parseMap(list.get(0));
				// Being a friend also fills the phone number and hides the rl_tishi panel.
				if (getParse().isNull(minetouser.get("IsFriend")).equals("1")) {//"1"表示是好友
					rl_add_friend.setVisibility(View.GONE);
					rl_delete_friend.setVisibility(View.VISIBLE);
					tv_phoneNumber.setText(mTelephone);
					rl_tishi.setVisibility(View.GONE);
				}else {
					rl_add_friend.setVisibility(View.VISIBLE);
					rl_delete_friend.setVisibility(View.GONE);
				}
				if (getParse().isNull(minetouser.get("IsFollow")).equals("1")) {//"1"表示已经关注
					rl_guanzhu.setVisibility(View.GONE);
					rl_quxiao_guanzhu.setVisibility(View.VISIBLE);
				}else {
					rl_guanzhu.setVisibility(View.VISIBLE);
					rl_quxiao_guanzhu.setVisibility(View.GONE);
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 初始化布局和数据
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_teacher_info_new);
		pd = new ProgressDialog(this);
		// getWidth on the default display is in pixels; viewWidth takes 15dp of spacing off before
		// dividing into 4 columns.
		width = getWindowManager().getDefaultDisplay().getWidth();
		viewWidth = (width - utils.dp2px(getApplicationContext(), 15))/4;
		photoList = new ArrayList<Map<String, Object>>();
		// parseMap converts the serializable extra; the id is read only when the map is non-empty.
		studentInfoMap = getParse().parseMap(getIntent().getSerializableExtra("studentInfo"));
		if (studentInfoMap != null && studentInfoMap.size() > 0) {
			mstudentId = getParse().isNull(studentInfoMap.get("StudentId"));
		}
		// Kept as a map so "sid" can be read for the friend, follow and relationship requests.
		user = getParse().parseMap(((MyApplication)getApplication()).getCurrentUser());
		if (MyApplication.isTeach) {
			this.mMyRole = "1";
		}else {
			this.mMyRole = "2";
		}
	}
	/**
	 * 初始化组件
	 * 
	 */
	@Override
	protected void initView() {
		view_status_bar = findViewById(R.id.view_status_bar);
		view_navigation_bar = findViewById(R.id.view_navigation_bar);
		tv_title = (TextView)findViewById(R.id.tv_title);
		rl_left = (RelativeLayout)findViewById(R.id.rl_left);
		rl_right = (RelativeLayout)findViewById(R.id.rl_right);
		lv_all = (ListView)findViewById(R.id.lv_all);
		
		ll_top_ = (LinearLayout)findViewById(R.id.ll_top_);
		rl_teacher_course_f = (RelativeLayout)findViewById(R.id.rl_teacher_course_f);
		tv_teacher_course_f = (TextView)findViewById(R.id.tv_teacher_course_f);
		rl_renzheng_info_f = (RelativeLayout)findViewById(R.id.rl_renzheng_info_f);
		tv_renzheng_info_f = (TextView)findViewById(R.id.tv_renzheng_info_f);
		rl_teacher_assess_f = (RelativeLayout)findViewById(R.id.rl_teacher_assess_f);
		tv_teacher_assess_f = (TextView)findViewById(R.id.tv_teacher_assess_f);
		
		// Profile fields and the in-header tab row come from a separately inflated view that
		// becomes the list header.
		View headView = LayoutInflater.from(this)
				.inflate(R.layout.activity_teacher_info_new_item, null);
		ll_head = (LinearLayout)headView.findViewById(R.id.ll_head);
		
		gv_photo = (GridView)headView.findViewById(R.id.gv_photo);
		rl_teacher_course = (RelativeLayout)headView.findViewById(R.id.rl_teacher_course);
		tv_teacher_course = (TextView)headView.findViewById(R.id.tv_teacher_course);
		rl_renzheng_info = (RelativeLayout)headView.findViewById(R.id.rl_renzheng_info);
		tv_renzheng_info = (TextView)headView.findViewById(R.id.tv_renzheng_info);
		rl_teacher_assess = (RelativeLayout)headView.findViewById(R.id.rl_teacher_assess);
		tv_teacher_assess = (TextView)headView.findViewById(R.id.tv_teacher_assess);
		tv_name = (TextView)headView.findViewById(R.id.tv_name);
		tv_age = (TextView)headView.findViewById(R.id.tv_age);
		tv_old = (TextView)headView.findViewById(R.id.tv_old);
		iv_sex = (ImageView)headView.findViewById(R.id.iv_sex);
		tv_credit = (TextView)headView.findViewById(R.id.tv_credit);
		tv_keshi = (TextView)headView.findViewById(R.id.tv_keshi);
		tv_price = (TextView)headView.findViewById(R.id.tv_price);
		tv_school = (TextView)headView.findViewById(R.id.tv_school);
		tv_price_description = (TextView)headView.findViewById(R.id.tv_price_description);
		iv_logo = (ImageView)headView.findViewById(R.id.iv_logo);
		tv_phoneNumber = (TextView)headView.findViewById(R.id.tv_phoneNumber);
		rl_tishi = (RelativeLayout)headView.findViewById(R.id.rl_tishi);
		tv_km = (TextView)headView.findViewById(R.id.tv_km);
		
		// addHeaderView comes before setAdapter, the order older ListView versions require; with a
		// null adapter the header is the only content.
		lv_all.addHeaderView(headView);
		lv_all.setAdapter(null);
		
		// The action buttons come from the activity layout, not the header.
		rl_add_friend = (RelativeLayout)findViewById(R.id.rl_add_friend);
		rl_guanzhu = (RelativeLayout)findViewById(R.id.rl_guanzhu);
		rl_delete_friend = (RelativeLayout)findViewById(R.id.rl_delete_friend);
		rl_quxiao_guanzhu = (RelativeLayout)findViewById(R.id.rl_quxiao_guanzhu);
		rl_share = (RelativeLayout)findViewById(R.id.rl_share);
	}
	@Override
	protected View getStatusBarView() {
		return view_status_bar;
	}
	@Override
	protected View getBottomView() {
		return view_navigation_bar;
	}
	/**
	 * 数据设置
	 * 
	 */
	@Override
	protected void setViewData() {
		// The pinned tab row starts hidden; onScroll reveals it.
		ll_top_.setVisibility(View.GONE);
		tv_title.setText("学生资料");
		rl_right.setVisibility(View.GONE);
		tv_price_description.setVisibility(View.INVISIBLE);
		
		// Only the first two tab labels are renamed; the third keeps its layout text.
		tv_teacher_course.setText("他的疑问");
		tv_renzheng_info.setText("他想要的");
		tv_teacher_course_f.setText("他的疑问");
		tv_renzheng_info_f.setText("他想要的");
		// Far from the extras is formatted by parseFar and shown with a km suffix; the share links
		// send the same value as lng.
		String far = getParse().isNull(studentInfoMap.get("Far"));
		String distance = getParse().parseFar(far);
		tv_km.setText(distance+"km");
		//设置load图标
		String logo = getParse().isNull(studentInfoMap.get("Logo"));
		DisplayImageOptions myOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.waitnet) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.sorry)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.default_logo_img) // 设置图片加载/解码过程中错误时候显示的图片	
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型//
		.build();//构建完成
		if (!TextUtils.isEmpty(logo)) {
			// Logos without an http or https scheme are treated as site-relative; an empty logo
			// shows the default image without loading anything.
			if (!logo.startsWith("http://") && !logo.startsWith("https://")) {
				logo ="http://www.edu-portal.example/"+ logo;
			}
			imageLoader.displayImage(logo, iv_logo,myOptions);
		}else {
			iv_logo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_logo_img));
		}
		tv_keshi.setVisibility(View.GONE);
		tv_price.setVisibility(View.GONE);
		// A dialog already showing is dismissed before the loading message is shown; case 1 of
		// handlerMessage closes it.
		if (pd.isShowing()) {
			pd.dismiss();
		}
		pd.setMessage("正在加载数据，请稍后...");
		pd.show();
		
		// Attaches the adapter while photoList is still empty, so later photo replies only need
		// setData.
		setAdapterImg(photoList);
		ViewTreeObserver vto = gv_photo.getViewTreeObserver();
		// Recomputes the grid height before each draw from the current photoList.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// 按每行4张计算照片网格的高度
				ViewGroup.LayoutParams lp = gv_photo.getLayoutParams();
				int size = photoList.size();
				System.out.println(size);
				int i;
				// Rows = ceil(count / 4) and height = rows × viewWidth + (rows − 1) × 5dp; e.g. 6
				// photos give 2 rows, 258 × 2 + 15 = 531px at 3x density.
				if (photoList.size()%4 != 0) {
					i = photoList.size()/4+1;
				}else {
					i = photoList.size()/4;
				}
				lp.height = viewWidth*i+(i-1)*utils.dp2px(getApplicationContext(), 5);
				gv_photo.setLayoutParams(lp);
				return true;
			}
		});
		// IsMine is requested only when logged in; otherwise isMine stays false.
		if (isLogin()) {
			String userId = getParse().isNull(user.get("sid"));
			selectIsMineQuestionThread(userId,mstudentId);
		}
		
		// Base info starts the fragment chain while setUserInfo fetches the photos separately.
		selectTeacherInfoThread();
		setUserInfo();
		
	}
	/**
	 * 绑定事件
	 * 
	 */
	@Override
	protected void initEvent() {
		rl_left.setOnClickListener(this);
		rl_teacher_course_f.setOnClickListener(this);
		rl_renzheng_info_f.setOnClickListener(this);
		rl_teacher_assess_f.setOnClickListener(this);
		rl_teacher_course.setOnClickListener(this);
		rl_renzheng_info.setOnClickListener(this);
		rl_teacher_assess.setOnClickListener(this);
		// There is no case for this view in onClick, so its taps fall to default.
		tv_price_description.setOnClickListener(this);
		rl_add_friend.setOnClickListener(this);
		rl_guanzhu.setOnClickListener(this);
		rl_share.setOnClickListener(this);
		rl_delete_friend.setOnClickListener(this);
		rl_quxiao_guanzhu.setOnClickListener(this);
		lv_all.setOnScrollListener(this);
	}
	@Override
	protected void getData() {
	}
	private void selectIsMineQuestionThread(String userId ,String twoId) {
		// twoId is the viewed user; reply code 2 sets isMine.
		String uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=IsMine&UserId=%s&OtherId=%s",userId,twoId);
		new GetDataThread(mContext, uri, handler, 2, 39321, 39320).start();
	}
	
	public void setUserInfo() {
		user = ((MyApplication)getApplication()).getCurrentUser();
		// Refreshes user from MyApplication and requests the viewed user's photos as role "2";
		// reply code 1.
		String url = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserQueryPhotoInfo&Role=%s&UserId=%s", "2",mstudentId);
		new GetDataThread(getApplicationContext(), url, handler, 1, 39321, 39320).start();
	}
	private void changeColor(RelativeLayout rl_view) {
		// Returns at once if the tab is already selected; otherwise resets all six labels to the
		// normal colour, highlights both copies of the chosen tab and records it.
		if (moldrl != rl_view) {
			tv_teacher_course.setTextColor(getResources().getColor(R.color.teacher_name_txt_color));
			tv_renzheng_info.setTextColor(getResources().getColor(R.color.teacher_name_txt_color));
			tv_teacher_assess.setTextColor(getResources().getColor(R.color.teacher_name_txt_color));
			
			tv_teacher_course_f.setTextColor(getResources().getColor(R.color.teacher_name_txt_color));
			tv_renzheng_info_f.setTextColor(getResources().getColor(R.color.teacher_name_txt_color));
			tv_teacher_assess_f.setTextColor(getResources().getColor(R.color.teacher_name_txt_color));
			
			if (rl_view == rl_teacher_course) {
				tv_teacher_course.setTextColor(getResources().getColor(R.color.main_color));
				tv_teacher_course_f.setTextColor(getResources().getColor(R.color.main_color));
			}else if (rl_view == rl_renzheng_info){
				tv_renzheng_info.setTextColor(getResources().getColor(R.color.main_color));
				tv_renzheng_info_f.setTextColor(getResources().getColor(R.color.main_color));
			}else if (rl_view == rl_teacher_assess) {
				tv_teacher_assess.setTextColor(getResources().getColor(R.color.main_color));
				tv_teacher_assess_f.setTextColor(getResources().getColor(R.color.main_color));
			}
			moldrl = rl_view;
		}
	}
	private void addOrShowFragment(FragmentTransaction transaction,Fragment fragment) {
		// Does nothing when no fragment is current yet or the target is already shown. Moving to
		// the question tab, or from evaluation to course, uses left_in_100/right_out; moving from
		// question to course, or to evaluation, uses right_in/left_out_100. A fragment is added on
		// its first visit and only shown or hidden afterwards.
		if (currentFragment != null && currentFragment != fragment) {
			if (fragment == studentQuestionFragment) {
				transaction.setCustomAnimations(R.anim.left_in_100, R.anim.right_out);
			}else if (currentFragment == studentQuestionFragment && fragment == teacherTheCourseFragment) {
				transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out_100);
			}else if (currentFragment == teacherAssessFragment && fragment == teacherTheCourseFragment) {
				transaction.setCustomAnimations(R.anim.left_in_100, R.anim.right_out);
			}else if (fragment == teacherAssessFragment) {
				transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out_100);
			}
			if (!fragment.isAdded()) {
				transaction.hide(currentFragment).add(R.id.framelayoutTea, fragment)
				.commit();
			} else {
				transaction.hide(currentFragment).show(fragment).commit();
			}
			currentFragment = fragment;
		}
	}
	
	private void setGVData(ArrayList<Map<String, Object>> photoList) {
		// Ignores a null list; otherwise hands off to setAdapterImg.
		if (photoList != null) {
			setAdapterImg(photoList);
		}
	}
	private void setAdapterImg(ArrayList<Map<String, Object>> photoList) {
		// Creates the adapter once and registers this activity for item clicks; later calls only
		// pass new data to the adapter the grid holds.
		if (gv_photo.getAdapter() == null) {
			if (iNeedTouGaoAdapter == null) {
				iNeedTouGaoAdapter= new ItemINeedTouGaoShowAdapter(photoList, this, imageLoader, options, viewWidth);
				iNeedTouGaoAdapter.setOnItemClickListener(this);
			}else {
				iNeedTouGaoAdapter.setData(photoList);
			}
			gv_photo.setAdapter(iNeedTouGaoAdapter);
		}else {//重新绑定并刷新数据
			((ItemINeedTouGaoShowAdapter)gv_photo.getAdapter()).setData(photoList);
		}
	}
	/**
	 * 判断我是否是好友---请求接口
	 */
	public void minetouserThread() {
		// Skipped when there is no current user; reply code 28672 sets the friend and follow
		// buttons.
		if (user != null) {
			String url = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserWithOther&UserId=%s&OtherId=%s",getParse().isNull(user.get("sid")),mstudentId);
			new GetDataThread(getApplicationContext(), url, handler, 28672, 39321, 39320).start();
		}
	}
	private void selectTeacherInfoThread(){
		// Base info of the viewed user as role "2"; reply 32768 starts the fragment chain.
		String uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserQueryBaseInfo&Role=%s&UserId=%s", "2",mstudentId);
		new GetDataThread(mContext, uri, handler, 32768, 39321, 39320).start();
	}
	private void selectTeacherCourseThread(){
		// Course list, reply 4096; sent only from the base-info handler.
		String uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserQueryCourse&Role=%s&UserId=%s", "2",mstudentId);
		new GetDataThread(mContext, uri, handler, 4096, 39321, 39320).start();
	}
	private void selectTeacherAssessThread(){
		// Evaluations, reply 4098; sent only from the question handler.
		String uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserQueryEvaluateInfo&Role=%s&UserId=%s", "2",mstudentId);
		new GetDataThread(mContext, uri, handler, 4098, 39321, 39320).start();
	}
	private void selectStudentQuestionThread() {
		// Question list for the viewed id, with no role parameter; reply 4369.
		String uri = "AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=QueryUserQuestionList&UserId="+mstudentId;
		new GetDataThread(mContext, uri, handler, 4369, 39321, 39320).start();
	}
	
	@Override
	public void itemClick(View v, ArrayList<Map<String, Object>> list,
			int position) {
		// Only taps on iv_photo open the viewer, passing the tapped list and index with request
		// code 4.
		switch (v.getId()) {
		case R.id.iv_photo:
			Intent in = new Intent(getApplicationContext(), ViewImgFragmentActivity01.class);
			in.putExtra("selectedList",list);
			in.putExtra("current", position);
			startActivityForResult(in, 4);
			overridePendingTransition(R.anim.up_in, R.anim.down_out);
			break;

		default:
			break;
		}
	}
	/**
	 * Items from the base-info reply; only the first entry is read.
	 */
	private ArrayList<Map<String, Object>> baseItemList;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The pinned row shows only while the header is the first visible row and its top has
		// moved up by more than ll_head's height; e.g. with ll_head at 600px, a top of −650 shows
		// it and −300 hides it. Any other first row hides it.
		if (firstVisibleItem == 0) {
			if (view.getChildAt(0) != null) {
				//获取top
				View c = view.getChildAt(0);
				if (Math.abs(c.getTop()) > ll_head.getHeight()) {
					ll_top_.setVisibility(View.VISIBLE);
				}else {
					ll_top_.setVisibility(View.GONE);
				}
			}
		}else {
			ll_top_.setVisibility(View.GONE);
		}
	}
	/**
	 * Builder for the share chooser; init inflates the three targets and returns this builder so
	 * show can follow.
	 */
	class MyAlertDialog extends AlertDialog.Builder{
		private LinearLayout ll_wechat;
		private LinearLayout ll_microblog;
		private LinearLayout ll_qq;
		public MyAlertDialog(Context context) {
			super(context);
		}
		public MyAlertDialog init(){
			View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_show_share, null);
			ll_wechat = (LinearLayout)view.findViewById(R.id.ll_wechat);
			ll_microblog = (LinearLayout)view.findViewById(R.id.ll_microblog);
			ll_qq = (LinearLayout)view.findViewById(R.id.ll_qq);
			ll_wechat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each target builds the same link: the ip string resource plus a path with
					// role "2", the viewed id and the parsed distance as lng. It is shared with
					// the launcher icon, and the three handlers differ only in the SHARE_MEDIA
					// value.
					String far = getParse().isNull(studentInfoMap.get("Far"));
					String distance = getParse().parseFar(far);
					String shareContends = getResources().getString(R.string.ip);
					shareContends += String.format("tran/index.html?Role=%s&UserId=%s&lng=%s", "2",mstudentId,distance);
					ShareSDKHelp shareSDKHelp = ShareSDKHelp.getInstance(mContext);
					UMImage img=new UMImage(mContext,R.drawable.ic_launcher);
					shareSDKHelp.directShare(SHARE_MEDIA.WEIXIN, "广晓哦", "为孩子找老师就上广晓哦", shareContends, img);
				}
			});
			ll_microblog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String far = getParse().isNull(studentInfoMap.get("Far"));
					String distance = getParse().parseFar(far);
					String shareContends = getResources().getString(R.string.ip);
					shareContends += String.format("tran/index.html?Role=%s&UserId=%s&lng=%s", "2",mstudentId,distance);
					ShareSDKHelp shareSDKHelp = ShareSDKHelp.getInstance(mContext);
					UMImage img=new UMImage(mContext,R.drawable.ic_launcher);
					shareSDKHelp.directShare(SHARE_MEDIA.SINA, "广晓哦", "为孩子找老师就上广晓哦", shareContends, img);
				}
			});
			ll_qq.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String far = getParse().isNull(studentInfoMap.get("Far"));
					String distance = getParse().parseFar(far);
					String shareContends = getResources().getString(R.string.ip);
					shareContends += String.format("tran/index.html?Role=%s&UserId=%s&lng=%s", "2",mstudentId,distance);
					ShareSDKHelp shareSDKHelp = ShareSDKHelp.getInstance(mContext);
					UMImage img=new UMImage(mContext,R.drawable.ic_launcher);
					shareSDKHelp.directShare(SHARE_MEDIA.QQ, "广晓哦", "为孩子找老师就上广晓哦", shareContends, img);
				}
			});
			// Cancelable, so the back key dismisses the chooser without sharing.
			this.setTitle(getString(R.string.share_zh))
			.setView(view)
			.setCancelable(true);
			return this;
		}
	}
}
