package com.talranix.thread;

import android.os.Handler;

import com.talranix.base.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP plumbing shared by the request threads and UpdateThread.
 */
public final class Net {

    private Net() {
    }

    /**
     * Opens a connection to path: an absolute http(s) URL as it is, anything else relative to the
     * domain. Values the caller did not encode are sent as written, except that spaces, control
     * characters and non-ASCII characters, which a request line cannot carry, are percent-encoded.
     */
    static HttpURLConnection open(String path) throws IOException {
        String url = path.startsWith("http://") || path.startsWith("https://") ? path
                : BaseApplication.domain + path;
        HttpURLConnection conn = (HttpURLConnection) new URL(escape(url)).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        return conn;
    }

    private static String escape(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            if (b <= 0x20 || b == 0x7f) {
                sb.append(String.format("%%%02X", b & 0xff));
            } else {
                sb.append((char) b);
            }
        }
        return sb.toString();
    }

    /**
     * Reads the reply body. A status other than 200 counts as a network failure.
     */
    static byte[] read(HttpURLConnection conn) throws IOException {
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * GET of path; returns the reply body.
     */
    public static byte[] get(String path) throws IOException {
        return read(open(path));
    }

    static void send(Handler handler, int what, Object obj) {
        handler.sendMessage(handler.obtainMessage(what, obj));
    }
}
