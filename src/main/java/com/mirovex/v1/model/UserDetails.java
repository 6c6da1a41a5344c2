/*
 * Extends User with signature, follower count text and a new-update flag read from JSON. It also
 * holds a SpannableStringBuilder that only callers set.
 */
package com.mirovex.v1.model;

import android.text.SpannableStringBuilder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserDetails extends User {

    @Expose
    @SerializedName("signature")
    private String signature;
    @Expose
    @SerializedName("followerNum")
    private String followerNum;
    @Expose
    @SerializedName("newUpdate")
    private boolean newUpdate = false;

    /**
     * transient keeps this field out of the Java serialization inherited from User and out of
     * Gson, which skips transient fields by default. It is null again after either round trip.
     */
    private transient SpannableStringBuilder spannable;

    public void setSpannable(SpannableStringBuilder spannable) {
        this.spannable = spannable;
    }

    public void setNewUpdate(boolean newUpdate) {
        this.newUpdate = newUpdate;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignature() {
        return signature;
    }

    public void setFollowerNum(String followerNum) {
        this.followerNum = followerNum;
    }

    public String getFollowerNum() {
        return followerNum;
    }

    public boolean isNewUpdate() {
        return newUpdate;
    }

    public SpannableStringBuilder getSpannable() {
        return spannable;
    }
}
