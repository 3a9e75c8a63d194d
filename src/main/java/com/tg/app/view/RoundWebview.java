package com.tg.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.brirolin.base.toolkit.DensityUtil;

public class RoundWebview extends WebView {
    public RoundWebview(Context context) {
        super(context);
    }

    public RoundWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    float viewWidth;
    float viewHeight = 0;
    private int radius = 0;

    @Override
    protected void onDraw(final Canvas canvas) {
        final float scrollY = getScrollY();
        final int radiusPx = DensityUtil.dpToPx(getContext(), radius);
        // Clips only when the corner fits: 8 dp at density 2 gives radiusPx 16, so both sizes must
        // exceed 16. Before first layout both are 0, so nothing is clipped.
        if (viewWidth > radiusPx && viewHeight > radiusPx) {
            final Path clippath = new Path();
            clippath.moveTo(radiusPx, 0);
            clippath.lineTo(viewWidth - radiusPx, 0);
            clippath.quadTo(viewWidth, 0, viewWidth, radiusPx); // 右上
            // Bottom edge adds scrollY because the canvas is translated by the scroll offset,
            // keeping the lower corners on screen.
            clippath.lineTo(viewWidth, scrollY + viewHeight - radiusPx);
            clippath.quadTo(viewWidth, scrollY + viewHeight, viewWidth - radiusPx, scrollY + viewHeight); // 右下
            clippath.lineTo(radiusPx, scrollY + viewHeight);
            clippath.quadTo(0, scrollY + viewHeight, 0, scrollY + viewHeight - radiusPx); // 左下
            clippath.lineTo(0, radiusPx);
            clippath.quadTo(0, 0, radiusPx, 0); // 左上
            if (radiusPx > 0)
                canvas.clipPath(clippath); // 裁剪，这样才能出现圆角的效果
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        viewWidth = getWidth(); // 不包content
        viewHeight = getHeight(); // 不包content
    }

    /**
     * Radius is in dp; 0 disables clipping.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }
}
