/*
 * Manages the player's icon row for download, share and video cut, plus a one-time guide for the
 * cut button. Its look is set by applyOrientation, reached through onOrientationChanged or
 * refreshOrientation. That method reads the current video from the PlayerUICooperation to decide
 * the download state, whether sharing is offered and whether cutting is allowed. Clicks go to the
 * cooperation object. Download state changes arrive through onDone and through EventBus events
 * received while the view is attached. A saved flag named hasShowVideoCutGuide records that the
 * guide was shown, so later inflations start with it hidden.
 */
package com.daldevik.simpleplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanveto.player.R;
import com.daldevik.module.primaryplayer.PlayerUICooperation;
import com.kg.helper.AppHelper;
import com.kg.v1.eventbus.VideoDownLoadEvent;
import com.kg.v1.index.base.PlayStatusManager;
import com.kg.v1.logic.PlayerExtrasBusiness;
import com.kg.v1.player.model.VideoModel;
import com.kg.v1.player.model.VideoType;
import com.briledex.v1.global.SettingsManager;
import com.briledex.v1.log.Logger2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UiPlayerControllerTile extends RelativeLayout implements View.OnClickListener,
        AppHelper.DoneCallback {
    /**
     * Supplies play data and receives user actions; it may be null, and each reader checks before
     * using it.
     */
    private PlayerUICooperation playerUICooperation;
    private ImageView downloadImage;
    private ImageView shareImage;
    private ImageView videoCutImage;

    private ImageView videoCutAlignImage;//左对齐图标
    private ImageView videoCutTipsImage;//提示图标
    /**
     * Last orientation passed to applyOrientation, read by getEventSource.
     */
    private boolean landscape;

    public UiPlayerControllerTile(Context context) {
        this(context, null);
    }

    public UiPlayerControllerTile(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UiPlayerControllerTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    /**
     * Needs the views bound by onFinishInflate. The download icon is hidden for status 0 and drawn
     * selected for any status but 1, so status 1 is visible and unselected, while 2 is visible and
     * selected.
     */
    private void applyOrientation(boolean landscape) {
        this.landscape = landscape;
        downloadImage
                .setImageResource(R.drawable.v2_player_download_land_selector);

        int downloadStatus = getDownloadStatus();

        downloadImage.setSelected(1 != downloadStatus);

        downloadImage.setVisibility(0 == downloadStatus ? View.GONE
                : View.VISIBLE);
        PlayDataCenter playData = playerUICooperation != null ? playerUICooperation.getPlayData() : null;
        if (landscape) {

            // Share is offered only in landscape and only when the playing video has a non-empty
            // key.
            boolean show = playData!=null && playData.getPlayingVideo()!=null
                    && !TextUtils.isEmpty(playData.getPlayingVideo().getKey());
            shareImage.setVisibility(!show ? View.GONE : View.VISIBLE);
            // The guide appears the first time landscape layout runs with cutting allowed, and the
            // flag is saved at once so it does not appear again.
            if (canShowVideoCut()
                    && !SettingsManager.getInstance().getBoolean("hasShowVideoCutGuide", false)) {
                videoCutAlignImage.setVisibility(View.INVISIBLE);
                videoCutTipsImage.setVisibility(View.VISIBLE);
                SettingsManager.getInstance().putBoolean("hasShowVideoCutGuide", true);
            }
        } else {
            // Portrait hides share and both guide icons whatever the saved flag says.
            shareImage.setVisibility(View.GONE);
            videoCutAlignImage.setVisibility(View.GONE);
            videoCutTipsImage.setVisibility(View.GONE);
        }
        // The cut button follows canShowVideoCut in both orientations.
        if (canShowVideoCut()) {
            videoCutImage.setVisibility(View.VISIBLE);
        } else {
            videoCutImage.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        downloadImage = (ImageView) findViewById(R.id.player_download_h_img);
        downloadImage.setOnClickListener(this);
        shareImage = (ImageView) findViewById(R.id.player_land_share_img);
        shareImage.setOnClickListener(this);
        videoCutImage = (ImageView) findViewById(R.id.player_video_cut_img);
        videoCutImage.setOnClickListener(this);
        videoCutAlignImage = (ImageView) findViewById(R.id.player_video_cut_align);
        videoCutTipsImage = (ImageView) findViewById(R.id.player_video_cut_tips);
        // If the guide was already shown in an earlier run, both guide icons start hidden.
        if (SettingsManager.getInstance().getBoolean("hasShowVideoCutGuide", false)) {
            videoCutAlignImage.setVisibility(View.GONE);
            videoCutTipsImage.setVisibility(View.GONE);
        }

    }

    private int getDownloadStatus() {
        PlayDataCenter playData = playerUICooperation != null ? playerUICooperation.getPlayData() : null;

        return PlayerExtrasBusiness.getPlayStatusFromController(playData);
    }

    /**
     * Allowed unless disabled app-wide, and refused for a local video with an empty key; with no
     * play data or no playing video the answer stays true.
     */
    private boolean canShowVideoCut() {
        boolean _canShow = !AppHelper.isVideoCutDisabled();
        if (_canShow) {
            PlayDataCenter playData = playerUICooperation != null ? playerUICooperation.getPlayData()
                    : null;
            if (playData != null && playData.getPlayingVideo() != null) {
                VideoModel videoModel = playData.getPlayingVideo();
                if (videoModel.getVideoType() == VideoType.LocalVideo
                        && TextUtils.isEmpty(videoModel.getKey())) {
                    _canShow = false;
                }
            }
        }
        return _canShow;
    }

    /**
     * Maps view status, orientation and the playing video's getProgress value to the source code
     * sent with download requests. For example, view status 2 in landscape with value 11 gives 19.
     * Any combination not listed, including missing play data (value 0), gives 0.
     */
    private int getEventSource() {
        PlayDataCenter playData = playerUICooperation != null ? playerUICooperation.getPlayData() : null;
        int viewStaus = PlayStatusManager.getInstance().getViewStatus();
        int channel = playData != null && playData.getPlayingVideo() != null ? playData
                .getPlayingVideo().getProgress() : 0;
        int source;

        if (viewStaus == 1 && !landscape
                && channel == 1) {
            source = 14;
        } else if (viewStaus == 1 && !landscape
                && channel == 11) {
            source = 15;
        } else if (viewStaus == 2
                && !landscape && channel == 1) {
            source = 16;
        } else if (viewStaus == 2
                && !landscape && channel == 11) {
            source = 17;
        }else if (viewStaus == 2
                && landscape && channel == 1) {
            source = 18;
        } else if (viewStaus == 2
                && landscape && channel == 11) {
            source = 19;
        }else if (viewStaus == 2
                && !landscape && channel == 4) {
            source = 4;
        }else if (viewStaus == 2
                && landscape && channel == 4) {
            source = 23;
        } else {
            source = 0;
        }
        return source;
    }

    @Override
    public void onDone() {
        if (downloadImage != null) {
            downloadImage.setSelected(true);
        }
        PlayDataCenter playData = playerUICooperation != null ? playerUICooperation.getPlayData() : null;
        if (playData != null && playData.getPlayingVideo() != null) {
            VideoDownLoadEvent event = new VideoDownLoadEvent(playData.getPlayingVideo().getKey(),
                    true);
            EventBus.getDefault().post(event);
        }
    }

    public void onOrientationChanged(boolean landscape) {
        applyOrientation(landscape);
    }

    public void refreshOrientation() {
        // Reads the current configuration instead of taking a flag, for callers that do not have
        // the orientation at hand.
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        applyOrientation(landscape);
    }

    /**
     * Does nothing when clicked is false.
     */
    public void hideVideoCutGuide(boolean clicked) {
        if (clicked) {
            videoCutAlignImage.setVisibility(View.GONE);
            videoCutTipsImage.setVisibility(View.GONE);
            SettingsManager.getInstance().putBoolean("hasShowVideoCutGuide", true);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so download events arrive only while
        // attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.player_download_h_img) {
            if (playerUICooperation != null) {
                playerUICooperation.requestDownload(this, getEventSource());
            }

        } else if (v.getId() == R.id.player_land_share_img) {
            if (playerUICooperation != null) {
                playerUICooperation.handleAction(2);
            }
        } else if (v.getId() == R.id.player_video_cut_img) {
            if (playerUICooperation != null) {
                // Pressing the cut button also dismisses the guide for good.
                playerUICooperation.handleAction(11);
                videoCutAlignImage.setVisibility(View.GONE);
                videoCutTipsImage.setVisibility(View.GONE);
                SettingsManager.getInstance().putBoolean("hasShowVideoCutGuide", true);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onDownLoadEvent(VideoDownLoadEvent event) {
        if (Logger2.isDebug()) {
            Logger2.debug("playerControlLogic", "onEvent " + event);
        }
        // Only events with action type 0 change the icon, copying the selected state from the
        // event.
        if (event.getActionType() == 0) {
            if (downloadImage != null) {
                downloadImage.setSelected(event.isSelected());
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    public void setPlayerUICooperation(PlayerUICooperation playerUICooperation) {
        this.playerUICooperation = playerUICooperation;
    }

}
