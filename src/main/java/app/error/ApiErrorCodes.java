/*
 * Holds numeric API error codes 2002 through 2007 as compile-time constants, each equal to the
 * number in its name.
 */
package app.error;

/**
 * API error codes.
 */
public class ApiErrorCodes {

    public static final int errorCode2002 = 2002;

    public static final int errorCode2003 = 2003;

    public static final int errorCode2004 = 2004;

    public static final int errorCode2005 = 2005;

    public static final int errorCode2006 = 2006;

    public static final int errorCode2007 = 2007;

}
