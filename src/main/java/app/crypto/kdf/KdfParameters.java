/*
 * Holds the inputs for a wrapped key derivation: a digest algorithm identifier, a requested key
 * length, a secret and optional shared info. All four are fixed at construction and only read back
 * through getters, and the arrays are kept by reference rather than copied.
 */
package app.crypto.kdf;

import org.spongycastle.asn1.ASN1ObjectIdentifier;

import org.spongycastle.crypto.DerivationParameters;

/**
 * Parameters for {@link KdfWrapper}: algorithm identifier, key length, secret and optional shared info.
 */
public class KdfParameters implements DerivationParameters
{
    private byte[] secret;
    private byte[] sharedInfo;
    /**
     * Stored exactly as given, with no range check.
     */
    private int keyLength;
    private ASN1ObjectIdentifier digest;

    public KdfParameters(
        ASN1ObjectIdentifier    digest,
        int         keyLen,
        byte[]      secret)
    {
        // Leaves sharedInfo null, which makes KdfWrapper leave out its tagged shared-info element.
        this(digest, keyLen, secret, null);
    }

    public KdfParameters(
        ASN1ObjectIdentifier    digest,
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

    public ASN1ObjectIdentifier getDigest()
    {
        return digest;
    }
}
