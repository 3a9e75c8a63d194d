package util;

/**
 * Byte-array helpers for the packet classes.
 */
public class ByteArrays {

    /**
     * A copy of length bytes of array starting at from.
     */
    public static byte[] copyRange(byte[] array, int from, int length) {
        byte[] out = new byte[length];
        System.arraycopy(array, from, out, 0, length);
        return out;
    }
}
