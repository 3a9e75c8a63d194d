package app.crypto.kdf;

import java.io.IOException;

import org.spongycastle.asn1.u1077_2;
import org.spongycastle.asn1.u1709_2;
import org.spongycastle.asn1.u3832_2;
import org.spongycastle.asn1.u3860_2;
import org.spongycastle.asn1.u3a0f_2;
import org.spongycastle.asn1.u3c3d_2;
import org.spongycastle.crypto.DataLengthException;
import org.spongycastle.crypto.generators.u3bb9_2;
import org.spongycastle.crypto.params.u3e12_2;
import org.spongycastle.crypto.u843_2;
import org.spongycastle.crypto.ud33_2;
import org.spongycastle.util.u38a5_2;

/**
 * Derivation function that DER-encodes the algorithm identifier and the key length
 * as other info and hands it, together with the secret, to an underlying generator.
 */
public class KdfWrapper
    implements u843_2
{
    private u843_2    generator;
    private u3832_2 digest;
    private byte[]      secret;
    private int keyLength;

    /**
     * @param digest digest used by the underlying generator
     */
    public KdfWrapper(
        org.spongycastle.crypto.u3832_2  digest)
    {
        this.generator = new u3bb9_2(digest);
    }

    @Override
    public void ᾋ(
        ud33_2 param)
    {
        // Any parameter type other than KdfParameters throws ClassCastException. ᾋ must run before
        // 㢻.
        KdfParameters kdfParam = (KdfParameters)param;

        this.digest = kdfParam.getDigest();
        this.keyLength = kdfParam.getKeyLength();
        this.secret = kdfParam.getSecret();
    }

    @Override
    public int 㢻(
        byte[]  out,
        int     outOff,
        int     len)
        throws DataLengthException, IllegalArgumentException
    {
        // The generator is re-initialised on every call, using other info built from digest and
        // keyLength.
        u3a0f_2             otherInfo = new u3a0f_2();

        otherInfo.㹝(new org.spongycastle.asn1.x509.u38bb_2(digest, u3860_2.ᬪ));
        otherInfo.㹝(new u3c3d_2(true, 2, new u1077_2(u38a5_2.ܗ(keyLength))));

        try
        {
            // Passes secret together with the DER bytes of otherInfo to the generator.
            generator.ᾋ(new u3e12_2(secret, new u1709_2(otherInfo).ᔣ("DER")));
        }
        catch (IOException e)
        {
            // Encoding failures surface as IllegalArgumentException that carries the original
            // message.
            throw new IllegalArgumentException("unable to initialise kdf: " + e.getMessage());
        }

        return generator.㢻(out, outOff, len);
    }

    @Override
    public org.spongycastle.crypto.u3832_2 㹝()
    {
        return generator.㹝();
    }
}
