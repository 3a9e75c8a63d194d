/*
 * Names integer mode values 0 to 9 and 11; no constant holds 10.
 */
package app.device.common;

public class ModeCodes {

    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;
    public static final int MODE_5 = 5;
    public static final int MODE_6 = 6;
    public static final int MODE_7 = 7;
    /**
     * MODE_8A and MODE_8B share the value 8, so code cannot tell them apart by value.
     */
    public static final int MODE_8A = 8;
    public static final int MODE_8B = 8;
    public static final int MODE_9 = 9;
    public static final int MODE_11 = 11;

}
