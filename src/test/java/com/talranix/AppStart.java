package com.talranix;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talranix.activity.FirstActivity;
import com.talranix.activity.MainActivity;
import com.talranix.education.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start as its users run it here (README): the replacement server, then the launcher
 * FirstActivity, which opens MainActivity; prints what its Home tab shows. Not part of the test run:
 * `mvn -B test -Dtest=AppStart`.
 */
public class AppStart extends AppTest {

    @Test
    public void start() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        MainActivity main = follow(first, MainActivity.class);
        ListView list = main.findViewById(R.id.content_view);
        waitFor(() -> list.getAdapter() != null);
        shadowIdle();
        StringBuilder out = new StringBuilder("\n== MainActivity, Home tab ==\n");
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
        while (System.currentTimeMillis() < end) {
            waitFor(() -> true);
        }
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
