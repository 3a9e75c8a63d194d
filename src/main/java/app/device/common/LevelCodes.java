/*
 * Names two integer level values, 0 and 3, with no constants between them.
 */
package app.device.common;

public class LevelCodes {

    public static final int LEVEL_0 = 0;
    public static final int LEVEL_3 = 3;

}
