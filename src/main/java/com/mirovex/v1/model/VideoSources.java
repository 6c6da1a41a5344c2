package com.mirovex.v1.model;

import com.mirovex.video.VideoSource;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoSources {

    /**
     * Both lists are filled straight from JSON. Each is null when its key is absent.
     */
    @Expose
    @SerializedName("videoUrl")
    private List<VideoSource> videoUrls;
    @Expose
    @SerializedName("videoM3u8")
    private List<VideoSource> videoM3u8s;

    public List<VideoSource> getVideoUrls() {
        return videoUrls;
    }

    public List<VideoSource> getVideoM3u8s() {
        return videoM3u8s;
    }
}
