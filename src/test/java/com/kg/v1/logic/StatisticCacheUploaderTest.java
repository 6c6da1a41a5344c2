/*
 * Tests the flush of offline statistics rows kept in the DBFlow StatisticsDeliverModel table. Rows
 * are saved directly, StatisticCacheUploader.scheduleCacheFlush() is called, and the test polls
 * the table and the server's records until the flush is done. One flush also trims the SearchModel
 * table, so both tables are checked after a single call.
 */
package com.kg.v1.logic;

import com.mirovex.v1.cache.model.SearchModel;
import com.mirovex.v1.cache.model.StatisticsDeliverModel;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.kg.v1.user.Backend.records;
import static com.kg.v1.user.Backend.start;
import static com.kg.v1.user.Backend.waitFor;
import static org.junit.Assert.assertEquals;

/** The offline statistics queue: replayed by type to the log server, and cleared when it grows to 200 rows. */
@RunWith(RobolectricTestRunner.class)
public class StatisticCacheUploaderTest {

    @BeforeClass
    public static void server() throws Exception {
        start();
    }

    /**
     * Saves one queue row with the given type and JSON text.
     */
    private static void queue(int type, String data) {
        StatisticsDeliverModel model = new StatisticsDeliverModel();
        model.setType(type);
        model.setData(data);
        model.save();
    }

    /**
     * Types of all queued rows in query order, read fresh on each poll.
     */
    private static List<Integer> queuedTypes() {
        List<Integer> types = new ArrayList<>();
        for (StatisticsDeliverModel model : SQLite.select().from(StatisticsDeliverModel.class).queryList()) {
            types.add(model.getType());
        }
        return types;
    }

    @Test
    public void replaysEachRecordToItsLogUrlAndTrimsSearchHistory() throws Exception {
        int plays = records("collect/play").size();
        queue(2, "{\"play\":\"replayed\"}");
        queue(3, "{\"start\":1}");
        queue(4, "{\"exit\":1}");
        queue(6, "{\"preload\":1}");
        queue(9, "{\"unknown\":1}");
        for (String key : new String[]{"a", "b", "c", "d", "e", "f", "g"}) {
            SearchModel model = new SearchModel();
            model.setKeyWord(key);
            model.save();
        }

        StatisticCacheUploader.scheduleCacheFlush();

        // After the flush only the type-9 row is left. The rows of types 2, 3, 4 and 6 were taken
        // off the queue, and exactly one of them added a collect/play record.
        waitFor(() -> queuedTypes().equals(Arrays.asList(9)));
        assertEquals(plays + 1, records("collect/play").size());
        List<String> keys = new ArrayList<>();
        for (SearchModel model : SQLite.select().from(SearchModel.class).queryList()) {
            keys.add(model.getKeyWord());
        }
        // Seven keywords were saved and the two oldest, a and b, dropped, leaving five in saved
        // order.
        assertEquals(Arrays.asList("c", "d", "e", "f", "g"), keys);
    }

    @Test
    public void aQueueOfTwoHundredRecordsIsDropped() throws Exception {
        for (int i = 0; i < 198; i++) {
            queue(9, "{}");
        }
        queue(3, "{\"play\":1}");
        StatisticCacheUploader.scheduleCacheFlush();
        // 198 type-9 rows plus one type-3 row make 199. The flush removes the type-3 row and
        // leaves 198.
        waitFor(() -> queuedTypes().size() == 198);

        queue(9, "{}");
        queue(9, "{}");
        StatisticCacheUploader.scheduleCacheFlush();
        // Two more rows bring the table to 200, and this flush empties it, type-9 rows included.
        waitFor(() -> queuedTypes().isEmpty());
    }
}
