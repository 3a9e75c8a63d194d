/*
 * Draws one dot per page, from getPageCount, in a horizontal row centred in the view, with the dot
 * at currentPage shown darker.
 */
package com.tg.app.view.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A page indicator drawn as a row of dots, the current page filled.
 */
public class CirclePageIndicator extends BasePageIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radius of 3 dp in pixels: density 2 gives 6 px.
        radius = 3 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for two diameters of height (24 px at density 2) unless the height spec fixes
        // another size.
        int height = resolveSize((int) (radius * 4), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        // Zero or one page draws nothing.
        if (count < 2) {
            return;
        }
        float gap = radius * 3;
        // Centres the row: the dot centres span gap times (count minus 1). Width 300, gap 18 and 5
        // dots give a span of 72 and a first centre at 114.
        float x = (getWidth() - gap * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // The current page is dark grey and every other page light grey.
            paint.setColor(i == currentPage ? 0xFF666666 : 0xFFCCCCCC);
            canvas.drawCircle(x + gap * i, y, radius, paint);
        }
    }
}
