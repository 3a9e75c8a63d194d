/*
 * Shows and edits a device's do-not-disturb window for notifications: a switch turns the window on
 * or off, and two time labels set its start and end. The intent supplies a NotifyDataBean and a
 * device id. Tapping a time opens a bottom sheet with an hour wheel and a minute wheel, and the
 * picked values are kept in hourValue and minuteValue until Submit. Both the switch and Submit
 * rebuild an UndisturbedBean from what the views show and post the whole notification setting
 * through changeNotify. onCreate must run initView before initData, because initData writes to the
 * views that initView looks up.
 */
package com.tg.app.activity.device.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zaldefen.view.BottomDialog;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TimeUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.view.wheelview.WheelView;
import com.tg.data.http.entity.ChangeNotifyBean;
import com.tg.data.http.entity.NotifyDataBean;
import com.tg.data.http.entity.UndisturbedBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tg.http.biz.BizApiProvider;

/**
 * 消息免扰时段
 */
public class NotifyMessageTimeSettingsActivity extends DeviceSettingsBaseActivity {

    /**
     * Intent key for the parcelable NotifyDataBean. Without it the page still shows, but
     * submitNotifySettings never sends anything.
     */
    public static final String EXTRA_NOTIFY_TIME_OBJECT = "notify_time_object";

    /**
     * Intent key for the device id. It falls back to 0 when absent and is sent as "device_id".
     */
    public static final String EXTRA_NOTIFY_DEVICE_ID = "notify_device_id";

    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private Switch enableSwitch;

    private LinearLayout timeLayout;

    private TextView startTimeView;

    private TextView endTimeView;

    private TextView nextDayTimeView;

    /**
     * Bottom sheet that holds the wheels. It is created again for each picker, and the field keeps
     * only the latest one so it can be dismissed.
     */
    private BottomDialog wheelDialog;

    /**
     * Two-digit strings for the pending pick. showTimePicker seeds them from the tapped label, the
     * wheel callbacks overwrite them, and onTimeSubmit reads them.
     */
    private String hourValue, minuteValue;

    private NotifyDataBean notifyData;

    private long deviceId;

    /**
     * Reads the intent extras, derives the starting switch state, fills the time labels and wires
     * the switch.
     */
    private void initData() {
        notifyData = getIntent().getParcelableExtra(EXTRA_NOTIFY_TIME_OBJECT);
        deviceId = getIntent().getLongExtra(EXTRA_NOTIFY_DEVICE_ID, 0);

        // The window counts as enabled only when on_off is present and is not exactly "off". Any
        // other non-empty value, such as "on", enables it.
        boolean enabled = notifyData != null
                && notifyData.getUndisturbed() != null
                && !StringUtils.isEmpty(notifyData.getUndisturbed().getOn_off())
                && !notifyData.getUndisturbed().getOn_off().equals("off");

        // The time rows are hidden while the window is disabled, and onSwitchChanged toggles them
        // the same way later.
        timeLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);

        if (enabled) {
            setTimeRange(notifyData.getUndisturbed().getStart(), notifyData.getUndisturbed().getEnd());
        }
        enableSwitch = findViewById(R.id.sw_settings_device_picture_status);
        enableSwitch.setChecked(enabled);
        // The listener is attached after setChecked, so setting the initial state does not post a
        // request. Each later toggle updates the layout and then posts the full settings.
        enableSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onSwitchChanged(buttonView, isChecked);
            submitNotifySettings();
        });
    }

    @Override
    protected void initView() {
        initBackButton();
        modifyToolBar(R.string.txt_disturb_period);
        timeLayout = findViewById(R.id.ll_1);
        startTimeView = findViewById(R.id.txt_start_time);
        endTimeView = findViewById(R.id.txt_end_time);
        nextDayTimeView = findViewById(R.id.txt_next_day_time);
        startTimeView.setOnClickListener(this::onTimeClick);
        endTimeView.setOnClickListener(this::onTimeClick);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_time_settings);
        hideActionBar();
        // initView looks up the views that initData fills.
        initView();
        initData();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    private void onTimeClick(View view) {
        showTimePicker((TextView) view);
    }

    /**
     * Replaces only the tapped end of the range. For example, start "22:00", end "07:00", a tap on
     * end and wheels at "06"/"30" give setTimeRange("22:00", "06:30"). The range is then posted
     * and the sheet is closed.
     */
    private void onTimeSubmit(TextView targetTextView) {
        String updatedTime = String.format("%s:%s", hourValue, minuteValue);
        String start = startTimeView.getText().toString();
        String end = endTimeView.getText().toString();

        if (targetTextView == startTimeView) {
            start = updatedTime;
        } else {
            end = updatedTime;
        }

        setTimeRange(start, end);
        submitNotifySettings();
        dismissWheelDialog();
    }

    private void onCancelClick(View v) {
        dismissWheelDialog();
    }

    private void dismissWheelDialog() {
        if (wheelDialog != null)
            wheelDialog.dismiss();
    }

    /**
     * Opens the wheel sheet for one label. The label's text is the source of both the wheels'
     * first positions and the pending hour and minute values.
     */
    private void showTimePicker(TextView timeInput) {
        String time = timeInput.getText().toString();
        // Labels that are empty or have no colon, which is the case before any range is set, open
        // nothing. This also keeps the split below safe.
        if (TextUtils.isEmpty(time) || !time.contains(":")) {
            return;
        }

        final String[] hourAndMinutes = time.split(":");
        View wheelView = LayoutInflater.from(this).inflate(R.layout.dialog_area_alarm_plan_week_time,
                null);

        hourValue = hourAndMinutes[0];
        minuteValue = hourAndMinutes[1];

        WheelView hourWheel = wheelView.findViewById(R.id.dialog_week_time_hour);
        WheelView minuteWheel = wheelView.findViewById(R.id.dialog_week_time_minute);

        // The count of 24 or 60 both sizes the wheel and tells onWheelSelected which field to
        // update.
        setupWheel(hourWheel, 24, hourValue);
        setupWheel(minuteWheel, 60, minuteValue);

        wheelView.findViewById(R.id.dialog_week_time_cancle).setOnClickListener(this::onCancelClick);
        // The tapped label is captured, so Submit knows which end of the range to replace.
        wheelView.findViewById(R.id.dialog_week_time_submit).setOnClickListener(v -> onTimeSubmit(timeInput));

        showWheelDialog(wheelView);
    }

    /**
     * Builds zero-padded labels from "00" to count-1, so 24 gives "00".."23". The padded form
     * matches the "HH:mm" text the labels hold.
     */
    @SuppressLint("DefaultLocale")
    private List<String> buildNumberList(int count) {
        List<String> numberList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            numberList.add(String.format("%02d", i));
        }

        return numberList;
    }

    /**
     * Lets TimeUtils normalise the pair and writes its first two entries back to the labels. A
     * result longer than two entries shows the next-day marker, so the window is shown as crossing
     * midnight.
     */
    private void setTimeRange(String startAt, String endAt) {
        List<String> timeList = TimeUtils.buildTimeRange(startAt, endAt);
        startTimeView.setText(timeList.get(0));
        endTimeView.setText(timeList.get(1));
        nextDayTimeView.setVisibility(timeList.size() == 2 ? View.GONE : View.VISIBLE);
    }

    private void onSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        timeLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    private void showWheelDialog(View view) {
        // While a sheet is already showing, the newly inflated view is dropped and the open sheet
        // stays.
        if (wheelDialog != null && wheelDialog.isShowing()) {
            return;
        }

        wheelDialog = new BottomDialog(this, view);
        wheelDialog.setCancelable(true);
        wheelDialog.setDraggable(false);
        wheelDialog.setCanceledOnTouchOutside(true);
        wheelDialog.show();
    }

    /**
     * Tells the wheels apart by their item count alone, so the index argument is not needed here.
     */
    private void onWheelSelected(int itemCount, int index, String value) {
        if (itemCount == 24) {
            hourValue = value;
        } else {
            minuteValue = value;
        }
    }

    private void setupWheel(WheelView wheel, int itemCount, String value) {
        // The stored text gives the start position, so "05" selects index 5, which is "05". The
        // list index therefore equals the numeric value.
        wheel.setItems(buildNumberList(itemCount), Integer.parseInt(value));
        wheel.setOnItemSelectedListener((index, item) -> onWheelSelected(itemCount, index, item));
    }

    /**
     * 根据页面当前的值构建免打扰设置
     */
    @NonNull
    private UndisturbedBean getUndisturbedFromView() {
        return UndisturbedBean.buildUndisturbedBean(startTimeView.getText().toString(),
                endTimeView.getText().toString(), enableSwitch.isChecked());
    }

    /**
     * 提交
     */
    private void submitNotifySettings() {
        // Without the bean loaded from the intent there are no push settings to send with the
        // window, so nothing is posted.
        if (notifyData == null) {
            return;
        }

        UndisturbedBean viewUndisturbedBean = getUndisturbedFromView();

        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", String.valueOf(deviceId));
        List<String> enabledPushParams = notifyData.getEnabledPush_params();
        // The local bean takes the view's window before the request goes out, and the failure
        // callbacks leave it as set.
        notifyData.setUndisturbed(viewUndisturbedBean);
        // is_push is "1" when at least one push parameter is enabled, and "0" when the list is
        // null or empty.
        String status = ((enabledPushParams == null || enabledPushParams.size() == 0) ? "0" : "1");
        params.put("is_push", status);
        params.put("push_interval", String.valueOf(notifyData.getInterval()));

        // Serialising the map and parsing it again turns the flat string map into a fastjson
        // object, so the nested undisturbed object and the list can be added next to the plain
        // fields.
        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(params));

        jsonObject.put("undisturbed", JSON.parseObject(JSON.toJSONString(viewUndisturbedBean)));
        jsonObject.put("push_params", enabledPushParams);

        // The request runs on the io scheduler and its results come back on the main thread, where
        // the toast and the bean update happen.
        BizApiProvider.getApi().changeNotify(jsonObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new ClientObserver<ChangeNotifyBean>() {
                    @Override
                    protected void onData(ChangeNotifyBean data) {
                        if (data == null || notifyData == null) {
                            return;
                        }

                        // The server's push_params replace the local copy, so the next submit
                        // sends what the server returned.
                        notifyData.setPush_params(data.getPush_params());
                    }

                    @Override
                    protected void showErrorCode(int code, String data) {
                        showToast(R.string.setting_fail);
                    }

                    @Override
                    protected void showError(String error) {
                        showToast(R.string.setting_fail);
                    }
                });
    }

    @Override
    protected void resetState() {

    }
}
