/*
 * Drives the teacher and student profile pages through Robolectric against the test server. Each
 * test seeds users, courses, questions and relations with direct service calls, opens a page the
 * way a user would, taps it, and then reads the server's state back to check the effect. The
 * private helpers build on the list, row, names and text helpers of HomeJobsTest and on the login,
 * follow, click and waitFor helpers the base class supplies. wang seeds the teacher that most
 * teacher-page tests share, and open reaches that page from the Home list. tapStudentRow reaches
 * the student page from the teacher's own login.
 */
package com.talranix.jobs;

import static com.talranix.jobs.HomeJobsTest.list;
import static com.talranix.jobs.HomeJobsTest.main;
import static com.talranix.jobs.HomeJobsTest.names;
import static com.talranix.jobs.HomeJobsTest.row;
import static com.talranix.jobs.HomeJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.talranix.AppTest;
import com.talranix.activity.MainActivity;
import com.talranix.application.MyApplication;
import com.talranix.education.R;
import com.talranix.home.activity.Home_add_friendActivity;
import com.talranix.home.activity.Home_student_infoActivity;
import com.talranix.home.activity.Home_teacher_infoActivity;
import com.talranix.home.activity.StudentNeedEnrollActivity;
import com.talranix.question.activity.QuestionDescActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The profile pages' jobs: details, follow, friends, enrolment, share. */
public class ProfileJobsTest extends AppTest {

    /**
     * Runs the device setup shared with HomeJobsTest before every test, so both classes start each
     * test from the same device state.
     */
    @Before
    public void device() {
        HomeJobsTest.setUpDevice();
    }

    /**
     * Prefixes the common service path, so a query such as "UserWithOther&UserId=a&OtherId=b"
     * becomes one request through call; the raw reply is what attr later reads fields from.
     */
    private String api(String query) {
        return call("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=" + query);
    }

    /** 王老师 with 初一 数学 at 80, a photo and a video, one evaluation; returns the id. */
    private String wang() {
        // The teacher is created first because its id is needed by the base info, photo and
        // evaluation calls that follow. In these calls Role=1 marks the teacher and Role=2 the
        // student, as tapStudentRow also uses them.
        String wang = teacher("13800000001", "王老师", "80");
        api("UserSetBaseInfo&Role=1&UserId=" + wang + "&Name=" + enc("王老师") + "&Sex=1&Age=30&School=45010301");
        // The two comma-separated paths give the page's photo grid two entries, which the details
        // test waits for.
        api("UploadPhoto&UserId=" + wang + "&Photo=upload/a.jpg,upload/b.mp4");
        // A second user writes the one evaluation, so the evaluation tab has exactly one row to
        // read.
        String fan = user("13900000009", "家长");
        api("UserSubmitEvaluateInfo&Role=1&UserId=" + fan + "&OtherId=" + wang + "&Comments=" + enc("讲得好"));
        return wang;
    }

    /** The student logs in and opens the home row of that name; waits for the page's tabs. */
    private <T extends Activity> T open(String phone, String name, Class<T> page) {
        login(phone);
        MainActivity main = main();
        ListView lv = list(main);
        HomeJobsTest.expectContains(lv, name);
        // The row is picked by name rather than by position because the Home list may hold other
        // users; indexOf takes the first row with that name.
        row(lv, names(lv).indexOf(name)).findViewById(R.id.ll_item).performClick();
        T p = follow(main, page);
        // The page counts as ready only once its tab container holds a child view. Checking for
        // the container alone would pass before the fragment inside it is attached.
        waitFor(() -> p.findViewById(R.id.framelayoutTea) != null
                && ((android.view.ViewGroup) p.findViewById(R.id.framelayoutTea)).getChildCount() > 0);
        // Clears toasts raised while the page loaded, so each toast a test checks comes from its
        // own taps.
        ShadowToast.reset();
        return p;
    }

    private static void tap(Activity a, int id) {
        // The follow and unfollow buttons swap visibility, and the relation buttons settle only
        // after the page's data arrives, so clicking before the button is visible could hit a
        // button that is about to be hidden.
        waitFor(() -> a.findViewById(id) != null && a.findViewById(id).getVisibility() == View.VISIBLE);
        click(a, id);
    }

    @Test
    public void teacherProfileShowsDetailsPhotosCoursesCertificationAndEvaluations() {
        wang();
        user("13900000001", "小明");
        Home_teacher_infoActivity page = open("13900000001", "王老师", Home_teacher_infoActivity.class);
        View root = page.getWindow().getDecorView();
        assertEquals("王老师", text(root, R.id.tv_name));
        assertEquals("南宁市第三中学", text(root, R.id.tv_school));
        assertEquals("80", text(root, R.id.tv_price));
        GridView photos = page.findViewById(R.id.gv_photo);
        // The grid fills asynchronously; its two entries are the two uploaded paths.
        waitFor(() -> photos.getAdapter().getCount() == 2);
        ListView courses = page.findViewById(R.id.lv_teacher_course);
        assertEquals("初中 - 初一(数学)", text(row(courses, 0), R.id.tv_courses));
        // Each tab's content is built only when its header is tapped, so the test waits for the
        // view it reads after every click.
        click(page, R.id.rl_renzheng_info);
        waitFor(() -> page.findViewById(R.id.iv_real_name_i) != null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_real_name_i).getVisibility());
        click(page, R.id.rl_teacher_assess);
        waitFor(() -> page.findViewById(R.id.lv_teacher_assess) != null);
        assertEquals("讲得好", text(row(page.findViewById(R.id.lv_teacher_assess), 0), R.id.tv_text));
    }

    @Test
    public void teacherPageWhileTheServerRefusesStopsLoading() {
        wang();
        user("13900000001", "小明");
        // Logs in by hand instead of using open, so that refusals can start after the Home list
        // has loaded but before the page sends its first request.
        login("13900000001");
        MainActivity main = main();
        ListView lv = list(main);
        serverRefuses();
        row(lv, 0).findViewById(R.id.ll_item).performClick();
        Home_teacher_infoActivity page = follow(main, Home_teacher_infoActivity.class);
        // The loading dialog must appear and then be dismissed even though every request fails;
        // the page itself stays open rather than finishing.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing());
        assertTrue(!page.isFinishing());
    }

    @Test
    public void followAndUnfollowATeacher() {
        String wang = wang();
        String me = user("13900000001", "小明");
        Home_teacher_infoActivity page = open("13900000001", "王老师", Home_teacher_infoActivity.class);
        tap(page, R.id.rl_guanzhu);
        assertEquals("关注成功", toast());
        // IsFollow reads "1" after following and "2" after unfollowing, as the two checks in this
        // test show.
        assertEquals("1", attr(api("UserWithOther&UserId=" + me + "&OtherId=" + wang), "item", "IsFollow"));
        tap(page, R.id.rl_quxiao_guanzhu);
        assertEquals("已取消关注", toast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_guanzhu).getVisibility());
        assertEquals("2", attr(api("UserWithOther&UserId=" + me + "&OtherId=" + wang), "item", "IsFollow"));
    }

    @Test
    public void friendRequestFromATeacherPage() {
        String wang = wang();
        user("13900000001", "小明");
        Home_teacher_infoActivity page = open("13900000001", "王老师", Home_teacher_infoActivity.class);
        tap(page, R.id.rl_add_friend);
        Home_add_friendActivity add = follow(page, Home_add_friendActivity.class);
        type(add, R.id.et_add_friend_desc, "想请您辅导数学");
        click(add, R.id.rl_right);
        // Confirming the request finishes the add screen. The teacher's incoming list then names
        // the student, carries the typed message as Authentication, and gives OtherRole "2", the
        // student role.
        waitFor(add::isFinishing);
        String requests = api("AddedFriendsResultList&UserId=" + wang);
        assertEquals("小明", attr(requests, "item", "Name"));
        assertEquals("想请您辅导数学", attr(requests, "item", "Authentication"));
        assertEquals("2", attr(requests, "item", "OtherRole"));
    }

    @Test
    public void removeAFriendShowsTheAddButtonAgain() {
        String wang = wang();
        String me = user("13900000001", "小明");
        // Makes the pair friends before the page opens. The teacher sends a request with the
        // student as OtherId, and the student accepts it with Status=1 and the RequestId read from
        // the student's own incoming list.
        api("AddFriends&OneRole=1&UserId=" + wang + "&OtherRole=2&OtherId=" + me + "&Authentication=hi");
        api("AddedFriendsResultOperate&UserId=" + me + "&Status=1&RequestId="
                + attr(api("AddedFriendsResultList&UserId=" + me), "item", "RequestId"));
        Home_teacher_infoActivity page = open("13900000001", "王老师", Home_teacher_infoActivity.class);
        // The delete button appears once the page has loaded the friendship; only then is the
        // phone number read.
        waitFor(() -> page.findViewById(R.id.rl_delete_friend).getVisibility() == View.VISIBLE);
        assertEquals("13800000001", text(page.getWindow().getDecorView(), R.id.tv_phoneNumber));
        click(page, R.id.rl_delete_friend);
        assertEquals("删除成功", toast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_add_friend).getVisibility());
        // After the deletion the friend list has no item, so attr yields null for its id.
        assertTrue(attr(api("FriendsList&UserId=" + me), "item", "id") == null);
    }

    @Test
    public void enrolInACourse() {
        String wang = wang();
        String me = user("13900000001", "小明");
        Home_teacher_infoActivity page = open("13900000001", "王老师", Home_teacher_infoActivity.class);
        // On the teacher page rl_right is the enrol action.
        click(page, R.id.rl_right);
        StudentNeedEnrollActivity enrol = follow(page, StudentNeedEnrollActivity.class);
        ListView courses = enrol.findViewById(R.id.lv_choose_course);
        assertEquals("x", text(row(courses, 0), R.id.tv_describes));
        // The confirm button is the adapter's last item, after the course rows, so it is built
        // straight from the adapter at count - 1 rather than through row.
        View confirm = courses.getAdapter().getView(courses.getAdapter().getCount() - 1, null, courses);
        confirm.findViewById(R.id.tv_confirm_enroll).performClick();
        // Confirming with no course chosen is refused with a toast and leaves the screen open.
        assertEquals("请选择课程", toast());
        row(courses, 0).findViewById(R.id.rl_choose_course).performClick();
        type(enrol, R.id.et_remark, "周末上课");
        confirm.findViewById(R.id.tv_confirm_enroll).performClick();
        assertEquals("报名成功", toast());
        assertTrue(enrol.isFinishing());
        // The signup is stored on the teacher's side, with the student as StudentId and the typed
        // remark as Remarks.
        String signups = api("UserQuerySignup&Role=1&UserId=" + wang);
        assertEquals(me, attr(signups, "item", "StudentId"));
        assertEquals("周末上课", attr(signups, "item", "Remarks"));
    }

    @Test
    public void ownProfileRefusesFollowFriendAndEnrol() {
        wang();
        // Logs in as the teacher, so the page shows the viewer's own profile.
        Home_teacher_infoActivity page = open("13800000001", "王老师", Home_teacher_infoActivity.class);
        tap(page, R.id.rl_guanzhu);
        assertEquals("不能关注本人", toast());
        tap(page, R.id.rl_add_friend);
        assertEquals("不能添加本人", toast());
        click(page, R.id.rl_right);
        assertEquals("不能报名自己课程", toast());
        // None of the three refused taps started an activity.
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheProfileLink() {
        String wang = wang();
        user("13900000001", "小明");
        Home_teacher_infoActivity page = open("13900000001", "王老师", Home_teacher_infoActivity.class);
        click(page, R.id.rl_share);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(page.getString(R.string.share_zh), shadowOf(dialog).getTitle().toString());
        // The WeChat option starts a system chooser around an ACTION_SEND intent. Its text must
        // end with the server address from R.string.ip, followed by the profile path with Role=2,
        // the teacher's id and lng=0.00.
        dialog.findViewById(R.id.ll_wechat).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                page.getString(R.string.ip) + "tran/index.html?Role=2&UserId=" + wang + "&lng=0.00"));
    }

    /** 王老师 teaches; 小明 wants an English course and asked a question; his Home row is tapped. */
    private MainActivity tapStudentRow() {
        // The teacher logs in here, so the Home list shows students. The pupil gets one wanted
        // course and one question, so that both lists on the student page have a row.
        teacher("13800000001", "王老师", "80");
        String pupil = user("13900000001", "小明");
        api("UserAddCourse&Role=2&UserId=" + pupil + "&EducationLevel=21&Subject=3&ShangMen=1&Address=" + enc("青秀区"));
        api("SubmitQuestion&userId=" + pupil + "&EducationLevel=21&Subject=2&QuestionDesc=" + enc("方程怎么解"));
        login("13800000001");
        MainActivity main = main();
        teach(main);
        ListView lv = list(main);
        HomeJobsTest.expect(lv, "小明");
        // The pupil is the only student seeded, so row 0 is the pupil's row.
        row(lv, 0).findViewById(R.id.ll_item).performClick();
        return main;
    }

    @Test
    public void studentProfileShowsQuestionsAndWantedCoursesAndOpensAQuestion() {
        MainActivity main = tapStudentRow();
        Home_student_infoActivity page = follow(main, Home_student_infoActivity.class);
        waitFor(() -> page.findViewById(R.id.lv_student_question) != null);
        assertEquals("小明", text(page.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("学生资料", text(page.getWindow().getDecorView(), R.id.tv_title));
        ListView questions = page.findViewById(R.id.lv_student_question);
        assertEquals("方程怎么解", text(row(questions, 0), R.id.tv_question_txt));
        // The question list shows first; the wanted courses appear only after rl_renzheng_info is
        // tapped.
        click(page, R.id.rl_renzheng_info);
        waitFor(() -> page.findViewById(R.id.lv_teacher_course) != null);
        assertEquals("初中 - 初一(英语)", text(row(page.findViewById(R.id.lv_teacher_course), 0), R.id.tv_courses));
        click(page, R.id.rl_teacher_course);
        // Tapping the question row opens its details, with the question's map passed as the
        // "questionInfo" extra.
        row(questions, 0).findViewById(R.id.ll_layout).performClick();
        QuestionDescActivity desc = follow(page, QuestionDescActivity.class);
        assertEquals("方程怎么解", ((Map<?, ?>) desc.getIntent().getSerializableExtra("questionInfo")).get("QuestionDesc"));
    }

    @Test
    public void studentPageKeepsItsQuestionsAndCoursesWhenRecreated() {
        MainActivity main = tapStudentRow();
        // Takes the intent the row click started and builds the page from it directly, so the test
        // owns the controller and can save, destroy and rebuild the page.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<Home_student_infoActivity> screen = Robolectric.buildActivity(
                Home_student_infoActivity.class, intent).setup();
        waitFor(() -> screen.get().findViewById(R.id.lv_student_question) != null);
        click(screen.get(), R.id.rl_renzheng_info);
        waitFor(() -> screen.get().findViewById(R.id.lv_teacher_course) != null);
        // Android ends the page (a rotation, say) and makes it anew from its saved state
        Bundle state = new Bundle();
        // State is saved before the page is torn down, in the order Android uses, so the bundle
        // holds the fragments' saved state.
        screen.saveInstanceState(state).pause().stop().destroy();
        // Rebuilt from the same intent and the saved bundle. rl_renzheng_info is not tapped again,
        // so the course list found below must come back with the restored state.
        Home_student_infoActivity again = Robolectric.buildActivity(Home_student_infoActivity.class, intent)
                .setup(state).get();
        // the fragments Android brings back, before the page's new requests are answered
        View restored = again.getWindow().getDecorView();
        ListView questions = restored.findViewById(R.id.lv_student_question);
        assertEquals("方程怎么解", text(row(questions, 0), R.id.tv_question_txt));
        ListView courses = restored.findViewById(R.id.lv_teacher_course);
        assertEquals("初中 - 初一(英语)", text(row(courses, 0), R.id.tv_courses));
    }

    @Test
    public void studentBefriendsTheStudentWhoAskedAQuestion() {
        // The asker and the question exist before the device user logs in, so the question tab
        // lists them on its first load.
        String asker = user("13900000002", "小红");
        api("SubmitQuestion&userId=" + asker + "&EducationLevel=21&Subject=2&QuestionDesc=" + enc("方程怎么解"));
        user("13900000001", "小明");
        teacher("13800000001", "王老师", "80");
        login("13900000001");
        MainActivity main = main();
        click(main, R.id.ll_question);
        waitFor(() -> names(list(main)).contains("小红"));
        row(list(main), 0).findViewById(R.id.ll_layout).performClick();
        QuestionDescActivity desc = follow(main, QuestionDescActivity.class);
        waitFor(() -> desc.findViewById(R.id.iv_head) != null);
        // Tapping the asker's head on the details screen opens the asker's student page.
        click(desc, R.id.iv_head);
        Home_student_infoActivity page = follow(desc, Home_student_infoActivity.class);
        tap(page, R.id.rl_add_friend);
        Home_add_friendActivity add = follow(page, Home_add_friendActivity.class);
        // No message is typed; confirming still sends the request, which reaches the asker's
        // incoming list under the requester's name.
        click(add, R.id.rl_right);
        waitFor(add::isFinishing);
        assertEquals("小明", attr(api("AddedFriendsResultList&UserId=" + asker), "item", "Name"));
    }

    @Test
    public void teacherFollowsUnfollowsAndRemovesAStudentFriend() {
        String me = teacher("13800000001", "王老师", "80");
        String pupil = user("13900000001", "小明");
        api("UserAddCourse&Role=2&UserId=" + pupil + "&EducationLevel=21&Subject=3");
        // Here the friendship runs the other way from removeAFriendShowsTheAddButtonAgain: the
        // student sends the request and the teacher accepts it. The page therefore opens showing
        // the delete button.
        api("AddFriends&OneRole=2&UserId=" + pupil + "&OtherRole=1&OtherId=" + me + "&Authentication=hi");
        api("AddedFriendsResultOperate&UserId=" + me + "&Status=1&RequestId="
                + attr(api("AddedFriendsResultList&UserId=" + me), "item", "RequestId"));
        login("13800000001");
        MainActivity main = main();
        teach(main);
        ListView lv = list(main);
        HomeJobsTest.expect(lv, "小明");
        row(lv, 0).findViewById(R.id.ll_item).performClick();
        Home_student_infoActivity page = follow(main, Home_student_infoActivity.class);
        waitFor(() -> page.findViewById(R.id.rl_delete_friend).getVisibility() == View.VISIBLE);
        assertEquals("13900000001", text(page.getWindow().getDecorView(), R.id.tv_phoneNumber));
        // The page was opened by hand rather than through open, so toasts from loading are cleared
        // here.
        ShadowToast.reset();
        tap(page, R.id.rl_guanzhu);
        assertEquals("关注成功", toast());
        // The teacher's follow list records the followed student with role "2".
        assertEquals("2", attr(api("FollowList&Role=1&UserId=" + me), "item", "role"));
        tap(page, R.id.rl_quxiao_guanzhu);
        assertEquals("已取消关注", toast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_guanzhu).getVisibility());
        assertEquals("2", attr(api("UserWithOther&UserId=" + me + "&OtherId=" + pupil), "item", "IsFollow"));
        click(page, R.id.rl_delete_friend);
        assertEquals("删除成功", toast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_add_friend).getVisibility());
        // IsFriend reads "2" once the friendship is deleted, the same value IsFollow takes after
        // unfollowing.
        assertEquals("2", attr(api("UserWithOther&UserId=" + me + "&OtherId=" + pupil), "item", "IsFriend"));
    }
}
