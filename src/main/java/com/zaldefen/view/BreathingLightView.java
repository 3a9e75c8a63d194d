/*
 * Draws one circle whose radius and opacity follow a sine over a 1200 ms cycle, centred on a
 * target view when one is set, and redraws every 40 ms while it animates and is visible.
 */
package com.zaldefen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A soft halo drawn around another view (the talk button) while visible: it swells and fades
 * about once a second. Mode 0 keeps the halo still.
 */
public class BreathingLightView extends View {

    private static final long PERIOD_MS = 1200L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View parentView;
    private short mode = 1;
    private final int[] location = new int[2];
    private final int[] parentLocation = new int[2];

    public BreathingLightView(Context context) {
        this(context, null);
    }

    public BreathingLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * The view the halo surrounds; without one the halo is centred in this view.
     */
    public void setParentView(View parentView) {
        this.parentView = parentView;
        invalidate();
    }

    public void setMode(short mode) {
        this.mode = mode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Without a target, the resting radius is a quarter of this view's shorter side.
        float base = Math.min(getWidth(), getHeight()) / 4f;
        // A target with zero width has not been laid out yet, so this view's own centre is used.
        if (parentView != null && parentView.getWidth() > 0) {
            getLocationInWindow(location);
            parentView.getLocationInWindow(parentLocation);
            // Subtracting the two window positions gives the target's centre in this view's
            // coordinates.
            cx = parentLocation[0] - location[0] + parentView.getWidth() / 2f;
            cy = parentLocation[1] - location[1] + parentView.getHeight() / 2f;
            base = Math.max(parentView.getWidth(), parentView.getHeight()) / 2f;
        }
        // phase runs from 0 to 1 over each period, and mode 0 pins it at 0.5, where grow is 1, so
        // the still halo is at its largest and faintest; 300 ms into a period, phase is 0.25, grow
        // is about 0.71, the radius is about 1.25 times base and the alpha is about 0.58 of the
        // colour's.
        float phase = mode == 0 ? 0.5f : (System.currentTimeMillis() % PERIOD_MS) / (float) PERIOD_MS;
        float grow = (float) Math.sin(phase * Math.PI);
        int alpha = paint.getAlpha();
        paint.setAlpha((int) (alpha * (1f - 0.6f * grow)));
        canvas.drawCircle(cx, cy, base * (1f + 0.35f * grow), paint);
        // The colour's own alpha is restored so the fade does not compound from frame to frame.
        paint.setAlpha(alpha);
        if (mode != 0 && getVisibility() == VISIBLE) {
            postInvalidateDelayed(40);
        }
    }
}
