/*
 * Reads, writes and blanks the system clipboard through the ClipboardManager service looked up
 * from the given Context on every call, so no state is kept between calls. The two readers return
 * one clip item coerced to text, or null when there is no clip or too few items. setClipboardText
 * replaces the primary clip with an unlabeled plain-text clip. clearClipboard overwrites the clip
 * with an empty one.
 */
package com.brirolin.base.toolkit;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

public class ClipboardUtils {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static String getClipboardItemText(Context context, int index) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboard.getPrimaryClip();
        // An index at or beyond the item count returns null instead of throwing. coerceToText
        // turns a URI or intent item into text as well as plain text.
        if (clipData != null && clipData.getItemCount() > index) {
            ClipData.Item item = clipData.getItemAt(index);
            return String.valueOf(item.coerceToText(context));
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static String getClipboardText(Context context) {
        // A null context yields an empty string, but a missing clip, an empty clip or any thrown
        // error yields null, so callers see two different "nothing" values.
        if (context == null) {
            return "";
        }
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null && clipboard.hasPrimaryClip()) {
                ClipData clipData = clipboard.getPrimaryClip();
                if (clipData != null && clipData.getItemCount() > 0) {
                    ClipData.Item item = clipData.getItemAt(0);
                    return String.valueOf(item.coerceToText(context));
                }
            }
        } catch (Throwable e) {
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setClipboardText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, text);
        clipboard.setPrimaryClip(clip);
    }

    public static void clearClipboard(Context context) {
        if (context == null) {
            return;
        }

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            try {
                ClipData clip = clipboard.getPrimaryClip();
                if (clip != null) clipboard.setPrimaryClip(clip);
                // The empty label and empty text leave a clip in place whose only item is "". Any
                // error is printed and swallowed.
                clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
