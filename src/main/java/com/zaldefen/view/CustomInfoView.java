/*
 * Overlays a red circular badge, 16dp square, on the top end corner of this frame. The badge
 * starts hidden, and setCustomText both sets its count and decides whether it shows.
 */
package com.zaldefen.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The toolbar's service-ticket button with a badge counting the unread tickets; the badge hides at
 * zero.
 */
public class CustomInfoView extends FrameLayout {

    private final TextView badge;

    public CustomInfoView(Context context) {
        this(context, null);
    }

    public CustomInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        badge = new TextView(context);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        badge.setBackground(dot);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        // Top with END puts the badge at the upper right in left-to-right layouts and at the upper
        // left in right-to-left ones.
        addView(badge, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
        // Stays hidden until setCustomText receives a count above zero.
        badge.setVisibility(GONE);
    }

    /**
     * The badge reacts to taps the same way as the button.
     */
    public void setListener(OnClickListener listener) {
        badge.setOnClickListener(listener);
    }

    public void setCustomText(int count) {
        // Counts above 99 show as "99+" so the text fits the 16dp circle; e.g. 150 shows "99+" and
        // 7 shows "7".
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
        // Zero or a negative count hides the badge, though its text is still updated.
        badge.setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
