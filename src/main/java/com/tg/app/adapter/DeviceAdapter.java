/*
 * Abstract base adapter for a device list that shows one row per device plus one extra trailing
 * row; subclasses get shared helpers from it. It picks a view type for each device, works out the
 * card corner radius in dp, starts activities for a device (which needs the context to be an
 * Activity), and drives the hibernate countdown. bindHibernate registers a row, and a single
 * RepeatingTask then lowers each registered device's callTime once per tick and refreshes the rows
 * until none remain. bindMessageList fills or reuses a nested message list for each card and keeps
 * exactly one scroll listener per list, which asks loadMoreListener for more messages.
 */
package com.tg.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.zaldefen.view.HibernateCountdownView;
import com.brirolin.base.toolkit.ThreadUtils;
import com.tg.app.R;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.activity.device.DeviceBusinessActivity;
import com.tg.app.activity.device.add.TipDialogActivity;
import com.tg.app.activity.device.list.DeviceListFragment;
import com.tg.app.bean.FirmwareUpgrade;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.service.UpgradeService;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.CustomDialog;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.appcommon.android.RepeatingTask;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.router.ModuleProvider;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.message.msg.MessageActivity;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import modules.CarModule;

import app.videocall.VideoChatLauncher;

public abstract class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "DeviceAdapter";
    protected static final int DELAY_MS = 5 * 1000;
    protected static final int TYPE_HEADER = 2;
    protected static final int TYPE_DOORBELL_LOCK = 4;
    protected static final int TYPE_EXTRA = 5;
    protected static final int TYPE_LOCK_BELL = 6;
    protected static final int TYPE_HIBERNATE = 7;
    /**
     * Card corner radius in dp, computed once in the constructor; stays 0 if the resource lookup
     * fails.
     */
    protected int radiusDp = 0;
    protected static final int TYPE_NORMAL = 1;
    protected Context context;

    protected boolean loading = false;
    /** Whether the list shows the devices stored on the phone for LAN use. */
    protected boolean localMode = false;
    protected LoadMoreListener loadMoreListener;
    protected DismissListener dismissListener;
    protected CustomDialog hibernateDialog;
    protected List<DeviceItem> devices;
    /**
     * Positions whose countdown is running; startCountdown adds each position at most once, and
     * the tick removes positions that reach zero.
     */
    protected List<Integer> hibernatingPositions = new ArrayList<>();
    private RepeatingTask countdownTimer;
    /**
     * Maps position to the countdown view shown for it, so a tick can reset the view of a device
     * that has expired.
     */
    private HashMap<Integer, HibernateCountdownView> countdownViews = new HashMap<>();
    /**
     * One scroll listener per nested recycler, so binding the same recycler again replaces its
     * listener instead of adding another.
     */
    private HashMap<RecyclerView, RecyclerView.OnScrollListener> scrollListeners = new HashMap<>();
    protected MessageActionListener messageListener;
    protected HashMap<String, MessageDataBean> messageMap;

    public interface LoadMoreListener {
        void onLoadMore(DeviceItem item);
    }

    public interface DismissListener {
        void onDismiss();
    }

    public interface MessageActionListener {
        void onMessageClick(int position, int imgId);
        void onMessageEmpty();
    }

    public DeviceAdapter(Context context, List<DeviceItem> devices) {
        this.context = context;
        this.devices = devices;
        // The dimension is read in pixels, truncated to int, divided by screen density and rounded
        // up; for example 25 px at density 3.0 gives ceil(8.33) = 9 dp. Any failure is swallowed.
        try {
            radiusDp = (int) context.getResources().getDimension(getCornerRadiusRes());

            float dpi = context.getResources().getDisplayMetrics().density;

            radiusDp = (int) Math.ceil(radiusDp / dpi);
        } catch (Throwable throwable) {

        }
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its stable id.
        return position;
    }

    /**
     * Subclasses may override this to use a different corner radius dimension.
     */
    protected int getCornerRadiusRes() {
        return R.dimen.global_customize_fixed_device_card_rounded_radius;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Builds and shows a hibernate dialog with the given message. It returns null when the context
     * is null, so callers must handle a missing dialog.
     */
    public static CustomDialog showHibernateDialog(Context context, int content, View.OnClickListener confirmListener) {
        if (context != null) {
            CustomDialog dialog = new CustomDialog(context).createDialog(R.layout.dialog_custom_double_hibernate)
                    .setTitle(R.string.device_hibernating)
                    .setMessage(content)
                    .setPositiveButton(R.string.confirm, confirmListener);

            dialog.show();
            return dialog;
        }
        return null;
    }

    /**
     * Dismisses any dialog that is still showing so only one is open at a time. Passive lock bells
     * get the shorter hibernate text and other devices get the doorbell text.
     */
    private void refreshHibernateDialog(Context context, DeviceItem item) {
        if (hibernateDialog != null && hibernateDialog.isShowing()) {
            hibernateDialog.dismiss();
        }

        int content = R.string.doorbell_hibernate_content;
        if (DeviceHelper.isPassiveLockBell(item)) {
            content = R.string.hibernate_content;
        }

        hibernateDialog = showHibernateDialog(context,
                content,
                this::onHibernateConfirm);
    }

    /**
     * Confirming only closes the dialog.
     */
    private void onHibernateConfirm(View view) {
        if (hibernateDialog != null && hibernateDialog.isShowing()) {
            hibernateDialog.dismiss();
        }
    }

    /**
     * Shows the waiting icon and registers the position and view; only the first call while no
     * timer exists creates and starts the timer.
     */
    private void startCountdown(DeviceItem item, HibernateCountdownView view, RelativeLayout layout, int position) {
        view.setImageResource(R.drawable.ic_brirolin_global_wate);

        if (!hibernatingPositions.contains(position)) {
            TgLogger.infoWithProcess(TAG, "handlerTimer add>> " + position);
            hibernatingPositions.add(position);
        }

        // A recycled view may still be mapped under its old position. Removing it by value first
        // keeps one view from being tied to two devices.
        countdownViews.values().remove(view);
        countdownViews.put(position, view);

        // A later call only registers its position and view; the running timer already covers it.
        if (countdownTimer != null) {
            return;
        }

        // Each tick lowers the remaining time of every registered device and refreshes the list.
        countdownTimer = new RepeatingTask(new Handler()) {
            @Override
            public void doWork() {
                // Once no positions are left, the tick resets the view captured when the timer was
                // created, stops and clears all timer state, and redraws the whole list.
                if (hibernatingPositions.isEmpty()) {
                    TgLogger.infoWithProcess(TAG, "cancelTimer");
                    resetCountdownView(view);
                    resetHibernateTimers();
                    notifyDataSetChanged();
                    return;
                }

                List<Integer> removePositions = new ArrayList<>();
                // For example, with callTime 2 the first tick leaves 1, the second leaves 0, and
                // the third resets that row's view and drops its position; the next tick finds the
                // list empty and stops the timer.
                for (int pos : hibernatingPositions) {
                    DeviceItem deviceItem = devices.get(pos);
                    if (deviceItem == null) {
                        continue;
                    }

                    if (deviceItem.callTime <= 0) {
                        TgLogger.infoWithProcess(TAG, "handlerTimer callTime>> " + pos);
                        HibernateCountdownView expiredView = countdownViews.remove(pos);
                        if (expiredView != null) {
                            resetCountdownView(expiredView);
                        }
                        removePositions.add(pos);
                        continue;
                    }

                    --deviceItem.callTime;
                    TgLogger.infoWithProcess(TAG, "handlerTimer callTime>> " + pos + ", deviceItem.callTime = " + deviceItem.callTime);
                }

                // Positions are removed after the loop, because removing them while iterating the
                // same list would throw.
                hibernatingPositions.removeAll(removePositions);

                // Refreshes every device row so each one rebinds with its new callTime.
                notifyItemRangeChanged(0, devices.size(), false);
            }
        };
        countdownTimer.start(1000, true);
        TgLogger.infoWithProcess(TAG, "handlerTimer onTimer>>");
    }

    /**
     * For a positive time, shows the formatted countdown string; outside Simplified Chinese it
     * instead shows minutes and seconds padded to two digits, so 125 becomes "02:05". At zero or
     * below, a non-initial call clears the row's click handler and restores the hibernate label.
     */
    private void updateCountdownText(HibernateCountdownView view, RelativeLayout layout, boolean isInit, int sec) {
        TgLogger.debug(TAG, "sec = " + sec + ", fromInit = " + isInit);
        if (sec > 0) {
           String src = sec + "";
            src = String.format(ResourceUtil.getString(R.string.hibernate_countdown), src);
            if (!LocaleUtil.isSimplifiedChinese(AppContextHolder.getAppContext())) {
                long min = sec / 60;
                int secOfMinute = sec % 60;
                String minStr = min < 10 ? "0" + min : String.valueOf(min);
                minStr += ":";
                String secStr = secOfMinute < 10 ? "0" + secOfMinute : String.valueOf(secOfMinute);
                String str = minStr + secStr;
                view.getTextView().setVisibility(View.VISIBLE);
                src = str;
            }
            view.setText(src);
            TgLogger.debug(TAG, "src = " + src);
        } else {
            if (!isInit) {
                layout.setOnClickListener(null);
                resetCountdownView(view);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or beyond the device list, which is the extra last row, is TYPE_HEADER.
        if (devices == null || position >= devices.size()) {
            return TYPE_HEADER;
        }

        DeviceItem item = devices.get(position);
        // The order of checks matters: passive door and lock bells take the hibernate layout
        // first, and LP lock bells are forced to the normal layout before the door-bell-like check
        // can claim them.
        if (DeviceHelper.isPassiveDoorBell(item) || DeviceHelper.isPassiveLockBell(item)) {
            return TYPE_HIBERNATE;
        } else if (DeviceHelper.isLpLockBell(item)) {
            return TYPE_NORMAL;
        }

        if (DeviceListFragment.isDoorBellLike(item)) {
            return TYPE_DOORBELL_LOCK;
        } else if (DeviceHelper.isBatteryNonLock(item) || DeviceHelper.isSolarDevice(item)) {
            return TYPE_LOCK_BELL;
        }

        return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // Always one more than the number of devices, and 1 when the list is null.
        return devices != null ? devices.size() + 1 : 1;
    }

    /**
     * Only lock bells with a positive rotation are turned. At 90 or 270 degrees the image is also
     * cropped to 16:9.
     */
    protected Bitmap rotateBitmap(Bitmap bitmap, DeviceItem item) {
        if (DeviceHelper.isLockBell(item)) {
            if (DeviceHelper.getDeviceRotation(item) > 0) {
                int orientation = DeviceHelper.getDeviceRotation(item);
                bitmap = ImageUtils.rotateBitmap(bitmap, orientation);
                if (orientation == 90 || orientation == 270) {
                    bitmap = ImageUtils.cropToAspectRatio(bitmap, false, 16, 9);
                }
            }
        }
        return bitmap;
    }

    /**
     * Opens the tip dialog screen for the device for a result. The device's iccid travels under
     * the "authStatus" key.
     */
    protected void startTipDialog(DeviceItem item) {
        Intent intent = new Intent();
        intent.putExtra("device_id", item.id);
        intent.putExtra("authStatus", item.iccid);
        intent.putExtra("dialog_type", 1);
        intent.setClass(context, TipDialogActivity.class);
        ((Activity) context).startActivityForResult(intent, 0);
    }

    /**
     * Opens the cloud service page for the device, using the URL from its notice.
     */
    protected void openCloudService(DeviceItem item) {
        Intent intent = new Intent();

        DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
        deviceSettingsInfo.deviceID = item.id;
        deviceSettingsInfo.uuid = item.uuid;
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        intent.putExtra("key_weburl", item.getDevice_notice().getUrl());
        intent.putExtra("ext_cloud_service_type", 0);
        intent.setClass(context, CloudServiceActivity.class);
        ((Activity) context).startActivity(intent);
    }

    public void setLocalMode(boolean localMode) {
        this.localMode = localMode;
    }

    public void setCallbacks(MessageActionListener messageListener, DeviceAdapter.DismissListener dismissListener) {
        this.messageListener = messageListener;
        this.dismissListener = dismissListener;
    }

    /**
     * Settles a stored firmware upgrade by its age. If the device reports status "10" and more
     * than 60 s have passed, the upgrade is marked a success; otherwise, after 4 minutes it is
     * marked failed. For example, status "10" at 90 s gives success, another status at 90 s
     * changes nothing, and any other status at 5 minutes gives failed. Both outcomes set progress
     * to 100 and save the record.
     */
    protected void updateUpgradeStatus(DeviceItem item, Box<FirmwareUpgrade> firmwareUpgradeBox, FirmwareUpgrade updateItem) {
        long diff = System.currentTimeMillis() - updateItem.created_at;
        TgLogger.infoWithProcess(TAG, "updateItem " + JSON.toJSONString(updateItem));
        if (TextUtils.equals(item.update_status, "10") && diff > 60 * 1000) {
            updateItem.status = UpgradeService.STATUS_SUCCESS;
            updateItem.progress = 100;
            firmwareUpgradeBox.put(updateItem);
        } else if (diff > 4 * 60 * 1000) {
            updateItem.status = UpgradeService.STATUS_FAILED;
            updateItem.progress = 100;
            firmwareUpgradeBox.put(updateItem);
        }
    }

    /**
     * Only affects passive door and lock bells. The countdown and the tap-to-call handler are set
     * only while callTime is positive, but the text is always updated, so a finished countdown
     * resets its row.
     */
    public void bindHibernate(DeviceItem item, HibernateCountdownView view, RelativeLayout layout, boolean fromInit, int position) {
        if (DeviceHelper.isPassiveDoorBell(item) || DeviceHelper.isPassiveLockBell(item)) {
            if (item.callTime > 0) {
                startCountdown(item, view, layout, position);
                layout.setOnClickListener(v -> cancelHibernate(item, v));
            }

            TgLogger.infoWithProcess(TAG, "setDeviceHibernate " + item.callTime + " pos:" + position + " item:" + item.name);
            updateCountdownText(view, layout, fromInit, (int) item.callTime);
        }
    }

    /**
     * Does nothing when no CarModule is available.
     */
    protected void openDeviceModule(DeviceItem item) {
        CarModule carModule = ModuleProvider.getCarModule();
        if (carModule != null) {
            carModule.openServiceForDevice(context, item);
        }
    }

    /**
     * Passes a copy of the full device list along with the chosen device.
     */
    protected void openDeviceBusiness(DeviceItem item) {
        Intent intent = new Intent(context, DeviceBusinessActivity.class);
        intent.putExtra("ext_device_info", item);
        ArrayList<DeviceItem> deviceItems = new ArrayList<>();
        deviceItems.addAll(devices);
        intent.putExtra("ext_event_devices", deviceItems);
        ((Activity) context).startActivityForResult(intent, 0);
    }

    /**
     * Stops the timer and sets it to null so the next startCountdown creates a fresh one, then
     * forgets every registered position and view.
     */
    public void resetHibernateTimers() {
        if (countdownTimer != null) {
            countdownTimer.stop();
            countdownTimer = null;
        }

        notifyDataSetChanged();
        hibernatingPositions.clear();
        countdownViews.clear();
    }

    /**
     * A null page returns early and leaves any existing scroll listener in place.
     */
    protected void bindMessageList(RecyclerView messagesRecycler, MessageDataBean item, DeviceItem device, int id) {
        if (item == null) {
            return;
        }

        List<MessageDataBean.ItemsBean> items = item.getItems();
        if (messagesRecycler.getAdapter() != null) {
            // The reuse path assumes the recycler already holds a DeviceListDoorBellAdapter.
            DeviceListDoorBellAdapter adapter = (DeviceListDoorBellAdapter) messagesRecycler.getAdapter();
            if (adapter != null) {
                adapter.setExtraOffset(DeviceHelper.getDeviceRotation(device));
            }

            adapter.setDisplayMode(item.getCurrent());
            // On the last page, for example current 3 of 3, loading stays true and the footer
            // shows, so scrolling stops asking for more; otherwise both are cleared.
            if (item.getCurrent() > 0 && item.getCurrent() == item.getTotal_pages()) {
                adapter.setLoading(true);
                adapter.setShowFooter(true);
            } else {
                adapter.setLoading(false);
                adapter.setShowFooter(false);
            }

            // Replaces the message list's contents in place, and only when the adapter exposes a
            // non-null list.
            List<MessageDataBean.ItemsBean> itemsOld = adapter.getItems();
            if (itemsOld != null) {
                itemsOld.clear();
                if (items != null) {
                    itemsOld.addAll(items);
                }

                adapter.notifyDataSetChanged();
            }
        } else {
            List<MessageDataBean.ItemsBean> messages = new ArrayList<>();
            if (items != null) {
                messages.addAll(items);
            }

            DeviceListDoorBellAdapter listAdapter;
            // Door-bell-like devices get the lock-bell variant of the message adapter.
            if (DeviceListFragment.isDoorBellLike(device)) {
                listAdapter = new DeviceListLockBellAdapter(messages);
            } else {
                listAdapter = new DeviceListDoorBellAdapter(messages);
            }
            listAdapter.setDisplayMode(item.getCurrent());
            listAdapter.setLoading(false);
            listAdapter.setExtraOffset(DeviceHelper.getDeviceRotation(device));
            listAdapter.setShowFooter(false);
            listAdapter.setCardStyle(id);
            messagesRecycler.setAdapter(listAdapter);
            listAdapter.setOnItemClickListener(new MessageActionListener() {
                @Override
                public void onMessageClick(int position, int imgId) {
                    // A position inside the message list plays that message. Any position beyond
                    // it, such as the footer, opens the full message screen for the device.
                    if (position < listAdapter.getItems().size()) {
                        MessageDataBean.ItemsBean bean = listAdapter.getItems().get(position);
                        String desKey = device == null ? "" : device.des_key;
                        ModuleProvider.getCarModule().openMessagePlay((Activity) context, bean, device, desKey);
                    } else {
                        Intent intent = new Intent(context, MessageActivity.class);
                        intent.putExtra("ext_message_device", device);
                        intent.putExtra("ext_message_device_enable", false);
                        ArrayList<DeviceItem> deviceItems = new ArrayList<>();
                        deviceItems.addAll(devices);
                        intent.putExtra("ext_event_devices", deviceItems);
                        ((Activity) context).startActivity(intent);
                    }
                }

                @Override
                public void onMessageEmpty() {

                }
            });
        }

        // Drops the listener from an earlier bind so one recycler never has two load-more
        // triggers.
        RecyclerView.OnScrollListener oldListener = scrollListeners.remove(messagesRecycler);
        if (oldListener != null) {
            messagesRecycler.removeOnScrollListener(oldListener);
        }
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getAdapter() != null) {
                    DeviceListDoorBellAdapter adapter = (DeviceListDoorBellAdapter) recyclerView.getAdapter();
                    if (!adapter.isLoading()) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();

                        // Fires when the last item is visible and the list has stopped scrolling.
                        // Setting loading first blocks repeat requests until the next
                        // bindMessageList clears it.
                        if (totalItemCount == lastVisibleItemPosition + 1) {
                            adapter.setLoading(true);
                            if (loadMoreListener != null) {
                                loadMoreListener.onLoadMore(device);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                TgLogger.debug(TAG, "visibleItemCount onScrolled");
            }
        };
        scrollListeners.put(messagesRecycler, scrollListener);
        messagesRecycler.addOnScrollListener(scrollListener);
    }

    /**
     * Posts the reset to the UI thread so it can be called from the timer tick or from anywhere
     * else.
     */
    private void resetCountdownView(HibernateCountdownView view) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setText(ResourceUtil.getString(R.string.device_hibernate));
                view.setImageResource(R.drawable.ic_brirolin_global_hibernate);
            }
        });
    }

    private void cancelHibernate(DeviceItem item, View view) {
        // Tapping a counting-down row starts a video call to the device by its uuid.
        VideoChatLauncher.INSTANCE.launch(context, item.uuid, -1L);
    }

    /**
     * Does nothing for a null context; otherwise shows the dialog on the UI thread.
     */
    public void showHibernateDialogLater(DeviceItem item, Context context) {
        if (context == null) {
            return;
        }

        ThreadUtils.runOnUiThread(() -> refreshHibernateDialog(context, item));
    }

    public void setMessageMap(HashMap<String, MessageDataBean> messageMap) {
        this.messageMap = messageMap;
    }
}
