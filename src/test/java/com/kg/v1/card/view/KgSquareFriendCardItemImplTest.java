/*
 * Parses a feed whose friend row holds two moments and binds that card into a
 * KgSquareFriendCardItemImpl hosted in a bare FragmentActivity. The listener records each event as
 * "event videoId", so the whole event history can be compared as one string. The test checks three
 * things: one pager page per moment, a SquarePlay event for video 1 when page 0 is tapped, and
 * invokeCommand updating the up count inside the bound card's own video list.
 */
package com.kg.v1.card.view;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

import com.kg.v1.card.CardItem;
import com.kg.v1.card.parser.CardParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The friends' row in the feed: a page per video; a tap on a page asks the list to play it, like counts reach the page. */
@RunWith(RobolectricTestRunner.class)
public class KgSquareFriendCardItemImplTest {
    @Test
    public void pageTapPlaysItsVideoAndLikesReachThePage() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String m = "{\"video\":{\"videoId\":\"1\",\"title\":\"a\",\"upNum\":\"3\"},\"relation\":{\"updown\":0}}";
        String m2 = "{\"video\":{\"videoId\":\"2\",\"title\":\"b\",\"upNum\":\"3\"},\"relation\":{\"updown\":0}}";
        // Moment m is both the feed's only video and the row's first moment, and m2 is the second.
        // Both start with an up count of 3.
        List<CardItem> cards = CardParser.parseFeedCards("{\"code\":\"A0000\",\"data\":{\"videos\":[" + m + "],\"feedInsert\":{\"insertPos\":1,\"momentInfo\":[" + m + "," + m2 + "]}}}", 1, -1, null);
        KgSquareFriendCardItemImpl row = new KgSquareFriendCardItemImpl(host);
        List<String> events = new ArrayList<>();
        row.setCardEventListener((item, event) -> events.add(event.getEvent() + " " + ((CardItem) item).getVideo().getVideo().getVideoId()));
        host.setContentView(row, new FrameLayout.LayoutParams(-1, -2));
        row.bindCardData(cards.get(0));
        // Idling the main looper lets the pager build its pages. findViewWithTag needs those pages
        // to exist.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) row.findViewById(com.lanveto.player.R.id.friend_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Pages are found by their position, which each page carries as its tag.
        KgSquareFriendVideoCardItemImpl page = (KgSquareFriendVideoCardItemImpl) pager.findViewWithTag(0);
        page.findViewById(com.lanveto.player.R.id.friend_item_bg_video_area).performClick();
        assertEquals("[SquarePlay 1]", events.toString());
        // The command names video 2. Its up count goes from 3 to 4 in the bound card's video list,
        // at index 1, the data behind the second page.
        row.invokeCommand(3, "2", 1);
        assertEquals("4", cards.get(0).getVideoList().get(1).getVideo().getUpNum());
    }
}
