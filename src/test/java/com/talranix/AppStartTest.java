package com.talranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.talranix.activity.FirstActivity;
import com.talranix.activity.MainActivity;
import com.talranix.education.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTest {

    @Test
    public void bootPageOpensMainActivityWithTheHomeList() {
        teacher("13800000001", "王老师", "80");
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        MainActivity main = follow(first, MainActivity.class);
        ListView list = main.findViewById(R.id.content_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertTrue(first.isFinishing());
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
