/*
 * Single shared entry point that starts one CellInfoListener and one BaiduLocator through init,
 * then exposes the area code and the last coordinates. Before init, the getters return -1 for the
 * area code and 0 for the coordinates.
 */
package com.briledex.location.tracker;

import android.content.Context;

public class LocationManager {
    private CellInfoListener cellListener;
    private BaiduLocator locator;

    private static class InstanceHolder {
        static LocationManager instance = new LocationManager();
    }

    private LocationManager() {

    }

    public static LocationManager getInstance() {
        return InstanceHolder.instance;
    }

    private void initCellListener(Context context) {
        if(this.cellListener==null) {
            // Uses the application context so the long-lived singleton holds no shorter-lived
            // context; the null check makes repeated init calls no-ops.
            this.cellListener = new CellInfoListener(context.getApplicationContext());
            this.cellListener.start();
        }
    }

    private void initLocator(Context context) {
        if (this.locator == null) {
            this.locator = new BaiduLocator(context.getApplicationContext());
            this.locator.start();
        }
    }

    //初始化监听器
    public void init(Context context) {
        initCellListener(context);
        initLocator(context);
    }

    //获取位置区码
    public int getLac() {
        if (cellListener != null) {
            return cellListener.getLac();
        }
        return -1;
    }

    //获取纬度
    public double getLatitude() {
        if (locator != null) {
            // Returns the locator's static last fix, which is the saved or default value until a
            // new fix arrives.
            BaiduLocator.LocationInfo info = locator.getLastLocation();
            if (info != null) {
                return info.latitude;
            }
        }
        return 0;
    }

    //获取经度
    public double getLongitude() {
        if (locator != null) {
            BaiduLocator.LocationInfo info = locator.getLastLocation();
            if (info != null) {
                return info.longitude;
            }
        }
        return 0;
    }


}
