/*
 * Stand-in for the AMap search SDK (detailed point of interest): the type of the detail callback,
 * which the stand-in never calls.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class PoiItemDetail extends PoiItem {

    public PoiItemDetail(LatLonPoint latLonPoint, String title, String snippet) {
        super(latLonPoint, title, snippet);
    }
}
