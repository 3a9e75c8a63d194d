package com.tg.app.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tg.app.R;
import com.tg.data.bean.DeviceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;

/** The home screen after log-in: the account's devices as the server holds them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest extends HomeTestBase {

    @Test
    public void homeShowsTheBoundDevices() throws Exception {
        openHome("uuid-porch", "uuid-garden");

        assertEquals(1, Collections.frequency(shown(), "uuid-porch"));
        assertEquals(1, Collections.frequency(shown(), "uuid-garden"));
    }

    @Test
    public void pullToRefreshShowsADeviceBoundSince() throws Exception {
        openHome("uuid-porch");
        bind("uuid-garden", "camera");

        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        await(() -> shown().contains("uuid-garden"));

        assertEquals(1, Collections.frequency(shown(), "uuid-porch"));
        assertEquals(1, Collections.frequency(shown(), "uuid-garden"));
    }

    @Test
    public void tappingADeviceOpensItsLiveView() throws Exception {
        openHome("uuid-porch");

        shown();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.devicenametv).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);

        Intent live = shadowOf(home).getNextStartedActivity();
        assertNotNull(live);
        assertEquals("com.tg.app.activity.device.CameraViewActivity", live.getComponent().getClassName());
        assertEquals("uuid-porch", ((DeviceItem) live.getParcelableExtra("ext_device_info")).uuid);
        assertEquals("home_page", live.getStringExtra("start_activity_from"));
    }

    @Test
    public void popUpTheServerOffersOpensOverTheList() throws Exception {
        call("/stand-in/pop-up", "{\"content_url\":\"/webview/new-feature\",\"popup_height\":\"300dp\",\"scene\":\"launch\"}");
        openHome("uuid-porch");
        await(() -> shadowOf(home).peekNextStartedActivity() != null);

        Intent popUp = shadowOf(home).getNextStartedActivity();
        assertEquals(AddDeviceHelperActivity.class.getName(), popUp.getComponent().getClassName());
        assertEquals(server.url() + "/webview/new-feature", popUp.getStringExtra("key_weburl").split("\\?")[0]);
    }
}
