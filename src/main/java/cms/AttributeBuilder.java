/*
 * Collects attribute entries, each a DER sequence led by an object identifier, in one growing
 * vector that callers read through getAttributes. SignedAttributesInfo wraps that vector as its
 * attribute value, so entries must be added before it is built.
 */
package cms;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.DERSequence;

public class AttributeBuilder {
    private ASN1EncodableVector attributes;

    public AttributeBuilder() {
        attributes = new ASN1EncodableVector();
    }

    /**
     * Stores the identifier first, then the value, as one DERSequence entry. Nothing checks for
     * duplicates, so the same identifier may appear twice.
     */
    public void addAttribute(ASN1ObjectIdentifier attributeId, ASN1Encodable attributeValue) {
        ASN1EncodableVector attribute = new ASN1EncodableVector();
        attribute.add(attributeId);
        attribute.add(attributeValue);
        attributes.add(new DERSequence(attribute));
    }

    /**
     * Same two-element layout as addAttribute, with the int wrapped in an ASN1Integer; for
     * example, 128 is stored as INTEGER 128.
     */
    public void addIntAttribute(ASN1ObjectIdentifier attributeId, int attributeValue) {
        ASN1EncodableVector attribute = new ASN1EncodableVector();
        attribute.add(attributeId);
        attribute.add(new ASN1Integer(attributeValue));
        attributes.add(new DERSequence(attribute));
    }

    /**
     * Returns the field itself, so any later add still shows up in it.
     */
    public ASN1EncodableVector getAttributes() {
        return attributes;
    }

    /**
     * Adds a one-element sequence that holds only the identifier and no value.
     */
    public void addAttributeType(ASN1ObjectIdentifier attributeId) {
        attributes.add(new DERSequence(attributeId));
    }
}
