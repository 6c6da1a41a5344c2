/*
 * Gson model of one search result carrying a video, a relation, an objType string and a user with
 * details. selected is not bound to any JSON key and changes only through setSelected.
 */
package com.mirovex.v1.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchItem {

    @Expose
    @SerializedName("video")
    private VideoInfo video;
    @Expose
    @SerializedName("relation")
    private Relation relation;
    @Expose
    @SerializedName("objType")
    private String objType;
    @Expose
    @SerializedName("user")
    private UserDetails user;

    /**
     * Starts false for each parsed item.
     */
    private boolean selected;

    public VideoInfo getVideo() {
        return video;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Relation getRelation() {
        return relation;
    }

    public String getObjType() {
        return objType;
    }

    public UserDetails getUser() {
        return user;
    }

    public boolean isSelected() {
        return selected;
    }

}
