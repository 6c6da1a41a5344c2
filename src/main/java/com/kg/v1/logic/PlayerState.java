package com.kg.v1.logic;

import com.daldevik.module.primaryplayer.PlayerModuleFacade;

/**
 * Plain flag holder. Nothing keeps the flags consistent with each other, so callers set every flag
 * themselves.
 */
public class PlayerState {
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
     * A true global flag reports muted whatever setMuted stored. A false local value alone does
     * not mean the player is audible.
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

    /**
     * Leaves started, seeking, buffering, ready and muted unchanged.
     */
    public void reset() {
        stopped = false;
        paused = false;
        // Unlike softReset, this marks the state as prepared.
        prepared = true;
        live = false;
        completed = false;
        error = false;
        released = false;
        loading = false;
        cancelled = false;
        position = 0;
    }

    /**
     * Clears fewer flags than reset. Live, released, loading and cancelled keep their values, and
     * prepared ends false.
     */
    public void softReset() {
        stopped = false;
        paused = false;
        prepared = false;
        completed = false;
        error = false;
        position = 0;
    }
}
