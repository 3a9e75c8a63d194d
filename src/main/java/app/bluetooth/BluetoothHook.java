/*
 * Fetches the "bluetooth_manager" binder through a reflected static method, wraps it in an IBinder
 * dynamic proxy driven by ProxyHandler, and puts the proxy into the reflected service cache.
 */
package app.bluetooth;

import android.os.IBinder;

import app.ipc.binder.BinderCacheReflector;
import reflect.ReflectUtils;

import java.lang.reflect.Proxy;

public class BluetoothHook {
    /**
     * The same key is used to fetch the original binder and to store the proxy.
     */
    public static final String SERVICE_NAME = "bluetooth_manager";

    public static void hookBluetoothService() {
        //拿到系统的 IBinder 对象
        IBinder originIBinder = (IBinder) ReflectUtils.invokeStatic(BinderCacheReflector.getServiceMethod(), null, SERVICE_NAME);

        //通过动态代理生成代理
        IBinder proxyIBinder = (IBinder) Proxy.newProxyInstance(
                originIBinder.getClass().getClassLoader(),
                new Class[]{IBinder.class},
                new ProxyHandler(originIBinder)
        );

        //放到缓存，IPC 拦截
        BinderCacheReflector.getServiceCache().put(SERVICE_NAME, proxyIBinder);
    }
}
