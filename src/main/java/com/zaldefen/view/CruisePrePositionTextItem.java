package com.zaldefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the cruise point list: its number, the preset's name and the delete action.
 */
public class CruisePrePositionTextItem extends LinearLayout {

    private final TextView tv1;
    private final TextView tv2;
    private final TextView tv3;

    public CruisePrePositionTextItem(Context context) {
        this(context, null);
    }

    public CruisePrePositionTextItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        tv1 = new TextView(context);
        tv2 = new TextView(context);
        tv3 = new TextView(context);
        tv2.setPadding(pad, 0, pad, 0);
        addView(tv1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(tv2, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(tv3, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTv1(String text) {
        tv1.setText(text);
    }

    public void setTv2(String text) {
        tv2.setText(text);
    }

    public void setTv3(String text) {
        tv3.setText(text);
    }

    public TextView getTv3() {
        return tv3;
    }

    public void setColorTv2(int color) {
        tv2.setTextColor(color);
    }

    public void setColorTv3(int color) {
        tv3.setTextColor(color);
    }
}
