/*
 * Keeps an activity's content view clear of the soft keyboard by setting its bottom padding to the
 * part hidden below the window's visible frame. attach creates a helper whose global-layout
 * listener on the decor view recomputes that padding after every layout pass.
 */
package com.tg.app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

public class KeyboardPaddingHelper {

    View decorView;
    private final View contentView;
    private int lastPadding;

    private KeyboardPaddingHelper(@NonNull Activity activity) {
        decorView = activity.getWindow().getDecorView();

        contentView = decorView.findViewById(android.R.id.content);
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustPadding();
            }
        });
    }

    private void adjustPadding() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        // For example, content bottom 2000 and visible frame bottom 1200 give padding 800; with
        // the keyboard hidden both are 2000, giving 0.
        int padding = this.contentView.getBottom() - rect.bottom;
        // Skipping unchanged values matters because setPadding requests another layout, which
        // fires this listener again.
        if (padding != lastPadding) {
            this.contentView.setPadding(contentView.getPaddingLeft()
                    , contentView.getPaddingTop()
                    , contentView.getPaddingRight()
                    , padding);

            lastPadding = padding;
        }
    }

    public static void attach(@NonNull Activity activity) {
        new KeyboardPaddingHelper(activity);
    }
}
