/*
 * Build-time constants for the device-add module: a debug flag that is off, the module's package
 * name and a "release" build type.
 */
package app.config.device;

public final class DeviceAddConfig {

    public static final boolean DEBUG = false;

    public static final String DEVICE_ADD_PACKAGE = "com.brirolin.module.device.add";

    public static final String BUILD_TYPE = "release";
}
