/*
 * Robolectric tests of the signed-in user's own screens. Before each test a new account is signed
 * up on a plain host activity. Each test opens one screen through its start method or an intent,
 * drives it by taps, and checks both the views and the server's data through Backend. Data made
 * with post() under the session id as _token, such as favourites, plays and follows, is what the
 * screens must list. Started intents are taken off the host's queue in order, so each tap's intent
 * is read before the next tap.
 */
package com.kg.v1.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briledex.v1.global.SettingsManager;
import com.briledex.v1.net.ApiUrls;
import com.kg.v1.crop.CropImageActivity;
import com.kg.v1.pulltorefresh.PullToRefreshListView;
import com.kg.v1.user.UserSession;
import com.kg.v1.webview.SimpleFragmentActivity;
import com.lanveto.player.R;
import com.mirovex.v1.model.User;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static com.kg.v1.user.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab of a signed-in user and the screens its entries open, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    private FragmentActivity host;
    /**
     * The id the session holds after sign-up, sent as _token in direct requests.
     */
    private String token;

    @BeforeClass
    public static void server() throws Exception {
        start();
    }

    @Before
    public void signIn() throws Exception {
        // Signing out first gives each test a fresh account with empty lists, which the counts of
        // 2, 1 and 1 below depend on.
        signedOut();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        signUp(host);
        token = UserSession.getInstance().getUserId();
    }

    /**
     * Rows of the inner list excluding header and footer views. Returns 0 while no adapter is set,
     * so polling can start before the first load.
     */
    private static int count(Activity screen) throws Exception {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list_view)).getRefreshableView();
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View firstCard(Activity screen) {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list_view)).getRefreshableView();
        // Child index of the first data row. Visible children start at getFirstVisiblePosition, so
        // with one header and no scrolling this is child 1.
        return list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** Whether the card's check box shows: the card's content lies over it until edit mode moves the content aside. */
    private static boolean boxShown(View card) {
        View content = card.findViewById(R.id.item_container);
        // The content's left minus its scroll offset is where it is drawn. Adding the image's left
        // gives the image's drawn left edge, which must reach the check box's right edge.
        return content.getLeft() - content.getScrollX() + card.findViewById(R.id.item_image).getLeft()
                >= card.findViewById(R.id.item_check).getRight();
    }

    private static int listed(String url) throws Exception {
        // Number of videos the server lists at url for the current session.
        return post(url, "_token", UserSession.getInstance().getUserId()).getAsJsonObject("data").getAsJsonArray("videos").size();
    }

    @Test
    public void mineTabShowsTheUserAndOpensEachEntry() throws Exception {
        MineHomeFragment mine = new MineHomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        TextView nick = (TextView) host.findViewById(R.id.user_nick_name);
        assertEquals(UserSession.getInstance().getUserAvatar(), nick.getText().toString());

        // Each row pairs an entry's view id with the fragment number its started intent must carry
        // in PARAMS_FRAGMENT.
        int[][] entries = {{R.id.favorites_txt, 6}, {R.id.history_txt, 7}};
        for (int[] entry : entries) {
            // Taps are spaced 210 ms apart, as click() does in the follow tests.
            Thread.sleep(210);
            assertTrue(tap(host, entry[0]));
            // Takes the oldest started intent off the host's queue, so each entry is checked
            // against its own tap.
            Intent next = shadowOf(host).getNextStartedActivity();
            assertEquals(SimpleFragmentActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(entry[1], next.getIntExtra(SimpleFragmentActivity.PARAMS_FRAGMENT, -1));
        }
        int[][] screens = {{R.id.setting_txt, 5}, {R.id.feedback_txt, 6}, {R.id.notice_txt, 9}, {R.id.user_logo, 8}};
        for (int[] screen : screens) {
            Thread.sleep(210);
            assertTrue(tap(host, screen[0]));
            Intent next = shadowOf(host).getNextStartedActivity();
            assertEquals(MineBaseActivity.class.getName(), next.getComponent().getClassName());
            // Each screen is built and set up from its intent to check that it starts.
            Robolectric.buildActivity(MineBaseActivity.class, next).setup();
        }
    }

    @Test
    public void favouritesAreListedAndDeleted() throws Exception {
        // Two favourites are added on the server directly, so the screen's first load shows 2
        // rows.
        post(ApiUrls.favoriteAddUrl, "_token", token, "videoId", "5001");
        post(ApiUrls.favoriteAddUrl, "_token", token, "videoId", "5002");
        SimpleFragmentActivity.startFragmentActivity(host, SimpleFragmentActivity.FRAGMENT_LIKE);
        SimpleFragmentActivity favourites = started(host, SimpleFragmentActivity.class);
        waitFor(() -> count(favourites) == 2);
        View card = firstCard(favourites);
        assertFalse(boxShown(card));
        // the lines below the title keep clear of it, however tall a two-line title is
        TextView title = (TextView) card.findViewById(R.id.item_title);
        title.setText("办公室里的午休大战：同事们为了一张沙发吵翻了天，谁也不让谁");
        // Waits for the layout that setText requested before comparing edges.
        waitFor(() -> !card.isLayoutRequested());
        assertTrue(card.findViewById(R.id.item_channel_title).getTop() >= title.getBottom());
        assertTrue(card.findViewById(R.id.item_watch_count).getTop() >= card.findViewById(R.id.item_channel_title).getBottom());

        assertTrue(tap(favourites, R.id.title_more_tx));
        // The title button enters edit mode. The wait ends when select-all is visible and the
        // first card's box is uncovered.
        waitFor(() -> favourites.findViewById(R.id.choice_all_tx).isShown() && boxShown(firstCard(favourites)));
        assertTrue(tap(favourites, R.id.delete_tx));
        // Deleting with nothing selected shows this toast.
        assertEquals("请先选择要删除的内容", ShadowToast.getTextOfLatestToast());
        assertTrue(tap(favourites, R.id.choice_all_tx));
        assertTrue(tap(favourites, R.id.delete_tx));
        // After select-all and delete, the server list is polled until empty, and then the screen
        // must show no rows.
        waitFor(() -> listed(ApiUrls.favoriteListUrl) == 0);
        assertEquals(0, count(favourites));
    }

    @Test
    public void historyListsWhatWasPlayed() throws Exception {
        // One play of video 5003 makes the history list one row.
        post(ApiUrls.videoPlayUrl, "_token", token, "videoId", "5003");
        SimpleFragmentActivity.startFragmentActivity(host, SimpleFragmentActivity.FRAGMENT_RECORD);
        SimpleFragmentActivity history = started(host, SimpleFragmentActivity.class);
        waitFor(() -> count(history) == 1);
    }

    @Test
    public void aFollowShowsAmongTheFollowedUsers() throws Exception {
        User user = new User();
        user.setUserId("1002");
        final boolean[] done = new boolean[1];
        // The done flag lives in an array so the anonymous callback can set it. onFailure leaves
        // it false, so the wait never sees success.
        UserFollowApi.followUser(user, new UserFollowApi.FollowCallback<User>() {
            public User getData() { return user; }
            public void onSuccess(User data) { done[0] = true; }
            public void onFailure() { }
        });
        waitFor(() -> done[0]);
        MineBaseActivity.startWithType(host, 4);
        MineBaseActivity follows = started(host, MineBaseActivity.class);
        // The new account follows only user 1002, so the list shows one row.
        waitFor(() -> count(follows) == 1);
    }

    /** Feedback and a report reach the server; the screen turned while the sent feedback's page closes does no harm. */
    @Test
    public void feedbackAndReportReachTheServer() throws Exception {
        int feedbacks = records("v1/basic/feedback.json").size();
        MineBaseActivity.startWithType(host, 6);
        // Built through a controller so that recreate() can be called after sending.
        ActivityController<MineBaseActivity> screen = Robolectric.buildActivity(MineBaseActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        MineBaseActivity feedback = screen.get();
        ((EditText) feedback.findViewById(R.id.feedback_content_txt)).setText("the player stutters");
        ((EditText) feedback.findViewById(R.id.feedback_contact)).setText("me@example.com");
        assertTrue(tap(feedback, R.id.title_more_txt));
        // The success toast is awaited; then the server must hold exactly one more feedback
        // record.
        waitFor(() -> feedback.getString(R.string.kg_feedback_success_tip).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(feedbacks + 1, records("v1/basic/feedback.json").size());
        // Destroys and rebuilds the activity while the page's closing is still scheduled on the
        // main looper.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the page's closing at 600 ms

        int reports = records("v1/video/report.json").size();
        Intent intent = new Intent(host, SimpleFragmentActivity.class);
        intent.putExtra(SimpleFragmentActivity.PARAMS_FRAGMENT, SimpleFragmentActivity.FRAGMENT_KG_REPORT);
        intent.putExtra("paramsVideoId", "5001");
        SimpleFragmentActivity report = Robolectric.buildActivity(SimpleFragmentActivity.class, intent).setup().get();
        android.support.v7.widget.RecyclerView reasons = (android.support.v7.widget.RecyclerView) report.findViewById(R.id.recycler_view);
        // Measuring and laying out at 480×800 makes the recycler create its rows; before that,
        // getChildAt has nothing to return.
        reasons.measure(0, 0);
        reasons.layout(0, 0, 480, 800);
        // Send stays disabled until a reason is picked; clicking the second reason row enables it.
        assertFalse(report.findViewById(R.id.report_send_tx).isEnabled());
        assertTrue(shadowOf(reasons.getChildAt(1)).checkedPerformClick());
        assertTrue(tap(report, R.id.report_send_tx));
        // The report counts as sent once the server holds one more report record.
        waitFor(() -> records("v1/video/report.json").size() == reports + 1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs: the picture is decoded as on a device
    public void anAvatarChangeIsUploadedAndShown() throws Exception {
        MineBaseActivity.startWithType(host, 8);
        MineBaseActivity account = started(host, MineBaseActivity.class);
        assertTrue(tap(account, R.id.portrait_ly));
        // Tapping the portrait opens a popup window, whose gallery option is clicked.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(shadowOf((View) menu.findViewById(R.id.modify_gallery_tx)).checkedPerformClick());
        File picture = new File(account.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 300×200 PNG is written to the cache, and its file uri is returned as the gallery
            // result.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answering the gallery request makes the screen start the crop request that is read next.
        shadowOf(account).receiveResult(shadowOf(account).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(account).getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        assertTrue(tap(cropper, R.id.crop_ok_tx));
        // The cropper's OK tap sets its result code, which is passed back as the crop result with
        // no data.
        shadowOf(account).receiveResult(crop, shadowOf(cropper).getResultCode(), null);

        ImageView portrait = (ImageView) account.findViewById(R.id.portrait_img);
        // A width of 200 shows the portrait holds the cropped picture, not the 300-wide original.
        waitFor(() -> portrait.isShown() && portrait.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth() == 200);
        assertTrue(UserSession.getInstance().getUserSign().contains("/img/upload"));
        // The session's uploaded path must equal the userIcon the server returns for this token.
        assertEquals(UserSession.getInstance().getUserSign(),
                post(ApiUrls.USER_INFO_BY_TOKEN, "_token", token).getAsJsonObject("data").get("userIcon").getAsString());
    }

    @Test
    public void settingsPersist() throws Exception {
        MineBaseActivity.startWithType(host, 5);
        MineBaseActivity settings = started(host, MineBaseActivity.class);
        // The version row reads "1.0 (1)".
        assertEquals("1.0 (1)", ((TextView) settings.findViewById(R.id.checkVersion_info_txt)).getText().toString());
        assertTrue(tap(settings, R.id.setting_pushNotify_img));
        // Each default passed is the opposite of the expected value, so the check passes only if
        // the toggle was stored.
        assertFalse(SettingsManager.getInstance().getBoolean("pushToggle", true));
        MineBaseActivity.startWithType(host, 5);
        // A second screen reads the stored value, and tapping turns the toggle back on.
        MineBaseActivity again = started(host, MineBaseActivity.class);
        assertTrue(tap(again, R.id.setting_pushNotify_img));
        assertTrue(SettingsManager.getInstance().getBoolean("pushToggle", false));
    }
}
