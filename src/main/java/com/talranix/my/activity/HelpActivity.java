/*
 * Shows a static help screen from its layout and closes when the back area is tapped; it loads no
 * data and leaves the message handler and the data hooks empty, so all it does is look up its
 * views in initView and handle that one click.
 */
package com.talranix.my.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.education.R;

public class HelpActivity extends MyBaseFragmentActivity {

    /**
     * Handed to the base class through getStatusBarView and getBottomView.
     */
    private View view_status_bar, view_navigation_bar;
    private RelativeLayout rl_left;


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
        setContentView(R.layout.activity_set_help);
    }

    @Override
    protected void initView() {
        view_status_bar = findViewById(R.id.view_status_bar);
        view_navigation_bar = findViewById(R.id.view_navigation_bar);

        rl_left = (RelativeLayout) findViewById(R.id.rl_left);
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

    }

    @Override
    protected void getData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Plays the press animation on the tapped view and then calls finish at once, without
            // waiting for the animation to end.
            case R.id.rl_left:
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.my_scale_d1));
                finish();
                break;
            default:
                break;
        }
    }

}
