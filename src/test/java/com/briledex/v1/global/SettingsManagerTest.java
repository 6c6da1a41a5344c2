/*
 * Checks that SettingsManager keeps values written before AppContext has a context and stores them
 * in the kg_settings preferences once it does. Also checks that AppUtil hands out one device id.
 */
package com.briledex.v1.global;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {

    @Test
    public void settingsKeptBeforeTheContextIsSetAreReadAfterIt() {
        AppContext.setContext(null);
        // No context is set yet, yet after AppContext.init these values are read back and found in
        // the preferences file itself.
        SettingsManager.getInstance().putInt("kg_app_database_version", 9);
        SettingsManager.getInstance().putString("kgUserToken", "t1");

        AppContext.init(RuntimeEnvironment.getApplication());
        assertEquals(9, SettingsManager.getInstance().getInt("kg_app_database_version", -1));
        assertEquals("t1", RuntimeEnvironment.getApplication().getSharedPreferences("kg_settings",
                Context.MODE_PRIVATE).getString("kgUserToken", null));

        SettingsManager.getInstance().remove("kgUserToken");
        assertEquals("gone", SettingsManager.getInstance().getString("kgUserToken", "gone"));
        SettingsManager.getInstance().putBoolean("pushToggle", false);
        // clear removes every key, so the boolean stored as false reads back as the true default.
        SettingsManager.getInstance().clear();
        assertEquals(-1, SettingsManager.getInstance().getInt("kg_app_database_version", -1));
        assertTrue(SettingsManager.getInstance().getBoolean("pushToggle", true));
    }

    @Test
    public void theDeviceIdIsMadeOnceAndKept() {
        String udid = AppUtil.getUdid(RuntimeEnvironment.getApplication());
        assertFalse(udid.isEmpty());
        // A second call must return the same id, so the id is made once and then kept.
        assertEquals(udid, AppUtil.getUdid(RuntimeEnvironment.getApplication()));
    }
}
