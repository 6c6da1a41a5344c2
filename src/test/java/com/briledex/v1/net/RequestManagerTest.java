/*
 * Checks that RequestManager.getCommonParams builds the common request parameters from the values
 * set on AppContext, ServerValues and setScreenSize, turning the screen size into text.
 */
package com.briledex.v1.net;

import com.android.volley.toolbox.ServerValues;
import com.briledex.v1.global.AppContext;
import com.briledex.v1.global.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    @Test
    public void commonParamsCarryWhatTheAppWasToldAndLeaveOutWhatItWasNot() {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppContext.channel = "norelease";
        // A null user id must leave the userId key out of the map entirely, not map it to null.
        AppContext.userId = null;
        ServerValues.getInstance().put("uid", "u-42");
        RequestManager.setScreenSize(720, 1280);

        Map<String, String> params = RequestManager.getCommonParams();
        // The device id is whatever AppUtil.getUdid gives for the app.
        assertEquals(AppUtil.getUdid(RuntimeEnvironment.getApplication()), params.get("udid"));
        assertEquals("norelease", params.get("channel"));
        assertEquals("u-42", params.get("uid"));
        assertEquals("720", params.get("screenWidth"));
        assertEquals("1280", params.get("screenHeight"));
        assertFalse(params.containsKey("userId"));
    }
}
