/*
 * Shows a string resource in a popup near the bottom of an Activity's window and hides it again.
 * The public show and dismiss hand work to ThreadUtils.runOnUiThread, and the single PopupWindow
 * field is reused across calls.
 */
package com.tg.app.activity.device.ui.cameraview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.brirolin.base.toolkit.ThreadUtils;
import com.tg.app.R;

public class ToastPopup {
    private PopupWindow popupWindow;

    private void showPopup(Context context, @StringRes int stringID) {
        View content = LayoutInflater.from(context).inflate(R.layout.layout_msgtoast, null);
        // The window is set up only on the first call. Later calls reuse that window and
        // update its text.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            // Not focusable, so key input and focus stay with the activity underneath.
            popupWindow.setFocusable(false);
        }
        TextView msgtv = popupWindow.getContentView().findViewById(R.id.msgtv);
        // The text is updated even when the popup is then not shown, because the context is not a
        // live Activity.
        msgtv.setText(stringID);
        // 只在仍然存活的 Activity 上显示
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        // A popup already on screen only gets new text; showAtLocation is not called a second
        // time.
        if (popupWindow != null && !popupWindow.isShowing()) {
            // Anchored to the decor view at the bottom edge, with a y offset of 50 pixels.
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 50);
        }
    }

    private void dismissPopup() {
        // Dismissing when the popup was never created or is hidden does nothing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void dismiss() {
        ThreadUtils.runOnUiThread(() -> dismissPopup());
    }

    public void show(Context context, @StringRes int strId) {
        ThreadUtils.runOnUiThread(() -> showPopup(context, strId));
    }
}
