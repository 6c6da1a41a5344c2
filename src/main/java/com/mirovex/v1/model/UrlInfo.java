/*
 * Gson model holding a pType string and a url string, read through plain getters.
 */
package com.mirovex.v1.model;

public class UrlInfo {
    
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("pType")
    private String pType;
    
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("url")
    private String url;
    
    public String getPType() {
        return pType;
    }
    
    public String getUrl() {
        return url;
    }
}
