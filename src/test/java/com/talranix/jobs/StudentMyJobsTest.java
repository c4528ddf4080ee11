/*
 * Tests the student's profile editor, album upload, school and address pickers and real-name
 * verification through the real screens, standing in for the system gallery, crop and camera
 * screens. answer waits for the next activity a screen starts for a result and, when given data,
 * feeds it back as RESULT_OK; crop uses the same wait to find the output Uri the screen requested
 * and writes a JPEG there. picture makes small real JPEG files under the external storage picture
 * folder to stand in for gallery picks. Each test starts with myTab, which sets `me` and
 * `mainCtl`; `me` keys the server queries that confirm what was saved, and mainCtl lets a test
 * pause and resume the main screen so it reloads.
 */
package com.talranix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.talranix.AppTest;
import com.talranix.activity.MainActivity;
import com.talranix.activity.SearchPositionActivity;
import com.talranix.activity.ViewImgFragmentActivity01;
import com.talranix.application.MyApplication;
import com.talranix.camera.CameraActivity;
import com.talranix.education.R;
import com.talranix.my.activity.MyChooseSchoolActivity;
import com.talranix.my.student.activity.EditDataActivity;
import com.talranix.my.student.activity.RealNameIActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** The student's 我的 tab: profile, album, real name, study needs, enrolments, evaluations. */
public class StudentMyJobsTest extends AppTest {
    static final String CS = "AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=";

    @Before
    public void pauseFrames() {
        // EditData's grid re-lays itself out on every frame; frames then advance only with waitFor.
        ShadowChoreographer.setPaused(true);
    }

    String me;
    /**
     * Controller of the main screen from myTab; tests pause and resume it so the tab reloads saved
     * profile data.
     */
    org.robolectric.android.controller.ActivityController<MainActivity> mainCtl;

    /** Logs the student in and opens the 我的 tab; returns the main screen. */
    MainActivity myTab() {
        me = user("13900000001", "小明");
        login("13900000001");
        org.robolectric.shadows.ShadowToast.reset();
        // setup runs create, start, post-create, resume and visible, so the screen is interactive
        // once it returns.
        mainCtl = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainCtl.get();
        click(main, R.id.ll_my);
        waitFor(() -> text(main, R.id.tv_name).equals("小明"));
        return main;
    }

    static String text(Activity a, int id) {
        View v = a.findViewById(id);
        // A missing view reads as "" so waitFor conditions can poll before the screen has built
        // it.
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    /** Answers the next activity `from` started for a result with `data`, as that screen would. */
    static Intent answer(Activity from, Intent data) {
        // One-element array so the polling lambda can hand the found intent back.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
            next[0] = r == null ? null : r.intent;
            return r != null;
        });
        // With null data the request is only found and returned, so crop and the camera test can
        // read it and answer themselves.
        if (data != null) {
            shadowOf(from).receiveResult(next[0], Activity.RESULT_OK, data);
        }
        return next[0];
    }

    /** A small real JPEG picture in the device's picture folder. */
    static File picture(String name, int w, int h) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File f = new File(dir, name + ".jpg");
        // Needed when the name holds a slash: "my.photos/hand" makes DCIM/my.photos/hand.jpg,
        // whose parent dir.mkdirs does not create.
        f.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.setRGB(1, 1, 0xff0000);
        ImageIO.write(img, "jpg", f);
        return f;
    }

    /** Answers the crop screen `from` started: writes the cropped picture where it was asked to. */
    static void crop(Activity from) throws Exception {
        Intent req = answer(from, null);
        // The screen says where the cropped picture must go; writing elsewhere would leave that
        // file missing.
        Uri out = req.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // Writes a 64x64 JPEG to that path so the screen finds a readable picture when the result
        // arrives.
        ImageIO.write(img, "jpg", new File(out.getPath()));
        shadowOf(from).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
    }

    /** Taps row `label` of an adapter view, through the row view the adapter makes. */
    static void row(AdapterView<?> list, String key, String label) {
        waitFor(() -> find(list, key, label) >= 0);
        int i = find(list, key, label);
        View v = list.getAdapter().getView(i, null, list);
        // Rows with their own click listener get a plain click; other rows go through the list's
        // item click.
        if (v.hasOnClickListeners()) {
            v.performClick();
        } else {
            list.performItemClick(v, i, i);
        }
    }

    @SuppressWarnings("unchecked")
    static int find(AdapterView<?> list, String key, String label) {
        Adapter ad = list.getAdapter();
        for (int i = 0; ad != null && i < ad.getCount(); i++) {
            Object item = ad.getItem(i);
            // Maps are matched on one key, other items on their text; matching is by substring and
            // the first hit wins, so "南宁市" also matches "南宁市第三中学" if that row comes first.
            String s = item instanceof Map ? String.valueOf(((Map<String, Object>) item).get(key)) : String.valueOf(item);
            if (s.contains(label)) {
                return i;
            }
        }
        return -1;
    }

    String baseInfo() {
        // Reads the student's stored profile (Role=2) so tests can compare it with what was saved.
        return call(CS + "UserQueryBaseInfo&Role=2&UserId=" + me);
    }

    /** Opens the school picker from the profile editor and picks 南宁市 / 青秀区 / 南宁市第三中学. */
    static MyChooseSchoolActivity pickSchool(EditDataActivity edit) {
        click(edit, R.id.rl_school);
        MyChooseSchoolActivity school = follow(edit, MyChooseSchoolActivity.class);
        AdapterView<?> lv = school.findViewById(R.id.lv_letter_sub);
        // The picker narrows level by level: city, then district, then school, each row tapped
        // once its list holds it.
        row(lv, "Name", "南宁市");
        row(lv, "Name", "青秀区");
        row(lv, "Name", "南宁市第三中学");
        return school;
    }

    @Test
    public void editProfileWithSchoolAndAddress() {
        MainActivity main = myTab();
        click(main, R.id.rl_background_my_info);
        EditDataActivity edit = follow(main, EditDataActivity.class);
        waitFor(() -> text(edit, R.id.et_name).equals("小明"));
        type(edit, R.id.et_name, "王小明");
        click(edit, R.id.rb_woman);
        type(edit, R.id.et_age, "12");
        type(edit, R.id.et_sign, " 爱学习 ");

        MyChooseSchoolActivity school = pickSchool(edit);
        // The confirm button appears only once a school has been picked.
        assertEquals(View.VISIBLE, school.findViewById(R.id.rl_right).getVisibility());
        click(school, R.id.rl_right);
        back(edit, school);
        assertEquals("南宁市第三中学", text(edit, R.id.tv_school));

        click(edit, R.id.et_address);
        SearchPositionActivity search = follow(edit, SearchPositionActivity.class);
        AdapterView<?> places = search.findViewById(R.id.content_view);
        type(search, R.id.input_search, "火星");
        waitFor(() -> search.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // A keyword with no places ends with an empty list once the progress bar hides.
        assertEquals(0, places.getAdapter().getCount());
        type(search, R.id.input_search, "学"); // typed on before the first keyword's places arrive
        type(search, R.id.input_search, "学院路");
        waitFor(() -> places.getAdapter().getCount() > 0);
        long settled = System.currentTimeMillis() + 500; // both searches have answered
        waitFor(() -> System.currentTimeMillis() > settled);
        // Only the later keyword's single place is listed, although the earlier search also
        // answered.
        assertEquals(1, places.getAdapter().getCount());
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        back(edit, search);
        assertEquals("北京市海淀区学院路37号", text(edit, R.id.et_address));

        click(edit, R.id.rl_right);
        assertEquals("保存成功！", toast());
        back(main, edit);
        // Pausing and resuming the main screen makes the 我的 tab reload the profile.
        mainCtl.pause().resume();
        waitFor(() -> text(main, R.id.tv_name).equals("王小明"));
        // The signature was typed with spaces around it and comes back trimmed.
        assertEquals("爱学习", text(main, R.id.tv_qianming));
        String info = baseInfo();
        // Choosing rb_woman is stored as Sex "2".
        assertEquals("2", attr(info, "item", "Sex"));
        assertEquals("12", attr(info, "item", "Age"));
        assertEquals("南宁市第三中学", attr(info, "item", "School"));
        assertEquals("北京市海淀区学院路37号", attr(info, "item", "Address"));
        // The picked place also fills in the JingDu value stored with the address.
        assertEquals("116.3471", attr(info, "item", "JingDu"));

        // reopened, the profile shows what was saved
        click(main, R.id.iv_head_store);
        EditDataActivity again = follow(main, EditDataActivity.class);
        waitFor(() -> text(again, R.id.et_name).equals("王小明"));
        assertEquals("南宁市第三中学", text(again, R.id.tv_school));
        assertEquals("北京市海淀区学院路37号", text(again, R.id.et_address));
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.rb_woman)).isChecked());
    }

    /** The logged-in student's profile editor, opened from the My tab, with an address typed. */
    EditDataActivity editProfile() {
        MainActivity main = myTab();
        click(main, R.id.rl_right_arrows);
        EditDataActivity edit = follow(main, EditDataActivity.class);
        waitFor(() -> text(edit, R.id.et_name).equals("小明"));
        // An address is filled in because saving without one is refused; see
        // editProfileNeedsAnAddress.
        type(edit, R.id.et_address, "南宁市");
        return edit;
    }

    /** Picks a 300x300 gallery picture as the avatar and crops it. */
    static void galleryAvatar(EditDataActivity edit) throws Exception {
        click(edit, R.id.rl_head_store);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Runs the popup's listener for the item at index 1, the gallery choice, without showing
        // the menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        // The gallery answer carries a file Uri; the screen then starts a crop, which crop
        // answers.
        answer(edit, new Intent().setData(Uri.fromFile(picture("head", 300, 300))));
        crop(edit);
    }

    @Test
    public void avatarAndAlbumAreUploadedOnSave() throws Exception {
        EditDataActivity edit = editProfile();
        MainActivity main = mainCtl.get();
        galleryAvatar(edit);
        // The avatar view's tag holds the path of the cropped file the save will upload.
        String head = (String) edit.findViewById(R.id.iv_head_store).getTag();
        assertTrue(head, new File(head).exists());

        // album: two pictures from the gallery
        AdapterView<?> grid = edit.findViewById(R.id.gv_photo);
        // With an empty album the grid's only cell is the add cell at position 0.
        tap(grid, 0, R.id.iv_add_photo);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_xiangce).performClick();
        ArrayList<Map<String, Object>> picked = new ArrayList<>();
        for (String n : new String[] {"p1", "p2"}) {
            Map<String, Object> m = new HashMap<>();
            m.put("imagePath", picture(n, 800, 600).getPath());
            // Each pick carries the keys the album reads from the gallery screen: imagePath,
            // isCheck and isVideo.
            m.put("isCheck", true);
            m.put("isVideo", false);
            picked.add(m);
        }
        answer(edit, new Intent().putExtra("selectedList", picked));
        // Two pictures plus the add cell make 3 cells.
        assertEquals(3, grid.getAdapter().getCount());

        // album: a video from the camera screen
        tap(grid, 2, R.id.iv_add_photo);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_paizhao).performClick();
        CameraActivity camera = follow(edit, CameraActivity.class);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) camera.findViewById(R.id.camera_surfaceview)).getFakeSurfaceHolder();
        // Robolectric's fake holder reports no surface by itself, so each callback is told the
        // surface exists before recording starts.
        for (android.view.SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
        }
        // The first click starts recording a video and the second stops it.
        click(camera, R.id.camera_vedio);
        click(camera, R.id.camera_vedio);
        // Gives the file the camera screen recorded to some content before returning to the
        // editor.
        try (FileOutputStream out = new FileOutputStream(MyApplication.videoFileUri)) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        back(edit, camera);
        assertEquals(4, grid.getAdapter().getCount());

        // view the first picture
        tap(grid, 1, R.id.iv_photo);
        ViewImgFragmentActivity01 view = follow(edit, ViewImgFragmentActivity01.class);
        // The viewer shows the three album items, not the add cell.
        assertEquals(3, ((android.support.v4.view.ViewPager) view.findViewById(R.id.pp_view_img)).getAdapter().getCount());

        click(edit, R.id.rl_right);
        assertEquals("保存成功！", toast());
        String photos = call(CS + "UserQueryPhotoInfo&Role=2&UserId=" + me);
        // Counting "PhotoId=" by split: a reply holding it three times splits into 4 pieces, 4 - 1
        // = 3 stored items, the two pictures and the video.
        assertEquals(3, photos.split("PhotoId=").length - 1);
        String logo = attr(baseInfo(), "item", "Logo");
        // The avatar was uploaded and the profile stores its server path, which can then be
        // fetched.
        assertTrue(logo, logo.startsWith("upload/"));
        assertTrue(call(logo).length() > 0);

        // reopened: the server album; a tap on × deletes a photo on the server
        click(main, R.id.rl_background_my_info);
        EditDataActivity again = follow(main, EditDataActivity.class);
        AdapterView<?> grid2 = again.findViewById(R.id.gv_photo);
        // The reopened editor loads the album from the server: three items plus the add cell.
        waitFor(() -> grid2.getAdapter().getCount() == 4);
        tap(grid2, 0, R.id.iv_del_photo);
        // The cell goes at once on screen while the server delete may finish later, hence the wait
        // below.
        assertEquals(3, grid2.getAdapter().getCount());
        waitFor(() -> call(CS + "UserQueryPhotoInfo&Role=2&UserId=" + me).split("PhotoId=").length - 1 == 2);
    }

    static void tap(AdapterView<?> grid, int pos, int id) {
        grid.getAdapter().getView(pos, null, grid).findViewById(id).performClick();
    }

    @Test
    public void editProfileNeedsAnAddress() {
        MainActivity main = myTab();
        click(main, R.id.rl_background_my_info);
        EditDataActivity edit = follow(main, EditDataActivity.class);
        waitFor(() -> text(edit, R.id.et_name).equals("小明"));
        click(edit, R.id.rl_right);
        // With no address typed the save stops before any upload.
        assertEquals("常住地址必填", toast());
    }

    /** Fills a verification slot: gallery, then crop. */
    static void slot(Activity real, int slot, String name) throws Exception {
        click(real, slot);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_xiangce).performClick();
        Map<String, Object> m = new HashMap<>();
        m.put("imagePath", picture(name, 640, 400).getPath());
        // The picker answer holds exactly one picture for the slot.
        ArrayList<Map<String, Object>> picked = new ArrayList<>(Collections.singletonList(m));
        answer(real, new Intent().putExtra("selectedList", picked));
        crop(real);
    }

    @Test
    public void realNameVerificationIsSubmitted() throws Exception {
        MainActivity main = myTab();
        click(main, R.id.rl_real_name);
        RealNameIActivity real = follow(main, RealNameIActivity.class);
        type(real, R.id.et_name, "王小明");
        type(real, R.id.et_email, "xm@example.com");
        slot(real, R.id.rl_click_upload_01, "front");
        slot(real, R.id.rl_click_upload_02, "back");
        slot(real, R.id.rl_click_upload_03, "my.photos/hand");
        click(real, R.id.tv_submit);
        // A dialog is showing while the verification is sent.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("提交成功", toast());
        // A successful submit closes the real-name screen.
        assertTrue(real.isFinishing());
        assertEquals("1", attr(call(CS + "UserQueryAuthenticationInfo&UserId=" + me), "item", "RealnameAuthentication"));
        mainCtl.pause().resume();
        assertEquals("审核中", text(main, R.id.tv_auditing));
        click(main, R.id.rl_real_name);
        // While the review is pending, tapping real name shows a message instead of opening the
        // screen.
        assertEquals("认证正在审核中...", toast());
    }

    @Test
    public void realNameChecksNameEmailAndAllThreePhotos() throws Exception {
        MainActivity main = myTab();
        click(main, R.id.rl_real_name);
        RealNameIActivity real = follow(main, RealNameIActivity.class);
        click(real, R.id.tv_submit);
        // Checks run in order: name, then email format, then the three photos.
        assertEquals("请输入姓名", toast());
        type(real, R.id.et_name, "王小明");
        // An address with no dot in its domain is refused as malformed.
        type(real, R.id.et_email, "xm@example");
        click(real, R.id.tv_submit);
        assertEquals("邮箱格式输入错误", toast());
        type(real, R.id.et_email, "xm@example.com");
        slot(real, R.id.rl_click_upload_01, "a1");
        slot(real, R.id.rl_click_upload_02, "a2");
        click(real, R.id.tv_submit);
        assertEquals("图片上传不完整", toast());
        // the same slot picked again still leaves slot 3 empty
        slot(real, R.id.rl_click_upload_02, "a3");
        click(real, R.id.tv_submit);
        assertEquals("图片上传不完整", toast());
        // Neither refused submit reached the server: the status is not the "1" a successful submit
        // gives.
        assertEquals("2", attr(call(CS + "UserQueryAuthenticationInfo&UserId=" + me), "item", "RealnameAuthentication"));
    }

    @Test
    public void schoolConfirmHidesWhenAnUpperLevelIsChosenAgain() {
        MainActivity main = myTab();
        click(main, R.id.rl_background_my_info);
        EditDataActivity edit = follow(main, EditDataActivity.class);
        MyChooseSchoolActivity school = pickSchool(edit);
        AdapterView<?> lv = school.findViewById(R.id.lv_letter_sub);
        click(school, R.id.tv_city_qu);
        // Going back to district level drops the school choice and hides the confirm button.
        assertEquals(View.GONE, school.findViewById(R.id.rl_right).getVisibility());
        row(lv, "Name", "青秀区");
        row(lv, "Name", "南宁市第三中学");
        assertEquals(View.VISIBLE, school.findViewById(R.id.rl_right).getVisibility());
        click(school, R.id.tv_city);
        // Going back to city level hides it the same way.
        assertEquals(View.GONE, school.findViewById(R.id.rl_right).getVisibility());
    }

    @Test
    public void realNameCameraPhotoIsKeptWhenTheScreenWasRecreated() throws Exception {
        MainActivity main = myTab();
        click(main, R.id.rl_real_name);
        Intent[] start = new Intent[1];
        // Takes the intent the main screen used so the real-name screen can be built by hand and
        // later rebuilt with it.
        waitFor(() -> (start[0] = shadowOf(main).getNextStartedActivity()) != null);
        org.robolectric.android.controller.ActivityController<RealNameIActivity> c =
                org.robolectric.Robolectric.buildActivity(RealNameIActivity.class, start[0]).setup();
        // Marks external storage as mounted before the camera option is picked.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(c.get(), R.id.rl_click_upload_03);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_paizhao).performClick();
        Intent camera = answer(c.get(), null);
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) {
            camera = answer(c.get(), null); // the screens started before it
        }
        // The camera was told where to save; the shot is written to that path as a real JPEG.
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(shot.getPath())) {
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // the screen is recreated while the camera is in front, e.g. after a turn of the device
        android.os.Bundle saved = new android.os.Bundle();
        // Runs the lifecycle to destruction, saving state on the way, like a screen recreated
        // behind the camera.
        c.pause().stop().saveInstanceState(saved).destroy();
        RealNameIActivity real = org.robolectric.Robolectric.buildActivity(RealNameIActivity.class, start[0]).setup(saved).get();
        // The rebuilt screen never started the camera itself, so the result is handed straight to
        // onActivityResult with the request code the camera step uses.
        shadowOf(real).callOnActivityResult(3, Activity.RESULT_OK, new Intent());
        // If the rebuilt screen still knows the shot's path, it starts a crop for it, which is
        // answered like any other.
        crop(real);
        type(real, R.id.et_name, "王小明");
        type(real, R.id.et_email, "xm@example.com");
        slot(real, R.id.rl_click_upload_01, "front");
        slot(real, R.id.rl_click_upload_02, "back");
        click(real, R.id.tv_submit);
        // The submit succeeds, so the camera photo from before the rebuild fills slot 3.
        assertEquals("提交成功", toast());
    }

    @Test
    public void albumPictureThatCannotBeReadStopsTheSaveWithAMessage() throws Exception {
        EditDataActivity edit = editProfile();
        AdapterView<?> grid = edit.findViewById(R.id.gv_photo);
        tap(grid, 0, R.id.iv_add_photo);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_xiangce).performClick();
        File broken = picture("broken", 8, 8);
        // Overwrites the JPEG with three bytes so the file no longer holds a picture.
        java.nio.file.Files.write(broken.toPath(), new byte[] {1, 2, 3});
        Map<String, Object> m = new HashMap<>();
        m.put("imagePath", broken.getPath());
        m.put("isCheck", true);
        m.put("isVideo", false);
        answer(edit, new Intent().putExtra("selectedList", new ArrayList<>(Collections.singletonList(m))));
        // the device's decoder reads no picture from such a file
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        click(edit, R.id.rl_right);
        assertEquals("上传失败", toast());
        // No photo was stored, so the failed picture stopped the whole album save.
        assertEquals(null, attr(call(CS + "UserQueryPhotoInfo&Role=2&UserId=" + me), "item", "PhotoId"));
    }

    @Test
    public void saveThatCannotStartTheUploadClosesItsDialog() throws Exception {
        EditDataActivity edit = editProfile();
        // The avatar gives the save something to upload.
        galleryAvatar(edit);
        serverRefuses();
        click(edit, R.id.rl_right);
        // A refusing server ends the save with this message and closes the progress dialog.
        assertEquals("服务器异常", toast());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        networkLost();
        click(edit, R.id.rl_right);
        // With no network the save shows the app's data-exception message and again closes the
        // dialog.
        assertEquals(edit.getString(R.string.data_exception_zh), toast());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}
