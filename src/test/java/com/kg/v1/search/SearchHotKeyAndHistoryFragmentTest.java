/*
 * Adds the history fragment to a bare host activity and feeds it seven keywords. After each one it
 * waits until that keyword heads the list, then checks the final stored order.
 */
package com.kg.v1.search;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.lanveto.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.kg.v1.user.Backend.waitFor;

/** Search history as the app stores it: the newest five, a repeated keyword moved to the top. */
@RunWith(RobolectricTestRunner.class)
public class SearchHotKeyAndHistoryFragmentTest {

    private static List<Object> items(ListView list) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i));
        }
        return items;
    }

    @Test
    public void historyShowsTheNewestFiveWithARepeatMovedFirst() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SearchHotKeyAndHistoryFragment fragment = new SearchHotKeyAndHistoryFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Runs the add at once, so getView below is not null.
        host.getSupportFragmentManager().executePendingTransactions();
        ListView history = (ListView) fragment.getView().findViewById(R.id.search_key_history_list_view);

        for (String key : new String[]{"a", "b", "c", "d", "e", "f", "b"}) {
            fragment.addSearchRecord(key);
            // Each keyword must be on top before the next is added, so the checked order follows
            // the call order.
            waitFor(() -> history.getAdapter().getCount() > 0 && key.equals(history.getAdapter().getItem(0)));
        }
        // Trace: after a to f, the newest five are f, e, d, c, b, and a has dropped out; adding b
        // again moves it from last to first, giving b, f, e, d, c.
        waitFor(() -> items(history).equals(Arrays.asList("b", "f", "e", "d", "c")));
    }
}
