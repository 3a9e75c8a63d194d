package app.device.common;

public class OnOffFlags {

    public static final int OFF = 0;
    public static final int ON = 1;

    /**
     * Matches exactly, so a status of 2 makes both isOff and isOn return false.
     */
    public static boolean isOff(int status) {
        return status == OFF;
    }

    public static boolean isOn(int status) {
        return status == ON;
    }

}
