/*
 * Serializable Gson model of three image strings keyed "50x50", "120x120" and "200x200"; only the
 * 120 size has a getter.
 */
package com.mirovex.v1.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserIcons implements Serializable {

    @Expose
    @SerializedName("50x50")
    private String icon50;
    @Expose
    @SerializedName("120x120")
    private String icon120;
    @Expose
    @SerializedName("200x200")
    private String icon200;

    public UserIcons() {
    }

    /**
     * A null source leaves all three fields null.
     */
    public UserIcons(UserIcons clone) {
        if (clone != null) {
            icon50 = clone.icon50;
            icon120 = clone.icon120;
            icon200 = clone.icon200;
        }
    }

    public String getIcon120() {
        return icon120;
    }
}
