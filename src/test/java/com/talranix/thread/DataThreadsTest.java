/*
 * Checks GetDataThread, PostDataThread, PostFileThread, GetMSGCodeThread and UpdateThread end to
 * end against a local HttpServer that acts as the HTTP proxy, so requests for the example domain
 * land on it. Each test starts a thread through run, which idles the Robolectric main looper until
 * the expected number of messages reach the shared handler. The test then checks the what codes,
 * the parsed reply and the request the server recorded. setUp saves the proxy properties and
 * BaseApplication.domain, and tearDown puts them back. Failure cases point the proxy at a closed
 * port or use /bad paths.
 */
package com.talranix.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;
import com.talranix.base.BaseApplication;
import com.talranix.update.UpdateThread;
import com.talranix.utils.Resolve;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The request threads against a small HTTP server on 127.0.0.1, reached as the HTTP proxy.
 * Paths starting with /bad answer with something that is not XML.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataThreadsTest {

    /**
     * Canned success reply: a result element with code 200 plus one item, which code() reads back
     * after a thread has parsed it.
     */
    private static final String OK = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<root><result code=\"200\" msg=\"\"/><item SFilePath=\"upload/a.jpg\"/></root>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String oldHost;
    private String oldPort;
    private String oldDomain;
    private Handler handler;
    /**
     * Copies of the messages the handler got, filled on the main looper and cleared at the start
     * of each run.
     */
    private final List<Message> received = new ArrayList<Message>();

    // The last request the server saw.
    private volatile String method;
    /**
     * Each of these fields is written on the server thread and read by the test thread after run
     * returns, so volatile keeps the values visible.
     */
    private volatile String path;
    private volatile String query;
    private volatile String contentType;
    private volatile String body;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back further down; backlog 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler records each request before answering, so assertions see only the latest
        // one. It always answers with status 200, so cases are told apart only by the body.
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String reply = OK;
            // Any path under /bad gets truncated HTML that cannot be parsed as XML. Tests reach it
            // either with a bad/ relative path or by setting the domain to end in /bad/.
            if (path.startsWith("/bad")) {
                reply = "<html><body>Service unavailable";
            } else if (path.equals("/AMAPI/SMSCodeService.aspx")) {
                reply = query.contains("Type=reg")
                        ? "<root><result code=\"Y\" msg=\"\"/></root>"
                        : "<root><result code=\"200\" msg=\"\" VCode=\"123456\"/></root>";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // Sending the byte length rather than the string length keeps the UTF-8 body whole.
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        // The old proxy settings and domain are saved before being overwritten so tearDown can
        // restore them.
        oldHost = System.getProperty("http.proxyHost");
        oldPort = System.getProperty("http.proxyPort");
        oldDomain = BaseApplication.domain;
        useProxyPort(server.getAddress().getPort());
        // Relative paths given to the threads are resolved against this domain.
        BaseApplication.domain = "http://www.edu-portal.example/";
        // Bound to the main looper, so messages posted by the worker threads are handled only when
        // run idles that looper.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message because the looper recycles the original once
                // handleMessage returns.
                received.add(Message.obtain(msg));
            }
        };
    }

    @After
    public void tearDown() {
        // Delay 0 stops the server at once.
        server.stop(0);
        restore("http.proxyHost", oldHost);
        restore("http.proxyPort", oldPort);
        BaseApplication.domain = oldDomain;
    }

    @Test
    public void successPostsWhatWithTheParsedReply() throws Exception {
        // The three generic threads each post the first code passed in (1) on success, with the
        // parsed reply as obj.
        Message get = run(new GetDataThread(context(), "AMAPI/X.aspx?a=1", handler, 1, 2, 3), 1).get(0);
        assertEquals(1, get.what);
        assertEquals("200", code(get));
        Message post = run(new PostDataThread("CAPool/ClientLogin.aspx", form(), handler, 1, 2), 1).get(0);
        assertEquals(1, post.what);
        assertEquals("200", code(post));
        Message file = run(new PostFileThread("AFU2012/PostFilesTS.aspx?LicenseID=L1", form(),
                Arrays.asList(file("a.jpg", "first")), 1, 2, -1, "image/jpeg", handler), 1).get(0);
        assertEquals(1, file.what);
        assertEquals("200", code(file));
    }

    @Test
    public void relativePathsGoToTheDomainAndAbsoluteUrlsStayAsTheyAre() throws Exception {
        // The raw query, percent escape included, reaches the server unchanged.
        run(new GetDataThread(context(), "AMAPI/X.aspx?a=1&b=%E5", handler, 1, 2, 3), 1);
        assertEquals("/AMAPI/X.aspx", path);
        assertEquals("a=1&b=%E5", query);
        // An absolute URL, given with the extra false argument, is requested as given and not
        // prefixed with the domain.
        run(new GetDataThread(context(), "http://www.school.example/other/Y.aspx?c=2", handler, 1, 2, 3, false), 1);
        assertEquals("/other/Y.aspx", path);
        assertEquals("c=2", query);
    }

    @Test
    public void networkFailurePostsTheNetworkCode() throws Exception {
        // Nothing listens on a port that was just closed, so the connection fails and each generic
        // thread posts its second code (2).
        useProxyPort(closedPort());
        assertEquals(2, run(new GetDataThread(context(), "AMAPI/X.aspx", handler, 1, 2, 3), 1).get(0).what);
        assertEquals(2, run(new PostDataThread("CAPool/ClientLogin.aspx", form(), handler, 1, 2), 1).get(0).what);
        assertEquals(2, run(new PostFileThread("AFU2012/PostFilesTS.aspx", form(),
                Arrays.asList(file("a.jpg", "x")), 1, 2, -1, "image/jpeg", handler), 1).get(0).what);
        // The SMS thread posts the single what code it was given (7) in every case; a network
        // failure shows up only as a null obj.
        Message sms = run(new GetMSGCodeThread(handler, 7, "13800000000", "code $vcode$", "fpw"), 1).get(0);
        assertEquals(7, sms.what);
        assertNull(sms.obj);
    }

    @Test
    public void unreadableReplyPostsTheDataCode() throws Exception {
        // GetDataThread has a third code, 3, for a reply that does not parse. The two POST threads
        // take only two codes and report this case with 2.
        assertEquals(3, run(new GetDataThread(context(), "bad/X.aspx", handler, 1, 2, 3), 1).get(0).what);
        assertEquals(2, run(new PostDataThread("bad/X.aspx", form(), handler, 1, 2), 1).get(0).what);
        assertEquals(2, run(new PostFileThread("bad/X.aspx", form(),
                Arrays.asList(file("a.jpg", "x")), 1, 2, -1, "image/jpeg", handler), 1).get(0).what);
    }

    @Test
    public void postDataThreadSendsAUtf8Form() throws Exception {
        // The query in the path stays on the URL while the form goes in the body.
        run(new PostDataThread("AMAPI/S.aspx?BusinessType=LoginChatPlatform&UserId=", form(), handler, 1, 2), 1);
        assertEquals("POST", method);
        assertEquals("BusinessType=LoginChatPlatform&UserId=", query);
        assertTrue(contentType.startsWith("application/x-www-form-urlencoded"));
        assertTrue(body.contains("UserId=7"));
        // The Name value, with its space and non-ASCII characters, must arrive as UTF-8
        // percent-encoding with the space as '+'.
        assertTrue(body.contains("Name=%E5%BC%A0+%E4%B8%89"));
    }

    @Test
    public void postFileThreadSendsTheFieldsAndTheFilesInOrder() throws Exception {
        List<String> paths = Arrays.asList(file("a.jpg", "FIRST-FILE"), file("b.png", "SECOND-FILE"));
        run(new PostFileThread("AFU2012/PostFilesTS.aspx?LicenseID=L1", form(), paths, 1, 2, -1, "image/jpeg",
                handler), 1);
        assertTrue(contentType.startsWith("multipart/form-data; boundary="));
        // Each field part is the name, a blank line, the value and CRLF. Each file part carries
        // its file name and the content type passed to the constructor, which is image/jpeg even
        // for b.png.
        assertTrue(body.contains("name=\"UserId\"\r\n\r\n7\r\n"));
        assertTrue(body.contains("filename=\"b.png\"\r\nContent-Type: image/jpeg"));
        // The files must be sent in list order.
        assertTrue(body.indexOf("FIRST-FILE") < body.indexOf("SECOND-FILE"));
        // A path to a file that does not exist is reported with the failure code 2.
        Message missing = run(new PostFileThread("AFU2012/PostFilesTS.aspx", form(),
                Arrays.asList(new File(folder.getRoot(), "none.jpg").getPath()), 1, 2, -1, "image/jpeg", handler),
                1).get(0);
        assertEquals(2, missing.what);
    }

    @Test
    public void smsThreadPostsTheCodeOrTheGatewayAnswer() throws Exception {
        Message sent = run(new GetMSGCodeThread(handler, 7, "13800000000", "code $vcode$", "fpw"), 1).get(0);
        assertEquals(7, sent.what);
        assertEquals("123456", sent.obj);
        assertEquals("/AMAPI/SMSCodeService.aspx", path);
        // Phone, text and type go on the query, with the $ signs percent-encoded and the space as
        // '+'.
        assertEquals("Phone=13800000000&Text=code+%24vcode%24&Type=fpw", query);
        // For Type=reg, obj is the gateway's result code instead of a VCode.
        assertEquals("Y", run(new GetMSGCodeThread(handler, 7, "13800000000", "$vcode$", "reg"), 1).get(0).obj);
        // With the domain under /bad/, the reply is not XML and the thread posts the string
        // EXCEPTION.
        BaseApplication.domain = "http://www.edu-portal.example/bad/";
        assertEquals("EXCEPTION", run(new GetMSGCodeThread(handler, 7, "1", "$vcode$", "fpw"), 1).get(0).obj);
    }

    @Test
    public void updateThreadAlwaysEndsWith33024() throws Exception {
        // UpdateThread needs an Activity, built here without running its lifecycle.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // A readable reply gives a single 33024 message whose obj is the parsed version file.
        List<Message> ok = run(new UpdateThread(handler, activity, true), 1);
        assertEquals(33024, ok.get(0).what);
        assertEquals("/xml/version.xml", path);
        assertEquals("200", code(ok.get(0)));
        BaseApplication.domain = "http://www.edu-portal.example/bad/";
        // An unreadable reply gives 16386 followed by 33024 with a null obj, so two messages are
        // awaited.
        List<Message> unreadable = run(new UpdateThread(handler, activity, true), 2);
        assertEquals(16386, unreadable.get(0).what);
        assertEquals(33024, unreadable.get(1).what);
        assertNull(unreadable.get(1).obj);
        useProxyPort(closedPort());
        // A network failure gives 16385 before the same closing 33024.
        List<Message> failed = run(new UpdateThread(handler, activity, true), 2);
        assertEquals(16385, failed.get(0).what);
        assertEquals(33024, failed.get(1).what);
        assertNull(failed.get(1).obj);
    }

    // Starts the thread and idles the main looper until count messages arrived.
    private List<Message> run(Thread thread, int count) throws InterruptedException {
        // Clearing first means the count covers only this thread's messages.
        received.clear();
        thread.start();
        long end = System.currentTimeMillis() + 20000;
        // Polls for at most 20 seconds: each idle delivers whatever the thread has posted so far,
        // and the sleep gives the worker time to run.
        while (received.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // After waiting up to 5 seconds for the thread to end, one more idle delivers anything
        // posted last, so the count check also catches a thread that posted more than count
        // messages.
        thread.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, received.size());
        // Returns a copy because received is cleared by the next run.
        return new ArrayList<Message>(received);
    }

    @SuppressWarnings("unchecked")
    private static String code(Message msg) {
        // Reads the code attribute of the first result element; obj must be a parsed reply map,
        // otherwise the cast or get(0) throws.
        return (String) Resolve.getInstance().getList((Map<String, Map<String, Object>>) msg.obj, "result")
                .get(0).get("code");
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static Map<String, String> form() {
        Map<String, String> form = new HashMap<String, String>();
        form.put("UserId", "7");
        // A space and non-ASCII characters exercise the form encoding.
        form.put("Name", "张 三");
        return form;
    }

    /**
     * Writes content to a file of that name in the per-test temporary folder and returns its path
     * for PostFileThread.
     */
    private String file(String name, String content) throws Exception {
        File file = new File(folder.getRoot(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes(StandardCharsets.UTF_8));
        out.close();
        return file.getPath();
    }

    private static int closedPort() throws Exception {
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    private static void useProxyPort(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private static void restore(String key, String value) {
        // System.setProperty rejects a null value, so a property that was unset before is cleared
        // instead.
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Reads until the end of the stream, so the whole request body is captured whatever its
        // length.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
