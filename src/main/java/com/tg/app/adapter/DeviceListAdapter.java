/*
 * Renders the device list as a RecyclerView adapter built on DeviceAdapter. onCreateViewHolder
 * picks a card layout and holder class for each view type, and bindItem fills the card from
 * several sources: a DeviceItem, its firmware upgrade record in ObjectBox, the cached local
 * thumbnail and the device notice. A card takes one of three states (upgrade in progress, list
 * still loading, or normal), then gets shared styling: service badges, alert banners, battery
 * icon, the more-button icon and passive-bell visuals. tvMode is fixed in the constructor and
 * switches layouts, drawables and corner radii. Image loads tag the preview view with the device
 * uuid, so a callback that arrives after the view was rebound to another device is ignored.
 */
package com.tg.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.appbase.custom.base.DeviceNoticeBean;
import com.dotview.DotTextView;
import com.zaldefen.view.HibernateCountdownView;
import com.joooonho.SelectableRoundedImageView;
import com.tg.app.R;
import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.feature.video.call.configure.DeviceCallSwitch;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.activity.device.list.DeviceListFragment;
import com.tg.app.bean.FirmwareUpgrade;
import com.tg.app.bean.FirmwareUpgrade_;
import com.tg.app.bean.LocalThumbnail;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.service.UpgradeService;
import com.tg.app.util.AnalyticsUtil;
import com.tg.app.util.LocalThumbnailUtils;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.widget.CommItemDecoration;
import com.tg.app.widget.PrePositionDialog;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.LayoutCustomPrefs;
import com.tg.appcommon.android.ForeignServiceLauncher;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.helper.DeviceTypeStorage;
import com.tg.data.http.entity.MessageDataBean;

import io.objectbox.Box;
import io.objectbox.query.Query;

import java.util.List;

import ui.icon.BatteryIcons;
import app.device.common.CloudServiceTypes;
import app.ui.UIUtil;
import app.videocall.VideoChatLauncher;

public class DeviceListAdapter extends DeviceAdapter {
    private static final String TAG = "DeviceListAdapter";
    /**
     * True when the configured card style is nonzero. Set once in the constructor and read later
     * by onCreateViewHolder, the DeviceViewHolder constructor and bindItem, so changing the style
     * needs a new adapter.
     */
    private boolean tvMode = false;

    /**
     * Static, so every instance of this adapter shares these two values and each constructor call
     * overwrites them with dp values derived from the current screen. The doorbell event grid
     * later sizes its preview from cardWidth.
     */
    public static int cardWidth = 110;
    public static int cardHeight = 80;

    public DeviceListAdapter(Context context, List<DeviceItem> devices) {
        super(context, devices);
        // The resource integer gives the default style; a custom layout preference replaces it
        // only when both checks below pass.
        int newStyle = context.getResources().getInteger(com.module.commonui.R.integer.layout_brirolin_global_home_page_device_card_style);


        if (LayoutCustomPrefs.isRedirectEnabled()) {
            if (LayoutCustomPrefs.isCustomizeSwitchOn(context)) {
                newStyle = LayoutCustomPrefs.getDeviceListPageElement(context);
            }
        }

        // Width left after 60dp of margins, in pixels. On a 1080px-wide screen at density 3 this
        // is 1080 - 180 = 900px, which pxToDp turns into 300dp, so cardWidth becomes 100dp.
        int maxWidth = AppContextHolder.getApplication().getResources().getDisplayMetrics().widthPixels - DensityUtil.dpToPx(AppContextHolder.getAppContext(), 60);
        cardWidth = (int) DensityUtil.pxToDp(AppContextHolder.getAppContext(), maxWidth) / 3;
        // Preview height less 10dp, converted to dp and halved. For example a preview of 190dp
        // gives 180dp and cardHeight 90; the int cast truncates any fraction.
        int card_height = (int) context.getResources().getDimension(R.dimen.device_list_preview) - DensityUtil.dpToPx(AppContextHolder.getAppContext(), 10);
        cardHeight = (int) DensityUtil.pxToDp(AppContextHolder.getAppContext(), card_height) / 2;
        tvMode = newStyle != 0;
        if (tvMode) {
            try {
                // getDimension returns pixels, so the radius is divided by density and rounded up
                // to get dp: 24px at density 3 gives 8dp, while 25px gives ceil(8.33) = 9dp.
                // radiusDp is inherited; any Throwable here is swallowed and leaves it as it was.
                radiusDp = (int) context.getResources().getDimension(R.dimen.global_customize_fixed_global_rounded_radius_small);
                final float scale = context.getResources().getDisplayMetrics().density;
                radiusDp = (int) Math.ceil(radiusDp / scale);
            } catch (Throwable throwable) {
            }

        }
    }

    /**
     * Supplies DeviceAdapter with the dimension resource for the card corner radius.
     */
    @Override
    protected int getCornerRadiusRes() {
        return R.dimen.global_customize_fixed_global_rounded_radius;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position, @NonNull List<Object> payloads) {
        // The payload contents are never read. An empty list means a full bind; any non-empty list
        // binds with loadImage false. Inside bindItem that flag is only passed on as withAnim to
        // updatePassiveBell, so preview images still load in both cases.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            bindItem(holder, position, false);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Full bind; loadImage true lets updatePassiveBell animate the hibernate countdown.
        bindItem(holder, position, true);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflated layout and holder class depend on viewType. TYPE_NORMAL and TYPE_LOCK_BELL
        // share the same layout and differ only in the flag that makes the battery icon start
        // visible. TYPE_HIBERNATE and TYPE_DOORBELL_LOCK get PassiveViewHolder, which inherits the
        // doorbell event list. Any other type becomes the add-device card.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_NORMAL) {
            // Inflating with a null parent drops the root's XML layout params, so DeviceViewHolder
            // sets its own LinearLayout params with 10dp side margins.
            @SuppressLint("InflateParams") View convertView = LayoutInflater.from(context).inflate(tvMode ? R.layout.layout_device_item_tv_mode : R.layout.layout_device_item, null);
            viewHolder = new DeviceViewHolder(convertView, false);
        } else if (viewType == TYPE_HIBERNATE) {
            @SuppressLint("InflateParams") View convertView = LayoutInflater.from(context).inflate(R.layout.layout_device_item_passive, null);
            viewHolder = new PassiveViewHolder(convertView);
        } else if (viewType == TYPE_LOCK_BELL) {
            @SuppressLint("InflateParams") View convertView = LayoutInflater.from(context).inflate(tvMode ? R.layout.layout_device_item_tv_mode : R.layout.layout_device_item, null);
            viewHolder = new DeviceViewHolder(convertView, true);
        } else if (viewType == TYPE_DOORBELL_LOCK) {
            @SuppressLint("InflateParams") View convertView = LayoutInflater.from(context).inflate(R.layout.layout_device_item_lockbell, null);
            viewHolder = new PassiveViewHolder(convertView);
        } else {
            @SuppressLint("InflateParams") View convertView = LayoutInflater.from(context).inflate(R.layout.layout_addmore_device, null);
            viewHolder = new AddViewHolder(convertView);
        }
        return viewHolder;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing the load tag here makes any image callback still pending for the old device
        // fail its uuid check, so it cannot paint over the recycled view. The placeholder then
        // replaces the stale picture.
        if (holder instanceof DeviceViewHolder) {
            DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
            if (deviceViewHolder.previewImage != null) {
                deviceViewHolder.previewImage.setTag(R.id.image_load_tag, "");
                deviceViewHolder.previewImage.setImageResource(R.mipmap.video_play_back_default_bg);
                TgLogger.debug(TAG, "onViewRecycled 1-1" + deviceViewHolder.deviceNameText.getText());
            }
        }
    }

    // 用于直接绑定数据
    public void bindItem(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position, boolean loadImage) {
        // Only DeviceViewHolder and its subclasses are bound as device cards; any other holder
        // falls to the else branch and is cast to AddViewHolder. Click listeners created below
        // capture position and deviceItem as they are at bind time, so a click after the list
        // shifts reports the old position until the card is rebound.
        if (holder instanceof DeviceViewHolder) {
            DeviceItem deviceItem = devices.get(position);

            // Only the first firmware upgrade record with this device id is used. The query is
            // closed right after findFirst to release it. A missing box is treated the same as
            // having no record.
            Box<FirmwareUpgrade> firmwareUpgradeBox = ObjectBoxUtil.getFirmwareUpgradeBox();
            FirmwareUpgrade firmwareUpgrade = null;
            if (firmwareUpgradeBox != null) {
                Query<FirmwareUpgrade> query = firmwareUpgradeBox.query()
                        .equal(FirmwareUpgrade_.deviceId, deviceItem.id)
                        .build();
                firmwareUpgrade = query.findFirst();
                query.close();
            }
            DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
            deviceViewHolder.deviceNameText.setText(deviceItem.name);
            TgLogger.infoWithProcess(TAG, "deviceUpdateItem  onBindViewHolder" + " item.id: " + deviceItem.id + " is_upgrade :" + deviceItem.is_upgrade + " update_status:" + deviceItem.update_status);
            TgLogger.infoWithProcess(TAG, "visibility: " + (deviceViewHolder.customIconLayout == null ? "none" : deviceViewHolder.customIconLayout.getVisibility()) + ", name = " + deviceItem.name);
            // The customer-service icon is optional in the layout. A click zeroes the unread count
            // both on the item and in DeviceTypeStorage before opening the service. The click
            // casts context to Activity, so the adapter must be created with an Activity context.
            // The dot appears only when the icon is shown and the stored count is above zero.
            if(deviceViewHolder.customIconLayout != null){
                deviceViewHolder.customIconLayout.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        deviceItem.unReadCount = 0;
                        DeviceTypeStorage.setUnReadCount(context, deviceItem.uuid, 0);
                        DeviceHelper.openOtherCustomerService(deviceItem, (Activity) context);
                    }
                });
                boolean isShowCustomerServerIcon = DeviceTypeStorage.showCustomerServer(context, deviceItem.uuid);
                deviceViewHolder.customIconLayout.setVisibility(isShowCustomerServerIcon ? android.view.View.VISIBLE : android.view.View.GONE);
                if(isShowCustomerServerIcon && deviceViewHolder.customDotView != null){
                    int unReadCount = DeviceTypeStorage.getUnReadCount(context, deviceItem.uuid);
                    deviceViewHolder.customDotView.setVisibility(unReadCount > 0 ? android.view.View.VISIBLE : android.view.View.GONE);
                    if(unReadCount > 0){
                        deviceViewHolder.customDotView.setTipsCount(unReadCount);
                    }
                }
            }
            // Any stored upgrade record puts the card into upgrade mode. The status icon is hidden
            // and the overlay is shown, the preview is replaced with the offline image, and the
            // preview, more and car button listeners are removed so the card cannot open the
            // device while this overlay is up.
            if (firmwareUpgrade != null) {
                TgLogger.infoWithProcess(TAG, "deviceUpdateItem 1-1" + JSON.toJSONString(firmwareUpgrade) + " item :" + deviceItem.is_upgrade + " " + deviceItem.update_status);
                updateUpgradeStatus(deviceItem, firmwareUpgradeBox, firmwareUpgrade);
                deviceViewHolder.statusImage.setVisibility(View.GONE);
                deviceViewHolder.upgradeLayout.setVisibility(View.VISIBLE);
                deviceViewHolder.previewImage.setImageResource(R.mipmap.device_item_offline);

                // Underlines the confirm text; setting the flag on the shared Paint affects only
                // this TextView's drawing.
                deviceViewHolder.upgradeSureText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                deviceViewHolder.upgradeSureText.setClickable(true);
                deviceViewHolder.previewImage.setOnClickListener(null);
                deviceViewHolder.moreButton.setOnClickListener(null);
                deviceViewHolder.carLocalButton.setOnClickListener(null);
                deviceViewHolder.carConnectButton.setOnClickListener(null);
                // Shared by the confirm text and the whole overlay. It deletes every upgrade
                // record for this device id (not only the one fetched above) and then tells
                // messageListener via onMessageEmpty. Non-passive bells get the default preview
                // back at once.
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Box<FirmwareUpgrade> upgradeBox = ObjectBoxUtil.getFirmwareUpgradeBox();
                        if (upgradeBox != null) {
                            upgradeBox.query().equal(FirmwareUpgrade_.deviceId, deviceItem.id).build().remove();
                        }
                        if (messageListener != null) {
                            messageListener.onMessageEmpty();
                        }
                        if (!DeviceHelper.isPassiveLockBell(deviceItem) && !DeviceHelper.isPassiveDoorBell(deviceItem)) {
                            deviceViewHolder.previewImage.setImageResource(R.mipmap.video_play_back_default_bg);
                        }
                    }
                };
                deviceViewHolder.upgradeSureText.setOnClickListener(clickListener);
                deviceViewHolder.upgradeLayout.setOnClickListener(clickListener);


                // The status is compared against UpgradeService constants in this order: success,
                // then failure, then everything else is treated as still running.
                if (firmwareUpgrade.status == UpgradeService.STATUS_SUCCESS) {
                    TgLogger.infoWithProcess(TAG, "deviceUpdateItem UPGRADE_SUCCESS" + JSON.toJSONString(firmwareUpgrade));

                    deviceViewHolder.upgradeIcon.setImageResource(R.mipmap.device_item_upgrade_success);
                    deviceViewHolder.upgradeText.setText(R.string.device_item_upgrade_success);
                    deviceViewHolder.upgradeSureText.setVisibility(View.VISIBLE);
                    TgLogger.debug(TAG, "xxxx100  UpgradeService.UPGRADE_SUCCESS");

                    if (!DeviceHelper.isPassiveLockBell(deviceItem) && !DeviceHelper.isPassiveDoorBell(deviceItem)) {
                        deviceViewHolder.previewImage.setImageResource(R.mipmap.video_play_back_default_bg);
                    }
                } else if (firmwareUpgrade.status == UpgradeService.STATUS_FAILED) {
                    deviceViewHolder.upgradeIcon.setImageResource(R.mipmap.device_item_upgrade_failure);
                    deviceViewHolder.upgradeText.setText(R.string.device_item_upgrade_failure);
                    deviceViewHolder.upgradeSureText.setVisibility(View.VISIBLE);
                } else {
                    // setOnClickListener above made the overlay clickable, so it is turned off
                    // here while running. For progress 42 the format string receives 42. For
                    // progress above 99 in this branch nothing is changed, so icon, text and
                    // confirm text keep whatever they last showed.
                    if (firmwareUpgrade.progress <= 99) {
                        deviceViewHolder.upgradeLayout.setClickable(false);
                        deviceViewHolder.upgradeIcon.setImageResource(R.mipmap.device_item_upgrade);
                        String upgradeValue = String.format(context.getResources().getString(R.string.device_item_upgrade_progress), firmwareUpgrade.progress);
                        deviceViewHolder.upgradeText.setText(upgradeValue);
                        deviceViewHolder.upgradeSureText.setVisibility(View.GONE);
                    }
                }
            } else {
                // Normal branch, used when there is no upgrade record: each small service button
                // is optional in the layout and opens its own service page for this device.
                View.OnClickListener simClickListener = view -> onSimServiceClick(deviceItem, view);
                if (deviceViewHolder.fourGSmallButton != null) {
                    deviceViewHolder.fourGSmallButton.setOnClickListener(simClickListener);
                }
                View.OnClickListener carClickListener = view -> onCarServiceClick(deviceItem, view);
                if (deviceViewHolder.carSmallButton != null) {
                    deviceViewHolder.carSmallButton.setOnClickListener(carClickListener);
                }
                View.OnClickListener aiClickListener = view -> onAiServiceClick(deviceItem, view);
                if (deviceViewHolder.aiSmallButton != null) {
                    deviceViewHolder.aiSmallButton.setOnClickListener(aiClickListener);
                }
                View.OnClickListener cloudClickListener = view -> onCloudServiceClick(deviceItem, view);
                if (deviceViewHolder.cloudSmallButton != null) {
                    deviceViewHolder.cloudSmallButton.setOnClickListener(cloudClickListener);
                }
                // Tapping the name or preview of a non-passive bell sends action 1 with the bound
                // position to messageListener. Tapping the preview of a passive bell shows the
                // pressed image instead, and tapping its name does nothing.
                deviceViewHolder.deviceNameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!DeviceHelper.isPassiveDoorBell(deviceItem) && !DeviceHelper.isPassiveLockBell(deviceItem)) {
                            if (messageListener != null) {
                                messageListener.onMessageClick(position, 1);
                            }
                        }
                    }
                });
                deviceViewHolder.previewImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("dfgkjldfgkdlfg", "onClick: ");
                        if (!DeviceHelper.isPassiveDoorBell(deviceItem) && !DeviceHelper.isPassiveLockBell(deviceItem)) {
                            if (messageListener != null) {
                                messageListener.onMessageClick(position, 1);
                            }
                        } else {
                            showBellClickFeedback(deviceViewHolder, deviceItem, position);
                        }
                    }
                });
                // Action 3 with the bound position; the settings button exists only in some
                // layouts.
                if (deviceViewHolder.settingButton != null) {
                    deviceViewHolder.settingButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (messageListener != null) {
                                messageListener.onMessageClick(position, 3);
                            }
                        }
                    });
                }

                // Cached preview for this device, looked up by uuid; may be null when nothing has
                // been cached.
                LocalThumbnail localThumbnail = LocalThumbnailUtils.getInstance().getThumbnail(deviceItem.uuid);

                TgLogger.debug(TAG, "localThumbnail = " + localThumbnail + ", uuid = " + deviceItem.uuid + ", name = " + deviceItem.name);

                // Reset before any load so that an older callback for a different device no longer
                // matches the tag.
                deviceViewHolder.previewImage.setTag(R.id.image_load_tag, "");

                // While the list is loading, only the cached thumbnail is shown, in colour and
                // without car styling. The return leaves bindItem at once, so the shared styling,
                // badges, battery icon and passive-bell binding below are skipped for these cards.
                if (loading) {
                    deviceViewHolder.statusImage.setVisibility(View.GONE);
                    if (!DeviceHelper.isPassiveLockBell(deviceItem) && !DeviceHelper.isPassiveDoorBell(deviceItem)) {
                        if (localThumbnail != null) {

                            // The uuid is tagged just before the async load; the callback paints
                            // only if the tag still holds this uuid, which protects against the
                            // view having been recycled or rebound in the meantime.
                            deviceViewHolder.previewImage.setTag(R.id.image_load_tag, deviceItem.uuid);

                            ImageUtils.loadBitmapWithCallBack(context, deviceViewHolder.previewImage, localThumbnail.bitmap, false, false, bitmap -> {
                                if (StringUtils.equalsSafe((String) deviceViewHolder.previewImage.getTag(R.id.image_load_tag), deviceItem.uuid)) {
                                    if (bitmap != null) {
                                        deviceViewHolder.previewImage.setImageBitmap(bitmap);
                                    } else {
                                        ImageUtils.showDefaultImage(false, deviceViewHolder.previewImage);
                                    }
                                }
                            });
                        }
                    }

                    deviceViewHolder.carFunctionLayout.setVisibility(View.GONE);
                    deviceViewHolder.moreButton.setVisibility(View.GONE);
                    return;
                } else {
                    deviceViewHolder.statusImage.setVisibility(View.VISIBLE);

                    // Offline is checked before closed, so an offline device that is also closed
                    // shows the offline state. Door-bell-like devices never get the mask. The mask
                    // copies previewLayout's current size, which is 0 before the first layout
                    // pass.
                    if (deviceItem.is_online == 0 && !DeviceListFragment.isDoorBellLike(deviceItem)) {
                        deviceViewHolder.maskView.setMinimumHeight(deviceViewHolder.previewLayout.getHeight());
                        deviceViewHolder.maskView.setMinimumWidth(deviceViewHolder.previewLayout.getWidth());
                        deviceViewHolder.maskView.setVisibility(View.VISIBLE);
                        deviceViewHolder.statusImage.setBackground(ContextCompat.getDrawable(context, R.mipmap.icon_device_list_offline));
                        deviceViewHolder.offlineText.setVisibility(View.VISIBLE);
                        deviceViewHolder.offlineText.setText(R.string.camera_offline);
                    } else if (deviceItem.is_open == 0 && !DeviceListFragment.isDoorBellLike(deviceItem)) {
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
                    // Hidden because this branch only runs without an upgrade record; a recycled
                    // holder may still show the overlay.
                    deviceViewHolder.upgradeLayout.setVisibility(View.GONE);
                    // Passive bells load no preview here; updatePassiveBell sets their drawable
                    // near the end of bindItem.
                    if (DeviceHelper.isPassiveLockBell(deviceItem) || DeviceHelper.isPassiveDoorBell(deviceItem)) {
                    } else {
                        // Without an image_path nothing is loaded, and the view keeps its current
                        // image.
                        if (!TextUtils.isEmpty(deviceItem.image_path)) {
                            boolean isCar = DeviceHelper.isCarDevice(deviceItem);
                            // Offline or closed devices get a grayscale preview; car devices get
                            // car-specific default images.
                            boolean grayscale = deviceItem.is_online == 0 || deviceItem.is_open == 0;
                            // A cached thumbnail newer than start_time is used on its own and no
                            // network load happens. For example, updatedAt 1700 with start_time
                            // 1600 uses the cache, while updatedAt 1500 falls to the else branch.
                            if (localThumbnail != null && localThumbnail.bitmap != null && localThumbnail.updatedAt > deviceItem.start_time) {
                                Bitmap bitmap = rotateBitmap(localThumbnail.bitmap, deviceItem);
                                TgLogger.debug(TAG, "xxxx localThumbnail = " + localThumbnail + ", uuid = " + deviceItem.uuid + ", name = " + deviceItem.name);

                                deviceViewHolder.previewImage.setTag(R.id.image_load_tag, deviceItem.uuid);

                                ImageUtils.loadBitmapWithCallBack(context, deviceViewHolder.previewImage, bitmap, grayscale, isCar, b -> {
                                    if (StringUtils.equalsSafe((String) deviceViewHolder.previewImage.getTag(R.id.image_load_tag), deviceItem.uuid)) {
                                        if (b != null) {
                                            deviceViewHolder.previewImage.setImageBitmap(b);
                                        } else {
                                            ImageUtils.showDefaultImage(isCar, deviceViewHolder.previewImage);
                                        }
                                    }
                                });
                            } else {
                                // Otherwise something is shown right away (a placeholder when
                                // nothing is cached, or the older rotated thumbnail), and then
                                // image_path is loaded. Its result goes through
                                // applyLocalThumbnail, which stores it as the new thumbnail.
                                if (localThumbnail == null) {
                                    TgLogger.debug(TAG, "xxxx localThumbnail = null ");
                                    if (isCar) {
                                        deviceViewHolder.previewImage.setImageResource(com.module.appcommon.R.mipmap.drive_map_default);
                                    } else {
                                        deviceViewHolder.previewImage.setImageResource(com.module.appcommon.R.mipmap.video_play_back_default_bg);
                                    }
                                } else {
                                    if (localThumbnail.bitmap != null) {
                                        Bitmap bitmap = rotateBitmap(localThumbnail.bitmap, deviceItem);
                                        ImageUtils.loadBitmap(context, deviceViewHolder.previewImage, bitmap, grayscale, isCar);
                                        TgLogger.debug(TAG, "xxxx11 localThumbnail = " + localThumbnail + ", uuid = " + deviceItem.uuid + ", name = " + deviceItem.name);
                                    }
                                }
                                TgLogger.debug(TAG, "xxxx22 localThumbnail = " + localThumbnail + ", uuid = " + deviceItem.uuid + ", item.image_path = " + deviceItem.image_path + ", name = " + deviceItem.name);
                                ImageUtils.loadImageWithCallBack(context, deviceViewHolder.previewImage, deviceItem.image_path, grayscale, isCar, bitmap -> {
                                    applyLocalThumbnail(localThumbnail, deviceItem, deviceViewHolder, bitmap);
                                });
                            }
                        }
                    }

                    // The listener calls openDeviceBusiness only when a messageListener is set,
                    // even though it passes only the item.
                    deviceViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsUtil.trackClick("device_list", "list_more");
                            if (messageListener != null) {
                                openDeviceBusiness(deviceItem);
                            }
                        }
                    });
                    // Car local playback sends action 7 and car network connection sends action 6,
                    // both with the bound position.
                    deviceViewHolder.carLocalButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsUtil.trackClick("device_list", "list_local");
                            if (messageListener != null) {
                                messageListener.onMessageClick(position, 7);
                            }
                        }
                    });
                    deviceViewHolder.carConnectButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (messageListener != null) {
                                messageListener.onMessageClick(position, 6);
                            }
                        }
                    });
                }
            }
            // 默认无电量图标
            deviceViewHolder.lowBatteryIcon.setVisibility(View.GONE);
            // Shared styling for upgrade cards and non-loading normal cards. Every holder is reset
            // to default visuals first, because it may carry state from another device, and later
            // steps turn items back on.
            deviceViewHolder.carFunctionLayout.setVisibility(View.GONE);
            deviceViewHolder.previewImage.setCornerRadiiDP(radiusDp, radiusDp, radiusDp, radiusDp);
            deviceViewHolder.deviceNameText.setBackgroundResource(tvMode ? R.drawable.shape_device_list_item_name_bg_tv_mode : R.drawable.shape_device_list_item_name_bg_r20);
            deviceViewHolder.deviceNameText.setTextColor(Color.WHITE);
            deviceViewHolder.previewImage.setVisibility(View.VISIBLE);

            // Both alert banners start hidden with no listener; the notice check below decides
            // which one, if any, is shown again.
            if (deviceViewHolder.alertBigLayout != null) {
                deviceViewHolder.alertBigLayout.setVisibility(View.GONE);
                deviceViewHolder.alertBigLayout.setOnClickListener(null);
            }
            if (deviceViewHolder.alertSmallLayout != null) {
                deviceViewHolder.alertSmallLayout.setVisibility(View.GONE);
                deviceViewHolder.alertSmallLayout.setOnClickListener(null);
            }
            if (deviceViewHolder.smallServiceStatusLayout != null) {
                deviceViewHolder.smallServiceStatusLayout.setVisibility(View.GONE);
            }
            DeviceNoticeBean device_notice = deviceItem.getDevice_notice();

            // Authorization notices open the tip dialog; any other notice opens the device module.
            View.OnClickListener alertClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtil.trackClick("device_list", "card_alert");
                    if (CloudServiceTypes.isAuthorization(device_notice)) {
                        startTipDialog(deviceItem);
                    } else {
                        openDeviceModule(deviceItem);
                    }
                }
            };


            // No notice text: the service button row is shown but all four buttons are hidden, and
            // the device-type block below re-shows the ones that apply. Lock bells with audio
            // pictures lose the row entirely.
            if (device_notice == null || TextUtils.isEmpty(device_notice.getMsg())) {
                if (deviceViewHolder.smallServiceStatusLayout != null) {
                    deviceViewHolder.smallServiceStatusLayout.setVisibility(View.VISIBLE);
                    TgLogger.debug("ServiceStatus", "name1 = " + deviceItem.name);
                }

                if (DeviceHelper.isLockBellAudioPic(deviceItem)) {
                    deviceViewHolder.smallServiceStatusLayout.setVisibility(View.GONE);
                }
                if (deviceViewHolder.aiSmallButton != null) {
                    deviceViewHolder.aiSmallButton.setVisibility(View.GONE);
                }
                if (deviceViewHolder.carSmallButton != null) {
                    deviceViewHolder.carSmallButton.setVisibility(View.GONE);
                }
                if (deviceViewHolder.cloudSmallButton != null) {
                    deviceViewHolder.cloudSmallButton.setVisibility(View.GONE);
                }
                if (deviceViewHolder.fourGSmallButton != null) {
                    deviceViewHolder.fourGSmallButton.setVisibility(View.GONE);
                }

            } else {
                if (deviceViewHolder.alertBigLayout != null) {
                    deviceViewHolder.alertBigLayout.setOnClickListener(alertClick);
                }
                if (deviceViewHolder.alertSmallLayout != null) {
                    deviceViewHolder.alertSmallLayout.setOnClickListener(alertClick);
                }

                // True for a 4G device type whose notice is not an authorization notice and which
                // has neither SIM nor car service data. Such a card shows the big banner and hides
                // the status icon and offline text; every other card with a notice shows the small
                // banner and hides the button row.
                boolean doorbellOrLockBell = (DeviceTypeHelper.is4GDevice(deviceItem.device_type)
                        && !CloudServiceTypes.isAuthorization(device_notice)
                        && deviceItem.getSimServerData() == null
                        && deviceItem.getCarServerData() == null);

                if (doorbellOrLockBell) {
                    if (deviceViewHolder.alertBigLayout != null) {
                        deviceViewHolder.alertBigLayout.setVisibility(View.VISIBLE);
                    }
                    if (deviceViewHolder.statusImage != null) {
                        deviceViewHolder.statusImage.setVisibility(View.GONE);
                    }
                    if (deviceViewHolder.offlineText != null) {
                        deviceViewHolder.offlineText.setVisibility(View.GONE);
                    }
                    if (deviceViewHolder.alertSmallLayout != null) {
                        deviceViewHolder.alertSmallLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (deviceViewHolder.alertBigLayout != null) {
                        deviceViewHolder.alertBigLayout.setVisibility(View.GONE);
                    }
                    if (deviceViewHolder.smallServiceStatusLayout != null) {
                        deviceViewHolder.smallServiceStatusLayout.setVisibility(View.GONE);
                    }
                    if (deviceViewHolder.alertSmallLayout != null) {
                        deviceViewHolder.alertSmallLayout.setVisibility(View.VISIBLE);
                    }
                }

                // The first matching notice kind wins: SIM, then storage, then car, then
                // authorization. If none match the icon stays null, which clears both banner
                // icons.
                Drawable msgIcon = null;
                if (CloudServiceTypes.isSimService(device_notice)) {
                    msgIcon = context.getDrawable(R.mipmap.icon_device_item_service_expired_4g);
                } else if (CloudServiceTypes.isStorageService(device_notice)) {
                    msgIcon = context.getDrawable(R.mipmap.icon_device_item_service_expired_cloud);
                } else if (CloudServiceTypes.isCarService(deviceItem.getDevice_notice())) {
                    msgIcon = context.getDrawable(R.mipmap.icon_device_item_service_expired_car);
                } else if (CloudServiceTypes.isAuthorization(device_notice)) {
                    msgIcon = context.getDrawable(R.mipmap.icon_sim_auth);
                }

                if (deviceViewHolder.alertBigIcon != null) {
                    deviceViewHolder.alertBigIcon.setImageDrawable(msgIcon);
                }
                if (deviceViewHolder.alertBigText != null) {
                    deviceViewHolder.alertBigText.setText(device_notice.getMsg());
                }
                if (deviceViewHolder.alertSmallIcon != null) {
                    deviceViewHolder.alertSmallIcon.setImageDrawable(msgIcon);
                }
                if (deviceViewHolder.alertSmallText != null) {
                    deviceViewHolder.alertSmallText.setText(device_notice.getMsg());
                }
            }

            // Initial visibility: the 4G button for 4G devices that are not cars, the car button
            // for car devices. The branches below refine the icons.
            if (deviceViewHolder.fourGSmallButton != null) {
                deviceViewHolder.fourGSmallButton.setVisibility(DeviceHelper.is4GDevice(deviceItem) && !DeviceHelper.isCarDevice(deviceItem) ? View.VISIBLE : View.GONE);
            }
            if (deviceViewHolder.carSmallButton != null) {
                deviceViewHolder.carSmallButton.setVisibility(DeviceHelper.isCarDevice(deviceItem) ? View.VISIBLE : View.GONE);
            }

            // Exactly one of these branches runs: car devices show only the car badge, 4G devices
            // show only the SIM badge, and every other device gets the cloud and AI badges. In
            // each, the white icon means service data is present and the not-enabled icon means it
            // is absent.
            if (DeviceHelper.isCarDevice(deviceItem)) {
                if (deviceViewHolder.carSmallButton != null) {
                    deviceViewHolder.carSmallButton.setVisibility(View.VISIBLE);
                }
                if (deviceItem.car_server_data != null) {
                    if (deviceViewHolder.carSmallButton != null) {
                        deviceViewHolder.carSmallButton.setImageResource(R.drawable.ic_brirolin_global_icon_car_vip_white);
                    }
                } else {
                    if (deviceViewHolder.carSmallButton != null) {
                        deviceViewHolder.carSmallButton.setImageResource(R.drawable.ic_brirolin_global_icon_car_vip_not_enable);
                    }

                }
            } else if (DeviceHelper.is4GDevice(deviceItem)) {
                if (deviceViewHolder.fourGSmallButton != null) {
                    deviceViewHolder.fourGSmallButton.setVisibility(View.VISIBLE);
                }
                if (deviceItem.sim_server_data != null) {
                    if (deviceViewHolder.fourGSmallButton != null) {
                        deviceViewHolder.fourGSmallButton.setImageResource(R.drawable.ic_brirolin_global_icon_4g_vip_white);
                    }
                } else {
                    if (deviceViewHolder.fourGSmallButton != null) {
                        deviceViewHolder.fourGSmallButton.setImageResource(R.drawable.ic_brirolin_global_icon_4g_vip_not_enable);
                    }
                }
            } else {
                // Default cloud icon by device kind. The server_bought and server_data checks
                // further down always overwrite it, so it only matters if those checks are
                // changed.
                if (deviceViewHolder.cloudSmallButton != null) {
                    if (DeviceHelper.isLampDevice(deviceItem)) {
                        deviceViewHolder.cloudSmallButton.setImageResource(R.drawable.ic_global_study_assistant_service_white);
                    } else if (DeviceHelper.isDoorBell(deviceItem) || DeviceHelper.isLockBell(deviceItem) || DeviceHelper.isBirdFeeder(deviceItem)) {
                        deviceViewHolder.cloudSmallButton.setImageResource(R.drawable.ic_brirolin_global_vip_white);
                    } else {
                        deviceViewHolder.cloudSmallButton.setImageResource(R.drawable.ic_brirolin_global_icon_cloud_video_not_enable);
                    }
                }

                if (deviceViewHolder.aiSmallButton != null) {
                    deviceViewHolder.aiSmallButton.setImageResource(R.drawable.ic_brirolin_global_icon_ai_service_not_enable);
                }

                // The cloud row is shown only when the small alert banner is not visible, so a
                // notice replaces the service buttons.
                if (deviceViewHolder.cloudSmallButton != null) {
                    if (deviceViewHolder.alertSmallLayout.getVisibility() != View.VISIBLE) {
                        deviceViewHolder.smallServiceStatusLayout.setVisibility(View.VISIBLE);
                        TgLogger.debug("ServiceStatus", "name2 = " + deviceItem.name);
                        deviceViewHolder.cloudSmallButton.setVisibility(View.VISIBLE);
                    } else {
                        deviceViewHolder.smallServiceStatusLayout.setVisibility(View.GONE);
                    }
                }

                if (deviceViewHolder.aiSmallButton != null) {
                    deviceViewHolder.aiSmallButton.setVisibility(View.VISIBLE);
                }

                // For ordinary cameras, server_bought.server == 0 selects the "free" variant,
                // active server_data selects the white icon, and anything else the not-enabled
                // icon. Lamps and doorbells, lock bells and bird feeders get the same icon in all
                // three cases.
                if (deviceItem.server_bought != null
                        && deviceItem.server_bought.server == 0) {
                    if (deviceViewHolder.cloudSmallButton != null) {
                        if (DeviceHelper.isLampDevice(deviceItem)) {
                            deviceViewHolder.cloudSmallButton.setImageResource(R.drawable.ic_global_study_assistant_service_white);
                        } else if (DeviceHelper.isDoorBell(deviceItem) || DeviceHelper.isLockBell(deviceItem) || DeviceHelper.isBirdFeeder(deviceItem)) {
                            deviceViewHolder.cloudSmallButton.setImageResource(R.drawable.ic_brirolin_global_vip_white);
                        } else {
                            deviceViewHolder.cloudSmallButton.setImageResource(R.drawable.ic_brirolin_global_icon_cloud_video_not_enable_free);
                        }
                    }
                } else if (deviceItem.server_data != null
                        && !DeviceItemHelper.isNoScardServer(deviceItem)) {
                    if (deviceViewHolder.cloudSmallButton != null) {
                        if (DeviceHelper.isLampDevice(deviceItem)) {
                            deviceViewHolder.cloudSmallButton.setImageResource(R.drawable.ic_global_study_assistant_service_white);
                        } else if (DeviceHelper.isDoorBell(deviceItem) || DeviceHelper.isLockBell(deviceItem) || DeviceHelper.isBirdFeeder(deviceItem)) {
                            deviceViewHolder.cloudSmallButton.setImageResource(R.drawable.ic_brirolin_global_vip_white);
                        } else {
                            deviceViewHolder.cloudSmallButton.setImageResource(R.drawable.ic_brirolin_global_icon_cloud_video_white);
                        }
                    }
                } else {
                    if (deviceViewHolder.cloudSmallButton != null) {
                        if (DeviceHelper.isLampDevice(deviceItem)) {
                            deviceViewHolder.cloudSmallButton.setImageResource(R.drawable.ic_global_study_assistant_service_white);
                        } else if (DeviceHelper.isDoorBell(deviceItem) || DeviceHelper.isLockBell(deviceItem) || DeviceHelper.isBirdFeeder(deviceItem)) {
                            deviceViewHolder.cloudSmallButton.setImageResource(R.drawable.ic_brirolin_global_vip_white);
                        } else {
                            deviceViewHolder.cloudSmallButton.setImageResource(R.drawable.ic_brirolin_global_icon_cloud_video_not_enable);
                        }
                    }
                }

                // AI badge uses the same three-way rule: ai_server == 0 in server_bought gives the
                // free variant, present ai_server_data gives the white icon, otherwise
                // not-enabled.
                if (deviceItem.server_bought != null
                        && deviceItem.server_bought.ai_server == 0) {
                    if (deviceViewHolder.aiSmallButton != null) {
                        deviceViewHolder.aiSmallButton.setImageResource(R.drawable.ic_brirolin_global_icon_ai_service_list_not_enable_free);
                    }
                } else if (deviceItem.ai_server_data != null) {
                    if (deviceViewHolder.aiSmallButton != null) {
                        deviceViewHolder.aiSmallButton.setImageResource(R.drawable.ic_brirolin_global_icon_ai_service_list_white);
                    }
                } else {
                    if (deviceViewHolder.aiSmallButton != null) {
                        deviceViewHolder.aiSmallButton.setImageResource(R.drawable.ic_brirolin_global_icon_ai_service_not_enable);
                    }
                }
            }

            // Battery devices that are not locks, lock bells, lamps and bird feeders never show
            // the AI badge, whichever branch ran above.
            if (DeviceHelper.isBatteryNonLock(deviceItem) || DeviceHelper.isLockBell(deviceItem) || DeviceHelper.isLampDevice(deviceItem) || DeviceHelper.isBirdFeeder(deviceItem)) {
                if (deviceViewHolder.aiSmallButton != null) {
                    deviceViewHolder.aiSmallButton.setVisibility(View.GONE);
                }
            }

            // Only the upgrade branch can reach this point with loading true, since the normal
            // branch returns early; in that case status, battery, mask and more-button styling are
            // skipped.
            if (!loading) {
                if (DeviceTypeHelper.isCar(deviceItem.device_type)) {
                    // Car cards use a separate style: in non-TV mode the preview keeps only its
                    // top corners rounded.
                    applyCardStyle(deviceViewHolder, deviceItem);
                    if (DeviceTypeHelper.isBatteryDevice(deviceItem.device_type) || DeviceHelper.isSolarDevice(deviceItem)) {
                        deviceViewHolder.lowBatteryIcon.setVisibility(View.VISIBLE);
                        BatteryIcons.setBatteryIcon(deviceViewHolder.lowBatteryIcon, deviceItem.charging, deviceItem.qoe, DeviceHelper.isPassiveBell(deviceItem));
                    }
                } else {
                    // Door-bell-like cards get a white name bar with dark text. Those bound
                    // through DoorbellViewHolder (the passive and doorbell-lock types) may also
                    // show a recent event list taken from messageMap, keyed by the device id as a
                    // string.
                    if (DeviceListFragment.isDoorBellLike(deviceItem)) {
                        if (DeviceTypeHelper.isBatteryDevice(deviceItem.device_type) || DeviceHelper.isSolarDevice(deviceItem)) {
                            deviceViewHolder.lowBatteryIcon.setVisibility(View.VISIBLE);
                        }

                        deviceViewHolder.deviceNameText.setBackgroundColor(Color.WHITE);
                        deviceViewHolder.deviceNameText.setTextColor(context.getResources().getColor(R.color.text_defalut_color));
                        deviceViewHolder.previewImage.setVisibility(View.VISIBLE);

                        if (deviceViewHolder instanceof DoorbellViewHolder) {
                            String deviceId = String.valueOf(deviceItem.id);
                            DoorbellViewHolder doorbellViewHolder = (DoorbellViewHolder) deviceViewHolder;
                            // The event list is only considered when no upgrade record exists; the
                            // upgrade case is handled in the else-if below.
                            if (messageMap != null && firmwareUpgrade == null) {
                                MessageDataBean messageDataBean = messageMap.get(deviceId);
                                if (messageDataBean != null && messageDataBean.getItems() != null && messageDataBean.getItems().size() > 0) {
                                    doorbellViewHolder.doorbellEventList.setVisibility(View.VISIBLE);
                                    doorbellViewHolder.doorbellEmptyView.setVisibility(View.GONE);
                                    // Passive bells keep the list hidden even when events exist,
                                    // and in that case the empty view is hidden too.
                                    if (DeviceHelper.isPassiveDoorBell(deviceItem) || DeviceHelper.isPassiveLockBell(deviceItem)) {
                                        doorbellViewHolder.doorbellEventList.setVisibility(View.GONE);
                                    }
                                    // The layout manager and item decorations are set only while
                                    // the list has no adapter, so they are not added again on
                                    // rebinds once an adapter is attached.
                                    if (doorbellViewHolder.doorbellEventList.getAdapter() == null) {
                                        if (DeviceListFragment.isDoorBellLike(deviceItem)) {
                                            setupDoorbellEventList(deviceItem, doorbellViewHolder.doorbellEventList);

                                            LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) doorbellViewHolder.previewLayout.getLayoutParams();
                                            // The preview grows to cardWidth + 70 dp to make room
                                            // for the grid; with cardWidth 100 that is 170dp,
                                            // converted to pixels.
                                            layout.height = DensityUtil.dpToPx(AppContextHolder.getAppContext(), cardWidth + 70);
                                            doorbellViewHolder.previewLayout.setLayoutParams(layout);
                                        } else {
                                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                                            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                                            doorbellViewHolder.doorbellEventList.setLayoutManager(linearLayoutManager);
                                        }
                                    }

                                    bindMessageList(doorbellViewHolder.doorbellEventList, messageDataBean, deviceItem, 0);
                                } else {
                                    // No events: the list is hidden. Passive bells also hide the
                                    // empty view, while other bells show it.
                                    doorbellViewHolder.doorbellEventList.setVisibility(View.GONE);
                                    if (DeviceHelper.isPassiveDoorBell(deviceItem) || DeviceHelper.isPassiveLockBell(deviceItem)) {
                                        doorbellViewHolder.doorbellEmptyView.setVisibility(View.GONE);
                                    } else {
                                        doorbellViewHolder.doorbellEmptyView.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else if (firmwareUpgrade != null) {
                                // Upgrade cards hide the event list and return to white text on a
                                // transparent name bar, matching the offline preview behind it.
                                doorbellViewHolder.doorbellEventList.setVisibility(View.GONE);
                                deviceViewHolder.previewImage.setVisibility(View.VISIBLE);
                                deviceViewHolder.deviceNameText.setTextColor(Color.WHITE);
                                deviceViewHolder.deviceNameText.setBackgroundColor(Color.TRANSPARENT);
                            }
                        } else {
                            // A door-bell-like device bound through a plain DeviceViewHolder is
                            // restyled only when it is an LP lock bell.
                            if (DeviceHelper.isLpLockBell(deviceItem)) {
                                deviceViewHolder.previewImage.setVisibility(View.VISIBLE);
                                deviceViewHolder.deviceNameText.setTextColor(Color.WHITE);
                                deviceViewHolder.deviceNameText.setBackgroundColor(Color.TRANSPARENT);
                            }
                        }

                    } else {
                        if (DeviceTypeHelper.isBatteryDevice(deviceItem.device_type) || DeviceHelper.isSolarDevice(deviceItem)) {
                            deviceViewHolder.lowBatteryIcon.setVisibility(View.VISIBLE);
                            BatteryIcons.setBatteryIcon(deviceViewHolder.lowBatteryIcon, deviceItem.charging, deviceItem.qoe, DeviceHelper.isPassiveBell(deviceItem));
                        }
                    }
                }

                // A non-car 4G device that is open and online but missing SIM service is given the
                // offline mask with the SIM-expired text. If the big alert banner is already
                // showing, the status icon and text are hidden again so the two do not overlap.
                if (DeviceTypeHelper.is4GDevice(deviceItem.device_type) && !DeviceTypeHelper.isCar(deviceItem.device_type) && DeviceHelper.isSimServiceMissing(deviceItem, false) && deviceItem.is_open != 0 && deviceItem.is_online == 1) {
                    deviceViewHolder.statusImage.setVisibility(View.VISIBLE);
                    deviceViewHolder.maskView.setMinimumHeight(deviceViewHolder.previewLayout.getHeight());
                    deviceViewHolder.maskView.setMinimumWidth(deviceViewHolder.previewLayout.getWidth());
                    deviceViewHolder.maskView.setVisibility(View.VISIBLE);
                    deviceViewHolder.statusImage.setBackground(ContextCompat.getDrawable(context, R.mipmap.icon_device_list_offline));
                    deviceViewHolder.offlineText.setVisibility(View.VISIBLE);
                    deviceViewHolder.offlineText.setText(R.string.sim_service_expired);
                    if (deviceViewHolder.alertBigLayout != null && deviceViewHolder.alertBigLayout.getVisibility() == View.VISIBLE) {
                        deviceViewHolder.statusImage.setVisibility(View.GONE);
                        deviceViewHolder.offlineText.setVisibility(View.GONE);
                    }
                }

                // The "new" more icon marks a pending notice or an unshown call-setting tip.
                // Door-bell-like cards use the black variants; in tvMode other cards swap to the
                // TV drawables.
                if (!DeviceListFragment.isDoorBellLike(deviceItem)) {
                    if (deviceItem.notice == 1
                            || com.brirolin.feature.video.call.configure.DeviceCallSwitch.create(deviceItem.uuid).shouldShowCallSettingTips(context)) {
                        deviceViewHolder.moreButton.setImageResource(tvMode ? R.drawable.ic_brirolin_global_icon_more_new_white_empty_inside : R.drawable.ic_brirolin_global_icon_more_new_white);
                    } else {
                        deviceViewHolder.moreButton.setImageResource(tvMode ? R.drawable.ic_brirolin_global_icon_add_cam_entry : R.drawable.ic_brirolin_global_icon_more_white);
                    }
                } else {
                    if (deviceItem.notice == 1
                            || com.brirolin.feature.video.call.configure.DeviceCallSwitch.create(deviceItem.uuid).shouldShowCallSettingTips(context)) {
                        deviceViewHolder.moreButton.setImageResource(R.drawable.ic_brirolin_global_icon_more_new_black);
                    } else {
                        deviceViewHolder.moreButton.setImageResource(R.drawable.ic_brirolin_global_icon_more_black);
                    }
                }

                if (DeviceTypeHelper.isCar(deviceItem.device_type)) {
                    // Car cards use a different mask shape outside tvMode; in tvMode every card
                    // shares one mask.
                    deviceViewHolder.maskView.setBackgroundResource(tvMode ? R.drawable.shape_mask_list_mode_tv_mode : R.drawable.shape_mask_list_mode);
                } else {
                    deviceViewHolder.maskView.setBackgroundResource(tvMode ? R.drawable.shape_mask_list_mode_tv_mode : R.drawable.shape_mask_list_mode_all);
                }

                // Battery or solar devices of any kind show the battery icon, driven by charging,
                // qoe and whether the device is a passive bell. This repeats the earlier car and
                // non-door-bell cases and adds door-bell-like devices, which were only made
                // visible before.
                if (DeviceTypeHelper.isBatteryDevice(deviceItem.device_type) || DeviceHelper.isSolarDevice(deviceItem)) {
                    deviceViewHolder.lowBatteryIcon.setVisibility(View.VISIBLE);
                    BatteryIcons.setBatteryIcon(deviceViewHolder.lowBatteryIcon, deviceItem.charging, deviceItem.qoe, DeviceHelper.isPassiveBell(deviceItem));
                }

                // LP lock bells are door-bell-like, so they got the black more icon above; this
                // switches them back to the white or TV set.
                if (DeviceHelper.isLpLockBell(deviceItem)) {
                    if (deviceItem.notice == 1
                            || DeviceCallSwitch.create(deviceItem.uuid).shouldShowCallSettingTips(context)) {
                        deviceViewHolder.moreButton.setImageResource(tvMode ? R.drawable.ic_brirolin_global_icon_more_new_white_empty_inside : R.drawable.ic_brirolin_global_icon_more_new_white);
                    } else {
                        deviceViewHolder.moreButton.setImageResource(tvMode ? R.drawable.ic_brirolin_global_icon_add_cam_entry : R.drawable.ic_brirolin_global_icon_more_white);
                    }
                }
            }


            // The big alert banner takes precedence over the status icon and offline text on every
            // card that reaches this point.
            if (deviceViewHolder.alertBigLayout != null && deviceViewHolder.alertBigLayout.getVisibility() == View.VISIBLE) {
                deviceViewHolder.statusImage.setVisibility(View.GONE);
                deviceViewHolder.offlineText.setVisibility(View.GONE);
            }
            // Lamps always show the cloud button row and never the small alert banner, regardless
            // of the notice.
            if (DeviceHelper.isLampDevice(deviceItem)) {
                deviceViewHolder.alertSmallLayout.setVisibility(View.GONE);
                deviceViewHolder.cloudSmallButton.setVisibility(View.VISIBLE);

                deviceViewHolder.smallServiceStatusLayout.setVisibility(View.VISIBLE);
                TgLogger.debug("ServiceStatus", "name3 = " + deviceItem.name);
            }
            // Runs for every device card: passive bells get their resting drawable, passiveText is
            // hidden and the hibernate countdown is bound. withAnim follows loadImage, so
            // payload-only rebinds do not animate it.
            updatePassiveBell(deviceViewHolder, deviceItem, false, loadImage, position);
            // With notice text, only lamps, bird feeders, lock bells and doorbells hide the small
            // banner; other devices keep what was set above. Without notice text, the small banner
            // is always hidden.
            if (device_notice != null && !TextUtils.isEmpty(device_notice.getMsg())) {
                if (!DeviceHelper.isLampDevice(deviceItem)
                        && !DeviceHelper.isBirdFeeder(deviceItem)
                        && !DeviceHelper.isLockBell(deviceItem)
                        && !DeviceHelper.isDoorBell(deviceItem)
                ) {
                } else {
                    deviceViewHolder.alertSmallLayout.setVisibility(View.GONE);
                }
            } else {
                deviceViewHolder.alertSmallLayout.setVisibility(View.GONE);
            }


            // callTime and the countdown text are read when the tap happens, not at bind time, so
            // the click reflects the item's current values.
            if(deviceViewHolder.hibernateCountdown != null ){
                deviceViewHolder.hibernateCountdown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A positive callTime opens the call. Otherwise the view's current text
                        // decides: the hibernate label opens the dialog later; any other text opens
                        // the call and shows the label.
                        if(deviceItem.callTime>0){
                            VideoChatLauncher.INSTANCE.launch(context, deviceItem.uuid, -1L);
                        }else{
                            String text = deviceViewHolder.hibernateCountdown.getText();
                            if(StringUtils.equalsSafe(ResourceUtil.getString(R.string.device_hibernate), text)){
                                showHibernateDialogLater(deviceItem, context);
                            }else{
                                VideoChatLauncher.INSTANCE.launch(context, deviceItem.uuid, -1L);
                                deviceViewHolder.hibernateCountdown.setText(ResourceUtil.getString(R.string.device_hibernate));
                            }
                        }
                    }
                });
            }
        } else {
            // Any holder that is not a device card is taken to be the add card; its button tracks
            // the click and notifies dismissListener if one is set.
            AddViewHolder addViewHolder = (AddViewHolder) holder;
            addViewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtil.trackClick("device_list", "list_add");
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                }
            });
        }
    }

    /**
     * Car card styling. The car function row is hidden. Passive bells keep their corners
     * untouched; other cards get all four corners rounded in tvMode and only the top two
     * otherwise. The name bar uses the non-r20 background outside tvMode.
     */
    private void applyCardStyle(DeviceViewHolder deviceViewHolder, DeviceItem deviceItem) {
        deviceViewHolder.carFunctionLayout.setVisibility(View.GONE);
        if (!DeviceHelper.isPassiveLockBell(deviceItem) && !DeviceHelper.isPassiveDoorBell(deviceItem)) {
            if (tvMode) {
                deviceViewHolder.previewImage.setCornerRadiiDP(radiusDp, radiusDp, radiusDp, radiusDp);
            } else {
                // 非 TV 模式只保留上方圆角
                deviceViewHolder.previewImage.setCornerRadiiDP(radiusDp, radiusDp, 0.0F, 0.0F);
            }
        }
        deviceViewHolder.deviceNameText.setBackgroundResource(tvMode ? R.drawable.shape_device_list_item_name_bg_tv_mode : R.drawable.shape_device_list_item_name_bg);
    }

    /**
     * Builds a 3-column grid with 10dp of spacing on both axes. It adds decorations each time it
     * runs, so callers must call it only once per list. Change animations are turned off, and the
     * cast requires the list to still use a DefaultItemAnimator.
     */
    private void setupDoorbellEventList(DeviceItem deviceItem, RecyclerView doorbellEventList) {
        if (DeviceListFragment.isDoorBellLike(deviceItem)) {
            PrePositionDialog.RecyclerViewGridLayoutManager recyclerViewGridLayoutManager = new PrePositionDialog.RecyclerViewGridLayoutManager(context, 3);
            doorbellEventList.addItemDecoration(CommItemDecoration.createVertical(0, DensityUtil.dpToPx(context, 10)));
            doorbellEventList.addItemDecoration(CommItemDecoration.createHorizontal(0, DensityUtil.dpToPx(context, 10)));
            doorbellEventList.setLayoutManager(recyclerViewGridLayoutManager);
            ((DefaultItemAnimator) doorbellEventList.getItemAnimator()).setSupportsChangeAnimations(false);
        }

    }

    /**
     * A non-empty foreignServiceHook takes precedence over the in-app page. Otherwise super-AI
     * devices open service type 4 and other devices type 2.
     */
    private void onAiServiceClick(DeviceItem item, View view) {
        AnalyticsUtil.trackClick("device_list", "card_ai_service");
        if (!StringUtils.isEmpty(item.foreignServiceHook)) {
            ForeignServiceLauncher.launch(context, item.foreignServiceHook);
        } else {
            if (DeviceItemHelper.isSuperAiService(item)) {
                openCloudService(item, 4);
            } else {
                openCloudService(item, 2);
            }
        }
    }

    /**
     * The car page is reached through CloudServiceActivity with a web route, a title and service
     * type 0, instead of through openCloudService, because it also needs the route and title
     * extras.
     */
    private void onCarServiceClick(DeviceItem item, View view) {
        AnalyticsUtil.trackClick("device_list", "card_car_service");

        Intent intent = new Intent();
        DeviceSettingsInfo mDeviceInfo = new DeviceSettingsInfo();
        mDeviceInfo.deviceID = item.id;
        mDeviceInfo.uuid = item.uuid;
        intent.putExtra("settings_ext_device_info", mDeviceInfo);
        intent.putExtra("key_weburl", "#/pages/car/detail");
        intent.putExtra("key_title", context.getString(R.string.settings_device_car));
        intent.putExtra("ext_cloud_service_type", 0);
        intent.setClass(context, CloudServiceActivity.class);
        context.startActivity(intent);
    }


    /**
     * A foreign hook wins. Otherwise lamps open the learning assistant, lock bells type 6,
     * doorbells type 5, bird feeders type 7 and everything else type 1. A device that counts as
     * both doorbell and lock bell gets 6, since the lock-bell test decides inside that branch.
     */
    private void onCloudServiceClick(DeviceItem item, View view) {
        AnalyticsUtil.trackClick("device_list", "card_cloud_service");

        if (!StringUtils.isEmpty(item.foreignServiceHook)) {
            ForeignServiceLauncher.launch(context, item.foreignServiceHook);
        } else {
            if (DeviceHelper.isLampDevice(item)) {
                DeviceIntentHelper.openAiLearningAssistant(context, item);
            } else if (DeviceHelper.isDoorBell(item) || DeviceHelper.isLockBell(item)) {
                openCloudService(item, DeviceHelper.isLockBell(item) ? 6 : 5);
            } else if (DeviceHelper.isBirdFeeder(item)) {
                openCloudService(item, 7);
            } else {
                openCloudService(item, 1);
            }
        }
    }


    /**
     * SIM service opens type 3 unless a foreign hook is set.
     */
    private void onSimServiceClick(DeviceItem item, View view) {
        AnalyticsUtil.trackClick("device_list", "card_sim_service");
        if (!StringUtils.isEmpty(item.foreignServiceHook)) {
            ForeignServiceLauncher.launch(context, item.foreignServiceHook);
        } else {
            openCloudService(item, 3);
        }
    }


    /**
     * Starts CloudServiceActivity with the device id and uuid wrapped in DeviceSettingsInfo plus
     * the service type. No FLAG_ACTIVITY_NEW_TASK is added, so context must be an Activity for
     * startActivity to work.
     */
    private void openCloudService(DeviceItem item, int type) {
        Intent intent = new Intent();
        DeviceSettingsInfo mDeviceInfo = new DeviceSettingsInfo();
        mDeviceInfo.deviceID = item.id;
        mDeviceInfo.uuid = item.uuid;
        intent.putExtra("settings_ext_device_info", mDeviceInfo);
        intent.putExtra("ext_cloud_service_type", type);
        intent.setClass(context, CloudServiceActivity.class);
        context.startActivity(intent);
    }


    /**
     * Callback for a network-loaded preview. The bitmap is saved on a background thread under the
     * device uuid, so later binds can use it as the local thumbnail. Only lock bells with a
     * rotation above 0 have their image replaced on screen here. The item parameter is only used
     * in the log line.
     */
    private void applyLocalThumbnail(LocalThumbnail item, DeviceItem deviceItem, DeviceViewHolder deviceViewHolder, Bitmap b) {
        TgLogger.debug(TAG, "xxxx555 localThumbnail = " + item + ", uuid = " + deviceItem.uuid + ", bitmap = " + b + ", name = " + deviceItem.name);
        ThreadUtils.execute(() -> saveThumbnail(b, deviceItem));
        // 锁铃铛需要处理旋转
        if (DeviceHelper.isLockBell(deviceItem) && DeviceHelper.getDeviceRotation(deviceItem)>0) {
            Bitmap bitmap = rotateBitmap(b, deviceItem);
            deviceViewHolder.previewImage.setImageBitmap(bitmap);
            TgLogger.debug(TAG, "xxxx333 bitmap1 = " + bitmap + ", uuid = " + deviceItem.uuid + ", item.image_path = " + deviceItem.image_path + ", name = " + deviceItem.name);
        }
    }
    /**
     * Runs only when passiveText is hidden, so repeated taps during the feedback do not start more
     * timers. After 5000 ms the pressed look is undone, but only if the holder is still bound to a
     * list slot whose device has the same uuid; otherwise the rebind has already set the right
     * state.
     */
    private void showBellClickFeedback(DeviceViewHolder deviceViewHolder, DeviceItem deviceItem, int position) {
        if (deviceViewHolder.passiveText != null) {
            if (deviceViewHolder.passiveText.getVisibility() == View.GONE) {
                updatePassiveBell(deviceViewHolder, deviceItem, true, true, position);
                ThreadUtils.runOnUiThreadDelayed(() -> {
                    int current = deviceViewHolder.getAdapterPosition();
                    if (current != RecyclerView.NO_POSITION && current < devices.size()
                            && StringUtils.equalsSafe(devices.get(current).uuid, deviceItem.uuid)) {
                        updatePassiveBell(deviceViewHolder, deviceItem, false, true, position);
                    }
                }, 5000);
            }
        }
    }

    /**
     * isClicked switches passive door and lock bells between their pressed and resting drawables
     * and shows or hides passiveText. Other devices keep their preview. The hibernate countdown is
     * bound for every device through bindHibernate.
     */
    private void updatePassiveBell(DeviceViewHolder deviceViewHolder, DeviceItem deviceItem, boolean isClicked, boolean withAnim, int position) {
        if (deviceViewHolder != null) {
            if (DeviceHelper.isPassiveDoorBell(deviceItem)) {
                deviceViewHolder.previewImage.setImageResource(isClicked ? R.drawable.ic_brirolin_passive_device_doorbell_click : R.drawable.ic_brirolin_passive_device_doorbell);
            } else if (DeviceHelper.isPassiveLockBell(deviceItem)) {
                deviceViewHolder.previewImage.setImageResource(isClicked ? R.drawable.ic_brirolin_passive_device_lockbell_click : R.drawable.ic_brirolin_passive_device_lockbell);
            }
            if (deviceViewHolder.passiveText != null) {
                deviceViewHolder.passiveText.setVisibility(isClicked ? View.VISIBLE : View.GONE);

            }
            bindHibernate(deviceItem, deviceViewHolder.hibernateCountdown, deviceViewHolder.previewLayout, withAnim, position);
        }
    }

    private class DeviceViewHolder extends RecyclerView.ViewHolder {
        /**
         * View references for one device card. Fields from optional parts of a layout stay null
         * when that layout lacks them, which is why bindItem null-checks many of them.
         */
        RelativeLayout previewLayout;
        View maskView;
        SelectableRoundedImageView previewImage;
        ImageView statusImage;
        TextView offlineText;
        TextView deviceNameText;
        LinearLayout upgradeLayout;
        ImageView upgradeIcon;
        TextView upgradeText;
        TextView upgradeSureText;
        RelativeLayout carFunctionLayout;
        ImageView moreButton;
        TextView carLocalButton;
        TextView carConnectButton;

        TextView extraText;
        ImageView lowBatteryIcon;
        ImageView settingButton;
        TextView passiveText;
        HibernateCountdownView hibernateCountdown;

        RelativeLayout customIconLayout;
        DotTextView customDotView;

        //卡片内服务入口的UI
        // 缺失授权提示
        View alertBigLayout;
        ImageView alertBigIcon;
        TextView alertBigText;
        // 到期、未开通、未授权提示
        View alertSmallLayout;
        ImageView alertSmallIcon;
        TextView alertSmallText;
        // 按钮排列
        View smallServiceStatusLayout;
        // AI按钮
        ImageView aiSmallButton;
        // 云按钮
        ImageView cloudSmallButton;
        // 4G按钮
        ImageView fourGSmallButton;
        // 车载按钮
        ImageView carSmallButton;

        DeviceViewHolder(View view, boolean isCar) {
            super(view);
            // The views are inflated without a parent, so the holder sets its own params: full
            // width, wrap height and 10dp margins on both sides.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = DensityUtil.dpToPx(context, 10.0f);
            layoutParams.rightMargin = DensityUtil.dpToPx(context, 10.0f);
            view.setLayoutParams(layoutParams);
            // 1. 缺失授权提示
            alertBigLayout = view.findViewById(R.id.alert_tip_layout_big);
            alertBigIcon = view.findViewById(R.id.alert_tip_layout_big_icon);
            alertBigText = view.findViewById(R.id.alert_tip_layout_big_tv);
            // 2. 到期、未开通、未授权提示
            alertSmallLayout = view.findViewById(R.id.alert_tip_layout_small);
            alertSmallIcon = view.findViewById(R.id.alert_tip_layout_small_icon);
            alertSmallText = view.findViewById(R.id.alert_tip_layout_small_tv);
            // 3. 按钮排列
            smallServiceStatusLayout = view.findViewById(R.id.small_service_status_layout);
            // AI按钮
            aiSmallButton = view.findViewById(R.id.btn_device_function_ai_small);
            cloudSmallButton = view.findViewById(R.id.btn_device_function_cloud_small);
            fourGSmallButton = view.findViewById(R.id.btn_device_function_4g_small);
            carSmallButton = view.findViewById(R.id.btn_device_function_car_small);

            previewLayout = view.findViewById(R.id.previewlayout);
            maskView = view.findViewById(R.id.mask_view);
            previewImage = view.findViewById(R.id.previewiv);
            statusImage = view.findViewById(R.id.statusiv);
            offlineText = view.findViewById(R.id.offlinetv);
            deviceNameText = view.findViewById(R.id.devicenametv);
            upgradeLayout = view.findViewById(R.id.ll_device_item_upgrade);
            upgradeIcon = view.findViewById(R.id.iv_device_item_upgrade);
            upgradeText = view.findViewById(R.id.tv_device_item_upgrade);
            upgradeSureText = view.findViewById(R.id.tv_device_item_upgrade_sure);
            carFunctionLayout = view.findViewById(R.id.rel_device_car_function);
            moreButton = view.findViewById(R.id.btn_device_list_item_more);
            carLocalButton = view.findViewById(R.id.btn_device_item_car_local);
            carConnectButton = view.findViewById(R.id.btn_device_item_car_connect_network);
            lowBatteryIcon = view.findViewById(R.id.device_item_low_battery);
            // Only TYPE_LOCK_BELL passes true; bindItem hides the icon again at the start of each
            // bind and re-shows it for battery or solar devices.
            lowBatteryIcon.setVisibility(isCar ? View.VISIBLE : View.GONE);
            settingButton = view.findViewById(R.id.btn_device_list_item_setting);
            passiveText = view.findViewById(R.id.tv_device_item_passive);
            hibernateCountdown = view.findViewById(R.id.hibernate_countdown);
            customIconLayout = view.findViewById(R.id.rl_custom_list_item_icon);
            customDotView = view.findViewById(R.id.custom_list_item_dot_view);

            // The preview is sized to 16:9 of the screen width. In tvMode 100dp is subtracted and
            // 20dp added back: a 1080px screen at density 3 gives (1080 - 300) * 9 / 16 = 438 plus
            // 60, which is 498px. Otherwise 20dp is subtracted: (1080 - 60) * 9 / 16 = 573px after
            // integer division.
            if (tvMode) {
                int screenWidth = UIUtil.getScreenWidthPx(view.getContext()) - DensityUtil.dpToPx(view.getContext(), 100);
                int screenHeight = screenWidth * 9 / 16;
                screenHeight = screenHeight + DensityUtil.dpToPx(view.getContext(), 20);
                LinearLayout.LayoutParams previewParams = (LinearLayout.LayoutParams) previewLayout.getLayoutParams();
                previewParams.height = screenHeight;
                previewLayout.setLayoutParams(previewParams);
            } else {
                // Any failure here, such as previewLayout not having LinearLayout params, is
                // swallowed and the height from the layout XML is kept.
                try {
                    int screenWidth = UIUtil.getScreenWidthPx(view.getContext()) - DensityUtil.dpToPx(view.getContext(), 20);
                    int screenHeight = screenWidth * 9 / 16;
                    LinearLayout.LayoutParams previewParams = (LinearLayout.LayoutParams) previewLayout.getLayoutParams();
                    previewParams.height = screenHeight;
                    previewLayout.setLayoutParams(previewParams);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Holder for the trailing add-device card; it has only the add button.
     */
    private class AddViewHolder extends RecyclerView.ViewHolder {
        ImageButton addButton;

        public AddViewHolder(@NonNull View itemView) {
            super(itemView);
            addButton = itemView.findViewById(R.id.btn_device_list_item_add);
        }
    }

    /**
     * Adds the doorbell event list and its empty placeholder. It passes false, so the battery icon
     * starts hidden.
     */
    private class DoorbellViewHolder extends DeviceViewHolder {
        RecyclerView doorbellEventList;
        View doorbellEmptyView;

        DoorbellViewHolder(View view) {
            super(view, false);
            doorbellEventList = view.findViewById(R.id.device_list_doorbell_event);
            doorbellEmptyView = view.findViewById(R.id.device_list_doorbell_empty);

        }
    }

    /**
     * Adds nothing to DoorbellViewHolder; it is still a DoorbellViewHolder, so the event-list
     * binding in bindItem applies to the passive and doorbell-lock types.
     */
    private class PassiveViewHolder extends DoorbellViewHolder {
        PassiveViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Static so the background task holds only the bitmap and item, not the adapter. It stores the
     * bitmap under deviceItem.uuid, the same key bindItem passes to getThumbnail.
     */
    private static void saveThumbnail(Bitmap b, DeviceItem deviceItem) {
        LocalThumbnailUtils.getInstance().saveThumbnailWithCopy(b, deviceItem.uuid);
    }

}
