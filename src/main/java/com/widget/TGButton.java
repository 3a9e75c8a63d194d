/*
 * An AppCompatButton whose enable switch also sets its opacity.
 */
package com.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's action button; dimmed while it can't be pressed.
 */
public class TGButton extends AppCompatButton {

    public TGButton(Context context) {
        super(context);
    }

    public TGButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TGButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setButtonEnable(boolean enable) {
        setEnabled(enable);
        // Half opacity when disabled and full opacity when enabled; plain setEnabled would leave
        // the alpha as it was.
        setAlpha(enable ? 1.0f : 0.5f);
    }
}
