/*
 * Builds and shows a modal alert with an optional title, message, positive and negative button,
 * inflated from a layout that must hold the ids lLayout_bg, txt_title, txt_msg, btn_neg and
 * btn_pos. createDialog (or useCustomLayout) must run first, because it creates the views and the
 * Dialog that every setter and show method dereferences. The setters write text and click handlers
 * straight into the views and raise has* flags. showWithTitleColor then turns those flags into
 * visibility and fills in default text before showing. The built-in click handlers on the title,
 * message and buttons close the dialog through cancel().
 */
package com.tg.appcommon.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;

import com.module.appcommon.R;

public class CustomDialog {
    private Context context;
    private Dialog dialog;

    private TextView positiveButton;
    private TextView negativeButton;

    private Display display;

    private TextView titleView;
    private TextView messageView;

    /**
     * These four flags are the only input to updateButtonVisibility; createDialog hides all four
     * views, so a view appears only if its flag was raised or a default applies.
     */
    private boolean hasTitle = false;
    private boolean hasMessage = false;

    private boolean hasPositive = false;
    private boolean hasNegative = false;

    private boolean useBottomSheet = false;

    /**
     * The display comes from the application context's window manager and is read later by
     * createDialog to size the dialog width.
     */
    public CustomDialog(Context context) {
        this.context = context;
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
    }

    /**
     * Returns null for a null context. Passing a null listener to setMessage still makes a tap on
     * the message close the dialog.
     */
    public static CustomDialog createLampDialog(Context context, final View.OnClickListener onOk) {
        if (context != null) {
            CustomDialog customDialog = new CustomDialog(context);
            customDialog.createDialog(R.layout.dialog_custom_lamp).
                    setTitle(R.string.dialog_lamp_device_bottom_desc).
                    setMessage(R.string.dialog_lamp_device_mid_desc, null).
                    setPositiveListener(onOk);
            customDialog.showWithTitleColor(ResourceUtil.getResources().getColor(R.color.bottom_sheet_text_color));
            return customDialog;
        }
        return null;
    }
    /**
     * Views are only ever made visible here, never hidden, so calling show again keeps earlier
     * views showing. With neither title nor message the title shows "提示"; with neither button the
     * positive button shows "确定" and only closes the dialog.
     */
    private void updateButtonVisibility() {
        if (!hasTitle && !hasMessage) {
            titleView.setText("提示");
            titleView.setVisibility(View.VISIBLE);
        }
        if (hasTitle) {
            titleView.setVisibility(View.VISIBLE);
        }
        if (hasMessage) {
            messageView.setVisibility(View.VISIBLE);
        }

        if (!hasPositive && !hasNegative) {
            positiveButton.setText("确定");
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
        }


        if (hasPositive && hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            negativeButton.setVisibility(View.VISIBLE);
        }

        if (hasPositive && !hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
        }

        if (!hasPositive && hasNegative) {
            negativeButton.setVisibility(View.VISIBLE);
        }
    }

    public CustomDialog setTitle(String title) {
        // The flag is raised even for an empty title, so the title view then shows whatever text
        // the layout gives it.
        hasTitle = true;
        if (! TextUtils.isEmpty(title)) {
            if (titleView != null) {
                titleView.setText(title);
            }
        }
        return this;
    }

    public CustomDialog setTitle(String title, final View.OnClickListener onTitleClick) {
        hasTitle = true;
        if (!TextUtils.isEmpty(title)) {
            if (titleView != null) {
                titleView.setText(title);
            }
        }
        // titleView is used here without a null check, so createDialog must already have run. A
        // tap closes the dialog only when a listener was given.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTitleClick != null) {
                    cancel();
                    onTitleClick.onClick(v);
                }
            }
        });
        return this;
    }

    public CustomDialog setTitle(int title) {
        // A resource id of 0 leaves the title and its flag untouched.
        if (title == 0) {
            return this;
        }
        return setTitle(context.getResources().getString(title));
    }

    public CustomDialog setMessage(String msg) {
        // null hides the message and clears the flag; "" shows the placeholder "内容"; any other
        // text is shown as is.
        hasMessage = true;
        if (msg == null) {
            hasMessage = false;
            messageView.setVisibility(View.GONE);
        } else if ("".equals(msg)) {
            messageView.setText("内容");
        } else {
            messageView.setText(msg);
        }
        return this;
    }

    public CustomDialog setMessage(CharSequence msg) {
        hasMessage = true;
        if (msg == null) {
            hasMessage = false;
            messageView.setVisibility(View.GONE);
        } else if ("".equals(msg)) {
            messageView.setText("内容");
        } else {
            messageView.setText(msg);
        }
        return this;
    }

    public CustomDialog setMessage(String msg, final View.OnClickListener onMessageClick) {
        hasMessage = true;
        if (msg == null) {
            hasMessage = false;
            messageView.setVisibility(View.GONE);
        } else if ("".equals(msg)) {
            messageView.setText("内容");
        } else {
            messageView.setText(msg);
        }
        // Unlike the title, a tap on the message closes the dialog even when no listener was
        // given.
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                if (onMessageClick != null) {
                    onMessageClick.onClick(v);
                }
            }
        });
        return this;
    }

    public CustomDialog setMessage(int msg, View.OnClickListener onMessageClick) {
        // Unlike setTitle(int), an id of 0 is not filtered here and goes straight to getString.
        return setMessage(context.getResources().getString(msg), onMessageClick);
    }

    public CustomDialog setMessage(int msg) {
        return setMessage(context.getResources().getString(msg));
    }

    public CustomDialog setPositiveButton(String text, final View.OnClickListener listener) {
        hasPositive = true;
        // "" falls back to "确定". A tap closes the dialog first and then calls the listener.
        if ("".equals(text)) {
            positiveButton.setText("确定");
        } else {
            positiveButton.setText(text);
        }
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    public CustomDialog setPositiveButton(int text, final View.OnClickListener listener) {
        if (text == 0) {
            return  this;
        }
        return setPositiveButton(context.getResources().getString(text), listener);
    }

    /**
     * Keeps the button text from the layout and only installs the click handler.
     */
    public CustomDialog setPositiveListener(final View.OnClickListener listener) {
        hasPositive = true;
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    public CustomDialog setNegativeButton(String text, final View.OnClickListener listener) {
        hasNegative = true;
        // "" falls back to "取消". Unlike the positive button, the listener runs before the dialog
        // is closed.
        if ("".equals(text)) {
            negativeButton.setText("取消");
        } else {
            negativeButton.setText(text);
        }
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                cancel();
            }
        });
        return this;
    }

    public CustomDialog setNegativeButton(int  text, final View.OnClickListener listener) {
        if (text == 0) {
            return  this;
        }
        return setNegativeButton(context.getResources().getString(text), listener);
    }

    public void setBackKeyHandler() {
        // Returning true consumes back key events whose repeat count is 0, so the dialog's default
        // back handling does not run for them; other keys still go through.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 拦截返回键
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });

    }

    public void show() {
        showWithTitleColor(ResourceUtil.getResources().getColor(R.color.black));
    }

    public boolean isShowing() {
        boolean isShowing = false;
        if (dialog != null) {
            isShowing = dialog.isShowing();
        }
        return isShowing;
    }

    /**
     * Visibility is worked out on every call, before the title color is set. The dialog is shown
     * only when the context is an Activity that is neither finishing nor destroyed; with any other
     * context nothing is shown.
     */
    public void showWithTitleColor(@ColorInt int color) {
        updateButtonVisibility();
        titleView.setTextColor(color);

        if (this.context instanceof Activity) {
            if (((Activity) this.context).isFinishing()) {
                return;
            }
            else if (((Activity) this.context).isDestroyed()) {
                return;
            }
            dialog.show();
        }
    }

    public void cancel() {
        if (dialog != null) {
            // Skips closing while the owning Activity is finishing.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            dialog.cancel();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void setCancelableOnTouchOutside(boolean cancelable) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancelable);
        }
    }

    public CustomDialog setCancelable(boolean cancelable) {
        // dialog is used without a null check, so this also needs createDialog first.
        dialog.setCancelable(cancelable);
        return this;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        if (dialog != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
    }

    public CustomDialog useCustomLayout() {
        return createDialog(R.layout.dialog_custom);
    }

    /**
     * Each call inflates fresh views and a new Dialog, replacing the ones from any earlier call,
     * but the has* flags are not reset. The bottom sheet uses 95% of the display width and the
     * plain dialog 80%; on a 1080 px wide display that is 1026 or 864 px.
     */
    public CustomDialog createDialog(@LayoutRes int layoutResId, boolean useBottomSheet) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null);

        LinearLayout lLayout_bg = view.findViewById(R.id.lLayout_bg);

        titleView = view.findViewById(R.id.txt_title);
        titleView.setVisibility(View.GONE);

        messageView = view.findViewById(R.id.txt_msg);
        messageView.setVisibility(View.GONE);

        negativeButton = view.findViewById(R.id.btn_neg);
        negativeButton.setVisibility(View.GONE);

        positiveButton = view.findViewById(R.id.btn_pos);
        positiveButton.setVisibility(View.GONE);

        float percent = 0.8f;
        this.useBottomSheet = useBottomSheet;
        if (useBottomSheet) {
            percent = 0.95f;
            dialog = new BottomDialog(context, R.style.alert_dialog);
        } else {
            dialog = new Dialog(context, R.style.alert_dialog);
        }
        dialog.setContentView(view);
        // Touches outside are ignored by default; setCancelableOnTouchOutside can change this
        // afterwards.
        dialog.setCanceledOnTouchOutside(false);

        // Lets text taller than the message view scroll inside it.
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)(display.getWidth() * percent),
                FrameLayout.LayoutParams.WRAP_CONTENT);

        lLayout_bg.setLayoutParams(lp);

        return this;
    }

    public CustomDialog createDialog(@LayoutRes int layoutResId) {
        return createDialog(layoutResId, false);
    }

    /**
     * Takes a color resource id and resolves it, unlike showWithTitleColor, which takes a color
     * value.
     */
    public CustomDialog setPositiveButtonColor(int color) {
        positiveButton.setTextColor(ResourceUtil.getResources().getColor(color));
        return this;
    }
}
