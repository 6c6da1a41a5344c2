/*
 * Holds the flags a player uses to track one playback, together with its position and error code.
 * The flags cover lifecycle stages (preparing, prepared, started, paused, completed, stopped,
 * released), transient activity (seeking, buffering, loading) and reasons playback was paused or
 * blocked. Each setter assigns one field without checking or updating any other, so keeping
 * combinations consistent falls to callers. Only reset and softReset change several fields at
 * once, and isMuted is the one getter that reads state outside the instance.
 */
package com.kg.v1.logic;

import com.daldevik.module.primaryplayer.PlayerModuleFacade;

public class PlayerState {
    /**
     * Every flag starts false and errorCode and position start at 0, so a fresh instance reads as
     * neither preparing nor prepared until reset is called.
     */
    private boolean started = false;
    private boolean prepared = false;
    private boolean paused = false;
    private boolean stopped = false;
    private boolean seeking = false;
    private boolean buffering = false;
    private boolean ready = false;
    private boolean muted = false;
    private boolean live = false;
    private boolean completed = false;
    private boolean error = false;
    private boolean released = false;
    private boolean loading = false;
    private boolean cancelled = false;
    private boolean preparing = false;
    /**
     * Neither reset nor softReset touches the flags from here through cellularAllowed, so once set
     * they carry over into later plays until a caller clears them.
     */
    private boolean hostPaused = false;
    private boolean playingOnPause = false;
    private boolean preparedWhilePaused = false;
    private boolean systemViewPaused = false;
    private boolean interrupted = false;
    private boolean pausedForShare = false;
    private boolean pausedForNetwork = false;
    private boolean blockedByNetwork = false;
    private boolean cellularAllowed = false;
    /**
     * These three are cleared by reset but kept by softReset, so they survive the end of one play
     * and are cleared only when the next one starts.
     */
    private boolean nextVideoShown = false;
    private boolean autoPlayPending = false;
    private boolean requestingNext = false;
    /**
     * Both resets set this to 0 while clearing error, so after either reset getErrorCode returns
     * 0.
     */
    private int errorCode = 0;

    /**
     * Stored as given, with no range check; both resets return it to 0.
     */
    private int position = 0;

    public int getPosition() {
        return position;
    }

    public void setPosition(int p) {
        position = p;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public boolean isStarted() {
        return started;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Sets completed and nothing else; both resets clear it again.
     */
    public void completedSetter(boolean completed) {
        this.completed = completed;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setBuffering(boolean buffering) {
        this.buffering = buffering;
    }

    public boolean isSeeking() {
        return seeking;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isBuffering() {
        return buffering;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isReady() {
        return ready;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    /**
     * The global flag overrides this instance: with sGlobalMuted true this returns true even after
     * setMuted(false), while setMuted(true) mutes only this instance.
     */
    public boolean isMuted() {
        return muted || PlayerModuleFacade.sGlobalMuted;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public boolean isLive() {
        return live;
    }

    public void setReleased(boolean released) {
        this.released = released;
    }

    public boolean isError() {
        return error;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isReleased() {
        return released;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isPreparing() {
        return preparing;
    }

    /**
     * Setting prepared does not clear this flag, so setPrepared(true) on its own leaves isPrepared
     * and isPreparing both true until softReset or setPreparing(false).
     */
    public void setPreparing(boolean preparing) {
        this.preparing = preparing;
    }

    public boolean isHostPaused() {
        return hostPaused;
    }

    public void setHostPaused(boolean hostPaused) {
        this.hostPaused = hostPaused;
    }

    public boolean isPlayingOnPause() {
        return playingOnPause;
    }

    public void setPlayingOnPause(boolean playingOnPause) {
        this.playingOnPause = playingOnPause;
    }

    public boolean isPreparedWhilePaused() {
        return preparedWhilePaused;
    }

    public void setPreparedWhilePaused(boolean preparedWhilePaused) {
        this.preparedWhilePaused = preparedWhilePaused;
    }

    public boolean isSystemViewPaused() {
        return systemViewPaused;
    }

    public void setSystemViewPaused(boolean systemViewPaused) {
        this.systemViewPaused = systemViewPaused;
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    public boolean isPausedForShare() {
        return pausedForShare;
    }

    public void setPausedForShare(boolean pausedForShare) {
        this.pausedForShare = pausedForShare;
    }

    public boolean isPausedForNetwork() {
        return pausedForNetwork;
    }

    public void setPausedForNetwork(boolean pausedForNetwork) {
        this.pausedForNetwork = pausedForNetwork;
    }

    public boolean isBlockedByNetwork() {
        return blockedByNetwork;
    }

    public void setBlockedByNetwork(boolean blockedByNetwork) {
        this.blockedByNetwork = blockedByNetwork;
    }

    public boolean isCellularAllowed() {
        return cellularAllowed;
    }

    public void setCellularAllowed(boolean cellularAllowed) {
        this.cellularAllowed = cellularAllowed;
    }

    public boolean isNextVideoShown() {
        return nextVideoShown;
    }

    public void setNextVideoShown(boolean nextVideoShown) {
        this.nextVideoShown = nextVideoShown;
    }

    public boolean isAutoPlayPending() {
        return autoPlayPending;
    }

    public void setAutoPlayPending(boolean autoPlayPending) {
        this.autoPlayPending = autoPlayPending;
    }

    public boolean isRequestingNext() {
        return requestingNext;
    }

    public void setRequestingNext(boolean requestingNext) {
        this.requestingNext = requestingNext;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Starts a new play: the state becomes preparing. Leaves started, seeking, buffering, ready,
     * muted and the host flags unchanged.
     */
    public void reset() {
        // Example: after a play that failed with errorCode 5 at position 30000, reset leaves error
        // false, errorCode 0, position 0, prepared false and preparing true, and also clears
        // released, loading and cancelled so the same instance serves the new play.
        stopped = false;
        paused = false;
        prepared = false;
        preparing = true;
        live = false;
        completed = false;
        error = false;
        errorCode = 0;
        nextVideoShown = false;
        autoPlayPending = false;
        requestingNext = false;
        released = false;
        loading = false;
        cancelled = false;
        position = 0;
    }

    /**
     * Ends a play: neither prepared nor preparing. Live, released, loading and cancelled keep their
     * values.
     */
    public void softReset() {
        // Unlike reset, this sets preparing to false, so both isPrepared and isPreparing return
        // false afterwards; nextVideoShown, autoPlayPending and requestingNext keep their values,
        // which reset would clear.
        stopped = false;
        paused = false;
        prepared = false;
        preparing = false;
        completed = false;
        error = false;
        errorCode = 0;
        position = 0;
    }
}
