/*
 * Constant ASN.1 object identifiers built from two root arcs. Each branch call appends the given
 * arcs to its parent, so BRANCH_3_0 is ROOT_OID followed by .3.0, and ATTR_49 then appends .49 to
 * that.
 */
package asn1.oid;

import org.spongycastle.asn1.ASN1ObjectIdentifier;

public interface ObjectIds {
    ASN1ObjectIdentifier ROOT_OID = new ASN1ObjectIdentifier("1.0.10118");
    ASN1ObjectIdentifier BRANCH_3_0 = ROOT_OID.branch("3.0");
    ASN1ObjectIdentifier ATTR_49 = BRANCH_3_0.branch("49");
    ASN1ObjectIdentifier ATTR_50 = BRANCH_3_0.branch("50");
    ASN1ObjectIdentifier ATTR_55 = BRANCH_3_0.branch("55");
    ASN1ObjectIdentifier ALT_OID = new ASN1ObjectIdentifier("1.0.18033.2");
    ASN1ObjectIdentifier ALT_1_2 = ALT_OID.branch("1.2");
    ASN1ObjectIdentifier ALT_2_4 = ALT_OID.branch("2.4");
}
