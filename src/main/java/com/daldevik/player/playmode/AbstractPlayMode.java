/*
 * Base for play modes that resolve the address synchronously on the calling thread. execute
 * creates a fresh playResult, stores the data and calls onPlayStart, then the subclass's
 * fillResult, then onPlayStop, then onPlaySuccess; each listener call is skipped when the listener
 * is null. cancel is final and does nothing, so cancelling these modes has no effect.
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
 * 网络地址直接在主线程回调给播放器，不启动新的线程；
 */
public abstract class AbstractPlayMode extends PlayMode {

    protected Context context;
    protected ResolveResult playResult;
    protected PlayListener listener;
    protected PerVideoData videoData;


    public AbstractPlayMode(Context context, PlayListener listener) {
        Logger2.debug(tag, "AbsPlayMode()");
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

    /**
     * 空实现
     */
    @Override
    final public void cancel() {
    }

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
        //播放成功回调
        if (listener != null) {
            // onPlaySuccess follows every execute, so an error code written by fillResult has to
            // be read from the result it carries.
            listener.onPlaySuccess(videoData, playResult);
        }
    }

    /**
     * 网络地址填充播放器
     */
    private void notifyFinished() {
        fillResult(videoData, playResult);
        //停止播放回调
        if (listener != null) {
            listener.onPlayStop(videoData);
        }
    }
}
