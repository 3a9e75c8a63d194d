/*
 * Declares a tree of TeleTrust object identifiers as interface constants, which are implicitly
 * public static final. Each is derived from a parent, so the numbering is kept in one place.
 */
package oids;

import org.spongycastle.asn1.ASN1ObjectIdentifier;

public interface TeleTrustOids {
    /**
     * Each arc below is built by calling branch on its parent with the number that ends the field name.
     */
    ASN1ObjectIdentifier teleTrustRoot = new ASN1ObjectIdentifier("1.3.36.8");
    ASN1ObjectIdentifier teleTrustArc1 = teleTrustRoot.branch("1");
    /**
     * Two levels below the root: 1.3.36.8.1.1.
     */
    ASN1ObjectIdentifier teleTrustArc1_1 = teleTrustArc1.branch("1");
    /**
     * Arc 3 of the root. The fifteen fields after it sit beneath it; for example, teleTrustArc3_10
     * is 1.3.36.8.3.10.
     */
    ASN1ObjectIdentifier signatureAlgorithmArc = teleTrustRoot.branch("3");
    ASN1ObjectIdentifier teleTrustArc3_1 = signatureAlgorithmArc.branch("1");
    ASN1ObjectIdentifier teleTrustArc3_2 = signatureAlgorithmArc.branch("2");
    ASN1ObjectIdentifier teleTrustArc3_3 = signatureAlgorithmArc.branch("3");
    ASN1ObjectIdentifier teleTrustArc3_4 = signatureAlgorithmArc.branch("4");
    ASN1ObjectIdentifier teleTrustArc3_5 = signatureAlgorithmArc.branch("5");
    ASN1ObjectIdentifier teleTrustArc3_6 = signatureAlgorithmArc.branch("6");
    ASN1ObjectIdentifier teleTrustArc3_7 = signatureAlgorithmArc.branch("7");
    ASN1ObjectIdentifier teleTrustArc3_8 = signatureAlgorithmArc.branch("8");
    ASN1ObjectIdentifier teleTrustArc3_9 = signatureAlgorithmArc.branch("9");
    ASN1ObjectIdentifier teleTrustArc3_10 = signatureAlgorithmArc.branch("10");
    ASN1ObjectIdentifier teleTrustArc3_11 = signatureAlgorithmArc.branch("11");
    ASN1ObjectIdentifier teleTrustArc3_12 = signatureAlgorithmArc.branch("12");
    ASN1ObjectIdentifier teleTrustArc3_13 = signatureAlgorithmArc.branch("13");
    ASN1ObjectIdentifier teleTrustArc3_14 = signatureAlgorithmArc.branch("14");
    ASN1ObjectIdentifier teleTrustArc3_15 = signatureAlgorithmArc.branch("15");
    ASN1ObjectIdentifier ellipticCurveArc = new ASN1ObjectIdentifier("0.2.262.1.10.12.0");
}
