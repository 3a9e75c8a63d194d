/*
 * Builds a name-entry dialog with a preview image and passes the entered name to a listener.
 * setMode must be called first: it inflates the layout, finds the views and creates the Dialog,
 * and setName, setImage and show all use what it creates. Confirming trims the text, rejects an
 * empty result with a toast and keeps the dialog open, and otherwise dismisses the dialog before
 * calling the listener.
 */
package com.tg.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.joooonho.SelectableRoundedImageView;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.app.view.ByteLengthInputFilter;
import com.tg.appcommon.android.ToastUtils;

public class PrePositionNameDialog {
    EditText nameEdit;
    private Dialog dialog;
    private OnNameConfirmListener listener;
    private SelectableRoundedImageView previewImage;
    private final Context context;

    public PrePositionNameDialog(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Whitespace-only input such as "  " trims to "", so it is treated as empty and the dialog
     * stays open.
     */
    private void onConfirmClicked(View v) {
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToastResOnUi(R.string.bottom_sheet_pre_position_name_empty);
            return;
        }
        // The dialog is dismissed before the listener runs, so the callback sees it already
        // closed.
        dialog.dismiss();
        // 回调confirm
        OnNameConfirmListener callback = listener;
        if (callback != null) {
            callback.onNameConfirmed(name);
        }
    }

    /**
     * Nothing is shown when the context is an Activity that is finishing, so no window is added
     * for an activity that is going away.
     */
    public void show() {
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        dialog.show();
    }

    @NonNull
    public PrePositionNameDialog setMode(@NonNull String mode) {
        // Only the exact value "mode_switch" selects the alternate layout; any other mode uses the
        // default one.
        boolean isLightingFromFragment = StringUtils.equalsSafe(mode, "mode_switch");
        int contentLayout = R.layout.dialog_pre_position_create;
        if (isLightingFromFragment) {
            contentLayout = R.layout.dialog_pre_position_create_from_fragment;
        }
        View view = LayoutInflater.from(this.context).inflate(contentLayout, null);
        LinearLayout bgLLayout = view.findViewById(R.id.lLayout_bg);
        previewImage = view.findViewById(R.id.dialog_pre_position_img);
        nameEdit = view.findViewById(R.id.per_position_create_name_edt);
        // Each call builds a new Dialog and new views, replacing the earlier ones, so text or
        // images set before a later setMode call are lost.
        this.dialog = new Dialog(this.context, R.style.alert_dialog);
        dialog.setContentView(view);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 限制输入长度
        nameEdit.setFilters(new InputFilter[]{new ByteLengthInputFilter(10)});
        // The background layout takes 80% of the screen width, for example 864 px on a 1080 px
        // screen.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (dm.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        bgLLayout.setLayoutParams(lp);
        view.findViewById(R.id.btn_neg).setOnClickListener(this::onCancelClicked);
        view.findViewById(R.id.btn_pos).setOnClickListener(this::onConfirmClicked);
        return this;
    }

    private void onCancelClicked(View v) {
        dialog.dismiss();
    }

    /**
     * Without a listener, confirming only validates and dismisses.
     */
    public void setListener(@NonNull OnNameConfirmListener listener) {
        this.listener = listener;
    }

    @NonNull
    public PrePositionNameDialog setName(@NonNull String name) {
        nameEdit.setText(name);
        return this;
    }

    public void setImage(@NonNull Bitmap bitmap) {
        previewImage.setImageBitmap(bitmap);
    }

    public interface OnNameConfirmListener {
        void onNameConfirmed(@NonNull String name);
    }
}
