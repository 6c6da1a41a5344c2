/*
 * A FrameLayout that ignores the height it is offered and derives it from the offered width, so
 * its content is laid out in a 16:9 box.
 */
package com.kg.v1;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VideoViewContainer extends FrameLayout {
    public VideoViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // height is forced to 16:9 of the given width
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Float math, then truncation: a 1080 px width gives 1080 * 9 / 16 = 607.5, stored as 607.
        int specHeight = (int) (specWidth * 9F / 16F);
        // EXACTLY mode makes children see this height whatever the parent asked for.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(specHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
