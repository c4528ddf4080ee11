// A replacement for the app's backend, which can't be had: a small working HTTP server that keeps
// its state in memory and answers the calls the app makes, in the app's XML reply format.
// It serves every host the app names (clients reach it through the JVM's http proxy setting) and
// dispatches on the path only. Uploaded files go to a temporary folder and are served back.
package com.talranix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public final class ReplacementServer {
    private final Store store;
    private final Api api;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private ReplacementServer(int port) throws IOException {
        store = new Store(Files.createTempDirectory("replacement-server"));
        api = new Api(store);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on the loopback address; port 0 picks a free port. */
    public static ReplacementServer start(int port) {
        try {
            return new ReplacementServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Stops the server and removes the uploaded files. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try (Stream<Path> s = Files.walk(store.files)) {
            s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The last SMS code sent to the phone, or null. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.lastSms.get(phone);
        }
    }

    /** The feedback received, oldest first: each one's fields by name. */
    public List<Map<String, String>> feedback() {
        synchronized (store) {
            return new ArrayList<>(store.feedback);
        }
    }

    public static void main(String[] args) {
        ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("ReplacementServer listening on 127.0.0.1 port " + s.port());
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Params p = new Params(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                p.multipart(body, type);
            } else if (body.length > 0) {
                p.parse(new String(body, StandardCharsets.ISO_8859_1));
            }
            String call = callName(path.toLowerCase(Locale.ROOT), p);
            if (call != null) {
                send(ex, 200, "text/xml; charset=utf-8", api.call(call, p).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equalsIgnoreCase("/tran/index.html")) {
                send(ex, 200, "text/html; charset=utf-8", sharePage(p).getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] data = staticFile(path);
                if (data == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, contentType(path), data);
                }
            }
        } finally {
            ex.close();
        }
    }

    /** The dispatch-table name of a call path, or null for pages and files. */
    private static String callName(String path, Params p) {
        switch (path) {
            case "/amapi/gxjiaoyu_commonservice.aspx":
            case "/amapi/gxjiaoyu_studentservice.aspx":
                return p.get("BusinessType");
            case "/capool/clientlogin.aspx":
                return "ClientLogin";
            case "/capool/clientregister.aspx":
                return "ClientRegister";
            case "/amapi/simpleplancmd.aspx":
                return "cmd:" + p.get("cmd");
            case "/amapi/datalistcenter.aspx":
                return "DataListCenter";
            case "/amapi/smscodeservice.aspx":
                return "SMSCode";
            case "/afu2012/postfilests.aspx":
                return "PostFilesTS";
            default:
                return null;
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
    }

    /** Uploaded files under upload/, and the pages and version file shipped under html/ and xml/. */
    private byte[] staticFile(String path) throws IOException {
        String rel = path.startsWith("/") ? path.substring(1) : path;
        if (rel.contains("..")) {
            return null;
        }
        if (rel.startsWith("upload/")) {
            Path f = store.files.resolve(rel);
            return Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
        }
        if (!rel.startsWith("html/") && !rel.startsWith("xml/")) {
            return null;
        }
        try (InputStream in = ReplacementServer.class.getClassLoader().getResourceAsStream(rel)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static String contentType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        Map<String, String> types = Map.of("html", "text/html; charset=utf-8", "xml", "text/xml; charset=utf-8",
                "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "mp4", "video/mp4");
        return types.getOrDefault(ext, "application/octet-stream");
    }

    /** The share page of a user (the app sends Role 2 for everyone): name, signature, distance, courses. */
    private String sharePage(Params p) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>分享</title></head><body>");
        synchronized (store) {
            Map<String, String> u = store.users.get(p.get("UserId"));
            if (u == null) {
                sb.append("<p>用户不存在</p>");
            } else {
                if (!u.get("Logo").isEmpty()) {
                    String logo = u.get("Logo").startsWith("http") ? u.get("Logo") : "/" + u.get("Logo");
                    sb.append("<img src=\"").append(Reply.esc(logo)).append("\" width=\"80\">");
                }
                sb.append("<h1>").append(Reply.esc(u.get("Name"))).append("</h1>");
                sb.append("<p>").append(Reply.esc(u.get("Signature"))).append("</p>");
                if (!p.get("lng").isEmpty()) {
                    sb.append("<p>距离 ").append(Reply.esc(p.get("lng"))).append(" km</p>");
                }
                sb.append("<ul>");
                for (Map<String, String> c : Store.find(store.courses, "UserId", u.get("sid"))) {
                    sb.append("<li>").append(Reply.esc(store.catName("grade", c.get("Grade")))).append(' ')
                            .append(Reply.esc(store.catName("subject", c.get("SubjectId")))).append(' ')
                            .append(Reply.esc(c.get("TimeDesc")))
                            .append(c.get("Price").isEmpty() ? "" : " " + Reply.esc(c.get("Price")) + "元").append("</li>");
                }
                sb.append("</ul>");
            }
        }
        return sb.append("</body></html>").toString();
    }
}
