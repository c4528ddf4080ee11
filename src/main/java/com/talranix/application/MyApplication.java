/*
 * Holds app-wide state: the logged-in user's data, the login credentials and the global
 * configuration are kept in fields and serialized to cache files, and each getter loads its file
 * only while the field is null. init loads the user and login data at startup, stores the static
 * context, and starts the RongIM SDK only in the main process or the "io.rong.push" process.
 * getConfigure serves configuration from memory, then from the cache file, and only otherwise runs
 * a GetDataThread on executorService whose result reaches the stored OnGetConfigure callback
 * through handler. Static fields share location, UI and list state between screens.
 */
package com.talranix.application;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.amap.api.services.core.LatLonPoint;
import com.talranix.base.BaseApplication;
import com.talranix.contants.OnGetConfigure;
import com.talranix.education.R;
import com.talranix.thread.GetDataThread;
import com.talranix.utils.MyUtils;
import com.talranix.utils.SaveListObject;
import com.talranix.view.MyFloatView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.rong.imkit.RongIM;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends BaseApplication {
	// 定位
	public static String mLocationCity = "";
	public static String search;
	// 图片 拍照
	public static File fileUri, videoFileUri;
	//用来暂存的
	public static boolean isTeach = false;
	// 姓名 证书 老师
	public static String realnameA = "", zizhiA = "", teacherA = "";
	// 服务城市列表
	public static List<String> cityList = new ArrayList<String>();
	
	//位置
	public static LatLonPoint mLatLonPoint;
	// 当前城区
	public static String cityCode;
	// 侧边栏
	public static ArrayList<Map<String, Object>> itemtList;
	public static int role;
	// 按钮出现和消失
	public static MyFloatView myFV;
	public static float mTouchStartX, mTouchStartY;
	// 好友列表
	public static ArrayList<Map<String, Object>> myFriendList;

	
	/**
	 * Always returns the same LayoutParams object, so changes a caller makes to it persist for
	 * later callers.
	 */
	public WindowManager.LayoutParams getMywmParams() {
		return wmParams;
	}

	@Override
	protected String initDomain() {
		return getString(R.string.ip);
	}
	
	/**
	 * 友盟分享
	 */
	public static SHARE_MEDIA platform;

	// 户信息 封装 主要的就是用户ID 和 token
	private Map<String, String> userMap;
	// 浮动窗口
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	// 用户信息
	private Map<String, Object> user;
	// 保存全局配置信息
	public static Map<String, Map<String, Object>> configure;
	// 获取到上下文
	public static Context context;

	@Override
	protected void init() {
		// 获取用户token信息
		getCurrentUser();
		getUserMap();
		// 上下文
		context = this;
		// Android creates an application object in each process of the app, so this check keeps
		// RongIM from starting in any other process; a null process name fails both equals calls.
		if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext())) || "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
			/**
			 * 融云SDK初始化
			 */
			RongIM.init(this);
		}
	}

	private OnGetConfigure onGetConfigure;
	/**
	 * Built without an explicit looper while the application is constructed, so the OnGetConfigure
	 * callbacks run on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success code handed to GetDataThread; with no callback or a null result there is no
			// break, and control falls into the data-exception case.
			case 32768:
				if (onGetConfigure != null && msg.obj != null) {
					onGetConfigure.onGetConfigure((Map<String, Map<String, Object>>) msg.obj);
					break;
				}
				// 没有数据时按数据异常处理
			case 39320:
				if (onGetConfigure != null) {
					onGetConfigure.onDataException();
				}
				break;
			case 39321:
				if (onGetConfigure != null) {
					onGetConfigure.onNetworkExecption();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Matches this process's pid against the running processes and returns null when none matches.
	 */
	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

	// 获取当前用户
	public Map<String, Object> getCurrentUser() {
		if (user == null) {
			File file = MyUtils.getInstance().getCache(getApplicationContext(), "USER/user", "userInfo", true);
			user = (Map<String, Object>) SaveListObject.getInstance().openObject(file);
		}
		return user;
	}

	// 设置用户
	public void setUser(Map<String, Object> user) {
		// Passing null deletes the userInfo cache file and clears the field, so the next
		// getCurrentUser reads nothing back.
		if (null == user) {
			File file = MyUtils.getInstance().getCache(getApplicationContext(), "USER/user", "userInfo", true);
			file.delete();
		} else {
			File file = MyUtils.getInstance().getCache(getApplicationContext(), "USER/user", "userInfo", true);
			SaveListObject.getInstance().saveObject(file, user);
		}
		this.user = user;
	}

	// 户信息 封装 主要的就是用户ID 和 token
	public Map<String, String> getUserMap() {
		if (userMap == null) {
			File file = MyUtils.getInstance().getCache(getApplicationContext(), "USER/user", "login", true);
			userMap = (Map<String, String>) SaveListObject.getInstance().openObject(file);
		}
		return userMap;
	}

	// 设置用户
	public void setUserMap(Map<String, String> userMap) {
		this.userMap = userMap;
		if (userMap != null) {
			try {
				// Only userId, userNumber and token are written to the "login" file; other keys
				// live in memory until restart. Exceptions are swallowed, so a failed save leaves
				// the file out of step with the field.
				Map<String, String> um = new HashMap<String, String>();
				String userId = userMap.get("userId");
				String userNum = userMap.get("userNumber");
				String userToken = userMap.get("token");
				um.put("userId", userId);
				um.put("userNumber", userNum);
				um.put("token", userToken);
				File file = MyUtils.getInstance().getCache(getApplicationContext(), "USER/user", "login", true);
				SaveListObject.getInstance().saveObject(file, um);
			} catch (Exception e) {
			}
		} else {
			File file = MyUtils.getInstance().getCache(getApplicationContext(), "USER/user", "login", true);
			file.delete();
		}
	}

	// 设置全局配置信息
	public synchronized void setConfigure(Map<String, Map<String, Object>> configure) {
		// A null value clears the field but leaves the old file, so the next getConfigure reloads
		// that cached configuration.
		this.configure = configure;
		if (configure != null) {
			File file = MyUtils.getInstance().getCache(this, "configure", "configure", true);
			SaveListObject.getInstance().saveObject(file, configure);
		}
	}

	// 读取全局配置信息
	public synchronized void getConfigure(final OnGetConfigure onGetConfigure) {
		// Replaces any earlier callback, so with overlapping calls only the latest caller gets the
		// network result.
		this.onGetConfigure = onGetConfigure;
		// 先从内存中读取，没有则从缓存中读取
		if (configure == null) {
			File file = MyUtils.getInstance().getCache(this, "configure", "configure", true);
			configure = (Map<String, Map<String, Object>>) SaveListObject.getInstance().openObject(file);
		}
		if (configure != null) {
			if (onGetConfigure != null) {
				onGetConfigure.onGetConfigure(configure);
			}
		} else {
			// The three codes match the handler cases: 32768 delivers the map, 39321 reports a
			// network failure and 39320 a data error.
			executorService.execute(
					new GetDataThread(this, "xml/version.xml", handler, 32768, 39321, 39320, false));
		}
	}

	/**
	 * Null until init has run.
	 */
	public static Context getContext() {
		return context;
	}
}
