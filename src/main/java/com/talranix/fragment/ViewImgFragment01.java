/*
 * Shows one image, named by the "uri" fragment argument, in a zoomable PhotoView and lays a
 * progress layout over it while the inherited image loader fetches it. The work is split across
 * the BaseFragment hooks: init reads the arguments and picks the layout, initView binds the two
 * views, setViewData clears the overlay's background, and initEvent starts the load. The loading
 * listener is the only code that shows or hides the overlay.
 */
package com.talranix.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.talranix.base.BaseFragment;
import com.talranix.education.R;
import com.talranix.photoview.PhotoView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 查看图片界面
 */
public class ViewImgFragment01 extends BaseFragment {


    private PhotoView pv_view_img;
    private RelativeLayout rl_progressbar;

    private String uri;
    private int isActivity;

    @Override
    protected void init() {

        setLayoutRes(R.layout.fragment_view_img01);
        // The creator must supply an arguments Bundle; without one, bd is null and the getString
        // call throws.
        Bundle bd = getArguments();
        this.uri = bd.getString("uri");
        this.isActivity = bd.getInt("ID", 0);
    }

    @Override
    protected void initView(View rootview) {

        pv_view_img = (PhotoView) rootview.findViewById(R.id.pv_view_img);
        rl_progressbar = (RelativeLayout) rootview.findViewById(R.id.rl_progressbar);
    }

    @Override
    protected void setViewData() {

        // ARGB 0x00000000 is fully transparent, so the overlay does not tint the image underneath
        // it.
        rl_progressbar.setBackgroundColor(0x00000000);
    }

    @Override
    protected void initEvent() {

        pv_view_img.setVisibility(View.VISIBLE);


        String imagePath = getParse().isNull(uri);

        // 本地路径需要加上 file:// 前缀
        if (imagePath != null) {

            if (!imagePath.startsWith("http://")) {

                imagePath = "file://" + imagePath;
            }
        }

        // The listener shows the overlay when loading starts and hides it on both failure and
        // success. Each override also calls super, so SimpleImageLoadingListener's own handling
        // still runs.
        imageLoader.displayImage(imagePath,
                pv_view_img,
                pagerOptions,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        rl_progressbar.setVisibility(View.VISIBLE);
                        super.onLoadingStarted(imageUri, view);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        rl_progressbar.setVisibility(View.GONE);
                        super.onLoadingFailed(imageUri, view, failReason);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        rl_progressbar.setVisibility(View.GONE);
                        super.onLoadingComplete(imageUri, view, loadedImage);
                    }
                });

    }

    @Override
    protected void getData() {

    }


    @Override
    protected void handlerMessage(Message msg) {


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pv_view_img:

                System.out.println();
                break;

            default:
                break;
        }
    }
}
