/*
 * Runs each play task against BackendServer and checks the ResolveResult it hands to the
 * PlayListener. The listener records only the last success or error. Tasks that answer at once are
 * asserted immediately, while tasks that fetch are awaited by pumping the main looper.
 */
package com.daldevik.player.playmode;

import android.content.Context;
import android.os.Looper;

import com.briledex.v1.global.AppContext;
import com.daldevik.player.PerVideoData;
import com.daldevik.player.PlayListener;
import com.daldevik.player.ResolveResult;
import com.kg.v1.player.model.VideoType;
import com.download.v1.TestModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The play address of each kind of video, resolved by the play tasks against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressResolutionTest {

    private Context context;
    private ResolveResult success;
    private ResolveResult error;

    /**
     * JUnit runs each test on a new instance, so these fields start null. Within a test, success
     * is reset before the next task so an old answer cannot end the wait.
     */
    private final PlayListener listener = new PlayListener() {
        @Override
        public void onPlayStart(PerVideoData perVideoData) {
        }

        @Override
        public void onPlaySuccess(PerVideoData perVideoData, ResolveResult result) {
            success = result;
        }

        @Override
        public void onPlayStop(PerVideoData perVideoData) {
        }

        @Override
        public void onPlayError(PerVideoData perVideoData, ResolveResult result) {
            error = result;
        }
    };

    @Before
    public void setUp() throws Exception {
        BackendServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        AppContext.init(context);
        TestModule.wifi(context);
    }

    private PerVideoData video(VideoType type, String playUrl, String key) {
        PerVideoData data = new PerVideoData();
        data.setVideoType(type);
        data.setPlayUrl(playUrl);
        data.setFallbackUrl(key);
        return data;
    }

    /**
     * Polls up to 500 times with a 20 ms sleep, about 10 s, idling the main looper each time so
     * callbacks posted there run. It returns as soon as either answer is set, and leaves both null
     * if none came.
     */
    private void awaitAnswer() throws InterruptedException {
        for (int i = 0; i < 500 && success == null && error == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void onlineVideoGetsTheServedSourcesOrFails() throws Exception {
        new CachedUriPlayMode(context, listener, false).execute(video(VideoType.OnlineVideo, "5001", "5001"));
        awaitAnswer();
        assertNotNull(success);
        assertTrue(success.getUri(), success.getUri().endsWith("/media/5001.mp4"));
        // For an online video the media URL is the served address itself, and the served sources
        // come back as items.
        assertEquals(success.getUri(), success.getMediaUrl());
        assertTrue(success.getItems().size() >= 1);

        success = null;
        // Neither the id nor a fallback key is known to the server, so the task reports -1 and its
        // fixed message through onPlayError.
        new CachedUriPlayMode(context, listener, true).execute(video(VideoType.OnlineVideo, "no-such-video", null));
        awaitAnswer();
        assertNotNull(error);
        assertEquals(-1, error.getErrorCode());
        assertEquals("获取播放地址失败", error.getErrorMessage());
    }

    @Test
    public void friendVideoPlaysItsOwnAddressAndRefetchesOnlyWithoutOne() throws Exception {
        PerVideoData data = video(VideoType.FriendVideo, "http://127.0.0.1/friend.mp4", "5001");
        data.setVideoId("/sdcard/friend.mp4");
        // With an address already set, the task answers at once, before any wait: the URI is the
        // play URL and the media URL is the video id.
        new RemoteUriPlayMode(context, listener).execute(data);
        assertEquals("http://127.0.0.1/friend.mp4", success.getUri());
        assertEquals("/sdcard/friend.mp4", success.getMediaUrl());

        success = null;
        new RemoteUriPlayMode(context, listener).execute(video(VideoType.FriendVideo, null, "5001"));
        awaitAnswer();
        // The server's "A0000" answer does not pass the check for the blanked code literal.
        assertNotNull(error);
        assertEquals("获取播放地址失败", error.getErrorMessage());
    }

    @Test
    public void fileAndAdAddressesAreUsedAsTheyAre() {
        new UrlPlayMode(context, listener).execute(video(VideoType.LocalVideo, "/sdcard/a.mp4", null));
        assertEquals("/sdcard/a.mp4", success.getUri());
        assertEquals(0, success.getErrorCode());

        new DirectPlayMode(context, listener).execute(video(VideoType.ADVideo, null, null));
        // An ad video with no address still comes back through onPlaySuccess, but with error code
        // -1 where the file above got 0.
        assertEquals(-1, success.getErrorCode());
    }
}
