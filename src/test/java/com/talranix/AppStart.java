package com.talranix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talranix.activity.FirstActivity;
import com.talranix.activity.MainActivity;
import com.talranix.application.MyApplication;
import com.talranix.education.R;
import com.talranix.service.MyService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start as its users run it here (README): the replacement server, then the launcher
 * FirstActivity, which opens MainActivity; prints what its Home tab shows. Not part of the test run:
 * `mvn -B test -Dtest=AppStart`.
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        device();
        MainActivity main = follow(first, MainActivity.class);
        ListView list = main.findViewById(R.id.content_view);
        waitFor(() -> list.getAdapter() != null);
        shadowIdle();
        StringBuilder out = new StringBuilder("\n== MainActivity, Home tab, at " + MyApplication.mLatLonPoint.getLatitude()
                + ", " + MyApplication.mLatLonPoint.getLongitude() + " ==\n");
        texts(main.findViewById(R.id.tv_location).getRootView(), out, list);
        out.append("== Home list: ").append(list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount()).append(" rows from the replacement server ==\n");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getAdapter().getView(i, null, list), row, null);
            out.append("- ").append(row.toString().trim().replace('\n', ' ')).append('\n');
        }
        System.out.println(out);
    }

    private static void shadowIdle() {
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /**
     * The host's part, as a device gives it to the installed app: the manifest's permissions
     * granted at install time, the service FirstActivity started run, and a GPS fix every second
     * at -Dlat/-Dlon (default 22.8150, 108.3300); returns once the service holds the position, as
     * the boot page's wait gives a device.
     */
    static void device() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildService(MyService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        double lat = Double.parseDouble(System.getProperty("lat", "22.8150"));
        double lon = Double.parseDouble(System.getProperty("lon", "108.3300"));
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                fix(gps, lat, lon);
                main.postDelayed(this, 1000);
            }
        });
        waitFor(() -> MyApplication.mLatLonPoint != null);
    }

    /** The GPS provider gives one fix at the position, as a receiver with 8 satellites does. */
    public static void fix(LocationManager gps, double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        extras.putInt("satellites", 8);
        fix.setExtras(extras);
        shadowOf(gps).simulateLocation(fix);
    }

    private static void texts(View v, StringBuilder out, View skip) {
        if (v == skip || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out, skip);
            }
        }
    }
}
