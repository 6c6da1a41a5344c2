package com.kg.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.kg.v1.hot.HotSpotFragment;
import com.kg.v1.index.IndexPagerNew;
import com.kg.v1.mine.MineHomeFragment;
import com.lanveto.player.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.ensureStarted();
    }

    /**
     * The bottom tabs show one fragment each; the main screen opened again keeps the tab asked for.
     */
    @Test
    public void tabsSwitchTheirFragments() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppFlow.step();
        Fragment index = main.getSupportFragmentManager().findFragmentByTag("index");
        assertTrue(index instanceof IndexPagerNew && index.isVisible());

        main.findViewById(R.id.main_tab_hot).performClick();
        AppFlow.step();
        Fragment hot = main.getSupportFragmentManager().findFragmentByTag("hot");
        assertTrue(hot instanceof HotSpotFragment && hot.isVisible());
        assertFalse(index.isVisible());
        assertEquals("hot", MainActivity.currentTabTag());
        assertTrue(main.findViewById(R.id.main_tab_hot).isSelected());

        main.findViewById(R.id.main_tab_mine).performClick();
        AppFlow.step();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("mine") instanceof MineHomeFragment);
        assertFalse(hot.isVisible());

        main.onNewIntent(new Intent(main, MainActivity.class).putExtra("updateFragment", 0));
        AppFlow.step();
        assertTrue(index.isVisible());
        assertEquals(0, MainActivity.tabIndex);
    }
}
