/*
 * Shows a countdown while a device is bound and reports the outcome to a zoom.GuideCallback.
 * onCreate reads the UUID and bind type from the arguments. onActivityCreated then starts a
 * CountDownTimer ticking each second that updates the progress bar and remaining-seconds text, and
 * on every tenth tick calls bindDevice for bindType 18 or queryDeviceMatch otherwise. For bindType
 * 17 and 18 a receiver for the "add_device" broadcast also listens. Each of the three success
 * paths cancels the timer and goes through onBindSuccess, which sets bound and calls
 * onDeviceAdded. Failures are reported as onConnectFailed(0) when the timer runs out and 1 or 2
 * from bind errors; onDetach cancels the timer and unregisters the receiver.
 */
package com.tg.app.activity.device.add;

import adddevice.AddDeviceInfo;
import adddevice.AddDeviceStore;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.base.BaseFragment;
import com.brirolin.module.add.bind.DeviceBinding;
import com.brirolin.module.add.match.DeviceMatchQuery;
import com.tg.app.R;
import com.tg.app.util.AnalyticsUtil;
import com.tg.app.view.CustomCircleProgressBar;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.http.entity.BindDeviceBean;
import com.tg.data.http.entity.DeviceMatchBean;

/**
 * 设备连接中fragment
 */
public class CarDeviceProgressFragment extends BaseFragment {
    public static final String TAG = "CarDeviceProgressFragment";
    private TextView progressText;
    private CustomCircleProgressBar progressBar;
    private String mUUID;
    private int bindType;
    private int addType;

    /**
     * Timer length in milliseconds; onActivityCreated sets it to 150000 only for bindType 16, 17
     * or 18, otherwise it stays 0.
     */
    private int totalDuration;
    private int interval;
    private CountDownTimer countDownTimer;
    /**
     * Set by onBindSuccess; once true, bindDevice and queryDeviceMatch return without sending
     * another request.
     */
    private boolean bound = false;
    /**
     * Counts onTick calls from 0; drives the tenth-tick polling and the 120-tick grace period for
     * two bind error codes.
     */
    private int tickCount = 0;
    /**
     * Written by whichever success path runs first and passed on to onDeviceAdded.
     */
    private long deviceId;
    /**
     * authStatus and iccid are filled only by a successful bind, so the match and broadcast paths
     * report them as 0 and null unless a bind succeeded earlier.
     */
    private int authStatus = 0;
    private String iccid;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    /**
     * Created only for bindType 17 and 18; the null check in onDetach relies on this.
     */
    private AddDeviceReceiver addDeviceReceiver;

    private zoom.GuideCallback progressListener;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    private void bindViews(View rootView) {
        progressBar = rootView.findViewById(R.id.loading_progress);
        progressText = rootView.findViewById(R.id.tv_progress);
    }

    /**
     * Sends one bind request for mUUID; results come back asynchronously, and the callbacks decide
     * whether polling continues, stops with a failure or ends in success.
     */
    private void bindDevice() {
        if (bound) {
            return;
        }
        TgLogger.infoWithProcess(TAG, "bindDevice: mUUID = " + mUUID);
        DeviceBinding.getInstance().bindDeviceWithType(mUUID, "scan", new DeviceBinding.BindCallback() {
            @Override
            public void onError(int errorCode, String errorInfo) {
                TgLogger.infoWithProcess(TAG, "bindDevice: onError errorCode = " + errorCode + " , errorInfo = " + errorInfo);
                // This code only hides the loading view; the timer keeps running, so the next
                // tenth tick tries again.
                if (errorCode == -200) {
                    hideLoading();
                    return;
                }
                // Stops the timer and reports failure code 1 without showing a toast.
                if (errorCode == 52000) {
                    countDownTimer.cancel();
                    if (progressListener != null) {
                        progressListener.onConnectFailed(1);
                    }
                    return;
                }

                // These two codes are ignored while fewer than 120 ticks have run, so for roughly
                // the first 120 of the 150 seconds the poll is simply retried ten ticks later;
                // after that they fall through to the failure path.
                if (errorCode == 51933 || errorCode == 51934) {
                    if (tickCount < 120) {
                        return;
                    }
                }

                // A failure ends the polling, so it is reported once.
                countDownTimer.cancel();
                // 51933 ends the bind silently, while every other code reaching here, including
                // 51934 after the grace period, shows errorInfo as a toast.
                if (errorCode != 51933) {
                    ToastUtils.showToastTextOnUi(errorInfo);
                }
                if (progressListener != null) {
                    progressListener.onConnectFailed(2);
                }
            }

            @Override
            public void onSuccess(BindDeviceBean content) {
                TgLogger.infoWithProcess(TAG, "bindDevice: onSuccess content = " + content);
                deviceId = content.getId();
                iccid = content.getIccid();
                authStatus = content.getAuth_status();
                countDownTimer.cancel();
                // showDialog is false here, so no toast is shown on this path.
                onBindSuccess(false, content.getIs_notice_free_combo());
            }
        });
    }



    /**
     * The UUID, bind type and add type go into the arguments and are read back in onCreate.
     */
    public static CarDeviceProgressFragment newInstance(String uuid, int bindType, int addType) {
        CarDeviceProgressFragment fragment = new CarDeviceProgressFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, uuid);
        args.putInt(ARG_PARAM2, bindType);
        args.putInt(ARG_PARAM3, addType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Common end of every success path: marks the bind done, records an analytics label for the
     * bind type and hands the stored fields to the listener. Callers cancel the timer before
     * calling it.
     */
    private void onBindSuccess(boolean showDialog, int isNoticeFreeCombo) {
        if (showDialog) {
            Toast.makeText(getContext(), R.string.device_app_succeed_wait_online, Toast.LENGTH_LONG).show();
        }
        bound = true;
        // Bind types 16, 17 and 18 each map to their own label; any other type records nothing.
        if (bindType == 16) {
            AnalyticsUtil.setPropertyNameThird(getContext(), "device_add", "QRS");
        } else if (bindType == 17) {
            AnalyticsUtil.setPropertyNameThird(getContext(), "device_add", "ADS");
        } else if (bindType == 18) {
            AnalyticsUtil.setPropertyNameThird(getContext(), "device_add", "4GS");
        }
        if (progressListener != null) {
            progressListener.onDeviceAdded(deviceId, mUUID, authStatus, iccid, isNoticeFreeCombo);
        }
    }

    private void queryDeviceMatch() {
        if(!bound) {
            DeviceMatchQuery.getInstance().queryDeviceMatch(mUUID, new DeviceMatchQuery.MatchCallback() {
                @Override
                public void onSuccess(DeviceMatchBean content) {
                    deviceId = content.getId();
                    countDownTimer.cancel();
                    // The wait-online toast is shown only when the match reports is_online equal
                    // to 0; isNoticeFreeCombo is always passed as 1 on this path.
                    onBindSuccess(content.getIs_online() == 0, 1);
                }

                @Override
                public void onError(int errorCode, String errorInfo) {

                }
            });
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AddDeviceInfo addDeviceInfo = AddDeviceStore.getInstance().getDeviceInfo();
        if(addDeviceInfo != null) {
            addDeviceInfo.startTime = System.currentTimeMillis();
        }

        // bindType must already be set by onCreate, because it chooses both the duration and
        // whether the receiver is registered.
        if (bindType == 16) {
            totalDuration = 150 * 1000;
        } else if (bindType == 17 || bindType == 18) {
            totalDuration = 150 * 1000;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("add_device");
            addDeviceReceiver = new AddDeviceReceiver();
            // From API 33 the flag argument is available, and RECEIVER_NOT_EXPORTED keeps
            // broadcasts from other apps away from this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(addDeviceReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(addDeviceReceiver, intentFilter);
            }
        }
        interval = 1000;
        progressBar.setProgress(0);
        // With 150000 ms and a 1000 ms interval the timer ticks about 150 times, so polling
        // happens about 15 times.
        countDownTimer = new CountDownTimer(totalDuration, interval) {
            @Override
            public void onFinish() {
                TgLogger.debug(TAG, "onFinish === ");
                progressBar.setProgress(totalDuration);
                progressText.setText("0");
                if (bindType == 16) {
                    AnalyticsUtil.setPropertyNameThird(getContext(), "device_add", "QRF");
                } else if (bindType == 17) {
                    AnalyticsUtil.setPropertyNameThird(getContext(), "device_add", "ADF");
                } else if (bindType == 18) {
                    AnalyticsUtil.setPropertyNameThird(getContext(), "device_add", "4GF");
                }
                if (progressListener != null) {
                    // Code 0 marks the timer running out with no success.
                    progressListener.onConnectFailed(0);
                }

            }

            @Override
            public void onTick(long millisUntilFinished) {
                // For example, millisUntilFinished of 140000 gives process 10000, so the bar is
                // set to 10 and the text shows "140".
                long process = totalDuration - millisUntilFinished;
                progressBar.setProgress((int) process / 1000);
                progressText.setText(String.format("%d", millisUntilFinished / 1000));
                TgLogger.debug(TAG, "process = " + process + "millisUntilFinished = " + millisUntilFinished);

                // Poll the bind state every 10 ticks
                if (tickCount % 10 == 0) {
                    if(bindType == 18) {
                        bindDevice();
                    } else {
                        queryDeviceMatch();
                    }
                }

                tickCount++;
            }
        };
        countDownTimer.start();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read here, before onActivityCreated uses bindType and mUUID.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUUID = getArguments().getString(ARG_PARAM1);
            bindType = getArguments().getInt(ARG_PARAM2);
            addType = getArguments().getInt(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in the activity field so that the same activity registers and unregisters the
        // receiver.
        activity = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_car_connect, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops further ticks and polls after the fragment has left its activity.
        countDownTimer.cancel();
        if (addDeviceReceiver != null) {
            activity.unregisterReceiver(addDeviceReceiver);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Without a listener, success and failure are still handled here but nothing is reported
     * outward.
     */
    public void setProgressListener(zoom.GuideCallback progressListener) {
        this.progressListener = progressListener;
    }

    private class AddDeviceReceiver  extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("add_device")) {
                // A missing extra reads as 0 and fails the check below, so such a broadcast is
                // ignored and polling continues.
                deviceId = intent.getLongExtra("ext_device_id", 0);
                if(deviceId > 0) {
                    countDownTimer.cancel();
                    onBindSuccess(true, 1);
                }
            }
        }
    }
}
