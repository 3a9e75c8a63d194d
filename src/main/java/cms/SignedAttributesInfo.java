package cms;

import org.spongycastle.asn1.cms.u3e5d_2;
import org.spongycastle.asn1.u1709_2;
import org.spongycastle.asn1.u1c78_2;

/**
 * Tagged with signedDataId; the attributes are read from the builder once, when this constructor
 * runs.
 */
public class SignedAttributesInfo extends u3e5d_2 {
    public SignedAttributesInfo(AttributeBuilder builder) {
        super(
                ContentTypeIds.signedDataId,
                new u1c78_2(
                        new u1709_2(
                                builder.getAttributes())));
    }
}
