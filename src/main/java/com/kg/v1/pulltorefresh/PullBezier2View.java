/*
 * Paints a pull-down backdrop: a white fill, a coloured band along the top at most
 * miniFullColorHeight pixels tall, and, when the view is taller than the band, a filled quadratic
 * curve hanging below it. onSizeChanged derives the band rectangle and curve points from the size,
 * setAssistPoint shifts the curve's control point sideways, and onDraw paints from that state.
 */
package com.kg.v1.pulltorefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.lanmeza.commonview.R;

public class PullBezier2View extends View {

    private Paint bgPaint;

    private Path path;
    private Paint pathPaint;

    private Point startPoint, endPoint, assistPoint;

    private int width;
    private int height;

    private int bgColor;
    private Rect bgRect;

    private int miniFullColorHeight;

    public PullBezier2View(Context context) {
        super(context);

        initPaints();
    }

    public PullBezier2View(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    private void initPaints() {
        bgColor = Color.WHITE;
        int c = getResources().getColor(R.color.pull_down_refresh_ellipse_color);
        // Default band height in pixels; it sets both curve endpoints' y and caps the height of
        // the coloured rectangle.
        miniFullColorHeight = 140;

        bgRect = new Rect();

        bgPaint = new Paint();
        bgPaint.setColor(c);
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);

        pathPaint = new Paint();
        path = new Path();
        startPoint = new Point(0, miniFullColorHeight);
        endPoint = new Point(0, miniFullColorHeight);
        assistPoint = new Point(0, 0);

        pathPaint.setAntiAlias(true);
        pathPaint.setDither(true);
        pathPaint.setColor(c);
        pathPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(bgColor);
        canvas.drawRect(bgRect, bgPaint);

        // At or below the band height the rectangle already colours the whole view, so the curve
        // is skipped.
        if (height > miniFullColorHeight) {
            path.reset();
            path.moveTo(startPoint.x, startPoint.y);
            path.quadTo(assistPoint.x, assistPoint.y, endPoint.x, endPoint.y);
            canvas.drawPath(path, pathPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;

        endPoint.x = width;
        // With band 140 and height 300 the control y is 360; as both endpoints sit at y 140, the
        // curve's lowest point is 0.25*140 + 0.5*360 + 0.25*140 = 250, inside the view.
        assistPoint.y = (int) (1.2f * height);

        bgRect.set(0, 0, width, Math.min(height, miniFullColorHeight));
    }

    public void setAssistPoint(int x) {
        assistPoint.x = x;
    }

    public void setMiniFullColorHeight(int miniFullColorHeight) {
        this.miniFullColorHeight = miniFullColorHeight;

        startPoint.y = miniFullColorHeight;
        endPoint.y = miniFullColorHeight;
    }
}
