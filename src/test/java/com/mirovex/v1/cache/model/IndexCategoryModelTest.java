/*
 * Checks IndexCategoryModel's slot rules through DBFlow: refreshed and later-loaded pages go to
 * slots 6 to 10, and rebalancing moves them to slots 1 to 5. Each category id keeps its own slots.
 */
package com.mirovex.v1.cache.model;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;

/** The category page cache: slots 6..10 take this session's pages, 1..5 are read back. */
@RunWith(RobolectricTestRunner.class)
public class IndexCategoryModelTest {

    /**
     * Builds a slot-to-page map from the hits column, ordered so maps compare whole.
     */
    private static Map<Integer, String> slots(String cateId) {
        Map<Integer, String> slots = new TreeMap<>();
        for (IndexCategoryModel model : SQLite.select().from(IndexCategoryModel.class)
                .where(CateCacheProperties.cateIdColumn.is(cateId)).queryList()) {
            slots.put(model.getHits(), model.getCateData());
        }
        return slots;
    }

    @Test
    public void refreshesKeepTheFiveNewestPagesNewestFirst() {
        // Six refreshes into five slots: slot s holds page(12 - s), so slot 6 has page6, slot 10
        // has page2 and page1 is dropped.
        for (int i = 1; i <= 6; i++) {
            IndexCategoryModel.updateTopList("c1", "page" + i, true);
        }
        // Category c2 fills its own slot 6 and leaves c1's slots untouched.
        IndexCategoryModel.updateTopList("c2", "other", true);

        Map<Integer, String> expected = new TreeMap<>();
        for (int slot = 6; slot <= 10; slot++) {
            expected.put(slot, "page" + (12 - slot));
        }
        assertEquals(expected, slots("c1"));
        assertEquals("other", slots("c2").get(6));
    }

    @Test
    public void moreLoadedPagesAreAppendedOnlyWhileSlotsAreFree() {
        IndexCategoryModel.updateTopList("c1", "top", true);
        IndexCategoryModel.updateTopList("c1", "more1", false);
        // A non-refresh page lands after the newest one, here in slot 7.
        assertEquals("more1", slots("c1").get(7));

        // more2 to more4 fill slots 8 to 10; more5 finds no free slot and is dropped, so the count
        // stays five.
        for (int i = 2; i <= 5; i++) {
            IndexCategoryModel.updateTopList("c1", "more" + i, false);
        }
        assertEquals(5, slots("c1").size());
        assertEquals("more4", slots("c1").get(10));
    }

    @Test
    public void rebalanceMovesThisSessionsPagesToTheReadSlots() {
        IndexCategoryModel.updateTopList("c1", "old", true);
        IndexCategoryModel.updateTopList("c1", "new", true);

        // After two refreshes, new sits in slot 6 and old in slot 7; rebalancing moves them to
        // slots 1 and 2, fills 3 to 5 with empty pages and leaves nothing in 6 to 10.
        IndexCategoryModel.rebalanceCategories("c1");

        Map<Integer, String> expected = new TreeMap<>();
        expected.put(1, "new");
        expected.put(2, "old");
        expected.put(3, "");
        expected.put(4, "");
        expected.put(5, "");
        assertEquals(expected, slots("c1"));
    }
}
