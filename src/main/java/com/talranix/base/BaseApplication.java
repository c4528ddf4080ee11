package com.talranix.base;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talranix.utils.CrashHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sets up what every screen relies on (server domain, thread pool, image loader, activity list)
 * before the subclass's init().
 */
public abstract class BaseApplication extends Application {

    /** The server address that relative request paths are appended to (from initDomain()). */
    public static String domain;

    protected ExecutorService executorService;

    @Override
    public void onCreate() {
        super.onCreate();
        domain = initDomain();
        executorService = Executors.newCachedThreadPool();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        CrashHandler.init();
        init();
    }

    /** The server domain, ending with "/". */
    protected abstract String initDomain();

    protected abstract void init();
}
