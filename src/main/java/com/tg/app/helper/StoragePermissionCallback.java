package com.tg.app.helper;

import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

/**
 * Only this override is given. Its result goes to StoragePermissionClickListener.dispatchResult, which
 * discards it.
 */
public final class StoragePermissionCallback implements OnPermissionCallback {

    @Override
    public final void onGranted(List<String> permissions, boolean all) {
        StoragePermissionClickListener.dispatchResult(permissions, all);
    }
}
