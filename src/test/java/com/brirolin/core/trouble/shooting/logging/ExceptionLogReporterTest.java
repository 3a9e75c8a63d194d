package com.brirolin.core.trouble.shooting.logging;

import static org.junit.Assert.assertEquals;

import com.tg.app.util.EventTracker;
import com.tg.login.LoginTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import api.ApiUrl;

/** The app's timed events (a camera's connection steps) reach the report host the hub names. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionLogReporterTest extends LoginTestBase {

    @Test
    public void timedEventIsReported() throws Exception {
        ApiUrl.uploadLogHost = server.url(); // the hub's "stat" host, as the start sets it

        EventTracker.startEvent("p2p_connect");
        EventTracker.endEvent("p2p_connect", null);
        await(() -> !server.exceptionReports().isEmpty());

        assertEquals("p2p_connect", server.exceptionReports().get(0).get("event"));
        assertEquals("android", server.exceptionReports().get(0).get("source"));
    }
}
