/*
 * Streams a multipart/form-data body in chunked mode: one part per form field, then one part per
 * file, then the closing delimiter. The reply is read and parsed the same way as in
 * PostDataThread, and exactly one message is posted. The progressWhat argument is accepted but not
 * stored, so nothing reports progress. Any IOException, including one raised by opening a file
 * partway through the body, ends as errorWhat with a null obj.
 */
package com.talranix.thread;

import android.os.Handler;

import com.talranix.utils.Resolve;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Multipart upload: the form fields, then one file part per path in list order, each sent with
 * contentType. Posts what with the parsed reply, errorWhat on any failure (a missing file
 * included). Progress is not reported: every caller passes progressWhat -1.
 */
public class PostFileThread extends Thread {

    /**
     * Every part delimiter and the closing delimiter use this string. A multipart body is split on
     * it, so it must not appear inside a field value or file content.
     */
    private static final String BOUNDARY = "----UploadBoundary7d91f3a2c";

    private final String url;
    private final Map<String, String> params;
    private final List<String> filePaths;
    private final int what;
    private final int errorWhat;
    private final String contentType;
    private final Handler handler;

    public PostFileThread(String url, Map<String, String> params, List<String> filePaths, int what, int errorWhat,
            int progressWhat, String contentType, Handler handler) {
        this.url = url;
        this.params = params;
        this.filePaths = filePaths;
        this.what = what;
        this.errorWhat = errorWhat;
        this.contentType = contentType;
        this.handler = handler;
    }

    @Override
    public void run() {
        Map<String, Map<String, Object>> xml = null;
        try {
            HttpURLConnection conn = Net.open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // The total length is not known in advance, so no Content-Length is sent. File bytes
            // go out in 8 KiB chunks instead of being held in memory.
            conn.setChunkedStreamingMode(8192);
            OutputStream out = conn.getOutputStream();
            try {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // Each field part is a delimiter line, a Content-Disposition header, a blank
                    // line, the value (empty when null) and a CRLF.
                    write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"\r\n\r\n" + (e.getValue() == null ? "" : e.getValue()) + "\r\n");
                }
                for (int i = 0; i < filePaths.size(); i++) {
                    File file = new File(filePaths.get(i));
                    // The part name comes from the file's position in the list, so the second path
                    // is sent as "file1". The filename is the last segment of the path, and every
                    // file carries the same contentType.
                    write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file" + i
                            + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: " + contentType
                            + "\r\n\r\n");
                    // A missing or unreadable file throws here, after the earlier parts have
                    // already been written, and the whole upload then reports errorWhat.
                    InputStream in = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                    // Ends the file content, so the next delimiter starts on its own line.
                    write(out, "\r\n");
                }
                // The trailing "--" marks the end of the body. Without it, the server sees an
                // unterminated multipart stream.
                write(out, "--" + BOUNDARY + "--\r\n");
            } finally {
                // Closing the stream finishes the chunked body, which must happen before Net.read
                // asks for the response code.
                out.close();
            }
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

    /**
     * Header and field text is encoded as UTF-8, so non-ASCII field values and file names reach
     * the server as UTF-8 bytes.
     */
    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes("UTF-8"));
    }
}
