package com.tg.app;

import com.tg.appcommon.router.ServiceRouter;

public class LampRouteHelper {
    /**
     * Only registers the default map launcher with the router; it opens no screen.
     */
    public static void navigateToLamp() {
        MapServices.DefaultMapLauncher mapLauncher = MapServices.DefaultMapLauncher.INSTANCE;
        ServiceRouter.getInstance().register(mapLauncher);

    }
}
