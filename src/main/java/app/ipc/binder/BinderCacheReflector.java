/*
 * Resolves the platform ServiceManager class, its sCache field and its getService(String) method
 * by reflection once, at class load, and exposes them through static getters. getServiceCache
 * reads the field's current value and casts it to a map from service names to binders, with no
 * check of the key or value types.
 */
package app.ipc.binder;

import android.os.IBinder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import reflect.ReflectUtils;

public class BinderCacheReflector {

    public static Class<?> serviceManagerClass;
    public static Method serviceMethod;
    public static Field cacheField;

    static {
        serviceManagerClass = ReflectUtils.forName("android.os.ServiceManager");
        cacheField = ReflectUtils.getField(serviceManagerClass, "sCache");
        // setAccessible lets the later reflective reads succeed even when the field is not public.
        cacheField.setAccessible(true);
        serviceMethod = ReflectUtils.getMethod(serviceManagerClass, "getService",
                String.class);
    }

    public static Method getServiceMethod() {
        return serviceMethod;
    }

    public static Class<?> getServiceManagerClass() {
        return serviceManagerClass;
    }

    public static Map<String, IBinder> getServiceCache() {
        return (Map<String, IBinder>) ReflectUtils.getFieldValue(cacheField);
    }

    public static Field getCacheField() {
        return cacheField;
    }
}
