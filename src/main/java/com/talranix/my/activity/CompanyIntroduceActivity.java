/*
 * Displays a company introduction page by loading the web address stored in the about_us_url
 * string resource into a WebView with JavaScript enabled. initView must find wv_company_in before
 * setViewData configures and loads it. The only interaction is the back control, which animates
 * and finishes the activity, and the empty handlerMessage ignores anything posted to the handler.
 */
package com.talranix.my.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.education.R;

public class CompanyIntroduceActivity extends MyBaseFragmentActivity {
    private View view_status_bar;
    private View view_navigation_bar;
    private RelativeLayout rl_left;
    private WebView wv_company_in;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left:
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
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
        setContentView(R.layout.activity_set_company_introduce);
    }

    @Override
    protected void initView() {
        view_status_bar = findViewById(R.id.view_status_bar);
        view_navigation_bar = findViewById(R.id.view_navigation_bar);
        rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        wv_company_in = (WebView) findViewById(R.id.wv_company_in);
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
        // JavaScript is switched on before loadUrl so scripts on the page can run from its first
        // load.
        wv_company_in.getSettings().setJavaScriptEnabled(true);
        wv_company_in.loadUrl(getString(R.string.about_us_url));
    }

    @Override
    protected void initEvent() {
        rl_left.setOnClickListener(this);
    }

    @Override
    protected void getData() {

    }
}
