/*
 * Collects flags and counters for one playback in a single shared instance, then flattens them
 * into a map for reporting. Callers record events through the mark, set and increment methods and
 * read a snapshot with toStatsMap. Nothing clears the fields except reset, so reset must run
 * between playbacks.
 */
package com.kg.v1.statistics;

import android.support.v4.util.ArrayMap;

public class PlaybackStats {

    private boolean fullscreen = false;
    /**
     * Uses three states: 0 means never set, 1 means favorited and 2 means not favorited. The
     * subscribed field below uses the same coding.
     */
    private int favorited = 0;
    private int subscribed= 0;
    private boolean commented = false;
    private boolean viewCommented = false;
    private boolean share = false;
    private int pauseTimes = 0;
    private int seekTimes = 0;
    private int viewCommentPages = 0;

    /**
     * Overwrites the page count instead of adding to it.
     */
    public void setViewCommentPages(int viewCommentPages) {
        this.viewCommentPages = viewCommentPages;
    }

    private PlaybackStats(){}

    /**
     * The holder class creates the instance when it is first touched. The locked null check builds
     * a new instance only if the holder field has been left null.
     */
    public static PlaybackStats getInstance(){

        if(SingletonHolder.instance == null){
            synchronized (PlaybackStats.class){
                if(SingletonHolder.instance == null){
                    SingletonHolder.instance = new PlaybackStats();
                }
            }
        }
        return SingletonHolder.instance;
    }

    public void setFavorited(boolean favorited){
        this.favorited = favorited?1:2;
    }

    public void markFullscreen(){
        this.fullscreen = true;
    }

    public void setSubscribed(boolean subscribed){
        this.subscribed = subscribed?1:2;
    }

    public void incrementPauseTimes(){
        this.pauseTimes++;
    }

    public void incrementSeekTimes(){
        this.seekTimes++;
    }

    public void markCommented(){
        this.commented = true;
    }

    public void markViewCommented() {
        this.viewCommented = true;
    }

    public void markShared() {
        this.share = true;
    }

    /**
     * Builds a new map on each call. share is stored as 1 or 0, while the other flags are stored
     * as Boolean. favorited and subscribed keep their 0/1/2 code, so after setFavorited(false) the
     * map holds favorited=2.
     */
    public ArrayMap<String,Object> toStatsMap(){
        ArrayMap<String,Object> stats = new ArrayMap<>();
        stats.put("viewCommented", viewCommented);
        stats.put("share", share?1:0);
        stats.put("commented", commented);
        stats.put("subscribed", subscribed);
        stats.put("favorited", favorited);
        stats.put("fullscreen", fullscreen);
        stats.put("viewCommentPages", viewCommentPages);
        stats.put("seekTimes", seekTimes);
        stats.put("pauseTimes", pauseTimes);
        return stats;
    }

    public int getSeekTimes() {
        return seekTimes;
    }

    /**
     * Restores every field to its declared starting value.
     */
    public void reset(){
        fullscreen = false;
        favorited = 0;
        subscribed = 0;
        commented = false;
        viewCommented = false;
        share = false;
        viewCommentPages = 0;
        pauseTimes = 0;
        seekTimes = 0;
    }

    private static class SingletonHolder {
        static PlaybackStats instance = new PlaybackStats();
    }
}
