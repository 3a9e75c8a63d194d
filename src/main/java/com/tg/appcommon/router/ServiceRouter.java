package com.tg.appcommon.router;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's component registry: a component is registered once and found again by any interface
 * it implements. The latest registration wins when two components implement the same interface.
 */
public class ServiceRouter {

    private static final ServiceRouter INSTANCE = new ServiceRouter();

    private final List<Object> components = new ArrayList<>();

    public static ServiceRouter getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object component) {
        components.remove(component);
        components.add(component);
    }

    public synchronized <T> T getComponent(Class<T> type) {
        for (int i = components.size() - 1; i >= 0; i--) {
            Object component = components.get(i);
            if (type.isInstance(component)) {
                return type.cast(component);
            }
        }
        return null;
    }
}
