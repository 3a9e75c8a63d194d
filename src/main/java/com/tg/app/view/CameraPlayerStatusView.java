/*
 * Shows an overlay on the camera player for loading and for error or service states, and passes
 * its button taps to an ACCameraPlayerView.PlayerViewListener. Callers pass one of the STATUS_
 * codes to setPlayerStatus or use setLoadingStatus. NONE hides the overlay and LOADING fades in
 * the loading layout. Any other code resets the error layout and then turns on the message,
 * buttons and images that fit that code. The code is kept in mStatus, which the status button
 * reads to choose a listener callback. The device set through setDeviceItem picks the loading
 * animation, hides the open button for shared devices and builds the car Wi-Fi name.
 */
package com.tg.app.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ActivityUtils;
import com.brirolin.module.core.wifi.scan.WifiScanPrefix;
import com.tg.app.R;
import com.tg.app.helper.DeviceFlags;
import com.tg.app.helper.DeviceHelper;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceItem;

public class CameraPlayerStatusView extends FrameLayout {

    /**
     * Status codes for setPlayerStatus. Only NONE and LOADING have their own branch there; every
     * other value goes through the error path, including values not listed here.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_CONNECTION_ERROR = 2;
    public static final int STATUS_OFFLINE = 3;
    public static final int STATUS_CAMERA_CLOSED = 4;
    public static final int STATUS_SERVICE_EXPIRED = 5;
    public static final int STATUS_NO_SD_CARD = 6;
    public static final int STATUS_CLOUD_SERVICE_DISABLED = 7;
    public static final int STATUS_STOPPED = 8;
    public static final int STATUS_SD_PLAYBACK_EMPTY = 9;
    public static final int STATUS_NO_VIDEO = 10;
    public static final int STATUS_VIDEO_FINISHED = 11;
    public static final int STATUS_SLEEP = 12;
    public static final int STATUS_PLAYBACK_EMPTY = 13;
    // 车载状态
    public static final int STATUS_CAR_LOCAL_ERROR = 14;
    public static final int STATUS_CAR_SERVICE_DISABLED = 15;
    public static final int STATUS_CLOUD_PLAYBACK_EMPTY = 16; // 空云
    public static final int STATUS_CAR_SERVICE_PRIMARY = 17;
    public static final int STATUS_CLOUD_VIDEO_FINISHED = 18;
    public static final int STATUS_SD_EXCEPTION = 19;
    public static final int STATUS_CAR_SERVICE_WATCH_END = 20;
    public static final int STATUS_AI_NO_VIDEO = 21;
    public static final int STATUS_AI_CLOUD_EMPTY = 22;
    public static final int STATUS_LEARNING_NOT_PURCHASED = 23;

    /**
     * Fade range for the loading animation. The value runs from ALPHA_START down to ALPHA_END, and
     * ALPHA_RANGE is their difference, used to map that value onto 0..1.
     */
    private static final Float ALPHA_START = 1f;
    private static final Float ALPHA_END = 0.6f;
    private static final Float ALPHA_RANGE = 0.4f;
    /**
     * Alpha scale and RGB parts of the dark background whose alpha follows the animated value.
     */
    private static final int MAX_ALPHA = 255;
    private static final int BACKGROUND_RED = 30;
    private static final int BACKGROUND_GREEN = 31;
    private static final int BACKGROUND_BLUE = 36;
    private static final int ANIMATION_DURATION_MS = 1000;

    private Button btnStatus;
    private TextView tvError;
    private TextView tvLoading;
    private TextView tvSleep;
    private RelativeLayout relStatus;
    private LinearLayout llLoading;
    private LinearLayout llError;
    private Button btnReconnect;
    private ImageView loadingImage;
    private ImageView imageError;
    private ImageView aiErrorImage;

    //  车载本地
    private RelativeLayout relCarLocal;
    private TextView tvCarLocalDes;

    /**
     * Receives the button and root taps. Each use checks it for null first; the default
     * status-button branch is reached only inside such a check.
     */
    private ACCameraPlayerView.PlayerViewListener playerViewClickListener;

    /**
     * Last code given to setPlayerStatus, also set through setLoadingStatus. Read by
     * onStatusButtonClick and getPlayerStatus.
     */
    private int mStatus;
    private Context context;
    /**
     * Device the overlay describes. It may stay null; the car Wi-Fi name is then the prefix alone.
     */
    private DeviceItem deviceItem;
    /**
     * Set by setDeviceUIHelper and enabled again when the status button is tapped in a status with
     * no other mapping, such as STATUS_CAMERA_CLOSED.
     */
    private DeviceFlags uiHelper;

    public CameraPlayerStatusView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public CameraPlayerStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CameraPlayerStatusView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor ends here. It inflates camera_player_status into this view, looks up the
     * child views once and wires the click handlers, so the other methods can use the view fields
     * directly.
     */
    private void initView(Context context) {
        this.context = context;
        final View rootView = LayoutInflater.from(context).inflate(R.layout.camera_player_status, this);
        tvLoading = rootView.findViewById(R.id.tv_camera_player_status_loading);
        relStatus = rootView.findViewById(R.id.rel_camera_player_status_status);
        loadingImage = rootView.findViewById(R.id.camera_player_status_loading);
        llLoading = rootView.findViewById(R.id.ll_camera_player_status_loading);
        llError = rootView.findViewById(R.id.ll_camera_player_status_error);
        btnStatus = rootView.findViewById(R.id.btn_camera_player_status_status);
        tvError = rootView.findViewById(R.id.tv_camera_player_status_error);
        tvSleep = rootView.findViewById(R.id.tv_camera_player_status_sleep);
        imageError = rootView.findViewById(R.id.image_error);
        btnReconnect = rootView.findViewById(R.id.btn_camera_player_status_reconnect);

        relCarLocal = rootView.findViewById(R.id.rel_car_local_error);
        tvCarLocalDes = rootView.findViewById(R.id.tv_car_local_error_des);
        aiErrorImage = rootView.findViewById(R.id.iv_camera_player_status_error_ai);
        setListener(rootView);
    }

    /**
     * Both reconnect buttons share one handler. A tap on the overlay outside the buttons asks the
     * listener to show the player controls.
     */
    private void setListener(View view) {
        final Button btnReconnectLocal = view.findViewById(R.id.btn_camera_player_status_reconnect_local);
        final Button btnSettingWifi = view.findViewById(R.id.btn_camera_player_status_setting_wifi);
        btnStatus.setOnClickListener(this::onStatusButtonClick);
        btnReconnect.setOnClickListener(this::onReconnectClick);
        btnReconnectLocal.setOnClickListener(this::onReconnectClick);
        btnSettingWifi.setOnClickListener(this::onSettingWifiClick);
        this.setOnClickListener(this::onRootClick);
    }

    /**
     * Runs on each animation frame with the value going from 1 down to 0.6. The loading layout
     * fades in as (1 - v) / 0.4 while the background alpha is 255 * v. For example, at v = 0.8 the
     * layout alpha is 0.5 and the background alpha is 204; at the end they are close to 1 and 153.
     */
    private void onLoadingAlphaUpdate(final ValueAnimator valueAnimator) {
        final Float animatedValue = (Float) valueAnimator.getAnimatedValue();
        final int alpha = (int) (MAX_ALPHA * animatedValue);

        llLoading.setAlpha((ALPHA_START - animatedValue) / ALPHA_RANGE);

        final int color = Color.argb(alpha,
                BACKGROUND_RED,
                BACKGROUND_GREEN,
                BACKGROUND_BLUE);
        relStatus.setBackgroundColor(color);
    }

    private void onRootClick(final View view) {
        notifyPlayerControls(true);
    }

    /**
     * The Wi-Fi setting button reports onZoomReset to the listener. Without a listener nothing
     * happens.
     */
    private void onSettingWifiClick(final View view) {
        final ACCameraPlayerView.PlayerViewListener listener = playerViewClickListener;
        if (listener != null) {
            listener.onZoomReset();
        }
    }

    /**
     * Both reconnect buttons end up here and report onPlaybackEnded.
     */
    private void onReconnectClick(final View view) {
        final ACCameraPlayerView.PlayerViewListener listener = playerViewClickListener;
        if (listener != null) {
            listener.onPlaybackEnded();
        }
    }

    /**
     * Picks the callback from mStatus, the status shown at the time of the tap. Connection error
     * reports onPlaybackFlagChanged(true) and offline reports it with false. The service and
     * purchase states report onVideoEnded. Every other code, camera closed included, enables
     * uiHelper and reports onSwitchStarted.
     */
    private void onStatusButtonClick(final View view) {
        final ACCameraPlayerView.PlayerViewListener listener = playerViewClickListener;
        if (listener != null) {
            switch (mStatus) {
                case STATUS_CONNECTION_ERROR:
                    listener.onPlaybackFlagChanged(true);
                    break;
                case STATUS_OFFLINE:
                    listener.onPlaybackFlagChanged(false);
                    break;
                case STATUS_CLOUD_SERVICE_DISABLED:
                case STATUS_SERVICE_EXPIRED:
                case STATUS_CAR_SERVICE_PRIMARY:
                case STATUS_CAR_SERVICE_WATCH_END:
                case STATUS_LEARNING_NOT_PURCHASED:
                    listener.onVideoEnded();
                    break;
                case STATUS_CAMERA_CLOSED:
                default:
                    uiHelper.setEnabled(true);
                    playerViewClickListener.onSwitchStarted();
                    break;
            }
        }
    }

    public void setPlayerViewClickListener(
            final ACCameraPlayerView.PlayerViewListener listener) {
        this.playerViewClickListener = listener;
    }

    /**
     * Shows a message given by the caller. A later error status with a message id replaces it.
     */
    public void setErrorText(final String text) {
        tvError.setText(text);
        tvError.setVisibility(VISIBLE);
    }

    /**
     * Takes a view visibility: GONE hides the status view, anything else shows the loading state.
     */
    public void setLoadingStatus(final int visibility, final String loadingText) {
        // Returns before Glide loads into a finishing or destroyed activity, leaving the overlay
        // and mStatus unchanged.
        if (ActivityUtils.isFinishingOrDestroyed(context)) {
            return;
        }
        // The GIF is loaded on every call, even when hiding, and lock-bell devices get their own
        // animation.
        if (DeviceHelper.isLockBell(deviceItem)){
            Glide.with(context).asGif().load(R.mipmap.icon_lockbell_camera_player_loading).into(loadingImage);
        } else {
            Glide.with(context).asGif().load(R.mipmap.icon_camera_player_loading).into(loadingImage);
        }
        // GONE hides the overlay. Any other value shows loading.
        setPlayerStatus(visibility == GONE ? STATUS_NONE : STATUS_LOADING);
        // The text is applied only when loading is being shown as VISIBLE and a non-empty text was
        // given.
        if (visibility == VISIBLE && !StringUtils.isEmpty(loadingText)) {
            setLoadingText(loadingText);
        }
    }

    /**
     * mStatus is stored before the views change. It therefore records the request even when
     * LOADING changes nothing because loading is already shown. For error codes the order matters:
     * showErrorState first hides every optional button and hint, then updateStatusView turns on
     * only those the code needs.
     */
    public void setPlayerStatus(final int status) {
        mStatus = status;
        TgLogger.debug("Camera-log", "[setPlayerStatus:status] " + status);
        switch (status) {
            case STATUS_NONE:
                hideAllStatus();
                break;
            case STATUS_LOADING:
                showLoadingState();
                break;
            default:
                showErrorState();
                notifyPlayerControls(false);
                updateStatusView(status);
                break;
        }
    }

    /**
     * Hides the sub-layouts as well as the overlay. The next LOADING call then finds llLoading
     * GONE and starts its fade again.
     */
    private void hideAllStatus() {
        relCarLocal.setVisibility(GONE);
        llLoading.setVisibility(GONE);
        llError.setVisibility(GONE);
        imageError.setVisibility(GONE);
        aiErrorImage.setVisibility(GONE);
        setVisibility(GONE);
    }

    /**
     * Runs only while llLoading is GONE, so repeated LOADING calls neither restart the fade nor
     * notify the listener again.
     */
    private void showLoadingState() {
        if (llLoading.getVisibility() == GONE) {
            relStatus.setBackgroundResource(R.color.camera_player_status_color_gray);
            // The animator targets this view's background drawable. The visible fade comes from
            // onLoadingAlphaUpdate, which updates the loading layout and relStatus on each frame.
            final ObjectAnimator objectAnimator =
                    ObjectAnimator.ofFloat(getBackground(), "alpha",
                            ALPHA_START,
                            ALPHA_END);
            objectAnimator.addUpdateListener(this::onLoadingAlphaUpdate);
            objectAnimator.setDuration(ANIMATION_DURATION_MS).start();
            setVisibility(VISIBLE);
            llError.setVisibility(GONE);
            relCarLocal.setVisibility(GONE);
            llLoading.setVisibility(VISIBLE);
            notifyPlayerControls(true);
        }
    }

    /**
     * Resets the overlay to a bare error layout. tvError text and visibility are not touched here,
     * so updateStatusView or setErrorText decide them.
     */
    private void showErrorState() {
        llLoading.setVisibility(GONE);
        relStatus.setBackgroundResource(R.color.camera_player_status_color);
        setVisibility(VISIBLE);
        llError.setVisibility(VISIBLE);
        btnStatus.setVisibility(GONE);
        btnReconnect.setVisibility(GONE);
        tvSleep.setVisibility(GONE);
        imageError.setVisibility(GONE);
        relCarLocal.setVisibility(GONE);
    }

    /**
     * messageId stays 0 for codes with no text, for example an unknown code that reaches default.
     * tvError then keeps whatever text and visibility it had before.
     */
    private void updateStatusView(final int status) {
        TgLogger.debug("Camera-log", "[status] " + status);
        int messageId = 0;
        switch (status) {
            case STATUS_OFFLINE:
                messageId = R.string.live_offline;
                btnStatus.setVisibility(VISIBLE);
                btnStatus.setText(R.string.camera_play_error_help);
                break;
            case STATUS_CONNECTION_ERROR:
                messageId = R.string.live_connection_error;
                btnStatus.setText(R.string.camera_play_error_help);
                btnReconnect.setVisibility(VISIBLE);
                btnStatus.setVisibility(VISIBLE);
                break;
            case STATUS_SERVICE_EXPIRED:
                messageId = R.string.sim_service_expired;
                btnStatus.setVisibility(VISIBLE);
                btnStatus.setText(R.string.extended_use_device);
                break;
            case STATUS_LEARNING_NOT_PURCHASED:
                messageId = R.string.learning_services_notpurchased;
                tvSleep.setText(R.string.lamp_study_service_tip);
                tvSleep.setVisibility(View.VISIBLE);
                imageError.setVisibility(View.VISIBLE);
                btnStatus.setVisibility(View.GONE);
                break;
            case STATUS_CAMERA_CLOSED:
                messageId = R.string.camera_closed;
                btnStatus.setText(R.string.live_device_open);
                // Shared devices get no open button.
                btnStatus.setVisibility(DeviceHelper.isShared(deviceItem) ? View.GONE : View.VISIBLE);
                break;
            case STATUS_NO_SD_CARD:
            case STATUS_STOPPED:
                messageId = R.string.playback_no_sd_card;
                break;
            case STATUS_CLOUD_SERVICE_DISABLED:
                messageId = R.string.playback_cloud_service_disable;
                btnStatus.setText(R.string.extended_use_device);
                btnStatus.setVisibility(VISIBLE);
                break;
            case STATUS_SD_PLAYBACK_EMPTY:
                messageId = R.string.sd_playback_empty;
                break;
            case STATUS_NO_VIDEO:
                messageId = R.string.no_video_please_to_scroll;
                break;
            case STATUS_VIDEO_FINISHED:
            case STATUS_CLOUD_VIDEO_FINISHED:
                messageId = R.string.the_video_is_finished;
                break;
            case STATUS_SD_EXCEPTION:
                messageId = R.string.playback_exception_sd_card;
                break;
            case STATUS_SLEEP:
                messageId = R.string.camera_device_sleep;
                tvSleep.setVisibility(VISIBLE);
                break;
            case STATUS_PLAYBACK_EMPTY:
            case STATUS_CLOUD_PLAYBACK_EMPTY:
                messageId = R.string.cloud_playback_empty;
                break;
            case STATUS_AI_CLOUD_EMPTY:
                messageId = R.string.cloud_playback_ai_empty;
                aiErrorImage.setVisibility(VISIBLE);
                break;
            // This status shows its own layout and hides tvError and the AI image, then returns
            // before the message handling below.
            case STATUS_CAR_LOCAL_ERROR:
                relCarLocal.setVisibility(VISIBLE);
                // Builds the Wi-Fi name from the scan prefix plus the device uuid, or the prefix
                // alone when there is no device, and puts it into the car_local_des format string.
                String wifiName = WifiScanPrefix.INSTANCE.getPrefixWithUnderscore();
                if (deviceItem != null) {
                    wifiName += deviceItem.uuid;
                }
                String des = String.format(getResources().getString(R.string.car_local_des), wifiName);
                tvCarLocalDes.setText(des);
                tvError.setVisibility(GONE);
                aiErrorImage.setVisibility(GONE);
                return;
            case STATUS_CAR_SERVICE_DISABLED:
                messageId = R.string.playback_car_service_disable;
                break;
            case STATUS_CAR_SERVICE_WATCH_END:
                messageId = R.string.playback_car_service_primary_watch_end;
                btnStatus.setText(R.string.playback_car_service_upgrade);
                btnStatus.setVisibility(VISIBLE);
                break;
            case STATUS_CAR_SERVICE_PRIMARY:
                messageId = R.string.playback_car_service_primary;
                btnStatus.setText(R.string.playback_car_service_upgrade);
                btnStatus.setVisibility(VISIBLE);
                break;
            case STATUS_AI_NO_VIDEO:
                messageId = R.string.no_video_please_to_scroll_ai;
                aiErrorImage.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
        // Only the two AI codes keep the AI image. showErrorState does not hide it, so it may
        // still be visible from an earlier AI status until this line runs.
        if (status != STATUS_AI_CLOUD_EMPTY && status != STATUS_AI_NO_VIDEO) {
            aiErrorImage.setVisibility(GONE);
        }
        if (messageId > 0) {
            tvError.setText(messageId);
            tvError.setVisibility(VISIBLE);
        }
    }

    /**
     * Delegates with null text, so the loading text keeps its last value.
     */
    public void setLoadingVisibility(final int visibility) {
        setLoadingStatus(visibility, null);
    }

    public void setLoadingText(final String text) {
        tvLoading.setText(text);
    }

    /**
     * Reports the loading layout, not the overlay, so an error state returns GONE here.
     */
    public int getLoadingVisibility() {
        return llLoading.getVisibility();
    }

    public int getPlayerStatus() {
        return mStatus;
    }

    /**
     * Read only when later statuses are set. It takes effect on the next setPlayerStatus or
     * setLoadingStatus, not on what is shown now.
     */
    public void setDeviceItem(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
    }

    public void setDeviceUIHelper(final DeviceFlags helper) {
        this.uiHelper = helper;

    }

    /**
     * true asks the listener to show the playback controls and false to hide them. Used on
     * loading, on root taps and on error states.
     */
    private void notifyPlayerControls(final boolean show) {
        if (playerViewClickListener != null) {
            playerViewClickListener.onPlaybackControlChanged(show);
        }
    }
}
