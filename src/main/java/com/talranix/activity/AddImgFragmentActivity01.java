/*
 * Lets the user tick device images for a list that already holds other attachments, keeping the
 * total under maxImg. init splits the caller's list into a count of fixed entries and the ticked
 * local paths. getData reads the device image paths off the UI thread, and handlerMessage fills
 * the grid with them. Each tap edits checked, which the counter, the adapter's getView and the
 * confirm handler all read. Confirm rebuilds the list from the caller's entries plus the newly
 * ticked paths.
 */
package com.talranix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talranix.base.MyBaseAdapter;
import com.talranix.base.MyBaseFragmentActivity;
import com.talranix.education.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Picks images from the device gallery. Extras: "selectedList" (the caller's current list) and
 * "maxImg" (how many entries the list may hold in all). The grid shows the device images newest
 * first; a tap ticks or unticks one. Confirm returns RESULT_OK with "selectedList": the caller's
 * entries (server images, videos, and the local images still ticked) followed by the newly ticked
 * images as {imagePath: plain local path, isCheck: true, isVideo: false}. Back returns
 * RESULT_CANCELED.
 */
public class AddImgFragmentActivity01 extends MyBaseFragmentActivity {

    private View view_status_bar, view_navigation_bar;
    private GridView gv_img_list;
    private TextView tv_determine, tv_count;

    private ArrayList<Map<String, Object>> selectedList;
    private int maxImg;
    // Caller entries that are not local images; they always stay and count towards maxImg.
    private int fixedCount;
    // Ticked local image paths, in tick order.
    private final ArrayList<String> checked = new ArrayList<String>();
    private ImgAdapter adapter;

    @SuppressWarnings("unchecked")
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.fragmentactivity_add_img01);
        // The extra is required: the loop below iterates it without a null check.
        selectedList = (ArrayList<Map<String, Object>>) getIntent().getSerializableExtra("selectedList");
        // Without the extra, only one entry is allowed in all.
        maxImg = getIntent().getIntExtra("maxImg", 1);
        for (Map<String, Object> map : selectedList) {
            // The add placeholder is neither counted here nor copied into the result on confirm,
            // so the caller gets it back only if it re-adds it.
            if (getParse().parseBool(map.get("isAdd"))) {
                continue;
            }
            if (isLocalImage(map)) {
                checked.add((String) map.get("imagePath"));
            } else {
                fixedCount++;
            }
        }
    }

    private boolean isLocalImage(Map<String, Object> map) {
        Object path = map.get("imagePath");
        return path instanceof String && !((String) path).startsWith("http://")
                && !getParse().parseBool(map.get("isVideo"));
    }

    @Override
    protected void initView() {
        view_status_bar = findViewById(R.id.view_status_bar);
        view_navigation_bar = findViewById(R.id.view_navigation_bar);
        gv_img_list = (GridView) findViewById(R.id.gv_img_list);
        tv_determine = (TextView) findViewById(R.id.tv_determine);
        tv_count = (TextView) findViewById(R.id.tv_count);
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
        // The grid starts empty and is filled when message 1 arrives, while showCount already
        // shows the caller's total.
        adapter = new ImgAdapter(new ArrayList<Map<String, Object>>(), getApplicationContext(),
                imageLoader, options);
        gv_img_list.setAdapter(adapter);
        showCount();
    }

    @Override
    protected void initEvent() {
        // The activity itself is the listener, and onClick reacts only to tv_determine.
        tv_determine.setOnClickListener(this);
        gv_img_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the gallery list that handlerMessage gave the adapter.
                String path = (String) adapter.getData().get(position).get("imagePath");
                // Unticking always works, but a new tick needs room. Example: with maxImg 9,
                // fixedCount 2 and 7 ticked, 9 < 9 fails, so the tap is ignored without feedback.
                if (checked.contains(path)) {
                    checked.remove(path);
                } else if (fixedCount + checked.size() < maxImg) {
                    checked.add(path);
                }
                // Both the counter and the tick marks are drawn from checked, so both refresh
                // after every tap.
                showCount();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void showCount() {
        // Example: fixedCount 2 with 1 ticked and maxImg 9 shows "3/9".
        tv_count.setText((fixedCount + checked.size()) + "/" + maxImg);
    }

    /**
     * Reads the paths of the device images on a worker thread; the list arrives as message 1.
     */
    @Override
    protected void getData() {
        final Context context = getApplicationContext();
        new Thread() {
            @Override
            public void run() {
                ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                // Only the DATA column is read, so the path sits at column 0. Sorting by
                // DATE_MODIFIED descending puts the newest images first.
                Cursor cursor = context.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, null, null,
                        MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                // With a null cursor the empty list is still sent, and the grid stays empty.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        // Rows without a path are skipped so that getView and the tap handler
                        // never see a null imagePath.
                        if (path != null) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("imagePath", path);
                            list.add(map);
                        }
                    }
                    cursor.close();
                }
                // The list goes to the UI thread through handler, which drops it if the activity
                // has already been destroyed.
                handler.obtainMessage(1, list).sendToTarget();
            }
        }.start();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handlerMessage(Message msg) {
        if (msg.what == 1) {
            // The adapter's list is replaced and the grid redraws.
            adapter.setData((ArrayList<Map<String, Object>>) msg.obj);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_determine) {
            // kept records the local paths already copied from the caller, so the loop below does
            // not append them a second time.
            ArrayList<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
            ArrayList<String> kept = new ArrayList<String>();
            for (Map<String, Object> map : selectedList) {
                if (getParse().parseBool(map.get("isAdd"))) {
                    continue;
                }
                // Caller entries keep their order. A local image whose tick was removed is
                // dropped, and fixed entries always stay.
                if (isLocalImage(map)) {
                    if (!checked.contains(map.get("imagePath"))) {
                        continue;
                    }
                    kept.add((String) map.get("imagePath"));
                }
                result.add(map);
            }
            // New paths follow in tick order. Example: caller [server X, local B] with checked [B,
            // C] gives [X, B, {C, isCheck true, isVideo false}].
            for (String path : checked) {
                if (!kept.contains(path)) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("imagePath", path);
                    map.put("isCheck", true);
                    map.put("isVideo", false);
                    result.add(map);
                }
            }
            Intent data = new Intent();
            data.putExtra("selectedList", result);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected boolean isUserMapNull() {
        return false;
    }

    @Override
    protected boolean isToken() {
        return true;
    }

    /**
     * Grid cell: a square thumbnail with a tick mark.
     */
    @SuppressLint("InflateParams")
    class ImgAdapter extends MyBaseAdapter {

        /**
         * As an inner class, the adapter reads the activity's checked list directly when it draws
         * the tick marks.
         */
        ImgAdapter(ArrayList<Map<String, Object>> list, Context context, ImageLoader imageLoader,
                   DisplayImageOptions options) {
            super(list, context, imageLoader, options);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are rebound in full (height, image and tick), so no state from an
            // earlier position remains.
            if (convertView == null) {
                convertView = getInflater.inflate(R.layout.item_add_img02, null);
            }
            ImageView iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            ImageView iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
            // The cell height is a quarter of the grid's width, e.g. 1080 px gives 270 px.
            iv_img.getLayoutParams().height = parent.getWidth() / 4;
            String path = (String) list.get(position).get("imagePath");
            imageLoader.displayImage("file://" + path, iv_img, options);
            iv_selected.setImageResource(checked.contains(path)
                    ? android.R.drawable.checkbox_on_background
                    : android.R.drawable.checkbox_off_background);
            return convertView;
        }
    }
}
