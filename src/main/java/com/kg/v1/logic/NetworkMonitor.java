/*
 * Turns system connectivity and phone-call broadcasts into callbacks on a Listener, and keeps the
 * local server's cellular flag in step with the network type. register() attaches a connectivity
 * receiver and a phone receiver to the application context. Each receiver's onReceive only
 * delegates to handleNetworkChange or handleCallState, which query the current state instead of
 * reading the intent. unregister() detaches both receivers, and the phone receiver can also be
 * attached or detached on its own.
 */
package com.kg.v1.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.lanveto.player.localserver.LocalServerManager;
import com.briledex.v1.log.Logger2;
import com.briledex.v1.global.NetWorkTypeUtils;

public class NetworkMonitor {
    private Context appContext;
    private Listener listener;

    //网络连接相关
    private NetworkReceiver connectivityReceiver;

    //电话
    private PhoneStateReceiver phoneStateReceiver;

    public NetworkMonitor(Context context, Listener listener) {
        // The application context is kept so the monitor does not hold a shorter-lived context
        // such as an activity, and every register and unregister call goes through this same
        // context.
        this.appContext = context.getApplicationContext();
        this.listener = listener;
    }

    private void handleNetworkChange() {
        if (listener != null) {
            // Status is read fresh on each broadcast, so a wifi-state broadcast and a connectivity
            // broadcast for one change each produce a callback, possibly with the same status.
            NetWorkTypeUtils.NetworkStatus networkStatus = NetWorkTypeUtils.getNetworkStatus(appContext);
            listener.onNetworkStatusChanged(networkStatus);

            // Local server cellular flag: -1 no network, 0 wifi, 1 cellular
            if (LocalServerManager.getInstance().getLocalServer() != null) {
                if (networkStatus == NetWorkTypeUtils.NetworkStatus.OFF) {
                    Logger2.debug("NetworkReceiver", "onWifiChange NetworkStatus.OFF");
                    LocalServerManager.getInstance().getLocalServer().SetIsCellular(-1);
                } else if (networkStatus == NetWorkTypeUtils.NetworkStatus.WIFI) {
                    Logger2.debug("NetworkReceiver", "onWifiChange NetworkStatus.WIFI");
                    LocalServerManager.getInstance().getLocalServer().SetIsCellular(0);
                } else if (networkStatus == NetWorkTypeUtils.NetworkStatus.MOBILE_2G || networkStatus == NetWorkTypeUtils.NetworkStatus.MOBILE_3G) {
                    Logger2.debug("NetworkReceiver", "onWifiChange NetworkStatus.MOBILE_2G || NetworkStatus.MOBILE_3G");
                    LocalServerManager.getInstance().getLocalServer().SetIsCellular(1);
                }
            }
        }
    }

    private void handleCallState() {
        // The current TelephonyManager call-state constant is passed on unchanged; the broadcast's
        // extras are not read.
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        if(listener != null) {
            listener.onCallStateChanged(telephonyManager.getCallState());
        }
    }


    private class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleNetworkChange();
        }
    }

    private class PhoneStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleCallState();
        }

    }

    public void register() {
        // The null check stops a second registration, which would deliver each broadcast twice;
        // unregister clears the field so a later register attaches a fresh receiver.
        if (connectivityReceiver == null) {
            IntentFilter connectFilter = new IntentFilter();
            connectFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            connectFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            connectivityReceiver = new NetworkReceiver();
            appContext.registerReceiver(connectivityReceiver, connectFilter);
        }

        registerPhoneListener();
    }

    public void registerPhoneListener() {
        if (phoneStateReceiver == null) {
            IntentFilter phoneFilter = new IntentFilter();
            phoneFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            phoneFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            phoneStateReceiver = new PhoneStateReceiver();
            appContext.registerReceiver(phoneStateReceiver, phoneFilter);
        }
    }

    public void unregisterPhoneListener() {
        if (phoneStateReceiver != null) {
            appContext.unregisterReceiver(phoneStateReceiver);
            // Clearing the field makes a repeated unregister a no-op; calling unregisterReceiver
            // on a receiver that is no longer registered would throw IllegalArgumentException.
            phoneStateReceiver = null;
        }
    }

    public void unregister() {
        if (connectivityReceiver != null) {
            appContext.unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }

        unregisterPhoneListener();
    }

    public interface Listener {
        void onCallStateChanged(int state);

        void onNetworkStatusChanged(NetWorkTypeUtils.NetworkStatus networkStatus);
    }

}
