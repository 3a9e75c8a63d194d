package app.device.common;

/**
 * Only 0 and 1 are named. Any other int matches neither option.
 */
public class OptionFlags {

    public static final int OPTION_0 = 0;
    public static final int OPTION_1 = 1;

}
