package cms;

import org.spongycastle.asn1.cms.u1307_2;
import org.spongycastle.asn1.cms.u31a8_2;
import org.spongycastle.asn1.cms.u3e5d_2;
import org.spongycastle.asn1.u1c78_2;
import org.spongycastle.asn1.u3c3d_2;
import org.spongycastle.asn1.u843_2;

/**
 * Wraps one of three identifier forms in a tagged object (tags 0, 1 and 2).
 */
public class OriginatorIdentifierChoice extends u3e5d_2 {
    public OriginatorIdentifierChoice(u1307_2 originatorIdentifierIas) {
        super(
                ContentTypeIds.envelopedDataId,
                new u1c78_2(
                        new u3c3d_2(
                                false,
                                0,
                                originatorIdentifierIas)));
    }

    public OriginatorIdentifierChoice(u31a8_2 originatorIdentifierSki) {
        super(
                ContentTypeIds.envelopedDataId,
                new u1c78_2(
                        new u3c3d_2(
                                false,
                                1,
                                originatorIdentifierSki)));
    }

    public OriginatorIdentifierChoice(u843_2 originatorIdentifierOik) {
        super(
                ContentTypeIds.envelopedDataId,
                new u1c78_2(
                        new u3c3d_2(
                                false,
                                2,
                                originatorIdentifierOik)));
    }
}
