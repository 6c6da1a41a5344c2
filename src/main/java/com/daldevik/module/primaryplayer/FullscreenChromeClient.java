/*
 * A WebChromeClient that moves a web page's fullscreen video frame into the host play view and
 * back again. onShowCustomView takes the FrameLayout the WebView offers, hides the page content,
 * hands the frame to playView and enters fullscreen. When the frame's focused child is a
 * VideoView, this class also registers as that view's prepared, completion and error listener.
 * onHideCustomView undoes those steps, tells the WebView through its callback, and clears the
 * stored frame and callback. The inFullscreen flag ties the two paths together, and
 * fullscreenListener hears of every change.
 */
package com.daldevik.module.primaryplayer;

import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.briledex.v1.log.Logger2;

public class FullscreenChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    /**
     * Receives true after fullscreen is entered and false after it is left; the listener passed to
     * the constructor may be null.
     */
    public interface FullscreenListener {
        void onFullscreenChanged(final boolean isFullScreen);
    }

    private PolyOuterWebPlayView playView;
    private FullscreenListener fullscreenListener;

    private View contentView;
    /**
     * Set only by onShowCustomView and cleared only by onHideCustomView, so a second hide, or a
     * completion after a hide, does nothing.
     */
    private boolean inFullscreen;
    private View loadingView;

    private FrameLayout fullscreenContainer;
    private CustomViewCallback customViewCallback;

    public FullscreenChromeClient(View contentView, PolyOuterWebPlayView playView, View loadingView, FullscreenListener fullscreenListener) {
        this.contentView = contentView;
        this.playView = playView;
        this.loadingView = loadingView;
        this.fullscreenListener = fullscreenListener;
    }

    @Override
    public void onCompletion(final MediaPlayer mediaPlayer) {
        // When the page's VideoView finishes, fullscreen is left as though the page had asked for
        // it.
        onHideCustomView();
    }

    @Override
    public boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
        // Returning false reports the error as not handled, so the player's default error handling
        // still runs.
        return false;
    }

    @Override
    public void onHideCustomView() {
        Logger2.debug("VideoEnabledWebChromeClient", "hide custom view");
        if (inFullscreen) {
            // Restores the order of onShowCustomView in reverse: the frame leaves the play view
            // and fullscreen ends before the content becomes visible again and the WebView is told
            // through its callback.
            playView.removeFullscreenView(fullscreenContainer);
            playView.exitFullscreen();
            contentView.setVisibility(View.VISIBLE);
            if (customViewCallback != null)
                customViewCallback.onCustomViewHidden();
            // Dropping the frame and callback means the next show starts from clean state and this
            // client no longer holds the WebView's view.
            inFullscreen = false;
            fullscreenContainer = null;
            customViewCallback = null;
            if (null != fullscreenListener) fullscreenListener.onFullscreenChanged(false);
        }
    }

    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {
        // The loading view is optional, so prepared events without one change nothing.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShowCustomView(final View view, final int requestedOrientation, final CustomViewCallback callback) {
        Logger2.debug("VideoEnabledWebChromeClient", "show custom view, requestedOrientation = " + requestedOrientation);
        // The requested orientation is only logged; handling is the same as the two-argument form.
        onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(final View view, final CustomViewCallback callback) {
        Logger2.debug("VideoEnabledWebChromeClient", "show custom view");
        // Only FrameLayout custom views are handled; for any other view no state changes and the
        // callback is never invoked.
        if (view instanceof FrameLayout) {
            final FrameLayout frameLayout = (FrameLayout) view;
            // The focused child is read before the frame is added to the play view.
            final View focusedChild = frameLayout.getFocusedChild();
            this.inFullscreen = true;
            this.fullscreenContainer = frameLayout;
            this.customViewCallback = callback;
            // INVISIBLE rather than GONE keeps the content's place in the layout while the frame
            // covers it.
            contentView.setVisibility(View.INVISIBLE);
            playView.addFullscreenView(fullscreenContainer);
            playView.enterFullscreen();
            // Media listeners can only be attached when the page's video is a native VideoView;
            // otherwise onPrepared never runs and the loading view is not hidden here.
            if (focusedChild instanceof VideoView) {
                Logger2.debug("VideoEnabledWebChromeClient", "focusedChild is video view");
                final VideoView videoView = (VideoView) focusedChild;
                videoView.setOnPreparedListener(this);
                videoView.setOnCompletionListener(this);
                videoView.setOnErrorListener(this);
            } else {
                Logger2.debug("VideoEnabledWebChromeClient", "focusedChild not is video view");
            }
            if (null != fullscreenListener) fullscreenListener.onFullscreenChanged(true);
        } else {
            Logger2.debug("VideoEnabledWebChromeClient", "view not is FrameLayout");
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Makes the host loading view visible and returns it for the WebView to show; without one,
        // the platform default is used.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            return loadingView;
        }
        return super.getVideoLoadingProgressView();
    }
}
