/*
 * Robolectric tests of following users from recommendation cards, driven through the app with
 * AppFlow and checked against the server through Backend. The first test goes from the home screen
 * to the follow tab and follows two recommended users. It then checks the followed-users strip,
 * the cards under it, the screens its links open, and that one unfollow shrinks the strip. The
 * second test taps follow while signed out and checks that the follow made after sign-in goes to
 * the user bound at tap time. Both tests click through click().
 */
package com.kg.v1.mine;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kg.v1.AppFlow;
import com.kg.v1.card.CardAdapter;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.CardType;
import com.kg.v1.card.view.FollowUserListCardViewImpl;
import com.kg.v1.card.view.KgUserCardViewImpl;
import com.kg.v1.card.view.RecommendUserCardView;
import com.kg.v1.card.view.RecommendUserCardViewImpl;
import com.kg.v1.user.utils.LoginHelper;
import com.lanveto.player.R;
import com.mirovex.v1.model.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static com.kg.v1.AppFlow.shown;
import static com.kg.v1.user.Backend.follows;
import static com.kg.v1.user.Backend.newPhone;
import static com.kg.v1.user.Backend.signInOnScreen;
import static com.kg.v1.user.Backend.signUp;
import static com.kg.v1.user.Backend.signedOut;
import static com.kg.v1.user.Backend.start;
import static com.kg.v1.user.Backend.started;
import static com.kg.v1.user.Backend.tap;
import static com.kg.v1.user.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 关注 page of 首页 → 频道: recommended users, then the followed users' videos under the strip of those users; more recommended users. */
@RunWith(RobolectricTestRunner.class)
public class FollowFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        start();
    }

    /**
     * Returns -1 while no strip is shown, so waits for a count of 2 or 1 keep polling until it
     * appears. Otherwise returns the number of users in the strip's horizontal list.
     */
    private static int stripUsers(View root) {
        FollowUserListCardViewImpl strip = shown(root, FollowUserListCardViewImpl.class);
        return strip == null ? -1 : ((RecyclerView) strip.findViewById(R.id.subscribe_user_recycler_view)).getAdapter().getItemCount();
    }

    private static void click(View view) throws Exception {
        Thread.sleep(210); // card clicks closer than 200 ms are dropped
        // checkedPerformClick clicks only a view that is shown and enabled, and returns whether a
        // click listener ran.
        assertTrue(shadowOf(view).checkedPerformClick());
    }

    @Test
    public void followPageRecommendsThenShowsTheFollowedUsersUnderTheirStrip() throws Exception {
        signedOut();
        Activity main = AppFlow.home();
        signUp(main);
        View root = main.getWindow().getDecorView();
        assertTrue(tap(main, R.id.main_top_tab_channel));
        assertTrue(AppFlow.until(() -> root.findViewById(R.id.main_tabs) != null));
        // The tab text view is the second child of the first child of the tab strip.
        TextView tab = (TextView) ((ViewGroup) ((ViewGroup) root.findViewById(R.id.main_tabs)).getChildAt(0)).getChildAt(1);
        assertEquals("关注", tab.getText().toString());
        click(tab);

        assertTrue(AppFlow.until(() -> shown(root, RecommendUserCardView.class) != null));
        ListView recommended = (ListView) shown(root, RecommendUserCardView.class).getParent();
        recommended.smoothScrollToPosition(recommended.getCount() - 1); // to the end of a list without more pages
        // Twenty main-looper steps let the smooth scroll settle before the children are read.
        for (int i = 0; i < 20; i++) {
            AppFlow.step();
        }
        Set<String> followed = new HashSet<>();
        // Visible children are scanned in order, skipping rows that are not recommendation cards,
        // until two distinct user ids are followed.
        for (int i = 0; followed.size() < 2; i++) {
            if (recommended.getChildAt(i) instanceof RecommendUserCardView) {
                RecommendUserCardView card = (RecommendUserCardView) recommended.getChildAt(i);
                click(card.findViewById(R.id.add_follow_btn));
                followed.add(card.getCardDataItem().getUserDetails().getUserId());
            }
        }
        assertTrue(tap(main, R.id.follow_selected_tx));
        assertTrue(AppFlow.until(() -> stripUsers(root) == 2));
        FollowUserListCardViewImpl strip = shown(root, FollowUserListCardViewImpl.class);
        assertTrue(strip.findViewById(R.id.more_tips_txt).isShown());
        CardAdapter cards = (CardAdapter) ((HeaderViewListAdapter) ((ListView) strip.getParent()).getAdapter()).getWrappedAdapter();
        assertEquals(CardType.KgFollowUserList, cards.getItems().get(0).getCardType());
        assertEquals(5, cards.getCount()); // two videos each
        // Every card after the strip card must be a video by one of the two followed users.
        for (CardItem video : cards.getItems().subList(1, cards.getCount())) {
            assertTrue(followed.contains(video.getVideo().getUser().getUserId()));
        }

        click(strip.findViewById(R.id.subscribe_more));
        // nextStarted takes the intent the strip link sent, and launch builds its activity.
        MineBaseActivity more = (MineBaseActivity) AppFlow.launch(AppFlow.nextStarted());
        assertEquals(RecommendMoreFragment.class, more.getSupportFragmentManager().findFragmentById(R.id.fragment_content_container).getClass());
        click(strip.findViewById(R.id.more_tips_ly));
        MineBaseActivity follows = (MineBaseActivity) AppFlow.launch(AppFlow.nextStarted());
        assertTrue(AppFlow.until(() -> shown(follows.getWindow().getDecorView(), KgUserCardViewImpl.class) != null));
        ListView users = (ListView) shown(follows.getWindow().getDecorView(), KgUserCardViewImpl.class).getParent();
        Intent page = null;
        // Each user card must open a page for a followed user with followSate true. remove() both
        // checks membership and matches each user once, so an empty set after the loop means both
        // users, and only they, were listed.
        for (int i = 0; i < users.getChildCount(); i++) {
            if (users.getChildAt(i) instanceof KgUserCardViewImpl) {
                click(users.getChildAt(i));
                page = AppFlow.nextStarted();
                assertTrue(page.getBooleanExtra("followSate", false));
                assertTrue(followed.remove(((User) page.getSerializableExtra("paramsForUser")).getUserId()));
            }
        }
        assertTrue(followed.isEmpty());

        // The last user page opened is launched. Its mark text filling in shows that the user's
        // data loaded before the title button is tapped.
        Activity user = AppFlow.launch(page);
        assertTrue(AppFlow.until(() -> ((TextView) user.findViewById(R.id.user_info_mark_tx)).length() > 0));
        assertTrue(tap(user, R.id.title_right_item_ly));
        // Tapping that page's title button drops the user from the strip, leaving one.
        assertTrue(AppFlow.until(() -> stripUsers(root) == 1));
    }

    @Test
    public void followTappedSignedOutOnMoreRecommendedUsersIsMadeAfterSignInForTheUserTappedOnly() throws Exception {
        signedOut();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Opens screen type 7 on a plain host activity while signed out.
        MineBaseActivity.startWithType(host, 7);
        MineBaseActivity more = started(host, MineBaseActivity.class);
        assertTrue(AppFlow.until(() -> shown(more.getWindow().getDecorView(), RecommendUserCardViewImpl.class) != null));
        RecommendUserCardViewImpl card = shown(more.getWindow().getDecorView(), RecommendUserCardViewImpl.class);
        CardAdapter cards = (CardAdapter) ((HeaderViewListAdapter) ((ListView) card.getParent()).getAdapter()).getWrappedAdapter();
        CardItem tapped = card.getCardDataItem();
        click(card.findViewById(R.id.right_ly));
        cards.notifyDataSetChanged(); // the list drawn again meanwhile: the card is bound to the same user
        // One step runs the work the redraw queued before the sign-in starts.
        AppFlow.step();
        // Signing in on screen with a new phone number must complete the pending follow for the
        // tapped user, which is polled on the server.
        signInOnScreen(more, newPhone());
        waitFor(() -> follows(tapped.getUserDetails().getUserId()));

        signedOut();
        // Picks a user other than the tapped one: index 1 when the tapped user is first, else
        // index 0.
        CardItem other = cards.getItems().get(cards.getItems().indexOf(tapped) == 0 ? 1 : 0);
        click(card.findViewById(R.id.right_ly));
        shadowOf(more).getNextStartedActivity(); // the login screen, left at once
        card.bindCardData(other); // the card reused for another user, as the list does on a scroll
        // A login is started afresh after the card was rebound, so a follow after this sign-in
        // could only come from the card's current user.
        LoginHelper.startLogin(more);
        signInOnScreen(more, newPhone());
        // Forty steps give any follow for the rebound user time to reach the server before
        // checking that none did.
        for (int i = 0; i < 40; i++) {
            AppFlow.step();
        }
        assertFalse(follows(other.getUserDetails().getUserId()));
    }
}
