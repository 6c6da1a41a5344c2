/*
 * Event wrapping one int code that is meant to hold one of the two action constants; the
 * constructor doesn't check the value.
 */
package com.kg.v1.eventbus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 工程模式下的事件
 */
public class EngineerModeEvent {

    public static final int INDEX_LIST_UPDATE_ACTION = 0x100;

    public static final int INDEX_CLOSE_ENGINEER_MODE = 0x101;

    private int eventWhat;

    public EngineerModeEvent(int eventId) {
        this.eventWhat = eventId;
    }

    public int getEventId() {
        return eventWhat;
    }

    /**
     * Package-private, with source retention, so it has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface EventAction{}
}
