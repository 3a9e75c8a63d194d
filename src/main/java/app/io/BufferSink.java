/*
 * A Sink that accepts its data as a ByteBuffer.
 */
package app.io;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface BufferSink extends Sink {
    void write(ByteBuffer data) throws IOException;
}
