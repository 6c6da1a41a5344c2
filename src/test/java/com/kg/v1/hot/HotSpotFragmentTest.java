/*
 * Hosts HotSpotFragment alone and compares it with direct calls to the same endpoints. The two tab
 * labels must match the first two category names from HOT_SPOT_CATEGORY_URL. The first page's card
 * list must hold as many cards as HOT_SPOT_LIST_URL returns for the first category, and its first
 * card must be a KgMovieItem.
 */
package com.kg.v1.hot;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.briledex.v1.net.ApiUrls;
import com.google.gson.JsonArray;
import com.kg.v1.card.CardAdapter;
import com.kg.v1.card.CardType;
import com.kg.v1.pulltorefresh.PullToRefreshListView;
import com.lanveto.player.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.kg.v1.user.Backend.post;
import static com.kg.v1.user.Backend.start;
import static com.kg.v1.user.Backend.waitFor;
import static org.junit.Assert.assertEquals;

/** The hot tab against the server stand-in: its two tabs named by the server and the first one's list. */
@RunWith(RobolectricTestRunner.class)
public class HotSpotFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        // Starts the backend once for the class, so the fragment's requests and the direct posts
        // reach the same server.
        start();
    }

    /**
     * The list view wraps the adapter in a HeaderViewListAdapter, so the CardAdapter is reached
     * through getWrappedAdapter. This throws if the page has no view yet, which is why the wait
     * below checks getView first.
     */
    private static CardAdapter cards(Fragment page) {
        PullToRefreshListView list = (PullToRefreshListView) page.getView().findViewById(R.id.player_square_widget_refresh_list_view);
        return (CardAdapter) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    @Test
    public void tabsComeFromTheServerAndTheFirstListsItsVideos() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HotSpotFragment hot = new HotSpotFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, hot).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        JsonArray tabs = post(ApiUrls.HOT_SPOT_CATEGORY_URL).getAsJsonArray("data");
        TextView day = (TextView) host.findViewById(R.id.hot_spot_tab_day_tx);
        // The day tab's label is set only once the category reply has arrived, so the test waits
        // on it.
        waitFor(() -> tabs.get(0).getAsJsonObject().get("category").getAsString().equals(day.getText().toString()));
        // By the time the day label is set, the week label has been filled from the same reply, so
        // it is read without waiting.
        assertEquals(tabs.get(1).getAsJsonObject().get("category").getAsString(),
                ((TextView) host.findViewById(R.id.hot_spot_tab_week_tx)).getText().toString());

        String cateId = tabs.get(0).getAsJsonObject().get("cateId").getAsString();
        int videos = post(ApiUrls.HOT_SPOT_LIST_URL, "cateId", cateId).getAsJsonObject("data").getAsJsonArray("videos").size();
        HotMainPagerAdapter pages = (HotMainPagerAdapter) ((ViewPager) host.findViewById(R.id.main_viewpager)).getAdapter();
        // The conditions short-circuit in order: the page must exist and have a view before
        // cards() is called, and then its count must match the server's.
        waitFor(() -> pages.getFragment(0) != null && pages.getFragment(0).getView() != null && cards(pages.getFragment(0)).getCount() == videos);
        Fragment first = pages.getFragment(0);
        // The hot list's first card is typed KgMovieItem.
        assertEquals(CardType.KgMovieItem, cards(first).getItems().get(0).getCardType());
    }
}
