package com.talranix.message;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.talranix.application.MyApplication;
import com.talranix.base.MyBaseAdapter;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.education.R;
import com.talranix.home.activity.Home_student_infoActivity;
import com.talranix.home.activity.Home_teacher_infoActivity;
import com.talranix.push.PullToRefreshLayout;
import com.talranix.push.PullableListView;
import com.talranix.thread.GetDataThread;
import com.talranix.utils.MyUtils;
import com.talranix.utils.Resolve;
import com.talranix.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewFriendActivity extends MyBaseFragmentActivity implements
		PullToRefreshLayout.OnRefreshListener {
	private TextView tv_title;
	private RelativeLayout rl_left;
	private NewFriendAdapter mAdapter;
	private GetDataThread getDataThread;
	private PullableListView mListView;
	private PullToRefreshLayout mRefreshLayout;
	protected ArrayList<Map<String, Object>> mArrayList;
	private boolean isRefresh;
	private String URL;
	private Map<String, Object> user;
	private String type;
	private ProgressDialog pd;

	private View view_status_bar;

	private View view_navigation_bar;
	
	private String mRole = "";
	private String mId = "";
	private int pos = 0;
	private boolean isLoadMore = false;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_newfriend);
		pd = new ProgressDialog(this);

		type = getParse().isNull(getIntent().getSerializableExtra("type"));

		user = getParse().parseMap(
				((MyApplication) getApplication()).getCurrentUser());
	}

	@Override
	protected void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);

		view_status_bar = findViewById(R.id.view_status_bar);

		view_navigation_bar = findViewById(R.id.view_navigation_bar);

		rl_left = (RelativeLayout) findViewById(R.id.rl_left);

		mArrayList = new ArrayList<Map<String, Object>>();

		mListView = (PullableListView) findViewById(R.id.content_view);

		mRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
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
		mListView.setDividerHeight(1);

		// Any type other than the three named ones gets the system messages title.
		if (type.equals("newfriend")) {
			tv_title.setText("新的朋友");
		} else if (type.equals("myguanzhu")) {
			tv_title.setText("关注的人");
		} else if (type.equals("myfans")) {
			tv_title.setText("我的粉丝");
		} else {
			tv_title.setText("系统消息");
		}
	}

	@Override
	protected void initEvent() {
		rl_left.setOnClickListener(this);

		mRefreshLayout.setOnRefreshListener(this);
	}

	@Override
	protected void getData() {
		// Dismissing first keeps a single dialog on screen when a reload starts while one is
		// already showing.
		if (pd.isShowing())
			pd.dismiss();
		pd.setMessage("正在加载数据，请稍后...");
		pd.show();

		getDataThread();
	}

	private void getDataThread() {
		String role;
		// A teacher session sends role "1" and any other session sends "2".
		if (MyApplication.isTeach) {
			role = "1";
		} else {
			role = "2";
		}
		String URL;
		if (type != null && type.equals("newfriend")) {
			URL = "AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=AddedFriendsResultList&UserId="
					+ getParse().isNull(user.get("sid"));
		} else if (type != null && type.equals("myguanzhu")) {
			URL = String.format(
					"AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=FollowList&Role=%s&UserId=%s",
					role, getParse().isNull(user.get("sid")));
		} else if (type.equals("myfans")) {
			URL = String
					.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=FollowedList&Role=%s&UserId=%s",
							role, getParse().isNull(user.get("sid")));
		} else {
			// This list URL is used for every type other than the three named above.
			URL = "AMAPI/DataListCenter.aspx?pos=1&psize=100&AppType=insdmsg_byCltSid"
					+ getParse().isNull(user.get("sid"));
		}
		// 32768 has to match the list case in handlerMessage; the accept, refuse and profile
		// requests pass 20480, 20481 and 8738.
		getDataThread = new GetDataThread(getApplicationContext(), URL,
				handler, 32768, 39321,
				39320);
		getDataThread.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_left:
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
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
	 * Handles list, profile and accept or refuse replies, keyed by the code each request passed to
	 * GetDataThread.
	 */
	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		// list data loaded
		case 32768:
			Map<String, Map<String, Object>> xmlMap = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> itemList = Resolve.getInstance()
					.getList(xmlMap, "item");
			if (itemList == null || itemList.size() == 0) {
				utils.showToast(getApplicationContext(), "没有更多数据了");
				pos--;
				// An empty reply during a refresh clears the list and the adapter, so rows from
				// before the refresh do not stay on screen.
				if (isRefresh) {
					if (mArrayList == null) {
						mArrayList = new ArrayList<Map<String, Object>>();
					}
					mArrayList.clear();
					if (mAdapter != null) {
						mAdapter.setData(mArrayList);
					}
				}
				// Each finish call runs only for the gesture that started the load, and its flag
				// is cleared so the next reply does not finish it again.
				if (isRefresh) {
					mRefreshLayout.refreshFinish(0);
					isRefresh = false;
				}
				if (isLoadMore) {
					mRefreshLayout.loadmoreFinish(0);
					isLoadMore = false;
				}
			} else {
				if (mArrayList == null) {
					mArrayList = new ArrayList<Map<String, Object>>();
				}

				if (isRefresh) {
					mArrayList.clear();
				}

				// Removing the incoming rows before appending them keeps rows unique by map
				// equality; a matching row moves to the end. Example: [B, A] plus incoming [B, C]
				// becomes [A, B, C].
				mArrayList.removeAll(itemList);

				mArrayList.addAll(itemList);

				// The adapter is attached only once; later loads hand the new list to the adapter
				// that is already attached.
				if (mListView.getAdapter() == null) {
					if (mAdapter == null) {
						mAdapter = new NewFriendAdapter(mArrayList,
								getApplicationContext(), imageLoader, options);

					} else {
						mAdapter.setData(mArrayList);
					}
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.setData(mArrayList);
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
			break;

		// user detail loaded, open the profile page
		case 8738:
			xmlMap = (Map<String, Map<String, Object>>) msg.obj;
			ArrayList<Map<String, Object>> resultList = Resolve.getInstance()
					.getList(xmlMap, "result");
			
			Map<String, Object> backUserMap = new HashMap<String, Object>();
			if (resultList != null && resultList.size() > 0) {
				if (getParse().isNull(resultList.get(0).get("code"))
						.equals("200")) {
					itemList = Resolve.getInstance().getList(xmlMap,
							"item");
					if (itemList != null && itemList.size() > 0) {
						String far = getParse().isNull(
								itemList.get(0).get("far"));
						String lowPrice = getParse().isNull(
								itemList.get(0).get("LowPrice"));
						String logo = getParse().isNull(
								itemList.get(0).get("Logo"));
						
						// Far, Price and Logo are added only when an item came back; the page
						// still opens with just the id when there is none.
						backUserMap.put("Far", far);
						backUserMap.put("Price", lowPrice);
						backUserMap.put("Logo", logo);
					}

					Intent detail;
					// Role "1" opens the teacher page; any other role opens the student page. The
					// bundle key has to match the page opened.
					if(mRole.equals("1")){
						backUserMap.put("TeacherId", mId);
						detail = new Intent(mContext,	Home_teacher_infoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("teacherInfo", (Serializable) backUserMap);
						detail.putExtras(bundle);
					}else{
						backUserMap.put("StudentId", mId);
						detail = new Intent(mContext,Home_student_infoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("studentInfo", (Serializable) backUserMap);
						detail.putExtras(bundle);
					}
					startActivity(detail);
				}
			}

			break;

		// friend request accepted
		case 20480:
			xmlMap = (Map<String, Map<String, Object>>) msg.obj;
			resultList = Resolve.getInstance()
					.getList(xmlMap, "result");
			if (resultList != null && resultList.size() > 0) {
				if (getParse().isNull(resultList.get(0).get("code"))
						.equals("200")) {
					utils.showToast(
							getApplicationContext(),
							getParse()
									.isNull(resultList.get(0).get(
											"msg")));
					// A successful accept reloads from the start as a refresh, so the list is
					// replaced and the row's status changes from the buttons to the status text.
					isRefresh = true;
					pos = 0;
					getDataThread();
				} else {
					utils.showToast(
							getApplicationContext(),
							getParse()
									.isNull(resultList.get(0).get(
											"msg")));
				}
			}
			break;

		// friend request refused
		case 20481:
			xmlMap = (Map<String, Map<String, Object>>) msg.obj;
			resultList = Resolve.getInstance()
					.getList(xmlMap, "result");
			if (resultList != null && resultList.size() > 0) {
				if (getParse().isNull(resultList.get(0).get("code"))
						.equals("200")) {
					utils.showToast(
							getApplicationContext(),
							getParse()
									.isNull(resultList.get(0).get(
											"msg")));
					// A successful refusal reloads the same way as an accept.
					isRefresh = true;
					pos = 0;
					getDataThread();
				} else {
					utils.showToast(
							getApplicationContext(),
							getParse()
									.isNull(resultList.get(0).get(
											"msg")));
				}
			}
			break;

		// 请求失败：结束刷新、加载
		case 39321:
		case 39320:
			if (isRefresh) {
				mRefreshLayout.refreshFinish(1);
				isRefresh = false;
			}
			if (isLoadMore) {
				mRefreshLayout.loadmoreFinish(1);
				isLoadMore = false;
			}
			break;
		}
		// The dialog is dismissed after every message, including codes that match no case.
		if (pd.isShowing())
			pd.dismiss();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		isRefresh = true;
		// A refresh starts again from the first page; a load more leaves pos as it is.
		pos = 0;
		getDataThread();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		isLoadMore = true;
		getDataThread();
	}

	/**
	 * Binds one friend or message row per list entry; buttons and status are shown only for the
	 * new-friend list.
	 */
	class NewFriendAdapter extends MyBaseAdapter {

		public NewFriendAdapter(ArrayList<Map<String, Object>> list,
				Context context, ImageLoader imageLoader,
				DisplayImageOptions options) {
			super(list, context, imageLoader, options);
		}

		@Override
		public View getView(final int position, View layout, ViewGroup parent) {
			ViewHolder holder;
			if (layout == null) {
				layout = getInflater.inflate(R.layout.item_friend, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) layout.findViewById(R.id.tv_name);
				holder.iv_headimg = (CircleImageView) layout
						.findViewById(R.id.iv_headimg);
				holder.tv_content = (TextView) layout
						.findViewById(R.id.tv_content);
				holder.ll_weidu = (LinearLayout) layout
						.findViewById(R.id.ll_weidu);
				holder.ll_button = (LinearLayout) layout
						.findViewById(R.id.ll_button);
				holder.tv_ok = (TextView) layout.findViewById(R.id.tv_ok);
				holder.tv_cancle = (TextView) layout.findViewById(R.id.tv_cancle);
				holder.tv_status = (TextView) layout.findViewById(R.id.tv_status);
				holder.tv_datetime = (TextView) layout
						.findViewById(R.id.tv_datetime);
				layout.setTag(holder);
			} else {
				holder = (ViewHolder) layout.getTag();
			}
			initView(position, holder);
			return layout;
		}

		private void initView(final int position, ViewHolder holder) {
			// The message list reads img, type, contact and CreateDate instead of the friend keys
			// used below.
			if (type.equals("mymassages")) {
				String img = getParse().isNull(list.get(position).get("img"));
				if (!img.startsWith("http://") && !img.startsWith("https://")) {
					img = "http://www.school-host.example/" + img;
				}
				imageLoader.displayImage(img, holder.iv_headimg, options,
						animateFirstListener);

				holder.ll_weidu.setVisibility(View.GONE);
				holder.tv_name.setText(getParse().isNull(
						list.get(position).get("type")));
				holder.tv_content.setText(getParse().isNull(
						list.get(position).get("contact")));
				holder.tv_datetime.setVisibility(View.VISIBLE);
				String time = getParse().isNull(
						list.get(position).get("CreateDate"));
				MyUtils.setCountOverTime(time, holder.tv_datetime);
			} else {
				String logo = getParse().isNull(list.get(position).get("Logo"));
				if (!logo.startsWith("http://") && !logo.startsWith("https://")) {
					logo = "http://www.school-host.example/" + logo;
				}
				imageLoader.displayImage(logo, holder.iv_headimg, options,
						animateFirstListener);

				holder.tv_name.setText(getParse().isNull(
						list.get(position).get("Name")));
				holder.tv_content.setText(getParse().isNull(
						list.get(position).get("Authentication")));

				holder.ll_weidu.setVisibility(View.GONE);
				holder.tv_datetime.setVisibility(View.VISIBLE);

				String requestStatus = getParse().isNull(
						list.get(position).get("Status"));

				// For the friend lists the date row always ends hidden.
				holder.tv_datetime.setVisibility(View.GONE);

				if (type.equals("newfriend")) {
					// Status "0" is a pending request and shows the accept and refuse buttons; "1"
					// shows accepted, and any other value shows refused.
					if (requestStatus != null && requestStatus.equals("0")) {
						holder.ll_button.setVisibility(View.VISIBLE);
						holder.tv_status.setVisibility(View.GONE);
					} else if (requestStatus != null && requestStatus.equals("1")) {
						holder.ll_button.setVisibility(View.GONE);
						holder.tv_status.setVisibility(View.VISIBLE);
						holder.tv_status.setText("已同意");
					} else {
						holder.ll_button.setVisibility(View.GONE);
						holder.tv_status.setVisibility(View.VISIBLE);
						holder.tv_status.setText("已拒绝");
					}
				} else {
					holder.ll_button.setVisibility(View.GONE);
				}

				// Rows are recycled, so the listeners are set again on every bind and capture this
				// row's position.
				holder.iv_headimg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String roleType;
						String id;
						// New-friend rows carry OtherRole and OtherId; the other lists use role
						// and id.
						if (type != null && type.equals("newfriend")) {
							roleType = getParse().isNull(
									list.get(position).get("OtherRole"));
							id = getParse().isNull(
									list.get(position).get("OtherId"));
						} else if (type != null && type.equals("myguanzhu")) {
							id = getParse().isNull(
									list.get(position).get("id"));
							roleType = getParse().isNull(
									list.get(position).get("role"));
						} else {
							id = getParse().isNull(
									list.get(position).get("id"));
							roleType = getParse().isNull(
									list.get(position).get("role"));
						}
						// These are stored for the 8738 reply, which opens the profile from them,
						// so the most recent tap decides which profile opens.
						mRole = roleType;
						mId = id;
						LatLonPoint mLatLonPoint = MyApplication.mLatLonPoint;
						String lat = "";
						String lon = "";
						if (mLatLonPoint != null) {
							lat = String.valueOf(mLatLonPoint.getLatitude());
							lon = String.valueOf(mLatLonPoint.getLongitude());
						}
						String URL = String
								.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserQueryDetailsBaseInfo&Role=%s&UserId=%s&JingDu=%s&WeiDu=%s",
										roleType, id, lon, lat);
						new GetDataThread(mContext, URL, handler,
								8738, 39321,
								39320).start();
					}

				});

				// Accept sends Status=1 with the row's OtherId and RequestId; the reply comes back
				// as 20480.
				holder.tv_ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						v.startAnimation(AnimationUtils.loadAnimation(
								getApplicationContext(), R.anim.my_scale_10_8));
						String URL = String
								.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=AddedFriendsResultOperate&UserId=%s&OtherId=%s&RequestId=%s&Status=%s",
										getParse().isNull(user.get("sid")),
										getParse().isNull(
												list.get(position).get(
														"OtherId")),
										getParse().isNull(
												list.get(position).get(
														"RequestId")), "1");
						new GetDataThread(mContext, URL, handler,
								20480, 39321,
								39320).start();
					}

				});

				// Refuse sends the same request with Status=2; the reply comes back as 20481.
				holder.tv_cancle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						v.startAnimation(AnimationUtils.loadAnimation(
								getApplicationContext(), R.anim.my_scale_10_8));
						String URL = String
								.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=AddedFriendsResultOperate&UserId=%s&OtherId=%s&RequestId=%s&Status=%s",
										getParse().isNull(user.get("sid")),
										getParse().isNull(
												list.get(position).get(
														"OtherId")),
										getParse().isNull(
												list.get(position).get(
														"RequestId")), "2");
						new GetDataThread(mContext, URL, handler,
								20481, 39321,
								39320).start();
					}

				});

			}
		}

		class ViewHolder {

			TextView tv_name, tv_content, tv_datetime, tv_status, tv_ok, tv_cancle;
			LinearLayout ll_friend, ll_weidu, ll_button;
			CircleImageView iv_headimg;

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key leaves with the same transition as the left title button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
