// Stand-in for the ShadowLayout of the YCCardView library (not served by Maven Central): a
// FrameLayout that draws a soft shadow of a settable colour behind its children. Only the members
// the app calls are here.
package com.ns.yc.yccardviewlib.shadow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {
    private static final float SHADOW_RADIUS = 12f;
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int shadowColor = Color.argb(64, 0, 0, 0);

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        int pad = (int) SHADOW_RADIUS;
        setPadding(pad, pad, pad, pad);
        updatePaint();
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        updatePaint();
        invalidate();
    }

    private void updatePaint() {
        shadowPaint.setColor(Color.TRANSPARENT);
        shadowPaint.setShadowLayer(SHADOW_RADIUS / 2, 0, 0, shadowColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(SHADOW_RADIUS, SHADOW_RADIUS, getWidth() - SHADOW_RADIUS, getHeight() - SHADOW_RADIUS);
        canvas.drawRoundRect(bounds, SHADOW_RADIUS, SHADOW_RADIUS, shadowPaint);
        super.onDraw(canvas);
    }
}
