/*
 * Checks the "direct" binding chain's routing. Every step reaches its screen through the router's
 * result holder, so the test opens each holder by hand to see which screen it started. Handing
 * RESULT_OK back to the prepare step's holder must make the chain start the direct configure
 * screen, with the bind type still carried along.
 */
package com.brirolin.feature.device.binding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brirolin.ai.core.router.core.RouterResultActivity;
import com.brirolin.feature.device.binding.chain.BindingChainLauncher;
import com.brirolin.feature.device.binding.configure.DeviceBindingDirectlyConfigureActivity;
import com.brirolin.feature.device.binding.prepare.DeviceBindingPrepareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The "direct" binding chain: the router maps each step's address to its screen, and the OK the
 * prepare screen hands back moves the chain on to the configure screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingChainRouteTest {

    /** Opens the router's result holder the caller started and returns the screen it opened. */
    private static Intent openedThrough(Activity caller, Activity[] holder) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees the
        // next launch from that caller.
        Intent launcher = shadowOf(caller).getNextStartedActivity();
        assertEquals(RouterResultActivity.class.getName(), launcher.getComponent().getClassName());
        // Only create() is run, which is enough for the holder to start the screen it is routing
        // to.
        holder[0] = Robolectric.buildActivity(RouterResultActivity.class, launcher).create().get();
        return shadowOf(holder[0]).getNextStartedActivity();
    }

    @Test
    public void prepareOkLeadsToDirectConfigure() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle params = new Bundle();
        params.putString("param_bind_type", "way_direct");
        params.putString("param_device_uuid", "CAM0001");
        // The bundle chooses the direct chain and carries the uuid the first screen must receive.
        BindingChainLauncher.INSTANCE.launch(home, params);

        Activity[] holder = new Activity[1];
        Intent prepare = openedThrough(home, holder);
        assertEquals(DeviceBindingPrepareActivity.class.getName(), prepare.getComponent().getClassName());
        assertEquals("CAM0001", prepare.getStringExtra("param_device_uuid"));

        // The OK goes to the holder that started the prepare screen, the way a finished prepare
        // screen would report back.
        shadowOf(holder[0]).receiveResult(prepare, Activity.RESULT_OK, new Intent());
        // The next router launch comes from home again, so the chain starts a new holder for each
        // step.
        Intent configure = openedThrough(home, holder);
        assertEquals(DeviceBindingDirectlyConfigureActivity.class.getName(), configure.getComponent().getClassName());
        assertEquals("way_direct", configure.getStringExtra("param_bind_type"));
    }
}
