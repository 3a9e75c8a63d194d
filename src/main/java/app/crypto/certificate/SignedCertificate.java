/*
 * Pairs a certificate body, which is either a compact or a full TBS form, with a signature object,
 * and encodes or decodes the pair as a two-element DER sequence. Decoding picks the body type by
 * the shape of the first element and hands the second element to
 * `ConnectionController.fromObject`.
 */
package app.crypto.certificate;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERSequence;

public class SignedCertificate extends ASN1Object {

    private final ASN1Encodable certificate;
    private final ConnectionController signature;

    /**
     * Returns the argument itself if it is already decoded, parses it as a sequence otherwise, and
     * returns null for null input.
     */
    public static SignedCertificate fromObject(Object object) {
        if(object instanceof SignedCertificate){
            return (SignedCertificate) object;
        } else if(object != null){
            return new SignedCertificate(ASN1Sequence.getInstance(object));
        }

        return null;
    }

    public SignedCertificate(TbsCertificate certificate, ConnectionController signature){
        this.certificate = certificate;
        this.signature = signature;
    }

    public SignedCertificate(CompactCertificate certificate, ConnectionController signature){
        this.certificate = certificate;
        this.signature = signature;
    }

    /**
     * Element 0 is reused as-is when it is already decoded. Otherwise its inner sequence length
     * picks the body type: 2 elements mean compact, any other length means full.
     */
    private SignedCertificate(ASN1Sequence seq){
        ASN1Encodable obj = seq.getObjectAt(0);

        if(obj instanceof CompactCertificate){
            certificate = obj;
        } else if(obj instanceof TbsCertificate){
            certificate = obj;
        } else {
            ASN1Sequence forkSeq = ASN1Sequence.getInstance(obj);

            // a two-element inner sequence is the compact form, anything else the full form
            if (forkSeq.size() == 2) {
                certificate = CompactCertificate.fromObject(forkSeq);
            } else {
                certificate = TbsCertificate.fromObject(forkSeq);
            }
        }

        this.signature = ConnectionController.fromObject(seq.getObjectAt(1));
    }

    public ASN1Encodable getCertificate() {
        return certificate;
    }

    public ConnectionController getSignature(){
        return signature;
    }

    /**
     * Encodes in the same order the private constructor reads: body first, then signature.
     */
    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(certificate);
        v.add(signature);

        return new DERSequence(v);
    }
}
