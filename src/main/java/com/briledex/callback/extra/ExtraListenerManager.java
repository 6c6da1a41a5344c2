/*
 * Holds, in one shared instance, the single ExtraListener the app sets; a later setListener call
 * replaces the earlier one.
 */
package com.briledex.callback.extra;

public class ExtraListenerManager {

    private static final ExtraListenerManager instance = new ExtraListenerManager();
    private ExtraListener listener;

    public static ExtraListenerManager getInstance() {
        return instance;
    }

    public void setListener(ExtraListener listener) {
        this.listener = listener;
    }
}
