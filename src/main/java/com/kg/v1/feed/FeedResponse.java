/*
 * Gson model of one feed page, with each field bound to the JSON key in its @SerializedName. The
 * class has getters only, so callers read the page but never change it through this class.
 */
package com.kg.v1.feed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.kg.v1.ad.model.AdConfig;
import com.kg.v1.ad.model.AdDetail;
import com.mirovex.v1.model.FeedInsert;
import com.mirovex.v1.model.Moment;

import java.util.List;

/**
 * Data of a feed page: its videos, the page's extra text, the ads to place and the friends' videos
 * to insert.
 */
public class FeedResponse {

    @Expose
    @SerializedName("videos")
    private List<Moment> videos;
    @Expose
    @SerializedName("extraText")
    private String extraText;
    @Expose
    @SerializedName("adDetails")
    private List<AdDetail> adDetails;
    @Expose
    @SerializedName("adsOthers")
    private List<AdConfig> adsOthers;
    @Expose
    @SerializedName("feedInsert")
    private FeedInsert feedInsert;

    /**
     * Each getter returns null when the reply lacks that key, because Gson leaves the field unset.
     */
    public List<Moment> getVideos() {
        return videos;
    }

    public String getExtraText() {
        return extraText;
    }

    public List<AdDetail> getAdDetails() {
        return adDetails;
    }

    public List<AdConfig> getAdsOthers() {
        return adsOthers;
    }

    /**
     * The block of friends' videos to insert into the feed, or null when the page has none.
     */
    public FeedInsert getFeedInsert() {
        return feedInsert;
    }
}
