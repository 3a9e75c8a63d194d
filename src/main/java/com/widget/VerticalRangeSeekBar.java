package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * RangeSeekBar standing upright: the minimum at the bottom, the maximum at the top.
 */
public class VerticalRangeSeekBar extends RangeSeekBar {

    public VerticalRangeSeekBar(Context context) {
        super(context);
    }

    public VerticalRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected float valueAt(MotionEvent event) {
        float radius = thickness() / 2f;
        float f = 1f - (event.getY() - radius) / Math.max(1f, length() - 2 * radius);
        return minProgress + Math.max(0f, Math.min(1f, f)) * (getMaxProgress() - minProgress);
    }

    @Override
    protected float length() {
        return getHeight();
    }

    @Override
    protected float thickness() {
        return getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Drawn as the horizontal bar turned a quarter left, so the start is at the bottom.
        canvas.translate(0, getHeight());
        canvas.rotate(-90);
        super.onDraw(canvas);
        canvas.restore();
    }
}
