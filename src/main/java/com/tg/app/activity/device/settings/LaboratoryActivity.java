/*
 * Lists experimental features for one device and lets each be switched on or off. onCreate binds
 * the list to an adapter over the features list, then reads the device settings from the intent
 * and requests the feature list for its uuid. A non-empty list replaces features and triggers a
 * status request, whose booleans are merged into entries with a matching value. A toggle updates
 * the local status first and then calls join or quit, reverting the status if the call reports an
 * error. An empty or failed list shows the empty text instead, and the scroll view is re-anchored
 * below whichever view is visible.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.brirolin.base.toolkit.StatusBarUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.LaboratoryAdapter;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.EmptyBean;
import com.tg.data.http.entity.LaboratoryInfoBean;
import com.tg.data.http.entity.LaboratoryListBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import tg.http.biz.BizApiProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能实验室
 */
public class LaboratoryActivity extends DeviceSettingsBaseActivity {

    private DeviceSettingsInfo settingsInfo;
    private LaboratoryAdapter adapter;
    /**
     * Backing list shared with the adapter and changed in place (clear, addAll, status writes), so
     * the adapter must be notified after each change.
     */
    private ArrayList<LaboratoryInfoBean> features = new ArrayList<>();

    /**
     * 获取传递参数
     */
    private void getIntentData() {
        Intent intent = getIntent();
        // Called after initView because the load callbacks use the adapter it creates.
        settingsInfo = intent.getParcelableExtra("settings_ext_device_info");

        // 获取服务器相关数据
        loadFeatures(settingsInfo.uuid);
    }

    private void loadFeatures(final String uuid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        BizApiProvider.getApi().getLaboratoryList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<LaboratoryListBean>() {
                    @Override
                    protected void onData(LaboratoryListBean bean) {
                        // A null response, a null list and an empty list all end in the empty
                        // state.
                        if (bean == null || bean.features == null || bean.features.size() == 0) {
                            showEmptyState();
                            return;
                        }

                        findViewById(R.id.txt_content).setVisibility(View.GONE);
                        findViewById(R.id.double_light_list).setVisibility(View.VISIBLE);
                        features.clear();
                        features.addAll(bean.features);
                        adapter.notifyDataSetChanged();

                        // 获取开关状态
                        loadFeatureStatus(uuid);
                        anchorScrollView(true);
                    }

                    @Override
                    protected void showError(String error) {
                        TgLogger.debugLegacy("error" + error);
                        showEmptyState();
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                        TgLogger.debugLegacy("errorCode" + errorCode + ", errorInfo = " + errorInfo);
                        showEmptyState();
                    }
                });
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    protected void resetState() {
    }

    @Override
    protected void initView() {
        View back_toolbar = findViewById(R.id.back_toolbar);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) back_toolbar.getLayoutParams();
        // The toolbar sits below the transparent status bar; the system's status_bar_height
        // dimension is used when it exists, otherwise the app's own dimension.
        int defaultHeight = (int) getResources().getDimension(R.dimen.status_bar_height);
        int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId > 0) {
            defaultHeight = getResources().getDimensionPixelSize(statusBarHeightId);
        }

        params.topMargin = defaultHeight;
        back_toolbar.setLayoutParams(params);

        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClick);
        adapter = new LaboratoryAdapter(features, this);
        adapter.setOnSwitchChangeListener(this::onFeatureToggled);
        ListView lv = findViewById(R.id.double_light_list);
        lv.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        StatusBarUtils.setTransparentStatusBar(this);

        setContentView(R.layout.activity_laboratory);
        initView();
        getIntentData();
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * 获取开关状态
     *
     * @param uuid uuid
     */
    private void loadFeatureStatus(String uuid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        BizApiProvider.getApi().getLaboratoryStatus(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<HashMap<String, Boolean>>() {
                    @Override
                    protected void onData(HashMap<String, Boolean> bean) {
                        // For each key, only the first feature whose value equals it takes the
                        // status; keys with no match are ignored, and the adapter is notified only
                        // if at least one status changed.
                        TgLogger.debugLegacy("map = " + bean);
                        boolean update = false;
                        for (Map.Entry<String, Boolean> entry : bean.entrySet()) {
                            for (int i = 0; i < features.size(); i++) {
                                if (StringUtils.equalsSafe(entry.getKey(), features.get(i).value)) {
                                    features.get(i).status = entry.getValue();
                                    update = true;
                                    break;
                                }
                            }
                        }
                        if (update)adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * 展示空状态
     */
    private void showEmptyState() {
        findViewById(R.id.double_light_list).setVisibility(View.GONE);
        findViewById(R.id.txt_content).setVisibility(View.VISIBLE);
        anchorScrollView(false);
    }

    /**
     * The row switches at once, before the server answers; the matching call's error handler
     * restores the previous state.
     */
    private void onFeatureToggled(String feature, boolean isOpen) {
        setFeatureStatus(feature, isOpen);
        if (isOpen) {
            //打开
            enableFeature(settingsInfo.uuid, feature);
        } else {
            //关闭
            disableFeature(settingsInfo.uuid, feature);
        }
    }

    /**
     * 开启功能
     *
     * @param uuid    uuid
     * @param feature feature
     */
    private void enableFeature(String uuid, String feature) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        map.put("feature", feature);
        //  开启功能
        BizApiProvider.getApi().joinLaboratory(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<EmptyBean>() {
                    @Override
                    protected void onData(EmptyBean emptyBean) {
                        TgLogger.debugLegacy("emptyBean" + emptyBean);
                    }

                    @Override
                    protected void showError(String error) {
                        TgLogger.debugLegacy("error" + error);
                        // Enabling failed, so the row goes back to off.
                        setFeatureStatus(feature, false);
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                        TgLogger.debugLegacy("errorCode" + errorCode + ", errorInfo = " + errorInfo);
                        setFeatureStatus(feature, false);
                    }
                });
    }

    /**
     * 禁用功能
     *
     * @param uuid    uuid
     * @param feature feature
     */
    private void disableFeature(String uuid, String feature) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        map.put("feature", feature);
        //  关闭功能
        BizApiProvider.getApi().quitLaboratory(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<EmptyBean>() {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                    }

                    @Override
                    protected void onData(EmptyBean emptyBean) {
                        TgLogger.debugLegacy("status" + emptyBean);
                    }

                    @Override
                    protected void showError(String error) {
                        TgLogger.debugLegacy("error" + error);
                        // Disabling failed, so the row goes back to on.
                        setFeatureStatus(feature, true);
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                        TgLogger.debugLegacy("errorCode" + errorCode + ", errorInfo = " + errorInfo);
                        setFeatureStatus(feature, true);
                    }
                });
    }

    /**
     * Only the first entry whose value matches is changed; the adapter is notified even when
     * nothing matched.
     */
    private void setFeatureStatus(String feature, boolean status) {
        for (LaboratoryInfoBean info : features) {
            if (StringUtils.equalsSafe(feature, info.value)) {
                info.status = status;
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Puts the scroll view below the list when features are shown, or below the empty text
     * otherwise, so it follows whichever of the two is visible.
     */
    private void anchorScrollView(boolean isAnchorList) {
        ScrollView scrollView = findViewById(R.id.scroll_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, (isAnchorList ? R.id.double_light_list : R.id.txt_content));
        scrollView.setLayoutParams(layoutParams);
    }
}
