package com.zaldefen.view;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A BottomDialog for a list: never taller than two thirds of the screen, so a long list scrolls
 * inside it.
 */
public class BottomListDialog extends BottomDialog {

    public BottomListDialog(Context context, View contentView) {
        super(context, contentView);
        contentView.measure(View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int max = context.getResources().getDisplayMetrics().heightPixels * 2 / 3;
        Window window = getWindow();
        if (window != null && contentView.getMeasuredHeight() > max) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, max);
        }
    }
}
