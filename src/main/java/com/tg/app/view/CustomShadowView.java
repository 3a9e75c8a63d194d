/*
 * Paints a fixed 200 by 200 pixel black rounded rectangle with a gray drop shadow, regardless of
 * the view's own size.
 */
package com.tg.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CustomShadowView extends View {
    private Paint shadowPaint;

    public CustomShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowPaint = new Paint();
        shadowPaint.setColor(Color.BLACK);
        // Software rendering lets the shadow layer show on a shape, which some hardware renderers
        // draw only for text.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 启用软件渲染
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 设置阴影参数
        float shadowRadius = 10f;
        float shadowDx = 15f;
        float shadowDy = 15f;
        int shadowColor = Color.GRAY;

        // 设置阴影
        shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);

        // 绘制带阴影的矩形
        RectF rect = new RectF(0f, 0f, 200f, 200f);
        // Corner radii of 75 round the square; the 15px offset pushes the shadow past its right
        // and bottom edges.
        canvas.drawRoundRect(rect,75f,75f,shadowPaint);
    }
}
