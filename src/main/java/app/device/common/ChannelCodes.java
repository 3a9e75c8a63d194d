/*
 * Names the three integer channel codes 0, 1 and 2.
 */
package app.device.common;

public class ChannelCodes {

    public static final int CHANNEL_0 = 0;
    public static final int CHANNEL_1 = 1;
    public static final int CHANNEL_2 = 2;

}
