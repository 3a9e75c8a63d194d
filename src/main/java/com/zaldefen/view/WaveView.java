/*
 * Keeps the last 48 amplitudes in a fixed array that shifts left on each add. It draws one bar per
 * stored value, centered vertically, with a half-height proportional to the amplitude's magnitude.
 */
package com.zaldefen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The recording level: one bar per amplitude added, newest on the right, scrolling left.
 */
public class WaveView extends View {

    private static final int BARS = 48;

    private final short[] amplitudes = new short[BARS];
    private int count = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x2F, 0x7B, 0xF6));
    }

    public void addAmplitude(short amplitude) {
        System.arraycopy(amplitudes, 1, amplitudes, 0, BARS - 1);
        amplitudes[BARS - 1] = amplitude;
        // count stops at BARS. Until the array fills, onDraw draws only the last count slots, so
        // the empty slots on the left stay blank.
        count = Math.min(BARS, count + 1);
        // postInvalidate rather than invalidate, so amplitudes may be added from a thread other
        // than the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float slot = getWidth() / (float) BARS;
        float mid = getHeight() / 2f;
        for (int i = BARS - count; i < BARS; i++) {
            // The magnitude of Short.MIN_VALUE is 32768, one more than MAX_VALUE, so the min caps
            // its level at 1.
            float level = Math.min(1f, Math.abs(amplitudes[i]) / (float) Short.MAX_VALUE);
            // The half-height is at least 1 px, so silence still draws a thin line. For example, a
            // height of 100 gives mid 50, and an amplitude of 16384 gives about 25 px.
            float half = Math.max(1f, level * mid);
            // Each bar spans the middle 60% of its slot, leaving 20% as a gap on each side.
            canvas.drawRect(i * slot + slot * 0.2f, mid - half, (i + 1) * slot - slot * 0.2f, mid + half, paint);
        }
    }
}
