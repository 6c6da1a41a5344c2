package com.kg.v1.index.pager;

/**
 * Data of the "last refreshed here" divider card: when the refresh was, and on which kind of page
 * (1 the recommend feed).
 */
public class RefreshInfo {

    public int type;
    private long time;

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
