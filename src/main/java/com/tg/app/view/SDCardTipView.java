/*
 * Builds its two children in code rather than from a layout file. The icon keeps its own size and
 * the text takes the rest of the row, both centred vertically. Callers set the background, icon
 * and text by resource id.
 */
package com.tg.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

/**
 * The tip bar on the SD card screen: an icon and one line of text on a coloured background.
 */
public class SDCardTipView extends LinearLayout {
    private final ImageView iconView;
    private final TextView textView;

    public SDCardTipView(Context context) {
        this(context, null);
    }

    public SDCardTipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        textView = new TextView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 makes the text fill what the icon leaves, so long text wraps
        // instead of pushing the icon out of the row.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Overloads View.setBackground(Drawable) with a version that takes a resource id.
     */
    public void setBackground(@DrawableRes int resId) {
        setBackgroundResource(resId);
    }

    /**
     * The drawable is resolved through the context argument, not through the view's own context.
     */
    public void setIcon(Context context, @DrawableRes int resId) {
        iconView.setImageDrawable(ContextCompat.getDrawable(context, resId));
    }

    public void setText(@StringRes int resId) {
        textView.setText(resId);
    }

    public CharSequence getText() {
        return textView.getText();
    }
}
