/*
 * Gson-mapped holder for five string fields of a video entry. @SerializedName fixes each JSON key,
 * and @Expose includes the field when Gson only serialises exposed fields. The class offers only
 * getters, so the values are set by Gson through reflection.
 */
package com.mirovex.video;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VideoInfo {
    @Expose
    @SerializedName(value = "videoId")
    private String videoId;
    @Expose
    @SerializedName(value = "type")
    private String type;
    @Expose
    @SerializedName(value = "format")
    private String format;
    @Expose
    @SerializedName(value = "url")
    private String url;

    @Expose
    @SerializedName(value = "url2")
    private String url2;

    public String getType() {
        return type;
    }
    public String getFormat() {
        return format;
    }
    public String getUrl() {
        return url;
    }
    public String getUrl2() {
        return url2;
    }
    public String getVideoId() {
        return videoId;
    }
}
