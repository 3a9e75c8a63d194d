/*
 * Stand-in for the DotTextView badge view (a small outside view library that no registry serves):
 * a round badge that shows an unread count, "99+" above 99.
 */
package com.dotview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class DotTextView extends AppCompatTextView {
    private static final int MAX_COUNT = 99;

    public DotTextView(Context context) {
        this(context, null);
    }

    public DotTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        setBackground(dot);
    }

    public void setTipsCount(int count) {
        setText(count > MAX_COUNT ? MAX_COUNT + "+" : String.valueOf(Math.max(0, count)));
    }
}
