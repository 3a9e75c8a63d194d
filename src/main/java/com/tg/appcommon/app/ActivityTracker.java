/*
 * Records activity lifecycle events to know which activities exist, how many are started and which
 * one resumed last. Created activities are kept as weak references in a map keyed by hashCode and
 * dropped when destroyed; start and stop move a started-activity count; each resume replaces the
 * current activity reference. Resume and stop are also forwarded to the ForegroundMonitor
 * singleton as events 0 and 1, with the current count. The count, map and current reference are
 * static, so every instance shares them, and the lookup and finish helpers walk the map, skipping
 * entries whose activity has been collected.
 */
package com.tg.appcommon.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.brirolin.base.toolkit.ActivityUtils;
import com.tg.appcommon.android.TgLogger;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private final static String TAG = ActivityTracker.class.getSimpleName();
    /**
     * Raised in onActivityStarted and lowered in onActivityStopped, so it counts started
     * activities not yet stopped; 0 means none.
     */
    private static int activityCount = 0;
    private AppStartListener startListener;
    private ForegroundMonitor monitor = ForegroundMonitor.getInstance();
    @Nullable
    private static WeakReference<Activity> currentActivityRef;

    @SuppressLint("UseSparseArrays")
    private static ConcurrentHashMap<Integer, WeakReference<Activity>> activityRefs = new ConcurrentHashMap<>();

    @Override
    public void onActivityCreated(Activity activity, @Nullable Bundle savedInstanceState) {
        TgLogger.infoWithProcess(TAG, "onActivityCreated:" + activity);
        WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
        activityRefs.put(activity.hashCode(), activityWeakReference);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        TgLogger.infoWithProcess(TAG, "onActivityDestroyed:" + activity);
        activityRefs.remove(activity.hashCode());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        TgLogger.infoWithProcess(TAG, "onActivityResumed:" + activity);
        // Not cleared on pause, stop or destroy, so this may refer to a stopped or finishing
        // activity until the next resume.
        currentActivityRef = new WeakReference<>(activity);
        // 0: activity resumed
        monitor.onActivityChanged(activity, activityCount, 0);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        TgLogger.infoWithProcess(TAG, "onActivityPaused:" + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        TgLogger.infoWithProcess(TAG, "onActivityStarted:" + activity);
        activityCount++;
        TgLogger.debug(TAG, "activityNumber = " + activityCount);
        TgLogger.debugLegacy("onActivityStarted activity className = " + activity.getClass().getSimpleName());

        if (startListener != null) {
            // Called on every activity start, not only when the count goes from 0 to 1.
            startListener.onAppStarted();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        TgLogger.infoWithProcess(TAG, "onActivityStopped:" + activity);
        activityCount--;
        TgLogger.debug(TAG, "activityNumber = " + activityCount);
        // At 0, ForegroundMonitor schedules its delayed event 3 once this stop is forwarded,
        // provided the stopped activity is the one it last saw resumed.
        if (activityCount == 0) {
            TgLogger.debug(TAG, "app回到后台");
        }
        TgLogger.debugLegacy("onActivityStopped activity className = " + activity.getClass().getSimpleName());
        // 1: activity stopped
        monitor.onActivityChanged(activity, activityCount, 1);

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void dumpActivities() {
        Set<Integer> keySet = activityRefs.keySet();
        for (int hashCode : keySet) {
            if (activityRefs.get(hashCode) != null && activityRefs.get(hashCode).get() != null) {
                TgLogger.debugLegacy("className = " + activityRefs.get(hashCode).get().getClass().getSimpleName());
            }
        }
        if (currentActivityRef != null && currentActivityRef.get() != null) {
            TgLogger.debugLegacy("CurrentActivity className = " + currentActivityRef.get().getClass().getSimpleName());

        }
    }

    /**
     * Finishes every live activity not already finishing, then empties the map at once, so the
     * later destroy callbacks find nothing to remove.
     */
    public void finishAll() {
        Set<Integer> keySet = activityRefs.keySet();
        for (int hashCode : keySet) {
            if (activityRefs.get(hashCode) != null && activityRefs.get(hashCode).get() != null) {
                Activity activity = activityRefs.get(hashCode).get();
                if (!ActivityUtils.isFinishingOrDestroyed(activity)) {
                    activity.finish();
                }
            }
        }
        activityRefs.clear();
    }

    /**
     * Returns the first live activity whose simple class name matches ignoring case, in the map's
     * iteration order, which follows hash keys rather than launch order; no match or any Throwable
     * gives null.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public Activity findActivity(String className) {

        try {
            Set<Integer> keySet = activityRefs.keySet();
            for (Integer hashCode : keySet) {
                if (activityRefs.get(hashCode) != null && activityRefs.get(hashCode).get() != null) {
                    Activity activity = activityRefs.get(hashCode).get();
                    if (activity.getClass().getSimpleName().equalsIgnoreCase(className)) {
                        return activity;
                    }
                }
            }
        } catch (Throwable throwable) {
            // ignored
        }
        return null;
    }


    /**
     * Stops at the first match even if it was already finishing, so at most one activity is
     * finished per call.
     */
    public void finishActivity(String className) {

        Set<Integer> keySet = activityRefs.keySet();
        for (int hashCode : keySet) {
            if (activityRefs.get(hashCode) != null && activityRefs.get(hashCode).get() != null) {
                Activity activity = activityRefs.get(hashCode).get();
                if (activity.getClass().getSimpleName().equalsIgnoreCase(className)) {
                    if (!ActivityUtils.isFinishingOrDestroyed(activity)) {
                        activity.finish();
                    }
                    break;
                }
            }
        }
    }

    public Activity getTopActivity() {
        Activity currentActivity = null;
        if (currentActivityRef != null && currentActivityRef.get() != null) {
            currentActivity = currentActivityRef.get();
            if (!ActivityUtils.isFinishingOrDestroyed(currentActivity)) {
                return currentActivity;
            }
            currentActivity = null;
        }
        // Fallback when the last resumed activity is gone or finishing: keeps the last live,
        // unfinished activity met in map iteration order, not necessarily the most recent; null if
        // none.
        Set<Integer> keySet = activityRefs.keySet();
        for (int hashCode : keySet) {
            if (activityRefs.get(hashCode) != null && activityRefs.get(hashCode).get() != null) {
                Activity activity = activityRefs.get(hashCode).get();
                if (!ActivityUtils.isFinishingOrDestroyed(activity)) {
                    currentActivity = activity;
                }
            }
        }
        return currentActivity;
    }

    public static int getActivityCount() {
        return activityCount;
    }

    /**
     * Holds a single listener; a later call replaces it and null disables it.
     */
    public void setStartListener(AppStartListener startListener) {
        this.startListener = startListener;
    }

    public interface AppStartListener {

        void onAppStarted();
    }

    /**
     * Unlike getTopActivity, finishing activities are not skipped; null before any resume or after
     * the activity is collected.
     */
    @Nullable
    public Activity getCurrentActivity() {
        if (currentActivityRef != null) {
            return currentActivityRef.get();
        }
        return null;
    }

    /**
     * Returns the shared static map itself, so changes made by callers are seen by the tracker.
     */
    public ConcurrentHashMap<Integer, WeakReference<Activity>> getActivityRefs() {
        return activityRefs;
    }

}
