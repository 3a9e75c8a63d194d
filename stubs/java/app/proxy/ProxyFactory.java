/*
 * Stand-in for a piece of the BLE library (BluetoothKit, not served by Maven Central) that the app's
 * copy of its search code (app.bluetooth.search) names: makes a proxy of
 * an interface whose calls go to the interceptor first, and to the target when it does not take
 * them over.
 */
package app.proxy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

public class ProxyFactory {

    public static Object newProxy(final Object target, Class<?> intf, final InvocationInterceptor interceptor) {
        return Proxy.newProxyInstance(intf.getClassLoader(), new Class<?>[]{intf}, (proxy, method, args) -> {
            if (interceptor != null && interceptor.invoke(target, method, args)) {
                return null;
            }
            try {
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }
}
