/*
 * Draws one circle centered in the view, with the color, radius, paint style and stroke width read
 * from the TGCicleView attributes at construction. draw builds a new Paint from those fields on
 * each pass and paints over whatever super.draw produced.
 */
package com.zaldefen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;

import com.module.commonui.R;

public class TGCicleView extends View {

    private Paint paint;

    @ColorInt
    private int color;
    private float radius;

    /**
     * 画笔宽度
     */
    private float strokeWidth = 8;

    /**
     * Index into Paint.Style.values(): 0 is FILL, 1 is STROKE (the default) and 2 is
     * FILL_AND_STROKE. Any other value makes draw throw ArrayIndexOutOfBoundsException.
     */
    private int styleIndex = Paint.Style.STROKE.ordinal();

    public TGCicleView(Context context) {
        this(context, null);
    }

    public TGCicleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TGCicleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        color = Color.BLACK;
        radius = 200;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TGCicleView);

        color = typedArray.getColor(R.styleable.TGCicleView_cicleColor, Color.BLACK);
        // Replaces the 200 set above; without the cicleRadius attribute the radius becomes 0.
        radius = typedArray.getDimension(R.styleable.TGCicleView_cicleRadius, 0);
        styleIndex = typedArray.getInt(R.styleable.TGCicleView_cicleStyle, Paint.Style.STROKE.ordinal());
        strokeWidth = typedArray.getFloat(R.styleable.TGCicleView_penStokeWidth, 8);

        typedArray.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        paint = new Paint();
        paint.setColor(color);

        final Paint.Style style = Paint.Style.values()[styleIndex];
        paint.setStyle(style);

        paint.setStrokeWidth(strokeWidth);

        // The center uses integer division before conversion to float, so a view 301 px wide is
        // centered at 150.
        canvas.drawCircle(getWidth()/2, getHeight()/2, radius, paint);
    }
}
