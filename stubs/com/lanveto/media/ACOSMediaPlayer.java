package com.lanveto.media;

import android.media.MediaPlayer;
import android.view.Surface;

import com.daldevik.player.playimpl.PlayerExtraCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native media player (a decoder library that is not served). It is the
 * platform's android.media.MediaPlayer with the native player's extra setters: data source,
 * prepare, start, pause, seek, completion and the listeners are MediaPlayer's own; the
 * network timeouts, decoder choice and seamless switch are kept or ignored, and the surface goes
 * to MediaPlayer.setSurface.
 */
public class ACOSMediaPlayer extends MediaPlayer {

    /**
     * Told when an asynchronous prepare begins.
     */
    public interface OnDoingPrepareAsyncListener {
        void onDoingPrepareAsync(MediaPlayer mp);
    }

    private OnDoingPrepareAsyncListener doingPrepareAsyncListener;
    private PlayerExtraCallback extraCallback;
    private final Map<String, String> headers = new HashMap<String, String>();
    private int connectTimeOut;
    private int readTimeOut;
    private boolean hardWareDecode;
    private boolean messageBlocked;

    public void setOnDoingPrepareAsyncListener(OnDoingPrepareAsyncListener listener) {
        doingPrepareAsyncListener = listener;
    }

    public void setExtraCallBack(PlayerExtraCallback callback) {
        extraCallback = callback;
    }

    public void setConnectTimeOut(int timeOut) {
        connectTimeOut = timeOut;
    }

    public void setReadTimeOut(int timeOut) {
        readTimeOut = timeOut;
    }

    public void setHardWareDecodeSupport(boolean support) {
        hardWareDecode = support;
    }

    public void setHeaders(String key, String value) {
        headers.put(key, value);
    }

    public void startSeamless(int first, int second, int third, String extra) {
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (doingPrepareAsyncListener != null) {
            doingPrepareAsyncListener.onDoingPrepareAsync(this);
        }
        super.prepareAsync();
    }

    public void attachSurface(Surface surface) {
        setSurface(surface);
    }

    public void detachSurface() {
        setSurface(null);
    }

    public void blockMessage(boolean block) {
        messageBlocked = block;
    }

    /**
     * No frames are decoded here, so there is no picture to save.
     */
    public void captureCurrentShowPicture(String path) {
    }
}
