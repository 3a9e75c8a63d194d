/*
 * Registers the shared DefaultMapLauncher instance with the ServiceRouter singleton when
 * navigateToLamp is called.
 */
package com.tg.app;

import app.map.DefaultMapLauncher;
import com.tg.appcommon.router.ServiceRouter;

public class LampRouteHelper {
    public static void navigateToLamp() {
        DefaultMapLauncher mapLauncher = DefaultMapLauncher.instance;
        ServiceRouter.getInstance().register(mapLauncher);

    }
}
