/*
 * Searches nearby Wi-Fi networks for device hotspots and lists them so the user can pick one to
 * add. A Handler drives a polling loop: message 0 starts a system scan, rebuilds the shared
 * scanResults list and re-posts itself every 3 seconds. Message 3 is posted a second after each
 * rebuild; it switches between the list and the empty icon and refreshes the adapter. The loop
 * starts in onResume and stops in onPause or when the settings dialog opens, and Wi-Fi connect and
 * enable events also trigger a rebuild. Tapping an entry passes its SSID, minus the scan prefix
 * and underscore, to the GuideCallback given through setResultListener.
 */
package com.tg.app.activity.device.add;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.module.core.wifi.scan.WifiScanPrefix;
import com.tg.app.R;
import com.tg.app.adapter.ApDeviceAdapter;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.WifiStateMonitor;
import com.tg.appcommon.android.WifiStateReceiver;
import com.tg.appcommon.android.WifiUtil;
import zoom.GuideCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddSearchDeviceFragment extends Fragment implements View.OnClickListener {

    /**
     * Posted by refreshScanResults; the handler then shows either the list or the empty icon.
     */
    private static final int MSG_UPDATE_DEVICE_LIST = 3;
    private RecyclerView deviceList;
    /**
     * Registered in onResume and unregistered in onPause, so Wi-Fi events only arrive while the
     * fragment is resumed.
     */
    private WifiStateMonitor wifiReceiver = new WifiStateMonitor();
    /**
     * The adapter holds this same list object, so it is only cleared and refilled in place and
     * never reassigned.
     */
    private List<ScanResult> scanResults = new ArrayList<>();
    /**
     * Counts ticks of the scan loop; only the two settings dialog buttons reset it to 0.
     */
    private int scanCount = 0;
    private ApDeviceAdapter adapter;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 0: 定时扫描设备, 3: 更新设备列表
            switch (msg.what) {
                case 0:
                    // The limit is 3 * 5 = 15 ticks of 3000 ms each, about 45 seconds of scanning.
                    // After that the loop stops re-posting itself. If no device was found, the
                    // settings dialog opens; otherwise the list stays as it is.
                    if (scanCount < 3 * 5) {
                        startWifiScan();
                        refreshScanResults();
                        handler.sendEmptyMessageDelayed(0, 3000);
                    } else if (scanResults.size() == 0) {
                        showSettingsDialog();
                    }
                    // Incremented on every tick, including ticks past the limit.
                    scanCount++;
                    break;
                case MSG_UPDATE_DEVICE_LIST:
                    if (scanResults.size() > 0) {
                        deviceList.setVisibility(View.VISIBLE);
                        emptyIcon.setVisibility(View.GONE);
                    } else {
                        deviceList.setVisibility(View.GONE);
                        emptyIcon.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
    private ImageView emptyIcon;
    private GuideCallback resultListener;

    private void startWifiScan() {
        // Uses the application context for WifiManager. A scan is only requested while Wi-Fi is
        // on; otherwise the tick only rebuilds the list from whatever WifiUtil returns.
        WifiManager wifiManager = (WifiManager) AppContextHolder.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            wifiManager.startScan();
        }
    }

    /**
     * Called from onActivityCreated. The dialog cannot be dismissed by touching outside it, only
     * by its button.
     */
    private void showSearchTipDialog() {
        Context context = getContext();
        if (context == null) return;

        LayoutInflater inflater = LayoutInflater.from(context);
        View entryView = inflater.inflate(R.layout.dialog_search_device, null);
        TextView textView = entryView.findViewById(R.id.text_search_deivce_tip);
        if (textView != null) {
            textView.setText(R.string.dialog_search_deivce_tips2);
        }
        Dialog dialog = new Dialog(context, com.module.appcommon.R.style.alert_dialog);
        dialog.setContentView(entryView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        View searchBtn = entryView.findViewById(R.id.btn_dialog_search_device);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void onDeviceItemClick(int position) {
        // Guards against a position past the end of the list, and resultListener must be set
        // before the user taps an entry. Example: with prefix P, SSID "P_AB12" is passed on as
        // "AB12".
        if (scanResults.size() > position) {
            String ssid = scanResults.get(position).SSID;
            ssid = ssid.replace(WifiScanPrefix.INSTANCE.getPrefix() + "_", "");
            resultListener.startDeviceAdd(ssid, 18);
        }
    }

    private void showSettingsDialog() {
        Context context = getContext();
        if (context == null) return;

        // Drops every pending message, including a queued list update, so the scan loop stays
        // stopped while the dialog is up.
        handler.removeCallbacksAndMessages(null);
        LayoutInflater inflater = LayoutInflater.from(context);
        View entryView = inflater.inflate(R.layout.dialog_search_device_settings, null);
        TextView textView = entryView.findViewById(R.id.deivce_settings_title_mark);
        // Below Android N the single-argument Html.fromHtml is used; from N on, HtmlCompat in
        // legacy mode is used. Both first fill the scan prefix into the resource string.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(String.format(getResources().getString(R.string.deivce_settings_title_mark), WifiScanPrefix.INSTANCE.getPrefix())));
        } else {
            textView.setText(HtmlCompat.fromHtml(String.format(getResources().getString(R.string.deivce_settings_title_mark), WifiScanPrefix.INSTANCE.getPrefix()), HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
        Dialog dialog = new Dialog(context, com.module.appcommon.R.style.alert_dialog);
        dialog.setContentView(entryView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        View cancelBtn = entryView.findViewById(R.id.btn_dialog_search_settings_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancel restarts the loop from zero with an immediate tick.
                scanCount = 0;
                handler.sendEmptyMessage(0);
            }
        });
        View submitBtn = entryView.findViewById(R.id.btn_dialog_search_settings_submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit resets the count but does not restart the loop. onResume restarts it when
                // the user comes back from the system Wi-Fi settings.
                scanCount = 0;
                dialog.dismiss();
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

    private void refreshScanResults() {
        Context context = getContext();
        if (context == null) return;

        List<ScanResult> results = WifiUtil.getScanResults(context);
        // After WifiUtil drops repeated SSIDs, only entries whose SSID is non-empty and starts
        // with the scan prefix are kept. They are then sorted by SSID.
        results = WifiUtil.removeDuplicateSsids(results);
        scanResults.clear();
        for (ScanResult scan : results) {
            if (!TextUtils.isEmpty(scan.SSID) && scan.SSID.startsWith(WifiScanPrefix.INSTANCE.getPrefix())) {
                if (!scanResults.contains(scan)) {
                    scanResults.add(scan);
                }
            }
        }

        // 排序
        Collections.sort(scanResults, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult lhs, ScanResult rhs) {
                return lhs.SSID.compareTo(rhs.SSID);
            }
        });
        // The list and icon update runs one second later on the handler, not right away.
        handler.sendEmptyMessageDelayed(MSG_UPDATE_DEVICE_LIST, 1000);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created here, after onCreateView has found deviceList, and it shares the
        // scanResults list.
        adapter = new ApDeviceAdapter(scanResults, this::onDeviceItemClick);
        deviceList.setAdapter(adapter);
        showSearchTipDialog();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The research button has no action. Only the not-found link does something: it opens the
        // settings dialog directly.
        if (id == R.id.add_device_research) {
            // nothing to do
        } else if (id == R.id.tv_add_device_no_found) {
            showSettingsDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_search_device, container, false);
        deviceList = view.findViewById(R.id.device_add_ap_camera_list);
        view.findViewById(R.id.add_device_research).setOnClickListener(this);
        view.findViewById(R.id.tv_add_device_no_found).setOnClickListener(this);
        emptyIcon = view.findViewById(R.id.icon_device_ap_add_search);
        LinearLayoutManager layoutManager = new LinearLayoutManager(container.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        deviceList.setLayoutManager(layoutManager);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        wifiReceiver.unregister(getActivity());
        // The scan loop is stopped here and started again from onResume.
        handler.removeMessages(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        wifiReceiver.register(getActivity());
        // A new listener is set on every resume. Unavailable events are ignored, and connect and
        // enable events only rebuild the list without requesting a scan.
        wifiReceiver.setListener(new WifiStateReceiver.WifiStateListener() {
            @Override
            public void onUnavailable() {
            }

            @Override
            public void onConnected() {
                AddSearchDeviceFragment.this.onWifiConnected();
            }

            @Override
            public void onWifiEnabled() {
                AddSearchDeviceFragment.this.onScanUpdated();
            }
        });
        // Starts the loop with an immediate tick. scanCount is kept across resumes, so a resume
        // after the limit only opens the settings dialog, and only if the list is empty.
        handler.sendEmptyMessage(0);
    }

    private void onScanUpdated() {
        refreshScanResults();
    }

    private void onWifiConnected() {
        refreshScanResults();
    }

    public void setResultListener(GuideCallback resultListener) {
        this.resultListener = resultListener;
    }
}
