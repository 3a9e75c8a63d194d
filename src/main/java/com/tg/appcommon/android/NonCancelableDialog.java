/*
 * A themed Dialog whose constructor makes touches outside its window not cancel it.
 */
package com.tg.appcommon.android;

import android.app.Dialog;
import android.content.Context;

public class NonCancelableDialog extends Dialog {
    private int style;

    public NonCancelableDialog(Context context, int theme) {
        super(context, theme);
        this.style = style;
        this.setCanceledOnTouchOutside(false);
    }
}
