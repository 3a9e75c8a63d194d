/*
 * Shows a battery icon derived from the solar panel state and the charge, next to a text naming
 * the recording mode. setRecordType and updateBattery store their values and call
 * updateStatusText. That method redraws the icon through BatteryIcons and picks the text from
 * recordType and recordFlag. setImageResource and setText overwrite the icon or text directly
 * until the next update replaces them.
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

public class SolarBatteryView extends LinearLayout {

    /**
     * 光电电板状态
     */
    private int solarState = 0;


    /**
     * 电量
     */
    private int batteryPercent = 0;


    /**
     * 循环录像状态
     * 1.事件录像状态
     * 2.全时录像状态
     */
    private int recordType = 0;

    /**
     * 录像标志（录像状态为 3 时使用）
     * 0 显示全时录像，其他值显示事件录像
     */
    private int recordFlag = 0;

    private ImageView batteryImage;

    private TextView textView;

    private View lineView;

    public SolarBatteryView(Context context) {
        super(context);
        initViews(context);
    }

    public SolarBatteryView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SolarBatteryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void updateStatusText() {
        BatteryIcons.setBatteryIcon(batteryImage, solarState, batteryPercent, false);

        // Type 3 depends on recordFlag: 0 shows full-time recording, any other value event
        // recording. Type 1 shows event recording, type 2 full-time, and any other type leaves the
        // text as it was. Example: updateBattery(1, 80, 0) with recordType 3 gives the full-time
        // text.
        if (recordType == 3) {
            if (recordFlag == 0) {
                textView.setText(R.string.txt_recording_full);
            } else{
                textView.setText(R.string.txt_event_recording);
            }
        } else if (recordType == 1) {
            textView.setText(R.string.txt_event_recording);
        } else if (recordType == 2) {
            textView.setText(R.string.txt_recording_full);
        }
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.solar_battery, this, true);

        batteryImage = view.findViewById(R.id.iv_battery);
        textView = view.findViewById(R.id.tv_text);
        lineView = view.findViewById(R.id.view_line);
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
        updateStatusText();
    }

    /**
     * 没有光电和电池的情况时隐藏ui
     * @param enableStatus 光电板状态
     * @param batteryPercent 电池电量
     */
    public void updateBattery(int enableStatus, int batteryPercent, int recordFlag) {
        // When both values are -1 the whole view is hidden and the method returns before storing
        // them, so the previous values remain for the next update.
        if (enableStatus == -1 && batteryPercent == -1) {
            setVisibility(GONE);
            return;
        } else {
            // Only a GONE view is shown again; an INVISIBLE one stays invisible.
            if (getVisibility() == GONE) {
                setVisibility(VISIBLE);
            }
        }
        this.batteryPercent = batteryPercent;
        this.solarState = enableStatus;
        this.recordFlag = recordFlag;
        updateStatusText();
    }

    public String getText () {
        return textView.getText().toString();
    }

    public void setImageResource(@DrawableRes int resid) {
        batteryImage.setImageResource(resid);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
