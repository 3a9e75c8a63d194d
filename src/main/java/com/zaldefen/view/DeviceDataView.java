/*
 * Shows a device's battery icon plus four text fields (record, bitrate, signal and frame rate)
 * inflated from one layout. Callers push charging state and level through setBatteryInfo, which
 * stores them and redraws the icon through BatteryIcons. The text fields are handed out through
 * getters, so callers write their text directly.
 */
package com.zaldefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.module.commonui.R;
import ui.icon.BatteryIcons;

public class DeviceDataView extends LinearLayout {
    private ImageView ivBattery;
    private TextView tvRecordVideo;
    private TextView tvPlayerBitrate;
    private TextView tvPlayerSignal;
    private TextView tvFrameRate;

    /**
     * Cached inputs for the battery redraw; each setter overwrites its values and then calls
     * refreshBattery, so the icon follows the last values passed in.
     */
    private int batteryLevel = 0;
    private int chargingState = 0;
    private int recordType = 0;
    private int signalLevel = 0;

    public DeviceDataView(Context context) {
        super(context);
        initViews(context);
    }

    public DeviceDataView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceDataView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // attachToRoot is true, so the layout's children are added to this view and the returned
        // view is this layout itself; the lookups below search this view's own children.
        View view = LayoutInflater.from(context).inflate(R.layout.device_data_info, this, true);
        ivBattery = view.findViewById(R.id.iv_battery);
        tvRecordVideo = view.findViewById(R.id.tv_record_video);
        tvPlayerBitrate = view.findViewById(R.id.tv_player_bitrate);
        tvPlayerSignal = view.findViewById(R.id.tv_player_signal);
        tvFrameRate = view.findViewById(R.id.tv_frame_rate);

    }

    /**
     * Stores the type and redraws the battery, although the redraw itself reads only charging
     * state and level.
     */
    public void setRecordType(int type) {
        this.recordType = type;
        refreshBattery();
    }

    /**
     * Argument order differs from field order: the first argument is the charging state, the
     * second the level. Example: setBatteryInfo(1, 80, 3) stores chargingState 1, batteryLevel 80,
     * signalLevel 3 and redraws from (1, 80).
     */
    public void setBatteryInfo(int batteryCharging, int currentBattery, int signalLevel) {
        this.batteryLevel = currentBattery;
        this.chargingState = batteryCharging;
        this.signalLevel = signalLevel;
        refreshBattery();
    }


    private void refreshBattery() {
        BatteryIcons.setBatteryIcon(ivBattery, chargingState, batteryLevel, false);
    }

    public TextView getTvFrameRate() {
        return tvFrameRate;
    }

    public TextView getTvPlayerBitrate() {
        return tvPlayerBitrate;
    }

    public TextView getTvPlayerSignal() {
        return tvPlayerSignal;
    }

    public TextView getTvRecordVideo() {
        return tvRecordVideo;
    }

    /**
     * Sets the battery image directly, bypassing BatteryIcons; the next setRecordType or
     * setBatteryInfo call redraws from the cached values and replaces this image.
     */
    public void setImageResource(@DrawableRes int id) {
        ivBattery.setImageResource(id);
    }

    /**
     * The setters only swap the stored reference; the new TextView is not added to the layout, and
     * later getter calls return it instead of the inflated one.
     */
    public void setTvFrameRate(TextView tvFrameRate) {
        this.tvFrameRate = tvFrameRate;
    }

    public void setTvPlayerBitrate(TextView tvPlayerBitrate) {
        this.tvPlayerBitrate = tvPlayerBitrate;
    }

    public void setTvPlayerSignal(TextView tvPlayerSignal) {
        this.tvPlayerSignal = tvPlayerSignal;
    }

    public void setTvRecordVideo(TextView tvRecordVideo) {
        this.tvRecordVideo = tvRecordVideo;
    }
}
