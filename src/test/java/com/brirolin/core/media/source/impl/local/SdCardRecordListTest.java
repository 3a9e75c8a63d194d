/*
 * Connects a Cs2Camera to a local DeviceHost, asks for one day's SD-card record list and feeds
 * each reply of type 32769 to PlaybackRecordParser until it reports the list complete. The
 * recorded events include a clip running over midnight, 55 short clips and one on the next day.
 * The test checks the packet count, the record count and the start and end times in seconds from
 * the day's midnight.
 */
package com.brirolin.core.media.source.impl.local;

import com.tg.app.camera.Camera;
import com.tg.app.camera.Cs2Camera;
import com.tg.data.media.OnICameraListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.device.DeviceHost;
import stubs.device.StandInDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The SD-card record list of a day, asked with 32768 and answered in several 32769 packets by the
 * stand-in device, read back by the app's parser; a clip that began before midnight keeps only
 * its part in the day.
 */
@RunWith(RobolectricTestRunner.class)
public class SdCardRecordListTest {
    private DeviceHost host;
    private Camera camera;

    @Before
    public void setUp() throws Exception {
        host = DeviceHost.start(0);
        // Published before any camera is created.
        System.setProperty("standin.device", host.address());
    }

    @After
    public void tearDown() throws Exception {
        // camera stays null if the test failed before creating it.
        if (camera != null) {
            camera.clearListener();
            camera.disconnect();
        }
        host.close();
    }

    private static long at(int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        // clear zeroes seconds and milliseconds; times are in the default time zone.
        cal.clear();
        cal.set(2024, Calendar.MAY, day, hour, minute, 0);
        return cal.getTimeInMillis();
    }

    @Test
    public void recordListOfADayArrivesInPacketsAndParses() throws Exception {
        StandInDevice device = host.add(new StandInDevice("TGPP-000456-SDCD", "uuid-sd-1", "sd-pass", false, System.currentTimeMillis()));
        // Starts 10 minutes before midnight and lasts 1200 s, so 600 s fall in the day: record 0
        // runs from 0 to 600.
        device.recordEvent(at(16, 23, 50), 1200, StandInDevice.RECORD_MOTION);
        // 10:15 for 30 s gives 36900 to 36930.
        device.recordEvent(at(17, 10, 15), 30, StandInDevice.RECORD_SOUND);
        // 55 clips from 12:00 to 12:54, one per minute; with the two above the day holds 57.
        for (int i = 0; i < 55; i++) {
            device.recordEvent(at(17, 12, i), 20, StandInDevice.RECORD_BODY);
        }
        // Belongs to the following day and is left out.
        device.recordEvent(at(18, 0, 5), 60, StandInDevice.RECORD_MOTION);

        BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
        BlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
        camera = new Cs2Camera("uuid-sd-1", "TGPP-000456-SDCD", "Garage", "sd-pass");
        camera.registerICameraListenerAndConnect(new OnICameraListener() {
            @Override
            public void receiveIOCtrlData(int type, byte[] data) {
                if (type == 32769) {
                    replies.offer(data);
                }
            }

            @Override
            public void receiveUpdateConnectStates(int state) {
                states.offer(state);
            }
        });
        Integer state;
        // Waits up to 15 s for each state change until connected; a timeout fails with "no login".
        do {
            state = states.poll(15, TimeUnit.SECONDS);
            assertNotNull("no login", state);
        } while (state != Camera.CONNECTION_STATE_CONNECTED);

        camera.playback_GetRecordList("2024-05-17");
        List<PlaybackRecordParser.PlaybackRecord> records = new ArrayList<>();
        int packets = 0;
        boolean complete = false;
        while (!complete) {
            byte[] reply = replies.poll(10, TimeUnit.SECONDS);
            assertNotNull("record list incomplete", reply);
            packets++;
            // parseRecords appends the packet's records and returns true once the list is
            // complete.
            complete = PlaybackRecordParser.parseRecords("2024-05-17", reply, records);
        }

        assertEquals(2, packets);
        assertEquals(57, records.size());
        assertEquals(0, records.get(0).startTime);
        assertEquals(600, records.get(0).endTime);
        assertEquals(10 * 3600 + 15 * 60, records.get(1).startTime);
        assertEquals(10 * 3600 + 15 * 60 + 30, records.get(1).endTime);
        // The last clip starts at 12:54, 46440 s.
        assertEquals(12 * 3600 + 54 * 60, records.get(56).startTime);
        // Only the order of end and start is checked here.
        assertTrue(records.get(56).endTime > records.get(56).startTime);
    }
}
