/*
 * Robolectric tests that drive the messages-and-friends screens through their UI, on a tall screen
 * so that every list row is laid out. Most tests call start() to log in a student and build the
 * main screen, set up server data over HTTP through call() with the CS prefix, and then call
 * openFriends() by tapping the floating button. They then wait for list rows to settle and check
 * dialogs, toasts, intents and server state. The fields me, main and friends are shared between
 * helpers: start() must run before openFriends(), and openFriends() before friendList() or
 * shortcut(). tap, longPress and pullDown build raw touch events and advance the main looper's
 * clock so that posted work runs.
 */
package com.talranix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talranix.AppTest;
import com.talranix.activity.LoginActivity;
import com.talranix.activity.MainActivity;
import com.talranix.application.MyApplication;
import com.talranix.education.R;
import com.talranix.home.activity.Home_teacher_infoActivity;
import com.talranix.message.FriendListActivity;
import com.talranix.message.NewFriendActivity;
import com.talranix.message.fragment.FriendListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Messages and friends: the floating button, friend list, chat, profile, delete, requests, follows,
 * system messages. On a tall screen, so that every row of a list is laid out.
 */
@Config(qualifiers = "h2000dp")
public class FriendJobsTest extends AppTest {
    /**
     * Phone number the test student registers and logs in with; me holds the id that user()
     * returns for it, used as UserId in server calls.
     */
    private static final String ME = "13900000001";
    /**
     * Each server call appends a business type and its query parameters to this prefix.
     */
    private static final String CS = "AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=";
    private String me;
    private MainActivity main;
    /**
     * Kept as a controller so that tests can pause and resume the friend screen to make it reload;
     * it is null until openFriends() runs.
     */
    private ActivityController<FriendListActivity> friends;

    /** Registers and logs in the student ME, and starts the main screen. */
    private void start() {
        me = user(ME, "我");
        LoginActivity login = login(ME);
        // Each call pops one queued intent, so the loop ends once the log-in's queue is empty.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the main screen the log-in opened: the test starts its own
        }
        // Drops toasts shown during log-in, so that the toasts checked later come from the test's
        // own steps.
        ShadowToast.reset();
        // setup() creates, starts and resumes the screen, which is what puts MyApplication.myFV in
        // a window for tap() to use.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the floating button (DOWN and UP in place) and opens the messages & friends screen. */
    private FriendListActivity openFriends() {
        tap(MyApplication.myFV);
        // The tap must have started FriendListActivity; building from that same intent hands its
        // extras to the new screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FriendListActivity.class.getName(), next.getComponent().getClassName());
        friends = Robolectric.buildActivity(FriendListActivity.class, next).setup();
        return friends.get();
    }

    private static void tap(View v) {
        // DOWN and UP at the same point, 50 ms apart, stay well under the long-press delay, so the
        // view sees a click; the 100 ms idle then runs the posted click.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(100);
    }

    private static void longPress(View v) {
        // Holding DOWN for 1000 ms of looper time lets the view's delayed long-press check fire
        // before UP arrives, so the view sees a long press.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(1000);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(100);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task due by then, including
        // delayed ones such as long-press checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The other user accepts a friend request sent by `from` (set up over HTTP). */
    private void befriend(String from, String fromRole, String other, String otherRole) {
        // Three calls: `from` sends a request, `other` fetches its pending requests, and `other`
        // accepts the first item's RequestId with Status=1. The tests pass role 2 for user() ids
        // and role 1 for teacher() ids.
        call(CS + "AddFriends&OneRole=" + fromRole + "&UserId=" + from + "&OtherRole=" + otherRole + "&OtherId=" + other
                + "&Authentication=x");
        String reply = call(CS + "AddedFriendsResultList&UserId=" + other);
        call(CS + "AddedFriendsResultOperate&UserId=" + other + "&OtherId=" + from + "&RequestId="
                + attr(reply, "item", "RequestId") + "&Status=1");
    }

    /** The names shown in a list's rows (item_friend), in order. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Only children that are laid out are seen, hence the tall-screen qualifier; rows without
        // a tv_name view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** Waits until the list's rows show exactly these names, then returns the row showing `name`. */
    private static View row(ListView list, String name, List<String> all) {
        // Matching the whole list, not just one name, keeps a stale list from passing. With name
        // null and an empty `all`, the call just waits for the list to empty and returns null.
        waitFor(() -> names(list).equals(all));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_name);
            if (t != null && t.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Whether the view is in a window, once pending window changes have run. */
    private static boolean shown(View v) {
        // The 100 ms idle lets queued attach or detach work run before the check.
        idle(100);
        return v.isAttachedToWindow();
    }

    private static String text(View row, int id) {
        View v = row.findViewById(id);
        // Null means hidden (INVISIBLE or GONE), which is how tests assert that a letter header is
        // not shown.
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
    }

    @Test
    public void floatingButtonOpensMessagesAndFriendsAndComesBackWhenItCloses() {
        start();
        View button = MyApplication.myFV;
        assertTrue(shown(button));
        FriendListActivity fl = openFriends();
        // The floating button must leave the window while the friend screen is open.
        assertFalse(shown(button));
        Fragment shown = fl.getSupportFragmentManager().getFragments().get(0);
        assertTrue(shown instanceof FriendListFragment && shown.isVisible());

        // Back must finish the screen with RESULT_OK and put the button back. Delivering that
        // result to main, then idling 1500 ms, must not replace or detach that same button.
        fl.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(fl.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fl).getResultCode());
        assertTrue(shown(button));
        shadowOf(main).receiveResult(fl.getIntent(), Activity.RESULT_OK, null);
        idle(1500);
        assertTrue(MyApplication.myFV == button && button.isAttachedToWindow());
    }

    @Test
    public void holdingBackClosesMessagesAndFriendsOnce() {
        start();
        FriendListActivity fl = openFriends();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        fl.onKeyDown(KeyEvent.KEYCODE_BACK, down);
        // changeTimeRepeat with repeat count 1 makes a second, auto-repeated back event, as a held
        // key gives; the screen must still just finish, with the button shown again.
        fl.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent.changeTimeRepeat(down, SystemClock.uptimeMillis(), 1));
        assertTrue(fl.isFinishing());
        assertTrue(shown(MyApplication.myFV));
    }

    @Test
    public void aFailedPullToRefreshEndsAndTheNextOneReloads() {
        start();
        befriend(me, "2", user("13900000002", "李四"), "2");
        FriendListActivity fl = openFriends();
        row(friendList(), "李四", List.of("李四"));
        networkLost();
        View layout = fl.findViewById(R.id.refresh_view);
        pullDown(layout);
        // While the network is lost, the pull must end with the refresh_fail string in the
        // state_tv view.
        waitFor(() -> fl.getString(R.string.refresh_fail).equals(
                ((TextView) layout.findViewById(R.id.state_tv)).getText().toString()));
        networkBack();
        // This friend exists only on the server, so it can appear only through the second pull's
        // reload.
        befriend(me, "2", user("13900000004", "刘五"), "2");
        pullDown(layout);
        row(friendList(), "刘五", List.of("李四", "刘五"));
    }

    @Test
    public void aFailedPullToRefreshOfFriendRequestsEnds() {
        start();
        request(user("13900000002", "李四"), me, "x");
        openFriends();
        NewFriendActivity nf = shortcut(R.id.rl_new_friend, "新的朋友");
        row(nf.findViewById(R.id.content_view), "李四", List.of("李四"));
        networkLost();
        View layout = nf.findViewById(R.id.refresh_view);
        pullDown(layout);
        waitFor(() -> nf.getString(R.string.refresh_fail).equals(
                ((TextView) layout.findViewById(R.id.state_tv)).getText().toString()));
    }

    /** Drags the pull-to-refresh layout down by 600 px, once an earlier pull's indicator has closed. */
    private static void pullDown(View layout) {
        // The 1000 ms idle lets an earlier pull's indicator close. The finger then goes down at
        // y=100 and moves in four 300 px steps to y=1300, where it is lifted; the event times are
        // 0 to 5 ms.
        idle(1000);
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        for (int i = 1; i <= 4; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, 10, 100 + 300 * i, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, 10, 1300, 0));
    }

    /** The friends tab of an open messages & friends screen. */
    private ListView friendList() {
        // Reads through the controller, so it needs openFriends() to have run first.
        return friends.get().findViewById(R.id.content_view);
    }

    @Test
    public void friendListShowsFriendsUnderTheirLettersAndReloadsOnReturn() {
        start();
        befriend(me, "2", user("13900000002", "李四"), "2");
        befriend(me, "2", teacher("13900000003", "王老师", "80"), "1");
        openFriends();
        ListView list = friendList();
        View li = row(list, "李四", List.of("李四", "王老师"));
        // 李四 sorts under L and 王老师 under W, each row showing its letter header.
        assertEquals("L", text(li, R.id.tv_letter));
        assertEquals("W", text(row(list, "王老师", List.of("李四", "王老师")), R.id.tv_letter));

        befriend(me, "2", user("13900000004", "刘五"), "2");
        // Pausing and resuming must reload the list; 刘五 then sorts between the other two and
        // shares L with 李四, so its own header is hidden and text() gives null.
        friends.pause().resume();
        View liu = row(list, "刘五", List.of("李四", "刘五", "王老师"));
        assertNull(text(liu, R.id.tv_letter));
    }

    /** The intent is the chat stand-in's private chat with this user. */
    private static void assertChat(Intent chat, String targetId, String title) {
        // The chat intent is ACTION_VIEW, with the target id and title as query parameters of its
        // data URI.
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals(targetId, chat.getData().getQueryParameter("targetId"));
        assertEquals(title, chat.getData().getQueryParameter("title"));
    }

    @Test
    public void tappingAFriendOpensTheChatAndTheMessagesTabReopensIt() {
        start();
        String li = user("13900000002", "李四");
        befriend(me, "2", li, "2");
        FriendListActivity fl = openFriends();
        tap(row(friendList(), "李四", List.of("李四")).findViewById(R.id.ll_friend));
        assertChat(shadowOf(fl).getNextStartedActivity(), li, "李四");

        click(fl, R.id.tv_message);
        // The messages tab fills in later, so the test waits first for the conversation list view,
        // then for its rows.
        waitFor(() -> fl.findViewById(R.id.conversationlist) != null);
        ListView conversations = fl.findViewById(R.id.conversationlist);
        waitFor(() -> conversations.getChildCount() > 0);
        assertEquals("李四", ((TextView) conversations.getChildAt(0)).getText().toString());
        // Tapping the conversation row must start the same chat intent as tapping the friend.
        conversations.performItemClick(conversations.getChildAt(0), 0, 0);
        assertChat(shadowOf(fl).getNextStartedActivity(), li, "李四");
    }

    /** `from` opens the teacher page of this teacher (the page itself is not built here). */
    private static void assertTeacherPage(Activity from, String teacherId) {
        // A one-element array lets the lambda store the intent it polls for. The teacherInfo extra
        // is a Map whose TeacherId must equal the given id.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(Home_teacher_infoActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(teacherId, ((Map<?, ?>) next[0].getSerializableExtra("teacherInfo")).get("TeacherId"));
    }

    @Test
    public void tappingAFriendsAvatarOpensTheProfile() {
        start();
        String wang = teacher("13900000003", "王老师", "80");
        befriend(me, "2", wang, "1");
        FriendListActivity fl = openFriends();
        tap(row(friendList(), "王老师", List.of("王老师")).findViewById(R.id.iv_headimg));
        assertTeacherPage(fl, wang);
    }

    @Test
    public void longPressDeletesAFriendAfterConfirmationWithoutOpeningTheChat() {
        start();
        String li = user("13900000002", "李四");
        befriend(me, "2", li, "2");
        FriendListActivity fl = openFriends();
        longPress(row(friendList(), "李四", List.of("李四")).findViewById(R.id.ll_friend));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The long press must show the confirm dialog and start no activity, so the normal
        // tap-to-chat did not fire as well.
        assertEquals("确定要删除该好友吗？", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(fl).getNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("删除成功", toast());
        // After confirming, the list must empty and 李四's friend list on the server must have no
        // item.
        row(friendList(), null, List.of());
        assertNull(attr(call(CS + "FriendsList&UserId=" + li), "item", "id"));
    }

    /** Opens one of the four shortcut rows above the friend list. */
    private NewFriendActivity shortcut(int id, String title) {
        FriendListActivity fl = friends.get();
        // The shortcut rows may appear after the screen loads, hence the wait. All four shortcuts
        // open NewFriendActivity, and only the title shows which list it holds.
        waitFor(() -> fl.findViewById(id) != null);
        click(fl, id);
        NewFriendActivity screen = follow(fl, NewFriendActivity.class);
        assertEquals(title, ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        return screen;
    }

    private void request(String from, String to, String reason) {
        // The reason travels in the Authentication parameter, passed through enc().
        call(CS + "AddFriends&OneRole=2&UserId=" + from + "&OtherRole=2&OtherId=" + to + "&Authentication=" + enc(reason));
    }

    @Test
    public void friendRequestsToMeAreAcceptedOrRefused() {
        start();
        String li = user("13900000002", "李四");
        request(li, me, "我是李四");
        request(user("13900000003", "王五"), me, "我是王五");
        openFriends();
        NewFriendActivity nf = shortcut(R.id.rl_new_friend, "新的朋友");
        ListView list = nf.findViewById(R.id.content_view);
        // Both requests must be listed in this order before any row is used.
        List<String> both = List.of("王五", "李四");
        assertEquals("我是李四", text(row(list, "李四", both), R.id.tv_content));
        // tv_ok accepts and tv_cancle refuses; each shows a toast and then a status text on its
        // row, and the handled row hides its ll_button group.
        tap(row(list, "李四", both).findViewById(R.id.tv_ok));
        assertEquals("已同意", toast());
        waitFor(() -> "已同意".equals(text(row(list, "李四", both), R.id.tv_status)));
        tap(row(list, "王五", both).findViewById(R.id.tv_cancle));
        assertEquals("已拒绝", toast());
        waitFor(() -> "已拒绝".equals(text(row(list, "王五", both), R.id.tv_status)));
        assertEquals(View.GONE, row(list, "李四", both).findViewById(R.id.ll_button).getVisibility());

        click(nf, R.id.rl_left);
        assertTrue(nf.isFinishing());
        friends.pause().resume();
        row(friendList(), "李四", List.of("李四"));
        // After accepting, the server lists me among 李四's friends, and the friend tab shows 李四
        // once it reloads.
        assertEquals(me, attr(call(CS + "FriendsList&UserId=" + li), "item", "id"));
    }

    @Test
    public void followsAndFollowersAreListed() {
        start();
        String wang = teacher("13900000003", "王老师", "80");
        // me follows the teacher (role 1), so the teacher is in "follows"; 李四 following me puts 李四
        // in "fans".
        call(CS + "AddFollow&OneRole=2&UserId=" + me + "&OtherRole=1&OtherId=" + wang);
        call(CS + "AddFollow&OneRole=2&UserId=" + user("13900000002", "李四") + "&OtherRole=2&OtherId=" + me);
        openFriends();
        NewFriendActivity follows = shortcut(R.id.rl_my_guanzhu, "关注的人");
        View row = row(follows.findViewById(R.id.content_view), "王老师", List.of("王老师"));
        // Follow rows show no accept or refuse buttons, and their avatar still opens the teacher
        // page.
        assertEquals(View.GONE, row.findViewById(R.id.ll_button).getVisibility());
        tap(row.findViewById(R.id.iv_headimg));
        assertTeacherPage(follows, wang);

        NewFriendActivity fans = shortcut(R.id.rl_my_fans, "我的粉丝");
        row(fans.findViewById(R.id.content_view), "李四", List.of("李四"));
    }

    @Test
    public void systemMessagesAreListed() {
        start();
        String li = user("13900000002", "李四");
        request(li, me, "x");
        call(CS + "AddFollow&OneRole=2&UserId=" + li + "&OtherRole=2&OtherId=" + me);
        openFriends();
        NewFriendActivity messages = shortcut(R.id.rl_mymassage, "系统消息");
        ListView list = messages.findViewById(R.id.content_view);
        // In this list the tv_name view shows the message type, so the rows are found by type;
        // each row must also show a non-empty time.
        List<String> types = List.of("关注消息", "好友消息");
        assertEquals("李四关注了您", text(row(list, "关注消息", types), R.id.tv_content));
        View request = row(list, "好友消息", types);
        assertEquals("李四请求添加您为好友", text(request, R.id.tv_content));
        assertFalse(text(request, R.id.tv_datetime).isEmpty());
    }

    @Test
    public void loggedOutTheFloatingButtonAsksToLogIn() {
        // No start(), so no one is logged in: the tap must show a toast and open LoginActivity
        // instead.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(MyApplication.myFV);
        assertEquals("请先登录", toast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusalsOfTheServerAndEmptyListsAreShown() {
        start();
        String li = user("13900000002", "李四");
        request(li, me, "x");
        String wang = user("13900000003", "王五");
        befriend(me, "2", wang, "2");
        openFriends();
        View friend = row(friendList(), "王五", List.of("王五")).findViewById(R.id.ll_friend);
        // The friend row is taken before the server-side delete, so the confirmed delete reaches a
        // server that no longer has the friendship and must show its refusal as a toast.
        call(CS + "DeleteFriends&UserId=" + wang + "&OtherId=" + me); // 王五 removes me first
        longPress(friend);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("你们不是好友", toast());

        NewFriendActivity nf = shortcut(R.id.rl_new_friend, "新的朋友");
        View row = row(nf.findViewById(R.id.content_view), "李四", List.of("李四"));
        String id = attr(call(CS + "AddedFriendsResultList&UserId=" + me), "item", "RequestId");
        // The request is handled server-side before the tap, so refusing it must show the server's
        // "already handled" toast.
        call(CS + "AddedFriendsResultOperate&UserId=" + me + "&OtherId=" + li + "&RequestId=" + id + "&Status=1"); // on another phone
        tap(row.findViewById(R.id.tv_cancle));
        assertEquals("该请求已处理", toast());

        shortcut(R.id.rl_my_fans, "我的粉丝");
        // With no fans, opening the list must toast that there is no more data.
        assertEquals("没有更多数据了", toast());
    }
}
