package com.tg.app.view;

import android.content.Context;
import android.widget.Toast;

/**
 * A short toast of one of the app's strings.
 */
public final class TgToast {
    private TgToast() {
    }

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
