/*
 * Gson wrapper whose "users" key holds a list of UserDetails; the list is null when the key is
 * absent.
 */
package com.mirovex.v1.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserList {

    @Expose
    @SerializedName("users")
    private List<UserDetails> users;

    public List<UserDetails> getUsers() {
        return users;
    }
}
