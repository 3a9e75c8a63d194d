/*
 * Keeps a dialog pinned to the bottom of the screen, as wide as the screen minus a margin on each
 * side and raised from the bottom by that margin. Every constructor calls the base constructor
 * first and then applies this window layout once, so the margin must already be known at that
 * point.
 */
package com.tg.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tg.appcommon.android.ResourceUtil;

public class BottomDialog extends Dialog {

    /**
     * Margin in pixels, used both for the horizontal inset on each side and for the bottom offset;
     * 0 gives a full-width dialog resting on the bottom edge.
     */
    private int margin = 0;

    protected BottomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        applyWindowLayout();
    }

    /**
     * For a 1080 px wide screen and margin 20, the window is 1040 px wide, wraps its content's
     * height, and sits 20 px above the bottom.
     */
    private void applyWindowLayout() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The decor view's padding is cleared so the visible width matches the computed width
        // exactly.
        window.getDecorView().setPadding(0, 0, 0, 0);

        int screenWidth = ResourceUtil.getResources().getDisplayMetrics().widthPixels;
        layoutParams.width = screenWidth - 2 * margin;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        layoutParams.y = margin;
        window.setAttributes(layoutParams);
    }

    public BottomDialog(Context context) {
        super(context);
        applyWindowLayout();
    }

    public BottomDialog(Context context, int themeResId) {
        super(context, themeResId);
        applyWindowLayout();
    }

    public BottomDialog(Context context, int themeResId, int margin) {
        super(context, themeResId);
        // The margin is stored before applyWindowLayout runs because the layout is computed only
        // once, in the constructor.
        this.margin = margin;
        applyWindowLayout();
    }

    @Override
    public void show() {
        super.show();
    }
}
