/*
 * Each test posts alarms with start times counted back from now, opens the message list and reads
 * its rows only after the helpers measure and lay the list out. The helpers find the RecyclerView
 * inside its pull-to-load wrapper, tap filter chips by their text, and confirm a delete through
 * the latest dialog. The tests take await, openHome, call, home and app from HomeTestBase. The
 * list shows rows newest first, and the tag body appears as Person and motion as Motion.
 */
package com.tg.message.msg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tg.app.activity.device.HomeTestBase;
import com.tg.message.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The alarm message list against the stand-in server: the home screen's message tab, the list
 * opened from the device list with its devices, its filters, paging and deleting.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest extends HomeTestBase {

    /**
     * Posts an alarm whose start time is secondsAgo before now, in epoch seconds. A larger
     * secondsAgo gives an older message, so an alarm from 20 seconds ago sorts below one from 10
     * seconds ago.
     */
    private void alarm(String uuid, String tag, long secondsAgo) throws Exception {
        call("/stand-in/device/alarm", "{\"uuid\":\"" + uuid + "\",\"tag\":\"" + tag + "\",\"start_ts\":"
                + (System.currentTimeMillis() / 1000 - secondsAgo) + "}");
    }

    /**
     * Depth-first search for the first RecyclerView, counting v itself. It gives null when the
     * subtree has none, and a plain View that is not a group ends its branch.
     */
    private static RecyclerView recycler(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = recycler(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    /** The message rows laid out on a phone screen, as "device: event". */
    private static List<String> rows(View root) {
        // The wrapper may not exist yet, for example before the message tab is shown. An empty
        // result then keeps an await polling.
        View holder = root.findViewById(R.id.pull_load_more_recyclerview);
        if (holder == null) return new ArrayList<>();
        RecyclerView list = recycler(holder);
        // Lays the list out as a 1080 by 1920 screen so it binds views for the items that fit.
        // Items below that height are not counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row reads as device name, a colon, then the event text, for example "CAM-B:
            // Motion".
            out.add(((TextView) row.findViewById(R.id.devicetv)).getText() + ": " + ((TextView) row.findViewById(R.id.msgtv)).getText());
        }
        return out;
    }

    /** Taps a chip of the open filter drop-down by its text. */
    private static void chip(View root, String name) {
        RecyclerView chips = root.findViewById(R.id.drop_down_recycler_view);
        // AT_MOST lets the drop-down take its own content height, up to 1920, before its chips are
        // laid out and searched.
        chips.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        chips.layout(0, 0, 1080, chips.getMeasuredHeight());
        for (int i = 0; i < chips.getChildCount(); i++) {
            TextView t = chips.getChildAt(i).findViewById(R.id.tv_message_device_name);
            // Clicks the first chip whose text matches exactly and stops. If no chip matches, the
            // test fails.
            if (name.contentEquals(t.getText())) { t.performClick(); return; }
        }
        throw new AssertionError("no chip " + name);
    }

    private MessageActivity openFromDeviceList() throws Exception {
        home.findViewById(R.id.btn_brirolin_device_list_message).performClick();
        // Robolectric records the started intent instead of opening the screen, so the test checks
        // the target and builds MessageActivity from that same intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
    }

    private void confirmDelete(View root) throws Exception {
        // Delete asks for confirmation, and the positive button of the most recent dialog carries
        // it out.
        root.findViewById(R.id.btn_message_delete_layout_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.module.appcommon.R.id.btn_pos).performClick();
    }

    @Test
    public void messageTabListsTheDaysAlarms() throws Exception {
        openHome("CAM-A", "CAM-B");
        alarm("CAM-A", "body", 20);
        alarm("CAM-B", "motion", 10);

        // Once both alarms are listed, the order is checked: CAM-B's alarm from 10 seconds ago
        // comes before CAM-A's from 20 seconds ago.
        home.findViewById(com.tg.app.R.id.bottom_tab_message_root).performClick();
        await(() -> rows(home.getWindow().getDecorView()).size() == 2);

        assertEquals(Arrays.asList("CAM-B: Motion", "CAM-A: Person"), rows(home.getWindow().getDecorView()));
    }

    @Test
    public void deviceAndTypeFiltersNarrowTheList() throws Exception {
        openHome("CAM-A", "CAM-B");
        alarm("CAM-A", "body", 30);
        alarm("CAM-A", "motion", 20);
        alarm("CAM-B", "body", 10);
        View root = openFromDeviceList().getWindow().getDecorView();
        // All three alarms are listed before any filter is applied.
        await(() -> rows(root).size() == 3);

        root.findViewById(R.id.device_type_filter_layout).performClick();
        // The device chip narrows the list without a submit tap, leaving CAM-A's two alarms with
        // the newer motion one first.
        chip(root, "CAM-A");
        await(() -> rows(root).size() == 2);
        assertEquals(Arrays.asList("CAM-A: Motion", "CAM-A: Person"), rows(root));

        root.findViewById(R.id.layout_message_filter_type).performClick();
        // The type filter needs the submit button. Combined with the device filter, it leaves only
        // CAM-A's body alarm.
        chip(root, "Person");
        root.findViewById(R.id.btn_drop_down_recycler_view_submit).performClick();
        await(() -> rows(root).size() == 1);
        Thread.sleep(300); // one request for the new filter: nothing more comes in
        // Running the main looper after the pause delivers anything still queued, so a late
        // response would show up in the next check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("CAM-A: Person"), rows(root));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        openHome("CAM-A");
        // Adds 35 motion alarms, from 100 down to 66 seconds ago.
        for (int i = 0; i < 35; i++) alarm("CAM-A", "motion", 100 - i);
        View root = openFromDeviceList().getWindow().getDecorView();
        RecyclerView list = recycler(root.findViewById(R.id.pull_load_more_recyclerview));
        // The first page holds 30 of the 35 items.
        await(() -> list.getAdapter().getItemCount() == 30);

        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300); // a screen shorter than the first page
        // Scrolling far past the bottom of a 300-pixel-high list reaches the last row, which loads
        // the next page with the remaining five.
        list.scrollBy(0, 100000);
        await(() -> list.getAdapter().getItemCount() == 35);
        assertEquals(35, list.getAdapter().getItemCount());
    }

    @Test
    public void deletesOneTheSelectedAndAllInTheFilter() throws Exception {
        openHome("CAM-A");
        // Adds five alarms, listed newest first as Motion, Person, Person, Person, Motion.
        alarm("CAM-A", "motion", 50);
        alarm("CAM-A", "body", 40);
        alarm("CAM-A", "body", 30);
        alarm("CAM-A", "body", 20);
        alarm("CAM-A", "motion", 10);
        View root = openFromDeviceList().getWindow().getDecorView();
        RecyclerView list = recycler(root.findViewById(R.id.pull_load_more_recyclerview));
        await(() -> rows(root).size() == 5);

        // a long press selects the row pressed
        list.getChildAt(0).performLongClick();
        // Deleting the selected newest Motion leaves the three Person rows above the older Motion.
        confirmDelete(root);
        await(() -> rows(root).size() == 4);
        assertEquals(Arrays.asList("CAM-A: Person", "CAM-A: Person", "CAM-A: Person", "CAM-A: Motion"), rows(root));

        // The long press selects the first Person row and the tap adds the second, so two go and
        // one Person and one Motion remain.
        list.getChildAt(0).performLongClick();
        // Lays the list out again after the long press, before the next row is tapped.
        rows(root);
        list.getChildAt(1).performClick();
        confirmDelete(root);
        await(() -> rows(root).size() == 2);

        // nothing selected: all of the chosen type goes, on the server too
        root.findViewById(R.id.layout_message_filter_type).performClick();
        chip(root, "Person");
        root.findViewById(R.id.btn_drop_down_recycler_view_submit).performClick();
        await(() -> rows(root).size() == 1);
        // The long press selects the only row and the tap on that same row deselects it, so the
        // delete runs with nothing selected.
        list.getChildAt(0).performLongClick();
        rows(root);
        list.getChildAt(0).performClick();
        confirmDelete(root);
        await(() -> rows(root).isEmpty());

        root.findViewById(R.id.layout_message_filter_type).performClick();
        // With all types shown again, the list reloads and only the older Motion alarm remains.
        chip(root, app.getString(R.string.message_filter_type_all));
        root.findViewById(R.id.btn_drop_down_recycler_view_submit).performClick();
        await(() -> rows(root).size() == 1);
        assertEquals(Arrays.asList("CAM-A: Motion"), rows(root));
    }
}
