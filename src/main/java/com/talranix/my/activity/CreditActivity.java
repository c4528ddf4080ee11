/*
 * Shows a fixed credit screen from the activity_credit layout with no data loading or messages:
 * only the status bar view and the back control are looked up, and the back control animates and
 * finishes the activity.
 */
package com.talranix.my.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.education.R;

public class CreditActivity extends MyBaseFragmentActivity {
    private View view_status_bar;
    private RelativeLayout rl_left;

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
        setContentView(R.layout.activity_credit);
    }

    @Override
    protected void initView() {
        view_status_bar = findViewById(R.id.view_status_bar);
        rl_left = (RelativeLayout) findViewById(R.id.rl_left);
    }

    @Override
    protected View getStatusBarView() {
        return view_status_bar;
    }

    /**
     * Unlike the other screens in this package, no navigation bar view is looked up here, so null
     * is handed back as the bottom view.
     */
    @Override
    protected View getBottomView() {
        return null;
    }

    @Override
    protected void setViewData() {

    }

    @Override
    protected void initEvent() {
        rl_left.setOnClickListener(this);
    }

    @Override
    protected void getData() {

    }
}
