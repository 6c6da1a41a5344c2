/*
 * Plays a URI through an ACOSMediaPlayer that renders into this TextureView, and exposes it
 * through VideoPlayerControl with MediaPlayer-style callbacks. openVideo needs two things: a URI
 * parsed by setVideoPath and a Surface from onSurfaceTextureAvailable. Whichever of these arrives
 * second triggers the open. Player events reach the internal listener fields first, which update
 * playState and then forward to the listeners the caller set. start, pause and seekTo store their
 * request in targetState and pendingSeekPosition while the player is not ready, and onPrepared and
 * the texture callbacks apply it later. Layout follows the video's aspect ratio: applyVideoScale
 * writes fitted layout params and onMeasure adopts them.
 */
package com.daldevik.player.playimpl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.lanveto.media.ACOSMediaPlayer;
import com.daldevik.simpleplayer.VrRenderType;
import com.briledex.v1.global.NetWorkTypeUtils;
import com.briledex.v1.global.SettingsManager;
import com.briledex.v1.log.Logger2;

import java.util.Map;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class FFmpegTextureVideoView extends TextureView
        implements
        TextureView.SurfaceTextureListener,
        VideoPlayerControl {
    /**
     * Video size in pixels, 0 until onPrepared or a size-change callback reports it; a zero in
     * either skips scaling and lets onPrepared start without waiting for a surface.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    private Uri uri;
    private Map<String, String> headers;

    /**
     * Cached by getDuration once positive; openVideo resets it to -1 so each new source is queried
     * again.
     */
    private int duration;
    /**
     * Last texture size from onSurfaceTextureSizeChanged; only stored.
     */
    private int textureWidth;
    private int textureHeight;

    private String logTag = "FFmpegVideoViewTex";

    /**
     * Handed to each player built by openVideo, so a new value takes effect on the next open.
     */
    private PlayerExtraCallback extraCallback;

    /**
     * 当前的状态
     */
    private int playState = 0;
    /**
     * 想要达到的状态
     */
    private int targetState;

    /**
     * Seek position requested while no player was in a playback state, 0 meaning none; applied in
     * onPrepared or onSurfaceTextureSizeChanged and cleared by a successful seekTo or by
     * setVideoPath.
     */
    private int pendingSeekPosition;

    /**
     * Caller-supplied listeners: the internal listeners below receive player events first and
     * forward to these, and releasePlayer(true) nulls them all.
     */
    private MediaPlayer.OnPreparedListener preparedListener;

    private MediaPlayer.OnCompletionListener completionListener;

    private MediaPlayer.OnErrorListener errorListener;

    private MediaPlayer.OnInfoListener infoListener;

    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;

    private ACOSMediaPlayer.OnDoingPrepareAsyncListener doingPrepareAsyncListener;

    private MediaPlayer.OnSeekCompleteListener seekCompleteListener;

    /**
     * Logs and forwards, passing the player argument through unchanged.
     */
    private MediaPlayer.OnSeekCompleteListener internalSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {

            Logger2.debug(logTag, "onSeekComplete");
            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete(mp);
            }
        }
    };

    /**
     * PREPARED is set before the caller's listener runs, so isPlaybackState, getDuration and
     * seekTo already work inside it.
     */
    private MediaPlayer.OnPreparedListener internalPreparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            playState = PLAY_STATE_PREPARED;

            canPauseFlag = canSeekForwardFlag = canSeekBackwardFlag = true;

            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }

            // The size is read after the caller's listener, so inside that listener videoWidth and
            // videoHeight still hold whatever an earlier source or size callback left.
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();

            Logger2.debug(logTag, "onPrepared(), mVideoWidth = " + videoWidth
                    + "; mVideoHeight = " + videoHeight);


            // Replays a seek asked for before preparation; the state is now PREPARED, so seekTo
            // goes straight to the player and clears the pending value.
            int seekToPosition = pendingSeekPosition;
            if (seekToPosition != 0) {
                seekTo(seekToPosition);
            }


            // With a known video size, playback only auto-starts once a surface exists. Otherwise
            // onSurfaceTextureAvailable starts it later. Zero-size media such as audio starts at
            // once.
            if (videoWidth != 0 && videoHeight != 0) {
                // 查看是否需要自动播放
                if (surface != null) {
                    if (targetState == PLAY_STATE_PLAYING) {
                        start();
                    }
                }
            } else {
                if (targetState == PLAY_STATE_PLAYING) {
                    start();
                }
            }

            // Refits the layout to the now-known aspect ratio using the requested view size, or
            // the display size inside an Activity with none requested.
            remodelScreen(false);
        }
    };

    private MediaPlayer.OnInfoListener internalInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            boolean infoConsumed = false;

            // 65670: 缓冲信息，extra 为已缓冲的毫秒数
            if (what == 65670 && bufferingUpdateListener != null) {
                // The percent counts the played plus buffered-ahead span against the duration:
                // position 10000, extra 5000 and duration 60000 give 100 * 15000 / 60000 = 25.
                int position = getCurrentPosition();
                int bufferInfoMsec = extra;
                int percent = (int) (100.0f * (position + bufferInfoMsec) / getDuration());

                Logger2.debug(logTag, "bufferInfo, mCurrentBufferPercentage = " + percent);
                // Outside a playback state getDuration returns -1 and the percent goes negative; a
                // zero duration with a positive span becomes Infinity, cast to Integer.MAX_VALUE.
                // The range check drops both and keeps the old bufferPercentage.
                if (percent >= 0 && percent <= 100) {
                    bufferPercentage = percent;
                    bufferingUpdateListener.onBufferingUpdate(mp, percent);
                }
                // With a buffering listener set, these events count as consumed even when the
                // percent is dropped and never reach infoListener; without one they fall through
                // to it.
                infoConsumed = true;
            } else {
                if (infoListener != null) {
                    infoListener.onInfo(mp, what, extra);
                }
            }

            return infoConsumed;
        }
    };

    private MediaPlayer.OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Logger2.error(logTag, "onError, what = " + what + "; extra = " + extra);
            // Errors within the last 5 seconds of media longer than 20 seconds are not reported:
            // duration 60000 and currentPosition 57000 leave 3000 and take this path.
            // currentPosition is only as fresh as the last getCurrentPosition call and is -1 after
            // openVideo.
            if (currentPosition > 0 && duration > 0 && duration > 20000 && (duration - currentPosition < 5000)) {
                //error 在视频结尾阶段发生时处理为complete
                Logger2.error(logTag, "onError, just change to onComplete");
                if (internalInfoListener != null) {
                    // Code 22202 is not the buffering code, so internalInfoListener forwards it to
                    // infoListener with a null player and the error code as extra; playState stays
                    // unchanged.
                    internalInfoListener.onInfo(null, 22202, what);
                }
                return false;
            }

            // Both states become ERROR, so isPlaybackState turns false and a later prepare or
            // surface callback will not auto-start.
            playState = PLAY_STATE_ERROR;
            targetState = PLAY_STATE_ERROR;

            if (errorListener != null) {
                errorListener.onError(mp, what, extra);
            }

            return true;
        }
    };

    private MediaPlayer.OnCompletionListener internalCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Logger2.debug(logTag, "onCompletion " + looping);
            playState = PLAY_STATE_COMPLETED;
            targetState = PLAY_STATE_COMPLETED;

            // Looping rebuilds the player rather than seeking. The URI is copied first because
            // releasePlayer(false) clears it and looping, and looping is set again before the
            // reopen so the next completion loops too. Caller listeners survive since
            // clearTargetState is false, and the one-argument setVideoPath passes null headers.
            if (looping) {
                // 22201: 循环重播
                if (infoListener != null) {
                    infoListener.onInfo(mp, 22201, 0);
                }
                String audioPath = uri.toString();
                releasePlayer(false);
                looping = true;
                setVideoPath(audioPath);
            } else {
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        }
    };
    /**
     * Left empty; buffering percentages come from info events instead and are delivered to
     * bufferingUpdateListener there.
     */
    private MediaPlayer.OnBufferingUpdateListener internalBufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {

        }
    };
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    /**
     * Values for playState and targetState; isPlaybackState counts PREPARED, PLAYING, PAUSED and
     * COMPLETED as usable.
     */
    private static final int PLAY_STATE_ERROR = -1;
    private static final int PLAY_STATE_IDLE = 0;
    /**
     * 正在准备
     */
    private static final int PLAY_STATE_PREPARING = 1;
    /**
     * prepare 完成
     */
    private static final int PLAY_STATE_PREPARED = 2;
    /**
     * 正在播放中
     */
    private static final int PLAY_STATE_PLAYING = 3;
    private static final int PLAY_STATE_PAUSED = 4;
    private static final int PLAY_STATE_COMPLETED = 5;
    private ACOSMediaPlayer mediaPlayer;

    /** 是否使用硬件解码
     * */
    private boolean hardWareDecode = false;
    /**
     * When true, and a player exists outside ERROR and IDLE, the next available texture is
     * attached to that player and the flag is cleared.
     */
    private boolean surfaceSwapping = false;

    /**
     * 循环播放
     */
    private boolean looping = false;
    //无缝参数
    private int seamlessFirst = 0;
    /**
     * With seamlessFirst, passed to startSeamless in openVideo only when any of the three is
     * positive.
     */
    private int seamlessSecond = 0;
    private int seamlessThird = 0;

    /**
     * Used for the data source, the network check and, when it is an Activity, display metrics in
     * remodelScreen.
     */
    private Context context;
    /**
     * Last size from setViewSize; when both are positive they bound the fitted layout in
     * remodelScreen.
     */
    private int requestedWidth;
    private int requestedHeight;
    private boolean fullScreen;
    /**
     * Last position read by getCurrentPosition, -1 after openVideo; read by the near-end error
     * check.
     */
    private int currentPosition;

    /**
     * canPause
     */
    private boolean canPauseFlag;
    /**
     * The capability flags start false and are set true together in onPrepared.
     */
    private boolean canSeekBackwardFlag;
    /**
     * 前进
     */
    private boolean canSeekForwardFlag;


    /**
     * Returns 0 for every command; unknown codes are ignored.
     */
    @Override
    public int handleCommand(final int what, final Object extra) {
        switch (what) {
            // 循环播放
            case 259:
                looping = true;
                break;
            // 截取当前画面
            case 260:
                // The capture runs on a new thread. The field is copied to a local so the null
                // check and the call use one reference even if releasePlayer nulls the field
                // meanwhile.
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                ACOSMediaPlayer player = mediaPlayer;
                                if (player != null && isPlaybackState()) {
                                    // String.valueOf turns a null extra into the text "null".
                                    player.captureCurrentShowPicture(String.valueOf(extra));
                                }
                            }
                        }
                ).start();
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Clears fullScreen and refits at once; with an unknown video size nothing changes until
     * onPrepared calls remodelScreen, which reuses these values.
     */
    @Override
    public void setViewSize(int width, int height) {
        Logger2.debug(logTag, "width = " + width + "; height = " + height);
        requestedWidth = width;
        requestedHeight = height;
        fullScreen = false;
        applyVideoScale(requestedWidth, requestedHeight);
    }

    /**
     * Ignored; getVrRenderType returns null.
     */
    @Override
    public void setVrRenderType(VrRenderType renderType) {

    }

    /**
     * Fits the video inside the requested box keeping its aspect ratio, comparing ratios by cross
     * products without dividing. For a 1920x1080 video in 1000x1000, 1920000 > 1080000, so height
     * becomes 1080 * 1000 / 1920 = 562 after truncation and width stays 1000. A zero or negative
     * size skips the whole step.
     */
    private void applyVideoScale(int requestWidth, int requestHeight) {
        Logger2.debug(logTag, "setVideoViewScale before calculate>> width = " + requestWidth + "; height = " + requestHeight);
        Logger2.debug(logTag, "setVideoViewScale before calculate>> mVideoHeight = " + videoHeight + "; mVideoWidth = " + videoWidth);

        if (videoHeight > 0 && videoWidth > 0 &&
                requestWidth > 0 &&
                requestHeight > 0) {

            if (videoWidth * requestHeight > videoHeight * requestWidth) {
                requestHeight = (int) (videoHeight * requestWidth * 1f / videoWidth);
            } else {
                requestWidth = (int) (videoWidth * requestHeight * 1f / videoHeight);
            }

            Logger2.debug(logTag, "setVideoViewScale after calculate>> width = " + requestWidth + "; height = " + requestHeight);

            ViewGroup.LayoutParams params = getLayoutParams();
            // Params are written only when they differ, avoiding a needless layout pass; with no
            // params yet the size is not applied.
            if (params != null && (params.height != requestHeight || params.width != requestWidth)) {
                Logger2.debug(logTag, "setVideoViewScale update layout params ");
                params.height = requestHeight;
                params.width = requestWidth;
                setLayoutParams(params);
            }
        }
    }

    /**
     * The argument only sets fullScreen; the size comes from the requested values or the display.
     * Outside an Activity with no requested size, zeros are passed and applyVideoScale does
     * nothing.
     */
    private void remodelScreen(boolean resetToOriginalLayout) {
        Logger2.debug(logTag, "remodelScreen >> fullScreen = " + resetToOriginalLayout);
        this.fullScreen = resetToOriginalLayout;
        int originalWidth = 0;
        int originalHeight = 0;

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (requestedHeight > 0 && requestedWidth > 0) {
                originalHeight = requestedHeight;
                originalWidth = requestedWidth;
            } else {
                DisplayMetrics outMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                originalWidth = outMetrics.widthPixels;
                originalHeight = outMetrics.heightPixels;
            }
        } else {
            originalHeight = requestedHeight;
            originalWidth = requestedWidth;
        }

        applyVideoScale(originalWidth, originalHeight);
    }

    /**
     * Records and forwards the new size; the layout is refitted only on the next setViewSize or
     * prepare, not here.
     */
    private MediaPlayer.OnVideoSizeChangedListener internalVideoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            Logger2.debug(logTag, "FFmpegVideoView, onVideoSizeChanged " + width + "; " + height
                    + " >> mVideoWidth = " + videoWidth + "; mVideoHeight = " + videoHeight);

            //这儿的宽度和高度变化
            videoWidth = width;
            videoHeight = height;
            if (videoSizeChangedListener != null) {
                videoSizeChangedListener.onVideoSizeChanged(mp, width, height);
            }
        }
    };

    /**
     * Wraps the current SurfaceTexture; null before the first texture and after
     * onSurfaceTextureDestroyed, which keeps openVideo from running.
     */
    private Surface surface;
    /**
     * Last accepted percent from the info path, 0 until one arrives; openVideo does not reset it.
     */
    private int bufferPercentage;

    public FFmpegTextureVideoView(Context context) {
        super(context);
        Logger2.debug(logTag, "In the constructor of FFmpegVideoView");
        this.context = context;
        initView();
    }

    /**
     * Registers this view as its own texture listener, so the surface lifecycle drives openVideo
     * and surface attach and detach.
     */
    private void initView() {
        videoWidth = 0;
        videoHeight = 0;
        bufferPercentage = 0;
        //获得焦点，允许触摸模式
        setSurfaceTextureListener(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        playState = PLAY_STATE_IDLE;
        targetState = PLAY_STATE_IDLE;
    }

    private void openVideo() {
        if (surface == null || uri == null) {
            // not ready for playback just yet, will try again later
            return;
        }

        Logger2.debug(logTag, "FFmpegVideoView, openVideo.");

        // we shouldn't clear the target state, because somebody might have
        // called start() previously
        try {
            // A previous player is released first, so each open owns one player; its listeners are
            // set again below.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = new ACOSMediaPlayer();
            mediaPlayer.setOnBufferingUpdateListener(internalBufferingListener);
            mediaPlayer.setOnCompletionListener(internalCompletionListener);
            mediaPlayer.setOnErrorListener(internalErrorListener);
            mediaPlayer.setOnInfoListener(internalInfoListener);
            mediaPlayer.setOnPreparedListener(internalPreparedListener);
            mediaPlayer.setOnSeekCompleteListener(internalSeekCompleteListener);
            mediaPlayer.setOnVideoSizeChangedListener(internalVideoSizeListener);
            mediaPlayer.setOnDoingPrepareAsyncListener(doingPrepareAsyncListener);

            mediaPlayer.setExtraCallBack(extraCallback);

            // -1 makes getDuration query the new player and keeps the near-end error rule off
            // until a position is read.
            duration = -1;
            currentPosition = -1;


            int connect;
            int read;
            // Timeouts come from settings keyed by network type and default to 0 when unset; any
            // status other than Wi-Fi uses the 3g keys.
            if (NetWorkTypeUtils.getNetworkStatus(context) == NetWorkTypeUtils.NetworkStatus.WIFI) {
                connect = SettingsManager.getInstance().getInt("time_out_wifi_connect", 0);
                read = SettingsManager.getInstance().getInt("time_out_wifi_read", 0);
            } else {
                connect = SettingsManager.getInstance().getInt("time_out_3g_connect", 0);
                read = SettingsManager.getInstance().getInt("time_out_3g_read", 0);
            }

            Logger2.debug(logTag, "connect = " + connect +
                    "; read = " + read);

            mediaPlayer.setConnectTimeOut(connect);
            mediaPlayer.setReadTimeOut(read);
            mediaPlayer.setHardWareDecodeSupport(hardWareDecode);
            mediaPlayer.setDataSource(context, uri);
            // Headers are applied after setDataSource, one call per entry; a null or empty map
            // adds none.
            if(headers != null && !headers.isEmpty() ){
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    Logger2.debug(logTag,"sniffer_flow", entry.getKey() + " : " + entry.getValue());
                    mediaPlayer.setHeaders(entry.getKey(), entry.getValue());
                }
            }
            if (seamlessFirst > 0 || seamlessSecond > 0 || seamlessThird > 0) {
                mediaPlayer.startSeamless(seamlessFirst, seamlessSecond, seamlessThird, "");
            }
            // prepareAsync returns at once and onPrepared later moves PREPARING to PREPARED; the
            // surface is attached right after the call.
            mediaPlayer.prepareAsync();

            mediaPlayer.attachSurface(surface);
            playState = PLAY_STATE_PREPARING;
        } catch (Exception ex) {
            Logger2.warn(logTag, "Unable to open content: " + uri, ">>" + ex);
            playState = PLAY_STATE_ERROR;
            targetState = PLAY_STATE_ERROR;
            if (errorListener != null) {
                errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    /**
     * True only for a live, prepared-or-preparing player with surfaceSwapping set.
     */
    private boolean isSwappingSurface() {
        return mediaPlayer != null && playState != PLAY_STATE_ERROR && playState != PLAY_STATE_IDLE &&
                surfaceSwapping;
    }

    /**
     * Clears any pending seek, so seekTo must follow this call to survive; opens only if a surface
     * already exists, otherwise onSurfaceTextureAvailable does.
     */
    @Override
    public void setVideoPath(String path, Map<String, String> headers) {
        uri = Uri.parse(path);
        this.headers = headers;
        pendingSeekPosition = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * uri and looping are always cleared, so a texture arriving afterwards does not reopen the
     * source.
     */
    @Override
    public void releasePlayer(boolean clearTargetState) {
        uri = null;
        looping = false;
        if (clearTargetState) {
            bufferingUpdateListener = null;
            completionListener = null;
            errorListener = null;
            doingPrepareAsyncListener = null;
            infoListener = null;
            seekCompleteListener = null;
            preparedListener = null;
            videoSizeChangedListener = null;
        }

        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                // The surface is detached only on a full release; the looping restart skips this
                // and openVideo attaches the surface to the new player.
                if (clearTargetState) {
                    Logger2.debug(logTag, "Call the stopPlayback, SurfaceView CallBack is removed.");
                    mediaPlayer.detachSurface();
                }
                mediaPlayer.release();
                // States return to IDLE only when stop and release succeed; on an exception the
                // field and states stay as they were.
                playState = PLAY_STATE_IDLE;
                targetState = PLAY_STATE_IDLE;
                mediaPlayer = null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gates start, pause, seekTo, position, duration and key handling on a live player past
     * preparation and not in error.
     */
    @Override
    public boolean isPlaybackState() {
        return mediaPlayer != null &&
                playState != PLAY_STATE_ERROR &&
                playState != PLAY_STATE_IDLE &&
                playState != PLAY_STATE_PREPARING;
    }

    @Override
    public void onAttach() { // ignore
    }

    @Override
    public void onDetach() { // ignore
    }

    @Override
    public boolean isRemoteTransferable() {
        return isPlaybackState();
    }

    @Override
    public boolean canPause() {
        return this.canPauseFlag;
    }

    @Override
    public boolean canSeekBackward() {
        return this.canSeekBackwardFlag;
    }

    @Override
    public boolean canSeekForward() {
        return this.canSeekForwardFlag;
    }

    public boolean isHardWareDecode() {
        return hardWareDecode;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    /**
     * Returns 0 when not playable; otherwise also caches the value for the near-end rule in
     * onError.
     */
    @Override
    public int getCurrentPosition() {
        if (isPlaybackState()) {
            currentPosition = mediaPlayer.getCurrentPosition();
            return currentPosition;
        }

        return 0;
    }

    @Override
    public int getDecodeType() {
        return isHardWareDecode() ? 3 : 2;
    }

    /**
     * The first positive value is cached until openVideo resets it; zero or negative results are
     * returned and queried again next call. Returns -1 outside a playback state.
     */
    @Override
    public int getDuration() {
        if (isPlaybackState()) {
            if (duration > 0) {
                return duration;
            }
            duration = mediaPlayer.getDuration();
            return duration;
        }
        return -1;
    }

    @Override
    public View getVideoView() {
        return this;
    }

    /**
     * Reads the params set by applyVideoScale, which may also be the negative MATCH_PARENT or
     * WRAP_CONTENT constants; 0 with no params.
     */
    public int getViewHeight() {
        return getLayoutParams() == null ? 0 : getLayoutParams().height;
    }

    public int getViewWidth() {
        return getLayoutParams() == null ? 0 : getLayoutParams().width;
    }

    public VrRenderType getVrRenderType() {
        return null;
    }

    @Override
    public boolean isPlaying() {
        return isPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Back, volume, menu and call keys go to super. In a playback state the headset hook is
     * consumed with no action, play/pause toggles and is consumed, and stop pauses a playing video
     * but still falls through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean needHandleKey = (keyCode != KeyEvent.KEYCODE_BACK &&
                keyCode != KeyEvent.KEYCODE_VOLUME_UP &&
                keyCode != KeyEvent.KEYCODE_VOLUME_DOWN &&
                keyCode != KeyEvent.KEYCODE_MENU &&
                keyCode != KeyEvent.KEYCODE_CALL &&
                keyCode != KeyEvent.KEYCODE_ENDCALL);

        if (isPlaybackState() && needHandleKey) {
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (mediaPlayer.isPlaying()) {
                    pause();
                } else {
                    start();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP && mediaPlayer.isPlaying()) {
                pause();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Positive layout params are used as is, ignoring the parent's specs, which is how sizes from
     * applyVideoScale take effect; otherwise normal measuring applies.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.width > 0 && params.height > 0) {
            setMeasuredDimension(params.width, params.height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * A new Surface is wrapped on each call. A player already past preparation just gets the
     * surface and resumes if playing was wanted; otherwise openVideo runs, which does nothing
     * without a uri.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        this.surface = new Surface(surface);

        if (isSwappingSurface()) {
            Logger2.debug(logTag, "FFmpegVideoView, in playback state, so we just set surface. for replace");
            surfaceSwapping = false;
            mediaPlayer.attachSurface(this.surface);
            if (targetState == PLAY_STATE_PLAYING) {
                start();
            }
        } else if (isPlaybackState()) {
            Logger2.debug(logTag, "FFmpegVideoView, in playback state, so we just set surface.");
            mediaPlayer.attachSurface(this.surface);
            if (targetState == PLAY_STATE_PLAYING) {
                start();
            }
        } else {
            openVideo();
        }

        // Undoes the blockMessage(true) from onSurfaceTextureDestroyed, so player messages flow
        // again once a surface exists.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.blockMessage(false);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Detaches the player and blocks its messages while no surface exists, then releases the
     * Surface wrapper; returning true lets the TextureView release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mediaPlayer != null) {
            mediaPlayer.detachSurface();

            try {
                mediaPlayer.blockMessage(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }

        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Besides the check in onPrepared, playback starts once the texture matches the
        // video size and playing is wanted. start() itself still requires a prepared player.
        textureWidth = width;
        textureHeight = height;

        boolean isValidState = (targetState == PLAY_STATE_PLAYING);
        boolean hasValidSize = (videoWidth == width && videoHeight == height);
        // A 1280x720 video with a 1280x720 texture and target PLAYING seeks to any pending
        // position and then starts; if the player is not yet prepared, seekTo and start just store
        // the request again.
        if (mediaPlayer != null && isValidState && hasValidSize) {
            int seekToPosition = pendingSeekPosition;
            if (seekToPosition != 0) {
                seekTo(seekToPosition);
            }
            start();
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * targetState becomes PAUSED even when nothing was playing, so a later prepare or surface
     * callback will not auto-start.
     */
    @Override
    public void pause() {
        if (isPlaybackState() && mediaPlayer.isPlaying()) {
            Logger2.debug(logTag, "Call the pause interface...");
            mediaPlayer.pause();
            playState = PLAY_STATE_PAUSED;
        }
        targetState = PLAY_STATE_PAUSED;
    }

    /**
     * When not playable, the latest position replaces any earlier pending one; a pending 0 is
     * treated as no seek.
     */
    @Override
    public void seekTo(int i) {
        if (isPlaybackState()) {
            mediaPlayer.seekTo(i);

            pendingSeekPosition = 0;
        } else {
            pendingSeekPosition = i;
        }
    }

    @Override
    public void setExtraCallback(PlayerExtraCallback extraCallback) {
        this.extraCallback = extraCallback;
    }

    /**
     * Read by openVideo, so it only affects the next player built.
     */
    @Override
    public void setHardWareFlag(boolean hardWareFlag) {
        this.hardWareDecode = hardWareFlag;
    }

    @Override
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener) {
        this.bufferingUpdateListener = bufferingUpdateListener;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setOnDoingPrepareAsyncListener(ACOSMediaPlayer.OnDoingPrepareAsyncListener listener) {
        this.doingPrepareAsyncListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener seekCompleteListener) {
        this.seekCompleteListener = seekCompleteListener;
    }

    @Override
    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener) {
        this.videoSizeChangedListener = videoSizeChangedListener;
    }

    @Override
    public void setVideoPath(String path) {
        setVideoPath(path, null);
    }

    /**
     * PLAYING is recorded as the target even when not ready; onPrepared and the texture callbacks
     * call start again once possible.
     */
    @Override
    public void start() {
        if (isPlaybackState()) {
            Logger2.debug(logTag, "FFmpegVideoView::start.");
            //播放器开启
            mediaPlayer.start();
            playState = PLAY_STATE_PLAYING;
        }
        targetState = PLAY_STATE_PLAYING;
    }

}
