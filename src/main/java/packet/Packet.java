/*
 * Defines the packet base type and the parsing of raw bytes. readHeader reads a big-endian 16-bit
 * seq and, when it is zero, a kind byte, a reserved byte and a 32-bit info word. parse sends
 * nonzero-seq input to a DataPacket whose body is every byte after the seq, and zero-seq input to
 * fromHeader, which builds a flow, ack or invalid packet by kind. Subclasses serialize into the
 * static SHARED_BUFFER.
 */
package packet;

import java.nio.ByteBuffer;

public abstract class Packet {
    public static final String FLOW_NAME = "ctr";
    public static final int FLOW_KIND = 0;
    public static final int ACK_KIND = 1;
    public static final String ACK_NAME = "ack";
    public static final int DATA_KIND = 0;
    public static final String DATA_NAME = "data";


    public abstract byte[] serialize();
    
    public abstract String getType();

    public static Packet fromHeader(PacketHeader header) {
        // info carries the first value in its high 16 bits and the second in its low 16 bits
        int info = header.info;
        Packet packet;
        switch (header.kind) {
            case FLOW_KIND:
                packet = new FlowPacket(info >> 16);
                break;
            case ACK_KIND:
                packet = new AckPacket(info >> 16, info & 0xFFFF);
                break;
            default:
                packet = new InvalidPacket();
        }
        return packet;
    }

    public static final int SHARED_LEN = 20;
    // Reused by the serialization of packets of the shared length
    public static final byte[] SHARED_BUFFER = new byte[SHARED_LEN];

    public static Packet parse(byte[] data) {
        PacketHeader h = readHeader(data);
        // getShort is signed, so bytes 0xFF 0xFF give -1, which still counts as data.
        if (h.seq != 0) {
            return makeDataPacket(h);
        } else {
            return Packet.fromHeader(h);
        }
    }

    public static Packet makeDataPacket(PacketHeader h) {
        return new DataPacket(h.seq, new Packet.ByteSlice(h.bytes, 2));
    }

    static public PacketHeader readHeader(byte[] packet) {
        final PacketHeader h = new PacketHeader();
        final ByteBuffer b = ByteBuffer.wrap(packet);
        h.bytes = packet;
        // Input under 2 bytes, or zero-seq input under 8 bytes, gets kind -1 and seq 0, so parse
        // hands it to fromHeader and it becomes an InvalidPacket.
        if (b.remaining() < 2) {
            h.kind = -1;
            return h;
        }
        // The first two bytes contain sequence number
        // For ACK and flow messages it is zero and
        // looks like two zero bytes
        h.seq = b.getShort();
        if (h.seq == 0) {
            if (b.remaining() < 6) {
                h.kind = -1;
                return h;
            }
            h.kind = b.get();
            h.reserved = b.get();
            h.info = b.getInt();
        }
        return h;
    }

    public static class PacketHeader {
        public int seq;
        public int kind;
        public int reserved;
        public int info;
        public byte[] bytes;
    }

    /**
     * offset is the first byte and end is one past the last; the two-argument form runs to the
     * array's end.
     */
    public static class ByteSlice {
        public byte[] array;
        public int offset;
        public int end;
        
        public ByteSlice(byte[] array, int offset) {
            this(array, offset, array.length);
        }

        public ByteSlice(byte[] array, int offset, int end) {
            this.array = array;
            this.offset = offset;
            this.end = end;
        }
        
        public int getLength() {
            return end - offset;
        }
    }

}
