/*
 * Shows a teacher's two sign-up lists, pending requests and current students, in one
 * pull-to-refresh list, and lets the teacher accept or reject a request, comment on a student or
 * check the friend relation before opening the friend list. Each request starts a GetDataThread
 * with its own success code plus 39321 and 39320. handlerMessage handles replies under those
 * codes: it parses them with Resolve, shows toasts, refills the list and finishes the pull layout.
 * isEnrolling records the tab on screen and decides which query a refresh, load-more or answered
 * operation sends. Both adapters are fed the same mArrayList instance.
 */
package com.talranix.my.teacher.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranix.activity.LoginActivity;
import com.talranix.adapter.StudentMyTeacherAdapter;
import com.talranix.adapter.TeacherRequestingAdapter;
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
 * 报名信息：申请中 / 我的学生
 * */
public class Enroll_InfoActivity extends MyBaseFragmentActivity implements
	OnItemClickListener, PullToRefreshLayout.OnRefreshListener{

	private RelativeLayout rl_left;
	private View view_status_bar;
	private TextView tv_enrolling;
	private TextView tv_my_teacher;
	private View view_navigation_bar;
	private ProgressDialog pd;
	
	private PullToRefreshLayout mRefreshLayout;
	private PullableListView mListView;
	/**
	 * Shared row list. refert and each successful list reply clear and refill this one instance,
	 * and it is the list handed to whichever adapter is attached.
	 */
	protected ArrayList<Map<String, Object>> mArrayList;

	/**
	 * True while the 申请中 tab shows. It picks the UserQuerySignup request, answered under 32768,
	 * over the MyTeacherOrMyStudent request, answered under 32769.
	 */
	private boolean isEnrolling = true;

	private StudentMyTeacherAdapter studentMyTeacherAdapter;
	private TeacherRequestingAdapter teacherRequestingAdapter;
	
	private Map<String, String> userMap;
	/**
	 * A new builder is made for each tap on ll_assess.
	 */
	private MyAlertDialog mdialog;
	
	/**
	 * Set by onLoadMore and onRefresh; isRefresh is also set by accept or reject. They are cleared
	 * through loadmoreFinish and refreshFinish, with 0 after a 200 list reply and 1 after any
	 * other reply.
	 */
	private boolean isLoadMore;
	private boolean isRefresh;

	@Override
	public void onClick(View view) {
		// A tab tap acts only when it changes the tab, so tapping 申请中 while isEnrolling is already
		// true sends no second request.
		switch (view.getId()) {
		case R.id.rl_left:
			view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
			finish();
			break;
		case R.id.tv_enrolling:
			if (!isEnrolling) {
				//点击申请中
				tv_enrolling.setTextColor(getResources().getColor(R.color.main_color));
				tv_enrolling.setBackgroundResource(R.drawable.tv_white_home_title);
				tv_my_teacher.setTextColor(getResources().getColor(R.color.white));
				tv_my_teacher.setBackgroundResource(R.drawable.tv_red_home_title);
				// The flag is flipped before the request, so a late reply for the old tab is
				// dropped in handlerMessage.
				isEnrolling = true;
				studentEnrollThread();
			}
			break;
		case R.id.tv_my_teacher:
			//点击我的学生
			if (isEnrolling) {
				tv_my_teacher.setTextColor(getResources().getColor(R.color.main_color));
				tv_my_teacher.setBackgroundResource(R.drawable.tv_white_home_title);
				tv_enrolling.setTextColor(getResources().getColor(R.color.white));
				tv_enrolling.setBackgroundResource(R.drawable.tv_red_home_title);
				isEnrolling = false;
				getMyTeacherThread();
			}
		default:
			break;
		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_student_my_enroll);
		pd = new ProgressDialog(mContext);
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
	protected void initView() {
		userMap = ((MyApplication)getApplication()).getUserMap();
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
		tv_enrolling.setText("申请中");
		tv_my_teacher.setText("我的学生");
		// Any earlier showing is dismissed before the message is reset. handlerMessage dismisses
		// the dialog after the first reply of any kind.
		if (pd.isShowing()) {
			pd.dismiss();
		}
		pd.setMessage("正在加载数据，请稍后...");
		pd.show();
		// The first load opens on the 申请中 tab, matching isEnrolling's starting value of true.
		studentEnrollThread();
	}

	@Override
	protected void getData() {
	}

	@Override
	protected void initEvent() {
		rl_left.setOnClickListener(this);
		tv_enrolling.setOnClickListener(this);
		tv_my_teacher.setOnClickListener(this);
		
		mRefreshLayout.setOnRefreshListener(this);
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		//老师处理申请的结果
		case 1:
			Map<String, Map<String, Object>> operateMapXML = (Map<String, Map<String, Object>>)msg.obj;
			ArrayList<Map<String, Object>> operateResultList = Resolve.getInstance().getList(operateMapXML, "result");
			if (operateResultList != null && operateResultList.size() > 0) {
				// Only a result code of "200" counts as success; a missing or empty result list
				// shows no toast but still reloads.
				if (getParse().isNull(operateResultList.get(0).get("code")).equals("200")) {
					utils.showToast(mContext, "操作成功");
				} else {
					utils.showToast(mContext, "操作失败");
				}
			}
			// The list is reloaded once the operation has been answered, so it shows the row's new
			// state.
			if (isEnrolling) {
				studentEnrollThread();
			} else {
				getMyTeacherThread();
			}
			break;
		//老师对学生评论
		case 4369:
			Map<String, Map<String, Object>> assessMapXML = (Map<String, Map<String, Object>>)msg.obj;
			ArrayList<Map<String, Object>> assessResultList = Resolve.getInstance().getList(assessMapXML, "result");
			if (assessResultList != null && assessResultList.size() > 0) {
				if (getParse().isNull(assessResultList.get(0).get("code")).equals("200")) {
					utils.showToast(mContext, "评论成功");
				} else {
					utils.showToast(mContext, "评论失败");
				}
			}
			break;
		// 与对方的好友关系
		case 28672:
			Map<String, Map<String, Object>> relationMapXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> relationItemList = Resolve.getInstance().getList(relationMapXML, "item");
			if (relationItemList != null && relationItemList.size() > 0) {
				Map<String, Object> minetouser = getParse().parseMap(relationItemList.get(0));
				String isFriend = getParse().isNull(minetouser.get("IsFriend"));
				// Only IsFriend "1" leads on, and the friend list opens only for a logged-in user;
				// any other value shows the add-friend toast.
				if (isFriend.equals("1")) {
					if (isLogin()) {
						Intent message = new Intent(getApplicationContext(), FriendListActivity.class);
						startActivity(message);
						overridePendingTransition(R.anim.right_in, R.anim.left_out);
					} else {
						utils.showToast(getApplicationContext(), "请先登录");
						Intent login_intent = new Intent(getApplicationContext(), LoginActivity.class);
						startActivity(login_intent);
					}
				} else {
					utils.showToast(mContext, "须先加对方为好友");
				}
			}
			break;
		// 列表数据
		case 32768:
		case 32769:
			// 32768 answers the 申请中 tab and 32769 the 我的学生 tab. A reply for the tab no longer
			// showing is dropped: the tab switch has sent its own request.
			if (isEnrolling != (msg.what == 32768)) {
				break;
			}
			Map<String, Map<String, Object>> mapXML = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> resultList = Resolve.getInstance().getList(mapXML, "result");
			// If the result is missing, empty or not "200", the list stays as refert left it
			// before the request.
			if (resultList != null && resultList.size() > 0) {
				String resultCode = getParse().isNull(resultList.get(0).get("code"));
				if (resultCode.equals("200")) {
					ArrayList<Map<String, Object>> itemList = Resolve.getInstance().getList(mapXML, "item");
					if (itemList.size() < 1) {
						utils.showToast(mContext, "暂无数据");
					}
					if (mArrayList == null) {
						mArrayList = new ArrayList<Map<String, Object>>();
					}
					// Clearing before addAll means the list holds exactly the last reply's items;
					// a load-more reply replaces the rows rather than appending to them.
					mArrayList.clear();
					mArrayList.removeAll(itemList);
					mArrayList.addAll(itemList);
					if (isEnrolling) {
						setEnrollingAdapter(mArrayList);
					} else {
						// Each student row gets isTeacher set to true before the adapter receives
						// it.
						for (int i = 0; i < mArrayList.size(); i++) {
							mArrayList.get(i).put("isTeacher", true);
						}
						setMyTeacherAdapter(mArrayList);
					}
				}
			}
			// A "200" reply has finished the pull in the adapter setter; any other reply ends it
			// here as failed.
			if (isRefresh) {
				mRefreshLayout.refreshFinish(1);
				isRefresh = false;
			}
			if (isLoadMore) {
				mRefreshLayout.loadmoreFinish(1);
				isLoadMore = false;
			}
			break;
		// Error replies from any request arrive here: 39321 shows the network-exception string and
		// 39320 the data-exception string, then any pending pull is finished with 1.
		case 39320:
		case 39321:
			utils.showToast(mContext, getString(msg.what == 39321 ? R.string.network_exception : R.string.data_exception_zh));
			if (isRefresh) {
				mRefreshLayout.refreshFinish(1);
				isRefresh = false;
			}
			if (isLoadMore) {
				mRefreshLayout.loadmoreFinish(1);
				isLoadMore = false;
			}
			break;
		default:
			utils.showToast(mContext, "");
			break;
		}
		// The progress dialog is dismissed after every message, including the failed 39320 and
		// 39321.
		if (pd.isShowing()) {
			pd.dismiss();
		}
	}

	@Override
	public void itemClick(View v, ArrayList<Map<String, Object>> list, int position) {
		// The adapters report row-button taps here with the shared list and the tapped row's
		// position.
		switch (v.getId()) {
		case R.id.ll_assess:
			//点击评论按钮
			mdialog = new MyAlertDialog(mContext);
			mdialog.init(list, position);
			mdialog.show();
			break;
		case R.id.tv_call_student:
			//点击称呼
			String studentId = getParse().isNull(list.get(position).get("id"));
			minetouserThread(studentId);
			break;
		case R.id.ll_disagree:
			//老师点击否决按钮
			String rejectedId = getParse().isNull(list.get(position).get("id"));
			String rejectedCourseId = getParse().isNull(list.get(position).get("CourseId"));
			// Operate "2" rejects and "1" accepts. The list is reloaded when the reply arrives.
			teacherAgreeOrDisAgreeQuesting(rejectedId, rejectedCourseId, "2");
			// With isRefresh set, the reload sent after the case-1 reply calls refreshFinish when
			// its list reply arrives.
			isRefresh = true;
			break;
		case R.id.ll_agree:
			//老师点击接受按钮
			String acceptedId = getParse().isNull(list.get(position).get("id"));
			String acceptedCourseId = getParse().isNull(list.get(position).get("CourseId"));
			teacherAgreeOrDisAgreeQuesting(acceptedId, acceptedCourseId, "1");
			isRefresh = true;
		default:
			break;
		}
	}
	
	/**
	 * 查询与对方的关系
	 * */
	public void minetouserThread(String id) {
		// The user id comes from the application's user map, which initView reads, so initView
		// must run before any request.
		String userId = getParse().isNull(userMap.get("userId"));
		String uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserWithOther&UserId=%s&OtherId=%s", userId, id);
		// The reply comes back under 28672, or under 39321 or 39320 on error, the same error pair
		// every request here uses.
		new GetDataThread(getApplicationContext(), uri, handler, 28672, 39321, 39320).start();
	}
	
	/**
	 * 申请中的报名
	 */
	private void studentEnrollThread() {
		// A load-more keeps the rows until its reply arrives; any other call empties both adapters
		// first through refert.
		if (!isLoadMore) {
			refert();
		}
		String userId = getParse().isNull(userMap.get("userId"));
		// Role is 1 for the pending sign-up query, while the student-list query sends 2.
		String uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserQuerySignup&Role=%s&UserId=%s", "1", userId);
		Log.e("test", uri);
		new GetDataThread(mContext, uri, handler, 32768, 39321, 39320).start();
	}

	/**
	 * 我的学生
	 */
	private void getMyTeacherThread() {
		if (!isLoadMore) {
			refert();
		}
		String userId = getParse().isNull(userMap.get("userId"));
		String uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=MyTeacherOrMyStudent&Role=%s&UserId=%s", "2", userId);
		new GetDataThread(mContext, uri, handler, 32769, 39321, 39320).start();
	}
	
	private void setEnrollingAdapter(ArrayList<Map<String, Object>> list) {
		// The adapter is attached only when the list has none or shows the other tab's adapter;
		// otherwise only its data is swapped. It is built once, with this activity as its click
		// listener, and reused after that.
		if (mListView.getAdapter() == null || mListView.getAdapter() == studentMyTeacherAdapter) {
			if (teacherRequestingAdapter == null) {
				teacherRequestingAdapter = new TeacherRequestingAdapter(list, mContext, imageLoader, options);
				teacherRequestingAdapter.setOnItemClickListener(this);
			} else {
				teacherRequestingAdapter.setData(list);
			}
			mListView.setAdapter(teacherRequestingAdapter);
		} else {
			teacherRequestingAdapter.setData(list);
		}
		// These flags are cleared here as successful only on a 200 reply to a list request;
		// handlerMessage finishes them as failed after any other reply.
		if (isRefresh) {
			// 0 passed to refreshFinish and loadmoreFinish marks the pull as finished after a
			// successful list reply.
			mRefreshLayout.refreshFinish(0);
			isRefresh  = false;
		}
		if (isLoadMore) {
			mRefreshLayout.loadmoreFinish(0);
			isLoadMore = false;
		}
	}
	
	private void setMyTeacherAdapter(ArrayList<Map<String, Object>> list) {
		// Mirrors setEnrollingAdapter for the student tab, swapping in studentMyTeacherAdapter
		// when the list is empty or shows the requesting adapter.
		if (mListView.getAdapter() == null || mListView.getAdapter() == teacherRequestingAdapter) {
			if (studentMyTeacherAdapter == null) {
				studentMyTeacherAdapter = new StudentMyTeacherAdapter(list, mContext, imageLoader, options);
				studentMyTeacherAdapter.setOnItemClickListener(this);
			} else {
				studentMyTeacherAdapter.setData(list);
			}
			mListView.setAdapter(studentMyTeacherAdapter);
		} else {
			studentMyTeacherAdapter.setData(list);
		}
		if (isRefresh) {
			mRefreshLayout.refreshFinish(0);
			isRefresh  = false;
		}
		if (isLoadMore) {
			mRefreshLayout.loadmoreFinish(0);
			isLoadMore = false;
		}
	}
	
	/**
	 * 清空列表数据并更新adapter
	 */ 
	public void refert() {
		// Both adapters get the same emptied list whether or not they are attached, so neither
		// shows old rows while the new request is out.
		if (mArrayList == null) {
			mArrayList = new ArrayList<Map<String, Object>>();
		}
		mArrayList.clear();
		if(teacherRequestingAdapter != null){
			teacherRequestingAdapter.setData(mArrayList);
		}
		if(studentMyTeacherAdapter != null){
			studentMyTeacherAdapter.setData(mArrayList);
		}
	}

	/**
	 * 申请中:老师接受或否决学生请求
	 */
	private void teacherAgreeOrDisAgreeQuesting(String otherId, String courseId, String operate) {
		// OtherId is the row's id and CourseId the row's CourseId, both placed in the query string
		// as they stand.
		String userId = getParse().isNull(userMap.get("userId"));
		String uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserOperateSignupRequest&UserId=%s&OtherId=%s&CourseId=%s&Operate=%s", userId, otherId, courseId, operate);
		// The reply is handled under 1, which shows a toast and then reloads the list.
		new GetDataThread(mContext, uri, handler, 1, 39321, 39320).start();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// The flag is set before the request so the reply path calls refreshFinish.
		isRefresh = true;
		if (isEnrolling) {
			studentEnrollThread();
		} else {
			getMyTeacherThread();
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Load-more resends the same full query with no page value. Because isLoadMore is set,
		// refert is skipped and the rows stay until the reply replaces them.
		isLoadMore = true;
		if (isEnrolling) {
			studentEnrollThread();
		} else {
			getMyTeacherThread();
		}
	}

	/**
	 * Builds the comment dialog. init stores the tapped list and position and wires both buttons,
	 * so it must be called before show. The negative button, labelled save_zh, sends the comment;
	 * the positive button, labelled cancel_zh, only closes the dialog.
	 */
	class MyAlertDialog extends AlertDialog.Builder {
		private EditText et_nb;
		private ArrayList<Map<String, Object>> list;
		private int position;

		public MyAlertDialog(Context context) {
			super(context);
		}

		public MyAlertDialog init(ArrayList<Map<String, Object>> list, int position) {
			this.list = list;
			this.position = position;
			View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edittext, null);
			et_nb = (EditText) view.findViewById(R.id.et_nb);
			setTitle(getString(R.string.app_name)).setIcon(getResources().getDrawable(R.drawable.ic_launcher)).
			setView(view).setCancelable(false).
			setNegativeButton(getString(R.string.save_zh), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Sets mShowing, looked up on the dialog's superclass, to false by
						// reflection. Any exception, such as a missing field, is ignored.
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, false);
					} catch (Exception e) {
					}
					String nb = et_nb.getText().toString();
					try {
						// The comment is URL-encoded as UTF-8 because it goes into the query
						// string; for example, a space becomes "+". If encoding fails, the raw
						// text is sent.
						nb = URLEncoder.encode(nb, "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					String userId = getParse().isNull(userMap.get("userId"));
					// The comment's target is the id of the row that init stored.
					String otherId = getParse().isNull(MyAlertDialog.this.list.get(MyAlertDialog.this.position).get("id"));
					// Role 2 is sent with the comment, and the reply is handled under 4369, which
					// shows a toast only.
					String uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserSubmitEvaluateInfo&Role=%s&UserId=%s&OtherId=%s&Comments=%s", "2", userId, otherId, nb);
					new GetDataThread(mContext, uri, handler, 4369, 39321, 39320).start();
					try {
						// mShowing is set back to true before dismiss, because the dialog's
						// dismiss acts only while that flag reads as showing.
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);
					} catch (Exception e) {
					}
					dialog.dismiss();

				}
			}).setPositiveButton(getString(R.string.cancel_zh), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Sets only mShowing to true, so the dismiss that follows closes the
						// dialog.
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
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
