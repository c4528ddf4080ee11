/*
 * Runs the sign-in screen, which supports two paths: a phone number plus an SMS code, or an OAuth
 * login through the share helper. onClick and the OAuth callback start background threads, and
 * each thread reports back through handlerMessage under the message code it was given. A
 * successful login stores the user record in MyApplication. The friend list request then feeds a
 * RongIM user-info provider, and the chat-platform login request runs next. Its reply connects
 * RongIM, finishes the screen, opens the home screen and broadcasts ACTION_LOGIN_SUC. The userInfo
 * field carries the login record from the login reply to the friend-list reply.
 */
package com.talranix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranix.application.MyApplication;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.education.R;
import com.talranix.thread.GetDataThread;
import com.talranix.thread.GetMSGCodeThread;
import com.talranix.thread.PostDataThread;
import com.talranix.utils.Resolve;
import com.talranix.utils.ShareSDKHelp;
import com.talranix.utils.TimeCount;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends MyBaseFragmentActivity implements View.OnTouchListener {

	/**
	 * These two views are handed to the base class through getStatusBarView and getBottomView.
	 */
	private View view_status_bar;
	private View view_navigation_bar;
	private RelativeLayout rl_left;
	private RelativeLayout rl_right;
	private EditText et_phone;
	private EditText et_vcode;
	private TextView tv_vcode;
	private TextView tv_login;
	private LinearLayout ll_wechat;
	private LinearLayout ll_microblog;
	private LinearLayout ll_qq;
	/**
	 * Holds the raw reply of the SMS thread, which is compared against "EXCEPTION", "W" and "500".
	 * The login request sends the typed code instead.
	 */
	private String vcode;// 短信网关的回答，验证码由服务器核对
	private String mUserId;
	/**
	 * Filled when the friend-list reply (20480) arrives.
	 */
	private ArrayList<Map<String, Object>> myFriendList;
	/**
	 * 第三方头像，用户名，性别
	 */
	private String dsfLogo;
	/**
	 * dsfLogin overwrites this field in place with its URL-encoded form.
	 */
	private String dsfName;
	private String dsfSex;
	/**
	 * Shown when a login request starts, and dismissed on a failure code or after the
	 * chat-platform reply.
	 */
	private ProgressDialog pd;
	/**
	 * Holds the userinf record of the latest login, password or third-party. The 20480 case reads
	 * headimg, rid and nickname from it, so it is set before the friend request is started.
	 */
	private Map<String, Object> userInfo;

	private TimeCount timeCount;// 计时器

	ShareSDKHelp sdkHelp;

	/**
	 * Action of the broadcast sent once the chat-platform login reply has been handled.
	 */
	public static final String ACTION_LOGIN_SUC = "action_login_suc";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_left:// 返回
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
				finish();
				break;
			case R.id.rl_right:// 注册
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
				Intent register_intent = new Intent(getApplicationContext(),RegisterActivity.class);
				// This uses request code 10. onActivityResult does not treat it apart from other
				// codes; every result is passed to the SSO handler lookup.
				startActivityForResult(register_intent, 10);
				break;
			case R.id.tv_vcode:// 发送验证码
				setKeyBoadGone();
				String phoneNumber = getParse().isNull(et_phone.getText());
				// Both null and empty input end in the "请填写手机号" toast, and no request is made.
				if (phoneNumber != null && phoneNumber.length() != 0) {
					if (isMobileNO(phoneNumber)) {
                        // The template's placeholder is filled with the literal "$vcode$", and the
                        // thread replaces it. The reply arrives as message 32772, and "fpw" is
                        // passed through unchanged.
                        GetMSGCodeThread msgThread = new GetMSGCodeThread(handler,32772,phoneNumber,String.format(getString(R.string.regist_phone_msg_zh),"$vcode$"),"fpw");
                        msgThread.start();
						// 计时器
						timeCount.start();
					} else {
						utils.showToast(getApplicationContext(), "手机号格式不正确");
					}
				} else {
					utils.showToast(getApplicationContext(), "请填写手机号");
				}
				break;
			case R.id.tv_login:// 登录
				setKeyBoadGone();
				// isRegister checks only that the number has 11 digits; it does not apply the
				// isMobileNO pattern.
				if (isRegister()) {
					pd.setMessage("正在登陆...");
					pd.show();
					JSONObject jo;
					try {
						jo = new JSONObject();
						jo.put("uid", et_phone.getText().toString());
						// The typed code travels as the password with an "SMS$" prefix. For
						// example, 123456 is sent as "SMS$123456".
						jo.put("pwd", "SMS$" + getParse().isNull(et_vcode.getText()));
						jo.put("dwc", utils.getDeviceId(getApplicationContext()));
						Map<String, String> map = new HashMap<String, String>();
						// A reply is handled in case 32770; a failed request arrives as 39319.
						map.put("data", jo.toString());
						// 登陆
						new PostDataThread("CAPool/ClientLogin.aspx", map, handler, 32770, 39319).start();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.ll_wechat:// 微信登录
				// The result comes back through the ILogin callback set in initEvent; SSO flows
				// also pass through onActivityResult.
				sdkHelp.doOauth(SHARE_MEDIA.WEIXIN);
				break;
			case R.id.ll_microblog:// 微博登录
				sdkHelp.doOauth(SHARE_MEDIA.SINA);
				break;
			case R.id.ll_qq:// QQ登录
				sdkHelp.doOauth(SHARE_MEDIA.QQ);
				break;
		}
	}
	@Override
	protected boolean isUserMapNull() {
		return false;
	}
	@Override
	protected boolean isToken() {
		return false;
	}
	@Override
	protected void handlerMessage(Message msg) {
		// Each case matches a success or failure code that one of the threads in this class was
		// given.
		switch (msg.what) {
			case 32772:// 获取短信验证码
				// The reply is read before the null check; a null obj is reported as a network
				// exception.
				vcode = getParse().isNull(msg.obj);
				if (msg.obj == null) {
					utils.showToast(getApplicationContext(),getString(R.string.network_exception));
				} else {
					if ("EXCEPTION".equals(vcode)) {
						utils.showToast(getApplicationContext(),getString(R.string.data_exception_zh));
					} else if ("W".equals(vcode)) {
                        utils.showToast(getApplicationContext(),"没有该手机号");
                        timeCount.cancel();
                        timeCount.request();
					} else if ("500".equals(vcode)) {
						utils.showToast(getApplicationContext(),"服务器异常");
                        timeCount.cancel();
                        timeCount.request();
					} else {
						utils.showToast(getApplicationContext(),"验证码已发送，请注意查收短信");
					}
				}
				break;
			case 32770:// 登录结果
				// The reply map is read through Resolve.getList by element name: "result" for the
				// status and "userinf" for the account.
				Map<String, Map<String, Object>> mapXML = (Map<String, Map<String, Object>>) msg.obj;
				ArrayList<Map<String, Object>> resultList = Resolve.getInstance().getList(mapXML, "result");
				if (resultList != null && resultList.size() > 0) {
					// Only code "200" counts as success; any other code shows the reply's msg
					// field and closes the dialog.
					if (getParse().isNull(resultList.get(0).get("code")).equals("200")) {
						ArrayList<Map<String, Object>> userinfList = Resolve.getInstance().getList(mapXML, "userinf");
						String userId = getParse().isNull(userinfList.get(0).get("sid"));
						String phone = getParse().isNull(et_phone.getText());
						String token = getParse().isNull(userinfList.get(0).get("token"));
						Map<String, Object> user = getParse().parseMap(userinfList.get(0));
						// The same record is parsed twice. user goes to the application, and
						// userInfo stays here for the 20480 case.
						userInfo = getParse().parseMap(userinfList.get(0));

						Map<String, String> userMap = new HashMap<String, String>();
						userMap.put("userId", userId);
						// The number typed in the field is stored as userNumber; the third-party
						// path leaves this key out.
						userMap.put("userNumber", phone);
						userMap.put("token", token);
						((MyApplication) getApplication()).setUserMap(userMap);
						((MyApplication) getApplication()).setUser(user);
						// The friend request reads sid back from the application, so it runs only
						// after both setters.
						getFriends();
					} else {
						utils.showToast(getApplicationContext(), getParse().isNull(resultList.get(0).get("msg")));
						pd.dismiss();
					}
				}
				break;
			// Code 39319 is the failure code given to PostDataThread, while 39321 and 39320 are
			// those given to GetDataThread.
			case 39319:
				utils.showToast(getApplicationContext(), "登录失败");
				pd.dismiss();
				break;
			case 39321:
				utils.showToast(getApplicationContext(), "网络异常");
				pd.dismiss();
				break;
			case 39320:
				utils.showToast(getApplicationContext(), "异常");
				pd.dismiss();
				break;
			case 20480:// 好友列表
				Map<String, Map<String, Object>> mapx = (Map<String, Map<String, Object>>) msg.obj;
				myFriendList = Resolve.getInstance().getList(mapx, "item");
				// This is final because the anonymous provider below captures it. getFriendsForRC
				// returns null when the list is null.
				final List<UserInfo> userInfos = getFriendsForRC(myFriendList);

				// RongIM asks the provider for a user by id. findUserById scans the friend
				// snapshot in order and returns null for ids not in it.
				RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
					@Override
					public UserInfo getUserInfo(String userId) {
						return findUserById(userId);
					}
					private UserInfo findUserById(String userId) {
						for (int i = 0; i < userInfos.size(); i++) {
							if (userId.equals(userInfos.get(i).getUserId())) {
								return userInfos.get(i);
							}
						}
						return null;
					}

				}, true); // 缓存用户信息
				String logo = getParse().isNull(userInfo.get("headimg"));
				if (!logo.startsWith("http://") && !logo.startsWith("https://")) {
					logo = "http://www.edu-portal.example/" + logo;
				}
				Uri uri = Uri.parse(logo);
				// Registers the logged-in user with RongIM, using rid as the id and nickname as
				// the display name.
				RongIM.getInstance().setCurrentUserInfo(new UserInfo(getParse().isNull(userInfo.get("rid")), getParse().isNull(userInfo.get("nickname")), uri));
				LoginRong();

				break;
			case 16384:// 登录融云聊天平台
				Map<String, Map<String, Object>> mapXML2 = (Map<String, Map<String, Object>>) msg.obj;
				ArrayList<Map<String, Object>> resultList2 = Resolve.getInstance().getList(mapXML2, "result");
				if (resultList2 != null && resultList2.size() > 0) {
					if (getParse().isNull(resultList2.get(0).get("code")).equals("200")) {
						utils.showToast(getApplicationContext(), "登录容云成功");
						// The chat token sits under the "item" element, not under "userinf".
						ArrayList<Map<String, Object>> userinfList = Resolve.getInstance().getList(mapXML2, "item");
						if (userinfList != null && userinfList.size() > 0) {
							Map<String, Object> userinfo = getParse().parseMap(userinfList.get(0));
							String token = getParse().isNull(userinfo.get("token"));
							connect(token);
						}
					} else {
						utils.showToast(getApplicationContext(), "登录容云失败");
					}
				}
				// From here on, the steps run whatever the chat login code was: the screen still
				// finishes, the home screen opens and the broadcast is sent.
				utils.showToast(getApplicationContext(), "登录成功");
				if (pd != null) {
					pd.dismiss();
				}
				finish();
				startHomeActivity();
				// 发广播通知登录成功
				Intent intent = new Intent(ACTION_LOGIN_SUC);
				sendBroadcast(intent);
				// This is called after finish and startHomeActivity, so it sets the animation of
				// that switch.
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
				break;
			case 4660:// 第三方登录结果
				Map<String, Map<String, Object>> mapXML3 = (Map<String, Map<String, Object>>) msg.obj;
				ArrayList<Map<String, Object>> resultList3 = Resolve.getInstance().getList(mapXML3, "result");
				if (resultList3 != null && resultList3.size() > 0) {
					// The third-party login reply uses the same "result"/"userinf" layout as the
					// password login.
					if ("200".equals(getParse().isNull(resultList3.get(0).get("code")))) {
						ArrayList<Map<String, Object>> userinfList = Resolve.getInstance().getList(mapXML3, "userinf");
						if (userinfList != null && userinfList.size() > 0) {
							String userId = getParse().isNull(userinfList.get(0).get("sid"));
							mUserId = userId;
							String token = getParse().isNull(userinfList.get(0).get("token"));
							Map<String, Object> user = getParse().parseMap(userinfList.get(0));
							userInfo = getParse().parseMap(userinfList.get(0));

							Map<String, String> userMap = new HashMap<String, String>();
							userMap.put("userId", userId);
							// No userNumber is stored, because no phone number was typed on this
							// path.
							userMap.put("token", token);

							((MyApplication) getApplication()).setUserMap(userMap);
							((MyApplication) getApplication()).setUser(user);
							// The friend request waits for the profile submission; the 4661 case
							// starts it.
							dsfLogin(userId);

						}
					} else {
						utils.showToast(getApplicationContext(), getParse().isNull(resultList3.get(0).get("msg")));
						pd.dismiss();
					}
				}
				break;
			case 4661:// 第三方用户信息提交结果
				Map<String, Map<String, Object>> mapXML4 = (Map<String, Map<String, Object>>) msg.obj;
				ArrayList<Map<String, Object>> resultList4 = Resolve.getInstance().getList(mapXML4, "result");
				if (resultList4 != null && resultList4.size() > 0) {
					getParse().isNull(resultList4.get(0).get("code")).equals("200");
				}
				// Runs whatever the 4661 reply holds, so a third-party login always goes on to the
				// friend list and chat login.
				getFriends();
				break;
		}
	}

	/**
	 * The UserId and Role query parameters in the path are empty; the values travel in the posted
	 * map instead. The reply arrives as 16384, or 39319 on failure.
	 */
	public void LoginRong() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("UserId", getParse().isNull(((MyApplication) getApplication()).getCurrentUser().get("sid")));
		map.put("Role", "2");
		new PostDataThread("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=LoginChatPlatform&UserId=&Role=", map, handler, 16384, 39319).start();
	}
	public void getFriends() {
		// The sid goes in the query string. The reply arrives as 20480; failures arrive as 39321
		// or 39320.
		GetDataThread getDataThread = new GetDataThread(getApplicationContext(), "AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=FriendsList&UserId=" + getParse().isNull(((MyApplication) getApplication()).getCurrentUser().get("sid")), handler, 20480,
				39321, 39320);
		getDataThread.start();
	}
	public void dsfLogin(String userId) {
		try {
			// If encoding throws, dsfName stays unencoded. dsfLogo and dsfSex go into the URL as
			// they are.
			dsfName = URLEncoder.encode(dsfName,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Unlike the other requests, this uses a full URL. The Telephone parameter is always
		// empty.
		String uri = String.format("http://www.edu-portal.example/AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=ThirdpartyUserLogin&UserId=%s&Telephone=%s&Logo=%s&Nickname=%s&Sex=%s", userId, "", dsfLogo, dsfName, dsfSex);
		GetDataThread thread = new GetDataThread(getApplicationContext(), uri, handler, 4661, 39321, 39320);
		thread.start();
	}
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		pd = new ProgressDialog(this);
		// The dialog can't be cancelled by the user, so it stays up until a handler case dismisses
		// it.
		pd.setCancelable(false);
		// initEvent uses sdkHelp, so it must be set before initEvent runs.
		sdkHelp = ShareSDKHelp.getInstance(mContext);
	}

	@Override
	protected void initView() {
		view_status_bar = findViewById(R.id.view_status_bar);
		view_navigation_bar = findViewById(R.id.view_navigation_bar);
		rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_right = (RelativeLayout) findViewById(R.id.rl_right);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_vcode = (EditText) findViewById(R.id.et_vcode);
		tv_vcode = (TextView) findViewById(R.id.tv_vcode);
		tv_login = (TextView) findViewById(R.id.tv_login);
		ll_wechat = (LinearLayout) findViewById(R.id.ll_wechat);
		ll_microblog = (LinearLayout) findViewById(R.id.ll_microblog);
		ll_qq = (LinearLayout) findViewById(R.id.ll_qq);

		// Counts down 60000 ms in 1000 ms ticks, which gives 60 ticks. It receives the phone field
		// and the send-code button.
		timeCount = new TimeCount(60000, 1000, et_phone, tv_vcode);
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

	}

	@Override
	protected void initEvent() {
		rl_left.setOnClickListener(this);
		rl_right.setOnClickListener(this);
		tv_vcode.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		ll_wechat.setOnClickListener(this);
		ll_microblog.setOnClickListener(this);
		ll_qq.setOnClickListener(this);
		// Only the two EditTexts get this listener, which lets onTouch cast its view safely.
		et_phone.setOnTouchListener(this);
		et_vcode.setOnTouchListener(this);

		sdkHelp.setLogin(new ShareSDKHelp.ILogin() {

			@Override
			public void onLogin(Map<String, Object> map) {
				pd.setMessage("正在登陆...");
				pd.show();
				SHARE_MEDIA platform = (SHARE_MEDIA) map.get("platform");
				if (platform == SHARE_MEDIA.WEIXIN) {
					// This static field records which provider signed in, for use outside this
					// class.
					MyApplication.platform = SHARE_MEDIA.WEIXIN;
					String openid = getParse().isNull(map.get("openid"));
					String tx = getParse().isNull(map.get("headimgurl"));
					String sex = getParse().isNull(map.get("gender"));
					String nickname = getParse().isNull(map.get("nickname"));

					dsfLogo = tx;
					dsfName = nickname;
					dsfSex = sex;

					JSONObject jo;
					try {
						jo = new JSONObject();
						jo.put("dsf", "wx_" + openid);
						jo.put("dwc", utils.getDeviceId(getApplicationContext()));
						jo.put("tx", tx);
						// Passes "1" and "2" through and maps anything else to "0"; for example,
						// "" is sent as "0".
						jo.put("sex", sex.equals("1") ? "1" : sex.equals("2") ? "2" : "0");
						jo.put("tfn", nickname);
						Map<String, String> map1 = new HashMap<String, String>();
						map1.put("data", jo.toString());
						// 登陆
						new PostDataThread("CAPool/ClientLogin.aspx", map1, handler, 4660, 39319).start();
					} catch (JSONException e) {
						utils.showToast(getApplicationContext(), "获取用户资料失败");
						finish();
					}
				} else if (platform == SHARE_MEDIA.SINA) {
					MyApplication.platform = SHARE_MEDIA.SINA;
					String uid = getParse().isNull(map.get("uid"));
					String tx = getParse().isNull(map.get("profile_image_url"));
					String sex = getParse().isNull(map.get("gender"));
					String screenName = getParse().isNull(map.get("screen_name"));

					dsfLogo = tx;
					dsfName = screenName;
					dsfSex = sex;

					JSONObject jo;
					try {
						jo = new JSONObject();
						jo.put("dsf", "xl_" + uid);
						jo.put("dwc", utils.getDeviceId(getApplicationContext()));
						jo.put("tx", tx);
						// The sex value from this provider is sent as received, with no mapping.
						jo.put("sex", sex);
						jo.put("tfn", screenName);
						Map<String, String> map1 = new HashMap<String, String>();
						map1.put("data", jo.toString());
						// 登陆
						new PostDataThread("CAPool/ClientLogin.aspx", map1, handler, 4660, 39319).start();
					} catch (JSONException e) {
						utils.showToast(getApplicationContext(), "获取用户资料失败");
						finish();
					}
				} else if (platform == SHARE_MEDIA.QQ) {
					MyApplication.platform = SHARE_MEDIA.QQ;
					String openid = getParse().isNull(map.get("openid"));
					String tx = getParse().isNull(map.get("profile_image_url"));
					String sex = getParse().isNull(map.get("gender"));
					String screen_name = getParse().isNull(map.get("screen_name"));

					dsfLogo = tx;
					dsfName = screen_name;
					// Maps the text gender 男 to "1" and 女 to "2", anything else to "0". The JSON
					// below applies the same mapping.
					dsfSex = sex.equals("男") ? "1" : sex.equals("女") ? "2" : "0";

					JSONObject jo;
					try {
						jo = new JSONObject();
						jo.put("dsf", "qq_" + openid);
						jo.put("dwc", utils.getDeviceId(getApplicationContext()));
						jo.put("tx", tx);
						jo.put("sex", sex.equals("男") ? "1" : sex.equals("女") ? "2" : "0");
						jo.put("tfn", screen_name);
						Map<String, String> map1 = new HashMap<String, String>();
						map1.put("data", jo.toString());
						// 登陆
						new PostDataThread("CAPool/ClientLogin.aspx", map1, handler, 4660, 39319).start();
					} catch (JSONException e) {
						utils.showToast(getApplicationContext(), "获取用户资料失败");
						finish();
					}
				}
			}
		});
	}

	@Override
	protected void getData() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result, including that of the register screen, is offered to the SSO
		// handler for its request code. Only a non-null handler receives it.
		UMSsoHandler ssoHandler = sdkHelp.mControl.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 判断登录信息是否符合条件
	 *
	 * @return
	 */
	private boolean isRegister() {
		// The checks run in order, and the first one that fails shows its toast. For example, the
		// 10-digit "1380013800" gets "请输入11位的手机号码" and false.
		boolean b = false;
		if (et_phone.getText() != null && et_phone.getText().toString().length() != 0) {
			if (et_phone.getText().toString().length() == 11) {
				if (et_vcode.getText() != null && et_vcode.getText().toString().length() != 0) {
					b = true;
				} else {
					utils.showToast(getApplicationContext(), "请输入验证码");
				}
			} else {
				utils.showToast(getApplicationContext(), "请输入11位的手机号码");
			}
		} else {
			utils.showToast(getApplicationContext(), "请输入手机号码");
		}
		return b;
	}

	/**
	 * 手机号 验证
	 *
	 */
	public static boolean isMobileNO(String mobiles) {
		// matches needs the whole string to fit the pattern: 11 digits, the second one being 3, 5,
		// 7 or 8. "13812345678" passes, while "14812345678" and "1381234567" fail.
		String telRegex = "[1][3578]\\d{9}";
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	private void setKeyBoadGone() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard through the window token of each field, whichever one has focus.
		imm.hideSoftInputFromWindow(et_phone.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(et_vcode.getWindowToken(), 0);
	}
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		((EditText) view).setFocusable(true);
		((EditText) view).setFocusableInTouchMode(true);
		// Returning false leaves the event to the EditText's own handling, so the cursor still
		// moves.
		return false;
	}
	/**
	 * Friend records use the capitalised keys "Logo" and "Name", and get the same avatar prefix
	 * rule as the current user.
	 */
	public List<UserInfo> getFriendsForRC(ArrayList<Map<String, Object>> myFriendList) {
		if (myFriendList == null) {
			return null;
		}
		ArrayList<UserInfo> friends = new ArrayList<UserInfo>();
		for (int i = 0; i < myFriendList.size(); i++) {
			String rid = getParse().isNull(myFriendList.get(i).get("rid"));
			String logo = getParse().isNull(myFriendList.get(i).get("Logo"));
			if (!logo.startsWith("http://") && !logo.startsWith("https://")) {
				logo = "http://www.edu-portal.example/" + logo;
			}
			Uri uri = Uri.parse(logo);
			UserInfo info = new UserInfo(rid, getParse().isNull(myFriendList.get(i).get("Name")), uri);
			friends.add(info);
		}
		return friends;
	}
	private void connect(String token) {

		// Connects only when the current process name equals the package name, meaning the app's
		// main process; other processes skip it. All three callbacks only log.
		if (getApplicationInfo().packageName.equals(MyApplication.getCurProcessName(getApplicationContext()))) {

			// 连接融云服务器。
			RongIM.connect(token, new RongIMClient.ConnectCallback() {

				/**
				 * Token 错误
				 */
				@Override
				public void onTokenIncorrect() {

					Log.d("LoginActivity", "--onTokenIncorrect");
				}

				/**
				 * 连接融云成功
				 *
				 * @param userid
				 *            当前 token 对应的用户 id
				 */
				@Override
				public void onSuccess(String userid) {

					Log.d("LoginActivity", "--onSuccess" + userid);
				}

				/**
				 * 连接融云失败
				 *
				 * @param errorCode
				 *            错误码
				 */
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {

					Log.d("LoginActivity", "--onError" + errorCode);
				}
			});
		}
	}
}
