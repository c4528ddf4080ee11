package com.talranix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.talranix.application.MyApplication;

/**
 * Background location: keeps MyApplication.mLatLonPoint, mLocationCity and cityCode up to date
 * from the AMap location client while the service runs. A failed fix leaves them as they were.
 */
public class MyService extends Service implements AMapLocationListener {

    private AMapLocationClient locationClient;

    @Override
    public void onCreate() {
        super.onCreate();
        locationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(this);
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location == null || location.getErrorCode() != 0) {
            return;
        }
        MyApplication.mLatLonPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
        // City and city code come from AMap's address lookup and may be missing from a fix.
        if (!TextUtils.isEmpty(location.getCity())) {
            MyApplication.mLocationCity = location.getCity();
        }
        if (!TextUtils.isEmpty(location.getCityCode())) {
            MyApplication.cityCode = location.getCityCode();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        locationClient.stopLocation();
        locationClient.onDestroy();
        super.onDestroy();
    }
}
