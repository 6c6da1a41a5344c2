/*
 * Keeps one process-wide registry of push channels, keyed by channel type, and routes traffic
 * between those channels and the app's IPushView. init must run first: it stores the view and
 * builds the registry from the channels that view enables. resume, stop, onClickMsg and
 * onReceiverMsg then act only on registered channels. An incoming message finds its channel by
 * getType, is parsed by that channel's parser, goes to the view, and is then handed back to the
 * channel. The visibility and fullscreen flags are plain shared state for other callers.
 */
package com.lanveto.push;

import android.content.Context;
import android.util.SparseArray;

import com.briledex.v1.log.Logger2;
import com.lanveto.push.hwpush.HwMessagePresenter;
import com.lanveto.push.mipush.MiMessagePresenter;

/**
 * Joins the push channels to the app's view: starts each channel the view enables, parses what a channel
 * receives and hands it to the view and back to its channel.
 */
public class PushClient {
    private static final String TAG = "Push";
    private static final PushClient sInstance = new PushClient();

    public String miAppID;
    public String miAppKey;
    private String mChannelId;
    private String mUdid;
    private String mUPushAppKey;
    private String mUPushAppSecret;
    private IPushView mPushView;
    /**
     * Keyed by the same number that IMessage.getType returns and addPresenter receives, so a
     * message or a click finds its channel by that number. A type the view did not enable has no
     * entry.
     */
    private final SparseArray<IMsgPresenter> mPresenters = new SparseArray<>();
    private boolean mVisible;
    private boolean mInPlayerFullScreen;
    private boolean mPlayerPlaying;

    public static PushClient shared() {
        return sInstance;
    }

    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    public void setUDID(String udid) {
        mUdid = udid;
    }

    public String getUdid() {
        return mUdid;
    }

    public void setMiPushAppIdAndAppKey(String appId, String appKey) {
        miAppID = appId;
        miAppKey = appKey;
    }

    public void setUPushAppkeyAndSecret(String appKey, String appSecret) {
        mUPushAppKey = appKey;
        mUPushAppSecret = appSecret;
    }

    /**
     * @param pushType 1 starts only the Xiaomi channel; any other value starts every channel the view enables
     * @param enabled  false stops the channels again after they are started, until {@link #resume()}
     */
    public synchronized void init(Context context, int pushType, IPushView view, boolean enabled, boolean debug) {
        // Set before the addPresenter calls because addPresenter asks this view which channels are
        // enabled; with a null view no channel is registered at all.
        mPushView = view;
        // Calling init again drops the earlier channels, so the registry holds only the ones from
        // the latest call.
        mPresenters.clear();
        addPresenter(1, new MiMessagePresenter());
        if (pushType != 1) {
            addPresenter(3, new HwMessagePresenter());
        }
        for (int i = 0; i < mPresenters.size(); i++) {
            IMsgPresenter presenter = mPresenters.valueAt(i);
            presenter.init(context);
            // Each channel is initialised before it may be stopped, so a start with enabled false
            // still registers it and a later resume can restart it.
            if (!enabled) {
                presenter.stop();
            }
        }
    }

    private void addPresenter(int type, IMsgPresenter presenter) {
        if (mPushView != null && mPushView.enablePush(type)) {
            presenter.attachView(mPushView);
            mPresenters.put(type, presenter);
        }
    }

    public void resume() {
        for (int i = 0; i < mPresenters.size(); i++) {
            mPresenters.valueAt(i).resume();
        }
    }

    public void stop() {
        for (int i = 0; i < mPresenters.size(); i++) {
            mPresenters.valueAt(i).stop();
        }
    }

    public void onReceiverMsg(Context context, IMessage msg) {
        // A null message and a channel type with no registered presenter, such as 3 after init
        // with pushType 1, both reach the log line and are dropped.
        IMsgPresenter presenter = msg == null ? null : mPresenters.get(msg.getType());
        if (presenter == null) {
            Logger2.d(TAG, "no channel for msg");
            return;
        }
        // The channel's own parser turns the message into the form the view and the channel use; a
        // null result means nothing is delivered to either.
        IMessage parsed = presenter.getMsgParser().parse(msg);
        if (parsed != null) {
            mPushView.onReceiverMsg(parsed);
            presenter.handlerMsg(parsed);
        }
    }

    public void onRegisterSucc(int type, String id) {
        // Checked again here so a registration reported by a channel the view does not enable is
        // not passed on.
        if (mPushView != null && mPushView.enablePush(type)) {
            mPushView.onRegisterSuccess(type, id);
        }
    }

    public void onRegisterError(int type) {
        Logger2.d(TAG, "register error " + type);
    }

    public void onClickMsg(int from, String msgId) {
        IMsgPresenter presenter = mPresenters.get(from);
        if (presenter != null) {
            presenter.onClickMsg(msgId);
        }
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isInPlayerFullScreen() {
        return mInPlayerFullScreen;
    }

    public void onEnterFullscreenPlayer(boolean fullScreen) {
        mInPlayerFullScreen = fullScreen;
    }

    public void setPlayerPlaying(boolean playing) {
        mPlayerPlaying = playing;
    }
}
