package com.talranix.update;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.talranix.thread.Net;
import com.talranix.utils.Resolve;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Reads the version configuration (xml/version.xml: an item with versionCode) and compares it with
 * the installed version. Posts 16385 when the request fails and 16386 when the reply cannot be
 * read, and always ends by posting 33024 with obj = the configuration, or null without one.
 * No update is downloaded.
 */
public class UpdateThread extends Thread {

    private final Handler handler;
    private final Activity activity;

    // FirstActivity always passes true; the check is the same either way.
    public UpdateThread(Handler handler, Activity activity, boolean flag) {
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public void run() {
        Map<String, Map<String, Object>> configure = null;
        try {
            configure = Resolve.getInstance().parse(new ByteArrayInputStream(Net.get("xml/version.xml")));
            if (configure == null) {
                handler.sendEmptyMessage(16386);
            } else if (isNewer(configure)) {
                Log.i("UpdateThread", "a newer version is listed");
            }
        } catch (IOException e) {
            handler.sendEmptyMessage(16385);
        }
        handler.sendMessage(handler.obtainMessage(33024, configure));
    }

    private boolean isNewer(Map<String, Map<String, Object>> configure) {
        ArrayList<Map<String, Object>> items = Resolve.getInstance().getList(configure, "item");
        if (items.isEmpty()) {
            return false;
        }
        try {
            int listed = Integer.parseInt(String.valueOf(items.get(0).get("versionCode")).trim());
            int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            return listed > installed;
        } catch (NumberFormatException e) {
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
