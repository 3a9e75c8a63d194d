/*
 * Holds a data packet: a sequence number and a body that is a slice of a byte array, serialized as
 * the 16-bit seq followed by the body bytes. parsePayload splits the last two body bytes off into
 * payload, shrinking the slice that getSize and serialize use.
 */
package packet;

import java.nio.ByteBuffer;
import java.util.Arrays;
import util.ByteArrays;

public class DataPacket extends Packet {


    public int seq;
    public Packet.ByteSlice body;
    public byte[] payload;

    public DataPacket(int seq, byte[] data, int offset, int length) {
        // Turns the length into an exclusive end: offset 4 and length 10 give end 14.
        this(seq, new ByteSlice(data, offset, offset + length));
    }
    
    public DataPacket(int seq, ByteSlice body) {
        this.seq = seq;
        this.body = body;
    }

    @Override
    public String getType() {
        return Packet.DATA_NAME;
    }
    
    public int getSeq() {
        return seq;
    }
    
    public int getSize() {
        return body.getLength();
    }

    @Override
    public String toString() {
        return "DataPacket{" +
                "seq=" + seq +
                ", size=" + body.getLength() +
                '}';
    }

    @Override
    public byte[] serialize() {
        int size = getSize();
        // Two bytes of seq, followed by the body bytes;
        // packets of the shared length reuse the shared buffer
        ByteBuffer bb;
        // Only an 18-byte body reuses SHARED_BUFFER and returns that shared array, which later
        // shared-buffer writes overwrite; other sizes get their own array.
        if (size + 2 == SHARED_LEN) {
            Arrays.fill(SHARED_BUFFER, (byte) 0);
            bb = ByteBuffer.wrap(SHARED_BUFFER);
        } else {
            bb = ByteBuffer.allocate(size + 2);
        }
        bb.putShort((short) seq);
        writeBody(bb);
        return bb.array();
    }

    public void writeBody(ByteBuffer bb) {
        bb.put(body.array, body.offset, getSize());
    }

    public byte[] getPayload() {
        return payload;
    }
    
    public void parsePayload() {
        // The last two bytes of the body are the payload; cut them off the body
        if (body.getLength() < 2) {
            payload = new byte[0];
            return;
        }
        int size = body.end;
        body.end = size - 2;
        payload = ByteArrays.copyRange(body.array, size - 2, 2);
    }
}
