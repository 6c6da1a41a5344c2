/*
 * Holds one uploaded-video record as a DBFlow model, which gains save, update and delete from
 * BaseModel and is mapped by the UgcVideoBeanAdapter that GeneratedDatabaseHolder registers. Each
 * column is a private field reached only through its getter and setter pair, which is how the
 * generated adapter reads and writes a private column.
 */
package com.mirovex.v1.cache.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Row of `UgcVideoBean`: a video the user uploads. id maps to `_id` and stays 0 until stored.
 */
public class UgcVideoBean extends BaseModel {
    private int id;
    private String title;
    private String duration;
    private String coverUrl;
    private String playUrl;
    /**
     * Width and height are stored as text, like duration, so callers must parse them before any
     * arithmetic such as an aspect ratio.
     */
    private String width;
    private String height;
    private String afterCompressLocalFilePath;
    /**
     * A plain int set by callers; this class places no check on its range.
     */
    private int uploadStatus;
    private String videoId;
    private String contentId;
    /**
     * Kept as a long, unlike the text size fields, so it compares numerically.
     */
    private long timestamp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getAfterCompressLocalFilePath() {
        return afterCompressLocalFilePath;
    }

    public void setAfterCompressLocalFilePath(String afterCompressLocalFilePath) {
        this.afterCompressLocalFilePath = afterCompressLocalFilePath;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
