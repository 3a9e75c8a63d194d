/*
 * Guide page for resetting a device before adding it again, hosted inside ScanQrcodeActivity. Its
 * arguments carry a device uuid, which is used to look up stored DeviceSettingsInfo for the help
 * web page. The next button stays clickable, but onNextClick only shows a toast until the checkbox
 * is ticked, and after that calls GuideCallback.onRetryAdd. On screens shorter than 700 dp the
 * texts and the button's bottom margin are reduced. The host toolbar is set up in onCreate and
 * again in every onResume.
 */
package com.tg.app.activity.device.add;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.helper.GlobalConfigHelper;
import com.tg.app.util.CloudServiceLauncher;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;

public class Reset4gCarGuideNewFragment extends Fragment {

    /**
     * Threshold in dp, compared with the screen height after conversion from pixels; a screen of
     * 640 dp is below it and gets the compact layout, one of 760 dp does not.
     */
    private static final int SMALL_SCREEN_HEIGHT = 700;
    public static final   String TAG                   = Reset4gCarGuideNewFragment.class.getSimpleName();
    private               String deviceUuid;

    private CheckBox         agreeCheckBox;
    private zoom.GuideCallback callback;

    private int deviceType;  // 展示此引导页的设备类型

    /**
     * Casts the host to ScanQrcodeActivity, so the fragment must be added to that activity or the
     * cast throws; a null activity skips the setup. The back button is rewired to open the device
     * list.
     */
    private void setupToolbar() {
        ScanQrcodeActivity activity = (ScanQrcodeActivity)getActivity();
        if (activity != null) {
            activity.setRightButtonsVisible(false);
            if (activity.getBackButton() != null) {
                activity.getBackButton().setVisibility(View.VISIBLE);

                activity.getBackButton().setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeviceIntentHelper.openDeviceList(getActivity());

                    }
                });
            }
        }
    }

    /**
     * The button is never disabled in this fragment, so the checkbox gate lives here: unchecked
     * taps only show a toast and the callback is not reached.
     */
    private void onNextClick(View v) {
        if (!agreeCheckBox.isChecked()) {
            ToastUtils.showToastResOnUi(R.string.toolbar_scan_device_submit);
        } else {
            if (callback != null) {
                callback.onRetryAdd();
            }
        }
    }

    /**
     * Only the uuid is stored, under "param1"; the "ext_add_device_type" key read in onCreate is
     * not put here, so deviceType stays 0 (the Bundle.getInt default) unless a caller adds it to
     * the arguments.
     */
    public static Reset4gCarGuideNewFragment newInstance(String deviceUUid) {
        Reset4gCarGuideNewFragment fragment = new Reset4gCarGuideNewFragment();
        Bundle args = new Bundle();
        args.putString("param1", deviceUUid);
        fragment.setArguments(args);
        return fragment;
    }

    private void onHelpClick(View v) {
        // findFirst returns null when no stored record matches the uuid, and that null is put into
        // the intent as is.
        DeviceSettingsInfo deviceInfo = ObjectBoxUtil.getDeviceSettingsInfoBox().query()
                .equal(DeviceSettingsInfo_.uuid, deviceUuid)
                .build()
                .findFirst();
        Intent intent = new Intent();
        intent.putExtra("settings_ext_device_info", deviceInfo);
        String url = GlobalConfigHelper.getInstance().getHowToResetDevice();
        // Falls back to the built-in route when the global config has no reset help URL.
        if (StringUtils.isEmpty(url)) {
            url = "#/pages/help/how-to-reset-device";
        }

        CloudServiceLauncher.launchWebPage(getActivity(), intent, url, "", 0);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            deviceType = getArguments().getInt("ext_add_device_type");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceType = getArguments().getInt("ext_add_device_type");
            deviceUuid = getArguments().getString("param1");
        }
        // Repeated in onResume so the toolbar state is applied again each time the page returns to
        // the foreground.
        setupToolbar();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_4g_car_guide_new, container, false);
        TextView title = view.findViewById(R.id.tv_device_wifi_add_title);
        if (deviceType == AddFragmentTabActivity.ADD_TYPE_SIM) {
            title.setText(R.string.wifi_4g_device_add);
        }
        agreeCheckBox = view.findViewById(R.id.cb_listener);
        Button next = view.findViewById(R.id.btn_before_add_next);
        next.setAlpha(0.4f);
        next.setOnClickListener(this::onNextClick);
        View helpIcon = view.findViewById(R.id.app_icon3);
        helpIcon.setOnClickListener(this::onHelpClick);
        // Only the alpha follows the checkbox; clicks still reach onNextClick, which checks the
        // box itself.
        agreeCheckBox.setOnCheckedChangeListener(( (buttonView, isChecked) -> updateNextButtonAlpha(next, buttonView, isChecked)));

        // Small screen: shrink texts and bottom margin
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        // screen height in dp
        float heightDp = DensityUtil.pxToDp(AppContextHolder.getAppContext(), height);
        TgLogger.debugLegacy(TAG + "height = " + heightDp);

        // Compact branch; setTextSize with a bare number uses sp.
        if (heightDp < SMALL_SCREEN_HEIGHT) {
            // Text size
            TextView apTitle = view.findViewById(R.id.tv_device_ap_add_title);
            apTitle.setTextSize(18);
            title.setTextSize(14);
            // bottom margin
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) next.getLayoutParams();
            layoutParams.bottomMargin = DensityUtil.dpToPx(AppContextHolder.getAppContext(), 15f);
            next.setLayoutParams(layoutParams);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setupToolbar();
    }

    /**
     * buttonView is unused; 1.0 when checked and 0.4 otherwise, the same dimmed value set when the
     * view is created.
     */
    private static void updateNextButtonAlpha(Button next, CompoundButton buttonView, boolean isChecked) {
        next.setAlpha(isChecked ? 1.0f : 0.4f);
    }

    public void setCallback(zoom.GuideCallback callback) {
        this.callback = callback;
    }

}
