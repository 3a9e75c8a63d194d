package com.brirolin.module.upgrade;

import com.appbase.custom.base.AppVersionBean;

/**
 * Answer to an app version check.
 */
public interface UpgradeCallback {
    void onSuccess(AppVersionBean appVersionBean);

    void onFailed(String msg);
}
