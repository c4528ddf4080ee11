/*
 * Collects a feedback text and a contact e-mail and sends them to the server. onClick on the right
 * button checks that both fields are filled and that MyUtils.emailValidation accepts the e-mail,
 * then shows the progress dialog and calls addFeedBackThread, which builds the request from the
 * user id in userMap, a role flag and the two fields. The reply comes back to handlerMessage under
 * 32770 or an error code, where success closes the screen and every outcome dismisses the dialog.
 * init must run before a submit, since it sets userMap and creates the dialog.
 */
package com.talranix.my.activity;

import android.app.ProgressDialog;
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
import com.talranix.utils.MyUtils;
import com.talranix.utils.Resolve;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public class FeedbackActivity extends MyBaseFragmentActivity {
    private View view_status_bar;
    private View view_navigation_bar;
    private RelativeLayout rl_left, rl_right;
    private EditText et_content, et_email;
    private Map<String, String> userMap;

    private ProgressDialog pd;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left:
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
                finish();
                break;
            case R.id.rl_right:
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
                String content = et_content.getText().toString();
                String email = et_email.getText().toString();
                // Checks stop at the first failure: empty content, then empty e-mail, then a
                // malformed e-mail, each with its own toast and no request sent.
                if (content == null || content.isEmpty()) {
                    utils.showToast(mContext, "意见反馈不能为空");
                    return;
                }
                if (email == null || email.isEmpty()) {
                    utils.showToast(mContext, "邮箱不能为空");
                    return;
                }
                if (MyUtils.emailValidation(email)) {
                    // A dialog still showing from an earlier submit is dismissed before being
                    // shown again with the new message.
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    pd.setMessage("正在提交，请稍后...");
                    pd.show();
                    addFeedBackThread();
                } else {
                    utils.showToast(mContext, "邮箱输入有误");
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
            case 32770:
                Map<String, Map<String, Object>> mapXML = (Map<String, Map<String, Object>>) msg.obj;
                ArrayList<Map<String, Object>> resultList = Resolve.getInstance().getList(mapXML, "result");
                if (resultList != null && resultList.size() > 0) {
                    String code = getParse().isNull(resultList.get(0).get("code"));
                    // Only code "200" counts as success and closes the screen; any other code
                    // keeps the typed text so the user can retry.
                    if (code.equals("200")) {
                        utils.showToast(mContext, "意见提交成功");
                        finish();
                    } else {
                        utils.showToast(mContext, "意见提交失败");
                    }
                }
                break;
            case 39320:
                utils.showToast(mContext, "失败");
                break;
            case 39321:
                utils.showToast(mContext, "网络请求超时");
                break;
        }
        // Runs for any message, including unknown codes, so the dialog opened in onClick is closed
        // once the request reports back.
        if (pd.isShowing()) {
            pd.dismiss();
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_set_feedback);
        userMap = ((MyApplication) getApplication()).getUserMap();
        pd = new ProgressDialog(mContext);
    }

    @Override
    protected void initView() {
        view_status_bar = findViewById(R.id.view_status_bar);
        view_navigation_bar = findViewById(R.id.view_navigation_bar);
        rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        rl_right = (RelativeLayout) findViewById(R.id.rl_right);
        et_content = (EditText) findViewById(R.id.et_content);
        et_email = (EditText) findViewById(R.id.et_email);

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
    }

    @Override
    protected void getData() {

    }


    private void addFeedBackThread() {
        // userId comes from the map captured in init; role is "1" when MyApplication.isTeach is
        // set and "2" otherwise.
        String userId = userMap.get("userId");
        String role;
        if (MyApplication.isTeach) {
            role = "1";
        } else {
            role = "2";
        }
        // The fields are read again here rather than passed in, so the sent text is what they hold
        // at send time.
        String content = et_content.getText().toString();
        String email = et_email.getText().toString();
        try {
            // Content and e-mail are URL-encoded as UTF-8 so spaces, "&", "+" and Chinese text survive in
            // the query. UTF-8 is always supported, so the catch does not run in practice.
            content = URLEncoder.encode(content, "UTF-8");
            email = URLEncoder.encode(email, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String uri = String.format("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=%s&UserId=%s&Role=%s&Content=%s&Email=%s",
                "SuggestionFeedback", userId, role, content, email);
        // 32770 is the success code matched in handlerMessage; 39321 and 39320 map there to the
        // timeout and failure toasts.
        new GetDataThread(mContext, uri, handler, 32770, 39321, 39320).start();
    }
}
