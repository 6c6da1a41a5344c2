package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client (the SDK is not served; location is a device).
 * requestLocation answers, on the main thread, with the platform's last known location: GPS, else
 * network, else TypeCriteriaException.
 */
public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    /**
     * Options are dropped here, unlike the Baidu SDK, which applies them (coordinate type, scan
     * span for repeated updates).
     */
    public void setLocOption(LocationClientOption option) {
    }

    public synchronized void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public synchronized void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Only sets the flag; unlike the SDK, start begins no location service, so no periodic results
     * arrive, and requestLocation answers whether or not the client was started.
     */
    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void requestLocation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = locate();
                List<BDLocationListener> current;
                synchronized (LocationClient.this) {
                    current = new ArrayList<>(listeners);
                }
                for (BDLocationListener listener : current) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private BDLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (gps != null) {
                return new BDLocation(BDLocation.TypeGpsLocation, gps);
            }
            Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (network != null) {
                return new BDLocation(BDLocation.TypeNetWorkLocation, network);
            }
        } catch (SecurityException e) {
            // no location permission: nothing can be asked
        }
        return new BDLocation(BDLocation.TypeCriteriaException, null);
    }
}
