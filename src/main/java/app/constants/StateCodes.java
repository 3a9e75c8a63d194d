/*
 * Named integer state codes, zero through four plus 999, held as static constants that callers
 * read without an instance.
 */
package app.constants;

public abstract class StateCodes {

    public static final int CODE_0 = 0;

    public static final int CODE_1 = 1;

    public static final int CODE_2 = 2;

    public static final int CODE_3 = 3;

    public static final int CODE_4 = 4;

    public static final int CODE_999 = 999;
}
