package com.kg.ripple;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the ripple library's wrapper view (the library is not served); RippleHelper of this
 * stand-in wraps no view in it.
 */
public class RippleDecorView extends FrameLayout {
    private final RippleCompatDrawable drawable = new RippleCompatDrawable();

    public RippleDecorView(Context context) {
        super(context);
    }

    public RippleCompatDrawable getDrawable() {
        return drawable;
    }
}
