/*
 * Shows a labeled row with a temperature or humidity reading and an on/off Switch. isTemperature,
 * read once from attributes, picks percent or degree text, and isCentigrade picks the unit. The
 * last reading text is kept in strTemperatureHumidity so that setSwitch can put it back when the
 * row is turned on. While off, the value shows a fixed off string on a disabled background.
 * setCentigrade converts the stored degrees and redraws through setTemperatureHumidity(int).
 */
package com.zaldefen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.module.commonui.R;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.ResourceUtil;

import temperature.TemperatureConverter;

public class TemperatureHumidityView extends LinearLayout {

    private TextView contentView;

    private static final String DEFAULT_TEMPERATURE_TEXT = "10°C";

    private static final String DEFAULT_HUMIDITY_TEXT = "10%";

    public boolean isCentigrade = true;

    /**
     * Mirrors the state last applied by setSwitch; setChecked and user toggles change only the
     * Switch, not this field.
     */
    public boolean switchOn = true;

    private TextView valueView;

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    public Switch settingsSwitch;

    private RelativeLayout container;

    public TemperatureHumidityView(Context context) {
        this(context, null);
    }

    public TemperatureHumidityView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemperatureHumidityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {
        View mView = View.inflate(context, R.layout.temperature_humidity_layout, this);
        container = mView.findViewById(R.id.rl_temperature_humidity);
        contentView = mView.findViewById(R.id.tv_content);
        valueView = mView.findViewById(R.id.tv_temperature_humidity);
        settingsSwitch = mView.findViewById(R.id.sw_settings_content);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TemperatureHumidityView);
        String itemContent = typedArray.getString(R.styleable.TemperatureHumidityView_itemContent);
        isCentigrade = typedArray.getBoolean(R.styleable.TemperatureHumidityView_isCentigrade, true);
        // isTemperature is declared further down, but its initializer runs before the constructor
        // body, so the attribute value set here is the one kept.
        isTemperature = typedArray.getBoolean(R.styleable.TemperatureHumidityView_isTemperature, true);
        boolean isSwitch = typedArray.getBoolean(R.styleable.TemperatureHumidityView_isSwitch, true);

        contentView.setText(itemContent);
        // Runs before any reading is stored, so turning on keeps the layout's own value text and
        // turning off shows the off string.
        setSwitch(isSwitch);
        typedArray.recycle();
    }

    private boolean isTemperature = true;

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setContent(@StringRes int stringId) {
        String content = ResourceUtil.getString(stringId);
        contentView.setText(content);
    }

    public void setSwitch(boolean isOn) {
        switchOn = isOn;
        // setChecked notifies an OnCheckedChangeListener if one is set and the state changes.
        settingsSwitch.setChecked(switchOn);
        if (switchOn) {
            container.setBackgroundResource(R.drawable.item_temperature_humidity_bg);
            valueView.setTextColor(ResourceUtil.getResources().getColor(R.color.colorDefaultThemeGreen));
            // Only a non-empty cached reading is restored; otherwise the current text stays.
            if (!StringUtils.isEmpty(strTemperatureHumidity)) {
                valueView.setText(strTemperatureHumidity);
            }
        } else {
            container.setBackgroundResource(R.drawable.item_temperature_humidity_disable_bg);
            valueView.setTextColor(ResourceUtil.getResources().getColor(R.color.device_add_type_description_color));
            valueView.setText(ResourceUtil.getString(R.string.settings_pir_sensitivity_filter_off));
        }
    }

    private String strTemperatureHumidity;

    private int degrees = 0;

    public void setTemperatureHumidity(String strTemperatureHumidity) {
        // Checks the Switch widget itself rather than switchOn; while it is off the new text is
        // not cached, so a later setSwitch(true) shows the previous reading.
        if (!isSwitchChecked()) {
            valueView.setText(ResourceUtil.getString(R.string.settings_pir_sensitivity_filter_off));
            return;
        }
        this.strTemperatureHumidity = strTemperatureHumidity;
        if (StringUtils.isEmpty(this.strTemperatureHumidity)) {
            // Empty input falls back to a default of 10: "10%" for humidity, "10°C" for Celsius,
            // or 10 °C converted to Fahrenheit, truncated to an int and put into the Fahrenheit
            // format string.
            this.strTemperatureHumidity = !isTemperature ? DEFAULT_HUMIDITY_TEXT
                    : isCentigrade ? DEFAULT_TEMPERATURE_TEXT
                    : String.format(ResourceUtil.getString(R.string.txt_fahrenheit_degree),
                            (int) TemperatureConverter.celsiusToFahrenheit(10));
        }
        valueView.setText(this.strTemperatureHumidity);
    }

    public void setTemperatureHumidity(int degrees) {
        this.degrees = degrees;
        // Example: 45 in humidity mode gives "45%"; in temperature mode the value goes into the
        // Celsius or Fahrenheit format string unchanged, so degrees must already be in the current
        // unit.
        String temperatureText = degrees + "%";
        if (isTemperature) {
            temperatureText = String.format(ResourceUtil.getString(R.string.txt_centigrade), degrees);
            if (!isCentigrade) {
                temperatureText = String.format(ResourceUtil.getString(R.string.txt_fahrenheit_degree), degrees);
            }
        }
        // Unlike the String overload, this caches the text even while off, and it chooses by
        // switchOn rather than by the Switch state.
        this.strTemperatureHumidity = temperatureText;
        if (switchOn) {
            valueView.setText(temperatureText);
        } else {
            valueView.setText(ResourceUtil.getString(R.string.settings_pir_sensitivity_filter_off));
        }
    }

    public void setCentigrade(boolean centigrade) {
        if (isCentigrade != centigrade) {
            isCentigrade = centigrade;
            // Only temperature mode converts, truncating the result to an int; a humidity value is
            // kept and just redrawn.
            if (isTemperature) {
                if (centigrade) {
                    degrees = (int) TemperatureConverter.fahrenheitToCelsius(degrees);
                } else {
                    degrees = (int) TemperatureConverter.celsiusToFahrenheit(degrees);
                }
            }
            setTemperatureHumidity(degrees);
        }
    }

    public TextView getContent() {
        return contentView;
    }

    public int getDegrees() {
        return degrees;
    }

    public String getStrTemperatureHumidity() {
        return strTemperatureHumidity;
    }

    /**
     * Changes only the Switch; switchOn, the background and the value text keep their state until
     * setSwitch is called.
     */
    public void setChecked(boolean isChecked) {
        settingsSwitch.setChecked(isChecked);
    }

    public void setOnCheckedChangeListener(@Nullable CompoundButton.OnCheckedChangeListener listener) {
        settingsSwitch.setOnCheckedChangeListener(listener);
    }

    /**
     * Click listeners go to the Switch, not the whole row; setRelativeLayoutClickListener covers
     * the row container.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        settingsSwitch.setOnClickListener(listener);
    }

    public void setRelativeLayoutClickListener(@Nullable OnClickListener listener) {
        container.setOnClickListener(listener);
    }

    public boolean isSwitchChecked() {
        return settingsSwitch.isChecked();
    }
}
