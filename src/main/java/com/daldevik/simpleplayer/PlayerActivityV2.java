/*
 * Runs full video playback. It picks what to play from the launching intent, hands it to a
 * PlayerModuleFacade bound to the layout's player views, and in portrait shows a details fragment
 * below the player. onCreate and onNewIntent both run loadPlayParams, which fills the controller's
 * play list, then queue message 2 so ActivityHandler starts playback with playVideo(null, 0).
 * DetailsCooperation routes callbacks from the details fragment back into the same controller.
 * Lifecycle callbacks forward to the controller and manage audio focus and page analytics, and
 * onDestroy releases the controller and nulls the activity's fields.
 */
package com.daldevik.simpleplayer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lanveto.player.R;
import com.mirovex.v1.util.ScreenSize;
import com.mirovex.v1.model.AdInfo;
import com.mirovex.v1.model.Moment;
import com.daldevik.miniplayer.MiniPlayerManager;
import com.daldevik.module.primaryplayer.PlayerContextWrapper;
import com.daldevik.module.primaryplayer.PlayerDetails;
import com.daldevik.module.primaryplayer.PlayerModule;
import com.daldevik.module.primaryplayer.PlayerModuleFacade;
import com.daldevik.module.primaryplayer.PolyOuterWebPlayView;
import com.daldevik.module.primaryplayer.PolyView;
import com.kg.helper.AnalyticsHelper;
import com.kg.helper.AnalyticsStub;
import com.kg.v1.WelcomeActivity;
import com.kg.v1.base.BaseFragmentActivity;
import com.kg.v1.eventbus.PlayerEvent;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.player.KgPlayerDetailsFragment;
import com.kg.v1.player.model.VideoModel;
import com.kg.v1.player.model.VideoType;
import com.kg.v1.statistics.PlaybackStats;
import com.kg.v1.statistics.StatisticsManager;
import com.kg.v1.toast.ToastManager;
import com.briledex.v1.global.AppUtil;
import com.briledex.v1.global.NumberFormatUtil;
import com.briledex.v1.utils.ScreenUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PlayerActivityV2 extends BaseFragmentActivity {

    /**
     * Static flag set true in onCreate and false in onDestroy, shared by all instances of this
     * activity.
     */
    public static boolean playerActive = false;

    /**
     * Holds the activity weakly so a queued message does not keep a finished activity alive;
     * messages that arrive after it is collected are dropped.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<PlayerActivityV2> activityRef;

        ActivityHandler(PlayerActivityV2 activity) {
            activityRef = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PlayerActivityV2 activity = activityRef.get();
            if (null == activity)
                return;
            // Message 2 is the only code handled; playVideo gets no model and offset 0, after
            // loadPlayParams has already filled the controller's play list.
            switch (msg.what) {
                case 2:
                    //在Activity创建或者新建页面接收到数据需要同等操作
                    activity.playerController.playVideo(null, 0);
                    break;
            }
        }
    }

    /**
     * Bridges the details fragment to the player: refresh, loading state and list updates go to
     * playerController, and the fragment reads play data through the controller's video
     * controller.
     */
    private class DetailsCooperation implements PlayDataCallback {
        @Override
        public void onRefresh() {
            playerController.handleCommand(1);
        }

        @Override
        public void setLoading(boolean loading) {
            // The fragment's loading flag is passed straight through as the auto-play-next
            // condition.
            playerController.setAutoPlayNextCondition(loading);
        }

        @Override
        public void updateList(List<Moment> moments) {
            playerController.updatePlayList(moments);
        }

        @Override
        public void onItemPlay(Moment moment, VideoModel videoModel) {
            // History is recorded before playback starts at offset 0.
            playerController.getVideoController().addToHistory(moment, true);
            playerController.playVideo(videoModel, 0);
        }

        @Override
        public void onItemSelected(Moment moment) {
        }

        @Override
        public void onBack() {
        }

        @Override
        public AdInfo getDetail() {
            return null;
        }

        @Override
        public PlayDataCenter getDataCenter() {
            return playerController.getVideoController();
        }
    }

    private final boolean enabled = false;
    private View playerArea;
    private View detailContainer;
    private PlayerModule playerController;
    private PlayerDetails detailsFragment;
    private DetailsCooperation detailsCooperation;
    private AudioManager audioManager;
    private ActivityHandler handler = new ActivityHandler(this);

    /**
     * Tries three intent sources in order and stops at the first that yields a video: a single
     * VideoModel under playParams, a list under playParamsList with an index, then a file path
     * resolved from the intent data URI. Each match also sets the controller's play list, and the
     * result decides orientation and whether the details fragment is attached. When nothing
     * matches, it shows a toast and returns null.
     */
    private VideoModel loadPlayParams() {

        Intent intent = getIntent();
        VideoModel videoModel = null;
        boolean isMatched = false;

        // 确认参数是否满足加载播放项的要求
        Serializable params = intent.getSerializableExtra("playParams");
        if (params instanceof VideoModel) {
            isMatched = true;
            videoModel = (VideoModel) params;
            String cover = videoModel.getCover();
            videoModel.setCover(NumberFormatUtil.format(cover));
            // Index -1 with a model and no list sets a single-item play list.
            playerController.setPlayList(videoModel, -1, null);
            // A progress value of 9 sets the same two pending flags that a local file sets below.
            if (videoModel.getProgress() == 9) {
                PlayerExtrasBusiness.returnToMainPending = true;
                PlayerExtrasBusiness.playerExitPending = true;
            }

        }
        if (!isMatched) {
            params = intent.getSerializableExtra("playParamsList");
            if (params instanceof List) {
                List<VideoModel> list = (List<VideoModel>) params;
                int index = intent.getIntExtra("playParamsListIndex", 0);
                // Out-of-range indexes fall through: with 3 items, index 3 or -1 is rejected and
                // the data URI is tried instead.
                if (index >= 0 && index < list.size()) {
                    isMatched = true;
                    videoModel = list.get(index);
                    playerController.setPlayList(null, index, list);
                }
            }
        }
        if (!isMatched) {
            String path = AppUtil.getPathFromUri(this, intent.getData());
            if (!TextUtils.isEmpty(path)) {
                isMatched = true;
                videoModel = new VideoModel(VideoType.LocalVideo);
                videoModel.setLocalPath(path);
                // The file name becomes the cover text: "/sdcard/a.mp4" gives "a.mp4". A path
                // without a slash is used whole, since lastIndexOf returns -1.
                videoModel.setCover(path.substring(path.lastIndexOf("/") + 1));
                playerController.setPlayList(videoModel, -1, null);
                PlayerExtrasBusiness.returnToMainPending = true;
                PlayerExtrasBusiness.playerExitPending = true;
                StatisticsManager.getInstance().onAppEnter(5);
            }
        }

        // 参数解析结果查看
        if (videoModel != null) {
            // A local video with no key, or any local video when isTsDisabled is false, plays
            // landscape-only with no details fragment. Everything else runs in portrait with
            // details attached.
            if (videoModel.getVideoType() == VideoType.LocalVideo &&
                    (TextUtils.isEmpty(videoModel.getKey()) || !PlayerExtrasBusiness.isTsDisabled())) {
                ((PolyView) playerArea).setLandscapeOnly(true);
                ScreenUtils.setLandscape(this, true);
            } else {
                ScreenUtils.setLandscape(this, false);
                attachDetailsFragment();
            }
        } else {
            ToastManager.getInstance().show(this, "播放数据异常");
        }

        return videoModel;
    }

    /**
     * Reuses the fragment found under its tag, as after recreation, and creates the cooperation
     * object only once. The fragment is then wired as the controller's ad listener and placed in
     * the container under the same tag, so a later lookup finds it again.
     */
    private void attachDetailsFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The found fragment is cast to KgPlayerDetailsFragment, so any other fragment type under
        // this tag throws ClassCastException.
        detailsFragment = (KgPlayerDetailsFragment) fragmentManager.findFragmentByTag("PlayDetailsFragmentTag");
        if (detailsFragment == null) {
            detailsFragment = new KgPlayerDetailsFragment();
        }
        if (detailsCooperation == null) {
            detailsCooperation = new DetailsCooperation();
        }

        playerController.setPlayAdListener(detailsFragment);
        detailsFragment.setPlayerDetailsCooperation(detailsCooperation);
        detailsFragment.onPlayerStatusChange(0);
        fragmentTransaction.replace(R.id.player_detail_container, (Fragment) detailsFragment, "PlayDetailsFragmentTag");
        fragmentTransaction.commit();
    }

    /**
     * Landscape gives the player the full height and hides details. Portrait sizes it 16:9 against
     * the shorter screen side: 1080 px gives 1080 / 16 * 9 = 607.5, truncated to 607.
     */
    private void adjustPlayerAreaHeight() {
        if (ScreenUtils.isLandscape(this)) {
            ViewGroup.LayoutParams lp = playerArea.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            playerArea.setLayoutParams(lp);

            detailContainer.setVisibility(View.GONE);

        } else {
            ViewGroup.LayoutParams lp = playerArea.getLayoutParams();
            lp.height = (int) (ScreenSize.getMinSide() / 16.0f * 9.0f);
            playerArea.setLayoutParams(lp);

            detailContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In landscape the controller gets the first chance to consume back; otherwise the screen
     * returns to portrait if details exist, or the activity closes. In portrait the details
     * fragment handles back first, then the controller, and then the activity closes.
     */
    private void handleBackPress() {
        if (ScreenUtils.isLandscape(this)) {
            if (playerController.handleBackPress())
                return;
            if (detailsFragment != null)
                ScreenUtils.setLandscape(this, false);
            else
                PlayerExtrasBusiness.closeActivityAndReturn(this);
        } else if (detailsFragment == null || !detailsFragment.keyBack()) {
            if (playerController.handleBackPress())
                return;
            PlayerExtrasBusiness.closeActivityAndReturn(this);
        }
    }

    private void requestAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // Requests transient focus on the music stream with no listener, so focus changes are
            // not reported back; abandonAudioFocus(null) in onPause releases the same request.
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    private void abandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            audioManager.abandonAudioFocus(null);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Every resource and service lookup of this activity goes through the wrapped context.
        super.attachBaseContext(PlayerContextWrapper.wrap(base));
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every configuration change, rotation included, calls onEnterFullscreen and recomputes
        // the player height for the new orientation.
        playerController.onEnterFullscreen();
        adjustPlayerAreaHeight();
        PlaybackStats.getInstance().markFullscreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WelcomeActivity.initSdkComponents(this);

        // When isNotCached is true, a showing mini player is closed before this player takes over.
        if (PlayerExtrasBusiness.isNotCached()) {
            if (MiniPlayerManager.getInstance().isShowing())
                MiniPlayerManager.getInstance().close();
        }
        if (PlayerExtrasBusiness.isCacheDisabled())
            EventBus.getDefault().post(PlayerEvent.EnterPlayActivity);
        playerActive = true;

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        setContentView(R.layout.activity_player_v3);
        getSwipeBackLayout().setEnableGesture(false);

        // 初始化UI元素及相关配置
        playerArea = findViewById(R.id.player_area);
        detailContainer = findViewById(R.id.player_detail_container);

        PolyOuterWebPlayView webPlayView = (PolyOuterWebPlayView) findViewById(R.id.player_web_outer_play_area);

        // 创建PlayerModule对外接口
        playerController = new PlayerModuleFacade(this);

        // 设置播放器显示View
        playerController.bindViews((PolyView) playerArea, webPlayView);

        // 初始化播放数据
        playerController.getVideoController().setHistory(PlayerExtrasBusiness.categoryList);
        // The shared static lists are handed over and then cleared, so a later creation does not
        // pick up stale data.
        PlayerExtrasBusiness.categoryList = null;
        playerController.getVideoController().setVideoList(PlayerExtrasBusiness.videoList);
        PlayerExtrasBusiness.videoList = null;
        // Must run after bindViews, because it casts playerArea and fills the controller's play
        // list.
        VideoModel videoModel = loadPlayParams();

        playerController.initListeners();

        // Sizes the player for the orientation that loadPlayParams may just have requested.
        adjustPlayerAreaHeight();

        //发送消息，打开界面。
        if (videoModel != null) {
            // Playback is queued through the decor view, so it starts after the current message;
            // the null check covers a destroy that cleared handler before the runnable ran.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    if (handler != null) {
                        handler.sendEmptyMessage(2);
                    }
                }
            });
        }

    }


    /**
     * Releases the controller, then removes queued messages so message 2 cannot reach the released
     * controller. After the fields are nulled, any later lifecycle call that touches them would
     * throw.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerActive = false;
        playerController.release();
        handler.removeCallbacksAndMessages(null);
        handler = null;
        audioManager = null;
        playerController = null;
        detailsFragment = null;
        detailsCooperation = null;
        playerArea = null;
        detailContainer = null;
        System.gc();
    }

    /**
     * setIntent runs before loadPlayParams, which reads getIntent, so the new extras are parsed,
     * and playback is then sent directly without posting. A new video without a key drops the
     * details fragment reference and the controller's ad listener; one with a key makes the
     * fragment reload its content.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        playerController.onNewIntent();
        setIntent(intent);
        VideoModel videoModel = loadPlayParams();
        if (videoModel != null) {
            handler.sendEmptyMessage(2);

            if (detailsFragment != null) {
                if (TextUtils.isEmpty(videoModel.getKey())) {
                    detailsFragment = null;
                    playerController.setPlayAdListener((PlayerDetails) null);
                } else
                    detailsFragment.resetAndGetNewContent(false);
            }
        }
    }

    @Override
    protected void onPause() {
        // Page-end and page-start reports for "player" are paired across onPause and onResume, as
        // are abandoning and requesting audio focus.
        AnalyticsHelper.onPageEnd("player");
        AnalyticsStub.onPageEnd("player");
        super.onPause();
        abandonAudioFocus();
        playerController.onBackground();
    }

    @Override
    protected void onResume() {
        AnalyticsHelper.onPageStart("player");
        AnalyticsStub.onPageStart("player");
        super.onResume();
        requestAudioFocus();
        playerController.onShow();
    }

    @Override
    protected void onStart() {
        super.onStart();
        playerController.onPauseView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        playerController.onForeground();
    }

}
