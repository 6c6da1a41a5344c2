/*
 * JSON model of moments to place in a list at insertPos. Note that the list comes from the
 * singular key "momentInfo".
 */
package com.mirovex.v1.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeedInsert {

    @Expose
    @SerializedName("insertPos")
    private int insertPos;
    @Expose
    @SerializedName("momentInfo")
    private List<Moment> momentInfos;

    public int getInsertPos() {
        return insertPos;
    }

    public List<Moment> getMomentInfos() {
        return momentInfos;
    }
}
