/*
 * Carries a place between components as a Parcelable. writeToParcel and CREATOR must keep the same
 * field order (address1, address2, lat, lon), since the parcel stores values without names.
 */
package com.talranix.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked map position: title (address1), snippet (address2) and coordinates.
 */
public class PositionBean implements Parcelable {

    private String address1;
    private String address2;
    private double lat;
    private double lon;

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings survive writeString and readString as null.
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
    }

    public static final Creator<PositionBean> CREATOR = new Creator<PositionBean>() {
        @Override
        public PositionBean createFromParcel(Parcel in) {
            // Reads fields back in exactly the order they were written; reordering either side
            // would swap the values.
            PositionBean bean = new PositionBean();
            bean.address1 = in.readString();
            bean.address2 = in.readString();
            bean.lat = in.readDouble();
            bean.lon = in.readDouble();
            return bean;
        }

        @Override
        public PositionBean[] newArray(int size) {
            // Used when an array of beans is read from a parcel.
            return new PositionBean[size];
        }
    };
}
