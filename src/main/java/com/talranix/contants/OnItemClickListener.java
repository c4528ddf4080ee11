package com.talranix.contants;

import android.view.View;

import java.util.ArrayList;
import java.util.Map;

/**
 * Row click callback of the adapters: v is the clicked child view, list the adapter's list.
 */
public interface OnItemClickListener {

    void itemClick(View v, ArrayList<Map<String, Object>> list, int position);
}
