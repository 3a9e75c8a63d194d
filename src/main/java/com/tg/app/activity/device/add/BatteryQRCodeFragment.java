/*
 * Shows a QR code that carries Wi-Fi credentials for the camera to scan, then hands off to the
 * progress step. Once the activity is created, it builds four lines of content and draws them at
 * nearly screen width. The lines are a fresh 5-character code, the SSID, the password and the
 * stored user id. It then forces maximum screen brightness. Next restores brightness, hides the
 * back button and starts BatteryProgressFragment with the same code, so polling matches this scan.
 * A flag makes the brightness restore run once, whether it comes from Next or from leaving the
 * view.
 */
package com.tg.app.activity.device.add;

import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.base.BaseFragment;
import com.zaldefen.view.BasePopupWindow;
import com.brirolin.base.toolkit.ScreenUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.tg.app.R;

import com.brirolin.module.qrcode.scan.QrCodeGenerator;

public class BatteryQRCodeFragment extends BaseFragment implements View.OnClickListener {

    private ImageView qrImageView;
    private final String ssid;
    private String password;
    /**
     * Made in showQrCode and handed to the progress step as its match key; it is null before
     * onActivityCreated.
     */
    private     String randomCode;

    public final static String TAG = "BatteryQRCodeFragment";

    public BatteryQRCodeFragment(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }
    private int sysBrightnessMode;
    private int sysBrightness;
    /**
     * True only between adjustBrightness and restoreBrightness, so a second restore does nothing.
     */
    private boolean brightnessAdjusted;

    /**
     * 按屏幕宽度创建二维码
     */
    private void showQrCode() {
        SharedPreferences preferences = activity.getSharedPreferences("iCam365", Context.MODE_PRIVATE);
        // The id is -1 when none is stored, and then "-1" is encoded.
        int userId = preferences.getInt("pre_user_id", -1);

        randomCode = StringUtils.randomString(5);
        if (TextUtils.isEmpty(password)) {
            // A literal "null" takes the place of an empty password, so the password line is never
            // blank.
            password = "null";
        }

        // Example: code k3Z9q, SSID Home, no password and user 42 give the four lines k3Z9q, Home,
        // null, 42.
        String content = String.format("%s\n%s\n%s\n%s", randomCode, ssid, password, userId);
        // A square 10 px narrower than the screen width.
        final int w = getScreenWidth() - 10;
        final int h = getScreenWidth() - 10;
        qrImageView.setImageBitmap(createQrBitmap(content, w, h));
    }

    /**
     * Saves the system mode and level before forcing the maximum of 255. Leaving the screen
     * restores them.
     */
    private void adjustBrightness() {
        sysBrightnessMode = ScreenUtils.getScreenMode(activity);
        sysBrightness = ScreenUtils.getScreenBrightness(activity);
        // Automatic mode is switched off first so the fixed level set next takes effect.
        if (sysBrightnessMode == SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            ScreenUtils.setScreenMode(activity, SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
        // 255 is the top of the system brightness scale.
        ScreenUtils.setScreenBrightness(activity, 255);
        brightnessAdjusted = true;
    }

    private void restoreBrightness() {
        if (!brightnessAdjusted) {
            return;
        }
        brightnessAdjusted = false;
        // Puts back the mode and level that adjustBrightness saved.
        ScreenUtils.setScreenMode(activity, sysBrightnessMode);
        ScreenUtils.setScreenBrightness(activity, sysBrightness);
    }

    @Override
    public void onDestroyView() {
        restoreBrightness();
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showQrCode();
        // Brightness is raised only after the code is drawn.
        adjustBrightness();
    }

    final BasePopupWindow tipPopup = new BasePopupWindow() {

        @Override
        @SuppressLint("ClickableViewAccessibility")
        protected void onViewInflated(@NonNull View contentView) {
            // On dismissal, the activity window's alpha is reset through restoreWindowAlpha.
            tipPopup.setOnDismissListener(this::restoreAlpha);
            contentView.findViewById(R.id.battery_add_qrcode_tip_close).setOnClickListener(this::closeTip);
            // The interceptor returns false, so touches are not consumed and reach the popup
            // normally.
            tipPopup.getPopupWindow().setTouchInterceptor((v, event) -> ignoreTouch(v, event));
        }

        private void restoreAlpha() {
            tipPopup.restoreWindowAlpha(BatteryQRCodeFragment.this.getActivity());
        }

        private void closeTip(View v) {
            tipPopup.dismiss();
        }

        private static boolean ignoreTouch(View v, MotionEvent event) {
            return false;
        }

        @Override
        protected void applyDefaultFocus() {
            setTouchFlags(true, false, false);
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_battery_add_next) {
            // Restores now, before moving on; the flag then makes the restore in onDestroyView a
            // no-op.
            restoreBrightness();
            // The cast requires the host to be AddFragmentTabActivity.
            final AddFragmentTabActivity addActivity = (AddFragmentTabActivity) getActivity();
            addActivity.setBackButtonVisibility(View.GONE);
            StatusBarUtils.setStatusBarColor(addActivity, Color.parseColor("#DAE8FF"));
            // Passing randomCode links the progress step's polling to the code just scanned.
            BatteryProgressFragment fragment = new BatteryProgressFragment(randomCode);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_lan_add_container, fragment, "BatteryProgressFragment").commitAllowingStateLoss();
        } else if (id == R.id.nothing_hear_text_view) {
            showTipPopup();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_battery_qrcode, container, false);
        view.findViewById(R.id.btn_battery_add_next).setOnClickListener(this);
        qrImageView = view.findViewById(R.id.qrcode_image_view);
        Button nextButton = view.findViewById(R.id.btn_battery_add_next);
        nextButton.setOnClickListener(this);

        view.findViewById(R.id.nothing_hear_text_view).setOnClickListener(this);
        return view;
    }


    private void showTipPopup() {
        // Shows the tip layout centered over this fragment's root view.
        tipPopup.showPopupWithDefaultSize(getActivity(), R.layout.battery_add_qrcode_tip_pop, getView(), Gravity.CENTER);
    }

    /**
     * 创建二维码位图
     *
     * @param content  字符串内容
     * @param width    位图宽度
     * @param height   位图高度
     * @return bitmap
     */
    private Bitmap createQrBitmap(String content, int width, int height) {
        return QrCodeGenerator.createQrBitmap(content, width, height);
    }

}
