package app.crypto.kdf;

import org.spongycastle.crypto.DataLengthException;
import org.spongycastle.crypto.OutputLengthException;
import org.spongycastle.crypto.params.u3e12_2;
import org.spongycastle.crypto.u3832_2;
import org.spongycastle.crypto.u76d_2;
import org.spongycastle.crypto.ud33_2;

public class KdfGenerator
    implements u76d_2
{
    private u3832_2       digest;
    private byte[]             sharedSecret;
    private byte[]             otherInfo;
    private int                digestSize;

    public KdfGenerator(
        u3832_2   digest)
    {
        this.digest = digest;

        this.digestSize = digest.₾();
    }

    /**
     * Writes a 4-byte big-endian counter. For example, 1 becomes 00 00 00 01.
     */
    private void encodeCounter(
        int counterValue,
        byte[] out)
    {
        out[0] = (byte)(counterValue >>> 24);
        out[1] = (byte)(counterValue >>> 16);
        out[2] = (byte)(counterValue >>> 8);
        out[3] = (byte)(counterValue >>> 0);
    }

    @Override
    public void ᾋ(
        ud33_2
            param)
    {
        // Rejects any type other than u3e12_2. Both stored arrays must be non-null before 㢻,
        // because their length is read there.
        if (!(param instanceof u3e12_2))
        {
            throw new IllegalArgumentException("KDF parameters required for generator");
        }

        u3e12_2 p = (u3e12_2)param;

        this.sharedSecret = p.㢻();
        this.otherInfo = p.㹝();
    }

    @Override
    public int 㢻(
        byte[]   out,
        int      outOff,
        int      len)
        throws DataLengthException, IllegalArgumentException
    {
        // Rejects the request when outOff + len exceeds out.length.
        if ((out.length - len) < outOff)
        {
            throw new OutputLengthException("output buffer too small");
        }

        byte[]    dig = new byte[digestSize];
        byte[]    C = new byte[4];

        // Clears any leftover digest state so it cannot mix into the first block.
        digest.reset();

        // The counter starts at 1. For example, with digestSize 32 and len 70, counters 1 and 2
        // fill 64 bytes and counter 3 supplies the last 6.
        int counter = 1;
        int outputOff = 0;

        // full digest-sized blocks, each hashing counter || sharedSecret || otherInfo
        if (len > digestSize)
        {
            do
            {
                encodeCounter(counter, C);

                digest.update(C, 0, C.length);

                digest.update(sharedSecret, 0, sharedSecret.length);

                digest.update(otherInfo, 0, otherInfo.length);

                digest.㢻(dig, 0);

                System.arraycopy(dig, 0, out, outOff + outputOff, digestSize);

                outputOff += digestSize;
            }
            while (counter++ < (len / digestSize));
        }

        // trailing partial block
        if (outputOff < len)
        {
            encodeCounter(counter, C);

            digest.update(C, 0, C.length);

            digest.update(sharedSecret, 0, sharedSecret.length);

            digest.update(otherInfo, 0, otherInfo.length);

            digest.㢻(dig, 0);

            System.arraycopy(dig, 0, out, outOff + outputOff, len - outputOff);
        }

        return len;
    }

    public u3832_2 getDigest()
    {
        return digest;
    }
}
