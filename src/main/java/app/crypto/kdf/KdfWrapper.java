package app.crypto.kdf;

import java.io.IOException;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERTaggedObject;
import org.spongycastle.crypto.DataLengthException;
import org.spongycastle.crypto.DerivationParameters;
import org.spongycastle.crypto.DigestDerivationFunction;
import org.spongycastle.crypto.generators.KDF2BytesGenerator;
import org.spongycastle.crypto.params.KDFParameters;
import org.spongycastle.util.Pack;

/**
 * Derivation function that DER-encodes the algorithm identifier and the key length
 * as other info and hands it, together with the secret, to an underlying generator.
 */
public class KdfWrapper
    implements DigestDerivationFunction
{
    private DigestDerivationFunction    generator;
    private ASN1ObjectIdentifier digest;
    private byte[]      secret;
    private byte[]      sharedInfo;
    private int keyLength;

    /**
     * @param digest digest used by the underlying generator
     */
    public KdfWrapper(
        org.spongycastle.crypto.Digest  digest)
    {
        this.generator = new KDF2BytesGenerator(digest);
    }

    @Override
    public void init(
        DerivationParameters param)
    {
        // Any parameter type other than KdfParameters throws ClassCastException. init must run before
        // generateBytes.
        KdfParameters kdfParam = (KdfParameters)param;

        this.digest = kdfParam.getDigest();
        this.keyLength = kdfParam.getKeyLength();
        this.secret = kdfParam.getSecret();
        this.sharedInfo = kdfParam.getSharedInfo();
    }

    @Override
    public int generateBytes(
        byte[]  out,
        int     outOff,
        int     len)
        throws DataLengthException, IllegalArgumentException
    {
        // The generator is re-initialised on every call, using other info built from digest,
        // sharedInfo (when given) and keyLength.
        ASN1EncodableVector             otherInfo = new ASN1EncodableVector();

        otherInfo.add(new org.spongycastle.asn1.x509.AlgorithmIdentifier(digest, DERNull.INSTANCE));
        if (sharedInfo != null)
        {
            otherInfo.add(new DERTaggedObject(true, 0, new DEROctetString(sharedInfo)));
        }
        otherInfo.add(new DERTaggedObject(true, 2, new DEROctetString(Pack.intToBigEndian(keyLength))));

        try
        {
            // Passes secret together with the DER bytes of otherInfo to the generator.
            generator.init(new KDFParameters(secret, new DERSequence(otherInfo).getEncoded("DER")));
        }
        catch (IOException e)
        {
            // Encoding failures surface as IllegalArgumentException that carries the original
            // message.
            throw new IllegalArgumentException("unable to initialise kdf: " + e.getMessage());
        }

        return generator.generateBytes(out, outOff, len);
    }

    @Override
    public org.spongycastle.crypto.Digest getDigest()
    {
        return generator.getDigest();
    }
}
