package com.daldevik.player.playimpl;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.daldevik.simpleplayer.VrRenderType;
import com.briledex.v1.log.Logger2;

import java.util.Map;

/**
 * 系统播放器窗口：android.media.MediaPlayer 画在 SurfaceView 上。
 * The player opens as soon as a path is set; the surface is attached whenever it exists, so
 * playback state does not wait for the window. playState tracks the player and targetState what
 * callers asked for, so start and seek requested before prepare are applied afterwards.
 */
public class SystemVideoView extends SurfaceView implements VideoPlayerControl, SurfaceHolder.Callback {

    private static final int PLAY_STATE_ERROR = -1;
    private static final int PLAY_STATE_IDLE = 0;
    private static final int PLAY_STATE_PREPARING = 1;
    private static final int PLAY_STATE_PREPARED = 2;
    private static final int PLAY_STATE_PLAYING = 3;
    private static final int PLAY_STATE_PAUSED = 4;
    private static final int PLAY_STATE_COMPLETED = 5;

    private String logTag = "SystemVideoView";

    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private Uri uri;
    private Map<String, String> headers;
    private int playState = PLAY_STATE_IDLE;
    private int targetState = PLAY_STATE_IDLE;
    private int pendingSeekPosition;
    private int bufferPercentage;
    private int videoWidth;
    private int videoHeight;
    private int requestedWidth;
    private int requestedHeight;
    private boolean looping;

    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;

    public SystemVideoView(Context context) {
        super(context);
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private MediaPlayer.OnPreparedListener internalPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            playState = PLAY_STATE_PREPARED;
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }
            if (pendingSeekPosition != 0) {
                seekTo(pendingSeekPosition);
            }
            if (targetState == PLAY_STATE_PLAYING) {
                start();
            }
            applyVideoScale();
        }
    };

    private MediaPlayer.OnCompletionListener internalCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            playState = PLAY_STATE_COMPLETED;
            targetState = PLAY_STATE_COMPLETED;
            if (looping) {
                // 22201: 循环重播，从头再来
                if (infoListener != null) {
                    infoListener.onInfo(mp, 22201, 0);
                }
                targetState = PLAY_STATE_PLAYING;
                seekTo(0);
                start();
            } else if (completionListener != null) {
                completionListener.onCompletion(mp);
            }
        }
    };

    private MediaPlayer.OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Logger2.error(logTag, "onError, what = " + what + "; extra = " + extra);
            playState = PLAY_STATE_ERROR;
            targetState = PLAY_STATE_ERROR;
            if (errorListener != null) {
                errorListener.onError(mp, what, extra);
            }
            return true;
        }
    };

    private MediaPlayer.OnInfoListener internalInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            return infoListener != null && infoListener.onInfo(mp, what, extra);
        }
    };

    private MediaPlayer.OnVideoSizeChangedListener internalVideoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            videoWidth = width;
            videoHeight = height;
            applyVideoScale();
            if (videoSizeChangedListener != null) {
                videoSizeChangedListener.onVideoSizeChanged(mp, width, height);
            }
        }
    };

    private MediaPlayer.OnBufferingUpdateListener internalBufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferPercentage = percent;
            if (bufferingUpdateListener != null) {
                bufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
        }
    };

    private void openVideo() {
        if (uri == null) {
            return;
        }
        releaseMediaPlayer();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(internalPreparedListener);
            mediaPlayer.setOnCompletionListener(internalCompletionListener);
            mediaPlayer.setOnErrorListener(internalErrorListener);
            mediaPlayer.setOnInfoListener(internalInfoListener);
            mediaPlayer.setOnVideoSizeChangedListener(internalVideoSizeListener);
            mediaPlayer.setOnBufferingUpdateListener(internalBufferingListener);
            bufferPercentage = 0;
            mediaPlayer.setDataSource(getContext(), uri, headers);
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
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

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            playState = PLAY_STATE_IDLE;
        }
    }

    /**
     * Fits the video inside the requested box, keeping its aspect.
     */
    private void applyVideoScale() {
        int width = requestedWidth;
        int height = requestedHeight;
        if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            if (videoWidth * height > videoHeight * width) {
                height = (int) (videoHeight * width * 1f / videoWidth);
            } else {
                width = (int) (videoWidth * height * 1f / videoHeight);
            }
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && width > 0 && height > 0 && (params.width != width || params.height != height)) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    @Override
    public View getVideoView() {
        return this;
    }

    @Override
    public void setVrRenderType(VrRenderType renderType) {
    }

    @Override
    public void setHardWareFlag(boolean hardWareFlag) {
    }

    @Override
    public int getDecodeType() {
        return 1;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener) {
        this.videoSizeChangedListener = videoSizeChangedListener;
    }

    @Override
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener) {
        this.bufferingUpdateListener = bufferingUpdateListener;
    }

    @Override
    public void setOnInfoListener(MediaPlayer.OnInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    @Override
    public void setExtraCallback(PlayerExtraCallback extraCallback) {
    }

    @Override
    public void setVideoPath(String path) {
        setVideoPath(path, null);
    }

    @Override
    public void setVideoPath(String path, Map<String, String> headers) {
        uri = Uri.parse(path);
        this.headers = headers;
        pendingSeekPosition = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    @Override
    public void releasePlayer(boolean clearTargetState) {
        uri = null;
        looping = false;
        if (clearTargetState) {
            preparedListener = null;
            completionListener = null;
            errorListener = null;
            infoListener = null;
            videoSizeChangedListener = null;
            bufferingUpdateListener = null;
            targetState = PLAY_STATE_IDLE;
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // not started yet
            }
            releaseMediaPlayer();
        }
    }

    @Override
    public boolean isPlaybackState() {
        return mediaPlayer != null && playState != PLAY_STATE_ERROR && playState != PLAY_STATE_IDLE
                && playState != PLAY_STATE_PREPARING;
    }

    @Override
    public int handleCommand(int what, Object extra) {
        switch (what) {
            case 256:
                pause();
                break;
            case 259:
                looping = true;
                break;
            default:
                break;
        }
        return 0;
    }

    @Override
    public void setViewSize(int width, int height) {
        requestedWidth = width;
        requestedHeight = height;
        applyVideoScale();
    }

    @Override
    public void onAttach() {
        if (mediaPlayer != null && surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void onDetach() {
    }

    @Override
    public boolean isRemoteTransferable() {
        return isPlaybackState();
    }

    @Override
    public void start() {
        if (isPlaybackState()) {
            mediaPlayer.start();
            playState = PLAY_STATE_PLAYING;
        }
        targetState = PLAY_STATE_PLAYING;
    }

    @Override
    public void pause() {
        if (isPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playState = PLAY_STATE_PAUSED;
        }
        targetState = PLAY_STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        return isPlaybackState() ? mediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (isPlaybackState()) {
            mediaPlayer.seekTo(pos);
            pendingSeekPosition = 0;
        } else {
            pendingSeekPosition = pos;
        }
    }

    @Override
    public boolean isPlaying() {
        return isPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }
}
