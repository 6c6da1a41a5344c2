/*
 * Holds one video id with its list of VideoInfo sources. isValid needs a non-empty id and at least
 * one source. getM3u8Source picks the first source whose format is exactly "m3u8".
 */
package com.kg.v1.precache;

import android.text.TextUtils;

import com.mirovex.video.VideoInfo;

import java.util.List;

public class VideoCacheEntry {

    private String videoId;

    private List<VideoInfo> sources;

    /**
     * The list is stored as given, so later changes to it show through getSources and
     * getM3u8Source.
     */
    public VideoCacheEntry(String videoId, List<VideoInfo> sources) {
        this.videoId = videoId;
        this.sources = sources;
    }

    public String getVideoId() {
        return videoId;
    }

    public List<VideoInfo> getSources() {
        return sources;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(videoId) && sources != null && !sources.isEmpty();
    }

    public VideoInfo getM3u8Source() {
        if (sources != null && !sources.isEmpty()) {
            for (VideoInfo videoInfo : sources) {
                // The match is case-sensitive, and TextUtils.equals treats a null format as no
                // match rather than throwing.
                if (TextUtils.equals("m3u8", videoInfo.getFormat())) {
                    return videoInfo;
                }
            }
        }
        return null;
    }

}
