/*
 * Names four integer switch values, numbered 0 through 3.
 */
package app.device.common;

public class SwitchCodes {

    public static final int SWITCH_0 = 0;
    public static final int SWITCH_1 = 1;
    public static final int SWITCH_2 = 2;
    public static final int SWITCH_3 = 3;

}
