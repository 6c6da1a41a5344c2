package com.kg.v1.ad.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A third-party ad slot in a feed page: which ad SDK fills it, and where (1-based).
 */
public class AdConfig {

    @Expose
    @SerializedName("sdk")
    private String sdk;
    @Expose
    @SerializedName("insertPos")
    private int insertPos;

    public String getSdk() {
        return sdk;
    }

    public int getInsertPos() {
        return insertPos;
    }
}
