/*
 * Shows the user's devices as a paged list, loading 100 per page with the search keyword, and
 * after each page it scans the whole accumulated list. The scan restores cached battery values,
 * marks bell and tumble devices, fetches passwords, opens camera connections, loads recent
 * messages and sends follow-up queries for work orders, call times, third-party push support and
 * battery levels. Launch arguments and new intents pass through handleIntentData, which forwards
 * push payloads to the notification screen and keeps a device uuid that openPendingNotification
 * opens once the list holds it. After a list reply, checkStartupPopup may ask the server for a
 * popup; when none is shown, showPendingTips runs the permission and missed-call dialogs and the
 * lock-password tips. A broadcast receiver reloads the list on device changes, and a weakly bound
 * handler repeats the firmware upgrade check every second while upgrade records are stored.
 */
package com.tg.app.activity.device.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.appbase.custom.base.AuthCloseBean;
import com.appbase.custom.base.UrgencyNoticeBean;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.zaldefen.view.CustomInfoView;
import com.zaldefen.view.RecyclerViewOnScroll;
import com.zaldefen.view.SwipeRefreshController;
import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.base.toolkit.TimeUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.feature.device.query.DevicePaginationResp;
import com.brirolin.feature.device.query.DeviceQuery;
import com.brirolin.feature.video.call.configure.DeviceCallSwitch;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.core.wifi.scan.BizWiFiUtil;
import com.brirolin.module.log.collection.AppLogUploader;
import com.brirolin.module.share.ShareCodeManager;
import com.brirolin.module.socket.SocketIoLauncher;
import com.brirolin.module.upgrade.UpgradeManager;
import com.tg.app.R;
import com.tg.app.activity.device.Buy4GServiceReminderActivity;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.activity.device.DeviceSettingsActivity;
import com.tg.app.activity.device.add.ScanQrcodeActivity;
import com.tg.app.activity.device.doorlock.DoorLockLaunchHelper;
import com.tg.app.activity.device.settings.DeviceCallSettingsActivity;
import com.tg.app.activity.device.settings.DeviceTumbleSettingsActivity;
import com.tg.app.bean.FirmwareUpgrade;
import com.tg.app.SystemDialogReceiver;
import com.tg.app.LoginNavigator;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.GlobalConfigHelper;
import com.tg.app.helper.PermissionHelper;
import com.tg.app.helper.SystemDialogReceiverHelper;
import com.tg.app.push.BrirolinMessageReceiver;
import com.tg.app.service.UpgradeService;
import com.tg.app.util.CloudServiceLauncher;
import com.tg.app.socket.SocketIoService;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.view.TgToast;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.CustomDialog;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.SoundPrompts;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.app.ForegroundMonitor;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.helper.DeviceTypeStorage;
import com.tg.data.http.entity.BatteryBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.data.http.entity.PopWindowBean;
import com.tg.data.http.entity.PushEventBean;
import com.tg.data.http.entity.WorkOrderBean;
import com.widget.MarqueeAlertView;

import io.objectbox.Box;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tg.http.biz.BizApiProvider;
import feature.FeatureSwitch;
import com.tg.appcommon.app.ActivityStatus.ActivityStatusListener;

/**
 * Extends DeviceListBaseFragment and uses its inherited list state (deviceItems, pageIndex,
 * adapter, swipeRefresh, searchEdit, messageDataMap) to load, enrich and act on the device list,
 * chaining dialogs so that only one prompt is in front at a time.
 */
public class DeviceListFragment extends DeviceListBaseFragment {

    public static final String LOG_TAG                         = "DeviceListFragmentTAG";
    public static final String  FOREGROUND_SOURCE               = "foreground";
    public static final String  SCENE_LAUNCH                    = "launch";
    /**
     * Pages are counted from 1; a pageIndex equal to this marks a fresh load, so onDevicesLoaded
     * replaces the list instead of appending to it.
     */
    public static final  int    FIRST_PAGE                         = 1;
    /**
     * A page shorter than this size is treated as the last one: onDevicesLoaded then turns paging
     * off, so a reply of 37 devices stops further page requests while a reply of exactly 100
     * leaves paging on.
     */
    private static final int  DEFAULT_PAGE_SIZE               = 100;
    public static final  int    DEVICE_LIST_PAGE_SIZE              = DEFAULT_PAGE_SIZE;
    /**
     * Key for a process-wide flag in AppContextHolder; it is set once a launch popup has been
     * shown, and later launch checks then go straight to the share tips instead of asking the
     * server again.
     */
    public static final String KEY_STARTUP_POP_SHOWN           = "get_app_startup_window_pop";
    private static final String LOG_TAG_FILTER                  = "DeviceListFilter";
    /**
     * Intent extra holding a device uuid that should be opened once the list contains that device;
     * see openPendingNotification.
     */
    public static final  String EXT_NOTIFICATION_UUID           = "ext_notification_uuid";
    public static final  String PARAM_LIMIT                     = "limit";
    public static final  String PARAM_PAGE                      = "page";
    /**
     * Taps on list messages closer together than this are dropped; a second tap 400 ms after an
     * accepted one is ignored, one at 1200 ms goes through.
     */
    private static final int CLICK_INTERVAL_MS                = 1000;
    /**
     * Handled by FragmentHandler, which sends the user to the login screen and finishes the
     * hosting activity.
     */
    public static final  int    MSG_FINISH_ACTIVITY                = 16;
    /**
     * Handler message that starts the upgrade service and repeats itself every second while stored
     * upgrade records exist.
     */
    private static final int  MSG_UPGRADE_CHECK               = 3;
    /**
     * Page size for alarm-message queries; loadDeviceMessages also divides a message offset by it
     * to find the next page number.
     */
    private static final int  MESSAGE_PAGE_LIMIT              = 30;
    /**
     * Uuid taken from the launch or new intent; set back to empty once the matching device has
     * been opened, so it opens at most once.
     */
    private              String notificationUuid              = "";
    private MarqueeAlertView       alertView;
    private FragmentHandler        handler;

    /**
     * Set after registration, so onDestroy only unregisters a receiver that was actually
     * registered.
     */
    private boolean    receiverRegistered = false;
    /**
     * The latest bottom dialog (door permission or missed calls); a new door permission dialog
     * dismisses it first, and onDestroy dismisses it if it is still showing.
     */
    private CustomDialog     dialog;
    /* 分页数据 */
    private SwipeRefreshController pageLoader;
    /**
     * Total device count reported by the last successful page reply.
     */
    private int totalCount;

    private DeviceStatusReceiver deviceStatusReceiver;

    /**
     * Copies the caller's arguments into a fresh bundle and adds the top-bar flag, so the caller's
     * bundle is not changed and the launch extras later read by handleIntentData travel with the
     * fragment.
     */
    public static DeviceListFragment newInstance(boolean showTopBar, Bundle arguments) {
        TgLogger.infoWithProcess(LOG_TAG, "[newInstance] bundle = " + arguments);
        DeviceListFragment deviceListFragment = new DeviceListFragment();
        Bundle bundle = new Bundle();
        if (arguments != null) {
            bundle.putAll(arguments);
        }
        bundle.putBoolean("PARAM_SHOW_TOP_BAR", showTopBar);
        deviceListFragment.setArguments(bundle);
        return deviceListFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TgLogger.infoWithProcess(LOG_TAG, "onActivityResult");
        if (resultCode == Activity.RESULT_OK && data != null) {
            long id = data.getLongExtra("ext_device_id", 0);
            if (id > 0) {
                showCloseSimAuthDialog(id);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViewsInternal();
        return view;
    }

    /**
     * Wraps the fragment arguments in an Intent so launch extras go through the same
     * handleIntentData path as onNewIntent. The handler is created here because onResume posts
     * through it, and initPagination creates pageLoader, which finishRefresh and onDevicesLoaded
     * use. The listeners added to GlobalConfigHelper and ForegroundMonitor are removed again in
     * onDestroy.
     */
    private void initViewsInternal() {
        Intent intent = new Intent();
        Bundle arguments = getArguments();
        intent.putExtras(arguments);
        TgLogger.infoWithProcess(LOG_TAG, "[onCreateViewInternal] bundle = " + arguments);
        handleIntentData(intent);
        handler = new FragmentHandler(this);
        startSocketService();
        registerDeviceReceiver();
        checkNotificationPermission();
        CameraHub.getInstance().setAutoReconnect(false);
        LoginNavigator.finishLoginActivity();
        // configListener re-runs loadCustomerToolbar whenever GlobalConfigHelper calls it back, so
        // the toolbar follows the current work-order link.
        GlobalConfigHelper.getInstance().addConfigListener(configListener);
        GlobalConfigHelper.getInstance().fetchConfig(null);
        initPagination();
        SoundPrompts.preloadSounds(getActivity());
        alertView = findView(R.id.alert_view);
        ForegroundMonitor.getInstance().addListener(activityCountListener);
    }

    /**
     * Starts SocketIoService; any exception from startService is only printed, so view setup
     * carries on.
     */
    private void startSocketService() {
        try {
            Intent intent = new Intent(getActivity(), SocketIoService.class);
            getActivity().startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored list or card choice; without a top bar the list layout is forced regardless
     * of what was stored, and isListMode is kept equal to the value handed to setListMode.
     */
    @Override protected void initExtraViews() {
        boolean listMode = PreferenceUtils.getBoolean(getActivity(), "pre_device_list_show");
        isListMode = listMode;
        if (!showTopBar) {
            listMode = true;
            isListMode = listMode;
        }
        setListMode(listMode);
    }

    @Override
    public void onDestroy() {
        TgLogger.infoWithProcess(LOG_TAG, "onDestroy");
        super.onDestroy();
        if (getActivity() != null && receiverRegistered) {
            getActivity().unregisterReceiver(deviceStatusReceiver);
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (alertView != null) {
            alertView.dismissDialog();
        }
        ForegroundMonitor.getInstance().removeListener(activityCountListener);
        GlobalConfigHelper.getInstance().removeConfigListener(configListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause, so a later resume that does not follow a push runs the door-lock
        // new-call check again.
        fromNotification = false;
        TgLogger.infoWithProcess(LOG_TAG, "onPause: ");
    }

    /**
     * Each resume re-checks pending install files, starts watching the home key, starts the
     * upgrade-check loop, opens a pending notification device if the list already holds it, and
     * refreshes the customer toolbar and urgency notice. The door-lock new-call check is skipped
     * when this resume follows a push.
     */
    @Override public void onResume() {
        super.onResume();
        TgLogger.infoWithProcess(LOG_TAG, "onResume: ");
        UpgradeManager.checkPendingInstallFile();
        screenWatcher.register(getActivity(), homeKeyListener);
        TgLogger.debugLegacy(DeviceListFragment.class.getSimpleName() + "onResume");
        // Starts the MSG_UPGRADE_CHECK loop in FragmentHandler, which keeps itself going only
        // while upgrade records are stored.
        handler.sendEmptyMessage(MSG_UPGRADE_CHECK);
        openPendingNotification();
        if (!fromNotification) {
            DoorLockLaunchHelper.checkIfExistNewCall(getActivity());
        } else {
            TgLogger.infoWithProcess(LOG_TAG, "onResume: come from notification !");
        }
        // Once a non-empty list has loaded, the socket service is relaunched 2 seconds later; the
        // user id and the standby strings are read before the task is posted.
        if (listLoaded) {
            TgLogger.infoWithProcess("_PersistentConnection_DeviceListFragmentTAG", "onResume:  launch socket io service in 2 seconds");
            int   id       = PreferenceUtils.getInt(getActivity(), "pre_user_id");
            String title   = getSafeResources().getString(R.string.app_is_under_stand_by);
            String content = getSafeResources().getString(R.string.app_is_under_stand_by_sub_title);
            handler.postDelayed(() -> {
                startSocketIo(id, title, content);
            }, 2000);
        } else {
            TgLogger.infoWithProcess("_PersistentConnection_DeviceListFragmentTAG", "onResume: not launch socket io service");
        }
        loadCustomerToolbar();
        loadUrgencyNotice();
    }

    @Override
    public void onStop() {
        // Stops the home-key watch started in onResume; the two calls are paired.
        super.onStop();
        screenWatcher.unregister(getActivity());
        TgLogger.infoWithProcess(LOG_TAG, "onStop");
    }

    /**
     * Reloads the list from the first page, with paging switched on again.
     */
    @Override
    public void loadDevices() {
        // Resetting to the first page makes onDevicesLoaded clear the list before adding the
        // reply.
        pageIndex = FIRST_PAGE;
        // resetFilter turns swipe paging back on, which a short last page may have turned off.
        resetFilter();
        queryDevicePage();
    }

    /**
     * Loads the page at the current pageIndex.
     */
    private void queryDevicePage() {
        Log.i(LOG_TAG, "getCameraList: ...");
        // The search box text, trimmed, is sent as the keyword together with the current page and
        // the fixed page size.
        String keyWord = searchEdit.getText().toString().trim();
        DeviceQuery.INSTANCE.queryPage(pageIndex, DEVICE_LIST_PAGE_SIZE, keyWord).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxResponse<DevicePaginationResp>>() {
                    @Override public void onSubscribe(Disposable d) {

                    }

                    // A reply counts only when it is non-null, flagged successful and has content;
                    // then the total is stored and the page handed to onDevicesLoaded.
                    @Override public void onNext(RxResponse<DevicePaginationResp> devicePaginationRespRxResponse) {
                        if (devicePaginationRespRxResponse != null && devicePaginationRespRxResponse.isSuccess && devicePaginationRespRxResponse.content != null) {
                            TgLogger.infoWithProcess(LOG_TAG, "[getCameraList][onNext] success");
                            totalCount = devicePaginationRespRxResponse.content.getTotal();
                            onDevicesLoaded(devicePaginationRespRxResponse.content.getDevices());
                        } else {
                            ToastUtils.showToastTextOnUi("Failed to request devices: " + (devicePaginationRespRxResponse == null ? "no-detail" : devicePaginationRespRxResponse.errorMsg));
                            // On failure a page above the first is stepped back, so the next
                            // load-more asks for the same page again; a failed page 3 leaves
                            // pageIndex at 2 and the retry increments it back to 3.
                            if (pageIndex > FIRST_PAGE) {
                                pageIndex--;
                            }
                        }
                        // Runs after both success and failure replies, but checkStartupPopup does
                        // nothing while the list is empty.
                        checkStartupPopup(SCENE_LAUNCH);
                        finishRefresh();
                    }

                    // A transport error steps the page back the same way as a failed reply, but no
                    // startup popup check happens here.
                    @Override public void onError(Throwable e) {
                        TgLogger.infoWithProcess(LOG_TAG, "[getCameraList][onError] " + Log.getStackTraceString(e));
                        ToastUtils.showToastTextOnUi("Failed to request devices: " + e);
                        if (pageIndex > FIRST_PAGE) {
                            pageIndex--;
                        }
                        finishRefresh();
                    }

                    @Override public void onComplete() {

                    }
                });
    }

    /**
     * Stops the spinner and lets pageLoader accept the next load-more; called after every page
     * reply, good or bad.
     */
    private void finishRefresh() {
        swipeRefresh.setRefreshing(false);
        pageLoader.resetState();
    }

    /**
     * Reloads the list from the first page each time the tab is shown again.
     */
    public void onTabReShow() {
        TgLogger.infoWithProcess(LOG_TAG, "onTabReShow: ");
        loadDevices();
    }

    /**
     * Pushes and add-device results that arrive while the fragment exists are handled the same way
     * as launch arguments.
     */
    public void onNewIntent(Intent intent) {
        TgLogger.infoWithProcess(LOG_TAG, "[onNewIntent] intent = " + intent);
        handleIntentData(intent);
    }

    @Override
    public void onDismiss() {
        // Dismissing the empty-list prompt opens the QR scan screen for adding a device.
        startActivity(new Intent(getActivity(), ScanQrcodeActivity.class));
    }

    @Override
    public void onMessageClick(int position, int type) {
        // Clicks within CLICK_INTERVAL_MS of the last accepted click are ignored; lastClickTime is
        // updated only for accepted clicks, so a burst of taps lets through about one per second.
        if (System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL_MS) {
            Log.i(LOG_TAG_FILTER, "onItemClick: click filter ! ");
            return;
        } else {
            Log.i(LOG_TAG_FILTER, "onItemClick: real-click");
        }
        lastClickTime = System.currentTimeMillis();

        DeviceItem deviceItem = deviceItems.get(position);
        // Any type other than 4 records a list or card live event and opens the device; type 4
        // opens the device update page, but only when is_online is 1, otherwise a toast says the
        // device is offline.
        if (type != 4) {
            String event = (isListMode ? "list" : "card") + "live";
            trackEvent(event);
            DeviceHelper.openDeviceInBackground(getActivity(), type, deviceItem);
        } else if (deviceItem.is_online != 1) {
            TgToast.show(AppContextHolder.getAppContext(), R.string.tips_device_offline);
        } else {
            DeviceIntentHelper.openDeviceUpdate(getActivity(), deviceItem);
        }
    }

    /**
     * Reloads the list from the first page when the hosting activity restarts.
     */
    public void onActivityRestart() {
        TgLogger.infoWithProcess(LOG_TAG, "onActivityRestart: ");
        loadDevices();
    }

    /**
     * After the base refresh, a non-empty list shows the message button and retries any pending
     * notification uuid; an empty list re-reads the stored list mode and updates the add buttons
     * to match it.
     */
    @Override public void onDevicesLoaded() {
        super.onDevicesLoaded();
        if (deviceItems.size() > 0) {
            btnMessage.setVisibility(View.VISIBLE);
            openPendingNotification();
        } else {
            isListMode = PreferenceUtils.getBoolean(getActivity(), "pre_device_list_show");
            updateAddButtons(isListMode);
        }
    }

    /**
     * Back first closes an open drawer and only finishes the activity when the drawer is already
     * closed; returning true marks the press as handled in both cases.
     */
    @Override public boolean handleBackPressed() {
        trackEvent("account_menu");
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            getActivity().finish();
        }
        return true;
    }

    /**
     * Asks before closing SIM authorization for the given device; cancel does nothing and confirm
     * calls closeSimAuth.
     */
    private void showCloseSimAuthDialog(long id) {
        CustomDialog dialog = new CustomDialog(getActivity()).useCustomLayout();
        dialog.setMessage(R.string.sim_auth_alert_close);
        dialog.setPositiveButton(R.string.sim_auth_alert_close_sure, view -> {
            closeSimAuth(id, view);
        });
        dialog.setNegativeButton(R.string.cancel, DeviceListFragment::onCancelClick);
        dialog.show();
    }

    private static void onCancelClick(View view) {

    }

    /**
     * Sends the device id to the auth-close endpoint and reloads the list from the first page when
     * data comes back; the clicked view is not used.
     */
    private void closeSimAuth(long id, View view) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", String.valueOf(id));
        BizApiProvider.getApi().getAuthCloseTips(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<AuthCloseBean>() {
            @Override protected void onData(AuthCloseBean authCloseBean) {
                DeviceListFragment.this.loadDevices();
            }
        });
    }

    @Override
    protected void resetFilter() {
        // Null-checked because pageLoader only exists after initPagination has run.
        if (pageLoader != null) {
            pageLoader.setSwipeEnabled(true);
        }
    }

    /**
     * Handles extras from launch arguments or a new intent: push payloads are forwarded first,
     * then the notification uuid is kept for openPendingNotification, and a positive
     * ext_add_device_succeed_ID opens the 4G service reminder for the newly added device with its
     * type and uuid.
     */
    public void handleIntentData(Intent data) {
        TgLogger.infoWithProcess(LOG_TAG, "getIntentData: intent = " + data);
        if (data != null) {
            TgLogger.infoWithProcess(LOG_TAG, "getIntentData: intent.getExtra = " + data.getExtras());
        }
        handlePushFromIntent(data);

        // Replaced on every call, so an intent without this extra also drops any uuid that was
        // still waiting to be opened.
        notificationUuid = data.getStringExtra(EXT_NOTIFICATION_UUID);
        TgLogger.infoWithProcess(LOG_TAG, "onCreate notificationUUID " + notificationUuid);

        long addNewDeviceId = data.getLongExtra("ext_add_device_succeed_ID", 0);
        TgLogger.infoWithProcess(LOG_TAG, "onCreate addNewDeviceId " + addNewDeviceId);
        if (addNewDeviceId > 0) {
            String deviceType = data.getStringExtra("device_type");
            String deviceUuid = data.getStringExtra("device_uuid");
            openBuy4GReminder(addNewDeviceId, deviceType, deviceUuid);
        }
    }

    private void openBuy4GReminder(long addNewDeviceId, String deviceType, String deviceUuid) {
        Buy4GServiceReminderActivity.start(getActivity(), addNewDeviceId, deviceType, deviceUuid);
    }

    /**
     * 分页加载
     */
    private void initPagination() {
        // RecyclerViewOnScroll forwards scroll events to pageLoader, whose refresh callback loads
        // the next page.
        pageLoader = new SwipeRefreshController(recyclerView, swipeRefresh);
        recyclerView.addOnScrollListener(new RecyclerViewOnScroll(pageLoader));
        pageLoader.setRefreshListener(() -> {
            loadNextPage();
        });
    }

    /**
     * Advances pageIndex before querying; if the request fails, queryDevicePage steps it back
     * again.
     */
    private void loadNextPage() {
        pageIndex++;
        queryDevicePage();
    }

    /* 获取推送数据 */
    private void handlePushFromIntent(Intent intent) {
        // Reset first, so fromNotification is true only when this intent carried a usable push.
        fromNotification = false;
        if (intent != null) {
            TgLogger.infoWithProcess(LOG_TAG, "getHmsData: intent = " + intent);
            Bundle bundle = intent.getExtras();
            TgLogger.infoWithProcess(LOG_TAG, "getHmsData: bundle = " + bundle);
            if (bundle != null) {
                Set<String> keys    = bundle.keySet();
                JSONObject  extMap  = new JSONObject();
                Iterator<String> it = keys.iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    TgLogger.infoWithProcess(LOG_TAG, "getHmsData: found bundle key = " + key);
                    Object object = bundle.get(key);
                    extMap.put(key, object);
                }
                //兼容 华为之外的推送 data格式
                String messageTypeFromGoogle = extMap.getString("message_type_google");
                if (!TextUtils.isEmpty(messageTypeFromGoogle)) {
                    extMap.put("message_type", messageTypeFromGoogle);
                }

                // The map is serialized and parsed again so fastjson can bind the loose extras
                // onto the bean's fields.
                String jsonStrForPush = JSON.toJSONString(extMap);
                TgLogger.infoWithProcess(LOG_TAG, "getHmsData: extraMap = " + jsonStrForPush);
                PushEventBean eventBean = JSON.parseObject(jsonStrForPush, PushEventBean.class);
                TgLogger.infoWithProcess(LOG_TAG, "getHmsData: eventBean = " + eventBean);
                if (eventBean != null && !TextUtils.isEmpty(eventBean.message_type)) {
                    DeviceItem deviceItem = null;
                    for (DeviceItem item : deviceItems) {
                        if (TextUtils.equals(item.uuid, eventBean.uuid)) {
                            deviceItem = item;
                            break;
                        }
                    }
                    TgLogger.infoWithProcess(LOG_TAG, "getHmsData: deviceItem = " + deviceItem);
                    fromNotification = true;
                    BrirolinMessageReceiver.openNotificationActivity(getActivity(), eventBean, deviceItem, true, jsonStrForPush);
                } else {
                    TgLogger.infoWithProcess(LOG_TAG, "getHmsData: PushEventBean is empty !");
                }
            }
        }
    }

    /**
     * The toolbar is shown only when a work-order link exists and FeatureSwitch is enabled; in
     * every other case it is hidden and no request is made. When shown, both click paths on the
     * info view open the work-order page, and the unread count is fetched and written into that
     * view.
     */
    private void loadCustomerToolbar() {
        String workOrderUrl = GlobalConfigHelper.getInstance().getWorkOrderLink();
        RelativeLayout relativeLayout = findView(R.id.rl_customer_toolbar);
        if (StringUtils.isEmpty(workOrderUrl)) {
            if (relativeLayout != null) {
                relativeLayout.setVisibility(View.GONE);
            }
            return;
        }
        if (FeatureSwitch.isEnabled()) {
            if (relativeLayout != null) {
                relativeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (relativeLayout != null) {
                relativeLayout.setVisibility(View.GONE);
            }
            return;
        }
        View.OnClickListener onClickListener = this::onWorkOrderClick;
        CustomInfoView customInfoView = findView(R.id.custom_info_view);
        if (customInfoView != null) {
            customInfoView.setOnClickListener(onClickListener);
            customInfoView.setListener(onClickListener);
        }
        HashMap<String, String> params = new HashMap<>();
        BizApiProvider.getApi().getUnreadWorkOrderCount(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<WorkOrderBean>() {
            @Override
            protected void onData(WorkOrderBean workOrderBean) {
                if (workOrderBean != null) {
                    CustomInfoView customInfoView = findView(R.id.custom_info_view);
                    if (customInfoView != null) {
                        customInfoView.setCustomText(workOrderBean.count);
                    }
                }
            }
        });
    }

    /**
     * Uploads logs silently under a fixed tag, then opens the work-order link as read at click
     * time, not the one seen when the toolbar was drawn.
     */
    private void onWorkOrderClick(View view) {
        AppLogUploader.getInstance().uploadSilently("home-top-work-order");
        CloudServiceLauncher.launchWebPage(getActivity(), new Intent(), GlobalConfigHelper.getInstance().getWorkOrderLink(), "", 0);
    }

    /**
     * Runs only when the alert view exists. A non-empty notice makes the view visible with that
     * text, while an empty reply or any error hides it. Every callback first returns when
     * getActivity is null, and the view changes are posted to alertView so they run through its
     * own message queue.
     */
    private void loadUrgencyNotice() {
        if (alertView != null) {
            HashMap<String, String> params = new HashMap<>();
            BizApiProvider.getApi().getUrgencyNotice(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<UrgencyNoticeBean>() {
                @Override protected void onData(UrgencyNoticeBean response) {
                    //内存氾滥 页面销毁, getActivity 返回 null
                    if (getActivity() == null) {
                        return;
                    }
                    if (response != null && !TextUtils.isEmpty(response.getUrgency_notice())) {
                        alertView.post(() -> {
                            showNotice(response);
                        });
                    } else {
                        alertView.post(this::hideNoticeOnEmpty);
                    }
                }

                private void hideNoticeOnEmpty() {
                    alertView.setVisibility(View.GONE);
                }

                private void showNotice(UrgencyNoticeBean response) {
                    //内存氾滥 页面销毁, getActivity 返回 null
                    if (getActivity() == null) {
                        return;
                    }
                    alertView.setVisibility(View.VISIBLE);
                    alertView.setAlertText(response.getUrgency_notice());
                }

                @Override
                protected void showErrorCode(int errorCode, String errorInfo) {
                    super.showErrorCode(errorCode, errorInfo);
                    //内存氾滥 页面销毁, getActivity 返回 null
                    if (getActivity() == null) {
                        return;
                    }
                    alertView.post(this::hideNoticeOnError);
                }

                @Override
                protected void showError(String content) {
                    super.showError(content);
                    //内存氾滥 页面销毁, getActivity 返回 null
                    if (getActivity() == null) {
                        return;
                    }
                    alertView.post(this::hideNoticeOnOtherError);
                }

                private void hideNoticeOnOtherError() {
                    alertView.setVisibility(View.GONE);
                }

                private void hideNoticeOnError() {
                    alertView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Called both after a list load and on resume, so the pending uuid is opened as soon as both
     * the uuid and a matching device exist; the first match is opened with type 1 and the uuid is
     * cleared so it is not opened twice.
     */
    private void openPendingNotification() {
        if (deviceItems.size() > 0 && !TextUtils.isEmpty(notificationUuid)) {
            for (DeviceItem item : deviceItems) {
                if (TextUtils.equals(item.uuid, notificationUuid)) {
                    openDeviceItem(item, 1);
                    notificationUuid = "";
                    break;
                }
            }
        }
    }

    /**
     * Reports home-key closes to homeKeyListener between onResume and onStop.
     */
    private final SystemDialogReceiverHelper screenWatcher = new SystemDialogReceiverHelper();
    /**
     * Preference flag written once the notification-permission dialog has been shown, so
     * checkNotificationPermission does not show it again.
     */
    public static final String PREF_TG_NOTIFICATION                    = "tg_notification";

    /**
     * True while the notification dialog is up; checkPendingOrTips then holds back the door
     * permission dialog, which onNotificationDialogDismiss shows afterwards.
     */
    private boolean notificationDialogShowing = false;

    /**
     * Set when the door permission dialog is shown and not cleared in this class, so that dialog
     * appears at most once per fragment instance.
     */
    private boolean doorPermissionDialogShowing = false;

    /**
     * True when the current intent carried a push; onResume then skips the door-lock new-call
     * check.
     */
    private boolean fromNotification = false;

    /**
     * Does nothing for a finishing or destroyed activity, when the floating-window permission is
     * already held, or once the dialog has been shown. Any previous bottom dialog is dismissed
     * first. Texts are passed as positive then negative, and buildBottomDialog puts the listener
     * on the negative slot, so the allow button opens the bell or tumble settings while the later
     * button has no listener.
     */
    private void showDoorPermissionDialog(Activity activity, boolean hasBellDevice) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (PermissionHelper.hasFloatingPermission(activity)) {
            return;
        }

        if (doorPermissionDialogShowing) {
            return;
        }
        doorPermissionDialogShowing = true;
        dialog = buildBottomDialog(activity, ResourceUtil.getString(R.string.door_permission_request_setting_page_tip),
                ResourceUtil.getString(R.string.set_device_name_later),
                ResourceUtil.getString(R.string.permission_request_allow), view -> onDoorPermissionSetting(hasBellDevice, view));
    }

    private void onDoorPermissionSetting(boolean hasBellDevice, View view) {
        openSettings(hasBellDevice);
    }

    /**
     * Opens call settings for bellDevice or tumble settings for tumbleDevice; both fields are
     * filled while onDevicesLoaded scans the list.
     */
    private void openSettings(boolean hasBellDevice) {
        Intent intent = new Intent();
        if (hasBellDevice) {
            intent.setClass(getActivity(), DeviceCallSettingsActivity.class);
            intent.putExtra("ext_device_info", bellDevice);
        } else {
            intent.setClass(getActivity(), DeviceTumbleSettingsActivity.class);
            intent.putExtra("ext_device_info", tumbleDevice);
        }
        startActivity(intent);
    }

    /**
     * With the permission missing and the dialog never shown, it shows an explanation dialog and
     * stores the shown flag asynchronously; with the permission already granted it goes straight
     * to requestNotificationPermission. A missing permission with the flag already stored does
     * nothing.
     */
    private void checkNotificationPermission() {
        if (getActivity() == null) {
            return;
        }
        boolean granted = XXPermissions.isGranted(getActivity(), "android.permission.NOTIFICATION_SERVICE");
        if (!granted) {
            boolean hasNotification = PreferenceUtils.getBoolean(getActivity(), PREF_TG_NOTIFICATION, false);
            if (!hasNotification) {
                CustomDialog customDialog = new CustomDialog(getActivity()).useCustomLayout();
                customDialog.setTitle(R.string.notification_tilte)
                        .setMessage(R.string.notification_content)
                        .setPositiveButton(R.string.notification_set, this::onNotificationSettingsClick)
                        .setNegativeButton(R.string.cancel, null);
                customDialog.setOnDismissListener(this::onNotificationDialogDismiss);
                customDialog.show();
                // Set after show, so checkPendingOrTips defers the door permission dialog until
                // onNotificationDialogDismiss.
                notificationDialogShowing = true;
                PreferenceUtils.putBooleanAsync(getActivity(), PREF_TG_NOTIFICATION, true);
            }
        } else {
            requestNotificationPermission();
        }
    }

    /**
     * Checks for an app upgrade and then requests the notification permission, whose grant
     * callback checks for an upgrade again.
     */
    private void onNotificationSettingsClick(View view) {
        UpgradeManager.checkUpgrade(getActivity());
        requestNotificationPermission();
    }

    /**
     * Clearing the flag and then posting the door permission dialog chains the two dialogs so they
     * do not stack; only the bell case is chained here, and only while the activity is still
     * alive.
     */
    private void onNotificationDialogDismiss(DialogInterface dialog) {
        notificationDialogShowing = false;
        if (hasBellDevice) {
            if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
                postDoorPermissionDialog(getActivity(), true);
            }
        }
    }

    /**
     * The cancel button does nothing; the settings button opens call settings for bellDevice.
     */
    private void showMissedDialog(Activity activity) {
        dialog = buildMissedNotificationDialog(activity, view -> {
            onEmptyClick(view);
        }, view -> {openCallSettings(view);});
    }

    private static void onEmptyClick(View view) {
    }

    private void openCallSettings(View view) {
        Intent intent = new Intent(getActivity(), DeviceCallSettingsActivity.class);
        intent.putExtra("ext_device_info", bellDevice);
        startActivity(intent);
    }

    /**
     * With a bell or tumble device present, the door permission dialog is posted unless the
     * notification dialog is still showing, in which case only the missed-call check runs and the
     * dismiss handler posts the bell dialog later. Without such devices only the missed-call check
     * runs.
     */
    private void checkPendingOrTips() {
        if (hasBellDevice || hasTumbleDevice) {
            if (notificationDialogShowing) {
                checkMissedNotifications();
            } else {
                postDoorPermissionDialog(getActivity(), hasBellDevice);
            }
        } else {
            checkMissedNotifications();
        }
    }

    /**
     * Builds and shows a non-cancelable dialog from the bottom-sheet layout; the click listener
     * goes on the negative button and the positive button gets none. Returns null for a null
     * context.
     */
    private static CustomDialog buildBottomDialog(Context context, String message, String positiveBtnText, String negativeBtnText, View.OnClickListener listener) {
        if (context != null) {
            CustomDialog dialog = new CustomDialog(context).createDialog(R.layout.dialog_custom_device_list_bottom, true);
            dialog.setCancelable(false);
            dialog.setPositiveButton(positiveBtnText, null).setMessage(message).setNegativeButton(negativeBtnText, listener);
            dialog.show();
            return dialog;
        }
        return null;
    }

    /**
     * Builds and shows a non-cancelable dialog; the positive slot carries the cancel text and
     * listener and the negative slot carries the settings text and listener. Returns null for a
     * null context.
     */
    private static CustomDialog buildMissedNotificationDialog(Context context, View.OnClickListener cancelListener, View.OnClickListener settingsListener) {
        if (context != null) {
            String message = ResourceUtil.getString(R.string.door_lock_permission_request_setting_notification_missed);
            String cancelText = ResourceUtil.getString(R.string.dialog_cancel);
            String settingsText = ResourceUtil.getString(R.string.permission_request_go_settings_2);
            CustomDialog dialog = new CustomDialog(context).createDialog(R.layout.dialog_custom_device_list_notification_missed, true);
            dialog.setCancelable(false);

            dialog.setMessage(message)
                    .setPositiveButton(cancelText, cancelListener)
                    .setNegativeButton(settingsText, settingsListener);
            dialog.show();
            return dialog;
        }
        return null;
    }

    /**
     * Copies the work-order fields onto the first device with this uuid and saves them through
     * DeviceTypeStorage; an unknown uuid changes nothing.
     */
    private void updateWorkOrder(String uuid, WorkOrderBean workOrderBean) {
        for (DeviceItem deviceItem : deviceItems) {
            if (!StringUtils.equalsSafe(uuid, deviceItem.uuid)) {
                continue;
            }
            deviceItem.orderUrl = workOrderBean.url;
            deviceItem.orderId = workOrderBean.id;
            deviceItem.unReadCount = workOrderBean.count;
            deviceItem.showUnRead = workOrderBean.enabled;
            DeviceTypeStorage.saveCustomerInfo(getActivity(), deviceItem);
            break;
        }
    }

    /**
     * The server time, in seconds, is turned into seconds remaining from now and floored at zero:
     * time 1000 with now 400 gives a callTime of 600, while time 300 gives -100, stored as 0.
     */
    private void updateCallTime(String uuid, long time) {
        for (DeviceItem deviceItem : deviceItems) {
            if (!StringUtils.equalsSafe(uuid, deviceItem.uuid)) {
                continue;
            }
            long curTime = System.currentTimeMillis()/1000;
            deviceItem.callTime = time - curTime;
            TgLogger.debugLegacy("curTime = " + curTime + ", time = " + time + ", callTime =" + deviceItem.callTime);
            if (deviceItem.callTime < 0) {
                deviceItem.callTime = 0;
            }
            break;
        }
    }

    /**
     * Sets suportWechat to true when the support list for this uuid contains the expected entry;
     * it never sets the flag back to false, so a device keeps an earlier true.
     */
    private void updateWechatSupport(String uuid, List<String> support) {
        for (DeviceItem deviceItem : deviceItems) {
            if (!StringUtils.equalsSafe(uuid, deviceItem.uuid)) {
                continue;
            }
            if (support != null && support.size() > 0) {
                for (String supportItem : support) {
                    if (StringUtils.equalsSafe(supportItem, "wechat")) {
                        deviceItem.suportWechat = true;
                        break;
                    }
                }
            }
            break;
        }
    }

    /**
     * Only a change in qoe, low_battery or charging is copied and persisted, as
     * qoe_charging_low_battery under a per-uuid key: qoe 80, charging 1 and low_battery 0 are
     * stored as 80_1_0, which onDevicesLoaded splits back into three numbers on the next load.
     * Nothing here refreshes the adapter.
     */
    private void updateBattery(String uuid, BatteryBean batteryBean) {
        for (DeviceItem deviceItem : deviceItems) {
            if (!StringUtils.equalsSafe(uuid, deviceItem.uuid)) {
                continue;
            }
            if (deviceItem.qoe != batteryBean.qoe || deviceItem.low_battery != batteryBean.low_battery || batteryBean.charging != deviceItem.charging) {
                deviceItem.qoe = batteryBean.qoe;
                deviceItem.charging = batteryBean.charging;
                deviceItem.low_battery = batteryBean.low_battery;
                String dataValue = deviceItem.qoe + "_" + deviceItem.charging + "_" + deviceItem.low_battery;
                PreferenceUtils.putStringAsync(getContext(), "device_battery_uuid_" + deviceItem.uuid, dataValue);

                /* 电池数据 */
                TgLogger.debug("BatteryInfo", "=== item.uuid === " + deviceItem.uuid);
                TgLogger.debugLegacy("item.qoe = " + deviceItem.qoe);
                TgLogger.debugLegacy("item.charging = " + deviceItem.charging);
                TgLogger.debugLegacy("item.low_battery = " + deviceItem.low_battery);
            }
            break;
        }
    }

    /**
     * Runs the permission and missed-call dialogs and then the lock-password tips; reached only
     * when no startup popup is shown.
     */
    private void showPendingTips() {
        TgLogger.debug("showDialogTips", "showDialogTips");

        checkPendingOrTips();
        showShareTips();
    }

    /**
     * Sends every uuid, comma-joined, as the uuids parameter and applies each returned support
     * list; a non-null reply ends with onDevicesLoaded() to redraw, a null one does nothing.
     */
    private void queryWechatSupport(List<String> uuidArray) {
        HashMap<String, String> params = new HashMap<>();
        String uuids = com.brirolin.base.toolkit.StringUtils.joinStrings(uuidArray, ",");
        params.put("uuids", uuids);
        BizApiProvider.getApi().checkThirdPartyPushBindable(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<HashMap<String, List<String>>>() {
            @Override protected void onData(HashMap<String, List<String>> wechatSupportList) {
                if (wechatSupportList != null) {
                    for (Map.Entry<String, List<String>> entry : wechatSupportList.entrySet()) {
                        if (entry != null) {
                            String uuid = entry.getKey();
                            List<String> wechatSupport = entry.getValue();
                            updateWechatSupport(uuid, wechatSupport);
                        }
                    }
                    DeviceListFragment.this.onDevicesLoaded();
                }
            }
        });
    }

    /**
     * Skipped for a null or empty list. Each returned uuid gets its remaining call time, and the
     * whole adapter range is rebound afterwards; errors are only logged.
     */
    private void queryCallTimes(List<String> uuidArray) {
        if (uuidArray != null && uuidArray.size() > 0) {
            HashMap<String, String> params = new HashMap<>();
            String uuids = com.brirolin.base.toolkit.StringUtils.joinStrings(uuidArray, ",");
            params.put("uuid", uuids);
            BizApiProvider.getApi().getDeviceLiveTime(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<HashMap<String, Long>>() {
                @Override protected void onData(HashMap<String, Long> callTimes) {
                    if (callTimes != null) {
                        for (Map.Entry<String, Long> entry : callTimes.entrySet()) {
                            if (entry != null) {
                                String uuid = entry.getKey();
                                // Unboxing the Long requires a non-null value for every key in the
                                // reply.
                                long time = entry.getValue();
                                TgLogger.infoWithProcess(LOG_TAG, "[query][uuid] " + uuid);
                                TgLogger.infoWithProcess(LOG_TAG, "[query][time] " + time);
                                updateCallTime(uuid, time);
                            }
                        }
                        DeviceListFragment.this.adapter.notifyItemRangeChanged(0, deviceItems.size(), false);
                    }
                }

                @Override
                protected void showErrorCode(int errorCode, String errorInfo) {
                    String errorMessage = "errorCode = " + errorCode + " , errorInfo = " + errorInfo;
                    TgLogger.infoWithProcess(LOG_TAG, "[query][onResponseError] " + errorMessage);

                }

                @Override
                protected void showError(String content) {
                    TgLogger.infoWithProcess(LOG_TAG, "[query][onOtherError] " + content);
                }
            });
        }
    }

    /**
     * Unlike the call-time and battery queries, this one also runs for an empty uuid list. Each
     * returned bean updates its device, and a non-null reply ends with onDevicesLoaded() to
     * redraw.
     */
    private void queryWorkOrders(List<String> uuidArray) {
        HashMap<String, String> params = new HashMap<>();
        String uuids = com.brirolin.base.toolkit.StringUtils.joinStrings(uuidArray, ",");
        params.put("uuid", uuids);
        BizApiProvider.getApi().getDeviceWorkOrders(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<HashMap<String, WorkOrderBean>>() {
            @Override protected void onData(HashMap<String, WorkOrderBean> response) {
                if (response != null) {
                    for (Map.Entry<String, WorkOrderBean> entry : response.entrySet()) {
                        if (entry != null) {
                            String uuid = entry.getKey();
                            WorkOrderBean workOrderBean = entry.getValue();
                            updateWorkOrder(uuid, workOrderBean);
                            TgLogger.debug("CustomerService", "workOrderBean.uuid = " + uuid + ", workOrderBean.id = " + workOrderBean.id);
                        }
                    }

                    DeviceListFragment.this.onDevicesLoaded();
                }
            }
        });
    }

    /**
     * Asks for battery levels of the battery and solar devices collected in onDevicesLoaded; an
     * empty list sends no request.
     */
    private void queryBatteryInfo(List<String> uuidArray) {
        if (uuidArray.size() > 0) {
            HashMap<String, String> params = new HashMap<>();
            String uuids = com.brirolin.base.toolkit.StringUtils.joinStrings(uuidArray, ",");
            params.put("uuid", uuids);
            BizApiProvider.getApi().getDeviceBatteryLevels(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<HashMap<String, BatteryBean>>() {
                @Override protected void onData(HashMap<String, BatteryBean> content) {
                    TgLogger.debugLegacy("content = " + content);
                    if (content != null) {
                        for (Map.Entry<String, BatteryBean> entry : content.entrySet()) {
                            if (entry != null) {
                                String uuid = entry.getKey();
                                BatteryBean batteryBean = entry.getValue();
                                updateBattery(uuid, batteryBean);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Needs the activity and the device that the dialog's settings button will open, which is
     * bellDevice when hasBellDevice is set and tumbleDevice otherwise; a missing one of them
     * returns. The dialog itself is built on the UI thread.
     */
    private void postDoorPermissionDialog(Activity activity, boolean hasBellDevice) {
        if (hasBellDevice) {
            if (activity == null || bellDevice == null) {
                return;
            }
        } else {
            if (activity == null || tumbleDevice == null) {
                return;
            }
        }
        activity.runOnUiThread(() -> showDoorPermissionDialog(activity, hasBellDevice));
    }

    /**
     * Runs at most once per calendar day: today's date is compared with the stored one and stored
     * before querying. Any missed message between midnight and now makes the missed-call dialog
     * show on the UI thread.
     */
    private void checkMissedNotifications() {
        String lastCheckDate = PreferenceUtils.getString(getContext(), "SETTINGS_notification_missed_updated_at");
        String today = TimeUtils.getTodayDate();
        if (TextUtils.equals(lastCheckDate, today)) {
            return;
        }
        // 记录今天检查
        PreferenceUtils.putStringAsync(getContext(), "SETTINGS_notification_missed_updated_at", today);
        String nowStartTime = TimeUtils.getTodayDate();
        long start_in_millis = TimeUtils.parseDateTimeMillis(nowStartTime + " 00:00:00");
        long start_in_seconds = start_in_millis / 1000;
        long end_in_seconds = System.currentTimeMillis() / 1000;
        HashMap params = new HashMap<>();
        // The first page, with a limit of 30. The time window runs from midnight today to now, in
        // seconds.
        int page = 1;
        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(MESSAGE_PAGE_LIMIT));
        params.put("start_timestamp", String.valueOf(start_in_seconds));
        params.put("end_timestamp", String.valueOf(end_in_seconds));
        // The string map is turned into a JSON object so message_type can be added as a list
        // instead of a string.
        JSONObject paramObj = JSON.parseObject(JSON.toJSONString(params));
        String[] types = {"missed"};
        ArrayList<String> matchClasses = new ArrayList(Arrays.asList(types));
        paramObj.put("message_type", matchClasses);
        BizApiProvider.getApi().queryAlarmMessages(paramObj).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<MessageDataBean>() {
            @Override protected void onFinish() {

            }

            @Override protected void onData(MessageDataBean messageData) {
                if (messageData != null) {
                    List<MessageDataBean.ItemsBean> items = messageData.getItems();
                    if (items != null && items.size() > 0) {
                        ThreadUtils.runOnUiThread(this::showMissedDialogInner);
                    }
                }
            }

            private void showMissedDialogInner() {
                showMissedDialog(getActivity());
            }
        });
    }

    /* For device item status change */
    public static final String ACTION_UPDATE_LIST = "action_update_list";

    /**
     * Recomputed on every list load: the flags tell whether any bell or tumble device exists, and
     * the device fields hold the last such device in list order.
     */
    private boolean            hasBellDevice    = false;
    private boolean            hasTumbleDevice  = false;
    /**
     * Set after the first non-empty load; onResume only relaunches the socket service once it is
     * true.
     */
    private boolean            listLoaded       = false;
    private DeviceItem         bellDevice       = null;
    private DeviceItem         tumbleDevice     = null;

    /**
     * Bound to screenWatcher in onResume; a home-key press drops all camera connections.
     */
    private final SystemDialogReceiver.OnCloseListener homeKeyListener = DeviceListFragment::onHomeKeyDown;

    /**
     * Handles one page reply. The first page replaces the list and later pages append, then the
     * whole accumulated list is stored, scanned and enriched, not just the new page. After the
     * scan the socket service is launched, with foreground use only when a bell device exists, and
     * the follow-up queries are sent with the collected uuids. Both empty and non-empty replies
     * end with a redraw and a share-status refresh.
     */
    private void onDevicesLoaded(List<DeviceItem> items) {
        if (getActivity() == null) {
            return;
        }
        BizWiFiUtil.stopScan();
        // Comparing with FIRST_PAGE decides replace versus append: page 1 clears the old items,
        // page 2 and later add to them.
        if (DeviceListFragment.FIRST_PAGE == pageIndex) {
            deviceItems.clear();
        }
        if (items != null && items.size() > 0) {
            TgLogger.infoWithProcess(LOG_TAG, "items.size() =  " + items.size());
            // With 100 devices in all, page 1 returns 100 and paging stays on, then page 2 returns
            // none and the else branch turns paging off.
            if (items.size() < DeviceListFragment.DEVICE_LIST_PAGE_SIZE) {
                pageLoader.setSwipeEnabled(false);
            }
            deviceItems.addAll(items);
            DoorLockLaunchHelper.saveDeviceList(getActivity(), deviceItems);

            DoorLockLaunchHelper.saveTumbleDeviceUuids(getActivity(), deviceItems);
            DeviceTypeStorage.saveAllDevice(getActivity(), deviceItems);

            /* 初始重置 */
            hasBellDevice   = false;
            hasTumbleDevice = false;
            bellDevice      = null;
            tumbleDevice    = null;

            List<String> uuidsArray = new ArrayList<>();
            List<String> callTimeUuidArray = new ArrayList<>();
            List<String> batteryUuid = new ArrayList<>();

            // The bell and tumble fields were reset just above, so a device removed since the last
            // load no longer counts; the scan then rebuilds them over every item in the list.
            for (DeviceItem deviceItem : deviceItems) {
                uuidsArray.add(deviceItem.uuid);
                final String key = "device_battery_uuid_" + deviceItem.uuid;
                String batteryInfo =  PreferenceUtils.getString(getContext(), key);
                // Cached battery values are applied before the battery query answers, so the list
                // shows the last known state at once; a cached value that does not split into
                // exactly three parts is ignored.
                if (!StringUtils.isEmpty(batteryInfo)) {
                    String[] batteryInfos = batteryInfo.split("_");
                    if (batteryInfos.length == 3) {
                        deviceItem.qoe = Integer.parseInt(batteryInfos[0]);
                        deviceItem.charging = Integer.parseInt(batteryInfos[1]);
                        deviceItem.low_battery = Integer.parseInt(batteryInfos[2]);
                    }
                }

                TgLogger.infoWithProcess(LOG_TAG, "deviceItem.device_type "
                        + deviceItem.device_type
                        + " devicename = " + deviceItem.name
                        + ", preconnect = " + deviceItem.getPreconnect()
                        + ", uuid = " + deviceItem.uuid);
                TgLogger.infoWithProcess(LOG_TAG, "deviceItem.attrs =  " + deviceItem.attrs);
                TgLogger.infoWithProcess(LOG_TAG, "deviceItem.timezone =  " + deviceItem.timezone);
                TgLogger.infoWithProcess(LOG_TAG, "deviceItem.isShare =  " + deviceItem.isShare());
                TgLogger.infoWithProcess(LOG_TAG, "deviceItem.abilities =  " + deviceItem.abilities + ", deviceItem.ai_abilities = " + deviceItem.deviceBasicResp.getAiAbilities());
                TgLogger.infoWithProcess(LOG_TAG, "deviceItem.is_online =  " + deviceItem.is_online);
                TgLogger.infoWithProcess(LOG_TAG, "deviceItem.image_path =  " + deviceItem.image_path);
                DeviceTypeStorage.saveDevice(getActivity(), deviceItem);
                DeviceTypeStorage.saveDeviceRotation(getActivity(), deviceItem, DeviceHelper.getDeviceRotation(deviceItem));

                /* 是否可呼叫 */
                if (isCallCapable(deviceItem)) {
                    // Call-capable devices refresh their call message switch and become
                    // bellDevice, so the last one in the list wins.
                    DeviceCallSwitch.create(deviceItem.uuid)
                            .updateCallMessageSwitchStatus(getActivity());
                    hasBellDevice = true;
                    bellDevice    = deviceItem;
                }

                if (DeviceHelper.supportsTumble(deviceItem)) {
                    hasTumbleDevice = true;
                    tumbleDevice    = deviceItem;
                }

                /* 拉取密码 */
                if (DeviceHelper.isLockBell(deviceItem) || DeviceHelper.isCarDevice(deviceItem)) {
                    // Lock bells and car devices need their password; fetchDevicePassword opens
                    // the lock bell camera connection once it arrives.
                    fetchDevicePassword(deviceItem);
                }

                // Lock bells connect later in fetchDevicePassword, and lamps get no camera
                // connection here.
                if (!DeviceHelper.isLockBell(deviceItem) && !DeviceHelper.isLampDevice(deviceItem)) {
                    /* 建立 P2P 连接 */
                    DeviceHelper.obtainCamera(deviceItem, deviceItem.isPreconnect());
                }

                /* 加载最新的消息 */
                if (isDoorBellLike(deviceItem)) {
                    // Door-bell-like devices load their newest messages for the card and trigger
                    // the date-guarded missed-call check.
                    loadDeviceMessages(deviceItem, false);
                    checkMissedNotifications();
                }

                /* 判断铃铛设备 能耗设备 */
                if (DeviceHelper.isBatteryNonLock(deviceItem) || DeviceHelper.isSolarDevice(deviceItem)) {
                    batteryUuid.add(deviceItem.uuid);
                }

                /* 查询可呼叫次数 */
                if (DeviceHelper.isPassiveLockBell(deviceItem) || DeviceHelper.isPassiveDoorBell(deviceItem)) {
                    callTimeUuidArray.add(deviceItem.uuid);
                }
            }
            /* 标记 */
            listLoaded = true;
            TgLogger.infoWithProcess("_PersistentConnection_DeviceListFragmentTAG", "[on-device-list-got]]:  hasBellDevice = " + hasBellDevice);
            // Foreground use of the socket service is turned on only when at least one
            // call-capable device was found.
            SocketIoLauncher.setUseForeground(getActivity(), hasBellDevice);

            /* 建立 socketIo */
            int userId = PreferenceUtils.getInt(getActivity(), "pre_user_id");
            String title = getSafeResources().getString(R.string.app_is_under_stand_by);
            String content = getSafeResources().getString(R.string.app_is_under_stand_by_sub_title);
            SocketIoLauncher.launchService(getActivity(), userId, R.mipmap.ic_launcher_round, title, content);

            /* 查询工单数据 */
            queryWorkOrders(uuidsArray);

            /* 查询可呼叫次数 */
            queryCallTimes(callTimeUuidArray);

            /* 判断wechat呼叫 */
            queryWechatSupport(uuidsArray);

            /* 查询门铃电量信息 */
            queryBatteryInfo(batteryUuid);
        } else {
            // An empty or null page switches paging off. Only an empty first page clears the
            // stored devices.
            pageLoader.setSwipeEnabled(false);
            // Only an empty first page clears the stored devices; an empty later page keeps what
            // earlier pages saved.
            if (DeviceListFragment.FIRST_PAGE == pageIndex) {
                DeviceTypeStorage.clearAllDevice(getActivity());
            }
        }
        onDevicesLoaded();

        refreshShareStatus();
    }

    /**
     * True for lock bells, lamps and door bells; onDevicesLoaded refreshes the call message switch
     * for these and keeps the last one as bellDevice.
     */
    public boolean isCallCapable(DeviceItem deviceItem) {
        // Passive lock bell
        if (DeviceHelper.isLockBell(deviceItem)) {
            return true;
        }

        if (DeviceHelper.isLampDevice(deviceItem)) {
            return true;
        }

        // Passive door bell
        if (DeviceHelper.isDoorBell(deviceItem)) {
            return true;
        }

        return false;
    }

    private void scheduleTip(@NonNull DeviceItem deviceItem) {
        // 密码存在，无需指引
        if (DeviceHelper.hasDoorlockPassword(deviceItem)) {
            // Devices that already have a door-lock password need no prompt.
            return;
        }

        // The prompt is posted 500 ms later on the UI thread.
        ThreadUtils.runOnUiThreadDelayed(() -> requestLockPassword(deviceItem), 500);
    }

    /**
     * True only while the hosting activity exists and is neither finishing nor destroyed; used
     * before and after the async share check.
     */
    private boolean isActivityAlive() {
        return getActivity() != null
                && getActivity() != null
                && !getActivity().isFinishing()
                && !getActivity().isDestroyed();
    }

    private void requestLockPassword(DeviceItem deviceItem) {
        // 已经提示过一次，下次没有密码不再提示
        if (GlobalConfigHelper.getInstance().getDebugFlag()) {
            // The global debug flag acts as a shown-once marker: it is set before the dialog, so
            // later calls, and showShareTips, skip the prompt while it holds.
            return;
        }

        GlobalConfigHelper.getInstance().setDebugFlag(true);
        showNoLockPasswordDialog(deviceItem);
    }

    /**
     * Cancel does nothing; the settings button opens DeviceSettingsActivity for this device.
     */
    private void showNoLockPasswordDialog(DeviceItem deviceItem) {
        new CustomDialog(getContext()).useCustomLayout()

                .setTitle(R.string.no_setting_lock_password)
                .setMessage(R.string.check_no_setting_lock_password_tip)

                .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setPositiveButton(R.string.permission_settings, v -> {
                    onLockPasswordSettingsClick(deviceItem, v);
                }).show();
    }

    private void onLockPasswordSettingsClick(DeviceItem deviceItem, View v) {
        openDeviceSettings(deviceItem);
    }

    private void openDeviceSettings(DeviceItem deviceItem) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), DeviceSettingsActivity.class);
        intent.putExtra("ext_device_info", deviceItem);
        // Passes the device together with a push origin of 3.
        intent.putExtra("ext_push_origin", 3);
        startActivity(intent);
    }

    // 获取设备密码
    private void fetchDevicePassword(DeviceItem deviceItem) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", String.valueOf(deviceItem == null ? 0L : deviceItem.id));

        Log.i(LOG_TAG, "getPassword: " + params);
        BizApiProvider.getApi().getDevicePassword(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<DeviceItem>() {
            @Override protected void onData(DeviceItem content) {
                for (DeviceItem listItem : deviceItems) {
                    if (listItem.id != content.id) {
                        continue;
                    }

                    listItem.tg_relay = content.tg_relay;
                    listItem.password = content.password;
                    listItem.gps_model = content.gps_model;

                    TgLogger.infoWithProcess(LOG_TAG, "getPassword:  onSuccess content.id = " + content.id);
                    TgLogger.infoWithProcess(LOG_TAG, "getPassword:  content.attrs = " + content.attrs);
                    TgLogger.infoWithProcess(LOG_TAG, "getPassword:  content.abilities = " + content.abilities);
                    // Only whether the password is null is logged, never its value.
                    TgLogger.infoWithProcess(LOG_TAG, "getPassword:  lock_bell_relay = " + listItem.tg_relay + ", password = " + (listItem.password == null ? "null" : "***"));

                    /* 建立 P2P 连接 */
                    DeviceHelper.obtainCamera(listItem, listItem.isPreconnect() && !DeviceHelper.isBatteryNonLock(listItem));
                    break;
                }
            }
        });
    }

    /**
     * Every action handled by the receiver reloads the list from the first page.
     */
    private void registerDeviceReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("add_device");
        filter.addAction("unbind");
        filter.addAction("device_status");
        filter.addAction("INTENT_action_device_share");
        filter.addAction(ACTION_UPDATE_LIST);

        deviceStatusReceiver = new DeviceStatusReceiver();
        // From Android 13 the not-exported flag is passed, so the receiver only gets broadcasts
        // sent from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(deviceStatusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(deviceStatusReceiver, filter);
        }
        receiverRegistered = true;
    }

    /**
     * Registered once in registerDeviceReceiver and unregistered in onDestroy; it runs on the main
     * thread, so loadDevices can be called directly.
     */
    private class DeviceStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The cases differ only in their log tag and level; any other action is ignored.
            switch (action) {
                case ACTION_UPDATE_LIST:
                case "device_status":
                    TgLogger.debugLegacy("receive devices status : " + action);
                    loadDevices();
                    break;

                case "unbind":
                    Log.e("SocketIoService", "receive unbind");
                    loadDevices();
                    break;

                case "INTENT_action_device_share":
                case "add_device":
                    TgLogger.error("SocketIoService", "receive add");
                    loadDevices();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Static, so the home-key listener holds no reference to the fragment; it disconnects every
     * camera through CameraHub.
     */
    private static void onHomeKeyDown() {
        TgLogger.infoWithProcess(LOG_TAG, "[HomeWatcherReceiver] home key down");
        CameraHub.getInstance().disconnectAll();
    }

    /**
     * Holds the fragment weakly, so queued messages such as the repeating upgrade check do not
     * keep a destroyed fragment alive; each message first checks that the fragment and its
     * activity still exist.
     */
    static class FragmentHandler extends Handler {

        private FragmentHandler(DeviceListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        private final WeakReference<DeviceListFragment> fragmentRef;

        private Activity getFragmentActivity() {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().getActivity() != null) {
                return fragmentRef.get().getActivity();
            }
            return null;
        }

        @SuppressLint("NotifyDataSetChanged") @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPGRADE_CHECK:
                    if (getFragmentActivity() == null) {
                        return;
                    }
                    Box<FirmwareUpgrade> upgradeBox = ObjectBoxUtil.getFirmwareUpgradeBox();
                    // The loop stops by itself as soon as no upgrade records are stored, since no
                    // next message is sent.
                    if (upgradeBox != null && upgradeBox.count() > 0) {
                        if (fragmentRef.get() != null) {
                            Intent intent    = new Intent(getFragmentActivity(), UpgradeService.class);
                            UpgradeService.enqueue(getFragmentActivity(), intent);
                            Message next = Message.obtain();
                            // arg1 counts the repetitions: starting from 0 the next messages carry
                            // 1, 2 and so on up to 61, then the message holding 61 is reset to 0
                            // so its successor carries 1 again.
                            if (msg.arg1 > 60) {
                                msg.arg1 = 0;
                            }
                            next.arg1 = msg.arg1 + 1;
                            next.what = MSG_UPGRADE_CHECK;
                            sendMessageDelayed(next, 1000);
                            // The whole adapter is rebound once a second while records remain.
                            fragmentRef.get().adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case MSG_FINISH_ACTIVITY:
                    TgLogger.debug("TG#", "msg ==========" + msg);
                    if (getFragmentActivity() != null) {
                        // Sends the user to the login screen before finishing, so the back stack
                        // does not end up empty.
                        LoginNavigator.gotoLogin(getFragmentActivity());
                        getFragmentActivity().finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Lock bells or passive door bell types; these keep only their two newest messages in
     * loadDeviceMessages. The item must be non-null.
     */
    public static boolean isDoorBellLike(DeviceItem item) {
        return DeviceHelper.isLockBell(item) || DeviceTypeHelper.isPassiveDoorBellDevice(item.device_type);
    }

    /**
     * Null-safe check that returns false for a null item.
     */
    public static boolean isPassiveDoorBellItem(DeviceItem item) {
        return item != null && item.isPassiveDoorBellDevice();
    }

    /**
     * Called from the 2-second delayed task in onResume with values read before the delay.
     */
    private void startSocketIo(int id, String title, String content) {
        SocketIoLauncher.launchService(getActivity(), id, R.mipmap.ic_launcher_round, title, content);
    }

    /**
     * Posts a lock-password prompt for each lock bell that is not shared while the shown-once flag
     * is clear; scheduleTip then skips devices that already have a password.
     */
    private void showShareTips() {
        for (DeviceItem deviceItem : deviceItems) {
            if (!DeviceHelper.isLockBell(deviceItem) || deviceItem.isShare() || GlobalConfigHelper.getInstance().getDebugFlag()) {
                continue;
            }
            scheduleTip(deviceItem);
        }
    }

    /**
     * On grant an app upgrade check runs; a denial does nothing.
     */
    private void requestNotificationPermission() {
        XXPermissions.with(getActivity())
                .permission("android.permission.NOTIFICATION_SERVICE")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean flag) {
                        UpgradeManager.checkUpgrade(getActivity());
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean flag) {
                    }
                });
    }

    /**
     * Passes every stored device to ShareCodeManager; when its callback runs and the activity is
     * still alive, the spinner is shown and the list reloaded from the first page.
     */
    private void refreshShareStatus() {
        if (!isActivityAlive()) {
            return;
        }
        ShareCodeManager.getInstance().recognizeAsync(getActivity()
                , DeviceTypeStorage.readAllDevices(getActivity())
                , true
                , false
                , new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityAlive()) {
                            swipeRefresh.setRefreshing(true);
                            loadDevices();
                        }
                    }
                });
    }

    /**
     * Does nothing with an empty list. For the launch scene the server popup is asked for only
     * until one has been shown in this process, after which launch shows the share tips instead.
     * Any other scene, such as the foreground one, always asks the server.
     */
    private void checkStartupPopup(String scene) {
        if (deviceItems != null && deviceItems.size() > 0) {
            if (StringUtils.equalsSafe(scene, SCENE_LAUNCH)) {
                final Object globalObject = AppContextHolder.getInstance().getGlobalObject(KEY_STARTUP_POP_SHOWN);
                if (globalObject == null) {
                    loadPopWindow(scene);
                } else {
                    showShareTips();
                }
            } else {
                loadPopWindow(scene);
            }
        }
    }

    /**
     * A popup with show set marks the launch flag for the launch scene and opens content_url in a
     * web page when present. A reply without show, or any error, falls back to showPendingTips, so
     * the permission dialogs and tips only appear when no popup is shown.
     */
    private void loadPopWindow(final String scene) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("from", "device_list");
        // The timestamp is sent in seconds, not milliseconds.
        params.put("timestamp", System.currentTimeMillis() / 1000);
        params.put("scene", scene);
        BizApiProvider.getApi().getPopWindow(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<PopWindowBean>() {
            @Override protected void onData(PopWindowBean content) {
                if (content != null && content.show) {
                    if (StringUtils.equalsSafe(scene, SCENE_LAUNCH)) {
                        AppContextHolder.getInstance().putGlobalObject(KEY_STARTUP_POP_SHOWN, true);
                    }
                    if (!StringUtils.isEmpty(content.content_url)) {
                        // popup_height ends in px or dp: 300px gives 300 pixels, 120dp gives 120
                        // converted to pixels, and any other suffix leaves a height of 0.
                        String heightStr = content.popup_height;
                        int height  = 0;
                        if (!StringUtils.isEmpty(heightStr)) {
                            if (heightStr.endsWith("px") || heightStr.endsWith("dp")) {
                                height = Integer.parseInt(heightStr.substring(0, heightStr.length() - 2));
                            }
                            if (content.popup_height.endsWith("dp")) {
                                height = DensityUtil.dpToPx(getContext(), height);
                            }
                        }
                        // The popup opens with a fixed 10 dp value in pixels and a source key so
                        // the web page knows it came from the device tip.
                        DeviceIntentHelper.openWebPage(getActivity(), content.content_url, content.can_close, height, DensityUtil.dpToPx(requireActivity(), 10.0F), "key_from_device_tip");
                    }
                } else {
                    showPendingTips();
                }
            }

            @Override
            protected void showError(String content) {
                showPendingTips();
            }

            @Override
            protected void showErrorCode(int errorCode, String errorInfo) {
                showPendingTips();

            }
        });
    }

    /**
     * Re-runs loadCustomerToolbar when the global config changes; registered in initViewsInternal
     * and removed in onDestroy.
     */
    private final GlobalConfigHelper.Callback configListener = () -> loadCustomerToolbar();

    /**
     * A status of 2 reported for DeviceListActivity triggers the startup-popup check for the
     * foreground scene.
     */
    private final ActivityStatusListener activityCountListener = (activity, activityCount, status) -> {
        TgLogger.debugLegacy("status = " + status + ", activityNumber" + activityCount);
        if (status == 2 && activity instanceof DeviceListActivity) {
            checkStartupPopup(FOREGROUND_SOURCE);
        }
    };

    @Override
    public void onLoadMore(DeviceItem deviceItem) {
        loadDeviceMessages(deviceItem, true);
    }

    /**
     * Queries alarm messages for one device from midnight yesterday, or from save_days ago when
     * the device has server info, up to now, and merges the reply into messageDataMap under the
     * device id. Loading more asks for page offset / 30 + 2, so offset 30 gives page 3; passive
     * lock bells always ask for page 1.
     */
    private void loadDeviceMessages(DeviceItem deviceItem, boolean readMore) {
        if (deviceItem == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        String id = String.valueOf(deviceItem.id);
        params.put("device_id", id);
        MessageDataBean messageData = messageDataMap.get(id);

        int page = 1;
        String yesterdayDate = TimeUtils.getYesterdayDate();
        if (deviceItem.getServer() != null) {
            yesterdayDate = TimeUtils.getDateDaysAgoDefault(deviceItem.getServer().save_days);
        }
        if (messageData != null && readMore && !DeviceHelper.isPassiveLockBell(deviceItem)) {
            page = messageData.getOffset() / MESSAGE_PAGE_LIMIT + 2;
        }
        // Pages above 1 show the spinner, which onFinish hides again.
        if (page > 1) {
            swipeRefresh.setVisibility(View.VISIBLE);
            swipeRefresh.setRefreshing(true);
        }

        long start_in_millis = TimeUtils.parseDateTimeMillis(yesterdayDate + " 00:00:00");
        long start_in_seconds = start_in_millis / 1000;
        long end_in_seconds = System.currentTimeMillis() / 1000;

        // Captured as final so the callbacks know which page this reply belongs to.
        final int currentPage = page;
        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(MESSAGE_PAGE_LIMIT));
        params.put("start_timestamp", String.valueOf(start_in_seconds));
        params.put("end_timestamp", String.valueOf(end_in_seconds));
        JSONObject paramObj = JSON.parseObject(JSON.toJSONString(params));
        String[] types;
        // Lock bells ask only for doorbell and lock event types; other devices also ask for
        // passby, stay, answered and missed.
        if (!DeviceHelper.isLockBell(deviceItem)) {
            types = new String[] {"doorbell", "lock_alarm", "lock_abnormal", "passby", "stay", "answered", "missed"};
        } else {
            types = new String[] {"doorbell", "lock_alarm", "lock_abnormal"};
        }
        ArrayList<String> matchClasses = new ArrayList(Arrays.asList(types));
        paramObj.put("message_type", matchClasses);
        BizApiProvider.getApi().queryAlarmMessages(paramObj).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<MessageDataBean>() {
            @Override protected void onData(MessageDataBean response) {
                if (response != null) {
                    // The first reply for a device is stored as is with current set to 1; later
                    // replies update the stored entry instead.
                    MessageDataBean messageData = messageDataMap.get(id);
                    if (messageData != null) {
                        messageData.setTotal_items(response.getTotal_items());
                        messageData.setOffset(response.getOffset());
                        messageData.setCurrent(currentPage);
                        List<MessageDataBean.ItemsBean> items = response.getItems();
                        // Page 1 drops the old items so a refresh does not duplicate them.
                        if (currentPage == 1) {
                            messageData.getItems().clear();
                        }
                        if (items != null && items.size() > 0) {
                            // Door-bell-like devices keep only the first one or two items of the
                            // reply, while others append every item.
                            if (isDoorBellLike(deviceItem)) {
                                messageData.getItems().clear();
                                messageData.getItems().add(items.get(0));
                                if (items.size() > 1) {
                                    messageData.getItems().add(items.get(1));
                                }
                            } else {
                                messageData.getItems().addAll(items);
                            }
                        } else {
                            // An empty page marks the current page as the total, so later
                            // load-more calls can tell the end was reached.
                            messageData.setTotal_pages(currentPage);
                        }
                    } else {
                        response.setCurrent(1);
                        messageDataMap.put(id, response);
                    }
                }
            }

            // Runs after data or error alike, so the adapter is always redrawn and a load-more
            // spinner always stops.
            @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"}) @Override protected void onFinish() {
                if (currentPage > 1) {
                    swipeRefresh.setRefreshing(false);
                }
                adapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * Time of the last accepted message click, compared against CLICK_INTERVAL_MS in
     * onMessageClick.
     */
    private long lastClickTime = 0;
}
