/*
 * Shows the pre-add guide for 4G car devices and keeps the next button dimmed until the
 * confirmation checkbox is ticked. The device type comes in through the fragment arguments set by
 * newInstance. It decides the title text and whether the location permission check runs. Help and
 * next taps are passed to a GuideCallback that the host sets through setListener; if no callback
 * is set, those taps do nothing.
 */
package com.tg.app.activity.device.add;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tg.app.R;
import com.tg.app.helper.AppVariantHelper;
import com.tg.appcommon.android.PermissionHelper;

import zoom.GuideCallback;

public class Add4gCarGuideFragment extends Fragment {

    private int deviceType;
    private GuideCallback listener;

    /**
     * Use this factory instead of the constructor, since onCreate reads the type only from the
     * arguments bundle.
     */
    public static Add4gCarGuideFragment newInstance(int type) {
        Add4gCarGuideFragment fragment = new Add4gCarGuideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ext_add_device_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, deviceType stays at its default of 0.
            deviceType = getArguments().getInt("ext_add_device_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_4g_car_guide, container, false);

        TextView mTvDeviceWifiAddTitle = v.findViewById(R.id.tv_device_wifi_add_title);
        // Only the SIM type swaps the title, and other types keep the layout's text.
        if (AddFragmentTabActivity.ADD_TYPE_SIM == deviceType) {
            mTvDeviceWifiAddTitle.setText(R.string.wifi_4g_device_add);
        }
        TextView tvDeviceAPAddHelp = v.findViewById(R.id.tv_device_ap_add_help);
        tvDeviceAPAddHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.showReset4gCarGuide();
                }
            }
        });

        CheckBox cbListener = v.findViewById(R.id.cb_listener);
        Button btnNext = v.findViewById(R.id.btn_before_add_next);
        // An alpha of 0.4 shows that the button is not yet usable, and the checkbox listener
        // raises it to 1 once checked.
        btnNext.setAlpha(0.4f);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGuideNext();
                }
            }
        });
        cbListener.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Enabled state and alpha change together on every toggle, so the button's look
                // matches whether it accepts taps.
                btnNext.setEnabled(isChecked);
                if (isChecked) {
                    btnNext.setAlpha(1f);
                } else {
                    btnNext.setAlpha(0.4f);
                }
            }
        });

        // Search-based adding needs location, so the permission check, with its explanatory title
        // and message, runs while the view is built.
        if (deviceType==AddFragmentTabActivity.ADD_TYPE_SEARCH_DEVICE){
            String title = getContext().getString(com.module.appcommon.R.string.no_permission_to_work_with_search);
            String msg = getContext().getString(com.module.appcommon.R.string.enable_permission_location);
            PermissionHelper helper = new PermissionHelper(getActivity());
            helper.checkPermissionsFirst(null, null, true, title, msg, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        // Brand builds rewrite the title, checkbox and help texts after the defaults above are
        // set.
        if (AppVariantHelper.isBrandApp()) {
            AppVariantHelper.setFlashTexts(mTvDeviceWifiAddTitle, cbListener, tvDeviceAPAddHelp);
        }

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Must be set before the user taps help or next, since both handlers ignore a null listener.
     */
    public void setListener(GuideCallback listener) {
        this.listener = listener;
    }

}
