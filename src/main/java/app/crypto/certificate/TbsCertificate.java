/*
 * Holds the signed part of a full certificate: serial number, issuer algorithm identifier, a
 * validity window, a subject and an optional text comment. It converts to and from a DER sequence
 * of five or six elements. Decoding reads the elements by fixed position, and encoding writes them
 * in that same order, so the two stay compatible only while their orders match.
 */
package app.crypto.certificate;

import java.math.BigInteger;
import java.util.Date;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.ASN1GeneralizedTime;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.DERGeneralizedTime;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERUTF8String;

public class TbsCertificate extends ASN1Object {

    private final BigInteger serialNumber;
    private final org.spongycastle.asn1.x509.AlgorithmIdentifier issuer;
    private final ASN1GeneralizedTime notBefore;
    private final ASN1GeneralizedTime notAfter;
    private final CertificateSubject subject;
    private final String comment;

    public static TbsCertificate fromObject(Object object) {
        if(object instanceof TbsCertificate){
            return (TbsCertificate) object;
        } else if(object != null){
            return new TbsCertificate(ASN1Sequence.getInstance(object));
        }

        return null;
    }

    /**
     * Certificates built here always get serial number 1. The two dates are stored as
     * GeneralizedTime values.
     */
    public TbsCertificate(

            org.spongycastle.asn1.x509.AlgorithmIdentifier issuer,
            Date notBefore,
            Date notAfter,
            CertificateSubject subject,
            String comment){

        this.serialNumber = BigInteger.valueOf(1);
        this.issuer = issuer;
        this.notBefore = new DERGeneralizedTime(notBefore);
        this.notAfter = new DERGeneralizedTime(notAfter);
        this.subject = subject;
        this.comment = comment;
    }

    /**
     * Elements are read by index: 0 serial, 1 issuer, 2 notBefore, 3 notAfter, 4 subject.
     */
    private TbsCertificate(ASN1Sequence seq){
        this.serialNumber = ASN1Integer.getInstance(seq.getObjectAt(0)).getValue();
        this.issuer = org.spongycastle.asn1.x509.AlgorithmIdentifier.getInstance(seq.getObjectAt(1));
        this.notBefore = ASN1GeneralizedTime.getInstance(seq.getObjectAt(2));
        this.notAfter = ASN1GeneralizedTime.getInstance(seq.getObjectAt(3));
        this.subject = CertificateSubject.fromObject(seq.getObjectAt(4));
        // The comment is read only when the sequence has exactly six elements. Any other length
        // leaves it null.
        this.comment = seq.size() == 6 ? DERUTF8String.getInstance(seq.getObjectAt(5)).getString() : null;
    }

    public String getComment(){
        return comment;
    }

    public org.spongycastle.asn1.x509.AlgorithmIdentifier getIssuer() {
        return issuer;
    }

    public BigInteger getSerialNumber() {
        return serialNumber;
    }

    public ASN1GeneralizedTime getNotAfter() {
        return notAfter;
    }

    public CertificateSubject getSubject() {
        return subject;
    }

    public ASN1GeneralizedTime getNotBefore() {
        return notBefore;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(new ASN1Integer(serialNumber));
        v.add(issuer);
        v.add(notBefore);
        v.add(notAfter);
        v.add(subject);

        // A null comment is omitted, which yields a five-element sequence that decodes back to a
        // null comment.
        if (comment != null) {
            v.add(new DERUTF8String(comment));
        }

        return new DERSequence(v);
    }
}
