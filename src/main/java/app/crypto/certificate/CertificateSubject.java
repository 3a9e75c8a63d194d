/*
 * Wraps an ASN.1 sequence as a CertificateSubject. fromObject is the only way to build one, and
 * toASN1Primitive returns the wrapped sequence unchanged.
 */
package app.crypto.certificate;

import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;

/**
 * The data sequence a TbsCertificate carries as its fifth element.
 */
public class CertificateSubject extends ASN1Object {

    private final ASN1Sequence entries;

    /**
     * An existing instance is returned as is, any other non-null object goes through
     * ASN1Sequence.getInstance, and null input gives null.
     */
    public static CertificateSubject fromObject(Object object) {
        if(object instanceof CertificateSubject){
            return (CertificateSubject) object;
        } else if(object != null){
            return new CertificateSubject(ASN1Sequence.getInstance(object));
        }

        return null;
    }

    private CertificateSubject(ASN1Sequence seq){
        this.entries = seq;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return entries;
    }
}
