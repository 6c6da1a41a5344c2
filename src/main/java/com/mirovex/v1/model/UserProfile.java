/*
 * Gson model joining one user's details, a follow flag and a list of videos. setFollow lets
 * callers change the flag after parsing.
 */
package com.mirovex.v1.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserProfile {

    @Expose
    @SerializedName("info")
    private UserDetails info;

    @Expose
    @SerializedName("follow")
    private boolean follow;

    @Expose
    @SerializedName("videos")
    private List<VideoInfo> videos;

    public UserDetails getInfo() {
        return info;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public List<VideoInfo> getVideos() {
        return videos;
    }

    public boolean isFollow() {
        return follow;
    }

}
