package com.kg.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.kg.v1.AppFlow.shown;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.kg.v1.card.CardAdapter;
import com.kg.v1.card.CardType;
import com.kg.v1.card.view.KgPlaySquareCardViewImpl;
import com.kg.v1.hot.HotSpotFragment;
import com.kg.v1.index.IndexPagerNew;
import com.kg.v1.mine.MineHomeFragment;
import com.kg.v1.user.Backend;
import com.lanveto.player.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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

    /**
     * A home card's dislike pop-up dims the tabs until it closes; the card's title area opens its details over the
     * list, with the related videos and the comments from the server, where a like lands in the favourites.
     */
    @Test
    public void aHomeCardOpensItsDislikePopUpAndItsDetails() throws Exception {
        Backend.signedOut(); // a signed-in user's 关注 page would show followed users' cards as well
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppFlow.until(() -> shown(main.getWindow().getDecorView(), KgPlaySquareCardViewImpl.class) != null));
        KgPlaySquareCardViewImpl card = shown(main.getWindow().getDecorView(), KgPlaySquareCardViewImpl.class);

        card.findViewById(R.id.movie_share_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_video_dislike).performClick();
        View cover = main.findViewById(R.id.main_cover_view);
        assertEquals(View.VISIBLE, cover.getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        assertEquals(View.GONE, cover.getVisibility());

        Thread.sleep(250); // card clicks closer than 200 ms are dropped
        card.findViewById(R.id.movie_info_layout).performClick();
        View details = main.findViewById(R.id.kg_player_details_area);
        assertTrue(AppFlow.until(() -> {
            ListView list = shown(details, ListView.class);
            CardAdapter cards = list == null ? null : (CardAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            return cards != null && cards.getItemByType(CardType.KgMovieItem) != null && cards.getItemByType(CardType.Comment) != null;
        }));

        // a like in the details lands in the viewer's favourites
        String videoId = card.getCardDataItem().getVideo().getVideo().getVideoId();
        boolean liked = Backend.favourite(videoId);
        assertTrue(details.findViewById(R.id.movie_favorite_container_area).performClick());
        Backend.waitFor(() -> Backend.favourite(videoId) != liked);
    }
}
