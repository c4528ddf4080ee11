package com.talranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talranix.activity.LoginActivity;
import com.talranix.activity.MainActivity;
import com.talranix.application.MyApplication;
import com.talranix.education.R;
import com.talranix.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the tests that run the app against the replacement server: each test gets a new server,
 * which the app's requests reach through the JVM's http proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.MediaScanner.class)
public abstract class AppTest {
    protected ReplacementServer server;

    @Before
    public void startServer() {
        // The role and certification flags are process-wide: each test starts as a new process does.
        MyApplication.isTeach = false;
        MyApplication.realnameA = MyApplication.zizhiA = MyApplication.teacherA = "";
        MyApplication.mLatLonPoint = null;
        server = ReplacementServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopServer() {
        server.stop();
        if (refusing != null) {
            refusing.stop(0);
        }
    }

    private HttpServer refusing;

    /** The network is lost: the app's requests reach a port that nothing listens on. */
    protected static void networkLost() {
        try (ServerSocket gone = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(gone.getLocalPort()));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** From now on every request gets the reply {@code <result code="500" msg="服务器异常"/>}. */
    protected void serverRefuses() {
        if (refusing == null) {
            try {
                refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            refusing.createContext("/", ex -> {
                byte[] body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><result code=\"500\" msg=\"服务器异常\"/></root>"
                        .getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
            refusing.start();
        }
        System.setProperty("http.proxyPort", String.valueOf(refusing.getAddress().getPort()));
    }

    /** The network is back: requests reach the replacement server again. */
    protected void networkBack() {
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /**
     * The device's media scanner, which Android asks to name the file that a camera request of an
     * app of this target gives (Robolectric's media provider has none): it names it by its path.
     */
    @Implements(MediaStore.class)
    public static class MediaScanner extends ShadowMediaStore {
        @Implementation
        protected static Uri scanFile(ContentResolver resolver, File file) {
            return Uri.fromFile(file);
        }
    }

    /** Runs the main looper, and the app's delayed tasks, until the condition holds (20 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the activity `from` to start `cls`, then creates, starts and resumes it. */
    protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    /** Waits for `child` to finish and hands its result back to `parent`, which started it. */
    protected static void back(Activity parent, Activity child) {
        waitFor(child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** Taps 我要教 once the certification and the level menu have loaded (the switch needs both). */
    protected static void teach(MainActivity main) {
        waitFor(() -> MyApplication.realnameA.equals("1")
                && ((AdapterView<?>) main.findViewById(R.id.h_listview)).getAdapter() != null);
        click(main, R.id.tv_need_teach);
    }

    /** Waits for a toast and returns its text. */
    protected static String toast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Logs the registered user in through the app's LoginActivity (SMS code); returns the screen. */
    protected LoginActivity login(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, phone);
        click(login, R.id.tv_vcode);
        waitFor(() -> server.lastSmsCode(phone) != null);
        toast();
        type(login, R.id.et_vcode, server.lastSmsCode(phone));
        click(login, R.id.tv_login);
        waitFor(login::isFinishing);
        return login;
    }

    // ---- setting up the server's data over its HTTP API, as other users of the service would

    /** GET of a path on the server; returns the reply body. */
    protected String call(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path)
                    .openConnection(java.net.Proxy.NO_PROXY);
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected static String attr(String reply, String tag, String name) {
        Matcher m = Pattern.compile("<" + tag + "\\b[^>]*\\b" + name + "=\"([^\"]*)\"").matcher(reply);
        return m.find() ? m.group(1) : null;
    }

    protected static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Registers a user by phone and name; returns the user's id. */
    protected String user(String phone, String name) {
        call("AMAPI/SMSCodeService.aspx?Type=reg&Text=x&Phone=" + phone);
        String reply = call("CAPool/ClientRegister.aspx?data="
                + enc("{\"uid\":\"" + phone + "\",\"tfn\":\"" + name + "\",\"vcode\":\"" + server.lastSmsCode(phone) + "\"}"));
        return attr(reply, "userinf", "sid");
    }

    /** A user with real name and qualification passed and one course taught at the given price. */
    protected String teacher(String phone, String name, String price) {
        String id = user(phone, name);
        call("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserSetBaseInfo&Role=1&UserId=" + id
                + "&Name=" + enc(name) + "&Sex=1&Age=30");
        call("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserSubmitRealnameAuthentication&UserId=" + id
                + "&Name=" + enc(name) + "&Email=t@example.com&Logo1=a.jpg&Logo2=b.jpg&Logo3=c.jpg");
        call("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=TeacherSubmitQualifications&UserId=" + id
                + "&Logo1=q.jpg&Logo2=r.jpg");
        call("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserAddCourse&Role=1&UserId=" + id
                + "&EducationLevel=21&Subject=2&Price=" + price + "&DetailsDesc=x");
        return id;
    }
}
