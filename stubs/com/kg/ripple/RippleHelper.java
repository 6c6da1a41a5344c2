package com.kg.ripple;

import android.view.View;

/**
 * Stand-in for the ripple library's entry point (the library is not served). The ripple is only a
 * touch effect: the view is left as it is, so clicks go straight to its own listener.
 */
public class RippleHelper {

    public static void apply(View view, RippleOptions options) {
    }
}
