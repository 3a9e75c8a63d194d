/*
 * Holds integer constants for the device list package, each named after its own value.
 */
package com.tg.app.activity.device.list;

/**
 * 设备列表相关常量定义接口
 */
public interface ListConstants {
    int CONST_4 = 4;

    int CONST_11 = 11;

    int CONST_9 = 9;

    int CONST_6 = 6;

    int CONST_8 = 8;

    int CONST_2 = 2;

    int CONST_3 = 3;

    int CONST_10 = 10;

    int CONST_1 = 1;

    int CONST_7 = 7;

    int CONST_3_ALT = 3;
}
