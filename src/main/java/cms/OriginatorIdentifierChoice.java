/*
 * Builds an encryption-key-preference attribute whose single value names a key in one of three
 * identifier forms. Each constructor picks the form from its argument type.
 */
package cms;

import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.DERTaggedObject;
import org.spongycastle.asn1.cms.Attribute;
import org.spongycastle.asn1.cms.IssuerAndSerialNumber;
import org.spongycastle.asn1.cms.RecipientKeyIdentifier;

/**
 * Wraps one of three identifier forms in a tagged object (tags 0, 1 and 2).
 */
public class OriginatorIdentifierChoice extends Attribute {
    /**
     * The false flag makes the tag implicit, so the tag takes the place of the inner object's own
     * outer tag. The tagged object is the only member of the DERSet that serves as the attribute's
     * value set.
     */
    public OriginatorIdentifierChoice(IssuerAndSerialNumber originatorIdentifierIas) {
        super(
                ContentTypeIds.envelopedDataId,
                new DERSet(
                        new DERTaggedObject(
                                false,
                                0,
                                originatorIdentifierIas)));
    }

    public OriginatorIdentifierChoice(RecipientKeyIdentifier originatorIdentifierSki) {
        super(
                ContentTypeIds.envelopedDataId,
                new DERSet(
                        new DERTaggedObject(
                                false,
                                1,
                                originatorIdentifierSki)));
    }

    /**
     * When the value is decoded, the tag number alone tells the three forms apart, so the numbers
     * must stay distinct.
     */
    public OriginatorIdentifierChoice(ASN1OctetString originatorIdentifierOik) {
        super(
                ContentTypeIds.envelopedDataId,
                new DERSet(
                        new DERTaggedObject(
                                false,
                                2,
                                originatorIdentifierOik)));
    }
}
