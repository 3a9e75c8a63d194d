/*
 * Shows and edits the low and high temperature and humidity alarm thresholds of one camera device.
 * onCreate reads the device from the intent and loads cached settings beans from preferences. It
 * then finds or creates the camera, asks the device for its current settings and wires the four
 * rows. Device replies replace the beans, are written back to preferences and are redrawn on the
 * UI thread. Tapping a row opens a bottom wheel picker whose options are bounded by the bean
 * limits and the opposite threshold. Confirming writes the value to the row and bean and sends the
 * bean to the camera, with temperatures kept in Celsius and converted only for display.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.appbase.custom.base.TemperatureHumiditySettingBean;
import com.zaldefen.view.BottomDialog;
import com.zaldefen.view.BottomListDialog;
import com.zaldefen.view.TemperatureHumidityView;
import com.brirolin.base.toolkit.NetworkUtils;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraCommandHelper;
import com.tg.app.helper.NotificationPermissionHelper;
import com.tg.app.view.wheelview.WheelView;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;
import java.util.List;

import temperature.TemperatureConverter;

/**
 * Also serves as the camera listener. Device replies reach receiveIOCtrlData while it is
 * registered, which happens in initCamera and onResume and is undone in onPause.
 */
public class TemperatureHumiditySettingsActivity extends DeviceSettingsBaseActivity
        implements View.OnClickListener, NotificationPermissionHelper.PermissionResultCallback, OnICameraListener {

    /**
     * Values of the "from" intent extra. Only FROM_SETTINGS makes getIntentData read
     * deviceSettingsInfo. Any other value, including the FROM_DEVICE_LIST default when the extra
     * is absent, leaves it null.
     */
    public static final int FROM_SETTINGS = 0;
    /**
     * These identify which of the four rows a picker serves. showWheelPicker captures one in the
     * confirm listener, and both option builders and onPickerConfirmClick branch on it.
     */
    private static final int LOW_TEMPERATURE_TYPE = 0;
    private static final int HIGH_TEMPERATURE_TYPE = 1;
    private static final int LOW_HUMIDITY_TYPE = 2;
    private static final int HIGH_HUMIDITY_TYPE = 3;
    public static final int FROM_DEVICE_LIST = 1;
    private TemperatureHumidityView lowTemperatureView, highTemperatureView,
            lowHumidityView, highHumidityView;
    /**
     * First set from the locale by detectCentigrade, then by the radio group. Only display and
     * picker text depend on it, because the beans keep temperatures in Celsius.
     */
    private boolean isCentigrade = true;
    /**
     * Set once the radio group fires, after which onResume stops re-detecting the unit from the
     * locale.
     */
    private boolean unitPicked = false;
    private DeviceSettingsInfo deviceSettingsInfo;
    /**
     * These hold thresholds, enable flags and allowed limits. They are filled from preferences,
     * replaced whole by each device reply, and sent back to the camera on edits.
     */
    private TemperatureHumiditySettingBean temperatureSettingBean, humiditySettingBean;
    private DeviceItem deviceItem;
    /**
     * Kept so the picker can be dismissed later and so showPickerDialog can refuse to open a
     * second one over it.
     */
    private BottomDialog dialog;
    /**
     * Text of the wheel entry last recorded. Null means no choice, in which case confirming only
     * dismisses the picker.
     */
    private String selectedItem = null;
    private Camera camera;

    /**
     * Must run before initCamera and initView, which read the fields set here. Entry from the
     * device list leaves deviceSettingsInfo null, so initView later hides both sections and
     * requestDeviceSettings sends nothing.
     */
    private void getIntentData() {
        int from = getIntent().getIntExtra("from", FROM_DEVICE_LIST);
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        if (from == FROM_SETTINGS) {
            deviceSettingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
            if (null == deviceSettingsInfo) {
                deviceSettingsInfo = new DeviceSettingsInfo();
            }
        }
        // Cache keys join uuid, a section suffix, the bean class's simple name and a field suffix.
        // For uuid "abc" the temperature low limit lives under
        // "abcTempTemperatureHumiditySettingBean_lo_limit".
        if (deviceItem != null) {
            loadTemperatureSettings(deviceItem.uuid + "Temp");
            loadHumiditySettings(deviceItem.uuid + "Humidity");
        }
    }

    /**
     * Converts a picked value back to the Celsius form kept in the bean and cache. The result is
     * rounded to the nearest degree. With the standard formula, 75°F gives 23.88, which is stored
     * as 24 and shows again as 75°F.
     */
    private int toStoredTemperature(int displayedTemperature) {
        if (isCentigrade) {
            return displayedTemperature;
        }

        return (int) Math.round(TemperatureConverter.fahrenheitToCelsius(displayedTemperature));
    }

    /**
     * The picker opens only while the row's switch is on, and the wheel is pre-positioned at the
     * row's current degrees in the display unit.
     */
    private void onLowTemperatureLayoutClick(View v) {
        if (lowTemperatureView.isSwitchChecked()) {
            List<String> list = buildTemperatureOptions(LOW_TEMPERATURE_TYPE);
            showWheelPicker(ResourceUtil.getString(R.string.txt_low_temper_tip), list, lowTemperatureView.getDegrees(), LOW_TEMPERATURE_TYPE);
        }
    }

    /**
     * Only the in-memory enable flag changes here. Nothing reaches the camera until a row click or
     * picker confirm sends the whole bean. Turning the switch on redisplays the row's value string
     * from getStrTemperatureHumidity, and turning it off shows the off text.
     */
    private void onHighTemperatureSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        TgLogger.debugLegacy("onCheckedChanged0");
        highTemperatureView.setSwitch(isChecked);
        if (isChecked) {
            highTemperatureView.setTemperatureHumidity(highTemperatureView.getStrTemperatureHumidity());
        } else {
            highTemperatureView.setTemperatureHumidity(ResourceUtil.getString(R.string.settings_pir_sensitivity_filter_off));
        }
        if (null != temperatureSettingBean) {
            temperatureSettingBean.hi_en = isChecked ? 1 : 0;
        }
        TgLogger.debugLegacy("onCheckedChanged1");
    }

    /**
     * Mirrors loadHumiditySettings key for key. Changing a suffix in only one of them makes the
     * cached value unreachable.
     */
    private void saveHumiditySettings(String uuid) {
        if (null != humiditySettingBean) {
            PreferenceUtils.putIntAsync(AppContextHolder.getAppContext(), uuid + TemperatureHumiditySettingBean.class.getSimpleName() + "_sensor_id", humiditySettingBean.sensor_id);
            PreferenceUtils.putIntAsync(AppContextHolder.getAppContext(), uuid + TemperatureHumiditySettingBean.class.getSimpleName() + "_lo_limit", humiditySettingBean.lo_limit);
            PreferenceUtils.putIntAsync(AppContextHolder.getAppContext(), uuid + TemperatureHumiditySettingBean.class.getSimpleName() + "_hi_limit", humiditySettingBean.hi_limit);
            PreferenceUtils.putIntAsync(AppContextHolder.getAppContext(), uuid + TemperatureHumiditySettingBean.class.getSimpleName() + "_lo_en", humiditySettingBean.lo_en);
            PreferenceUtils.putIntAsync(AppContextHolder.getAppContext(), uuid + TemperatureHumiditySettingBean.class.getSimpleName() + "_hi_en", humiditySettingBean.hi_en);
            PreferenceUtils.putIntAsync(AppContextHolder.getAppContext(), uuid + TemperatureHumiditySettingBean.class.getSimpleName() + "_lo_threshold", humiditySettingBean.lo_threshold);
            PreferenceUtils.putIntAsync(AppContextHolder.getAppContext(), uuid + TemperatureHumiditySettingBean.class.getSimpleName() + "_hi_threshold", humiditySettingBean.hi_threshold);
        }
    }

    /**
     * Discards the pending choice and leaves the rows and beans untouched.
     */
    private void onPickerCancelClick(View v) {
        selectedItem = null;
        dismissPicker();
    }

    /**
     * Same pattern as the temperature switches, acting on the humidity bean's lo_en flag.
     */
    private void onLowHumiditySwitchChanged(CompoundButton buttonView, boolean isChecked) {
        lowHumidityView.setSwitch(isChecked);
        if (isChecked) {
            lowHumidityView.setTemperatureHumidity(lowHumidityView.getStrTemperatureHumidity());
        } else {
            lowHumidityView.setTemperatureHumidity(ResourceUtil.getString(R.string.settings_pir_sensitivity_filter_off));
        }
        if (null != humiditySettingBean) {
            humiditySettingBean.lo_en = isChecked ? 1 : 0;
        }
    }

    /**
     * Converts the stored Celsius thresholds to the display unit. It runs through
     * scheduleTemperatureUpdate after a cache load or device reply, and directly after a unit
     * change. Limits are not drawn; they only bound picker options.
     */
    private void applyTemperatureSettings() {
        if (null != temperatureSettingBean) {
            lowTemperatureView.setTemperatureHumidity(toDisplayTemperature(temperatureSettingBean.lo_threshold));
            lowTemperatureView.setChecked(temperatureSettingBean.lo_en == 1);
            highTemperatureView.setTemperatureHumidity(toDisplayTemperature(temperatureSettingBean.hi_threshold));
            highTemperatureView.setChecked(temperatureSettingBean.hi_en == 1);
        }
    }

    /**
     * Always builds a fresh bean, so humiditySettingBean is non-null afterwards even when nothing
     * is cached. Absent keys yield whatever PreferenceUtils.getInt returns by default.
     */
    private void loadHumiditySettings(String uuid) {
        humiditySettingBean = new TemperatureHumiditySettingBean();
        humiditySettingBean.sensor_id = PreferenceUtils.getInt(AppContextHolder.getAppContext(), uuid + TemperatureHumiditySettingBean.class.getSimpleName() + "_sensor_id");
        humiditySettingBean.lo_limit = PreferenceUtils.getInt(AppContextHolder.getAppContext(), uuid + TemperatureHumiditySettingBean.class.getSimpleName() + "_lo_limit");
        humiditySettingBean.hi_limit = PreferenceUtils.getInt(AppContextHolder.getAppContext(), uuid + TemperatureHumiditySettingBean.class.getSimpleName() + "_hi_limit");
        humiditySettingBean.lo_en = PreferenceUtils.getInt(AppContextHolder.getAppContext(), uuid + TemperatureHumiditySettingBean.class.getSimpleName() + "_lo_en");
        humiditySettingBean.hi_en = PreferenceUtils.getInt(AppContextHolder.getAppContext(), uuid + TemperatureHumiditySettingBean.class.getSimpleName() + "_hi_en");
        humiditySettingBean.lo_threshold = PreferenceUtils.getInt(AppContextHolder.getAppContext(), uuid + TemperatureHumiditySettingBean.class.getSimpleName() + "_lo_threshold");
        humiditySettingBean.hi_threshold = PreferenceUtils.getInt(AppContextHolder.getAppContext(), uuid + TemperatureHumiditySettingBean.class.getSimpleName() + "_hi_threshold");
    }

    /**
     * Sends the whole temperature bean, both thresholds and both enable flags, not only the high
     * side.
     */
    private void onHighTemperatureClick(View v) {
        TgLogger.debugLegacy("setOnClickListener");
        CameraCommandHelper.sendTemperatureHumidityAlarm(camera, temperatureSettingBean);
    }

    /**
     * Looks up the camera by the "camera_ext_uuid" extra and falls back to creating one from
     * deviceItem, so getIntentData must have run. Settings are requested at once, and the replies
     * arrive in receiveIOCtrlData.
     */
    private void initCamera() {
        String cameraUuid = getIntent().getStringExtra("camera_ext_uuid");
        camera = CameraHub.getInstance().findCamera(cameraUuid);
        if (camera == null) {
            camera = CameraHub.getInstance().createCamera(DeviceItem.createBasicDevice(deviceItem));
        }
        camera.registerICameraListener(this);
        TgLogger.debugLegacy("state = " + camera.isConnected());
        requestDeviceSettings();
    }

    private void onLowHumidityLayoutClick(View v) {
        if (lowHumidityView.isSwitchChecked()) {
            List<String> humidity = buildHumidityOptions(LOW_HUMIDITY_TYPE);
            showWheelPicker(ResourceUtil.getString(R.string.txt_humidity_notify), humidity, lowHumidityView.getDegrees(), LOW_HUMIDITY_TYPE);
        }
    }

    /**
     * Compares against the last recorded entry, ignoring case, not against the entry the wheel
     * opened on. A different item is recorded and enables submit, while an item equal to the
     * recorded one disables submit.
     */
    private void onPickerItemSelected(TextView submit, int index, String item) {
        TgLogger.debugLegacy("index = " + index + ", item = " + item);
        if (!item.equalsIgnoreCase(selectedItem)) {
            selectedItem = item;
            submit.setEnabled(true);
        } else {
            submit.setEnabled(false);
        }
    }

    private void onHighHumidityLayoutClick(View v) {
        if (highHumidityView.isSwitchChecked()) {
            List<String> humidity = buildHumidityOptions(HIGH_HUMIDITY_TYPE);
            showWheelPicker(ResourceUtil.getString(R.string.txt_high_humidity_tip), humidity, highHumidityView.getDegrees(), HIGH_HUMIDITY_TYPE);
        }
    }

    private void onLowTemperatureSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        lowTemperatureView.setSwitch(isChecked);
        if (isChecked) {
            lowTemperatureView.setTemperatureHumidity(lowTemperatureView.getStrTemperatureHumidity());
        } else {
            lowTemperatureView.setTemperatureHumidity(ResourceUtil.getString(R.string.settings_pir_sensitivity_filter_off));
        }
        if (null != temperatureSettingBean) {
            temperatureSettingBean.lo_en = isChecked ? 1 : 0;
        }
    }

    /**
     * Humidity values are shown as stored, with no unit conversion.
     */
    private void applyHumiditySettings() {
        if (null != humiditySettingBean) {
            lowHumidityView.setTemperatureHumidity(humiditySettingBean.lo_threshold);
            lowHumidityView.setChecked(humiditySettingBean.lo_en == 1);
            highHumidityView.setTemperatureHumidity(humiditySettingBean.hi_threshold);
            highHumidityView.setChecked(humiditySettingBean.hi_en == 1);
        }
    }

    /**
     * Thresholds and limits read here are Celsius, the form toStoredTemperature produces. The
     * "Temp" key suffix keeps them apart from the humidity copy of the same bean class.
     */
    private void loadTemperatureSettings(String uuid) {
        temperatureSettingBean = new TemperatureHumiditySettingBean();
        temperatureSettingBean.sensor_id = PreferenceUtils.getInt(AppContextHolder.getAppContext(), uuid + TemperatureHumiditySettingBean.class.getSimpleName() + "_sensor_id");
        temperatureSettingBean.lo_limit = PreferenceUtils.getInt(AppContextHolder.getAppContext(), uuid + TemperatureHumiditySettingBean.class.getSimpleName() + "_lo_limit");
        temperatureSettingBean.hi_limit = PreferenceUtils.getInt(AppContextHolder.getAppContext(), uuid + TemperatureHumiditySettingBean.class.getSimpleName() + "_hi_limit");
        temperatureSettingBean.lo_en = PreferenceUtils.getInt(AppContextHolder.getAppContext(), uuid + TemperatureHumiditySettingBean.class.getSimpleName() + "_lo_en");
        temperatureSettingBean.hi_en = PreferenceUtils.getInt(AppContextHolder.getAppContext(), uuid + TemperatureHumiditySettingBean.class.getSimpleName() + "_hi_en");
        temperatureSettingBean.lo_threshold = PreferenceUtils.getInt(AppContextHolder.getAppContext(), uuid + TemperatureHumiditySettingBean.class.getSimpleName() + "_lo_threshold");
        temperatureSettingBean.hi_threshold = PreferenceUtils.getInt(AppContextHolder.getAppContext(), uuid + TemperatureHumiditySettingBean.class.getSimpleName() + "_hi_threshold");
    }

    /**
     * Cuts the unit suffix off the chosen entry and parses what precedes it, so that text must be
     * a bare integer. For temperature the row gets the displayed number and the bean gets the
     * Celsius value, so picking 68°F stores 20. If the entry lacks the expected suffix, nothing is
     * set or sent. The picker is dismissed in every case.
     */
    private void onPickerConfirmClick(int type, View v) {
        if (type == LOW_TEMPERATURE_TYPE || type == HIGH_TEMPERATURE_TYPE) {
            if (!StringUtils.isEmpty(selectedItem)) {
                // The suffix follows the current unit, so it must match the unit that was in force
                // when buildTemperatureOptions produced the entry.
                String temperatureUnit = isCentigrade ? "°C" : "°F";
                int posTemperatureUnit = selectedItem.indexOf(temperatureUnit);
                if (posTemperatureUnit != -1) {
                    String val = selectedItem.substring(0, posTemperatureUnit);
                    TgLogger.debugLegacy("val = " + val);
                    if (type == LOW_TEMPERATURE_TYPE) {
                        lowTemperatureView.setTemperatureHumidity(Integer.parseInt(val));
                    } else {
                        highTemperatureView.setTemperatureHumidity(Integer.parseInt(val));
                    }
                    if (null != temperatureSettingBean) {
                        if (type == LOW_TEMPERATURE_TYPE) {
                            temperatureSettingBean.lo_threshold = toStoredTemperature(Integer.parseInt(val)) ;
                        } else {
                            temperatureSettingBean.hi_threshold = toStoredTemperature(Integer.parseInt(val));
                        }
                    }
                    CameraCommandHelper.sendTemperatureHumidityAlarm(camera, temperatureSettingBean);
                }
            }
        } else if (type == LOW_HUMIDITY_TYPE || type == HIGH_HUMIDITY_TYPE) {
            if (!StringUtils.isEmpty(selectedItem)) {
                int posHumidityUnit = selectedItem.indexOf("%");
                if (posHumidityUnit != -1) {
                    String val = selectedItem.substring(0, posHumidityUnit);
                    TgLogger.debugLegacy("val = " + val);
                    if (type == LOW_HUMIDITY_TYPE) {
                        lowHumidityView.setTemperatureHumidity(Integer.parseInt(val));
                    } else {
                        highHumidityView.setTemperatureHumidity(Integer.parseInt(val));
                    }
                    if(LOW_HUMIDITY_TYPE == type){
                        humiditySettingBean.lo_threshold = Integer.parseInt(val);
                    }else{
                        humiditySettingBean.hi_threshold = Integer.parseInt(val);
                    }
                    // Humidity edits go out through the setting command, while temperature edits
                    // use the alarm command.
                    CameraCommandHelper.sendTemperatureHumiditySetting(camera, humiditySettingBean);
                }
            }
        }
        dismissPicker();
    }

    /**
     * When a picker is already showing, the new content view is dropped and the open picker stays.
     */
    private void showPickerDialog(View contentView) {
        if (null != dialog && dialog.isShowing()) {
            return;
        }
        dialog = new BottomListDialog(this, contentView);
        dialog.setCancelable(true);
        dialog.setDraggable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The reference survives dismissal, which is why showPickerDialog checks isShowing rather than
     * null.
     */
    private void dismissPicker() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    private void onHighHumiditySwitchChanged(CompoundButton buttonView, boolean isChecked) {
        highHumidityView.setSwitch(isChecked);
        if (isChecked) {
            highHumidityView.setTemperatureHumidity(highHumidityView.getStrTemperatureHumidity());
        } else {
            highHumidityView.setTemperatureHumidity(ResourceUtil.getString(R.string.settings_pir_sensitivity_filter_off));
        }
        if (null != humiditySettingBean) {
            humiditySettingBean.hi_en = isChecked ? 1 : 0;
        }
    }

    /**
     * The far button selects Fahrenheit and the near button Celsius. The flag is set before
     * setCentigrade pushes it to all four rows. Temperature thresholds already shown are then
     * redrawn in the new unit.
     */
    private void onTemperatureUnitChanged(RadioGroup group, int checkedId) {
        RadioButton btnFar = group.findViewById(R.id.rb_lenses_far);
        RadioButton btnNear = group.findViewById(R.id.rb_lenses_near);
        if (checkedId == R.id.rb_lenses_far) {
            isCentigrade = false;
            btnFar.setBackgroundResource(R.drawable.btn_radio_far_near_checked_bg);
            btnFar.setTextColor(getResources().getColor(R.color.far_near_btn_selected));
            btnNear.setBackgroundResource(0);
            btnNear.setTextColor(getResources().getColor(R.color.device_add_type_description_color));
        } else {
            btnNear.setBackgroundResource(R.drawable.btn_radio_far_near_checked_bg);
            btnNear.setTextColor(getResources().getColor(R.color.far_near_btn_selected));
            isCentigrade = true;
            btnFar.setBackgroundResource(0);
            btnFar.setTextColor(getResources().getColor(R.color.device_add_type_description_color));
        }
        unitPicked = true;
        setCentigrade(isCentigrade);
        applyTemperatureSettings();
    }

    private void setCentigrade(boolean isCentigrade) {
        lowTemperatureView.setCentigrade(isCentigrade);
        highTemperatureView.setCentigrade(isCentigrade);
        lowHumidityView.setCentigrade(isCentigrade);
        highHumidityView.setCentigrade(isCentigrade);
    }

    /**
     * Fahrenheit applies only to the listed country codes, and every other country gets Celsius.
     * On resume this runs again only while no unit has been picked with the radio group.
     */
    private void detectCentigrade() {
        // The country check ignores case, so "us" also selects Fahrenheit.
        String country = LocaleUtil.getCountry(this);
        TgLogger.debugLegacy("getCentigrade language = country = " + country);
        isCentigrade = !(country.equalsIgnoreCase("BS") ||
                country.equalsIgnoreCase("BZ") || country.equalsIgnoreCase("KY") ||
                country.equalsIgnoreCase("US") || country.equalsIgnoreCase("PW"));
    }

    /**
     * The layout is chosen by option count, with dedicated layouts for one and two entries and the
     * general one otherwise. The wheel starts at the first entry whose leading number equals the
     * current value, so val 1 does not match "10%". When nothing matches, including an empty list,
     * the wheel gets no items and no selection listener.
     */
    private void showWheelPicker(String title, List<String> result, int val, final int type) {
        int layoutId = R.layout.dialog_temperature_humidity_position;
        if (result.size() == 1) {
            layoutId = R.layout.dialog_temperature_humidity_position_1;
        } else if (result.size() == 2) {
            layoutId = R.layout.dialog_temperature_humidity_position_2;
        }
        View contentView = LayoutInflater.from(this).inflate(layoutId, null);
        WheelView wheelViewAlarmFrequency = contentView.findViewById(R.id.dialog_guard);
        TextView tvTitle = contentView.findViewById(R.id.tv_temperaturehumidity_title);
        tvTitle.setText(title);
        TextView submit = contentView.findViewById(R.id.dialog_week_time_submit);
        // Reset so a choice left from an earlier picker cannot carry over. The matched entry then
        // becomes the baseline that onPickerItemSelected compares against.
        selectedItem = null;
        int index;
        for (index = 0; index < result.size(); index++) {
            if (!StringUtils.isEmpty(result.get(index)) && startsWithValue(result.get(index), val)) {
                selectedItem = result.get(index);
                break;
            }
        }
        // index equals the size only when no entry matched. The confirm listener is still attached
        // below, but with selectedItem null it just dismisses.
        if (index < result.size()) {
            wheelViewAlarmFrequency.setItems(result, index);
            wheelViewAlarmFrequency.setOnItemSelectedListener((position, item) -> onPickerItemSelected(submit, position, item));
        }
        contentView.findViewById(R.id.dialog_week_time_cancle).setOnClickListener(this::onPickerCancelClick);
        submit.setOnClickListener(v -> onPickerConfirmClick(type, v));
        showPickerDialog(contentView);
    }

    /**
     * Matches when the item begins with val's decimal text and the next character, if any, is not
     * a digit. For val 2, "2°C" and "2" match but "25°C" does not. For -5, "-5°C" matches but
     * "-50°C" does not.
     */
    private static boolean startsWithValue(String item, int val) {
        String digits = Integer.toString(val);
        return item.startsWith(digits)
                && (item.length() == digits.length() || !Character.isDigit(item.charAt(digits.length())));
    }

    /**
     * Low options run from the lower limit to one below the current high threshold. High options
     * run from one above the current low threshold to the upper limit, so picking keeps low below
     * high. With limits 0 and 40 °C, low at 10 and high at 30, the low list is 0 to 29 and the
     * high list is 11 to 40. The list is empty when the bean is null or the range is empty.
     */
    private List<String> buildTemperatureOptions(int type) {
        List<String> result = new ArrayList<>();
        if (null != temperatureSettingBean) {
            // The unit string is used as a format pattern with one integer argument. Its output
            // must contain the suffix onPickerConfirmClick searches for.
            String temperatureUnit = isCentigrade ? ResourceUtil.getString(com.module.commonui.R.string.txt_centigrade)
                    : ResourceUtil.getString(com.module.commonui.R.string.txt_fahrenheit_degree);
            // Limits are converted to the display unit so they share a scale with the rows'
            // current degrees used as the other bound.
            int lowLimit = toDisplayTemperature(temperatureSettingBean.lo_limit);
            int highLimit = toDisplayTemperature(temperatureSettingBean.hi_limit);
            if (type == LOW_TEMPERATURE_TYPE) {
                int highVal = highTemperatureView.getDegrees();

                for (int temperature = lowLimit; temperature < highVal; temperature++) {
                    result.add(String.format(temperatureUnit, temperature));
                }

            } else if (HIGH_TEMPERATURE_TYPE == type) {
                int lowVal = lowTemperatureView.getDegrees();

                for (int i = lowVal + 1; i <= highLimit; i++) {
                    result.add(String.format(temperatureUnit, i));
                }

            }
        }

        return result;
    }

    /**
     * Same bounds as buildTemperatureOptions, without unit conversion. With limits 20 and 90 and
     * the high threshold at 60, the low list runs "20%" to "59%".
     */
    private List<String> buildHumidityOptions(int type) {
        List<String> result = new ArrayList<>();
        if (null != humiditySettingBean) {
            int lowLimit = humiditySettingBean.lo_limit;
            int highLimit = humiditySettingBean.hi_limit;
            if (LOW_HUMIDITY_TYPE == type) {
                int highVal = highHumidityView.getDegrees();
                for (int i = lowLimit; i < highVal; i++) {
                    result.add(i + "%");
                }
            } else if (HIGH_HUMIDITY_TYPE == type) {
                int lowVal = lowHumidityView.getDegrees();

                for (int i = lowVal + 1; i <= highLimit; i++) {
                    result.add(i + "%");
                }

            }
        }
        return result;
    }

    /**
     * Keys match loadTemperatureSettings. receiveIOCtrlData calls this with the same uuid plus
     * "Temp" prefix.
     */
    private void saveTemperatureSettings(String uuid) {
        if (null != temperatureSettingBean) {
            PreferenceUtils.putIntAsync(AppContextHolder.getAppContext(), uuid + TemperatureHumiditySettingBean.class.getSimpleName() + "_sensor_id", temperatureSettingBean.sensor_id);
            PreferenceUtils.putIntAsync(AppContextHolder.getAppContext(), uuid + TemperatureHumiditySettingBean.class.getSimpleName() + "_lo_limit", temperatureSettingBean.lo_limit);
            PreferenceUtils.putIntAsync(AppContextHolder.getAppContext(), uuid + TemperatureHumiditySettingBean.class.getSimpleName() + "_hi_limit", temperatureSettingBean.hi_limit);
            PreferenceUtils.putIntAsync(AppContextHolder.getAppContext(), uuid + TemperatureHumiditySettingBean.class.getSimpleName() + "_lo_en", temperatureSettingBean.lo_en);
            PreferenceUtils.putIntAsync(AppContextHolder.getAppContext(), uuid + TemperatureHumiditySettingBean.class.getSimpleName() + "_hi_en", temperatureSettingBean.hi_en);
            PreferenceUtils.putIntAsync(AppContextHolder.getAppContext(), uuid + TemperatureHumiditySettingBean.class.getSimpleName() + "_lo_threshold", temperatureSettingBean.lo_threshold);
            PreferenceUtils.putIntAsync(AppContextHolder.getAppContext(), uuid + TemperatureHumiditySettingBean.class.getSimpleName() + "_hi_threshold", temperatureSettingBean.hi_threshold);
        }
    }

    /**
     * The cast truncates toward zero instead of rounding, unlike toStoredTemperature. With the
     * standard formula, 22°C is 71.6 and shows as 71, and -21°C is -5.8 and shows as -5.
     */
    private int toDisplayTemperature(int storedTemperature) {
        if (isCentigrade) {
            return storedTemperature;
        }

        return (int) TemperatureConverter.celsiusToFahrenheit(storedTemperature);
    }

    private void onHighTemperatureLayoutClick(View v) {
        if (highTemperatureView.isSwitchChecked()) {
            List<String> temperature = buildTemperatureOptions(HIGH_TEMPERATURE_TYPE);
            showWheelPicker(ResourceUtil.getString(R.string.txt_temperature_notify), temperature, highTemperatureView.getDegrees(), HIGH_TEMPERATURE_TYPE);
        }
    }


    @Override
    protected void initView() {
        // The unit is detected before setCentigrade pushes it to the rows, so the first thresholds
        // drawn already use it.
        detectCentigrade();
        TgLogger.debugLegacy("mIsCentigrade = " + isCentigrade);

        lowTemperatureView = findViewById(R.id.low_temperature);
        highTemperatureView = findViewById(R.id.high_temperature);
        lowHumidityView = findViewById(R.id.low_humidity);
        highHumidityView = findViewById(R.id.high_humidity);

        ((RadioGroup) findViewById(R.id.rg_camera_lenses)).setOnCheckedChangeListener(this::onTemperatureUnitChanged);
        setCentigrade(isCentigrade);
        // Each row gets three handlers: the layout click opens the picker, the switch updates the
        // enable flag, and the click listener sends the current bean.
        lowTemperatureView.setRelativeLayoutClickListener(this::onLowTemperatureLayoutClick);
        lowTemperatureView.setOnCheckedChangeListener(this::onLowTemperatureSwitchChanged);
        lowTemperatureView.setOnClickListener(this::onLowTemperatureClick);

        highTemperatureView.setRelativeLayoutClickListener(this::onHighTemperatureLayoutClick);
        highTemperatureView.setOnCheckedChangeListener(this::onHighTemperatureSwitchChanged);
        highTemperatureView.setOnClickListener(this::onHighTemperatureClick);


        lowHumidityView.setRelativeLayoutClickListener(this::onLowHumidityLayoutClick);
        lowHumidityView.setOnCheckedChangeListener(this::onLowHumiditySwitchChanged);
        lowHumidityView.setOnClickListener(this::onLowHumidityClick);


        highHumidityView.setRelativeLayoutClickListener(this::onHighHumidityLayoutClick);
        highHumidityView.setOnCheckedChangeListener(this::onHighHumiditySwitchChanged);
        highHumidityView.setOnClickListener(this::onHighHumidityClick);

        // A null deviceSettingsInfo, as on entry from the device list, hides both sections.
        if (null == deviceSettingsInfo || !deviceSettingsInfo.supportTemper) {
            findViewById(R.id.settings_temperature).setVisibility(View.GONE);
        }

        if (null == deviceSettingsInfo || !deviceSettingsInfo.supportHumidity) {
            findViewById(R.id.settings_humidity).setVisibility(View.GONE);
        }

        // Shows cached values right away. Device replies later overwrite them through the same
        // scheduling path.
        if (null != temperatureSettingBean) {
            scheduleTemperatureUpdate();
        }

        if (null != humiditySettingBean) {
            scheduleHumidityUpdate();
        }
    }


    @Override
    public void onClick(View v) {
        // Without network, undo the switch toggle and warn the user.
        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getApplication())) {
            if (v instanceof Switch) {
                ((Switch) v).setChecked(!((Switch) v).isChecked());
            }
            showToast(R.string.txt_network_anomaly);
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires requestWindowFeature before content is added, so it precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temperature_humidity_settings);
        // Order matters here: intent data feeds the camera lookup and settings request, and
        // initView reads the beans and deviceSettingsInfo set by these calls.
        getIntentData();
        initCamera();
        initView();
        initBackButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void resetState() {

    }

    /**
     * Called through NotificationPermissionHelper's callback on grant, and hides the advanced
     * section and the message body row.
     */
    @Override
    public void onGranted() {
        findViewById(R.id.settings_advanced).setVisibility(View.GONE);
        findViewById(R.id.rl_all_message_body).setVisibility(View.GONE);
    }

    @Override
    public void onDenied() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with registration in onResume. Replies sent while unregistered are not handled by
        // this listener, and onResume registers again without requesting settings anew.
        if (null != camera) {
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != camera) {
            camera.registerICameraListener(this);
        }
        // Without a picked unit the locale is checked again, since it may differ after returning
        // to the screen.
        if (!unitPicked) {
            detectCentigrade();
        }
    }

    @Override
    public void receiveIOCtrlData(int avIOCtrlMsgType, byte[] data) {
        // 1127: temperature setting response, 1131: humidity setting response, 1: command result
        if (avIOCtrlMsgType == 1127) {
            // The reply replaces the bean whole, then is cached and redrawn. The redraw goes
            // through scheduleTemperatureUpdate so the view changes run on the UI thread.
            temperatureSettingBean = CameraCommandHelper.parseTemperatureHumidityMilli(data);
            TgLogger.debugLegacy("TCI_CMD_GET_TEMPERATURE_SETTING_RESP defenceBean " + JSON.toJSONString(temperatureSettingBean));
            if (null != this.deviceItem) {
                saveTemperatureSettings(deviceItem.uuid + "Temp");
            }
            scheduleTemperatureUpdate();
        } else if (avIOCtrlMsgType == 1131) {
            humiditySettingBean = CameraCommandHelper.parseTemperatureHumidityTenths(data);
            TgLogger.debugLegacy("TCI_CMD_GET_HUMIDITY_SETTING_RESP defenceBean " + JSON.toJSONString(humiditySettingBean));
            if (null != this.deviceItem) {
                saveHumiditySettings(deviceItem.uuid + "Humidity");
            }
            scheduleHumidityUpdate();
        } else if (avIOCtrlMsgType == 1) {
            // The payload holds two little-endian ints: the command id at byte 0 and its result at
            // byte 4, where 0 means success. A toast appears only for the two command ids tested
            // below.
            int command = ByteUtils.bytesToIntLEAt(data, 0);
            int result = ByteUtils.bytesToIntLEAt(data, 4);
            TgLogger.debugLegacy("command :" + command + " result:" + result);
            if (command == 1124 || command == 1128) {
                ToastUtils.showToastResOnUi(result == 0
                        ? R.string.camera_send_completed
                        : R.string.camera_send_failed);
            }
        }
    }

    @Override
    public void receiveUpdateConnectStates(int connectionState) {

    }

    /**
     * Asks only for the sections the device supports. With deviceSettingsInfo null nothing is
     * requested, and the rows keep their cached values.
     */
    public void requestDeviceSettings() {    //获取报警设置

        if (deviceSettingsInfo != null && deviceSettingsInfo.supportTemper) {
            CameraCommandHelper.requestTemperatureSetting(camera);
        }
        if (deviceSettingsInfo != null && deviceSettingsInfo.supportHumidity) {
            CameraCommandHelper.requestHumiditySetting(camera);
        }
    }

    /**
     * Routes applyTemperatureSettings through ThreadUtils.runOnUiThread, because receiveIOCtrlData
     * calls this as well as initView.
     */
    private void scheduleTemperatureUpdate() {
        ThreadUtils.runOnUiThread(this::applyTemperatureSettings);
    }


    /**
     * Sends the whole temperature bean through the alarm command, like the high row's click
     * handler.
     */
    private void onLowTemperatureClick(View v) {
        CameraCommandHelper.sendTemperatureHumidityAlarm(camera, temperatureSettingBean);
    }


    private void scheduleHumidityUpdate() {
        ThreadUtils.runOnUiThread(this::applyHumiditySettings);
    }

    /**
     * Humidity row clicks send the whole humidity bean through the setting command, the same
     * command the humidity picker confirm uses.
     */
    private void onLowHumidityClick(View v) {
        CameraCommandHelper.sendTemperatureHumiditySetting(camera, humiditySettingBean);
    }

    private void onHighHumidityClick(View v) {
        CameraCommandHelper.sendTemperatureHumiditySetting(camera, humiditySettingBean);
    }


}
