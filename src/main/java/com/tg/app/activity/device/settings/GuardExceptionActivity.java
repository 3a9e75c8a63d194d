/*
 * Shows and edits a device's guard schedule: an on/off switch, an interval in hours, and a start
 * and end hour. Each resume first fetches a message tip, which either shows a guide panel with an
 * optional image, text and buy button, or shows the settings and then loads the guard data into
 * guardData. refreshGuardUi draws the screen from guardData. The switch, the interval wheel and
 * the hour wheels each send a whole schedule through saveGuardSettings, which writes the sent
 * values into guardData only on success and redraws from guardData on failure. Interval and time
 * edits are rejected with a toast when the window from start to end, wrapping past midnight, is
 * shorter than the interval.
 */
package com.tg.app.activity.device.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldefen.view.BottomDialog;
import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemTextView;
import com.zaldefen.view.SettingItemTextViewEx;
import com.brirolin.base.toolkit.DensityUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TimeUtils;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.helper.AiGuardHelper;
import com.tg.app.view.wheelview.WheelView;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.router.ModuleProvider;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.AIGuardDataBean;
import com.tg.data.http.entity.EmptyBean;
import com.tg.data.http.entity.MessageTipDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 异常检测界面
 */
public class GuardExceptionActivity extends DeviceSettingsBaseActivity {

    /**
     * 固定时间0分
     */
    private static final String FIXED_MINUTE = "00";
    private static final String TAG = "GuardExceptionActivity";

    /** 随开关显示隐藏的布局 */
    private LinearLayout contentLayout;

    /** 设置 AI 守护时间布局 */
    private LinearLayout aiTimeLayout;
    /** AI 守护时间间隔 */
    private SettingItemTextViewEx aiTimeItem;
    /** 开关 */
    private SettingItemSwitchView guardSwitch;
    /** 描述 */
    private SettingItemTextView aiDescItem;
    /** 开始时间 */
    private TextView startTime;
    /** 结束时间 */
    private TextView endTime;
    /** 跨天时间 */
    private TextView nextDayTime;

    /**
     * Device read from the ext_device_info extra; every fetch passes it, and its uuid identifies
     * the device when saving.
     */
    private DeviceItem device;

    /** 云存未开通时显示信息布局 **/
    private LinearLayout cloudNoneLayout;
    private ImageView errorImage;
    private TextView cloudDisableText;
    private Button buyButton;

    /** 引导提示信息 **/
    private MessageTipDataBean messageTip;

    /** 选择的小时 **/
    private String hour;
    /**
     * Minute part of the picked time; showTimePicker always resets it to FIXED_MINUTE, so saved
     * times are whole hours.
     */
    private String minute;
    /** 选择开始结束时间弹窗 **/
    private BottomDialog timeDialog;
    /** 选择检测时间弹窗 **/
    private com.tg.app.widget.BottomDialog sheetDialog;

    /** ai 守护信息 */
    private AIGuardDataBean guardData = new AIGuardDataBean();

    /** 当前选中间隔 */
    private String selectedInterval;

    @Override
    protected void resetState() {
    }

    /**
     * Binds views and click listeners; the guard switch listener is not attached here but in
     * refreshGuardUi, after loaded data has been applied to the switch.
     */
    @Override
    protected void initView() {
        initBackButton();
        modifyToolBar(R.string.guard);

        contentLayout = findViewById(R.id.ll_1);
        aiTimeLayout = findViewById(R.id.ll_ai_time);
        aiTimeItem = findViewById(R.id.ai_setting_time);
        guardSwitch = findViewById(R.id.sw_settings_device_picture_status);
        aiDescItem = findViewById(R.id.ai_setting_desc);

        startTime = findViewById(R.id.txt_start_time);
        endTime = findViewById(R.id.txt_end_time);
        nextDayTime = findViewById(R.id.txt_next_day_time);
        startTime.setOnClickListener(this::onStartTimeClick);
        endTime.setOnClickListener(this::onEndTimeClick);

        cloudNoneLayout = findViewById(R.id.ll_playback_view_cloud_service_none);
        errorImage = findViewById(R.id.image_error);
        cloudDisableText = findViewById(R.id.cloud_service_disable);
        buyButton = findViewById(R.id.btn_playback_view_buy);

        aiTimeItem.setOnClickListener(this::onIntervalClick);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guard_exception);
        hideActionBar();
        initView();
        Intent intent = getIntent();
        // Loading starts only in onResume, which runs after onCreate, so device is set before any
        // fetch uses it.
        device = intent.getParcelableExtra("ext_device_info");
    }

    /**
     * @param view 点击事件
     * 异常检测时间
     */
    private void onIntervalClick(View view) {
        showIntervalPicker();
    }

    /**
     * Builds labels from 1 up to guardData.maxInterval, each followed by the hour unit, and
     * preselects the one equal to guardData.interval at index i - 1; e.g. maxInterval 4 and
     * interval 3 give four labels with index 2 selected. An interval outside that range leaves the
     * first label selected, and a maxInterval of 0 or less yields no labels, so no dialog opens.
     */
    private void showIntervalPicker() {
        List<String> labels = new ArrayList<>();
        int selectedIndex = 0;
        for (int i = 1; i <= guardData.maxInterval; i++) {
            labels.add(i + ResourceUtil.getString(R.string.txt_hour));
            if (i == guardData.interval) {
                selectedIndex = i - 1;
            }
        }
        if (labels.size() == 0) {
            return;
        }
        View wheelView = LayoutInflater.from(this).inflate(R.layout.dialog_whee_guard_time, null);
        WheelView hourWheel = wheelView.findViewById(R.id.dialog_week_time_hour);
        // Seeded with the preselected label so confirming without scrolling keeps the current
        // interval.
        selectedInterval = labels.get(selectedIndex);
        hourWheel.setItems(labels, selectedIndex);
        hourWheel.setOnItemSelectedListener(this::onIntervalSelected);
        wheelView.findViewById(R.id.dialog_week_time_cancle).setOnClickListener(this::onIntervalCancel);
        wheelView.findViewById(R.id.dialog_week_time_submit).setOnClickListener(this::onIntervalConfirm);
        // Checked after inflating, so when a sheet is already showing the newly built view is
        // simply dropped.
        if (sheetDialog != null && sheetDialog.isShowing()) {
            return;
        }
        sheetDialog = new com.tg.app.widget.BottomDialog(this, R.style.ActionSheetDialogStyle, DensityUtil.dpToPx(this, 10.0F));
        sheetDialog.setContentView(wheelView);
        sheetDialog.show();
    }

    private void onIntervalSelected(int index, String text) {
        selectedInterval = text;
    }

    /**
     * Turns the wheel label back into a number, e.g. "07" plus the unit becomes 7 and hour holds
     * "7", which onTimeConfirm later formats as "7:00".
     */
    private void onHourSelected(int index, String text) {
        hour = String.valueOf(parseHourValue(text));
        TgLogger.debug(TAG, "h = " + hour);
    }

    private void onIntervalCancel(View view) {
        if (sheetDialog != null) {
            sheetDialog.dismiss();
        }
    }

    /**
     * Dismisses the sheet first, then parses the chosen hours; a result of 0 (no label or no unit
     * found) falls back to guardData.interval.
     */
    private void onIntervalConfirm(View view) {
        if (sheetDialog != null) {
            sheetDialog.dismiss();
        }
        int selectedHours = parseHourValue(selectedInterval);
        if(selectedHours==0){
            selectedHours=guardData.interval;
        }
        String startValue = startTime.getText().toString();
        String endValue = endTime.getText().toString();
        String[] startParts = startValue.split(":");
        String[] endParts = endValue.split(":");
        if (startParts.length == 2 && endParts.length == 2) {
            int startHour = Integer.parseInt(startParts[0]);
            int endHour = Integer.parseInt(endParts[0]);
            // Window length in hours from the displayed start and end; adding 24 when end is not
            // after start makes 22:00 to 06:00 give 8 and equal hours give 24.
            int diff = endHour - startHour;
            if(diff<=0){
                diff+=24;
            }
            // A window shorter than the interval is refused with a toast and nothing is saved; the
            // sheet is already closed.
            if (diff < selectedHours) {
                ToastUtils.showToastResOnUi(R.string.guard_select_hour_desc);
                return;
            }
        }
        // The label changes at once, but guardData.interval changes only when the save succeeds;
        // on failure refreshGuardUi puts the saved value back.
        aiTimeItem.setContent(selectedInterval);
        int switchState = guardSwitch.isChecked() ? 1 : 0;
        // Start and end are taken from guardData, not from the text fields, so only the interval
        // changes in this save.
        saveGuardSettings(switchState, selectedHours, guardData.start, guardData.end);
    }

    /**
     * Cuts the text at the first hour unit, trying txt_hour and then dialog_week_time_hour, and
     * parses the digits before it; e.g. "3" plus the unit returns 3, while empty text or text with
     * neither unit returns 0.
     */
    private int parseHourValue(String text) {
        if (StringUtils.isEmpty(text)) {
            return 0;
        }
        int index = text.indexOf(ResourceUtil.getString(R.string.txt_hour));
        if (index != -1) {
            return Integer.parseInt(text.substring(0, index));
        }
        index = text.indexOf(ResourceUtil.getString(R.string.dialog_week_time_hour));
        if (index != -1) {
            return Integer.parseInt(text.substring(0, index));
        }
        return 0;
    }

    /**
     * Visibility follows the switch immediately; the save keeps the current interval and range and
     * sends only the new state.
     */
    private void onGuardSwitchChanged(CompoundButton view, boolean checked) {
        setAiTimeVisible(checked);
        saveGuardSettings(checked ? 1 : 0, guardData.interval, guardData.start, guardData.end);
    }

    private void setAiTimeVisible(boolean visible) {
        contentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        aiDescItem.setVisibility(visible ? View.VISIBLE : View.GONE);
        aiTimeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * 开始时间
     * @param view 点击事件
     */
    private void onStartTimeClick(View view) {
        showTimePicker(startTime);
    }

    /**
     * 结束时间
     * @param view 点击事件
     */
    private void onEndTimeClick(View view) {
        showTimePicker(endTime);
    }

    /**
     * 展示守护设置，或展示引导提示
     * @param open true 展示守护设置
     */
    private void setCloudServiceState(boolean open) {
        if (open) {
            findViewById(R.id.ll_layout).setVisibility(View.VISIBLE);
            cloudNoneLayout.setVisibility(View.GONE);
        } else {
            // Guide mode hides both the settings and the interval rows; the image, tip text and
            // button below each appear only when their own fields are non-empty.
            findViewById(R.id.ll_layout).setVisibility(View.GONE);
            findViewById(R.id.ll_ai_time).setVisibility(View.GONE);
            cloudNoneLayout.setVisibility(View.VISIBLE);
            if (messageTip != null) {
                errorImage.setVisibility(StringUtils.isEmpty(messageTip.icon) ? View.GONE : View.VISIBLE);
                if (!StringUtils.isEmpty(messageTip.icon)) {
                    ImageUtils.loadImage(this, errorImage, messageTip.icon, false, false);
                }
                if (StringUtils.isEmpty(messageTip.tip)) {
                    cloudDisableText.setVisibility(View.GONE);
                } else {
                    cloudDisableText.setVisibility(View.VISIBLE);
                    cloudDisableText.setText(messageTip.tip);
                    cloudDisableText.setTypeface(null, Typeface.BOLD);
                    cloudDisableText.setTextColor(ResourceUtil.getResources().getColor(com.tg.message.R.color.message_item_ai_bg));

                }
                // The button is shown only when both btnText and url are set, since openBuyPage
                // opens messageTip.url.
                buyButton.setVisibility(!StringUtils.isEmpty(messageTip.btnText) && !StringUtils.isEmpty(messageTip.url) ?
                        View.VISIBLE : View.GONE);
                buyButton.setText(messageTip.btnText);
                buyButton.setOnClickListener(this::openBuyPage);
            }
        }
    }

    // 加载提示信息，决定展示守护设置还是引导提示
    private void loadMessageTip() {
        // An error, a null result, or an mSwitch other than 1 all lead to the settings view and a
        // guard data load; only mSwitch equal to 1 shows the guide panel and skips loading guard
        // data. Called from onResume, so it reruns whenever the screen returns to the front.
        AiGuardHelper.fetchMessageTip(device, new AiGuardHelper.GuardCallback<MessageTipDataBean>() {
            @Override
            public void onError(int code, String msg) {
                setCloudServiceState(true);
                loadAiGuardData();
            }

            @Override
            public void onSuccess(MessageTipDataBean result) {
                messageTip = result;
                if (result == null || result.mSwitch != 1) {
                    setCloudServiceState(true);
                    loadAiGuardData();
                } else {
                    setCloudServiceState(false);
                }
            }
        });
    }

    /**
     * 跳转购买界面
     */
    private void openBuyPage(View view) {
        // Reachable only through buyButton, whose listener is set only when messageTip is
        // non-null.
        ModuleProvider.getCarModule().openActivityWithArgs(GuardExceptionActivity.this, messageTip.url, device.id, 0, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadMessageTip();
    }

    private void loadAiGuardData() {
        // Errors are ignored and a null result is skipped, so the screen and guardData keep their
        // previous state.
        AiGuardHelper.fetchAiGuardData(device, new AiGuardHelper.GuardCallback<AIGuardDataBean>() {
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onSuccess(AIGuardDataBean result) {
                if (result != null) {
                    guardData = result;
                    refreshGuardUi();
                }
            }
        });
    }

    private void refreshGuardUi() {
        // Switch on requires mSwitch equal to 1; any other value counts as off.
        boolean isOpen = guardData != null && guardData.mSwitch == 1;
        setAiTimeVisible(isOpen);
        // The time range is drawn when guarding is on, or when both times exist even while it is
        // off; the interval label below is always rewritten from guardData.
        if (isOpen || (!TextUtils.isEmpty(guardData.start) && !TextUtils.isEmpty(guardData.end))) {
            updateTimeRange(guardData.start, guardData.end);
        }
        aiTimeItem.setContent(guardData.interval + ResourceUtil.getString(R.string.txt_hour));
        // The listener is detached while the switch is set, so showing the loaded state does not
        // save it back.
        guardSwitch.setOnCheckedChangeListener(null);
        guardSwitch.setChecked(isOpen);
        guardSwitch.setOnCheckedChangeListener(this::onGuardSwitchChanged);
    }

    /**
     * 保存设置
     */
    public void saveGuardSettings(int status, int interval, String startTime, String endTime) {
        // Without a device the save goes out with the uuid "0".
        String uuid = device == null ? "0" : device.uuid;

        // Success copies the sent values into guardData so later checks and saves build on them;
        // failure shows a toast and redraws from guardData, which undoes the switch, interval
        // label and times to the last saved state.
        AiGuardHelper.updateGuardSchedule(status, uuid, interval, startTime, endTime, new AiGuardHelper.GuardCallback<EmptyBean>() {
            @Override
            public void onError(int code, String msg) {
                ToastUtils.showToastResOnUi(R.string.device_name_changed_failure);
                refreshGuardUi();
            }

            @Override
            public void onSuccess(EmptyBean result) {
                guardData.interval = interval;
                guardData.end = endTime;
                guardData.start = startTime;
                guardData.mSwitch = status;
            }
        });
    }

    /**
     * 展示时间范围
     *
     * @param timeStr 开始时间
     * @param endStr  结束时间
     */
    private void updateTimeRange(String timeStr, String endStr) {
        // Index 0 is shown as the start and index 1 as the end; the next-day marker appears
        // whenever the returned list does not hold exactly two entries.
        List<String> timeStrs = TimeUtils.buildTimeRangeSpanning(timeStr, endStr, true);
        startTime.setText(timeStrs.get(0));
        endTime.setText(timeStrs.get(1));
        nextDayTime.setVisibility(timeStrs.size() == 2 ? View.GONE : View.VISIBLE);
    }

    /**
     * 选择开始结束时间弹窗
     *
     * @param currentAnchorTime 时间
     */
    private void showTimePicker(final TextView currentAnchorTime) {
        // Needs text containing ":"; otherwise no picker opens. The part before the colon becomes
        // both the pending hour and the wheel index, so "08:00" preselects index 8 of 24.
        String text = currentAnchorTime.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (!text.contains(":")) {
            return;
        }
        String[] timeStr = text.split(":");
        View contentViews = LayoutInflater.from(this).inflate(R.layout.dialog_area_guard_plan_week_time, null);
        // Seeding hour and minute here means confirming without scrolling keeps the shown hour.
        hour = timeStr[0];
        minute = FIXED_MINUTE;
        WheelView hourWheel = contentViews.findViewById(R.id.dialog_week_time_hour);
        setupWheel(hourWheel, 24, hour);
        contentViews.findViewById(R.id.dialog_week_time_cancle).setOnClickListener(this::onTimeCancel);
        contentViews.findViewById(R.id.dialog_week_time_submit).setOnClickListener(view -> onTimeConfirm(currentAnchorTime, view));
        showTimeDialog(contentViews);
    }

    private void setupWheel(WheelView wheelView, int size, String currentValue) {
        // The current hour text is parsed and used directly as the selected index, which lines up
        // because label i is hour i.
        wheelView.setItems(buildHourLabels(size), Integer.parseInt(currentValue));
        wheelView.setOnItemSelectedListener(this::onHourSelected);
    }

    @SuppressLint("DefaultLocale")
    private List<String> buildHourLabels(int size) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            labels.add(String.format("%02d", i) + ResourceUtil.getString(R.string.dialog_week_time_hour));
        }
        return labels;
    }

    private void onTimeCancel(View view) {
        dismissTimePicker();
    }

    /**
     * Builds the picked time and substitutes it into whichever field opened the picker, keeping
     * the other field's shown value.
     */
    private void onTimeConfirm(TextView currentAnchorTime, View view) {
        String selectedValue = String.format("%s:%s", hour, minute);
        String startValue = startTime.getText().toString();
        String endValue = endTime.getText().toString();
        if (currentAnchorTime == startTime) {
            startValue = selectedValue;
        } else {
            endValue = selectedValue;
        }
        String[] startParts = startValue.split(":");
        String[] endParts = endValue.split(":");
        if (startParts.length == 2 && endParts.length == 2) {
            int startHour = Integer.parseInt(startParts[0]);
            int endHour = Integer.parseInt(endParts[0]);
            // Same wrap-around length as the interval check; e.g. start 20 and end 2 give -18 + 24
            // = 6, so with an interval of 8 a toast appears and the dialog stays open.
            int diff = endHour - startHour;
            if(diff<=0){
                diff+=24;
            }
            if (diff < guardData.interval) {
                ToastUtils.showToastResOnUi(R.string.guard_select_times_desc);
                return;
            }
        }
        // The range is drawn before the save answers; a failed save redraws it from guardData.
        updateTimeRange(startValue, endValue);
        saveGuardSettings(guardSwitch.isChecked() ? 1 : 0, guardData.interval, startValue, endValue);
        dismissTimePicker();
    }

    /**
     * Only one time dialog at a time; a second tap while it is showing does nothing.
     */
    private void showTimeDialog(View view) {
        if (timeDialog != null && timeDialog.isShowing()) {
            return;
        }
        timeDialog = new BottomDialog(this, view);
        timeDialog.setCancelable(true);
        timeDialog.setDraggable(false);
        timeDialog.setCanceledOnTouchOutside(true);
        timeDialog.show();
    }

    private void dismissTimePicker() {
        if (timeDialog != null) {
            timeDialog.dismiss();
        }
    }
}
