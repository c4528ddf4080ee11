/*
 * Drives the home tab end to end under Robolectric: each test seeds users and courses through
 * server calls inherited from AppTest, opens MainActivity through main(), then clicks, pulls or
 * types and polls with waitFor until the home list's row names match. The static helpers find the
 * visible list, read row names from its adapter's Map items and fake touch and key input, so other
 * classes in the package can share them. setUpDevice runs before each test to fix the stored city
 * and coordinates and to make frames come with time. The nearby-map tests reach the screen's
 * location client and the map's info window listener by reflection.
 */
package com.talranix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.talranix.AppStart;
import com.talranix.AppTest;
import com.talranix.activity.LoginActivity;
import com.talranix.activity.MainActivity;
import com.talranix.adapter.HomeStudentAdapter;
import com.talranix.adapter.HomeTeacherAdapter;
import com.talranix.application.MyApplication;
import com.talranix.education.R;
import com.talranix.home.activity.Home_area_locationActivity;
import com.talranix.home.activity.Home_nearby_mapActivity;
import com.talranix.home.activity.Home_searchActivity;
import com.talranix.home.activity.Home_teacher_infoActivity;
import com.talranix.my.student.activity.RealNameIActivity;
import com.talranix.my.teacher.activity.Teacher_zige_iden_Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The Home tab's jobs: browse, filters, sort, role switch, search, city, nearby map. */
public class HomeJobsTest extends AppTest {

    /** Where the device is, as the location service would have stored it. */
    @Before
    public void device() {
        // Delegates to the static method so the same device state can be set from outside this
        // class's @Before.
        setUpDevice();
    }

    static void setUpDevice() {
        // These are static fields on MyApplication and persist across tests in the same JVM, so
        // setting them before every test keeps city- and distance-dependent checks, such as the
        // 0.45km row, stable.
        MyApplication.mLocationCity = "南宁市";
        MyApplication.mLatLonPoint = new LatLonPoint(22.817, 108.367);
        // Frames come with the passing of time, as on a device: the profile pages ask for a new
        // layout before every draw, which with frames on demand would never end.
        ShadowChoreographer.setPaused(true);
        // With the choreographer paused, frames are posted only as looper time advances by this
        // delay, so idleFor in pull and idle yields roughly one frame per 16 ms.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    // ---- helpers, also used by ProfileJobsTest

    /** Opens the main screen and waits for its home list to show at least one row. */
    static MainActivity main() {
        // setup() runs create, start, resume and the first layout; the rows arrive asynchronously,
        // hence the wait for at least one name.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !names(list(main)).isEmpty());
        // Starts queued during launch are discarded, so a later getNextStartedActivity sees only
        // the screen the test itself triggers.
        drain();
        return main;
    }

    /** Forgets the screens started so far (the login's return to home, for example). */
    static void drain() {
        // Each call pops one recorded intent and returns null once the queue is empty, so the
        // empty loop body clears it.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    static ListView list(Activity a) {
        // Searches the decor view instead of calling findViewById, which could return a match
        // inside a hidden tab; the result is null when no visible view has the id.
        return (ListView) shown(a.getWindow().getDecorView(), R.id.content_view);
    }

    /** The shown view with the id (screens with hidden tabs hold several). */
    static View shown(View v, int id) {
        // isShown needs the view and all its ancestors to be visible, so the first on-screen match
        // in depth-first order wins; hidden subtrees are still walked, but their views fail this
        // check.
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The "Name" of each row a list shows. */
    static List<String> names(ListView lv) {
        List<String> out = new ArrayList<>();
        // A null list or adapter gives an empty result, so waitFor predicates can run before the
        // list exists; non-Map items are skipped, and a missing Name becomes the string "null".
        if (lv != null && lv.getAdapter() != null) {
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                Object item = lv.getAdapter().getItem(i);
                if (item instanceof Map) {
                    out.add(String.valueOf(((Map<?, ?>) item).get("Name")));
                }
            }
        }
        return out;
    }

    /** The view of a row (not counting headers), as the list would show it. */
    static View row(ListView lv, int i) {
        // Header rows come first in the adapter, so the index is shifted past them; a null convert
        // view makes the adapter build a fresh row.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
    }

    static void tapItem(Activity a, int listId, int position) {
        AdapterView<?> av = a.findViewById(listId);
        // Waits until the adapter holds more than position items; the click carries no view and id
        // 0, only the position.
        waitFor(() -> av.getAdapter() != null && av.getAdapter().getCount() > position);
        av.performItemClick(null, position, 0);
    }

    static String text(View root, int id) {
        // Throws if no view has the id or it is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void expectContains(ListView lv, String name) {
        waitFor(() -> names(lv).contains(name));
    }

    static void expect(ListView lv, String... names) {
        // Compares the whole ordered list, so an extra row or a different order keeps the wait
        // going.
        waitFor(() -> names(lv).equals(Arrays.asList(names)));
    }

    /** A user with a course of the role: grade, subject, price, on-site flag. */
    String course(String id, String role, String grade, String subject, String price, String shangMen) {
        // Only the description is URL-encoded, so grade, subject, price and flag are passed as
        // plain codes.
        return call("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserAddCourse&Role=" + role + "&UserId=" + id
                + "&EducationLevel=" + grade + "&Subject=" + subject + "&Price=" + price + "&ShangMen=" + shangMen
                + "&DetailsDesc=" + enc("耐心讲解"));
    }

    String base(String id, String name, String sex, String age, String school, String lon, String lat) {
        // Only the name is encoded; empty lon and lat leave the user without a position, which the
        // nearest-first sort in sortOrdersTheList lists last.
        return call("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserSetBaseInfo&Role=1&UserId=" + id
                + "&Name=" + enc(name) + "&Sex=" + sex + "&Age=" + age + "&School=" + school
                + "&JingDu=" + lon + "&WeiDu=" + lat);
    }

    /** 王老师 (80, 初一 数学, man of 30), 李老师 (120, 初一 数学 and 一年级 语文 on site, woman of 45,
     *  南宁三中), 张老师 (50, 高一 物理, man of 25, no qualification). */
    String[] threeTeachers() {
        String wang = teacher("13800000001", "王老师", "80");
        base(wang, "王老师", "1", "30", "", "108.37", "22.82");
        String li = teacher("13800000002", "李老师", "120");
        base(li, "李老师", "2", "45", "45010301", "108.40", "22.85");
        // A second course for the second teacher, marked on site; this is the one the on-site
        // filter keeps.
        course(li, "1", "11", "1", "150", "1");
        // Created with user rather than teacher, so this one has only the course added below, and
        // the qualification filter later drops it.
        String zhang = user("13800000003", "张老师");
        base(zhang, "张老师", "1", "25", "", "", "");
        course(zhang, "1", "31", "4", "50", "0");
        return new String[] {wang, li, zhang};
    }

    // ---- jobs

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void browseListsTeachersWithTheirRowAndPullReloads() {
        String wang = teacher("13800000001", "王老师", "80");
        base(wang, "王老师", "1", "30", "", "108.37", "22.82");
        MainActivity main = main();
        ListView lv = list(main);
        assertTrue(lv.getAdapter() instanceof HomeTeacherAdapter);
        View row = row(lv, 0);
        assertEquals("王老师", text(row, R.id.tv_name));
        assertEquals("80", text(row, R.id.tv_price));
        assertEquals("数学", text(row, R.id.tv_subject));
        // Device at 22.817, 108.367 and teacher at 22.82, 108.37: 0.003° of latitude is about 0.33
        // km and 0.003° of longitude at this latitude about 0.31 km, giving about 0.45 km.
        assertEquals("0.45km", text(row, R.id.tv_km));

        // Added after the list loaded, so it shows up only once the pull-to-refresh reloads from
        // the server.
        teacher("13800000002", "李老师", "120");
        pull(main, 3000);
        expect(lv, "王老师", "李老师");
        // Pulling up loads the next page; with only two teachers the footer still reports success
        // and the list keeps both rows without duplicates.
        pull(main, -3000);
        View foot = shown(main.getWindow().getDecorView(), R.id.refresh_view);
        waitFor(() -> text(foot, R.id.loadstate_tv).equals(main.getString(R.string.load_succeed)));
        expect(lv, "王老师", "李老师");
    }

    /** Drags the home list down (dy > 0, refresh) or up (load more) by dy pixels. */
    static void pull(Activity a, int dy) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list is drawn and settled
        View layout = shown(a.getWindow().getDecorView(), R.id.refresh_view);
        // All events share the down time t and advance by one millisecond, so the layout sees one
        // continuous drag.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        // Ten evenly spaced moves: with dy 3000 the pointer goes 800, 1100, … 3500, crossing the
        // layout's thresholds in steps rather than in one jump.
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, 500 + dy * i / 10f, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 100, 500 + dy, 0));
    }

    @Test
    public void pullWhileTheServerRefusesShowsFailure() {
        teacher("13800000001", "王老师", "80");
        MainActivity main = main();
        View layout = shown(main.getWindow().getDecorView(), R.id.refresh_view);
        // Set after the first load, so the initial list succeeds and only the two pulls fail;
        // refresh and load-more report failure in separate views.
        serverRefuses();
        pull(main, 3000);
        waitFor(() -> text(layout, R.id.state_tv).equals(main.getString(R.string.refresh_fail)));
        pull(main, -3000);
        waitFor(() -> text(layout, R.id.loadstate_tv).equals(main.getString(R.string.load_fail)));
    }

    @Test
    public void filtersNarrowTheList() {
        threeTeachers();
        // course: level 小学 (already chosen) -> grade 一年级 -> subject 语文
        MainActivity main = main();
        ListView lv = list(main);
        click(main, R.id.rl_course_classify);
        // The right menu is checked for exactly five entries before one is picked.
        tapItem(main, R.id.lv_left, 0);
        waitFor(() -> ((ListView) main.findViewById(R.id.lv_right)).getAdapter() != null
                && ((ListView) main.findViewById(R.id.lv_right)).getAdapter().getCount() == 5);
        tapItem(main, R.id.lv_right, 1);
        expect(lv, "李老师");

        // area 青秀区 -> school 南宁市第三中学
        MainActivity main2 = main();
        ListView lv2 = list(main2);
        click(main2, R.id.rl_school_choose);
        tapItem(main2, R.id.lv_area, 2);
        // The school list loads after the area tap, hence the wait on its names before tapping.
        waitFor(() -> names((ListView) main2.findViewById(R.id.lv_school)).contains("南宁市第三中学"));
        tapItem(main2, R.id.lv_school, 1);
        expect(lv2, "李老师");

        // 筛选: sex and age, then on-site, then qualification; applied on the bottom background
        MainActivity main3 = main();
        ListView lv3 = list(main3);
        click(main3, R.id.rl_choose);
        click(main3, R.id.rl_sex_man);
        click(main3, R.id.rl_age_20_30);
        click(main3, R.id.ll_choose_bottom_bg);
        // Man aged 20 to 30 keeps only the man of 25, so the man of 30 falls outside the 20–30
        // bracket.
        expect(lv3, "张老师");
        click(main3, R.id.rl_choose);
        // Clicking the same sex and age choices again clears them: with only on-site left, the
        // woman of 45 is listed.
        click(main3, R.id.rl_sex_man);
        click(main3, R.id.rl_age_20_30);
        click(main3, R.id.ll_shangmen);
        click(main3, R.id.ll_choose_bottom_bg);
        expect(lv3, "李老师");
        click(main3, R.id.rl_choose);
        click(main3, R.id.ll_shangmen);
        click(main3, R.id.ll_zizhi);
        click(main3, R.id.ll_choose_bottom_bg);
        expect(lv3, "王老师", "李老师");
    }

    @Test
    public void sortOrdersTheList() {
        String[] t = threeTeachers();
        String fan = user("13900000009", "家长");
        // An evaluation of the third teacher, which puts that teacher first in the credit sort
        // while the other two keep their order.
        call("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserSubmitEvaluateInfo&Role=1&UserId=" + fan
                + "&OtherId=" + t[2] + "&Comments=" + enc("很好"));
        MainActivity main = main();
        ListView lv = list(main);
        // Each pair is a sort option and the full expected order; ll_price_down expects prices 50,
        // 80, 120 and ll_price_up the reverse, and nearest first lists the teacher without a
        // position last.
        Object[][] sorts = {
            {R.id.ll_price_down, new String[] {"张老师", "王老师", "李老师"}},
            {R.id.ll_price_up, new String[] {"李老师", "王老师", "张老师"}},
            {R.id.ll_address_near, new String[] {"王老师", "李老师", "张老师"}},
            {R.id.ll_xinyong, new String[] {"张老师", "王老师", "李老师"}},
            {R.id.ll_all, new String[] {"王老师", "李老师", "张老师"}},
        };
        for (Object[] s : sorts) {
            // The sort menu is reopened before every option.
            click(main, R.id.rl_zhineng_sort);
            click(main, (Integer) s[0]);
            expect(lv, (String[]) s[1]);
        }
    }

    @Test
    public void teachModeNeedsLoginAndCertification() {
        teacher("13800000001", "王老师", "80");
        MainActivity main = main();
        click(main, R.id.tv_need_teach);
        // Without a login the tap gives a toast and opens the login screen.
        assertEquals("请先登录", toast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        user("13900000001", "新用户");
        login("13900000001");
        main = main();
        // Waits for the status the login fetch writes, so the tap below sees this user's state and
        // not a stale one.
        waitFor(() -> MyApplication.realnameA.equals("2"));
        click(main, R.id.tv_need_teach);
        assertEquals("实名认证未通过", toast());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RealNameIActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isHome", false));

        String real = user("13900000002", "实名用户");
        // Submitting real-name photos gets this user past the first check, so the next refusal
        // comes from the missing teaching qualification.
        call("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserSubmitRealnameAuthentication&UserId=" + real
                + "&Name=" + enc("实名") + "&Logo1=a.jpg&Logo2=b.jpg&Logo3=c.jpg");
        login("13900000002");
        main = main();
        teach(main);
        assertEquals("资质认证未通过", toast());
        assertEquals(Teacher_zige_iden_Activity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // isTeach is a static flag that stays false when a check fails.
        assertTrue(!MyApplication.isTeach);
    }

    @Test
    public void teachModeListsStudentsAndStudyModeTeachersAgain() {
        String me = teacher("13800000001", "王老师", "80");
        String pupil = user("13900000001", "小明");
        // A student-role entry from the pupil, which teach mode lists.
        course(pupil, "2", "21", "2", "", "1");
        login("13800000001");
        MainActivity main = main();
        ListView lv = list(main);
        teach(main);
        expect(lv, "小明");
        assertTrue(MyApplication.isTeach);
        assertTrue(lv.getAdapter() instanceof HomeStudentAdapter);
        click(main, R.id.tv_need_study);
        expect(lv, "王老师");
        assertTrue(!MyApplication.isTeach);
        // The item's TeacherId shows the study list is built from teacher records again, not from
        // the earlier student rows.
        assertEquals(me, ((Map<?, ?>) lv.getAdapter().getItem(lv.getHeaderViewsCount())).get("TeacherId"));
    }

    @Test
    public void teachModeSwitchesWhenTheLevelMenuFailedToLoad() {
        teacher("13800000001", "王老师", "80");
        String pupil = user("13900000001", "小明");
        course(pupil, "2", "21", "2", "", "1");
        // Offline before the screen is built, so its startup loads fail.
        networkLost();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the list, the level menu and the city list each report the lost network
        waitFor(() -> ShadowToast.shownToastCount() >= 3);
        networkBack();
        ShadowToast.reset();
        login("13800000001");
        // Waits for the status the login writes before tapping, so the switch uses this teacher's
        // state.
        waitFor(() -> MyApplication.realnameA.equals("1"));
        click(main, R.id.tv_need_teach);
        assertTrue(MyApplication.isTeach);
        expect(list(main), "小明");
    }

    @Test
    public void searchFindsByKeywordAndSaysWhenNothingMatches() {
        threeTeachers();
        MainActivity main = main();
        click(main, R.id.rl_search);
        Home_searchActivity search = follow(main, Home_searchActivity.class);
        ListView lv = search.findViewById(R.id.content_view);
        enter(search, "物理");
        expect(lv, "张老师");
        enter(search, "钢琴");
        // A search with no match reports through a toast and leaves the list empty.
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        assertTrue(names(lv).isEmpty());
        enter(search, "物理");
        expect(lv, "张老师");
        // Exactly one toast in all: the repeated successful search adds none.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** Types the key into the search box and presses Enter (key down and up). */
    static void enter(Home_searchActivity search, String key) {
        TextView et = search.findViewById(R.id.et_search);
        et.setText(key);
        et.requestFocus();
        shadowOf(search).setCurrentFocus(et);
        // Down and up are both sent, so a listener keyed to either action sees a full Enter press.
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void cityPickerReloadsTheAreasAndDropsTheOldSchool() {
        threeTeachers();
        MainActivity main = main();
        ListView lv = list(main);
        click(main, R.id.rl_school_choose);
        tapItem(main, R.id.lv_area, 2);
        waitFor(() -> names((ListView) main.findViewById(R.id.lv_school)).contains("南宁市第三中学"));
        tapItem(main, R.id.lv_school, 1);
        expect(lv, "李老师");

        // rl_left opens the city picker for a result.
        click(main, R.id.rl_left);
        Home_area_locationActivity picker = follow(main, Home_area_locationActivity.class);
        assertEquals("南宁市", text(picker.getWindow().getDecorView(), R.id.tv_location_city));
        ListView cities = picker.findViewById(R.id.lv_letter_sub);
        waitFor(() -> names(cities).contains("北京市"));
        // The row view itself is clicked, so the row's own handler picks the city and finishes the
        // picker.
        row(cities, names(cities).indexOf("北京市")).performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("110100", result.getStringExtra("cityId"));
        // Robolectric only records the result; the request intent is peeked and the result is fed
        // back to the main screen by hand.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, shadowOf(picker).getResultCode(), result);
        assertEquals("北京市", text(main.getWindow().getDecorView(), R.id.tv_location));
        ListView areas = main.findViewById(R.id.lv_area);
        // The new city's areas replace the old ones, starting with the all entry.
        waitFor(() -> names(areas).equals(Arrays.asList("全部", "东城区", "西城区", "朝阳区", "海淀区")));

        click(main, R.id.rl_zhineng_sort);
        // Choosing the default sort reloads the list; the old city's school filter no longer
        // applies, so all three teachers return.
        click(main, R.id.ll_all);
        expect(lv, "王老师", "李老师", "张老师");
    }

    @Test
    public void nearbyMapShowsPeopleAroundAndOpensOne() {
        String wang = teacher("13800000001", "王老师", "80");
        base(wang, "王老师", "1", "30", "", "108.372", "22.815");
        MainActivity main = main();
        click(main, R.id.rl_right);
        Home_nearby_mapActivity nearby = follow(main, Home_nearby_mapActivity.class);
        assertEquals(nearby.getString(R.string.nearby_teacher_zh), text(nearby.getWindow().getDecorView(), R.id.tv_title));
        AMap map = ((MapView) nearby.findViewById(R.id.mapview)).getMap();
        LocationManager lm = (LocationManager) nearby.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A 30 s real-time bound; each pass feeds a GPS fix and advances the looper until at least
        // two markers are on screen.
        long end = System.currentTimeMillis() + 30000;
        while (map.getMapScreenMarkers().size() < 2 && System.currentTimeMillis() < end) {
            AppStart.fix(lm, 22.8170, 108.3669);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            try {
                // The short real sleep lets work on other threads move on between looper runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Markers carry the user id as their object; if several match, the last one is kept.
        Marker teacher = null;
        for (Marker m : map.getMapScreenMarkers()) {
            if (wang.equals(m.getObject())) {
                teacher = m;
            }
        }
        assertEquals("王老师", teacher.getTitle());
        // Calls the listener the screen registered, as a tap on the marker's info window would.
        infoWindowListener(map).onInfoWindowClick(teacher);
        Home_teacher_infoActivity page = follow(nearby, Home_teacher_infoActivity.class);
        // The teacher page receives the whole row as a serializable Map.
        assertEquals(wang, ((Map<?, ?>) page.getIntent().getSerializableExtra("teacherInfo")).get("TeacherId"));
    }

    /** Opens the nearby map from the home screen; returns its controller. */
    static ActivityController<Home_nearby_mapActivity> nearby(MainActivity main) {
        click(main, R.id.rl_right);
        // Robolectric only records the start, so the screen is built from that intent and set up
        // here.
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(Home_nearby_mapActivity.class, next).setup();
    }

    /** The screen's location client. */
    static AMapLocationClient locationClient(Home_nearby_mapActivity nearby) {
        try {
            // Reads a private field by name; if the field is absent, this ends in a
            // RuntimeException.
            Field f = Home_nearby_mapActivity.class.getDeclaredField("mLocationClient");
            f.setAccessible(true);
            return (AMapLocationClient) f.get(nearby);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper for about the given real time. */
    static void idle(long millis) {
        // idleFor alone advances fake time at once; this loop also lets real time pass for threads
        // outside the looper, at least 20 ms of real time per 100 ms of looper time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void nearbyMapWithTheServerRefusingShowsOnlyTheOwnPosition() {
        teacher("13800000001", "王老师", "80");
        MainActivity main = main();
        Home_nearby_mapActivity nearby = nearby(main).get();
        AMap map = ((MapView) nearby.findViewById(R.id.mapview)).getMap();
        LocationManager lm = (LocationManager) nearby.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Refusal starts after the screen opened, so location starts normally and only the nearby
        // query fails.
        serverRefuses();
        long end = System.currentTimeMillis() + 30000;
        while (map.getMapScreenMarkers().isEmpty() && System.currentTimeMillis() < end) {
            AppStart.fix(lm, 22.8170, 108.3669);
            idle(1000);
        }
        // The refused nearby reply still has to arrive and be handled before the markers are read.
        idle(2000); // the refused Nearby reply arrives
        List<Object> shown = new ArrayList<>();
        for (Marker m : map.getMapScreenMarkers()) {
            if (m.getObject() != null) { // not the map's own location dot
                shown.add(m.getObject());
            }
        }
        // Only the own-position marker, tagged with the string mySelf, is left.
        assertEquals(Arrays.asList("mySelf"), shown);
    }

    @Test
    public void nearbyMapWithoutALocationPermissionAddsNoMarker() {
        teacher("13800000001", "王老师", "80");
        MainActivity main = main();
        // Permissions are denied before the map screen is built, so its location request fails.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Home_nearby_mapActivity nearby = nearby(main).get();
        AMap map = ((MapView) nearby.findViewById(R.id.mapview)).getMap();
        AMapLocation[] failed = new AMapLocation[1];
        // Captures the location result through a listener set on the screen's client.
        locationClient(nearby).setLocationListener(l -> failed[0] = l);
        waitFor(() -> failed[0] != null);
        // Extra time for any marker the screen might still add.
        idle(500);
        assertTrue(failed[0].getErrorCode() != 0);
        assertTrue(map.getMapScreenMarkers().isEmpty());
    }

    @Test
    public void closingTheNearbyMapStopsLocating() {
        teacher("13800000001", "王老师", "80");
        MainActivity main = main();
        ActivityController<Home_nearby_mapActivity> screen = nearby(main);
        AMapLocationClient client = locationClient(screen.get());
        idle(1000);
        assertTrue(client.isStarted());
        // Runs the full teardown; the client is checked only after a short idle.
        screen.pause().stop().destroy();
        idle(500);
        assertTrue(!client.isStarted());
    }

    /** The listener the screen gave the map (the map has no getter; the SDK keeps it in its view). */
    static AMap.OnInfoWindowClickListener infoWindowListener(AMap map) {
        try {
            // Starts at the map and, in each class up its hierarchy, returns the first field of
            // the listener type, even if it is null; otherwise it moves into the object held by an
            // IAMap-typed field. If neither is found, o becomes null and the next getClass throws
            // NullPointerException.
            for (Object o = map; ; ) {
                Object next = null;
                for (Class<?> c = o.getClass(); c != null && next == null; c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        f.setAccessible(true);
                        if (f.getType() == AMap.OnInfoWindowClickListener.class) {
                            return (AMap.OnInfoWindowClickListener) f.get(o);
                        }
                        // Compared by name because the interface is not imported; if a class has
                        // several such fields, the last one is followed.
                        if (f.getType().getName().equals("com.amap.api.interfaces.IAMap")) {
                            next = f.get(o);
                        }
                    }
                }
                o = next;
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
