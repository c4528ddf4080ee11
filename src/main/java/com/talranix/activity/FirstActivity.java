/*
 * Serves as the boot screen: it shows a full-screen layout, starts MyService, and then drives a
 * chain of background requests whose results come back as handler messages keyed by the codes
 * passed to each thread. With a non-empty current user, the friend list is fetched first. The
 * friends become the chat library's user info source, the chat login is posted, and a returned
 * token is connected. After the login reply, or right away when no user is stored, an UpdateThread
 * is started after 2000 ms. Message 33024 opens MainActivity, unless another activity is already
 * tracked, and then closes this screen.
 */
package com.talranix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.talranix.application.MyApplication;
import com.talranix.base.BaseFragmentActivity;
import com.talranix.education.R;
import com.talranix.service.MyService;
import com.talranix.thread.GetDataThread;
import com.talranix.thread.PostDataThread;
import com.talranix.update.UpdateThread;
import com.talranix.utils.CrashHandler;
import com.talranix.utils.Resolve;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirstActivity extends BaseFragmentActivity {

    /**
     * Current user map read in getData; case 20480 reads "headimg", "rid" and "nickname" from it,
     * which is only reached after getData found it non-empty.
     */
    private Map<String, Object> userInfo;

    private GetDataThread getDataThread;

    /**
     * Entries under "item" in the friend-list reply, kept after case 20480 converts them for the
     * chat library.
     */
    private ArrayList<Map<String, Object>> myFriendList;

    @Override
    protected void init(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏显示
        setContentView(R.layout.activity_bootpage);// 加载布局文件

        // 启动后台服务
        Intent serviceIntent = new Intent(mContext, MyService.class);
        // Runs on every init, so a recreated boot screen asks for the service again.
        startService(serviceIntent);

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setViewData() {

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void getData() {
        userInfo = ((MyApplication) getApplication()).getCurrentUser();
        // An empty map is treated the same as no user, so only the update check is scheduled.
        if (userInfo != null && userInfo.size() > 0) {
            getFriends();
        } else {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    UpdateThread timingUpdate = new UpdateThread(handler,
                            FirstActivity.this, true);
                    timingUpdate.start();
                }
            }, 2000);// 定时启动这个更新程序
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handlerMessage(Message msg) {
        // Each code here is one that getFriends or LoginRong passed to its thread as a success or
        // failure code.
        switch (msg.what) {
            case 16386:// 获取广告图片数据解析异常
                utils.showToast(getApplicationContext(), "数据解析异常，获取广告图片失败!");
                break;
            case 16385:// 获取广告图片网络异常
                utils.showToast(getApplicationContext(), "网络异常，获取广告图片失败!");
                break;
            case 33024:// 启动主窗口程序
                // When CrashHandler already tracks more than one activity, the app is past the
                // boot screen, so this screen only finishes instead of starting a second
                // MainActivity.
                if (CrashHandler.getActivityListSize() > 1) {
                    finish();
                } else {
                    Intent intent = new Intent(getApplicationContext(),
                            MainActivity.class);
                    // The optional "configure" extra must be Serializable, or the cast throws.
                    if (msg.obj != null) {
                        intent.putExtra("configure",
                                (Serializable) msg.obj);
                    }
                    startActivity(intent);
                    // Called right after startActivity so the slide animation applies to this
                    // switch.
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);// 实现左滑效果
                    finish();
                }
                break;

            case 20480:// 好友列表请求成功

                Map<String, Map<String, Object>> mapXML = (Map<String, Map<String, Object>>) msg.obj;
                myFriendList= Resolve.getInstance().getList(mapXML, "item");

                // Friends become chat UserInfo objects with rid as id, Name as name and a full
                // Logo URL as portrait.
                List<UserInfo> userInfos = getFriendsForRC(myFriendList);

                RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

                    @Override
                    public UserInfo getUserInfo(String s) {
                        return findUserById(s);
                    }

                    private UserInfo findUserById(String s) {
                        // Linear scan where the first matching id wins, so duplicate rids resolve
                        // to the earlier entry; unknown ids return null.
                        for (int i = 0; i < userInfos.size(); i++) {
                            if (s.equals(userInfos.get(i).getUserId())) {
                                return userInfos.get(i);
                            }
                        }
                        return null;
                    }
                }, true);

                String logo = getParse().isNull(userInfo.get("headimg"));
                if (!logo.startsWith("http://") && !logo.startsWith("https://")) {
                    logo = "http://www.school.example/" + logo;
                }
                Uri uri = Uri.parse(logo);
                UserInfo me = new UserInfo(getParse().isNull(userInfo.get("rid")),
                        getParse().isNull(userInfo.get("nickname")), uri);
                RongIM.getInstance().setCurrentUserInfo(me);

                // The login is posted only after the provider and current user are set.
                LoginRong();

                break;

            case 39319:
            case 32770:// 融云请求成功
                Map<String, Map<String, Object>> mapXML_1 = (Map<String, Map<String, Object>>) msg.obj;
                List<Map<String, Object>> result=Resolve.getInstance().getList(mapXML_1,"result");
                // Success needs the first "result" entry to carry code "200"; the token is then
                // read from the first "item" entry only.
                if (result != null && result.size() > 0) {
                    Map<String, Object> find = result.get(0);
                    if (getParse().isNull(find.get("code")).equals("200")) {
                        utils.showToast(getApplicationContext(), "登录融云成功");

                        List<Map<String, Object>> userinfList=Resolve.getInstance().getList(mapXML_1,"item");
                        if(userinfList!=null && userinfList.size()>0){
                            Map<String, Object> u = getParse().parseMap(userinfList.get(0));
                            String token=getParse().isNull(u.get("token"));
                            connect(token);
                        }
                    } else {
                        utils.showToast(getApplicationContext(), "登录容云失败");
                    }
                }

                // Scheduled whatever the login outcome, including an empty or missing result, so
                // the update check always follows the login reply.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        UpdateThread timingUpdate = new UpdateThread(handler,
                                FirstActivity.this, true);
                        timingUpdate.start();
                    }
                }, 2000);// 定时启动这个更新程序

                break;
            // 39321 and 39320 are the failure codes passed by getFriends; the chat login still
            // follows. A failed LoginRong (39319) goes on to the update check as case 32770 does.
            case 39321:

                utils.showToast(getApplicationContext(), "网络连接异常!");
                LoginRong();
                break;
            case 39320:
                utils.showToast(getApplicationContext(), "网络数据异常!");
                LoginRong();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 连接融云
     */

    private void connect(String token) {

        // The package name equals the name of the app's main process, so only that process
        // connects; other processes of the app skip the connection.
        if (getApplicationInfo().packageName.equals(MyApplication.getCurProcessName(getApplicationContext()))) {

            // Every callback only logs, so a bad token or error leaves the app unconnected without
            // notice.
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {

                    Log.d("LoginActivity", "--onTokenIncorrect");
                }

                @Override
                public void onSuccess(String userid) {


                    Log.d("LoginActivity", "--onSuccess" + userid);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                    Log.d("LoginActivity", "--onError" + errorCode);
                }
            });
        }
    }

    public void LoginRong() {

        Map<String, String> map = new HashMap<String, String>();
        // The user id comes from the stored current user's "sid", and the role is fixed at "2";
        // the URL's empty query values are sent in this map instead.
        map.put("UserId", getParse().isNull(((MyApplication) getApplication()).getCurrentUser().get("sid")));
        map.put("Role", "2");
        // Success arrives as 32770 and failure as 39319, and both share one case in
        // handlerMessage.
        new PostDataThread(
                "AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=LoginChatPlatform&UserId=&Role=", map, handler,
                32770, 39319).start();
    }

    public void getFriends() {
        // The sid is put straight into the query string; results come back as 20480 on success,
        // 39321 on network failure and 39320 on bad data.
        getDataThread = new GetDataThread(
                getApplicationContext(),
                "AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=FriendsList&UserId=" + getParse().isNull(((MyApplication) getApplication()).getCurrentUser().get("sid"))
                , handler, 20480,
                39321,
                39320);
        getDataThread.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isRet = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:// 如果是点击返回按钮则隐藏到后台
                // Back sends the whole task to the background instead of finishing the boot
                // screen, and true is returned to consume the key.
                moveTaskToBack(true);
                break;
            default:
                // Any other key keeps the default handling and its result.
                isRet = super.onKeyDown(keyCode, event);
                break;
        }
        return isRet;
    }

    /**
     * 验证用户是否登录
     *
     * @return 是否已登录
     */
    protected boolean isLogin() {
        Map<String, Object> savedUser = ((MyApplication) getApplication())
                .getCurrentUser();
        // A third-party login flag alone counts as logged in.
        if (savedUser != null && getParse().parseBool((savedUser.get("isDsf")))) {//判断是否是第三方登陆
            return true;
        } else {
            Map<String, String> userMap = ((MyApplication) getApplication()).getUserMap();
            // Otherwise both a stored token and a saved password are needed; a missing user map or
            // either value means not logged in.
            if (savedUser != null && savedUser.get("token") != null && userMap != null && userMap.get("userPWD") != null) {//判断是否登陆过
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    protected View getStatusBarView() {
        // This screen supplies no status bar or bottom view to the base class.
        return null;
    }

    @Override
    protected View getBottomView() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * A null list gives null and an empty list gives an empty list; entries use the keys "rid",
     * "Logo" and "Name", unlike the current user's lowercase keys.
     */
    public List<UserInfo> getFriendsForRC(ArrayList<Map<String, Object>> myFriendList) {
        List<UserInfo> friends = null;
        if (myFriendList == null) {

            return friends;
        } else {
            friends = new ArrayList<UserInfo>();

            for (int i = 0; i < myFriendList.size(); i++) {
                String rid = getParse().isNull(myFriendList.get(i).get("rid"));
                String logo = getParse().isNull(myFriendList.get(i).get("Logo"));
                // Same prefix rule as the current user's head image, so relative logos resolve
                // against the site root.
                if (!logo.startsWith("http://") && !logo.startsWith("https://")) {
                    logo = "http://www.school.example/" + logo;
                }
                Uri uri = Uri.parse(logo);
                UserInfo friend = new UserInfo(rid,
                        getParse().isNull(myFriendList.get(i).get("Name"))
                        , uri);
                friends.add(friend);
            }
        }
        return friends;
    }



}
