/*
 * Gson model of two lists parsed from the "videoUrl" and "videoM3u8" keys. Their element type is
 * the VideoInfo imported from the com.mirovex.video package.
 */
package com.mirovex.v1.model;

import com.mirovex.video.VideoInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoSources {

    @Expose
    @SerializedName("videoUrl")
    private List<VideoInfo> videoUrls;
    @Expose
    @SerializedName("videoM3u8")
    private List<VideoInfo> videoM3u8s;

    public List<VideoInfo> getVideoUrls() {
        return videoUrls;
    }

    public List<VideoInfo> getVideoM3u8s() {
        return videoM3u8s;
    }
}
