/*
 * Wraps a context and overrides nothing, so every call goes to the base context; wrap is a
 * shorthand for the constructor.
 */
package com.daldevik.module.primaryplayer;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * 播放页的上下文
 */
public class PlayerContextWrapper extends ContextWrapper {

    public PlayerContextWrapper(Context base) {
        super(base);
    }

    public static Context wrap(Context base) {
        return new PlayerContextWrapper(base);
    }
}
