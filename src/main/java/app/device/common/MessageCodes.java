/*
 * Names numeric message codes, each name ending in its value. The codes fall into groups by
 * leading digits, such as 501xx, 504xx, 517xx and 600xx. As compile-time constants, they are
 * copied into every class that uses them.
 */
package app.device.common;

public class MessageCodes {

    public static final int MESSAGE_50102 = 50102;
    public static final int MESSAGE_50111 = 50111;
    public static final int MESSAGE_50112 = 50112;
    public static final int MESSAGE_50113 = 50113;
    public static final int MESSAGE_50114 = 50114;
    public static final int MESSAGE_50213 = 50213;
    public static final int MESSAGE_50312 = 50312;
    public static final int MESSAGE_50314 = 50314;
    public static final int MESSAGE_50411 = 50411;
    public static final int MESSAGE_50412 = 50412;
    public static final int MESSAGE_50413 = 50413;
    public static final int MESSAGE_51711 = 51711;
    public static final int MESSAGE_51712 = 51712;
    public static final int MESSAGE_51713 = 51713;
    public static final int MESSAGE_51714 = 51714;
    public static final int MESSAGE_51715 = 51715;
    public static final int MESSAGE_51716 = 51716;
    public static final int MESSAGE_60011 = 60011;
    public static final int MESSAGE_60012 = 60012;
    public static final int MESSAGE_60013 = 60013;
    public static final int MESSAGE_60014 = 60014;
    public static final int MESSAGE_60015 = 60015;
    /**
     * Holds the same 50412 as MESSAGE_50412, so the two compare equal and cannot both be case
     * labels in one switch.
     */
    public static final int MESSAGE_50412_2 = 50412;

}
