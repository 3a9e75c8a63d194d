/*
 * Names four integer status values, numbered 0 through 3.
 */
package app.device.common;

public class StatusCodes {

    public static final int STATUS_0 = 0;
    public static final int STATUS_1 = 1;
    public static final int STATUS_2 = 2;
    public static final int STATUS_3 = 3;

}
