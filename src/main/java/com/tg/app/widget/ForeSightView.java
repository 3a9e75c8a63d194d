/*
 * Draws a movable square sight with crosshair lines running from the view edges to the square, and
 * reports where it is dropped as fractions of the view size. A GestureDetector handles drags:
 * onDown accepts only touches inside the square, and onScroll moves the centre point. onTouchEvent
 * then reports the final position on ACTION_UP, but only if a drag took place. The centre point is
 * created at the view centre on the first draw.
 */
package com.tg.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class ForeSightView extends View {
    Paint borderPaint;
    Paint linePaint;
    /**
     * Half the square's side in pixels, so the default square is 120 by 120. It is also the hit
     * area for touches and the margin that keeps the square inside the view.
     */
    float sightHalfSize = 60f;
    /**
     * Each crosshair line reaches this many pixels past the square's edge, so the lines overlap
     * into the square.
     */
    float gapSize = 15;
    Rect rect;
    Paint fillPaint;
    GestureDetector gestureDetector;
    PointF point;
    boolean dragging;
    OnPositionChangeListener listener;

    public ForeSightView(Context context) {
        super(context);
        setupView(context);
    }

    private void setupView(Context context) {
        borderPaint = new Paint();
        borderPaint.setStrokeWidth(1.5f);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);


        linePaint = new Paint();
        linePaint.setStrokeWidth(2);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(Color.parseColor("#66ffffff"));

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#33ffffff"));

        gestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    // Returns false for a touch more than sightHalfSize away from the centre on
                    // either axis. A view that rejects the down event gets no later events, so
                    // drags can start only on the square.
                    @Override
                    public boolean onDown(MotionEvent e) {
                        if (Math.abs(point.x - e.getX()) > sightHalfSize)
                            return false;
                        if (Math.abs(point.y - e.getY()) > sightHalfSize)
                            return false;
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        Log.i("GestureDetector", "onScroll");
                        if (point == null)
                            return false;
                        if (e2.getPointerCount() == 1) {
                            // distanceX and distanceY are the change since the last scroll event,
                            // so they are subtracted to follow the finger.
                            float x = point.x - distanceX;
                            float y = point.y - distanceY;
                            // A move that would push any edge of the square outside the view is
                            // dropped, and the square stays where it was.
                            if (x - sightHalfSize < 0 || y - sightHalfSize < 0
                                    || x + sightHalfSize > getWidth() || y + sightHalfSize > getHeight())
                                return false;
                            point.set(x, y);
                            invalidate();
                            dragging = true;
                            return true;
                        }
                        return false;
                    }

                });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (point == null) {
            point = new PointF(getWidth() / 2, getHeight() / 2);
        }
        Log.d("onDraw", "mPointF.x " + point.x + " mPointF.y: " + point.y);
        rect = new Rect();
        rect.set((int) (point.x - sightHalfSize), (int) (point.y - sightHalfSize), (int)
                (point.x + sightHalfSize), (int) (point.y + sightHalfSize));


        // Four segments leave a gap around the centre. Each one starts at a view edge and stops
        // gapSize inside the square.
        canvas.drawLine(0, point.y, rect.left + gapSize, point.y, linePaint);
        canvas.drawLine(point.x, 0, point.x, rect.top + gapSize, linePaint);
        canvas.drawLine(rect.right - gapSize, point.y, getWidth(), point.y, linePaint);
        canvas.drawLine(point.x, rect.bottom - gapSize, point.x, getHeight(), linePaint);


        // Fills the square first and then draws its outline, so the border sits on top.
        canvas.drawRect(rect, fillPaint);
        canvas.drawRect(rect, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean rc = gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (dragging && listener != null) {
                // Turns pixels into fractions of the size, for example point.x of 200 in an
                // 800-pixel-wide view gives 0.25. The dragging flag is cleared so a plain tap
                // reports nothing.
                float x = point.x / getWidth();
                float y = point.y / getHeight();
                dragging = false;
                listener.onPositionChanged(x, y);
            }
        }
        return rc;
    }

    public ForeSightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public ForeSightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    public void setListener(OnPositionChangeListener listener) {
        this.listener = listener;
    }

    public interface OnPositionChangeListener {
        void onPositionChanged(float x, float y);
    }
}
