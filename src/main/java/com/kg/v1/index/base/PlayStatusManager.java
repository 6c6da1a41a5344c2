/*
 * Process-wide holder of an int view status and a playing flag derived from it, shared through one
 * instance from getInstance. The view status starts at 3. updatePlayingFlag takes a snapshot of
 * whether the status is 1 at call time, and the flag does not follow later status changes until it
 * is called again or cleared.
 */
package com.kg.v1.index.base;

import com.daldevik.simpleplayer.PlayerActivityV2;

public class PlayStatusManager {
    private int viewStatus = 3;

    private boolean playingFlag;

    private PlayStatusManager() {
    }

    public static PlayStatusManager getInstance() {
        // The holder's initializer creates the instance the first time SingletonHolder is read, so
        // this check finds it non-null unless INSTANCE has been set to null.
        if (SingletonHolder.INSTANCE == null) {
            synchronized (PlayStatusManager.class) {
                if (SingletonHolder.INSTANCE == null) {
                    SingletonHolder.INSTANCE = new PlayStatusManager();
                }
            }
        }
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        static PlayStatusManager INSTANCE = new PlayStatusManager();
    }

    public void setViewStatus(int viewStatus) {
        this.viewStatus = viewStatus;
    }

    public int getViewStatus() {
        return viewStatus;
    }

    public boolean isPlayable() {
        // Because the status starts at 3, this is true until setViewStatus changes it. A status
        // other than 2 or 3 is playable only while PlayerActivityV2.playerActive is set.
        return viewStatus == 3 || viewStatus == 2 || PlayerActivityV2.playerActive;
    }

    public void updatePlayingFlag() {
        playingFlag = (viewStatus == 1);
    }

    public boolean isPlayingFlagSet() {
        return playingFlag;
    }

    public void clearPlayingFlag() {
        playingFlag = false;
    }
}
