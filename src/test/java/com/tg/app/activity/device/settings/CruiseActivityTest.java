/*
 * Opens CruiseActivity from the hub over a device with one track whose presets are 1 and 2, and
 * waits for the list to show it. It then sets the time per preset with the wheel picker and stores
 * presets 1 to 3 locally. Next it adds a track through AddCruiseActivity and waits for the device
 * to hold two tracks. The adding screen's result is handed back to the cruise screen by hand,
 * after which the adapter and the laid-out list both hold two rows. turn fakes a finger drag on a
 * wheel.
 */
package com.tg.app.activity.device.settings;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.tg.app.R;
import com.tg.app.bean.DevicePresetPoints;
import com.tg.app.util.ObjectBoxUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pan/tilt: the cruise page opens from the hub with the device's tracks (1142), sets the time per
 * preset (1140) and adds a track of two presets made in live view (AddCruiseActivity, 1140).
 */
@RunWith(RobolectricTestRunner.class)
public class CruiseActivityTest {
    @Rule
    public SettingsDeviceRule rule = new SettingsDeviceRule();

    @Test
    public void setsTimeAndAddsTrack() throws Exception {
        // cruiseTracks maps a track number to its list of preset numbers.
        rule.device.settings.cruiseTracks.put(1, Arrays.asList(1, 2));
        CruiseActivity screen = Robolectric.buildActivity(CruiseActivity.class,
                SettingsDeviceRule.fromHub(R.id.rl_cruise_setting)).setup().get();
        ListView tracks = screen.findViewById(R.id.settings_list);
        SettingsDeviceRule.await("tracks not read", () -> tracks.getAdapter().getCount() == 1);

        screen.findViewById(R.id.setting_cruise_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // A two-row drag on the hour wheel, after which the device's cruiseSeconds is expected to
        // be 30.
        turn(picker.findViewById(R.id.dialog_week_time_hour), 2);
        picker.findViewById(R.id.dialog_week_time_submit).performClick();
        SettingsDeviceRule.await("time not set", () -> rule.device.settings.cruiseSeconds == 30);

        List<DevicePresetPoints> presets = new ArrayList<>();
        for (int num = 1; num <= 3; num++) {
            DevicePresetPoints p = new DevicePresetPoints();
            p.num = num;
            p.uuid = SettingsDeviceRule.UUID;
            presets.add(p);
        }
        // Written for UUID before AddCruiseActivity opens, so the three presets exist when it
        // starts.
        ObjectBoxUtil.replacePresetPoints(presets, SettingsDeviceRule.UUID);
        screen.findViewById(R.id.button_add).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        AddCruiseActivity adding = Robolectric.buildActivity(AddCruiseActivity.class, add).setup().get();
        // Each pass taps add and submits the dialog as it comes up; the test expects these two
        // passes to give presets 2 and 3 for track 2.
        for (int i = 0; i < 2; i++) {
            adding.findViewById(R.id.button_add).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_week_time_submit).performClick();
        }
        adding.findViewById(R.id.ib_settings_right_toolbar).performClick();
        SettingsDeviceRule.await("track not added", () -> rule.device.settings.cruiseTracks.size() == 2);
        SettingsDeviceRule.await("adding not closed", adding::isFinishing);
        assertEquals(Arrays.asList(2, 3), rule.device.settings.cruiseTracks.get(2));
        // Separately built activities are not linked in Robolectric, so the adding screen's result
        // intent is delivered to the cruise screen with RESULT_TRACKS_CHANGED.
        shadowOf(screen).receiveResult(add, CruiseActivity.RESULT_TRACKS_CHANGED, shadowOf(adding).getResultIntent());
        assertEquals(2, tracks.getAdapter().getCount());
        // Measured and laid out at 480 by 800 so the ListView creates its child rows;
        // getChildCount is 0 before layout.
        tracks.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        tracks.layout(0, 0, 480, 800);
        assertEquals(2, tracks.getChildCount());
    }

    /** Drags the wheel up by rows. */
    static void turn(View wheel, int rows) {
        // One row is taken as 32 scaled pixels; at scaledDensity 1, turning by 2 moves the finger
        // from y 300 to 236.
        float row = ((com.tg.app.view.wheelview.WheelView) wheel).getResources().getDisplayMetrics().scaledDensity * 32;
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp and x of 10; the finger goes down at y 300 and
        // moves up, to a lower y, by the rows.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300 - rows * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300 - rows * row, 0));
    }
}
