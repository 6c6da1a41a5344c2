/*
 * Gson wrapper whose "result" key holds the search items; the list is null when the key is absent.
 */
package com.mirovex.v1.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchResponse {

    @Expose
    @SerializedName("result")
    private List<SearchItem> result;

    public List<SearchItem> getResult() {
        return result;
    }
}
