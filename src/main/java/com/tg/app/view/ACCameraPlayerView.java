/*
 * Hosts a camera video player with its overlay controls, and relays data between a host screen and
 * the player view. The host pushes device data (setDeviceItem, setDeviceUIHelper,
 * setDeviceFeature), media frames and state. This class forwards them to the current
 * CameraPlayerView and updates the toolbar, zoom, focus, lens, battery and status overlays to
 * match. User taps go back out through PlayerViewListener. The player starts as a single view, and
 * setDeviceFeatureInternal may replace it with a picture-in-picture view; every stored listener
 * and setting is then applied again to the new instance. Several methods dereference
 * deviceUIHelper and deviceItem, so those setters should run before feature, camera-type and PTZ
 * calls.
 */
package com.tg.app.view;

import com.tg.appcommon.android.ToastUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;

import com.alibaba.fastjson.JSON;
import com.zaldefen.view.PlayerTopInfoView;
import com.zaldefen.view.PtzView;
import com.zaldefen.view.SolarBatteryView;
import com.zaldefen.view.TGFocusingView;
import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.base.toolkit.ActivityUtils;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.base.toolkit.TimeUtils;
import com.brirolin.module.device.feature.DeviceFeature;
import com.tg.app.R;
import com.tg.app.helper.AppVariantHelper;
import com.tg.app.helper.DeviceFlags;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.helper.DeviceModelHelper;
import com.tg.app.helper.DeviceFeatureUtils;
import com.tg.app.helper.PlayerViewHelper;
import com.tg.app.widget.ZoomView;
import com.tg.appcommon.android.BitmapUtils;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.PermissionHelper;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.app.util.AnalyticsUtil;
import com.tg.app.util.LocalThumbnailUtils;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.http.entity.DeviceModelBean;
import com.tg.data.http.entity.WatchTime;
import com.tg.data.media.AudioDecoder;
import com.tg.data.media.OnMediaFormatChangedListener;
import com.tg.data.media.OnMediaPlayListener;
import com.tg.data.media.OnScreencapListener;
import com.tg.data.media.VideoDecoder;
import com.tg.data.media.VideoFileRecorder;

import io.objectbox.Box;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import zoom.ForeSightListener;
import zoom.ZoomCallback;
import zoom.ZoomListener;

/**
 * Keeps its own copy of every listener, plus the view-size and live-view flags, so they can be
 * pushed again to whichever player view is current. Frames passed in are dropped while resetting
 * is true, and audio is dropped while muteOn is true.
 */
public class ACCameraPlayerView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "ACCameraPlayerView";

    private CameraPlayerToolbarView toolbarView;
    private LinearLayout recordTimeLayout;
    /**
     * When true, setCameraType keeps the resolution button hidden for camera type 0, so it has to
     * be set before setCameraType to take effect.
     */
    public boolean resolutionHide = false;
    private TextView recordTimeView;
    /**
     * Screenshots and recordings are scaled to this size when the device model requires conversion
     * and either playback is running or isHighResolution holds.
     */
    public static final int VIDEO_HEIGHT = 1080;
    public static final int VIDEO_WIDTH = 1920;
    private ZoomView zoomView;

    private ZoomListener zoomListener;
    /**
     * Outer listener supplied by the host; zoomListener, built in initListeners, updates the zoom
     * label first and then forwards to this one.
     */
    private ZoomListener zoomViewListener;
    /**
     * Zoom callback handed to zoomView and to both PiP channels inside restorePlayerState; setting
     * it does nothing until that method runs.
     */
    private ZoomCallback callback;
    private CameraPlayerStatusView statusView;
    private TextView zoomTipView;
    private TGFocusingView focusingView;
    private View floatView;

    private TextView zoomText;
    private TextView hintText;
    /**
     * 1 when the far lens radio is checked and 0 for near; setLensesType first stores the
     * truncated zoom position here.
     */
    private int lensesType;

    private ImageView thumbnailImage;
    private LinearLayout thumbnailLayout;

    private TextView playbackTimeView;

    private RadioGroup lensesGroup;
    private RadioButton farRadio;
    private RadioButton nearRadio;

    /**
     * Player mode set by setCameraType. Value 0 is what isCameraTypeNormal tests, value 1 trims
     * the speed list to three entries, and updateMediaType maps 2, 1 and any other value to media
     * types 1, 3 and 2.
     */
    private int cameraType;

    /**
     * Supplies getIndex(). Many visibility and PTZ decisions require index 0, and the helper is
     * dereferenced without a null check, so setDeviceUIHelper must run first.
     */
    private DeviceFlags deviceUIHelper;

    private PlayerTopInfoView topInfoView;
    private CameraBatteryStatusView batteryStatusView;
    private SolarBatteryView solarBatteryView;

    private CameraPlayerPtzView ptzView;

    private ConstraintLayout playerContainer;

    private SimServicePayBanner simBanner;

    /**
     * Current player view. It starts as CameraPlayerSingleView and may be replaced by a PiP view
     * in setDeviceFeatureInternal, so no other code should keep an old reference to it.
     */
    private CameraPlayerView playerView;

    private PlayerViewListener playerViewListener;

    private DeviceModelBean deviceModel;

    /**
     * Settings row loaded by device uuid in refreshDeviceSettings; it stays null until a
     * deviceItem is set and a matching row exists.
     */
    public DeviceSettingsInfo deviceSettings;

    private View timelineView;

    /**
     * Resolution code last applied through setResolution; code 5 against any other code drives the
     * icon and label choice when the feature has no supported-resolution list.
     */
    private int resolution;

    /**
     * Callbacks to the hosting screen for toolbar taps, picker lists, screenshot results and
     * player switching. The toolbar handlers null-check it, but onLensesChecked and
     * applyResolution call it directly, so it must be set before a lens or resolution is chosen.
     */
    public interface PlayerViewListener {
        void onControlClicked();

        void onTimelineClicked();

        void onMicrophoneClicked();

        void onScreenClicked();

        void onMuteClicked();

        void onSpeedIndexChanged(int index);

        void onSpeedListReady(List<String> speedList);

        void onResolutionsReady(List<String> resolutionList);

        void onScreencapResult(boolean success);

        void onPermissionNeeded();

        void onSpeedSelected(int player, boolean isMute);

        void onResolutionChanged(int player, int resolution);

        void onZoomReset();

        void onPtzEnabled(boolean enabled);

        void onZoomVisibilityChanged(int index, boolean isVisible);

        void onToolbarRefresh();

        void onActionStart();

        void onPlaybackEnded();

        void onPlaybackFlagChanged(boolean isPlaying);

        void onPlaybackControlChanged(boolean isVisible);

        void onSwitchStarted();

        void onVideoEnded();
    }

    private ForeSightListener foreSightListener;

    private TGFocusingView.FocusListener focusTouchListener;

    public void setFocusTouchListener(TGFocusingView.FocusListener focusTouchListener) {
        this.focusTouchListener = focusTouchListener;
    }

    /**
     * Installs a forwarding listener on focusingView that reads focusTouchListener when each event
     * arrives, so setFocusTouchListener may be called before or after this runs. Events are
     * dropped while no listener is set. Every refreshDeviceSettings call reinstalls the wrapper.
     */
    private void initFocusListener() {
        focusingView.setFocusTouchListener(new TGFocusingView.FocusListener() {
            @Override
            public void onShortCmd(int cmd) {
                if (focusTouchListener != null) focusTouchListener.onShortCmd(cmd);
            }

            @Override
            public void onStopCmd() {
                if (focusTouchListener != null) focusTouchListener.onStopCmd();
            }

            @Override
            public void onTouchState(boolean offset, boolean isUp) {
                if (focusTouchListener != null) focusTouchListener.onTouchState(offset, isUp);
            }

            @Override
            public void onStartCmd(int cmd) {
                if (focusTouchListener != null) focusTouchListener.onStartCmd(cmd);
            }
        });
    }

    /**
     * Forwarded only when a player view exists; setDeviceFeatureInternal does not apply this flag
     * again to a replacement view.
     */
    public void setSendPTZCmd(boolean enable) {
        if (playerView != null) playerView.setSendPTZCmd(enable);
    }

    public void setSendFoucsCmd(boolean enable) {
        if (focusingView != null) focusingView.setSendFocusCmd(enable);
    }

    private Context context;
    private boolean showSimPayBanner;
    /**
     * speedText holds the latest formatted bandwidth; signalLevelText is built by
     * updateSignalLevel but only ever logged.
     */
    private String speedText = "";
    private String signalLevelText = "";
    /**
     * playbackControlShown selects between the pause and resume states of the playback control.
     * toolbarHidden records whether resetPlayerState last hid the toolbar. playbackRunning changes
     * how screenshots and recordings are scaled.
     */
    private boolean playbackControlShown = false;
    private boolean toolbarHidden = true;
    private boolean playbackRunning = false;

    /**
     * User id from preferences, appended directly after the uuid in per-user preference keys; it
     * is reloaded in initView and in every refreshDeviceSettings.
     */
    private int userId = 0;

    /**
     * getResolution returns the selected label followed by every option label, so this is true
     * when the selected label equals the first option. Lists with two or fewer entries return
     * false. Example: ["HD", "HD", "SD"] gives true, while ["SD", "HD", "SD"] gives false.
     */
    public boolean isHighResolution() {
        List<String> definitions = getResolution();
        if (definitions.size() <= 2) {
            return false;
        }
        String defaultResolution = definitions.get(0);
        String currentResolution = definitions.get(1);
        return StringUtils.equalsSafe(defaultResolution, currentResolution);
    }

    /**
     * Clears the decoders and the texture view. resetting is true only while this call runs, and
     * during that time onVideoFrame, onSubVideoFrame and onAudioFrame drop their input. The reset
     * listener reaches this method on the UI thread through resetPlayerView.
     */
    public void resetPlayer() {
        resetting = true;
        if (playerView != null) {
            playerView.clearDecoders();
            playerView.resetTextureView();
            // The next stream's first codec is no change, so its first frames are not cleared by a
            // codec-change rebuild posted after them.
            playerView.decodeCount = 0;
        }
        resetting = false;
    }

    /**
     * Sets the shared VideoFileRecorder to scale its output to 1920x1080 when the model requires
     * conversion and either playback is running or isHighResolution holds. In every other case the
     * recorder's scale settings are left as they were. Recording starts only after the storage
     * permission check in requestScreenVideoPermission.
     */
    private void startRecording() {
        boolean transImage = DeviceModelHelper.isMustConvert(deviceModel);
        TgLogger.infoWithProcess(TAG, "isTransImage = " + transImage + "，isPlaybackRunning = " + playbackRunning + ", isHighResolution = " + isHighResolution());

        if (transImage && (playbackRunning || isHighResolution())) {
            VideoFileRecorder.getInstance().setScaleVideo(true);
            VideoFileRecorder.getInstance().setScaleWitdh(VIDEO_WIDTH);
            VideoFileRecorder.getInstance().setScaleHeight(VIDEO_HEIGHT);
        }

        if (playerView != null) {
            playerView.startRecord();
        }
    }

    /**
     * Every constructor ends in initView, which inflates the layout and wires the listeners;
     * device data arrives later through setters.
     */
    public ACCameraPlayerView(Context context) {
        super(context, null);
        initView(context);
    }

    public ACCameraPlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ACCameraPlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Whether the swapped PiP layout is wanted. It is read from preferences in setDeviceItem and
     * setDeviceFeatureInternal, and changed by swapScreenIfNeeded, which then rebuilds the player
     * view.
     */
    private boolean swapScreen = false;

    /**
     * The player view is inserted before initViews, and initListeners runs after initViews because
     * it attaches handlers to the views that initViews finds.
     */
    private void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_camera_player_view, this);
        playerContainer = view.findViewById(R.id.player_view);
        addPlayerView();
        initViews(view);
        initListeners();
        // Starting offsets put the toolbar 60dp below its place and the zoom and focus panels 40dp
        // off to opposite sides. The later show animations move them back to translation 0. In
        // right-to-left layouts the sign is flipped so they still start outside.
        int toolbarOffset = DensityUtil.dpToPx(context, 60);
        int sideOffset = DensityUtil.dpToPx(context, 40);
        toolbarView.animate().translationY(toolbarOffset).start();
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            sideOffset = -sideOffset;
        }
        zoomView.animate().translationX(sideOffset).start();
        focusingView.animate().translationX(-sideOffset).start();

        userId = PreferenceUtils.getInt(getContext(), "pre_user_id");
    }

    /**
     * A 0x0 size with all four edges tied to the parent makes the view fill the container,
     * following ConstraintLayout's match-constraints rule. Index 0 puts it beneath the overlay
     * children.
     */
    private void addPlayerView() {
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, 0);
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        playerView = new CameraPlayerSingleView(context);
        TgLogger.debug("ZoomView", "addPlayerView CameraPlayerSingleView");
        playerContainer.addView(playerView, 0, layoutParams);
    }

    /**
     * Finds every overlay child. refreshDeviceSettings runs last because it needs topInfoView,
     * solarBatteryView and focusingView to be assigned already.
     */
    private void initViews(View view) {
        toolbarView = view.findViewById(R.id.rel_camera_player_toolbar);
        recordTimeLayout = view.findViewById(R.id.ll_camera_player_record_time);
        recordTimeView = view.findViewById(R.id.tv_camera_player_record_time);

        zoomView = view.findViewById(R.id.camera_player_zoomview);
        focusingView = view.findViewById(R.id.camera_player_focus);
        zoomTipView = view.findViewById(R.id.tv_zoom);
        statusView = view.findViewById(R.id.camera_player_status);
        zoomText = view.findViewById(R.id.tv_camera_player_view_zoom);
        thumbnailImage = view.findViewById(R.id.iv_camera_player_thumbnail);
        thumbnailLayout = view.findViewById(R.id.ll_camera_player_thumbnail);
        playbackTimeView = view.findViewById(R.id.tv_camera_player_playback_time);

        lensesGroup = view.findViewById(R.id.rg_camera_lenses);
        farRadio = view.findViewById(R.id.rb_lenses_far);
        nearRadio = view.findViewById(R.id.rb_lenses_near);

        batteryStatusView = view.findViewById(R.id.camera_player_battery_status_laytout);
        solarBatteryView = view.findViewById(R.id.camera_player_solar_battery);

        ptzView = view.findViewById(R.id.camera_player_ptz);
        timelineView = view.findViewById(R.id.ll_camera_player_playback_timeline);
        watchTimeView = view.findViewById(R.id.tv_camera_player_watch_time);

        playbackControlView = view.findViewById(R.id.camera_player_playback_control);
        topInfoView = view.findViewById(R.id.camera_player_top_info);

        simBanner = view.findViewById(R.id.sim_banner);

        refreshDeviceSettings();
    }

    /**
     * Reloads per-device state: the stored settings row and its resolution for the current player,
     * the recording label, the top-info settings text and the focus listener. With no deviceItem
     * yet, only the preference-based parts run, and deviceSettings keeps its previous value.
     */
    @SuppressLint("SetTextI18n")
    public void refreshDeviceSettings() {
        if (deviceItem != null) {
            Box<DeviceSettingsInfo> settingsInfoDao = ObjectBoxUtil.getDeviceSettingsInfoBox();
            if (settingsInfoDao != null) {
                deviceSettings = settingsInfoDao.query().equal(DeviceSettingsInfo_.uuid, deviceItem.uuid).build().findFirst();
                if (deviceSettings != null) {
                    // quality belongs to player 0 and quality2 to any other player.
                    setResolution(playerView.getCurrentPlayer() == 0 ? deviceSettings.quality : deviceSettings.quality2);
                }
            }
        }

        userId = PreferenceUtils.getInt(getContext(), "pre_user_id");
        boolean show = isRecordingShown();
        TgLogger.debug("VideoType", "showVideoRecording 12 = " + show);
        topInfoView.getRecording().setVisibility(show ? View.VISIBLE : View.GONE);
        // This uuid prefers the settings row and falls back to the device item; getUuid uses the
        // opposite order.
        String uuid = deviceSettings == null ? "" : deviceSettings.uuid;
        if (StringUtils.isEmpty(uuid)) {
            uuid = deviceItem == null ? "" : deviceItem.uuid;
        }
        topInfoView.updateSettingsInfo(uuid, true);
        topInfoView.setSettingsVisible(uuid, true);
        solarBatteryView.setVisibility(View.GONE);

        initFocusListener();
    }

    /**
     * Shared devices always allow it. Otherwise the per-user key (prefix, then uuid, then user id,
     * with no separator) decides. When that key was never written, DeviceHelper.isSpecialDevice
     * supplies the default.
     */
    private boolean isVideoSettingEnabled() {
        if (deviceItem != null && deviceItem.isShare()) {
            return true;
        }
        if (!PreferenceUtils.containsKey(getContext(), "pre_settings_video_uuid_" + getUuid() + userId))
            return DeviceHelper.isSpecialDevice(deviceItem, deviceSettings);
        return PreferenceUtils.getBoolean(getContext(), "pre_settings_video_uuid_" + getUuid() + userId);
    }

    private String getUuid() {
        String uuid = deviceItem == null ? "" : deviceItem.uuid;
        if (StringUtils.isEmpty(uuid)) {
            uuid = deviceSettings == null ? "" : deviceSettings.uuid;
        }
        return uuid;
    }

    /**
     * A record mode of 2 forces the label on and 1 forces it off. Any other mode shows it only
     * when settings exist, total is above zero, recordType is 2 and the feature is not no-media.
     * The video-setting check can still veto all three cases.
     */
    private boolean isRecordingShown() {
        if (!isVideoSettingEnabled()) {
            return false;
        }
        byte recordMode = DeviceFeatureUtils.getRecordMode(deviceFeature);
        boolean show;
        if (recordMode == 2) {
            show = true;
        } else if (recordMode == 1) {
            show = false;
        } else {
            show = deviceSettings != null && deviceSettings.total > 0 &&
                    deviceSettings.recordType == 2 && !DeviceFeatureUtils.isNoMedia(deviceFeature);
        }
        return show;
    }

    public int getPlayerStatus() {
        return statusView.getPlayerStatus();
    }

    /**
     * Any status other than 0 or 1 also hides the toolbar, the playback control and the SIM
     * banner. The timeline button appears only in landscape for statuses 10 and 11, and is hidden
     * for every other status.
     */
    public void setPlayerStatus(int status) {
        if (status != 0 && status != 1) {
            resetPlayerState();
            simBanner.setVisibility(View.GONE);
        }
        statusView.setPlayerStatus(status);
        if (isLandscape() && (status == 11 || status == 10)) {
            timelineView.setVisibility(View.VISIBLE);
        } else {
            timelineView.setVisibility(View.GONE);
        }
    }

    public int getIndex() {
        return DefinitionHelper.getResolutionIndex(deviceFeature, resolution);
    }

    /**
     * Records the new primary in deviceFeature. For PiP views it also switches the view, tells the
     * host and reloads the stored resolution of the new primary. PTZ controls are refreshed for
     * every player type.
     */
    public void onSwitchPlayer(int primary, boolean isMute) {
        if (deviceFeature != null) {
            deviceFeature.currentPlayer = primary;
        }
        if (playerView instanceof CameraPlayerPiPVerticalView) {
            ((CameraPlayerPiPVerticalView) playerView).switchPlayer(primary);
            if (playerViewListener != null) {
                playerViewListener.onSpeedSelected(primary, isMute);
            }
            updateResolutionFromDb();
        }
        updatePtzControls();
    }

    /**
     * Looks the settings row up by deviceItem.uuid, so a device item must already be set; quality
     * is used for player 0 and quality2 otherwise.
     */
    private void updateResolutionFromDb() {
        Box<DeviceSettingsInfo> settingsInfoDao = ObjectBoxUtil.getDeviceSettingsInfoBox();
        if (settingsInfoDao != null) {
            DeviceSettingsInfo settingsInfo = settingsInfoDao.query().equal(DeviceSettingsInfo_.uuid, deviceItem.uuid).build().findFirst();
            if (settingsInfo != null) {
                setResolution(playerView.getCurrentPlayer() == 0 ? settingsInfo.quality : settingsInfo.quality2);
            }
        }
    }

    /**
     * Shown only for 4G devices with a SIM card, at UI index 0, in portrait. The top margin is the
     * view height minus half the player height minus 40dp, capped at 40dp, and left unchanged when
     * it is not positive. Example at 3x density: height 1500px and player_height 600px give 1500 -
     * 300 - 120 = 1080, capped to 120.
     */
    public void updateSimBanner() {
        if (DeviceItemHelper.is4GDeviceWithSimCard(deviceItem) && deviceUIHelper.getIndex() == 0) {
            if (isLandscape()) {
                simBanner.setVisibility(GONE);
            } else {
                simBanner.bindDevice(deviceItem);
                int maxTopMargin = DensityUtil.dpToPx(context, 40);
                int offset = (int) (getHeight() - getResources().getDimension(R.dimen.player_height) / 2 - maxTopMargin);
                if (offset > 0) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) simBanner.getLayoutParams();
                    layoutParams.topMargin = offset > maxTopMargin ? maxTopMargin : offset;
                    simBanner.setLayoutParams(layoutParams);
                }
            }
        } else {
            simBanner.setVisibility(GONE);
        }
    }

    public void setDispSize(int landscapeWidth, int landscapeHeight) {
        playerView.setDispSize(landscapeWidth, landscapeHeight);
    }

    private boolean isLandscape() {
        int ori = getResources().getConfiguration().orientation;
        return ori == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Takes the current frame and scales it to 1920x1080 in the same cases in which startRecording
     * scales video, then saves it. A status of 0 from saveScreenshot counts as success and shows
     * the thumbnail. The recording label is hidden and the host told in both outcomes. A null
     * frame returns without any callback.
     */
    public void captureScreenshot() {
        Bitmap viewBmp = getTextureViewBmp();
        if (viewBmp == null) {
            return;
        }
        if (DeviceModelHelper.isMustConvert(deviceModel)) {
            if (playbackRunning) {
                viewBmp = scaleBitmap(viewBmp, ACCameraPlayerView.VIDEO_WIDTH, ACCameraPlayerView.VIDEO_HEIGHT);
            } else if (isHighResolution()) {
                viewBmp = scaleBitmap(viewBmp, ACCameraPlayerView.VIDEO_WIDTH, ACCameraPlayerView.VIDEO_HEIGHT);
            }
        }
        int status = ImageUtils.saveScreenshot(context, viewBmp);
        if (status == 0) {
            hideRecordTime();
            showThumbnail(viewBmp);
            if (playerViewListener != null) {
                playerViewListener.onScreencapResult(true);
            }
        } else {
            hideRecordTime();
            if (playerViewListener != null) {
                playerViewListener.onScreencapResult(false);
            }
        }
    }

    public void updatePiPZoom() {
        if (playerView instanceof CameraPlayerPiPVerticalView) {
            int primary = playerView.getCurrentPlayer();
            ((CameraPlayerPiPVerticalView) playerView).refreshZoomView(primary);
        }
    }

    /**
     * Hides the recording label and re-enables the toolbar buttons; called after a screenshot and
     * when the user stops recording from the label.
     */
    public void hideRecordTime() {
        TgLogger.debug(TAG, "click screenSaveEnd");
        recordTimeLayout.setVisibility(View.GONE);
        toolbarView.enableClickableButtons();
    }


    /**
     * speedIndex is the multiplier value (1, 2, 4 or 8, as setSpeedByText builds it), and the
     * toolbar icon is chosen from its decimal text.
     */
    public void setSpeed(int speedIndex) {
        if (playerView != null) {
            playerView.setSpeed(speedIndex);
        }
        toolbarView.setSpeedIcon(String.valueOf(speedIndex));
    }

    public void onPlayerReadyRelay() {
        if (playerView != null) {
            playerView.onPlayerReady();
        }
    }

    public void notifyDeviceStateChanged() {
        if (playerView != null) {
            playerView.onDeviceStateChanged();
        }
    }

    /**
     * Also passes the listener to the status view, so its buttons report to the same host.
     */
    public void setPlayerViewClickListener(PlayerViewListener onPlayerViewListener) {
        this.playerViewListener = onPlayerViewListener;
        statusView.setPlayerViewClickListener(playerViewListener);
    }

    /**
     * Pushes every stored listener to the current player view again. Each listener setter and
     * setDeviceFeatureInternal call this, so a replacement view receives them too. When PTZ is
     * supported, tablet layouts always attach the PTZ touch listener, while phones attach it only
     * at UI index 0; otherwise it is cleared. The phone path needs deviceUIHelper.
     */
    private void bindPlayerListeners() {
        playerView.setOnMediaPlayListener(playerListener);
        playerView.setOnScreencapListener(screencapListener);
        playerView.setFormatChangedListener(formatChangedListener);
        playerView.setOnZoomViewListener(zoomListener);
        playerView.setResetListener(this::resetPlayerView);
        playerView.setForeSightListener(foreSightListener);
        if (DeviceFeatureUtils.isPtzSupported(deviceFeature)) {
            // 兼容两种pad模式（平板模式、phone模式）
            if (ActivityUtils.isTabletLayout(getContext())) {
                playerView.setPtzControlTouchListener(ptzControlListener);
            } else {
                if (deviceUIHelper.getIndex() == 0) {
                    playerView.setPtzControlTouchListener(ptzControlListener);
                } else {
                    playerView.setPtzControlTouchListener(null);
                }
            }
        } else {
            playerView.setPtzControlTouchListener(null);
        }
    }

    /**
     * The reset request may arrive off the UI thread, so the view work is posted to it.
     */
    private void resetPlayerView() {
        ThreadUtils.runOnUiThread(this::resetPlayer);
    }

    private OnMediaPlayListener playerListener;
    private OnScreencapListener screencapListener;
    private OnMediaFormatChangedListener formatChangedListener;
    private CameraPlayerPlayBackControlView playbackControlView;

    /**
     * Each of these setters stores its listener and re-binds, so the current player view gets it
     * at once and later views get it as well.
     */
    public void setOnMediaPlayListener(OnMediaPlayListener listener) {
        playerListener = listener;
        bindPlayerListeners();
    }

    public void setOnScreencapListener(OnScreencapListener screencapListener) {
        this.screencapListener = screencapListener;
        bindPlayerListeners();
    }

    public void setFormatChangedListener(OnMediaFormatChangedListener formatChangedListener) {
        this.formatChangedListener = formatChangedListener;
        bindPlayerListeners();
    }

    /**
     * The list is the selected label followed by the speed labels, so position i maps to the
     * multiplier 1 << (i - 1). Position 1 gives 1, 2 gives 2, 3 gives 4 and 4 gives 8. Only the
     * toolbar and the host are updated; the player's speed is not set here. Text that matches
     * nothing changes nothing.
     */
    public void setSpeedByText(String speedStr) {
        List<String> speeds = getSpeed();
        for (int i = 1; i < speeds.size(); i++) {
            String item = speeds.get(i);
            if (speedStr.equals(item)) {
                int index = 1 << (i - 1);
                toolbarView.setSpeedIcon(String.valueOf(index));
                if (playerViewListener != null) {
                    playerViewListener.onSpeedIndexChanged(index);
                }
                break;
            }
        }
    }

    public void setVideoSync(long sync) {
        if (playerView != null) {
            playerView.setVideoSyncPts(sync);
        }
    }

    /**
     * For PiP views, overlap is on only when the live view is hidden and tall screens are not
     * supported. Showing the live view re-checks the PTZ control, and hiding it also hides the SIM
     * banner.
     */
    public void setLiveViewShow(boolean liveViewShow) {
        this.liveViewShow = liveViewShow;
        if (playerView != null) {
            if (playerView instanceof CameraPlayerPiPVerticalView) {
                ((CameraPlayerPiPVerticalView) playerView).setOpenOverlap(!liveViewShow ?
                        !PlayerViewHelper.isTallScreenSupported(deviceFeature, getContext()) : false);
            }
            playerView.setLiveViewShow(this.liveViewShow);
        }
        if (liveViewShow) {
            updatePtzState();
        } else {
            simBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Only multi-channel PiP players take part. When the stored preference differs from
     * swapScreen, the flag is updated and the player view rebuilt. The non-empty from value stops
     * setDeviceFeatureInternal from re-reading the preference and sends it into its rebuild
     * branch. Returns whether a rebuild was done.
     */
    public boolean swapScreenIfNeeded(DeviceFeature deviceFeature) {
        if (!DeviceFeatureUtils.isMultiChannel(deviceFeature) || !(playerView instanceof CameraPlayerPiPVerticalView)) {
            return false;
        }
        int userId = PreferenceUtils.getInt(context, "pre_user_id");
        boolean show = DeviceIntentHelper.isScreenSwapShown(context, deviceFeature.uuid, userId);
        if (swapScreen != show) {
            swapScreen = show;
            setDeviceFeatureInternal(deviceFeature, "swapScreen");
            return true;
        }
        return false;
    }

    /**
     * currentTime is in milliseconds and is cut to whole seconds before formatting; the first
     * three characters of the formatted text are dropped. The first update after the label was
     * hidden makes it visible again.
     */
    public void onRecordingUpdate(long currentTime) {
        String time = TimeUtils.formatSecondsOfDay((int) (currentTime / 1000)).substring(3);
        recordTimeView.setText(time);
        if (recordTimeLayout.getVisibility() == View.GONE) {
            TgLogger.debug(TAG, "click recordingUpdate");
            TgLogger.logStackTrace(TAG);
            recordTimeLayout.setVisibility(View.VISIBLE);
        }
    }

    public void onPlayStop() {
        if (playerView != null) {
            playerView.onPlayStop();
        }
    }

    /**
     * Frames arriving during resetPlayer are dropped, so decoders being cleared are not fed
     * halfway through the reset.
     */
    public void onVideoFrame(AVFrames value) {
        if (playerView != null && !resetting) {
            playerView.onVideoFrame(value);
        }
    }

    public void onSubVideoFrame(AVFrames value) {
        if (playerView != null && !resetting) {
            playerView.onSubVideoFrame(value);
        }
    }

    private boolean isCameraTypeNormal() {
        return cameraType == 0;
    }

    public int getCameraType() {
        return cameraType;
    }

    /**
     * Turns a zoom position into an analog zoom command for one channel, and does nothing unless
     * that channel's zoom feature treats zoomPos as analog. isLeft starts from the near radio and
     * decides whether an extra pan toward the lens-switch point is sent before the command.
     * deviceFeature must be set.
     */
    public void analogZoom(float zoomPos, int zoomState, boolean isScale, int channel, String from) {
        if (playerView != null) {
            DeviceFeature.ZoomFeature zoomFeature = deviceFeature.getZoomFeature(channel);
            boolean isLeft = nearRadio.isChecked();
            // startF is the analog gain per unit of position: startFactor 3 and analogMultiple 2
            // give (3 - 1) / 2 = 1.
            float startF = (zoomFeature.startFactor - 1) / zoomFeature.analogMultiple;
            TgLogger.debug("ZoomView", "startF = " + startF + ", zoomFeature.isAnalogZoom(scale) = " + zoomFeature.isAnalogZoom(zoomPos) + ", zoomFeature.isSingleZoom() =" + zoomFeature.isSingleZoom());
            boolean isExceed = zoomPos > zoomFeature.zoomDivider;
            if (zoomFeature.isAnalogZoom(zoomPos)) {
                float value;
                boolean scaleReal = true;
                if (zoomFeature.isSingleZoom()) {
                    // Single-lens value is 1 + zoomPos * startF rounded half-up to one decimal;
                    // with startF 1, zoomPos 0.5 gives 1.5.
                    value = 1 + zoomPos * startF;
                    value = new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                } else {
                    // A scale gesture sends a fixed value of 1, with the real scale off and no
                    // pan.
                    if (isScale) {
                        value = 1;
                        scaleReal = false;
                        isLeft = false;
                    } else {
                        value = 1 + zoomPos * startF;
                        // Past the divider the value uses the full range divided by startFactor:
                        // zoomPos 0.8, maxFactor 6 and startFactor 3 give 4.8 / 3 = 1.6. Below the
                        // divider isLeft is inverted, so a pan is sent only when the near lens was
                        // not checked.
                        if (isExceed) {
                            value = zoomPos * zoomFeature.maxFactor;
                            value = new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() / zoomFeature.startFactor;
                            TgLogger.debug(TAG, "analogZoom 1 : " + value);
                        } else {
                            isLeft = !isLeft;
                        }
                        value = new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    }
                    // The pan runs between 1 and the value at the divider, which is 1 +
                    // zoomDivider * startF rounded, and it runs the other way past the divider.
                    // Example: divider 0.5 and startF 1 give a pan from 1 to 1.5, or from 1.5 to 1
                    // past the divider.
                    if (isLeft) {
                        float overScaleEnd = 1 + zoomFeature.zoomDivider * startF;
                        overScaleEnd = new BigDecimal(overScaleEnd).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

                        float overScaleStart = 1;
                        if (isExceed) {
                            overScaleStart = overScaleEnd;
                            overScaleEnd = 1;
                        }
                        TgLogger.debug(TAG, "analogZoom " + value + " overScaleStart: " + overScaleStart + " overScaleEnd: " + overScaleEnd);
                        playerView.onZoomPan(overScaleStart, overScaleEnd, zoomState, channel);
                    }
                }
                TgLogger.debug("ZoomView", "analogZoom " + value + " animation: " + JSON.toJSONString(scaleReal) + " index: " + channel + ", duration = " + zoomState);
                // Sent for every analog position, after any pan; scaleReal is false only in the
                // scale-gesture case.
                playerView.onPtzCommand(value, scaleReal, zoomState, channel, from);
            }
        }
    }

    public void setMuteEnable(boolean b) {
        toolbarView.setMuteEnable(b);
    }

    public void setErrorText(String errorText) {
        statusView.setErrorText(errorText);
    }

    public void setOnCameraZoomListener(ZoomCallback callback) {
        this.callback = callback;
    }

    /**
     * Refuses with a toast while the recording label is shown. Otherwise it hands the host the
     * selected label plus the options, adjusted first for app variants where needsDefinitionFix
     * holds.
     */
    public void onResolutionClick() {
        if (recordTimeLayout.getVisibility() == View.VISIBLE) {
            ToastUtils.showToastFromRes(getContext(), R.string.camera_player_screencap);
            return;
        }
        List<String> data = getResolution();
        if (AppVariantHelper.needsDefinitionFix(data)) {
            AppVariantHelper.adjustDefinitions(data);
        }
        if (playerViewListener != null) {
            playerViewListener.onResolutionsReady(data);
            playerViewListener.onToolbarRefresh();
        }
    }

    /**
     * Returns the selected label first, then every option. Arrays.asList is backed by stringArray,
     * so the reverse also reorders the array, and the indices below read the reversed order:
     * resolution 5 picks index 1 and any other code index 0. When the feature lists supported
     * resolutions, DefinitionHelper supplies both the options and the selected text.
     */
    private List<String> getResolution() {
        String[] stringArray = getResources().getStringArray(R.array.camera_live_resolution);
        List<String> listData = Arrays.asList(stringArray);
        Collections.reverse(listData);
        String selectStr;
        if (resolution == 5) {
            selectStr = stringArray[1];
        } else {
            selectStr = stringArray[0];
        }
        if (deviceFeature != null && deviceFeature.getSupportResolutions() != null) {
            listData = DefinitionHelper.getDefinitionTexts(deviceFeature);
            selectStr = DefinitionHelper.getDefinitionText(deviceFeature, resolution);
        }
        List<String> list = new ArrayList<>();
        list.add(selectStr);
        list.addAll(listData);
        return list;
    }

    private TextView watchTimeView;

    /**
     * May be called from any thread; the view update is posted to the UI thread.
     */
    public void setWatchTime(WatchTime watchTime) {
        ThreadUtils.runOnUiThread(() -> updateWatchTime(watchTime));
    }

    /**
     * null hides the label. Otherwise the remainder is total minus used, and the label is hidden
     * when it is zero. The remainder is divided by 60 and rounded up: 61 gives 2 with the plural
     * string, and 60 gives 1 with the singular string. The text is parsed as HTML.
     */
    private void updateWatchTime(WatchTime watchTime) {
        if (watchTime == null) {
            watchTimeView.setVisibility(GONE);
            return;
        }
        int times = watchTime.getTotal() - watchTime.getUsed();
        watchTimeView.setVisibility(times == 0 ? GONE : View.VISIBLE);
        int min = (int) (Math.ceil(times / 60f));
        String time = getResources().getString(R.string.car_watch_times);
        if (min == 1) {
            time = getResources().getString(R.string.car_watch_time);
        }
        Spanned spanned = HtmlCompat.fromHtml(String.format(time, min), HtmlCompat.FROM_HTML_MODE_LEGACY);
        watchTimeView.setText(spanned);
    }

    private DeviceFeature deviceFeature;

    public void setDeviceModelBean(DeviceModelBean model) {
        deviceModel = model;
    }

    /**
     * Does nothing without a host listener. Only the recording label acts here: a tap stops
     * recording and hides the label. Clicks on the status view only report onActionStart.
     */
    @Override
    public void onClick(View v) {
        if (playerViewListener == null) return;
        playerViewListener.onActionStart();
        int id = v.getId();
        if (id == R.id.ll_camera_player_record_time) {
            TgLogger.debug(TAG, "click recordEnd");
            stopRecording();
            hideRecordTime();
        }
    }

    /**
     * Requires camera type 0 and a two-lens feature; deviceFeature must be non-null when this
     * runs.
     */
    private boolean canSwitchLenses() {
        return isCameraTypeNormal() && deviceFeature.support2Lenses;
    }

    /**
     * Checking a radio fires onLensesChecked through the group listener, which updates the
     * styling, lensesType and the PTZ state.
     */
    public void toggleLensesCheck() {
        if (canSwitchLenses()) {
            if (lensesGroup.getCheckedRadioButtonId() == R.id.rb_lenses_far) {
                nearRadio.setChecked(true);
            } else {
                farRadio.setChecked(true);
            }
        }
    }

    /**
     * Click handler of the playback control. While the recording label is visible it only shows a
     * toast. Otherwise it stores the state, updates the buttons and tells the host the inverse
     * value. It then pauses playback for true or resumes for false, and informs the playback
     * control listener.
     */
    private void setPlaybackControlShown(boolean showPauseButton) {
        if (recordTimeLayout.getVisibility() == View.VISIBLE) {
            ToastUtils.showToastFromRes(getContext(), R.string.camera_player_screencap);
            return;
        }
        TgLogger.infoWithProcess(TAG, "showPlaybackControl setClickListener " + JSON.toJSONString(playbackControlShown));
        this.playbackControlShown = showPauseButton;
        updatePlaybackControl();
        if (playerViewListener != null) {
            playerViewListener.onActionStart();
            playerViewListener.onPlaybackControlChanged(!playbackControlShown);
        }
        if (showPauseButton) {
            playerView.pausePlayback();
        } else {
            playerView.resumePlayback();
        }
        if (playbackControlListener != null) {
            playbackControlListener.onPlaybackRequested(showPauseButton);
        }
    }

    /**
     * 1 checks the far lens and any other value the near lens; the group listener does the rest.
     */
    public void setPrimaryView(int primary) {
        if (primary == 1) {
            farRadio.setChecked(true);
        } else {
            nearRadio.setChecked(true);
        }
    }

    /**
     * Options are matched from position 1 because position 0 is the selected label. When a label
     * occurs more than once, the caller's checkedId is used as the option index, since the text
     * cannot tell the duplicates apart. Otherwise the first match is applied, and an unknown label
     * changes nothing.
     */
    public void selectResolution(String checkedResolution, int checkedId) {
        List<String> data = getResolution();
        if (AppVariantHelper.needsDefinitionFix(data)) {
            AppVariantHelper.adjustDefinitions(data);
        }
        int sameDefinition = 0;
        for (int i = 1; i < data.size(); i++) {
            String displayResolution = data.get(i);
            if (checkedResolution.equals(displayResolution)) {
                sameDefinition += 1;
            }
        }
        if (sameDefinition > 1 && checkedId != -1) {
            applyResolution(data, checkedId);
        } else {
            for (int i = 1; i < data.size(); i++) {
                String displayResolution = data.get(i);
                if (checkedResolution.equals(displayResolution)) {
                    applyResolution(data, i - 1);
                    break;
                }
            }
        }
    }

    /**
     * index counts options from 0, so data.get(index + 1) skips the selected label. With a
     * supported-resolution list the feature maps the index to a quality code; without one the
     * label is compared with fixed strings and becomes 5 or 1. Where needsDefinitionFix holds,
     * labels first move down a tier (high to normal, full high to high) so the comparison matches
     * the unshifted names.
     */
    public void applyResolution(List<String> data, int index) {
        String selected = data.get(index + 1);
        int resolution;
        boolean isSupportResolutionsNotEmpty = deviceFeature != null && deviceFeature.getSupportResolutions() != null;
        if (isSupportResolutionsNotEmpty) {
            resolution = deviceFeature.getQualityTypeIndex(index);
        } else {
            if (AppVariantHelper.needsDefinitionFix(data)) {
                if (StringUtils.equalsSafe(getResources().getString(R.string.high_definition), selected)) {
                    selected = getResources().getString(R.string.normal_definition);
                } else if (StringUtils.equalsSafe(getResources().getString(R.string.full_high_definition), selected)) {
                    selected = getResources().getString(R.string.high_definition);
                }
            }
            if (AppVariantHelper.isCustomDefinitionApp()) {
                resolution = TextUtils.equals(getResources().getString(R.string.high_definition), selected) ? 5 : 1;
            } else {
                resolution = TextUtils.equals(getResources().getString(R.string.normal_definition), selected) ? 5 : 1;
            }
        }
        setResolution(resolution);
        playerViewListener.onResolutionChanged(playerView.getCurrentPlayer(), resolution);
    }

    /**
     * True only inside resetPlayer; the frame and audio entry points drop their input while it is
     * set.
     */
    public boolean resetting = false;

    public void setOnControlClickListener(CameraPlayerPlayBackControlView.OnPlaybackControlListener listener) {
        this.playbackControlListener = listener;
    }


    public Bitmap getTextureViewBmp() {
        return playerView.getTextureViewBmp();
    }

    public void addAudioRecord(byte[] data) {
        if (playerView != null) {
            playerView.addAudioRecord(data);
        }
    }

    public CameraPlayerView getPlayerView() {
        return playerView;
    }

    /**
     * Reads the field directly from the view; returns 0 when no view exists.
     */
    public int getCurrentPlayer() {
        return playerView == null ? 0 : playerView.currentPlayer;
    }

    public void setOnZoomViewListener(ZoomListener listener) {
        this.zoomViewListener = listener;
    }


    /**
     * Builds the internal zoom listener and attaches the click handlers. The speed and resolution
     * toolbar handlers refuse while the recording label is visible. Control, microphone and
     * timeline taps also hide the zoom panel at once and slide it out.
     */
    private void initListeners() {
        zoomListener = new ZoomListener() {
            @SuppressLint({"DefaultLocale", "SetTextI18n"})
            @Override
            public void onZoomChanged(float zoom) {
                // Shown with one decimal and an X: 1.5 becomes 1.5X and 2 becomes 2.0X. The
                // decimal separator follows the default locale.
                zoomText.setText(String.format("%.1f", zoom) + "X");
                zoomText.setVisibility(VISIBLE);
                if (zoomViewListener != null) {
                    zoomViewListener.onZoomChanged(zoom);
                }
            }

            @Override
            public void onZoomStateChanged(boolean isPlaying) {
                if (zoomViewListener != null) {
                    zoomViewListener.onZoomStateChanged(isPlaying);
                }
            }
        };
        recordTimeLayout.setOnClickListener(this);
        statusView.setOnClickListener(this);
        lensesGroup.setOnCheckedChangeListener((group, checkedId) -> onLensesChecked(group, checkedId));
        toolbarView.setToolbarViewClickListener(new CameraPlayerToolbarView.ToolbarViewClickListener() {
            @Override
            public void onSpeedClicked(View view) {
                if (recordTimeLayout.getVisibility() == View.VISIBLE) {
                    ToastUtils.showToastFromRes(getContext(), R.string.camera_player_screencap);
                    return;
                }
                List<String> data = getSpeed();
                if (playerViewListener != null) {
                    playerViewListener.onSpeedListReady(data);
                    playerViewListener.onToolbarRefresh();
                }
            }

            @Override
            public void onResolutionClicked(View view) {
                onResolutionClick();
            }

            @Override
            public void onMuteClicked() {
                if (playerViewListener != null) {
                    playerViewListener.onMuteClicked();
                }
            }

            @Override
            public void onControlClicked() {
                if (playerViewListener != null) {
                    playerViewListener.onControlClicked();
                    playerViewListener.onToolbarRefresh();
                }
                setZoomViewVisible(android.view.View.GONE, true);
            }

            @Override
            public void onMicrophoneClicked() {
                setZoomViewVisible(android.view.View.GONE, true);
                if (playerViewListener != null) {
                    playerViewListener.onMicrophoneClicked();
                    playerViewListener.onToolbarRefresh();
                }
            }

            @Override
            public void onScreenClicked() {
                if (playerViewListener != null) {
                    playerViewListener.onScreenClicked();
                }
                updatePiPZoom();
            }

            @Override
            public void onScreencapClicked() {
                ACCameraPlayerView.this.requestScreenVideoPermission();
            }

            @Override
            public void onScreenshotClicked() {
                ACCameraPlayerView.this.requestScreenSavePermission();
            }

            @Override
            public void onTimelineClicked() {
                if (playerViewListener != null) {
                    playerViewListener.onTimelineClicked();
                }
                setZoomViewVisible(android.view.View.GONE, true);
            }
        });
        timelineView.setOnClickListener(v -> onTimelineClick(v));
        // The control reports the new paused state, and setPlaybackControlShown applies it.
        playbackControlView.setClickListener(this::setPlaybackControlShown);
    }

    private void onTimelineClick(View v) {
        if (playerViewListener != null) {
            playerViewListener.onTimelineClicked();
        }
    }

    /**
     * The first entry is the label for the toolbar's current speed text: "2", "4" or "8", with
     * anything else mapping to the first label. Every speed label follows. Camera type 1 keeps
     * only the first three labels, so "8" then has no label and its raw text is used.
     */
    private List<String> getSpeed() {
        String selectSpeedStr = toolbarView.getSpeedDescription();
        String[] stringArray = getResources().getStringArray(R.array.playback_speeds);
        if (cameraType == 1) {
            stringArray = Arrays.copyOf(stringArray, 3);
        }
        String selectedSpeed;
        switch (selectSpeedStr) {
            case "2":
                selectedSpeed = stringArray[1];
                break;
            case "4":
                selectedSpeed = stringArray[2];
                break;
            case "8":
                selectedSpeed = stringArray.length > 3 ? stringArray[3] : selectSpeedStr;
                break;
            default:
                selectedSpeed = stringArray[0];
                break;
        }
        List<String> list = new ArrayList<>();
        list.add(selectedSpeed);
        list.addAll(Arrays.asList(stringArray));
        return list;
    }

    /**
     * Slides the zoom panel in or out over 240 ms. Showing requires UI index 0 and leaves the
     * panel hidden for multi-channel features, which show zoom through the PiP view. Hiding moves
     * it 80dp to the side (negated in right-to-left) and hides it and the tip when the slide ends;
     * forceHide hides it before the slide starts.
     */
    private void setZoomViewVisible(int fromVisibility, boolean forceHide) {
        TgLogger.debug("ZoomView", "setZoomView visible = " + fromVisibility + ", newVisible = " + forceHide
                + ", mDeviceUIHelper.getPlaybackDisplay()" + deviceUIHelper.getIndex()
                + ", getResources().getConfiguration().orientation = " + getResources().getConfiguration().orientation);
        int layoutDirection = getLayoutDirection();
        if (fromVisibility == android.view.View.VISIBLE) {
            if (deviceUIHelper.getIndex() != 0) {
                zoomView.setVisibility(android.view.View.GONE);
            } else {
                if (forceHide && (deviceUIHelper.getIndex() == 0 || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
                    zoomView.setVisibility(DeviceFeatureUtils.isMultiChannel(deviceFeature) ? android.view.View.GONE : android.view.View.VISIBLE);
                }
                // setListener(null) removes a hide listener left on the shared animator by an
                // earlier slide-out, which would otherwise hide the panel again when this show
                // ends.
                zoomView.animate().translationX(0).setDuration(240).setListener(null).start();
                if (deviceUIHelper.getIndex() == 0 || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    zoomView.setVisibility(DeviceFeatureUtils.isMultiChannel(deviceFeature) ? android.view.View.GONE : android.view.View.VISIBLE);
            }
        } else {
            int disValue = DensityUtil.dpToPx(context, 80);
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                disValue = -disValue;
            }
            if (forceHide) {
                zoomView.setVisibility(View.GONE);
            }
            zoomView.animate().translationX(disValue).setDuration(240).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    hideViews(zoomView, zoomTipView);
                }
            }).start();
        }
        // Multi-channel PiP views get the same visibility for their own per-channel zoom controls.
        if (DeviceFeatureUtils.isMultiChannel(deviceFeature)) {
            if (playerView instanceof CameraPlayerPiPVerticalView) {
                ((CameraPlayerPiPVerticalView) playerView).setZoomView(fromVisibility);
            }
        }
    }

    private void hideViews(LinearLayout layout, TextView textView) {
        layout.setVisibility(android.view.View.GONE);
        textView.setVisibility(android.view.View.GONE);
    }

    /**
     * The far button maps to lensesType 1 and the near button to 0, and the checked one gets the
     * selected background and colour. For single-channel features the PTZ touch state is evaluated
     * again and the host told, so the host listener must be set for that path.
     */
    private void onLensesChecked(RadioGroup group, int checkedId) {
        boolean isPrimary = checkedId == R.id.rb_lenses_far;
        RadioButton leftCheck = group.findViewById(R.id.rb_lenses_far);
        RadioButton rightCheck = group.findViewById(R.id.rb_lenses_near);
        View view = lensesGroup.findViewById(checkedId);
        if (isPrimary) {
            leftCheck.setBackgroundResource(R.drawable.btn_radio_far_near_checked_bg);
            leftCheck.setTextColor(getResources().getColor(R.color.far_near_btn_selected));
            rightCheck.setBackgroundResource(0);
            rightCheck.setTextColor(getResources().getColor(R.color.far_near_btn_not_selected));
            lensesType = 1;
        } else {
            rightCheck.setBackgroundResource(R.drawable.btn_radio_far_near_checked_bg);
            rightCheck.setTextColor(getResources().getColor(R.color.far_near_btn_selected));
            leftCheck.setBackgroundResource(0);
            leftCheck.setTextColor(getResources().getColor(R.color.far_near_btn_not_selected));
            lensesType = 0;
        }
        TgLogger.infoWithProcess(TAG, "setPrimaryView  " + (checkedId == R.id.rb_lenses_far ? 1 : 0));
        if (!DeviceFeatureUtils.isMultiChannel(deviceFeature)) {
            updatePtzTouchListener(lensesType);
            // Passes whether the button is in its pressed state at this moment.
            playerViewListener.onZoomVisibilityChanged(lensesType, view.isPressed());
        }
    }

    /**
     * primary 1 checks PTZ on lens 0, and primary 0 checks it on lens 1. Control is enabled only
     * at UI index 0 on a lens with PTZ. For two-lens single-channel features, tablets attach the
     * listener and show the control when enabled, while phones never show it. A disabled state
     * always clears the listener and hides the control, and the host is told the result.
     * Multi-channel features just follow the enabled state; other features are left unchanged.
     */
    private void updatePtzTouchListener(int primary) {
        boolean currentPrimarySupportPtz = DeviceFeatureUtils.isPtzSupportedOnLens(deviceFeature, primary == 1 ? 0 : 1);
        boolean enablePtzControl = deviceUIHelper.getIndex() == 0 && currentPrimarySupportPtz;
        if (deviceFeature != null && deviceFeature.support2Lenses && !deviceFeature.supportMultiChannels) {
            // 兼容两种pad模式（平板模式、phone模式）
            if (ActivityUtils.isTabletLayout(getContext())) {
                if (enablePtzControl) {
                    playerView.setPtzControlTouchListener(ptzControlListener);
                    toolbarView.showControl();
                } else {
                    toolbarView.hideControl();
                }
            } else {
                playerView.setPtzControlTouchListener(enablePtzControl ? ptzControlListener : null);
                toolbarView.hideControl();
            }
            if (!enablePtzControl) {
                playerView.setPtzControlTouchListener(null);
                toolbarView.hideControl();
            }
            if (playerViewListener != null) {
                playerViewListener.onPtzEnabled(enablePtzControl);
            }
        } else if (deviceFeature != null && deviceFeature.supportMultiChannels) {
            playerView.setPtzControlTouchListener(enablePtzControl ? ptzControlListener : null);
            if (enablePtzControl) {
                toolbarView.showControl();
            } else {
                toolbarView.hideControl();
            }
        }
    }

    /**
     * True when a two-lens, cap-zoom, single-channel feature has a positive divider and zoomPos
     * has reached it; for example divider 0.5 with zoomPos 0.5.
     */
    private boolean is2LensesZoomed() {
        if (deviceFeature.is2LensesCapZoom() && !deviceFeature.supportMultiChannels && deviceFeature.getZoomFeature(0).zoomDivider > 0
                && zoomPos >= deviceFeature.getZoomFeature(0).zoomDivider) {
            return true;
        }
        return false;
    }

    public int getLoadingVisibility() {
        return statusView.getLoadingVisibility();
    }

    public void setFloatView(final View floatView) {
        this.floatView = floatView;
    }

    public void setLoadingVisibility(int visibility) {
        setLoadingState(visibility, null);
    }

    public void setOnPlayerForeSightListener(ForeSightListener foreSightListener) {
        this.foreSightListener = foreSightListener;
    }

    public int getToolbarVisibility() {
        return toolbarView.getVisibility();
    }

    public void hideBatteryStatus() {
        batteryStatusView.setVisibility(View.GONE);
    }

    /**
     * Scales to exactly newWidth by newHeight, stretching when the aspect ratios differ; 1280x720
     * to 1920x1080 scales both axes by 1.5. The result uses RGB_565, so any alpha is lost.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(newWidth * 1.0f / width, newHeight * 1.0f / height, 0, 0);
        Bitmap scaled = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
        new Canvas(scaled).drawBitmap(bitmap, matrix, new Paint());
        return scaled;
    }

    /**
     * Shows an 86x50dp copy of the frame in the thumbnail slot and records an analytics property;
     * null does nothing.
     */
    public void showThumbnail(final Bitmap bitmap) {
        Bitmap thumbnail = bitmap;
        if (thumbnail != null) {
            int screenWidth = DensityUtil.dpToPx(context, 86);
            int screenHeight = DensityUtil.dpToPx(context, 50);
            thumbnail = scaleBitmap(bitmap, screenWidth, screenHeight);
            thumbnailImage.setImageBitmap(thumbnail);
            thumbnailLayout.setVisibility(View.VISIBLE);
            AnalyticsUtil.setPropertyNameThird(getContext(), "live_play", "LPJ");
        }
    }

    public void setCameraViewSize(int maxHeight) {
        if (playerView != null) {
            playerView.setCameraViewSize(maxHeight);
        }
    }

    /**
     * Only solar devices take part: the stored row's recordType is passed to the solar view. It
     * uses a local row and leaves the deviceSettings field untouched.
     */
    public void updateRecordType() {
        if (DeviceHelper.isSolarDevice(deviceItem)) {
            Box<DeviceSettingsInfo> settingsInfoDao = ObjectBoxUtil.getDeviceSettingsInfoBox();
            if (settingsInfoDao != null) {
                DeviceSettingsInfo deviceSettings = settingsInfoDao.query().equal(DeviceSettingsInfo_.uuid, deviceItem.uuid).build().findFirst();
                if (deviceSettings != null) {
                    solarBatteryView.setRecordType(deviceSettings.recordType);
                }
            }
        }
    }

    /**
     * Per-user preference that defaults to true when it was never written.
     */
    private boolean isBatteryUuidSaved() {
        return PreferenceUtils.containsKey(getContext(), "pre_settings_battery_uuid_" + getUuid() + userId) ?
                PreferenceUtils.getBoolean(getContext(), "pre_settings_battery_uuid_" + getUuid() + userId) : true;
    }

    public void startVideo() {
        if (playerView != null) {
            playerView.startVideo();
        }
    }

    public int getCurPlayerHeight() {
        return playerView != null ? playerView.getCurPlayerHeight() : 0;
    }

    /**
     * Normal cameras with a PTZ multi-channel feature in landscape never enter playback mode here.
     * Outside playback mode, PTZ control is shown in landscape and hidden in portrait. The
     * microphone is shown for normal cameras with speakers in landscape.
     */
    public void updateControlsForPlayback(boolean isPlayback) {
        boolean isShow = (isCameraTypeNormal() && DeviceFeatureUtils.isPtzMultiChannel(deviceFeature) && isLandscape()) ? false : isPlayback;
        if (isShow) {
            toolbarView.setPlayback(true);
        } else {
            if (deviceFeature != null) {
                if (DeviceFeatureUtils.isPtzSupported(deviceFeature)) {
                    if (isLandscape()) {
                        toolbarView.showControl();
                    } else {
                        toolbarView.hideControl();
                    }
                }
                if (deviceFeature.supportSpeaker && isCameraTypeNormal() && isLandscape()) {
                    toolbarView.showMicrophone();
                }
            }
        }
    }

    /**
     * Also hides the top info bar during playback and shows it otherwise.
     */
    public void setPlaybackRunning(boolean isPlaybackRunning) {
        playbackRunning = isPlaybackRunning;
        topInfoView.setVisibility(isPlaybackRunning ? View.GONE : View.VISIBLE);
    }

    public void setDateLine(String date) {
        toolbarView.setDateLine(date);
    }

    public VideoDecoder getMediaSync() {
        return playerView != null ? playerView.getMediaSync() : null;
    }

    /**
     * Resets to the resume state. If the toolbar is hidden the control is hidden too; otherwise
     * the buttons are refreshed only when the toolbar is visible and the control is gone.
     */
    private void refreshPlaybackControl() {
        playbackControlShown = false;
        if (toolbarHidden) {
            playbackControlView.setVisibility(View.GONE);
            return;
        }
        if (toolbarView.getVisibility() == View.VISIBLE && playbackControlView.getVisibility() == View.GONE) {
            updatePlaybackControl();
        }
    }

    public void refreshPlaybackControlAsync() {
        ThreadUtils.runOnUiThread(this::refreshPlaybackControl);
    }

    /**
     * First re-applies the zoom, lens and focus state, re-enables view-size updates and hides the
     * zoom label, then lays out the toolbar. Portrait uses 10dp padding, hides the timeline, sets
     * the playback flag only when connected, hides PTZ control for single-channel features and
     * recomputes the SIM banner. Landscape pins the toolbar to the parent's bottom with 30dp
     * padding, adds microphone and PTZ control for normal cameras, and hides the SIM banner.
     */
    public void onOrientationChanged(int ori, boolean isConnect, boolean playbackDisplay) {
        restorePlayerState();
        updateFocusingView();
        setUpdateViewSize(true);
        hideToolbarText();
        TgLogger.infoWithProcess("ACCameraPlayerView", "onOrientationChanged");

        toolbarView.setOrientationLayout(ori, isConnect);

        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            timelineView.setVisibility(GONE);
            int dp = DensityUtil.dpToPx(context, 10);
            toolbarView.setPadding(dp, 0, dp, toolbarView.getPaddingBottom());
            if (isConnect) {
                toolbarView.setPlayback(playbackDisplay);
            }
            if (!DeviceFeatureUtils.isMultiChannel(deviceFeature)) {
                toolbarView.hideControl();
            }
            updateSimBanner();
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) toolbarView.getLayoutParams();
            layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            int dp = DensityUtil.dpToPx(context, 30);
            toolbarView.setPadding(dp, 0, dp, toolbarView.getPaddingBottom());
            timelineView.setPadding(dp, 0, dp, toolbarView.getPaddingBottom());
            toolbarView.setLayoutParams(layoutParams);
            if (isCameraTypeNormal()) {
                if (deviceFeature != null && deviceFeature.supportSpeaker) {
                    toolbarView.showMicrophone();
                }
                if (DeviceFeatureUtils.isPtzSupported(deviceFeature)) {
                    toolbarView.showControl();
                }
            }
            simBanner.setVisibility(GONE);
        }
    }

    public void hidePtzView() {
        ptzView.hideAllDirections();
    }

    public void showPtzDirection(int direction, boolean show) {
        ptzView.showDirection(direction, show);
    }

    /**
     * For multi-channel PiP, the channel's own zoom text is hidden as well as the shared tip.
     */
    public void onPlayerZoomChanged(int changedIndex) {
        zoomTipView.setVisibility(View.GONE);
        boolean isPiPVerticalView = DeviceFeatureUtils.isMultiChannel(deviceFeature) && (playerView instanceof CameraPlayerPiPVerticalView);
        TgLogger.debugLegacy("supportMultiChannels = " + isPiPVerticalView + ", index = " + changedIndex);
        if (isPiPVerticalView) {
            ((CameraPlayerPiPVerticalView) playerView).hideZoomText(changedIndex);
        }
    }

    /**
     * Dropped while muted or resetting; setMuteOn also clears queued audio when muting.
     */
    public void onAudioFrame(AVFrames frames) {
        if (!muteOn && !resetting) {
            if (playerView != null) {
                playerView.addAudioFrames(frames);
            }
        }
    }

    /**
     * Posted so background callers can trigger it; the player height is recomputed with size
     * updates enabled.
     */
    public void updateViewSizeAsync() {
        ThreadUtils.runOnUiThread(this::updateViewSize);
    }

    private void updateViewSize() {
        if (playerView != null) {
            setUpdateViewSize(true);
            playerView.calcPlayerHeight();
        }
    }

    /**
     * The older battery view is always hidden. The top info bar shows the level only when the
     * per-user preference allows it and the device is a battery camera.
     */
    public void updateBatteryImageStatus(int battery, int mode, int batteryLow) {
        TgLogger.debugLegacy("=== getDeviceStatusInfo updateBatteryImageStatus show = " + DeviceHelper.isSolarDevice(deviceItem)
                + ", mode = " + mode + ", batteryLow = " + batteryLow + ", battery= " + battery);
        hideBatteryStatus();
        boolean isShowBattery = isBatteryUuidSaved() && isBatteryCamera();
        topInfoView.setBatteryVisible(isShowBattery);
        if (isShowBattery) {
            topInfoView.setBatteryLevel(battery, mode);
        }
    }

    private boolean isBatteryCamera() {
        // && binds tighter than ||, so this is true for a feature flagged isBatteryCam, or
        // whenever DeviceHelper.isBatteryNonLock holds, even with no feature.
        return deviceFeature != null && deviceFeature.isBatteryCam || DeviceHelper.isBatteryNonLock(deviceItem);
    }

    /**
     * Skips the work when the toolbar already has this visibility, so overlays are not animated
     * again.
     */
    public void setToolbarVisibility(int visibility) {
        if (toolbarView.getVisibility() == visibility) {
            return;
        }
        setToolbarVisibilityImpl(visibility);
    }

    /**
     * For normal cameras the zoom, focus and lens panels follow the toolbar, with the lens panel
     * always hidden for multi-channel features; other camera types hide all three. Showing clears
     * toolbarHidden, hides the timeline, reloads the PiP resolution and refreshes playback buttons
     * for non-normal types before telling the player. Hiding goes through resetPlayerState.
     */
    public void setToolbarVisibilityImpl(int visibility) {
        if (isCameraTypeNormal()) {
            if (deviceFeature != null) {
                if (deviceFeature.supportZoom) {
                    setZoomView(visibility);
                }
                if (deviceFeature.mfocus) {
                    setFocusingViewVisible(visibility, false);
                }
                if (DeviceFeatureUtils.isMultiChannel(deviceFeature)) {
                    setLensesView(GONE);
                } else if (deviceFeature.support2Lenses && !deviceFeature.noShortcut) {
                    setLensesView(visibility);
                }
            }
        } else {
            setZoomView(GONE);
            setFocusingViewVisible(GONE, false);
            setLensesView(GONE);
        }
        if (visibility == View.VISIBLE) {
            timelineView.setVisibility(View.GONE);
            toolbarHidden = false;
            if (DeviceFeatureUtils.isMultiChannel(deviceFeature) && (playerView instanceof CameraPlayerPiPVerticalView)) {
                updateResolutionFromDb();
            }
            toolbarView.showToolbar();
            if (!isCameraTypeNormal()) {
                updatePlaybackControl();
            }
            playerView.onShow();
        } else {
            resetPlayerState();
        }
    }

    /**
     * Only ever shows the control; nothing here hides it.
     */
    private void updatePtzState() {
        if (DeviceFeatureUtils.isPtzMultiChannel(deviceFeature) && DeviceFeatureUtils.isPtzSupported(deviceFeature)) {
            toolbarView.showControl();
        }
    }

    /**
     * Tablets attach the PTZ listener whenever PTZ is supported and show the control only for
     * normal cameras. Phones attach it and show the control only at UI index 0. Without PTZ
     * support the listener is cleared and the control hidden, and tablets also tell the host that
     * PTZ is off.
     */
    public void updatePtzControls() {
        if (DeviceFeatureUtils.isPtzSupported(deviceFeature)) {
            if (ActivityUtils.isTabletLayout(getContext())) {
                playerView.setPtzControlTouchListener(ptzControlListener);
                if (isCameraTypeNormal()) {
                    toolbarView.showControl();
                } else {
                    toolbarView.hideControl();
                }
            } else if (deviceUIHelper.getIndex() == 0) {
                playerView.setPtzControlTouchListener(ptzControlListener);
                toolbarView.showControl();
            } else {
                playerView.setPtzControlTouchListener(null);
                toolbarView.hideControl();
            }
        } else {
            playerView.setPtzControlTouchListener(null);
            toolbarView.hideControl();
            if (ActivityUtils.isTabletLayout(getContext())) {
                if (playerViewListener != null) {
                    playerViewListener.onPtzEnabled(false);
                }
            }
        }
    }


    /**
     * Shared hide path: marks the toolbar hidden, hides the toolbar and playback control, tells
     * the player, and posts a hide for the watch-time label.
     */
    private void resetPlayerState() {
        toolbarHidden = true;
        toolbarView.hideToolbar();
        playbackControlView.setVisibility(View.GONE);
        playerView.onHideView();
        setWatchTime(null);
    }

    /**
     * Does nothing for camera type 0. The pause state shows the pause button and disables
     * screencap, and the resume state enables it again. The control's own visibility is not
     * changed here.
     */
    private void updatePlaybackControl() {
        if (isCameraTypeNormal()) {
            return;
        }
        TgLogger.infoWithProcess(TAG, "showPlaybackControl " + JSON.toJSONString(playbackControlShown));
        if (playbackControlShown) {
            playbackControlView.showPause();
            toolbarView.disableScreencap();
        } else {
            playbackControlView.showResume();
            toolbarView.enableScreencap();
        }
    }

    public void setTopInfoVisible(boolean b) {
        topInfoView.setVisibility(b ? VISIBLE : GONE);
    }

    public void setRecordingText(String time) {
        topInfoView.setSettingsVisible(time, false);
    }

    /**
     * Posted to the UI thread, so any thread may call it.
     */
    public void setFrameRate(final int newFrameRate) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                topInfoView.setFrameRate(ResourceUtil.getString(R.string.setting_frame_rate) + newFrameRate);
            }
        });
    }

    public void hidePlaybackControl() {
        playbackControlView.setVisibility(View.GONE);
    }

    public void initAudio() {
        if (playerView != null) {
            playerView.initAudioTrack();
        }
    }

    public void hideThumbnail() {
        thumbnailLayout.setVisibility(View.GONE);
    }


    public void hideToolbarText() {
        zoomText.setVisibility(View.GONE);
    }

    /**
     * zoomPos is truncated, so 0.7 gives 0 and 1.2 gives 1; a two-lens zoom past the divider then
     * forces 1. With zoom support, zoomView.isValidZoom of that value picks far or near. Without
     * it, the value becomes the current player for single-channel features, and 0 picks near.
     * Features without two lenses are left alone.
     */
    private void setLensesType(float zoomPosition) {
        lensesType = (int) zoomPosition;
        if (deviceFeature != null && deviceFeature.support2Lenses) {
            if (is2LensesZoomed()) {
                lensesType = 1;
            }
            TgLogger.debugLegacy("type = " + lensesType + ", supportZoom = " + deviceFeature.supportZoom);
            if (deviceFeature.supportZoom) {
                if (zoomView.isValidZoom(lensesType)) {
                    farRadio.setChecked(true);
                    updatePtzTouchListener(1);
                } else {
                    nearRadio.setChecked(true);
                    updatePtzTouchListener(0);
                }
            } else {
                if (!deviceFeature.supportMultiChannels) {
                    deviceFeature.currentPlayer = lensesType;
                }
                if (lensesType == 0) {
                    nearRadio.setChecked(true);
                    updatePtzTouchListener(0);
                } else {
                    farRadio.setChecked(true);
                    updatePtzTouchListener(1);
                }
            }
        }
    }

    /**
     * Over 240 ms, showing slides the lens group back to 0, while hiding slides it left by its
     * width plus 40dp and sets it gone when the slide ends.
     */
    private void setLensesView(int fromVisibility) {
        if (fromVisibility == android.view.View.VISIBLE) {
            lensesGroup.animate().translationX(0).setDuration(240).setListener(null).start();
            lensesGroup.setVisibility(android.view.View.VISIBLE);
        } else {
            int margin = DensityUtil.dpToPx(context, 40);
            lensesGroup.animate().translationX(-lensesGroup.getWidth() - margin).setDuration(240).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    lensesGroup.setVisibility(android.view.View.GONE);
                }
            }).start();
        }
    }

    /**
     * Ignored unless lenses can be switched; true checks far and false checks near.
     */
    public void setLensesChanged(boolean isPrimary) {
        if (canSwitchLenses()) {
            if (isPrimary) {
                farRadio.setChecked(true);
            } else {
                nearRadio.setChecked(true);
            }
        }
    }

    public void stopPlayback() {
        if (playerView != null) {
            playerView.stopPlayback();
        }
    }

    public void stopRecording() {
        if (playerView != null) {
            playerView.stopRecord();
        }
    }

    public void showPlayer() {
        if (playerView != null) {
            playerView.onShow();
        }
    }

    /**
     * Also resets the playback control to the resume state for the next updatePlaybackControl.
     */
    public void clearDecoders() {
        playbackControlShown = false;
        if (playerView != null) {
            playerView.clearDecoders();
        }
    }

    public void setBatteryLevelUi(int battery, int solar) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                topInfoView.setBatteryLevel(battery, solar);
            }
        });
    }

    public void setPlaybackTimeVisiable(int visibility) {
        playbackTimeView.setVisibility(visibility);
    }

    /**
     * Must run before any call that reads deviceUIHelper, such as PTZ binding, zoom and focus
     * visibility and the SIM banner; the same helper is shared with the status and toolbar views.
     */
    public void setDeviceUIHelper(DeviceFlags helper) {
        this.deviceUIHelper = helper;
        statusView.setDeviceUIHelper(deviceUIHelper);
        toolbarView.setDeviceUIHelper(deviceUIHelper);
    }

    /**
     * Called by the PiP view when its primary changes; 1 maps to the far lens.
     */
    private void onCameraPlayerChanged(int primary) {
        setLensesChanged(primary == 1);
    }

    /**
     * Multi-channel PiP shows the text on that channel's own label and hides the shared tip; other
     * players show it on the shared tip.
     */
    public void setZoomTextAt(String text, int index) {
        boolean isPiPVerticalView = DeviceFeatureUtils.isMultiChannel(deviceFeature) && (playerView instanceof CameraPlayerPiPVerticalView);
        TgLogger.debugLegacy("supportMultiChannels = " + isPiPVerticalView + ", index = " + index);
        if (isPiPVerticalView) {
            zoomTipView.setVisibility(View.GONE);
            ((CameraPlayerPiPVerticalView) playerView).setZoomText(text, index);
        } else {
            zoomTipView.setVisibility(View.VISIBLE);
            zoomTipView.setText(text);
        }
    }

    /**
     * Stores the code and picks the toolbar icon. With a feature, DefinitionHelper chooses the
     * icon, and variants where both needsDefinitionFix and isCustomDefinitionApp hold move it up
     * one tier: sd to hd, hd to fhd, and fhd to uhd only when exactly three resolutions are listed
     * with "fhd" first. Without a feature, 5 gives hd or sd and any other code fhd or hd, with the
     * variant checks run against an empty list.
     */
    public void setResolution(int resolution) {
        this.resolution = resolution;
        List<String> data = deviceFeature != null ? deviceFeature.getSupportResolutions() : new ArrayList<>();
        if (deviceFeature != null) {
            int resId = DefinitionHelper.getDefinitionIcon(deviceFeature, resolution);
            if (resId > 0) {
                if (AppVariantHelper.needsDefinitionFix(data) && AppVariantHelper.isCustomDefinitionApp()) {
                    if (resId == R.mipmap.icon_camera_player_sd) {
                        resId = R.mipmap.icon_camera_player_hd;
                    } else if (resId == R.mipmap.icon_camera_player_hd) {
                        resId = R.mipmap.icon_camera_player_fhd;
                    } else if (resId == R.mipmap.icon_camera_player_fhd && data.size() == 3
                            && StringUtils.equalsSafe(data.get(0), "fhd")) {
                        resId = R.mipmap.icon_camera_player_uhd;
                    }
                }
                toolbarView.setResolutionImageResource(resId);
            }
        } else {
            if (resolution == 5) {
                if (AppVariantHelper.needsDefinitionFix(data) || AppVariantHelper.isCustomDefinitionApp()) {
                    toolbarView.setResolutionImageResource(R.mipmap.icon_camera_player_hd);
                } else {
                    toolbarView.setResolutionImageResource(R.mipmap.icon_camera_player_sd);
                }
            } else {
                if (AppVariantHelper.needsDefinitionFix(data) || AppVariantHelper.isCustomDefinitionApp()) {
                    toolbarView.setResolutionImageResource(R.mipmap.icon_camera_player_fhd);
                } else {
                    toolbarView.setResolutionImageResource(R.mipmap.icon_camera_player_hd);
                }
            }
        }
    }

    public void setSpeedVisibility(boolean isVisible) {
        toolbarView.setSpeedVisibility(isVisible);
    }

    /**
     * The percentage text is built but only used in a log; DeviceHelper fills the signal view from
     * the raw level.
     */
    @SuppressLint("SetTextI18n")
    public void updateSignalLevel(int type, int signalLevel) {
        signalLevelText = getResources().getString(R.string.camera_player_signal_level) + signalLevel + "%";
        updateSignalAndSpeed(signalLevel);
    }

    /**
     * -1 tells updateSignalAndSpeed to leave the signal view alone.
     */
    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    public void updateSpeedText(float bytes) {
        speedText = StringUtils.formatBandwidth(bytes);
        updateSignalAndSpeed(-1);
    }

    /**
     * Runs on the UI thread. The speed text is written only once one has been set, and the signal
     * view is cleared and redrawn only for a real level.
     */
    private void updateSignalAndSpeed(int signalLevel) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!StringUtils.isEmpty(speedText))
                    topInfoView.getSpeedView().setText(speedText);
                if (signalLevel != -1) {
                    topInfoView.getSignalView().setText("");
                    DeviceHelper.updateSignalView(deviceItem, topInfoView.getSignalView(), signalLevel);
                }
                TgLogger.debug(TAG, "signalLevelStr = " + signalLevelText);
            }
        });
    }

    private DeviceItem deviceItem;

    /**
     * Reads the swap preference and reloads the settings; it must run before setDeviceFeature,
     * which reads deviceItem.device_type.
     */
    public void setDeviceItem(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
        if (statusView != null) {
            statusView.setDeviceItem(deviceItem);
        }
        swapScreen = isSwapScreenEnabled();
        refreshDeviceSettings();
    }

    public void setResolutionHide(boolean resolutionHide) {
        this.resolutionHide = resolutionHide;
    }

    /**
     * The timeline is always hidden. Showing the loading state also hides the playback control,
     * the toolbar (which multi-channel features keep), the PTZ arrows and the watch-time label.
     */
    public void setLoadingState(int visibility, String hint) {
        timelineView.setVisibility(android.view.View.GONE);
        statusView.setLoadingStatus(visibility, hint);
        if (visibility == android.view.View.VISIBLE) {
            playbackControlView.setVisibility(View.GONE);
            if (!DeviceFeatureUtils.isMultiChannel(deviceFeature)) {
                setToolbarVisibility(android.view.View.GONE);
            }
            hidePtzView();
            setWatchTime(null);
        }
    }

    public void setZoomView(int visibility) {
        setZoomViewVisible(visibility, false);
    }

    /**
     * Works like setZoomViewVisible for the focusing panel: it is shown only at UI index 0 and
     * when the feature has manual focus, it slides the opposite way, and only the panel itself is
     * hidden when the slide-out ends.
     */
    public void setFocusingViewVisible(int fromVisibility, boolean forceHide) {
        TgLogger.debug("ZoomView", "setFocusingView visible = " + fromVisibility + ", newVisible = " + forceHide
                + ", mDeviceUIHelper.getPlaybackDisplay()" + deviceUIHelper.getIndex()
                + ", getResources().getConfiguration().orientation = " + getResources().getConfiguration().orientation);
        int layoutDirection = getLayoutDirection();
        if (fromVisibility == android.view.View.VISIBLE) {
            if (deviceUIHelper.getIndex() != 0) {
                focusingView.setVisibility(android.view.View.GONE);
            } else {
                if (forceHide && (deviceUIHelper.getIndex() == 0 || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
                    focusingView.setVisibility(DeviceFeatureUtils.isMfocus(deviceFeature) ? android.view.View.VISIBLE : android.view.View.GONE);
                }
                focusingView.animate().translationX(0).setDuration(240).setListener(null).start();
                if (deviceUIHelper.getIndex() == 0 || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    focusingView.setVisibility(DeviceFeatureUtils.isMfocus(deviceFeature) ? android.view.View.VISIBLE : android.view.View.GONE);
            }
        } else {
            int disValue = DensityUtil.dpToPx(context, 80);
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                disValue = -disValue;
            }
            if (forceHide) {
                focusingView.setVisibility(View.GONE);
            }
            focusingView.animate().translationX(-disValue).setDuration(240).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    focusingView.setVisibility(GONE);
                }
            }).start();
        }
    }

    public void updateFocusingView() {
        if (DeviceFeatureUtils.isMfocus(deviceFeature)) {
            setFocusingViewVisible(View.VISIBLE, false);
        } else {
            setFocusingViewVisible(View.GONE, false);
        }
    }

    /**
     * Resets the toolbar, then shows the mute button again for features with a microphone.
     */
    public void refreshToolbarButtons() {
        if (toolbarView != null) {
            toolbarView.resetToolbar();
            toolbarView.setMuteVisible(deviceFeature != null && deviceFeature.supportMicrophone);
        }
    }

    /**
     * Re-enables view-size updates; the zoom label is hidden only in portrait.
     */
    public void setPlayerViewSizePortrait() {
        TgLogger.debug(TAG, "setPlayerViewSizePortrait");
        setUpdateViewSize(true);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            hideToolbarText();
        }
    }

    public void saveThumbnail() {
        Bitmap viewBmp = getTextureViewBmp();
        if (viewBmp != null && deviceItem != null) {
            // When the pixels at (0,0) and (20,20) both equal 0 (fully transparent black), the
            // frame is taken as having no picture. Reading (20,20) needs a bitmap at least 21
            // pixels wide and tall.
            int pixel = viewBmp.getPixel(0, 0);
            // skip a blank frame
            if (pixel == viewBmp.getPixel(20, 20) && pixel == 0) {
                return;
            }
            LocalThumbnailUtils.getInstance().saveThumbnail(viewBmp, deviceItem.uuid);
        }
    }

    /**
     * muteOn gates onAudioFrame, and muting also drops audio the player already holds.
     */
    public void setMuteOn(boolean isMute) {
        this.muteOn = isMute;
        if (isMute && playerView != null) {
            playerView.clearAudio();
        }
        toolbarView.setMuteIcon(isMute);
    }

    /**
     * Applies a feature and may replace the player view. An empty from re-reads the swap
     * preference, while callers that pass a name keep their swapScreen value. A null feature only
     * passes the device on. Multi-channel features get a PiP view, or the swapped PiP view when
     * swapScreen is set, unless the current view already has that exact type; a non-empty from
     * forces this check even when a PiP view exists. deviceItem must be set.
     */
    public void setDeviceFeatureInternal(DeviceFeature deviceFeature, String from) {
        this.deviceFeature = deviceFeature;
        if (StringUtils.isEmpty(from)) {
            swapScreen = isSwapScreenEnabled();
        }
        if (deviceFeature == null) {
            playerView.setDevice(deviceItem);
            return;
        }
        updateRecordType();
        if (toolbarView != null)
            toolbarView.setMuteVisible(deviceFeature.supportMicrophone);
        if (deviceFeature.supportZoom) {
            zoomView.setZoomFeature(deviceFeature.getZoomFeature(0));
        }
        TgLogger.debug(TAG, "new CameraPlayerPiPVerticalView isSwapScreen1:" + swapScreen);
        if (DeviceFeatureUtils.isMultiChannel(deviceFeature) && ((!(playerView instanceof CameraPlayerPiPVerticalView)) || !StringUtils.isEmpty(from))) {
            CameraPlayerPiPVerticalView pVerticalView = null;
            TgLogger.debug(TAG, "new CameraPlayerPiPVerticalView isSwapScreen2:" + swapScreen);
            boolean isCreated = false;
            if (swapScreen) {
                TgLogger.debug(TAG, "new CameraPlayerPiPSwapVerticalView from:" + from);
                // The swap view is assigned to a PiP variable and is therefore a PiP subclass,
                // which is why the plain PiP check below must also exclude it.
                if (playerView instanceof CameraPlayerPiPSwapVerticalView) {
                    isCreated = true;
                } else {
                    pVerticalView = new CameraPlayerPiPSwapVerticalView(context);
                    TgLogger.debug(TAG, "-- CameraPlayerPiPSwapVerticalView --");
                }
            } else {
                TgLogger.debug(TAG, "new CameraPlayerPiPVerticalView from:" + from);
                if (playerView instanceof CameraPlayerPiPVerticalView && !(playerView instanceof CameraPlayerPiPSwapVerticalView)) {
                    isCreated = true;
                } else {
                    pVerticalView = new CameraPlayerPiPVerticalView(context);
                    TgLogger.debug(TAG, "-- CameraPlayerPiPVerticalView --");
                }
            }
            TgLogger.debug(TAG, "isCreated:" + isCreated);
            if (!isCreated) {
                // The new view takes the old view's layout params and index 0, so it keeps filling
                // the container beneath the overlays.
                ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
                playerContainer.removeView(playerView);
                // Overlap is used only away from UI index 0 on screens without tall-screen
                // support, and foresight is configured only when there is no overlap.
                boolean isOverlap = deviceUIHelper.getIndex() != 0 ? !PlayerViewHelper.isTallScreenSupported(deviceFeature, context) : false;
                pVerticalView.setOpenOverlap(isOverlap);
                pVerticalView.setOnCameraPlayerListener(primary -> onCameraPlayerChanged(primary));
                if (!isOverlap) {
                    // 画中画
                    pVerticalView.setForeSightEnable(deviceFeature.supportLocInPic);
                    pVerticalView.setForeSightSubEnable(deviceFeature.supportLocInPic2);
                }
                pVerticalView.setOnSwitchPlayerListener((primary, isMute) -> onSwitchPlayer(primary, isMute));
                playerView = pVerticalView;
                TgLogger.debug("ZoomView", "addPlayerView pVerticalView");
                playerView.setAnchorView(playerContainer);
                playerContainer.addView(pVerticalView, 0, layoutParams);
            }
        } else {
            playerView.setForeSightEnable(deviceFeature.supportLocInPic);
        }
        playerView.setDeviceLockBell(DeviceTypeHelper.isLockBell(deviceItem.device_type));
        if (DeviceFeatureUtils.isMultiChannel(deviceFeature) && (playerView instanceof CameraPlayerPiPVerticalView)) {
            ((CameraPlayerPiPVerticalView) playerView).applyZoomFeature(deviceFeature.getZoomFeature(0));
            ((CameraPlayerPiPVerticalView) playerView).applyZoomFeature(deviceFeature.getZoomFeature(1));
        }
        // From here the current view, new or kept, receives the anchor, float view, listeners,
        // feature, device, live-view flag and size flag again.
        playerView.setAnchorView(playerContainer);
        playerView.setFloatView(floatView);
        bindPlayerListeners();
        playerView.setDeviceFeature(deviceFeature);
        playerView.setDevice(deviceItem);
        playerView.setLiveViewShow(liveViewShow);
        playerView.setUpdateViewSizeEnable(updateViewSizeEnabled);
        toolbarView.setDeviceFeature(deviceFeature);
        refreshDeviceSettings();
    }

    private CameraPlayerPlayBackControlView.OnPlaybackControlListener playbackControlListener;
    private boolean updateViewSizeEnabled = true;
    private PtzView.PtzControlListener ptzControlListener;
    private boolean liveViewShow = true;

    public void setOnPtzControlTouchListener(PtzView.PtzControlListener ptzControlListener) {
        this.ptzControlListener = ptzControlListener;
        bindPlayerListeners();
    }

    /**
     * Prefers the feature's uuid, then the device item's, and returns false when neither exists.
     */
    private boolean isSwapScreenEnabled() {
        int userId = PreferenceUtils.getInt(context, "pre_user_id");
        boolean enabled;
        if (deviceFeature != null) {
            enabled = DeviceIntentHelper.isScreenSwapShown(context, deviceFeature.uuid, userId);
        } else if (deviceItem != null) {
            enabled = DeviceIntentHelper.isScreenSwapShown(context, deviceItem.uuid, userId);
        } else {
            enabled = false;
        }
        return enabled;
    }

    public void setLampMuteOn(boolean isMute) {
        if (playerView != null) {
            playerView.setMuteOn(isMute);
        }
    }

    public void setOnAudioAecmListener(AudioDecoder.OnAudioAecmListener listener) {
        if (playerView != null) {
            playerView.setOnAudioAecmListener(listener);
        }
    }

    /**
     * Takes a screenshot once storage permission is granted; the two messages are for a missing
     * permission and for enabling it in settings.
     */
    public void requestScreenSavePermission() {
        String message = getContext().getString(com.module.appcommon.R.string.no_permission_to_work_with_screenvideo);
        String settingsMessage = getContext().getString(com.module.appcommon.R.string.enable_permission_storage);
        new PermissionHelper(context).checkPermissionWithSettings("android.permission.WRITE_EXTERNAL_STORAGE", () -> captureScreenshotAfterPermission(), message, settingsMessage);
    }

    private void captureScreenshotAfterPermission() {
        captureScreenshot();
    }

    /**
     * Tells the host first, then checks storage permission and starts recording once it is
     * granted.
     */
    public void requestScreenVideoPermission() {
        if (playerViewListener != null) {
            playerViewListener.onPermissionNeeded();
        }
        String message = getContext().getString(com.module.appcommon.R.string.no_permission_to_work_with_screenvideo);
        String settingsMessage = getContext().getString(com.module.appcommon.R.string.enable_permission_storage);
        new PermissionHelper(context).checkPermissionWithSettings("android.permission.WRITE_EXTERNAL_STORAGE", () -> startRecordingAfterPermission(), message, settingsMessage);
    }

    private void startRecordingAfterPermission() {
        startRecording();
    }

    public void setDeviceFeature(DeviceFeature deviceFeature) {
        setDeviceFeatureInternal(deviceFeature, null);
    }

    public void setPlaybackTimeText(String s) {
        playbackTimeView.setText(s);
    }

    /**
     * Channel 0 goes to zoomPos and any other index to zoomPos2, and both are copied into the
     * feature. Multi-channel PiP sets that channel's factor; other players drive the single zoom
     * panel and derive the lens selection again.
     */
    public void setZoomPosition(float zoomPos, int index) {
        TgLogger.debug("ZoomView", "zoomPos = " + zoomPos + ", channel = " + index);
        if (index == 0) {
            this.zoomPos = zoomPos;
            if (deviceFeature != null) deviceFeature.zoomPos = zoomPos;
        } else {
            this.zoomPos2 = zoomPos;
            if (deviceFeature != null) deviceFeature.zoomPos2 = zoomPos;
        }
        if (DeviceFeatureUtils.isMultiChannel(deviceFeature) && playerView instanceof CameraPlayerPiPVerticalView) {
            ((CameraPlayerPiPVerticalView) playerView).setZoomFactor(zoomPos, index);
        } else {
            zoomView.setZoomFactor(zoomPos);
            setLensesType(zoomPos);
        }
    }

    /**
     * Last zoom positions of channels 0 and 1, which restorePlayerState applies again; the default
     * of 0 passes its >= 0 check.
     */
    private float zoomPos;
    private float zoomPos2;

    /**
     * Re-applies the saved zoom state. Zoom features wire up the zoom panel and show it.
     * Multi-channel PiP views instead get both channels' callbacks, features and factors, plus an
     * analog zoom command for each channel whose feature starts analog. Two-lens single-channel
     * features derive the lens again and show the lens group when the toolbar is visible.
     */
    public void restorePlayerState() {
        if (deviceFeature != null) {
            TgLogger.debug("ZoomView", "deviceFeature =" + deviceFeature + ", zoomPos = " + zoomPos + ", deviceFeature.supportZoom = " + deviceFeature.supportZoom +
                    ",deviceFeature.support2Lenses=" + deviceFeature.support2Lenses);
        }
        if (zoomPos >= 0 && deviceFeature != null) {
            if (deviceFeature.supportZoom) {
                // 显示放大视图
                zoomView.setOnCameraZoomListener(callback);
                zoomView.applyZoomFeature(deviceFeature.getZoomFeature(0));
                zoomView.setZoomFactor(zoomPos);
                lensesGroup.setVisibility(GONE);
                setZoomView(View.VISIBLE);
            } else {
                hideViews(zoomView, zoomTipView);
            }
            if (DeviceFeatureUtils.isMultiChannel(deviceFeature)) {
                lensesGroup.setVisibility(GONE);
                if (playerView instanceof CameraPlayerPiPVerticalView) {
                    zoomView.setVisibility(GONE);
                    ((CameraPlayerPiPVerticalView) playerView).setCameraZoomListener(callback, 0);
                    ((CameraPlayerPiPVerticalView) playerView).setCameraZoomListener(callback, 1);
                    ((CameraPlayerPiPVerticalView) playerView).updateZoomFeature(deviceFeature.getZoomFeature(0), 0);
                    ((CameraPlayerPiPVerticalView) playerView).updateZoomFeature(deviceFeature.getZoomFeature(1), 1);
                    ((CameraPlayerPiPVerticalView) playerView).setZoomFactor(zoomPos, 0);
                    ((CameraPlayerPiPVerticalView) playerView).setZoomFactor(zoomPos2, 1);
                    if (deviceFeature.getZoomFeature(0) != null) {
                        TgLogger.debug("ZoomView", "startAnalogZoom = " + deviceFeature.getZoomFeature(0).startAnalogZoom);
                        if (deviceFeature.getZoomFeature(0).startAnalogZoom) {
                            analogZoom(zoomPos, 0, false, 0, "zoom_init");
                        }
                    }
                    if (deviceFeature.getZoomFeature(1) != null) {
                        TgLogger.debug("ZoomView", "startAnalogZoom1 = " + deviceFeature.getZoomFeature(1).startAnalogZoom);
                        if (deviceFeature.getZoomFeature(1).startAnalogZoom) {
                            analogZoom(zoomPos2, 0, false, 1, "zoom_init");
                        }
                    }
                }
            } else {
                if (deviceFeature.support2Lenses) {
                    setLensesType(zoomPos);
                    if (toolbarView.getVisibility() == View.VISIBLE && isCameraTypeNormal() && !deviceFeature.noShortcut) {
                        lensesGroup.setVisibility(android.view.View.VISIBLE);
                    }
                }
            }
            if (liveViewShow) {
                updatePtzState();
            }
        }
    }

    /**
     * Camera type 0 shows resolution unless resolutionHide is set, hides speed and the playback
     * control, and shows the zoom and focus panels as the feature allows. Other types show speed
     * and hide resolution, zoom, focus and lens panels. The media type and SIM banner are updated
     * afterwards; the banner needs deviceUIHelper.
     */
    public void setCameraType(int type) {
        cameraType = type;
        TgLogger.infoWithProcess(TAG, "setCameraType " + type);
        if (isCameraTypeNormal()) {
            playbackControlShown = false;
            toolbarView.enableScreencap();
            playbackControlView.setVisibility(GONE);
            toolbarView.setSpeedVisibility(false);
            TgLogger.infoWithProcess(TAG, "isResolutionHide");
            toolbarView.setResolutionVisibility(!resolutionHide);
            if (deviceFeature != null) {
                if (deviceFeature.supportZoom) {
                    if (toolbarView.getVisibility() == View.VISIBLE) {
                        setZoomView(View.VISIBLE);
                    }
                }
                if (DeviceFeatureUtils.isMfocus(deviceFeature)) {
                    setFocusingViewVisible(View.VISIBLE, false);
                }
            }
        } else {
            toolbarView.setSpeedVisibility(true);
            toolbarView.setResolutionVisibility(false);
            setZoomView(GONE);
            setFocusingViewVisible(GONE, false);
            setLensesView(GONE);
        }
        updateMediaType();
        updateSimBanner();
    }

    /**
     * cameraType 2 gives media type 1, 1 gives 3 and any other value 2; media type 3 also hides
     * the PiP button.
     */
    private void updateMediaType() {
        int mediaType;
        if (cameraType != 2) {
            if (cameraType == 1) {
                mediaType = 3;
            } else {
                mediaType = 2;
            }
        } else {
            mediaType = 1;
        }
        if (playerView != null) {
            playerView.setMediaType(mediaType);
        }
        if (mediaType == 3) {
            playerView.setPipBtnVisibility(GONE);
        }
    }

    /**
     * Stored so setDeviceFeatureInternal can pass it on to a replacement view.
     */
    public void setUpdateViewSize(boolean updateViewSize) {
        updateViewSizeEnabled = updateViewSize;
        if (playerView != null) {
            playerView.setUpdateViewSizeEnable(updateViewSize);
        }
    }

    private boolean muteOn;
}
