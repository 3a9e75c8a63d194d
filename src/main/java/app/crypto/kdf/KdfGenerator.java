/*
 * Derives a key stream of any length from a shared secret and other info, using one Digest. Each
 * output block is the hash of a 4-byte big-endian counter followed by the secret and then the
 * other info. init stores both arrays from a KDFParameters object and must run before
 * generateBytes, which reads them on every call. The digest is created with the object and reset
 * at the start of each generation, so all calls on one instance share its state.
 */
package app.crypto.kdf;

import org.spongycastle.crypto.DataLengthException;
import org.spongycastle.crypto.OutputLengthException;
import org.spongycastle.crypto.DerivationFunction;
import org.spongycastle.crypto.DerivationParameters;
import org.spongycastle.crypto.Digest;
import org.spongycastle.crypto.params.KDFParameters;

public class KdfGenerator
    implements DerivationFunction
{
    private Digest       digest;
    private byte[]             sharedSecret;
    private byte[]             otherInfo;
    /**
     * Cached from the digest at construction; it fixes the block length used by generateBytes.
     */
    private int                digestSize;

    public KdfGenerator(
        Digest   digest)
    {
        this.digest = digest;

        this.digestSize = digest.getDigestSize();
    }

    private void encodeCounter(
        int counterValue,
        byte[] out)
    {
        // Writes the counter most significant byte first, for example 258 becomes 00 00 01 02.
        out[0] = (byte)(counterValue >>> 24);
        out[1] = (byte)(counterValue >>> 16);
        out[2] = (byte)(counterValue >>> 8);
        out[3] = (byte)(counterValue >>> 0);
    }

    @Override
    public void init(
        DerivationParameters
            param)
    {
        // Rejects any type other than KDFParameters. Both stored arrays must be non-null before
        // generateBytes, because their length is read there.
        if (!(param instanceof KDFParameters))
        {
            throw new IllegalArgumentException("KDF parameters required for generator");
        }

        KDFParameters p = (KDFParameters)param;

        this.sharedSecret = p.getSharedSecret();
        this.otherInfo = p.getIV();
    }

    @Override
    public int generateBytes(
        byte[]   out,
        int      outOff,
        int      len)
        throws DataLengthException, IllegalArgumentException
    {
        // Rejects a request that would run past the end of out, for example a 32-byte out, len 40
        // and outOff 0 gives -8 < 0 and throws.
        if ((out.length - len) < outOff)
        {
            throw new OutputLengthException("output buffer too small");
        }

        byte[]    dig = new byte[digestSize];
        byte[]    C = new byte[4];

        digest.reset();

        // Blocks are numbered from 1, not 0.
        int counter = 1;
        int outputOff = 0;

        // full digest-sized blocks, each hashing counter || sharedSecret || otherInfo
        if (len > digestSize)
        {
            // For digestSize 20 and len 50, counters 1 and 2 fill 40 bytes. The check 2 < 2 then
            // fails and its post-increment leaves counter at 3 for the trailing block.
            do
            {
                encodeCounter(counter, C);

                digest.update(C, 0, C.length);

                digest.update(sharedSecret, 0, sharedSecret.length);

                digest.update(otherInfo, 0, otherInfo.length);

                digest.doFinal(dig, 0);

                System.arraycopy(dig, 0, out, outOff + outputOff, digestSize);

                outputOff += digestSize;
            }
            while (counter++ < (len / digestSize));
        }

        // trailing partial block
        if (outputOff < len)
        {
            // When len is at most digestSize, only this block runs, with counter 1. A len of 0
            // skips both blocks and returns 0 without hashing.
            encodeCounter(counter, C);

            digest.update(C, 0, C.length);

            digest.update(sharedSecret, 0, sharedSecret.length);

            digest.update(otherInfo, 0, otherInfo.length);

            digest.doFinal(dig, 0);

            System.arraycopy(dig, 0, out, outOff + outputOff, len - outputOff);
        }

        // Always reports the requested length, since every byte up to len has been written.
        return len;
    }

    public Digest getDigest()
    {
        return digest;
    }
}
