package com.talranix.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list of live activities; the base activities add and remove themselves.
 */
public class CrashHandler {

    private static final List<Activity> activities = new ArrayList<Activity>();

    /** Called at each application start: a new process has no activities yet. */
    public static void init() {
        activities.clear();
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
}
