package device.protocol;

/**
 * Logs any number of message objects passed as varargs.
 */
public interface Logger {
    void log(Object... messages);
}
