/*
 * Pages through the caller's attachments after dropping the add placeholder. init copies the
 * remaining entries into pages and turns the caller's index into a page index. setViewData then
 * attaches a pager adapter and jumps to that page. Each page is a video or image fragment that
 * gets the entry's path as its "uri" argument.
 */
package com.talranix.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.education.R;
import com.talranix.fragment.ViewImgFragment01;
import com.talranix.fragment.ViewVideoFragment;
import com.talranix.widget.PhotoviewPager;

import java.util.ArrayList;
import java.util.Map;

/**
 * Pages through the images and videos of "selectedList" (maps with "imagePath", a String or a
 * File, and "isVideo"), starting at index "current". The add placeholder ("isAdd") gets no page.
 * Closing returns RESULT_CANCELED.
 */
public class ViewImgFragmentActivity01 extends MyBaseFragmentActivity {

    private View view_status_bar, view_navigation_bar;
    private PhotoviewPager pp_view_img;
    private final ArrayList<Map<String, Object>> pages = new ArrayList<Map<String, Object>>();
    private int currentPage;

    @SuppressWarnings("unchecked")
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.fragmentactivity_view_img01);
        // The extra is required: the loop below iterates it without a null check.
        ArrayList<Map<String, Object>> selectedList = (ArrayList<Map<String, Object>>) getIntent()
                .getSerializableExtra("selectedList");
        // This index counts the placeholder, unlike the page indexes.
        int current = getIntent().getIntExtra("current", 0);
        for (int i = 0; i < selectedList.size(); i++) {
            Map<String, Object> map = selectedList.get(i);
            if (getParse().parseBool(map.get("isAdd"))) {
                continue;
            }
            // Example: [isAdd, A, B] with current 2 gives pages [A, B] and currentPage 1. If
            // current points at the placeholder or lies outside the list, the pager starts at page
            // 0.
            if (i == current) {
                currentPage = pages.size();
            }
            pages.add(map);
        }
    }

    @Override
    protected void initView() {
        view_status_bar = findViewById(R.id.view_status_bar);
        view_navigation_bar = findViewById(R.id.view_navigation_bar);
        pp_view_img = (PhotoviewPager) findViewById(R.id.pp_view_img);
    }

    @Override
    protected View getStatusBarView() {
        return view_status_bar;
    }

    @Override
    protected View getBottomView() {
        return view_navigation_bar;
    }

    @Override
    protected void setViewData() {
        // Fragments are created on demand per position, and this adapter keeps the state of pages
        // that scroll out of view.
        pp_view_img.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Map<String, Object> map = pages.get(position);
                // The isVideo flag alone decides which fragment type shows the entry.
                Fragment fragment = getParse().parseBool(map.get("isVideo"))
                        ? new ViewVideoFragment() : new ViewImgFragment01();
                Bundle bd = new Bundle();
                // String.valueOf turns a File into its path text and leaves a String as it is. A
                // missing path becomes "null".
                bd.putString("uri", String.valueOf(map.get("imagePath")));
                fragment.setArguments(bd);
                return fragment;
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        // This must come after setAdapter, since the pager has no pages before it.
        pp_view_img.setCurrentItem(currentPage);
    }

    /**
     * This screen has no click handling, loading or messages, so these hooks stay empty.
     */
    @Override
    protected void initEvent() {

    }

    @Override
    protected void getData() {

    }

    @Override
    protected void handlerMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected boolean isUserMapNull() {
        return false;
    }

    @Override
    protected boolean isToken() {
        return true;
    }
}
