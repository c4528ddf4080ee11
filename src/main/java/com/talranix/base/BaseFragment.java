package com.talranix.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.talranix.utils.MyUtils;
import com.talranix.utils.Parse;

import java.util.ArrayList;
import java.util.Map;

/**
 * Base of the fragments. init() runs once in onCreate and names the layout; each view creation
 * then runs initView, setViewData, initEvent and getData. Messages sent to handler reach
 * handlerMessage on the UI thread while the fragment is added.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Handler handler;
    protected MyUtils utils;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;
    /** Options for full-size images. */
    protected DisplayImageOptions pagerOptions;
    protected boolean isFrist;

    private int layoutRes;
    private BroadcastReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utils = MyUtils.getInstance();
        imageLoader = ImageLoader.getInstance();
        options = BaseFragmentActivity.defaultOptions();
        pagerOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).build();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (isAdded()) {
                    handlerMessage(msg);
                }
            }
        };
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(layoutRes, container, false);
        initView(root);
        setViewData();
        initEvent();
        getData();
        return root;
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** The layout onCreateView inflates; called from init(). */
    protected void setLayoutRes(int layoutResId) {
        this.layoutRes = layoutResId;
    }

    protected Parse getParse() {
        return Parse.getInstance();
    }

    /** Keeps the list in the arguments, where a fragment that Android recreates finds it again. */
    protected void keepItemList(ArrayList<Map<String, Object>> itemList) {
        Bundle args = new Bundle();
        args.putSerializable("itemList", itemList);
        setArguments(args);
    }

    /** The list that keepItemList kept, or null. */
    @SuppressWarnings("unchecked")
    protected ArrayList<Map<String, Object>> keptItemList() {
        return getArguments() == null ? null
                : (ArrayList<Map<String, Object>>) getArguments().getSerializable("itemList");
    }

    protected boolean isLogin() {
        return MyBaseFragmentActivity.hasUserId(getActivity().getApplication());
    }

    /** Passes the app's broadcasts with these actions to handleReceiver until onDestroy. */
    protected void registerReceiver(String[] actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleReceiver(context, intent);
            }
        };
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter);
        }
    }

    protected void handleReceiver(Context context, Intent intent) {
    }

    /** Calls setLayoutRes; may use getActivity() and getArguments(). */
    protected abstract void init();

    protected abstract void initView(View rootview);

    protected abstract void setViewData();

    protected abstract void initEvent();

    protected abstract void getData();

    protected abstract void handlerMessage(Message msg);
}
