/*
 * Maps message tags to the icon and the two text resources used to show them, plus a flag marking
 * AI-detected types. A static initializer fills one shared HashMap once, when the class loads.
 * getTypeInfo reads that map by tag, and isSensorAlert separately tests for the five temperature,
 * humidity and low-battery tags. MessageDataHolder.init uses isSensorAlert to keep those alerts on
 * the default display even when they carry an image.
 */
package com.tg.message.msg;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class MessageTypeRegistry {

    /**
     * Keyed by message tag and written only by the static block below, so its entries do not
     * change after class loading.
     */
    private static final Map<String, MessageTypeInfo> typeInfos = new HashMap<>();

    static {
        // In most entries the filter label and the event label are the same resource; sound,
        // motion, body, car and pet are the only entries with a separate event text.
        typeInfos.put("invalid-acc", new MessageTypeInfo("invalid-acc", com.tg.message.R.drawable.ic_brirolin_global_icon_message_password_error, com.tg.message.R.string.password_consecutive_errors, com.tg.message.R.string.password_consecutive_errors, false));

        typeInfos.put("intrude", new MessageTypeInfo("intrude", com.tg.message.R.drawable.ic_brirolin_global_icon_message_lock_break, com.tg.message.R.string.door_lock_been_break, com.tg.message.R.string.door_lock_been_break, false));

        // doorbell and answered share the call icon and both texts; missed shares the call icon
        // but has its own text.
        typeInfos.put("doorbell", new MessageTypeInfo("doorbell", com.tg.message.R.drawable.ic_brirolin_global_icon_message_call, com.tg.message.R.string.message_filter_event_doorbell_call_answered, com.tg.message.R.string.message_filter_event_doorbell_call_answered, false));
        typeInfos.put("answered", new MessageTypeInfo("answered", com.tg.message.R.drawable.ic_brirolin_global_icon_message_call, com.tg.message.R.string.message_filter_event_doorbell_call_answered, com.tg.message.R.string.message_filter_event_doorbell_call_answered, false));
        typeInfos.put("missed", new MessageTypeInfo("missed", com.tg.message.R.drawable.ic_brirolin_global_icon_message_call, com.tg.message.R.string.message_filter_event_doorbell_call_missed, com.tg.message.R.string.message_filter_event_doorbell_call_missed, false));

        // lock_abnormal and lock_alarm, together with doorbell, are the tags that
        // MessageDataHolder.isDoorbellEvent treats as doorbell events.
        typeInfos.put("lock_abnormal", new MessageTypeInfo("lock_abnormal", com.tg.message.R.drawable.ic_brirolin_global_icon_message_lock_abnormal, com.tg.message.R.string.message_type_abnormal, com.tg.message.R.string.message_type_abnormal, false));
        typeInfos.put("lock_alarm", new MessageTypeInfo("lock_alarm", com.tg.message.R.drawable.ic_brirolin_global_icon_message_lock_alert, com.tg.message.R.string.message_type_alert, com.tg.message.R.string.message_type_alert, false));

        // passby and stay share one icon and differ only in their text.
        typeInfos.put("passby", new MessageTypeInfo("passby", com.tg.message.R.drawable.ic_brirolin_global_icon_message_stay, com.tg.message.R.string.message_filter_event_doorbell_passby, com.tg.message.R.string.message_filter_event_doorbell_passby, false));
        typeInfos.put("stay", new MessageTypeInfo("stay", com.tg.message.R.drawable.ic_brirolin_global_icon_message_stay, com.tg.message.R.string.message_filter_event_doorbell_stay, com.tg.message.R.string.message_filter_event_doorbell_stay, false));

        //摄像机通用
        typeInfos.put("sound", new MessageTypeInfo("sound", com.tg.message.R.mipmap.voice, com.tg.message.R.string.message_filter_event_sound, com.tg.message.R.string.message_event_sound, false));
        // These four tags, plus lowbattery, are exactly the ones isSensorAlert recognizes.
        typeInfos.put("tempL", new MessageTypeInfo("tempL", com.tg.message.R.mipmap.icon_temperature, com.tg.message.R.string.txt_low_temp_tip, com.tg.message.R.string.txt_low_temp_tip, false));
        typeInfos.put("tempH", new MessageTypeInfo("tempH", com.tg.message.R.mipmap.icon_temperature, com.tg.message.R.string.txt_high_temp_tip, com.tg.message.R.string.txt_high_temp_tip, false));
        typeInfos.put("humidL", new MessageTypeInfo("humidL", com.tg.message.R.mipmap.icon_humidity, com.tg.message.R.string.txt_low_humid_tip, com.tg.message.R.string.txt_low_humid_tip, false));
        typeInfos.put("humidH", new MessageTypeInfo("humidH", com.tg.message.R.mipmap.icon_humidity, com.tg.message.R.string.txt_high_humid_tip, com.tg.message.R.string.txt_high_humid_tip, false));

        typeInfos.put("motion", new MessageTypeInfo("motion", com.tg.message.R.mipmap.move, com.tg.message.R.string.message_filter_event_move, com.tg.message.R.string.message_event_move, false));
        // pir reuses the motion icon and uses the motion event text for both of its labels.
        typeInfos.put("pir", new MessageTypeInfo("pir", com.tg.message.R.mipmap.move, com.tg.message.R.string.message_event_move, com.tg.message.R.string.message_event_move, false));
        // aiType is true here and for car, pet and livestock, and false for every other entry.
        typeInfos.put("body", new MessageTypeInfo("body", com.tg.message.R.mipmap.person, com.tg.message.R.string.message_filter_event_body, com.tg.message.R.string.message_event_body, true));
        typeInfos.put("car", new MessageTypeInfo("car", com.tg.message.R.drawable.ic_brirolin_global_icon_message_car, com.tg.message.R.string.message_type_car, com.tg.message.R.string.message_event_car, true));
        typeInfos.put("pet", new MessageTypeInfo("pet", com.tg.message.R.drawable.ic_brirolin_global_icon_message_pet, com.tg.message.R.string.message_filter_type_pet, com.tg.message.R.string.message_found_pet, true));

        //车机相关

        typeInfos.put("set-off", new MessageTypeInfo("set-off", com.tg.message.R.mipmap.car_setoff, com.tg.message.R.string.message_filter_event_start, com.tg.message.R.string.message_filter_event_start, false));
        // A later put with this same key replaces this entry, so getTypeInfo returns the version
        // with the park icon.
        typeInfos.put("short-linger", new MessageTypeInfo("short-linger", com.tg.message.R.mipmap.car_setoff, com.tg.message.R.string.message_filter_event_stop, com.tg.message.R.string.message_filter_event_stop, false));
        typeInfos.put("g-sensor", new MessageTypeInfo("g-sensor", com.tg.message.R.mipmap.gsensor, com.tg.message.R.string.message_filter_event_gsensor, com.tg.message.R.string.message_filter_event_gsensor, false));
        // Sits among the car tags, but is also one of the five tags isSensorAlert matches.
        typeInfos.put("lowbattery", new MessageTypeInfo("lowbattery", com.tg.message.R.drawable.ic_brirolin_global_icon_message_battery, com.tg.message.R.string.message_filter_event_lowbattery, com.tg.message.R.string.message_filter_event_lowbattery, false));
        typeInfos.put("speed-up", new MessageTypeInfo("speed-up", com.tg.message.R.mipmap.speed_up, com.tg.message.R.string.message_filter_event_speed_up, com.tg.message.R.string.message_filter_event_speed_up, false));
        typeInfos.put("speed-down", new MessageTypeInfo("speed-down", com.tg.message.R.mipmap.speed_down, com.tg.message.R.string.message_filter_event_speed_down, com.tg.message.R.string.message_filter_event_speed_down, false));
        typeInfos.put("power-on", new MessageTypeInfo("power-on", com.tg.message.R.mipmap.power_on, com.tg.message.R.string.message_filter_event_power_on, com.tg.message.R.string.message_filter_event_power_on, false));
        typeInfos.put("short-linger", new MessageTypeInfo("short-linger", com.tg.message.R.mipmap.icon_event_park, com.tg.message.R.string.message_filter_event_stop, com.tg.message.R.string.message_filter_event_stop, false));
        typeInfos.put("efence-in", new MessageTypeInfo("efence-in", com.tg.message.R.mipmap.geofence_enter, com.tg.message.R.string.message_filter_event_geofence_enter, com.tg.message.R.string.message_filter_event_geofence_enter, false));
        typeInfos.put("efence-out", new MessageTypeInfo("efence-out", com.tg.message.R.mipmap.geofence_exit, com.tg.message.R.string.message_filter_event_geofence_exit, com.tg.message.R.string.message_filter_event_geofence_exit, false));


        // trip_start reuses the set-off icon with a different label, and trip_end has its own
        // icon.
        typeInfos.put("trip_start", new MessageTypeInfo("trip_start", com.tg.message.R.mipmap.car_setoff, com.tg.message.R.string.message_filter_event_setoff, com.tg.message.R.string.message_filter_event_setoff, false));
        typeInfos.put("trip_end", new MessageTypeInfo("trip_end", com.tg.message.R.mipmap.power_on_small, com.tg.message.R.string.message_filter_event_park, com.tg.message.R.string.message_filter_event_park, false));

        // Last AI-typed entry; its filter and event labels are the same resource.
        typeInfos.put("livestock", new MessageTypeInfo("livestock", com.tg.message.R.drawable.ic_brirolin_global_icon_message_livestock, com.tg.message.R.string.message_type_livestock, com.tg.message.R.string.message_type_livestock, true));
    }

    /**
     * Exact, case-sensitive match against five tags; null or any other tag gives false.
     */
    public static boolean isSensorAlert(String tag) {
        return TextUtils.equals(tag, "tempL")
                || TextUtils.equals(tag, "tempH")
                || TextUtils.equals(tag, "humidL")
                || TextUtils.equals(tag, "humidH")
                || TextUtils.equals(tag, "lowbattery");
    }

    /**
     * Returns null for a null or unregistered tag, since no null key is ever put, so callers must
     * check the result before using it.
     */
    public static MessageTypeInfo getTypeInfo(String key) {
        return typeInfos.containsKey(key) ? typeInfos.get(key) : null;
    }

}
