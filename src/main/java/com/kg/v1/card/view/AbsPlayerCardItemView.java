/*
 * Player page card base that adds two abstract hooks: getItemContainer returns a child container
 * by index, and invokeExtra runs a typed extra action with variable arguments.
 */
package com.kg.v1.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 播放页视频卡
 */
public abstract class AbsPlayerCardItemView extends AbsCardItemViewForMain {

    public AbsPlayerCardItemView(Context context) {
        super(context);
    }

    public AbsPlayerCardItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract ViewGroup getItemContainer(int index);

    public abstract Object invokeExtra(int type, Object... args);
    
}
