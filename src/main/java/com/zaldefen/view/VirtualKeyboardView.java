/*
 * Stacks a back row, holding a centered "∨" label, above a three-column GridView. The view sets no
 * adapter or click handlers itself. Callers reach both parts through the getters to fill the keys
 * and to show and handle the back row.
 */
package com.zaldefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Numeric keypad shown in place of the system keyboard: a back row (hidden until a controller
 * binds it) over a three-column grid whose keys VirtualKeyboardController supplies.
 */
public class VirtualKeyboardView extends LinearLayout {

    private final RelativeLayout layoutBack;
    private final GridView gridView;

    public VirtualKeyboardView(Context context) {
        this(context, null);
    }

    public VirtualKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        layoutBack = new RelativeLayout(context);
        TextView arrow = new TextView(context);
        arrow.setText("\u2228");
        arrow.setGravity(Gravity.CENTER);
        layoutBack.addView(arrow, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Starts hidden; only a caller holding getLayoutBack can show it.
        layoutBack.setVisibility(GONE);
        addView(layoutBack, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        gridView = new GridView(context);
        // With three columns, the keys fill rows of three in adapter order.
        gridView.setNumColumns(3);
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public RelativeLayout getLayoutBack() {
        return layoutBack;
    }

    public GridView getGridView() {
        return gridView;
    }
}
