/*
 * A banner with an error-colored background that shows a message in a text view and, when tapped
 * anywhere, opens a non-cancelable dialog repeating the same message. setAlertText keeps the
 * banner text and the dialog message in step. dismissDialog lets the host close an open dialog and
 * also runs before each new one is built, so at most one dialog from this view is showing at a
 * time.
 */
package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.module.commonui.R;
import com.tg.appcommon.android.CustomDialog;
import com.tg.appcommon.android.ResourceUtil;

public class MarqueeAlertView extends RelativeLayout {

    private TextView alertTextView;
    private String message;
    private CustomDialog dialog;

    public MarqueeAlertView(@NonNull Context context) {
        this(context, null);
    }

    public MarqueeAlertView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeAlertView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        // Inflates the layout into this view itself, so findViewById below searches its children.
        inflate(getContext(), R.layout.widget_marquee_alert, this);
        this.setBackgroundColor(getContext().getResources().getColor(R.color.global_customize_fixed_color_error));

        alertTextView = findViewById(R.id.error_alert_tv);
        // The click listener covers the whole banner, not just the text.
        setOnClickListener(this::showAlertDialog);
    }

    private void showAlertDialog(View view) {
        // Closes any dialog still showing before the field is overwritten with a new one.
        dismissDialog();

        dialog = new CustomDialog(getContext())
                .createDialog(R.layout.brirolin_dialog_custom_blue_btn)
                .setCancelable(false)
                .setTitle(ResourceUtil.getString(R.string.server_alert_title))
                .setMessage(this.message)
                .setPositiveButton(ResourceUtil.getString(R.string.sure), new View.OnClickListener() {
                    // The positive button's own handler takes no action.
                    @Override
                    public void onClick(View view) {

                    }
                });
        dialog.show();
    }

    public void setAlertText(String message) {
        this.message = message;
        this.alertTextView.setText(message);
    }

    public void setTopMargin(int topMargin) {
        // Has effect only when the parent has supplied margin-capable layout params; if none are
        // set yet, instanceof fails and the call does nothing.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) layoutParams;
            marginLayoutParams.topMargin = topMargin;
            // Setting the params again makes the view request a new layout with the changed
            // margin.
            setLayoutParams(marginLayoutParams);
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
