package app.crypto.kdf;

import org.spongycastle.asn1.u3832_2;

import org.spongycastle.crypto.ud33_2;

/**
 * Parameters for {@link KdfWrapper}: algorithm identifier, key length, secret and optional shared info.
 */
public class KdfParameters implements ud33_2
{
    /**
     * Arrays are stored and returned by reference without copying.
     */
    private byte[] secret;
    private byte[] sharedInfo;
    private int keyLength;
    private u3832_2 digest;

    /**
     * Leaves sharedInfo null.
     */
    public KdfParameters(
        u3832_2    digest,
        int         keyLen,
        byte[]      secret)
    {
        this(digest, keyLen, secret, null);
    }

    public KdfParameters(
        u3832_2    digest,
        int         keyLen,
        byte[]      secret,
        byte[]      sharedInfo)
    {
        this.digest = digest;
        this.keyLength = keyLen;
        this.secret = secret;
        this.sharedInfo = sharedInfo;
    }

    public int getKeyLength()
    {
        return keyLength;
    }

    public byte[] getSecret()
    {
        return secret;
    }

    public byte[] getSharedInfo()
    {
        return sharedInfo;
    }

    public u3832_2 getDigest()
    {
        return digest;
    }
}
