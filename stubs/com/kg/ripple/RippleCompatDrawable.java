package com.kg.ripple;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the ripple library's drawable (the library is not served): draws nothing.
 */
public class RippleCompatDrawable extends Drawable {

    public void setMeasure(int width, int height) {
    }

    public void setMaxSize(int size) {
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
