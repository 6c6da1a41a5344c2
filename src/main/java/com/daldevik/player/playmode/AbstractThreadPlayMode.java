/*
 * Base for play modes whose address may be resolved asynchronously. execute creates a fresh
 * playResult, stores the data and calls onPlayStart, then onPlayStop, then the subclass's
 * fillResult, which must send the final success or error callback itself.
 */
package com.daldevik.player.playmode;

import android.content.Context;

import com.daldevik.player.PerVideoData;
import com.daldevik.player.PlayListener;
import com.daldevik.player.ResolveResult;
import com.briledex.v1.log.Logger2;

/**
 * 播放功能的抽象类
 * <p>
 * 播放地址由子类填充，可异步回调给播放器；
 */
public abstract class AbstractThreadPlayMode extends PlayMode {

    protected Context context;
    protected ResolveResult playResult;
    protected PlayListener listener;
    protected PerVideoData videoData;


    public AbstractThreadPlayMode(Context context, PlayListener listener) {
        Logger2.debug(tag, "AbsPlayModeThread()");
        this.context = context;
        this.listener = listener;
    }

    /**
     * 填充播放结果
     *
     * @param data
     * @param result
     */
    protected abstract void fillResult(PerVideoData data, ResolveResult result);

    @Override
    final public void execute(PerVideoData data) {
        Logger2.debug(tag, "execute()");
        playResult = new ResolveResult();
        videoData = data;
        //开始播放回调
        if (listener != null) {
            listener.onPlayStart(videoData);
        }
        //填充播放结果
        notifyFinished();
    }

    /**
     * 网络地址填充播放器
     */
    private void notifyFinished() {
        //停止播放回调
        if (listener != null) {
            listener.onPlayStop(videoData);
        }
        // The playResult object itself is passed in, so subclasses may fill either the field or
        // the parameter and report it later.
        fillResult(videoData, playResult);
    }
}
