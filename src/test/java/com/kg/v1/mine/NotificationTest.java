/*
 * Seeds the server through direct API posts: the seeded user comments on video 5003, and a newly
 * registered user comments on video 5001, answers that comment and likes it. The seeded user then
 * signs in through the login screen and opens the notices screen. Its two pager pages are polled
 * as lists until all three notices appear. Tapping the comment notice must open the video's
 * comments, and an answer sent from the reply notice's dialog must reach the server.
 */
package com.kg.v1.mine;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briledex.v1.net.ApiUrls;
import com.google.gson.JsonObject;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.view.KgMineCommentCardViewImpl;
import com.kg.v1.friend.FriendCommentFragment;
import com.kg.v1.pulltorefresh.PullToRefreshListView;
import com.lanveto.player.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.kg.v1.user.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 我的 → 消息 of a user whose video and comment another user commented on, answered and liked. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @BeforeClass
    public static void server() throws Exception {
        start();
    }

    private static ListView list(android.view.View screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.list_view)).getRefreshableView();
    }

    /** The card on screen whose comment reads text, or null. */
    private static KgMineCommentCardViewImpl notice(ListView list, String text) {
        // Walks only the attached child rows, so a card counts only once it is laid out on screen,
        // where its views can be clicked and read.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof KgMineCommentCardViewImpl) {
                KgMineCommentCardViewImpl card = (KgMineCommentCardViewImpl) list.getChildAt(i);
                if (text.equals(card.getCardDataItem().getComment().getContent())) {
                    return card;
                }
            }
        }
        return null;
    }

    /**
     * Unlike notice, this checks the adapter's data, so an item counts even when its row is off
     * screen; items that are not CardItem are passed over.
     */
    private static boolean lists(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CardItem && text.equals(((CardItem) item).getComment().getContent())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void noticesListCommentsRepliesAndLikesOpenTheVideosCommentsAndAnswer() throws Exception {
        // Resets app singletons and cookies and logs out, so the posts below run without an
        // earlier test's session.
        signedOut();
        String token = post(ApiUrls.loginUrl, "phone", "13800000001", "password", "abc123").getAsJsonObject("data").get("token").getAsString();
        // The nanoTime suffix makes each text unique per run, so matching by content finds only
        // this run's notices.
        String mine = "我的评论" + System.nanoTime();
        // The new comment's id, read from data.info.cmtId, is what the reply and the like below
        // target.
        String mineId = post(ApiUrls.COMMENT_SEND, "_token", token, "videoId", "5003", "comment", mine)
                .getAsJsonObject("data").getAsJsonObject("info").get("cmtId").getAsString();
        String phone = newPhone();
        post(ApiUrls.captchaUrl, "phone", phone);
        JsonObject other = post(ApiUrls.registerUrl, "phone", phone, "code", captcha(phone)).getAsJsonObject("data");
        String otherToken = other.get("token").getAsString();
        String comment = "评论" + System.nanoTime(), reply = "回复" + System.nanoTime();
        post(ApiUrls.COMMENT_SEND, "_token", otherToken, "videoId", "5001", "comment", comment);
        // Passing cmtId makes this a reply to the seeded user's comment, unlike the plain comment
        // on video 5001.
        post(ApiUrls.COMMENT_SEND, "_token", otherToken, "videoId", "5003", "cmtId", mineId, "comment", reply);
        post(ApiUrls.COMMENT_SUPPORT, "_token", otherToken, "cmtId", mineId, "op", "1");

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        signIn(host, "13800000001");

        MineBaseActivity.startWithType(host, 9);
        MineBaseActivity notices = started(host, MineBaseActivity.class);
        NotificationFragment tabs = (NotificationFragment) notices.getSupportFragmentManager().findFragmentById(R.id.fragment_content_container);
        // The tags follow the support pager adapter's "android:switcher:<pager id>:<position>"
        // naming: page 0 holds comment and reply notices, page 1 holds likes.
        ListView comments = list(tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.notification_viewpager + ":0").getView());
        ListView likes = list(tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.notification_viewpager + ":1").getView());
        // All three are awaited together, since each page loads on its own through the main
        // looper.
        waitFor(() -> notice(comments, comment) != null && notice(comments, reply) != null && notice(likes, mine) != null);
        KgMineCommentCardViewImpl like = notice(likes, mine);
        assertEquals(other.get("nickName").getAsString(), ((TextView) like.findViewById(R.id.comment_user_name_tx)).getText().toString());
        assertEquals("赞了你的评论", ((TextView) like.findViewById(R.id.comment_reply_tx)).getText().toString());

        // The comment notice must start another MineBaseActivity hosting FriendCommentFragment,
        // whose list must come to hold the comment.
        assertTrue(notice(comments, comment).performClick());
        MineBaseActivity videoComments = started(notices, MineBaseActivity.class);
        assertTrue(videoComments.getSupportFragmentManager().findFragmentById(R.id.fragment_content_container) instanceof FriendCommentFragment);
        ListView videoList = list(videoComments.getWindow().getDecorView());
        waitFor(() -> videoList.getAdapter() != null && lists(videoList, comment));

        Thread.sleep(210);
        // The reply text of the reply notice, not the card, opens the answer dialog that is taken
        // below as the latest dialog.
        assertTrue(notice(comments, reply).findViewById(R.id.comment_reply_tx).performClick());
        Dialog box = ShadowDialog.getLatestDialog();
        String answer = "答复" + System.nanoTime();
        ((EditText) box.findViewById(R.id.comment_input_et)).setText(answer);
        assertTrue(box.findViewById(R.id.comment_send_tx).performClick());
        // Polls the server's comment list for 5003 directly, so the answer counts only once it is
        // stored.
        waitFor(() -> post(ApiUrls.COMMENT_LIST_URL, "videoId", "5003").toString().contains(answer));
    }
}
