package com.tg.appcommon.android;

import com.brirolin.base.toolkit.StatusBarUtils;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.appbase.custom.R;
import com.brirolin.base.toolkit.ActivityUtils;
import com.brirolin.base.toolkit.DensityUtil;

public class ToastUtils {

    /**
     * One shared state for the whole process, written by setNetworkAvailable.
     */
    private static final NetworkState networkState = new NetworkState();

    public static void showNoNetworkToast(Context context){
        // The toast is suppressed only if the network was reported available within the last 10
        // seconds.
        if(networkState.isAvailable()){
            return;
        }
        showToast(context, getStringFromContext(context, R.string.commonui_no_network_toast));
    }

    private static String getStringFromContext(Context context, @StringRes int message){

        Resources resources;
        // An Activity's own resources reflect that activity's configuration. Any other context,
        // including null, falls back to the application's resources.
        if(context instanceof Activity){
            resources = context.getResources();
        }else{
            resources = AppContextHolder.getAppContext().getResources();
        }

        return resources.getString(message);
    }

    /**
     * 取消正在显示的Toast
     */
    public static void cancelToast() {
        ToastDisplay.cancel();
    }

    /**
     * Display Toast on UI Thread
     *
     * @param activity context
     * @param message  the content of Toast
     */
    public static void showToastOnUi(final Context activity, final String message) {
        com.brirolin.base.toolkit.ThreadUtils.runOnUiThread(() -> ToastUtils.showLongToast(activity, message));
    }

    /**
     * Display Toast on the lower centre of screen
     *
     * @param context  the context of this method
     * @param message  the content of Toast
     * @param maxLines 最大行数，小于等于0时用系统默认的
     * @param duration the duration of Toast
     */
    private static void showToastWithOptions(Context context, String message, int maxLines, int duration) {
        // Skips destroyed activities. Any failure while building or showing the toast is
        // swallowed.
        if (context instanceof Activity && ActivityUtils.isFinishingOrDestroyed(context)) {
            return;
        }
        try {
            ToastDisplay.show(context, message, maxLines, Gravity.BOTTOM, duration);
        } catch (Exception ignore) {
        }
    }

    /**
     * Display Toast with a string resource
     *
     * @param stringId the id of string
     */
    private static void showToastById(int stringId) {
        // Plain system toast on the application context. It skips the custom layout and the
        // duplicate check in ToastDisplay.
        Toast.makeText(AppContextHolder.getAppContext(), ResourceUtil.getString(stringId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Display Toast on the lower centre of scree
     *
     * @param context context
     * @param message Toast Content
     */
    public static void showToast(Context context, String message) {
        // maxLines 0 keeps the layout's own line limit.
        showToastWithOptions(context, message, 0, Toast.LENGTH_SHORT);
    }

    /**
     * Display Toast on UI thread
     *
     * @param showTxt the content of Toast
     */
    public static void showToastTextOnUi(final String showTxt) {
        com.brirolin.base.toolkit.ThreadUtils.runOnUiThread(() -> ToastUtils.showToastText(showTxt));
    }

    /**
     * Display Toast
     *
     * @param context  the context of this method
     * @param message  the content of Toast
     * @param maxLines the maximum number of lines of Toast
     */
    public static void showToastWithMaxLines(Context context, String message, int maxLines) {
        showToastWithOptions(context, message, maxLines, Toast.LENGTH_SHORT);
    }

    /**
     * Display Toast on UI Thread
     *
     * @param stringId the id of string
     */
    public static void showToastResOnUi(final int stringId) {
        com.brirolin.base.toolkit.ThreadUtils.runOnUiThread(() -> ToastUtils.showToastById(stringId));
    }

    /**
     * Display Toast
     *
     * @param context  the context of this method
     * @param message  the content of Toast
     * @param duration the duration of Toast
     */
    public static void showToastWithDuration(Context context, String message, int duration) {
        showToastWithOptions(context, message, 0, duration);
    }

    /**
     * Display Toast on the lower centre of scree
     *
     * @param stringId ID of string resource
     */
    public static void showToastFromRes(Context context, @StringRes int stringId) {
        showToast(context, getStringFromContext(context, stringId));
    }

    public static void setNetworkAvailable(boolean isAvailable){
        networkState.setAvailable(isAvailable);
    }

    /**
     * Display Toast on the lower centre of scree
     */
    private static void showLongToast(Context context, String message) {
        showToastWithOptions(context, message, 0, Toast.LENGTH_LONG);
    }

    private static void showToastText(String showText) {
        Toast.makeText(AppContextHolder.getAppContext(), showText, Toast.LENGTH_SHORT).show();
    }

    /**
     * One Toast instance is reused, built on the application context, so no Activity is held by
     * the static field.
     */
    private static class ToastDisplay {
        private static Toast toast;
        private static String lastMessage = "";
        private static long lastShownTime = 0L;
        private static final long DUPLICATE_WINDOW_MS = 2000L;

        static void show(Context context, String text, int maxLines, int gravity, int duration) {
            if (context == null) {
                return;
            }
            // 避免多次重复显示同一内容，如果同内容短时间已显示，则跳过
            long now = System.currentTimeMillis();
            // Null text shows nothing and leaves the duplicate state untouched.
            if (text != null) {
                // The same text within 2000 ms is dropped. If the clock has moved backwards (now <
                // lastShownTime), the text is shown again rather than treated as a duplicate.
                if ((text.equals(lastMessage) && now >= lastShownTime && (now - lastShownTime) <= DUPLICATE_WINDOW_MS)) {
                    return;
                }
                lastMessage = text;
                lastShownTime = now;

                if (toast == null) {
                    toast = new Toast(context.getApplicationContext());
                    WindowBadTokenFixUtil.fixToastBadToken(toast);
                }
                LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
                View view = inflater.inflate(com.module.appcommon.R.layout.commonui_toast_view, null);
                TextView tvToast = view.findViewById(com.module.appcommon.R.id.xlui_toast_text);
                tvToast.setText(text);
                // Values of 0 or less leave the layout's default.
                if (maxLines > 0) {
                    tvToast.setMaxLines(maxLines);
                }
                toast.setView(view);
                int offset = 0;
                if (gravity == Gravity.CENTER) {
                    offset = StatusBarUtils.getStatusBarHeight(context.getApplicationContext());
                } else if (gravity == Gravity.BOTTOM) {
                    offset = -2 * DensityUtil.dpToPx(context.getApplicationContext(), 65.0F);
                }
                // For BOTTOM, y = dp2px(65); at density 3 that is 195 px above the bottom. For
                // CENTER, y is minus half the status bar height. Any other gravity gets y = 0.
                toast.setGravity(gravity, 0, -offset / 2);
                toast.setDuration(duration);
                toast.show();
            }
        }

        static void cancel() {
            if (toast != null) {
                toast.cancel();
            }
        }
    }

    private static class NetworkState{
        boolean available = false;
        long updatedTime = 0;

        void setAvailable(boolean available){
            this.available = available;
            updatedTime = System.currentTimeMillis();
        }

        boolean isAvailable(){
            if(available){
                long now = System.currentTimeMillis();
                // A true value expires after 10,000 ms. For example, set at t=0, it reads false at
                // t=12s until reported again.
                return (now - updatedTime) <= 10_000;
            }
            return false;
        }
    }
}
