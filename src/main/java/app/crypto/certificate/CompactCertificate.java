/*
 * Wraps an ASN.1 sequence as a CompactCertificate. Instances come only from fromObject, and
 * toASN1Primitive returns the wrapped sequence itself, so encoding gives back the input.
 */
package app.crypto.certificate;

import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;

/**
 * The two-element form of the certificate that SignedCertificate holds in place of a
 * TbsCertificate.
 */
public class CompactCertificate extends ASN1Object {

    private final ASN1Sequence content;

    public static CompactCertificate fromObject(Object object) {
        if(object instanceof CompactCertificate){
            return (CompactCertificate) object;
        } else if(object != null){
            // Input that is not already a sequence is left to ASN1Sequence.getInstance, which
            // throws for objects it cannot read as a sequence.
            return new CompactCertificate(ASN1Sequence.getInstance(object));
        }

        return null;
    }

    private CompactCertificate(ASN1Sequence seq){
        this.content = seq;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return content;
    }
}
