/*
 * Runs the app from its launcher against the replacement server, with one teacher registered near
 * the device. It checks that the boot page finishes and that MainActivity's Home list shows that
 * teacher at a distance other than zero from the device's position.
 */
package com.talranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.talranix.activity.FirstActivity;
import com.talranix.activity.MainActivity;
import com.talranix.education.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTest {

    @Test
    public void bootPageOpensMainActivityWithTheHomeListAtTheDevicesPosition() throws Exception {
        String wang = teacher("13800000001", "王老师", "80");
        // These coordinates differ from the device's default fix (22.8150, 108.3300), so the
        // computed distance cannot show as 0.00km.
        call("AMAPI/GXJiaoYu_CommonService.aspx?BusinessType=UserSetBaseInfo&Role=1&UserId=" + wang
                + "&Name=" + enc("王老师") + "&JingDu=108.3456&WeiDu=22.8089");
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        AppStart.device();
        MainActivity main = follow(first, MainActivity.class);
        ListView list = main.findViewById(R.id.content_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertTrue(first.isFinishing());
        // Header and footer views are subtracted, so exactly one data row, the teacher, is left.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        TextView km = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_km);
        // The row at the first index after the headers is the teacher's row.
        assertNotEquals("0.00km", km.getText().toString());
    }
}
