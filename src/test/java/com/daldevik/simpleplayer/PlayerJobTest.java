/*
 * Drives the player end to end under Robolectric. A card's video model goes through
 * PlayerExtrasBusiness.startPlayer, the recorded Intent builds PlayerActivityV2, and the test then
 * steps the main looper's virtual clock while also sleeping real time, so answers from background
 * threads can arrive. No surface is ever drawn, so giveSurface hands each new TextureView a
 * SurfaceTexture once; DownloadJobTest uses it too. ShadowMediaPlayer's static media info provider
 * sets the duration and any error for each test, and it is reset after each test.
 */
package com.daldevik.simpleplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveto.player.R;
import com.mirovex.v1.model.Moment;
import com.mirovex.v1.model.VideoInfo;
import com.daldevik.fragment.PlayerUiNativeImpl;
import com.daldevik.player.playimpl.SystemVideoView;
import com.briledex.v1.global.SettingsManager;
import com.kg.v1.card.CardEventHandler;
import com.kg.v1.logic.DeliverPositionTracker;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.player.model.VideoModel;
import com.download.v1.TestModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A card's video opened through PlayerExtrasBusiness.startPlayer: the player resolves the address
 * from the backend stand-in and plays it through MediaPlayer, pauses, seeks, follows the host's
 * pause and resume, shows the video's details and related videos, and at the end goes on to the
 * next video; a play error is retried once with the backup address before the retry tip shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobTest {

    /**
     * Plain activity that serves only as the context that launches the player; its shadow records
     * the Intent it starts.
     */
    private Activity host;
    /**
     * Kept so the play test can drive the player's lifecycle with pause and resume.
     */
    private ActivityController<PlayerActivityV2> controller;

    @Before
    public void setUp() throws Exception {
        // Each test starts with the backend server running and with TestModule's Wi-Fi network
        // state set.
        BackendServer.ensureStarted();
        TestModule.wifi(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        ShadowMediaPlayer.resetStaticState();
    }

    private PlayerActivityV2 openCard() {
        Moment moment = new Moment();
        VideoInfo info = new VideoInfo();
        info.setVideoId("5001");
        info.setContentId("9001");
        info.setTitle("办公室里的午休大战");
        moment.setVideo(info);
        VideoModel model = CardEventHandler.createVideoModel(host, false, moment);
        PlayerExtrasBusiness.startPlayer(host, model);
        // Robolectric records the started Intent but does not launch it, so openCard checks its
        // target and builds PlayerActivityV2 from it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PlayerActivityV2.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(PlayerActivityV2.class, intent).setup();
        return controller.get();
    }

    /**
     * An identity set compares views by reference, so each TextureView gets the surface callback
     * once, however often polling calls giveSurface. Because the set is static, DownloadJobTest
     * shares it.
     */
    private static final Set<TextureView> surfaced = Collections.newSetFromMap(new IdentityHashMap<TextureView, Boolean>());

    /**
     * Robolectric draws no TextureView, so no surface ever comes: hand the player view in the
     * container the surface that the device's compositor would.
     */
    public static void giveSurface(ViewGroup container) {
        // add returns false for a view that already got its surface, so the listener is not called
        // a second time for the same view.
        if (container.getChildCount() > 0 && surfaced.add((TextureView) container.getChildAt(0))) {
            ((TextureView) container.getChildAt(0)).getSurfaceTextureListener()
                    .onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 608);
        }
    }

    /** Idles until the player view in the container plays, and returns it. */
    private SystemVideoView awaitPlaying(PlayerActivityV2 activity, SystemVideoView other) throws InterruptedException {
        // Polls up to 500 rounds. Each round advances 50 ms of virtual time, up to 25 s in all,
        // then sleeps 10 ms of real time so background requests can answer. A view equal to other
        // is skipped, so after a retry or a next video the view returned is the new one.
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.player_fragment_container);
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            giveSurface(container);
            if (container.getChildCount() > 0 && container.getChildAt(0) != other
                    && ((SystemVideoView) container.getChildAt(0)).isPlaying()) {
                return (SystemVideoView) container.getChildAt(0);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the player never started");
    }

    private UiPlayerTipLayer tipLayer(Activity activity) {
        return (UiPlayerTipLayer) activity.findViewById(R.id.player_tip_layer);
    }

    @Test
    public void cardVideoPlaysPausesSeeksAndGoesOnToTheNext() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // Every source is 95000 ms long and takes 200 ms to prepare.
                return new ShadowMediaPlayer.MediaInfo(95000, 200);
            }
        });
        PlayerActivityV2 activity = openCard();
        SystemVideoView player = awaitPlaying(activity, null);
        assertEquals(android.view.View.GONE, tipLayer(activity).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After 3 s of clock, at least 2000 ms has played, which leaves room for the 200 ms
        // preparation and the asynchronous start.
        assertTrue(player.getCurrentPosition() >= 2000);

        // One tap pauses and a second tap, 300 ms later, resumes the same player view.
        activity.findViewById(R.id.player_play_pause_img).performClick();
        assertFalse(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        activity.findViewById(R.id.player_play_pause_img).performClick();
        assertTrue(player.isPlaying());

        PlayerUiNativeImpl ui = (PlayerUiNativeImpl) ((ViewGroup) activity
                .findViewById(R.id.player_fragment_controller_ui_container)).getChildAt(0);
        // The seek goes through the controller UI's handler, and the idle lets it reach the player
        // before the position is read.
        ui.onSeekTo(60000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.getCurrentPosition() >= 60000);

        // Pausing and resuming the activity's lifecycle must stop and restart playback.
        controller.pause();
        assertFalse(player.isPlaying());
        controller.resume();
        assertTrue(player.isPlaying());

        // The title comes from a details request answered on another thread, so this waits up to
        // 300 rounds of 20 ms real time for the text to appear.
        for (int i = 0; i < 300 && ((TextView) activity.findViewById(R.id.movie_name_tx)).getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("办公室里的午休大战", ((TextView) activity.findViewById(R.id.movie_name_tx)).getText().toString());
        ListView details = (ListView) activity.findViewById(R.id.player_details_refresh_list_view);
        // More than two rows is the test's sign that related videos were added to the details
        // list.
        assertTrue(details.getAdapter().getCount() > 2);

        // At the end the completion tip counts down to the next video, which then plays. Real time
        // passes with the playing clock, so the request for the next video is answered.
        SystemVideoView next = null;
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.player_fragment_container);
        // After the seek to 60000 of 95000 ms, about 35 s of playback remain, plus the countdown.
        // 90 rounds of 1 s of clock leave room for both.
        for (int i = 0; i < 90 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
            giveSurface(container);
            if (container.getChildCount() > 0 && container.getChildAt(0) != player
                    && ((SystemVideoView) container.getChildAt(0)).isPlaying()) {
                next = (SystemVideoView) container.getChildAt(0);
            }
        }
        assertNotNull(next);
        assertFalse(player.isPlaying());
        TextView title = (TextView) activity.findViewById(R.id.player_controller_top).findViewById(R.id.player_title_textview);
        assertTrue(title.getText().length() > 0);
        // A title different from the first video's shows that the next video was loaded, not the
        // same one replayed.
        assertFalse("办公室里的午休大战".equals(title.getText().toString()));
    }

    /**
     * The watch-report marks that the server config stores ("log" of config/global.json) are read
     * again on the next start: reading them leaves the stored value as the config wrote it.
     */
    @Test
    public void configWatchMarksLoadOnEveryStart() throws Exception {
        // Stores the config's watch marks 3, 10 and 30 under the key that loadPositions reads.
        SettingsManager.getInstance().putString("KgDeliverPostionArray", "{\"play\":[3,10,30]}");
        Field marks = DeliverPositionTracker.class.getDeclaredField("deliverPositions");
        marks.setAccessible(true);
        for (int start = 0; start < 2; start++) {
            marks.set(null, null); // a new process
            DeliverPositionTracker.loadPositions();
            // Getting the same array on both rounds shows that the first read left the stored
            // string as it was.
            assertArrayEquals(new int[]{3, 10, 30}, (int[]) marks.get(null));
        }
    }

    @Test
    public void playErrorIsRetriedOnceWithTheBackupAddress() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(95000, 200);
                // Each source fails with MEDIA_ERROR_UNKNOWN 1000 ms into playback. The first
                // address fails, and so does the backup address that replaces it.
                info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                return info;
            }
        });
        PlayerActivityV2 activity = openCard();
        SystemVideoView first = awaitPlaying(activity, null);
        // The second wait skips the first view, so a different playing view proves that the error
        // started a new player for the retry.
        SystemVideoView second = awaitPlaying(activity, first);
        assertNotSame(first, second);

        // After 2 more seconds the backup has also hit its error. With no further automatic retry,
        // the tip layer shows ErrorRetry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(UiPlayerTipLayer.TipLayerType.ErrorRetry, tipLayer(activity).getCurrentTipLayerType());

        // Tapping retry must start yet another player view besides the second one.
        activity.findViewById(R.id.tip_retry_tx).performClick();
        assertNotNull(awaitPlaying(activity, second));
    }
}
