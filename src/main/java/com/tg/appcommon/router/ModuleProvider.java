/*
 * Looks up each module by its type in the ServiceRouter singleton. Each getter returns null until
 * a matching component is registered, and afterwards returns the most recently registered match.
 */
package com.tg.appcommon.router;

import mapservice.MapLauncher;
import modules.CarModule;

/**
 * Finds the registered module components in ServiceRouter.
 */
public class ModuleProvider {

    public static CarModule getCarModule() {
        return ServiceRouter.getInstance().getComponent(CarModule.class);
    }

    public static ModuleComponents.AppComponent getAppModule() {
        return ServiceRouter.getInstance().getComponent(ModuleComponents.AppComponent.class);
    }

    public static ModuleComponents.RouterComponent getRouterComponent() {
        return ServiceRouter.getInstance().getComponent(ModuleComponents.RouterComponent.class);
    }

    public static MapLauncher getMapModule() {
        return ServiceRouter.getInstance().getComponent(MapLauncher.class);
    }
}
