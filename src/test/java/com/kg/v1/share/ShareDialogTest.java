package com.kg.v1.share;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.briledex.v1.global.SettingsManager;
import com.briledex.v1.net.ApiUrls;
import com.kg.v1.WelcomeActivity;
import com.kg.v1.card.parser.CardParser;
import com.kg.v1.card.view.KgPlaySquareCardViewImpl;
import com.kg.v1.logic.SilentGlobalConfiguration;
import com.lanveto.player.R;
import com.mirovex.v1.model.Moment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static com.kg.v1.user.Backend.favourite;
import static com.kg.v1.user.Backend.post;
import static com.kg.v1.user.Backend.start;
import static com.kg.v1.user.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share sheet of a feed card: its channels, a QQ share through the stand-in, copy link, like and favourite. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @BeforeClass
    public static void server() throws Exception {
        start();
    }

    private static Dialog openSheet(FragmentActivity host, Moment moment) {
        // The static call builds and shows the sheet; the ImageView is a bare view made for the
        // call.
        KgPlaySquareCardViewImpl.showShareDialog(host, moment, new ImageView(host), 1);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    @Test
    public void sheetOffersChannelsAndCopiesTheVideoLink() throws Exception {
        // the share links come from the server's config, which the start fetches once a process
        Field config = Class.forName(SilentGlobalConfiguration.class.getName() + "$InstanceHolder").getDeclaredField("instance");
        // Clearing the holder's instance drops the cached configuration, so initGlobalConfig
        // fetches it again; the wait ends once the share link setting is stored.
        config.setAccessible(true);
        config.set(null, null);
        WelcomeActivity.initGlobalConfig();
        waitFor(() -> SettingsManager.getInstance().getString("lanmeZaShareUserUri", null) != null);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Moment moment = CardParser.parseVideoInfo(post(ApiUrls.VIDEO_INFO_URL, "videoId", "5002").toString());
        Dialog sheet = openSheet(host, moment);

        RecyclerView channels = (RecyclerView) sheet.findViewById(R.id.share_recycler_view);
        String[] titles = {"朋友圈", "微信好友", "QQ好友", "QQ空间", "微博", "更多"};
        // Six channels are checked by title in order; their view holders exist only for laid-out
        // positions.
        assertEquals(titles.length, channels.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            TextView title = (TextView) channels.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.share_title);
            assertEquals(titles[i], title.getText().toString());
        }

        // QQ friend: the stand-in takes the link and the share is reported.
        assertTrue(channels.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_container).performClick());
        assertFalse(sheet.isShowing());
        Intent qq = shadowOf(host).getNextStartedActivity();
        assertEquals("http://m.videoshare.example/video/5002", qq.getStringExtra("QQShare_targetUrl"));
        QQShareActivity qqShare = Robolectric.buildActivity(QQShareActivity.class, qq).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(qqShare.isFinishing());

        // The earlier sheet was dismissed, so a new one is opened for the link copy.
        sheet = openSheet(host, moment);
        assertTrue(sheet.findViewById(R.id.share_link).performClick());
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://m.videoshare.example/video/5002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(sheet.isShowing());

        // a user's page shares the user's link
        ShareData user = new ShareData();
        user.shareType = 1;
        user.shareVideoId = "1002";
        // The dialog is built but never shown; with shareType 1, the copied link is the user link
        // built from shareVideoId.
        assertTrue(new ShareDialog(host, user).findViewById(R.id.share_link).performClick());
        assertEquals("http://m.videoshare.example/user/1002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private static int upNum(String videoId) throws Exception {
        return post(ApiUrls.VIDEO_INFO_URL, "videoId", videoId).getAsJsonObject("data").getAsJsonObject("video").get("upNum").getAsInt();
    }

    @Test
    public void sheetLikesAndFavouritesTheVideo() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Moment moment = CardParser.parseVideoInfo(post(ApiUrls.VIDEO_INFO_URL, "videoId", "5006").toString());
        Dialog sheet = openSheet(host, moment);
        // The count is read before the click, so the expected value is relative: with up at 7 and
        // not yet liked, the server must reach 8; if already liked, it must reach 6.
        int up = upNum("5006");
        boolean liked = moment.getRelation().getUpdown() == 1;

        assertTrue(sheet.findViewById(R.id.share_like).performClick());
        assertEquals(!liked, sheet.findViewById(R.id.share_like_img).isSelected());
        waitFor(() -> upNum("5006") == up + (liked ? -1 : 1));

        assertTrue(sheet.findViewById(R.id.share_fav).performClick());
        // isFavorite is read after the click and negated, so the sheet must flip its image without
        // changing the moment's flag.
        assertEquals(!moment.getRelation().isFavorite(), sheet.findViewById(R.id.share_fav_img).isSelected());
        waitFor(() -> favourite("5006") == !moment.getRelation().isFavorite());
        // Unlike a channel or the link, like and favourite leave the sheet open.
        assertTrue(sheet.isShowing());
    }
}
