/*
 * Draws a full light-grey track and a blue arc over it, both as 8-pixel strokes, inside the
 * largest centred square the view allows.
 */
package com.tg.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as the progress grows, out of 100.
 */
public class CustomCircleProgressBar extends View {
    private static final int MAX = 100;
    private static final float STROKE_WIDTH = 8f;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public CustomCircleProgressBar(Context context) {
        this(context, null);
    }

    public CustomCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(STROKE_WIDTH);
        ringPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(STROKE_WIDTH);
        progressPaint.setColor(Color.rgb(0x2d, 0x8c, 0xf0));
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Values outside 0 to 100 are stored as given; they are clamped only when drawn.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on its path, so shrinking the square by the full stroke width
        // keeps the outer half of the stroke inside the view. Example: a 100 x 80 view gives a
        // 72-pixel square at left 14, top 4.
        float size = Math.min(getWidth(), getHeight()) - STROKE_WIDTH;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        bounds.set(left, top, left + size, top + size);
        canvas.drawArc(bounds, 0, 360, false, ringPaint);
        // An angle of -90 is twelve o'clock. Progress 25 sweeps 360 * 25 / 100 = 90 degrees, to
        // three o'clock; a negative value draws nothing and a value over 100 draws the full ring.
        canvas.drawArc(bounds, -90, 360f * Math.min(Math.max(progress, 0), MAX) / MAX, false, progressPaint);
    }
}
