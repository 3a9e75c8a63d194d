/*
 * A click handler for the storage dialog's positive button that keeps the Context it was built
 * with. Each click starts a new MANAGE_EXTERNAL_STORAGE request, and a grant reaches
 * dispatchResult through StoragePermissionCallback.
 */
package com.tg.app.helper;

import android.content.Context;
import android.view.View;

import com.hjq.permissions.XXPermissions;

import java.util.List;

class StoragePermissionClickListener implements View.OnClickListener {
    final Context context;

    StoragePermissionClickListener(Context context) {
        this.context = context;
    }

    private static void discardResult(List list, boolean all) {
    }

    public static void dispatchResult(List list, boolean all) {
        discardResult(list, all);
    }

    @Override
    public void onClick(View v) {
        XXPermissions.with(context).permission("android.permission.MANAGE_EXTERNAL_STORAGE").request(new StoragePermissionCallback());
    }
}
