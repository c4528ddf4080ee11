/*
 * Lists place search results. The adapter owns its rows: callers clear them for a new search and
 * append each page of results with addAll. Each row shows a bean's address1 in the address1 view
 * and its address2 in the address view.
 */
package com.talranix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talranix.bean.PositionBean;
import com.talranix.education.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the place search: the place name over its address.
 */
@SuppressLint("InflateParams")
public class SearchPositionListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Beans are copied into this adapter-owned list, so later edits to a list passed to addAll do
     * not show.
     */
    private final List<PositionBean> list = new ArrayList<PositionBean>();

    public SearchPositionListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends a page of results below the ones already shown.
     */
    public void addAll(List<PositionBean> beans) {
        // beans must not be null, since ArrayList.addAll throws on null.
        list.addAll(beans);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not stable across clear and addAll.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows get both texts set again, so no earlier row's text remains.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.position_item, null);
        }
        PositionBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.address1)).setText(bean.getAddress1());
        ((TextView) convertView.findViewById(R.id.address)).setText(bean.getAddress2());
        return convertView;
    }
}
