/*
 * Draws a battery icon: an outline over the left 90% of the width, a terminal nub in the rest, and
 * a bar filled by fillPercent.
 */
package com.kg.v1.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Battery outline filled to the battery level.
 */
public class BatteryLevelView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int fillPercent;

    public BatteryLevelView(Context context) {
        this(context, null);
    }

    public BatteryLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
    }

    /** level: 0 to 100 */
    public void setFillPercent(int level) {
        // Clamped, so 150 draws 100 and -5 draws 0.
        fillPercent = Math.max(0, Math.min(100, level));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example with a 100 by 30 view: w is 90, the outline runs from 1 to 89, the nub fills 90
        // to 100 between heights 10 and 20.
        float w = getWidth() * 0.9f, h = getHeight();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.drawRect(1, 1, w - 1, h - 1, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(w, h / 3, getWidth(), h * 2 / 3, paint);
        // The bar sits 3 pixels inside the outline; in that example, at 50 percent it runs from 3
        // to 3 + 84 * 50 / 100 = 45.
        canvas.drawRect(3, 3, 3 + (w - 6) * fillPercent / 100, h - 3, paint);
    }
}
