/*
 * Download event in two shapes, chosen by constructor. actionType 0 carries one videoId with its
 * selected flag, and actionType 1 carries a list of ids to delete. The other shape's fields stay
 * null or false, so readers should check getActionType first.
 */
package com.kg.v1.eventbus;

import java.util.List;

public class VideoDownLoadEvent {
    private String videoId;
    private int actionType;
    private boolean selected;

    private List<String> deleteVideoIds;

    public VideoDownLoadEvent(String videoId, boolean selected) {
        actionType = 0;
        this.videoId = videoId;
        this.selected = selected;
    }

    public VideoDownLoadEvent(List<String> deleteVideoIds) {
        actionType = 1;
        this.deleteVideoIds = deleteVideoIds;
    }

    public int getActionType() {
        return actionType;
    }

    public List<String> getDeleteVideoIds() {
        return deleteVideoIds;
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isSelected() {
        return selected;
    }
}
