/*
 * Runs the screen where a teacher manages the courses they teach. It loads the course list from
 * the service into a pull-to-refresh list, where the user can delete a row or edit a row's fields
 * and save them. A hidden form lets the user enter a new course. Each request runs on a
 * GetDataThread that posts its reply to handler with a reply code, plus two extra codes that end a
 * pending pull as failed. handlerMessage dispatches on that code and dismisses the progress
 * dialog. A successful delete, modify or add sets isRefresh and reloads the list through
 * intentCourseThread. Picker activities report back through onActivityResult, and MyAlertDialog
 * edits free text either into a list row or into a form view.
 */
package com.talranix.my.teacher.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranix.adapter.Teacher_NeedTeachAdapter;
import com.talranix.application.MyApplication;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.contants.OnItemClickListener;
import com.talranix.education.R;
import com.talranix.my.activity.ChooseCourseActivity;
import com.talranix.my.student.activity.AddCourseTimeActivity;
import com.talranix.push.PullToRefreshLayout;
import com.talranix.push.PullableListView;
import com.talranix.thread.GetDataThread;
import com.talranix.utils.Resolve;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * 我需要教的科目课程
 */
public class NeedTeachActivity extends MyBaseFragmentActivity implements
		PullToRefreshLayout.OnRefreshListener, OnItemClickListener {
	/**
	 * Shown once in initView before the first list load, then dismissed at the end of every
	 * handlerMessage call, whichever request produced the message.
	 */
	private ProgressDialog pd;
	private TextView tv_title;
	private View view_status_bar, view_navigation_bar;
	private RelativeLayout rl_left, rl_right_add, rl_delete, rl_course, rl_time;
	private LinearLayout ll_price, ll_add_course, ll_address;
	// 获取数据后使用的数组
	private Teacher_NeedTeachAdapter teacherAdapter;
	/**
	 * Rows shown by the list, handed to the adapter by setData. refert empties it at the start of
	 * every list query, so it holds only what the latest reply brought.
	 */
	private ArrayList<Map<String, Object>> mArrayList;
	/**
	 * Grade and subject ids returned by the course picker (request codes 2 and 3). The add form
	 * refuses to save while either is empty.
	 */
	private String mGradeId, mSubjectId;
	private Map<String, String> userMap;
	private PullToRefreshLayout mRefreshLayout;
	private PullableListView mListView;
	/**
	 * Mark a pull still waiting for its reply. Success clears them in setStudentAdapter with
	 * finish code 0, and failure clears them in handlerMessage with code 1. Delete, modify and add
	 * also set isRefresh before reloading.
	 */
	private boolean isRefresh, isLoadMore;
	private TextView tv_describes, tv_price, tv_times_week, tv_times, tv_courses,
			tv_address_class, tv_save;
	private RadioGroup rg_isshangmen;
	private RadioButton rb_yes, rb_no;
	/**
	 * Stays "0" until a radio button is clicked: rb_yes makes it "1" and rb_no makes it "2". It is
	 * sent unchanged as ShangMen when a new course is added.
	 */
	private String isShangmen = "0";
	private MyAlertDialog mdialog;
	/**
	 * Row index last passed to itemClick. onActivityResult codes 1 and 2 use it to pick the row to
	 * update, and it is handed to every MyAlertDialog.
	 */
	private int position;
	/**
	 * The "mtime" extra from the time picker (request code 4), sent as Day for a new course. The
	 * "mday" extra shown in tv_times_week is a different value.
	 */
	private String mday;

	@Override
	protected boolean isUserMapNull() {
		return false;
	}

	@Override
	protected boolean isToken() {
		return true;
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case 32768:
			@SuppressWarnings("unchecked")
			Map<String, Map<String, Object>> listMapXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> listResultList = Resolve.getInstance()
					.getList(listMapXML, "result");
			// The item list is used only when the first result row reports code "200". Otherwise
			// the list is left as it was and a pending pull ends as failed.
			if (listResultList != null && listResultList.size() > 0) {
				if (getParse().isNull(listResultList.get(0).get("code"))
						.equals("200")) {
					ArrayList<Map<String, Object>> itemList = Resolve
							.getInstance().getList(listMapXML, "item");
					if (itemList.size() < 1) {
						utils.showToast(mContext, "暂无数据");
					}

					// removeAll before addAll keeps one copy of each row whose entries equal an
					// incoming row. For example, holding [A, B] and receiving [B, C] gives [A] and
					// then [A, B, C].
					if (mArrayList == null) {
						mArrayList = new ArrayList<Map<String, Object>>();
					}
					if (isRefresh) {
						mArrayList.clear();
					}
					mArrayList.removeAll(itemList);
					mArrayList.addAll(itemList);

					setStudentAdapter(mArrayList);
				}

			}
			// fall through: a "200" reply has finished the pull in setStudentAdapter, so only a
			// failed pull is still pending here, as after a failed request.
		case 39320:
		case 39321:
			// Finish code 1 marks the pull as failed, against 0 on success in setStudentAdapter.
			if (isRefresh) {
				mRefreshLayout.refreshFinish(1);
				isRefresh = false;
			}
			if (isLoadMore) {
				mRefreshLayout.loadmoreFinish(1);
				isLoadMore = false;
			}
			break;
		// Delete reply. The row was already removed locally when the user confirmed. On failure it
		// stays removed on screen until the user refreshes, as the toast asks.
		case 4096:
			@SuppressWarnings("unchecked")
			Map<String, Map<String, Object>> deleteMapXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> deleteResultList = Resolve.getInstance()
					.getList(deleteMapXML, "result");
			if (deleteResultList != null && deleteResultList.size() > 0) {
				if (getParse().isNull(deleteResultList.get(0).get("code"))
						.equals("200")) {
					utils.showToast(mContext, "删除成功");
					isRefresh = true;
					intentCourseThread();
				} else {
					utils.showToast(mContext, "删除失败，刷新重试");
				}
			}
			break;
		// Modify reply. On success the whole list is fetched again, so local edits are replaced by
		// what the server returns.
		case 4369:
			@SuppressWarnings("unchecked")
			Map<String, Map<String, Object>> modifyMapXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> modifyResultList = Resolve.getInstance()
					.getList(modifyMapXML, "result");
			if (modifyResultList != null && modifyResultList.size() > 0) {
				if (getParse().isNull(modifyResultList.get(0).get("code"))
						.equals("200")) {
					utils.showToast(mContext, "修改成功");
					isRefresh = true;
					intentCourseThread();
				} else {
					utils.showToast(mContext, "修改失败，刷新重试");
				}
			}
			break;
		// Add reply. The form closes and the list comes back whatever the code is, but the failure
		// case shows no toast.
		case 32770:
			@SuppressWarnings("unchecked")
			Map<String, Map<String, Object>> addMapXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> addResultList = Resolve.getInstance()
					.getList(addMapXML, "result");
			if (addResultList != null && addResultList.size() > 0) {
				if (getParse().isNull(addResultList.get(0).get("code"))
						.equals("200")) {
					utils.showToast(mContext, "添加成功");
					isRefresh = true;
					intentCourseThread();
				}
			}
			rl_right_add.setVisibility(View.VISIBLE);
			ll_add_course.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			// The adapter exists only once a list query has succeeded.
			if (teacherAdapter != null) {
				teacherAdapter.setData(mArrayList);
			}
			break;
		}
		if (pd != null) {
			pd.dismiss();
		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_teacher_need_teach);
		// The user map is read again for userId on every request, not cached as a string.
		userMap = ((MyApplication) getApplication()).getUserMap();
		pd = new ProgressDialog(mContext);
	}

	@Override
	protected void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		view_status_bar = findViewById(R.id.view_status_bar);
		view_navigation_bar = findViewById(R.id.view_navigation_bar);
		rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_right_add = (RelativeLayout) findViewById(R.id.rl_right_add);

		mListView = (PullableListView) findViewById(R.id.content_view);
		mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);

		ll_add_course = (LinearLayout) findViewById(R.id.ll_add_course);
		rl_delete = (RelativeLayout) findViewById(R.id.rl_delete);
		rl_course = (RelativeLayout) findViewById(R.id.rl_course);
		tv_courses = (TextView) findViewById(R.id.tv_courses);
		rl_time = (RelativeLayout) findViewById(R.id.rl_time);
		tv_times_week = (TextView) findViewById(R.id.tv_times_week);
		tv_times = (TextView) findViewById(R.id.tv_times);
		tv_describes = (TextView) findViewById(R.id.tv_describes);
		ll_price = (LinearLayout) findViewById(R.id.ll_price);
		tv_price = (TextView) findViewById(R.id.tv_price);
		rg_isshangmen = (RadioGroup) findViewById(R.id.rg_isshangmen);
		rb_yes = (RadioButton) findViewById(R.id.rb_yes);
		rb_no = (RadioButton) findViewById(R.id.rb_no);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		tv_address_class = (TextView) findViewById(R.id.tv_address_class);
		tv_save = (TextView) findViewById(R.id.tv_save);
		// The first list query starts here, not in getData, which does nothing.
		pd.show();
		intentCourseThread();
	}

	@Override
	protected View getStatusBarView() {
		return view_status_bar;
	}

	@Override
	protected View getBottomView() {
		return view_navigation_bar;
	}

	@Override
	protected void setViewData() {
		tv_title.setText("我要教");
		// The add form starts hidden, so only the list and its add button show at first.
		ll_add_course.setVisibility(View.GONE);
	}

	@Override
	protected void initEvent() {
		rl_left.setOnClickListener(this);
		rl_right_add.setOnClickListener(this);
		mRefreshLayout.setOnRefreshListener(this);

		rl_delete.setOnClickListener(this);
		rl_course.setOnClickListener(this);
		rl_time.setOnClickListener(this);
		tv_describes.setOnClickListener(this);
		tv_price.setOnClickListener(this);
		rb_yes.setOnClickListener(this);
		rb_no.setOnClickListener(this);
		tv_address_class.setOnClickListener(this);
		tv_save.setOnClickListener(this);
	}

	@Override
	protected void getData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_left:
			v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.my_scale_d1));
			finish();
			break;
		// Opens the add form. Fields left from an earlier attempt are kept, because closing the
		// form clears nothing.
		case R.id.rl_right_add:
			v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.my_scale_d1));
			addCourseData();
			break;
		// Inside the add form this button only closes the form. The typed values and picked ids
		// stay for the next time it opens.
		case R.id.rl_delete:
			ll_add_course.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			rl_right_add.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_course:
			// Request code 3 is handled in onActivityResult case 3, which accepts only result code
			// 2 and fills tv_courses plus the grade and subject ids.
			Intent addCourseIntent = new Intent(getApplicationContext(),
					ChooseCourseActivity.class);
			startActivityForResult(addCourseIntent, 3);
			break;
		case R.id.rl_time:
			// Request code 4 is handled in case 4, which accepts only result code 1.
			Intent addTimeIntent = new Intent(getApplicationContext(),
					AddCourseTimeActivity.class);
			startActivityForResult(addTimeIntent, 4);
			break;
		case R.id.tv_describes:
			// Mode 3 takes a null list and writes the typed text into tv_describes.
			mdialog = new MyAlertDialog(mContext);
			mdialog.init(null, position, 3);
			mdialog.show();
			break;
		case R.id.rb_yes:
			// Choosing "1" hides the address row and choosing "2" shows it, so an address is asked
			// for only in the second case.
			isShangmen = "1";
			ll_address.setVisibility(View.GONE);
			break;
		case R.id.rb_no:
			isShangmen = "2";
			ll_address.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_address_class:
			mdialog = new MyAlertDialog(mContext);
			mdialog.init(null, position, 4);
			mdialog.show();
			break;
		case R.id.tv_save:
			// The three free-text fields are URL-encoded as UTF-8 so spaces and non-ASCII text
			// survive in the query string. UTF-8 is always supported, so the catch branch does not
			// run in practice. Price is sent as is, and the mode 6 dialog limits it to digits.
			String userId = getParse().isNull(userMap.get("userId"));
			String day = mday;
			String timeDesc = tv_times.getText().toString();
			String detailsDesc = tv_describes.getText().toString();
			String address = tv_address_class.getText().toString();
			String price = tv_price.getText().toString();
			String shangMen = isShangmen;
			try {
				timeDesc = URLEncoder.encode(timeDesc, "UTF-8");
				detailsDesc = URLEncoder.encode(detailsDesc, "UTF-8");
				address = URLEncoder.encode(address, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Course, grade and subject come only from the ChooseCourseActivity result. Day comes
			// only from the AddCourseTimeActivity result. StartTime and EndTime are always sent
			// empty, and Role is always "1". The pickers return "" when nothing was chosen.
			if (!android.text.TextUtils.isEmpty(mGradeId) && !android.text.TextUtils.isEmpty(mSubjectId)) {

				if (android.text.TextUtils.isEmpty(day)) {
					utils.showToast(mContext, "请填写时间信息");
					return;
				}
				String addUri = String
						.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserAddCourse&Role=%s&UserId=%s&EducationLevel=%s&Subject=%s&Day=%s&StartTime=%s&EndTime=%s&TimeDesc=%s&DetailsDesc=%s&Price=%s&ShangMen=%s&Address=%s",
								"1", userId,
								mGradeId, mSubjectId, day, "", "", timeDesc,
								detailsDesc, price, shangMen,
								address);
				// The add reply comes back as 32770, and the other two codes end a pending pull as
				// failed.
				new GetDataThread(mContext, addUri, handler,
						32770, 39321, 39320).start();
			} else {
				utils.showToast(mContext, "请填写完整课程信息");
			}
			break;
		case R.id.tv_price:
			// Mode 6 restricts input to at most five digits and writes it into tv_price.
			mdialog = new MyAlertDialog(mContext);
			mdialog.init(null, position, 6);
			mdialog.show();
			break;
		default:
			break;
		}
	}

	private void addCourseData() {
		// Shows the form in place of the list and hides the add button. The address row stays
		// hidden until the "2" radio button is picked.
		ll_add_course.setVisibility(View.VISIBLE);
		rl_right_add.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		ll_address.setVisibility(View.GONE);
	}

	private void saveCourseData() {
	}

	/**
	 * 清空课程列表
	 */
	public void refert() {
		// Creates the list if no reply has arrived yet, so clearing never meets null. Pushing the
		// empty list to the adapter blanks the screen while a query is pending.
		if (mArrayList == null) {
			mArrayList = new ArrayList<Map<String, Object>>();
		}
		mArrayList.clear();
		if (teacherAdapter != null) {
			teacherAdapter.setData(mArrayList);
		}
	}

	/**
	 * 获取课程列表
	 */
	private void intentCourseThread() {
		// The list is emptied before the request, so a failed query leaves the screen empty, not
		// showing stale rows.
		refert();
		String userId = getParse().isNull(userMap.get("userId"));
		String uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserQueryCourse&Role=%s&UserId=%s", "1",
				userId);
		// Role 1 is fixed for every request this screen sends. The list reply comes back as 32768.
		new GetDataThread(mContext, uri, handler, 32768,
				39321, 39320).start();
	}

	/**
	 * 初始化适配器
	 */
	private void setStudentAdapter(ArrayList<Map<String, Object>> mArrayList) {
		// The first successful reply creates the adapter and registers this activity for row
		// clicks. Later replies only pass new data, so the listener is set once.
		if (mListView.getAdapter() == null) {
			if (teacherAdapter == null) {
				teacherAdapter = new Teacher_NeedTeachAdapter(mArrayList, mContext);
				teacherAdapter.setOnItemClickListener(this);
			} else {
				teacherAdapter.setData(mArrayList);
			}
			mListView.setAdapter(teacherAdapter);
		} else {
			teacherAdapter.setData(mArrayList);
		}

		// Ends whichever pull is pending with code 0 (success), then clears its flag so a later
		// reply does not finish it again.
		if (isRefresh) {
			mRefreshLayout.refreshFinish(0);
			isRefresh = false;
		}
		if (isLoadMore) {
			mRefreshLayout.loadmoreFinish(0);
			isLoadMore = false;
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Refresh and load-more issue the same full query. Load-more fetches no further page, and
		// refert clears the list first, so both show the complete list again.
		isRefresh = true;
		intentCourseThread();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		isLoadMore = true;
		intentCourseThread();
	}

	@Override
	public void itemClick(View v, final ArrayList<Map<String, Object>> list,
			final int position) {
		// Kept for onActivityResult, which updates the row at this index when a picker returns.
		this.position = position;
		String userId = getParse().isNull(userMap.get("userId"));
		Intent addTimeIntent;
		switch (v.getId()) {
		case R.id.rl_delete:
			String courseId = getParse().isNull(list.get(position).get("CourseId"));
			final String uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserDeleteCourse&Role=%s&UserId=%s&CourseId=%s", "1",
					userId, courseId);
			new AlertDialog.Builder(mContext).setTitle("提示")
					.setMessage("确定删除该课程？")
					.setPositiveButton("删除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The row is removed from the list and the adapter as soon as the user
							// confirms, before the server replies. The reply arrives as 4096.
							new GetDataThread(mContext, uri, handler,
									4096, 39321,
									39320).start();
							list.remove(position);
							teacherAdapter.setData(list);
						}
					}).setNegativeButton("取消", null).show();

			break;
		case R.id.rl_time:
			// Request code 1 is handled in case 1, which writes Day and TimeDesc into the row at
			// position.
			addTimeIntent = new Intent(getApplicationContext(),
					AddCourseTimeActivity.class);
			startActivityForResult(addTimeIntent, 1);
			break;
		case R.id.tv_describes:
			mdialog = new MyAlertDialog(mContext);
			// Modes 1, 5 and 2 write into the row's map only. Nothing in the dialog calls setData,
			// so the list redraw waits for the next adapter update.
			mdialog.init(list, position, 1);
			mdialog.show();
			break;
		case R.id.tv_price:
			mdialog = new MyAlertDialog(mContext);
			mdialog.init(list, position, 5);
			mdialog.show();
			break;
		case R.id.tv_address_class:
			mdialog = new MyAlertDialog(mContext);
			mdialog.init(list, position, 2);
			mdialog.show();
			break;
		case R.id.tv_save:
			// Sends the row's current values, including edits made through the dialogs and
			// pickers. EducationLevel and Subject are sent empty, so only time, description,
			// price, ShangMen and address change. ShangMen and price are not encoded.
			String saveCourseId = getParse().isNull(list.get(position).get("CourseId"));
			String day = getParse().isNull(list.get(position).get("Day"));
			String timeDesc = getParse().isNull(list.get(position).get("TimeDesc"));
			String detailsDesc = getParse().isNull(
					list.get(position).get("DetailsDesc"));
			String price = getParse().isNull(list.get(position).get("Price"));
			String address = getParse().isNull(list.get(position).get("Address"));
			try {
				address = URLEncoder.encode(address, "UTF-8");
				timeDesc = URLEncoder.encode(timeDesc, "UTF-8");
				detailsDesc = URLEncoder.encode(detailsDesc, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String shangMen = getParse().isNull(list.get(position).get("ShangMen"));
			String modifyUri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserModifyCourse&Role=%s&UserId=%s&CourseId=%s&EducationLevel=%s&Subject=%s&Day=%s&StartTime=%s&EndTime=%s&TimeDesc=%s&DetailsDesc=%s&Price=%s&ShangMen=%s&Address=%s",
					"1", userId, saveCourseId, "", "", day, "", "",
					timeDesc, detailsDesc, price, shangMen, address);
			new GetDataThread(mContext, modifyUri, handler, 4369,
					39321, 39320).start();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each branch reads extras from data only when the result code matches, so a cancelled
		// picker changes nothing. Codes 1 and 2 edit the row at position, and codes 3 and 4 fill
		// the add form.
		super.onActivityResult(requestCode, resultCode, data);
		String course = null;
		switch (requestCode) {
		case 1:
			if (resultCode == 1) {
				String mtime = data.getStringExtra("mtime");
				String mtimeDesc = data.getStringExtra("mtimeDesc");
				mArrayList.get(position).put("Day", mtime);
				mArrayList.get(position).put("TimeDesc", mtimeDesc);
				teacherAdapter.setData(mArrayList);
			}
			break;
		case 2:
			if (resultCode == 2) {
				course = data.getStringExtra("course");
				mGradeId = data.getStringExtra("mGradeId");
				mSubjectId = data.getStringExtra("mSubjectId");
				// The course text goes into a courseInfo key of the row, while the ids go into the
				// shared fields the add form also uses.
				mArrayList.get(position).put("courseInfo", course);
				teacherAdapter.setData(mArrayList);
			}
			break;
		case 3:
			if (resultCode == 2) {
				course = data.getStringExtra("course");
				mGradeId = data.getStringExtra("mGradeId");
				mSubjectId = data.getStringExtra("mSubjectId");
				tv_courses.setText(course);

			}
			break;
		case 4:
			if (resultCode == 1) {
				// The field mday takes "mtime", while the local mday holds the "mday" extra and
				// only labels tv_times_week.
				this.mday = data.getStringExtra("mtime");
				String mtimeDesc = data.getStringExtra("mtimeDesc");
				String mday = data.getStringExtra("mday");
				tv_times_week.setText(mday);
				tv_times.setText(mtimeDesc);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Builder for a one-field text dialog. isWho picks the target: 1 DetailsDesc, 2 Address and 5
	 * Price of list row position; 3 tv_describes, 4 tv_address_class and 6 tv_price of the add
	 * form.
	 */
	class MyAlertDialog extends AlertDialog.Builder {
		private EditText et_nb;
		private ArrayList<Map<String, Object>> list;
		private int position;
		private int isWho;

		public MyAlertDialog(Context context) {
			super(context);
		}

		public MyAlertDialog init(ArrayList<Map<String, Object>> list, int position,
				int isWho) {
			this.list = list;
			this.position = position;
			this.isWho = isWho;
			View v = LayoutInflater.from(getContext()).inflate(
					R.layout.dialog_edittext, null);
			et_nb = (EditText) v.findViewById(R.id.et_nb);
			// Price modes accept digits only, at most five, so the largest price is 99999.
			if (isWho == 5 || isWho == 6) {
				et_nb.setInputType(InputType.TYPE_CLASS_NUMBER);
				et_nb.setKeyListener(DigitsKeyListener
						.getInstance("0123456789"));
				et_nb.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						5) });
			}
			// The negative button, labelled with the determine string, applies the text. The
			// positive one, labelled cancel, only closes. The dialog cannot be cancelled by back
			// or by touching outside.
			setTitle(getString(R.string.app_name))
					.setIcon(getResources().getDrawable(R.drawable.ic_launcher))
					.setView(v).setCancelable(false)
					.setNegativeButton(getString(R.string.determine),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										// Setting the dialog superclass's mShowing to false makes
										// the dismissal that follows a button click do nothing. An
										// early return on an empty price then leaves the dialog
										// open for another try. If the field lookup fails, the
										// exception is ignored.
										Field field = dialog
												.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										// 将mShowing变量设为false，表示对话框已关闭
										field.set(dialog, false);
									} catch (Exception e) {
									}

									String text = et_nb.getText().toString();
									if (MyAlertDialog.this.isWho == 1) {
										MyAlertDialog.this.list.get(MyAlertDialog.this.position).put(
												"DetailsDesc", text);
									}
									if (MyAlertDialog.this.isWho == 2) {
										MyAlertDialog.this.list.get(MyAlertDialog.this.position).put(
												"Address", text);
									}
									if (MyAlertDialog.this.isWho == 3) {
										tv_describes.setText(text);
									}
									if (MyAlertDialog.this.isWho == 4) {
										tv_address_class.setText(text);
									}
									if (MyAlertDialog.this.isWho == 5) {
										// An empty price is refused with a toast. The row keeps
										// its old value and the dialog stays open because mShowing
										// is still false.
										if (et_nb.getText() == null
												|| et_nb.getText().toString().length() == 0) {
											utils.showToast(getApplicationContext(),
													"价格不可为空");
											return;
										} else {
											MyAlertDialog.this.list.get(MyAlertDialog.this.position).put(
													"Price", text);
										}
									}
									if (MyAlertDialog.this.isWho == 6) {
										if (et_nb.getText() == null
												|| et_nb.getText().toString().length() == 0) {
											utils.showToast(getApplicationContext(),
													"价格不可为空");
											return;
										} else {
											tv_price.setText(text);
										}
									}
									try {
										// Restores mShowing to true so the dismiss call below
										// actually closes the dialog.
										Field field = dialog.getClass().getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										// 将mShowing变量设为true，表示对话框已显示
										field.set(dialog, true);
									} catch (Exception e) {
									}
									dialog.dismiss();
								}
							}).setPositiveButton(getString(R.string.cancel_zh),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										// mShowing is set back to true because an earlier
										// empty-price confirm may have left it false, which would
										// stop dismiss from closing the dialog.
										Field field = dialog
												.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										// 将mShowing变量设为true，表示对话框已显示
										field.set(dialog, true);
									} catch (Exception e) {
									}
									dialog.dismiss();
								}
							});
			return this;
		}

	}

}
