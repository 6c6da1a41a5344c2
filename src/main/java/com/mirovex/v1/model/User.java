/*
 * Serializable Gson model of a user's id, nickname, one icon string and a set of sized icons;
 * UserDetails extends it. The copy constructor copies the strings and builds a new UserIcons, so a
 * copy does not share the icon object with its source.
 */
package com.mirovex.v1.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {

    @Expose
    @SerializedName("userId")
    private String userId;
    @Expose
    @SerializedName("nickName")
    private String nickName;
    @Expose
    @SerializedName("userIcon")
    private String userIcon;
    @Expose
    @SerializedName("userIcons")
    private UserIcons userIcons;

    public User() {
    }

    public User(User clone) {
        if (clone != null) {
            userId = clone.userId;
            nickName = clone.nickName;
            userIcon = clone.userIcon;
            // UserIcons' copy constructor accepts null, so userIcons is never null in a copy of a
            // non-null User.
            userIcons = new UserIcons(clone.userIcons);
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public UserIcons getUserIcons() {
        return userIcons;
    }

}
