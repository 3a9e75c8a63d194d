/*
 * Gathers the string keys, intent action names, prefixes and flags shared across the app's
 * settings and screens, plus one login timeout. Most key strings start with pre_ or SETTINGS_.
 * Values ending in an underscore are prefixes: appending an identifier gives one key per
 * identifier. The strings are the keys themselves, so changing one means anything written under
 * the old spelling is no longer found by it.
 */
package app.device.common;

public class PrefKeys {

    /**
     * Three names share 0, four share 1 and one holds 2. Wherever they are compared, only the
     * value counts, not the letter suffix.
     */
    public static final int PREF_FLAG_0A = 0;
    public static final int PREF_FLAG_0B = 0;
    public static final int PREF_FLAG_0C = 0;
    public static final int PREF_FLAG_1A = 1;
    public static final int PREF_FLAG_1B = 1;
    public static final int PREF_FLAG_1C = 1;
    public static final int PREF_FLAG_1D = 1;
    public static final int PREF_FLAG_2 = 2;

    public static final String APP_NAME = "SampleVision";
    public static final String APP_SECRET_PREFIX = "SampleVision#";

    public static final String ACTION_USER_OFFLINE = "ACTION_intent_user_offline";

    /**
     * Login channel identifiers; each value spells its own constant name.
     */
    public static final String LOGIN_CHANNEL_FACEBOOK = "LOGIN_CHANNEL_FACEBOOK";
    public static final String LOGIN_CHANNEL_GOOGLE = "LOGIN_CHANNEL_GOOGLE";
    public static final String LOGIN_CHANNEL_LINE = "LOGIN_CHANNEL_LINE";
    public static final String LOGIN_CHANNEL_BRIROLIN = "LOGIN_CHANNEL_BRIROLIN";
    public static final String LOGIN_CHANNEL_WECHAT = "LOGIN_CHANNEL_WECHAT";

    public static final String THIRD_LOGIN_LINE_ID_TOKEN = "THIRD_LOGIN_LINE_ID_TOKEN";
    public static final String ADD_WIFI_DEVICE_BY_AP_AFTER_SCAN_QR_CODE = "ADD_WIFI_DEVICE_BY_AP_AFTER_SCAN_QR_CODE";
    /**
     * This prefix lacks the pre_settings_ part of PREF_BATTERY_UUID_PREFIX, so the two never form
     * the same key for one identifier.
     */
    public static final String DEVICE_BATTERY_UUID_PREFIX = "device_battery_uuid_";
    public static final String DEVICE_FEATURE = "device_feature";
    public static final String EXT_DEVICE_ID = "ext_device_id";
    public static final String EXT_DEVICE_INFO = "ext_device_info";
    public static final String EXT_EVENT_MESSAGE = "ext_event_message";
    public static final String EXT_JUMP_EVENT_TIME = "ext_jump_event_time";
    public static final String EXT_PUSH_ORIGIN = "ext_push_origin";
    public static final String LAST_LOGIN_CHANNEL = "LAST_LOGIN_CHANNEL";
    public static final String LAST_SELECTED_COUNTRY_PHONE_CODE = "LAST_SELECTED_COUNTRY_PHONE_CODE";
    /**
     * Begins with an underscore, so it works as a suffix: appending it to a base string s yields s
     * + "_mute_on".
     */
    public static final String MUTE_ON_SUFFIX = "_mute_on";
    public static final String PREF_DEBUG_ENABLE = "pre_debug_enable";
    public static final String PREF_APP_UPDATED_AT = "pre_app_updated_at";
    public static final String PREF_AUTO_LOGIN = "pre_auto_login";
    public static final String PREF_AUTO_LOGIN_TYPE = "pre_auto_login_type";
    /**
     * All the per-identifier settings prefixes end in "_uuid_". For an identifier abc,
     * PREF_BATTERY_UUID_PREFIX + "abc" gives "pre_settings_battery_uuid_abc".
     */
    public static final String PREF_BATTERY_UUID_PREFIX = "pre_settings_battery_uuid_";
    public static final String PREF_BITRATE_UUID_PREFIX = "pre_settings_bitrate_uuid_";
    public static final String PREF_COUNTRY_REGION_CODE = "pre_country_region_code";
    public static final String PREF_DEVICE_LIST_SHOW = "pre_device_list_show";
    public static final String PREF_DEVICE_LOCAL_NUM = "pre_device_local_num";
    public static final String PREF_DEVICE_NUM = "pre_device_num";
    public static final String PREF_FRAME_RATE_UUID_PREFIX = "pre_settings_frame_rate_uuid_";
    /**
     * Key text differs from the constant name in places, as here and in PREF_PLAYBACK_ZOOM_GUIDE.
     * Search by value, not by name, when tracing a stored key.
     */
    public static final String PREF_LENSES_CAP_ZOOM_FAR = "pre_lenses_cap_zoon_far";
    public static final String PREF_LENSES_CAP_ZOOM_NEAR = "pre_lenses_cap_zoon_near";
    /**
     * The value has a double underscore after pre, so lookups should use the constant rather than
     * retyping the text.
     */
    public static final String PREF_LOGIN_PERMISSION = "pre__login_permission";
    public static final String PREF_PICTURE_UUID_PREFIX = "pre_settings_picture_uuid_";
    public static final String PREF_PLAYBACK_TYPE_FIRST = "pre_playback_type_first";
    /**
     * PREF_PLAYBACK_TYPE_FIRST is this prefix plus "first", so an appended identifier equal to
     * "first" would produce that same key.
     */
    public static final String PREF_PLAYBACK_TYPE_PREFIX = "pre_playback_type_";
    public static final String PREF_PLAYBACK_ZOOM_GUIDE = "pre_plackback_zoom_guide";
    public static final String PREF_PLAYER_VIDEO_MINI_OPEN = "pre_player_video_mini_open";
    public static final String PREF_PROTOCOL = "pre_protocol";
    public static final String PREF_PROTOCOL_AGREE = "pre_protocol_agree";
    public static final String PREF_SIGNAL_UUID_PREFIX = "pre_settings_signal_uuid_";
    public static final String PREF_SIM_SERVICE_NONE_PROMPT = "pre_sim_service_none_prompt";
    public static final String PREF_TOKEN = "pre_token";
    public static final String PREF_USERNAME = "pre_username";
    public static final String PREF_USER_ID = "pre_user_id";
    public static final String PREF_USER_LOGIN_UPDATED_AT = "pre_user_login_updated_at";
    public static final String PREF_USER_NICK_NAME = "pre_user_nick_name";
    public static final String PREF_USER_PASSWORD = "pre_user_password";

    /**
     * SETTINGS_ keys keep an upper-case prefix and a lower-case rest, unlike the all-lower-case
     * pre_ keys.
     */
    public static final String SETTINGS_AI_SOUND = "SETTINGS_ai_sound";
    public static final String PREF_VIDEO_UUID_PREFIX = "pre_settings_video_uuid_";
    public static final String PREF_WIFI_SETTINGS_TIPS_OFF = "pre_wifi_settings_tips_off";
    public static final String SETTINGS_NOTIFICATION_BANNER = "SETTINGS_notification_banner";
    public static final String SETTINGS_NOTIFICATION_LOCK_SCREEN = "SETTINGS_notification_lock_screen";
    public static final String SETTINGS_NOTIFICATION_MISSED_UPDATED_AT = "SETTINGS_notification_missed_updated_at";
    public static final String THIRD_PARTY = "third_party";

    /**
     * 300000 ms is 300 seconds, or five minutes; the L suffix makes the literal a long.
     */
    public static final long LOGIN_TIMEOUT_MS = 300000L;

}
