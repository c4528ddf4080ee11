package com.talranix.utils;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list of live activities (the base activities add and remove themselves) and, as the
 * default uncaught exception handler, logs a crash before the previous handler ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();
    private static final List<Activity> activities = new ArrayList<Activity>();

    private Thread.UncaughtExceptionHandler previous;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /** Called once per process start: installs the handler and starts an empty activity list. */
    public void init() {
        activities.clear();
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public static void addActivity(Activity a) {
        activities.add(a);
    }

    public static void removeActivity(Activity a) {
        activities.remove(a);
    }

    public static int getActivityListSize() {
        return activities.size();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e("CrashHandler", "crash in thread " + t.getName() + " with " + activities.size() + " open activities", e);
        if (previous != null) {
            previous.uncaughtException(t, e);
        } else {
            e.printStackTrace();
        }
    }
}
