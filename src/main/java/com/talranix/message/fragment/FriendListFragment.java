/*
 * Shows the signed-in user's friend list as a pull-to-refresh list, topped by a header of four
 * rows that open NewFriendActivity with different "type" extras. Each network request runs on a
 * GetDataThread that is given the shared handler plus a success code and two failure codes, and
 * handlerMessage switches on exactly those codes to update the list, open a profile page or reload
 * after a delete. Shared flags (isRefresh, isLoadMore) record which gesture started a request so
 * the matching refresh or load-more indicator can be closed. Each successful load also rebuilds
 * the RongIM user-info provider from the fetched friends, so chats can show their names and
 * avatars.
 */
package com.talranix.message.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.amap.api.services.core.LatLonPoint;
import com.talranix.adapter.FriendAdapter;
import com.talranix.application.MyApplication;
import com.talranix.base.BaseFragment;
import com.talranix.contants.OnItemClickListener;
import com.talranix.education.R;
import com.talranix.home.activity.Home_student_infoActivity;
import com.talranix.home.activity.Home_teacher_infoActivity;
import com.talranix.message.NewFriendActivity;
import com.talranix.push.PullToRefreshLayout;
import com.talranix.push.PullableListView;
import com.talranix.sidebar.PinYin;
import com.talranix.thread.GetDataThread;
import com.talranix.utils.Resolve;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to itself: refresh gestures, adapter item clicks and list long-clicks all route back
 * into this fragment.
 */
public class FriendListFragment extends BaseFragment implements
        PullToRefreshLayout.OnRefreshListener, OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Holds only the most recent friend-list thread; detail and delete requests use their own
     * local threads.
     */
    private GetDataThread getDataThread;
    private PullableListView mListView;
    protected ArrayList<Map<String, Object>> mArrayList;
    private PullToRefreshLayout mRefreshLayout;
    /**
     * Set just before a request that should replace the list rather than merge into it, and
     * cleared when the reply or failure closes the refresh indicator.
     */
    private boolean isRefresh;
    // header部分
    private RelativeLayout rl_new_friend;
    private RelativeLayout rl_my_guanzhu;
    private RelativeLayout rl_my_fans;
    private RelativeLayout rl_mymassage;
    /**
     * mRole and mId are written when an avatar is tapped and read later when the detail reply
     * arrives, so they link a click to its response.
     */
    private String mRole = "";
    private String mId = "";
    private ProgressDialog pd;
    /**
     * Parsed once in init; its "sid" value is the user id sent with the friend-list and delete
     * requests.
     */
    private Map<String, Object> user;
    private FriendAdapter adapter;
    /**
     * Lets onResume skip the first resume, so a reload happens only when the user comes back to
     * this screen.
     */
    private boolean isfirst;
    private int pos = 0;
    /**
     * Set by onLoadMore and cleared only on the empty-reply branch of the friend-list handler,
     * where loadmoreFinish is called.
     */
    private boolean isLoadMore = false;
    private String URL;

    /**
     * Runs before the views exist, so it only sets the layout and builds objects that need no
     * views.
     */
    @Override
    protected void init() {
        setLayoutRes(R.layout.fragment_friendlist);
        isFrist = true;
        pd = new ProgressDialog(getActivity());
        // Reads the current user from the application object; the map must contain "sid", because
        // getDataThread and the delete dialog read it.
        user = getParse().parseMap(((MyApplication) getActivity().getApplication()).getCurrentUser());
        isfirst = true;
    }

    @Override
    protected void initView(View rootview) {
        mArrayList = new ArrayList<>();
        mListView = (PullableListView) rootview.findViewById(R.id.content_view);
        mRefreshLayout = (PullToRefreshLayout) rootview
                .findViewById(R.id.refresh_view);
    }

    @Override
    protected void setViewData() {
        mListView.setDividerHeight(1);
        mListView.isLoadMore = false;
        // The header is inflated with the application context and a null parent, then attached as
        // a list header instead of being part of the fragment layout.
        View view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(
                R.layout.activity_friendlist0, null);
        rl_new_friend = (RelativeLayout) view.findViewById(R.id.rl_new_friend);
        rl_my_guanzhu = (RelativeLayout) view.findViewById(R.id.rl_my_guanzhu);
        rl_my_fans = (RelativeLayout) view.findViewById(R.id.rl_my_fans);
        rl_mymassage = (RelativeLayout) view.findViewById(R.id.rl_mymassage);
        // All four rows share this fragment as listener and are told apart by view id in onClick.
        rl_new_friend.setOnClickListener(this);
        rl_my_guanzhu.setOnClickListener(this);
        rl_my_fans.setOnClickListener(this);
        rl_mymassage.setOnClickListener(this);
        // The header is added before setAdapter, since ListView on older Android versions rejects
        // header views added after an adapter is set.
        mListView.addHeaderView(view);
        setAdapter(mArrayList);
    }

    @Override
    protected void initEvent() {
        mRefreshLayout.setOnRefreshListener(this);

    }

    @Override
    protected void getData() {
        // Dismissing first resets a dialog that an earlier request may have left on screen before
        // the new message is shown.
        if (pd.isShowing()) {
            pd.dismiss();
        }
        pd.setMessage("正在加载数据，请稍后...");
        pd.show();
        getDataThread();
    }

    private void getDataThread() {
        // The three codes passed here come back as msg.what: the first for the list reply and the
        // other two for the failure branch in handlerMessage.
        getDataThread = new GetDataThread(getActivity().getApplicationContext(),
                "AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=FriendsList&UserId="
                        + getParse().isNull(user.get("sid")), handler,
                16384, 39321,
                39320);
        getDataThread.start();
    }

    @Override
    protected void handlerMessage(Message msg) {
        switch (msg.what) {
            case 16384:
                Map<String, Map<String, Object>> map = (Map<String, Map<String, Object>>) msg.obj;
                ArrayList<Map<String, Object>> list = Resolve.getInstance().getList(
                        map, "item");
                // A null or empty "item" list goes to the else branch, which clears the list only
                // when a refresh asked for it.
                if (list != null && list.size() != 0) {
                    // Publishes the raw fetched list on the application object before it is merged
                    // or reordered here.
                    MyApplication.myFriendList = list;
                    if (mArrayList == null) {
                        mArrayList = new ArrayList<Map<String, Object>>();
                    }
                    if (isRefresh) {
                        mArrayList.clear();
                    }
                    // Removing entries equal to incoming maps before appending keeps a load-more
                    // or a repeated fetch from showing the same friend twice.
                    mArrayList.removeAll(list);
                    mArrayList.addAll(list);
                    // mArrayList is reassigned to the list filledData returns, keyed on "Name",
                    // and that list is what the adapter receives.
                    mArrayList = PinYin.filledData(mArrayList, "Name");
                    // 判断是否设置适配器
                    if (mListView.getAdapter() == null) {
                        if (adapter == null) {
                            setAdapter(mArrayList);
                        } else {
                            adapter.setData(mArrayList);
                        }
                        mListView.setAdapter(adapter);
                    } else {
                        adapter.setData(mArrayList);
                    }
                    if (isRefresh) {
                        mRefreshLayout.refreshFinish(0);
                        isRefresh = false;
                    }
                    // 如果有好友，更新用户信息
                    List<UserInfo> userInfos = getFriendsForRC(list);
                    // Replaces any earlier provider on each successful load; the true flag asks
                    // RongIM to cache the user info it returns.
                    RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                        @Override
                        public UserInfo getUserInfo(String s) {
                            return findUserById(s);
                        }

                        // Linear search by RongIM id; an id not in the fetched list returns null.
                        private UserInfo findUserById(String s) {
                            UserInfo found = null;
                            for (int i = 0; i < userInfos.size(); i++) {
                                if (s.equals(userInfos.get(i).getUserId())) {
                                    found = userInfos.get(i);
                                    break;
                                }
                            }
                            return found;
                        }
                    }, true);
                } else {
                    // Empty reply: the existing rows stay unless this was a refresh, which clears
                    // them and pushes the empty list to the adapter.
                    pos--;
                    if (isRefresh) {
                        if (mArrayList == null) {
                            mArrayList = new ArrayList<Map<String, Object>>();
                        }
                        mArrayList.clear();
                        if (adapter != null) {
                            adapter.setData(mArrayList);
                        }
                    }
                    if (isRefresh) {
                        // An empty refresh still closes with 0, the code used on success; only the
                        // failure branch passes 1.
                        mRefreshLayout.refreshFinish(0);
                        isRefresh = false;
                    }
                    if (isLoadMore) {
                        mRefreshLayout.loadmoreFinish(0);
                        isLoadMore = false;
                    }
                }
                break;
            // Reply to an avatar tap; builds the map that the profile page receives.
            case 8738:
                Map<String, Map<String, Object>> maps = (Map<String, Map<String, Object>>) msg.obj;
                ArrayList<Map<String, Object>> arrayList = Resolve.getInstance().getList(
                        maps, "result");
                Map<String, Object> backUserMap = new HashMap<>();
                if (arrayList != null && arrayList.size() > 0) {
                    String code = getParse().isNull(arrayList.get(0).get("code"));
                    // Only a first "result" entry with code "200" opens a page; any other reply is
                    // ignored apart from closing the dialog.
                    if (code.equals("200")) {
                        ArrayList<Map<String, Object>> items = Resolve.getInstance()
                                .getList(maps, "item");
                        // The "item" block is optional: without it the page still opens, but the
                        // map holds only the id key.
                        if (items != null && items.size() > 0) {
                            String far = getParse().isNull(items.get(0).get("far"));
                            String price = getParse().isNull(items.get(0).get("LowPrice"));
                            String logo = getParse().isNull(items.get(0).get("Logo"));
                            backUserMap.put("Far", far);
                            backUserMap.put("Price", price);
                            backUserMap.put("Logo", logo);
                        }
                        Intent intent;
                        // Role "1" opens the teacher page under the "teacherInfo" key; any other
                        // role opens the student page under "studentInfo".
                        if (mRole.equals("1")) {
                            backUserMap.put("TeacherId", mId);
                            intent = new Intent(getActivity(), Home_teacher_infoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("teacherInfo", (Serializable) backUserMap);
                            intent.putExtras(bundle);
                        } else {
                            backUserMap.put("StudentId", mId);
                            intent = new Intent(getActivity(), Home_student_infoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("studentInfo", (Serializable) backUserMap);
                            intent.putExtras(bundle);
                        }
                        startActivity(intent);
                    }
                }
                break;
            // Reply to a delete request; on code "200" the server message is shown and the whole
            // list reloads as a refresh.
            case 20480:
                Map<String, Map<String, Object>> mapTwo = (Map<String, Map<String, Object>>) msg.obj;
                ArrayList<Map<String, Object>> listTwo = Resolve.getInstance().getList(
                        mapTwo, "result");
                if (listTwo != null && listTwo.size() > 0) {
                    String code = getParse().isNull(listTwo.get(0).get("code"));
                    if (code.equals("200")) {
                        utils.showToast(getActivity().getApplicationContext(), getParse().isNull(listTwo.get(0).get("msg")));
                        isRefresh = true;
                        pos = 0;
                        getDataThread();
                    } else {
                        utils.showToast(getActivity().getApplicationContext(), getParse().isNull(listTwo.get(0).get("msg")));
                    }
                }
                break;
            // 请求失败：结束下拉刷新
            case 39321:
            case 39320:
                if (isRefresh) {
                    mRefreshLayout.refreshFinish(1);
                    isRefresh = false;
                }
                break;
        }
        // Runs after every case, so the dialog closes for each handled reply.
        if (pd.isShowing()) {
            pd.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_new_friend:
                Intent newfriend = new Intent(getActivity().getApplicationContext(),
                        NewFriendActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("type", "newfriend");
                newfriend.putExtras(bundle);
                startActivity(newfriend);
                getActivity().overridePendingTransition(R.anim.right_in,
                        R.anim.left_out);
                break;
            case R.id.rl_my_guanzhu:
                Intent myguanzhu = new Intent(getActivity().getApplicationContext(),
                        NewFriendActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("type", "myguanzhu");
                myguanzhu.putExtras(bundle2);
                startActivity(myguanzhu);
                getActivity().overridePendingTransition(R.anim.right_in,
                        R.anim.left_out);
                break;
            case R.id.rl_my_fans:
                Intent myfans = new Intent(getActivity().getApplicationContext(),
                        NewFriendActivity.class);
                Bundle bundle3 = new Bundle();
                bundle3.putSerializable("type", "myfans");
                myfans.putExtras(bundle3);
                startActivity(myfans);
                getActivity().overridePendingTransition(R.anim.right_in,
                        R.anim.left_out);
                break;
            case R.id.rl_mymassage:
                Intent mymassage = new Intent(getActivity().getApplicationContext(),
                        NewFriendActivity.class);
                Bundle bundle4 = new Bundle();
                bundle4.putSerializable("type", "mymassages");
                mymassage.putExtras(bundle4);
                startActivity(mymassage);
                getActivity().overridePendingTransition(R.anim.right_in,
                        R.anim.left_out);
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        isRefresh = true;
        pos = 0;
        getDataThread();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        isLoadMore = true;
        getDataThread();
    }

    @Override
    public void itemClick(View v, ArrayList<Map<String, Object>> coll, int position) {
        switch (v.getId()) {
            case R.id.ll_friend:
                String id = getParse().isNull(coll.get(position).get("rid"));
                String name = getParse().isNull(coll.get(position).get("Name"));
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startPrivateChat(getActivity(), id, name);
                }
                break;
            case R.id.iv_headimg:
                String role = getParse().isNull(coll.get(position).get("Role"));
                String sid = getParse().isNull(coll.get(position).get("id"));
                // Saved to fields so the 8738 reply, which arrives later on the handler, knows
                // which role and id were tapped.
                mRole = role;
                mId = sid;
                LatLonPoint mLatLonPoint = MyApplication.mLatLonPoint;
                String latitude = "";
                String longitude = "";
                // Without a known location both coordinates are sent as empty strings.
                if (mLatLonPoint != null) {
                    latitude = String.valueOf(mLatLonPoint.getLatitude());
                    longitude = String.valueOf(mLatLonPoint.getLongitude());
                }
                // Arguments fill the slots in order: role, user id, then longitude into JingDu and
                // latitude into WeiDu.
                String detailUrl = String
                        .format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserQueryDetailsBaseInfo&Role=%s&UserId=%s&JingDu=%s&WeiDu=%s",
                                role, sid, longitude, latitude);
                GetDataThread userthread = new GetDataThread(getActivity(), detailUrl,
                        handler, 8738, 39321,
                        39320);
                userthread.start();
                break;
        }
    }

    /**
     * Creates the adapter once, wiring item and long-click listeners; later calls only pass it new
     * data.
     */
    private void setAdapter(ArrayList<Map<String, Object>> mArrayLists) {
        if (mListView.getAdapter() == null) {
            if (adapter == null) {
                adapter = new FriendAdapter(mArrayLists,
                        getActivity().getApplicationContext(), imageLoader, options);
                adapter.setOnItemClickListener(this);
                adapter.setOnItemLongClickListener(mListView, this);
            } else {
                adapter.setData(mArrayLists);
            }
            mListView.setAdapter(adapter);
        } else {
            adapter.setData(mArrayLists);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                                   long id) {
        // Asks for confirmation; only the positive button sends a delete, whose reply is handled
        // as 20480.
        new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("确定要删除该好友吗？")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                String deleteUrl = String.format(
                                        "AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=DeleteFriends&UserId=%s&OtherId=%s",
                                        getParse().isNull(user.get("sid")),
                                        getParse().isNull(mArrayList.get(position).get("id")));
                                GetDataThread thread = new GetDataThread(getActivity(), deleteUrl,
                                        handler, 20480,
                                        39321,
                                        39320);
                                thread.start();
                            }
                        }).setNegativeButton("取消", null).show();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isfirst) {
            isfirst = false;
        } else {
            isRefresh = true;
            pos = 0;
            getDataThread();
        }
    }

    /**
     * 将好友列表转换为融云用户信息
     */
    public List<UserInfo> getFriendsForRC(ArrayList<Map<String, Object>> myFriendList) {
        List<UserInfo> friends = new ArrayList<>();
        // A null list gives null, not an empty list, so callers that iterate the result must allow
        // for null.
        if (myFriendList == null) {
            return null;
        }
        for (int i = 0; i < myFriendList.size(); i++) {
            String userId = getParse().isNull(myFriendList.get(i).get("rid"));
            String logo = getParse().isNull(myFriendList.get(i).get("Logo"));
            // Relative logo paths get a fixed site prefix; a path like "img/a.png" becomes that
            // prefix followed by "img/a.png", while full http or https URLs stay unchanged.
            if (!logo.startsWith("http://") && !logo.startsWith("https://"))
                logo = "http://www.school-app.example/" + logo;
            Uri uri = Uri.parse(logo);
            UserInfo userInfo = new UserInfo(userId,
                    getParse().isNull(myFriendList.get(i).get("Name")), uri);
            friends.add(userInfo);
        }
        return friends;
    }
}
