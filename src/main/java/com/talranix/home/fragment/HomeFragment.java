/*
 * Runs a filterable home list: setViewData shows a progress dialog and starts background requests
 * for the first list page, the school-level strip, the user's authentication status and the city
 * list, and each reply comes back to handlerMessage under the number that was passed when its
 * GetDataThread was built. Picks cascade through the replies: a level loads its grades, a grade
 * loads its subjects, the city list resolves the shown city name to an id that loads its areas,
 * and an area loads its schools. All filter choices live in fields, and getDataThread turns them
 * into one query whose reply replaces mArrayList and is shown through a student or teacher adapter
 * chosen by MyApplication.isTeach. The two role buttons flip MyApplication.isTeach and call
 * initChoose, which clears every filter and reloads; pull-to-refresh and load-more resend the
 * current query and rely on isRefresh and isLoadMore being cleared when a reply or error ends the
 * layout's animation.
 */
package com.talranix.home.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.talranix.activity.LoginActivity;
import com.talranix.adapter.HomeGradeAdapter;
import com.talranix.adapter.HomeQuYuAdapter;
import com.talranix.adapter.HomeSchoolAdapter;
import com.talranix.adapter.HomeStudentAdapter;
import com.talranix.adapter.HomeSubjectAdapter;
import com.talranix.adapter.HomeTeacherAdapter;
import com.talranix.adapter.Home_h_lv_schoolLevelAdapter;
import com.talranix.application.MyApplication;
import com.talranix.base.BaseFragment;
import com.talranix.education.R;
import com.talranix.home.activity.Home_area_locationActivity;
import com.talranix.home.activity.Home_nearby_mapActivity;
import com.talranix.home.activity.Home_searchActivity;
import com.talranix.horizontallistview.HorizontalListView;
import com.talranix.my.student.activity.RealNameIActivity;
import com.talranix.my.teacher.activity.Teacher_zige_iden_Activity;
import com.talranix.push.PullToRefreshLayout;
import com.talranix.push.PullableListView;
import com.talranix.thread.GetDataThread;
import com.talranix.utils.KeyBoardUtils;
import com.talranix.utils.Resolve;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*
 * 教育首页
 */
public class HomeFragment extends BaseFragment implements
		PullToRefreshLayout.OnRefreshListener {

	/**
	 * Layout that hosts mListView; success paths end its refresh or load-more with 0 and error
	 * paths with 1, and only while the matching isRefresh or isLoadMore flag is set.
	 */
	private PullToRefreshLayout mRefreshLayout;
	/**
	 * Strip of school levels fed by the 4096 reply; the picked item is marked by putting
	 * "isSelect" into its map.
	 */
	private HorizontalListView horizontalListView;
	/**
	 * lv_left holds the grades of the picked level and lv_right the subjects of the picked grade;
	 * each list is marked through "isSelect" and tracked by moldGradePosition and
	 * moldSubjectPosition.
	 */
	private ListView lv_left;
	private ListView lv_right;
	/**
	 * lv_area holds the areas of the shown city and lv_school the schools of the picked area, read
	 * with the capitalised key "Id" where the level, grade and subject lists use "id".
	 */
	private ListView lv_area;
	private ListView lv_school;
	private RelativeLayout rl_search;
	/**
	 * Each of the four drop-down headers has a RelativeLayout to tap, a TextView and arrow that
	 * chooseChange recolours, a LinearLayout panel it shows or hides, and a bottom_bg LinearLayout
	 * whose tap closes the panels.
	 */
	private RelativeLayout rl_course_classify;
	private TextView tv_course_classify;
	private ImageView iv_course_classify_choosebar_down;
	private LinearLayout ll_course_classify;
	private LinearLayout ll_course_classify_bottom_bg;
	private RelativeLayout rl_zhineng_sort;
	private TextView tv_zhineng_sort;
	private ImageView iv_zhineng_sort_choosebar_down;
	private LinearLayout ll_zhineng_sort;
	private LinearLayout ll_zhineng_bottom_bg;
	private RelativeLayout rl_school_choose;
	private TextView tv_school_choose;
	private ImageView iv_school_choose_choosebar_down;
	private LinearLayout ll_school_choose;
	private LinearLayout ll_school_choose_bottom_bg;
	private RelativeLayout rl_choose;
	private TextView tv_choose;
	private ImageView iv_choose_choosebar_down;
	private LinearLayout ll_choose;
	private LinearLayout ll_choose_bottom_bg;
	private RelativeLayout rl_left_location;
	private RelativeLayout rl_right_nearby;
	private TextView tv_need_teach;
	private TextView tv_need_study;
	/**
	 * Result list inside mRefreshLayout; its adapter is swapped between the student and teacher
	 * adapters by setHomeAdapter.
	 */
	private PullableListView mListView;
	/**
	 * Shared result rows: refert empties this list in place and hands it to both adapters, and the
	 * 32768 reply clears it and adds the new items before it goes to setHomeAdapter.
	 */
	protected ArrayList<Map<String, Object>> mArrayList;
	private HomeStudentAdapter homeStudentAdapter;
	private HomeTeacherAdapter homeTeacherAdapter;
	/**
	 * Set by onRefresh or onLoadMore and cleared when the layout is told to finish; isLoadMore
	 * also stops getDataThread from emptying the list before the request.
	 */
	private boolean isRefresh;
	private boolean isLoadMore;
	private Home_h_lv_schoolLevelAdapter schoolLevelAdapter; // 水平滚动listview适配器
	private HomeGradeAdapter homeGradeAdapter; // 年级的适配器
	private HomeSubjectAdapter homeSubjectAdapter; // 科目的适配器
	private HomeQuYuAdapter homeQuYuAdapter; // 区域的适配器
	private HomeSchoolAdapter homeSchoolAdapter; // 某一个区域内的学校

	/**
	 * Current user from MyApplication; only its "sid" is read, as the UserId of the authentication
	 * query, and when it is null no query is sent.
	 */
	private Map<String, Object> user;

	private TextView tv_location; // 定位到的城市

	/**
	 * Level items from the 4096 reply, with item 0 marked selected there; the role buttons hand
	 * this same list back to schoolLevelAdapter.
	 */
	private ArrayList<Map<String, Object>> schoolItemList;

	/**
	 * City items from the reply to case 9; getGPSLocationCityId searches it by "Name", so it stays
	 * null and every lookup gives "" until a reply with code "200" arrives.
	 */
	private ArrayList<Map<String, Object>> mcityItemList;

	/**
	 * Written only from the city picker's result in onActivityResult; the city lookups in
	 * initChoose and case 9 use the text of tv_location instead.
	 */
	private String mcityId = "";
	/**
	 * One dialog shared by every request: it is shown before a batch and dismissed at the end of
	 * any handlerMessage call, so the first reply or error of a batch closes it.
	 */
	private ProgressDialog pd;

	@Override
	protected void init() {
		// isFrist is a field of BaseFragment; the "action_login_suc" filter registered here is
		// what handleReceiver checks to refetch the authentication status.
		setLayoutRes(R.layout.fragment_home);
		isFrist = true;
		// Built here because setViewData and initChoose call isShowing and show on it without a
		// null check.
		pd = new ProgressDialog(getActivity());
		String[] filter = { "action_login_suc" };
		registerReceiver(filter);
	}

	@Override
	protected void initView(View rootview) {
		// Created before any request is started, so refert and the 32768 reply always find a list
		// to clear.
		mArrayList = new ArrayList<Map<String, Object>>();
		mRefreshLayout = (PullToRefreshLayout) rootview
				.findViewById(R.id.refresh_view);
		horizontalListView = (HorizontalListView) rootview
				.findViewById(R.id.h_listview);
		lv_left = (ListView) rootview.findViewById(R.id.lv_left);
		lv_right = (ListView) rootview.findViewById(R.id.lv_right);
		lv_area = (ListView) rootview.findViewById(R.id.lv_area);
		lv_school = (ListView) rootview.findViewById(R.id.lv_school);
		tv_need_teach = (TextView) rootview.findViewById(R.id.tv_need_teach);
		tv_need_study = (TextView) rootview.findViewById(R.id.tv_need_study);
		rl_search = (RelativeLayout) rootview.findViewById(R.id.rl_search);
		rl_left_location = (RelativeLayout) rootview.findViewById(R.id.rl_left);
		tv_location = (TextView) rootview.findViewById(R.id.tv_location);
		rl_right_nearby = (RelativeLayout) rootview.findViewById(R.id.rl_right);
		mListView = (PullableListView) rootview
				.findViewById(R.id.content_view);

		rl_course_classify = (RelativeLayout) rootview
				.findViewById(R.id.rl_course_classify);
		tv_course_classify = (TextView) rootview
				.findViewById(R.id.tv_course_classify);
		iv_course_classify_choosebar_down = (ImageView) rootview
				.findViewById(R.id.iv_course_classify_choosebar_down);
		ll_course_classify = (LinearLayout) rootview
				.findViewById(R.id.course_classify);
		ll_course_classify_bottom_bg = (LinearLayout) rootview
				.findViewById(R.id.ll_course_classify_bottom_bg);

		rl_zhineng_sort = (RelativeLayout) rootview
				.findViewById(R.id.rl_zhineng_sort);
		tv_zhineng_sort = (TextView) rootview
				.findViewById(R.id.tv_zhineng_sort);
		iv_zhineng_sort_choosebar_down = (ImageView) rootview
				.findViewById(R.id.iv_zhineng_sort_choosebar_down);
		ll_zhineng_sort = (LinearLayout) rootview
				.findViewById(R.id.zhineng_sort);
		ll_zhineng_bottom_bg = (LinearLayout) rootview
				.findViewById(R.id.ll_zhineng_bottom_bg);

		rl_school_choose = (RelativeLayout) rootview
				.findViewById(R.id.rl_school_choose);
		tv_school_choose = (TextView) rootview
				.findViewById(R.id.tv_school_choose);
		iv_school_choose_choosebar_down = (ImageView) rootview
				.findViewById(R.id.iv_school_choose_choosebar_down);
		ll_school_choose = (LinearLayout) rootview
				.findViewById(R.id.school_choose);
		ll_school_choose_bottom_bg = (LinearLayout) rootview
				.findViewById(R.id.ll_school_choose_bottom_bg);

		rl_choose = (RelativeLayout) rootview.findViewById(R.id.rl_choose);
		tv_choose = (TextView) rootview.findViewById(R.id.tv_choose);
		iv_choose_choosebar_down = (ImageView) rootview
				.findViewById(R.id.iv_choose_choosebar_down);
		ll_choose = (LinearLayout) rootview.findViewById(R.id.choose);
		ll_choose_bottom_bg = (LinearLayout) rootview
				.findViewById(R.id.ll_choose_bottom_bg);

		// The sex, age, toggle and sort option views are declared further down with the filter
		// state they drive.
		rl_man = (RelativeLayout) rootview.findViewById(R.id.rl_sex_man);
		tv_man = (TextView) rootview.findViewById(R.id.tv_sex_man);
		rl_woman = (RelativeLayout) rootview.findViewById(R.id.rl_sex_woman);
		tv_woman = (TextView) rootview.findViewById(R.id.tv_sex_woman);
		rl_age_20_30 = (RelativeLayout) rootview.findViewById(R.id.rl_age_20_30);
		tv_age_20_30 = (TextView) rootview.findViewById(R.id.tv_age_20_30);
		rl_age_30_40 = (RelativeLayout) rootview.findViewById(R.id.rl_age_30_40);
		tv_age_30_40 = (TextView) rootview.findViewById(R.id.tv_age_30_40);
		rl_age_40_50 = (RelativeLayout) rootview.findViewById(R.id.rl_age_40_50);
		tv_age_40_50 = (TextView) rootview.findViewById(R.id.tv_age_40_50);
		rl_age_50_60 = (RelativeLayout) rootview.findViewById(R.id.rl_age_50_60);
		tv_age_50_60 = (TextView) rootview.findViewById(R.id.tv_age_50_60);
		ll_shangmen = (LinearLayout) rootview.findViewById(R.id.ll_shangmen);
		tv_shangmen = (TextView) rootview.findViewById(R.id.tv_shangmen);
		ll_zizhi = (LinearLayout) rootview.findViewById(R.id.ll_zizhi);
		tv_zizhi = (TextView) rootview.findViewById(R.id.tv_zizhi);

		ll_all = (LinearLayout) rootview.findViewById(R.id.ll_all);
		tv_all = (TextView) rootview.findViewById(R.id.tv_all);
		ll_address_near = (LinearLayout) rootview
				.findViewById(R.id.ll_address_near);
		tv_address_near = (TextView) rootview
				.findViewById(R.id.tv_address_near);
		ll_price_down = (LinearLayout) rootview.findViewById(R.id.ll_price_down);
		tv_price_down = (TextView) rootview.findViewById(R.id.tv_price_down);
		ll_price_up = (LinearLayout) rootview.findViewById(R.id.ll_price_up);
		tv_price_up = (TextView) rootview.findViewById(R.id.tv_price_up);
		ll_xinyong = (LinearLayout) rootview.findViewById(R.id.ll_xinyong);
		tv_xinyong = (TextView) rootview.findViewById(R.id.tv_xinyong);
	}

	@Override
	protected void setViewData() {
		// The shown city name is also the key that case 9 and initChoose look up in mcityItemList,
		// so it must match a "Name" from the city list to yield an id.
		tv_location.setText(MyApplication.mLocationCity); // 定位到的城市
		// A dialog still open from an earlier call is dismissed first, then shown again with the
		// loading text.
		if (pd.isShowing()) {
			pd.dismiss();
		}
		pd.setMessage("正在加载数据，请稍后...");
		pd.show();

		// The four requests run in parallel and their replies can arrive in any order; the first
		// one to reach handlerMessage dismisses the dialog.
		intentViewThread();
		getSchoolLevelThread();

		getFirstRenZhengInfoThread();

		// Areas cannot be requested yet because they need a city id; the 9 reply resolves the id
		// and chains the area request.
		getLocationCityThread(); // 根据GPS定位请求接口查询到城市然后找出所在城市的cityId
	}

	@Override
	protected void initEvent() {
		// Every tap goes to onClick, which branches on the view id; the list and strip item taps
		// get their own listeners below.
		tv_need_teach.setOnClickListener(this);
		tv_need_study.setOnClickListener(this);
		rl_search.setOnClickListener(this);
		rl_left_location.setOnClickListener(this);
		rl_right_nearby.setOnClickListener(this);
		rl_course_classify.setOnClickListener(this);
		rl_zhineng_sort.setOnClickListener(this);
		rl_school_choose.setOnClickListener(this);
		rl_choose.setOnClickListener(this);
		rl_man.setOnClickListener(this);
		rl_woman.setOnClickListener(this);
		rl_age_20_30.setOnClickListener(this);
		rl_age_30_40.setOnClickListener(this);
		rl_age_40_50.setOnClickListener(this);
		rl_age_50_60.setOnClickListener(this);
		ll_shangmen.setOnClickListener(this);
		ll_zizhi.setOnClickListener(this);

		// The panel containers are registered too, but onClick has no case for their ids, so a tap
		// on them changes no state.
		ll_course_classify.setOnClickListener(this);
		ll_zhineng_sort.setOnClickListener(this);
		ll_school_choose.setOnClickListener(this);
		ll_choose.setOnClickListener(this);
		ll_course_classify_bottom_bg.setOnClickListener(this);
		ll_zhineng_bottom_bg.setOnClickListener(this);
		ll_school_choose_bottom_bg.setOnClickListener(this);
		ll_choose_bottom_bg.setOnClickListener(this);

		ll_all.setOnClickListener(this);
		ll_address_near.setOnClickListener(this);
		ll_price_down.setOnClickListener(this);
		ll_price_up.setOnClickListener(this);
		ll_xinyong.setOnClickListener(this);

		// Pull and push gestures call onRefresh and onLoadMore.
		mRefreshLayout.setOnRefreshListener(this);

		horizontalListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A tap on the level already picked does nothing; a new level drops the
						// grade and subject picks, since both belong to the old level.
						if (position != moldSchoolPosition) {
							mGradeId = "";
							moldGradePosition = -1;
							mSubjectId = "";
							moldSubjectPosition = -1;
							Home_h_lv_schoolLevelAdapter adapter = (Home_h_lv_schoolLevelAdapter) parent
									.getAdapter();
							ArrayList<Map<String, Object>> list = adapter
									.getData();
							// The new item is marked before the old one is unmarked;
							// moldSchoolPosition starts at 0, matching the item that the 4096
							// reply marks.
							list.get(position).put("isSelect", true);
							list.get(moldSchoolPosition).put("isSelect", false);
							setSchoolLevelAdapter(list);

							moldSchoolPosition = position;

							// Level maps carry a lowercase "id"; the value is kept in mSchoolId
							// for the later grade request.
							mSchoolId = getParse().isNull(
									list.get(position).get("id"));
							// Grades for the new level are requested, and subjects are requested
							// with the grade id just cleared to "", so lv_right is reloaded for no
							// grade; the list query itself is not resent here.
							getSchoolGradeThread(mSchoolId);
							getGradeSubjectThread(mGradeId);
						}
					}
				});

		lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// moldGradePosition is -1 while no grade is picked, so the old item is unmarked
				// only when it is a real index.
				if (moldGradePosition != position) {
					mSubjectId = "";
					moldSubjectPosition = -1;
					HomeGradeAdapter adapter = (HomeGradeAdapter) parent
							.getAdapter();
					ArrayList<Map<String, Object>> list = adapter.getData();
					list.get(position).put("isSelect", true);
					if (moldGradePosition != -1) {
						list.get(moldGradePosition).put("isSelect", false);
					}
					setSchoolGradeAdapter(list);

					moldGradePosition = position;

					// The grade id is kept for getDataThread, and its subjects are requested at
					// once; the subject pick was cleared above because it belonged to the old
					// grade.
					mGradeId = getParse().isNull(list.get(position).get("id"));
					getGradeSubjectThread(mGradeId);
				}
			}
		});

		lv_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a subject is one of the taps that sends the list query; position 0 is
				// the "全部" entry added by the 4098 reply, whose empty id makes the query go out
				// with an empty Subject.
				if (moldSubjectPosition != position) {
					HomeSubjectAdapter adapter = (HomeSubjectAdapter) parent
							.getAdapter();
					ArrayList<Map<String, Object>> list = adapter.getData();
					list.get(position).put("isSelect", true);
					if (moldSubjectPosition != -1) {
						list.get(moldSubjectPosition).put("isSelect", false);
					}
					setGradeSubjectAdapter(list);

					moldSubjectPosition = position;
					mSubjectId = getParse().isNull(list.get(position).get("id"));

					// Passing null closes all four panels and leaves moldChoose null, so the next
					// header tap opens its panel.
					chooseChange(null); // 隐藏选项

					// Turns the held sex text into the query value: "男" gives "1", "女" gives "2",
					// and no pick gives "".
					String mSex = "";
					if (mChooseSexTxt.equals("男")) {
						mSex = "1";
					} else if (mChooseSexTxt.equals("女")) {
						mSex = "2";
					}

					String mShangMen = "";
					String mZiGe = "";
					if (isShangMen) { // 上门
						mShangMen = "1";
					}
					if (isZiZhi) { // 资格
						mZiGe = "1";
					}

					// The arguments map in order to EducationLevel, Subject, IntelligenceSort,
					// School, Sex, AgeMin, AgeMax, ShangMen, Qualification and SchoolArena.
					getDataThread(mGradeId, mSubjectId, zhiNeng, mQuYuSchoolId,
							mSex, mChooseMinAgeTxt, mChooseMaxAgeTxt, mShangMen,
							mZiGe, mQuYuId);

				}
			}
		});

		lv_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// moldQuYuPosition starts at 0 and each 4112 reply sets it back to 0 with item 0
				// selected, so the old item can be unmarked without the -1 guard the grade and
				// subject lists need.
				if (moldQuYuPosition != position) {
					// A new area drops the school pick, since the school list is about to be
					// replaced by the new area's schools.
					mQuYuSchoolId = ""; // 学校ID
					moldQuYuSchoolPosition = -1;
					HomeQuYuAdapter adapter = (HomeQuYuAdapter) parent
							.getAdapter();
					ArrayList<Map<String, Object>> list = adapter.getData();
					list.get(position).put("isSelect", true);

					list.get(moldQuYuPosition).put("isSelect", false);

					setQuYuAdapter(list);

					moldQuYuPosition = position;
					// Area maps carry a capital "Id"; picking the "全部" entry keeps mQuYuId at "".
					mQuYuId = getParse().isNull(list.get(position).get("Id"));

					// Only the school list is reloaded; the list query waits until a school is
					// picked.
					getSchoolThread(mQuYuId);
				}
			}
		});

		lv_school.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// moldQuYuSchoolPosition is -1 until a school is picked, which the guard below
				// checks before unmarking.
				if (moldQuYuSchoolPosition != position) {
					HomeSchoolAdapter adapter = (HomeSchoolAdapter) parent
							.getAdapter();
					ArrayList<Map<String, Object>> list = adapter.getData();
					list.get(position).put("isSelect", true);
					if (moldQuYuSchoolPosition != -1) {
						list.get(moldQuYuSchoolPosition).put("isSelect", false);
					}

					setSchoolAdapter(list);

					moldQuYuSchoolPosition = position;
					// Position 0 is the "全部" entry from the 4113 reply, so picking it sends an
					// empty School with the area id still set.
					mQuYuSchoolId = getParse().isNull(list.get(position).get("Id"));

					chooseChange(null); // 隐藏选项

					String mSex = ""; // 性别
					if (mChooseSexTxt.equals("男")) {
						mSex = "1";
					} else if (mChooseSexTxt.equals("女")) { // 女
						mSex = "2";
					}

					String mShangMen = "";
					String mZiGe = "";
					if (isShangMen) { // 上门
						mShangMen = "1";
					}
					if (isZiZhi) { // 资格
						mZiGe = "1";
					}

					getDataThread(mGradeId, mSubjectId, zhiNeng, mQuYuSchoolId,
							mSex, mChooseMinAgeTxt, mChooseMaxAgeTxt, mShangMen,
							mZiGe, mQuYuId);
				}
			}
		});

	}

	/**
	 * Header whose panel is open, or the last option or bottom view handed to chooseChange;
	 * compared by identity so a second tap on the same header closes it.
	 */
	private View moldChoose = null; // 当前展开的筛选菜单
	private String mSchoolId = ""; // 所选学段ID
	/**
	 * Starts at 0 because the 4096 reply marks item 0; grade and subject positions start at -1 for
	 * no pick.
	 */
	private int moldSchoolPosition = 0;
	private String mGradeId = ""; // 所选分类的年级ID
	private int moldGradePosition = -1;
	private String mSubjectId = ""; // 所选分类的科目ID
	private int moldSubjectPosition = -1;
	/**
	 * Records the sort row last tapped in onClick.
	 */
	private LinearLayout mchooseZhiNeng = null; // 当前菜单选择智能排序的ll
	private String mQuYuId = ""; // 定位到城市所在的区域ID
	private int moldQuYuPosition = 0;
	private String mQuYuSchoolId = ""; // 某一个区域内学校的ID
	private int moldQuYuSchoolPosition = -1;
	/**
	 * The view picked by chooseSex and its text, "男", "女" or "" when none, which the query
	 * builders turn into "1", "2" or "".
	 */
	private RelativeLayout mChooseSex = null;
	private String mChooseSexTxt = "";
	/**
	 * Age button picked by chooseAge; the min and max strings go straight into AgeMin and AgeMax
	 * and stay "" when no button is picked.
	 */
	private RelativeLayout mChooseAge = null;
	private String mChooseMinAgeTxt = "";
	private String mChooseMaxAgeTxt = "";
	/**
	 * Both toggles flip in onClick and are sent as "1" when on and "" when off.
	 */
	private boolean isShangMen = false;
	private boolean isZiZhi = false;
	
	/**
	 * 初始化筛选项数据
	 */
	private void initChoose(){
		// Puts every filter field back to its declared start value, then redraws the controls and
		// reloads, so switching roles leaves no filter from the other role in force.
		moldChoose = null;
		mSchoolId = "";
		moldSchoolPosition = 0;
		mGradeId = "";
		moldGradePosition = -1;
		mSubjectId = "";
		moldSubjectPosition = -1;
		mchooseZhiNeng = null;
		mQuYuId = "";
		moldQuYuPosition = 0;
		mQuYuSchoolId = "";
		moldQuYuSchoolPosition = -1;
		mChooseSex = null;
		mChooseSexTxt = "";
		mChooseAge = null;
		mChooseMinAgeTxt = "";
		mChooseMaxAgeTxt = "";
		isShangMen = false;
		isZiZhi = false;
		zhiNeng = "";
		
		// Because mChooseSex and mChooseAge were set to null above, chooseSex(null) and
		// chooseAge(null) compare null with null and take the clear branch, so no sex or age
		// button stays lit.
		chooseChange(null);
		chooseSex(null);
		chooseAge(null);
		
		// The toggles and all sort rows go back to the grey colour to match the cleared
		// isShangMen, isZiZhi and zhiNeng.
		tv_shangmen.setTextColor(getResources().getColor(
				R.color.home_999_color));
		tv_zizhi.setTextColor(getResources().getColor(R.color.home_999_color));
		tv_all.setTextColor(getResources().getColor(R.color.home_999_color));
		tv_address_near.setTextColor(getResources().getColor(
				R.color.home_999_color));
		tv_price_down.setTextColor(getResources().getColor(R.color.home_999_color));
		tv_price_up.setTextColor(getResources().getColor(R.color.home_999_color));
		tv_xinyong.setTextColor(getResources().getColor(R.color.home_999_color));
		
		if (pd.isShowing()) {
			pd.dismiss();
		}
		pd.setMessage("正在加载数据，请稍后...");
		pd.show();
		// Unfiltered query; the role is still read from MyApplication.isTeach inside
		// getDataThread, so a role switch made before this call takes effect.
		getDataThread("","","","","","","","","","");
		// The level reply selects level 0 and requests its grades, and mGradeId is "" at this
		// point, so subjects are fetched for no grade.
		getSchoolLevelThread();
		getGradeSubjectThread(mGradeId);
		
		// The city id comes from the shown name through mcityItemList; it is "" if the city list
		// has not arrived or no name matches, and the area request is still sent.
		String cityId = getGPSLocationCityId(getParse().isNull(tv_location.getText()));
		getLocationQuYuThread(cityId);
	}

	/**
	 * 根据身份调整年龄的筛选项
	 */
	private void ChangeAgeByRole(Boolean role) {
		// With true the four buttons read 4-8, 8-12, 12-16 and 16-20 and the fourth is shown; with
		// false it is hidden and the labels read 20-30 to 50-60. The labels match the min and max
		// that chooseAge sends for the same value of MyApplication.isTeach.
		if (role) {
			rl_age_50_60.setVisibility(View.VISIBLE);

			tv_age_20_30.setText("4-8");
			tv_age_30_40.setText("8-12");
			tv_age_40_50.setText("12-16");
			tv_age_50_60.setText("16-20");

		} else {
			rl_age_50_60.setVisibility(View.GONE);

			tv_age_20_30.setText("20-30");
			tv_age_30_40.setText("30-40");
			tv_age_40_50.setText("40-50");
			tv_age_50_60.setText("50-60");
		}
	}

	/**
	 * 根据身份调整筛选项
	 */
	private void ChangeChooseByRole(Boolean role) {
		// Hiding the row keeps isZiZhi as it is; the role buttons clear it through initChoose.
		if (role) {
			ll_zizhi.setVisibility(View.GONE);
		} else {
			ll_zizhi.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 根据用户角色调整智能排序选项
	 */
	private void ChangeZhiNengByRole(boolean role) {
		// Only the two price rows change; ll_all, ll_address_near and ll_xinyong stay visible for
		// either role.
		if (role) { // 教员
			ll_price_down.setVisibility(View.GONE);
			ll_price_up.setVisibility(View.GONE);
		} else {
			ll_price_down.setVisibility(View.VISIBLE);
			ll_price_up.setVisibility(View.VISIBLE);
		}
	}

	private LinearLayout ll_all; // 全部
	private TextView tv_all;
	/**
	 * Sort code sent as IntelligenceSort: ll_all sets "", ll_address_near "0", ll_price_down "1",
	 * ll_price_up "2" and ll_xinyong "3".
	 */
	private String zhiNeng = "";
	
	private LinearLayout ll_address_near; // 离我最近
	private TextView tv_address_near;

	private LinearLayout ll_price_down; // 价格最低
	private TextView tv_price_down;
	private LinearLayout ll_price_up; // 价格最高
	private TextView tv_price_up;
	private LinearLayout ll_xinyong; // 信用最高
	private TextView tv_xinyong;

	private RelativeLayout rl_man; // 性别男性
	private TextView tv_man;
	private RelativeLayout rl_woman; // 性别女性
	private TextView tv_woman;

	/**
	 * The field names keep the 20-60 ranges even when ChangeAgeByRole relabels the buttons;
	 * chooseAge decides the values sent from MyApplication.isTeach.
	 */
	private RelativeLayout rl_age_20_30; // 20-30
	private TextView tv_age_20_30;
	private RelativeLayout rl_age_30_40; // 30-40
	private TextView tv_age_30_40;
	private RelativeLayout rl_age_40_50; // 40-50
	private TextView tv_age_40_50;
	private RelativeLayout rl_age_50_60; // 50-60
	private TextView tv_age_50_60;

	private LinearLayout ll_shangmen; // 上门
	private TextView tv_shangmen;

	private LinearLayout ll_zizhi; // 资质
	private TextView tv_zizhi;

	/**
	 * Every call first closes all four panels and greys their headers, then acts on the given
	 * view: a header opens its panel, or closes it and returns with moldChoose null when it was
	 * already the open one. A sort row lights only its own text, and any other view, such as a
	 * bottom background or null, leaves everything closed. Tapping rl_zhineng_sort twice opens its
	 * panel and then closes it.
	 */
	private void chooseChange(View rl_view) {
		tv_course_classify.setTextColor(getResources().getColor(
				R.color.home_999_color));
		iv_course_classify_choosebar_down
				.setImageResource(R.drawable.choosebar_down_img);
		ll_course_classify.setVisibility(View.GONE);

		tv_zhineng_sort
				.setTextColor(getResources().getColor(R.color.home_999_color));
		iv_zhineng_sort_choosebar_down
				.setImageResource(R.drawable.choosebar_down_img);
		ll_zhineng_sort.setVisibility(View.GONE);

		tv_school_choose.setTextColor(getResources().getColor(
				R.color.home_999_color));
		iv_school_choose_choosebar_down
				.setImageResource(R.drawable.choosebar_down_img);
		ll_school_choose.setVisibility(View.GONE);

		tv_choose.setTextColor(getResources().getColor(R.color.home_999_color));
		iv_choose_choosebar_down
				.setImageResource(R.drawable.choosebar_down_img);
		ll_choose.setVisibility(View.GONE);

		// A null view skips every branch, so the panels stay closed and moldChoose becomes null
		// below.
		if (rl_view != null) {
			if (rl_view.getId() == R.id.rl_course_classify) {
				if (moldChoose == rl_course_classify) {
					tv_course_classify.setTextColor(getResources().getColor(
							R.color.home_999_color));
					iv_course_classify_choosebar_down
							.setImageResource(R.drawable.choosebar_down_img);
					ll_course_classify.setVisibility(View.GONE);
					moldChoose = null;
					return;
				} else {

					tv_course_classify.setTextColor(getResources().getColor(
							R.color.main_color));
					iv_course_classify_choosebar_down
							.setImageResource(R.drawable.choosebar_up_img);
					ll_course_classify.setVisibility(View.VISIBLE);

				}
			} else if (rl_view.getId() == R.id.rl_zhineng_sort) {
				if (moldChoose == rl_zhineng_sort) {
					tv_zhineng_sort.setTextColor(getResources().getColor(
							R.color.home_999_color));
					iv_zhineng_sort_choosebar_down
							.setImageResource(R.drawable.choosebar_down_img);
					ll_zhineng_sort.setVisibility(View.GONE);
					moldChoose = null;
					return;
				} else {
					tv_zhineng_sort.setTextColor(getResources().getColor(
							R.color.main_color));
					iv_zhineng_sort_choosebar_down
							.setImageResource(R.drawable.choosebar_up_img);
					ll_zhineng_sort.setVisibility(View.VISIBLE);
				}
			} else if (rl_view.getId() == R.id.rl_school_choose) {
				if (moldChoose == rl_school_choose) {
					tv_school_choose.setTextColor(getResources().getColor(
							R.color.home_999_color));
					iv_school_choose_choosebar_down
							.setImageResource(R.drawable.choosebar_down_img);
					ll_school_choose.setVisibility(View.GONE);
					moldChoose = null;
					return;
				} else {
					tv_school_choose.setTextColor(getResources().getColor(
							R.color.main_color));
					iv_school_choose_choosebar_down
							.setImageResource(R.drawable.choosebar_up_img);
					ll_school_choose.setVisibility(View.VISIBLE);
				}
			} else if (rl_view.getId() == R.id.rl_choose) {
				if (moldChoose == rl_choose) {
					tv_choose.setTextColor(getResources().getColor(
							R.color.home_999_color));
					iv_choose_choosebar_down
							.setImageResource(R.drawable.choosebar_down_img);
					ll_choose.setVisibility(View.GONE);
					moldChoose = null;
					return;
				} else {
					tv_choose.setTextColor(getResources().getColor(
							R.color.main_color));
					iv_choose_choosebar_down
							.setImageResource(R.drawable.choosebar_up_img);
					ll_choose.setVisibility(View.VISIBLE);
				}
			} else if (rl_view.getId() == R.id.ll_all) { // 全部
				tv_all.setTextColor(getResources().getColor(
						R.color.home_999_color));
				tv_address_near.setTextColor(getResources().getColor(
						R.color.home_999_color));
				tv_price_down.setTextColor(getResources().getColor(
						R.color.home_999_color));
				tv_price_up.setTextColor(getResources().getColor(
						R.color.home_999_color));
				tv_xinyong.setTextColor(getResources().getColor(
						R.color.home_999_color));

				tv_all.setTextColor(getResources().getColor(R.color.main_color));
			} else if (rl_view.getId() == R.id.ll_address_near) { // 离我最近
				tv_all.setTextColor(getResources().getColor(
						R.color.home_999_color));
				tv_address_near.setTextColor(getResources().getColor(
						R.color.home_999_color));
				tv_price_down.setTextColor(getResources().getColor(
						R.color.home_999_color));
				tv_price_up.setTextColor(getResources().getColor(
						R.color.home_999_color));
				tv_xinyong.setTextColor(getResources().getColor(
						R.color.home_999_color));

				tv_address_near.setTextColor(getResources().getColor(
						R.color.main_color));
			} else if (rl_view.getId() == R.id.ll_price_down) { // 价格最低
				tv_all.setTextColor(getResources().getColor(
						R.color.home_999_color));
				tv_address_near.setTextColor(getResources().getColor(
						R.color.home_999_color));
				tv_price_down.setTextColor(getResources().getColor(
						R.color.home_999_color));
				tv_price_up.setTextColor(getResources().getColor(
						R.color.home_999_color));
				tv_xinyong.setTextColor(getResources().getColor(
						R.color.home_999_color));

				tv_price_down.setTextColor(getResources().getColor(
						R.color.main_color));
			} else if (rl_view.getId() == R.id.ll_price_up) { // 价格最高
				tv_all.setTextColor(getResources().getColor(
						R.color.home_999_color));
				tv_address_near.setTextColor(getResources().getColor(
						R.color.home_999_color));
				tv_price_down.setTextColor(getResources().getColor(
						R.color.home_999_color));
				tv_price_up.setTextColor(getResources().getColor(
						R.color.home_999_color));
				tv_xinyong.setTextColor(getResources().getColor(
						R.color.home_999_color));

				tv_price_up.setTextColor(getResources().getColor(
						R.color.main_color));
			} else if (rl_view.getId() == R.id.ll_xinyong) { // 信用最高
				tv_all.setTextColor(getResources().getColor(
						R.color.home_999_color));
				tv_address_near.setTextColor(getResources().getColor(
						R.color.home_999_color));
				tv_price_down.setTextColor(getResources().getColor(
						R.color.home_999_color));
				tv_price_up.setTextColor(getResources().getColor(
						R.color.home_999_color));
				tv_xinyong.setTextColor(getResources().getColor(
						R.color.home_999_color));

				tv_xinyong.setTextColor(getResources().getColor(
						R.color.main_color));
			}

		}

		// Reached for every case except closing an open header, so after a sort pick moldChoose
		// holds the sort row and the next header tap opens its panel.
		moldChoose = rl_view;
	}

	/**
	 * 选择性别
	 */
	private void chooseSex(RelativeLayout rl_view) {
		// Both buttons are drawn unpicked first, and then at most one is lit again.
		rl_man.setBackgroundResource(R.drawable.no_choose_bt);
		rl_woman.setBackgroundResource(R.drawable.no_choose_bt);

		tv_man.setTextColor(getResources().getColor(R.color.home_999_color));
		tv_woman.setTextColor(getResources().getColor(R.color.home_999_color));

		// Identity comparison makes a second tap a toggle: tapping rl_man gives "男", and tapping
		// it again clears to "". When called with null while a button is held, the else branch
		// only nulls mChooseSex and leaves the text alone, so callers that pass null clear
		// mChooseSexTxt first, as initChoose does.
		if (rl_view == mChooseSex) {
			mChooseSex = null;
			mChooseSexTxt = "";
		} else {

			if (rl_view == rl_man) {
				rl_man.setBackgroundResource(R.drawable.bt_border_red_10dp);
				tv_man.setTextColor(getResources().getColor(R.color.main_color));
				mChooseSexTxt = "男";
			} else if (rl_view == rl_woman) {
				rl_woman.setBackgroundResource(R.drawable.bt_border_red_10dp);
				tv_woman.setTextColor(getResources()
						.getColor(R.color.main_color));
				mChooseSexTxt = "女";
			}

			mChooseSex = rl_view;
		}
	}

	/**
	 * 选择年龄
	 */
	private void chooseAge(RelativeLayout rl_view) {
		// All four age buttons are drawn unpicked first, so at most one is lit when the method
		// returns.
		rl_age_20_30.setBackgroundResource(R.drawable.no_choose_bt);
		tv_age_20_30.setTextColor(getResources().getColor(
				R.color.home_999_color));
		rl_age_30_40.setBackgroundResource(R.drawable.no_choose_bt);
		tv_age_30_40.setTextColor(getResources().getColor(
				R.color.home_999_color));
		rl_age_40_50.setBackgroundResource(R.drawable.no_choose_bt);
		tv_age_40_50.setTextColor(getResources().getColor(
				R.color.home_999_color));
		rl_age_50_60.setBackgroundResource(R.drawable.no_choose_bt);
		tv_age_50_60.setTextColor(getResources().getColor(
				R.color.home_999_color));

		// A second tap on the same button clears both bounds to "", which sends no age range.
		if (rl_view == mChooseAge) {
			mChooseAge = null;

			mChooseMinAgeTxt = "";
			mChooseMaxAgeTxt = "";
		} else {
			// The bounds depend on MyApplication.isTeach at tap time: with it true, rl_age_30_40
			// sends AgeMin "8" and AgeMax "12"; with it false the same button sends "30" and "40".
			if (rl_view == rl_age_20_30) {
				rl_age_20_30.setBackgroundResource(R.drawable.bt_border_red_10dp);
				tv_age_20_30.setTextColor(getResources().getColor(
						R.color.main_color));

				if (MyApplication.isTeach) { // 教员
					mChooseMinAgeTxt = "4";
					mChooseMaxAgeTxt = "8";
				} else {
					mChooseMinAgeTxt = "20";
					mChooseMaxAgeTxt = "30";
				}
			} else if (rl_view == rl_age_30_40) {
				rl_age_30_40.setBackgroundResource(R.drawable.bt_border_red_10dp);
				tv_age_30_40.setTextColor(getResources().getColor(
						R.color.main_color));

				if (MyApplication.isTeach) { // 教员
					mChooseMinAgeTxt = "8";
					mChooseMaxAgeTxt = "12";
				} else {
					mChooseMinAgeTxt = "30";
					mChooseMaxAgeTxt = "40";
				}
			} else if (rl_view == rl_age_40_50) {
				rl_age_40_50.setBackgroundResource(R.drawable.bt_border_red_10dp);
				tv_age_40_50.setTextColor(getResources().getColor(
						R.color.main_color));

				if (MyApplication.isTeach) { // 教员
					mChooseMinAgeTxt = "12";
					mChooseMaxAgeTxt = "16";
				} else {
					mChooseMinAgeTxt = "40";
					mChooseMaxAgeTxt = "50";
				}
			} else if (rl_view == rl_age_50_60) {
				rl_age_50_60.setBackgroundResource(R.drawable.bt_border_red_10dp);
				tv_age_50_60.setTextColor(getResources().getColor(
						R.color.main_color));

				if (MyApplication.isTeach) { // 教员
					mChooseMinAgeTxt = "16";
					mChooseMaxAgeTxt = "20";
				} else {
					mChooseMinAgeTxt = "50";
					mChooseMaxAgeTxt = "60";
				}
			}

			mChooseAge = rl_view;
		}
	}

	@Override
	public void onClick(View v) {
		// These query values come from the state before this click, which is correct because each
		// case that sends a query changes only the sort code or the panels, not sex or the
		// toggles.
		String mSex = "";
		if (mChooseSexTxt.equals("男")) {
			mSex = "1";
		} else if (mChooseSexTxt.equals("女")) { // 女
			mSex = "2";
		}

		String mShangMen = "";
		String mZiGe = "";
		if (isShangMen) { // 上门
			mShangMen = "1";
		}
		if (isZiZhi) { // 资格
			mZiGe = "1";
		}
		switch (v.getId()) {

		// Request code 1 is the one onActivityResult checks to read the picked city.
		case R.id.rl_left:
			Intent cityIntent = new Intent(getActivity().getApplicationContext(),
					Home_area_locationActivity.class);
			startActivityForResult(cityIntent, 1);
			break;
		case R.id.tv_need_teach:
			// A user who is not logged in is sent to the login screen and nothing else changes.
			if(!isLogin()){
				utils.showToast(getActivity().getApplicationContext(), "请先登录");
				Intent loginIntent = new Intent(getActivity()
						.getApplicationContext(), LoginActivity.class);
				startActivity(loginIntent);
				return;
			}
			// Acts only when the role is not yet switched, and branches on the three status
			// strings stored by the 4386 reply. With realnameA "1", zizhiA "2" and teacherA "1",
			// the first three tests fail, the fourth passes on teacherA "1", and the inner test
			// passes on realnameA "1" with teacherA "1", so the role is switched.
			if (!MyApplication.isTeach) {
				if (MyApplication.realnameA.equals("2")) { // 实名认证未通过
					utils.showToast(getActivity(), "实名认证未通过");
					Intent itent = new Intent(getActivity()
							.getApplicationContext(), RealNameIActivity.class);
					itent.putExtra("isHome", true);
					startActivity(itent);

				} else if ((MyApplication.realnameA.equals("1")
						|| MyApplication.realnameA.equals("0"))
						&& MyApplication.zizhiA.equals("2")
						&& MyApplication.teacherA.equals("2")) { // 资质和资格认证都未通过
					utils.showToast(getActivity(), "资质认证未通过");
					Intent itent = new Intent(getActivity()
							.getApplicationContext(),
							Teacher_zige_iden_Activity.class);
					startActivity(itent);

				} else if (MyApplication.realnameA.equals("0")) {
					utils.showToast(getActivity(), "实名认证待审核中");
				} else if (MyApplication.zizhiA.equals("1")
						|| MyApplication.zizhiA.equals("0")
						|| MyApplication.teacherA.equals("1")
						|| MyApplication.teacherA.equals("0")) {
					if ((MyApplication.realnameA.equals("1") && MyApplication.zizhiA
							.equals("1"))
							|| (MyApplication.realnameA.equals("1") && MyApplication.teacherA
									.equals("1"))) {
						tv_need_teach.setTextColor(getResources().getColor(
								R.color.main_color));
						tv_need_teach
								.setBackgroundResource(R.drawable.tv_white_home_title);
						tv_need_study.setTextColor(getResources().getColor(
								R.color.white));
						tv_need_study
								.setBackgroundResource(R.drawable.tv_red_home_title);
						// The role flag is set before initChoose, so its reload is sent with Role
						// "2" and shown through setHomeAdapter's student adapter.
						MyApplication.isTeach = true;
						if (schoolItemList != null && schoolItemList.size() > 0) {
							schoolItemList.get(0).get("isSelect");
							schoolLevelAdapter.setData(schoolItemList);
						}
						chooseChange(null); // 隐藏选项
						initChoose();
					} else {
						utils.showToast(getActivity(), "资格认证待审核中");
					}
				}

			}

			break;
		case R.id.tv_need_study:
			// Switching back needs no status check; it only runs when the flag is set, so a tap on
			// the button already in force does nothing.
			if (MyApplication.isTeach) {
				tv_need_study.setTextColor(getResources().getColor(
						R.color.main_color));
				tv_need_study
						.setBackgroundResource(R.drawable.tv_white_home_title);
				tv_need_teach.setTextColor(getResources().getColor(
						R.color.white));
				tv_need_teach
						.setBackgroundResource(R.drawable.tv_red_home_title);
				// The flag is cleared before initChoose so the reload and the later age mapping
				// use the other role's values.
				MyApplication.isTeach = false;
				initChoose();
				if (schoolItemList != null && schoolItemList.size() > 0) {
					schoolItemList.get(0).get("isSelect");
					schoolLevelAdapter.setData(schoolItemList);
				}
				
				chooseChange(null); // 隐藏选项

			}
			break;
		case R.id.rl_right:
			Intent intent = new Intent(getActivity().getApplicationContext(),
					Home_nearby_mapActivity.class);
			startActivity(intent);
			break;

		// Each sort row runs a query at once with the new sort code and the other filters as they
		// stand.
		case R.id.ll_all: // 全部
			chooseChange(ll_all);
			mchooseZhiNeng = ll_all;
			zhiNeng = "";

			getDataThread(mGradeId, mSubjectId, zhiNeng, mQuYuSchoolId, mSex,
					mChooseMinAgeTxt, mChooseMaxAgeTxt, mShangMen, mZiGe,
					mQuYuId);
			break;

		case R.id.rl_search: // 搜索
			Intent searchIntent = new Intent(getActivity().getApplicationContext(),
					Home_searchActivity.class);
			startActivity(searchIntent);
			break;
		case R.id.rl_course_classify:
			chooseChange(rl_course_classify);
			break;

		// The price rows are hidden or shown after the panel opens, so the panel always matches
		// the current role.
		case R.id.rl_zhineng_sort:
			chooseChange(rl_zhineng_sort);
			ChangeZhiNengByRole(MyApplication.isTeach);
			break;
		case R.id.rl_school_choose:
			chooseChange(rl_school_choose);

			break;

		case R.id.rl_choose:
			// Labels and the ll_zizhi row are set for the current role before the panel opens, so
			// a role switch made since the last opening is reflected.
			ChangeAgeByRole(MyApplication.isTeach);
			ChangeChooseByRole(MyApplication.isTeach);
			chooseChange(rl_choose);
			break;

		// Like the sex and age buttons, the toggles only change state; the query is sent when
		// ll_choose_bottom_bg is tapped.
		case R.id.ll_shangmen:
			if (isShangMen) { // 取消选中
				tv_shangmen
						.setTextColor(getResources().getColor(R.color.home_999_color));
				isShangMen = false;
			} else {
				tv_shangmen
						.setTextColor(getResources().getColor(R.color.main_color));
				isShangMen = true;
			}
			break;
		case R.id.rl_sex_man: // 男性
			chooseSex(rl_man);

			break;
		case R.id.rl_sex_woman: // 女性
			chooseSex(rl_woman);
			break;

		case R.id.rl_age_20_30: // 20-30(或者4-8)
			chooseAge(rl_age_20_30);

			break;
		case R.id.rl_age_30_40: // 30-40(或者8-12)
			chooseAge(rl_age_30_40);
			break;
		case R.id.rl_age_40_50: // 40-50(或者12-16)
			chooseAge(rl_age_40_50);
			break;
		case R.id.rl_age_50_60: // 50-60(或者16-20)
			chooseAge(rl_age_50_60);
			break;

		case R.id.ll_zizhi: // 选择是否能提供资质
			if (isZiZhi) {
				tv_zizhi.setTextColor(getResources().getColor(R.color.home_999_color));
				isZiZhi = false;
			} else {
				tv_zizhi.setTextColor(getResources().getColor(R.color.main_color));
				isZiZhi = true;
			}
			break;
		// Closing this panel is what sends the sex, age and toggle choices made inside it,
		// together with the current category, school, area and sort.
		case R.id.ll_choose_bottom_bg:
			chooseChange(ll_choose_bottom_bg);

			getDataThread(mGradeId, mSubjectId, zhiNeng, mQuYuSchoolId, mSex,
					mChooseMinAgeTxt, mChooseMaxAgeTxt, mShangMen, mZiGe,
					mQuYuId);
			break;

		// The other two bottom backgrounds only close the panels, since their choices are sent by
		// the list taps themselves.
		case R.id.ll_course_classify_bottom_bg:
			chooseChange(ll_course_classify_bottom_bg);
			break;

		case R.id.ll_school_choose_bottom_bg:
			chooseChange(ll_school_choose_bottom_bg);
			break;

		case R.id.ll_address_near: // 离我最近
			chooseChange(ll_address_near);
			mchooseZhiNeng = ll_address_near;
			zhiNeng = "0";

			getDataThread(mGradeId, mSubjectId, zhiNeng, mQuYuSchoolId, mSex,
					mChooseMinAgeTxt, mChooseMaxAgeTxt, mShangMen, mZiGe,
					mQuYuId);
			break;
		case R.id.ll_price_down: // 价格最低
			chooseChange(ll_price_down);
			mchooseZhiNeng = ll_price_down;
			zhiNeng = "1";

			getDataThread(mGradeId, mSubjectId, zhiNeng, mQuYuSchoolId, mSex,
					mChooseMinAgeTxt, mChooseMaxAgeTxt, mShangMen, mZiGe,
					mQuYuId);
			break;
		case R.id.ll_price_up: // 价格最高
			chooseChange(ll_price_up);
			mchooseZhiNeng = ll_price_up;
			zhiNeng = "2";

			getDataThread(mGradeId, mSubjectId, zhiNeng, mQuYuSchoolId, mSex,
					mChooseMinAgeTxt, mChooseMaxAgeTxt, mShangMen, mZiGe,
					mQuYuId);
			break;
		case R.id.ll_xinyong: // 信用最高
			chooseChange(ll_xinyong);
			mchooseZhiNeng = ll_xinyong;
			zhiNeng = "3";

			getDataThread(mGradeId, mSubjectId, zhiNeng, mQuYuSchoolId, mSex,
					mChooseMinAgeTxt, mChooseMaxAgeTxt, mShangMen, mZiGe,
					mQuYuId);
			break;
		case R.id.ll_zhineng_bottom_bg:
			chooseChange(ll_zhineng_bottom_bg);
			break;

		}
	}

	/**
	 * 首次加载首页列表
	 */
	private void intentViewThread() {
		// First-page query with every filter empty and Role fixed at "1"; only the coordinates are
		// filled, and both stay "" while MyApplication.mLatLonPoint is null.
		LatLonPoint mLatLonPoint = MyApplication.mLatLonPoint;
		String mLat = "";
		String mLon = "";

		if (mLatLonPoint != null) {
			mLat = String.valueOf(mLatLonPoint.getLatitude());
			mLon = String.valueOf(mLatLonPoint.getLongitude());
		}

		String BusinessType = "Home";
		String Role = "1";
		String EducationLevel = "";
		String Subject = "";
		String IntelligenceSort = "";
		String School = "";
		String Sex = "";
		String AgeMin = "";
		String AgeMax = "";
		String ShangMen = "";
		String Qualification = "";

		// JingDu takes the longitude and WeiDu the latitude.
		String JingDu = mLon;
		String WeiDu = mLat;
		String SchoolArena = "";

		String uri = String
				.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=%s&Role=%s&EducationLevel=%s&Subject=%s&IntelligenceSort=%s&School=%s&Sex=%s&AgeMin=%s&AgeMax=%s&ShangMen=%s&Qualification=%s&JingDu=%s&WeiDu=%s&SchoolArena=%s",
						BusinessType, Role, EducationLevel, Subject,
						IntelligenceSort, School, Sex, AgeMin, AgeMax, ShangMen,
						Qualification, JingDu, WeiDu, SchoolArena);
		// Uses the same number as getDataThread, so this reply is also handled by the 32768 case;
		// unlike getDataThread it does not empty the list first.
		GetDataThread intentThread = new GetDataThread(getActivity()
				.getApplicationContext(), uri, handler, 32768,
				39321, 39320);
		intentThread.start();
	}

	/**
	 * 区域-->根据-->城市
	 */
	private void getLocationQuYuThread(String mcityId) {
		// FilterType "2" with the city id; an unresolved city sends an empty FilterId.
		String BusinessType = "SchoolFilter";
		String FilterType = "2"; // 1-->查询城市，2-->根据cityId查询当前城市的行政区Id查找效率，3-->根据地区Id查找到学校
		String FilterId = mcityId; // 对应CityId

		String uri = String
				.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=%s&FilterType=%s&FilterId=%s",
						BusinessType, FilterType, FilterId);

		GetDataThread getLocationQuYuThread = new GetDataThread(
				getActivity().getApplicationContext(), uri, handler,
				4112,
				39321, 39320);
		getLocationQuYuThread.start();
	}

	/**
	 * 学校
	 */
	private void getSchoolThread(String quYuId) {
		// FilterType "3" with the area id; an empty id, as from the "全部" area, sends an empty
		// FilterId.
		String BusinessType = "SchoolFilter";
		String FilterType = "3"; // 1-->查询城市，2-->根据cityId查询当前城市的行政区Id查找效率，3-->根据地区Id查找到学校
		String FilterId = quYuId; // 对应区域Id
		String Role;
		if (MyApplication.isTeach) {
			Role = "2";
		} else {
			Role = "1";
		}

		String uri = String
				.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=%s&FilterType=%s&FilterId=%s",
						BusinessType, FilterType, FilterId);
		// Role is appended after formatting, giving a tail such as "&FilterId=&Role=2" for the
		// "全部" area when MyApplication.isTeach is true.
		uri = uri + "&Role=" + Role;
		GetDataThread getSchoolThread = new GetDataThread(getActivity()
				.getApplicationContext(), uri, handler,
				4113, 39321,
				39320);
		getSchoolThread.start();
	}
	
	
	/**
	 * 清空列表数据
	 */
	public void refert(){
		// Empties the shared list in place and hands it to whichever adapters exist, so the
		// visible list goes blank while a new query is in flight.
		if (mArrayList == null) {
			mArrayList = new ArrayList<Map<String, Object>>();
		}
		mArrayList.clear();
		if (homeStudentAdapter != null) {
			homeStudentAdapter.setData(mArrayList);
		}
		if (homeTeacherAdapter != null) {
			homeTeacherAdapter.setData(mArrayList);
		}
	}

	/**
	 * 查询列表
	 */
	private void getDataThread(String gradeId, String subjectId,
							   String intelligenceSort, String quYuSchoolId, String sex,
							   String chooseMinAgeTxt, String chooseMaxAgeTxt,
							   String mShangMen, String mZiGe, String quYuId) {
		// Refresh and filter changes blank the list first; load-more keeps the rows until the
		// reply arrives. The query carries no paging value, and the 32768 reply replaces the list
		// rather than adding to it.
		if (!isLoadMore) {
			refert();
		}
		LatLonPoint mLatLonPoint = MyApplication.mLatLonPoint;
		String mLat = "";
		String mLon = "";

		if (mLatLonPoint != null) {
			mLat = String.valueOf(mLatLonPoint.getLatitude());
			mLon = String.valueOf(mLatLonPoint.getLongitude());
		}

		String BusinessType = "Home";
		String Role = "1";
		String EducationLevel = gradeId;
		String Subject = subjectId;
		String IntelligenceSort = intelligenceSort;
		String School = quYuSchoolId;
		String Sex = sex;
		String AgeMin = chooseMinAgeTxt;
		String AgeMax = chooseMaxAgeTxt;
		String ShangMen = mShangMen;
		String Qualification = mZiGe;

		String JingDu = mLon;
		String WeiDu = mLat;
		String SchoolArena = quYuId;

		String uri;
		// The role is the only difference between the two branches: "2" when MyApplication.isTeach
		// is true and "1" otherwise.
		if (MyApplication.isTeach) { // 教员
			Role = "2";
			uri = String
					.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=%s&Role=%s&EducationLevel=%s&Subject=%s&IntelligenceSort=%s&School=%s&Sex=%s&AgeMin=%s&AgeMax=%s&ShangMen=%s&Qualification=%s&JingDu=%s&WeiDu=%s&SchoolArena=%s",
							BusinessType, Role, EducationLevel, Subject,
							IntelligenceSort, School, Sex, AgeMin, AgeMax,
							ShangMen, Qualification, JingDu, WeiDu, SchoolArena);
		}else{
			uri = String
					.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=%s&Role=%s&EducationLevel=%s&Subject=%s&IntelligenceSort=%s&School=%s&Sex=%s&AgeMin=%s&AgeMax=%s&ShangMen=%s&Qualification=%s&JingDu=%s&WeiDu=%s&SchoolArena=%s",
							BusinessType, Role, EducationLevel, Subject,
							IntelligenceSort, School, Sex, AgeMin, AgeMax, ShangMen,
							Qualification, JingDu, WeiDu, SchoolArena);
		}
		GetDataThread intentThread = new GetDataThread(getActivity()
				.getApplicationContext(), uri, handler, 32768,
				39321, 39320);
		intentThread.start();
	}

	/**
	 * 查询用户的认证信息
	 */
	private void getFirstRenZhengInfoThread() {
		// Reads the user again on each call, so after a login broadcast the new user's sid is
		// used; with no user, the stored authentication strings keep their earlier values.
		user = ((MyApplication) getActivity().getApplication()).getCurrentUser();
		if (user != null) {
			String sid = getParse().isNull(user.get("sid"));
			String BusinessType = "UserQueryAuthenticationInfo";
			String userId = sid;

			String uri = String
					.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=%s&UserId=%s",
							BusinessType, userId);
			GetDataThread renZhengInfoThread = new GetDataThread(
					getActivity(), uri, handler,
					4386,
					39321, 39320);
			renZhengInfoThread.start();
		}
	}

	@Override
	protected void getData() {

	}

	@Override
	protected void handlerMessage(Message msg) {
		// Every reply case first requires a "result" entry whose first "code" is "200" before it
		// reads the "item" list; the other codes are ignored without a message, except in the
		// 32768 case.
		switch (msg.what) {
		case 39320: // 数据异常
			utils.showToast(getActivity().getApplicationContext(),
					getString(R.string.data_exception_zh));

			// Both error cases end any pending refresh or load-more with 1 and clear its flag, so
			// the next gesture can start.
			if (isRefresh) {
				mRefreshLayout.refreshFinish(1);
				isRefresh = false;
			}
			if (isLoadMore) {
				mRefreshLayout.loadmoreFinish(1);
				isLoadMore = false;
			}
			break;
		case 39321: // 网络异常
			utils.showToast(getActivity().getApplicationContext(),
					getString(R.string.network_exception));
			if (isRefresh) {
				mRefreshLayout.refreshFinish(1);
				isRefresh = false;
			}
			if (isLoadMore) {
				mRefreshLayout.loadmoreFinish(1);
				isLoadMore = false;
			}
			break;

		// The city list is stored only on code "200", but the area request below runs either way,
		// with "" as the id when no list is held.
		case 9: // 城市列表，找出定位城市后查询其区域
			@SuppressWarnings("unchecked")
			Map<String, Map<String, Object>> cityXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> cityResult = Resolve.getInstance()
					.getList(cityXML, "result");
			if (cityResult != null && cityResult.size() > 0) {
				if (getParse().isNull(cityResult.get(0).get("code"))
						.equals("200")) {
					mcityItemList = Resolve
							.getInstance().getList(cityXML, "item");
				}
			}
			// The lookup uses the text of tv_location, which may already hold a name from the city
			// picker.
			String city = getParse().isNull(tv_location.getText());
			String cityId = getGPSLocationCityId(city);
			
			getLocationQuYuThread(cityId); // 根据CityId请求接口，返回当前所在的所有区域
			break;
		// Level 0 is marked and its grades requested, so the strip and lv_left start filled; an
		// empty level list requests nothing but still clears the strip.
		case 4096: // 学段
			@SuppressWarnings("unchecked")
			Map<String, Map<String, Object>> levelXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> levelResult = Resolve.getInstance()
					.getList(levelXML, "result");
			if (levelResult != null && levelResult.size() > 0) {
				if (getParse().isNull(levelResult.get(0).get("code"))
						.equals("200")) {
					schoolItemList = Resolve
							.getInstance().getList(levelXML, "item");
					if (schoolItemList.size() > 0) {
						schoolItemList.get(0).put("isSelect", true);
						String id = getParse().isNull(schoolItemList.get(0).get("id"));
						getSchoolGradeThread(id);
						mSchoolId = id;
					}
					setSchoolLevelAdapter(schoolItemList);
				}
			}
			break;
		// Grades get no "全部" entry, unlike subjects, areas and schools, so a grade filter can only
		// be cleared by changing the level or the role.
		case 4097: // 某一个学校年级
			@SuppressWarnings("unchecked")
			Map<String, Map<String, Object>> gradeXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> gradeResult = Resolve.getInstance()
					.getList(gradeXML, "result");
			if (gradeResult != null && gradeResult.size() > 0) {
				if (getParse().isNull(gradeResult.get(0).get("code"))
						.equals("200")) {
					ArrayList<Map<String, Object>> gradeList = Resolve
							.getInstance().getList(gradeXML, "item");
					setSchoolGradeAdapter(gradeList);
				}
			}
			break;
		// The "全部" entry is put at index 0 with an empty id and no "isSelect" key, so subject
		// positions from the server shift up by one.
		case 4098: // 年级下的科目
			@SuppressWarnings("unchecked")
			Map<String, Map<String, Object>> subjectXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> subjectResult = Resolve.getInstance()
					.getList(subjectXML, "result");
			if (subjectResult != null && subjectResult.size() > 0) {
				if (getParse().isNull(subjectResult.get(0).get("code"))
						.equals("200")) {
					ArrayList<Map<String, Object>> subjectList = Resolve
							.getInstance().getList(subjectXML, "item");
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("Subject", "全部");
					map.put("id", "");
					subjectList.add(0, map);
					setGradeSubjectAdapter(subjectList);
				}
			}
			break;
		case 4112: // 区域
			@SuppressWarnings("unchecked")
			Map<String, Map<String, Object>> areaXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> areaResult = Resolve.getInstance()
					.getList(areaXML, "result");
			if (areaResult != null && areaResult.size() > 0) {
				if (getParse().isNull(areaResult.get(0).get("code"))
						.equals("200")) {
					ArrayList<Map<String, Object>> areaList = Resolve
							.getInstance().getList(areaXML, "item");

					// The "全部" entry with an empty Id is placed at index 0 and starts selected,
					// and moldQuYuPosition goes back to 0 with the school choice dropped. Its empty Id also becomes
					// mQuYuId, and the schools are requested with an empty FilterId.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("Name", "全部");
					map.put("Id", "");
					map.put("isSelect", true);
					areaList.add(0, map);
					if (areaList.size() > 0) {
						areaList.get(0).put("isSelect", true);
						String id = getParse().isNull(areaList.get(0).get("Id"));
						getSchoolThread(id);
						mQuYuId = id;
						moldQuYuPosition = 0;
						mQuYuSchoolId = "";
						moldQuYuSchoolPosition = -1;
					}

					setQuYuAdapter(areaList);
				}
			}
			break;
		// The school list gets a "全部" entry at index 0 with an empty "Id", left unmarked, which
		// matches the school pick already cleared by the area tap or the 4112 reply.
		case 4113: // 某一个区域下的学校
			@SuppressWarnings("unchecked")
			Map<String, Map<String, Object>> schoolXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> schoolResult = Resolve.getInstance()
					.getList(schoolXML, "result");
			if (schoolResult != null && schoolResult.size() > 0) {
				if (getParse().isNull(schoolResult.get(0).get("code"))
						.equals("200")) {
					ArrayList<Map<String, Object>> schoolList = Resolve
							.getInstance().getList(schoolXML, "item");
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("Name", "全部");
					map.put("Id", "");
					schoolList.add(0, map);
					setSchoolAdapter(schoolList);
				}
			}
			break;
		// A successful reply replaces the rows rather than adding to them: with 20 rows shown, a
		// load-more reply of 20 items leaves 20 rows, not 40.
		case 32768: // 首页
			@SuppressWarnings("unchecked")
			Map<String, Map<String, Object>> homeXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> homeResult = Resolve.getInstance()
					.getList(homeXML, "result");
			if (homeResult != null && homeResult.size() > 0) {
				if (getParse().isNull(homeResult.get(0).get("code"))
						.equals("200")) {
					ArrayList<Map<String, Object>> homeList = Resolve
							.getInstance().getList(homeXML, "item");
					if (mArrayList == null) {
						mArrayList = new ArrayList<Map<String, Object>>();
					}
					mArrayList.clear();
					mArrayList.addAll(homeList);
					// setHomeAdapter also ends the refresh or load-more with 0.
					setHomeAdapter(mArrayList);
				}else{
					utils.showToast(getActivity(), "查询失败");
					
					if (isRefresh) {
						// A reply other than "200" finishes with 1, unlike the 0 that the success
						// path uses in setHomeAdapter.
						mRefreshLayout.refreshFinish(1);
						isRefresh = false;
					}
					if (isLoadMore) {
						mRefreshLayout.loadmoreFinish(1);
						isLoadMore = false;
					}
				}
			}
			break;
		// The three statuses are stored on MyApplication, where the tv_need_teach branch reads
		// them; a "200" reply with no items leaves the old values and shows a message.
		case 4386: // 查询用户认证信息
			@SuppressWarnings("unchecked")
			Map<String, Map<String, Object>> authXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> authResult = Resolve.getInstance()
					.getList(authXML, "result");
			if (authResult != null && authResult.size() > 0) {
				if (getParse().isNull(authResult.get(0).get("code"))
						.equals("200")) {
					ArrayList<Map<String, Object>> authList = Resolve
							.getInstance().getList(authXML, "item");
					if (authList != null && authList.size() > 0) {
						MyApplication.realnameA = getParse().isNull(
								authList.get(0).get("RealnameAuthentication"));
						MyApplication.zizhiA = getParse().isNull(
								authList.get(0).get("QualificationAuthentication"));
						MyApplication.teacherA = getParse().isNull(
								authList.get(0).get("TeacherAuthentication"));
					} else {
						utils.showToast(getActivity(), "暂无认证数据");
					}
				}
			}
			break;
		}

		// Runs after every message, including errors and numbers with no case, so any reply or
		// failure closes the dialog.
		if (pd.isShowing()) {
			pd.dismiss();
		}
	}

	/**
	 * 查询城市列表
	 */
	private void getLocationCityThread() {
		// FilterType "1" with an empty FilterId returns the city list used for the name to id
		// lookup.
		String BusinessType = "SchoolFilter";
		String FilterType = "1"; // 1-->查询城市，2-->根据cityId查询当前城市的行政区Id查找效率，3-->根据地区Id查找到学校
		String FilterId = "";

		String uri = String
				.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=%s&FilterType=%s&FilterId=%s",
						BusinessType, FilterType, FilterId);

		GetDataThread getCityThread = new GetDataThread(
				getActivity().getApplicationContext(), uri, handler,
				9,
				39321, 39320);
		getCityThread.start();
	}

	/**
	 * 学校等级
	 */
	private void getSchoolLevelThread() {
		// The three GetEducationList requests walk the category tree: FilterType "1" gives the
		// levels, "2" the grades of a level and "3" the subjects of a grade.
		String BusinessType = "GetEducationList";
		String FilterType = "1";
		String FilterId = "";

		String uri = String
				.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=%s&FilterType=%s&FilterId=%s",
						BusinessType, FilterType, FilterId);

		GetDataThread getSchoolResultThread = new GetDataThread(
				getActivity().getApplicationContext(), uri, handler,
				4096,
				39321, 39320);
		getSchoolResultThread.start();
	}

	/**
	 * 某一个学校下的年级
	 */
	private void getSchoolGradeThread(String schoolId) {
		// FilterId is the level's "id" from the strip.
		String BusinessType = "GetEducationList";
		String FilterType = "2";
		String FilterId = schoolId;

		String uri = String
				.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=%s&FilterType=%s&FilterId=%s",
						BusinessType, FilterType, FilterId);

		GetDataThread getSchoolGradeThread = new GetDataThread(getActivity()
				.getApplicationContext(), uri, handler,
				4097,
				39321, 39320);
		getSchoolGradeThread.start();
	}

	/**
	 * 年级下的科目
	 */
	private void getGradeSubjectThread(String gradeId) {
		// FilterId is the grade's "id"; "" is sent after a level change or reset.
		String BusinessType = "GetEducationList";
		String FilterType = "3";
		String FilterId = gradeId;

		String uri = String
				.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=%s&FilterType=%s&FilterId=%s",
						BusinessType, FilterType, FilterId);

		GetDataThread getGradeSubjectThread = new GetDataThread(getActivity()
				.getApplicationContext(), uri, handler,
				4098,
				39321, 39320);
		getGradeSubjectThread.start();
	}

	/**
	 * 学段适配器 - h_listView
	 */
	private void setSchoolLevelAdapter(ArrayList<Map<String, Object>> result) {
		// The adapter is created once and attached the first time; later calls only hand it the
		// new list. This method also ends a pending refresh or load-more with 0, so a 4096 reply
		// can stop the pull indicator before the list reply arrives.
		if (horizontalListView.getAdapter() == null) {
			if (schoolLevelAdapter == null) {
				schoolLevelAdapter = new Home_h_lv_schoolLevelAdapter(result,
						getActivity().getApplicationContext());
			} else {
				schoolLevelAdapter.setData(result);
			}
			horizontalListView.setAdapter(schoolLevelAdapter);
		} else {
			schoolLevelAdapter.setData(result);
		}
		
		if (isRefresh) {
			mRefreshLayout.refreshFinish(0);
			isRefresh = false;
		}
		if (isLoadMore) {
			mRefreshLayout.loadmoreFinish(0);
			isLoadMore = false;
		}
	}

	/**
	 * 学校年级的适配器 - lv_left
	 */
	private void setSchoolGradeAdapter(ArrayList<Map<String, Object>> result) {
		// Same create-once pattern as the level strip, without touching the refresh state.
		if (lv_left.getAdapter() == null) {
			if (homeGradeAdapter == null) {
				homeGradeAdapter = new HomeGradeAdapter(result,
						getActivity().getApplicationContext());
			} else {
				homeGradeAdapter.setData(result);
			}
			lv_left.setAdapter(homeGradeAdapter);
		} else {
			homeGradeAdapter.setData(result);
		}

	}

	/**
	 * 学校年级下的科目 - lv_right
	 */
	private void setGradeSubjectAdapter(ArrayList<Map<String, Object>> result) {
		// Same create-once pattern; the list passed in already has the "全部" entry at index 0.
		if (lv_right.getAdapter() == null) {
			if (homeSubjectAdapter == null) {
				homeSubjectAdapter = new HomeSubjectAdapter(result,
						getActivity().getApplicationContext());
			} else {
				homeSubjectAdapter.setData(result);
			}
			lv_right.setAdapter(homeSubjectAdapter);
		} else {
			homeSubjectAdapter.setData(result);
		}
	}

	/**
	 * 某一个城市下有哪些区域
	 */
	private void setQuYuAdapter(ArrayList<Map<String, Object>> result) {
		// Same create-once pattern; the list passed in starts with the selected "全部" entry.
		if (lv_area.getAdapter() == null) {
			if (homeQuYuAdapter == null) {
				homeQuYuAdapter = new HomeQuYuAdapter(result,
						getActivity().getApplicationContext());
			} else {
				homeQuYuAdapter.setData(result);
			}
			lv_area.setAdapter(homeQuYuAdapter);
		} else {
			homeQuYuAdapter.setData(result);
		}

	}

	/**
	 * 某一个区域下的学校
	 */
	private void setSchoolAdapter(ArrayList<Map<String, Object>> result) {
		// Same create-once pattern for the schools of the picked area.
		if (lv_school.getAdapter() == null) {
			if (homeSchoolAdapter == null) {
				homeSchoolAdapter = new HomeSchoolAdapter(result,
						getActivity().getApplicationContext());
			} else {
				homeSchoolAdapter.setData(result);
			}
			lv_school.setAdapter(homeSchoolAdapter);
		} else {
			homeSchoolAdapter.setData(result);
		}
	}

	/**
	 * 首页
	 */
	private void setHomeAdapter(ArrayList<Map<String, Object>> result) {
		// When MyApplication.isTeach is true the rows go to HomeStudentAdapter, and otherwise to
		// HomeTeacherAdapter. If the list already shows an adapter other than the one for the
		// other role, only its data is replaced; otherwise, as on the first load or right after a
		// role switch, the needed adapter is made or refilled and attached.
		if(MyApplication.isTeach){
			if (mListView.getAdapter() != null
					&& mListView.getAdapter() != homeTeacherAdapter) { // 当前展示homeStudentAdapter
				homeStudentAdapter.setData(result);
			} else { 				// 当前展示homeTeacherAdapter
				if (homeStudentAdapter == null) {
					homeStudentAdapter = new HomeStudentAdapter(result,
							getActivity().getApplicationContext(), imageLoader, options);
				}else{
					homeStudentAdapter.setData(result);
				}
				mListView.setAdapter(homeStudentAdapter);
			}
			// Both branches end a pending refresh or load-more with 0 once the rows are shown.
			if (isRefresh) {
				mRefreshLayout.refreshFinish(0);
				isRefresh = false;
			}
			if (isLoadMore) {
				mRefreshLayout.loadmoreFinish(0);
				isLoadMore = false;
			}
			
		}else{
			if (mListView.getAdapter() != null
					&& mListView.getAdapter() != homeStudentAdapter) { // 当前展示homeTeacherAdapter
				homeTeacherAdapter.setData(result);
			} else { 				// 当前展示homeStudentAdapter
				if (homeTeacherAdapter == null) {
					homeTeacherAdapter = new HomeTeacherAdapter(result,
							getActivity().getApplicationContext(), imageLoader, options);
				}else{
					homeTeacherAdapter.setData(result);
				}
				mListView.setAdapter(homeTeacherAdapter);
			}
			if (isRefresh) {
				mRefreshLayout.refreshFinish(0);
				isRefresh = false;
			}
			if (isLoadMore) {
				mRefreshLayout.loadmoreFinish(0);
				isLoadMore = false;
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Resends the query with every current filter; getDataThread empties the list first
		// because isLoadMore is false.
		isRefresh = true;
		String mSex = "";
		if (mChooseSexTxt.equals("男")) {
			mSex = "1";
		} else if (mChooseSexTxt.equals("女")) {
			mSex = "2";
		}

		String mShangMen = "";
		String mZiGe = "";
		if (isShangMen) { // 上门
			mShangMen = "1";
		}
		if (isZiZhi) { // 资格
			mZiGe = "1";
		}
		getDataThread(mGradeId, mSubjectId, zhiNeng, mQuYuSchoolId, mSex,
				mChooseMinAgeTxt, mChooseMaxAgeTxt, mShangMen, mZiGe,
				mQuYuId);
		
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Set before the query so getDataThread keeps the rows shown until the reply replaces
		// them.
		isLoadMore = true;
		
		String mSex = "";
		if (mChooseSexTxt.equals("男")) {
			mSex = "1";
		} else if (mChooseSexTxt.equals("女")) {
			mSex = "2";
		}
		
		String mShangMen = "";
		String mZiGe = "";
		if (isShangMen) { // 上门
			mShangMen = "1";
		}
		if (isZiZhi) { // 资格
			mZiGe = "1";
		}
		
		getDataThread(mGradeId, mSubjectId, zhiNeng, mQuYuSchoolId, mSex,
				mChooseMinAgeTxt, mChooseMaxAgeTxt, mShangMen, mZiGe,
				mQuYuId);

	}

	@Override
	protected void handleReceiver(Context context, Intent intent) {
		// After a login broadcast only the authentication status is refetched; the list is not
		// reloaded.
		super.handleReceiver(context, intent);
		String action = intent.getAction();
		if ("action_login_suc".equals(action)) {
			getFirstRenZhengInfoThread();

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// The picked name goes into tv_location, so later name lookups find this city, and
				// its areas are requested at once with the id returned.
				String cityId = data.getStringExtra("cityId");
				String cityName = data.getStringExtra("cityName");
				tv_location.setText(cityName);
				mcityId = cityId;
				
				getLocationQuYuThread(mcityId);
			}
			break;
		}

	}

	/**
	 * Scans every city without stopping, so when two entries share the name the last one's "Id"
	 * wins; with no list or no match it returns "". A list containing a city named like
	 * tv_location yields that entry's "Id".
	 */
	private String getGPSLocationCityId(String mcityName) {
		String newId = "";

		if (mcityItemList != null) {
			for (int i = 0; i < mcityItemList.size(); i++) {
				if (getParse().isNull(mcityItemList.get(i).get("Name"))
						.equals(mcityName)) {
					newId = getParse().isNull(mcityItemList.get(i).get("Id"));
				}
			}

		}

		return newId;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to this screen, for example after the search or map screen.
		KeyBoardUtils.hideKeyBoard(getActivity());
	}

}
