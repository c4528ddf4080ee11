/*
 * Sends a friend request, with a short message, from the logged-in user to the student or teacher
 * whose id arrives in the Intent. init takes that id from either the "studentId" or the
 * "teacehrId" extra and gets the user map from MyApplication. Tapping the right button URL-encodes
 * the message, and addFriendThread builds an AddFriends request that runs on a GetDataThread. The
 * reply comes back to handlerMessage as what 0x8002: result code "200" shows the success layout,
 * clears the text and closes the screen, and any other code toasts the server's msg.
 */
package com.talranix.home.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.talranix.application.MyApplication;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.education.R;
import com.talranix.thread.GetDataThread;
import com.talranix.utils.Resolve;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * 添加好友界面
 */
public class Home_add_friendActivity extends MyBaseFragmentActivity
{

    private View view_status_bar, view_navigation_bar;
    private RelativeLayout rl_return;
    private RelativeLayout rl_send;
    private EditText et_add_friend_desc;
    private RelativeLayout rl_send_success;// 发送成功的布局

    private Map<String, String> userMap;

    // 老师的Id
    private String mTeacehrId;

    // 学生的Id
    private String mStudentId;

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.rl_left:
                view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
                finish();
                break;
            case R.id.rl_right:
                view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));

                // userMap was captured from MyApplication in init, and its "userId" entry
                // identifies the sender.
                String userId = userMap.get("userId");
                String auth = et_add_friend_desc.getText().toString();
                try
                {
                    // UTF-8 encoding makes spaces, '&' and non-ASCII text safe inside the query
                    // string; for example "hi & bye" becomes "hi+%26+bye". If encoding throws, the
                    // raw text is sent.
                    auth = URLEncoder.encode(auth, "UTF-8");
                } catch (UnsupportedEncodingException e)
                {

                    e.printStackTrace();
                }
                // The id is the one of the profile page that opened this screen (see init).
                if (mStudentId != null)
                {

                    addFriendThread(userId, mStudentId, auth);

                } else
                {

                    addFriendThread(userId, mTeacehrId, auth);
                }

                break;

            default:
                break;
        }

    }

    @Override
    protected boolean isUserMapNull()
    {

        return false;
    }

    @Override
    protected boolean isToken()
    {

        return true;
    }

    @Override
    protected void handlerMessage(Message msg)
    {

        switch (msg.what)
        {
            case 0x8002:// 添加好友

                // msg.obj is the parsed reply map posted by GetDataThread, and Resolve extracts
                // its "result" entries from it.
                Map<String, Map<String, Object>> mapXML = (Map<String, Map<String, Object>>) msg.obj;

                ArrayList<Map<String, Object>> resultList = Resolve.getInstance().getList(mapXML, "result");

                // A missing or empty result list does nothing, and the screen stays open.
                if (resultList != null && resultList.size() > 0)
                {// 有数据
                    if (getParse().isNull(resultList.get(0).get("code")).equals("200"))
                    {

                        rl_send_success.setVisibility(View.VISIBLE);

                        et_add_friend_desc.setText("");

                        finish();

                    } else
                    {
                        utils.showToast(getApplicationContext(), getParse().isNull(resultList.get(0).get("msg")));
                    }

                }
                break;

            default:
                break;
        }

    }

    @Override
    protected void init(Bundle savedInstanceState)
    {

        setContentView(R.layout.activity_home_add_friend);

        // Only one of the two ids is set and the other stays null. onClick and addFriendThread
        // test mStudentId to tell them apart.
        if (getIntent().hasExtra("studentId"))
        {

            // The student page sends "studentId", the teacher page "teacehrId" (spelled so).
            mStudentId = getIntent().getStringExtra("studentId");

        } else
        {
            mTeacehrId = getIntent().getStringExtra("teacehrId");
        }

        userMap = ((MyApplication) getApplication()).getUserMap();
    }

    @Override
    protected void initView()
    {

        view_status_bar = findViewById(R.id.view_status_bar);
        view_navigation_bar = findViewById(R.id.view_navigation_bar);

        rl_return = (RelativeLayout) findViewById(R.id.rl_left);
        rl_send = (RelativeLayout) findViewById(R.id.rl_right);
        et_add_friend_desc = (EditText) findViewById(R.id.et_add_friend_desc);
        rl_send_success = (RelativeLayout) findViewById(R.id.rl_send_success);

    }

    @Override
    protected View getStatusBarView()
    {
        return view_status_bar;
    }

    @Override
    protected View getBottomView()
    {
        return view_navigation_bar;
    }

    @Override
    protected void setViewData()
    {

    }

    @Override
    protected void initEvent()
    {

        rl_return.setOnClickListener(this);
        rl_send.setOnClickListener(this);

    }

    @Override
    protected void getData()
    {

    }

    /**
     * 添加好友
     *
     * @param userId 用户Id
     * @param otherId 对方Id
     * @param auth 理由
     */
    private void addFriendThread(String userId, String otherId, String auth)
    {

        // The two branches share one format and differ only in OneRole. For example, a teacher
        // (isTeach) with userId 7 adding student 12 with the text "hi" produces
        // ...OneRole=1&UserId=7&OtherRole=2&OtherId=12&Authentication=hi.
        String uri = "";

        if (MyApplication.isTeach)
        {

            // OneRole is the viewer's mode ("1" teacher), OtherRole the page's ("2" student).
            // userId is inserted unencoded, while auth is already URL-encoded.
            uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=AddFriends&OneRole=%s&UserId=%s&OtherRole=%s&OtherId=%s&Authentication=%s", "1", userId, mStudentId != null ? "2" : "1", otherId, auth);

        } else
        {

            // A non-teacher user is sent as OneRole "2"; OtherRole follows the same rule as in the
            // teacher branch.
            uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=AddFriends&OneRole=%s&UserId=%s&OtherRole=%s&OtherId=%s&Authentication=%s", "2", userId, mStudentId != null ? "2" : "1", otherId, auth);
        }
        // The request runs off the main thread, and its reply is posted to handler with what
        // 0x8002, which handlerMessage matches.
        new GetDataThread(mContext, uri, handler, 0x8002, 39321, 39320).start();
    }
}
