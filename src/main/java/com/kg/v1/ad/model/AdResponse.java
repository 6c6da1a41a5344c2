/*
 * Gson model of the ad answer: its "ads" object is read into an AdInfo.
 */
package com.kg.v1.ad.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mirovex.v1.model.AdInfo;

/**
 * Data of the ad answer.
 */
public class AdResponse {

    @Expose
    @SerializedName("ads")
    private AdInfo ads;

    public AdInfo getAds() {
        return ads;
    }
}
