/*
 * Holds the string keys and values for device capabilities, so every reader and writer uses the
 * same spelling. All are compile-time constants, so Java copies their text into each class that
 * uses them. After changing one, recompile those classes too.
 */
package app.device.common;

public class CapabilityKeys {

    /**
     * The first three carry a "Cap-" prefix and the rest are bare words with hyphens or camel
     * case. Any match made with String.equals is exact and case-sensitive, so each value must be
     * kept character for character.
     */
    public static final String CAP_AI = "Cap-AI";
    public static final String CAP_DEFENCE = "Cap-Defence";
    public static final String CAP_ZOOM = "Cap-Zoom";
    public static final String CAP_ALARM_LIGHT = "AlarmLight";
    public static final String CAP_ALERT_SOUND = "AlertSound";
    public static final String CAP_AUTO = "Auto";
    public static final String CAP_AUTO_TRACKING = "AutoTracking";
    public static final String CAP_BATTERY_CAM = "BatteryCam";
    public static final String CAP_DAY_NIGHT = "DayNight";
    public static final String CAP_DEVICE_TYPE = "DeviceType";
    public static final String CAP_DOUBLE_LIGHT = "DoubleLight";
    public static final String CAP_EXT_INSTRUCTIONS = "ExtInstructions";
    public static final String CAP_G_SENSOR = "G-Sensor";
    public static final String CAP_MD_CAPABILITIES = "MD-Capabilities";
    public static final String CAP_MICROPHONE = "Microphone";
    public static final String CAP_MULTI_CHANNELS = "MultiChannels";
    public static final String CAP_MUTEABLE = "Muteable";
    /**
     * "No" pairs with CAP_YES at the end of the list, and neither value names a feature the way
     * its neighbours do.
     */
    public static final String CAP_NO = "No";
    public static final String CAP_PIR = "PIR";
    public static final String CAP_RESOLUTIONS = "Resolutions";
    public static final String CAP_SPEAKER = "Speaker";
    public static final String CAP_SUPPORT_PTZ = "SupportPTZ";
    public static final String CAP_TUNE_VOL = "TuneVol";
    public static final String CAP_WATCH_POS = "WatchPos";
    public static final String CAP_YES = "Yes";

}
