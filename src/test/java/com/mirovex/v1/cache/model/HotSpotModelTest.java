/*
 * Checks how HotSpotModel keeps a category's pages in numbered slots, read back by hotCount
 * through DBFlow queries.
 */
package com.mirovex.v1.cache.model;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;

/** The hot tab's page cache, read back from cacheIndex 1 upwards. */
@RunWith(RobolectricTestRunner.class)
public class HotSpotModelTest {

    /**
     * Maps each slot number to its stored page for one category; the TreeMap orders slots so whole
     * maps compare with equals.
     */
    private static Map<Integer, String> slots(String cateId) {
        Map<Integer, String> slots = new TreeMap<>();
        for (HotSpotModel model : SQLite.select().from(HotSpotModel.class)
                .where(HotSpotModelProperties.cateIdProperty.is(cateId)).queryList()) {
            slots.put(model.getHotCount(), model.getJsonData());
        }
        return slots;
    }

    @Test
    public void refreshPutsTheNewestPageFirstAndKeepsFive() {
        IndexCategoryModel.updateTopList("1001", "index page", true);
        // Six refreshes into five slots: slot s holds page(7 - s), so slot 1 has page6, slot 5 has
        // page2 and page1 is gone.
        for (int i = 1; i <= 6; i++) {
            HotSpotModel.saveCategoryData("1001", "page" + i, true);
        }
        Map<Integer, String> expected = new TreeMap<>();
        for (int slot = 1; slot <= 5; slot++) {
            expected.put(slot, "page" + (7 - slot));
        }
        assertEquals(expected, slots("1001"));
    }

    @Test
    public void laterPagesAreAppendedWhileFewerThanFive() {
        // A refresh takes slot 1 and pushes older pages down, while a non-refresh page goes after
        // the last used slot: first, then first and second, then fresh, first and second.
        HotSpotModel.saveCategoryData("1002", "first", true);
        HotSpotModel.saveCategoryData("1002", "second", false);
        HotSpotModel.saveCategoryData("1002", "fresh", true);

        Map<Integer, String> expected = new TreeMap<>();
        expected.put(1, "fresh");
        expected.put(2, "first");
        expected.put(3, "second");
        assertEquals(expected, slots("1002"));
    }
}
