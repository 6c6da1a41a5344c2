/*
 * Owns one lazily built play view and one player facade for an activity, creating the facade with
 * its listeners started, placing the view into a given container and forwarding pause and resume.
 */
package com.daldevik.module.primaryplayer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanveto.player.R;
import com.kg.v1.player.model.VideoModel;

public class PlayerViewManager {

    private Activity activity;

    private PolyView playArea;

    private PlayerModule player;

    public PlayerViewManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Inflated once and reused, so every later attach moves the same view.
     */
    private PolyView getPlayView() {
        if (playArea == null) {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.poly_player_view, null);
            playArea = (PolyView) contentView.findViewById(R.id.player_area);
        }
        return playArea;
    }

    public void release() {
        if (player != null) {
            // onBackground and onForeground run first so the implementation is paused and stopped
            // and the network monitor unregistered before release.
            player.onBackground();
            player.onForeground();
            player.release();
            player = null;
        }
    }

    /**
     * Builds the facade only once; the call order matters because initListeners creates the
     * network monitor that onPauseView registers.
     */
    public void createPlayer(PlayStyle style) {
        if (activity == null) {
            throw new IllegalStateException("you already call reset !!!!");
        }
        if (player == null) {
            player = new PlayerModuleFacade(activity, style);
            player.initListeners();
            player.onPauseView();
            player.onShow();
        }
    }

    /**
     * createPlayer must have been called first. The old parent is emptied completely, and with no
     * web view bound, Square-style fullscreen toggling does nothing.
     */
    public void attachAndPlay(VideoModel videoData, ViewGroup parent) {
        PolyView playView = getPlayView();
        if (playView.getParent() != null) {
            ((ViewGroup) playView.getParent()).removeAllViews();
        }
        parent.removeAllViews();
        parent.addView(playView);
        player.bindViews(playView, null);
        player.setPlayList(videoData, 0, null);
        player.playVideo(null, 0);
    }

    public void onPause() {
        if (player != null) {
            player.onActivityPause();
        }
    }

    public void onResume() {
        if (player != null) {
            player.onActivityResume();
        }
    }
}
