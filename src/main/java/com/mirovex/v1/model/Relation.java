/*
 * Gson model of an updown value, favorite and follow flags, and an optional tip; the setters
 * change the first three in place after parsing.
 */
package com.mirovex.v1.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Relation {

    @Expose
    @SerializedName("updown")
    private int updown = 0;
    @Expose
    @SerializedName("favorite")
    private boolean favorite;
    @Expose
    @SerializedName("follow")
    private boolean follow;
    /**
     * Short note on the relation shown with a search result; null when absent.
     */
    @Expose
    @SerializedName("tip")
    private String tip;

    public Relation() {
    }

    /**
     * Copies only updown, favorite and follow, so tip stays null in the copy. A null source yields
     * the defaults: 0 and false.
     */
    public Relation(Relation clone) {
        if (clone != null) {
            favorite = clone.favorite;
            follow = clone.follow;
            updown = clone.updown;
        }
    }

    public void setUpdown(int updown) {
        this.updown = updown;
    }

    // 收藏 取消收藏
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public boolean isFollow() {
        return follow;
    }

    public String getTip() {
        return tip;
    }

    public int getUpdown() {
        return updown;
    }

}
