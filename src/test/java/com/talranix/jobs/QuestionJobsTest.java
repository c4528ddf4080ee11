/*
 * Drives the question tab, the ask screen, question details, history and collection screens
 * through Robolectric against the test server, checking what each screen shows and what the server
 * keeps. Tests seed other users' questions and answers with direct service calls, log the device's
 * user in with me when a test needs one, build the main screen themselves and reach every screen
 * by clicks, waiting for replies with waitFor. Photo tests write a real JPEG where the gallery or
 * camera would put it, then pass it through android-crop before submitting. The gateway helpers
 * place a forwarding HTTP server between the app and the server and hold chosen requests until the
 * latch is released, so a test can order slow replies against its own taps. stopGateway releases
 * and stops that server after every test.
 */
package com.talranix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talranix.AppTest;
import com.soundcloud.android.crop.CropImageActivity;
import com.talranix.activity.AddImgFragmentActivity01;
import com.talranix.activity.LoginActivity;
import com.talranix.activity.MainActivity;
import com.talranix.application.MyApplication;
import com.talranix.education.R;
import com.talranix.my.activity.ChooseCourseActivity;
import com.talranix.home.activity.Home_student_infoActivity;
import com.talranix.home.activity.Home_teacher_infoActivity;
import com.talranix.my.student.activity.MyCollectActivity;
import com.talranix.question.activity.HistoryQuestionActivity;
import com.talranix.question.activity.QuestionAskActivity;
import com.talranix.question.activity.QuestionDescActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

public class QuestionJobsTest extends AppTest {

    /**
     * Paths of the student and common services; each query is appended after BusinessType=.
     */
    private static final String SS = "AMAPI/GXJiaoYu_StudentService.aspx?BusinessType=";
    private static final String CS = "AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=";

    /** Registers and logs in the user of the device. */
    private void me() {
        user("13900000001", "张同学");
        LoginActivity login = login("13900000001");
        // The empty loop drains every intent the login screen started. Later
        // getNextStartedActivity checks then see only the intents the test itself causes.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the tests build the main screen themselves
        }
        ShadowToast.reset();
    }

    /** Writes a 200x150 JPEG picture, as a camera would take it. */
    private static void picture(OutputStream to) throws IOException {
        // The size makes the crop result predictable: android-crop's frame is 4/5 of the 150-pixel
        // side, which gives 120x120.
        Bitmap b = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        // The try closes the stream it is handed, so callers pass a freshly opened stream and
        // never close it themselves.
        try (OutputStream out = to) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** From the question tab: opens the ask screen and chooses 小学, 一年级, 数学 in the course chooser. */
    private static QuestionAskActivity askScreen(MainActivity main, View tab) {
        tab.findViewById(R.id.rl_ask_question).performClick();
        QuestionAskActivity ask = follow(main, QuestionAskActivity.class);
        click(ask, R.id.rl_course);
        ChooseCourseActivity chooser = follow(ask, ChooseCourseActivity.class);
        ListView subjects = chooser.findViewById(R.id.lv_right);
        // The chooser's subject list loads from the server. Its four entries must be present
        // before position 1 is clicked; the check below shows that position is 数学.
        waitFor(() -> subjects.getAdapter() != null && subjects.getAdapter().getCount() == 4);
        subjects.performItemClick(null, 1, 1);
        click(chooser, R.id.rl_right);
        back(ask, chooser);
        // The course line is read only after returning to the ask screen, once the chooser's
        // result has been delivered there.
        assertEquals("小学 —— 一年级(数学)", ((TextView) ask.findViewById(R.id.tv_courses)).getText().toString());
        return ask;
    }

    /** Taps a button of the photo sheet (dialog_image) the ask screen shows. */
    private static void photoSheet(QuestionAskActivity ask, int button) {
        click(ask, R.id.ll_upload_photo);
        // The sheet is the latest dialog. The button is tv_paizhao for the camera or tv_xiangce
        // for the gallery.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** Crops square in android-crop's screen, submits the question and hands the result to the main screen. */
    private static void cropAndSubmit(MainActivity main, QuestionAskActivity ask, String text) {
        crop(ask);
        submit(main, ask, text);
    }

    /** Accepts android-crop's default frame for the picture the ask screen picked. */
    private static void crop(QuestionAskActivity ask) {
        CropImageActivity crop = follow(ask, CropImageActivity.class);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the crop frame is ready
        // Accepting the frame unchanged keeps the default 4/5 square that the picture checks rely
        // on.
        click(crop, R.id.btn_done);
        waitFor(crop::isFinishing);
        back(ask, crop);
    }

    /** Takes a picture with the device's camera app from the ask screen's photo sheet. */
    private static void cameraPicture(QuestionAskActivity ask) throws IOException {
        photoSheet(ask, R.id.tv_paizhao);
        // The sheet starts an image-capture intent whose EXTRA_OUTPUT Uri names the file the
        // picture must be written to.
        Intent camera = shadowOf(ask).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        picture(new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // Hands the capture back with RESULT_OK and no data, as a camera app does once it has
        // written to EXTRA_OUTPUT.
        shadowOf(ask).receiveResult(camera, Activity.RESULT_OK, null);
    }

    private static void submit(MainActivity main, QuestionAskActivity ask, String text) {
        type(ask, R.id.et_question_txt, text);
        click(ask, R.id.tv_submit);
        // Only the success path is asserted here; tests that expect a refusal click tv_submit
        // themselves.
        assertEquals("提交成功", toast());
        back(main, ask);
    }

    /** Asks a question without a photo from the question tab; the list reloads. */
    private static void ask(MainActivity main, View tab, String text) {
        submit(main, askScreen(main, tab), text);
        // Waits until row 0 holds the new text, because the list reloads after the submit and may
        // first show the old rows or none.
        waitFor(() -> rows(list(tab)) > 0 && text(row(list(tab), 0), R.id.tv_question_txt).equals(text));
    }

    /** Opens the question in row i of the list and waits for its answers. */
    private static QuestionDescActivity open(Activity from, ListView l, int i) {
        row(l, i).findViewById(R.id.ll_layout).performClick();
        QuestionDescActivity desc = follow(from, QuestionDescActivity.class);
        // The adapter is set only when the details reply arrives, so its presence marks the
        // answers as loaded.
        waitFor(() -> answers(desc).getAdapter() != null);
        return desc;
    }

    private static ListView answers(QuestionDescActivity desc) {
        return desc.findViewById(R.id.lv_answer);
    }

    /** Header 0 (the question) or 1 (the answer count) of the details screen. */
    private static View header(QuestionDescActivity desc, int i) {
        // Builds header i straight from the adapter. Answer rows come after these two headers,
        // which row skips through getHeaderViewsCount.
        return answers(desc).getAdapter().getView(i, null, answers(desc));
    }

    /** Waits for `from` to start an activity of the class; returns its intent. */
    private static Intent started(Activity from, Class<?> cls) {
        // The one-element array lets the lambda keep the intent it polls. Each poll removes one
        // intent from the queue, so the first intent started is the one whose class is checked.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** A teacher answers the only question on the server; returns the teacher's id. */
    private String teacherAnswers(String text) {
        String t = teacher("13800000003", "王老师", "80");
        // An empty Subject lists questions of every subject; with a single question on the server,
        // the first item is that question.
        String q = call(CS + "QueryQuestionList&Subject=");
        // The question's id field is used both as StudentId and as the answer's addressee Two
        // (role 2), and QuestionRowId picks the question. The teacher posts as One with role 1.
        call(CS + "SubmitQuestionComments&StudentId=" + attr(q, "item", "id") + "&QuestionId=" + attr(q, "item", "QuestionRowId")
                + "&CommentsId=0&One=" + t + "&OneRole=1&Two=" + attr(q, "item", "id") + "&TwoRole=2&Comments=" + enc(text));
        return t;
    }

    /** The picture the server keeps for the question in row 0 of the list. */
    private BufferedImage rowPicture(ListView l) throws IOException {
        // getItem at the header count returns the data of row 0; its QuestionLogo field is a path
        // on the server.
        String logo = (String) ((Map<?, ?>) l.getAdapter().getItem(l.getHeaderViewsCount())).get("QuestionLogo");
        URL url = new URL("http://127.0.0.1:" + server.port() + "/" + logo);
        // Proxy.NO_PROXY fetches straight from the test server, bypassing whatever proxy port a
        // test has set.
        try (InputStream in = url.openConnection(Proxy.NO_PROXY).getInputStream()) {
            return ImageIO.read(in);
        }
    }

    /** Another user asks a question over the server's API. */
    private void otherAsks(String userId, String subject, String text) {
        // Every seeded question uses the same level and empty details and photo; only the subject
        // and text vary.
        call(SS + "SubmitQuestion&userId=" + userId + "&EducationLevel=21&Subject=" + subject
                + "&QuestionDesc=" + enc(text) + "&DetailsDesc=&Photo=");
    }

    /** Opens the main screen and its question tab; waits for the list and the subject bar; returns the tab's view. */
    private View questionTab(MainActivity main) {
        click(main, R.id.ll_question);
        waitFor(() -> main.findViewById(R.id.rl_ask_question) != null);
        View tab = main.findViewById(R.id.rl_ask_question);
        // Climbs from the ask button until an ancestor holds the question list. That ancestor is
        // the tab's root, from which both the list and the subject bar are found.
        while (tab.findViewById(R.id.content_view) == null) {
            tab = (View) tab.getParent();
        }
        // Effectively final copy, so the lambda below can use it.
        View t = tab;
        // Both the question list and the subject bar load separately; a test may use either, so
        // the wait covers both.
        waitFor(() -> list(t).getAdapter() != null && ((AdapterView<?>) t.findViewById(R.id.h_listview)).getAdapter() != null);
        return tab;
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ListView list(View v) {
        return v.findViewById(R.id.content_view);
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.content_view);
    }

    private static int rows(ListView l) {
        // Counts data rows only. For example, an adapter count of 5 with 2 headers and 1 footer
        // gives 2 rows; before an adapter is set the count is 0.
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** The view of row i (after the headers) as the list would show it. */
    private static View row(ListView l, int i) {
        return l.getAdapter().getView(l.getHeaderViewsCount() + i, null, l);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private HttpServer gateway;
    /** The requests the gateway holds: how many arrived, and how many it has answered. */
    private final AtomicInteger held = new AtomicInteger();
    private final AtomicInteger answered = new AtomicInteger();
    /**
     * JUnit 4 makes a new instance for each test, so each test gets a fresh latch. Its count is 1,
     * so the first countDown frees every held request at once, and later ones pass straight
     * through.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @After
    public void stopGateway() {
        // Releasing first lets handler threads blocked on the latch finish before the server
        // stops; otherwise they would wait forever.
        release.countDown();
        if (gateway != null) {
            gateway.stop(0);
        }
    }

    /** From now on requests pass a gateway on their way to the server, which holds those naming `call` until release. */
    private void holdAtGateway(String call) throws IOException {
        // Port 0 picks a free loopback port. The cached pool lets one held request block its
        // thread while other requests still pass.
        gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gateway.setExecutor(Executors.newCachedThreadPool());
        gateway.createContext("/", ex -> {
            URI u = ex.getRequestURI();
            // Matches the raw URI text. For example, "BusinessType=SubmitQuestion" holds the
            // question submit while the photo upload before it passes.
            boolean hold = u.toString().contains(call);
            if (hold) {
                held.incrementAndGet();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            // Forwards to the test server with Proxy.NO_PROXY, so the gateway's own request does
            // not loop back through the proxy port set below.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + u.getRawPath()
                    + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery())).openConnection(Proxy.NO_PROXY);
            c.setRequestMethod(ex.getRequestMethod());
            // Only Content-Type is copied. The method, path, query and body are forwarded as they
            // came.
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null) {
                c.setRequestProperty("Content-Type", type);
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            // Output is enabled only when a body exists; a request without one keeps its method
            // unchanged.
            if (body.length > 0) {
                c.setDoOutput(true);
                c.getOutputStream().write(body);
            }
            byte[] reply = c.getInputStream().readAllBytes();
            // Relays the server's status code with the exact reply length.
            ex.sendResponseHeaders(c.getResponseCode(), reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
            // answered rises only after the reply has been written and the exchange closed. A test
            // that sees it therefore knows the held reply has left the gateway.
            if (hold) {
                answered.incrementAndGet();
            }
        });
        gateway.start();
        // From here the app's HTTP requests reach the gateway through the http.proxyPort property.
        // loggedOutUserIsSentToLoginAndNetworkLossIsToasted points the same property at a closed
        // port to cut the network.
        System.setProperty("http.proxyPort", String.valueOf(gateway.getAddress().getPort()));
    }

    /** Runs the main looper for a second of real time, so that replies under way arrive. */
    private static void settle() {
        // Ten rounds of 100 ms looper time plus a 100 ms sleep give about one second of each, so
        // replies finishing on background threads can post their callbacks and have them run.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static String myId() {
        return ((MyApplication) RuntimeEnvironment.getApplication()).getUserMap().get("userId");
    }

    private static String headText(View layout) {
        return ((TextView) layout.findViewById(R.id.state_tv)).getText().toString();
    }

    /** Drags a pull-to-refresh layout down (refresh) or up (load more) by 600 px. */
    private static void pull(View layout, boolean down) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // an earlier pull's indicator closes
        // Down drags y from 100 to 1300 through 400, 700 and 1000. Up drags from 700 to -500
        // through 400, 100 and -200. Each drag is four equal moves.
        float from = down ? 100 : 700;
        float to = down ? 1300 : -500;
        // Event times 0 to 5 ms keep the gesture in order, and x stays at 10 so the drag is purely
        // vertical.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, from, 0));
        for (int i = 1; i <= 4; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, 10, from + (to - from) * i / 4, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, 10, to, 0));
    }

    @Test
    public void questionTabListsQuestionsAndFiltersBySubject() {
        String other = user("13900000002", "李同学");
        otherAsks(other, "1", "古诗怎么背得快");
        // Asked second, so it is the newest and shows as row 0.
        otherAsks(other, "2", "这个方程怎么解？请写出完整的步骤和答案，谢谢");
        View tab = questionTab(main());
        ListView l = list(tab);
        waitFor(() -> rows(l) == 2);
        View newest = row(l, 0);
        assertEquals("李同学", text(newest, R.id.tv_name));
        // Here the 22-character question is cut after its first 20 characters, ending at "，", and
        // " ..." is appended.
        assertEquals("这个方程怎么解？请写出完整的步骤和答案， ...", text(newest, R.id.tv_question_txt));
        AdapterView<?> subjects = tab.findViewById(R.id.h_listview);
        assertEquals(11, subjects.getAdapter().getCount());
        // Position 1 keeps only the question asked with subject "1"; position 0 brings both back.
        subjects.performItemClick(null, 1, 1);
        waitFor(() -> rows(l) == 1);
        assertEquals("古诗怎么背得快", text(row(l, 0), R.id.tv_question_txt));
        subjects.performItemClick(null, 0, 0);
        waitFor(() -> rows(l) == 2);
    }

    @Test
    public void searchThenPullDownAndUpReloadTheList() {
        String other = user("13900000002", "李同学");
        otherAsks(other, "1", "古诗怎么背得快");
        otherAsks(other, "2", "方程怎么解");
        View tab = questionTab(main());
        ListView l = list(tab);
        waitFor(() -> rows(l) == 2);
        TextView search = tab.findViewById(R.id.et_search);
        search.setText("古诗");
        // Enter is sent as a down and an up event, as a keyboard would send it.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> rows(l) == 1);
        assertEquals("古诗怎么背得快", text(row(l, 0), R.id.tv_question_txt));
        // Pulling up after a search reloads the full list and clears the search box, as the next
        // two checks show.
        pull(tab.findViewById(R.id.refresh_view), false);
        waitFor(() -> rows(l) == 2);
        assertEquals("", search.getText().toString());
        // A third question is added before the pull down, so the refresh must fetch it. Being the
        // newest, it lands in row 0.
        otherAsks(other, "3", "英语作文开头");
        pull(tab.findViewById(R.id.refresh_view), true);
        waitFor(() -> rows(l) == 3);
        assertEquals("英语作文开头", text(row(l, 0), R.id.tv_question_txt));
    }

    @Test
    public void askWithAGalleryPhotoCroppedSquare() throws IOException {
        me();
        MainActivity main = main();
        View tab = questionTab(main);
        QuestionAskActivity ask = askScreen(main, tab);
        ContentValues image = new ContentValues(); // a picture in the gallery folder "my.photos"
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "blue.jpg");
        image.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/my.photos/");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Inserting the row makes the store assign a file path, read back through DATA. The folder
        // is then created and a real JPEG written there, so the picker finds an actual image.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            File f = new File(c.getString(0));
            assertEquals("my.photos", f.getParentFile().getName());
            f.getParentFile().mkdirs();
            picture(new FileOutputStream(f));
        }
        photoSheet(ask, R.id.tv_xiangce);
        AddImgFragmentActivity01 picker = follow(ask, AddImgFragmentActivity01.class);
        AdapterView<?> grid = picker.findViewById(R.id.gv_img_list);
        // The grid fills asynchronously and must list exactly the one picture written.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        click(picker, R.id.tv_determine);
        back(ask, picker);
        cropAndSubmit(main, ask, "鸡兔同笼怎么算");
        ListView l = list(tab);
        waitFor(() -> rows(l) == 1);
        assertEquals("鸡兔同笼怎么算", text(row(l, 0), R.id.tv_question_txt));
        assertEquals(View.VISIBLE, row(l, 0).findViewById(R.id.iv_question).getVisibility());
        BufferedImage img = rowPicture(l); // android-crop's default frame: 4/5 of the shorter side
        // The source is 200x150, so the shorter side is 150 and 4/5 of it is 120 in both
        // directions.
        assertEquals(120, img.getWidth());
        assertEquals(120, img.getHeight());
    }

    @Test
    public void theSubmitDialogStaysUntilTheQuestionWithAPhotoIsAnswered() throws IOException {
        me();
        // Mounted external storage is needed for the camera path. Without it the sheet refuses, as
        // askAndDetailsRefuseWhatTheCodeChecks shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = main();
        View tab = questionTab(main);
        QuestionAskActivity ask = askScreen(main, tab);
        cameraPicture(ask);
        crop(ask);
        // The gateway starts only after the crop, and it holds only the submit call, so the photo
        // upload before it still reaches the server.
        holdAtGateway("BusinessType=SubmitQuestion");
        type(ask, R.id.et_question_txt, "这道几何题怎么证明");
        click(ask, R.id.tv_submit);
        Dialog pd = ShadowDialog.getLatestDialog();
        waitFor(() -> held.get() == 1); // the photo is up, the question is under way
        assertTrue(pd.isShowing());
        // Once the held submit is answered, the success toast appears and the dialog closes.
        release.countDown();
        assertEquals("提交成功", toast());
        assertFalse(pd.isShowing());
    }

    @Test
    public void askWithACameraPhoto() throws IOException {
        me();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = main();
        View tab = questionTab(main);
        QuestionAskActivity ask = askScreen(main, tab);
        cameraPicture(ask);
        cropAndSubmit(main, ask, "这道几何题怎么证明");
        ListView l = list(tab);
        waitFor(() -> rows(l) == 1);
        // The crop size is checked in full by the gallery test; here the height suffices.
        assertEquals(120, rowPicture(l).getHeight());
    }

    @Test
    public void questionDetailsAnswerReplyCollectAndOpenProfiles() {
        String other = user("13900000002", "李同学");
        otherAsks(other, "2", "方程怎么解");
        String t = teacherAnswers("先移项");
        me();
        MainActivity main = main();
        ListView l = list(questionTab(main));
        waitFor(() -> rows(l) == 1);
        QuestionDescActivity desc = open(main, l, 0);
        ListView a = answers(desc);
        assertEquals("方程怎么解", text(header(desc, 0), R.id.tv_question_txt));
        // Header 1 counts the teacher's single answer.
        assertEquals("1", text(header(desc, 1), R.id.tv_list_count));
        assertEquals("先移项", text(row(a, 0), R.id.tv_text));
        click(desc, R.id.rl_star);
        assertEquals("收藏成功", toast());
        // A second star tap on a question already collected gives a different toast and adds
        // nothing.
        click(desc, R.id.rl_star);
        assertEquals("问题已收藏", toast());
        // iv_answer in the question header posts a new answer, which becomes answer row 1 after
        // the teacher's.
        header(desc, 0).findViewById(R.id.iv_answer).performClick();
        type(desc, R.id.et_comment, "两边同除以2");
        click(desc, R.id.tv_send);
        assertEquals("评论成功", toast());
        waitFor(() -> rows(a) == 2);
        assertEquals("两边同除以2", text(row(a, 1), R.id.tv_text));
        // tv_answer on an answer row replies to that answer. The reply is shown inside the row's
        // ll_message as "name : text" rather than as a new row.
        row(a, 0).findViewById(R.id.tv_answer).performClick();
        type(desc, R.id.et_comment, "谢谢老师");
        click(desc, R.id.tv_send);
        assertEquals("评论成功", toast());
        waitFor(() -> ((ViewGroup) row(a, 0).findViewById(R.id.ll_message)).getChildCount() == 1);
        assertEquals("张同学 : 谢谢老师", ((TextView) ((ViewGroup) row(a, 0).findViewById(R.id.ll_message)).getChildAt(0)).getText().toString());
        row(a, 0).findViewById(R.id.iv_logo).performClick();
        assertEquals(t, ((Map<?, ?>) started(desc, Home_teacher_infoActivity.class).getSerializableExtra("teacherInfo")).get("TeacherId"));
        header(desc, 0).findViewById(R.id.iv_head).performClick();
        assertEquals(other, ((Map<?, ?>) started(desc, Home_student_infoActivity.class).getSerializableExtra("studentInfo")).get("StudentId"));
    }

    @Test
    public void askerAdoptsAnAnswer() {
        me();
        MainActivity main = main();
        View tab = questionTab(main);
        ask(main, tab, "怎样背单词");
        // The teacher answers after the device user asked, so the only question teacherAnswers
        // finds is this one.
        teacherAnswers("每天复习");
        QuestionDescActivity desc = open(main, list(tab), 0);
        ListView a = answers(desc);
        assertEquals("采纳", text(row(a, 0), R.id.tv_adopt));
        // The header's accept mark stays INVISIBLE until an answer is adopted.
        assertEquals(View.INVISIBLE, header(desc, 0).findViewById(R.id.iv_accept).getVisibility());
        row(a, 0).findViewById(R.id.ll_adopt).performClick();
        assertEquals("采纳成功", toast());
        assertEquals(View.VISIBLE, header(desc, 0).findViewById(R.id.iv_accept).getVisibility());
        // The row's label changes only after the answers reload, hence the wait.
        waitFor(() -> text(row(a, 0), R.id.tv_adopt).equals("已采纳"));
    }

    @Test
    public void historyShowsMyQuestionsAndMyAnswers() {
        otherAsks(user("13900000002", "李同学"), "2", "方程怎么解");
        me();
        MainActivity main = main();
        View tab = questionTab(main);
        waitFor(() -> rows(list(tab)) == 1);
        QuestionDescActivity desc = open(main, list(tab), 0);
        // The device user answers the other user's question, so the history's answer tab has one
        // row.
        type(desc, R.id.et_comment, "先移项");
        click(desc, R.id.tv_send);
        assertEquals("评论成功", toast());
        tab.findViewById(R.id.rl_history).performClick();
        HistoryQuestionActivity history = follow(main, HistoryQuestionActivity.class);
        assertEquals("暂无数据", toast()); // I asked nothing
        ListView l = list(history);
        click(history, R.id.tv_history_answer);
        waitFor(() -> rows(l) == 1);
        assertEquals("方程怎么解", text(row(l, 0), R.id.tv_text));
        // Switching back fetches my questions again, which gives the empty toast and no rows.
        click(history, R.id.tv_history_question);
        assertEquals("暂无数据", toast());
        assertEquals(0, rows(l));
    }

    @Test
    public void aHistoryReplyForTheTabLeftIsNotShownInTheOtherTab() throws IOException {
        otherAsks(user("13900000002", "李同学"), "2", "方程怎么解");
        me();
        String q = call(CS + "QueryQuestionList&Subject=");
        // The device user's answer is posted straight to the server with role 2, so the answer tab
        // has a row without going through the details screen.
        call(CS + "SubmitQuestionComments&StudentId=" + attr(q, "item", "id") + "&QuestionId=" + attr(q, "item", "QuestionRowId")
                + "&CommentsId=0&One=" + myId() + "&OneRole=2&Two=" + attr(q, "item", "id") + "&TwoRole=2&Comments=" + enc("先移项"));
        MainActivity main = main();
        View tab = questionTab(main);
        // Holds the my-questions request that the history screen sends as it opens.
        holdAtGateway("BusinessType=QueryUserQuestionList");
        tab.findViewById(R.id.rl_history).performClick();
        HistoryQuestionActivity history = follow(main, HistoryQuestionActivity.class);
        waitFor(() -> held.get() == 1);
        click(history, R.id.tv_history_answer); // before my questions have come
        ListView l = list(history);
        waitFor(() -> rows(l) == 1);
        // Releases the now stale questions reply. answered == 1 shows it has left the gateway, and
        // settle gives the app time to handle it.
        release.countDown();
        waitFor(() -> answered.get() == 1);
        settle();
        // The late reply must neither replace the answer row nor raise the empty-list toast.
        assertEquals(1, rows(l));
        assertEquals("方程怎么解", text(row(l, 0), R.id.tv_text));
        assertFalse(ShadowToast.showedToast("暂无数据"));
    }

    @Test
    public void aFailedPullInTheHistoryEndsAndTheNextPullReloads() {
        me();
        MainActivity main = main();
        View tab = questionTab(main);
        tab.findViewById(R.id.rl_history).performClick();
        HistoryQuestionActivity history = follow(main, HistoryQuestionActivity.class);
        assertEquals("暂无数据", toast());
        View layout = history.findViewById(R.id.refresh_view);
        networkLost();
        pull(layout, true);
        // After the failed request, the pull header must show refresh_fail rather than stay in its
        // refreshing state.
        waitFor(() -> history.getString(R.string.refresh_fail).equals(headText(layout)));
        networkBack();
        // The device user's own question is added, so the next, successful pull has one row to
        // show.
        otherAsks(myId(), "2", "我的题");
        pull(layout, true);
        waitFor(() -> rows(list(history)) == 1);
    }

    @Test
    public void aFailedPullOnTheQuestionTabEndsAndTheNextPullReloads() {
        String other = user("13900000002", "李同学");
        otherAsks(other, "1", "古诗怎么背得快");
        View tab = questionTab(main());
        ListView l = list(tab);
        waitFor(() -> rows(l) == 1);
        networkLost();
        pull(tab.findViewById(R.id.refresh_view), true);
        waitFor(() -> ShadowToast.showedToast("网络连接超时")); // other screens' requests fail too
        // Besides the toast, the pull header must also end in refresh_fail.
        waitFor(() -> tab.getContext().getString(R.string.refresh_fail).equals(headText(tab.findViewById(R.id.refresh_view))));
        networkBack();
        otherAsks(other, "2", "方程怎么解");
        pull(tab.findViewById(R.id.refresh_view), true);
        waitFor(() -> rows(l) == 2);
    }

    @Test
    public void myCollectionListsOpensAndDeletes() {
        otherAsks(user("13900000002", "李同学"), "2", "方程怎么解");
        me();
        MainActivity main = main();
        ListView l = list(questionTab(main));
        waitFor(() -> rows(l) == 1);
        QuestionDescActivity desc = open(main, l, 0);
        click(desc, R.id.rl_star);
        assertEquals("收藏成功", toast());
        click(main, R.id.ll_my);
        waitFor(() -> main.findViewById(R.id.rl_my_collect) != null);
        click(main, R.id.rl_my_collect);
        MyCollectActivity collect = follow(main, MyCollectActivity.class);
        ListView c = list(collect);
        waitFor(() -> rows(c) == 1);
        assertEquals("方程怎么解", text(row(c, 0), R.id.tv_question_txt));
        QuestionDescActivity again = open(collect, c, 0);
        // The question opened from the collection is already collected, so starring it again is
        // refused.
        click(again, R.id.rl_star);
        assertEquals("问题已收藏", toast());
        row(c, 0).findViewById(R.id.iv_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要删除收藏的问题？", shadowOf(confirm).getMessage().toString());
        // The positive button confirms the deletion; the list then empties and the success toast
        // shows.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(c) == 0);
        assertTrue(ShadowToast.showedToast("删除成功"));
    }

    @Test
    public void loggedOutUserIsSentToLoginAndNetworkLossIsToasted() throws IOException {
        otherAsks(user("13900000002", "李同学"), "2", "方程怎么解");
        teacherAnswers("先移项");
        // me() is not called, so no user is logged in on the device.
        MainActivity main = main();
        View tab = questionTab(main);
        ListView l = list(tab);
        waitFor(() -> rows(l) == 1);
        for (int id : new int[]{R.id.rl_ask_question, R.id.rl_history}) {
            tab.findViewById(id).performClick();
            assertEquals("请先登录", toast());
            // started also removes the login intent from the queue, so the next button's check
            // sees only its own intent.
            started(main, LoginActivity.class);
        }
        QuestionDescActivity desc = open(main, l, 0);
        waitFor(() -> rows(answers(desc)) == 1);
        for (View v : new View[]{desc.findViewById(R.id.rl_star), header(desc, 0).findViewById(R.id.iv_answer),
                row(answers(desc), 0).findViewById(R.id.tv_answer)}) {
            v.performClick();
            assertEquals("请先登录", toast());
            started(desc, LoginActivity.class);
        }
        type(desc, R.id.et_comment, "先移项再合并");
        click(desc, R.id.tv_send);
        assertEquals("请先登录", toast());
        // Sending a comment refuses with the toast but opens no screen.
        assertNull(shadowOf(desc).getNextStartedActivity());
        // Binds a free port and closes it at once, leaving a port nothing listens on. Pointing the
        // proxy there makes every request fail as if the network were gone.
        try (ServerSocket gone = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(gone.getLocalPort())); // the network is lost
        }
        pull(tab.findViewById(R.id.refresh_view), true);
        assertEquals("网络连接超时", toast());
    }

    @Test
    public void askAndDetailsRefuseWhatTheCodeChecks() {
        me();
        MainActivity main = main();
        View tab = questionTab(main);
        tab.findViewById(R.id.rl_ask_question).performClick();
        // Opened without askScreen, so no course is chosen.
        QuestionAskActivity first = follow(main, QuestionAskActivity.class);
        type(first, R.id.et_question_txt, "没选课程");
        click(first, R.id.tv_submit);
        assertEquals("请选择课程", toast());
        photoSheet(first, R.id.tv_paizhao); // no external storage
        assertEquals("该设备不支持", toast());
        // rl_left leaves this first ask screen before a fresh one is opened with a course.
        click(first, R.id.rl_left);
        QuestionAskActivity ask = askScreen(main, tab);
        click(ask, R.id.tv_submit); // no text: the server refuses it
        assertEquals("提交失败", toast());
        assertFalse(ask.isFinishing());
        submit(main, ask, "我的题");
        waitFor(() -> rows(list(tab)) == 1);
        QuestionDescActivity desc = open(main, list(tab), 0);
        // A comment of spaces only is refused like an empty one.
        type(desc, R.id.et_comment, "   ");
        click(desc, R.id.tv_send);
        assertEquals("发送内容不能为空", toast());
        type(desc, R.id.et_comment, "我自己答");
        click(desc, R.id.tv_send);
        assertEquals("评论成功", toast());
        ListView a = answers(desc);
        waitFor(() -> rows(a) == 1);
        // The only answer is the asker's own, so adopting it is refused.
        row(a, 0).findViewById(R.id.ll_adopt).performClick();
        assertEquals("不能采纳本人的评论", toast());
    }
}
