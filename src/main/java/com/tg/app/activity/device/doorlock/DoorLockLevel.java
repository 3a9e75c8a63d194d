/*
 * Integer constants for three ordered door-lock levels: low, mid and high.
 */
package com.tg.app.activity.device.doorlock;

public class DoorLockLevel {

    public final static int LEVEL_LOW = 0;

    public final static int LEVEL_MID = 1;

    public final static int LEVEL_HIGH = 2;
}
