/*
 * Models one S/MIME capability entry, an algorithm identifier with optional parameters, and
 * converts it to and from an ASN.1 sequence. getInstance and the sequence constructor decode, the
 * two-argument constructor builds, and toASN1Primitive encodes. Null parameters are left out of
 * the encoding, so a one-element input re-encodes as a one-element output. The public constants
 * supply identifiers for use as capabilityId.
 */
package cms;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;

public class SMIMECapability extends ASN1Object {
    public static final ASN1ObjectIdentifier desEde3Cbc = PKCSObjectIdentifiers.des_EDE3_CBC;

    public static final ASN1ObjectIdentifier rc2Cbc = PKCSObjectIdentifiers.RC2_CBC;

    public static final ASN1ObjectIdentifier cast5Cbc = new ASN1ObjectIdentifier("1.2.840.113533.7.66.10");

    public static final ASN1ObjectIdentifier desCbc = new ASN1ObjectIdentifier("1.3.14.3.2.7");

    public static final ASN1ObjectIdentifier aes128Ecb = NISTObjectIdentifiers.id_aes128_ECB;
    public static final ASN1ObjectIdentifier aes192Ecb = NISTObjectIdentifiers.id_aes192_ECB;

    public static final ASN1ObjectIdentifier aes128Cbc = NISTObjectIdentifiers.id_aes128_CBC;
    public static final ASN1ObjectIdentifier aes192Cbc = NISTObjectIdentifiers.id_aes192_CBC;
    public static final ASN1ObjectIdentifier aes256Cbc = NISTObjectIdentifiers.id_aes256_CBC;

    /**
     * Set by each constructor and never reassigned, since no setter exists.
     */
    private ASN1ObjectIdentifier capabilityId;
    /**
     * Null when the source sequence had one element or the caller passed null; toASN1Primitive
     * then writes no second element.
     */
    private ASN1Encodable parameters;


    /**
     * A null argument returns null, and an existing instance is returned unchanged. Any other type
     * besides ASN1Sequence is rejected.
     */
    public static SMIMECapability getInstance(Object o) {
        if (o == null || o instanceof SMIMECapability) {
            return (SMIMECapability) o;
        }

        if (o instanceof ASN1Sequence) {
            return new SMIMECapability((ASN1Sequence) o);
        }

        throw new IllegalArgumentException("Invalid SMIMECapability");
    }

    /**
     * <pre>
     *   SMIMECapability ::==  SEQUENCE {
     *        capabilityID OBJECT IDENTIFIER,
     *        parameters ANY DEFINED BY capabilityID OPTIONAL
     *   }
     * </pre>
     */
    public SMIMECapability(ASN1Sequence seq) {
        // Element 0 must be an ASN1ObjectIdentifier, or the cast throws ClassCastException.
        capabilityId = (ASN1ObjectIdentifier) seq.getObjectAt(0);

        // Elements past index 1 are never read, so a three-element input loses its third element
        // when it is re-encoded.
        if (seq.size() > 1) {
            // The cast throws ClassCastException if element 1 is not an ASN1Primitive.
            parameters = (ASN1Primitive) seq.getObjectAt(1);
        }
    }

    public SMIMECapability(ASN1ObjectIdentifier capabilityIdentifier, ASN1Encodable parameters) {
        this.capabilityId = capabilityIdentifier;
        this.parameters = parameters;
    }

    public ASN1Encodable getParameters() {
        return parameters;
    }

    public ASN1ObjectIdentifier getCapabilityId() {
        return capabilityId;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // The identifier goes first and the parameters second, matching the SEQUENCE layout that
        // the constructor reads.
        ASN1EncodableVector v = new ASN1EncodableVector();

        v.add(capabilityId);
        if (parameters != null) {
            v.add(parameters);
        }

        return new DERSequence(v);
    }
}
