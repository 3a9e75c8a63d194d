/*
 * Represents a flow-control packet carrying a frame count, serialized into SHARED_BUFFER as a zero
 * seq, kind FLOW_KIND, a reserved byte and the count as a big-endian short in bytes 4 and 5, which
 * fromHeader reads back from the high half of info.
 */
package packet;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class FlowPacket extends Packet {
    public int frameCount;
    
    public FlowPacket(int frameCount) {
        this.frameCount = frameCount;
    }

    @Override
    public String getType() {
        return Packet.FLOW_NAME;
    }
    
    public int getFrameCount() {
        return frameCount;
    }

    @Override
    public byte[] serialize() {
        Arrays.fill(SHARED_BUFFER, (byte) 0);
        ByteBuffer bb = ByteBuffer.wrap(SHARED_BUFFER);
        bb.putShort((short) 0);
        bb.put((byte) Packet.FLOW_KIND);
        bb.put((byte) 0); // Reserved
        bb.putShort((short) frameCount);
        return bb.array();
    }

    @Override
    public String toString() {
        return "FlowPacket{" +
                "frameCount=" + frameCount +
                '}';
    }
}
