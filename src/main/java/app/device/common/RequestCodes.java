/*
 * Names twenty request codes, numbered 0 through 19 with no gaps, each name ending in its value.
 * As int compile-time constants they are copied into calling classes, so a changed value needs
 * those classes recompiled.
 */
package app.device.common;

public class RequestCodes {

    public static final int REQUEST_0 = 0;
    public static final int REQUEST_1 = 1;
    public static final int REQUEST_2 = 2;
    public static final int REQUEST_3 = 3;
    public static final int REQUEST_4 = 4;
    public static final int REQUEST_5 = 5;
    public static final int REQUEST_6 = 6;
    public static final int REQUEST_7 = 7;
    public static final int REQUEST_8 = 8;
    public static final int REQUEST_9 = 9;
    public static final int REQUEST_10 = 10;
    public static final int REQUEST_11 = 11;
    public static final int REQUEST_12 = 12;
    public static final int REQUEST_13 = 13;
    public static final int REQUEST_14 = 14;
    public static final int REQUEST_15 = 15;
    public static final int REQUEST_16 = 16;
    public static final int REQUEST_17 = 17;
    public static final int REQUEST_18 = 18;
    public static final int REQUEST_19 = 19;

}
