/*
 * Shows the Wi-Fi lamp controls: light, delayed-close and AI switches plus a percentage slider for
 * the light. A switch click goes to a ConnectionViewCallback only when that callback reports a
 * connection; otherwise the switch's checked state is inverted, and with no callback set the click
 * is ignored. The callback tells the switches apart with isLightId, isDelayCloseId and isAiId, and
 * reads them with the is...On methods or getSwitchState. setState applies a full state at once and
 * refreshes the light label.
 */
package com.tg.lamp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import app.listener.ConnectionViewCallback;

import com.zaldefen.view.SettingItemSwitchView;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.lamp.R;
import com.widget.OnRangeChangedListener;
import com.widget.RangeSeekBar;

public class LampWifiView extends LinearLayout {

    private SettingItemSwitchView lightStateSwitch;
    private SettingItemSwitchView delayCloseSwitch;
    private SettingItemSwitchView aiSwitch;
    private ConnectionViewCallback listener;
    private RangeSeekBar seekBar;
    private RelativeLayout sliderBackground;

    public LampWifiView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.lamp_wifi_light, this, true);
        lightStateSwitch = view.findViewById(R.id.lamp_wifi_light_state);
        seekBar = view.findViewById(R.id.sb_single);
        delayCloseSwitch = view.findViewById(R.id.lamp_wifi_light_delay_close);
        aiSwitch = view.findViewById(R.id.lamp_wifi_light_ai);
        sliderBackground = view.findViewById(R.id.rl_sb_single_bkg);

        lightStateSwitch.setOnClickListener(this::onLightClick);
        delayCloseSwitch.setOnClickListener(this::onDelayCloseClick);
        aiSwitch.setOnClickListener(this::onAiClick);
    }

    private void onAiClick(View switchView) {
        if (listener != null) {
            // The callback gets the switch field itself, not the clicked view, so its id can be
            // checked with isAiId.
            if (listener.isConnected()) {
                listener.onClick(aiSwitch);
            } else {
                // Inverting the checked state undoes the toggle made by the click, so the switch
                // keeps its last state while disconnected.
                aiSwitch.setChecked(!aiSwitch.isChecked());
            }
        }
    }

    private void onDelayCloseClick(View switchView) {
        if (listener != null) {
            if (listener.isConnected()) {
                listener.onClick(delayCloseSwitch);
            } else {
                delayCloseSwitch.setChecked(!delayCloseSwitch.isChecked());
            }
        }
    }


    private void onLightClick(View switchView) {
        if (listener != null) {
            if (listener.isConnected()) {
                listener.onClick(lightStateSwitch);
                // The slider row is shown only while the light is on; the check runs after the
                // callback, which may have changed the switch.
                sliderBackground.setVisibility(lightStateSwitch.isChecked() ? VISIBLE : GONE);
                updateLightText();
            } else {
                lightStateSwitch.setChecked(!lightStateSwitch.isChecked());
            }
        }
    }

    public LampWifiView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LampWifiView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The float progress is cut to int before it reaches the label and the callers.
     */
    public int getProgress() {
        return (int) seekBar.getLeftSeekBar().getProgress();
    }

    public void setOnClickListener(ConnectionViewCallback l) {
        listener = l;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listenerRange) {
        seekBar.setOnRangeChangedListener(listenerRange);
    }


    public boolean isDelayCloseId(int id) {
        return id == delayCloseSwitch.getId();
    }

    public boolean isLightId(int id) {
        return id == lightStateSwitch.getId();
    }

    public boolean isAiId(int id) {
        return id == aiSwitch.getId();
    }

    public boolean isDelayCloseOn() {
        return delayCloseSwitch.isChecked();
    }

    public boolean isLightOn() {
        return lightStateSwitch.isChecked();
    }

    public boolean isAiOn() {
        return aiSwitch.isChecked();
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
        // The label includes the percentage, so it is rebuilt whenever the slider is set here.
        updateLightText();
    }

    public void updateLightText() {
        // With the light on at 60, the label reads the light text followed by (60%); with the
        // light off, the close text takes the place of the number.
        String text = ResourceUtil.getString(R.string.txt_light) + "(";
        if (lightStateSwitch.isChecked()) {
            text += getProgress();
            text += "%";
        } else {
            text += ResourceUtil.getString(R.string.text_mode_close);
        }
        text += ")";
        lightStateSwitch.setText(text);
    }

    public void setState(boolean isOn, boolean ai, boolean isDelay, int position) {
        lightStateSwitch.setChecked(isOn);
        delayCloseSwitch.setChecked(isDelay);
        aiSwitch.setChecked(ai);
        // The slider is set before updateLightText so the label shows the new position.
        seekBar.setProgress(position);
        sliderBackground.setVisibility(isOn ? VISIBLE : GONE);
        updateLightText();
    }

    public boolean getSwitchState(int id) {
        if (id == lightStateSwitch.getId()) {
            return lightStateSwitch.isChecked();
        } else if (id == delayCloseSwitch.getId()) {
            return delayCloseSwitch.isChecked();
        } else if (id == aiSwitch.getId()) {
            return aiSwitch.isChecked();
        }
        // Any id other than the three switches gives false, the same result as a switch that is
        // off.
        return false;
    }


}
