/*
 * Checks PlayModeJudge's choice of PlayModeEnum for each video type and address, then the play
 * task PlayTaskFactory builds for each mode; together they decide how a video's address is
 * resolved.
 */
package com.daldevik.player;

import com.daldevik.player.playmode.CachedUriPlayMode;
import com.daldevik.player.playmode.DirectPlayMode;
import com.daldevik.player.playmode.RemoteUriPlayMode;
import com.daldevik.player.playmode.UrlPlayMode;
import com.kg.v1.player.model.VideoType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Which play mode a video gets, and which task resolves its address.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayModeJudgeTest {

    private PlayModeEnum judge(VideoType type, String playUrl) {
        PerVideoData data = new PerVideoData();
        data.setVideoType(type);
        data.setPlayUrl(playUrl);
        // The callback writes into an array because an anonymous class can only capture final
        // locals. The result is read right after judge returns, so this helper relies on the
        // callback running before judge returns.
        final PlayModeEnum[] result = new PlayModeEnum[1];
        new PlayModeJudge().judge(new PlayModeJudge.PlayModeCallback() {
            @Override
            public void onPlayModeJudged(PlayModeEnum mode, boolean mobileNetwork) {
                result[0] = mode;
            }
        }, data, false);
        return result[0];
    }

    @Test
    public void modeFollowsTheVideoTypeAndWhetherTheAddressIsAFile() {
        assertEquals(PlayModeEnum.Online, judge(VideoType.OnlineVideo, "5001"));
        // A file path gives Simple even for an online video, and a local video with an id gives
        // Online, so for these two types the address decides over the type.
        assertEquals(PlayModeEnum.Simple, judge(VideoType.OnlineVideo, "/sdcard/Download/a.mp4"));
        assertEquals(PlayModeEnum.Simple, judge(VideoType.LocalVideo, "/sdcard/Download/a.mp4"));
        assertEquals(PlayModeEnum.Online, judge(VideoType.LocalVideo, "5001"));
        // Friend videos get Friends even with no address, ad videos get AD, and a video without a
        // type falls to Simple.
        assertEquals(PlayModeEnum.Friends, judge(VideoType.FriendVideo, null));
        assertEquals(PlayModeEnum.AD, judge(VideoType.ADVideo, "http://127.0.0.1/ad.mp4"));
        assertEquals(PlayModeEnum.Simple, judge(null, "5001"));
    }

    @Test
    public void eachModeGetsItsAddressTask() {
        assertTrue(PlayTaskFactory.createTask(RuntimeEnvironment.getApplication(), PlayModeEnum.Simple, null, false) instanceof UrlPlayMode);
        assertTrue(PlayTaskFactory.createTask(RuntimeEnvironment.getApplication(), PlayModeEnum.Online, null, false) instanceof CachedUriPlayMode);
        assertTrue(PlayTaskFactory.createTask(RuntimeEnvironment.getApplication(), PlayModeEnum.Friends, null, false) instanceof RemoteUriPlayMode);
        assertTrue(PlayTaskFactory.createTask(RuntimeEnvironment.getApplication(), PlayModeEnum.AD, null, false) instanceof DirectPlayMode);
        // YouTube has no task, so a caller of createTask must handle null.
        assertNull(PlayTaskFactory.createTask(RuntimeEnvironment.getApplication(), PlayModeEnum.YouTube, null, false));
    }
}
