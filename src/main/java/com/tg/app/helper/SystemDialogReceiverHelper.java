/*
 * Holds one receiver for ACTION_CLOSE_SYSTEM_DIALOGS on an activity and forwards those broadcasts
 * to the given listener.
 */
package com.tg.app.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import com.tg.app.SystemDialogReceiver;

public class SystemDialogReceiverHelper {
    private SystemDialogReceiver receiver;

    public void unregister(@NonNull Activity activity){
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            // Clearing the field makes a second unregister do nothing.
            receiver = null;
        }
    }

    public void register(@NonNull Activity activity, SystemDialogReceiver.OnCloseListener listener){
        // Pair each register with an unregister before registering again: the field holds only the
        // latest receiver.
        receiver = new SystemDialogReceiver();
        receiver.setListener(listener);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        activity.registerReceiver(receiver, filter);
    }
}
