package device.protocol;

/**
 * Reads and writes byte arrays, with variants that report an int result to an IntCallback.
 */
public interface PacketSender {
    void writeWithCallback(byte[] data, IntCallback callback);
    void read(byte[] data);
    void readWithCallback(byte[] data, IntCallback callback);

    void write(byte[] data);
}
