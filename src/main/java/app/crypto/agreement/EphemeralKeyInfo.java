package app.crypto.agreement;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.ASN1TaggedObject;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERTaggedObject;
import org.spongycastle.asn1.cms.OriginatorPublicKey;

/**
 * ASN.1 sequence holding an ephemeral public key and an optional octet string.
 *
 * <pre>
 * SEQUENCE {
 *   ephemeralPublicKey,
 *   parameters [0] EXPLICIT OCTET STRING OPTIONAL
 * }
 * </pre>
 */
public class EphemeralKeyInfo extends ASN1Object {
    private OriginatorPublicKey ephemeralPublicKey;
    private ASN1OctetString parameters;

    /**
     * Constructor from public key
     * @param ephemeralPublicKey The ephemeral public key
     * @param parameters Optional octet string (may be null)
     */
    public EphemeralKeyInfo(OriginatorPublicKey ephemeralPublicKey, ASN1OctetString parameters) {
        // The key is always written as element 0, and the parser needs at least one element, so a
        // null key could not be encoded.
        if (ephemeralPublicKey == null) {
            throw new IllegalArgumentException("Ephemeral public key cannot be null");
        }
        this.ephemeralPublicKey = ephemeralPublicKey;
        // A null value is allowed and makes the encoding a one-element sequence.
        this.parameters = parameters;
    }

    /**
     * Creates an EphemeralKeyInfo instance from the given object
     * @param obj object to create from
     * @return the EphemeralKeyInfo instance
     */
    public static EphemeralKeyInfo getInstance(Object obj) {
        // The same instance is returned unchanged. Null input gives null rather than an exception.
        if (obj instanceof EphemeralKeyInfo) {
            return (EphemeralKeyInfo) obj;
        } else if (obj != null) {
            return new EphemeralKeyInfo(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    /**
     * Creates an EphemeralKeyInfo instance from a tagged object
     * @param obj tagged object to create from
     * @param explicit true if the object is explicitly tagged
     * @return the EphemeralKeyInfo instance
     */
    public static EphemeralKeyInfo getInstance(ASN1TaggedObject obj, boolean explicit) {
        // The explicit flag decides whether the sequence is inside the tag or the tag replaces it.
        // After that it is parsed like any other sequence.
        return getInstance(ASN1Sequence.getInstance(obj, explicit));
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(ephemeralPublicKey);
        if (parameters != null) {
            // The parser reads element 1 with explicit=true, so it must stay wrapped this way. The
            // tag number is not read back.
            v.add(new DERTaggedObject(true, 0, parameters));
        }
        return new DERSequence(v);
    }

    private EphemeralKeyInfo(ASN1Sequence seq) {
        // An empty sequence or one with three or more elements is rejected.
        if (seq.size() != 1 && seq.size() != 2) {
            throw new IllegalArgumentException("Sequence has incorrect number of elements");
        }

        ephemeralPublicKey = OriginatorPublicKey.getInstance(seq.getObjectAt(0));

        if (seq.size() > 1) {
            // The second element must be a tagged object, otherwise the cast throws
            // ClassCastException.
            parameters = ASN1OctetString.getInstance((ASN1TaggedObject) seq.getObjectAt(1), true);
        }
    }

    /**
     * Gets the optional octet string
     * @return the octet string or null if not present
     */
    public ASN1OctetString getParameters() {
        return parameters;
    }

    /**
     * Gets the ephemeral public key
     * @return the ephemeral public key
     */
    public OriginatorPublicKey getEphemeralPublicKey() {
        return ephemeralPublicKey;
    }
}
