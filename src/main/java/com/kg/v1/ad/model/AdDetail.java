package com.kg.v1.ad.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One of the app's own ads in a feed page, placed at insertPos (1-based).
 */
public class AdDetail {

    @Expose
    @SerializedName("insertPos")
    private int insertPos;

    public int getInsertPos() {
        return insertPos;
    }
}
