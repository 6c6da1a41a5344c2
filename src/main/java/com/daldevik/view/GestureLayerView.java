/*
 * Touch layer over the player that turns gestures into volume, brightness and seek feedback.
 * Touches feed a GestureDetector whose listener is a GestureController holding this view's
 * handler. GestureHandler routes each message code, a GestureController constant, back to the
 * view, which shows or updates the matching dialog and, when a seek gesture ends, passes the
 * target position to GestureListener. Touches are intercepted and handled only while
 * PlayStatusManager reports a playable state, and the active and onlyResponseSingleTap flags
 * further limit which gestures take effect.
 */
package com.daldevik.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.daldevik.fragment.BrightnessDialog;
import com.daldevik.fragment.GestureController;
import com.daldevik.fragment.SeekDialog;
import com.daldevik.fragment.VolumeDialog;
import com.kg.v1.index.base.PlayStatusManager;

import java.lang.ref.WeakReference;

/**
 * 播放视图上面的手势判断视图
 */
public class GestureLayerView extends RelativeLayout {

    /**
     * Given to GestureController at creation; dismissAll clears its queue.
     */
    private GestureHandler handler;
    private VolumeDialog volumeDialog;
    private BrightnessDialog brightnessDialog;
    private SeekDialog seekDialog;
    private GestureController gestureController;
    private GestureDetector gestureDetector;

    private boolean active = true; // 设置是否有效
    private boolean onlyResponseSingleTap = false; // 只响应单击事件

    public GestureLayerView(Context context) {
        this(context, null);
    }

    public GestureLayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureLayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGesture();
    }

    private void initGesture() {
        // Order matters: the controller needs the handler, and the detector needs the controller
        // as its listener.
        handler = new GestureHandler(this);
        gestureController = new GestureController(handler);
        gestureDetector = new GestureDetector(getContext(), gestureController);
    }

    /**
     * Runs on every ACTION_DOWN seen while intercepting, even when playback is not possible or
     * gestures are inactive.
     */
    private void notifyGestureStart() {
        if (mGestureListener != null) {
            mGestureListener.onTouchDown();
        }
    }

    public void setActiveStatus(boolean active) {
        this.active = active;
    }

    public void setOnlyResponseSingleTapEvent(boolean only) {
        this.onlyResponseSingleTap = only;
    }

    public void setScreenOrientation(boolean portrait) {
        gestureController.setScreenOrientation(portrait);
    }

    /**
     * Dismiss events close an open dialog even when only taps count. Start and change events
     * create the dialog lazily, show it once and push the new percentage, but are ignored when
     * onlyResponseSingleTap is set.
     */
    private void showVolumeDialog(int event, int volumePercent) {
        if (GestureController.VOLUME_DISMISS == event) {
            if (volumeDialog != null && volumeDialog.isShowing()) {
                volumeDialog.dismiss();
            }
        } else {
            if (!onlyResponseSingleTap) { // 如果是只有点击时才有效，则略过手势事件
                if (volumeDialog == null) {
                    // The cast requires an Activity context; any other context throws
                    // ClassCastException here.
                    Activity activity = (Activity) getContext();
                    volumeDialog = new VolumeDialog(activity, this);
                }
                if (!volumeDialog.isShowing()) {
                    volumeDialog.showDialog();
                }
                volumeDialog.updateVolume(volumePercent);
            }
        }
    }

    /**
     * Same flow as the volume dialog, with the brightness percentage.
     */
    private void showBrightnessDialog(int event, int brightnessPercent) {
        if (GestureController.BRIGHTNESS_DISMISS == event) {
            if (brightnessDialog != null && brightnessDialog.isShowing()) {
                brightnessDialog.dismiss();
            }
        } else {
            if (!onlyResponseSingleTap) {
                if (brightnessDialog == null) {
                    Activity activity = (Activity) getContext();;
                    brightnessDialog = new BrightnessDialog(activity, this);
                }
                if (!brightnessDialog.isShowing()) {
                    brightnessDialog.showDialog();
                }
                brightnessDialog.updateBrightness(brightnessPercent);
            }
        }
    }

    /**
     * 展示播放进度控制视图；
     *
     * @param event   具体的操作类型Seek_back Seek_forward Seek_dismiss
     * @param seconds 播放进度设置的秒数，只关注seekBack和seekForward
     * @param mode    播放进度的显示模式；1 表示手势结束
     */
    private void showSeekDialog(int event, int seconds, int mode) {
        if (GestureController.SEEK_DISMISS == event) {
            if (seekDialog != null && seekDialog.isShowing()) {
                seekDialog.dismiss();
            }
        } else {
            if (!onlyResponseSingleTap) {
                // Seconds are multiplied by 1000 below, so the listener's position and duration
                // are treated as milliseconds, and both fall back to 0 without a listener.
                int totalProgress = mGestureListener != null ? mGestureListener.getCurrentPosition() : 0;
                int totalDuration = mGestureListener != null ? mGestureListener.getDuration() : 0;
                int realProgress = totalProgress;
                if (GestureController.SEEK_BACKWARD == event) {
                    // Example: at position 5000 a backward seek of 8 s gives -3000, clamped to 0.
                    // A forward seek of 5 s from 58000 with duration 60000 gives 63000, clamped to
                    // 60000.
                    realProgress = totalProgress - seconds * 1000;
                    realProgress = realProgress < 0 ? 0 : realProgress;
                } else if (GestureController.SEEK_FORWARD == event) {
                    realProgress = totalProgress + seconds * 1000;
                    realProgress = realProgress <= totalDuration ? realProgress : totalDuration;
                }
                if (seekDialog == null) {
                    Activity activity = (Activity) getContext();
                    seekDialog = new SeekDialog(activity, this);
                }
                if (!seekDialog.isShowing()) {
                    // The duration is passed only when the dialog first opens; later updates send
                    // the progress alone.
                    seekDialog.showDialog(mGestureListener != null ? mGestureListener.getDuration() : 0);
                }
                if (mode != 1) { // 手势还没结束之前，需要保存显示状态
                    seekDialog.updateProgress(realProgress, mode == GestureController.SEEK_FORWARD);
                }
                if (mode == 1 && mGestureListener != null) { // 手势结束调用 onSeekEnd
                    mGestureListener.onSeekEnd(realProgress);
                }
            }
        }
    }

    /**
     * Clearing the queue first keeps pending messages from reopening a dialog right after it is
     * closed.
     */
    public void dismissAll() {
        // 删除所有未执行的事件
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (seekDialog != null && seekDialog.isShowing()) {
            seekDialog.dismiss();
        }
        if (volumeDialog != null && volumeDialog.isShowing()) {
            volumeDialog.dismiss();
        }
        if (brightnessDialog != null && brightnessDialog.isShowing()) {
            brightnessDialog.dismiss();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The listener is notified before the intercept decision, so it sees every touch
                // start.
                notifyGestureStart();
                break;
            default:
                break;
        }

        // 在当前可播放的状态，拦截事件
        return PlayStatusManager.getInstance().isPlayable() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When playback is not possible or gestures are inactive, default RelativeLayout handling
        // applies. Otherwise every event goes to the detector and is consumed, and ACTION_UP is
        // also forwarded to the controller.
        if (!PlayStatusManager.getInstance().isPlayable()) {
            return super.onTouchEvent(event);
        }
        if (!active) { // 不支持手势进度
            return super.onTouchEvent(event); // 如果设置为false，直接返回
        }

        // 手势
        gestureDetector.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                gestureController.onTouchUp();
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * 处理不同状态
     */
    private static class GestureHandler extends Handler {

        /**
         * The weak reference lets the view be collected while messages are still queued; messages
         * arriving after that are dropped.
         */
        WeakReference<GestureLayerView> weakRef;

        GestureHandler(GestureLayerView gestureLayerView) {
            weakRef = new WeakReference<>(gestureLayerView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GestureLayerView view = weakRef.get();
            if (view == null) {
                return;
            }
            // Volume and brightness messages carry the percentage in arg1. Seek messages carry
            // seconds in arg1 and the mode in arg2, where 1 ends the gesture. GESTURE_END and
            // GESTURE_TAP are accepted but do nothing here.
            if (msg.what == GestureController.VOLUME_CHANGE) {
                view.showVolumeDialog(msg.what, msg.arg1);
            } else if (msg.what == GestureController.VOLUME_START) {
                view.showVolumeDialog(msg.what, msg.arg1);
            } else if (msg.what == GestureController.VOLUME_DISMISS) {
                view.showVolumeDialog(msg.what, msg.arg1);
            } else if (msg.what == GestureController.BRIGHTNESS_START) {
                view.showBrightnessDialog(msg.what, msg.arg1);
            } else if (msg.what == GestureController.BRIGHTNESS_CHANGE) {
                view.showBrightnessDialog(msg.what, msg.arg1);
            } else if (msg.what == GestureController.BRIGHTNESS_DISMISS) {
                view.showBrightnessDialog(msg.what, msg.arg1);
            } else if (msg.what == GestureController.SEEK_BACKWARD) {
                view.showSeekDialog(msg.what, msg.arg1, msg.arg2);
            } else if (msg.what == GestureController.SEEK_FORWARD) {
                view.showSeekDialog(msg.what, msg.arg1, msg.arg2);
            } else if (msg.what == GestureController.SEEK_DISMISS) {
                view.showSeekDialog(msg.what, msg.arg1, msg.arg2);
            } else if (msg.what == GestureController.GESTURE_END) {

            } else if (msg.what == GestureController.GESTURE_TAP) {

            }
        }
    }

    /**
     * May be null. Seek handling then uses 0 for position and duration and reports no seek end.
     */
    private GestureListener mGestureListener;

    public interface GestureListener {
        int getDuration();

        int getCurrentPosition();

        void onSeekEnd(int position);

        void onTouchDown();
    }

    public void setmGestureListener(GestureListener mGestureListener) {
        this.mGestureListener = mGestureListener;
    }

}
