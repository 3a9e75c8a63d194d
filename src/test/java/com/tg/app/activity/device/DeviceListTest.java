package com.tg.app.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tg.app.R;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.activity.device.list.DeviceListFragment;
import com.tg.app.adapter.DeviceCardAdapter;
import com.tg.app.adapter.DeviceListAdapter;
import com.tg.appcommon.android.LayoutCustomPrefs;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.widget.MarqueeAlertView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;

/** The home screen after log-in: the account's devices as the server holds them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest extends HomeTestBase {

    @Test
    public void homeShowsTheBoundDevices() throws Exception {
        // openHome binds both as cameras and waits until both uuids are shown.
        openHome("uuid-porch", "uuid-garden");

        // Counting each uuid exactly once also rules out a duplicated row.
        assertEquals(1, Collections.frequency(shown(), "uuid-porch"));
        assertEquals(1, Collections.frequency(shown(), "uuid-garden"));
    }

    @Test
    public void pullToRefreshShowsADeviceBoundSince() throws Exception {
        openHome("uuid-porch");
        // The garden device is bound after the first load, so only the refresh can bring it in.
        bind("uuid-garden", "camera");

        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe);
        // The listener is read from SwipeRefreshLayout's private mListener field and called
        // directly, as a finished swipe gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The layout is put in its refreshing state first, as a swipe does before calling the
        // listener.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        await(() -> shown().contains("uuid-garden"));

        // The refresh must replace the rows, not append them, or the porch would count twice.
        assertEquals(1, Collections.frequency(shown(), "uuid-porch"));
        assertEquals(1, Collections.frequency(shown(), "uuid-garden"));
    }

    @Test
    public void tappingADeviceOpensItsLiveView() throws Exception {
        openHome("uuid-porch");

        // Layout first, so position 0 has a view holder.
        shown();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.devicenametv).performClick();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
        // still gets it.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);

        Intent live = shadowOf(home).getNextStartedActivity();
        assertNotNull(live);
        assertEquals("com.tg.app.activity.device.CameraViewActivity", live.getComponent().getClassName());
        assertEquals("uuid-porch", ((DeviceItem) live.getParcelableExtra("ext_device_info")).uuid);
        assertEquals("home_page", live.getStringExtra("start_activity_from"));
    }

    @Test
    public void popUpTheServerOffersOpensOverTheList() throws Exception {
        // The pop-up is registered before the home opens, for the launch scene; its content_url is
        // relative.
        call("/stand-in/pop-up", "{\"content_url\":\"/webview/new-feature\",\"popup_height\":\"300dp\",\"scene\":\"launch\"}");
        openHome("uuid-porch");
        await(() -> shadowOf(home).peekNextStartedActivity() != null);

        Intent popUp = shadowOf(home).getNextStartedActivity();
        assertEquals(AddDeviceHelperActivity.class.getName(), popUp.getComponent().getClassName());
        // The web address is the server's url joined to content_url; the query string after "?" is
        // cut off before comparing.
        assertEquals(server.url() + "/webview/new-feature", popUp.getStringExtra("key_weburl").split("\\?")[0]);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        signUp("home@b.example", "secret123");
        logIn("home@b.example", "secret123");
        // One device more than a page, named uuid-001 upward by %03d; the check for uuid-101 below
        // assumes a page size of 100.
        for (int i = 1; i <= DeviceListFragment.DEVICE_LIST_PAGE_SIZE + 1; i++) bind(String.format("uuid-%03d", i), "camera");
        home = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        list = home.findViewById(R.id.recycle);
        // The first page shows DEVICE_LIST_PAGE_SIZE devices plus the row after them.
        int firstPage = DeviceListFragment.DEVICE_LIST_PAGE_SIZE + 1; // the devices and the row after them
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == firstPage);
        assertEquals(firstPage, list.getAdapter().getItemCount());

        shown();
        // A scroll far past the end lands on the last row, which triggers the next page's load.
        list.scrollBy(0, 1_000_000); // to the end of the page
        await(() -> list.getAdapter().getItemCount() > firstPage);

        // The second page adds the single remaining device, so the count grows by exactly one.
        assertEquals(firstPage + 1, list.getAdapter().getItemCount());
        // The new row is only laid out once scrolled into view, so shown() can see it.
        list.scrollBy(0, 1_000_000); // the new row comes in below the last one shown
        assertTrue(shown().contains("uuid-101"));
    }

    @Test
    public void urgencyNoticeRunsAboveTheList() throws Exception {
        // The notice is set on the server before the home opens.
        call("/stand-in/urgency-notice", "{\"text\":\"Service maintenance tonight\"}");
        openHome("uuid-porch");
        MarqueeAlertView notice = home.findViewById(R.id.alert_view);
        await(() -> notice.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("Service maintenance tonight", ((TextView) notice.findViewById(R.id.error_alert_tv)).getText().toString());
    }

    @Test
    public void aDeviceJustAddedIsOfferedItsService() throws Exception {
        signUp("home@b.example", "secret123");
        logIn("home@b.example", "secret123");
        bind("uuid-porch", "camera");
        // the naming screen at the end of adding opens the list so
        Intent added = new Intent(app, DeviceListActivity.class).putExtra("ext_add_device_succeed_ID", 1L)
                .putExtra("device_type", "camera").putExtra("device_uuid", "uuid-porch");
        // The extras stand for a device just added: its ID 1, its type and its uuid.
        home = Robolectric.buildActivity(DeviceListActivity.class, added).setup().get();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);

        Intent reminder = shadowOf(home).getNextStartedActivity();
        assertEquals(Buy4GServiceReminderActivity.class.getName(), reminder.getComponent().getClassName());
        Buy4GServiceReminderActivity screen = Robolectric.buildActivity(Buy4GServiceReminderActivity.class, reminder).setup().get();
        screen.findViewById(R.id.buy).performClick();
        Intent shop = shadowOf(screen).getNextStartedActivity();
        assertEquals(CloudServiceActivity.class.getName(), shop.getComponent().getClassName());
        // The shop is opened with service type 3.
        assertEquals(3, shop.getIntExtra("ext_cloud_service_type", 0));
        // The device ID reaching the shop is the 1 that the added-device extra carried.
        assertEquals(1L, ((DeviceSettingsInfo) shop.getParcelableExtra("settings_ext_device_info")).deviceID);
    }

    @Test
    public void standardHomeStyleShowsCardsAndTheAccountDrawer() throws Exception {
        // the developer tools' page settings: customizing on, home style 1 (the stand-alone list)
        LayoutCustomPrefs.setCustomizeSwitch(app, true);
        // Home style 1 is read when the home is built, so both prefs are set first.
        LayoutCustomPrefs.setHomePageElement(app, 1);
        signUp("home@b.example", "secret123");
        logIn("home@b.example", "secret123");
        bind("uuid-porch", "camera");
        bind("uuid-garden", "camera");
        home = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        list = home.findViewById(R.id.recycle);
        // Three items: the two devices and one further row of the card adapter.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        // In this style the account actions sit in the drawer, and no bottom "mine" tab is
        // inflated.
        assertNull(home.findViewById(R.id.bottom_tab_mine_root));
        assertNotNull(home.findViewById(R.id.drawer_layout).findViewById(R.id.rl_nav_header_logout));
        assertTrue(list.getAdapter() instanceof DeviceCardAdapter);
        assertEquals(View.VISIBLE, home.findViewById(R.id.banner_view).getVisibility());

        home.findViewById(R.id.btn_device_list_more).performClick();
        // The more button shows a popup window; its display entry switches the home to the plain
        // list adapter.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_icon_device_list_more_display).performClick();
        assertTrue(list.getAdapter() instanceof DeviceListAdapter);
        // The list style hides the banner that the card style shows.
        assertEquals(View.GONE, home.findViewById(R.id.banner_view).getVisibility());
        assertTrue(shown().containsAll(java.util.Arrays.asList("uuid-porch", "uuid-garden")));
    }

    @Test
    public void aLockBellsCardShowsItsEventsWhereTheCameraPictureIs() throws Exception {
        LayoutCustomPrefs.setCustomizeSwitch(app, true);
        LayoutCustomPrefs.setHomePageElement(app, 1); // the card home
        signUp("home@b.example", "secret123");
        logIn("home@b.example", "secret123");
        bind("uuid-lock", "lockbellsim");
        // A doorbell event one minute old, posted before the home opens.
        call("/stand-in/device/alarm", "{\"uuid\":\"uuid-lock\",\"tag\":\"doorbell\",\"start_ts\":" + (System.currentTimeMillis() / 1000 - 60) + "}");
        home = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        list = home.findViewById(R.id.recycle);
        // The wait covers both the card's uuid and its event view being shown, so the empty view
        // is checked only after the events loaded.
        await(() -> shown().contains("uuid-lock") && list.findViewById(R.id.device_list_doorbell_event).isShown());
        assertFalse(list.findViewById(R.id.device_list_doorbell_empty).isShown());
    }
}
