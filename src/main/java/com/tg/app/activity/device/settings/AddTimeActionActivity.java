/*
 * Edits one timed action entry (start time, end time and weekday repeat) inside a list passed in
 * through the intent, then sends the whole list to the camera found by the settings uuid.
 * readIntent loads the list, the edit position and the camera, and registers this activity as its
 * listener. initView fills the views from the entry at that position. The time and week dialogs
 * then update the shared fields and views. saveTimeAction rebuilds the entry from the view text
 * and selectedWeeks and sends the list. receiveIOCtrlData closes the screen once the camera
 * answers the command with tag 1160.
 */
package com.tg.app.activity.device.settings;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zaldefen.view.SettingItemCheckBoxView;
import com.zaldefen.view.SettingItemTextView;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TimeUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraCommandHelper;
import com.tg.app.view.wheelview.WheelView;
import com.tg.app.widget.BottomDialog;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.CustomDialog;
import com.tg.appcommon.android.ByteUtils;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.TimeActionBean;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 时段
 */
public class AddTimeActionActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    private static final String TAG = "AddTimeActionActivity";
    /**
     * Weekday indexes with 0 for Sunday and 1 to 6 for Monday to Saturday. formatRepeat fills it
     * when an existing entry is opened, and onWeekSelected replaces it. saveTimeAction turns it
     * into the repeat bit mask.
     */
    private final List<Integer> selectedWeeks = new ArrayList<>();

    private TextView startTimeView;
    /**
     * Two-digit strings currently picked in the open time dialog. showTimePicker seeds them from
     * the clicked view, onWheelChanged updates them, and onTimePicked reads them. Both pickers
     * share them because only one time dialog is shown at a time.
     */
    private String hourValue;
    private String minuteValue;
    private com.zaldefen.view.BottomDialog timeDialog;
    private TextView endTimeView;
    private TextView nextDayView;
    private SettingItemTextView repeatItem;
    private DeviceSettingsInfo deviceSettingsInfo;
    private DeviceItem deviceItem;
    private Camera camera;
    /**
     * The full list from the intent. A new entry is appended to it, and the whole list is what
     * gets sent to the camera.
     */
    private final List<TimeActionBean> timeActions = new ArrayList<>();
    /**
     * -1 means a new entry is being added, and any other value is the index of the entry being
     * edited.
     */
    private int position = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_time_action);
        hideActionBar();
        readIntent();
        initView();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    private void readIntent() {
        ArrayList<TimeActionBean> timeActionBeans = getIntent().getParcelableArrayListExtra("add_time_action_bean_list");
        deviceSettingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        camera = deviceSettingsInfo == null ? null : CameraHub.getInstance().findCamera(deviceSettingsInfo.uuid);
        position = getIntent().getIntExtra("add_time_action_bean_position", -1);
        if (camera != null) {
            // Registering makes receiveIOCtrlData get the camera's reply to the save command, and
            // onDestroy undoes it.
            camera.registerICameraListenerAndConnect(this);
            if (!camera.isConnected()) {
                camera.connect();
            }
        }
        // Clearing first makes the list mirror the intent extra exactly.
        timeActions.clear();
        timeActions.addAll(timeActionBeans);
    }

    @Override
    protected void initView() {
        modifyToolBar(R.string.settings_times);
        findViewById(R.id.ib_settings_back_toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the back button asks for confirmation. The positive button
                // finishes without saving, and the negative handler does nothing further.
                CustomDialog dialog = new CustomDialog(AddTimeActionActivity.this).useCustomLayout();
                dialog.setTitle(R.string.map_cannel_save_tilte).setPositiveButton(R.string.txt_cannel_save, button -> finishActivity(button)).setNegativeButton(R.string.dialog_cancel, button -> onNegativeClick(button));
                dialog.show();
            }

            private void onNegativeClick(View v) {
            }

            private void finishActivity(View v) {
                AddTimeActionActivity.this.finish();
            }
        });
        findViewById(R.id.ib_settings_right_toolbar).setOnClickListener(this::onSaveClick);
        startTimeView = findViewById(R.id.txt_start_time);
        endTimeView = findViewById(R.id.txt_end_time);
        nextDayView = findViewById(R.id.txt_next_day_time);
        startTimeView.setOnClickListener(this::onStartTimeClick);
        endTimeView.setOnClickListener(this::onEndTimeClick);
        repeatItem = findViewById(R.id.rl_times_repeat);
        repeatItem.setOnClickListener(this::onRepeatClick);
        // Views are filled only when editing with an in-range index, and an out-of-range position
        // leaves the layout defaults.
        if (position != -1) {
            if (position < timeActions.size()) {
                TimeActionBean timeAction = timeActions.get(position);
                // Goes through setTimeRange so the start and end text are normalised and the
                // next-day label is set as for picked times.
                setTimeRange(timeAction.from.getTimeStr(), timeAction.to.getTimeStr());
                short repeat = timeAction.repeat;
                if (repeat > 0) {
                    // Passing selectedWeeks also records the days, so the week dialog opens with
                    // them ticked. Saving without reopening it keeps the same mask.
                    String weeks = formatRepeat(repeat, selectedWeeks);
                    repeatItem.setContent(weeks);
                } else {
                    repeatItem.setContent(R.string.no_repeat);
                }
            }
        }
    }

    /**
     * Display-only variant that does not collect weekday indexes.
     */
    public static String formatRepeat(short repeat) {
        return formatRepeat(repeat, null);
    }

    /**
     * Decodes the weekday bit mask. Bit 0 is Sunday and bits 1 to 6 are Monday to Saturday, and
     * the text lists Monday first and Sunday last. For 0x41 it returns Saturday then Sunday, and
     * appends 6 then 0 to selectedWeeksOut. The early return for 0 leaves selectedWeeksOut
     * untouched.
     */
    public static String formatRepeat(short repeat, List<Integer> selectedWeeksOut) {
        // initView and onWeekSelected never call this with 0; they show R.string.no_repeat for an
        // empty repeat instead.
        if (repeat == 0) {
            return ResourceUtil.getString(R.string.never);
        }
        // 0x7F has all seven low bits set. Indexes are added Monday first and Sunday last, in the
        // same order as the general path below.
        if (repeat == 0x7F) {
            if (selectedWeeksOut != null) {
                Collections.addAll(selectedWeeksOut, 1, 2, 3, 4, 5, 6, 0);
            }
            return ResourceUtil.getString(R.string.everyday_repeat);
        }
        // Bits are collected least significant first, so binList index i is bit i. For 0x22 (34)
        // the list is 0,1,0,0,0,1, which gives bits 1 and 5, the labels weeks[0] and weeks[4], and
        // the indexes 1 and 5. A negative mask skips the loop and gives an empty string.
        List<Integer> binList = new ArrayList<>();
        while (repeat > 0) {
            binList.add(repeat % 2);
            repeat /= 2;
        }
        List<String> weeksList = new ArrayList<>();
        Resources resources = ResourceUtil.getResources();
        String[] weeks = resources.getStringArray(R.array.weeks);
        // Sunday is bit 0 but is held back here so that it is appended after the other days.
        String sunday = "";
        for (int i = 0; i < binList.size(); i++) {
            if (binList.get(i) == 1) {
                if (i == 0) {
                    sunday = weeks[6];
                } else {
                    weeksList.add(weeks[i - 1]);
                    if (selectedWeeksOut != null) {
                        selectedWeeksOut.add(i);
                    }
                }
            }
        }
        if (!StringUtils.isEmpty(sunday)) {
            weeksList.add(sunday);
            if (selectedWeeksOut != null) {
                selectedWeeksOut.add(0);
            }
        }
        // Labels are joined with the ideographic comma.
        return StringUtils.joinStrings(weeksList, "、");
    }

    private void onSaveClick(View v) {
        saveTimeAction();
    }

    @Override
    protected void resetState() {

    }

    /**
     * A new entry gets fixed values for size, action, state and oldState, and it is appended to
     * the list.
     */
    private void saveTimeAction() {
        TimeActionBean bean = null;
        if (position == -1) {
            bean = new TimeActionBean();
            bean.size = 20;
            bean.action = 1;
            bean.state = 1;
            bean.oldState = 0;
            timeActions.add(bean);
            // Pointing position at the appended entry makes a second save edit it instead of
            // appending a duplicate.
            position = timeActions.size() - 1;
        } else if (position < timeActions.size()) {
            if (position > -1) {
                bean = timeActions.get(position);
            }
        }
        // The mask is rebuilt from selectedWeeks on each save. For indexes 1, 5 and 0 it is 2 + 32
        // + 1 = 35, and an empty selection gives 0.
        bean.repeat = 0;
        for (int i = 0; i < selectedWeeks.size(); i++) {
            bean.repeat += 1 << selectedWeeks.get(i);
        }
        // Start and end are parsed from the displayed "HH:MM" text, so the views must hold that
        // form. Seconds and the reserved byte are zeroed.
        String fromText = startTimeView.getText().toString();
        String toText = endTimeView.getText().toString();
        String[] fromArray = fromText.split(":");
        String[] toArray = toText.split(":");
        // parseInt accepts the zero-padded text, so "08" becomes 8 before the cast to byte.
        bean.from.hour = (byte) Integer.parseInt(fromArray[0]);
        bean.from.minute = (byte) Integer.parseInt(fromArray[1]);
        bean.from.second = 0;
        bean.from.reserved = 0;
        bean.to.hour = (byte) Integer.parseInt(toArray[0]);
        bean.to.minute = (byte) Integer.parseInt(toArray[1]);
        bean.to.second = 0;
        bean.to.reserved = 0;
        // The whole list is sent, not only this entry. The screen stays open until
        // receiveIOCtrlData sees the reply.
        CameraCommandHelper.sendTimeActions(camera, timeActions);
    }

    private void onRepeatClick(View view) {
        showWeekDialog();
    }

    private BottomDialog weekDialog;

    /**
     * A fresh dialog view is inflated on every open, and its boxes are ticked from selectedWeeks.
     */
    private void showWeekDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_week_select, null);
        SettingItemCheckBoxView mondayCb = view.findViewById(R.id.cb_monday);
        SettingItemCheckBoxView tuesdayCb = view.findViewById(R.id.cb_tuesday);
        SettingItemCheckBoxView wednesdayCb = view.findViewById(R.id.cb_wednesday);
        SettingItemCheckBoxView thursdayCb = view.findViewById(R.id.cb_thursday);
        SettingItemCheckBoxView fridayCb = view.findViewById(R.id.cb_friday);
        SettingItemCheckBoxView saturdayCb = view.findViewById(R.id.cb_saturday);
        SettingItemCheckBoxView sundayCb = view.findViewById(R.id.cb_sunday);
        for (int i = 0; i < selectedWeeks.size(); i++) {
            switch (selectedWeeks.get(i)) {
                case 0:
                    sundayCb.setChecked(true);
                    break;
                case 1:
                    mondayCb.setChecked(true);
                    break;
                case 2:
                    tuesdayCb.setChecked(true);
                    break;
                case 3:
                    wednesdayCb.setChecked(true);
                    break;
                case 4:
                    thursdayCb.setChecked(true);
                    break;
                case 5:
                    fridayCb.setChecked(true);
                    break;
                case 6:
                    saturdayCb.setChecked(true);
                    break;
            }
        }
        // The btn_pos button only closes the dialog. The btn_neg button below commits the ticked
        // days.
        view.findViewById(R.id.btn_pos).setOnClickListener(this::dismissWeekDialog);
        view.findViewById(R.id.btn_neg).setOnClickListener(v -> {
            onWeekSelected(mondayCb, tuesdayCb, wednesdayCb, thursdayCb, fridayCb, saturdayCb, sundayCb, v);
        });
        // If a week dialog is already showing, the view just inflated is dropped and the open one
        // stays.
        if (weekDialog != null && weekDialog.isShowing()) {
            return;
        }
        weekDialog = new BottomDialog(this, R.style.ActionSheetDialogStyle);
        weekDialog.setContentView(view);
        weekDialog.show();
    }

    private void onWeekSelected(SettingItemCheckBoxView mondayCb, SettingItemCheckBoxView tuesdayCb, SettingItemCheckBoxView wednesdayCb, SettingItemCheckBoxView thursdayCb, SettingItemCheckBoxView fridayCb, SettingItemCheckBoxView saturdayCb, SettingItemCheckBoxView sundayCb, View v) {
        // The list is rebuilt Monday to Saturday and then Sunday, the order formatRepeat also
        // produces.
        selectedWeeks.clear();
        if (mondayCb.isChecked()) {
            selectedWeeks.add(1);
        }
        if (tuesdayCb.isChecked()) {
            selectedWeeks.add(2);
        }
        if (wednesdayCb.isChecked()) {
            selectedWeeks.add(3);
        }
        if (thursdayCb.isChecked()) {
            selectedWeeks.add(4);
        }
        if (fridayCb.isChecked()) {
            selectedWeeks.add(5);
        }
        if (saturdayCb.isChecked()) {
            selectedWeeks.add(6);
        }
        if (sundayCb.isChecked()) {
            selectedWeeks.add(0);
        }


        // Monday plus Sunday gives a mask of 2 + 1 = 3, and formatRepeat turns it into the Monday
        // label followed by the Sunday label. An empty selection shows R.string.no_repeat, and the
        // next save then writes repeat 0.
        if (selectedWeeks.size() > 0) {
            short repeat = 0;
            for (int i = 0; i < selectedWeeks.size(); i++) {
                repeat += 1 << selectedWeeks.get(i);
            }
            String weeks = formatRepeat(repeat);
            repeatItem.setContent(weeks);
        } else {
            repeatItem.setContent(R.string.no_repeat);
        }
        if (weekDialog != null) {
            weekDialog.dismiss();
        }
    }

    private void dismissWeekDialog(View view) {

        if (weekDialog != null) {
            weekDialog.dismiss();
        }
    }

    private void onStartTimeClick(View view) {
        showTimePicker(startTimeView);
    }

    private void onEndTimeClick(View view) {
        showTimePicker(endTimeView);
    }

    /**
     * The picker opens only when the clicked view already holds text with a colon. Empty or
     * colon-less text leaves it closed.
     */
    private void showTimePicker(TextView line) {
        String text = line.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (!text.contains(":")) {
            return;
        }
        String[] units = text.split(":");
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_area_alarm_plan_week_time, null);
        // Seeding from the current text means confirming without moving the wheels keeps the shown
        // time.
        hourValue = units[0];
        minuteValue = units[1];
        WheelView hour = view.findViewById(R.id.dialog_week_time_hour);
        WheelView minute = view.findViewById(R.id.dialog_week_time_minute);
        // The wheel lists run from 00 up to count - 1, so the parsed number is also the initial
        // index. For example, "07" selects index 7.
        setupWheel(hour, 24, hourValue);
        setupWheel(minute, 60, minuteValue);
        view.findViewById(R.id.dialog_week_time_cancle).setOnClickListener(this::onCancelPicker);
        view.findViewById(R.id.dialog_week_time_submit).setOnClickListener(v -> onTimePicked(line, v));
        showTimeDialog(view);
    }

    private void showTimeDialog(View view) {
        if (timeDialog != null && timeDialog.isShowing()) {
            return;
        }
        timeDialog = new com.zaldefen.view.BottomDialog(this, view);
        timeDialog.setCancelable(true);
        timeDialog.setDraggable(false);
        timeDialog.setCanceledOnTouchOutside(true);
        timeDialog.show();
    }

    private void dismissTimeDialog() {
        if (timeDialog != null) {
            timeDialog.dismiss();
        }
    }

    /**
     * Only the end that was clicked takes the picked value. The other end is read back from its
     * view unchanged.
     */
    private void onTimePicked(TextView line, View v) {
        String time = String.format("%s:%s", hourValue, minuteValue);
        String fromText = startTimeView.getText().toString();
        String toText = endTimeView.getText().toString();
        if (line == startTimeView) {
            setTimeRange(time, toText);
        } else {
            setTimeRange(fromText, time);
        }
        dismissTimeDialog();
    }

    private void setTimeRange(String fromText, String toText) {
        // The first two entries of the returned list become the start and end text. Any list size
        // other than two makes the next-day label visible.
        List<String> timeRanges = TimeUtils.buildTimeRange(fromText, toText);
        startTimeView.setText(timeRanges.get(0));
        endTimeView.setText(timeRanges.get(1));
        nextDayView.setVisibility(timeRanges.size() == 2 ? View.GONE : View.VISIBLE);
    }

    private void onCancelPicker(View view) {
        dismissTimeDialog();
    }

    private void setupWheel(WheelView wheel, int count, String selected) {
        // The initial selection is the parsed value used as an index, which matches because the
        // items are 00, 01 and so on.
        wheel.setItems(buildNumberList(count), Integer.parseInt(selected));
        wheel.setOnItemSelectedListener((index, item) -> onWheelChanged(count, index, item));
    }

    private void onWheelChanged(int count, int index, String item) {
        // The item count is the only thing that tells the hour wheel (24 items) apart from the
        // minute wheel (60 items).
        if (count == 24) {
            hourValue = item;
        } else {
            minuteValue = item;
        }
    }

    @SuppressLint("DefaultLocale")
    private List<String> buildNumberList(int count) {
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Zero padding keeps the values in the two-digit form that saveTimeAction and
            // showTimePicker split on the colon.
            numbers.add(String.format("%02d", i));
        }
        return numbers;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops camera callbacks from reaching an activity that is already
        // destroyed.
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {

    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        // type 1: command response; command 1160: set clock alarm
        if (type == 1) {
            // The reply carries the command tag in the first four bytes and the result code in the
            // next four, both little-endian.
            int tag = ByteUtils.bytesToIntLEAt(data,0);
            int result = ByteUtils.bytesToIntLEAt(data,4);
            if(tag == 1160){
                TgLogger.debug(TAG,"command:"+tag +",result:"+result);
                // A result of 0 shows the success toast and any other value shows the error toast.
                // The screen closes in both cases, and replies with other tags are ignored.
                ToastUtils.showToastResOnUi(result == 0?R.string.add_success:R.string.ap_add_deivce_error);
                finish();
            }
        }
    }
}
