/*
 * Wraps two framework handlers through reflection so that a WindowManager.BadTokenException thrown
 * while they process a message is logged instead of propagating. fixToastBadToken swaps a Toast's
 * internal TN handler for TnHandlerProxy, and fixActivityBadToken installs HandlerCallbackProxy as
 * the mCallback of ActivityThread's mH handler. Both check for an existing proxy first, so
 * repeated calls do not stack wrappers. Both log and give up if any reflective lookup fails.
 */
package com.tg.appcommon.android;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 通过反射代理 Toast 内部类 TN 的 mHandler 以及 ActivityThread 的 mH 回调，
 * 捕获其中抛出的 WindowManager.BadTokenException，避免崩溃。
 */

public class WindowBadTokenFixUtil {

  private static final String TAG = "WindowBadTokenExceptionFixUtil";

  /**
   * 通过反射，增加捕获 WindowBadTokenException 的功能（仅 Android 8.0 以下）
   * <p>
   * mTN.mHandler
   */
  public static void fixToastBadToken(Toast toast) {
    // Returns at once on Android 8.0 (API 26) and later, leaving the toast untouched.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      return;
    }
    try {
      Field tnField = Toast.class.getDeclaredField("mTN");
      tnField.setAccessible(true);
      Object tn = tnField.get(toast);
      Class inner = null;
      // Picks the first nested class whose name contains "TN", the type expected to declare
      // mHandler.
      for (Class clazz : Toast.class.getDeclaredClasses()) {
        if (clazz.getName().contains("TN")) {
          inner = clazz;
          break;
        }
      }
      if (inner != null) {
        Field tn_handler_field = inner.getDeclaredField("mHandler");
        tn_handler_field.setAccessible(true);
        Handler handler = (Handler) tn_handler_field.get(tn);
        // Already wrapped by an earlier call for this toast, so nothing changes.
        if (handler instanceof TnHandlerProxy) {
          return;
        }
        tn_handler_field.set(tn, new TnHandlerProxy(handler));
      }
    } catch (Exception e) {
      TgLogger.error(TAG, "addToastWindowBadTokenExceptionCatch() reflection exception");
    }
  }

  /**
   * 通过反射，增加捕获 WindowBadTokenException 的功能 ActivityThread#mH#mCallback
   *
   */
  public static void fixActivityBadToken() {
    try {
      Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
      Method m = activityThreadClass.getMethod("currentActivityThread");
      m.setAccessible(true);

      // currentActivityThread is static, hence the null receiver.
      Object currentActivityThread = m.invoke(null);
      Field mH = activityThreadClass.getDeclaredField("mH");
      mH.setAccessible(true);
      android.os.Handler mHTarget = (android.os.Handler) mH.get(currentActivityThread);

      Field mCallback = android.os.Handler.class.getDeclaredField("mCallback");
      mCallback.setAccessible(true);

      android.os.Handler.Callback callback = (android.os.Handler.Callback) mCallback.get(mHTarget);
      if (callback instanceof HandlerCallbackProxy) {
        return;
      }
      // Keeps any callback that was already set, so messages other than launches still reach it.
      mCallback.set(mHTarget, new HandlerCallbackProxy(mHTarget, callback));

    } catch (Exception e) {
      TgLogger.error(TAG, "addActivityWindowBadTokenExceptionCatch() reflection exception");
    }
  }


  private static class TnHandlerProxy extends android.os.Handler {
    private android.os.Handler handler;

    TnHandlerProxy(android.os.Handler handler) {
      // Uses the wrapped handler's looper so messages run on the same thread; a null handler
      // throws here, and fixToastBadToken's catch handles it.
      super(handler.getLooper());
      this.handler = handler;
    }

    @Override
    public void handleMessage(Message msg) {
      try {
        TgLogger.debug(TAG, "TNHandlerProxy handleMessage() msg.what=" + msg.what);
        // Only BadTokenException is swallowed; any other exception still propagates.
        handler.handleMessage(msg);

      } catch (WindowManager.BadTokenException e) {
        TgLogger.error(TAG, "TNHandlerProxy WindowManager.BadTokenException");

      }
    }

  }


  private static class HandlerCallbackProxy implements android.os.Handler.Callback {
    private android.os.Handler handler;
    private android.os.Handler.Callback callback;
    public static final int LAUNCH_ACTIVITY = 100;

    HandlerCallbackProxy(android.os.Handler handler, android.os.Handler.Callback callback) {
      this.handler = handler;
      this.callback = callback;
    }

    @Override
    public boolean handleMessage(Message msg) {
      // For code 100 the proxy calls mH.handleMessage itself and returns true, so Handler does not
      // run it a second time; the original callback is skipped for this code.
      if (msg.what == LAUNCH_ACTIVITY) {
        try {
          handler.handleMessage(msg);
        } catch (WindowManager.BadTokenException e) {
          TgLogger.error(TAG, "HHandlerCallbackProxy WindowManager.BadTokenException");

        }
        TgLogger.debug(TAG, "HHandlerCallbackProxy handleMessage() msg.what=LAUNCH_ACTIVITY return true");
        return true;
      }

      // Returning false lets Handler fall through to mH.handleMessage, as it would without the
      // proxy.
      if (callback != null) {
        TgLogger.debug(TAG,
            "HHandlerCallbackProxy handleMessage() msg.what=" + msg.what + " mCallback.handleMessage(msg)");
        return callback.handleMessage(msg);

      } else {
        TgLogger.debug(TAG, "HHandlerCallbackProxy handleMessage() msg.what=" + msg.what + " return false");
        return false;
      }
    }
  }

}
