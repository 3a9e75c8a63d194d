package device.protocol;

/**
 * Receives one int result and is the callback type taken by PacketSender.
 */
public interface IntCallback {
    void onResult(int result);
}
