package app.crypto.certificate;

import java.math.BigInteger;
import java.util.Date;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.u1709_2;
import org.spongycastle.asn1.u1f20_2;
import org.spongycastle.asn1.u35cb_2;
import org.spongycastle.asn1.u37ba_2;

/**
 * Fields are encoded in a fixed order: serial number, issuer, notBefore, notAfter, subject, then
 * an optional comment string. The parser reads them by position, so this order and the one in
 * toASN1Primitive must match.
 */
public class TbsCertificate extends ASN1Object {

    private final BigInteger serialNumber;
    private final org.spongycastle.asn1.x509.u38bb_2 issuer;
    private final org.spongycastle.asn1.u38a5_2 notBefore;
    private final org.spongycastle.asn1.u38a5_2 notAfter;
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

    public TbsCertificate(

            org.spongycastle.asn1.x509.u38bb_2 issuer,
            Date notBefore,
            Date notAfter,
            CertificateSubject subject,
            String comment){

        // Every certificate built with this constructor gets serial number 1. Only parsed
        // certificates carry other values.
        this.serialNumber = BigInteger.valueOf(1);
        this.issuer = issuer;
        this.notBefore = new u1f20_2(notBefore);
        this.notAfter = new u1f20_2(notAfter);
        this.subject = subject;
        this.comment = comment;
    }

    private TbsCertificate(ASN1Sequence seq){
        this.serialNumber = u35cb_2.ጇ(seq.getObjectAt(0)).ᛜ();
        this.issuer = org.spongycastle.asn1.x509.u38bb_2.㠲(seq.getObjectAt(1));
        this.notBefore = org.spongycastle.asn1.u38a5_2.ᛜ(seq.getObjectAt(2));
        this.notAfter = org.spongycastle.asn1.u38a5_2.ᛜ(seq.getObjectAt(3));
        this.subject = CertificateSubject.fromObject(seq.getObjectAt(4));
        // The comment is read only when the sequence has exactly six elements. Any other length
        // leaves it null.
        this.comment = seq.size() == 6 ? u37ba_2.ጇ(seq.getObjectAt(5)).㢥() : null;
    }

    public String getComment(){
        return comment;
    }

    public org.spongycastle.asn1.x509.u38bb_2 getIssuer() {
        return issuer;
    }

    public BigInteger getSerialNumber() {
        return serialNumber;
    }

    public org.spongycastle.asn1.u38a5_2 getNotAfter() {
        return notAfter;
    }

    public CertificateSubject getSubject() {
        return subject;
    }

    public org.spongycastle.asn1.u38a5_2 getNotBefore() {
        return notBefore;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(new u35cb_2(serialNumber));
        v.add(issuer);
        v.add(notBefore);
        v.add(notAfter);
        v.add(subject);

        // A null comment is left out, giving a five-element sequence that parses back with a null
        // comment.
        if (comment != null) {
            v.add(new u37ba_2(comment));
        }

        return new u1709_2(v);
    }
}
