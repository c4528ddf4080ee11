package com.talranix.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talranix.education.R;
import com.talranix.utils.CrashHandler;
import com.talranix.utils.MyUtils;
import com.talranix.utils.Parse;

/**
 * Base of every activity. onCreate runs the hooks in this order: init (setContentView), initView,
 * sizing of the status bar view, setViewData, initEvent, getData. Messages sent to handler reach
 * handlerMessage on the UI thread until the activity is destroyed.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    protected Context mContext;
    protected Handler handler;
    protected MyUtils utils;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;
    /** Status bar height in px. */
    protected int statusBarHeight;

    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        utils = MyUtils.getInstance();
        imageLoader = ImageLoader.getInstance();
        options = defaultOptions();
        statusBarHeight = MyUtils.getStatusHeight(this);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (!destroyed) {
                    handlerMessage(msg);
                }
            }
        };
        CrashHandler.addActivity(this);
        boolean translucent = Build.VERSION.SDK_INT >= 19;
        if (translucent) {
            // The layout draws under the status bar; its status bar view takes the bar's place.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        init(savedInstanceState);
        initView();
        setHeight(getStatusBarView(), translucent ? statusBarHeight : 0);
        // The navigation bar stays opaque, so its placeholder needs no room.
        setHeight(getBottomView(), 0);
        setViewData();
        initEvent();
        getData();
    }

    private static void setHeight(View v, int height) {
        if (v == null) {
            return;
        }
        if (height == 0) {
            v.setVisibility(View.GONE);
            return;
        }
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.height = height;
        v.setLayoutParams(lp);
    }

    /** The image options the screens and fragments use by default. */
    static DisplayImageOptions defaultOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        CrashHandler.removeActivity(this);
        super.onDestroy();
    }

    protected Parse getParse() {
        return Parse.getInstance();
    }

    /** Delivers obj to handlerMessage as message what, through the handler. */
    protected void sendHandler(int what, Object obj) {
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    protected void showItemActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(this, cls), requestCode);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /** setContentView goes here. */
    protected abstract void init(Bundle savedInstanceState);

    protected abstract void initView();

    protected abstract void setViewData();

    protected abstract void initEvent();

    /** Called once, at the end of onCreate. */
    protected abstract void getData();

    protected abstract void handlerMessage(Message msg);

    /** The view standing in for the status bar, or null; read after initView. */
    protected abstract View getStatusBarView();

    /** The view standing in for the navigation bar, or null; read after initView. */
    protected abstract View getBottomView();
}
