/*
 * Checks that list adapters redraw every part of a row when the list hands them a view drawn for
 * another entry, and that rows load each person's own avatar. Each test seeds users, courses,
 * sign-ups, questions or evaluations through server calls, opens a screen as a logged-in user and
 * waits until its list holds an exact number of rows. It then calls the adapter's getView for one
 * entry with the view of another. The assertions look for leftovers: visibility flags, a sex icon,
 * a home-visit value written into the data, or the image address queued for an avatar.
 */
package com.talranix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talranix.AppTest;
import com.talranix.education.R;
import com.talranix.my.activity.MyAssessActivity;
import com.talranix.my.student.activity.MyCollectActivity;
import com.talranix.my.student.activity.MyEnrollActivity;
import com.talranix.my.student.activity.NeedStudyActivity;
import com.talranix.my.teacher.activity.Enroll_InfoActivity;
import com.talranix.my.teacher.activity.NeedTeachActivity;
import com.talranix.question.activity.HistoryQuestionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** List rows that the lists reuse for other entries while scrolling, and the avatars the rows show. */
public class ListRowsJobsTest extends AppTest {
    /**
     * Prefix for the common service; each call appends the business type and its parameters.
     */
    private static final String CS = "AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=";

    /** Logs the user in and opens the screen, as its row on the My or question tab does. */
    private <T extends Activity> T open(String phone, Class<T> cls) {
        login(phone);
        // The screen is built after login, so its first load runs as that user.
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** The screen's list once it holds n rows. */
    private static AdapterView<?> list(Activity a, int n) {
        AdapterView<?> list = a.findViewById(R.id.content_view);
        // An exact count, so every seeded entry is in before rows are picked.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        return list;
    }

    /** The position of the first row whose field has the value. */
    @SuppressWarnings("unchecked")
    private static int at(Adapter a, String key, String value) {
        for (int i = 0; i < a.getCount(); i++) {
            // Compared value-first, so entries lacking the key are skipped instead of throwing.
            if (value.equals(((Map<String, Object>) a.getItem(i)).get(key))) {
                return i;
            }
        }
        throw new AssertionError(key + "=" + value + " not listed");
    }

    /** The row whose field has the value, drawn into `old`: a row view the list hands back while scrolling. */
    private static View reuse(AdapterView<?> list, String key, String value, View old) {
        // Passing the earlier row as the convert view reproduces recycling: whatever the adapter
        // does not reset stays from the previous entry.
        return list.getAdapter().getView(at(list.getAdapter(), key, value), old, list);
    }

    private static List<String> all(String reply, String name) {
        List<String> values = new ArrayList<>();
        // Matches name="…" attributes in the raw reply; the word boundary keeps CourseId from
        // matching inside a longer name such as XCourseId.
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(reply);
        while (m.find()) {
            values.add(m.group(1));
        }
        return values;
    }

    /** A course of the user in the role; returns its id. */
    private String course(String userId, String role, String extra) {
        call(CS + "UserAddCourse&Role=" + role + "&UserId=" + userId + "&EducationLevel=21&Subject=2&Price=80" + extra);
        // The new course is taken as the last CourseId in the reply; an empty reply throws
        // IndexOutOfBoundsException.
        List<String> ids = all(call(CS + "UserQueryCourse&Role=" + role + "&UserId=" + userId), "CourseId");
        return ids.get(ids.size() - 1);
    }

    private String verifiedStudent(String phone, String name) {
        String id = user(phone, name);
        // Base info with a sex, plus the real-name submission, so this student's row shows the
        // verification badge and a sex icon.
        call(CS + "UserSetBaseInfo&Role=2&UserId=" + id + "&Name=" + enc(name) + "&Sex=2&Age=12");
        call(CS + "UserSubmitRealnameAuthentication&UserId=" + id + "&Name=" + enc(name)
                + "&Email=s@example.com&Logo1=a.jpg&Logo2=b.jpg&Logo3=c.jpg");
        return id;
    }

    private static int shown(View row, int id) {
        // Throws NullPointerException if the row has no view with the id.
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void teacherRequestRowReusedForAPendingVerifiedStudentShowsThatStudent() {
        // 张三's request is agreed, for a course with no time; 李四, verified, waits for a timed course
        String me = teacher("13800000001", "王老师", "80");
        // The course that teacher() created is read from the first item; it has no time.
        String plain = attr(call(CS + "UserQueryCourse&Role=1&UserId=" + me), "item", "CourseId");
        String timed = course(me, "1", "&TimeDesc=" + enc("周六上午"));
        String zhang = user("13900000001", "张三");
        call(CS + "StudentSignup&UserId=" + zhang + "&TeacherId=" + me + "&CourseId=" + plain + "&Remarks=x");
        call(CS + "UserOperateSignupRequest&UserId=" + me + "&OtherId=" + zhang + "&CourseId=" + plain + "&Operate=1");
        String li = verifiedStudent("13900000002", "李四");
        call(CS + "StudentSignup&UserId=" + li + "&TeacherId=" + me + "&CourseId=" + timed + "&Remarks=x");

        // Two rows, one request from each student.
        AdapterView<?> list = list(open("13800000001", Enroll_InfoActivity.class), 2);
        View row = reuse(list, "Name", "张三", null);
        assertEquals(View.GONE, shown(row, R.id.ll_agree));
        // Drawn into the agreed student's row, the pending verified entry has to turn the agree
        // area, border, badge and time back on.
        row = reuse(list, "Name", "李四", row);
        assertEquals(View.VISIBLE, shown(row, R.id.ll_agree));
        assertEquals(View.VISIBLE, shown(row, R.id.v_h_borderline));
        assertEquals("拒绝", ((TextView) row.findViewById(R.id.tv_disagree)).getText().toString());
        assertEquals(View.VISIBLE, shown(row, R.id.iv_renzheng_realname));
        assertEquals(View.VISIBLE, shown(row, R.id.rl_time));
        // Back to the first student, who has no base info, so the sex icon from the second must be
        // cleared.
        row = reuse(list, "Name", "张三", row);
        assertNull(((ImageView) row.findViewById(R.id.iv_sex)).getDrawable());
    }

    @Test
    public void enrolmentRowReusedForAVerifiedTeacherShowsThatTeacher() {
        // 王老师 is verified and teaches at a set time; 李老师 is neither and gave no sex
        String me = user("13900000001", "小明");
        String wang = teacher("13800000001", "王老师", "80");
        String timed = course(wang, "1", "&TimeDesc=" + enc("周六上午"));
        String li = user("13800000002", "李老师");
        String plain = course(li, "1", "");
        call(CS + "StudentSignup&UserId=" + me + "&TeacherId=" + wang + "&CourseId=" + timed + "&Remarks=x");
        call(CS + "StudentSignup&UserId=" + me + "&TeacherId=" + li + "&CourseId=" + plain + "&Remarks=x");

        AdapterView<?> list = list(open("13900000001", MyEnrollActivity.class), 2);
        // The unverified teacher is drawn first, so the verified one is drawn into a view with its
        // badges hidden.
        View row = reuse(list, "Name", "李老师", null);
        row = reuse(list, "Name", "王老师", row);
        assertEquals(View.VISIBLE, shown(row, R.id.iv_renzheng_realname));
        assertEquals(View.VISIBLE, shown(row, R.id.iv_renzheng_teacher));
        assertEquals(View.VISIBLE, shown(row, R.id.rl_time));
        row = reuse(list, "Name", "李老师", row);
        assertNull(((ImageView) row.findViewById(R.id.iv_sex)).getDrawable());
    }

    @Test
    public void reusingACourseRowKeepsEachCoursesHomeVisitChoice() {
        // a need and a course with a home visit, and one of each without
        String me = teacher("13800000001", "王老师", "80");
        for (String role : new String[] {"2", "1"}) {
            // Role 2 adds needs and role 1 adds courses, each once with a home visit and once
            // without.
            course(me, role, "&ShangMen=1&Address=" + enc("青秀区"));
            course(me, role, "&ShangMen=2");
        }
        login("13800000001");
        for (Class<? extends Activity> cls : List.of(NeedStudyActivity.class, NeedTeachActivity.class)) {
            // The teaching list holds three because teacher() already made one course.
            AdapterView<?> list = list(Robolectric.buildActivity(cls).setup().get(), cls == NeedStudyActivity.class ? 2 : 3);
            int home = at(list.getAdapter(), "ShangMen", "1");
            // Draws a non-home-visit entry into a home-visit row; afterwards the home-visit
            // entry's data must still read 1.
            reuse(list, "ShangMen", "2", reuse(list, "ShangMen", "1", null));
            assertEquals(cls.getSimpleName(), "1", ((Map<?, ?>) list.getAdapter().getItem(home)).get("ShangMen"));
        }
    }

    @Test
    public void rowsShowEachPersonsOwnAvatar() {
        // 微信小王 signed in with WeChat, whose avatar address is https; 李同学 has no avatar
        String wx = attr(call("CAPool/ClientLogin.aspx?data=" + enc("{\"dsf\":\"wx-o1\",\"tfn\":\"微信小王\","
                + "\"tx\":\"https://img.example/wx.jpg\",\"sex\":\"1\"}")), "userinf", "sid");
        String li = user("13900000002", "李同学");
        String me = user("13900000001", "张同学");
        for (String asker : new String[] {wx, li}) {
            call("AMAPI/GXJiaoYu_StudentService.aspx?BusinessType=SubmitQuestion&userId=" + asker
                    + "&EducationLevel=21&Subject=2&QuestionDesc=" + enc("方程怎么解") + "&DetailsDesc=&Photo=");
            String q = attr(call(CS + "QueryUserQuestionList&UserId=" + asker), "item", "QuestionRowId");
            // The viewing user answers each question, so both appear in its answered history.
            call(CS + "SubmitQuestionComments&StudentId=" + asker + "&QuestionId=" + q + "&CommentsId=0&One=" + me
                    + "&OneRole=2&Two=" + asker + "&TwoRole=2&Comments=" + enc("先移项"));
            if (asker.equals(wx)) {
                call(CS + "AddCollectionQuestion&UserId=" + me + "&QuestionId=" + q);
            }
        }
        // An evaluation of the viewing user by the third-party user, so that user's row appears on
        // the assess screen.
        call(CS + "UserSubmitEvaluateInfo&Role=2&UserId=" + wx + "&OtherId=" + me + "&Comments=" + enc("学习认真"));

        HistoryQuestionActivity history = open("13900000001", HistoryQuestionActivity.class);
        click(history, R.id.tv_history_answer);
        AdapterView<?> answered = list(history, 2);
        // The row without an avatar is drawn into the row that had one, so its image must be
        // cleared.
        View row = reuse(answered, "Name", "李同学", reuse(answered, "Name", "微信小王", null));
        assertNull(((ImageView) row.findViewById(R.id.iv_logo)).getDrawable());

        View collected = reuse(list(Robolectric.buildActivity(MyCollectActivity.class).setup().get(), 1), "Name", "微信小王", null);
        View assess = reuse(list(Robolectric.buildActivity(MyAssessActivity.class).setup().get(), 1), "Name", "微信小王", null);
        for (ImageView avatar : new ImageView[] {collected.findViewById(R.id.iv_head), assess.findViewById(R.id.iv_logo)}) {
            // The image loader records the address queued for each view; the prefix check allows
            // anything the loader appends.
            String uri = ImageLoader.getInstance().getLoadingUriForView(avatar);
            assertTrue(uri, uri.startsWith("https://img.example/wx.jpg"));
        }
    }
}
