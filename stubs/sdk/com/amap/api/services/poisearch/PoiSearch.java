/*
 * Stand-in for the AMap search SDK (keyword search for points of interest), whose servers cannot
 * be reached: searchPOIAsyn looks the keyword up in the names and addresses of places.txt beside
 * this class, within the query's city code when it has one, on a background thread, and hands the
 * query's page of matches to the listener on the main thread with code 0. The POI types of the
 * query are not used.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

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

    private Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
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
        final Query q = query;
        final OnPoiSearchListener target = listener;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
                int skip = q.pageNum * q.pageSize;
                try (BufferedReader in = new BufferedReader(new InputStreamReader(
                        PoiSearch.class.getResourceAsStream("places.txt"), "UTF-8"))) {
                    for (String line; (line = in.readLine()) != null && pois.size() < q.pageSize; ) {
                        String[] f = line.split(" ");
                        if (line.startsWith("#") || f.length < 5
                                || !TextUtils.isEmpty(q.city) && !q.city.equals(f[0])
                                || !f[1].contains(q.keyword) && !f[2].contains(q.keyword) || skip-- > 0) {
                            continue;
                        }
                        pois.add(new PoiItem(new LatLonPoint(Double.parseDouble(f[3]), Double.parseDouble(f[4])), f[1], f[2]));
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                final PoiResult result = new PoiResult(pois, q);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        target.onPoiSearched(result, 0);
                    }
                });
            }
        }.start();
    }
}
