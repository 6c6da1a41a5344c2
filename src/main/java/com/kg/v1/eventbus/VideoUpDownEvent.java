/*
 * Event carrying an op code for one video id or for a list of ids, and whichever is not given
 * stays null. source is -1 from the two-argument single-id constructor, the given value from the
 * three-argument one, and 3 from the list constructor.
 */
package com.kg.v1.eventbus;

import java.util.List;

public class VideoUpDownEvent {
    private List<String> videoIds;
    private String videoId;
    private int op;
    public int source = -1;

    public VideoUpDownEvent(String videoId, int op) {
        this.videoId = videoId;
        this.op = op;
        source = -1;
    }
    public VideoUpDownEvent(String videoId, int op, int source) {
        this.videoId = videoId;
        this.op = op;
        this.source = source;
    }

    public VideoUpDownEvent(List<String> videoIds, int op) {
        this.videoIds = videoIds;
        this.op = op;
        source = 3;
    }

    public int getOp() {
        return op;
    }

    public String getVideoId() {
        return videoId;
    }

    public List<String> getVideoIds() {
        return videoIds;
    }
}
