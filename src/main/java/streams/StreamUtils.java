package streams;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {

    /**
     * Reads exactly len bytes into buf from off, or throws EOFException when the stream ends first.
     */
    public static void readFully(InputStream stream, byte[] buf, int off, int len) throws IOException {
        int total = 0;
        while (total < len) {
            int n = stream.read(buf, off + total, len - total);
            if (n < 0) {
                throw new EOFException("stream ended after " + total + " of " + len + " bytes");
            }
            total += n;
        }
    }

    private StreamUtils() {
    }
}
