/*
 * Draws a filled, anti-aliased circle centred in the view, with a radius of a quarter of the width
 * plus radiusOffset. A background thread animates it by growing that offset and requesting
 * redraws. The volatile running flag and animationThread field are shared between the UI thread
 * and the animation thread, and stopAnimation and onDetachedFromWindow clear the flag to end the
 * loop.
 */
package com.tg.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class CircleView extends View {
    private Paint paint;
    private volatile int radiusOffset = 0;

    private volatile boolean running = true;
    private volatile Thread animationThread;

    public CircleView(Context context) {
        super(context);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setColor(Color.parseColor("#DCEDFB"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(3);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the loop when the view leaves the window, so the thread stops posting redraws. The
        // offset is left where it stopped.
        running = false;
    }

    public CircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public CircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a 200px wide view, the radius runs from 50 at offset 0 up to 200 at offset 150.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 4f + radiusOffset, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Each call starts a new thread, which takes over from any earlier one. The offset goes 10,
     * 20 … 150, 0 at 50ms per step, so a cycle takes about 800ms. postInvalidate is used because
     * drawing is requested from off the UI thread.
     */
    public void startAnimation() {
        running = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The identity check stops an older thread still looping after a later
                // startAnimation call, and the running check covers stop and detach. An interrupt
                // during sleep is only logged, and the loop goes on.
                while (running && animationThread == Thread.currentThread()) {
                    radiusOffset += 10;

                    if (radiusOffset > 150) {
                        radiusOffset = 0;
                    }

                    postInvalidate();

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        animationThread = thread;
        thread.start();
    }

    public void stopAnimation() {
        running = false;
        // Resetting the offset and redrawing puts the circle back at its base radius at once.
        radiusOffset = 0;
        postInvalidate();
    }
}
