/*
 * Stand-in for a piece of the BLE library (BluetoothKit, not served by Maven Central) that the app's
 * copy of its search code (app.bluetooth.search) names: a call held back
 * by an interceptor, to be run later on the target.
 */
package app.proxy;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PendingInvocation {

    private final Object target;
    private final Method method;
    private final Object[] args;

    public PendingInvocation(Object target, Method method, Object[] args) {
        this.target = target;
        this.method = method;
        this.args = args;
    }

    public static void execute(Object pending) {
        if (pending instanceof PendingInvocation) {
            ((PendingInvocation) pending).execute();
        }
    }

    private void execute() {
        try {
            method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
