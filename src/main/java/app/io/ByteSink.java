/*
 * A Sink that writes len bytes of an array starting at off.
 */
package app.io;

import java.io.IOException;

public interface ByteSink extends Sink {
    void write(byte[] data, int off, int len) throws IOException;
}
