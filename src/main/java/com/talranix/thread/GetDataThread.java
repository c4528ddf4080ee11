package com.talranix.thread;

import android.content.Context;
import android.os.Handler;

import com.talranix.utils.Resolve;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

/**
 * GET request. Posts what with the parsed reply, networkErrorWhat when the request fails and
 * dataErrorWhat when the reply is not readable XML. A reply whose result code is not "200" is still
 * a success message: callers check the code.
 */
public class GetDataThread extends Thread {

    private final String url;
    private final Handler handler;
    private final int what;
    private final int networkErrorWhat;
    private final int dataErrorWhat;

    public GetDataThread(Context context, String url, Handler handler, int what, int networkErrorWhat,
            int dataErrorWhat) {
        this.url = url;
        this.handler = handler;
        this.what = what;
        this.networkErrorWhat = networkErrorWhat;
        this.dataErrorWhat = dataErrorWhat;
    }

    // Every caller passes false; the request is the same as without the flag.
    public GetDataThread(Context context, String url, Handler handler, int what, int networkErrorWhat,
            int dataErrorWhat, boolean flag) {
        this(context, url, handler, what, networkErrorWhat, dataErrorWhat);
    }

    @Override
    public void run() {
        byte[] body;
        try {
            body = Net.get(url);
        } catch (IOException e) {
            Net.send(handler, networkErrorWhat, null);
            return;
        }
        Map<String, Map<String, Object>> xml = Resolve.getInstance().parse(new ByteArrayInputStream(body));
        if (xml == null) {
            Net.send(handler, dataErrorWhat, null);
        } else {
            Net.send(handler, what, xml);
        }
    }
}
