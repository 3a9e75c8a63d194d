/*
 * Binds the device list as full-height cards in a RecyclerView, on top of DeviceAdapter, which
 * supplies the device list, context, listeners, message map and view-type constants.
 * onCreateViewHolder picks a card layout or the add-device card and records screen and window
 * geometry once. bindItem then looks up a pending firmware upgrade in ObjectBox and either locks
 * the card into an upgrade state or wires its click handlers. After that it sets the preview,
 * status mask, alerts, service buttons and labels in a fixed order, where later steps override
 * earlier ones. Taps go to the shared messageListener with a numeric code, or straight to
 * activities and service screens. Holders are recycled, so bindItem sets most visibilities and
 * listeners explicitly on each bind instead of trusting the inflated defaults.
 */
package com.tg.app.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.appbase.custom.base.DeviceNoticeBean;
import com.dotview.DotTextView;
import com.zaldefen.view.DeviceCardInfoView;
import com.zaldefen.view.HibernateCountdownView;
import com.joooonho.SelectableRoundedImageView;
import com.brirolin.base.toolkit.ActivityUtils;
import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.feature.video.call.configure.DeviceCallSwitch;
import com.tg.app.R;
import com.tg.app.activity.PassiveDeviceActivity;
import com.tg.app.activity.device.list.DeviceListFragment;
import com.tg.app.bean.FirmwareUpgrade;
import com.tg.app.bean.FirmwareUpgrade_;
import com.tg.app.bean.LocalThumbnail;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.helper.GlobalConfigHelper;
import com.tg.app.service.UpgradeService;
import com.tg.app.util.AnalyticsUtil;
import com.tg.app.util.CloudServiceLauncher;
import com.tg.app.util.LocalThumbnailUtils;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.widget.CommItemDecoration;
import com.tg.app.widget.PrePositionDialog;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.ForeignServiceLauncher;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.appcommon.android.PermissionHelper;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.router.ModuleProvider;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.helper.DeviceTypeStorage;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.message.msg.MessageActivity;

import ui.icon.BatteryIcons;
import app.device.common.CloudServiceTypes;
import app.videocall.VideoChatLauncher;

import io.objectbox.Box;
import io.objectbox.query.Query;

import com.tg.app.LampTabActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DeviceCardAdapter extends DeviceAdapter {

    private static final String TAG = "DeviceCardAdapter";
    /**
     * Y position of the RecyclerView in its window, read on the first onCreateViewHolder call.
     * Zero means not yet read, so a list sitting at y 0 is read again on each create. adjustLayout
     * subtracts it when centering a card's middle block on screen.
     */
    private int topOffset = 0;
    /**
     * Screen height in pixels, read once on first create; adjustLayout halves it to find the
     * screen's vertical center.
     */
    private int screenHeight = 0;
    /**
     * Measured height of the first card's center container that adjustLayout sees with a non-zero
     * width, then reused for every later card, so all cards get the same top margin.
     */
    private int centerHeight = 0;

    /**
     * context and devices are the superclass fields this adapter reads throughout; nothing extra
     * is set up here.
     */
    public DeviceCardAdapter(Context context, List<DeviceItem> devices) {
        super(context, devices);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Geometry is captured before any card is built so that the adjustLayout calls posted
        // during binding already have topOffset and screenHeight to work with.
        if (topOffset == 0) {
            int[] location = new int[2];
            parent.getLocationInWindow(location);
            topOffset = location[1];
        }
        if (screenHeight == 0) {
            screenHeight = ActivityUtils.getScreenHeight(parent.getContext());
        }
        // TYPE_NORMAL and TYPE_LOCK_BELL share one layout, and TYPE_HIBERNATE uses the
        // passive-device layout; all three get a plain DeviceViewHolder. TYPE_DOORBELL_LOCK gets
        // the lock-bell layout with an EventViewHolder. Any other type falls through to the
        // add-device card.
        if (viewType == TYPE_NORMAL) {
            // Inflating with a null root drops the layout's own root params, so explicit
            // MATCH_PARENT params are set here; the holder constructor then replaces them through
            // setFullWidthLayout.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_device_card_item, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new DeviceViewHolder(view, true);
        } else if (viewType == TYPE_HIBERNATE) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_passive_device_card_item, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new DeviceViewHolder(view, true);
        } else if (viewType == TYPE_LOCK_BELL) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_device_card_item, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new DeviceViewHolder(view, true);
        } else if (viewType == TYPE_DOORBELL_LOCK) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_device_card_item_lockbell, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new EventViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_device_card_add, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new AddCardViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Whatever the superclass does with payloads runs first; this class then chooses between a
        // full bind and a partial one.
        super.onBindViewHolder(holder, position, payloads);
        // An empty payload list means a plain full rebind with hibernateVisible true. A non-empty
        // list, as from notifyItemChanged with a payload, rebinds with hibernateVisible false,
        // which is only forwarded to bindHibernate.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            bindItem(holder, position, false);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The full bind path; hibernateVisible true is handed down to bindBellState and from there
        // to bindHibernate.
        bindItem(holder, position, true);
    }

    /**
     * Binds one card in stages: firmware-upgrade lock or click wiring, loading early exit, preview
     * and status mask, car/doorbell/other sections, share and study tools, notice alerts,
     * SIM-expired overlay, service buttons, language-dependent labels, doorbell extras, and the
     * customer-service swap. Order matters, because several stages rewrite the same views
     * (cameraTypeText, moreIcon, shareLayout, smallAlertLayout), and the last write wins.
     */
    public void bindItem(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position, boolean hibernateVisible) {
        if (holder instanceof DeviceCardAdapter.DeviceViewHolder) {
            DeviceItem item = devices.get(position);
            // The upgrade record is found by device id. If the box is unavailable, firmwareUpgrade
            // stays null and the card is bound as if no upgrade were pending.
            Box<FirmwareUpgrade> box = ObjectBoxUtil.getFirmwareUpgradeBox();
            FirmwareUpgrade firmwareUpgrade = null;
            if (box != null) {
                Query<FirmwareUpgrade> query = box.query().equal(FirmwareUpgrade_.deviceId, item.id).build();
                firmwareUpgrade = query.findFirst();
                // ObjectBox queries hold native resources, so the query is closed right after
                // findFirst rather than left to the garbage collector.
                query.close();
            }

            final DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;

            // Posted so it runs after the preview layout has been measured. Before layout the
            // measured width is 0 and adjustLayout does nothing.
            deviceViewHolder.previewLayout.post(() -> adjustLayout(deviceViewHolder));
            deviceViewHolder.nameText.setText(item.name);
            // Reset because the loading branch below hides both layouts, and a recycled holder
            // would otherwise keep them hidden.
            deviceViewHolder.servicesLayout.setVisibility(View.VISIBLE);
            deviceViewHolder.toolsLayout.setVisibility(View.VISIBLE);
            if (deviceViewHolder.lockBellLayout != null) {
                deviceViewHolder.lockBellLayout.setVisibility(View.GONE);
            }

            // With a pending upgrade record, bindUpgradeState clears the card's click listeners
            // and none of the listeners in the else branch are set. The loading early return is
            // also skipped, so the rest of bindItem still runs.
            if (firmwareUpgrade != null) {
                bindUpgradeState(item, box, firmwareUpgrade, deviceViewHolder);
            } else {
                // The name forwards code 1 to messageListener, but onPreviewClick ignores taps on
                // passive door and lock bells.
                deviceViewHolder.nameText.setOnClickListener(v -> {
                    onPreviewClick(item, position, v);
                });
                // Passive bells flash their pressed image for five seconds instead of opening
                // anything; every other device sends code 1 to messageListener.
                deviceViewHolder.previewImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DeviceHelper.isPassiveDoorBell(item) || DeviceHelper.isPassiveLockBell(item)) {
                            showBellTemporarily(deviceViewHolder, item, false, position);
                        } else {
                            if (null != messageListener) {
                                messageListener.onMessageClick(position, 1);
                            }
                        }
                    }
                });

                // The locally cached frame for this device, keyed by uuid. It may be null, or
                // present with a null bitmap.
                LocalThumbnail thumbnail = LocalThumbnailUtils.getInstance().getThumbnail(item.uuid);
                // While the list is loading, only the cached frame is shown and the status,
                // functions, services and tools are hidden. The method returns here, skipping
                // battery, alerts, service buttons and bell state.
                if (loading) {
                    deviceViewHolder.statusImage.setVisibility(View.GONE);
                    deviceViewHolder.functionsLayout.setVisibility(View.INVISIBLE);
                    deviceViewHolder.servicesLayout.setVisibility(View.GONE);
                    deviceViewHolder.toolsLayout.setVisibility(View.GONE);
                    if (!DeviceHelper.isPassiveLockBell(item) && !DeviceHelper.isPassiveDoorBell(item)) {
                        if (thumbnail != null && thumbnail.bitmap != null) {
                            Bitmap bitmap = rotateBitmap(thumbnail.bitmap, item);
                            ImageUtils.loadBitmap(context, deviceViewHolder.previewImage, bitmap, false, false);
                        }
                        // All four corners are rounded during loading; the normal path further
                        // down rounds only the first two.
                        deviceViewHolder.previewImage.setCornerRadiiDP(radiusDp, radiusDp, radiusDp, radiusDp);
                    }

                    return;
                }
                deviceViewHolder.statusImage.setVisibility(View.VISIBLE);
                // Offline is checked before closed, so a device that is both offline and closed
                // shows the offline text. Doorbell-like devices never get the mask in either case.
                if (item.is_online == 0 && !DeviceListFragment.isDoorBellLike(item)) {
                    // Sizes the mask from the preview's current size. On a first bind before
                    // layout this can be 0; the mask's own layout params still apply.
                    deviceViewHolder.maskView.setMinimumHeight(deviceViewHolder.previewLayout.getHeight());
                    deviceViewHolder.maskView.setMinimumWidth(deviceViewHolder.previewLayout.getWidth());
                    deviceViewHolder.maskView.setVisibility(View.VISIBLE);
                    deviceViewHolder.statusImage.setBackground(ContextCompat.getDrawable(context, R.mipmap.icon_device_list_offline));
                    deviceViewHolder.offlineText.setVisibility(View.VISIBLE);
                    deviceViewHolder.offlineText.setText(R.string.camera_offline);
                } else if (item.is_open == 0 && !DeviceListFragment.isDoorBellLike(item)) {
                    deviceViewHolder.maskView.setMinimumHeight(deviceViewHolder.previewLayout.getHeight());
                    deviceViewHolder.maskView.setMinimumWidth(deviceViewHolder.previewLayout.getWidth());
                    deviceViewHolder.maskView.setVisibility(View.VISIBLE);

                    deviceViewHolder.statusImage.setBackground(ContextCompat.getDrawable(context, R.mipmap.icon_device_list_close));
                    deviceViewHolder.offlineText.setVisibility(View.VISIBLE);
                    deviceViewHolder.offlineText.setText(R.string.camera_closed);
                } else {
                    deviceViewHolder.offlineText.setVisibility(View.GONE);


                    deviceViewHolder.maskView.setVisibility(View.GONE);
                    deviceViewHolder.statusImage.setVisibility(View.GONE);
                }

                // The upgrade overlay is hidden for recycled holders that last showed an upgrading
                // device.
                deviceViewHolder.upgradeLayout.setVisibility(View.GONE);
                // Passive bells skip the preview entirely; their drawable is set later by
                // bindBellState.
                if (!DeviceHelper.isPassiveLockBell(item) && !DeviceHelper.isPassiveDoorBell(item)) {
                    if (!TextUtils.isEmpty(item.image_path)) {
                        TgLogger.debugLegacy("position: " + position + " id: " + item.id + " " + item.name + " image_path " + item.image_path);
                        boolean isCar = DeviceHelper.isCarDevice(item);
                        boolean isOffline = (item.is_online == 0 || item.is_open == 0);

                        // A cached frame newer than the device's start_time is used as is, with no
                        // network load; for example updatedAt 500 against start_time 400. If
                        // updatedAt is 400 or less, the remote image_path is fetched.
                        if (thumbnail != null && thumbnail.bitmap != null && thumbnail.updatedAt > item.start_time) {
                            Bitmap bitmap = rotateBitmap(thumbnail.bitmap, item);
                            ImageUtils.loadBitmap(context, deviceViewHolder.previewImage, bitmap, isOffline, isCar);
                        } else {
                            if (thumbnail == null) {
                                if (isCar) {
                                    deviceViewHolder.previewImage.setImageResource(com.module.appcommon.R.mipmap.drive_map_default);
                                } else {
                                    deviceViewHolder.previewImage.setImageResource(com.module.appcommon.R.mipmap.video_play_back_default_bg);
                                }
                            } else if (thumbnail.bitmap != null) {
                                Bitmap bitmap = rotateBitmap(thumbnail.bitmap, item);
                                ImageUtils.loadBitmap(context, deviceViewHolder.previewImage, bitmap, isOffline, isCar);
                            }
                            // The loaded bitmap goes to onThumbnailLoaded, which caches it and,
                            // for rotated lock bells, redraws it rotated.
                            ImageUtils.loadImageWithCallBack(context, deviceViewHolder.previewImage, item.image_path, isOffline, isCar, bitmap -> {
                                onThumbnailLoaded(item, deviceViewHolder, bitmap);
                            });
                        }
                    } else if (DeviceHelper.isCarDevice(item)) {
                        deviceViewHolder.previewImage.setImageResource(com.module.appcommon.R.mipmap.drive_map_default);
                    } else {
                        deviceViewHolder.previewImage.setImageResource(com.module.appcommon.R.mipmap.video_play_back_default_bg);
                    }
                }


                deviceViewHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtil.trackClick("device_list", "card_list_more");
                        // Opens the device's business page; the more icon's "new" badge is decided
                        // later from item.notice.
                        openDeviceBusiness(item);
                    }
                });

                deviceViewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtil.trackClick("device_list", "card_share");
                        // The share page is opened as a web page with the device id and uuid
                        // packed into a DeviceSettingsInfo extra.
                        Intent intent = new Intent();
                        DeviceSettingsInfo deviceInfo = new DeviceSettingsInfo();
                        deviceInfo.deviceID = item.id;
                        deviceInfo.uuid = item.uuid;
                        intent.putExtra("settings_ext_device_info", deviceInfo);
                        String url = GlobalConfigHelper.getInstance().getShare();
                        // An empty configured URL falls back to the built-in share path.
                        if (StringUtils.isEmpty(url)) {
                            url = "/webview/share-device";
                        }
                        // This cast requires the adapter's context to be an Activity; any other
                        // context throws ClassCastException on tap.
                        CloudServiceLauncher.launchWebPage((Activity) context, intent, url, "", 0);
                    }
                });
                deviceViewHolder.trackLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtil.trackClick("device_list", "card_track");
                        onTrackClick(item);
                    }
                });
                deviceViewHolder.settingsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtil.trackClick("device_list", "card_settings");
                        // Settings are reached through messageListener with code 3; the listener
                        // may be null, in which case the tap does nothing.
                        if (null != messageListener) {
                            messageListener.onMessageClick(position, 3);
                        }
                    }
                });

                // The car local-connection tap is routed through onLocalClick, which may ask for
                // location permission first.
                deviceViewHolder.carLocalText.setOnClickListener(v -> {
                    onLocalClick(position, v);
                });

                // This view forwards code 6 through onLockbellClick.
                deviceViewHolder.carNetworkText.setOnClickListener(v -> {
                    onLockbellClick(position, v);
                });

                // One listener is shared by the big and small SIM buttons. The small ones exist
                // only in some layouts, hence the null checks.
                View.OnClickListener simListener = v -> {
                    onSimServiceClick(item, v);
                };
                if (deviceViewHolder.fourGSmallButton != null) {
                    deviceViewHolder.fourGSmallButton.setOnClickListener(simListener);
                }
                if (deviceViewHolder.fourGButton != null) {
                    deviceViewHolder.fourGButton.setOnClickListener(simListener);
                }
                View.OnClickListener carListener = v -> {
                    onCarServiceClick(item, v);
                };
                deviceViewHolder.carButton.setOnClickListener(carListener);
                if (deviceViewHolder.carSmallButton != null) {
                    deviceViewHolder.carSmallButton.setOnClickListener(carListener);
                }

                View.OnClickListener aiListener = v -> {
                    onAiServiceClick(item, v);
                };
                deviceViewHolder.aiButton.setOnClickListener(aiListener);
                if (deviceViewHolder.aiSmallButton != null) {
                    deviceViewHolder.aiSmallButton.setOnClickListener(aiListener);
                }
                View.OnClickListener cloudListener = v -> {
                    onCloudServiceClick(item, v);
                };
                deviceViewHolder.cloudButton.setOnClickListener(cloudListener);
                if (deviceViewHolder.cloudSmallButton != null) {
                    deviceViewHolder.cloudSmallButton.setOnClickListener(cloudListener);
                }
            }

            // Shows the battery icon slot for battery and solar devices; the icon image itself is
            // set in the sections below.
            if (DeviceTypeHelper.isBatteryDevice(item.device_type) || DeviceHelper.isSolarDevice(item)) {
                TgLogger.debug("BatteryDevice", "1-" + item.charging + "-" + item.qoe);
                deviceViewHolder.lowBatteryIcon.setVisibility(View.VISIBLE);
            } else {
                TgLogger.debug("BatteryDevice", "0");
                deviceViewHolder.lowBatteryIcon.setVisibility(View.GONE);
            }

            // Normal cards round the first two corners and leave the last two square, so the
            // preview meets the toolbar below it flush.
            deviceViewHolder.previewImage.setCornerRadiiDP(radiusDp, radiusDp, 0, 0);

            // Cars hide settings and show the functions row, and the track button only when
            // gps_model is exactly 1.
            if (DeviceTypeHelper.isCar(item.device_type)) {
                deviceViewHolder.settingsLayout.setVisibility(View.GONE);
                if (item.gps_model == 1) {
                    deviceViewHolder.trackLayout.setVisibility(View.VISIBLE);
                } else {
                    deviceViewHolder.trackLayout.setVisibility(View.GONE);
                }
                deviceViewHolder.functionsLayout.setVisibility(View.VISIBLE);
                deviceViewHolder.shadowLayout.setVisibility(View.GONE);
                if (DeviceTypeHelper.isBatteryDevice(item.device_type) || DeviceHelper.isSolarDevice(item)) {
                    deviceViewHolder.lowBatteryIcon.setVisibility(View.VISIBLE);
                    BatteryIcons.setBatteryIcon(deviceViewHolder.lowBatteryIcon, item.charging, item.qoe, DeviceHelper.isPassiveBell(item));
                }
            } else {
                // Doorbell-like cards replace the preview with a list of recent events.
                if (DeviceListFragment.isDoorBellLike(item)) {
                    // Only EventViewHolder, created for TYPE_DOORBELL_LOCK, is a
                    // DoorbellViewHolder here, so doorbell-like items bound with other layouts
                    // skip the event list.
                    if (deviceViewHolder instanceof DoorbellViewHolder) {
                        String deviceId = String.valueOf(item.id);
                        if (DeviceTypeHelper.isBatteryDevice(item.device_type) || DeviceHelper.isSolarDevice(item)) {
                            deviceViewHolder.lowBatteryIcon.setVisibility(View.VISIBLE);
                            BatteryIcons.setBatteryIcon(deviceViewHolder.lowBatteryIcon, item.charging, item.qoe, DeviceHelper.isPassiveBell(item));
                        }

                        deviceViewHolder.previewImage.setVisibility(View.GONE);
                        DoorbellViewHolder doorbellViewHolder = (DoorbellViewHolder) deviceViewHolder;
                        // messageMap, from the superclass, is keyed by the device id as a string.
                        // It is consulted only when no upgrade is pending.
                        if (messageMap != null && firmwareUpgrade == null) {
                            MessageDataBean messages = messageMap.get(deviceId);
                            if (messages != null && messages.getItems() != null && messages.getItems().size() > 0) {
                                doorbellViewHolder.eventList.setVisibility(View.VISIBLE);
                                doorbellViewHolder.emptyView.setVisibility(View.GONE);
                                doorbellViewHolder.cardView.setVisibility(View.VISIBLE);
                                // The layout manager and decorations are attached only while the
                                // list has no adapter, so a recycled holder does not pile up extra
                                // decorations on each bind.
                                if (doorbellViewHolder.eventList.getAdapter() == null) {
                                    if (DeviceListFragment.isDoorBellLike(item)) {
                                        setupGridLayout(item, doorbellViewHolder.eventList);
                                    } else {
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                        doorbellViewHolder.eventList.addItemDecoration(CommItemDecoration.createVertical(0, DensityUtil.dpToPx(context, 10)));
                                        doorbellViewHolder.eventList.setLayoutManager(layoutManager);
                                    }
                                }
                                // Hands the events to the superclass binder; the trailing 1 is
                                // passed through as is.
                                bindMessageList(doorbellViewHolder.eventList, messages, item, 1);
                            } else {
                                doorbellViewHolder.eventList.setVisibility(View.GONE);
                                doorbellViewHolder.emptyView.setVisibility(View.VISIBLE);
                                doorbellViewHolder.cardView.setVisibility(View.GONE);
                            }
                        } else if (firmwareUpgrade != null) {
                            // During an upgrade the event card and empty view are hidden and the
                            // preview comes back to show the upgrade image.
                            doorbellViewHolder.cardView.setVisibility(View.GONE);
                            doorbellViewHolder.emptyView.setVisibility(View.GONE);
                            deviceViewHolder.previewImage.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (DeviceTypeHelper.isBatteryDevice(item.device_type) || DeviceHelper.isSolarDevice(item)) {
                        deviceViewHolder.lowBatteryIcon.setVisibility(View.VISIBLE);
                        BatteryIcons.setBatteryIcon(deviceViewHolder.lowBatteryIcon, item.charging, item.qoe, DeviceHelper.isPassiveBell(item));
                    }
                }

                // Shared devices hide settings, except lamps, which keep them.
                if (item.isShare() && !DeviceHelper.isLampDevice(item)) {
                    deviceViewHolder.settingsLayout.setVisibility(View.GONE);
                } else {
                    deviceViewHolder.settingsLayout.setVisibility(View.VISIBLE);
                }
                // Non-car cards always drop the track button and functions row.
                deviceViewHolder.trackLayout.setVisibility(View.GONE);
                deviceViewHolder.functionsLayout.setVisibility(View.GONE);
                deviceViewHolder.shadowLayout.setVisibility(View.VISIBLE);
            }
            if (item.isShare()) {
                // Shared devices can't be re-shared; lamps also hide share and show the study
                // entry instead.
                deviceViewHolder.shareLayout.setVisibility(View.GONE);
                deviceViewHolder.studyLayout.setVisibility(View.GONE);
            } else {
                if (!DeviceHelper.isLampDevice(item)) {
                    deviceViewHolder.shareLayout.setVisibility(View.VISIBLE);
                } else {
                    deviceViewHolder.shareLayout.setVisibility(View.GONE);
                }
            }
            if (DeviceHelper.isLampDevice(item)) {
                deviceViewHolder.studyLayout.setVisibility(View.VISIBLE);
            } else {
                deviceViewHolder.studyLayout.setVisibility(View.GONE);
            }
            deviceViewHolder.moreLayout.setVisibility(View.VISIBLE);
            // A notice value of 1 switches the more icon to the badged variant. Doorbell-like
            // cards recompute this further down.
            if (item.notice == 1) {
                deviceViewHolder.moreIcon.setImageResource(R.drawable.ic_brirolin_global_icon_more_new_black);
            } else {
                deviceViewHolder.moreIcon.setImageResource(R.drawable.ic_brirolin_global_icon_more_black);
            }
            deviceViewHolder.maskView.setBackgroundResource(R.drawable.shape_mask_card_mode);

            // Both alert banners and their listeners are cleared first so a recycled holder does
            // not keep another device's alert.
            if (null != deviceViewHolder.bigAlertLayout) {
                deviceViewHolder.bigAlertLayout.setVisibility(View.GONE);
                deviceViewHolder.bigAlertLayout.setOnClickListener(null);
            }
            if (null != deviceViewHolder.smallAlertLayout) {
                deviceViewHolder.smallAlertLayout.setVisibility(View.GONE);
                deviceViewHolder.smallAlertLayout.setOnClickListener(null);
            }
            if (null != deviceViewHolder.serviceStatusLayout) {
                deviceViewHolder.serviceStatusLayout.setVisibility(View.GONE);
            }
            DeviceNoticeBean noticeBean = item.getDevice_notice();
            //是否为显示大图
            boolean isShowBigCard = false;
            // Authorization notices open a tip dialog; every other notice type opens the device's
            // module page.
            View.OnClickListener alertTipListener = (v) -> {
                AnalyticsUtil.trackClick("device_list", "card_alert");
                if (CloudServiceTypes.isAuthorization(noticeBean)) {
                    startTipDialog(item);
                } else {
                    openDeviceModule(item);
                }
            };
            // A notice counts only when it has a non-empty message; a null or empty message takes
            // the service-buttons branch.
            if (null != noticeBean && !TextUtils.isEmpty(noticeBean.getMsg())) {
                if (null != deviceViewHolder.bigAlertLayout) {
                    deviceViewHolder.bigAlertLayout.setOnClickListener(alertTipListener);
                }
                if (null != deviceViewHolder.smallAlertLayout) {
                    deviceViewHolder.smallAlertLayout.setOnClickListener(alertTipListener);
                }
                // The big banner is used only for 4G devices whose notice is not an authorization
                // and which have neither SIM nor car service data. For example, a 4G camera with
                // an expired plan and no sim_server_data gets the big banner.
                isShowBigCard = DeviceTypeHelper.is4GDevice(item.device_type)
                        && !CloudServiceTypes.isAuthorization(noticeBean)
                        && (item.getSimServerData() == null)
                        && (item.getCarServerData() == null);


                // The big banner takes the place of the status icon and offline text, and the
                // small banner is hidden.
                if (isShowBigCard) {
                    if (null != deviceViewHolder.bigAlertLayout) {
                        deviceViewHolder.bigAlertLayout.setVisibility(View.VISIBLE);
                    }
                    if (null != deviceViewHolder.statusImage) {
                        deviceViewHolder.statusImage.setVisibility(View.GONE);
                    }
                    if (null != deviceViewHolder.offlineText) {
                        deviceViewHolder.offlineText.setVisibility(View.GONE);
                    }
                    if (null != deviceViewHolder.smallAlertLayout) {
                        deviceViewHolder.smallAlertLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (null != deviceViewHolder.bigAlertLayout) {
                        deviceViewHolder.bigAlertLayout.setVisibility(View.GONE);
                    }
                    if (null != deviceViewHolder.smallAlertLayout) {
                        deviceViewHolder.smallAlertLayout.setVisibility(View.VISIBLE);
                    }
                }
                // The icon follows the first matching notice type: SIM, storage, car, then
                // authorization. No match leaves it null, which clears the icon.
                Drawable drawable = null;

                if (CloudServiceTypes.isSimService(noticeBean)) {
                    drawable = context.getDrawable(R.mipmap.icon_device_item_service_expired_4g);
                } else if (CloudServiceTypes.isStorageService(noticeBean)) {
                    drawable = context.getDrawable(R.mipmap.icon_device_item_service_expired_cloud);
                } else if (CloudServiceTypes.isCarService(item.getDevice_notice())) {
                    drawable = context.getDrawable(R.mipmap.icon_device_item_service_expired_car);
                } else if (CloudServiceTypes.isAuthorization(noticeBean)) {
                    drawable = context.getDrawable(R.mipmap.icon_sim_auth);
                }
                if (deviceViewHolder.bigAlertIcon != null) {
                    deviceViewHolder.bigAlertIcon.setImageDrawable(drawable);
                }
                if (deviceViewHolder.bigAlertText != null) {
                    deviceViewHolder.bigAlertText.setText(noticeBean.getMsg());

                }
                if (deviceViewHolder.smallAlertIcon != null) {
                    deviceViewHolder.smallAlertIcon.setImageDrawable(drawable);
                }
                if (deviceViewHolder.smallAlertText != null) {
                    deviceViewHolder.smallAlertText.setText(noticeBean.getMsg());
                }
            } else {
                // Without a notice, the compact service-status row is shown, except for
                // audio-picture lock bells.
                if (null != deviceViewHolder.serviceStatusLayout) {
                    deviceViewHolder.serviceStatusLayout.setVisibility(View.VISIBLE);
                }
                if (DeviceHelper.isLockBellAudioPic(item)) {
                    deviceViewHolder.serviceStatusLayout.setVisibility(View.GONE);
                }

                // Small service buttons start hidden; the service section below turns on the ones
                // that apply.
                if (null != deviceViewHolder.aiSmallButton) {
                    deviceViewHolder.aiSmallButton.setVisibility(View.GONE);
                }
                if (null != deviceViewHolder.carSmallButton) {
                    deviceViewHolder.carSmallButton.setVisibility(View.GONE);
                }
                if (null != deviceViewHolder.cloudSmallButton) {
                    deviceViewHolder.cloudSmallButton.setVisibility(View.GONE);
                }
                if (null != deviceViewHolder.fourGSmallButton) {
                    deviceViewHolder.fourGSmallButton.setVisibility(View.GONE);

                }
            }

            // An online, open, non-car 4G device without SIM service gets the offline-style mask
            // with the SIM-expired text. The overlay is dropped again if the big banner is already
            // visible.
            if (DeviceTypeHelper.is4GDevice(item.device_type)
                    && !DeviceTypeHelper.isCar(item.device_type)
                    && DeviceHelper.isSimServiceMissing(item, false)
                    && item.is_open != 0
                    && item.is_online == 1) {

                deviceViewHolder.statusImage.setVisibility(View.VISIBLE);
                deviceViewHolder.maskView.setMinimumHeight(deviceViewHolder.previewLayout.getHeight());
                deviceViewHolder.maskView.setMinimumWidth(deviceViewHolder.previewLayout.getWidth());
                deviceViewHolder.maskView.setVisibility(View.VISIBLE);
                deviceViewHolder.statusImage.setBackground(ContextCompat.getDrawable(context, R.mipmap.icon_device_list_offline));
                deviceViewHolder.offlineText.setVisibility(View.VISIBLE);
                deviceViewHolder.offlineText.setText(R.string.sim_service_expired);
                if (null != deviceViewHolder.bigAlertLayout
                        && deviceViewHolder.bigAlertLayout.getVisibility() == View.VISIBLE) {
                    deviceViewHolder.statusImage.setVisibility(View.GONE);
                    deviceViewHolder.offlineText.setVisibility(View.GONE);
                }
            }

            // All big service buttons are hidden, then exactly one group is re-shown: car, 4G, or
            // cloud plus AI.
            deviceViewHolder.cloudButton.setVisibility(View.GONE);
            deviceViewHolder.aiButton.setVisibility(View.GONE);
            deviceViewHolder.fourGButton.setVisibility(View.GONE);
            deviceViewHolder.carButton.setVisibility(View.GONE);
            if (deviceViewHolder.fourGSmallButton != null) {
                // The small 4G and car buttons are set from device type here and then re-applied
                // inside the matching branch.
                deviceViewHolder.fourGSmallButton.setVisibility(DeviceHelper.is4GDevice(item) && !DeviceHelper.isCarDevice(item) ? View.VISIBLE : View.GONE);
            }
            if (deviceViewHolder.carSmallButton != null) {
                deviceViewHolder.carSmallButton.setVisibility(DeviceHelper.isCarDevice(item) ? View.VISIBLE : View.GONE);
            }
            if (DeviceHelper.isCarDevice(item)) {
                deviceViewHolder.carButton.setVisibility(View.VISIBLE);
                if (deviceViewHolder.carSmallButton != null) {
                    deviceViewHolder.carSmallButton.setVisibility(View.VISIBLE);
                }
                // Car label first; battery cars switch to the battery-car label just below.
                deviceViewHolder.cameraTypeText.setText(R.string.device_car_4g);
                if (item.car_server_data != null) {
                    // Filled icons mean car service data exists; gray or not-enabled icons mean it
                    // does not.
                    deviceViewHolder.carButton.setImageResource(R.drawable.ic_brirolin_global_icon_car_vip_main_color);
                    if (deviceViewHolder.carSmallButton != null) {
                        deviceViewHolder.carSmallButton.setImageResource(R.drawable.ic_brirolin_global_icon_car_vip_white);
                    }
                } else {
                    deviceViewHolder.carButton.setImageResource(R.drawable.ic_brirolin_global_icon_car_vip_gray);
                    if (deviceViewHolder.carSmallButton != null) {
                        deviceViewHolder.carSmallButton.setImageResource(R.drawable.ic_brirolin_global_icon_car_vip_not_enable);
                    }
                }
                if (DeviceTypeHelper.isBatteryDevice(item.device_type)) {
                    deviceViewHolder.cameraTypeText.setText(R.string.device_battery_car_4g);
                }
            } else if (DeviceHelper.is4GDevice(item)) {
                deviceViewHolder.fourGButton.setVisibility(View.VISIBLE);
                if (deviceViewHolder.fourGSmallButton != null) {
                    deviceViewHolder.fourGSmallButton.setVisibility(View.VISIBLE);
                }
                deviceViewHolder.cameraTypeText.setText(R.string.device_4g);
                // Battery 4G devices replace the 4G label with the battery label.
                if (DeviceTypeHelper.isBattery4GDevice(item.device_type)) {
                    deviceViewHolder.cameraTypeText.setText(R.string.device_battery);
                }
                // sim_server_data decides between the filled and the gray 4G icons.
                if (item.sim_server_data != null) {

                    deviceViewHolder.fourGButton.setImageResource(R.drawable.ic_brirolin_global_icon_4g_vip_main_color);

                    if (deviceViewHolder.fourGSmallButton != null) {
                        deviceViewHolder.fourGSmallButton.setImageResource(R.drawable.ic_brirolin_global_icon_4g_vip_white);
                    }

                } else {

                    deviceViewHolder.fourGButton.setImageResource(R.drawable.ic_brirolin_global_icon_4g_vip_gray);

                    if (deviceViewHolder.fourGSmallButton != null) {
                        deviceViewHolder.fourGSmallButton.setImageResource(R.drawable.ic_brirolin_global_icon_4g_vip_not_enable);
                    }
                }
            } else {

                // Wi-Fi and other devices start with gray cloud and AI icons, then upgrade them
                // from their service state below.
                deviceViewHolder.cloudButton.setImageResource(R.drawable.ic_brirolin_global_icon_cloud_video_gray);

                if (deviceViewHolder.cloudSmallButton != null) {
                    if (DeviceHelper.isLampDevice(item)) {
                        deviceViewHolder.cloudSmallButton.setImageResource(R.drawable.ic_global_study_assistant_service_white);
                    } else if (DeviceHelper.isDoorBell(item) || DeviceHelper.isLockBell(item) || DeviceHelper.isBirdFeeder(item)) {
                        deviceViewHolder.cloudSmallButton.setImageResource(R.drawable.ic_brirolin_global_vip_white);
                    } else {
                        deviceViewHolder.cloudSmallButton.setImageResource(R.drawable.ic_brirolin_global_icon_cloud_video_not_enable);
                    }
                }
                deviceViewHolder.aiButton.setImageResource(R.drawable.ic_brirolin_global_icon_ai_service_gray);

                if (deviceViewHolder.aiSmallButton != null) {
                    deviceViewHolder.aiSmallButton.setImageResource(R.drawable.ic_brirolin_global_icon_ai_service_not_enable);
                }
                deviceViewHolder.cloudButton.setVisibility(View.VISIBLE);

                if (deviceViewHolder.cloudSmallButton != null) {
                    deviceViewHolder.cloudSmallButton.setVisibility(View.VISIBLE);
                }

                deviceViewHolder.aiButton.setVisibility(View.VISIBLE);
                if (deviceViewHolder.aiSmallButton != null) {
                    deviceViewHolder.aiSmallButton.setVisibility(View.VISIBLE);
                }

                // Cloud state is picked in order: a server_bought.server of 0 gives the free icon;
                // else server data that isn't a no-card server gives the active icon; else gray.
                // Lamps, doorbells, lock bells and bird feeders keep their own small icons in all
                // three cases.
                if (item.server_bought != null && item.server_bought.server == 0) {

                    deviceViewHolder.cloudButton.setImageResource(R.drawable.ic_brirolin_global_icon_cloud_video_free_list);
                    if (deviceViewHolder.cloudSmallButton != null) {
                        if (DeviceHelper.isLampDevice(item)) {
                            deviceViewHolder.cloudSmallButton.setImageResource(R.drawable.ic_global_study_assistant_service_white);
                        } else if (DeviceHelper.isDoorBell(item) || DeviceHelper.isLockBell(item) || DeviceHelper.isBirdFeeder(item)) {
                            deviceViewHolder.cloudSmallButton.setImageResource(R.drawable.ic_brirolin_global_vip_white);
                        } else {
                            deviceViewHolder.cloudSmallButton.setImageResource(R.drawable.ic_brirolin_global_icon_cloud_video_not_enable_free);
                        }
                    }
                } else if (item.server_data != null && !DeviceItemHelper.isNoScardServer(item)) {
                    deviceViewHolder.cloudButton.setImageResource(R.drawable.ic_brirolin_global_icon_cloud_video_main_color);
                    if (deviceViewHolder.cloudSmallButton != null) {
                        if (DeviceHelper.isLampDevice(item)) {
                            deviceViewHolder.cloudSmallButton.setImageResource(R.drawable.ic_global_study_assistant_service_white);
                        } else if (DeviceHelper.isDoorBell(item) || DeviceHelper.isLockBell(item) || DeviceHelper.isBirdFeeder(item)) {
                            deviceViewHolder.cloudSmallButton.setImageResource(R.drawable.ic_brirolin_global_vip_white);
                        } else {
                            deviceViewHolder.cloudSmallButton.setImageResource(R.drawable.ic_brirolin_global_icon_cloud_video_white);
                        }
                    }
                } else {

                    deviceViewHolder.cloudButton.setImageResource(R.drawable.ic_brirolin_global_icon_cloud_video_gray);
                    // In the gray case lamps show the study-assistant gray icon instead of the
                    // cloud one.
                    if (DeviceHelper.isLampDevice(item)) {
                        deviceViewHolder.cloudButton.setImageResource(R.drawable.ic_global_study_assistant_service_gray);
                    }

                    if (deviceViewHolder.cloudSmallButton != null) {
                        if (DeviceHelper.isLampDevice(item)) {
                            deviceViewHolder.cloudSmallButton.setImageResource(R.drawable.ic_global_study_assistant_service_white);
                        } else if (DeviceHelper.isDoorBell(item) || DeviceHelper.isLockBell(item) || DeviceHelper.isBirdFeeder(item)) {
                            deviceViewHolder.cloudSmallButton.setImageResource(R.drawable.ic_brirolin_global_vip_white);
                        } else {
                            deviceViewHolder.cloudSmallButton.setImageResource(R.drawable.ic_brirolin_global_icon_cloud_video_not_enable);
                        }
                    }
                }
                // These type checks run after the generic cloud state and overwrite the big cloud
                // icon. Lamps follow isLampWithAi, bird feeders follow hasPremiumAi, and door/lock
                // bells follow server_data.
                if (DeviceHelper.isLampDevice(item)) {
                    if (DeviceHelper.isLampWithAi(item)) {
                        deviceViewHolder.cloudButton.setImageResource(R.drawable.ic_global_study_assistant_service_flag);
                    } else {
                        deviceViewHolder.cloudButton.setImageResource(R.drawable.ic_global_study_assistant_service_gray);
                    }
                }
                if (DeviceHelper.isBirdFeeder(item)) {
                    if (DeviceHelper.hasPremiumAi(item)) {
                        deviceViewHolder.cloudButton.setImageResource(R.drawable.ic_brirolin_global_vip_server);
                    } else {
                        deviceViewHolder.cloudButton.setImageResource(R.drawable.ic_brirolin_global_vip_gray);
                    }
                }
                if (DeviceHelper.isDoorBell(item) || DeviceHelper.isLockBell(item)) {

                    if (item.server_data != null && !DeviceItemHelper.isNoScardServer(item)) {
                        deviceViewHolder.cloudButton.setImageResource(R.drawable.ic_brirolin_global_vip_server);
                    } else {
                        deviceViewHolder.cloudButton.setImageResource(R.drawable.ic_brirolin_global_vip_gray);
                    }
                }
                // AI state is picked like cloud: ai_server of 0 gives the red icon, else present
                // AI data gives the active icon, else gray.
                if (item.server_bought != null && item.server_bought.ai_server == 0) {

                    deviceViewHolder.aiButton.setImageResource(R.drawable.ic_brirolin_global_icon_ai_service_list_red);
                    if (deviceViewHolder.aiSmallButton != null) {
                        deviceViewHolder.aiSmallButton.setImageResource(R.drawable.ic_brirolin_global_icon_ai_service_list_not_enable_free);
                    }
                } else if (item.ai_server_data != null) {

                    deviceViewHolder.aiButton.setImageResource(R.drawable.ic_brirolin_global_icon_ai_service_list_main_color_new);
                    if (deviceViewHolder.aiSmallButton != null) {
                        deviceViewHolder.aiSmallButton.setImageResource(R.drawable.ic_brirolin_global_icon_ai_service_list_white);
                    }
                } else {

                    deviceViewHolder.aiButton.setImageResource(R.drawable.ic_brirolin_global_icon_ai_service_list_main_color_gray);
                    if (deviceViewHolder.aiSmallButton != null) {
                        deviceViewHolder.aiSmallButton.setImageResource(R.drawable.ic_brirolin_global_icon_ai_service_not_enable);
                    }
                }

                // Battery 4G and battery Wi-Fi devices read as battery and the rest as Wi-Fi;
                // later type-specific steps may still replace this label.
                if (DeviceTypeHelper.isBattery4GDevice(item.device_type) || DeviceTypeHelper.isBatteryWifiDevice(item.device_type)) {
                    deviceViewHolder.cameraTypeText.setText(R.string.device_battery);
                } else {
                    deviceViewHolder.cameraTypeText.setText(R.string.device_wifi);
                }
            }

            String language = LocaleUtil.getLanguage(AppContextHolder.getAppContext());
            // Only a language code starting with "zh" keeps the text labels under the tool icons.
            // An empty or other language shows icons alone.
            if (TextUtils.isEmpty(language) || !language.startsWith("zh")) {
                deviceViewHolder.moreText.setVisibility(View.GONE);
                deviceViewHolder.settingsText.setVisibility(View.GONE);
                deviceViewHolder.customerText.setVisibility(View.GONE);
                deviceViewHolder.shareText.setVisibility(View.GONE);
                deviceViewHolder.trackText.setVisibility(View.GONE);
                if (deviceViewHolder.lockBellText != null) {
                    deviceViewHolder.lockBellText.setVisibility(View.GONE);
                }
                if (deviceViewHolder.studyText != null) {
                    deviceViewHolder.studyText.setVisibility(View.GONE);
                }
                if (deviceViewHolder.lockBellSettingsText != null) {
                    deviceViewHolder.lockBellSettingsText.setVisibility(View.GONE);
                }
            }
            if (DeviceListFragment.isDoorBellLike(item)) {
                TgLogger.debug("BatteryDevice", "2");
                // Doorbell-like cards show share only for non-shared lock bells and passive
                // doorbells, replacing the earlier share decision.
                boolean isShowShare = !item.isShare() && (DeviceHelper.isLockBell(item) || DeviceHelper.isPassiveDoorBell(item));
                if (isShowShare) {
                    deviceViewHolder.shareLayout.setVisibility(View.VISIBLE);
                } else {
                    deviceViewHolder.shareLayout.setVisibility(View.GONE);
                }
                deviceViewHolder.cameraTypeText.setText(R.string.txt_lockbell);
                // For doorbell-like cards the badge on the more icon depends only on the
                // call-setting tip, overriding the notice-based choice above.
                if (DeviceCallSwitch.create(item.uuid).shouldShowCallSettingTips(context)) {
                    deviceViewHolder.moreIcon.setImageResource(R.drawable.ic_brirolin_global_icon_more_new_black);
                } else {
                    deviceViewHolder.moreIcon.setImageResource(R.drawable.ic_brirolin_global_icon_more_black);
                }
                // Opens the passive device page for passive bells and the message list for the
                // rest.
                deviceViewHolder.lockBellLayout.setOnClickListener((v) -> {
                    onMessageClick(item, v);
                });
                // This block is entered only when isDoorBellLike(item) was true, so isShowSettings
                // comes out false and settings are hidden for these cards.
                boolean isShowSettings = !(DeviceListFragment.isDoorBellLike(item));
                deviceViewHolder.settingsLayout.setVisibility(isShowSettings ? View.VISIBLE : View.GONE);
                if (deviceViewHolder.lockBellIcon != null) {
                    deviceViewHolder.lockBellIcon.setImageResource(R.drawable.ic_brirolin_global_passive_device_player);
                }
                boolean isShowLockBell = DeviceHelper.isPassiveDoorBell(item) || DeviceHelper.isPassiveLockBell(item);
                // Passive bells get the player shortcut plus the cloud small button and status
                // row. The doorbell's label is guest messages; the lock bell's is cloud video,
                // with its own icon.
                if (isShowLockBell) {
                    deviceViewHolder.lockBellLayout.setVisibility(View.VISIBLE);
                    deviceViewHolder.cloudSmallButton.setVisibility(View.VISIBLE);
                    deviceViewHolder.serviceStatusLayout.setVisibility(View.VISIBLE);
                    if (DeviceHelper.isPassiveDoorBell(item)) {
                        deviceViewHolder.lockBellText.setText(R.string.txt_guest_message);
                    } else {
                        deviceViewHolder.lockBellText.setText(R.string.text_label_cloud_video);
                        if (deviceViewHolder.lockBellIcon != null) {
                            deviceViewHolder.lockBellIcon.setImageResource(R.drawable.ic_brirolin_list_passive_device_lockbell);
                        }
                    }
                } else {
                    deviceViewHolder.lockBellLayout.setVisibility(View.GONE);
                }
                // The all-events area opens the message list with a copy of the whole device list,
                // so the message screen can switch devices.
                if (deviceViewHolder instanceof EventViewHolder) {
                    EventViewHolder eventViewHolder = (EventViewHolder) deviceViewHolder;
                    eventViewHolder.eventParent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, MessageActivity.class);
                            intent.putExtra("ext_message_device", item);
                            intent.putExtra("ext_message_device_enable", false);
                            ArrayList<DeviceItem> events = new ArrayList<>();
                            // Copies into an ArrayList because putExtra needs a concrete
                            // ArrayList, not the List interface.
                            events.addAll(devices);
                            intent.putExtra("ext_event_devices", events);
                            ((Activity) context).startActivity(intent);
                        }
                    });
                }
            }
            // The AI buttons are hidden for shared devices, lock bells, lamps and bird feeders,
            // whatever the AI section above chose.
            if (DeviceHelper.isShared(item) || DeviceHelper.isLockBell(item) || DeviceHelper.isLampDevice(item) || DeviceHelper.isBirdFeeder(item)) {
                deviceViewHolder.aiButton.setVisibility(View.GONE);
                if (deviceViewHolder.aiSmallButton != null) {
                    deviceViewHolder.aiSmallButton.setVisibility(View.GONE);
                }
            }
            if (DeviceHelper.isSolarDevice(item) || DeviceTypeHelper.isBatteryDevice(item.device_type)) {
                // The type label is overwritten in sequence: solar/battery name, then doorbell,
                // then lamp, then bird feeder. A battery lamp ends up labelled as a Wi-Fi lamp
                // because the lamp step runs last.
                deviceViewHolder.cameraTypeText.setText(DeviceHelper.getDeviceTypeName(item));
                deviceViewHolder.lowBatteryIcon.setVisibility(View.VISIBLE);
                BatteryIcons.setBatteryIcon(deviceViewHolder.lowBatteryIcon, item.charging, item.qoe, DeviceHelper.isPassiveBell(item));
            }
            if (DeviceHelper.isDoorBell(item)) {
                deviceViewHolder.cameraTypeText.setText(R.string.txt_wifi_doorbell);
            }
            if (DeviceHelper.isLampDevice(item)) {
                deviceViewHolder.cameraTypeText.setText(R.string.txt_wifi_lamp);
                if (deviceViewHolder.studyLayout != null) {
                    deviceViewHolder.studyLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LampTabActivity.start(context, item);
                        }
                    });
                }
                // Lamps always hide the small alert and show the cloud small button and status
                // row.
                deviceViewHolder.smallAlertLayout.setVisibility(View.GONE);
                deviceViewHolder.cloudSmallButton.setVisibility(View.VISIBLE);
                deviceViewHolder.serviceStatusLayout.setVisibility(View.VISIBLE);
            }
            if (DeviceHelper.isBirdFeeder(item)) {
                deviceViewHolder.cameraTypeText.setText(DeviceHelper.getDeviceTypeName(item));
            }
            // Applied again after all the steps above, so the big banner wins over any status icon
            // or offline text they turned on.
            if (deviceViewHolder.bigAlertLayout != null && deviceViewHolder.bigAlertLayout.getVisibility() == View.VISIBLE) {
                deviceViewHolder.statusImage.setVisibility(View.GONE);
                deviceViewHolder.offlineText.setVisibility(View.GONE);
            }
            // Resets passive bells to their idle image and updates the hibernate countdown; the
            // enabled flag is false here.
            bindBellState(deviceViewHolder, item, false, hibernateVisible, position);
            // Small banners are kept only for devices with a notice that are not lamps, bird
            // feeders, lock bells, doorbells or passive bells.
            if (noticeBean != null && !TextUtils.isEmpty(noticeBean.getMsg())) {
                if (DeviceHelper.isLampDevice(item) || DeviceHelper.isBirdFeeder(item) || DeviceHelper.isLockBell(item) || DeviceHelper.isDoorBell(item)) {
                    deviceViewHolder.smallAlertLayout.setVisibility(View.GONE);
                }
            } else {
                deviceViewHolder.smallAlertLayout.setVisibility(View.GONE);
            }
            if (DeviceHelper.isPassiveBell(item)) {
                deviceViewHolder.smallAlertLayout.setVisibility(View.GONE);
            }
            if (deviceViewHolder.hibernateCountdown != null) {
                // The countdown is the entry point to a live call. A positive callTime calls
                // straight away. Otherwise, if the view reads the hibernate text, the hibernate
                // dialog is shown. If it reads anything else, the call is started and the text
                // reset to the hibernate text.
                deviceViewHolder.hibernateCountdown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TgLogger.debugLegacy("item.callTime = " + item.callTime);
                        if (item.callTime > 0) {
                            VideoChatLauncher.INSTANCE.launch(context, item.uuid, -1L);
                        } else {
                            String text = deviceViewHolder.hibernateCountdown.getText();
                            if (StringUtils.equalsSafe(ResourceUtil.getString(R.string.device_hibernate), text)) {
                                showHibernateDialogLater(item, context);
                            } else {
                                VideoChatLauncher.INSTANCE.launch(context, item.uuid, -1L);
                                deviceViewHolder.hibernateCountdown.setText(ResourceUtil.getString(R.string.device_hibernate));
                            }
                        }
                    }
                });
            }
            if (deviceViewHolder.lockBellSettingsLayout != null) {
                // Only passive lock bells show this settings entry, and its click opens the
                // device's message list.
                deviceViewHolder.lockBellSettingsLayout.setVisibility(View.GONE);
                if (DeviceHelper.isPassiveLockBell(item)) {
                    deviceViewHolder.lockBellSettingsLayout.setVisibility(View.VISIBLE);
                }

                deviceViewHolder.lockBellSettingsLayout.setOnClickListener((v) -> {
                    onCustomerClick(item, v);
                });
            }
            // Passive lock bells lose share regardless of the earlier rules. The shadow hide just
            // after this overrides every earlier shadowLayout setting.
            if (DeviceHelper.isPassiveLockBell(item)) {
                deviceViewHolder.shareLayout.setVisibility(View.GONE);
            }
            //TODO 进行去除阴影处理
            deviceViewHolder.shadowLayout.setVisibility(View.GONE);
            // The info view is filled by DeviceHelper from the item; the adapter does not bind its
            // contents itself.
            DeviceHelper.bindDeviceCard(context, item, deviceViewHolder.infoView);
            if (deviceViewHolder.customerLayout != null) {
                deviceViewHolder.customerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping customer service clears the unread count both in the item and in
                        // storage before opening the service page.
                        item.unReadCount = 0;
                        DeviceTypeStorage.setUnReadCount(context, item.uuid, 0);
                        DeviceHelper.openOtherCustomerService(item, (Activity) context);
                    }
                });
            }
            // The stored flag is per uuid; the customer entry appears only when the flag is on and
            // share is still visible at this point.
            boolean isShowCustomer = DeviceTypeStorage.showCustomerServer(context, item.uuid);
            TgLogger.debug(TAG, "isShowCustomer = " + isShowCustomer +", " +
                    "name = "+item.name +", " +
                    "showUnRead = "+item.showUnRead+", "+
                    "url = "+item.orderUrl);
            TgLogger.debug(TAG, "llCustomer = " + deviceViewHolder.customerLayout.getVisibility() + ", llShare = " + deviceViewHolder.shareLayout.getVisibility());
            // Customer service takes over the share slot: share is hidden and the customer entry
            // shown in its place.
            if (isShowCustomer && deviceViewHolder.shareLayout.getVisibility() == View.VISIBLE) {

                deviceViewHolder.customerLayout.setVisibility(View.VISIBLE);
                deviceViewHolder.shareLayout.setVisibility(View.GONE);
                TgLogger.debug(TAG, "deviceViewHolder.dotTextView = " + deviceViewHolder.dotView);
                if (deviceViewHolder.dotView != null) {
                    // The badge shows the stored unread count; 0 hides it, and any positive count,
                    // such as 3, is shown as its number.
                    int count = DeviceTypeStorage.getUnReadCount(context, item.uuid);
                    TgLogger.debug(TAG, "deviceViewHolder.count = " + count);
                    deviceViewHolder.dotView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                    if (count > 0) {
                        deviceViewHolder.dotView.setTipsCount(count);
                    }
                }
            } else {
                deviceViewHolder.customerLayout.setVisibility(View.GONE);
            }
        } else {
            ((AddCardViewHolder) holder).addButton.setOnClickListener(v -> {
                // Holders that aren't DeviceViewHolder are add cards, the only other type
                // onCreateViewHolder makes.
                onAddCardClick(v);
            });
        }

    }

    /**
     * Opens the message list for this device in read mode, with a copy of all devices; it uses
     * context.startActivity directly.
     */
    private void onCustomerClick(DeviceItem item, View v) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("ext_message_device", item);
        intent.putExtra("ext_message_device_enable", false);
        ArrayList<DeviceItem> events = new ArrayList<>();
        events.addAll(devices);
        intent.putExtra("ext_event_devices", events);
        context.startActivity(intent);
    }

    /**
     * Puts the card into upgrade mode. The status is refreshed first, the preview shows a fixed
     * image, every card action is disabled, and only the upgrade prompt stays tappable.
     */
    private void bindUpgradeState(DeviceItem item, Box<FirmwareUpgrade> box, FirmwareUpgrade firmwareUpgrade, DeviceViewHolder deviceViewHolder) {
        TgLogger.infoWithProcess(TAG, "deviceUpdateItem 3-1" + JSON.toJSONString(firmwareUpgrade) + " item :" + item.is_upgrade + " " + item.update_status);
        // updateUpgradeStatus runs before firmwareUpgrade.status is read below, so the branches
        // see the refreshed record.
        updateUpgradeStatus(item, box, firmwareUpgrade);
        deviceViewHolder.statusImage.setVisibility(View.GONE);
        deviceViewHolder.upgradeLayout.setVisibility(View.VISIBLE);
        deviceViewHolder.previewImage.setImageResource(R.mipmap.device_item_offline);
        deviceViewHolder.upgradeSureText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        deviceViewHolder.upgradeSureText.setClickable(true);
        deviceViewHolder.offlineText.setVisibility(View.GONE);
        // Listeners are removed so a tap during an upgrade can't open the device. The small
        // buttons exist only in some layouts, hence the null checks.
        deviceViewHolder.previewImage.setOnClickListener(null);
        deviceViewHolder.moreLayout.setOnClickListener(null);
        deviceViewHolder.carLocalText.setOnClickListener(null);
        deviceViewHolder.carNetworkText.setOnClickListener(null);
        deviceViewHolder.settingsLayout.setOnClickListener(null);
        deviceViewHolder.trackLayout.setOnClickListener(null);
        deviceViewHolder.shareLayout.setOnClickListener(null);
        deviceViewHolder.carButton.setOnClickListener(null);
        deviceViewHolder.cloudButton.setOnClickListener(null);
        deviceViewHolder.aiButton.setOnClickListener(null);
        deviceViewHolder.fourGButton.setOnClickListener(null);
        deviceViewHolder.nameText.setOnClickListener(null);
        if (deviceViewHolder.fourGSmallButton != null) {
            deviceViewHolder.fourGSmallButton.setOnClickListener(null);
        }
        if (deviceViewHolder.carSmallButton != null) {
            deviceViewHolder.carSmallButton.setOnClickListener(null);
        }
        if (deviceViewHolder.aiSmallButton != null) {
            deviceViewHolder.aiSmallButton.setOnClickListener(null);
        }
        if (deviceViewHolder.cloudSmallButton != null) {
            deviceViewHolder.cloudSmallButton.setOnClickListener(null);
        }

        // The same handler goes on the prompt text and the whole overlay, so tapping anywhere on
        // it clears the finished upgrade.
        View.OnClickListener upgradeListener = v -> {
            onUpgradeSureClick(item, deviceViewHolder, v);
        };
        deviceViewHolder.upgradeSureText.setOnClickListener(upgradeListener);
        deviceViewHolder.upgradeLayout.setOnClickListener(upgradeListener);

        // 10: upgrade succeeded, 11: upgrade failed
        if (firmwareUpgrade.status == UpgradeService.STATUS_SUCCESS) {
            TgLogger.infoWithProcess(TAG, "deviceUpdateItem UPGRADE_SUCCESS 3 " + JSON.toJSONString(firmwareUpgrade));
            // After success, non-passive devices get the default playback image in place of the
            // upgrade picture.
            deviceViewHolder.upgradeIcon.setImageResource(R.mipmap.device_item_upgrade_success);
            deviceViewHolder.upgradeText.setText(R.string.device_item_upgrade_success);
            deviceViewHolder.upgradeSureText.setVisibility(View.VISIBLE);
            if (!DeviceHelper.isPassiveLockBell(item) && !DeviceHelper.isPassiveDoorBell(item)) {
                deviceViewHolder.previewImage.setImageResource(R.mipmap.video_play_back_default_bg);
            }

        } else if (firmwareUpgrade.status == UpgradeService.STATUS_FAILED) {
            deviceViewHolder.upgradeIcon.setImageResource(R.mipmap.device_item_upgrade_failure);
            deviceViewHolder.upgradeText.setText(R.string.device_item_upgrade_failure);
            deviceViewHolder.upgradeSureText.setVisibility(View.VISIBLE);
        } else if (firmwareUpgrade.progress <= 99) {
            // Must come after setOnClickListener, which makes a view clickable again; in this
            // order the in-progress overlay ignores taps.
            deviceViewHolder.upgradeLayout.setClickable(false);
            deviceViewHolder.upgradeIcon.setImageResource(R.mipmap.device_item_upgrade);
            // The progress value is formatted into the localized template, for example 42 inserted
            // into device_item_upgrade_progress.
            String progressText = String.format(context.getResources().getString(R.string.device_item_upgrade_progress), firmwareUpgrade.progress);
            deviceViewHolder.upgradeText.setText(progressText);
            deviceViewHolder.upgradeSureText.setVisibility(View.GONE);
        }
    }

    /**
     * Holder for the three device layouts. Fields whose id is missing from a layout are null,
     * which is why bindItem null-checks the alert, small-button and lock-bell views.
     */
    private class DeviceViewHolder extends RecyclerView.ViewHolder {
        View bigAlertLayout;
        ImageView bigAlertIcon;
        TextView bigAlertText;
        View smallAlertLayout;
        ImageView smallAlertIcon;
        TextView smallAlertText;
        View serviceStatusLayout;
        ImageView aiSmallButton;
        ImageView cloudSmallButton;
        ImageView fourGSmallButton;
        ImageView carSmallButton;
        TextView lockBellText;
        TextView studyText;
        TextView lockBellSettingsText;
        RelativeLayout previewLayout;
        TextView nameText;
        TextView cameraTypeText;
        View maskView;
        SelectableRoundedImageView previewImage;
        ImageView statusImage;
        TextView offlineText;
        RelativeLayout centerContainer;

        LinearLayout upgradeLayout;
        ImageView upgradeIcon;
        TextView upgradeText;
        TextView upgradeSureText;
        LinearLayout settingsLayout;
        LinearLayout studyLayout;
        TextView settingsText;
        TextView customerText;
        LinearLayout shareLayout;
        TextView shareText;
        LinearLayout trackLayout;
        TextView trackText;
        ImageView moreIcon;
        TextView moreText;
        LinearLayout moreLayout;
        LinearLayout functionsLayout;
        TextView carLocalText;
        TextView carNetworkText;
        ImageButton cloudButton;
        ImageButton aiButton;
        ImageButton fourGButton;
        ImageButton carButton;
        LinearLayout servicesLayout;
        LinearLayout toolsLayout;
        LinearLayout lockBellLayout;
        ImageView lockBellIcon;
        ImageView lowBatteryIcon;
        View shadowLayout;
        TextView passiveText;
        HibernateCountdownView hibernateCountdown;
        LinearLayout lockBellSettingsLayout;
        DeviceCardInfoView infoView;
        LinearLayout customerLayout;
        DotTextView dotView;


        /**
         * lowBattery sets the initial visibility of the battery icon; bindItem later sets it again
         * from the device type.
         */
        public DeviceViewHolder(@NonNull View itemView, boolean lowBattery) {
            super(itemView);
            // Runs before the view lookups and replaces the params set in onCreateViewHolder with
            // ConstraintLayout MATCH_PARENT params.
            setFullWidthLayout(itemView);
            bigAlertLayout = itemView.findViewById(R.id.alert_tip_layout_big);
            bigAlertIcon = itemView.findViewById(R.id.alert_tip_layout_big_icon);
            bigAlertText = itemView.findViewById(R.id.alert_tip_layout_big_tv);
            smallAlertLayout = itemView.findViewById(R.id.alert_tip_layout_small);
            smallAlertIcon = itemView.findViewById(R.id.alert_tip_layout_small_icon);
            smallAlertText = itemView.findViewById(R.id.alert_tip_layout_small_tv);
            serviceStatusLayout = itemView.findViewById(R.id.small_service_status_layout);
            aiSmallButton = itemView.findViewById(R.id.btn_device_function_ai_small);
            cloudSmallButton = itemView.findViewById(R.id.btn_device_function_cloud_small);
            fourGSmallButton = itemView.findViewById(R.id.btn_device_function_4g_small);
            carSmallButton = itemView.findViewById(R.id.btn_device_function_car_small);
            lockBellText = itemView.findViewById(R.id.tv_device_list_card_lock_dell);
            studyText = itemView.findViewById(R.id.tv_device_list_card_study);
            lockBellSettingsText = itemView.findViewById(R.id.tv_lockbell_list_card_settings);
            previewLayout = itemView.findViewById(R.id.previewlayout);
            nameText = itemView.findViewById(R.id.tv_device_card_item_name);
            cameraTypeText = itemView.findViewById(R.id.tv_device_card_item_camera_type);
            maskView = itemView.findViewById(R.id.mask_view);
            previewImage = itemView.findViewById(R.id.previewiv);
            statusImage = itemView.findViewById(R.id.statusiv);
            offlineText = itemView.findViewById(R.id.offlinetv);
            centerContainer = itemView.findViewById(R.id.center_container);
            upgradeLayout = itemView.findViewById(R.id.ll_device_item_upgrade);
            upgradeIcon = itemView.findViewById(R.id.iv_device_item_upgrade);
            upgradeText = itemView.findViewById(R.id.tv_device_item_upgrade);
            upgradeSureText = itemView.findViewById(R.id.tv_device_item_upgrade_sure);
            settingsLayout = itemView.findViewById(R.id.iv_device_list_card_settings_parent);
            studyLayout = itemView.findViewById(R.id.iv_device_list_card_study_parent);
            settingsText = itemView.findViewById(R.id.tv_device_list_card_settings);
            customerText = itemView.findViewById(R.id.tv_device_list_card_customer);
            shareLayout = itemView.findViewById(R.id.iv_device_list_card_share_parent);
            shareText = itemView.findViewById(R.id.tv_device_list_card_share);
            trackLayout = itemView.findViewById(R.id.iv_device_list_card_track_parent);
            trackText = itemView.findViewById(R.id.tv_device_list_card_track);
            moreIcon = itemView.findViewById(R.id.iv_device_list_card_more);
            moreText = itemView.findViewById(R.id.tv_device_list_card_more);
            moreLayout = itemView.findViewById(R.id.iv_device_list_card_more_parent);
            functionsLayout = itemView.findViewById(R.id.lin_device_list_card_funtions);
            carLocalText = itemView.findViewById(R.id.device_list_card_funtions_car_local);
            carNetworkText = itemView.findViewById(R.id.device_list_card_funtions_car_network_connect);
            cloudButton = itemView.findViewById(R.id.btn_device_function_cloud);
            aiButton = itemView.findViewById(R.id.btn_device_function_ai);
            fourGButton = itemView.findViewById(R.id.btn_device_function_4g);
            carButton = itemView.findViewById(R.id.btn_device_function_car);
            servicesLayout = itemView.findViewById(R.id.ll_device_services);
            toolsLayout = itemView.findViewById(R.id.lin_device_list_card_tools);
            lockBellLayout = itemView.findViewById(R.id.iv_device_list_card_lock_dell_parent);
            lockBellIcon = itemView.findViewById(R.id.iv_device_list_card_lock_dell);
            lowBatteryIcon = itemView.findViewById(R.id.device_item_low_battery);
            shadowLayout = itemView.findViewById(R.id.sl_rectangle_shadow_layout_bottom);
            lowBatteryIcon.setVisibility(lowBattery ? View.VISIBLE : View.GONE);
            passiveText = itemView.findViewById(R.id.tv_device_item_passive);
            hibernateCountdown = itemView.findViewById(R.id.hibernate_countdown);
            lockBellSettingsLayout = itemView.findViewById(R.id.iv_lockbell_list_card_settings_parent);
            infoView = itemView.findViewById(R.id.device_card_info);
            customerLayout = itemView.findViewById(R.id.iv_device_list_card_customer_parent);
            dotView = itemView.findViewById(R.id.dot_view);
            // Registered after the lookups so the row keeps itself inside the card while it draws.
            addDrawListener(itemView);
        }
    }

    /**
     * Adds the event-list views used by doorbell-like cards; it passes false so the battery icon
     * starts hidden.
     */
    private class DoorbellViewHolder extends DeviceViewHolder {
        View emptyView;
        RecyclerView eventList;
        View cardView;

        /**
         * Only reached through EventViewHolder in this adapter, for the lock-bell layout.
         */
        public DoorbellViewHolder(@NonNull View itemView) {
            super(itemView, false);
            emptyView = itemView.findViewById(R.id.device_list_doorbell_empty);
            eventList = itemView.findViewById(R.id.device_list_doorbell_event);
            cardView = itemView.findViewById(R.id.device_list_doorbell_card);
            addDrawListener(itemView);
        }
    }

    /**
     * Adds the "all events" area that opens the message list for the device.
     */
    private class EventViewHolder extends DeviceCardAdapter.DoorbellViewHolder {
        private LinearLayout eventParent;

        public EventViewHolder(@NonNull View itemView) {
            super(itemView);
            eventParent = itemView.findViewById(R.id.iv_device_list_card_all_event_parent);
        }
    }

    /**
     * Gives the card root MATCH_PARENT params of the ConstraintLayout type in both directions; the
     * display metrics it reads are not used further.
     */
    private void setFullWidthLayout(View itemView) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 创建 ConstraintLayout.LayoutParams
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        // 设置 LayoutParams 到 View
        itemView.setLayoutParams(params);
    }

    /**
     * Gives the preview a 16:9 height and moves the center block so it sits at the screen's
     * vertical middle. It does nothing until the preview has a measured width.
     */
    private void adjustLayout(DeviceViewHolder deviceViewHolder) {
        int width = deviceViewHolder.previewLayout.getMeasuredWidth();
        if (width > 0) {
            // The cast assumes the preview's parent in every card layout is a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) deviceViewHolder.previewLayout.getLayoutParams();
            // For example, a width of 1080 gives 1080 * 9 / 16 = 607, with integer division
            // dropping the half pixel.
            layoutParams.height = (width * 9 / 16);
            deviceViewHolder.previewLayout.setLayoutParams(layoutParams);


            if (centerHeight == 0) {
                centerHeight = deviceViewHolder.centerContainer.getMeasuredHeight();
            }
            // For example, screenHeight 2400, centerHeight 300 and topOffset 150 give 1200 - 150 -
            // 150 = 900. Nothing clamps the result, so a large offset can make the margin
            // negative.
            int margin = (screenHeight / 2) - (centerHeight / 2) - topOffset;
            RelativeLayout.LayoutParams centerLayoutParams = (RelativeLayout.LayoutParams) deviceViewHolder.centerContainer.getLayoutParams();
            centerLayoutParams.topMargin = margin;
            deviceViewHolder.centerContainer.setLayoutParams(centerLayoutParams);
        }
    }

    /**
     * Listens on every draw of the camera row, when the layout has one; layouts without that id
     * get no listener.
     */
    private void addDrawListener(@NonNull View view) {
        LinearLayout llItem = view.findViewById(R.id.ll_device_card_item_camera);
        if (llItem != null) {
            ViewTreeObserver observer = llItem.getViewTreeObserver();
            observer.addOnDrawListener(() -> {
                keepLayoutInView(llItem);
            });
        }
    }

    /**
     * When the row has been pushed above its parent, it pulls itself back by shrinking its bottom
     * margin by the overflow, as long as the margin does not go negative.
     */
    private static void keepLayoutInView(LinearLayout llItem) {
        if (llItem.getTop() < 0) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) llItem.getLayoutParams();
            // For example, top -30 with bottomMargin 40 gives 10. With top -50 the result would be
            // -10, so the margin is left at 40.
            if (layoutParams.bottomMargin + llItem.getTop() >= 0) {
                layoutParams.bottomMargin += llItem.getTop();
            }
            llItem.setLayoutParams(layoutParams);
        }
    }

    /**
     * Holder for the trailing add-device card, which only has its add button.
     */
    private class AddCardViewHolder extends RecyclerView.ViewHolder {
        ImageButton addButton;

        public AddCardViewHolder(@NonNull View itemView) {
            super(itemView);
            setFullWidthLayout(itemView);
            addButton = itemView.findViewById(R.id.btn_device_list_item_add_card);
        }
    }

    /**
     * The add card closes the list via dismissListener after logging the tap; it does nothing more
     * if no listener is set.
     */
    private void onAddCardClick(View view) {
        AnalyticsUtil.trackClick("device_list", "card_add");
        if (null != dismissListener) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Used by the name text; passive bells are ignored here, since their preview tap has its own
     * handling.
     */
    private void onPreviewClick(DeviceItem item, @SuppressLint("RecyclerView") int position, View view) {
        if (!DeviceHelper.isPassiveDoorBell(item) && !DeviceHelper.isPassiveLockBell(item)) {
            if (null != messageListener) {
                messageListener.onMessageClick(position, 1);
            }
        }
    }

    /**
     * Shows the pressed or idle drawable for passive door and lock bells, toggles the passive hint
     * text with the same flag, and then updates hibernate state. Other devices only get the hint
     * and hibernate update.
     */
    private void bindBellState(DeviceViewHolder deviceViewHolder, DeviceItem item, boolean enabled, boolean hibernateVisible, int position) {
        if (deviceViewHolder != null) {
            if (DeviceHelper.isPassiveDoorBell(item)) {
                deviceViewHolder.previewImage.setImageResource(enabled ? R.drawable.ic_brirolin_passive_device_doorbell_click : R.drawable.ic_brirolin_passive_device_doorbell);
            } else if (DeviceHelper.isPassiveLockBell(item)) {
                deviceViewHolder.previewImage.setImageResource(enabled ? R.drawable.ic_brirolin_passive_device_lockbell_click : R.drawable.ic_brirolin_passive_device_lockbell);
            }
            if (deviceViewHolder.passiveText != null) {
                deviceViewHolder.passiveText.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
            bindHibernate(item, deviceViewHolder.hibernateCountdown, deviceViewHolder.previewLayout, hibernateVisible, position);
        }
    }


    /**
     * Shows the pressed state and reverts it after 5000 ms. The GONE check stops a second tap from
     * stacking another timer while the pressed state is still shown.
     */
    private void showBellTemporarily(DeviceViewHolder deviceViewHolder, DeviceItem item, boolean hibernateVisible, int position) {
        if (null != deviceViewHolder.passiveText && deviceViewHolder.passiveText.getVisibility() == View.GONE) {
            bindBellState(deviceViewHolder, item, true, hibernateVisible, position);
            ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    // The revert runs only if the holder is still bound to the same position. If
                    // it was recycled for another device, say position 7 instead of 3, that card
                    // is left alone.
                    if (deviceViewHolder.getAdapterPosition() == position) {
                        bindBellState(deviceViewHolder, item, false, hibernateVisible, position);
                    }
                }
            }, 5000);
        }
    }

    /**
     * Acknowledges a finished or failed upgrade. It deletes every stored upgrade record for the
     * device, so the next bind takes the normal path, and tells messageListener through
     * onMessageEmpty.
     */
    private void onUpgradeSureClick(DeviceItem item, DeviceViewHolder viewHolder, View view) {
        Box<FirmwareUpgrade> box = ObjectBoxUtil.getFirmwareUpgradeBox();
        if (box != null) {
            box.query().equal(FirmwareUpgrade_.deviceId, item.id).build().remove();
        }
        if (null != messageListener) {
            messageListener.onMessageEmpty();
        }
        viewHolder.previewImage.setImageResource(R.mipmap.video_play_back_default_bg);
    }

    /**
     * Passive bells open their own device screen; all others open the message list for this device
     * with a copy of all devices.
     */
    private void onMessageClick(DeviceItem item, View v) {
        if (DeviceHelper.isPassiveDoorBell(item) || DeviceHelper.isPassiveLockBell(item)) {
            PassiveDeviceActivity.start(context, item);
        } else {
            Intent intent = new Intent(context, MessageActivity.class);
            intent.putExtra("ext_message_device", item);
            intent.putExtra("ext_message_device_enable", false);
            ArrayList<DeviceItem> events = new ArrayList<>();
            events.addAll(devices);
            intent.putExtra("ext_event_devices", events);
            context.startActivity(intent);
        }
    }


    private void onTrackClick(DeviceItem item) {
        // The drive map is opened through the map module provider with the device item.
        ModuleProvider.getMapModule().openDriveMap(context, item);
    }


    /**
     * Forwards code 6 with the card position; nothing happens without a messageListener.
     */
    private void onLockbellClick(int position, View view) {
        if (null != messageListener) {
            messageListener.onMessageClick(position, 6);
        }
    }

    /**
     * Without fine location, it asks for fine and coarse location and returns without forwarding,
     * so the user has to tap again after granting. With permission, it forwards code 7.
     */
    private void onLocalClick(int position, View view) {
        AnalyticsUtil.trackClick("device_list", "card_local");
        boolean isGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!isGranted) {
            PermissionHelper permissionHelper = new PermissionHelper(context);
            permissionHelper.checkPermissionsFirst(null, null, true, null, null, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            return;
        }
        if (null != messageListener) {
            messageListener.onMessageClick(position, 7);
        }
    }

    /**
     * Sets a one-column grid with 10 dp vertical and horizontal spacing for the event list. It
     * only acts for doorbell-like items.
     */
    private void setupGridLayout(DeviceItem item, RecyclerView recyclerView) {
        if (DeviceListFragment.isDoorBellLike(item)) {
            PrePositionDialog.RecyclerViewGridLayoutManager gridLayoutManager = new PrePositionDialog.RecyclerViewGridLayoutManager(context, 1);
            recyclerView.addItemDecoration(CommItemDecoration.createVertical(0, DensityUtil.dpToPx(context, 10)));
            recyclerView.addItemDecoration(CommItemDecoration.createHorizontal(0, DensityUtil.dpToPx(context, 10)));
            recyclerView.setLayoutManager(gridLayoutManager);
            // The cast needs the RecyclerView's default animator; a missing animator throws from
            // requireNonNull. Change animations are turned off so that rebinding an event does not
            // cross-fade.
            DefaultItemAnimator itemAnimator = (DefaultItemAnimator) recyclerView.getItemAnimator();
            Objects.requireNonNull(itemAnimator).setSupportsChangeAnimations(false);
        }
    }


    /**
     * A foreign service hook, when present, takes priority over all device types. Then lamps open
     * the AI learning assistant; other non-bell devices open cloud service type 7 for bird feeders
     * or 1 otherwise; lock bells use 6 and doorbells 5.
     */
    private void onCloudServiceClick(DeviceItem item, View view) {
        AnalyticsUtil.trackClick("device_list", "card_cloud_service");
        if (!StringUtils.isEmpty(item.foreignServiceHook)) {
            ForeignServiceLauncher.launch(context, item.foreignServiceHook);
        } else if (DeviceHelper.isLampDevice(item)) {
            DeviceIntentHelper.openAiLearningAssistant(context, item);
        } else if (!DeviceHelper.isDoorBell(item) && !DeviceHelper.isLockBell(item)) {
            if (DeviceHelper.isBirdFeeder(item)) {
                DeviceIntentHelper.openCloudServiceType(context, item, 7);
            } else {
                DeviceIntentHelper.openCloudServiceType(context, item, 1);
            }
        } else {
            int type = DeviceHelper.isLockBell(item) ? 6 : 5;
            DeviceIntentHelper.openCloudServiceType(context, item, type);
        }
    }

    /**
     * Uses the foreign service hook when present, otherwise cloud service type 3.
     */
    private void onSimServiceClick(DeviceItem item, View view) {
        AnalyticsUtil.trackClick("device_list", "card_sim_service");
        if (!StringUtils.isEmpty(item.foreignServiceHook)) {
            ForeignServiceLauncher.launch(context, item.foreignServiceHook);
        } else {
            DeviceIntentHelper.openCloudServiceType(context, item, 3);
        }
    }

    private void onAiServiceClick(DeviceItem item, View view) {
        AnalyticsUtil.trackClick("device_list", "card_ai_service");
        // The AI page is opened by DeviceHelper after the tap is logged.
        DeviceHelper.openAiService(context, item);
    }

    private void onCarServiceClick(DeviceItem item, View view) {
        AnalyticsUtil.trackClick("device_list", "card_car_service");
        // Opens the car service details for this device after logging the tap.
        DeviceIntentHelper.openCarDetailForDevice(context, item);
    }

    /**
     * Static, so the background task holds no reference to the adapter; it saves the frame under
     * the device uuid.
     */
    private static void saveThumbnail(Bitmap bitmap, DeviceItem item) {
        LocalThumbnailUtils.getInstance().saveThumbnailWithCopy(bitmap, item.uuid);
    }

    /**
     * Runs when the remote preview has loaded. It caches the frame on a background thread so the
     * list does not block on storage.
     */
    private void onThumbnailLoaded(DeviceItem item, DeviceCardAdapter.DeviceViewHolder deviceViewHolder, Bitmap bitmap) {
        ThreadUtils.execute(() -> {
            saveThumbnail(bitmap, item);
        });
        // Only lock bells with a positive rotation are redrawn rotated; for other devices the
        // image set by the loader stays.
        if (DeviceHelper.isLockBell(item) && DeviceHelper.getDeviceRotation(item) > 0) {
            deviceViewHolder.previewImage.setImageBitmap(rotateBitmap(bitmap, item));
        }
    }

}
