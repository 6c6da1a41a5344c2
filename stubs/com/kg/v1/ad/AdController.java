package com.kg.v1.ad;

import com.kg.v1.player.model.VideoModel;

/**
 * Stand-in for the in-play ad controller (the ad service is not rebuilt): it keeps the video and
 * the listener it is given, and no ad is ever loaded, so onAdLoaded is never called.
 */
public class AdController {

    private AdCallback listener;
    private VideoModel videoModel;

    public void setListener(AdCallback listener) {
        this.listener = listener;
    }

    public void setVideoModel(VideoModel videoModel) {
        this.videoModel = videoModel;
    }

    public void reset() {
        videoModel = null;
    }

    public void onPlayProgressChange() {
    }
}
