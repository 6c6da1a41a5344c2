/*
 * Drives the search screen against the backend. Typing a keyword waits for the server's suggestion
 * in the keyword list, and the search action shows results. Going back shows the history of
 * searched keywords. Results are read from the result fragment's list, which exists only after a
 * search, so the helpers tolerate its absence. A third case signs a new user up, finds a seeded
 * user by search and checks that the follow reaches the server.
 */
package com.kg.v1.search;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.kg.v1.card.CardItem;
import com.kg.v1.card.view.SearchUserCardView;
import com.kg.v1.pulltorefresh.PullToRefreshListView;
import com.lanveto.player.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.kg.v1.user.Backend.follows;
import static com.kg.v1.user.Backend.signUp;
import static com.kg.v1.user.Backend.start;
import static com.kg.v1.user.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The search screen against the server stand-in: results for a keyword, then the keyword in history. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        start();
    }

    /**
     * Returns null while the result fragment is not added or has no view, so pollers may call it
     * before the first search lands.
     */
    private static ListView resultList(SearchActivity search) {
        SearchResultFragment results = (SearchResultFragment) search.getSupportFragmentManager().findFragmentByTag("SearchActivity_searchResult");
        return results == null || results.getView() == null ? null
                : ((PullToRefreshListView) results.getView().findViewById(R.id.list_view)).getRefreshableView();
    }

    private static boolean hasVideo(ListView list, String videoId) {
        // A null list ends the loop at once and yields false; items lacking a video or an inner
        // video are skipped.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CardItem && ((CardItem) item).getVideo() != null && ((CardItem) item).getVideo().getVideo() != null
                    && videoId.equals(((CardItem) item).getVideo().getVideo().getVideoId())) {
                return true;
            }
        }
        return false;
    }

    /** Types the keyword, waits for the server's suggestion to be listed, then searches. */
    private static void typeAndSearch(SearchActivity search, String keyword, String suggestion) throws Exception {
        EditText input = (EditText) search.findViewById(R.id.title_search_input_et);
        ListView keys = (ListView) search.findViewById(R.id.search_key_history_list_view);
        input.setText(keyword);
        // Suggestions are shown in the history list view; waiting for the expected first item
        // ensures the server's suggestions arrived before the search action is sent.
        waitFor(() -> keys.getAdapter().getCount() > 0 && suggestion.equals(keys.getAdapter().getItem(0)));
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static SearchActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("from", "1");
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    @Test
    public void searchShowsResultsAndKeepsTheKeywordInHistory() throws Exception {
        SearchActivity search = open();
        // Seed video 5003 is "小猫第一次见到雪".
        typeAndSearch(search, "小猫", "小猫第一次见到雪");
        // 5003 must appear and 5001 must not, so the results follow the keyword rather than
        // listing every video.
        waitFor(() -> hasVideo(resultList(search), "5003"));
        assertTrue(!hasVideo(resultList(search), "5001"));

        // Back from the results returns to the history inside the same activity, which must not
        // finish.
        search.onBackPressed();
        ListView history = (ListView) search.findViewById(R.id.search_key_history_list_view);
        waitFor(() -> history.getAdapter().getCount() > 0 && "小猫".equals(history.getAdapter().getItem(0)));
        assertEquals(android.view.View.VISIBLE, search.findViewById(R.id.search_clear_tx).getVisibility());
        assertTrue(!search.isFinishing());
    }

    @Test
    public void historyDeletesOneKeywordAndClearsAll() throws Exception {
        SearchActivity search = open();
        typeAndSearch(search, "小猫", "小猫第一次见到雪");
        typeAndSearch(search, "吉他", "地铁口的吉他弹唱");
        search.onBackPressed();
        ListView history = (ListView) search.findViewById(R.id.search_key_history_list_view);
        // Requiring two laid-out child rows as well as two items makes getChildAt(0) below a real
        // row.
        waitFor(() -> history.getAdapter().getCount() == 2 && history.getChildCount() == 2);
        // Newest first: 吉他 was searched last, so it heads the list.
        assertEquals("吉他", history.getAdapter().getItem(0));

        assertTrue(history.getChildAt(0).findViewById(R.id.search_key_delete_tx).performClick());
        waitFor(() -> history.getAdapter().getCount() == 1);
        assertEquals("小猫", history.getAdapter().getItem(0));

        // Clearing empties the list and hides the clear control.
        assertTrue(search.findViewById(R.id.search_clear_tx).performClick());
        waitFor(() -> history.getAdapter().getCount() == 0);
        assertEquals(android.view.View.GONE, search.findViewById(R.id.search_clear_tx).getVisibility());
    }

    @Test
    public void aUserFoundBySearchIsFollowedOnTheServer() throws Exception {
        SearchActivity search = open();
        // The user is signed up through the login screen first, so the follow is stored for a
        // signed-in account.
        signUp(search);
        // Seed user 1003 is "猫咪日记".
        typeAndSearch(search, "猫咪", "猫咪日记");
        // The one-element array lets the lambda hand the found card out; the scan keeps the last
        // user card among the rows.
        SearchUserCardView[] card = new SearchUserCardView[1];
        waitFor(() -> {
            for (int i = 0; resultList(search) != null && i < resultList(search).getChildCount(); i++) {
                if (resultList(search).getChildAt(i) instanceof SearchUserCardView) {
                    card[0] = (SearchUserCardView) resultList(search).getChildAt(i);
                }
            }
            return card[0] != null;
        });
        assertTrue(card[0].findViewById(R.id.right_ly).performClick());
        // Polls the signed-in user's follow list on the server for seeded user 1003.
        waitFor(() -> follows("1003"));
    }
}
