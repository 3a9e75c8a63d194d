package com.tg.app.view;

import android.app.Activity;
import android.widget.Toast;

import com.tg.app.R;

/**
 * The tip shown when a setting has been saved.
 */
public final class TipView {
    private TipView() {
    }

    public static void show(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            Toast.makeText(activity, R.string.setting_success, Toast.LENGTH_SHORT).show();
        }
    }
}
