package com.talranix.update;

import android.app.Activity;
import android.os.Handler;

import com.talranix.thread.Net;
import com.talranix.utils.Resolve;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Reads the version configuration (xml/version.xml). Posts 16385 when the request fails and 16386
 * when the reply cannot be read, and always ends by posting 33024 with obj = the configuration, or
 * null without one. No update is offered or downloaded.
 */
public class UpdateThread extends Thread {

    private final Handler handler;

    // FirstActivity always passes true; the reading is the same either way.
    public UpdateThread(Handler handler, Activity activity, boolean flag) {
        this.handler = handler;
    }

    @Override
    public void run() {
        Map<String, Map<String, Object>> configure = null;
        try {
            configure = Resolve.getInstance().parse(new ByteArrayInputStream(Net.get("xml/version.xml")));
            if (configure == null) {
                handler.sendEmptyMessage(16386);
            }
        } catch (IOException e) {
            handler.sendEmptyMessage(16385);
        }
        handler.sendMessage(handler.obtainMessage(33024, configure));
    }
}
