/*
 * A dialog pinned to the bottom of the screen, with no decor-view padding and lifted 10 dp above
 * the bottom edge. Each of the three constructors repeats the same window setup right after the
 * superclass creates the window, so the layout holds whichever theme or cancel options the caller
 * picks.
 */
package com.tg.appcommon.android;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.DensityUtil;

public class BottomDialog extends Dialog {
    public BottomDialog(@NonNull Context context) {
        super(context);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        window.getDecorView().setPadding(0, 0, 0, 0);
        // With BOTTOM gravity, y is an offset up from the bottom edge, so a positive value raises
        // the dialog. It is converted from dp so the gap looks the same on every screen density.
        params.y = DensityUtil.dpToPx(window.getContext(), 10f);
        // The params object is edited locally, so it must be written back for the offset and
        // gravity to take effect.
        window.setAttributes(params);
    }

    public BottomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        window.getDecorView().setPadding(0, 0, 0, 0);
        params.y = DensityUtil.dpToPx(window.getContext(), 10f);
        window.setAttributes(params);
    }

    protected BottomDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        window.getDecorView().setPadding(0, 0, 0, 0);
        params.y = DensityUtil.dpToPx(window.getContext(), 10f);
        window.setAttributes(params);
    }

    @Override
    public void show() {
        super.show();
    }
}
