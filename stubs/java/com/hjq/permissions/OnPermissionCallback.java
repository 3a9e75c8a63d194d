/*
 * Stand-in for XXPermissions' callback (com.github.getActivity:XXPermissions is served only by
 * JitPack, not Maven Central).
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /**
     * @param all whether every requested permission was granted
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * @param never whether the user chose not to be asked again
     */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
