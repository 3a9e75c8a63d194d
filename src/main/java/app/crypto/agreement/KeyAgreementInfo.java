package app.crypto.agreement;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.ASN1TaggedObject;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERTaggedObject;

/**
 * ASN.1 sequence of key info, an optional octet string explicitly tagged [0]
 * and an octet string explicitly tagged [2]:
 * <pre>
 * SEQUENCE {
 *   keyInfo,
 *   entityUkm [0] EXPLICIT OCTET STRING OPTIONAL,
 *   suppPubInfo [2] EXPLICIT OCTET STRING
 * }
 * </pre>
 */
public class KeyAgreementInfo extends ASN1Object {

    private final org.spongycastle.asn1.x509.AlgorithmIdentifier keyInfo;
    private final byte[] entityUkm;
    private final byte[] suppPubInfo;

    /**
     * Constructor for the KeyAgreementInfo object.
     *
     * @param keyInfo the key info.
     * @param entityUkm the entity keying material (or null).
     * @param suppPubInfo the supplementary public info.
     */
    public KeyAgreementInfo(org.spongycastle.asn1.x509.AlgorithmIdentifier keyInfo, byte[] entityUkm, byte[] suppPubInfo) {
        this.keyInfo = keyInfo;
        this.entityUkm = org.spongycastle.util.Arrays.clone(entityUkm);
        this.suppPubInfo = org.spongycastle.util.Arrays.clone(suppPubInfo);
    }

    /**
     * Creates a KeyAgreementInfo instance from the given object
     *
     * @param obj
     *          object to create from
     * @return the KeyAgreementInfo instance
     */
    public static KeyAgreementInfo getInstance(Object obj) {
        if (obj instanceof KeyAgreementInfo) {
            return (KeyAgreementInfo) obj;
        } else if (obj != null) {
            return new KeyAgreementInfo(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    /**
     * Creates a KeyAgreementInfo instance from a tagged object
     *
     * @param obj
     *          tagged object to create from
     * @param explicit
     *          true if the object is explicitly tagged
     * @return the KeyAgreementInfo instance
     */
    public static KeyAgreementInfo getInstance(ASN1TaggedObject obj, boolean explicit) {
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(keyInfo);
        // Leaving entityUkm out gives exactly two elements. The parser uses that count to know it
        // is absent.
        if (entityUkm != null) {
            v.add(new DERTaggedObject(true, 0, new DEROctetString(entityUkm)));
        }
        // suppPubInfo is always written and always last.
        v.add(new DERTaggedObject(true, 2, new DEROctetString(suppPubInfo)));
        return new DERSequence(v);
    }

    /**
     * Same as the three-argument constructor with a null entityUkm. It encodes as a two-element
     * sequence.
     */
    public KeyAgreementInfo(org.spongycastle.asn1.x509.AlgorithmIdentifier keyInfo, byte[] suppPubInfo) {
        this.keyInfo = keyInfo;
        this.entityUkm = null;
        this.suppPubInfo = org.spongycastle.util.Arrays.clone(suppPubInfo);
    }

    /**
     * Only the element count chooses the layout, and tag numbers are not checked. Two elements
     * means keyInfo and suppPubInfo. Any other count reads elements 1 and 2, so a one-element
     * sequence fails at getObjectAt(1), and elements after the third are ignored.
     */
    private KeyAgreementInfo(ASN1Sequence seq) {
        keyInfo = org.spongycastle.asn1.x509.AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
        if (seq.size() == 2) {
            entityUkm = null;
            suppPubInfo = ASN1OctetString.getInstance((ASN1TaggedObject) seq.getObjectAt(1), true).getOctets();
        } else {
            // Both tagged elements are read as explicit, which matches the true flag used when
            // encoding.
            entityUkm = ASN1OctetString.getInstance((ASN1TaggedObject) seq.getObjectAt(1), true).getOctets();
            suppPubInfo = ASN1OctetString.getInstance((ASN1TaggedObject) seq.getObjectAt(2), true).getOctets();
        }
    }
}
