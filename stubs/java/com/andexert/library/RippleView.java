/*
 * Stand-in for RippleView of the RippleEffect library (package com.andexert.library), which no
 * registry reachable here serves. A layout that, when tapped, plays a circle growing from the
 * touch point in the ripple colour and tells its listener when the ripple has ended. Only the
 * members the app calls.
 */
package com.andexert.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RippleView extends RelativeLayout {

    public enum RippleType {
        SIMPLE, DOUBLE, RECTANGLE
    }

    public interface OnRippleCompleteListener {
        void onComplete(RippleView rippleView);
    }

    private static final long DURATION_MS = 400;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RippleType rippleType = RippleType.SIMPLE;
    private OnRippleCompleteListener listener;
    private float maxRadius;
    private float x;
    private float y;
    private long startedAt = -1;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(Color.argb(90, 255, 255, 255));
    }

    public void setRippleColor(int color) {
        paint.setColor(color);
        paint.setAlpha(90);
    }

    public void setRippleType(RippleType rippleType) {
        this.rippleType = rippleType;
    }

    /** The radius the ripple grows to; 0 lets it cover the whole view. */
    public void setRippleRadius(float radius) {
        this.maxRadius = radius;
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled() && event.getAction() == MotionEvent.ACTION_UP) {
            if (rippleType == RippleType.SIMPLE) {
                x = event.getX();
                y = event.getY();
            } else {
                x = getWidth() / 2f;
                y = getHeight() / 2f;
            }
            startedAt = SystemClock.uptimeMillis();
            invalidate();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (startedAt < 0) {
            return;
        }
        float done = Math.min(1f, (SystemClock.uptimeMillis() - startedAt) / (float) DURATION_MS);
        float radius = (maxRadius > 0 ? maxRadius : Math.max(getWidth(), getHeight())) * done;
        if (rippleType == RippleType.RECTANGLE) {
            canvas.drawRect(x - radius, y - radius, x + radius, y + radius, paint);
        } else {
            canvas.drawCircle(x, y, radius, paint);
        }
        if (done < 1f) {
            postInvalidateOnAnimation();
        } else {
            startedAt = -1;
            if (listener != null) {
                listener.onComplete(this);
            }
        }
    }
}
