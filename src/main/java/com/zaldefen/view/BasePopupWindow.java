/*
 * Builds a PopupWindow from a layout resource, shows it over an activity and dims that activity's
 * window while it is up. showPopup inflates the layout and calls the onContentReady hook. It then
 * replaces any earlier popup through createPopup, calls onViewInflated, sets the touch and focus
 * flags and shows the popup at the given gravity. The popup field is null until the first
 * createPopup. dismiss leaves the dim in place, so callers undo it with restoreWindowAlpha.
 */
package com.zaldefen.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

public abstract class BasePopupWindow {
    public static final float ALPHA_OPAQUE = 1f;
    public static final float ALPHA_DIMMED = 0.7f;

    /**
     * Window alpha applied while the popup is up; ALPHA_OPAQUE turns dimming off.
     */
    private final float dimAlpha ;

    protected abstract void onViewInflated(@NonNull View window);
    private PopupWindow popupWindow;

    public BasePopupWindow() {
        dimAlpha = ALPHA_DIMMED;
    }

    public BasePopupWindow(float dimAlpha) {
        this.dimAlpha = dimAlpha;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Changes the alpha of the whole activity window, not of the popup, by writing it into the
     * window's layout params.
     */
    private void setWindowAlpha(Activity activity, float alpha) {
        if (activity == null || activity.getWindow() == null) return;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    public void restoreWindowAlpha(Activity activity) {
        setWindowAlpha(activity, ALPHA_OPAQUE);
    }

    public void createPopup(Activity activity, View contentView, int width, int height) {
        dismiss();
        // The final true makes the popup focusable, so it takes key events and back presses while
        // shown.
        popupWindow = new PopupWindow(contentView, width, height, true);
        if (dimAlpha != ALPHA_OPAQUE) {
            setWindowAlpha(activity, dimAlpha);
        }
    }

    public void showPopupWithDefaultSize(Activity activity, @LayoutRes int layoutRes,
                                         View anchorView, int gravity) {
        showPopup(activity, layoutRes, anchorView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, gravity);
    }

    public void showPopup(Activity activity, @LayoutRes int layoutRes,
                          View anchorView, int width, int height, int gravity) {
        View contentView = LayoutInflater.from(activity).inflate(layoutRes, null);
        // This runs before createPopup, so getPopupWindow here still returns the previous popup or
        // null.
        onContentReady(contentView);
        createPopup(activity, contentView, width, height);
        onViewInflated(contentView);
        // Without an anchor, the new content view is used. It was inflated from the activity, so
        // its context passes the Activity check in showAtLocation.
        View target = anchorView != null ? anchorView : contentView;
        applyDefaultFocus();
        showAtLocation(target, gravity, 0, 0);
    }

    protected void applyDefaultFocus() {
        setTouchFlags(true, true, true);
    }

    protected void onContentReady(@NonNull View contentView) {
    }

    /**
     * Needs a created popup; calling it before createPopup throws a NullPointerException.
     */
    public void setTouchFlags(boolean touchable, boolean outsideTouchable, boolean focusable) {
        popupWindow.setTouchable(touchable);
        popupWindow.setOutsideTouchable(outsideTouchable);
        popupWindow.setFocusable(focusable);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        if (popupWindow != null) {
            popupWindow.setOnDismissListener(listener);
        }
    }

    public void showAtLocation(View anchorView, int gravity, int x, int y) {
        // Nothing is shown when the anchor's context is not an Activity, or when the activity is
        // finishing or destroyed.
        if (anchorView.getContext() instanceof Activity) {
            Activity activity = (Activity) anchorView.getContext();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                try {
                    popupWindow.showAtLocation(anchorView, gravity, x, y);
                } catch (Throwable ignore) {
                    if (dimAlpha != ALPHA_OPAQUE) {
                        restoreWindowAlpha(activity);
                    }
                }
            }
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
