/*
 * Drives the student's 我的 tab through the real screens to manage study needs, enrolments,
 * evaluations and failing list pulls, and checks each result both on screen and against the
 * server's own query. Each test starts from myTab, which logs the student in, opens the tab and
 * records the student id in `me`. That id then keys the server calls that set up teachers,
 * sign-ups and evaluations and that read back stored courses. The small helpers (dialog, pick,
 * course, time) wrap one screen step each and idle or wait until that step's effect is visible, so
 * later steps see a settled screen.
 */
package com.talranix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.talranix.AppTest;
import com.talranix.activity.MainActivity;
import com.talranix.education.R;
import com.talranix.message.FriendListActivity;
import com.talranix.my.activity.ChooseCourseActivity;
import com.talranix.my.activity.MyAssessActivity;
import com.talranix.my.student.activity.AddCourseTimeActivity;
import com.talranix.my.student.activity.MyCollectActivity;
import com.talranix.my.student.activity.MyEnrollActivity;
import com.talranix.my.student.activity.NeedStudyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The student's 我的 tab: study needs, enrolments and evaluations. */
public class StudentMyCoursesJobsTest extends AppTest {
    /**
     * Shared prefix of every server call here; a test appends a business type and its query
     * parameters.
     */
    static final String CS = "AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=";
    /**
     * Id of the logged-in student, set by myTab; courses() and signedUpWith read it, so myTab must
     * run first in each test.
     */
    String me;

    MainActivity myTab() {
        me = user("13900000001", "小明");
        login("13900000001");
        // Clears earlier toasts, so the first toast a test reads comes from the screen it opens.
        ShadowToast.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.ll_my);
        // The tab loads the profile asynchronously, so waiting for the name shows the tab is
        // populated before any click.
        waitFor(() -> main.findViewById(R.id.tv_name) != null
                && ((TextView) main.findViewById(R.id.tv_name)).getText().toString().equals("小明"));
        return main;
    }

    /** Types into the open one-line dialog and presses its button. */
    static void dialog(String text, int button) {
        // Works on the most recently shown dialog, so the click that opens it must come just
        // before this call.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (text != null) {
            ((EditText) d.findViewById(R.id.et_nb)).setText(text);
        }
        // Pressing the button queues work on the main looper; idling runs it, so the dialog's
        // result is applied before the next step.
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static void pick(AdapterView<?> list, String key, String label) {
        // A one-element array lets the lambda record the matching position, since locals it
        // captures must be effectively final.
        int[] at = {-1};
        waitFor(() -> {
            // Re-reads the adapter on each poll because it may still be null or empty while the
            // list loads; the last matching row wins.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (label.equals(((Map<String, Object>) list.getAdapter().getItem(i)).get(key))) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        // Clicks through a row view made by the adapter, so the list's item listener receives a
        // real view and position.
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
    }

    /** Picks 小学 一年级 and, when given, a subject; returns the label the form shows. */
    static String course(NeedStudyActivity need, String subject) {
        // Opens the course chooser; the level and grade show up in the label without being picked
        // here, for example "小学 —— 一年级" with no subject.
        click(need, R.id.rl_course);
        ChooseCourseActivity cc = follow(need, ChooseCourseActivity.class);
        AdapterView<?> subjects = cc.findViewById(R.id.lv_right);
        waitFor(() -> subjects.getAdapter() != null && subjects.getAdapter().getCount() > 0);
        if (subject != null) {
            pick(subjects, "Subject", subject);
        }
        // Confirming the chooser returns the choice, and back resumes the form so its course label
        // can be read.
        click(cc, R.id.rl_right);
        back(need, cc);
        return ((TextView) need.findViewById(R.id.tv_courses)).getText().toString();
    }

    /** Checks the given days (ids) in the time screen opened from `from` and confirms. */
    static void time(Activity from, String desc, int... days) {
        // The caller must already have clicked the control that starts the time screen.
        AddCourseTimeActivity t = follow(from, AddCourseTimeActivity.class);
        // Order does not matter: addNeed clicks Wednesday then Monday and still gets Day "1,3" and
        // the label "每周一 每周三 ".
        for (int d : days) {
            click(t, d);
        }
        type(t, R.id.et_time_desc, desc);
        click(t, R.id.rl_right);
        back(from, t);
    }

    NeedStudyActivity needs(MainActivity main) {
        click(main, R.id.rl_need_study);
        NeedStudyActivity need = follow(main, NeedStudyActivity.class);
        // A new student has no needs, so the first load reports an empty list; this also shows the
        // load has finished.
        assertEquals("暂无数据", toast());
        return need;
    }

    String courses() {
        // Reads back the student's stored courses (Role=2) so tests can compare server fields with
        // what the form sent.
        return call(CS + "UserQueryCourse&Role=2&UserId=" + me);
    }

    /** Adds a study need of 数学 on Monday and Wednesday through the form. */
    void addNeed(NeedStudyActivity need) {
        click(need, R.id.rl_right_add);
        // With a subject the label gets it in parentheses, as in "小学 —— 一年级(数学)".
        assertEquals("小学 —— 一年级(数学)", course(need, "数学"));
        click(need, R.id.rl_time);
        time(need, "晚上七点", R.id.rl_wednesday, R.id.rl_monday);
        // Each chosen day adds "每周X " with a trailing space, in weekday order.
        assertEquals("每周一 每周三 ", ((TextView) need.findViewById(R.id.tv_times_week)).getText().toString());
        click(need, R.id.tv_describes);
        dialog("想提高计算", DialogInterface.BUTTON_NEGATIVE);
        // Choosing rb_yes is what tests later read back as ShangMen "1".
        click(need, R.id.rb_yes);
        click(need, R.id.tv_address_class);
        dialog("青秀区", DialogInterface.BUTTON_NEGATIVE);
        // Save only succeeds once course, subject and at least one day are set; see
        // studyNeedFormNeedsCourseSubjectAndDay.
        click(need, R.id.tv_save);
        assertEquals("添加成功", toast());
    }

    @Test
    public void studyNeedIsAdded() {
        NeedStudyActivity need = needs(myTab());
        addNeed(need);
        AdapterView<?> list = need.findViewById(R.id.content_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Once a need exists, the empty-state add panel is hidden.
        assertEquals(View.GONE, need.findViewById(R.id.ll_add_course).getVisibility());
        String c = courses();
        // Days are stored as comma-separated weekday numbers, so Monday and Wednesday give "1,3".
        assertEquals("1,3", attr(c, "item", "Day"));
        assertEquals("数学", attr(c, "item", "Subject"));
        assertEquals("一年级", attr(c, "item", "EducationGrade"));
        assertEquals("1", attr(c, "item", "ShangMen"));
        assertEquals("想提高计算", attr(c, "item", "DetailsDesc"));
        assertEquals("青秀区", attr(c, "item", "Address"));
    }

    @Test
    public void studyNeedIsModified() {
        NeedStudyActivity need = needs(myTab());
        addNeed(need);
        AdapterView<?> list = need.findViewById(R.id.content_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Each getView call builds a new row view for item 0, so every edit clicks controls of a
        // freshly made row.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_time).performClick();
        time(need, "周五下午", R.id.rl_friday);
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_describes).performClick();
        dialog("准备考试", DialogInterface.BUTTON_NEGATIVE);
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_save).performClick();
        assertEquals("修改成功", toast());
        String c = courses();
        // The edit replaces the days, not adds to them: Friday alone leaves Day "5" instead of
        // "1,3,5".
        assertEquals("5", attr(c, "item", "Day"));
        assertEquals("周五下午", attr(c, "item", "TimeDesc"));
        assertEquals("准备考试", attr(c, "item", "DetailsDesc"));
        // Fields left untouched by the edit, like the subject, keep their stored values.
        assertEquals("数学", attr(c, "item", "Subject"));
    }

    @Test
    public void studyNeedIsDeletedAfterConfirmation() {
        NeedStudyActivity need = needs(myTab());
        addNeed(need);
        AdapterView<?> list = need.findViewById(R.id.content_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Deleting asks first; only the positive button goes on to remove the need.
        assertEquals("确定删除该课程？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.showedToast("删除成功"));
        // No CourseId in the listing means the student has no stored course left.
        assertEquals(null, attr(courses(), "item", "CourseId"));
    }

    @Test
    public void studyNeedFormNeedsCourseSubjectAndDay() {
        NeedStudyActivity need = needs(myTab());
        click(need, R.id.rl_right_add);
        // Saving an empty form is refused before any server call.
        click(need, R.id.tv_save);
        assertEquals("请填写完整课程信息", toast());
        // A level and grade without a subject is still incomplete and gets the same message.
        assertEquals("小学 —— 一年级", course(need, null));
        click(need, R.id.tv_save);
        assertEquals("请填写完整课程信息", toast());
        course(need, "语文");
        click(need, R.id.tv_save);
        assertEquals("请填写时间信息", toast());
        click(need, R.id.rl_time);
        // Confirming the time screen with no day checked leaves the form without time, so save
        // still fails.
        time(need, "随时");
        click(need, R.id.tv_save);
        assertEquals("请填写时间信息", toast());
        // None of the refused saves stored a course on the server.
        assertEquals(null, attr(courses(), "item", "CourseId"));
    }

    /** A teacher whose course the student signed up for; returns the teacher's id. */
    String signedUpWith(String phone, String name, boolean accepted) {
        String t = teacher(phone, name, "80");
        // Reads the course the new teacher has (Role=1) so the student's sign-up can name it.
        String course = attr(call(CS + "UserQueryCourse&Role=1&UserId=" + t), "item", "CourseId");
        // enc encodes the remark, which is not plain ASCII, for use in the query string.
        call(CS + "StudentSignup&UserId=" + me + "&TeacherId=" + t + "&CourseId=" + course + "&Remarks=" + enc("想学"));
        if (accepted) {
            // Operate=1 is the teacher accepting; without it the sign-up stays pending.
            call(CS + "UserOperateSignupRequest&UserId=" + t + "&OtherId=" + me + "&CourseId=" + course + "&Operate=1");
        }
        return t;
    }

    static String rowText(AdapterView<?> list, int pos, int id) {
        // Builds a fresh row view for position `pos` and reads one of its text views.
        return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void enrolmentsAndMyTeachersAndContact() {
        MainActivity main = myTab();
        signedUpWith("13800000001", "王老师", false);
        String li = signedUpWith("13800000002", "李老师", true);
        click(main, R.id.rl_my_enroll);
        MyEnrollActivity enroll = follow(main, MyEnrollActivity.class);
        AdapterView<?> list = enroll.findViewById(R.id.content_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The accepted sign-up is row 0 although it was made second, with the pending one in row
        // 1.
        assertEquals("已同意", rowText(list, 0, R.id.tv_is_agreed));
        assertEquals("李老师", rowText(list, 0, R.id.tv_name));
        assertEquals("报名中", rowText(list, 1, R.id.tv_is_agreed));

        click(enroll, R.id.tv_my_teacher);
        // The teacher tab reuses the same list, now showing only the teacher who accepted.
        waitFor(() -> list.getAdapter().getCount() == 1 && rowText(list, 0, R.id.tv_name).equals("李老师"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_call_student).performClick();
        // Contact is refused until the two users are friends.
        assertEquals("须先加对方为好友", toast());

        // once they are friends, contact opens the friend list
        call(CS + "AddFriends&UserId=" + li + "&OtherId=" + me + "&OneRole=1&OtherRole=2");
        String req = attr(call(CS + "AddedFriendsResultList&UserId=" + me), "item", "RequestId");
        call(CS + "AddedFriendsResultOperate&UserId=" + me + "&RequestId=" + req + "&Status=1");
        // Drains every activity start recorded so far, so the next start read is the one the
        // contact click makes.
        while (shadowOf(enroll).getNextStartedActivity() != null) {
            // earlier screens' starts are not this job's
        }
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_call_student).performClick();
        follow(enroll, FriendListActivity.class);
    }

    @Test
    public void teacherIsEvaluated() {
        MainActivity main = myTab();
        String li = signedUpWith("13800000002", "李老师", true);
        click(main, R.id.rl_my_enroll);
        MyEnrollActivity enroll = follow(main, MyEnrollActivity.class);
        click(enroll, R.id.tv_my_teacher);
        AdapterView<?> list = enroll.findViewById(R.id.content_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The assess control opens the one-line comment dialog for that teacher's row.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_assess).performClick();
        dialog("讲得很清楚", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("评论成功", toast());
        // The teacher's evaluations (Role=1) must hold the comment and the student's name as
        // author.
        String ev = call(CS + "UserQueryEvaluateInfo&Role=1&UserId=" + li);
        assertEquals("讲得很清楚", attr(ev, "item", "Comments"));
        assertEquals("小明", attr(ev, "item", "Name"));
    }

    @Test
    public void myEvaluationsShowWhatTeachersWrote() {
        MainActivity main = myTab();
        String wang = teacher("13800000001", "王老师", "80");
        // The teacher evaluates the student (Role=2) straight on the server, so the screen can
        // only learn of it by loading.
        call(CS + "UserSubmitEvaluateInfo&Role=2&UserId=" + wang + "&OtherId=" + me + "&Comments=" + enc("学习认真"));
        click(main, R.id.rl_my_assess);
        MyAssessActivity assess = follow(main, MyAssessActivity.class);
        AdapterView<?> list = assess.findViewById(R.id.content_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The row's map is checked as a whole string, so the test does not depend on which keys
        // hold comment and teacher name.
        String row = ((Map<?, ?>) list.getAdapter().getItem(0)).toString();
        assertTrue(row, row.contains("学习认真") && row.contains("王老师"));
    }

    /** Pulls the screen's list down (refresh) or up (load more); waits until the pull shows it failed. */
    static void pullFails(Activity a, boolean down) {
        // A positive distance pulls down to refresh, a negative one pulls up to load more.
        HomeJobsTest.pull(a, down ? 3000 : -3000);
        View layout = HomeJobsTest.shown(a.getWindow().getDecorView(), R.id.refresh_view);
        // Refresh and load-more each have their own status text, chosen here to match the pull
        // direction.
        TextView state = layout.findViewById(down ? R.id.state_tv : R.id.loadstate_tv);
        String failed = a.getString(down ? R.string.refresh_fail : R.string.load_fail);
        waitFor(() -> state.getText().toString().equals(failed));
    }

    @Test
    public void evaluationCollectionAndEnrolmentPullsEndWhenTheRequestFails() {
        MainActivity main = myTab();
        // Each row pairs the button on the tab with the screen it opens.
        Object[][] screens = {{R.id.rl_my_assess, MyAssessActivity.class},
                {R.id.rl_my_collect, MyCollectActivity.class}, {R.id.rl_my_enroll, MyEnrollActivity.class}};
        for (Object[] screen : screens) {
            // Undoes the previous iteration's networkLost so the screen's first load succeeds and
            // reports an empty list.
            networkBack();
            click(main, (Integer) screen[0]);
            @SuppressWarnings("unchecked")
            Activity list = follow(main, (Class<? extends Activity>) screen[1]);
            assertEquals("暂无数据", toast());
            // Refresh is tested with the server refusing and load-more with no network, so both
            // failure paths are covered on each screen.
            serverRefuses();
            pullFails(list, true);
            networkLost();
            pullFails(list, false);
        }
    }

    @Test
    public void studyNeedsThatFailedToLoadStillTakeANewNeed() {
        MainActivity main = myTab();
        // The needs screen's first load already runs against a refusing server.
        serverRefuses();
        click(main, R.id.rl_need_study);
        NeedStudyActivity need = follow(main, NeedStudyActivity.class);
        pullFails(need, true);
        networkLost();
        pullFails(need, false);
        // With the network back, adding a need still works after the failed loads.
        networkBack();
        addNeed(need);
        AdapterView<?> list = need.findViewById(R.id.content_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    @Test
    public void courseTimeSavedTwiceListsEachDayOnce() {
        NeedStudyActivity need = needs(myTab());
        click(need, R.id.rl_right_add);
        click(need, R.id.rl_time);
        AddCourseTimeActivity t = follow(need, AddCourseTimeActivity.class);
        click(t, R.id.rl_monday);
        click(t, R.id.rl_wednesday);
        click(t, R.id.rl_right);
        // Confirming a second time must not add the same days again to the result.
        click(t, R.id.rl_right);
        // The result carries weekday numbers in mtime and the shown label in mday; both list
        // Monday and Wednesday once.
        assertEquals("1,3", shadowOf(t).getResultIntent().getStringExtra("mtime"));
        assertEquals("每周一 每周三 ", shadowOf(t).getResultIntent().getStringExtra("mday"));
    }
}
