/*
 * Row object for the LocalMessageBean table, built on DBFlow's BaseModel. LocalMessageAdapter
 * copies each field to and from its column, and rowId maps to the auto-increment _id column.
 */
package com.mirovex.v1.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class LocalMessage extends BaseModel {

    /**
     * Stays 0 until the row is saved, when the adapter writes the generated id back here.
     * existsInDb treats 0 or less as not stored.
     */
    private int rowId;
    private String text;
    private int showAt;
    private String click;
    private String videoId;
    private String contentId;

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public int getRowId() {
        return rowId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setShowAt(int showAt) {
        this.showAt = showAt;
    }

    public int getShowAt() {
        return showAt;
    }

    public void setClick(String click) {
        this.click = click;
    }

    public String getClick() {
        return click;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }
}
