/*
 * Named integer control codes; the interface holds constants only.
 */
package com.tg.app.camera;

public interface IOCtrlCodes {
    int CODE_1076 = 1076;
    int CODE_1077 = 1077;
    int CODE_1074 = 1074;
    int CODE_1 = 1;
    int CODE_0 = 0;
}
