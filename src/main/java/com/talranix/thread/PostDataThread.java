/*
 * Encodes params as a form body, POSTs it with a fixed length through Net.open, then reads the
 * reply with Net.read and parses it with Resolve. Exactly one message is sent. Any IOException
 * (encoding, connecting, writing, a status other than 200, reading) and any reply Resolve cannot
 * parse both end as errorWhat with a null obj.
 */
package com.talranix.thread;

import android.os.Handler;

import com.talranix.utils.Resolve;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form POST (application/x-www-form-urlencoded, UTF-8) of params to url; the query of url is sent
 * as it is. Posts what with the parsed reply, errorWhat on any failure.
 */
public class PostDataThread extends Thread {

    private final String url;
    private final Map<String, String> params;
    private final Handler handler;
    private final int what;
    private final int errorWhat;

    public PostDataThread(String url, Map<String, String> params, Handler handler, int what, int errorWhat) {
        this.url = url;
        this.params = params;
        this.handler = handler;
        this.what = what;
        this.errorWhat = errorWhat;
    }

    @Override
    public void run() {
        Map<String, Map<String, Object>> xml = null;
        try {
            StringBuilder form = new StringBuilder();
            // Pairs follow the map's own iteration order. For example, {name: "a b", note: null}
            // gives "name=a+b&note=".
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            // The body is built in full before connecting, because its byte count is needed for
            // the fixed-length mode.
            byte[] body = form.toString().getBytes("UTF-8");
            HttpURLConnection conn = Net.open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // This sends Content-Length as body.length without buffering, so the bytes written
            // must match that count exactly.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            // Net.read turns a status other than 200 into an IOException and disconnects in every
            // case.
            xml = Resolve.getInstance().parse(new ByteArrayInputStream(Net.read(conn)));
        } catch (IOException e) {
            xml = null;
        }
        if (xml == null) {
            Net.send(handler, errorWhat, null);
        } else {
            Net.send(handler, what, xml);
        }
    }
}
