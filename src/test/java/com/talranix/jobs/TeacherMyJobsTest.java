/*
 * Drives the app under Robolectric through the teacher side of the My tab and the screens its rows
 * open: qualification photo upload, the course list, enrolment requests, settings pages and the
 * image viewer. Each test seeds accounts and server state with direct call requests, steers the UI
 * with clicks, edit dialogs and faked activity results, then checks toasts, list rows and server
 * replies read through attr. The fields me, main and students carry the acting user id, the
 * MainActivity and the signed-up student ids from a setup helper into its test, so the helper must
 * run before anything that reads them.
 */
package com.talranix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talranix.AppTest;
import com.talranix.activity.AddImgFragmentActivity01;
import com.talranix.activity.MainActivity;
import com.talranix.activity.ShowImage1Activity;
import com.talranix.application.MyApplication;
import com.talranix.education.R;
import com.talranix.message.FriendListActivity;
import com.talranix.my.activity.AboutUsActivity;
import com.talranix.my.activity.ChooseCourseActivity;
import com.talranix.my.activity.CompanyIntroduceActivity;
import com.talranix.my.activity.CreditActivity;
import com.talranix.my.activity.FeedbackActivity;
import com.talranix.my.activity.HelpActivity;
import com.talranix.my.activity.SetActivity;
import com.talranix.my.fragment.MyFragment;
import com.talranix.my.fragment.StudentMyFragment;
import com.talranix.my.fragment.TeacherMyFragment;
import com.talranix.my.student.activity.AddCourseTimeActivity;
import com.talranix.my.teacher.activity.Enroll_InfoActivity;
import com.talranix.my.teacher.activity.NeedTeachActivity;
import com.talranix.my.teacher.activity.Teacher_zige_iden_Activity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The teacher's My page and the screens its rows open. */
public class TeacherMyJobsTest extends AppTest {
    /**
     * Id of the account the test acts as; set by the setup helpers and used in the server queries
     * of teacherState, signupState and the friend and sign-up calls.
     */
    private String me;
    /**
     * Assigned by teacherMy, qualification and the credit test; courses, enrolments and settings
     * follow new screens from it, so one of those must run first.
     */
    private MainActivity main;
    /**
     * Student ids in the order enrolments created them, so index 0 is the first name passed; JUnit
     * builds a new test instance per test, so the list starts empty.
     */
    private final List<String> students = new ArrayList<>();

    /**
     * The cast is unchecked, so the id must name a TextView inside v; an id that is not found
     * throws a NullPointerException.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Waits until the My tab shows its child of the class; returns that child's view. */
    private static View myPage(MainActivity main, Class<? extends Fragment> cls) {
        // A one-slot array, because the lambda may only capture effectively final locals yet has
        // to hand the found view back out.
        View[] page = new View[1];
        waitFor(() -> {
            // Both My pages can be attached as children of MyFragment, so a child counts only if
            // it is of the asked class, not hidden and already has a view; the last match wins.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof MyFragment) {
                    for (Fragment c : f.getChildFragmentManager().getFragments()) {
                        if (cls.isInstance(c) && !c.isHidden() && c.getView() != null) {
                            page[0] = c.getView();
                        }
                    }
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    /** Logs in, waits for Home's certification flags, taps 我要教 then 我的: the teacher's My page. */
    private View teacherMy(String phone) {
        main = follow(login(phone), MainActivity.class);
        // Home must be in teaching mode before ll_my is tapped, or the tab shows the student page
        // and myPage would wait on the wrong class; the assert checks the global flag flipped.
        teach(main);
        assertTrue(MyApplication.isTeach);
        click(main, R.id.ll_my);
        View page = myPage(main, TeacherMyFragment.class);
        // The name arrives with the profile load, so reading fields before it is non-empty would
        // see blank text.
        waitFor(() -> text(page, R.id.tv_name).length() > 0);
        // Clears toasts from login and Home so later toast() checks see only this test's own
        // messages.
        ShadowToast.reset();
        return page;
    }

    @Test
    public void teacherMyPageShowsProfileAndCertifications() {
        teacher("13800000001", "王老师", "80");
        View page = teacherMy("13800000001");
        assertEquals("王老师", text(page, R.id.tv_name));
        assertEquals("已认证", text(page, R.id.tv_auditing));
        assertEquals("已认证", text(page, R.id.tv_auditing2));
        // A certified qualification row is disabled, so it cannot be reopened from this page.
        assertFalse(page.findViewById(R.id.rl_zige_identification).isEnabled());
    }

    @Test
    public void creditBlockOpensCreditOnBothMyPages() {
        teacher("13800000001", "王老师", "80");
        main = follow(login("13800000001"), MainActivity.class);
        // Waits for the real-name flag loaded after login before opening My, so the page is built
        // from loaded data.
        waitFor(() -> MyApplication.realnameA.equals("1"));
        click(main, R.id.ll_my);
        // Without teach(main) the My tab shows the student page; the credit row has the same id on
        // both pages.
        myPage(main, StudentMyFragment.class).findViewById(R.id.ll_credit).performClick();
        follow(main, CreditActivity.class);
        // Goes back to Home, because teaching mode is switched there before the teacher page can
        // be opened.
        click(main, R.id.ll_home);
        teach(main);
        click(main, R.id.ll_my);
        myPage(main, TeacherMyFragment.class).findViewById(R.id.ll_credit).performClick();
        follow(main, CreditActivity.class);
    }

    /** A small real JPEG written at the path. */
    private static File jpeg(File f) {
        // Creates missing parent folders so the stream can open a path in a fresh folder, such as
        // the crop output or a nested DCIM folder.
        f.getParentFile().mkdirs();
        // 40 by 30 pixels; the width 40 is what the image viewer test later checks.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // Wraps the checked exception so callers need not declare it.
            throw new RuntimeException(e);
        }
        return f;
    }

    /** Taps a photo slot, 相册, hands back the photo as the picker does, then the crop as the crop screen does. */
    private static void pick(Activity a, int slot, String name) {
        // The photo is written under external storage DCIM, the folder the crop output is later
        // compared with.
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name + ".jpg");
        click(a, slot);
        // Tapping the slot opens a choice dialog; tv_xiangce picks the album.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_xiangce).performClick();
        // Each call consumes the next started-for-result intent, so the later call returns the
        // crop request rather than the picker again.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(AddImgFragmentActivity01.class.getName(), picker.getComponent().getClassName());
        // Builds the selection entry in the shape the screen reads back: a path, a checked flag
        // and a video flag.
        HashMap<String, Object> photo = new HashMap<>();
        photo.put("imagePath", jpeg(picked).getPath());
        photo.put("isCheck", true);
        photo.put("isVideo", false);
        ArrayList<Map<String, Object>> list = new ArrayList<>();
        list.add(photo);
        // Hands back the result as the picker would; the screen reacts by starting the crop
        // request.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("selectedList", list));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop output must sit in the picked photo's folder: picking DCIM/diploma.jpg puts it
        // in DCIM, and my.certificates/licence puts it in DCIM/my.certificates.
        assertEquals(picked.getParent(), new File(out.getPath()).getParent());
        // Nothing runs the crop screen under Robolectric, so a real JPEG is written at its output
        // before the result is returned.
        jpeg(new File(out.getPath()));
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
    }

    /** A student whose real name passed opens qualification verification from Home's 我要教. */
    private Teacher_zige_iden_Activity qualification(String phone) {
        // A plain account, not a teacher; its id goes into me for the server calls that follow.
        me = user(phone, "李老师");
        // Submits real-name authentication straight to the server with three logo names, so only
        // the qualification step remains open.
        call("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserSubmitRealnameAuthentication&UserId=" + me
                + "&Name=" + enc("李老师") + "&Email=l@example.com&Logo1=a.jpg&Logo2=b.jpg&Logo3=c.jpg");
        main = follow(login(phone), MainActivity.class);
        // Waits until the qualification flag reads "2", the state in which Home's teach button
        // reports that qualification has not passed.
        waitFor(() -> MyApplication.zizhiA.equals("2"));
        click(main, R.id.tv_need_teach);
        // The toast comes before the qualification screen is started, which the next line then
        // follows.
        assertEquals("资质认证未通过", toast());
        return follow(main, Teacher_zige_iden_Activity.class);
    }

    @Test
    public void qualificationPhotosAreUploadedAndSubmitted() {
        Teacher_zige_iden_Activity zige = qualification("13800000002");
        pick(zige, R.id.iv_click_upload_01, "diploma");
        pick(zige, R.id.iv_click_upload_02, "licence");
        // Submitting with both slots filled must show success, finish the screen and leave both
        // authentication fields at "1" on the server.
        click(zige, R.id.tv_submit);
        assertEquals("提交成功", toast());
        assertTrue(zige.isFinishing());
        String auth = call("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserQueryAuthenticationInfo&UserId=" + me);
        assertEquals("1", attr(auth, "item", "QualificationAuthentication"));
        assertEquals("1", attr(auth, "item", "TeacherAuthentication"));
    }

    private String teacherState() {
        return attr(call("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserQueryAuthenticationInfo&UserId=" + me),
                "item", "TeacherAuthentication");
    }

    @Test
    public void teacherCertificateAloneGoesAsTheTeacherCertificate() {
        Teacher_zige_iden_Activity zige = qualification("13800000002");
        // Only the second slot is filled, from a folder whose name contains a dot; the submit must
        // still record TeacherAuthentication as "1".
        pick(zige, R.id.iv_click_upload_02, "my.certificates/licence");
        click(zige, R.id.tv_submit);
        assertEquals("提交成功", toast());
        assertEquals("1", teacherState());
    }

    @Test
    public void qualificationPhotoPickedAgainReplacesTheFirst() {
        Teacher_zige_iden_Activity zige = qualification("13800000002");
        // Captured before any upload, since picking only the first slot twice must leave the
        // teacher state as it was.
        String before = teacherState();
        pick(zige, R.id.iv_click_upload_01, "diploma");
        // Picking the same slot again replaces the first photo, and the submit still succeeds with
        // one photo.
        pick(zige, R.id.iv_click_upload_01, "diploma2");
        click(zige, R.id.tv_submit);
        assertEquals("提交成功", toast());
        assertEquals(before, teacherState());
    }

    @Test
    public void qualificationNeedsAPhoto() {
        Teacher_zige_iden_Activity zige = qualification("13800000002");
        // With no photo the screen refuses to submit and stays open.
        click(zige, R.id.tv_submit);
        assertEquals("请上传图片", toast());
        assertFalse(zige.isFinishing());
    }

    /** Lets the started child finish with its result and hands that back to the parent. */
    /** Types into the open edit dialog and taps its confirm button. */
    private static void dialog(String value) {
        // The latest alert is the edit dialog just opened by tapping a field; et_nb is its text
        // box.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) d.findViewById(R.id.et_nb)).setText(value);
        // In these dialogs confirm sits on the negative button slot, which the tests rely on.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs work posted to the main looper, so the field update or toast lands before the
        // caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row i as the list draws it (scrolled into view), once the list holds n rows. */
    private static View row(ListView list, int n, int i) {
        // Waits for exactly n rows, so a reload still in flight is not read half done.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        // Builds the row through the adapter with no recycled view, so its listeners work whether
        // or not the ListView has laid it out.
        return list.getAdapter().getView(i, null, list);
    }

    /** 我的 → 我要教: the teacher's course list. */
    private NeedTeachActivity courses() {
        // The seeded teacher starts with one course, the single row the course tests expect.
        me = teacher("13800000001", "王老师", "80");
        teacherMy("13800000001").findViewById(R.id.rl_need_teach).performClick();
        return follow(main, NeedTeachActivity.class);
    }

    /** Picks the picker's second subject row, 小学 —— 一年级(数学), for the course form. */
    private static void pickSubject(NeedTeachActivity need, View form) {
        form.findViewById(R.id.rl_course).performClick();
        ChooseCourseActivity choose = follow(need, ChooseCourseActivity.class);
        ListView subjects = choose.findViewById(R.id.lv_right);
        waitFor(() -> subjects.getAdapter() != null && subjects.getAdapter().getCount() > 1);
        // Position 1 is the picker's second row; the view argument may be null because only
        // position and id are used here.
        subjects.performItemClick(null, 1, 1);
        click(choose, R.id.rl_right);
        // Returns from the picker so its result reaches the course form.
        back(need, choose);
    }

    @Test
    public void teacherAddsACourse() {
        NeedTeachActivity need = courses();
        ListView list = need.findViewById(R.id.content_view);
        // List rows join level and grade with " - ", while the form shows " —— ", as the asserts
        // on both sides check.
        assertEquals("初中 - 初一(数学)", text(row(list, 1, 0), R.id.tv_courses));
        click(need, R.id.rl_right_add);
        View form = need.findViewById(R.id.ll_add_course);
        pickSubject(need, form);
        assertEquals("小学 —— 一年级(数学)", text(form, R.id.tv_courses));
        form.findViewById(R.id.rl_time).performClick();
        AddCourseTimeActivity time = follow(need, AddCourseTimeActivity.class);
        // Two days ticked: Monday and Wednesday show in the new row as "每周一 每周三" after trimming.
        click(time, R.id.rl_monday);
        click(time, R.id.rl_wednesday);
        type(time, R.id.et_time_desc, "晚上7点");
        click(time, R.id.rl_right);
        back(need, time);
        form.findViewById(R.id.tv_describes).performClick();
        dialog("耐心细致");
        form.findViewById(R.id.tv_price).performClick();
        dialog("150");
        // Choosing rb_no reveals the address field, which must then be filled through its own
        // dialog.
        form.findViewById(R.id.rb_no).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_address).getVisibility());
        form.findViewById(R.id.tv_address_class).performClick();
        dialog("青秀区民族大道");
        form.findViewById(R.id.tv_save).performClick();
        assertEquals("添加成功", toast());
        // After saving, the list reloads to two rows and the new course is at index 1.
        View added = row(list, 2, 1);
        assertEquals("小学 - 一年级(数学)", text(added, R.id.tv_courses));
        assertEquals("每周一 每周三", text(added, R.id.tv_times_week).trim());
        assertEquals("晚上7点", text(added, R.id.tv_times));
        assertEquals("150", text(added, R.id.tv_price));
        assertEquals("青秀区民族大道", text(added, R.id.tv_address_class));
    }

    @Test
    public void teacherModifiesACourse() {
        NeedTeachActivity need = courses();
        ListView list = need.findViewById(R.id.content_view);
        View course = row(list, 1, 0);
        // Edits go straight into the row's fields through dialogs; tv_save on the same row sends
        // them.
        course.findViewById(R.id.tv_price).performClick();
        dialog("95");
        course.findViewById(R.id.tv_describes).performClick();
        dialog("重点讲函数");
        course.findViewById(R.id.tv_save).performClick();
        assertEquals("修改成功", toast());
        // The reload after saving is not immediate, so this waits until the row shows the new
        // price.
        waitFor(() -> text(row(list, 1, 0), R.id.tv_price).equals("95"));
        assertEquals("重点讲函数", text(row(list, 1, 0), R.id.tv_describes));
    }

    @Test
    public void teacherDeletesACourseAfterConfirming() {
        NeedTeachActivity need = courses();
        ListView list = need.findViewById(R.id.content_view);
        row(list, 1, 0).findViewById(R.id.rl_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除该课程？", shadowOf(confirm).getMessage().toString());
        // The positive button confirms; the screen then deletes and reloads the list.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.showedToast("暂无数据")); // the reload after the deletion
        assertTrue(ShadowToast.showedToast("删除成功"));
        // The deleted course was the only one, so the list ends empty.
        assertEquals(0, list.getAdapter().getCount());
    }

    /** Pulls the screen's list down (refresh) or up (load more); waits until the pull shows it failed. */
    private static void pullFails(Activity a, boolean down) {
        // Shares the static helper of the student course tests.
        StudentMyCoursesJobsTest.pullFails(a, down);
    }

    @Test
    public void coursesThatFailedToLoadStillTakeANewCourse() {
        me = teacher("13800000001", "王老师", "80");
        View page = teacherMy("13800000001");
        // The server is made to refuse before the list opens, so the first load fails too.
        serverRefuses();
        page.findViewById(R.id.rl_need_teach).performClick();
        NeedTeachActivity need = follow(main, NeedTeachActivity.class);
        // A failed refresh, then a failed load-more with the network down; both must leave the add
        // form working once the network is back.
        pullFails(need, true);
        networkLost();
        pullFails(need, false);
        networkBack();
        click(need, R.id.rl_right_add);
        View form = need.findViewById(R.id.ll_add_course);
        pickSubject(need, form);
        form.findViewById(R.id.rl_time).performClick();
        AddCourseTimeActivity time = follow(need, AddCourseTimeActivity.class);
        click(time, R.id.rl_monday);
        click(time, R.id.rl_right);
        back(need, time);
        form.findViewById(R.id.tv_price).performClick();
        dialog("150");
        form.findViewById(R.id.tv_save).performClick();
        assertEquals("添加成功", toast());
        // Waits for two rows: the seeded course and the new one, so the earlier failures left the
        // list reloadable.
        row((ListView) need.findViewById(R.id.content_view), 2, 1);
    }

    @Test
    public void courseFormChecksCourseTimeAndPrice() {
        NeedTeachActivity need = courses();
        click(need, R.id.rl_right_add);
        View form = need.findViewById(R.id.ll_add_course);
        // Checks run in this order: course first, then time, then price; each save shows the first
        // missing item.
        form.findViewById(R.id.tv_save).performClick();
        assertEquals("请填写完整课程信息", toast());
        form.findViewById(R.id.rl_course).performClick();
        ChooseCourseActivity choose = follow(need, ChooseCourseActivity.class);
        ListView subjects = choose.findViewById(R.id.lv_right);
        waitFor(() -> subjects.getAdapter() != null && subjects.getAdapter().getCount() > 0);
        subjects.performItemClick(null, 0, 0);
        click(choose, R.id.rl_right);
        back(need, choose);
        form.findViewById(R.id.tv_save).performClick();
        assertEquals("请填写时间信息", toast());
        form.findViewById(R.id.rl_time).performClick();
        AddCourseTimeActivity time = follow(need, AddCourseTimeActivity.class);
        // Confirming the time screen with no day ticked still counts as no time.
        click(time, R.id.rl_right); // no day ticked
        back(need, time);
        form.findViewById(R.id.tv_save).performClick();
        assertEquals("请填写时间信息", toast());
        form.findViewById(R.id.tv_price).performClick();
        // An empty price is refused and the dialog stays open rather than closing on confirm.
        dialog("");
        assertEquals("价格不可为空", toast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** The students sign up for my course; 我的 → 报名信息 shows the requests. */
    private Enroll_InfoActivity enrolments(String... names) {
        me = teacher("13800000001", "王老师", "80");
        // Reads CourseId from the teacher's own course query (Role=1) so the students can sign up
        // for that course.
        String course = attr(call("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserQueryCourse&Role=1&UserId=" + me),
                "item", "CourseId");
        for (int i = 0; i < names.length; i++) {
            // Phone numbers are "1390000000" plus the index, so names 0 to 9 give eleven digits; 0
            // gives 13900000000.
            students.add(user("1390000000" + i, names[i]));
            call("AMAPI/GXJiaoYu_StudentService.aspx?BusinessType=StudentSignup&UserId=" + students.get(i)
                    + "&TeacherId=" + me + "&CourseId=" + course + "&Remarks=" + enc("想学数学"));
        }
        teacherMy("13800000001").findViewById(R.id.rl_enroll_info).performClick();
        return follow(main, Enroll_InfoActivity.class);
    }

    /** The row of the named person, once the list holds n rows. */
    private static View rowOf(Activity a, int n, String name) {
        ListView list = a.findViewById(R.id.content_view);
        // Each row call waits for n rows again, so a reload mid-search cannot shorten the list
        // under the loop.
        for (int i = 0; i < n; i++) {
            View row = row(list, n, i);
            if (text(row, R.id.tv_name).equals(name)) {
                return row;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** The student's own view of the sign-up state. */
    private String signupState(int student) {
        // Queries with Role=2, the student side, and returns that sign-up's Status.
        return attr(call("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserQuerySignup&Role=2&UserId="
                + students.get(student)), "item", "Status");
    }

    @Test
    public void teacherAcceptsOneRequestAndRefusesAnother() {
        Enroll_InfoActivity enroll = enrolments("张三", "李四");
        rowOf(enroll, 2, "张三").findViewById(R.id.ll_agree).performClick();
        assertEquals("操作成功", toast());
        rowOf(enroll, 2, "李四").findViewById(R.id.ll_disagree).performClick();
        assertEquals("操作成功", toast());
        rowOf(enroll, 2, "李四"); // the reload sent with the refusal is in
        // Status "1" marks the accepted request and "2" the refused one.
        assertEquals("1", signupState(0));
        assertEquals("2", signupState(1));
        // The 我的学生 tab lists only the accepted student.
        click(enroll, R.id.tv_my_teacher);
        rowOf(enroll, 1, "张三");
        click(enroll, R.id.tv_enrolling);
        View accepted = rowOf(enroll, 2, "张三");
        assertEquals("已同意", text(accepted, R.id.tv_disagree));
        assertEquals(View.GONE, accepted.findViewById(R.id.ll_agree).getVisibility());
        assertEquals("已拒绝", text(rowOf(enroll, 2, "李四"), R.id.tv_disagree));
        // performClick returns false when the view has no click listener, so the refuse button is
        // inert after acceptance and the status stays "1".
        assertFalse(accepted.findViewById(R.id.ll_disagree).performClick());
        assertEquals("1", signupState(0));
    }

    @Test
    public void enrolmentsPullThatFailsEndsWithAMessage() {
        Enroll_InfoActivity enroll = enrolments("张三");
        rowOf(enroll, 1, "张三");
        networkLost();
        pullFails(enroll, true);
        // A lost network ends the refresh with the network exception string; a refusing server
        // then fails load-more as well.
        assertEquals(enroll.getString(R.string.network_exception), toast());
        serverRefuses();
        pullFails(enroll, false);
    }

    /** Accepts the first request and opens the 我的学生 tab; returns the student's row. */
    private View myStudent(Enroll_InfoActivity enroll) {
        rowOf(enroll, 1, "张三").findViewById(R.id.ll_agree).performClick();
        assertEquals("操作成功", toast());
        // Waits for the list reloaded after acceptance before switching tabs.
        rowOf(enroll, 1, "张三"); // the reload sent with the acceptance is in
        click(enroll, R.id.tv_my_teacher);
        return rowOf(enroll, 1, "张三");
    }

    @Test
    public void teacherContactsAStudentOnceTheyAreFriends() {
        Enroll_InfoActivity enroll = enrolments("张三");
        View student = myStudent(enroll);
        assertEquals("联系学生", text(student, R.id.tv_call_student));
        student.findViewById(R.id.tv_call_student).performClick();
        // Contacting needs friendship first, so the first tap only shows a toast.
        assertEquals("须先加对方为好友", toast());
        // The student sends a friend request to the teacher (OneRole 2, OtherRole 1); the teacher
        // reads its RequestId and accepts it with Status=1.
        call("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=AddFriends&UserId=" + students.get(0) + "&OtherId=" + me
                + "&OneRole=2&OtherRole=1");
        String request = attr(call("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=AddedFriendsResultList&UserId=" + me),
                "item", "RequestId");
        call("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=AddedFriendsResultOperate&UserId=" + me
                + "&RequestId=" + request + "&Status=1");
        student.findViewById(R.id.tv_call_student).performClick();
        Intent[] next = new Intent[1];
        // The assignment inside the lambda stores the started intent, since the condition is all
        // waitFor sees.
        waitFor(() -> (next[0] = shadowOf(enroll).getNextStartedActivity()) != null);
        assertEquals(FriendListActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void teacherEvaluatesAStudent() {
        Enroll_InfoActivity enroll = enrolments("张三");
        View student = myStudent(enroll);
        student.findViewById(R.id.ll_assess).performClick();
        // Confirming with an empty comment fails; the second try types text and succeeds.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("评论失败", toast());
        student.findViewById(R.id.ll_assess).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) d.findViewById(R.id.et_nb)).setText("学习认真");
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("评论成功", toast());
        // The comment is stored against the student, read back with Role=2.
        assertEquals("学习认真", attr(call("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserQueryEvaluateInfo&Role=2&UserId="
                + students.get(0)), "item", "Comments"));
    }

    /** 我的 → 设置 → the row: the screen it opens. */
    private <T extends Activity> T settings(int rowId, Class<T> cls) {
        teacher("13800000001", "王老师", "80");
        teacherMy("13800000001").findViewById(R.id.rl_set).performClick();
        SetActivity set = follow(main, SetActivity.class);
        // Opens the chosen settings row; the caller gives the screen class it expects.
        click(set, rowId);
        return follow(set, cls);
    }

    @Test
    public void companyIntroductionShowsThePage() {
        CompanyIntroduceActivity intro = settings(R.id.rl_company_introduce, CompanyIntroduceActivity.class);
        WebView web = intro.findViewById(R.id.wv_company_in);
        assertEquals("http://www.edu-portal.example/html/about_us.html", shadowOf(web).getLastLoadedUrl());
        // The page loads with JavaScript on, and the server's copy of the page must be a full HTML
        // document.
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(call("html/about_us.html").contains("</html>"));
    }

    @Test
    public void aboutUsShowsTheVersion() {
        AboutUsActivity about = settings(R.id.rl_about_us, AboutUsActivity.class);
        // The version text is read from the window's decor view.
        assertEquals("1.0", text(about.getWindow().getDecorView(), R.id.tv_versions));
    }

    @Test
    public void feedbackIsSent() {
        FeedbackActivity feedback = settings(R.id.rl_feedback, FeedbackActivity.class);
        type(feedback, R.id.et_content, "希望增加物理课");
        type(feedback, R.id.et_email, "han.li+fb@example.cn");
        click(feedback, R.id.rl_right);
        assertEquals("意见提交成功", toast());
        assertTrue(feedback.isFinishing());
        // The address contains '+', which form decoding turns into a space unless escaped, so the
        // stored value checks that it arrives unchanged.
        assertEquals("han.li+fb@example.cn", server.feedback().get(0).get("Email"));
    }

    @Test
    public void feedbackChecksContentAndEmail() {
        FeedbackActivity feedback = settings(R.id.rl_feedback, FeedbackActivity.class);
        click(feedback, R.id.rl_right);
        assertEquals("意见反馈不能为空", toast());
        type(feedback, R.id.et_content, "希望增加物理课");
        click(feedback, R.id.rl_right);
        assertEquals("邮箱不能为空", toast());
        // An address without '@' is refused and the screen stays open.
        type(feedback, R.id.et_email, "wang.example.com");
        click(feedback, R.id.rl_right);
        assertEquals("邮箱输入有误", toast());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void helpOpensFromSettingsAndCloses() {
        HelpActivity help = settings(R.id.rl_help, HelpActivity.class);
        // The title is the second child of the bar that holds the back button.
        assertEquals("帮助", ((TextView) ((ViewGroup) help.findViewById(R.id.rl_left).getParent()).getChildAt(1)).getText());
        click(help, R.id.rl_left);
        assertTrue(help.isFinishing());
    }

    @Test
    public void showImageShowsThePictureAtItsUrl() throws IOException {
        // Asks for a licence id; the regex keeps the text between the last '">' and '</result>',
        // and (?s) lets .* span line breaks.
        String licence = call("AFU2012/PostFilesTS.aspx?DeviceToken=t&AppName=GXEducation").replaceAll("(?s).*\">([^<]+)</result>.*", "$1");
        // Goes straight to the local test server on its port, bypassing any proxy.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/AFU2012/PostFilesTS.aspx?LicenseID=" + licence).openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        // Hand-built multipart body with boundary b0: a part header, the JPEG bytes, then the
        // closing "--b0--".
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--b0\r\nContent-Disposition: form-data; name=\"f\"; filename=\"p.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(Files.readAllBytes(jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg")).toPath()));
            out.write("\r\n--b0--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The upload reply gives the stored file path in SFilePath.
        String path = attr(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), "item", "SFilePath");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowImage1Activity.class)
                .putExtra("url", "http://www.edu-portal.example/" + path);
        ShowImage1Activity show = Robolectric.buildActivity(ShowImage1Activity.class, intent).setup().get();
        ImageView photo = show.findViewById(R.id.photo);
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        // Width 40 matches the bitmap jpeg() writes, so the shown picture is the uploaded file.
        assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        // Tapping the picture closes the viewer.
        photo.performClick();
        assertTrue(show.isFinishing());
    }
}
