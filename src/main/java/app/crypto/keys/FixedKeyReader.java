/*
 * Reads a Diffie-Hellman public key from a stream as a fixed-length unsigned big-endian number.
 * The length is taken from the configured prime's size.
 */
package app.crypto.keys;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

import org.spongycastle.crypto.KeyParser;
import org.spongycastle.crypto.params.DHParameters;
import org.spongycastle.crypto.params.DHPublicKeyParameters;

import streams.StreamUtils;

public class FixedKeyReader implements KeyParser {

    private DHParameters keyParams;

    public FixedKeyReader(DHParameters keyParams) {
        this.keyParams = keyParams;
    }

    @Override
    public org.spongycastle.crypto.params.AsymmetricKeyParameter readKey(InputStream stream) throws IOException {
        // Rounds the bit length up to whole bytes. A 2048-bit p gives (2048+7)/8 = 256 bytes.
        int size = (keyParams.getP().bitLength() + 7) / 8;

        byte[] keyBytes = new byte[size];

        StreamUtils.readFully(stream, keyBytes, 0, size);

        // Signum 1 makes the bytes read as a positive value, even when the top bit is set.
        BigInteger key = new BigInteger(1, keyBytes);

        return new DHPublicKeyParameters(key, keyParams);
    }
}
