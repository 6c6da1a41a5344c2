/*
 * Builds the PlayMode task that resolves and plays a video for a given play mode, wiring in the
 * listener that receives the task's result.
 */
package com.daldevik.player;

import android.content.Context;

import com.daldevik.player.playmode.CachedUriPlayMode;
import com.daldevik.player.playmode.DirectPlayMode;
import com.daldevik.player.playmode.PlayMode;
import com.daldevik.player.playmode.RemoteUriPlayMode;
import com.daldevik.player.playmode.UrlPlayMode;

public class PlayTaskFactory {

    /**
     * A null mode throws IllegalArgumentException. YouTube, PartnerWeb and Torrent return null,
     * and PlayerController reports that as a task error. Only the Online task receives
     * mobileNetwork.
     */
    public static PlayMode createTask(Context context, PlayModeEnum mode, PlayListener listener, boolean mobileNetwork) {
        if (mode == null) {
            throw new IllegalArgumentException("play mode is invalid");
        }
        PlayMode playTask = null;
        switch (mode) {
            case Simple:
                playTask = new UrlPlayMode(context, listener);
                break;
            case Online:
                playTask = new CachedUriPlayMode(context, listener, mobileNetwork);
                break;
            case Friends:
                playTask = new RemoteUriPlayMode(context, listener);
                break;
            case AD:
                playTask = new DirectPlayMode(context, listener);
                break;
            case YouTube:
                //暂不支持YouTube
                break;
            case PartnerWeb:
                //暂不支持PartnerWeb
                break;
            case Torrent:
                //暂不支持Torrent
                break;
        }
        return playTask;
    }

}
