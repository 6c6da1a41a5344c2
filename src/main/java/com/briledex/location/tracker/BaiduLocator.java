/*
 * Obtains a location fix through the Baidu LocationClient and keeps the latest one in memory and
 * in private SharedPreferences named "location". The constructor configures the client with the
 * cached option set and seeds the static lastLocation from saved values. start registers the
 * internal listener, starts the client and requests a fix. The listener stores any GPS, network or
 * offline result through saveLocation, then calls stop whatever the result type. Since
 * lastLocation is static, all instances share it.
 */
package com.briledex.location.tracker;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.briledex.v1.log.Logger2;

public class BaiduLocator {
    private LocationClientOption option;

    /**
     * Static, so shared by every instance: each constructor resets it from preferences, and an
     * accepted fix from any instance replaces it.
     */
    private static LocationInfo lastLocation;
    private LocationClient client = null;
    /**
     * Per-instance monitor serializing client setup, start and stop; it does not guard the static
     * lastLocation.
     */
    private Object lock = new Object();
    private SharedPreferences prefs;
    /**
     * 实现定位回调监听
     */
    private BDLocationListener listener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            Logger2.debug("Location", "=====" + new StringBuffer().append(location.getTime()).append("\ncode : ").append(location.getLocType()).append("\nlatitude : ").append(location.getLatitude()).append("\nlontitude : ").append(location.getLongitude()).append("\nradius : ").append(location.getRadius()).toString());

            // Only the GPS, network and offline result types replace lastLocation; the error types
            // below leave the previous value as it was, yet still reach stop.
            if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果

                lastLocation = new LocationInfo(location);
                saveLocation(lastLocation);

                Logger2.debug("Location", "GPS定位:" + lastLocation);

            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果

                lastLocation = new LocationInfo(location);
                saveLocation(lastLocation);

                Logger2.debug("Location", "网络定位:" + lastLocation);

            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果

                lastLocation = new LocationInfo(location);
                saveLocation(lastLocation);

                Logger2.debug("Location", "离线定位:" + lastLocation);
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                //弱网状态或者无法返回位置数据
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                //网络异常报错
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                //无法请求网络定位
            }
            // Stopping after every callback turns the 5000 ms scan span into a single request: the
            // listener is removed and the client stays stopped until start is called again.
            stop();
        }


        @Override
        public void onConnectHotSpotMessage(String message, int state) {

        }

    };

    public BaiduLocator(Context context) {
        synchronized (lock) {
            if (client == null) {
                //声明LocationClient类

                client = new LocationClient(context);
                //配置定位SDK各配置参数，比如定位模式、定位时间间隔、坐标系类型等
                client.setLocOption(getOption());
                prefs = context.getSharedPreferences("location", Context.MODE_PRIVATE);
                // Seeds from the last saved fix; with nothing saved the defaults give country
                // "中国", a null province and 0,0 coordinates, so getLastLocation returns non-null
                // after construction.
                lastLocation = new LocationInfo(prefs.getString("country", "中国"),
                        prefs.getString("province", null),
                        prefs.getFloat("lat", 0), prefs.getFloat("lgt", 0));
            }
        }

    }

    public LocationInfo getLastLocation() {
        return lastLocation;
    }

    /**
     * Skips null. Coordinates are narrowed to float, about seven significant digits, so 116.404269
     * may come back only as roughly 116.40427; apply writes to disk asynchronously.
     */
    public void saveLocation(LocationInfo info) {
        if (info != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("country", info.country);
            editor.putString("province", info.province);
            editor.putFloat("lat", (float) info.latitude);
            editor.putFloat("lgt", (float) info.longitude);
            editor.apply();
        }
    }

    /**
     * 注册给Baidu LocationClient定位信息监听
     */
    public boolean registerListener(BDLocationListener bdLocationListener) {
        boolean isSuccess = false;
        if (bdLocationListener != null) {
            // 注册定位信息监听
            client.registerLocationListener(bdLocationListener);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * 配置定位SDK各配置参数，比如定位模式、定位时间间隔、坐标系类型等
     */
    public LocationClientOption getOption() {
        // Builds the option set on the first call and returns the same cached object afterwards;
        // the constructor's call is that first one.
        if (option == null) {
            option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式为高精度
            option.setCoorType("bd09ll");//可选，设置返回的定位结果坐标系
            int span = 5000;
            option.setScanSpan(span);//可选，设置发起定位请求的间隔
            option.setIsNeedAddress(true);//可选，设置是否需要地址信息
            option.setIsNeedLocationDescribe(true);//可选，设置是否需要地址描述
            option.setNeedDeviceDirect(false);//可选，设置是否需要设备方向结果
            option.setLocationNotify(false);//可选，设置是否当gps有效时按照1S1次频率输出GPS结果
            option.setIgnoreKillProcess(false);//可选，设置是否在stop的时候杀死定位SDK的进程
            option.setIsNeedLocationDescribe(false);//可选，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
            option.setIsNeedLocationPoiList(true);//可选，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
            option.SetIgnoreCacheException(true);//可选，设置是否忽略缓存异常
            option.setIsNeedAltitude(false);//可选，设置定位时是否需要海拔信息
        }

        return option;
    }

    /**
     * 注销Baidu LocationClient定位信息监听
     */
    public void unregisterListener(BDLocationListener bdLocationListener) {
        if (bdLocationListener != null) {
            client.unRegisterLocationListener(bdLocationListener);
        }
    }

    public void start() {
        synchronized (lock) {
            // Does nothing when already started, so repeated start calls do not register the
            // listener twice; the listener is registered before client.start so the first result
            // is delivered to it.
            if (client != null && !client.isStarted()) {
                Logger2.debug("Location", "start location");
                this.registerListener(listener);
                client.start();
                client.requestLocation();
            }
        }

    }

    public void stop() {
        synchronized (lock) {
            // Mirrors start: only a started client is stopped, and the listener is removed first
            // so no further results reach it.
            if (client != null && client.isStarted()) {
                Logger2.debug("Location", "stop location");
                unregisterListener(listener);
                client.stop();
            }
        }
    }

    public static class LocationInfo {
        public String country = "中国";
        public String province;
        public double latitude;
        public double longitude;

        /**
         * Copies country, province and coordinates from the SDK result; country and province come
         * from the address data the option requests.
         */
        public LocationInfo(BDLocation location) {
            this.country = location.getCountry();
            this.province = location.getProvince();
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
        }

        public LocationInfo(String country, String province, double latitude, double longitude) {
            this.country = country;
            this.province = province;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public String toString() {
            return "Location{" +
                    "country='" + country + '\'' +
                    ", province='" + province + '\'' +
                    ", lat=" + latitude +
                    ", lgt=" + longitude +
                    '}';
        }
    }
}
