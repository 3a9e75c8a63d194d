/*
 * Lets the user name a newly added camera and saves the name either to the local ObjectBox store
 * or through the device-name service, depending on whether CameraHub has LAN search enabled.
 * newInstance stores the arguments, and onCreate reads them back. onCreateView binds the views,
 * and onActivityCreated, which needs them, wires the listeners and fills in a numbered default
 * name. Both save paths end by posting MSG_SET_NAME to one handler, which shows a toast and then
 * either opens TipDialogActivity or reports to the GuideCallback.
 */
package com.tg.app.activity.device.add;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.device.info.DeviceInfoFactory;
import com.tg.app.R;
import com.tg.app.util.LocalThumbnailUtils;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceItem_;
import com.tg.data.http.entity.ChangeDeviceNameBean;
import com.tg.network.http.DeviceTimeReporter;

import zoom.GuideCallback;
import io.objectbox.query.Query;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class SetDeviceNameFragment extends Fragment {
    public static final String TAG = "SetDeviceNameFragment";
    private static final String ARG_DEVICE_ID = "device_id";
    private static final String ARG_DEVICE_UUID = "device_uuid";
    private static final String ARG_DEVICE_ICCID = "device_iccid";
    private static final String ARG_DEVICE_AUTH = "device_auth";
    private static final int MSG_SET_NAME = 1;
    /**
     * 是否更改了设备的名称
     */
    private boolean nameChanged = false;
    /**
     * A value of 1 sends the user to TipDialogActivity after saving; any other value reports to
     * nameChangeListener instead.
     */
    private int authStatus = 0;

    private String deviceUuid;
    private String deviceIccid;

    private Button submitButton;
    private ImageView clearButton;
    private EditText nameEditText;
    private TextView howToConnectText;

    private GuideCallback nameChangeListener;

    private long deviceId;


    /**
     * Results from the save paths are posted here: arg1 is 1 for success and 0 for failure. arg2
     * is not read. A result that arrives once the fragment is detached is dropped.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!isAdded()) return false;
            switch (msg.what) {
                case MSG_SET_NAME:
                    if (msg.arg1 == 1) {
                        ToastUtils.showToastResOnUi(R.string.setting_success);
                    } else {
                        ToastUtils.showToastResOnUi(R.string.setting_fail);
                    }
                    // The extra keyed authStatus carries deviceIccid, not the int authStatus
                    // field.
                    if (authStatus == 1) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("device_id", deviceId);
                        intent.putExtra("authStatus", deviceIccid);
                        intent.setClass(getContext(), TipDialogActivity.class);
                        startActivity(intent);
                    } else if (nameChangeListener != null) {
                        // nameChanged is set only in saveLocalName, so after a remote save the
                        // listener receives false.
                        nameChangeListener.onAddFinished(nameChanged);
                    }
                    break;
            }
            return false;
        }
    });

    private void submitName() {
        // Blank or whitespace-only input falls back to the literal Camera, because the text is
        // trimmed before the emptiness test.
        String name = nameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            name = "Camera";
        }
        // LAN mode writes straight to the local database; otherwise the service gets the numeric
        // device ID as a string, and the observer turns each outcome into a message.
        if (CameraHub.getInstance().isLanSearchEnabled()) {
            saveLocalName(name);
        } else {
            DeviceInfoFactory.getDeviceNameService().modifyName(String.valueOf(deviceId), name).subscribe(new Observer<RxResponse<ChangeDeviceNameBean>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(RxResponse<ChangeDeviceNameBean> response) {
                    // Success posts arg1 1. An unsuccessful response posts arg1 0 with its
                    // errorCode, and a thrown error posts 0 and 0.
                    if (response != null && response.isSuccess) {
                        handler.sendMessage(handler.obtainMessage(MSG_SET_NAME, 1, 0));
                    } else {
                        handler.sendMessage(handler.obtainMessage(MSG_SET_NAME, 0, response.errorCode));
                    }
                }

                @Override
                public void onError(Throwable e) {
                    handler.sendMessage(handler.obtainMessage(MSG_SET_NAME, 0, 0));
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    private void saveLocalName(String deviceName) {
        // Finds the stored DeviceItem by UUID and closes the query as soon as the first match is
        // read; the item is then renamed and put back.
        Query<DeviceItem> query = ObjectBoxUtil.getDeviceItemBox().query().equal(DeviceItem_.uuid, deviceUuid).build();
        DeviceItem deviceItem = query.findFirst();
        query.close();
        deviceItem.name = deviceName;
        ObjectBoxUtil.getDeviceItemBox().put(deviceItem);
        nameChanged = true;
        // Drops the locally cached thumbnail for this UUID once the rename is stored.
        LocalThumbnailUtils.getInstance().deleteThumbnail(deviceUuid);
        handler.sendMessage(handler.obtainMessage(MSG_SET_NAME, 1, 0));
    }

    /**
     * The arguments bundle is kept when the fragment is re-created, and onCreate reads the four
     * values back under the same keys.
     */
    public static SetDeviceNameFragment newInstance(long deviceId, String deviceUuid, int authStatus, String deviceIccid) {
        SetDeviceNameFragment fragment = new SetDeviceNameFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_DEVICE_ID, deviceId);
        args.putString(ARG_DEVICE_UUID, deviceUuid);
        args.putString(ARG_DEVICE_ICCID, deviceIccid);
        args.putInt(ARG_DEVICE_AUTH, authStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        clearButton.setOnClickListener(this::onClearClick);
        submitButton.setOnClickListener(this::onSubmitClick);
        // The default name is the camera string followed by the stored count plus one. For
        // example, a stored pre_device_num of 2 gives that string followed by 3, and a missing key
        // gives 1; LAN mode reads pre_device_local_num instead.
        int deviceNum;
        if (CameraHub.getInstance().isLanSearchEnabled()) {
            deviceNum = PreferenceUtils.getInt(getContext(), "pre_device_local_num", 0) + 1;
        } else {
            deviceNum = PreferenceUtils.getInt(getContext(), "pre_device_num", 0) + 1;
            // Only the non-LAN path reports the local time zone, keyed by this device ID, each
            // time onActivityCreated runs.
            reportDeviceAdded();
        }
        nameEditText.setText(getString(R.string.camera) + deviceNum);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceId = getArguments().getLong(ARG_DEVICE_ID);
            deviceUuid = getArguments().getString(ARG_DEVICE_UUID);
            deviceIccid = getArguments().getString(ARG_DEVICE_ICCID);
            authStatus = getArguments().getInt(ARG_DEVICE_AUTH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_device_name, container, false);
        nameEditText = view.findViewById(R.id.edt_set_device_name);
        clearButton = view.findViewById(R.id.iv_set_name_clear);
        submitButton = view.findViewById(R.id.btn_set_device_name_submit);
        howToConnectText = view.findViewById(R.id.how_to_connect_device);
        howToConnectText.setOnClickListener(SetDeviceNameFragment::onHowToConnectClick);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Passing null clears every pending message and callback on this handler, not only
        // MSG_SET_NAME.
        handler.removeCallbacksAndMessages(null);
    }

    private void reportDeviceAdded() {
        DeviceTimeReporter.reportDeviceLocalTimeZone(String.valueOf(deviceId));
    }

    private void onClearClick(View view) {
        nameEditText.setText("");
    }

    private static void onHowToConnectClick(View view) {
    }

    private void onSubmitClick(View view) {
        submitName();
    }

    /**
     * When authStatus is not 1, a finished save is reported only if this listener was set before
     * the result arrives.
     */
    public void setNameChangeListener(GuideCallback nameChangeListener) {
        this.nameChangeListener = nameChangeListener;
    }
}
