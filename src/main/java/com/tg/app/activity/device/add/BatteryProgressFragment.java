/*
 * Waits up to 50 s for the camera to join after it scans the QR code, drawing elapsed time on a
 * progress bar. A one-second CountDownTimer polls the server with the match key on every third
 * tick. Alongside it, a receiver listens for the app's "add_device" broadcast, which carries a
 * device id. Whichever succeeds first cancels the timer and calls scheduleCompletion; if the timer
 * runs out, BatteryFailedFragment takes over. onCreateView must run before onActivityCreated so
 * that the progress bar and activity exist, and onDestroyView undoes the timer and receiver set up
 * there.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.base.BaseFragment;
import com.brirolin.module.add.match.DeviceMatchQuery;
import com.tg.app.R;
import com.tg.data.http.entity.DeviceMatchBean;

public class BatteryProgressFragment extends BaseFragment {

    public final static String TAG = "BatteryProgressFragment";
    private DeviceAddReceiver receiver;
    private ProgressBar progressBar;
    /**
     * Set once by scheduleCompletion; after that, polls stop and a later success cannot schedule
     * completion again.
     */
    private boolean finished = false;
    /**
     * The random code from the QR step, sent with every poll so the server can find the device
     * that scanned it.
     */
    private String matchKey;
    private String pendingText = "";
    private CountDownTimer countDownTimer;
    private int intervalMs;
    private int totalDurationMs;
    /**
     * Ticks since the last poll; reset to 0 after every third.
     */
    private int tickCount = 0;
    /**
     * Set from the poll result or the broadcast extra; it stays 0 when the broadcast has no id.
     */
    private long deviceId;

    public BatteryProgressFragment() {
    }

    public BatteryProgressFragment(String matchKey) {
        this.matchKey = matchKey;
        // Kept in the arguments, so a step restored after the activity is recreated (such as on
        // rotation) through the no-argument constructor polls with the same code.
        Bundle args = new Bundle();
        args.putString("match_key", matchKey);
        setArguments(args);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires the arguments bundle written by the one-argument constructor.
        matchKey = getArguments().getString("match_key");
        totalDurationMs = 50 * 1000;

        IntentFilter filter = new IntentFilter();
        filter.addAction("add_device");
        receiver = new DeviceAddReceiver();
        // API 33+ requires an export flag on runtime receivers; NOT_EXPORTED limits it to
        // broadcasts sent from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }


        intervalMs = 1000;
        // With the maximum equal to the duration, progress is simply elapsed milliseconds.
        progressBar.setMax(totalDurationMs);

        countDownTimer = new CountDownTimer(totalDurationMs, intervalMs) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Example: with 47000 ms left, progress is 50000 - 47000 = 3000 of 50000.
                progressBar.setProgress((int) (totalDurationMs - millisUntilFinished));

                tickCount++;
                // With a 1000 ms interval, this sends a poll about every 3 s.
                if (tickCount == 3) {
                    requestMatch();
                    tickCount = 0;
                }
            }

            @Override
            public void onFinish() {
                // The last tick can land short of the end, so the bar is filled before the failure
                // screen replaces this one.
                progressBar.setProgress(progressBar.getMax());
                BatteryFailedFragment fragment = new BatteryFailedFragment();
                getFragmentManager().beginTransaction().replace(R.id.fl_lan_add_container, fragment, "BatteryFailedFragment").commitAllowingStateLoss();
            }
        };
        countDownTimer.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_battery_progress, container, false);
        progressBar = view.findViewById(R.id.battery_progress);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops onFinish from opening the failure screen after this view is gone;
        // unregistering pairs with the registration in onActivityCreated.
        countDownTimer.cancel();
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The finished flag lets only the first success, from polling or broadcast, schedule
     * completion. BatteryCompleteFragment then follows 10 s later, carrying deviceId, unless the
     * screen has been left by then.
     */
    private void scheduleCompletion() {
        if (finished) return;

        finished = true;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // The 10 s delay can outlast the fragment, so nothing is committed once it is
                // detached.
                if (!isAdded()) return;
                BatteryCompleteFragment fragment = new BatteryCompleteFragment(String.valueOf(deviceId));
                getFragmentManager().beginTransaction().replace(R.id.fl_lan_add_container, fragment, "BatteryCompleteFragment").commitAllowingStateLoss();
            }
        }, 10 * 1000);
    }

    private void requestMatch() {
        if (!finished) {

            DeviceMatchQuery.getInstance().queryDeviceMatch(matchKey, new DeviceMatchQuery.MatchCallback() {
                @Override
                public void onSuccess(DeviceMatchBean deviceMatch) {
                    // Cancelling here stops the timer from reaching onFinish and showing failure
                    // during the 10 s wait.
                    deviceId = deviceMatch.getId();
                    countDownTimer.cancel();
                    scheduleCompletion();
                }

                @Override
                public void onError(int code, @Nullable String message) {

                }
            });
        }
    }

    private class DeviceAddReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("add_device")) {
                // A missing extra yields 0, which the check below rejects.
                deviceId = intent.getLongExtra("ext_device_id", 0);
                if (deviceId > 0 && !finished) {
                    countDownTimer.cancel();
                    scheduleCompletion();
                }
            }
        }
    }

}
