/*
 * Shows a list of bird-recognition statistics for one device over the last 15 days, but only when
 * the device has the premium AI service; otherwise it shows a purchase prompt. onCreate reads the
 * device extras, wires the views in initView and then calls updateContent, which either loads the
 * list or shows the prompt. On each resume the device's service status is fetched again and copied
 * into deviceItem. If that flips premium AI availability, updateContent runs again on the UI
 * thread. Tapping a row opens that bird's Wikipedia link in an external viewer.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.app.R;
import com.tg.app.adapter.SimilarityAdapter;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.helper.DeviceServiceHelper;
import com.tg.app.view.ACCameraShowErrorView;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.BirdDataBean;
import com.tg.data.http.entity.DeviceServiceStatusBean;
import com.tg.data.http.entity.SimilarityBean;
import tg.http.biz.BizApiProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

public class StatisticsBirdActivity extends BaseActivity {
    private TextView emptyView;
    private ACCameraShowErrorView errorView;
    private ListView listView;
    private SimilarityAdapter adapter;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place so the adapter
     * keeps seeing the same instance.
     */
    private final ArrayList<SimilarityBean> birds = new ArrayList<>();
    private DeviceSettingsInfo settingsInfo;
    private DeviceItem deviceItem;

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /**
     * The request runs on the io scheduler and is observed on the main thread, so every callback
     * below can touch views directly.
     */
    private void loadBirdData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", String.valueOf(settingsInfo.deviceID));
        params.put("days", "15");
        BizApiProvider.getApi().getBirdRecognitionStat(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<BirdDataBean>() {
                    @Override
                    protected void onData(BirdDataBean birdDataBean) {
                        // Cleared before the result is checked, so a null or empty response leaves
                        // no stale rows from an earlier load.
                        birds.clear();
                        if (birdDataBean != null && birdDataBean.result != null && birdDataBean.result.size() > 0) {
                            birds.addAll(birdDataBean.result);
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else showEmptyState();
                        // Called on both branches so the adapter also picks up the cleared list
                        // when the empty state is shown.
                        adapter.notifyDataSetChanged();

                    }

                    // Request failures and error status codes are treated like an empty result:
                    // the list is hidden and the empty text shown.
                    @Override
                    protected void showError(String errorMessage) {
                        showEmptyState();
                    }

                    @Override
                    protected void showErrorCode(int status, String message) {
                        showEmptyState();
                    }


                });
    }

    /**
     * Signature matches AdapterView.OnItemClickListener so it can be passed as a method reference;
     * positions outside the list and rows without a link are ignored.
     */
    private void openWikipedia(AdapterView parent, View view, int position, long id) {
        if (position > -1 && position < birds.size()) {
            SimilarityBean bean = birds.get(position);
            if (bean == null || StringUtils.isEmpty(bean.getWikipedia()))
                return;
            Uri uri = Uri.parse(bean.getWikipedia());
            startActivity(new Intent(Intent.ACTION_VIEW, uri));

        }
    }

    /**
     * Gate between the statistics panel and the purchase prompt; data is requested only when
     * premium AI is available.
     */
    private void updateContent() {
        final boolean hasPremiumAi = DeviceHelper.hasPremiumAi(deviceItem);
        if (hasPremiumAi) {
            errorView.setVisibility(View.GONE);
            findViewById(R.id.rl_statistics).setVisibility(View.VISIBLE);
            loadBirdData();
        } else {
            errorView.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_statistics).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView, so this comes first.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        hideActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        Intent intent = getIntent();
        settingsInfo = intent.getParcelableExtra("settings_ext_device_info");
        deviceItem = intent.getParcelableExtra("ext_device_info");
        // initView must run before updateContent, because the update and the load callbacks use
        // the views and adapter it assigns.
        initView();
        updateContent();
    }

    /**
     * Posts to the UI thread because it is called from the service-status callback.
     */
    public void refreshUi() {
        ThreadUtils.runOnUiThread(() -> updateContent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Prefers the deviceItem uuid and falls back to the settings uuid; when both are empty no
        // status is fetched.
        String id = deviceItem == null ? "" : deviceItem.uuid;
        if (StringUtils.isEmpty(id) && settingsInfo != null) {
            id = settingsInfo.uuid;
        }
        if (!StringUtils.isEmpty(id)) loadServiceStatus(id);
    }

    /**
     * Load device services status from server and update the device item.
     *
     * @param currentUuid UUID of device.
     */
    private void loadServiceStatus(final String currentUuid) {
        DeviceServiceHelper.fetchDeviceServiceStatus(currentUuid, new DeviceServiceHelper.ServiceStatusCallback<HashMap<String, DeviceServiceStatusBean>>() {
            @Override
            public void onSuccess(HashMap<String, DeviceServiceStatusBean> data) {
                if (data == null) {
                    return;
                }
                DeviceServiceStatusBean bean = data.get(currentUuid);
                if (bean == null || deviceItem == null) {
                    return;
                }
                // Availability is compared before and after the copy so the screen is rebuilt only
                // on a change, e.g. false before and true after a purchase made through the buy
                // button shows the panel and loads data.
                final boolean bef = DeviceHelper.hasPremiumAi(deviceItem);
                deviceItem.server_data = bean.storage;
                deviceItem.sim_server_data = bean.sim;
                deviceItem.car_server_data = bean.car;
                deviceItem.ai_server_data = bean.ai;
                deviceItem.foreignServiceHook = bean.foreign_service_hook;
                // Bought flags arrive as booleans and are stored as 1 or 0.
                deviceItem.server_bought.ai_server = bean.bought.ai ? 1 : 0;
                deviceItem.server_bought.car_server = bean.bought.car ? 1 : 0;
                deviceItem.server_bought.sim_server = bean.bought.sim ? 1 : 0;
                deviceItem.server_bought.server = bean.bought.storage ? 1 : 0;

                final boolean aft = DeviceHelper.hasPremiumAi(deviceItem);
                if (bef != aft) {
                    refreshUi();
                }
            }

            // Failures are ignored; deviceItem keeps its previous service values and the screen is
            // unchanged.
            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    @Override
    protected void initView() {
        modifyToolBar(R.string.statistics_birds);
        setClickBack(null);
        adapter = new SimilarityAdapter(birds, this);
        emptyView = findViewById(R.id.tv_empty);
        listView = findViewById(R.id.double_light_list);
        listView.setAdapter(adapter);
        errorView = findViewById(R.id.ll_playback_view_cloud_service_none);
        // The error view is set up once for the no-subscription case; its button opens the cloud
        // service page for this device.
        errorView.showVipNotFound();
        errorView.getButton().setOnClickListener(this::onBuyClick);
        listView.setOnItemClickListener(this::openWikipedia);
    }

    private void onBuyClick(View view) {
        DeviceIntentHelper.openCloudService(this,deviceItem);
    }
}
