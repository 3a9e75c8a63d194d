/*
 * Reads an elliptic-curve public key from a stream. A leading encoding byte decides how many
 * coordinate bytes follow, and the whole point is then decoded on the configured curve.
 */
package app.crypto.keys;

import java.io.IOException;
import java.io.InputStream;

import org.spongycastle.crypto.KeyParser;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;

import streams.StreamUtils;

public class PointKeyReader implements KeyParser {

    private ECDomainParameters domainParams;

    public PointKeyReader(ECDomainParameters domainParams) {
        this.domainParams = domainParams;
    }

    @Override
    public org.spongycastle.crypto.params.AsymmetricKeyParameter readKey(InputStream stream) throws IOException {
        // Read the encoded EC point: the first byte gives the encoding, the coordinates follow

        int size = stream.read();

        // A zero byte is rejected here. End of stream (-1) falls to the default branch and is
        // rejected there.
        if(size == 0) {
            throw new IOException("Sender's public key invalid.");
        }

        byte[] keyEnc;

        // Per SEC 1, 2 and 3 mark compressed points (one coordinate), while 4, 6 and 7 mark
        // uncompressed or hybrid points (two coordinates).
        switch(size) {
            case 2:
            case 3: {
                // For a 256-bit field, one coordinate is 32 bytes, so the buffer is 33 bytes
                // including the prefix.
                keyEnc = new byte[1 + ((domainParams.getCurve().getFieldSize() + 7) / 8)];
                break;
            }
            case 4:
            case 6:
            case 7: {
                // For a 256-bit field, two coordinates are 64 bytes, so the buffer is 65 bytes.
                keyEnc = new byte[1 + 2 * ((domainParams.getCurve().getFieldSize() + 7) / 8)];
                break;
            }
            default: {
                throw new IOException("Sender's public key has invalid point encoding 0x" + Integer.toString(size, 16));
            }
        }

        // The prefix byte was already consumed from the stream, so it is put back in front for
        // `decodePoint`.
        keyEnc[0] = (byte)size;

        StreamUtils.readFully(stream, keyEnc, 1, keyEnc.length - 1);

        return new ECPublicKeyParameters(domainParams.getCurve().decodePoint(keyEnc), domainParams);
    }
}
