/*
 * Runs CommentDetailsFragment against the test backend. The test signs up a user, posts a comment
 * through the API and finds it again by its unique text in the parsed comment list. It then shows
 * the fragment for that comment. Next it sends a reply through the input dialog and waits until
 * the reply is both listed on screen and stored on the server. Finally it taps support and waits
 * for the server's up count. Each check uses waitFor, because the fragment's requests complete
 * asynchronously.
 */
package com.kg.v1.comment;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briledex.v1.net.ApiUrls;
import com.daldevik.module.primaryplayer.CommentCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.kg.v1.card.CardItem;
import com.kg.v1.card.CardType;
import com.kg.v1.card.parser.CardParser;
import com.kg.v1.pulltorefresh.PullToRefreshListView;
import com.lanveto.player.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.kg.v1.user.Backend.post;
import static com.kg.v1.user.Backend.signUp;
import static com.kg.v1.user.Backend.start;
import static com.kg.v1.user.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Comment details against the server stand-in: the comment as header, a reply sent and listed, support. */
@RunWith(RobolectricTestRunner.class)
public class CommentDetailsFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        // Starts the backend once for the class, before the sign-up in the test.
        start();
    }

    /**
     * Fetches the comment's details and returns data.info, which holds both the reply list and the
     * up count checked below.
     */
    private static JsonObject info(String cmtId) throws Exception {
        return post(ApiUrls.COMMENT_DETAILS, "cmtId", cmtId).getAsJsonObject("data").getAsJsonObject("info");
    }

    /**
     * Scans every row the list adapter exposes. Rows that are not CardItems, such as headers, are
     * skipped. It returns true only for a CommentReply card whose content equals the text, and
     * false after a full scan finds none.
     */
    private static boolean listsReply(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CardItem && ((CardItem) item).getCardType() == CardType.CommentReply
                    && text.equals(((CardItem) item).getCommentModel().getContent())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void detailsShowTheCommentSendAReplyAndSupportIt() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        signUp(host);
        // System.nanoTime makes the text unique, so the lookup below finds this run's comment and
        // not one left by an earlier run.
        String text = "评论" + System.nanoTime();
        post(ApiUrls.COMMENT_SEND, "videoId", "5004", "contentId", "9004", "comment", text);
        CardItem card = null;
        // The loop keeps the last card whose content matches. If none matches, card stays null and
        // the getCommentId call below throws.
        for (CardItem item : CardParser.parseCommentListDefault(post(ApiUrls.COMMENT_LIST_URL, "videoId", "5004").toString()).getCards()) {
            if (item.getComment() != null && text.equals(item.getComment().getContent())) {
                card = item;
            }
        }
        // Copied into a final local so the anonymous callback can change the same card.
        final CardItem commentCard = card;
        String cmtId = commentCard.getComment().getCommentId();

        CommentDetailsFragment details = new CommentDetailsFragment();
        // As the player's details page does: it keeps its list card in step with the header.
        details.setCommentBean(commentCard, "5004", "9004", null, null, new CommentCallback() {
            public void onHideComment() {
            }

            // Mirrors a support change onto the list card. It sets the flag, then adds 1 to the
            // count on support or subtracts 1 when support is withdrawn.
            public void updateCommentSupport(String commentId, boolean isSupported) {
                commentCard.getComment().setSupported(isSupported);
                commentCard.getComment().setSupportCount(commentCard.getComment().getSupportCount() + (isSupported ? 1 : -1));
            }

            public void increaseCommentCount(String commentCmtId) {
            }
        });
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, details).commit();
        // Runs the commit at once, so the fragment's views exist before the lookups below.
        host.getSupportFragmentManager().executePendingTransactions();
        TextView content = (TextView) host.findViewById(R.id.comment_content_tx);
        // The header is filled from the card, and waitFor holds until it shows this comment's
        // text.
        waitFor(() -> text.equals(content.getText().toString()));

        // Tapping the input area opens the comment dialog, which ShadowDialog then reports as the
        // latest dialog.
        assertTrue(host.findViewById(R.id.comment_input_tx).performClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String reply = "回复" + System.nanoTime();
        ((EditText) dialog.findViewById(R.id.comment_input_et)).setText(reply);
        assertTrue(dialog.findViewById(R.id.comment_send_tx).performClick());
        ListView list = ((PullToRefreshListView) host.findViewById(R.id.comment_details_list_view)).getRefreshableView();
        // Waits on both conditions: the reply is in the list, and the dialog has closed after
        // sending.
        waitFor(() -> listsReply(list, reply) && !dialog.isShowing());
        // This is the comment's only reply, so it is the first element of replyComments.
        JsonElement stored = info(cmtId).getAsJsonArray("replyComments").get(0);
        assertEquals(reply, stored.getAsJsonObject().get("comment").getAsString());

        TextView support = (TextView) host.findViewById(R.id.comment_support_tx);
        assertTrue(support.performClick());
        // The button turns selected and shows "1" at once, before the server has answered. A
        // freshly posted comment has no supports, so the count goes from 0 to 1.
        assertTrue(support.isSelected());
        assertEquals("1", support.getText().toString());
        // The support request then reaches the server, and its up count becomes 1.
        waitFor(() -> info(cmtId).get("up").getAsInt() == 1);
    }
}
