package app.device.common;

/**
 * Play modes run from 0 to 3. Any other int matches none.
 */
public class PlayModeCodes {

    public static final int PLAY_MODE_0 = 0;
    public static final int PLAY_MODE_1 = 1;
    public static final int PLAY_MODE_2 = 2;
    public static final int PLAY_MODE_3 = 3;

}
