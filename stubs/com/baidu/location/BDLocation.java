package com.baidu.location;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the Baidu location SDK's result (the SDK is not served): a platform Location, or
 * none with the type that says why. The stand-in gives no address, so country and province are null.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int locType;
    private final Location location;

    BDLocation(int locType, Location location) {
        this.locType = locType;
        this.location = location;
    }

    public int getLocType() {
        return locType;
    }

    public String getTime() {
        long time = location == null ? System.currentTimeMillis() : location.getTime();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    public float getRadius() {
        return location == null ? 0 : location.getAccuracy();
    }

    public String getCountry() {
        return null;
    }

    public String getProvince() {
        return null;
    }
}
