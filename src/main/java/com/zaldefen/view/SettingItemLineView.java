/*
 * A base RelativeLayout for settings rows that holds an optional divider view; subclasses assign
 * lineView while building their layout.
 */
package com.zaldefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

public class SettingItemLineView extends RelativeLayout {
    protected View lineView;

    public SettingItemLineView(Context context) {
        super(context);
    }

    public SettingItemLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * true shows the divider and false sets it to GONE, which also frees its space; lineView must
     * be assigned before this is called.
     */
    public void hideLine(boolean isLineVisible) {
        lineView.setVisibility(isLineVisible ? VISIBLE : GONE);
    }
}
