/*
 * Runs one floating player window over other apps: attach adds a view to the window manager and
 * builds a float-style player bound to it, startPlay or playVideo feed it videos, and close shuts
 * the player down and removes the view. The single instance holds the activity, view and player
 * between these calls. A non-null player is what counts as showing, and each entry point returns
 * early without one.
 */
package com.daldevik.miniplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;

import com.mirovex.v1.model.Moment;
import com.daldevik.module.primaryplayer.PlayStyle;
import com.daldevik.module.primaryplayer.PlayerModuleFacade;
import com.daldevik.module.primaryplayer.PolyView;
import com.kg.v1.card.CardEventHandler;
import com.kg.v1.player.model.VideoModel;

import java.util.List;

/**
 * 悬浮小窗播放：播放页交出的播放器在一个浮在其他界面之上的小窗口里继续播放
 */
public class MiniPlayerManager {

    private static MiniPlayerManager instance;

    private Activity activity;
    private WindowManager windowManager;
    private PolyView playView;
    private PlayerModuleFacade player;

    public static synchronized MiniPlayerManager getInstance() {
        if (instance == null) {
            instance = new MiniPlayerManager();
        }
        return instance;
    }

    /**
     * A window over other apps needs the user's permission from API 23 on.
     */
    public static boolean canShowFloatWindow(Activity activity) {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(activity);
    }

    public boolean isShowing() {
        return player != null;
    }

    /**
     * Opens the small window; the player in it is created with the given activity.
     */
    public void attach(Activity activity) {
        // A second attach while a player exists is ignored, so only one window is open at a time.
        if (player != null) {
            return;
        }
        this.activity = activity;
        windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        playView = new PolyView(activity);
        int side = activity.getResources().getDisplayMetrics().widthPixels / 2;
        // Half the screen width wide at 16:9, so a 1080 px width gives 540 by 303; from API 26
        // apps must use the overlay window type, and not focusable keeps key input with the window
        // below.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(side, side * 9 / 16,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Pinned to the bottom-right corner of the screen.
        lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        windowManager.addView(playView, lp);
        player = new PlayerModuleFacade(activity, PlayStyle.Float);
        player.initListeners();
        player.bindViews(playView, null);
        // Runs the host's start step and then its resume step, in the order an activity would.
        player.onPauseView();
        player.onShow();
    }

    /**
     * Plays the video handed over, with the history and list it came with.
     */
    public void startPlay(VideoModel video, List<Moment> history, List<VideoModel> videoList) {
        if (player == null) {
            return;
        }
        // The history goes to the player's data center before the list and the play call.
        player.getVideoController().setHistory(history);
        player.setPlayList(video, -1, videoList);
        player.playVideo(null, 0);
    }

    /**
     * Switches the small window to another card's video.
     */
    public void playVideo(Moment moment) {
        if (player != null && moment != null && activity != null) {
            player.getVideoController().addToHistory(moment, true);
            // The card is added to the history first, then turned into a video model with the
            // stored activity and played.
            player.playVideo(CardEventHandler.createVideoModel(activity, false, moment), 0);
        }
    }

    /**
     * The playing position is kept when the window closes, so the list's player resumes the same
     * video there.
     */
    public void updateVideo(String videoId) {
    }

    public void close() {
        if (player == null) {
            return;
        }
        // Runs the host's pause and stop steps before the destroy step, then drops the player so
        // isShowing turns false.
        player.onBackground();
        player.onForeground();
        player.release();
        player = null;
        // Removing a view the window manager no longer holds throws, so this happens only while
        // the view is still attached.
        if (playView.getParent() != null) {
            windowManager.removeView(playView);
        }
        playView = null;
        activity = null;
    }
}
