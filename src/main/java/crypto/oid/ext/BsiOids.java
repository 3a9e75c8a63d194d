package crypto.oid.ext;

import org.spongycastle.asn1.ASN1ObjectIdentifier;

public interface BsiOids {
    /**
     * These are full literal strings, not BASE.branch, so editing BASE leaves the others
     * unchanged.
     */
    ASN1ObjectIdentifier BASE = new ASN1ObjectIdentifier("1.3.36.8");

    ASN1ObjectIdentifier ALT_2 = new ASN1ObjectIdentifier("1.3.36.8.2");
    ASN1ObjectIdentifier ALT_1 = new ASN1ObjectIdentifier("1.3.36.8.1");
    ASN1ObjectIdentifier ALT_4 = new ASN1ObjectIdentifier("1.3.36.8.4");

    ASN1ObjectIdentifier ALT_2_1 = new ASN1ObjectIdentifier("1.3.36.8.2.1");
    ASN1ObjectIdentifier ALT_4_1 = new ASN1ObjectIdentifier("1.3.36.8.4.1");
    ASN1ObjectIdentifier ALT_1_1 = new ASN1ObjectIdentifier("1.3.36.8.1.1");
}
