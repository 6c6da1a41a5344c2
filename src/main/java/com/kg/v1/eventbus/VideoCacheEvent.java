package com.kg.v1.eventbus;

/**
 * Posted once a video has been added to the download cache; type is where the download started.
 */
public class VideoCacheEvent {
    private int type;

    public VideoCacheEvent(int type) {
        this.type = type;
    }
}
