/*
 * Checks that the Robolectric application's process counts as the main process, so ProcessUtil
 * lets start-up run there and does not treat it as a service process.
 */
package com.briledex.v1.tools;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProcessUtilTest {

    @Test
    public void theAppsOwnProcessIsTheMainOne() {
        Context context = RuntimeEnvironment.getApplication();
        // The process name is the failure message, to show which name was judged.
        assertTrue(ProcessUtil.getCurrentProcessName(context), ProcessUtil.isMainProcess(context));
        assertTrue(ProcessUtil.shouldInit(context));
        assertFalse(ProcessUtil.isServiceProcess(context));
    }
}
