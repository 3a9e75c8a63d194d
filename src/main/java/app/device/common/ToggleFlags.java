/*
 * Names toggle off as 0 and on as 1, the same values as OnOffFlags.
 */
package app.device.common;

public class ToggleFlags {

    public static final int TOGGLE_OFF = 0;
    public static final int TOGGLE_ON = 1;

}
