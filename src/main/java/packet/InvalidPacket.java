/*
 * Stands for input no other packet type matches; it serializes to an empty array.
 */
package packet;

public class InvalidPacket extends Packet {
    @Override
    public String getType() {
        return "invalid";
    }

    @Override
    public byte[] serialize() {
        return new byte[0];
    }

    @Override
    public String toString() {
        return "InvalidPacket{}";
    }
}
