/*
 * Event payload that either names content by extra, impression and content ids or carries only a
 * cover-view flag. Each constructor leaves the other's fields null or false.
 */
package com.kg.v1.eventbus;

/**
 * 取消喜欢事件
 */
public class DislikeEvent {

    private String extraId;

    private String impressionId;

    private String contentId;

    private boolean isShowCoverView;

    public DislikeEvent(String extraId, String impressionId, String contentId) {
        this.extraId = extraId;
        this.impressionId = impressionId;
        this.contentId = contentId;
    }

    public DislikeEvent(boolean isShowCoverView) {
        this.isShowCoverView = isShowCoverView;
    }

    public String getContentId() {
        return contentId;
    }

    public String getExtraId() {
        return extraId;
    }

    public String getImpressionId() {
        return impressionId;
    }

    public boolean isShowCoverView() {
        return isShowCoverView;
    }

    /**
     * Prints only extraId, so an event built from the flag alone shows extraId='null'.
     */
    @Override
    public String toString() {
        return "DislikeEvent{" +
                "extraId='" + extraId + '\'' +
                '}';
    }
}
