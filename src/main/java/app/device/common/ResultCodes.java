/*
 * Names result values 0 and 1; RESULT_1A and RESULT_1B both hold 1.
 */
package app.device.common;

public class ResultCodes {

    public static final int RESULT_0 = 0;
    public static final int RESULT_1A = 1;
    public static final int RESULT_1B = 1;

}
