/*
 * Declares two public string constants whose values are intent action names.
 */
package com.tg.app.activity.device;

public class DeviceActionConstants {

    public static final String ACTION_LOCAL_ADD_SUCCESS = "INTENT_action_device_local_add_success";
    public static final String ACTION_DEVICE_SHARE = "INTENT_action_device_share";
}
