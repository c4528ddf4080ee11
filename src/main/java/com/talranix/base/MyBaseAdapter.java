/*
 * Gives the list adapters their shared state: the row list, an inflater, the image loader with its
 * options, a click-listener slot and helpers. Subclasses supply getView and read list directly.
 * setData swaps or refreshes the rows, and getData hands the current list back, for example to
 * click handlers that need the tapped row.
 */
package com.talranix.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.talranix.contants.OnItemClickListener;
import com.talranix.utils.MyUtils;
import com.talranix.utils.Parse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Base of the list adapters over rows of parsed reply maps. list is the caller's own list, not a
 * copy.
 */
public abstract class MyBaseAdapter extends BaseAdapter {

    protected ArrayList<Map<String, Object>> list;
    protected Context context;
    protected LayoutInflater getInflater;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;
    /** Fades an image in the first time its url is shown. */
    protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    protected OnItemClickListener mOnItemClickListener;
    protected MyUtils utils = MyUtils.getInstance();

    public MyBaseAdapter(ArrayList<Map<String, Object>> list, Context context) {
        // Uses the shared loader with null options.
        this(list, context, ImageLoader.getInstance(), null);
    }

    public MyBaseAdapter(ArrayList<Map<String, Object>> list, Context context, ImageLoader imageLoader,
                         DisplayImageOptions options) {
        this.list = list;
        this.context = context;
        // The inflater is tied to the context given here. AddImgFragmentActivity01 passes the
        // application context.
        this.getInflater = LayoutInflater.from(context);
        this.imageLoader = imageLoader;
        this.options = options;
    }

    /** Shows list (often the same list after edits in place). */
    public void setData(ArrayList<Map<String, Object>> list) {
        // The list is taken by reference, so setData with the same list only triggers a redraw.
        this.list = list;
        notifyDataSetChanged();
    }

    public ArrayList<Map<String, Object>> getData() {
        return list;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.mOnItemClickListener = l;
    }

    protected Parse getParse() {
        return Parse.getInstance();
    }

    @Override
    public int getCount() {
        // A null list shows no rows. getItem assumes a list, but with a count of 0 the list view
        // never asks for an item.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it is not stable across setData.
        return position;
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so each URI fades in at most once per process across every adapter. Nothing
         * removes entries, and the set is synchronized so callbacks from any thread can share it.
         */
        private static final Set<String> displayed = Collections.synchronizedSet(new HashSet<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // add returns false for a URI already shown, so later displays skip the 500 ms fade. A
            // failed load with a null bitmap records nothing, so the next successful load still
            // fades in.
            if (loadedImage != null && displayed.add(imageUri)) {
                FadeInBitmapDisplayer.animate((ImageView) view, 500);
            }
        }
    }
}
