package com.briledex.callback.extra;

/**
 * Callbacks from the common layer to the app for which the app has no work yet.
 */
public interface ExtraListener {
}
