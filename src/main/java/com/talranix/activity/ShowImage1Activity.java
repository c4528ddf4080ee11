/*
 * Shows one image full screen from an address passed in the starting Intent, and closes when the
 * image is tapped. init reads the "url" extra, initView finds the PhotoView, setViewData loads the
 * image through the inherited imageLoader and options, and initEvent makes a tap on the photo
 * finish the screen.
 */
package com.talranix.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.education.R;
import com.talranix.photoview.PhotoView;

/**
 * 显示图片，通过图片地址
 */
public class ShowImage1Activity extends MyBaseFragmentActivity {
    private String url;
    //状态栏 & 虚拟按键栏
    private View view_status_bar, view_navigation_bar;

    //详情图片
    private PhotoView photo;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo:
                finish();
                break ;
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
        setContentView(R.layout.fragment_photoview);
        // Stored here and used only in setViewData when the image is loaded.
        url =getIntent().getStringExtra("url");
    }

    @Override
    protected void initView() {
        view_status_bar = findViewById(R.id.view_status_bar);
        view_navigation_bar = findViewById(R.id.view_navigation_bar);
        photo = (PhotoView) findViewById(R.id.photo);
    }

    @Override
    protected void setViewData() {
        // The loading settings come from the inherited options field, not from this class.
        imageLoader.displayImage(url, photo, options);
    }

    @Override
    protected void initEvent() {
        photo.setOnClickListener(this);
    }

    @Override
    protected void getData() {

    }

    @Override
    protected View getStatusBarView() {
        return view_status_bar;
    }

    @Override
    protected View getBottomView() {
        return view_navigation_bar;
    }
}
