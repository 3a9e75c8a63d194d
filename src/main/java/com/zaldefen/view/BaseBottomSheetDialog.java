/*
 * Wraps a Material BottomSheetDialog whose content view a subclass supplies. Each constructor
 * stores the context, source and extra, builds the dialog, inflates the layout from getLayoutResId
 * and passes it to onContentViewCreated. The dialog starts with back-press and outside-touch
 * cancelling both turned off until a caller changes them. show, dismiss and the listener setter
 * all forward to that one dialog instance.
 */
package com.zaldefen.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public abstract class BaseBottomSheetDialog {

    public static final String FROM_LAMP_WIFI_VIDEO = "from_lamp_wifi_video";
    public static final String FROM_SOLAR_VIDEO_MODE = "from_solar_video_mode";
    @NonNull
    protected BottomSheetDialog dialog;
    @NonNull
    protected Context context;
    protected String source;
    public Object extra;

    protected abstract void onContentViewCreated(@NonNull View contentView);

    protected abstract int getLayoutResId();

    public BaseBottomSheetDialog(@NonNull Context context) {
        init(context, null, null);
    }

    public BaseBottomSheetDialog(@NonNull Context context, String source) {
        init(context, source, null);
    }

    public BaseBottomSheetDialog(@NonNull Context context, String source, Object extra) {
        init(context, source, extra);
    }

    /**
     * This runs inside the base constructor, so both abstract hooks are called before any subclass
     * field initializers have run. Values the hooks rely on must not come from those initializers.
     */
    private void init(@NonNull Context context, String source, Object extra) {
        this.context = context;
        this.source = source;
        this.extra = extra;
        dialog = new BottomSheetDialog(context);

        View contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(getLayoutResId(), null, false);

        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        onContentViewCreated(contentView);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void show() {
        // A dialog that is already on screen is dismissed and shown again, which also fires any
        // registered dismiss listener.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.show();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
