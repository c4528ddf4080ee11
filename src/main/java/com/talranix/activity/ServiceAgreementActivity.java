/*
 * Shows the service agreement as a web page inside the app, with a back button that closes the
 * screen. initView finds the views, setViewData turns on JavaScript and loads the address stored
 * in a string resource, and initEvent routes back-button clicks to onClick.
 */
package com.talranix.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.education.R;

/**
 * 服务协议
 */
public class ServiceAgreementActivity extends MyBaseFragmentActivity {
    private RelativeLayout rl_left;
    private WebView wv_service_agreement;
    //状态栏 & 虚拟按键栏
    private View view_status_bar, view_navigation_bar;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left:
                // Starts the scale animation on the tapped button before finishing, so the press
                // shows briefly as the screen closes.
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.my_scale_d1));
                finish();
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

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_service_agreement);
    }

    @Override
    protected void initView() {
        view_status_bar = findViewById(R.id.view_status_bar);
        view_navigation_bar = findViewById(R.id.view_navigation_bar);
        rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        wv_service_agreement = (WebView) findViewById(R.id.wv_service_agreement);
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
        // JavaScript is switched on before the page is loaded, so the agreement's scripts run from
        // the first load.
        wv_service_agreement.getSettings().setJavaScriptEnabled(true);
        wv_service_agreement.loadUrl(getString(R.string.service_agreement_url));
    }

    @Override
    protected void initEvent() {
        rl_left.setOnClickListener(this);
    }

    @Override
    protected void getData() {

    }
}
