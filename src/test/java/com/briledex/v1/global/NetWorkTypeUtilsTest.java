/*
 * Tests NetWorkTypeUtils against a Robolectric ConnectivityManager. The connect helper replaces
 * the active network before each check. Status is read with a context, and availability is read
 * through AppContext.
 */
package com.briledex.v1.global;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetWorkTypeUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Replaces the active network with one that is always marked available. Only a CONNECTED
     * detailed state also yields the CONNECTED state; any other gives DISCONNECTED.
     */
    private void connect(NetworkInfo.DetailedState state, int type, int subType) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(state, type, subType, true,
                state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED
                        : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void statusFollowsTheActiveNetwork() {
        connect(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0);
        assertEquals(NetWorkTypeUtils.NetworkStatus.WIFI, NetWorkTypeUtils.getNetworkStatus(context));

        connect(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals(NetWorkTypeUtils.NetworkStatus.MOBILE_2G, NetWorkTypeUtils.getNetworkStatus(context));

        connect(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        // An LTE connection is expected as MOBILE_3G, not as a separate status.
        assertEquals(NetWorkTypeUtils.NetworkStatus.MOBILE_3G, NetWorkTypeUtils.getNetworkStatus(context));

        connect(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0);
        // A wifi network that is available but disconnected reads as OFF and unavailable, so the
        // connected state decides, not the network type.
        assertEquals(NetWorkTypeUtils.NetworkStatus.OFF, NetWorkTypeUtils.getNetworkStatus(context));
        assertFalse(NetWorkTypeUtils.isNetworkAvailable(context));
    }

    @Test
    public void aRequestToldTheNetworkIsOffSeesItOff() {
        // The overload without a context reads it from AppContext, so AppContext is set first.
        AppContext.setContext(context);
        connect(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0);
        assertTrue(NetWorkTypeUtils.isNetworkAvailable(true));
        // With false the answer is false even on connected wifi, while true defers to the real
        // network.
        assertFalse(NetWorkTypeUtils.isNetworkAvailable(false));
    }
}
