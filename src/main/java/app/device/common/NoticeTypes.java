/*
 * Names the string tokens for notice and event kinds, from detection, call and battery events to
 * service-term, fence, speed, temperature and power notices. It holds no logic. Each value is a
 * compile-time constant, copied into any class that reads it.
 */
package app.device.common;

public class NoticeTypes {

    /**
     * Values mix lower case, hyphens, underscores and camel case, as in "free-service-expiring",
     * "trip_start" and "humidL". Any String.equals match must keep each spelling exactly.
     */
    public static final String NOTICE_EMPTY = "empty";
    public static final String NOTICE_NOTICE = "notice";
    public static final String NOTICE_ALL = "all";
    public static final String NOTICE_BODY = "body";
    public static final String NOTICE_PET = "pet";
    public static final String NOTICE_LIVESTOCK = "livestock";
    public static final String NOTICE_PASSBY = "passby";
    public static final String NOTICE_STAY = "stay";
    public static final String NOTICE_SOUND = "sound";
    public static final String NOTICE_PIR = "pir";
    public static final String NOTICE_MOTION = "motion";
    public static final String NOTICE_DOORBELL = "doorbell";
    public static final String NOTICE_MISSED = "missed";
    public static final String NOTICE_ANSWERED = "answered";
    public static final String NOTICE_CAR = "car";
    public static final String NOTICE_TRIP_START = "trip_start";
    public static final String NOTICE_TRIP_END = "trip_end";
    public static final String NOTICE_LOW_BATTERY = "lowbattery";
    public static final String NOTICE_SHARE = "share";
    /**
     * The humidity and temperature pairs end in a capital L or H. Under an exact comparison,
     * "humidL" and "humidl" are different tokens.
     */
    public static final String NOTICE_HUMID_LOW = "humidL";
    public static final String NOTICE_HUMID_HIGH = "humidH";
    public static final String NOTICE_LOCK_ALARM = "lock_alarm";
    public static final String NOTICE_LOCK_ABNORMAL = "lock_abnormal";
    public static final String NOTICE_G_SENSOR = "g-sensor";
    public static final String NOTICE_INVALID_ACC = "invalid-acc";
    public static final String NOTICE_TUMBLE = "tumble";
    public static final String NOTICE_INTRUDE = "intrude";
    /**
     * The free-, contract- and plain service- families share the -expiring and -effecting
     * suffixes; only the free family has -expired.
     */
    public static final String NOTICE_FREE_SERVICE_EXPIRING = "free-service-expiring";
    public static final String NOTICE_FREE_SERVICE_EFFECTING = "free-service-effecting";
    public static final String NOTICE_FREE_SERVICE_EXPIRED = "free-service-expired";
    public static final String NOTICE_CONTRACT_SERVICE_EXPIRING = "contract-service-expiring";
    public static final String NOTICE_CONTRACT_SERVICE_EFFECTING = "contract-service-effecting";
    public static final String NOTICE_SERVICE_EXPIRING = "service-expiring";
    public static final String NOTICE_SERVICE_EFFECTING = "service-effecting";
    public static final String NOTICE_EFENCE_IN = "efence-in";
    public static final String NOTICE_SET_OFF = "set-off";
    public static final String NOTICE_EFENCE_OUT = "efence-out";
    public static final String NOTICE_SPEED_UP = "speed-up";
    public static final String NOTICE_SPEED_DOWN = "speed-down";
    public static final String NOTICE_SHORT_LINGER = "short-linger";
    public static final String NOTICE_TEMP_HIGH = "tempH";
    public static final String NOTICE_TEMP_LOW = "tempL";
    public static final String NOTICE_POWER_OFF = "power-off";
    public static final String NOTICE_POWER_ON = "power-on";
    public static final String NOTICE_NEW_SHARING_APPLIED = "new_sharing_applied";

}
