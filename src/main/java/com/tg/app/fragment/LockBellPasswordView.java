/*
 * Runs a dialog where the user types a numeric lock password on an on-screen keypad and then
 * follows the lock's answer. showDialog creates the dialog fragment, and when its view arrives
 * bindViews wires the keypad, input field and buttons. Keypad digits build up in the password
 * field and go to PasswordListener.onPasswordEntered when Next is pressed. The caller then passes
 * the device result to onSetPwdResult, which shows the opened state, a timeout prompt or a retry
 * prompt; failCount, kept across reopened dialogs, decides when retry stops being offered.
 */
package com.tg.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.base.VirtualKeyboardAdapter;
import com.zaldefen.view.VirtualKeyboardView;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.device.lock.R;
import com.tg.appcommon.android.PermissionDialogs;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceItem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LockBellPasswordView {
    private View topDivider;
    private View bottomDivider;
    private ImageView closeButton;
    private Button nextButton;
    private PwdDialogFragment pwdDialog;
    private TextView stateInfo;
    private ImageView stateIcon;
    private EditText passwordInput;
    private VirtualKeyboardView keyboardView;
    /**
     * Result code that onSetPwdResult treats as a timeout; 0 means success and any other value a
     * failure.
     */
    public static final int RESULT_TIMEOUT = 99;
    private static final int SOFT_INPUT_MODE = 3;
    /**
     * Raised on each retry and reset to 0 on success; showDialog never clears it, so it carries
     * across dialog instances.
     */
    private int failCount = 0;
    /**
     * Digit buffer the input field is redrawn from after every key; it is cleared on close, after
     * submitting and when the field gains focus while empty.
     */
    private String password = "";
    private DeviceItem deviceItem;
    private ArrayList<Map<String, String>> keyItems;
    private Activity activity;
    private PasswordListener listener;
    private GridView keyGrid;

    /**
     * Needs the dialog's root view; the key list is built before the adapter is set, so grid
     * positions follow initKeyItems order.
     */
    private void setupKeyboard(Context context, View root) {
        VirtualKeyboardView keyboardView = root.findViewById(R.id.virtualKeyboardView);
        this.keyboardView = keyboardView;
        this.keyGrid = keyboardView.getGridView();
        initKeyItems();
        this.keyGrid.setAdapter(new VirtualKeyboardAdapter(context, keyItems));
        this.keyGrid.setOnItemClickListener((parent, view, position, id) -> {
            LockBellPasswordView.this.onKeyItemClick(parent, view, position, id);
        });
    }

    /**
     * Positions follow initKeyItems: 0 to 8 are digits 1 to 9, 10 is 0, 9 is a blank key that does
     * nothing and 11 deletes. With "123", position 10 gives "1230" and position 11 then gives
     * "123" again.
     */
    private void onKeyItemClick(AdapterView<?> adapt, View v, int pos, long id) {
        TgLogger.debugLegacy("position = " + pos);
        String val = keyItems.get(pos).get("name");
        TgLogger.debugLegacy("val = " + val);
        if ((pos < 11 && pos != 9)) {
            // Input is capped at 8 digits; further digit keys are ignored.
            if (password.length() < 8) {
                password = password + val;
            }
        } else if (pos == 11) {
            if (password.length() > 0) {
                password = password.substring(0, password.length() - 1);
            }
        }

        // The field is rewritten from the buffer with the cursor at its end, because keypad edits
        // go through the buffer, not the field.
        passwordInput.setText(password);
        passwordInput.setSelection(passwordInput.length());
    }

    private void reportStatus(String status) {
        if (listener != null) {
            listener.onStatusMessage(status);
        }
    }

    /**
     * Run 2000 ms after a successful unlock: closes the dialog and reports the password-lock
     * status text.
     */
    private void showPasswordLock() {
        dismissDialog();
        reportStatus(ResourceUtil.getString( R.string.txt_password_lock));
    }

    /**
     * The locking view is shown first; with no listener nothing is submitted and the buffer is
     * kept, yet the view has already changed.
     */
    private void onNextClicked(View v) {
        showLockingState();
        if (listener != null) {
            listener.onPasswordEntered(passwordInput.getText().toString());
            keyboardView.setVisibility(View.GONE);
            password = "";
        }
    }

    /**
     * Shows the keypad on focus; an empty field also loses its hint and resets the buffer, so
     * later keys start from nothing.
     */
    private void onPasswordFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            String pwd = passwordInput.getText().toString();
            keyboardView.setFocusable(true);
            keyboardView.setFocusableInTouchMode(true);
            keyboardView.setVisibility(View.VISIBLE);
            if (StringUtils.isEmpty(pwd)) {
                passwordInput.setText("");
                passwordInput.setHint("");
                password = "";
            }
        }
    }

    /**
     * Dismisses without the showing check that dismissDialog makes.
     */
    private void onCloseClicked(View v) {
        password = "";
        pwdDialog.dismiss();
    }

    /**
     * Runs with the dialog's root view; Next starts disabled until the field holds at least six
     * digits.
     */
    private void bindViews(Activity activity, View root) {
        setupKeyboard(activity, root);

        closeButton = root.findViewById(R.id.img_close);
        stateIcon = root.findViewById(R.id.iv_icon_lock_state);
        stateInfo = root.findViewById(R.id.tv_lockbell_state_info);
        closeButton.setOnClickListener(v -> onCloseClicked(v));

        nextButton = root.findViewById(R.id.btn_scan_qrcode_next);
        nextButton.setEnabled(false);

        topDivider = root.findViewById(R.id.view1);
        bottomDivider = root.findViewById(R.id.view2);
        passwordInput = root.findViewById(R.id.edt_scan_qrcode_uuid);

        // Keeps the system keyboard hidden so the virtual keypad is the input method.
        activity.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        try {
            // setShowSoftInputOnFocus is called by reflection so focusing the field does not open
            // the system keyboard; if the call fails the exception is only printed and binding
            // goes on.
            Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus"
                    , boolean.class);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(passwordInput, false);
        } catch (Exception e) {
            // 绑定失败
            e.printStackTrace();
        }

        passwordInput.setOnFocusChangeListener((v,hasFocus) -> onPasswordFocusChanged(v, hasFocus));
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String editable = s.toString();
                // Six to eight digits (the keypad caps at 8) enable Next in the highlight colour;
                // fewer disable it with grey text.
                if (editable.length() > 5) {
                    nextButton.setEnabled(true);
                    nextButton.setTextColor(ResourceUtil.getResources().getColor(R.color.drive_btn_record_selected));
                } else {
                    nextButton.setEnabled(false);
                    nextButton.setTextColor(Color.parseColor("#8B9FBC"));
                }
            }
        });
        nextButton.setOnClickListener(v -> onNextClicked(v));
    }

    /**
     * While the result is pending, hides the entry controls and shows the dividers with the
     * locking icon and text.
     */
    private void showLockingState() {
        nextButton.setVisibility(View.GONE);
        passwordInput.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        topDivider.setVisibility(View.VISIBLE);
        bottomDivider.setVisibility(View.VISIBLE);

        stateIcon.setImageResource(R.drawable.ic_brirolin_global_icon_input_password_blue);
        stateInfo.setText(R.string.txt_status_door_locking);
    }

    /**
     * Actively requests focus for the password input field.
     */
    private void requestInputFocus() {
        if (passwordInput != null) {
            passwordInput.requestFocus();
        }
    }

    /**
     * Builds 12 key labels in grid order: "1" to "9", a blank, "0", then another blank that
     * onKeyItemClick treats as delete.
     */
    private void initKeyItems() {
        keyItems = new ArrayList<>();
        for (int i = 1; i < 13; i++) {
            Map<String, String> map = new HashMap<>();
            if (i < 10) {
                map.put("name", String.valueOf(i));
            } else if (i == 10) {
                map.put("name", "");
            } else if (i == 11) {
                map.put("name", String.valueOf(0));
            } else if (i == 12) {
                map.put("name", "");
            }

            keyItems.add(map);
        }

    }

    /**
     * Same layout switch as showLockingState, with the unlocked icon and text.
     */
    private void showOpenedState() {
        nextButton.setVisibility(View.GONE);
        passwordInput.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        topDivider.setVisibility(View.VISIBLE);
        bottomDivider.setVisibility(View.VISIBLE);

        stateIcon.setImageResource(R.drawable.ic_brirolin_global_icon_unlock_password_blue);
        stateInfo.setText(R.string.txt_status_lock_opened);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void onRetry() {
        failCount = failCount + 1;
        showDialog(activity);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onSetPwdResult(@NonNull Activity activity, int result) {
        TgLogger.debugLegacy("setPwdResult result = " + result);
        this.activity = activity;
        if (result == RESULT_TIMEOUT) {
            dismissDialog();
            PermissionDialogs.showCustomDialog(activity, R.layout.dialog_custom_style2, R.string.txt_lock_faild_timecout,
                    0, R.string.sure, v -> onTimeoutConfirm(v), v -> onTimeoutCancel(v));
        } else if (result == 0) {
            showOpenedState();
            failCount = 0;
            // The opened state stays on screen for 2 seconds before showPasswordLock closes the
            // dialog.
            ThreadUtils.runOnUiThreadDelayed(() -> {
                showPasswordLock();
            }, 2000);
        } else {
            dismissDialog();
            if (failCount >= 3) {
                PermissionDialogs.showCustomDialog(activity, R.layout.dialog_custom_style2, R.string.txt_lock_faild_try_tip,
                        0, R.string.sure, v -> onTryTipConfirm(v), v -> onTryTipCancel(v));
            } else {
                reportStatus(ResourceUtil.getString( R.string.doorlock_call_unlock));
                PermissionDialogs.showCustomDialog(activity, R.layout.dialog_custom_style2, R.string.txt_lock_faild,
                        R.string.car_local_error_retry, R.string.cancel, v -> onRetryClicked(v), v -> onRetryCancel(v));
            }
        }
    }

    /**
     * Does nothing when no fragment or dialog exists yet or the dialog is no longer showing.
     */
    public void dismissDialog() {
        TgLogger.debugLegacy("dismissDialogFragment");
        if (pwdDialog != null && pwdDialog.getDialog() != null && pwdDialog.getDialog().isShowing()) {
            pwdDialog.dismiss();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void showDialog(@NonNull Activity activity) {
        this.activity = activity;
        pwdDialog = PwdDialogFragment.newInstance();
        pwdDialog.setOnConfirmListener(v -> {
            bindViews(activity, v);
        });
        pwdDialog.show(activity.getFragmentManager(), "LockBellViewActivity");
        ThreadUtils.runOnUiThreadDelayed(() -> requestInputFocus(), 500);
    }
    /**
     * Has an effect only after showDialog; if the fragment has no dialog yet, pending fragment
     * transactions run first so getDialog can return one, and without a dialog the listener is not
     * attached.
     */
    public void setOnDismissListener(@Nullable final DialogInterface.OnDismissListener listener) {
        if (pwdDialog != null) {
            if (pwdDialog.getDialog() == null && activity != null) {
                activity.getFragmentManager().executePendingTransactions();
            }
            if (pwdDialog.getDialog() != null) {
                pwdDialog.getDialog().setOnDismissListener(listener);
            }
        }
    }



    /**
     * The confirm and cancel buttons of the timeout, try-tip and retry prompts, all but retry
     * itself, report this same password-lock status.
     */
    private void onTryTipConfirm(View v) {
        reportStatus(ResourceUtil.getString( R.string.txt_password_lock));
    }

    private void onTimeoutConfirm(View v) {
        reportStatus(ResourceUtil.getString( R.string.txt_password_lock));
    }

    private void onTryTipCancel(View v) {
        reportStatus(ResourceUtil.getString( R.string.txt_password_lock));
    }

    private void onRetryClicked(View v) {
        onRetry();
    }

    private void onTimeoutCancel(View v) {
        reportStatus(ResourceUtil.getString( R.string.txt_password_lock));
    }

    private void onRetryCancel(View v) {
        reportStatus(ResourceUtil.getString( R.string.txt_password_lock));
    }

    public void setDeviceItem(DeviceItem device) {
        this.deviceItem = device;
    }

    public void setListener(PasswordListener listener) {
        this.listener = listener;
    }

    public interface PasswordListener {
        void onStatusMessage(String status);
        void onPasswordEntered(String password);
    }
}
