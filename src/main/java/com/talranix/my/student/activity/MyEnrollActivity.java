/*
 * Shows a student's enrolments and teachers in one pull-to-refresh list with two tabs, fetching
 * each from the same AMAPI service through GetDataThread. Every request posts its reply to the
 * base handler under a code that handlerMessage dispatches on: 32768 and 32769 fill the enrolling
 * and teacher lists, 28672 answers a friendship check, 4369 answers a submitted comment, and
 * 39320/39321 are the failure codes. The isEnrolling flag is shared by clicks, pull callbacks and
 * the handler to pick which request to send and which adapter to fill. isRefresh and isLoadMore
 * record which pull indicator must be closed once a reply arrives.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranix.activity.LoginActivity;
import com.talranix.adapter.StudentEnrollingAdapter;
import com.talranix.adapter.StudentMyTeacherAdapter;
import com.talranix.application.MyApplication;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.contants.OnItemClickListener;
import com.talranix.education.R;
import com.talranix.message.FriendListActivity;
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
 * @Description 学生我的报名Activity
 */
public class MyEnrollActivity extends MyBaseFragmentActivity implements OnItemClickListener, PullToRefreshLayout.OnRefreshListener {

	private View view_status_bar, view_navigation_bar;

	private RelativeLayout rl_left;

	private TextView tv_enrolling, tv_my_teacher;

	private PullableListView mListView;
	/**
	 * Single list object that holds the rows of whichever tab is showing; refert and
	 * handlerMessage clear and refill it in place rather than replacing it.
	 */
	protected ArrayList<Map<String, Object>> mArrayList;
	private PullToRefreshLayout mRefreshLayout;
	private StudentEnrollingAdapter studentEnrollingAdapter;
	private StudentMyTeacherAdapter studentMyTeacherAdapter;
	/**
	 * Set by onLoadMore and cleared when a reply finishes the load-more indicator; while set, the
	 * request methods keep the current rows visible instead of blanking them.
	 */
	private boolean isLoadMore;
	private boolean isRefresh;

	private ProgressDialog pd;

	/**
	 * Starts true because setViewData loads the enrolling tab first; flipped only by the tab
	 * clicks.
	 */
	private boolean isEnrolling=true;

	private MyAlertDialog mdialog;

	private Map<String, String> userMap;

	@Override
	public void onClick(View v) {
		// Each tab branch acts only when it changes the tab, so tapping the tab already showing
		// sends no request and leaves the colours as they are.
		switch (v.getId()) {
			case R.id.rl_left:
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
				finish();
				break;
			case R.id.tv_enrolling:
				if (!isEnrolling) {
					// The chosen tab gets the main colour on a white background and the other tab
					// white text on red, so exactly one tab looks selected.
					tv_enrolling.setTextColor(getResources().getColor(R.color.main_color));
					tv_enrolling.setBackgroundResource(R.drawable.tv_white_home_title);
					tv_my_teacher.setTextColor(getResources().getColor(R.color.white));
					tv_my_teacher.setBackgroundResource(R.drawable.tv_red_home_title);
					isEnrolling=true;
					studentEnrollThread();
				}
				break;
			case R.id.tv_my_teacher:
				if (isEnrolling) {
					tv_my_teacher.setTextColor(getResources().getColor(R.color.main_color));
					tv_my_teacher.setBackgroundResource(R.drawable.tv_white_home_title);
					tv_enrolling.setTextColor(getResources().getColor(R.color.white));
					tv_enrolling.setBackgroundResource(R.drawable.tv_red_home_title);
					isEnrolling=false;
					getMyTeacherThread();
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
		switch (msg.what) {
			case 39320:
			case 39321:
				//未成功
				if (isRefresh) {
					mRefreshLayout.refreshFinish(1);
					isRefresh = false;
				}
				if (isLoadMore) {
					mRefreshLayout.loadmoreFinish(1);
					isLoadMore = false;
				}
				break;
			case 32768:
			case 32769:
				// 32768 answers the 报名中 tab and 32769 the 我的老师 tab. A reply for the tab no
				// longer showing is dropped: the tab switch has sent its own request.
				if (isEnrolling != (msg.what == 32768)) {
					break;
				}
				// The reply is a map of named sections; "result" carries the status code and
				// "item" the rows.
				Map<String, Map<String, Object>> listResponse = (Map<String, Map<String, Object>>) msg.obj;
				ArrayList<Map<String, Object>> resultList = Resolve.getInstance().getList(listResponse, "result");
				if (resultList != null && resultList.size() > 0) {
					// Rows are used only when the first result entry's code reads "200"; any other
					// code leaves the list as refert left it.
					if (getParse().isNull(resultList.get(0).get("code")).equals("200")) {
						ArrayList<Map<String, Object>> itemList= Resolve.getInstance().getList(listResponse, "item");
						if (itemList.size()<1) {
							utils.showToast(mContext, "暂无数据");
						}
						if (mArrayList==null) {
							mArrayList=new ArrayList<Map<String,Object>>();
						}
						// The reply's items replace the list's contents, so a load-more reply
						// shows the returned rows rather than appending to the earlier ones.
						mArrayList.clear();
						mArrayList.removeAll(itemList);
						mArrayList.addAll(itemList);
						// The reply belongs to the tab now showing, so isEnrolling picks the
						// adapter.
						if (isEnrolling) {
							setEnrollingAdapter(mArrayList);
						}else{
							setMyTeacherAdapter(mArrayList);
						}
					}
				}
				// A "200" reply has finished the pull in the adapter setter; any other reply
				// ends it here as failed.
				if (isRefresh) {
					mRefreshLayout.refreshFinish(1);
					isRefresh = false;
				}
				if (isLoadMore) {
					mRefreshLayout.loadmoreFinish(1);
					isLoadMore = false;
				}
				break;
			case 28672:
				Map<String, Map<String, Object>> userResponse = (Map<String, Map<String, Object>>) msg.obj;
				ArrayList<Map<String, Object>> userList = Resolve.getInstance().getList(userResponse, "item");
				if (userList != null && userList.size() > 0) {
					// Only the first item is read; its IsFriend value of "1" lets the student open
					// the friend list, otherwise a toast asks them to add the teacher as a friend
					// first.
					Map<String, Object> minetouser = getParse().parseMap(userList.get(0));
					if (getParse().isNull(minetouser.get("IsFriend")).equals("1")) {//是好友
						// Even for a friend, a user who is not logged in is sent to LoginActivity
						// instead of the friend list.
						if (isLogin()) {
							Intent message = new Intent(getApplicationContext(), FriendListActivity.class);
							startActivity(message);
							overridePendingTransition(R.anim.right_in, R.anim.left_out);
						}else{
							utils.showToast(getApplicationContext(), "请先登录");
							Intent login_intent = new Intent(getApplicationContext(), LoginActivity.class);
							startActivity(login_intent);
						}
					}else{
						utils.showToast(mContext, "须先加对方为好友");
					}
				}
				break;
			case 4369:
				Map<String, Map<String, Object>> assesResponse = (Map<String, Map<String, Object>>) msg.obj;
				ArrayList<Map<String, Object>> assesList= Resolve.getInstance().getList(assesResponse, "result");
				if (assesList!=null&&assesList.size()>0) {
					// A successful comment is confirmed by a toast; a non-"200" result passes
					// silently apart from the dialog dismissal below.
					if (getParse().isNull(assesList.get(0).get("code")).equals("200")) {
						utils.showToast(mContext, "评论成功");
					}
				}
				break;
			default:
				utils.showToast(mContext, "");
				break;
		}

		// The progress dialog is dismissed after every message, including the 39320/39321 failure
		// codes, which otherwise only end a pending pull as failed.
		if (pd.isShowing()) {
			pd.dismiss();
		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_student_my_enroll);

		// Created once here, before setViewData shows it for the first load; tab switches and
		// pulls send requests without showing it again.
		pd = new ProgressDialog(mContext);
	}

	@Override
	protected void initView() {
		// The logged-in user's map, read from the application; each request reads its "userId"
		// entry when the request is built.
		userMap= ((MyApplication)getApplication()).getUserMap();
		
		view_status_bar = findViewById(R.id.view_status_bar);
		view_navigation_bar = findViewById(R.id.view_navigation_bar);

		rl_left = (RelativeLayout) findViewById(R.id.rl_left);

		tv_enrolling = (TextView) findViewById(R.id.tv_enrolling);
		tv_my_teacher = (TextView) findViewById(R.id.tv_my_teacher);

		mListView = (PullableListView) findViewById(R.id.content_view);
		mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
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
		// Dismissing first lets show be called again without stacking, then the enrolling tab is
		// requested as the default view.
		if (pd.isShowing()) {
			pd.dismiss();
		}
		pd.setMessage("正在加载数据，请稍后...");
		pd.show();
		
		studentEnrollThread();
	}

	@Override
	protected void initEvent() {
		rl_left.setOnClickListener(this);

		tv_enrolling.setOnClickListener(this);
		tv_my_teacher.setOnClickListener(this);

		// Pull-down and pull-up on the list call onRefresh and onLoadMore on this activity.
		mRefreshLayout.setOnRefreshListener(this);
	}

	@Override
	protected void getData() {

	}

	@Override
	public void itemClick(View view, ArrayList<Map<String, Object>> list, int position) {
		// The clicked view's id picks the action: the call button checks friendship with the row's
		// TeacherId, the assess area opens a comment dialog for that row.
		String teacherId=null;
		switch (view.getId()) {
		case R.id.tv_call_student:
			teacherId= getParse().isNull(list.get(position).get("TeacherId"));
			minetouserThread(teacherId);
			break;
		case R.id.ll_assess://评论
			// A new dialog builder is made on every click, so each dialog is bound to the list and
			// position passed to init.
			mdialog=new MyAlertDialog(mContext);
			mdialog.init(list, position);
			mdialog.show();
			break;
		}
	}

	//查询与对方的关系
	public void minetouserThread(String teacherId) {
		String userId= getParse().isNull(userMap.get("userId"));
		// The reply arrives as 28672, which handlerMessage turns into the friend-list or
		// add-friend outcome.
		String url =String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserWithOther&UserId=%s&OtherId=%s", userId, teacherId);
		new GetDataThread(getApplicationContext(), url, handler, 28672, 39321, 39320).start();
	}
	
	/**
	 * @Title studentEnrollThread
	 * @Description学生报名
	 */
	private void studentEnrollThread() {
		// Blanking the rows before a tab switch or refresh stops the previous tab's rows showing
		// while the new request runs.
		if (!isLoadMore) {
			refert();
		}
		String role= "2";
		String userId= getParse().isNull(userMap.get("userId"));
		String uri=String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserQuerySignup&Role=%s&UserId=%s", role, userId);
		// Success comes back as 32768, which handlerMessage ignores if the user has since moved to
		// the teacher tab.
		new GetDataThread(mContext, uri, handler, 32768, 39321, 39320).start();
	}

	/**
	 * @Title getMyTeacherThread
	 * @Description 得到我的老师
	 */
	private void getMyTeacherThread() {
		if (!isLoadMore) {
			refert();
		}
		String role= "1";
		String userId= getParse().isNull(userMap.get("userId"));
		String uri=String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=MyTeacherOrMyStudent&Role=%s&UserId=%s", role, userId);
		// Success comes back as 32769, matched by handlerMessage against isEnrolling being false.
		new GetDataThread(mContext, uri, handler, 32769, 39321, 39320).start();
	}

	public void refert() {
		if (mArrayList == null) {
			mArrayList = new ArrayList<Map<String, Object>>();
		}
		// Every adapter that exists is handed the now-empty list, so the visible rows disappear
		// whichever tab's adapter is attached.
		mArrayList.clear();
		if (studentEnrollingAdapter != null) {
			studentEnrollingAdapter.setData(mArrayList);
		}
		if (studentMyTeacherAdapter != null) {
			studentMyTeacherAdapter.setData(mArrayList);
		}
	}

	private void setEnrollingAdapter(ArrayList<Map<String, Object>> mArrayList) {
		// The adapter is swapped onto the list view only when none is set or the teacher adapter
		// is attached; if the enrolling one is already showing, setData alone refreshes it.
		if (mListView.getAdapter() == null || mListView.getAdapter() == studentMyTeacherAdapter) {
			if (studentEnrollingAdapter == null) {
				studentEnrollingAdapter = new StudentEnrollingAdapter(mArrayList, mContext, imageLoader, options);
			}else{
				studentEnrollingAdapter.setData(mArrayList);
			}
			mListView.setAdapter(studentEnrollingAdapter);
		}else{
			studentEnrollingAdapter.setData(mArrayList);
		}
		// The pull indicators are finished as successful here, which is reached only after a
		// "200" list reply; handlerMessage finishes them as failed after any other.
		if (isRefresh) {
			mRefreshLayout.refreshFinish(0);
			isRefresh = false;
		}
		if (isLoadMore) {
			mRefreshLayout.loadmoreFinish(0);
			isLoadMore = false;
		}
	}

	private void setMyTeacherAdapter(ArrayList<Map<String, Object>> mArrayList) {
		if (mListView.getAdapter() == null || mListView.getAdapter() == studentEnrollingAdapter) {
			if (studentMyTeacherAdapter == null) {
				// Only this adapter is given the activity as item listener, so itemClick's call
				// and comment actions are wired for teacher rows.
				studentMyTeacherAdapter = new StudentMyTeacherAdapter(mArrayList, mContext, imageLoader, options);
				studentMyTeacherAdapter.setOnItemClickListener(this);
			}else{
				studentMyTeacherAdapter.setData(mArrayList);
			}
			mListView.setAdapter(studentMyTeacherAdapter);
		}else{
			studentMyTeacherAdapter.setData(mArrayList);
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
		// The flag is set before the request so the reply, success or failure, knows to finish the
		// refresh indicator.
		isRefresh = true;
		if (isEnrolling) {
			studentEnrollThread();
		}else{
			getMyTeacherThread();
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		isLoadMore = true;
		if (isEnrolling) {
			studentEnrollThread();
		}else{
			getMyTeacherThread();
		}
	}

	/**
	 * Builder for the comment dialog; init must run before show so the text field, the target row
	 * and both buttons are in place.
	 */
	class MyAlertDialog extends AlertDialog.Builder {

		private EditText et_nb;
		private ArrayList<Map<String, Object>> list;
		private int position;

		public MyAlertDialog(Context context) {
			super(context);
		}

		public MyAlertDialog init(ArrayList<Map<String, Object>> newList, int newPosition) {
			this.list = newList;
			this.position = newPosition;

			// Inflated without a parent because the builder attaches it through setView.
			View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edittext, null);
			et_nb = (EditText) view.findViewById(R.id.et_nb);

			this.setTitle(getString(R.string.app_name)).setIcon(getResources().getDrawable(R.drawable.ic_launcher)).setView(view).setCancelable(false).setNegativeButton(getString(R.string.save_zh), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					try {
						// Clearing the dialog's private mShowing field makes the button's
						// automatic dismissal do nothing; if the field cannot be found the
						// exception is swallowed and the dialog closes as usual.
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, false); // false : 通过dialog.dismiss()取消
                                                  // dialog.show()重新弹出
					} catch (Exception e) {
					}
					
					String nb = et_nb.getText().toString();
					try {
						// URL-encoding the typed text as UTF-8 keeps spaces, ampersands and
						// Chinese characters intact inside the query string; on failure the raw
						// text is sent.
						nb = URLEncoder.encode(nb, "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					//提交评论
					String role = "1";
					String userId= getParse().isNull(userMap.get("userId"));
					// The teacher is taken from the row the dialog was opened on, using the list
					// and position stored by init.
					String teacherId= getParse().isNull(list.get(position).get("TeacherId"));
					String uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserSubmitEvaluateInfo&Role=%s&UserId=%s&OtherId=%s&Comments=%s", role, userId, teacherId, nb);
					new GetDataThread(mContext, uri, handler, 4369, 39321, 39320).start();
					
					try {
						// mShowing is set back to true so the explicit dismiss below really closes
						// the dialog after the request has started.
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);// true : 通过dialog.dismiss()取消
                                                // dialog.show()重新弹出
					} catch (Exception e) {
					}
					dialog.dismiss();
				}

			}).setPositiveButton(getString(R.string.cancel_zh), new DialogInterface.OnClickListener() { // 添加取消

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Same reflective restore as the save button, so cancel closes the
								// dialog without sending anything.
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);// true : 通过dialog.dismiss()取消
                                                        // dialog.show()重新弹出
							} catch (Exception e) {
							}
							dialog.dismiss();
						}
					});
			return this;
		}

	}

}
