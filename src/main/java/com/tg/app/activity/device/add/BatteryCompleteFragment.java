/*
 * Final step of adding a battery device: it shows a default device name, reports the device's
 * local time zone, and when the button is pressed sends the chosen name to the device-name
 * service. On success it returns to a fresh device list. The rename subscription is kept so that
 * onDestroy can dispose it.
 */
package com.tg.app.activity.device.add;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.base.BaseFragment;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.device.info.DeviceInfoFactory;
import com.tg.app.R;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.data.http.entity.ChangeDeviceNameBean;
import com.tg.network.http.DeviceTimeReporter;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

public class BatteryCompleteFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "BatteryCompleteFragment";

    private String deviceUuid;
    private EditText deviceNameEdit;
    private Disposable modifyNameDisposable;


    /**
     * The uuid is taken at construction and used as a string for both the time-zone report and the
     * rename.
     */
    public BatteryCompleteFragment(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_battery_complete, container, false);
        deviceNameEdit = view.findViewById(R.id.edt_battery_set_device_name);
        view.findViewById(R.id.btn_battery_add_next).setOnClickListener(this);
        return view;
    }

    /**
     * The default name is the camera string resource followed by the stored device count plus one,
     * read from the local count in LAN mode and the regular count otherwise. For example, a stored
     * count of 2 gives suffix 3, and a missing count reads as 0, giving 1.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        StatusBarUtils.setStatusBarColor(getActivity(), getResources().getColor(R.color.battery_add_header_complete_color));
        int num = 0;
        if (CameraHub.getInstance().isLanSearchEnabled()) {
            num = PreferenceUtils.getInt(getContext(), "pre_device_local_num", 0) + 1;
        } else {


            num = PreferenceUtils.getInt(getContext(), "pre_device_num", 0) + 1;
            requestDeviceInfo();
        }
        deviceNameEdit.setText(getString(R.string.camera) + num);
        requestDeviceInfo();
    }

    private void requestDeviceInfo() {
        // Sends the device's local time-zone report for deviceUuid.
        DeviceTimeReporter.reportDeviceLocalTimeZone(String.valueOf(deviceUuid));
    }

    @Override
    public void onDestroy() {
        // Disposing stops rename callbacks once the fragment is gone, so no toast or navigation
        // fires late.
        if (modifyNameDisposable != null) {
            modifyNameDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        submitDeviceName();
    }

    private void submitDeviceName() {
        String name = deviceNameEdit.getText().toString().trim();
        // A blank or whitespace-only name falls back to "Camera".
        if (TextUtils.isEmpty(name)) {
            name = "Camera";
        }
        DeviceInfoFactory.getDeviceNameService().modifyName(String.valueOf(deviceUuid), name).subscribe(new Observer<RxResponse<ChangeDeviceNameBean>>() {
            @Override
            public void onSubscribe(Disposable d) {
                modifyNameDisposable = d;
            }

            @Override
            public void onNext(RxResponse<ChangeDeviceNameBean> response) {
                // Success opens the device list with NEW_TASK and CLEAR_TASK, replacing the whole
                // task; an unsuccessful response shows its error code and message instead.
                if (response != null && response.isSuccess) {
                    Toast.makeText(AppContextHolder.getApplication(), R.string.setting_success, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), DeviceListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(AppContextHolder.getApplication(), response.errorCode + ", " + response.errorMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Toast.makeText(AppContextHolder.getApplication(), R.string.device_name_changed_failure, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });

    }


}
