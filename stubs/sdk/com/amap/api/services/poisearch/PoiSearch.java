/*
 * Stand-in for the AMap search SDK (keyword search for points of interest), whose servers cannot
 * be reached: searchPOIAsyn asks android.location.Geocoder for "keyword city" on a background
 * thread and hands the query's page of its addresses to the listener on the main thread, with
 * code 0 on success and 1 when the Geocoder fails. The POI types of the query are not used.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String types;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String keyword, String types, String city) {
            this.keyword = keyword;
            this.types = types;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** Pages count from 0. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    private final Context context;
    private Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public Query getQuery() {
        return query;
    }

    public void searchPOIAsyn() {
        final String name = TextUtils.isEmpty(query.city) ? query.keyword : query.keyword + " " + query.city;
        final int from = query.pageNum * query.pageSize;
        final int to = from + query.pageSize;
        final OnPoiSearchListener target = listener;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
                int code = 0;
                try {
                    List<Address> found = new Geocoder(context).getFromLocationName(name, to);
                    for (int i = from; found != null && i < found.size() && i < to; i++) {
                        Address a = found.get(i);
                        if (!a.hasLatitude() || !a.hasLongitude()) {
                            continue;
                        }
                        String line = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "";
                        String title = a.getFeatureName() != null ? a.getFeatureName() : line;
                        pois.add(new PoiItem(new LatLonPoint(a.getLatitude(), a.getLongitude()), title, line));
                    }
                } catch (Exception e) {
                    code = 1;
                }
                final PoiResult result = new PoiResult(pois);
                final int rCode = code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        target.onPoiSearched(result, rCode);
                    }
                });
            }
        }.start();
    }
}
