/*
 * Builds a horizontal row in code: a number on the left, a name taking the remaining width, and a
 * delete label on the right, the row padded by 12dp. Callers fill the texts and colors through the
 * setters and attach their own click handling through getDeleteView.
 */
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

    private final TextView indexView;
    private final TextView nameView;
    private final TextView deleteView;

    public CruisePrePositionTextItem(Context context) {
        this(context, null);
    }

    public CruisePrePositionTextItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12dp converted to pixels for the screen's density and truncated by the cast; e.g. at
        // density 2.0 this is 24 px.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        indexView = new TextView(context);
        nameView = new TextView(context);
        deleteView = new TextView(context);
        // Padding on both sides keeps the name clear of the number and of the delete label.
        nameView.setPadding(pad, 0, pad, 0);
        addView(indexView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 gives the name all the width the other two labels leave, so a long
        // name cannot push the delete label off the row.
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(deleteView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIndexText(String text) {
        indexView.setText(text);
    }

    public void setNameText(String text) {
        nameView.setText(text);
    }

    public void setDeleteText(String text) {
        deleteView.setText(text);
    }

    /**
     * The row has no listener setter of its own, so callers set the delete click on this view.
     */
    public TextView getDeleteView() {
        return deleteView;
    }

    public void setNameColor(int color) {
        nameView.setTextColor(color);
    }

    public void setDeleteColor(int color) {
        deleteView.setTextColor(color);
    }
}
