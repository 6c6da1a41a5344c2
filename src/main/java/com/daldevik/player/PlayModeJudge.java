/*
 * Maps a PerVideoData's video type, and for online and local videos whether the play URL is an
 * absolute path, to a PlayModeEnum, then hands it to the callback on the calling thread before
 * judge returns.
 */
package com.daldevik.player;

import com.kg.v1.player.model.VideoType;

public class PlayModeJudge {

    public interface PlayModeCallback {
        void onPlayModeJudged(PlayModeEnum result, boolean mobileNetwork);
    }

    /**
     * Null gives false, so an online or local video with no URL is judged Online.
     */
    private boolean isLocalPath(String playUrl) {
        return playUrl != null && playUrl.startsWith("/");
    }

    /**
     * 分类，决定播放模式
     */
    public void judge(final PlayModeCallback callback, final PerVideoData perVideoData, final boolean mobileNetwork) {
        // Types not listed below, a null type included, keep Simple.
        PlayModeEnum uiPlayMode = PlayModeEnum.Simple;
        if (perVideoData.getVideoType() == VideoType.OnlineVideo) {
            if (isLocalPath(perVideoData.getPlayUrl())) {
                uiPlayMode = PlayModeEnum.Simple;
            } else {
                uiPlayMode = PlayModeEnum.Online;
            }
        } else if (perVideoData.getVideoType() == VideoType.LocalVideo) {
            if (isLocalPath(perVideoData.getPlayUrl())) {
                uiPlayMode = PlayModeEnum.Simple;
            } else {
                uiPlayMode = PlayModeEnum.Online;
            }
        } else if (perVideoData.getVideoType() == VideoType.FriendVideo) {
            uiPlayMode = PlayModeEnum.Friends;
        } else if (perVideoData.getVideoType() == VideoType.ADVideo) {
            uiPlayMode = PlayModeEnum.AD;
        }
        // mobileNetwork plays no part in the decision and is only passed through for
        // PlayTaskFactory.
        callback.onPlayModeJudged(uiPlayMode, mobileNetwork);
    }

}
