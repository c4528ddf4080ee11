/*
 * Runs the account flows through the app's own screens against the replacement server. These are
 * the launcher start with and without a stored user, registration, log-in by SMS code, third-party
 * log-in, and log-out from settings. Screens are chained with follow, and results are read from
 * toasts, results and the application's user maps. Failures are set up by pointing http.proxyPort
 * at a gateway that answers 502, or at a server that refuses every request. Third-party accounts
 * come from a properties file named by the umeng.accounts property, which stopGateway clears after
 * each test along with the gateway.
 */
package com.talranix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;
import com.talranix.AppTest;
import com.talranix.activity.FirstActivity;
import com.talranix.activity.LoginActivity;
import com.talranix.activity.MainActivity;
import com.talranix.activity.RegisterActivity;
import com.talranix.activity.ServiceAgreementActivity;
import com.talranix.application.MyApplication;
import com.talranix.education.R;
import com.talranix.my.activity.SetActivity;
import com.talranix.my.fragment.MyFragment;
import com.talranix.question.fragment.QuestionFragment;
import com.talranix.service.MyService;
import com.talranix.utils.MyUtils;
import com.talranix.utils.SaveListObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/** Start, register, log in by phone or third party, and log out, as users do them from the app's start. */
public class AccountJobsTest extends AppTest {
    /**
     * Registered with user() by the tests that log in; the registration tests use it as a number
     * with no account yet.
     */
    private static final String PHONE = "13912345678";
    /**
     * Properties text for one WeChat account under the weixin prefix; tests append sina and qq
     * entries to it to offer more platforms.
     */
    private static final String WECHAT = "weixin.openid=wx-o1\nweixin.nickname=微信小王\n"
            + "weixin.headimgurl=http://img.example/wx.jpg\nweixin.gender=1\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Created by serverUnreachable and stopped after each test that created it.
     */
    private HttpServer gateway;

    @After
    public void stopGateway() {
        if (gateway != null) {
            gateway.stop(0);
        }
        // Clearing the property keeps one test's accounts file from reaching the next test;
        // startServer sets the proxy port again for each test.
        System.clearProperty("umeng.accounts");
    }

    @Test
    public void loggedOutStartAsksForALogInOnMyAndTheMessageButton() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Before anything else is checked, the boot page has started MyService.
        assertEquals(MyService.class.getName(), shadowOf(first).getNextStartedService().getComponent().getClassName());
        MainActivity main = follow(first, MainActivity.class);
        click(main, R.id.ll_question);
        waitFor(() -> shown(main, QuestionFragment.class));
        // While logged out, the Question tab opens without starting any screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        // The reset makes the check below see only toasts raised by tapping the My tab.
        ShadowToast.reset();
        click(main, R.id.ll_my);
        follow(main, LoginActivity.class);
        // The My tab opens LoginActivity instead of showing MyFragment, and it raises no toast.
        assertFalse(shown(main, MyFragment.class));
        assertFalse(ShadowToast.showedToast("请先登录"));
        // The button held in MyApplication.myFV, by contrast, toasts 请先登录 and then also opens
        // LoginActivity.
        MyApplication.myFV.performClick();
        assertEquals("请先登录", toast());
        follow(main, LoginActivity.class);
    }

    @Test
    public void startWithAStoredUserLogsIntoChatThenOpensMain() {
        storedUser();
        ShadowToast.reset();
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        follow(first, MainActivity.class);
        // With a stored user, the boot page toasts its chat log-in before MainActivity opens, and
        // raises neither network error toast.
        assertTrue(ShadowToast.showedToast("登录融云成功"));
        assertFalse(ShadowToast.showedToast("网络连接异常!") || ShadowToast.showedToast("网络数据异常!"));
    }

    @Test
    public void startWithAStoredUserGoesOnWhenFriendsAndChatRequestsFail() throws IOException {
        storedUser();
        // Every request now gets a 502, yet the start still reaches MainActivity after toasting
        // 网络连接异常!.
        serverUnreachable();
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        follow(first, MainActivity.class);
        assertTrue(ShadowToast.showedToast("网络连接异常!"));
    }

    @Test
    public void registerWithAnSmsCode() {
        // While logged out, the My tab leads to the log-in screen, whose rl_right button opens
        // registration.
        LoginActivity login = logInScreen(Robolectric.buildActivity(MainActivity.class).setup().get());
        click(login, R.id.rl_right);
        RegisterActivity reg = follow(login, RegisterActivity.class);
        click(reg, R.id.tv_service_agreement);
        ServiceAgreementActivity agreement = follow(reg, ServiceAgreementActivity.class);
        WebView page = agreement.findViewById(R.id.wv_service_agreement);
        // The agreement page loads exactly the URL held in the service_agreement_url string
        // resource.
        assertEquals(agreement.getString(R.string.service_agreement_url), shadowOf(page).getLastLoadedUrl());

        type(reg, R.id.et_phone, PHONE);
        click(reg, R.id.tv_vcode);
        shows("验证码已发送，请注意查收短信");
        // The code is read from the server's record of sent SMS, just as the user reads it on the
        // phone.
        type(reg, R.id.et_vcode, server.lastSmsCode(PHONE));
        click(reg, R.id.tv_register);
        waitFor(reg::isFinishing);
        shows("注册成功");
        // Registration closes with RESULT_OK and returns the number as the extra "phone".
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        assertEquals(PHONE, shadowOf(reg).getResultIntent().getStringExtra("phone"));
        // The result is delivered to the log-in screen as the system does when the register screen
        // returns.
        shadowOf(login).receiveResult(new Intent(login, RegisterActivity.class), Activity.RESULT_OK,
                shadowOf(reg).getResultIntent());
        // not logged in yet, but the number now has an account to log in with
        assertNull(app().getUserMap());
        ShadowToast.reset();
        type(login, R.id.et_phone, PHONE);
        click(login, R.id.tv_vcode);
        shows("验证码已发送，请注意查收短信");
        // The number now has an account, so requesting a log-in code is accepted.
        assertFalse(ShadowToast.showedToast("没有该手机号"));
    }

    @Test
    public void registerRefusals() throws IOException {
        user("13800000001", "王老师");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.rl_right);
        RegisterActivity reg = follow(login, RegisterActivity.class);
        click(reg, R.id.tv_vcode);
        // The get-code button refuses, with a toast each time, an empty field, a badly formed
        // number and a number that already has an account.
        assertEquals("请填写手机号", toast());
        type(reg, R.id.et_phone, "12345678901");
        click(reg, R.id.tv_vcode);
        assertEquals("手机号格式不正确", toast());
        type(reg, R.id.et_phone, "13800000001");
        click(reg, R.id.tv_vcode);
        assertEquals("此手机号已注册", toast());
        // After a refused send the button stays enabled, so no countdown has started.
        assertTrue(reg.findViewById(R.id.tv_vcode).isEnabled());

        // The register button makes its own checks: an empty field, then a number that is not 11
        // digits (1391234567 has 10), then a missing code.
        type(reg, R.id.et_phone, "");
        click(reg, R.id.tv_register);
        assertEquals("请输入手机号码", toast());
        type(reg, R.id.et_phone, "1391234567");
        click(reg, R.id.tv_register);
        assertEquals("请输入11位的手机号码", toast());
        type(reg, R.id.et_phone, PHONE);
        click(reg, R.id.tv_register);
        assertEquals("请输入验证码", toast());
        click(reg, R.id.tv_vcode);
        assertEquals("验证码已发送，请注意查收短信", toast());
        // The prefix x makes the typed code differ from the code that was sent.
        type(reg, R.id.et_vcode, "x" + server.lastSmsCode(PHONE));
        click(reg, R.id.tv_register);
        assertEquals("验证码不正确", toast());

        // Behind the 502 gateway, the send shows the network_exception text and the screen stays
        // open.
        serverUnreachable();
        click(reg, R.id.tv_vcode);
        assertEquals(reg.getString(R.string.network_exception), toast());
        assertFalse(reg.isFinishing());
    }

    @Test
    public void theServerChecksTheTypedSmsCode() {
        user(PHONE, "李同学");
        // the code goes to the phone only, not back to the app
        assertEquals("", attr(call("AMAPI/SMSCodeService.aspx?Type=fpw&Text=x&Phone=" + PHONE), "result", "VCode"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.rl_right);
        RegisterActivity reg = follow(login, RegisterActivity.class);
        // A number with no account, so the send is attempted rather than refused.
        type(reg, R.id.et_phone, "13912345670");
        // From here every request gets result code 500 with msg 服务器异常, and the screen toasts that
        // msg.
        serverRefuses();
        click(reg, R.id.tv_vcode);
        assertEquals("服务器异常", toast());
        networkBack();
        // After networkBack the register request reaches the server, which rejects the typed 500
        // as 验证码不正确.
        type(reg, R.id.et_vcode, "500"); // the gateway's answer is no code
        click(reg, R.id.tv_register);
        assertEquals("验证码不正确", toast());
        assertFalse(reg.isFinishing());
    }

    @Test
    public void logInByPhoneAndSmsCode() {
        user(PHONE, "李同学");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = logInScreen(main);
        type(login, R.id.et_phone, PHONE);
        click(login, R.id.tv_vcode);
        shows("验证码已发送，请注意查收短信");
        type(login, R.id.et_vcode, server.lastSmsCode(PHONE));
        click(login, R.id.tv_login);
        waitFor(login::isFinishing);
        // A successful log-in shows both toasts and closes the progress dialog.
        assertTrue(ShadowToast.showedToast("登录容云成功") && ShadowToast.showedToast("登录成功"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Other parts of the app learn of the log-in through the ACTION_LOGIN_SUC broadcast.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> LoginActivity.ACTION_LOGIN_SUC.equals(i.getAction())));
        // kept for the next start
        File saved = MyUtils.getInstance().getCache(app(), "USER/user", "login", true);
        // The file under USER/user holds the stored map, with the phone number under the key
        // userNumber.
        @SuppressWarnings("unchecked")
        Map<String, String> login2 = (Map<String, String>) SaveListObject.getInstance().openObject(saved);
        assertEquals(PHONE, login2.get("userNumber"));

        // The log-in screen opens MainActivity. Its My tab then shows the student page with the
        // name registered by user().
        MainActivity home = follow(login, MainActivity.class);
        click(home, R.id.ll_my);
        waitFor(() -> {
            MyFragment my = fragment(home, MyFragment.class);
            return my != null && my.getStudentMyFragment().getView() != null && "李同学".equals(
                    ((TextView) my.getStudentMyFragment().getView().findViewById(R.id.tv_name)).getText().toString());
        });
        // Once logged in, the My tab opens no log-in screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void logInRefusals() throws IOException {
        user(PHONE, "李同学");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_vcode);
        assertEquals("请填写手机号", toast());
        type(login, R.id.et_phone, "12345678901");
        click(login, R.id.tv_vcode);
        assertEquals("手机号格式不正确", toast());
        type(login, R.id.et_phone, "13900000009");
        click(login, R.id.tv_vcode);
        // The get-code button refuses a number that has no account.
        assertEquals("没有该手机号", toast());

        type(login, R.id.et_phone, "");
        click(login, R.id.tv_login);
        assertEquals("请输入手机号码", toast());
        type(login, R.id.et_phone, "1391234567");
        click(login, R.id.tv_login);
        assertEquals("请输入11位的手机号码", toast());
        type(login, R.id.et_phone, PHONE);
        click(login, R.id.tv_login);
        assertEquals("请输入验证码", toast());
        click(login, R.id.tv_vcode);
        assertEquals("验证码已发送，请注意查收短信", toast());
        type(login, R.id.et_vcode, "x" + server.lastSmsCode(PHONE));
        click(login, R.id.tv_login);
        assertEquals("验证码不正确", toast());

        // after the countdown the number can be changed; the server knows no account for it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The countdown has run out within the 61 s idled, so the phone field is enabled again.
        assertTrue(login.findViewById(R.id.et_phone).isEnabled());
        type(login, R.id.et_phone, "13900000009");
        // A valid code for PHONE is sent with a number that has no account, and the server still
        // refuses the number.
        type(login, R.id.et_vcode, server.lastSmsCode(PHONE));
        click(login, R.id.tv_login);
        assertEquals("没有该手机号", toast());
        // The progress dialog from the log-in attempt is closed and the screen stays open.
        assertLoginDialogClosed(login);

        serverUnreachable();
        type(login, R.id.et_phone, PHONE);
        click(login, R.id.tv_login);
        // Behind the 502 gateway, log-in toasts 登录失败, while the code button shows the
        // network_exception text.
        assertEquals("登录失败", toast());
        assertLoginDialogClosed(login);
        click(login, R.id.tv_vcode);
        assertEquals(login.getString(R.string.network_exception), toast());
        // None of the refusals left a user map behind.
        assertNull(app().getUserMap());
    }

    @Test
    public void logInWithWeChatWeiboAndQq() throws IOException {
        // There are no qq entries yet, so tapping QQ toasts 授权失败 and the screen stays open.
        accounts(WECHAT + "sina.uid=5001\nsina.screen_name=微博小李\nsina.gender=m\n"
                + "sina.profile_image_url=http://img.example/wb.jpg\n");
        LoginActivity login = logInScreen(Robolectric.buildActivity(MainActivity.class).setup().get());
        click(login, R.id.ll_qq);
        shows("授权失败");
        assertFalse(login.isFinishing());

        // qq entries are added, and sina.profile_image_url is no longer present.
        accounts(WECHAT + "sina.uid=5001\nsina.screen_name=微博小李\nsina.gender=m\n"
                + "qq.openid=qq-o3\nqq.screen_name=QQ小张\nqq.gender=女\nqq.profile_image_url=https://img.example/qq.jpg\n");
        // Each row holds the expected nickname and the id of the view to tap, stored as a string
        // so the rows fit one String[][].
        String[][] platforms = {{"微信小王", "" + R.id.ll_wechat}, {"微博小李", "" + R.id.ll_microblog}, {"QQ小张", "" + R.id.ll_qq}};
        String lastId = null;
        MainActivity home = null;
        for (String[] p : platforms) {
            ShadowToast.reset();
            click(login, Integer.parseInt(p[1]));
            waitFor(login::isFinishing);
            assertTrue(ShadowToast.showedToast("登录容云成功") && ShadowToast.showedToast("登录成功"));
            assertEquals(p[0], app().getCurrentUser().get("nickname"));
            // The previous lastId is read before the assignment replaces it, so each platform must
            // give a new userId; on the first pass the comparison is against null.
            assertNotEquals(lastId, lastId = app().getUserMap().get("userId"));
            home = follow(login, MainActivity.class);
            // The previous log-in screen has finished, so the next platform gets a fresh one.
            login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        }
        // QQ's avatar address is an https one: the My page loads it as it is
        click(home, R.id.ll_my);
        // An effectively final copy of home, because the lambda below cannot capture the loop
        // variable.
        MainActivity last = home;
        waitFor(() -> fragment(last, MyFragment.class) != null && String.valueOf(ImageLoader.getInstance().getLoadingUriForView(
                (ImageView) fragment(last, MyFragment.class).getStudentMyFragment().getView().findViewById(R.id.iv_head_store)))
                .startsWith("https://img.example/qq.jpg"));
    }

    @Test
    public void logOutFromSettings() throws IOException {
        accounts(WECHAT);
        LoginActivity login = logInScreen(Robolectric.buildActivity(MainActivity.class).setup().get());
        click(login, R.id.ll_wechat);
        waitFor(login::isFinishing);
        MainActivity main = follow(login, MainActivity.class);
        SetActivity set = settings(main);
        click(set, R.id.rl_log_out);
        // Confirms the log-out in the dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(set::isFinishing);
        assertEquals("退出成功", toast());
        // Both the user map and the current user are cleared.
        assertNull(app().getUserMap());
        assertNull(app().getCurrentUser());
        // Settings goes back to MainActivity, whose My tab asks for a log-in again.
        MainActivity after = follow(set, MainActivity.class);
        logInScreen(after);
        // the WeChat authorisation went with the log-out: without the account on the device, signing in fails
        accounts("");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(again, R.id.ll_wechat);
        shows("授权失败");
    }

    @Test
    public void logOutRefusedKeepsTheUser() {
        user(PHONE, "李同学");
        login(PHONE);
        SetActivity set = settings(Robolectric.buildActivity(MainActivity.class).setup().get());
        // the session ended on the server in the meantime
        call("AMAPI/SimplePlanCmd.aspx?cmd=SCUserStatu&token=" + app().getUserMap().get("token"));
        click(set, R.id.rl_log_out);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // When the server refuses, the message is shown, settings stays open and the user map is
        // kept.
        shows("退出失败 登录状态无效");
        assertFalse(set.isFinishing());
        assertNotNull(app().getUserMap());
    }

    // ---- helpers

    private static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    private static void shows(String text) {
        // ShadowToast.showedToast looks at every toast since the last reset, not only the latest
        // one as toast() does.
        waitFor(() -> ShadowToast.showedToast(text));
    }

    private static <F extends Fragment> F fragment(MainActivity main, Class<F> cls) {
        // Returns the first attached fragment of the class, or null when there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    private static boolean shown(MainActivity main, Class<? extends Fragment> cls) {
        Fragment f = fragment(main, cls);
        // A fragment that is attached but hidden does not count as shown.
        return f != null && f.isVisible();
    }

    /** Taps the My tab while logged out: the log-in screen opens. */
    private static LoginActivity logInScreen(MainActivity main) {
        click(main, R.id.ll_my);
        return follow(main, LoginActivity.class);
    }

    /** My tab, then the settings row. */
    private static SetActivity settings(MainActivity main) {
        click(main, R.id.ll_my);
        // rl_set exists only once the My page's view is in the activity.
        waitFor(() -> main.findViewById(R.id.rl_set) != null);
        click(main, R.id.rl_set);
        return follow(main, SetActivity.class);
    }

    /** A user logged in through the log-in screen, which is then closed, as before a restart. */
    private void storedUser() {
        user(PHONE, "李同学");
        // The controller is kept so that the screen can be paused, stopped and destroyed
        // afterwards.
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        type(c.get(), R.id.et_phone, PHONE);
        click(c.get(), R.id.tv_vcode);
        shows("验证码已发送，请注意查收短信");
        type(c.get(), R.id.et_vcode, server.lastSmsCode(PHONE));
        click(c.get(), R.id.tv_login);
        waitFor(c.get()::isFinishing);
        // the log-in screen's way home is not taken: the app is started afresh
        assertEquals(MainActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        // Ends the log-in screen's lifecycle so the next FirstActivity starts with only the stored
        // user.
        c.pause().stop().destroy();
    }

    /** The third-party accounts on this device, for the sign-in stand-in. */
    private void accounts(String text) throws IOException {
        File f = new File(tmp.getRoot(), "umeng-accounts.properties");
        // Each call replaces the whole file, so the latest text is the device's complete set of
        // accounts.
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        System.setProperty("umeng.accounts", f.getPath());
    }

    /** A gateway in front of the server that answers every request with 502. */
    private void serverUnreachable() throws IOException {
        gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gateway.createContext("/", ex -> {
            // A length of -1 sends no body, so each request gets a bare 502.
            ex.sendResponseHeaders(502, -1);
            ex.close();
        });
        gateway.start();
        // Only the proxy port changes; networkBack restores it within a test, and startServer
        // restores it for the next test.
        System.setProperty("http.proxyPort", String.valueOf(gateway.getAddress().getPort()));
    }

    private static void assertLoginDialogClosed(LoginActivity login) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog must be the log-in progress dialog, already closed.
        assertTrue(d instanceof ProgressDialog);
        assertFalse(d.isShowing());
        assertFalse(login.isFinishing());
    }
}
