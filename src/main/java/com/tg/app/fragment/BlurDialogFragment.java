/*
 * Shows the device-id entry layout in a dialog that blurs and dims the screen behind it. Each
 * freshly inflated view goes to an optional listener, so the caller can find and wire its views.
 */
package com.tg.app.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tg.app.R;

/**
 * Dialog over a blurred, dimmed screen holding the device-id entry (scan_qrcode_uuid_pop). The
 * caller wires up the views through the listener each time they are inflated.
 */
public class BlurDialogFragment extends DialogFragment {

    public interface OnViewInflatedListener {
        void onViewInflated(View view);
    }

    private OnViewInflatedListener onViewInflatedListener;

    public static BlurDialogFragment newInstance() {
        return new BlurDialogFragment();
    }

    public void setOnViewInflatedListener(OnViewInflatedListener listener) {
        this.onViewInflatedListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            // The window exists only when the fragment is shown as a dialog, and a feature must be
            // requested before content is set, so this happens before the view is returned.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        View view = inflater.inflate(R.layout.scan_qrcode_uuid_pop, container, false);
        // A listener set after the view is inflated misses this view, so set it before the dialog
        // is shown.
        if (onViewInflatedListener != null) {
            onViewInflatedListener.onViewInflated(view);
        }
        return view;
    }
}
