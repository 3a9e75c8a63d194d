/*
 * Holds server error codes 5001 through 5004 as compile-time constants, each named after its own
 * value.
 */
package app.error;

/**
 * Server error codes.
 */
public class ServerErrorCodes {

    public static final int errorCode5001 = 5001;

    public static final int errorCode5002 = 5002;

    public static final int errorCode5003 = 5003;

    public static final int errorCode5004 = 5004;

}
