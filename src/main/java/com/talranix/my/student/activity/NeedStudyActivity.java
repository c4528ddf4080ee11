/*
 * Lists the logged-in student's courses in a pull-to-refresh list and lets the student add, edit
 * and delete them through server requests. Each request is a URL built with String.format and run
 * on a GetDataThread. Its reply reaches handlerMessage under the first code passed in: 32768 for
 * the list, 32770 for add, 4096 for delete and 4369 for modify. Adding uses a hidden form panel,
 * filled from pickers started for request codes 3 and 4 and from MyAlertDialog prompts. Editing a
 * row writes into that row's map, and saving sends those values. A successful add, delete or
 * modify sets isRefresh and queries the list again.
 */
package com.talranix.my.student.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranix.adapter.Student_NeedStudyAdapter;
import com.talranix.application.MyApplication;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.contants.OnItemClickListener;
import com.talranix.education.R;
import com.talranix.my.activity.ChooseCourseActivity;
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
 * 学生--需要辅导
 */
public class NeedStudyActivity extends MyBaseFragmentActivity implements
		PullToRefreshLayout.OnRefreshListener, OnItemClickListener {

	private RelativeLayout rl_left, rl_right_add, rl_delete, rl_course,
			rl_time;
	private PullableListView mListView;
	private PullToRefreshLayout mRefreshLayout;
	private Student_NeedStudyAdapter studyAdapter;
	private LinearLayout ll_add_course, ll_address;
	private TextView tv_courses, tv_times_week, tv_times, tv_describes,
			tv_address_class, tv_save;
	private RadioGroup rg_isshangmen;
	private RadioButton rb_yes, rb_no;
	private View view_status_bar, view_navigation_bar;
	/**
	 * isShangmen stays "0" until a radio click sets "1" or "2". mGradeId and mSubjectId come from
	 * the course picker's result. mday stays null until the form's time picker returns.
	 */
	private String isShangmen = "0", mGradeId, mSubjectId,mday;
	/**
	 * These flags mark a pull gesture in flight, so the reply can finish the matching indicator. A
	 * set isRefresh also makes the next successful list reply replace mArrayList instead of
	 * merging into it.
	 */
	private boolean isRefresh, isLoadMore;
	/**
	 * This holds the rows handed to the adapter through setData. Picker results and dialog edits
	 * change these row maps in place.
	 */
	private ArrayList<Map<String, Object>> mArrayList;
	private ProgressDialog pd;
	/**
	 * This is the row index of the last itemClick. onActivityResult (request 1) uses it to find
	 * the row to update. Form dialogs also receive it but never read a row with it.
	 */
	private int position;
	private MyAlertDialog mdialog;
	private Map<String, String> userMap;

    @Override
    public void onClick(View view) {
        // This handles clicks on the header and on the add-course form. Clicks inside list rows
        // arrive through itemClick instead.
        switch (view.getId()) {
            case R.id.rl_left:
                view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.my_scale_d1));//设置动画
                finish();
                break;
            case R.id.rl_course:
                Intent addCourseIntent = new Intent(getApplicationContext(), ChooseCourseActivity.class);
                // The course picker's result comes back as request 3 in onActivityResult. A result
                // code of 2 fills tv_courses, mGradeId and mSubjectId.
                startActivityForResult(addCourseIntent, 3);//跳转选择课程
                break;
            case R.id.rl_right_add:
                view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.my_scale_d1));//设置动画
                addCourseData();
                break;
            case R.id.rl_delete:
                // In the activity layout this closes the add form without clearing its fields. A
                // row's view with the same id is handled by itemClick as a delete.
                ll_add_course.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                rl_right_add.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_time:
                Intent addTimeIntent = new Intent(getApplicationContext(), AddCourseTimeActivity.class);
                startActivityForResult(addTimeIntent, 4);//跳转选择时间
                break;
            case R.id.tv_describes:
                mdialog = new MyAlertDialog(mContext);
                // isWho 3 makes the dialog write into tv_describes. The null list is never read
                // for isWho 3 or 4.
                mdialog.init(null, position, 3);//编辑描述
                mdialog.show();
                break;
            case R.id.rb_yes:
                // Choosing "yes" also shows the address row. "no" hides it, but tv_address_class
                // keeps any text already entered and is still sent.
                isShangmen = "1";
                ll_address.setVisibility(View.VISIBLE);
                break;
            case R.id.rb_no:
                isShangmen = "2";
                ll_address.setVisibility(View.GONE);
                break;
            case R.id.tv_address_class:
                mdialog = new MyAlertDialog(mContext);
                mdialog.init(null, position, 4);//编辑地址
                mdialog.show();
                break;
            case R.id.tv_save:
                // Day is taken from mday, not from the text in tv_times_week, which is only for
                // display.
                String uId = getParse().isNull(userMap.get("userId"));
                String uMday=mday;
                String uTimeDesc = tv_times.getText().toString();
                String uDetailsDesc = tv_describes.getText().toString();
                String uAddress = tv_address_class.getText().toString();
                String shangMen = isShangmen;
                // Only the free-text fields are encoded, because they can hold spaces or non-ASCII
                // text. For example, "a b" becomes "a+b". The ids are inserted as they are.
                try {
                    //参数用UTF-8编码
                     uTimeDesc = URLEncoder.encode(uTimeDesc, "UTF-8");
                     uDetailsDesc= URLEncoder.encode(uDetailsDesc, "UTF-8");
                    uAddress = URLEncoder.encode(uAddress, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Only course and day are required. mday stays null until the time picker returns
                // result code 1 for request 4, and the pickers return "" when nothing was chosen.
                if (!android.text.TextUtils.isEmpty(mGradeId) && !android.text.TextUtils.isEmpty(mSubjectId)) {
                    if (android.text.TextUtils.isEmpty(uMday)) {
                        utils.showToast(mContext, "请填写时间信息");
                        return;
                    }
                    // Role is fixed at "2", and StartTime, EndTime and Price are sent empty. The
                    // server's reply comes back as message 32770.
                    String uri = String.format("AMAPI/" + "GXJiaoYu_CommonService.aspx?BusinessType="
                            + "UserAddCourse" + "&Role=%s&UserId=%s&" +
                            "EducationLevel=%s&Subject=%s&Day=%s&StartTime=%s&" +
                            "EndTime=%s&TimeDesc=%s&DetailsDesc=%s&Price=%s&ShangMen=%s" +
                            "&Address=%s", "2", uId, mGradeId, mSubjectId, uMday, "", ""
                            , uTimeDesc, uDetailsDesc, "", shangMen, uAddress);
                    new GetDataThread(mContext, uri, handler, 32770,
                            39321, 39320).start();
                } else {
                    utils.showToast(mContext, "请填写完整课程信息");
                }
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

	@Override
	protected void handlerMessage(Message msg) {
		// Every reply is accepted only when the first "result" entry has code "200". Other codes
		// fall through with no toast, except for delete and modify.
		Map<String, Map<String, Object>> mapXML;
		ArrayList<Map<String, Object>> resultList;
		switch (msg.what) {
		case 32768:
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			resultList = Resolve.getInstance().getList(mapXML, "result");
			if (resultList != null && resultList.size() > 0) {
				if (getParse().isNull(resultList.get(0).get("code")).equals("200")) {

					ArrayList<Map<String, Object>> itemList =
							Resolve.getInstance().getList(mapXML, "item");
					// An empty item list still continues below, so the adapter receives the empty
					// list and the view clears.
					if (itemList.size() < 1) {
						utils.showToast(mContext, "暂无数据");
					}
					if (mArrayList == null) {
						mArrayList = new ArrayList<>();
					}
					if (isRefresh) {
						mArrayList.clear();
					}
					// Removing before adding keeps rows that are equal as maps from appearing
					// twice. For example, existing [A, B] and reply [B, C] give [A, B, C].
					mArrayList.removeAll(itemList);
					mArrayList.addAll(itemList);
					setStudentAdapter(mArrayList);
				}
			}
			// fall through: a "200" reply has finished the pull in setStudentAdapter, so only a
			// failed pull is still pending here, as after a failed request.
		case 39320:
		// This finishes a pending indicator with 1, where setStudentAdapter passes 0 after a "200"
		// list reply.
		case 39321:
			if (isRefresh) {
				mRefreshLayout.refreshFinish(1);
				isRefresh = false;
			}
			if (isLoadMore) {
				mRefreshLayout.loadmoreFinish(1);
				isLoadMore = false;
			}
			break;
		case 32770:
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			resultList = Resolve.getInstance().getList(mapXML, "result");
			if (resultList != null && resultList.size() > 0) {
				if (getParse().isNull(resultList.get(0).get("code")).equals("200")) {
					// 添加成功
					utils.showToast(mContext, "添加成功");
					// Setting isRefresh before the reload makes the list reply replace the rows.
					isRefresh = true;
					intentCourseThread();
				}
			}
			// The form closes whatever code came back, and its fields keep their values for the
			// next add.
			rl_right_add.setVisibility(View.VISIBLE);
			ll_add_course.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			// The adapter exists only once a list query has succeeded.
			if (studyAdapter != null) {
				studyAdapter.setData(mArrayList);
			}
			break;
		case 4096:
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			resultList = Resolve.getInstance().getList(mapXML, "result");
			if (resultList != null && resultList.size() > 0) {
				if (getParse().isNull(resultList.get(0).get("code")).equals("200")) {
					utils.showToast(mContext, "删除成功");
					isRefresh = true;
					intentCourseThread();
				} else {
					utils.showToast(mContext, "删除失败，刷新重试");
				}
			}
			break;
		case 4369:
			mapXML = (Map<String, Map<String, Object>>) msg.obj;
			resultList = Resolve.getInstance().getList(mapXML, "result");
			if (resultList != null && resultList.size() > 0) {
				if (getParse().isNull(resultList.get(0).get("code")).equals("200")) {
					utils.showToast(mContext, "修改成功");
					isRefresh = true;
					intentCourseThread();
				} else {
					utils.showToast(mContext, "修改失败，刷新重试");
				}
			}
			break;
		}
		// The progress dialog is dismissed after every message. This includes the first list
		// reply, which ends the dialog shown in initView.
		if (pd != null) {
			pd.dismiss();
		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_student_need_study);
		userMap = ((MyApplication) getApplication()).getUserMap();
		// The dialog is created here because initView shows it before the first query.
		pd = new ProgressDialog(mContext);
	}

	@Override
	protected void initView() {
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
		rg_isshangmen = (RadioGroup) findViewById(R.id.rg_isshangmen);
		rb_yes = (RadioButton) findViewById(R.id.rb_yes);
		rb_no = (RadioButton) findViewById(R.id.rb_no);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		tv_address_class = (TextView) findViewById(R.id.tv_address_class);
		tv_save = (TextView) findViewById(R.id.tv_save);
		pd.show();
		// The first list query runs as soon as the views are found. pd stays visible until its
		// reply.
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
		// The form starts hidden, so the list is shown first.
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
		rb_yes.setOnClickListener(this);
		rb_no.setOnClickListener(this);
		tv_address_class.setOnClickListener(this);
		tv_save.setOnClickListener(this);
	}

	@Override
	protected void getData() {

	}


	/**
	 * This shows the form in place of the list and the add button. The address row stays hidden
	 * until "yes" is clicked. Earlier form values are not reset.
	 */
	private void addCourseData() { // 显示添加课程界面
		ll_add_course.setVisibility(View.VISIBLE);
		rl_right_add.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		ll_address.setVisibility(View.GONE);
	}

	private void saveCourseData() {

	}

	/**
	 * This empties the shared row list and pushes it to the adapter, if one exists, so old rows
	 * disappear while a query runs.
	 */
	public void refert() {
		if (mArrayList == null) {
			mArrayList = new ArrayList<>();
		}
		mArrayList.clear();
		if (studyAdapter != null) {
			studyAdapter.setData(mArrayList);
		}
	}

	/**
	 *         获取用户课程列表
	 */
	private void intentCourseThread() {
		// The list clears before the request starts. If the request fails, it stays empty until a
		// later successful reply.
		refert();
		String uId = getParse().isNull(userMap.get("userId"));
		String uri = String.format("AMAPI/" + "GXJiaoYu_CommonService.aspx?BusinessType="
				+ "UserQueryCourse" + "&Role=%s&UserId=%s", "2", uId);
		new GetDataThread(mContext, uri, handler, 32768,
				39321, 39320).start();
	}

	/**
	 * The adapter is created and attached only once and reused afterwards. Finishing with 0 here
	 * tells the pull layout the reply arrived with code "200".
	 */
	private void setStudentAdapter(ArrayList<Map<String, Object>> list) {
		if (mListView.getAdapter() == null) {
			if (studyAdapter == null) {
				studyAdapter = new Student_NeedStudyAdapter(list, mContext);
				studyAdapter.setOnItemClickListener(this);
			} else {
				studyAdapter.setData(list);
			}
			mListView.setAdapter(studyAdapter);
		} else {
			studyAdapter.setData(list);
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

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Refresh and load-more send the same full query, with no paging parameter. They differ
		// only in which flag is set.
		isRefresh = true;
		intentCourseThread();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The reply is handled like a refresh, because intentCourseThread has already cleared the
		// rows.
		isLoadMore = true;
		intentCourseThread();
	}

	@Override
	public void itemClick(View v, final ArrayList<Map<String, Object>> list, final int position) {
		this.position = position;
		final String uId = getParse().isNull(userMap.get("userId"));
		switch (v.getId()) {
		case R.id.rl_delete:
			String courseId = getParse().isNull(list.get(position).get("CourseId"));
			String uri = String.format("AMAPI/" + "GXJiaoYu_CommonService.aspx?BusinessType="
					+ "UserDeleteCourse" + "&Role=%s&UserId=%s&CourseId=%s"
					, "2", uId, courseId);
			new AlertDialog.Builder(mContext).setTitle("提示").setMessage("确定删除该课程？")
					.setPositiveButton("删除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The row is removed locally as soon as the request starts, before any
							// reply. A "200" reply then reloads the whole list. Any other code
							// shows a toast but leaves the row gone until the next refresh.
							new GetDataThread(mContext, uri, handler, 4096,
									39321, 39320).start();
							list.remove(position);
							studyAdapter.setData(list);
						}
					}).setNegativeButton("取消", null).show();
			break;
		case R.id.rl_time: // 编辑时间
			Intent addTimeIntent = new Intent(getApplicationContext(), AddCourseTimeActivity.class);
			// Request 1 returns the picked day and time text. onActivityResult writes them into
			// mArrayList at the stored position.
			startActivityForResult(addTimeIntent, 1);//跳转选择时间
			break;
		case R.id.tv_describes: // 编辑介绍
			mdialog = new MyAlertDialog(mContext);
			mdialog.init(list, position, 1);
			mdialog.show();
			break;
		case R.id.tv_address_class: // 编辑地址
			mdialog = new MyAlertDialog(mContext);
			mdialog.init(list, position, 2);
			mdialog.show();
			break;
		case R.id.tv_save:  // 保存修改
			// Saving sends the row's current map values, including edits made through the pickers
			// and dialogs. EducationLevel, Subject, StartTime, EndTime and Price are sent empty.
			String saveCourseId = getParse().isNull(list.get(position).get("CourseId"));
			String saveMday = getParse().isNull(list.get(position).get("Day"));
			String saveTimeDesc = getParse().isNull(list.get(position).get("TimeDesc"));
			String saveDetailsDesc = getParse().isNull(list.get(position).get("DetailsDesc"));
			String saveAddress = getParse().isNull(list.get(position).get("Address"));
			try {
				//参数用UTF-8编码
				saveAddress = URLEncoder.encode(saveAddress, "UTF-8");
				saveTimeDesc = URLEncoder.encode(saveTimeDesc, "UTF-8");
				saveDetailsDesc= URLEncoder.encode(saveDetailsDesc, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String saveShangMen = getParse().isNull(list.get(position).get("ShangMen"));
			String modifyUri = String.format("AMAPI/" + "GXJiaoYu_CommonService.aspx?BusinessType="
					+ "UserModifyCourse" + "&Role=%s&UserId=%s&CourseId=%s" +
					"&EducationLevel=%s&Subject=%s&Day=%s&StartTime=%s&EndTime=%s" +
					"&TimeDesc=%s&DetailsDesc=%s&Price=%s&ShangMen=%s&Address=%s", "2"
					, uId, saveCourseId, "", "", saveMday, "", "", saveTimeDesc
					, saveDetailsDesc, "", saveShangMen, saveAddress);
			new GetDataThread(mContext, modifyUri, handler, 4369,
					39321, 39320).start();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The pickers answer with result code 1 for time and 2 for course. Any other code, such as
		// a cancel, leaves every field and row unchanged.
		switch (requestCode) {
		case 1:

			if (resultCode == 1) {
				String mtime = intent.getStringExtra("mtime");
				String mtimeDesc = intent.getStringExtra("mtimeDesc");
				// The edit only changes the local row. It reaches the server when that row's save
				// is clicked.
				mArrayList.get(position).put("Day", mtime);
				mArrayList.get(position).put("TimeDesc", mtimeDesc);
				studyAdapter.setData(mArrayList);
			}
			break;
		case 2:
			if (resultCode == 2) {
				String course = intent.getStringExtra("course");
				mGradeId = intent.getStringExtra("mGradeId");
				mSubjectId = intent.getStringExtra("mSubjectId");
				// mGradeId and mSubjectId set here are the same fields the add form sends.
				mArrayList.get(position).put("courseInfo", course);
				studyAdapter.setData(mArrayList);
			}
			break;
		case 3:
			if (resultCode == 2) {
				String course = intent.getStringExtra("course");
				mGradeId = intent.getStringExtra("mGradeId");
				mSubjectId = intent.getStringExtra("mSubjectId");
				tv_courses.setText(course);
			}
			break;
		case 4:
			if (resultCode == 1) {
				// The "mtime" extra goes into the field mday, which is sent as Day. The "mday"
				// extra below is a local that is only displayed in tv_times_week.
				mday = intent.getStringExtra("mtime");
				String mtimeDesc = intent.getStringExtra("mtimeDesc");
				String mday  = intent.getStringExtra("mday");
				tv_times_week.setText(mday);
				tv_times.setText(mtimeDesc);
			}
		}
	}

	/**
	 * This builds a one-line text prompt. isWho picks where the text goes: 1 is the row's
	 * DetailsDesc, 2 is the row's Address, 3 is the form's description and 4 is the form's
	 * address.
	 */
	class MyAlertDialog extends AlertDialog.Builder {
		private EditText et_nb;
		private int isWho;
		private ArrayList<Map<String, Object>> list;
		private int position;

		public MyAlertDialog(Context context) {
			super(context);
		}

		public MyAlertDialog init(final ArrayList<Map<String, Object>> list,
				final int position, final int isWho) {
			this.list = list;
			this.position = position;
			this.isWho = isWho;
			LayoutInflater factory = LayoutInflater.from(getContext());
			final View view = factory.inflate(R.layout.dialog_edittext, null);
			et_nb = (EditText) view.findViewById(R.id.et_nb);

			// The dialog cannot be cancelled outside its buttons. The negative button applies the
			// entered text, and the positive button discards it.
			this.setTitle(getString(R.string.app_name))
					.setIcon(getResources().getDrawable(R.drawable.ic_launcher))
					.setView(view)
					.setCancelable(false)
					.setNegativeButton(
							getString(R.string.determine),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										// This reflectively sets the dialog superclass's
										// "mShowing" field to false before applying the text, and
										// to true before dismissing. Any exception is ignored, so
										// the text is applied either way.
										Field field = dialog.getClass().getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, false);
									} catch (Exception e) {

									}
									// The entered text replaces the target even when it is empty.
									String enteredText = et_nb.getText().toString();
									if (isWho == 1) {
										list.get(position).put("DetailsDesc", enteredText);
									}
									if (isWho == 2) {
										list.get(position).put("Address", enteredText);
									}
									if (isWho == 3) {
										tv_describes.setText(enteredText);
									}
									if (isWho == 4) {
										tv_address_class.setText(enteredText);
									}
									try {
										Field field = dialog.getClass().getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, true);
									} catch (Exception e) {
									}
									dialog.dismiss();
								}
							}).setPositiveButton(getString(R.string.cancel_zh),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// This only sets "mShowing" back to true and dismisses, so
									// nothing is written.
									try {
										Field field = dialog.getClass().getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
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
