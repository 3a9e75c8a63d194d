/*
 * Stand-in for a piece of the BLE library (BluetoothKit, not served by Maven Central) that the app's
 * copy of its search code (app.bluetooth.search) names: sees each call
 * made through a proxy of ProxyFactory first; true means it took the call over.
 */
package app.proxy;

import java.lang.reflect.Method;

public interface InvocationInterceptor {

    /**
     * @param target the object behind the proxy (not the proxy itself)
     */
    boolean invoke(Object target, Method method, Object[] args);
}
