/*
 * Uses reflection to clear the input method manager's field that refers to the last served view,
 * so the manager stops referencing that view and its context. The Field is looked up once and
 * cached in a static, and leakFixEnabled gates every call.
 */
package com.tg.appcommon.android;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class InputMethodLeakFixer {

    private static boolean leakFixEnabled = true;
    private static Field mLastSrvViewField;

    public static void fixInputMethodLeak(Context originalContext) {
        if (!leakFixEnabled) return;
        InputMethodManager imm =
                (InputMethodManager) originalContext.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        String[] arr = new String[]{"mLastSrvView"};
        for (int i = 0; i < arr.length; i++) {
            String fieldName = arr[i];
            try {
                if (mLastSrvViewField == null) {
                    // The field is looked up on the manager's runtime class. If it is absent,
                    // getDeclaredField throws, the exception is caught below, and the lookup is
                    // retried on the next call because the cache stays null.
                    mLastSrvViewField = imm.getClass().getDeclaredField(fieldName);
                }
                if (mLastSrvViewField == null) leakFixEnabled = false;
                if (mLastSrvViewField != null) {
                    mLastSrvViewField.setAccessible(true);
                    mLastSrvViewField.set(imm, null);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
