/*
 * Builds an Intent from a hook string and starts it, returning quietly on a null context, an empty
 * hook, a URI that will not parse, or no activity to handle it. Hooks starting with "intent:" are
 * parsed with the intent scheme, and anything else becomes an ACTION_VIEW of the parsed URI.
 */
package com.tg.appcommon.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.net.URISyntaxException;

/**
 * Opens a device's third-party service: its hook is an "intent:" URI or a link the system opens.
 */
public class ForeignServiceLauncher {

    private static final String TAG = "ForeignServiceLauncher";

    public static void launch(Context context, String hook) {
        if (context == null || TextUtils.isEmpty(hook)) {
            return;
        }
        Intent intent;
        try {
            intent = hook.startsWith("intent:") ? Intent.parseUri(hook, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(hook));
        } catch (URISyntaxException e) {
            TgLogger.infoWithProcess(TAG, "[launch] bad hook: " + hook);
            return;
        }
        // For parsed intent URIs the explicit component and selector are cleared and BROWSABLE is
        // added, so only an activity that accepts browsable intents can receive the hook.
        if (hook.startsWith("intent:")) {
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
        }
        // Starting an activity from a non-Activity context requires NEW_TASK, or startActivity
        // throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            TgLogger.infoWithProcess(TAG, "[launch] nothing handles: " + hook);
        }
    }
}
