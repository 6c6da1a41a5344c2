/*
 * Gson model of one page of results: moments, users, a last update time and a pageToken string.
 */
package com.mirovex.v1.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoPage {

    @Expose
    @SerializedName("pageToken")
    private String pageToken;
    @Expose
    @SerializedName("videos")
    private List<Moment> videos;
    /**
     * Kept as the raw string from JSON; any parsing into a time is left to callers.
     */
    @Expose
    @SerializedName("lastUpdateTime")
    private String lastUpdateTime;
    @Expose
    @SerializedName("users")
    private List<UserDetails> users;

    public List<Moment> getVideos() {
        return videos;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public List<UserDetails> getUsers() {
        return users;
    }

    public String getPageToken() {
        return pageToken;
    }
}
