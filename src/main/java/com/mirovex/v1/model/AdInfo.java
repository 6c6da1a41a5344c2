/*
 * Gson model of one ad entry. Fields marked @Expose map to the JSON keys named in @SerializedName,
 * while extra has no JSON annotations and is written only through setExtra.
 */
package com.mirovex.v1.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdInfo {

    @Expose
    @SerializedName("adId")
    private String adId;
    @Expose
    @SerializedName("adType")
    private String adType;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("userName")
    private String userName;
    @Expose
    @SerializedName("userIcon")
    private String userIcon;
    @Expose
    @SerializedName("jumpType")
    private int jumpType;
    @Expose
    @SerializedName("jumpUrl")
    private String jumpUrl;
    @Expose
    @SerializedName("showTime")
    private int showTime;

    private String extra;

    public String getAdId() {
        return adId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getAdType() {
        return adType;
    }

    public String getTitle() {
        return title;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public int getJumpType() {
        return jumpType;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public int getShowTime() {
        return showTime;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a missing or blank adId both count as no id.
     */
    public boolean hasAdId() {
        return !TextUtils.isEmpty(adId);
    }

    @Override
    public String toString() {
        // Prints only adId and userName, and a null value prints as "null".
        return "adId:" + adId + " ,userName:" + userName;
    }
}
