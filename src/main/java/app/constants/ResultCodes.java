/*
 * Named integer result codes, zero through seven plus minus 999. The class is abstract and holds
 * only static constants, so callers read the values without creating an instance.
 */
package app.constants;

public abstract class ResultCodes {

    public static final int CODE_0 = 0;

    public static final int CODE_1 = 1;

    public static final int CODE_2 = 2;

    public static final int CODE_3 = 3;

    public static final int CODE_4 = 4;

    public static final int CODE_5 = 5;

    public static final int CODE_6 = 6;

    public static final int CODE_7 = 7;

    public static final int CODE_NEG_999 = -999;
}
