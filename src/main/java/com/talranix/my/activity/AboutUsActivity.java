/*
 * Shows a static about screen whose only live content is the app version name, read through
 * utils.getVersionName and written into tv_versions in setViewData. The views are looked up in
 * initView and the back control is wired in initEvent; tapping it plays the scale animation and
 * finishes the activity. setViewData writes to tv_versions, so it depends on initView having
 * already found that view, or the field is still null.
 */
package com.talranix.my.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.education.R;

public class AboutUsActivity extends MyBaseFragmentActivity {
    private View view_status_bar;
    private View view_navigation_bar;
    private RelativeLayout rl_left;
    private TextView tv_versions;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left:
                // The animation is started on the tapped view just before finish(), so it only
                // plays while the activity is closing.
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
        setContentView(R.layout.activity_set_about_us);
    }

    @Override
    protected void initView() {
        view_status_bar = findViewById(R.id.view_status_bar);
        view_navigation_bar = findViewById(R.id.view_navigation_bar);
        rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        tv_versions = (TextView) findViewById(R.id.tv_versions);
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
        String code = utils.getVersionName(mContext);
        tv_versions.setText(code);
    }

    @Override
    protected void initEvent() {
        rl_left.setOnClickListener(this);
    }

    @Override
    protected void getData() {

    }
}
