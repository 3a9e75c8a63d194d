/*
 * Runs a camera QR scanner for adding a device and offers a popup where the 12-character
 * identifier can be typed instead. A scanned value of exactly 12 characters triggers a vibration
 * and is handed to the guide listener's startDeviceAdd. A typed value goes through bindDevice,
 * which records it in the add-device store, calls the binding service and reports the outcome to
 * the listener. The scanner starts in onStart and onResume, stops in onStop and is released on
 * detach. The host activity's back button and status bar are restyled in onCreate and put back in
 * onStop.
 */
package com.tg.app.activity.device.add;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.zaldefen.view.BasePopupWindow;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.module.qrcode.scan.OnQrCodeScanListener;
import com.brirolin.module.qrcode.scan.QrCodeRecognitionView;
import com.tg.app.R;
import com.tg.app.view.button.LoadingButton;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.BindDeviceBean;

@Deprecated
public class ScanQrcodeFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = "ScanQrcodeFragment";
    private QrCodeRecognitionView qrCodeView;
    /**
     * Receives add results; when null, a valid scan only vibrates and bind outcomes only update
     * the button, popup and error text.
     */
    private zoom.GuideCallback listener;

    /**
     * Read from the "ext_add_device_type" argument in onCreate; ADD_TYPE_CAR selects the car popup
     * layout and the animated button setup.
     */
    private int deviceType;
    /**
     * Assigned only when the popup content is ready, so the button helpers below do nothing before
     * the popup is shown. Their instanceof checks also make them no-ops when the layout's button
     * is not a LoadingButton.
     */
    private View nextButton;
    private TextView uuidErrorView;

    private EditText uuidEditText;
    /**
     * Popup for typing the identifier: onViewInflated routes the next button and background taps
     * to this fragment's onClick, and onContentReady caches the input, error label and button that
     * bindDevice reads.
     */
    private final BasePopupWindow uuidPopup = new BasePopupWindow() {
        @Override
        protected void onViewInflated(@NonNull View contentView) {
            contentView.findViewById(R.id.btn_scan_qrcode_next).setOnClickListener(ScanQrcodeFragment.this);
            contentView.findViewById(R.id.ll_scan_qrcode_layout).setOnClickListener(ScanQrcodeFragment.this);
            // Any dismissal, including the ones from dismissPopupIfShowing, restores the hosting
            // activity's window alpha.
            uuidPopup.setOnDismissListener(() -> restoreAlphaOnDismiss());
        }

        @Override
        protected void onContentReady(@NonNull View contentView) {
            uuidEditText = contentView.findViewById(R.id.edt_scan_qrcode_uuid);
            uuidErrorView = contentView.findViewById(R.id.tv_scan_qrcode_uuid_error);
            nextButton = contentView.findViewById(R.id.btn_scan_qrcode_next);
            // Only car-type adds with a LoadingButton get the shrink animation. Sizes follow the
            // text size: at 16px text the spinner stroke is 2px (16 × 0.14 = 2.24, truncated) and
            // the end icon is 32px.
            if (deviceType == AddFragmentTabActivity.ADD_TYPE_CAR && nextButton instanceof LoadingButton) {
                LoadingButton loadingButton = (LoadingButton) nextButton;
                loadingButton.reset();
                loadingButton.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
                loadingButton.setEnableShrink(true)
                        .setEnableRestore(true)
                        .setShrinkDuration(450)
                        .setLoadingColor(loadingButton.getTextColors().getDefaultColor())
                        .setLoadingStrokeWidth((int)(loadingButton.getTextSize() * 0.14f))
                        .setLoadingPosition(0)
                        .setEndDrawableDuration(900)
                        .setSuccessDrawable(R.drawable.ic_successful)
                        .setFailDrawable(R.drawable.ic_fail)
                        .setEndDrawableSize((int)(loadingButton.getTextSize() * 2.0f))
                        .setOnStatusChangedListener(new LoadingButton.OnStatusChangedListener() {
                            // Cancel, end-icon and restore all set the label back to the next-step
                            // text.
                            @Override
                            public void onCanceled() {
                                loadingButton.setText(R.string.next_step);
                            }

                            @Override
                            public void onEndDrawableAppear(boolean success, LoadingButton.Orientation orientation) {
                                Log.d("LoadingButton", "onEndDrawableAppear");
                                loadingButton.setText(R.string.next_step);
                            }

                            @Override
                            public void onRestored() {
                                loadingButton.setText(R.string.next_step);
                            }
                        });
            }
        }

        private void restoreAlphaOnDismiss() {
            uuidPopup.restoreWindowAlpha(getActivity());
        }
    };

    /***
     * 显示扫码获取UUID输入提示框
     */
    private void showUuidPopup() {
        int layoutId = R.layout.scan_qrcode_uuid_pop;
        // Car adds use their own popup layout; every other type uses the default one.
        if (deviceType == AddFragmentTabActivity.ADD_TYPE_CAR) {
            layoutId = R.layout.scan_qrcode_car_uuid_pop;
        }
        // The popup is centered over this fragment's root view.
        uuidPopup.showPopupWithDefaultSize(getActivity(), layoutId, getView(), Gravity.CENTER);
    }

    /**
     * 创建实例
     */
    public static ScanQrcodeFragment newInstance(int type) {
        // The type is stored under the key that onCreate reads back.
        ScanQrcodeFragment qrcodeFragment = new ScanQrcodeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ext_add_device_type", type);
        qrcodeFragment.setArguments(bundle);
        return qrcodeFragment;
    }

    /**
     * Called from bind callbacks, valid scans and background taps, so dismiss only runs while the
     * popup is visible.
     */
    private void dismissPopupIfShowing() {
        if (uuidPopup.isPopupShowing()) {
            uuidPopup.dismiss();
        }
    }

    /**
     * 重置下一步按钮状态
     */
    private void resetNextButton() {
        if (nextButton instanceof LoadingButton) {
            ((LoadingButton) nextButton).reset();
        }
    }

    private void stopNextButtonLoading() {
        if (nextButton instanceof LoadingButton) {
            ((LoadingButton) nextButton).fail();
        }
    }

    /***
     * 震动
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) requireActivity().getSystemService(Activity.VIBRATOR_SERVICE);
        // A fixed 200 ms vibration confirms a usable scan.
        vibrator.vibrate(200);
    }

    /**
     * 绑定设备
     */
    private void bindDevice() {
        if (uuidEditText == null) {
            uuidErrorView.setText(R.string.scan_qrcode_uuid_error);
            return;
        }

        final String uuid = uuidEditText.getText().toString().trim();

        // Only exactly 12 characters after trimming pass; " ABCDEF123456 " is accepted, while an
        // 11-character entry shows the error and never starts loading.
        if (TextUtils.isEmpty(uuid) || uuid.length() != 12) {
            uuidErrorView.setText(R.string.scan_qrcode_uuid_error);
            return;
        }

        // Loading starts only after validation, so a rejected entry leaves the button idle, since
        // onClick has already reset it.
        if (nextButton instanceof LoadingButton) {
            ((LoadingButton) nextButton).start();
        }

        adddevice.AddDeviceStore store = adddevice.AddDeviceStore.getInstance();
        adddevice.AddDeviceInfo info = store.getDeviceInfo();

        // The typed identifier and a "scan_input" source are saved into the shared add-device
        // record when one exists; without a record the bind still proceeds.
        if (info != null) {
            info.source = "scan_input";
            info.uuid = uuid;
            store.saveDeviceInfo(info);
        }

        TgLogger.infoWithProcess(TAG, "bindDevice: uuid = " + uuid);
        com.brirolin.module.add.bind.DeviceBinding.getInstance().bindDeviceWithType(uuid, "scan", new com.brirolin.module.add.bind.DeviceBinding.BindCallback() {
            @Override
            public void onSuccess(BindDeviceBean deviceBean) {
                // Success completes the button animation, closes the popup and forwards the
                // server's id, auth status, ICCID and notice flag together with the typed
                // identifier.
                long deviceId = deviceBean.getId();
                finishNextButtonLoading();
                dismissPopupIfShowing();
                if (listener != null) {
                    listener.onDeviceAdded(deviceId, uuid, deviceBean.getAuth_status(), deviceBean.getIccid(), deviceBean.getIs_notice_free_combo());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                stopNextButtonLoading();
                if (uuidErrorView == null) {
                    return;
                }
                // Codes -200 and 50932 keep the popup open for another try: -200 shows the
                // server's own message, 50932 the generic identifier error.
                if (errorCode == -200) {
                    uuidErrorView.setText(message);
                    return;
                }

                if (errorCode == 50932) {
                    uuidErrorView.setText(R.string.scan_qrcode_uuid_error);
                    return;
                }

                // Any other code closes the popup. 51933 and 51934 continue through startDeviceAdd
                // with the typed identifier; the rest report a connection failure. The error text
                // is set afterwards on the hidden label.
                dismissPopupIfShowing();
                if (listener != null) {
                    if (errorCode == 51933
                            || errorCode == 51934) {
                        listener.startDeviceAdd(uuid, 18);
                    } else {
                        listener.onConnectFailed(0);
                    }
                }

                uuidErrorView.setText(R.string.scan_qrcode_uuid_error);
            }
        });
    }

    private void finishNextButtonLoading() {
        if (nextButton instanceof LoadingButton) {
            ((LoadingButton) nextButton).complete();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click first resets the next button, so a failed or finished animation is cleared
        // before a new attempt or a dismissal.
        resetNextButton();

        int viewID = v.getId();

        if (viewID == R.id.tv_scan_qrcode_uuid_tips) {
            showUuidPopup();
            return;
        }

        if (viewID == R.id.btn_scan_qrcode_next) {
            bindDevice();
            return;
        }

        // Camera switch taps are consumed without any action.
        if (viewID == R.id.camera_changed) {
            return;
        }

        // Tapping the popup's background layout closes it.
        if (viewID == R.id.ll_scan_qrcode_layout) {
            dismissPopupIfShowing();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without the argument the type stays 0, which is not the car type.
            deviceType = getArguments().getInt("ext_add_device_type", 0);
        }

        // Assumes the host is AddFragmentTabActivity. The back button gets the gray icon and a
        // 30dp top margin while the status bar is transparent; onStop reverses both.
        AddFragmentTabActivity addActivity = (AddFragmentTabActivity) getActivity();

        if (addActivity != null) {
            if (addActivity.getBackButton() != null) {
                addActivity.getBackButton().setImageResource(R.mipmap.icon_back_up_gray);
            }
            StatusBarUtils.setTransparentStatusBar(addActivity);

            if (addActivity.getBackButton() != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) addActivity.getBackButton().getLayoutParams();
                layoutParams.topMargin = DensityUtil.dpToPx(addActivity, 30);
                addActivity.getBackButton().setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_qrcode, container, false);

        if (qrCodeView != null) {
            qrCodeView.release();
        }
        qrCodeView = view.findViewById(R.id.zxingview);
        // Scanner results go through onQrCodeScanned, which filters them.
        qrCodeView.setOnQrCodeScanListener(new OnQrCodeScanListener() {
            @Override
            public void onSuccess(String result) {
                onQrCodeScanned(result);
            }
        });

        // The tips view opens the popup and the camera switch is ignored, both through onClick.
        View uuidTipsView = view.findViewById(R.id.tv_scan_qrcode_uuid_tips);
        uuidTipsView.setOnClickListener(this);
        View changedCameraView = view.findViewById(R.id.camera_changed);
        changedCameraView.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        qrCodeView.startScan();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onStop() {
        super.onStop();
        qrCodeView.stopScan();

        // Reverses onCreate's styling: normal back icon with a 10dp top margin, translucent flags
        // cleared, light status bar and the add-screen background color.
        AddFragmentTabActivity addActivity = (AddFragmentTabActivity) getActivity();

        if (addActivity != null) {
            addActivity.getBackButton().setImageResource(R.mipmap.back_up);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) addActivity.getBackButton().getLayoutParams();
            layoutParams.topMargin = DensityUtil.dpToPx(addActivity, 10);
            addActivity.getBackButton().setLayoutParams(layoutParams);

            Window window = addActivity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtils.setStatusBarColor(addActivity, getResources().getColor(R.color.device_add_background));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The latest scanner is released here, after the view. Earlier ones are released when the view is rebuilt.
        qrCodeView.release();
        qrCodeView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scanning restarts on resume as well as on start; onStop is the only place it is stopped.
        qrCodeView.startScan();
    }

    /**
     * 处理扫码结果
     *
     * @param result sn
     */
    public void onQrCodeScanned(String result) {
        TgLogger.infoFormat(TAG, "[onScanQRCodeSuccess] result :%s", result);
        // Only non-empty 12-character results are used; other values are only logged. The popup is
        // closed and startDeviceAdd called only when a listener is set, so without one a valid
        // scan just vibrates.
        if (!TextUtils.isEmpty(result) && result.length() == 12) {
            vibrate();
            if (listener != null) {
                dismissPopupIfShowing();
                listener.startDeviceAdd(result, 18);
            }
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Must be set for scans and bind results to reach the add flow.
     */
    public void setListener(zoom.GuideCallback listener) {
        this.listener = listener;
    }
}
