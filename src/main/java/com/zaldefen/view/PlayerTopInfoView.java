/*
 * Player overlay row with a battery icon, a recording label and speed, signal and frame-rate
 * labels. Which of the three stat labels show is read from per-device, per-user boolean
 * preferences, either when settings change through updateSettingsInfo or when playback changes
 * through setSettingsVisible; stopping playback hides all five views. Callers fill the labels
 * through the setters or the exposed views, and BatteryIcons draws the battery icon.
 */
package com.zaldefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.module.commonui.R;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import ui.icon.BatteryIcons;

public class PlayerTopInfoView extends LinearLayout {
    private ImageView battery;
    private TextView recording;
    private TextView speedView;
    private TextView signalView;
    private TextView frameRateView;

    public PlayerTopInfoView(Context context) {
        super(context);
        initViews(context);
    }

    public PlayerTopInfoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerTopInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void updateSettingsInfo(String mDid, boolean hibernate) {

        // In hibernate mode fixed values are written and label visibility is left unchanged.
        if (hibernate) {
            speedView.setText("64KB");
            // The label is the frame-rate resource string followed by ':' and 12.
            frameRateView.setText(ResourceUtil.getString(R.string.setting_frame_rate) + ":" + 12);
        } else {
            if (!StringUtils.isEmpty(mDid)) {
                // Keys are prefix + device id + user id with no separator: device "abc" and user
                // 42 give "pre_settings_bitrate_uuid_abc42". An empty device id skips the lookup
                // and leaves visibility unchanged.
                final int userId = PreferenceUtils.getInt(getContext(), "pre_user_id");

                boolean bitrateChecked = PreferenceUtils.getBoolean(getContext(), "pre_settings_bitrate_uuid_" + mDid + userId);
                boolean signalChecked = PreferenceUtils.getBoolean(getContext(), "pre_settings_signal_uuid_" + mDid + userId);
                boolean frameRateChecked = PreferenceUtils.getBoolean(getContext(), "pre_settings_frame_rate_uuid_" + mDid + userId);
                TgLogger.debug("ACCameraPlayerView", "signalChecked = " + signalChecked);
                speedView.setVisibility(bitrateChecked ? VISIBLE : GONE);
                signalView.setVisibility(signalChecked ? VISIBLE : GONE);
                frameRateView.setVisibility(frameRateChecked ? VISIBLE : GONE);
            }
        }
    }

    public void setSettingsVisible(String mDid, boolean playing) {
        // While playing, applies the same preference lookup as updateSettingsInfo; the recording
        // label and battery icon are not shown by this path and need setBatteryVisible or the
        // exposed views.
        if (playing) {
            if (!StringUtils.isEmpty(mDid)) {
                final int userId = PreferenceUtils.getInt(getContext(), "pre_user_id");

                boolean bitrateChecked = PreferenceUtils.getBoolean(getContext(), "pre_settings_bitrate_uuid_" + mDid + userId);
                boolean signalChecked = PreferenceUtils.getBoolean(getContext(), "pre_settings_signal_uuid_" + mDid + userId);
                boolean frameRateChecked = PreferenceUtils.getBoolean(getContext(), "pre_settings_frame_rate_uuid_" + mDid + userId);
                TgLogger.debug("ACCameraPlayerView", "signalChecked = " + signalChecked);
                speedView.setVisibility(bitrateChecked ? VISIBLE : GONE);
                signalView.setVisibility(signalChecked ? VISIBLE : GONE);
                frameRateView.setVisibility(frameRateChecked ? VISIBLE : GONE);
            }
        } else {
            // Not playing hides all five views, including recording and battery, which the playing
            // branch does not bring back.
            recording.setVisibility(GONE);
            battery.setVisibility(GONE);
            speedView.setVisibility(GONE);
            signalView.setVisibility(GONE);
            frameRateView.setVisibility(GONE);
        }
    }

    public void initViews(Context context) {
        // Inflating with a non-null root and no attach flag attaches the layout to this view, so
        // the lookups below find its children.
        View view = LayoutInflater.from(context).inflate(R.layout.player_top_show_info, this);
        battery = view.findViewById(R.id.iv_battery);
        recording = view.findViewById(R.id.tv_recording);
        speedView = view.findViewById(R.id.tv_speed);
        signalView = view.findViewById(R.id.tv_signal);
        frameRateView = view.findViewById(R.id.tv_rate);
    }

    public ImageView getBattery() {
        return battery;
    }

    public TextView getFrameRateView() {
        return frameRateView;
    }

    public TextView getRecording() {
        return recording;
    }

    public TextView getSignalView() {
        return signalView;
    }

    public TextView getSpeedView() {
        return speedView;
    }

    public void setFrameRate(String speed) {
        this.frameRateView.setText(speed);
    }

    public void setSpeed(String speed) {
        this.speedView.setText(speed);
    }

    public void setBatteryVisible(boolean visible) {
        this.battery.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSignalVisible(boolean visible) {
        this.signalView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Delegates drawing to BatteryIcons on the battery view; visibility of that view is handled
     * separately by setBatteryVisible.
     */
    public void setBatteryLevel(int chargeState, int powerLevel) {
        BatteryIcons.setBatteryIcon(battery, powerLevel, chargeState, false);
    }
}
