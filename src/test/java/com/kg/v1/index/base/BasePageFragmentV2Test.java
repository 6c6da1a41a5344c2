/*
 * Robolectric tests of the category feed fragment, run against the server that Backend starts once
 * per class. Before each test, open() builds a new host activity and fragment, starts a first load
 * and waits until cards are shown. The tests then drive the list through touch events, direct
 * calls and an EventBus post. The fields page and list are reassigned inside tests, and cards()
 * reads through whatever list holds, so swapping list points each later cards() call at another
 * fragment's adapter. The server keeps its data across tests and fragments, so counts are read
 * before an action and compared after it.
 */
package com.kg.v1.index.base;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.briledex.v1.net.ApiUrls;
import com.kg.v1.card.CardAdapter;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.CardType;
import com.kg.v1.card.view.KgPlaySquareCardViewImpl;
import com.kg.v1.eventbus.DislikeEvent;
import com.kg.v1.pulltorefresh.PullToRefreshListView;
import com.lanveto.player.R;
import com.mirovex.v1.model.Moment;
import com.mirovex.v1.model.PageDataModel;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.kg.v1.user.Backend.post;
import static com.kg.v1.user.Backend.signUp;
import static com.kg.v1.user.Backend.signedOut;
import static com.kg.v1.user.Backend.start;
import static com.kg.v1.user.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The recommend feed against the server stand-in: first load, pull-down refresh, load more, like (kept in the cached page) and dislike. */
@RunWith(RobolectricTestRunner.class)
public class BasePageFragmentV2Test {
    private BasePageFragmentV2 page;
    private PullToRefreshListView list;

    @BeforeClass
    public static void server() throws Exception {
        start();
    }

    /**
     * Kept so that a test can add more fragments to the same activity as the one open() made.
     */
    private FragmentActivity host;

    @Before
    public void open() throws Exception {
        // Each test starts without a session, which the friends-box test relies on when it expects
        // no friends card.
        signedOut();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        page = page(host);
        list = (PullToRefreshListView) page.getView().findViewById(R.id.player_square_widget_refresh_list_view);
        // The wait needs both conditions, cards present and refresh finished, so every test starts
        // from a settled first page.
        page.loadData(false);
        waitFor(() -> cards().getCount() > 0 && !list.isRefreshing());
    }

    /**
     * Builds a fragment for category id 1 with the category URL and attaches it to the host's
     * content view. The visible hint is set last, once the view exists.
     */
    private static BasePageFragmentV2 page(FragmentActivity host) {
        PageDataModel model = new PageDataModel();
        model.cateId = "1";
        model.title = "推荐";
        model.setUrl(ApiUrls.CATEGORY_URL);
        BasePageFragmentV2 page = new BasePageFragmentV2();
        page.setPageDataModel(model);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
        // Runs the commit at once; without it getView() is still null when the caller looks up the
        // list.
        host.getSupportFragmentManager().executePendingTransactions();
        page.setUserVisibleHint(true);
        return page;
    }

    private CardAdapter cards() {
        // The list wraps its adapter in a HeaderViewListAdapter for header and footer views, so
        // the CardAdapter is unwrapped and its positions exclude them.
        return (CardAdapter) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    private int videos() throws Exception {
        // Asks the server for up to 100 videos of category 1, so the first page's size can be
        // checked against what the server holds.
        return post(ApiUrls.CATEGORY_URL, "cateId", "1", "size", "100").getAsJsonObject("data").getAsJsonArray("videos").size();
    }

    @Test
    public void pullRefreshAddsNewCardsOnTopWithTipAndLoadMoreEndsTheList() throws Exception {
        int first = cards().getCount();
        // A first page holds at most ten cards: with 25 videos on the server it shows 10, with 4
        // it shows 4.
        assertEquals(Math.min(10, videos()), first);
        assertEquals(CardType.KgSquarePlay, cards().getItems().get(0).getCardType());

        // a pull by hand, further than the header is high
        long t = android.os.SystemClock.uptimeMillis();
        // Down at y 100, then moves to 140 and 400, then release at 400: a 300-pixel drag with
        // events one millisecond apart.
        float[] ys = {100, 140, 400};
        for (int i = 0; i < ys.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 3, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(list.isRefreshing());
        // Checks that the refresh was flagged as started by a finger drag, not by a call such as
        // clickToPullDownRefresh.
        assertTrue(list.getCurrentPullDownEventIsHand());
        waitFor(() -> !list.isRefreshing());
        // the page was cached after the first load, so the refreshed cards come with the divider card
        assertEquals(2 * first + 1, cards().getCount());
        // New cards take positions 0 to first−1 and the tip card sits right after them. With first
        // = 10 the list holds 21 cards and the tip is at position 10.
        assertEquals(CardType.Home_tip_item, cards().getItems().get(first).getCardType());

        // Called directly, as the list would call it at its end, to start a load-more request.
        page.onLastItemVisible();
        HeaderViewListAdapter all = (HeaderViewListAdapter) list.getRefreshableView().getAdapter();
        // The footer is the wrapping adapter's last position. Its status text view is looked up
        // once and then polled until it shows the no-more-data string.
        TextView footer = (TextView) all.getView(all.getCount() - 1, null, list.getRefreshableView()).findViewById(R.id.refresh_footer_status_tx);
        waitFor(() -> footer.getText().toString().equals(page.getString(R.string.tip_no_more_data)));
    }

    @Test
    public void anotherPageOfTheCategoryShowsTheCachedCardsWithoutRefreshing() throws Exception {
        int first = cards().getCount();
        // A second fragment on the same host replaces page and list, so cards() now reads the new
        // fragment.
        page = page(host);
        list = (PullToRefreshListView) page.getView().findViewById(R.id.player_square_widget_refresh_list_view);
        page.loadData(false);
        // A one-element array lets the lambda keep state. The |= holds true once any poll saw a
        // refresh, and the wait ends on either a refresh or the full cached count.
        boolean[] refreshed = {false};
        waitFor(() -> {
            refreshed[0] |= list.isRefreshing();
            return refreshed[0] || cards().getCount() == first;
        });
        // refreshed a moment ago: the cards come from the cache, with no network refresh within 15 minutes
        assertFalse(refreshed[0]);
    }

    @Test
    public void afterAFollowTheRefreshShowsTheFriendsBox() throws Exception {
        assertNull(cards().getItemByType(CardType.KgSquareFriend));
        signUp(host);
        post(ApiUrls.followUserAddUrl, "userId", "1003");
        // Starts a refresh without touch events; the friends card is then awaited.
        page.clickToPullDownRefresh(true);
        waitFor(() -> cards().getItemByType(CardType.KgSquareFriend) != null);
        // Every video in the friends box must belong to user 1003, the only user this new account
        // follows.
        for (Moment moment : cards().getItemByType(CardType.KgSquareFriend).getVideoList()) {
            assertEquals("1003", moment.getUser().getUserId());
        }
    }

    @Test
    public void likeCountsOnCardAndServerAndDislikeRemovesTheCard() throws Exception {
        // Child 0 of the list is cast to a square play card; the cast fails if the first row is of
        // another type.
        KgPlaySquareCardViewImpl card = (KgPlaySquareCardViewImpl) list.getRefreshableView().getChildAt(0);
        CardItem item = card.getCardDataItem();
        String videoId = item.getVideo().getVideo().getVideoId();
        // The card keeps upNum as a string, so it is parsed. The server's count is read
        // separately, as the two need not agree.
        int up = Integer.parseInt(item.getVideo().getVideo().getUpNum());
        int serverUp = post(ApiUrls.VIDEO_INFO_URL, "videoId", videoId).getAsJsonObject("data").getAsJsonObject("video").get("upNum").getAsInt();

        // the server's store is shared by the tests: a liked video is unliked by the tap
        int change = item.getVideo().getRelation().getUpdown() == 1 ? -1 : 1;
        assertTrue(card.findViewById(R.id.movie_like_img).performClick());
        // After a like (change 1) the button is selected; after an unlike it is not.
        assertEquals(change == 1, card.findViewById(R.id.movie_like_img).isSelected());
        // The card's count changes at once: 7 becomes 8 on a like and 6 on an unlike. The server
        // count is then polled until it has moved by the same amount.
        assertEquals(String.valueOf(up + change), item.getVideo().getVideo().getUpNum());
        waitFor(() -> post(ApiUrls.VIDEO_INFO_URL, "videoId", videoId).getAsJsonObject("data").getAsJsonObject("video").get("upNum").getAsInt() == serverUp + change);

        // a page of the category opened now reads the cached page, with the like in it
        PullToRefreshListView liked = list;
        // The first fragment's list is held in liked, while list is pointed at the new fragment so
        // that cards() reads it.
        BasePageFragmentV2 cached = page(host);
        list = (PullToRefreshListView) cached.getView().findViewById(R.id.player_square_widget_refresh_list_view);
        cached.loadData(false);
        waitFor(() -> cards().findItemByKey(videoId) != null);
        assertEquals(String.valueOf(up + change), cards().findItemByKey(videoId).getVideo().getVideo().getUpNum());
        // The relation reads 1 after a like and 0 after an unlike.
        assertEquals(change == 1 ? 1 : 0, cards().findItemByKey(videoId).getVideo().getRelation().getUpdown());
        // Restored so that cards() reads the first fragment, where the disliked card must vanish.
        list = liked;

        int count = cards().getCount();
        // The event carries only the video id; the fragment removes the card for that id, so the
        // count drops by exactly one.
        EventBus.getDefault().post(new DislikeEvent(videoId, "", ""));
        waitFor(() -> cards().getCount() == count - 1);
        assertFalse(cards().getItems().contains(item));
    }
}
