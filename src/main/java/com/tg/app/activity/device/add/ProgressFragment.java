/*
 * Runs the progress screen for a device binding attempt: a countdown timer fills a progress bar
 * and, on every tenth one-second tick, polls the server for the result until it succeeds, fails or
 * times out. bindType chooses the poll: 18 calls DeviceBinding with the scan code, and every other
 * type queries DeviceMatchQuery. Types 17 and 18 also listen for an in-app "add_device" broadcast
 * carrying a device id, which ends the wait early. Success goes through onBindFinished, which sets
 * done and passes the result to the GuideCallback; failures and the timeout call onConnectFailed
 * with a reason code.
 */
package com.tg.app.activity.device.add;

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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import adddevice.AddDeviceInfo;
import adddevice.AddDeviceStore;
import com.base.BaseFragment;
import com.brirolin.module.add.bind.DeviceBinding;
import com.brirolin.module.add.match.DeviceMatchQuery;
import com.tg.app.R;
import com.tg.app.util.AnalyticsUtil;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.http.entity.BindDeviceBean;
import com.tg.data.http.entity.DeviceMatchBean;

/**
 * 绑定流程，轮询绑定结果
 */
public class ProgressFragment extends BaseFragment {
    public static final String TAG = "ProgressFragment";
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    /**
     * Receives onDeviceAdded or onConnectFailed; every call site checks for null, so an unset
     * listener drops the outcome.
     */
    private zoom.GuideCallback progressListener;
    private String scanCode;
    private int bindType;
    private int addType;

    /**
     * Set once a result arrives; the poll methods return early on it, so later timer ticks start
     * no new requests.
     */
    private boolean done = false;
    /**
     * Counts timer ticks, not requests; a poll happens when the count is a multiple of 10.
     */
    private int pollCount = 0;
    private int tickIntervalMs;
    private int timeoutMs;
    private long deviceId;
    private String iccid;
    /**
     * Stays 0 unless a scan-bind success fills it in, so match-query and broadcast successes
     * report 0.
     */
    private int authStatus = 0;

    private ProgressBar progressBar;
    private CountDownTimer timer;
    private TextView headerTips;
    private TextView bottomTips;
    private AddDeviceReceiver receiver;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            return false;
        }
    });

    public static ProgressFragment newInstance(String scanCode, int bindType, int addType) {
        ProgressFragment fragment = new ProgressFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, scanCode);
        args.putInt(ARG_PARAM2, bindType);
        args.putInt(ARG_PARAM3, addType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stamps the shared add-device info, if one is stored, with the start time of this wait.
        AddDeviceInfo deviceInfo = AddDeviceStore.getInstance().getDeviceInfo();
        if (deviceInfo != null) {
            deviceInfo.startTime = System.currentTimeMillis();
        }
        int intervalMs = 10 * 1000;
        // Types 16, 17 and 18 all wait 10 s × 15 = 150,000 ms; any other bindType leaves timeoutMs
        // at 0.
        if (bindType == 16) {
            timeoutMs = intervalMs * 15;
        } else if (bindType == 17 || bindType == 18) {
            timeoutMs = intervalMs * 15;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("add_device");
            receiver = new AddDeviceReceiver();
            // From API 33 a receiver must declare its export state; RECEIVER_NOT_EXPORTED keeps
            // broadcasts from other apps from reaching it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(receiver, intentFilter);
            }
            if (bindType == 18) {
                bottomTips.setText(R.string.scan_qrcode_connect_wait);
                headerTips.setText(R.string.scan_qrcode_connecting);
            }
        }
        tickIntervalMs = 1000;
        // The bar counts elapsed milliseconds, so its max equals the timeout.
        progressBar.setMax(timeoutMs);
        timer = new CountDownTimer(timeoutMs, tickIntervalMs) {

            @Override
            public void onFinish() {
                // Fills the bar completely, since the last tick leaves it short of max, then logs
                // a type-specific failure label and reports reason 0.
                progressBar.setProgress(progressBar.getMax());
                if (bindType == 16) {
                    AnalyticsUtil.setPropertyNameThird(getContext(), "device_add", "QRF");
                } else if (bindType == 17) {
                    AnalyticsUtil.setPropertyNameThird(getContext(), "device_add", "ADF");
                } else if (bindType == 18) {
                    AnalyticsUtil.setPropertyNameThird(getContext(), "device_add", "4GF");
                }
                if (progressListener != null) {
                    progressListener.onConnectFailed(0);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Example: with 150,000 ms total and 120,000 ms left, progress is 30,000, a fifth
                // of the bar.
                progressBar.setProgress((int) (timeoutMs - millisUntilFinished));
                // poll every 10 ticks
                if (pollCount % 10 == 0) {
                    // Polls fire on ticks 0, 10, 20 and so on, so the first request goes out on
                    // the first tick and about 15 go out over 150 s.
                    if (bindType == 18) {
                        pollScanBind();
                    } else {
                        queryMatchStatus();
                    }
                }
                pollCount++;
            }
        };
        timer.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            scanCode = getArguments().getString(ARG_PARAM1);
            bindType = getArguments().getInt(ARG_PARAM2);
            addType = getArguments().getInt(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stores the host in the inherited activity field, which onActivityCreated and onDetach
        // use for the receiver.
        activity = getActivity();
        View root = inflater.inflate(R.layout.fragment_progress, container, false);
        bindViews(root);
        return root;
    }

    private void queryMatchStatus() {
        if (done) {
            return;
        }
        DeviceMatchQuery.getInstance().queryDeviceMatch(scanCode, new DeviceMatchQuery.MatchCallback() {
            @Override
            public void onSuccess(DeviceMatchBean deviceMatchBean) {
                deviceId = deviceMatchBean.getId();
                timer.cancel();
                // An is_online value of 0 makes onBindFinished show the wait-online toast; the
                // free flag is fixed at 1.
                onBindFinished(deviceMatchBean.getIs_online() == 0, 1);
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    private void bindViews(View root) {
        progressBar = root.findViewById(R.id.qr_scan_progress);
        headerTips = root.findViewById(R.id.tv_progress_header_tips);
        bottomTips = root.findViewById(R.id.tv_progress_bottom_tips);
    }

    /**
     * tip decides whether the wait-online toast appears; isFree is passed on to the callback
     * unchanged.
     */
    private void onBindFinished(boolean tip, int isFree) {
        if (tip) {
            Toast.makeText(getContext(),
                    R.string.device_app_succeed_wait_online, Toast.LENGTH_LONG).show();
        }
        done = true;
        if (bindType == 16) {
            AnalyticsUtil.setPropertyNameThird(getContext(), "device_add", "QRS");
        } else if (bindType == 17) {
            AnalyticsUtil.setPropertyNameThird(getContext(), "device_add", "ADS");
        } else if (bindType == 18) {
            AnalyticsUtil.setPropertyNameThird(getContext(), "device_add", "4GS");
        }
        if (progressListener != null) {
            progressListener.onDeviceAdded(deviceId, scanCode, authStatus, iccid, isFree);
        }
    }

    private void pollScanBind() {
        if (done) {
            return;
        }
        DeviceBinding.getInstance().bindDeviceWithType(scanCode, "scan", new DeviceBinding.BindCallback() {
            @Override
            public void onError(int code, String msg) {
                // -200 fails the bind only when its message equals the need-login text; any other
                // -200 message leaves polling running.
                if (code == -200) {
                    hideLoading();
                    TgLogger.error(TAG, "onOtherError error = " + msg);
                    String appErrorNeedLoginTip = AppContextHolder.getAppContext().getResources().getString(R.string.login_error_tips_need_login);
                    if (msg != null && msg.equals(appErrorNeedLoginTip)) {
                        TgLogger.error(TAG, "onOtherError need login !!!!! ");
                        timer.cancel();
                        if (progressListener != null) {
                            progressListener.onConnectFailed(0);
                        }
                    }
                } else if (code == 52000) {
                    // Code 52000 stops the timer and reports reason 1.
                    timer.cancel();
                    if (progressListener != null) {
                        progressListener.onConnectFailed(1);
                    }
                } else if (code == 51933 || code == 51934) {
                    // Codes 51933 and 51934 are tolerated until pollCount reaches 120, about 120 s
                    // in; after that they fail with reason 2.
                    if (pollCount < 120) {
                        return;
                    }
                    timer.cancel();
                    ToastUtils.showToastTextOnUi(msg);
                    if (progressListener != null) {
                        progressListener.onConnectFailed(2);
                    }
                } else {
                    // Any other error code ends the wait at once, showing the server message and
                    // reporting reason 2.
                    timer.cancel();
                    ToastUtils.showToastTextOnUi(msg);
                    if (progressListener != null) {
                        progressListener.onConnectFailed(2);
                    }
                }
            }

            @Override
            public void onSuccess(BindDeviceBean bindDeviceBean) {
                deviceId = bindDeviceBean.getId();
                authStatus = bindDeviceBean.getAuth_status();
                iccid = bindDeviceBean.getIccid();
                timer.cancel();
                // Only the scan-bind path reports the server's free-combo flag and fills
                // authStatus and iccid.
                onBindFinished(false, bindDeviceBean.getIs_notice_free_combo());
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the timer so that no tick polls or reports after the fragment leaves its
        // activity, then unregisters the receiver registered for types 17 and 18.
        timer.cancel();
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void setProgressListener(zoom.GuideCallback progressListener) {
        this.progressListener = progressListener;
    }

    private class AddDeviceReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a positive ext_device_id ends the wait; a missing extra yields 0, and polling
            // keeps running.
            if("add_device".equals(intent.getAction())){
                deviceId = intent.getLongExtra("ext_device_id", 0);
                if (deviceId > 0) {
                    timer.cancel();
                    onBindFinished(true, 1);
                }
            }
        }
    }
}
