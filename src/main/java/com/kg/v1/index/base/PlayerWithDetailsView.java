/*
 * SwipeBackLayout subclass whose three constructors all call initSwipeBack, so swipe-back is set
 * up whether the view is built in code or inflated with attributes or a style.
 */
package com.kg.v1.index.base;

import android.content.Context;
import android.util.AttributeSet;

import com.kg.v1.base.SwipeBackLayout;

public class PlayerWithDetailsView extends SwipeBackLayout {

    public PlayerWithDetailsView(Context context) {
        super(context);
        init();
    }

    public PlayerWithDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayerWithDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        initSwipeBack();
    }
}
