/*
 * Process-wide singleton that resolves a usable Context from up to three sources the app sets: the
 * Application, a context passed to setContext and one passed to setAttachedContext. getContext and
 * getAppContext try the Application first and fall back to getCurrentContext, which checks the
 * attached context, then the set context, then the Application, and returns null if none was set.
 * The holder also keeps a synchronized key-value map of shared objects, a start timestamp and one
 * status listener, and forwards activity queries to a static ActivityTracker. setApplication or
 * setContext must run before getResources, which calls through whatever getCurrentContext returns.
 */
package com.tg.appcommon.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.tg.appcommon.app.ActivityTracker;

import java.util.HashMap;

public class AppContextHolder {

    public static final String ADD_DEVICE_FROM_KEY = "add_device_from";
    public static final String DEVICE_TRACK_NO_KEY = "device_track_no";
    public final static String TG_APP_TOKEN_KEY = "TGApp_token";

    /**
     * Holds a single listener; setCallback replaces any earlier one, and setStatus drops statuses
     * while it is null.
     */
    private StatusNotifier.OnStatusChangedListener callback;
    private Context attachedContext;
    private Application application;
    private Context appContext;
    private long startTime;
    private final static ActivityTracker activityStack = new ActivityTracker(); //栈管理Activities

    // 全局变量集合
    private final HashMap<Object, Object> globalObjects = new HashMap<Object, Object>();


    /**
     * Prefers the Application's base context. If the Application or its base context is missing,
     * it tries the context from setContext, and last getCurrentContext, so the attached context is
     * used only when no context was set.
     */
    public static Context getContext() {

        if (getApplication() != null && getApplication().getBaseContext() != null)
            return getApplication().getBaseContext();

        if (AppContextHolder.getInstance().appContext != null)
            return AppContextHolder.getInstance().appContext;

        return AppContextHolder.getGlobalContext();
    }

    public static Context getAppContext() {
        if (AppContextHolder.getInstance().application != null
                && AppContextHolder.getInstance().application.getApplicationContext() != null)
            return AppContextHolder.getInstance().application.getApplicationContext();

        return AppContextHolder.getGlobalContext();
    }

    /**
     * The holder class is initialized by the class loader on the first getInstance call, so the
     * instance is created once, lazily, without explicit locking.
     */
    static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        final static AppContextHolder INSTANCE = new AppContextHolder();
    }

    private AppContextHolder() {
        // Seeds the device track number with Integer 0, so early getGlobalObject reads for that
        // key get 0 rather than null.
        globalObjects.put(AppContextHolder.DEVICE_TRACK_NO_KEY, 0);
    }

    public static AppContextHolder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static void setApplication(@NonNull Application application) {
        AppContextHolder.getInstance().application = application;
    }

    public static boolean isAppStopped() {
        return ActivityTracker.getActivityCount() == 0;
    }

    public static Context getGlobalContext() {
        return AppContextHolder.getInstance().getCurrentContext();
    }

    public static ActivityTracker getActivityStack() {
        return activityStack;
    }

    public static Application getApplication() {
        return AppContextHolder.getInstance().application;
    }

    public static Resources getResources() {
        return getInstance().getCurrentContext().getResources();
    }

    public static void setContext(@NonNull Context context) {
        AppContextHolder.getInstance().appContext = context;
    }

    public Context getCurrentContext() {
        if (attachedContext != null)
            return attachedContext;
        if (appContext != null)
            return appContext;
        return getApplication();
    }

    /**
     * Zero until recordStartTime is called; after that it holds System.currentTimeMillis from that
     * call.
     */
    public long getStartTime() {
        return startTime;
    }

    public Activity getCurrentActivity() {
        return activityStack.getTopActivity();
    }

    @Nullable
    public Activity getResumedActivity() {
        return activityStack.getCurrentActivity();
    }

    public void setAttachedContext(Context context) {
        this.attachedContext = context;
    }

    public void recordStartTime() {
        startTime = System.currentTimeMillis();
    }

    public void clearActivities() {
        activityStack.finishAll();
    }


    /**
     * All three map methods lock on the holder instance. The map is a HashMap, so null keys and
     * values are accepted, and a put on an existing key replaces its value.
     */
    public final synchronized void putGlobalObject(Object key, Object value) {
        globalObjects.put(key, value);
    }

    public final synchronized Object getGlobalObject(Object key) {
        return globalObjects.get(key);
    }

    public final synchronized Object removeGlobalObject(Object key) {
        TgLogger.debugLegacy("removeGlobalObject =-=key===" + key);
        return globalObjects.remove(key);
    }


    public void releaseResources() {
        activityStack.dumpActivities();
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public Activity getActivityByName(String className) {
        return activityStack.findActivity(className);
    }

    public void removeActivityByName(String activityName) {
        activityStack.finishActivity(activityName);
    }

    public void setCallback(StatusNotifier.OnStatusChangedListener callback) {
        this.callback = callback;
    }

    public void setStatus(int status) {
        if (callback != null) {
            callback.onStatusChanged(status);
        }
    }
}
