/*
 * Event pairing an update code, meant to be one of 0x100 to 0x102, with a free-text message;
 * neither value is checked.
 */
package com.kg.v1.eventbus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class HomeUpdateEvent {

    public static final int INDEX_DATA_UPDATE_TOP = 0x100;
    public static final int INDEX_DATA_UPDATE_ACTION = 0x101;
    public static final int INDEX_DATA_UPDATE_FOLLOW = 0x102;

    private int eventWhat;

    private String msg;

    public HomeUpdateEvent(int eventWhat, String msg) {
        this.eventWhat = eventWhat;
        this.msg = msg;
    }

    public int getEventWhat() {
        return eventWhat;
    }

    public String getUpdateMsg() {
        return msg;
    }

    /**
     * Source retention only, so it is stripped before runtime and has no effect there.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface IndexWhatDef{}

}
