/*
 * Shows one teacher's profile: a ListView whose only row is a header with the teacher's details, a
 * photo grid and a tab strip, plus a floating copy of that strip (ll_top_) that appears once the
 * header scrolls away. Data arrives through GetDataThread requests whose replies reach
 * handlerMessage keyed by msg.what. Base info starts the relation and course queries, the course
 * reply starts the auth query, and the auth reply starts the assess query. The assess reply adds
 * the course fragment as the first tab, after which tab clicks swap fragments with hide/show
 * transactions. Enroll, friend, follow, unfollow, unfriend and share buttons are gated on login,
 * and some also on isMine.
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
import com.talranix.home.fragment.HomeTeacherAssessFragment;
import com.talranix.home.fragment.HomeTeacherAuthInfoFragment;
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
 * 老师信息
 *
 */
public class Home_teacher_infoActivity extends MyBaseFragmentActivity implements OnItemClickListener,AbsListView.OnScrollListener {
	/**
	 * Header block whose height onScroll compares with how far the header has scrolled up, to
	 * decide when to show the floating tab strip.
	 */
	private LinearLayout ll_head;
	/**
	 * Carries no data rows of its own; it hosts the header view and reports scrolling.
	 */
	private ListView lv_all;
	// 老师投稿展示
	private GridView gv_photo;
	// 上面标题栏的布局
	private LinearLayout ll_top_;
	// 上面标题栏中的选项
	private RelativeLayout rl_teacher_course_f, rl_renzheng_info_f,
			rl_teacher_assess_f;
	/**
	 * Text of the floating tab copies; changeColor recolors each together with its header
	 * counterpart so both strips always show the same selection.
	 */
	private TextView tv_teacher_course_f, tv_renzheng_info_f,tv_teacher_assess_f;
	
	/**
	 * Tabs inside the list header; onClick routes each of these and its "_f" twin to the same
	 * case.
	 */
	private RelativeLayout rl_teacher_course, rl_renzheng_info,
	rl_teacher_assess;
	private TextView tv_teacher_course,tv_renzheng_info,tv_teacher_assess;
	
	private TextView tv_name;//老师名称
	private ImageView iv_sex;//老师性别
	private TextView tv_age;//老师年龄
	private TextView tv_old;//老师年龄单位
	private TextView tv_school;//老师学校
	private TextView tv_price;//老师价格
	private TextView tv_credit;//信誉等级
	private TextView tv_price_description;//价格描述
	private TextView tv_phoneNumber;//老师电话
	private TextView tv_km;//老师距离你多少公里
	
	private RelativeLayout rl_left;//左边返回
	private RelativeLayout rl_right;//右边报名按钮
	
	private View view_status_bar;
	private View view_navigation_bar;
	
	/**
	 * Tab currently highlighted; changeColor does nothing when the same tab is clicked again, and
	 * the assess reply sets it to the course tab when the first fragment is added.
	 */
	private RelativeLayout moldrl;
	/**
	 * Fragment now visible in framelayoutTea; addOrShowFragment hides it before showing another,
	 * and stays null until the assess reply has been handled.
	 */
	private Fragment currentFragment;
	
	/**
	 * Stays null unless the course reply returns code "200"; it is passed to the enroll screen as
	 * it is.
	 */
	private ArrayList<Map<String, Object>> courseItemList;//老师的所带课程列表
	private ArrayList<Map<String, Object>> baseItemList;//老师的基本信息
	//课蹲报名时需要传的参数 mprice：老师的价格，mteacehrId：老师的ID
	private String mprice, mteacehrId = "";
	/**
	 * 下面的Fragment从这个Activiy开始加载数据
	 */
	private HomeTeacherTheCourseFragment teacherTheCourseFragment;
	/**
	 * Each of the three fragments is null until its own reply in handlerMessage constructs it, in
	 * the order course, auth, assess.
	 */
	private HomeTeacherAuthInfoFragment teacherAuthInfoFragment;
	private HomeTeacherAssessFragment teacherAssessFragment;
	//老师的信息
	private Map<String, Object> teacherInfoMap;
	//老师的电话号码
	private String mTelephone = "";
	//ProgressDialog
	private ProgressDialog pd;
	//判断是否是自己
	private boolean isMine;
	//用户信息
	private Map<String, Object> user;
	//你的角色
	private String mMyRole;
	//判断是否是好友、是否关注的信息
	private Map<String, Object> minetouser;
	//根据分辨率设计每个图片的宽高
	private int width,viewWidth;
	//存储老师图片数组列表
	private ArrayList<Map<String, Object>> photoList;
	/**
	 * Relation buttons in the activity layout (not the header); their visibility pairs
	 * (add/delete, follow/unfollow) are toggled by the relation reply and by the follow, unfollow
	 * and unfriend replies.
	 */
	private RelativeLayout rl_add_friend,rl_guanzhu,rl_delete_friend,rl_quxiao_guanzhu,rl_share;

	/**
	 * Single click handler for every registered view. Each login-gated action opens LoginActivity
	 * and returns before any request is sent, so nothing reaches the server while logged out.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_left: // 左边返回按钮
			v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
			finish();
			break;
		// Passes both lists, the parsed price and the teacher id to the enroll screen; the lists
		// can still be null if their replies have not arrived or did not return code "200".
		case R.id.rl_right: {// 右边课蹲报名
			v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
			if (!isLogin()) {
				utils.showToast(mContext, "请先登录");
				Intent loginIntent = new Intent(getApplicationContext(),
						LoginActivity.class);
				startActivity(loginIntent);
				return;
			}
			// isMine is false until the IsMine reply sets it, so a click before that reply passes
			// this check.
			if (isMine) {
				utils.showToast(mContext, "不能报名自己课程");
				return;
			}
			Intent enrollIntent = new Intent(getApplicationContext(),
					StudentNeedEnrollActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("courseItemList", courseItemList);
			bundle.putSerializable("baseItemList", baseItemList);
			bundle.putString("mprice", mprice);
			bundle.putString("mteacehrId", mteacehrId);
			enrollIntent.putExtras(bundle);
			startActivity(enrollIntent);
			break;
		}
		// Header and floating tabs share a case so either strip switches the tab; changeColor is
		// given the header view because it matches only header views and recolors the floating
		// text itself.
		case R.id.rl_teacher_course:
		case R.id.rl_teacher_course_f:
			changeColor(rl_teacher_course);
			addOrShowFragment(getSupportFragmentManager().beginTransaction(),
					teacherTheCourseFragment);
			break;
		case R.id.rl_renzheng_info:
		case R.id.rl_renzheng_info_f:
			changeColor(rl_renzheng_info);
			addOrShowFragment(getSupportFragmentManager().beginTransaction(),
					teacherAuthInfoFragment);
			break;
		case R.id.rl_teacher_assess:
		case R.id.rl_teacher_assess_f:
			changeColor(rl_teacher_assess);
			addOrShowFragment(getSupportFragmentManager().beginTransaction(),
					teacherAssessFragment);
			break;
		case R.id.rl_add_friend: {
			if (!isLogin()) {
				utils.showToast(mContext, "请先登录");
				Intent loginIntent = new Intent(getApplicationContext(),LoginActivity.class);
				startActivity(loginIntent);
				return;
			}
			if (isMine) {
				utils.showToast(mContext, "不能添加本人");
				return;
			}
			Intent intent = new Intent(getApplicationContext(), Home_add_friendActivity.class);
			intent.putExtra("teacehrId", mteacehrId);
			startActivity(intent);
			break;
		}
		case R.id.rl_guanzhu: {
			if (!isLogin()) {
				utils.showToast(mContext, "请先登录");
				Intent loginIntent = new Intent(getApplicationContext(),LoginActivity.class);
				startActivity(loginIntent);
				return;
			}
			if (isMine) {
				utils.showToast(mContext, "不能关注本人");
				return;
			}
			// Reply is handled under what 1<<14 (16384), which swaps the follow button for the
			// unfollow one on code "200".
			String uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=AddFollow&OneRole=%s&UserId=%s&OtherRole=%s&OtherId=%s", mMyRole,getParse().isNull(user.get("sid")),"1",mteacehrId);
			new GetDataThread(mContext, uri, handler, 1<<14, 39321, 39320).start();
			break;
		}
		case R.id.rl_quxiao_guanzhu: {
			if (!isLogin()) {
				utils.showToast(mContext, "请先登录");
				Intent loginIntent = new Intent(getApplicationContext(),LoginActivity.class);
				startActivity(loginIntent);
				return;
			}
			String deleteUri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=DeleteFollow&OneRole=%s&UserId=%s&OtherRole=%s&OtherId=%s", mMyRole,getParse().isNull(user.get("sid")), "1",mteacehrId);
			// 1<<14|1 is 16385, a what code distinct from follow, so handlerMessage can tell the
			// two replies apart.
			new GetDataThread(mContext, deleteUri, handler, 1<<14|1, 39321, 39320).start();
			break;
		}
		case R.id.rl_share: {
			if (!isLogin()) {
				utils.showToast(mContext, "请先登录");
				Intent loginIntent = new Intent(getApplicationContext(),LoginActivity.class);
				startActivity(loginIntent);
				return;
			}
			// A new builder and dialog view are made on every click; init wires the three share
			// targets before show.
			mdialog = new MyAlertDialog(mContext);
			mdialog.init();
			mdialog.show();
			break;
		}
		case R.id.rl_delete_friend: {
			if (!isLogin()) {
				utils.showToast(mContext, "请先登录");
				Intent loginIntent = new Intent(getApplicationContext(),LoginActivity.class);
				startActivity(loginIntent);
				return;
			}
			// Reply comes back as what 25856, which shows the add-friend button again on code
			// "200".
			String uri_dele = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=DeleteFriends&UserId=%s&OtherId=%s",
					getParse().isNull(user.get("sid")), mteacehrId);
			new GetDataThread(getApplicationContext(), uri_dele, handler,
					25856, 39321, 39320).start();
			break;
		}
		default:
			break;
		}
	}
	/**
	 * Runs before the views exist. The teacher id comes from the "teacherInfo" extra and stays ""
	 * when that map is null or empty; mMyRole is "1" when MyApplication.isTeach is set, otherwise
	 * "2", and is sent as OneRole in follow requests.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_teacher_info_new);
		pd = new ProgressDialog(this);
		width = getWindowManager().getDefaultDisplay().getWidth();
		// Four grid columns share the screen width less 15dp, with integer division; e.g. a 1080px
		// screen at 3x density gives (1080 - 45) / 4 = 258px per cell.
		viewWidth = (width - utils.dp2px(getApplicationContext(),
				15)) / 4;
		photoList = new ArrayList<Map<String, Object>>();
		
		teacherInfoMap = getParse().parseMap(getIntent().getSerializableExtra("teacherInfo"));
		if (teacherInfoMap != null && teacherInfoMap.size() > 0) {
			mteacehrId = getParse().isNull(teacherInfoMap.get("TeacherId"));
		}
		user = getParse().parseMap(((MyApplication)getApplication()).getCurrentUser());
		if (MyApplication.isTeach) {
			mMyRole = "1";
		} else {
			mMyRole = "2";
		}
	}
	@Override
	protected View getStatusBarView() {
		return view_status_bar;
	}
	/**
	 * Header widgets are looked up in headView, not the activity layout, because they live in the
	 * list header.
	 */
	@Override
	protected void initView() {
		view_status_bar = findViewById(R.id.view_status_bar);
		view_navigation_bar = findViewById(R.id.view_navigation_bar);
		rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_right = (RelativeLayout) findViewById(R.id.rl_right);
		lv_all = (ListView) findViewById(R.id.lv_all);
		ll_top_ = (LinearLayout) findViewById(R.id.ll_top_);
		rl_teacher_course_f = (RelativeLayout) findViewById(R.id.rl_teacher_course_f);
		tv_teacher_course_f = (TextView) findViewById(R.id.tv_teacher_course_f);
		rl_renzheng_info_f = (RelativeLayout) findViewById(R.id.rl_renzheng_info_f);
		tv_renzheng_info_f = (TextView) findViewById(R.id.tv_renzheng_info_f);
		rl_teacher_assess_f = (RelativeLayout) findViewById(R.id.rl_teacher_assess_f);
		tv_teacher_assess_f = (TextView) findViewById(R.id.tv_teacher_assess_f);
		// 创建ListView头部的View
		View headView = LayoutInflater.from(this).inflate(R.layout.activity_teacher_info_new_item, null);
		// 标题下面的所有布局
		ll_head = (LinearLayout) headView.findViewById(R.id.ll_head);
		// 展示老师照片的GridView
		gv_photo = (GridView) headView.findViewById(R.id.gv_photo);
		// 标题
		rl_teacher_course = (RelativeLayout) headView.findViewById(R.id.rl_teacher_course);
		tv_teacher_course = (TextView) headView.findViewById(R.id.tv_teacher_course);
		rl_renzheng_info = (RelativeLayout) headView.findViewById(R.id.rl_renzheng_info);
		tv_renzheng_info = (TextView) headView.findViewById(R.id.tv_renzheng_info);
		rl_teacher_assess = (RelativeLayout) headView.findViewById(R.id.rl_teacher_assess);
		tv_teacher_assess = (TextView) headView.findViewById(R.id.tv_teacher_assess);
		// 老师基本信息
		tv_name = (TextView) headView.findViewById(R.id.tv_name);
		tv_age = (TextView) headView.findViewById(R.id.tv_age);
		tv_old = (TextView) headView.findViewById(R.id.tv_old);
		iv_sex = (ImageView) headView.findViewById(R.id.iv_sex);
		tv_price = (TextView) headView.findViewById(R.id.tv_price);
		tv_credit = (TextView) headView.findViewById(R.id.tv_credit);
		tv_school = (TextView) headView.findViewById(R.id.tv_school);
		tv_price_description = (TextView) headView.findViewById(R.id.tv_price_description);
		iv_logo = (ImageView) headView.findViewById(R.id.iv_logo);
		tv_phoneNumber =(TextView)headView.findViewById(R.id.tv_phoneNumber);
		rl_tishi = (RelativeLayout)headView.findViewById(R.id.rl_tishi);
		tv_km = (TextView)headView.findViewById(R.id.tv_km);
		// The header is added before setAdapter, as ListView requires on older platform versions;
		// the list gets no data adapter, so the header is its only content.
		lv_all.addHeaderView(headView);
		lv_all.setAdapter(null);
		// These buttons sit in the activity layout, outside the scrolling list.
		rl_add_friend = (RelativeLayout)findViewById(R.id.rl_add_friend);
		rl_guanzhu = (RelativeLayout)findViewById(R.id.rl_guanzhu);
		rl_delete_friend = (RelativeLayout)findViewById(R.id.rl_delete_friend);
		rl_quxiao_guanzhu = (RelativeLayout)findViewById(R.id.rl_quxiao_guanzhu);
		rl_share = (RelativeLayout)findViewById(R.id.rl_share);
	}
	@Override
	protected View getBottomView() {
		return view_navigation_bar;
	}
	/**
	 * Order of work: hide the floating strip, show the progress dialog, check isMine only when
	 * logged in, fill price, distance and logo from the intent map, bind the (still empty) photo
	 * grid, size the grid on every draw, then start the base-info chain and the photo query. The
	 * dialog is dismissed only by the photo reply.
	 */
	@Override
	protected void setViewData() {
		ll_top_.setVisibility(View.GONE);
		tv_price_description.setVisibility(View.GONE);
		if (pd.isShowing()) {
			pd.dismiss();
		}
		pd.setMessage("正在加载数据，请稍后...");
		pd.show();
		// 判断是否是本人
		if (isLogin()) {
			String userId = getParse().isNull(user.get("sid"));
			selectIsMineQuestionThread(userId, mteacehrId);
		}
		if(teacherInfoMap!=null){
			String price = getParse().isNull(teacherInfoMap.get("Price"));
			mprice = getParse().parsePrice(price);
			tv_price.setText(mprice);
			String far = getParse().isNull(teacherInfoMap.get("Far"));
			String distance = getParse().parseFar(far);
			tv_km.setText(distance + "km");
			String logo = getParse().isNull(teacherInfoMap.get("Logo"));
			DisplayImageOptions myOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.waitnet)
			.showImageForEmptyUri(R.drawable.sorry)
			.showImageOnFail(R.drawable.default_logo_img)
			.cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
			if (!TextUtils.isEmpty(logo)) {
				if (!logo.startsWith("http://") && !logo.startsWith("https://")) {
					logo = "http://www.edu-app.example/" + logo;
				}
				imageLoader.displayImage(logo, iv_logo, myOptions);
			}else {
				// An empty logo skips the image loader and shows the default picture directly.
				iv_logo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_logo_img));
			}
		}
		setAdapterImg(photoList);
		ViewTreeObserver vto = gv_photo.getViewTreeObserver();
		// The grid sits inside the list header and does not scroll by itself, so its height is set
		// to fit all rows; the listener stays registered, so the height follows photoList on every
		// later draw.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				ViewGroup.LayoutParams lp = gv_photo.getLayoutParams();
				int size = photoList.size();
				System.out.println(size);
				// Rows is photoList.size() / 4, rounded up; e.g. 6 photos gives 6 % 4 = 2, so 6 /
				// 4 + 1 = 2 rows, and height = 2 * viewWidth + 1 * 5dp of spacing between rows.
				int i = photoList.size() % 4 != 0 ? photoList.size() / 4 + 1 : photoList.size() / 4;
				lp.height = viewWidth * i + (i - 1) * utils.dp2px(getApplicationContext(), 5);
				gv_photo.setLayoutParams(lp);
				// Returning true lets the current draw go ahead with the new height.
				return true;
			}
		});
		// 加载老师的基本信息
		selectTeacherInfoThread();
		setUserInfo();
	}
	/**
	 * Both tab strips and all relation buttons report to onClick; tv_price_description is
	 * registered but has no case there and falls to default.
	 */
	@Override
	protected void initEvent() {
		rl_left.setOnClickListener(this);
		rl_right.setOnClickListener(this);

		rl_teacher_course_f.setOnClickListener(this);
		rl_renzheng_info_f.setOnClickListener(this);
		rl_teacher_assess_f.setOnClickListener(this);

		rl_teacher_course.setOnClickListener(this);
		rl_renzheng_info.setOnClickListener(this);
		rl_teacher_assess.setOnClickListener(this);
		tv_price_description.setOnClickListener(this);
		rl_add_friend.setOnClickListener(this);
		rl_guanzhu.setOnClickListener(this);
		rl_share.setOnClickListener(this);
		rl_delete_friend.setOnClickListener(this);
		rl_quxiao_guanzhu.setOnClickListener(this);
		lv_all.setOnScrollListener(this);
	}

	/**
	 * Loading is started from setViewData instead of here.
	 */
	@Override
	protected void getData() {

	}
	/**
	 * Reply comes back as what 1<<1 (2) and sets isMine from the "IsMine" field.
	 */
	private void selectIsMineQuestionThread(String userId,String twoId) {
		String uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=IsMine&UserId=%s&OtherId=%s", userId,twoId);
		new GetDataThread(mContext, uri, handler,1<<1, 39321, 39320).start();
	}
	/**
	 * Asks for the friend and follow status between the current user and the teacher; skipped when
	 * no user map was parsed. It is started only from the base-info reply, so mTelephone is
	 * already set when its reply shows the phone number.
	 */
	public void minetouserThread(){
		if(user!=null){
			String url = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserWithOther&UserId=%s&OtherId=%s",getParse().isNull(user.get("sid")), mteacehrId);
			new GetDataThread(getApplicationContext(),url, handler,28672, 39321, 39320).start();
		}
	}
	/**
	 * Reply comes back as what 1 and fills photoList for the grid, then closes the progress
	 * dialog.
	 */
	public void setUserInfo(){
		String url = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserQueryPhotoInfo&Role=%s&UserId=%s","2",mteacehrId);
		new GetDataThread(getApplicationContext(),url, handler, 1, 39321, 39320).start();
	}
	/**
	 * 页面切换改变颜色 moldrl:当前选中的RelativeLayout rl_view:点击时的rl View
	 * */
	private void changeColor(RelativeLayout rl_view) {
		// Resets all six tab texts to the normal color and then highlights the header/floating
		// pair matching rl_view; a view that is not one of the three header tabs leaves everything
		// in the normal color but still becomes moldrl.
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
			} else if (rl_view == rl_renzheng_info) {
				tv_renzheng_info.setTextColor(getResources().getColor(R.color.main_color));
				tv_renzheng_info_f.setTextColor(getResources().getColor(R.color.main_color));
			} else if (rl_view == rl_teacher_assess) {
				tv_teacher_assess.setTextColor(getResources().getColor(R.color.main_color));
				tv_teacher_assess_f.setTextColor(getResources().getColor(R.color.main_color));
			}
			moldrl = rl_view;
		}
	}

	/**
	 * Does nothing until the assess reply has set currentFragment, or when the target is already
	 * shown. Slide direction follows the tab order course, auth, assess: moving left (to course,
	 * or assess to auth) slides in from the left, moving right (course to auth, or anything to
	 * assess) from the right. The course-to-auth and assess-to-auth branches must come before the
	 * catch-all for assess.
	 */
	private void addOrShowFragment(FragmentTransaction ft, Fragment fragment) {
		if (currentFragment != null && currentFragment != fragment) {
			if (fragment == teacherTheCourseFragment) {
				ft.setCustomAnimations(R.anim.left_in_100, R.anim.right_out);
			} else if (currentFragment == teacherTheCourseFragment
					&& fragment == teacherAuthInfoFragment) {
				ft.setCustomAnimations(R.anim.right_in, R.anim.left_out_100);
			} else if (currentFragment == teacherAssessFragment
					&& fragment == teacherAuthInfoFragment) {
				ft.setCustomAnimations(R.anim.left_in_100, R.anim.right_out);
			} else if (fragment == teacherAssessFragment) {
				ft.setCustomAnimations(R.anim.right_in, R.anim.left_out_100);
			}
			// A fragment is added to framelayoutTea on first visit and only shown afterwards;
			// hiding instead of replacing keeps each fragment's state while switching.
			if (!fragment.isAdded()) {
				ft.hide(currentFragment).add(R.id.framelayoutTea, fragment).commit();
			} else {
				ft.hide(currentFragment).show(fragment).commit();
			}
			currentFragment = fragment;
		}
	}
	/**
	 * 设置gv_photo数据
	 */
	private void setGVData(ArrayList<Map<String, Object>> photoList) {
		// A null list leaves the grid's current data unchanged.
		if(photoList!=null){
			setAdapterImg(photoList);
		}
	}
	private ItemINeedTouGaoShowAdapter iNeedTouGaoAdapter;
	private ImageView iv_logo;
	private RelativeLayout rl_tishi;
	private MyAlertDialog mdialog;
	/**
	 * 为gv_photo设置数据
	 */
	private void setAdapterImg(ArrayList<Map<String, Object>> photoList) {
		// The adapter is created once with the per-cell width and this activity as item listener;
		// later calls only swap its data, whether or not the grid already holds it.
		if(gv_photo.getAdapter()==null){
			if(iNeedTouGaoAdapter==null){
				iNeedTouGaoAdapter = new ItemINeedTouGaoShowAdapter(photoList,
						this, imageLoader, options, viewWidth);
				iNeedTouGaoAdapter.setOnItemClickListener(this);
			}else{
				iNeedTouGaoAdapter.setData(photoList);
			}
			gv_photo.setAdapter(iNeedTouGaoAdapter);
		}else{
			((ItemINeedTouGaoShowAdapter)gv_photo.getAdapter()).setData(photoList);
		}
	}
	/**
	 * 获取老师基本信息
	 */
	private void selectTeacherInfoThread() {
		// Reply comes back as what 1<<15 (32768), which fills the header texts and continues the
		// chain.
		String uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserQueryBaseInfo&Role=%s&UserId=%s", "1",mteacehrId);
		new GetDataThread(mContext, uri, handler, 1<<15, 39321, 39320).start();
	}

	/**
	 * 老师课蹲信息
	 */
	private void selectTeacherCourseThread() {
		// What codes 1<<12 (4096), 1<<12|1 (4097) and 1<<12|1<<1 (4098) identify the course, auth
		// and assess replies.
		String uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserQueryCourse&Role=%s&UserId=%s", "1",mteacehrId);
		new GetDataThread(mContext, uri, handler, 1<<12, 39321, 39320).start();
	}
	/**
	 * 老师认证信息
	 */
	private void selectTeacherRenzhenThread() {
		String uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserQueryAuthenticationInfo&UserId=%s",mteacehrId);
		new GetDataThread(mContext, uri, handler, 1<<12|1, 39321, 39320).start();
	}
	/**
	 * 老师评价信息
	 */
	private void selectTeacherAssessThread() {
		String uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserQueryEvaluateInfo&Role=%s&UserId=%s", "1",mteacehrId);
		new GetDataThread(mContext, uri, handler, 1<<12|1<<1, 39321, 39320).start();
	}
	/**
	 * Called with the reply of one request; msg.what selects the request and msg.obj is the parsed
	 * response map, read through Resolve by tag name.
	 */
	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case 1:
			Map<String, Map<String, Object>> mapXML;
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			// Takes the first "item" under "list" and its "subList"; an empty list gives null, so
			// nothing changes and the old photos remain.
			ArrayList<Map<String, Object>> maps = Resolve.getInstance().getList(mapXML, "list","item");
			ArrayList<Map<String, Object>> mArrayList = Parse.getInstance().parseList(maps.isEmpty() ? null : maps.get(0).get("subList"));
			if(mArrayList!=null && mArrayList.size()>0){
				if(photoList==null){
					photoList = new ArrayList<Map<String,Object>>();
				}else{
					photoList.clear();
				}
				// Each entry with a non-empty Photo path becomes a grid item: paths ending in
				// jpeg, jpg or png are marked as images and anything else as video, e.g. "x/a.png"
				// gives isVideo false and "x/a.mp4" gives true; the server host is prefixed to the
				// path.
				for (int i = 0; i < mArrayList.size(); i++) {
					Map<String, Object> map = mArrayList.get(i);
					String filePath = getParse().isNull(map.get("Photo"));
					Map<String, Object> itemMap = new HashMap<String, Object>();
					if ( !TextUtils.isEmpty(filePath)) {
						if (filePath.endsWith("jpeg")
								|| filePath.endsWith("jpg")
								|| filePath.endsWith("png")) {
							itemMap.put("isVideo", false);
						} else {
							itemMap.put("isVideo", true);
						}
						itemMap.put("imagePath", "http://www.edu-app.example/" + filePath);
						itemMap.put("photoId",
								getParse().isNull(map.get("PhotoId")));
						photoList.add(itemMap);
					}
				}
				setGVData(photoList);
			}
			// Closes the dialog opened in setViewData whether or not photos were found.
			if(pd.isShowing()){
				pd.dismiss();
			}
			break;
		// Only the first item is used. IsFriend "1" shows the delete button, reveals the phone
		// number stored from the base reply and hides the rl_tishi hint; otherwise the add button
		// shows and the phone field is left as is. IsFollow "1" likewise shows unfollow instead of
		// follow.
		case 28672:
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> resultItemList = Resolve.getInstance().getList(mapXML, "item");
			if (resultItemList != null && resultItemList.size() > 0) {
				minetouser = getParse().parseMap(resultItemList.get(0));
				if (getParse().isNull(minetouser.get("IsFriend")).equals("1")) {
					rl_add_friend.setVisibility(View.GONE);
					rl_delete_friend.setVisibility(View.VISIBLE);
					tv_phoneNumber.setText(mTelephone);
					rl_tishi.setVisibility(View.GONE);
				}else {
					rl_add_friend.setVisibility(View.VISIBLE);
					rl_delete_friend.setVisibility(View.GONE);
				}
				if (getParse().isNull(minetouser.get("IsFollow")).equals("1")) {
					rl_guanzhu.setVisibility(View.GONE);
					rl_quxiao_guanzhu.setVisibility(View.VISIBLE);
				}else {
					rl_guanzhu.setVisibility(View.VISIBLE);
					rl_quxiao_guanzhu.setVisibility(View.GONE);
				}
			}
			break;
		/**
		 * 删除好友解除好友关系
		 */
		case 25856:
			// On code "200" only the add/delete buttons flip; the server's msg is shown either
			// way, and a reply without a result shows nothing.
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> resultList = Resolve.getInstance().getList(mapXML,"result");
			if (resultList != null && resultList.size() > 0) {
				if (getParse().isNull(
						resultList.get(0).get("code")).equals("200")) {
					utils.showToast(getApplicationContext(), getParse()
							.isNull(resultList.get(0).get("msg")));
					rl_add_friend.setVisibility(View.VISIBLE);
					rl_delete_friend.setVisibility(View.GONE);
				}else {
					utils.showToast(getApplicationContext(), getParse()
							.isNull(resultList.get(0).get("msg")));
				}
			}
			
			break;
		/**
		 * 添加关注
		 */
		case 1<<14:
			// A reply without a result shows the generic data-exception text instead of the
			// server's msg.
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			resultList = Resolve.getInstance().getList(mapXML,"result");
			if (resultList != null && resultList.size() > 0) {
				if (getParse().isNull(
						resultList.get(0).get("code")).equals("200")) {
					utils.showToast(getApplicationContext(), getParse()
							.isNull(resultList.get(0).get("msg")));
					rl_guanzhu.setVisibility(View.GONE);
					rl_quxiao_guanzhu.setVisibility(View.VISIBLE);
				}else {
					utils.showToast(getApplicationContext(), getParse()
							.isNull(resultList.get(0).get("msg")));
				}
			}else {
				utils.showToast(getApplicationContext(), getString(R.string.data_exception_zh));
			}
			break;
		/**
		 * 取消关注
		 */
		case 1<<14|1:
			// Mirror of the follow case: code "200" brings the follow button back.
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			resultList = Resolve.getInstance().getList(mapXML,"result");
			if (resultList != null && resultList.size() > 0) {
				if (getParse().isNull(
						resultList.get(0).get("code")).equals("200")) {
					utils.showToast(getApplicationContext(), getParse()
							.isNull(resultList.get(0).get("msg")));
					rl_guanzhu.setVisibility(View.VISIBLE);
					rl_quxiao_guanzhu.setVisibility(View.GONE);
				}else {
					utils.showToast(getApplicationContext(), getParse()
							.isNull(resultList.get(0).get("msg")));
				}
			}else {
				utils.showToast(getApplicationContext(), getString(R.string.data_exception_zh));
			}
			break;
		/**
		 * 判断是否是本人 IsMine
		 */
		case 1<<1:
			// IsMine "1" sets the flag and "2" clears it; any other value, a non-200 code or a
			// missing item leaves the previous value.
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			resultList = Resolve.getInstance().getList(mapXML, "result");
			if (resultList != null && resultList.size() > 0) {
				if (getParse().isNull(resultList.get(0).get("code"))
						.equals("200")) {
					ArrayList<Map<String, Object>> itemList = Resolve
							.getInstance().getList(mapXML, "item");
					if (itemList != null && itemList.size() > 0) {
						String isMine = getParse().isNull(
								itemList.get(0).get("IsMine"));
						if (isMine.equals("1")) {
							this.isMine = true;
						} else if (isMine.equals("2")) {
							this.isMine = false;
						}
					}
				}
			}
			break;
		/**
		 * 老师基本信息
		 */
		case 1<<15:
			// Fills the header from the first item: names longer than 8 characters are cut to 8
			// plus "...", e.g. a 10-character name shows its first 8 and then "..."; Sex "2" shows
			// the woman image and every other value the man image; an empty age hides its unit
			// label.
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			resultList = Resolve.getInstance().getList(mapXML, "result");
			if (resultList != null && resultList.size() > 0) {
				if (getParse().isNull(resultList.get(0).get("code"))
						.equals("200")) {
					baseItemList = Resolve.getInstance().getList(mapXML, "item");
					if (baseItemList != null && baseItemList.size() > 0) {
						
						String name = getParse().isNull(baseItemList.get(0).get("Name"));
						if (name.length()>8) {
							name = name.substring(0, 8);
							name += "...";
						}
						tv_name.setText(name);
						String creditLevel = getParse().isNull(baseItemList.get(0).get("CreditLevel"));
						
						tv_credit.setText(creditLevel);
						
						String sex = getParse().isNull(baseItemList.get(0).get("Sex"));
						if (sex.equals("1")) {
							iv_sex.setImageResource(R.drawable.man_img);
						} else if(sex.equals("2")){
							iv_sex.setImageResource(R.drawable.woman_img);
						} else {
							iv_sex.setImageResource(R.drawable.man_img);
						}
						String age = getParse().isNull(baseItemList.get(0).get("Age"));
						if (age.isEmpty()) {
							tv_old.setVisibility(View.GONE);
						}
						tv_age.setText(age);
						tv_school.setText(getParse().isNull(baseItemList.get(0).get("School")));
						//获取老师的电话号码
						mTelephone = getParse().isNull(baseItemList.get(0).get("Telephone"));
					}
				}
			}
			// The chain continues even when the base reply failed, so the relation, course, auth
			// and assess steps always follow.
			minetouserThread();
			selectTeacherCourseThread();
			break;
			/**
			 * 老师课蹲信息
			 */
		case 1<<12:
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			resultList = Resolve.getInstance().getList(mapXML, "result");
			if (resultList != null && resultList.size() > 0) {
				if (getParse().isNull(resultList.get(0).get("code"))
						.equals("200")) {
					courseItemList = Resolve.getInstance().getList(mapXML, "item");
				}
			}
			// The fragment is built even when courseItemList is null, then the auth query is
			// started.
			teacherTheCourseFragment = new HomeTeacherTheCourseFragment(
					courseItemList);
			selectTeacherRenzhenThread();
			break;
			/**
			 * 老师认证信息
			 */
		case 1<<12|1:
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			resultList = Resolve.getInstance().getList(mapXML, "result");
			ArrayList<Map<String, Object>> authList = null;
			if (resultList != null && resultList.size() > 0) {
				if (getParse().isNull(resultList.get(0).get("code"))
						.equals("200")) {
					authList = Resolve.getInstance().getList(mapXML, "item");
				}
			}
			// authList stays null on a missing result or a non-200 code, and the fragment receives
			// it as is.
			teacherAuthInfoFragment = new HomeTeacherAuthInfoFragment(
					authList);
			selectTeacherAssessThread();
			break;
			/**
			 * 老师评价信息
			 */
		case 1<<12|1<<1:
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			resultList = Resolve.getInstance().getList(mapXML, "result");
			ArrayList<Map<String, Object>> assessList = null;
			if (resultList != null && resultList.size() > 0) {
				if (getParse().isNull(resultList.get(0).get("code"))
						.equals("200")) {
					assessList = Resolve.getInstance().getList(mapXML, "item");
				}
			}
			// Last link of the chain: moldrl and currentFragment are set to the course tab before
			// the add, so later calls to addOrShowFragment hide it correctly.
			teacherAssessFragment = new HomeTeacherAssessFragment(assessList);
			//下面的Fragment从这个Activiy开始加载数据
			moldrl = rl_teacher_course;
			currentFragment = teacherTheCourseFragment;
			// commitAllowingStateLoss lets the add go through even if state was already saved; an
			// IllegalStateException is caught and ignored, leaving no fragment shown.
			try {
				getSupportFragmentManager().beginTransaction()
						.add(R.id.framelayoutTea, teacherTheCourseFragment)
						.commitAllowingStateLoss();
			} catch (IllegalStateException e) {
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected boolean isToken() {
		return true;
	}
	@Override
	protected boolean isUserMapNull() {
		return false;
	}
	@Override
	public void itemClick(View view, ArrayList<Map<String, Object>> list,
			int position) {
		// Only photo taps are handled; the viewer gets the whole list and the tapped position
		// under request code 4, and the transition is overridden right after starting it.
		Intent in;
		switch (view.getId()) {
		case R.id.iv_photo:
			in = new Intent(getApplicationContext(),
					ViewImgFragmentActivity01.class);
			in.putExtra("selectedList", list);
			in.putExtra("current", position);
			startActivityForResult(in, 4);
			this.overridePendingTransition(R.anim.up_in, R.anim.down_out);
			break;
		}
	}
	//对ListView滚动的监听
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The header is row 0. When it is first visible and its top has moved up by more than
		// ll_head's height, the tabs have reached the top and the floating copy is shown; e.g.
		// with ll_head 600px, a top of -620 shows it and -300 hides it.
		if (firstVisibleItem == 0) {
			View c = view.getChildAt(0);
			if (c != null) {
				if (Math.abs(c.getTop()) > ll_head.getHeight()) {
					ll_top_.setVisibility(View.VISIBLE);
				} else {
					ll_top_.setVisibility(View.GONE);
				}
			}
		} else {
			ll_top_.setVisibility(View.GONE);
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
	}
	/**
	 * 分享
	 */
	class MyAlertDialog extends AlertDialog.Builder {
		private LinearLayout ll_wechat;
		private LinearLayout ll_microblog;
		private LinearLayout ll_qq;
		
		public MyAlertDialog(Context context) {
			super(context);
		}
		public MyAlertDialog init() {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_show_share, null);
			ll_wechat = (LinearLayout) view.findViewById(R.id.ll_wechat);
			ll_microblog = (LinearLayout) view.findViewById(R.id.ll_microblog);
			ll_qq = (LinearLayout) view.findViewById(R.id.ll_qq);
			ll_wechat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String far = getParse().isNull(teacherInfoMap.get("Far"));
					String distance = getParse().parseFar(far);
					String targetUrl = getResources().getString(R.string.ip) + String.format("tran/index.html?Role=%s&UserId=%s&lng=%s","2",mteacehrId,distance);
					ShareSDKHelp shareSDKHelp = ShareSDKHelp.getInstance(mContext);
					UMImage img = new UMImage(mContext, R.drawable.ic_launcher);
					shareSDKHelp.directShare(SHARE_MEDIA.WEIXIN, "广晓哦", "为孩子找老师就上广晓哦", targetUrl, img);
				}
			});
			ll_microblog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String far = getParse().isNull(teacherInfoMap.get("Far"));
					String distance = getParse().parseFar(far);
					String targetUrl = getResources().getString(R.string.ip) + String.format("tran/index.html?Role=%s&UserId=%s&lng=%s","2",mteacehrId,distance);
					ShareSDKHelp shareSDKHelp = ShareSDKHelp.getInstance(mContext);
					UMImage img = new UMImage(mContext, R.drawable.ic_launcher);
					shareSDKHelp.directShare(SHARE_MEDIA.SINA, "广晓哦", "为孩子找老师就上广晓哦", targetUrl, img);
				}
			});
			ll_qq.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String far = getParse().isNull(teacherInfoMap.get("Far"));
					String distance = getParse().parseFar(far);
					String targetUrl = getResources().getString(R.string.ip) + String.format("tran/index.html?Role=%s&UserId=%s&lng=%s","2",mteacehrId,distance);
					ShareSDKHelp shareSDKHelp = ShareSDKHelp.getInstance(mContext);
					UMImage img = new UMImage(mContext, R.drawable.ic_launcher);
					shareSDKHelp.directShare(SHARE_MEDIA.QQ, "广晓哦", "为孩子找老师就上广晓哦", targetUrl, img);
				}
			});
			// Returning the builder lets the caller chain show() after init.
			setTitle(getString(R.string.share_zh)).setView(view).setCancelable(true);
			return this;
		}
	}
}
