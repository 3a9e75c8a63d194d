/*
 * Groups shared integer status-code constants, each named after its own value.
 */
package com.tg.app.camera;

public interface StatusCodes {
    int STATE_ONE = 1;
    int CODE_871 = 871;
    int CODE_1158 = 1158;
    int CODE_1159 = 1159;
    int CODE_1156 = 1156;
    int CODE_870 = 870;
    int CODE_ZERO = 0;
    int CODE_868 = 868;
}
