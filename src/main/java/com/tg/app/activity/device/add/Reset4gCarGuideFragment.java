/*
 * Shows a reset guide page used while adding a device. The title switches to the 4G text when the
 * device type from the arguments equals AddFragmentTabActivity.ADD_TYPE_SIM. A confirmation
 * checkbox sets the next button's enabled state and opacity together. A tap on next hands control
 * back to the host through the GuideCallback registered with setCallback.
 */
package com.tg.app.activity.device.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tg.app.R;

public class Reset4gCarGuideFragment extends Fragment {

    /**
     * Null until setCallback is called; the click handler checks it, so a tap before registration
     * does nothing.
     */
    private zoom.GuideCallback callback;

    private int deviceType;  // 展示此引导页的设备类型

    /**
     * The type travels in the argument bundle rather than a field so that it survives the fragment
     * being recreated by the system.
     */
    public static Reset4gCarGuideFragment newInstance(int deviceType) {
        Reset4gCarGuideFragment fragment = new Reset4gCarGuideFragment();
        Bundle args = new Bundle();
        args.putInt("ext_add_device_type", deviceType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            // Re-reads the same key already read in onCreate; Bundle.getInt gives 0 when the key
            // is absent.
            deviceType = getArguments().getInt("ext_add_device_type");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceType = getArguments().getInt("ext_add_device_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_4g_car_guide, container, false);
        TextView title = view.findViewById(R.id.tv_device_wifi_add_title);
        if (deviceType == AddFragmentTabActivity.ADD_TYPE_SIM) {
            title.setText(R.string.wifi_4g_device_add);
        }
        CheckBox checkBox = view.findViewById(R.id.cb_listener);
        Button next = view.findViewById(R.id.btn_before_add_next);
        // Starts dimmed at 0.4 to match the unchecked checkbox; the listener below then keeps
        // alpha and enabled state in step.
        next.setAlpha(0.4f);
        next.setOnClickListener(v -> {
            if (callback != null) {
                callback.onRetryAdd();
            }
        });
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            next.setEnabled(isChecked);
            if (isChecked) {
                next.setAlpha(1f);
            } else {
                next.setAlpha(0.4f);
            }

        });
        return view;
    }

    public void setCallback(zoom.GuideCallback callback) {
        this.callback = callback;
    }

}
