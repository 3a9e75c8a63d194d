/*
 * Build-time constants for the QR code module: a debug flag that is off, the module's package name
 * and a "release" build type.
 */
package app.config.qrcode;

public final class QrcodeConfig {

    public static final boolean DEBUG = false;

    public static final String QRCODE_PACKAGE = "com.brirolin.module.qrcode.oversea";

    public static final String BUILD_TYPE = "release";
}
