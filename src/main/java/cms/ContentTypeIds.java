package cms;

import org.spongycastle.asn1.pkcs.u1f25_2;
import org.spongycastle.asn1.u3832_2;

/**
 * The content types passed to the superclass by SignedAttributesInfo and
 * OriginatorIdentifierChoice.
 */
public interface ContentTypeIds {

    u3832_2 signedDataId = u1f25_2.㮜;
    u3832_2 envelopedDataId = u1f25_2.㪙;
}
