package device.protocol;

/**
 * Int status codes: zero means success, and each failure kind is negative.
 */
public class ResultCode {
    public static final int SUCCESS = 0;
    public static final int FAILURE = -1;
    public static final int TIMEOUT = -2;
    public static final int BUSY = -3;
}
