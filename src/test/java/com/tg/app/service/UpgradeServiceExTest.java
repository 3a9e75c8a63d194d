/*
 * Serves a fixed byte package from a local HTTP server, runs UpgradeServiceEx against its URL, and
 * checks where the file lands and what the installer is handed. The service starts in two steps:
 * UpgradeServiceEx.start only queues an Intent on the application, and the test then feeds that
 * Intent to a Robolectric service controller. The download finishes after startCommand returns, so
 * the test polls for the installer activity while idling the main looper.
 */
package com.tg.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpgradeServiceExTest {

    /** The downloaded package stays in the app's own files and goes to the installer from there. */
    @Test
    public void downloadedPackageStaysInAppFilesAndInstalls() throws Exception {
        byte[] apk = "installer package".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which getAddress gives back when the URL is
        // built.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/app-2.apk", ex -> {
            ex.sendResponseHeaders(200, apk.length);
            ex.getResponseBody().write(apk);
            ex.close();
        });
        http.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            UpgradeServiceEx.start(app, "http://127.0.0.1:" + http.getAddress().getPort() + "/app-2.apk");
            Intent started = shadowOf(app).getNextStartedService();
            Robolectric.buildService(UpgradeServiceEx.class, started).create().startCommand(0, 1);
            Intent install = null;
            // Up to 250 rounds of 20 ms, about 5 s, ending as soon as an activity start is seen.
            for (int i = 0; i < 250 && install == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                install = shadowOf(app).getNextStartedActivity();
            }
            File saved = new File(app.getFilesDir(), "mapdata/download/app-2.apk");
            assertTrue(saved.exists());
            assertEquals("content://com.tg.app.fileprovider/download/app-2.apk", install.getData().toString());
            assertEquals("installer package", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        } finally {
            http.stop(0);
        }
    }
}
