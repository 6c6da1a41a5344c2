/*
 * Gson model holding one score string, with a copy constructor that treats a null source as empty.
 */
package com.mirovex.v1.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Reason {

    @Expose
    @SerializedName("score")
    private String score;

    public Reason() {
    }

    public Reason(Reason clone) {
        if (clone != null) {
            score = clone.score;
        }
    }

    public String getScore() {
        return score;
    }

}
