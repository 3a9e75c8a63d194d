/*
 * Produces an S/MIME capabilities attribute whose one value is a sequence of the entries collected
 * in the given AttributeBuilder.
 */
package cms;

import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.cms.Attribute;

public class SignedAttributesInfo extends Attribute {
    public SignedAttributesInfo(AttributeBuilder builder) {
        super(
                ContentTypeIds.signedDataId,
                new DERSet(
                        new DERSequence(
                                builder.getAttributes())));
    }
}
