/*
 * Checks the friends tab, first with a signed-up user and then signed out. The first test hosts
 * FriendsFragment alone and waits until its list has as many rows as the server's moment list. On
 * the first card it then checks in-place playback, follow, like and comment, each confirmed
 * through the API. The second test opens the main screen signed out and taps follow on a friend
 * card. It then signs in on screen and checks that the follow was made, is still shown after the
 * list reloads, and can be undone. Pauses of 210 ms separate taps on the same card.
 */
package com.kg.v1.friend;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.briledex.v1.net.ApiUrls;
import com.kg.v1.AppFlow;
import com.kg.v1.card.view.FriendVideoCardItemImpl;
import com.kg.v1.pulltorefresh.PullToRefreshListView;
import com.lanveto.player.R;
import com.mirovex.v1.model.Moment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.kg.v1.AppFlow.shown;
import static com.kg.v1.user.Backend.follows;
import static com.kg.v1.user.Backend.newPhone;
import static com.kg.v1.user.Backend.post;
import static com.kg.v1.user.Backend.signInOnScreen;
import static com.kg.v1.user.Backend.signUp;
import static com.kg.v1.user.Backend.signedOut;
import static com.kg.v1.user.Backend.start;
import static com.kg.v1.user.Backend.tap;
import static com.kg.v1.user.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The friends tab against the server stand-in: plays in place, follow, like and a comment from the card. */
@RunWith(RobolectricTestRunner.class)
public class FriendsFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        start();
    }

    /**
     * Reads a video's current up count straight from VIDEO_INFO_URL, independent of what the card
     * shows.
     */
    private static int upNum(String videoId) throws Exception {
        return post(ApiUrls.VIDEO_INFO_URL, "videoId", videoId).getAsJsonObject("data").getAsJsonObject("video").get("upNum").getAsInt();
    }

    @Test
    public void cardPlaysFollowsLikesAndComments() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        signUp(host);
        FriendsFragment friends = new FriendsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, friends).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        PullToRefreshListView list = (PullToRefreshListView) host.findViewById(R.id.list_view);
        // The expected row count comes from the server's own moment list, so the wait below checks
        // that every moment became a row.
        int videos = post(ApiUrls.momentListUrl).getAsJsonObject("data").getAsJsonArray("videos").size();
        // The conditions are checked in order, so the adapter is tested for null before it is
        // cast. The wrapped adapter is the one that counts only data rows, without headers.
        waitFor(() -> list.getRefreshableView().getAdapter() != null
                && ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount() == videos
                && list.getRefreshableView().getChildAt(0) instanceof FriendVideoCardItemImpl);
        FriendVideoCardItemImpl card = (FriendVideoCardItemImpl) list.getRefreshableView().getChildAt(0);
        Moment moment = card.getCardDataItem().getVideo();
        String videoId = moment.getVideo().getVideoId();
        // The player is a child fragment found by its tag. The wait below holds until it plays the
        // first card's video.
        OuterFriendSquarePlayFragment player = (OuterFriendSquarePlayFragment) friends.getChildFragmentManager().findFragmentByTag("float_play_fragment_friend_impl");
        waitFor(() -> videoId.equals(player.getCurrentPlayVideoId()));

        // The follow state is captured before the tap. The label flips at once: a followed user
        // now shows the subscribe text, and an unfollowed one shows the already-subscribed text.
        boolean followed = moment.getRelation().isFollow();
        assertTrue(card.findViewById(R.id.friend_item_subscript_tx).performClick());
        assertEquals(host.getString(followed ? R.string.play_list_subscribe : R.string.play_list_subscribe_already),
                ((TextView) card.findViewById(R.id.friend_item_subscript_tx)).getText().toString());
        // follows() asks the server. The wait holds until the stored state differs from the one
        // captured before the tap.
        waitFor(() -> follows(moment.getUser().getUserId()) != followed);

        int up = upNum(videoId);
        // A viewer who already likes the video (updown 1) removes the like, so the count drops by
        // one. Otherwise it rises by one; for example, 5 with updown 1 is expected to become 4.
        int change = moment.getRelation().getUpdown() == 1 ? -1 : 1;
        // Spaces this tap from the previous tap on the card, since clicks that come too close
        // together are dropped.
        Thread.sleep(210);
        assertTrue(card.findViewById(R.id.friend_item_like_linear).performClick());
        waitFor(() -> upNum(videoId) == up + change);

        Thread.sleep(210);
        assertTrue(card.findViewById(R.id.friend_item_comment_add_tx).performClick());
        Dialog box = ShadowDialog.getLatestDialog();
        String text = "好看 " + System.nanoTime();
        ((EditText) box.findViewById(R.id.comment_input_et)).setText(text);
        assertTrue(box.findViewById(R.id.comment_send_tx).performClick());
        // The comment is confirmed by its unique text appearing in the server's comment list for
        // the video.
        waitFor(() -> post(ApiUrls.COMMENT_LIST_URL, "videoId", videoId).toString().contains(text));
    }

    @Test
    public void followTappedSignedOutIsMadeAfterSignUpAndKeptByTheReload() throws Exception {
        signedOut();
        Activity main = AppFlow.home();
        View root = main.getWindow().getDecorView();
        assertTrue(tap(main, R.id.main_tab_friends));
        assertTrue(AppFlow.until(() -> shown(root, FriendVideoCardItemImpl.class) != null));
        String userId = shown(root, FriendVideoCardItemImpl.class).getCardDataItem().getVideo().getUser().getUserId();
        // The follow is tapped while signed out. After sign-in the test expects the follow to have
        // been made.
        assertTrue(shown(root, FriendVideoCardItemImpl.class).findViewById(R.id.friend_item_subscript_tx).performClick());
        // Signs in through the on-screen flow with a new phone number, so the account follows
        // nobody yet.
        signInOnScreen(main, newPhone());
        waitFor(() -> follows(userId));
        for (int i = 0; i < 200; i++) { // 10 s of the app's clock: the reload has come back
            AppFlow.step();
        }
        // The card is looked up again, because the reload may have replaced the rows shown before
        // it.
        TextView button = (TextView) shown(root, FriendVideoCardItemImpl.class).findViewById(R.id.friend_item_subscript_tx);
        assertEquals(main.getString(R.string.play_list_subscribe_already), button.getText().toString());
        // Both the label and the selected state must show the follow after the reload.
        assertTrue(button.isSelected());

        Thread.sleep(210);
        assertTrue(button.performClick());
        // Tapping again unfollows on the server, and the button is then no longer selected.
        waitFor(() -> !follows(userId));
        assertFalse(button.isSelected());
    }
}
