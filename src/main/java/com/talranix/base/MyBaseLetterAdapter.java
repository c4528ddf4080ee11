package com.talranix.base;

import android.content.Context;
import android.text.TextUtils;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

/**
 * Adapter over rows sorted by their "sortLetters" initial, indexed by that letter.
 */
public abstract class MyBaseLetterAdapter extends MyBaseAdapter implements SectionIndexer {

    public MyBaseLetterAdapter(ArrayList<Map<String, Object>> list, Context context, ImageLoader imageLoader,
                               DisplayImageOptions options) {
        super(list, context, imageLoader, options);
    }

    /** The char code of the row's initial letter, 0 when it has none. */
    @Override
    public int getSectionForPosition(int position) {
        String letters = getParse().isNull(list.get(position).get("sortLetters"));
        return letters.length() == 0 ? 0 : Character.toUpperCase(letters.charAt(0));
    }

    /** The first row whose initial letter has the char code section, or -1. */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            if (getSectionForPosition(i) == Character.toUpperCase(section)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    /** Shows the row's values for keys, space-separated, in tv; rows without them leave tv as it is. */
    protected void displayText(String[] keys, int position, TextView tv) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String value = getParse().isNull(list.get(position).get(key));
            if (value.length() > 0) {
                sb.append(sb.length() > 0 ? " " : "").append(value);
            }
        }
        if (!TextUtils.isEmpty(sb)) {
            tv.setText(sb);
        }
    }
}
