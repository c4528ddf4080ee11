/*
 * Each row of the settings page opens its screen with a plain startActivity, while logout goes
 * through a confirmation dialog and a server request. Confirming reads the current user's token,
 * drops the third-party authorization when MyApplication.platform is set, and sends the logout
 * command with reply code 32770. handlerMessage then either clears the stored user, reports result
 * 501 and returns to the home screen, or shows the server's message. No other message code is
 * acted on.
 */
package com.talranix.my.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.talranix.application.MyApplication;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.education.R;
import com.talranix.thread.GetDataThread;
import com.talranix.utils.Resolve;
import com.talranix.utils.ShareSDKHelp;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Map;

/**
 * Settings page that links to the company introduction, about us, feedback and help screens, and offers
 * logout.
 */
public class SetActivity extends MyBaseFragmentActivity {

    private View view_status_bar, view_navigation_bar;
    private RelativeLayout rl_left;
    private RelativeLayout rl_company_introduce, rl_about_us, rl_feedback, rl_log_out;
    private RelativeLayout rl_help;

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
            // Only the logout reply arrives under this code; a result row with code "200" means
            // the server accepted the logout.
            case 32770:
                @SuppressWarnings("unchecked")
                Map<String, Map<String, Object>> mapXML = (Map<String, Map<String, Object>>) msg.obj;
                ArrayList<Map<String, Object>> resultList = Resolve.getInstance().getList(mapXML, "result");
                if (resultList != null && resultList.size() > 0) {
                    if (getParse().isNull(resultList.get(0).get("code")).equals("200")) {
                        ((MyApplication) getApplication()).setUser(null);
                        ((MyApplication) getApplication()).setUserMap(null);
                        // The result code is set before finish so the calling activity receives
                        // 501; then the home screen is started and the teacher flag is reset for
                        // the next sign-in.
                        setResult(501);
                        finish();
                        startHomeActivity();
                        MyApplication.isTeach = false;
                        // Android applies overridePendingTransition to the transition just
                        // requested by finish and startActivity, so it has to stay right after
                        // those calls.
                        overridePendingTransition(R.anim.top_in_600, R.anim.bottom_out_600);
                        utils.showToast(getApplicationContext(), "退出成功");
                    } else {
                        // A non-"200" code keeps the user signed in and adds the server's msg
                        // field to the toast; a reply with no result rows shows nothing at all.
                        utils.showToast(getApplicationContext(), "退出失败 " + resultList.get(0).get("msg"));
                    }
                }
                break;
            
            default:
                break;
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_set);
    }

    @Override
    protected void initView() {
        view_status_bar = findViewById(R.id.view_status_bar);
        view_navigation_bar = findViewById(R.id.view_navigation_bar);
        
        rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        rl_company_introduce = (RelativeLayout) findViewById(R.id.rl_company_introduce);
        rl_about_us = (RelativeLayout) findViewById(R.id.rl_about_us);
        rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
        rl_log_out = (RelativeLayout) findViewById(R.id.rl_log_out);
        rl_help = (RelativeLayout) findViewById(R.id.rl_help);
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
        rl_company_introduce.setOnClickListener(this);
        rl_about_us.setOnClickListener(this);
        rl_feedback.setOnClickListener(this);
        rl_log_out.setOnClickListener(this);
        rl_help.setOnClickListener(this);
    }

    @Override
    protected void getData() {
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left:
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
                finish();
                break;
            //公司介绍
            case R.id.rl_company_introduce:
                Intent companyIntroduceIntent = new Intent(getApplicationContext(), CompanyIntroduceActivity.class);
                startActivity(companyIntroduceIntent);
                break;
            //关于我们
            case R.id.rl_about_us:
                Intent aboutUsIntent = new Intent(getApplicationContext(), AboutUsActivity.class);
                startActivity(aboutUsIntent);
                break;
            //意见反馈
            case R.id.rl_feedback:
                Intent feedbackIntent = new Intent(getApplicationContext(), FeedbackActivity.class);
                startActivity(feedbackIntent);
                break;
            //帮助
            case R.id.rl_help:
                startActivity(new Intent(getApplicationContext(), HelpActivity.class));
                break;
            //退出登录
            case R.id.rl_log_out:
                new AlertDialog.Builder(mContext).setTitle("提示").setMessage("确定要退出当前账号？")
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The token is read when the user confirms, not when the page
                                // opens, so it belongs to the session current at that moment.
                                Map<String, Object> userMap = ((MyApplication) getApplication()).getCurrentUser();
                                String token = getParse().isNull(userMap.get("token"));
                                SHARE_MEDIA platform = MyApplication.platform;
                                // The third-party authorization for the recorded platform is
                                // deleted before the request is sent, so it is gone whatever the
                                // server answers.
                                if (platform != null) {
                                    ShareSDKHelp shareSDKHelp = ShareSDKHelp.getInstance(mContext);
                                    shareSDKHelp.deleteOauth(platform);
                                }
                                // Only the success code 32770 is handled; the other two codes
                                // given to GetDataThread fall to the default case, so a failed
                                // request shows no message.
                                new GetDataThread(mContext, "AMAPI/SimplePlanCmd.aspx?cmd=SCUserStatu&token=" + token,
                                        handler, 32770, 39321, 39320).start();
                            }
                        }).setNegativeButton("取消", null).show();
                break;
            default:
                break;
        }
    }
}
