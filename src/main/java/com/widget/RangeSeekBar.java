/*
 * Keeps one float value, clamped to [minProgress, maxProgress] and optionally snapped to steps,
 * and draws it as a track with a filled part and a round thumb. Every change goes through snap,
 * redraws, and reports onRangeChanged with maxProgress as the right value. Changes come from code
 * through setProgress or setRange, or from a touch through moveTo. Geometry is written in terms of
 * length, thickness and valueAt, which VerticalRangeSeekBar overrides to stand the bar upright.
 */
package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar over a float range [min, max] with one thumb (the left one), optionally snapping to
 * a number of equal steps. Drawn as a track with the filled part up to the thumb.
 */
public class RangeSeekBar extends View {

    /**
     * The thumb and its current value.
     */
    public static class SeekBar {
        private float progress;

        public float getProgress() {
            return progress;
        }
    }

    private final SeekBar leftSeekBar = new SeekBar();
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Protected so the vertical subclass can map touches with it.
     */
    protected float minProgress = 0f;
    private float maxProgress = 100f;
    private int steps = 0;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setColor(Color.rgb(0x2F, 0x7B, 0xF6));
        thumbPaint.setColor(Color.WHITE);
        // The value starts at the minimum, which is 0 until setRange changes it.
        leftSeekBar.progress = minProgress;
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    /**
     * The value is clamped into the range; the current value is clamped again.
     */
    public void setRange(float min, float max) {
        this.minProgress = min;
        // A max below min collapses the range to the single value min.
        this.maxProgress = Math.max(min, max);
        setProgress(leftSeekBar.progress);
    }

    /**
     * 0 lets the thumb move freely; n > 0 snaps it to n equal steps between min and max.
     */
    public void setSteps(int steps) {
        this.steps = Math.max(0, steps);
    }

    public void setProgress(float value) {
        leftSeekBar.progress = snap(value);
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftSeekBar.progress, maxProgress, false);
        }
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    private float snap(float value) {
        float v = Math.max(minProgress, Math.min(maxProgress, value));
        // An empty range skips snapping, which would otherwise divide by zero.
        if (steps > 0 && maxProgress > minProgress) {
            // With min 0, max 100 and 4 steps, step is 25: a value of 40 gives round(1.6) = 2, so
            // 50; a value of 37 gives round(1.48) = 1, so 25.
            float step = (maxProgress - minProgress) / steps;
            v = minProgress + Math.round((v - minProgress) / step) * step;
        }
        return v;
    }

    /**
     * Where along the track (0..1) the thumb sits.
     */
    protected float fraction() {
        // Zero for an empty range keeps the thumb at the start instead of dividing by zero.
        return maxProgress > minProgress ? (leftSeekBar.progress - minProgress) / (maxProgress - minProgress) : 0f;
    }

    /**
     * The value under a touch point; the vertical bar maps y instead.
     */
    protected float valueAt(MotionEvent event) {
        float radius = thickness() / 2f;
        // The thumb centre runs from radius to length minus radius, so touches are mapped over
        // that span, matching onDraw; with width 200 and height 24, radius is 12, and x = 100
        // gives 88 / 176 = 0.5, the middle of the range.
        float f = (event.getX() - radius) / Math.max(1f, length() - 2 * radius);
        return minProgress + Math.max(0f, Math.min(1f, f)) * (maxProgress - minProgress);
    }

    /**
     * The bar's extent along the track and across it.
     */
    protected float length() {
        return getWidth();
    }

    protected float thickness() {
        return getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to 24 dp within the parent's limit; width takes what the parent offers.
        int height = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = thickness() / 2f;
        // The track is a third of the thumb radius thick, centred on the bar's midline.
        float line = radius / 3f;
        float end = length() - radius;
        float x = radius + fraction() * (end - radius);
        canvas.drawRoundRect(radius, radius - line / 2, end, radius + line / 2, line, line, trackPaint);
        canvas.drawRoundRect(radius, radius - line / 2, x, radius + line / 2, line, line, progressPaint);
        canvas.drawCircle(x, radius, radius * 0.8f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag until the finger lifts.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, true);
                }
                moveTo(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The lift point is applied too, so the final value matches where the finger left
                // the bar.
                moveTo(event);
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this, true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(MotionEvent event) {
        leftSeekBar.progress = snap(valueAt(event));
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftSeekBar.progress, maxProgress, true);
        }
    }
}
