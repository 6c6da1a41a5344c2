/*
 * Root of all play modes: execute resolves a video's play address, and cancel logs and sets a
 * private flag that subclasses can override or extend.
 */
package com.daldevik.player.playmode;

import com.daldevik.player.PerVideoData;
import com.briledex.v1.log.Logger2;

public abstract class PlayMode {

    protected String tag = "IplayMode";
    //线程执行播放可取消
    private boolean cancelled = false;

    /**
     * 执行播放
     *
     * @param data
     */
    public abstract void execute(PerVideoData data);


    /**
     * 取消动作
     */
    public void cancel() {
        Logger2.debug("playerLocal", "cancel task");
        cancelled = true;
    }
}
