/*
 * Holds two integer flag values, 0 and 1, for other code to compare against.
 */
package app.device.common;

public class BoolFlags {

    public static final int FLAG_0 = 0;
    public static final int FLAG_1 = 1;

}
