/*
 * Represents an acknowledgement control packet with a status code and a sequence number, written
 * in the layout Packet.readHeader and Packet.fromHeader read back: two zero bytes, the kind byte,
 * a reserved byte, then status and seq as big-endian 16-bit values. statusName turns a status into
 * a constant name for toString.
 */
package packet;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class AckPacket extends Packet {
    public static final int STATUS_ZERO = 0;
    public static final int STATUS_ONE = 1;
    public static final int STATUS_TWO = 2;
    public static final int STATUS_THREE = 3;
    public static final int STATUS_FOUR = 4;
    public static final int STATUS_FIVE = 5;
    public int status;
    public int seq;
    
    public AckPacket(int status) {
        this(status, 0);
    }

    public AckPacket(int status, int seq) {
        this.status = status;
        this.seq = seq;
    }
    
    public int getStatus() {
        return status;
    }
    
    public int getSeq() {
        return seq;
    }

    @Override
    public String getType() {
        return Packet.ACK_NAME;
    }
    
    @Override
    public byte[] serialize() {
        // Writes into the shared 20-byte buffer and returns that array itself, so the next
        // serialize into SHARED_BUFFER overwrites the result; bytes 8 to 19 stay zero.
        Arrays.fill(SHARED_BUFFER, (byte) 0);
        ByteBuffer bb = ByteBuffer.wrap(SHARED_BUFFER);
        bb.putShort((short) 0);
        bb.put((byte) Packet.ACK_KIND);
        bb.put((byte) 0); // Reserved
        bb.putShort((short) status);
        bb.putShort((short) seq);
        return bb.array();
    }

    @Override
    public String toString() {
        return "ACKPacket{" +
                "status=" + statusName(status) +
                ", seq=" + seq +
                '}';
    }

    // Name of the static or final field holding this status, else the number itself
    public final String statusName(int status) {
        // Only fields declared by the runtime class are checked, and a field passes if it is
        // static or final; status and seq are neither, so they are skipped.
        Field[] declaredFields = this.getClass().getDeclaredFields();
        for (Field field : declaredFields) {
            int modifiers = field.getModifiers();
            if ((modifiers & (Modifier.STATIC | Modifier.FINAL)) > 0) {
                try {
                    Object value = field.get(null);
                    if (value == (Object) status) {
                        return field.getName();
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        // With no match, status 7 for example comes back as "7".
        return "" + status;
    }
}
