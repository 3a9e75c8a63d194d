package app.bluetooth;

import com.tg.appcommon.android.TgLogger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ProxyHandler implements InvocationHandler {

    public Object target;

    public ProxyHandler(Object target) {
        this.target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        TgLogger.debugLegacy(String.format("IBluetoothGatt method: %s", method.getName()));
        // Logs each method name, then forwards the same arguments. Target exceptions are
        // unwrapped from InvocationTargetException and rethrown as is.
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() != null ? e.getCause() : e;
        }
    }
}
