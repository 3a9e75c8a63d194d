/*
 * Shows the devices the user has bound before so one can be picked to add again. Each time the
 * screen resumes, loadHistoryDevices fetches the bind history, puts the WifiScanPrefix prefix in
 * front of each uuid that lacks it, and refills the list the adapter shows. When nothing comes
 * back or the request fails, it shows the ll_1 view instead. A tap goes to onItemClick, which
 * skips unsupported types, strips the prefix again and opens the QR scan page with the bare uuid.
 */
package com.tg.app.activity.device.add;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.module.core.wifi.scan.WifiScanPrefix;
import com.tg.app.R;
import com.tg.app.adapter.ApHistryDeviceAdapter;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.BindHistryBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import tg.http.biz.BizApiProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApBindHistroyDeviceListActivity extends BaseActivity {

    public static final String TAG = "ApBindHistroyDeviceListActivity";

    private RecyclerView recyclerView;
    /**
     * The adapter is built over this same list, so clearing it, refilling it and calling
     * notifyDataSetChanged is how new data reaches the screen.
     */
    private final List<BindHistryBean> historyList = new ArrayList<>();
    private ApHistryDeviceAdapter adapter;

    @Override
    protected void initView() {
        modifyToolBar(R.string.text_my_histroy_device);
        recyclerView = findViewById(R.id.device_add_ap_camera_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Taps arrive as adapter positions and are looked up in historyList by onItemClick.
        adapter = new ApHistryDeviceAdapter(historyList, this::onItemClick);
        recyclerView.setAdapter(adapter);

        setClickBack(this::onBackClick);
    }


    private void onBackClick(View v) {
        AddDeviceTracker.trackClick(TAG, "back_toolbar");
        finish();
    }

    /**
     * Sends an empty parameter map; results are delivered on the main thread, so the view and list
     * updates in the callbacks run there.
     */
    private void loadHistoryDevices() {
        TgLogger.debugLegacy("getWifiList");
        HashMap<String, String> map = new HashMap<>();
        BizApiProvider.getApi().getBindHistory(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<List<BindHistryBean>>() {
                    @Override
                    protected void onData(List<BindHistryBean> content) {
                        TgLogger.debugLegacy("content = " + content.size());
                        // An empty response shows ll_1 instead of the list and leaves the previous
                        // entries in historyList untouched.
                        if (content.size() > 0) {
                            for (BindHistryBean bean : content) {
                                TgLogger.debugLegacy("device_type = " + bean.getDevice_type());
                                String uuid = bean.getUuid();
                                // The check keeps the prefix from being added twice when the
                                // server already returns it; onItemClick strips it back off before
                                // use.
                                if (!uuid.startsWith(WifiScanPrefix.INSTANCE.getPrefixWithUnderscore())) {
                                    bean.setUuid(WifiScanPrefix.INSTANCE.getPrefixWithUnderscore() + bean.getUuid());
                                }
                            }
                            // Clearing first means the reload on each resume replaces the entries
                            // rather than appending duplicates.
                            historyList.clear();
                            historyList.addAll(content);
                            if (historyList.size() > 0) {
                                findViewById(R.id.ll_1).setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                findViewById(R.id.ll_1).setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            findViewById(R.id.ll_1).setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    protected void showError(String message) {
                        TgLogger.debugLegacy("error = " + message);

                        // Both failure callbacks hide the list and show ll_1, the same as an empty
                        // result.
                        recyclerView.setVisibility(View.GONE);
                        findViewById(R.id.ll_1).setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected void showErrorCode(int code, String errorInfo) {
                        TgLogger.debugLegacy("errorInfo = " + errorInfo);

                        recyclerView.setVisibility(View.GONE);
                        findViewById(R.id.ll_1).setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.fragment_ap_device_histroy_list);
        hideActionBar();

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than only once refreshes the list whenever the user comes back to
        // this screen.
        loadHistoryDevices();
    }

    private void onItemClick(int position) {
        AddDeviceTracker.trackClick(TAG, "item_" + position);
        // A position at or past the end of the list is ignored.
        if (historyList.size() > position) {
            BindHistryBean bindHistryBean = historyList.get(position);
            String deviceType = bindHistryBean.getDevice_type();
            // An entry with an empty type does nothing on tap.
            if (!StringUtils.isEmpty(deviceType)) {
                // A type containing "sim" is accepted; otherwise any type containing "dr" is
                // rejected. For example "dr_cam" returns here, while "dr_sim" and "cam" go on to
                // the scan page.
                boolean isSupported = deviceType.contains("sim") || !deviceType.contains("dr");
                if (!isSupported) {
                    return;
                }

                String uuid = bindHistryBean.getUuid();
                // Removes the prefix that loadHistoryDevices added before opening the scan page.
                // Only the leading occurrence is removed.
                if (!StringUtils.isEmpty(uuid) && uuid.startsWith(WifiScanPrefix.INSTANCE.getPrefixWithUnderscore())) {
                    uuid = uuid.substring(WifiScanPrefix.INSTANCE.getPrefixWithUnderscore().length());
                }
                DeviceIntentHelper.openScanQrcodeWithoutType(this, uuid, "device_from_histroy");
            }
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

}
