package oids;

import org.spongycastle.asn1.u3832_2;

public interface TeleTrustOids {
    /**
     * Each arc below is built by calling ጇ on its parent with the number that ends the field name.
     */
    u3832_2 teleTrustRoot = new u3832_2("1.3.36.8");
    u3832_2 teleTrustArc1 = teleTrustRoot.ጇ("1");
    u3832_2 teleTrustArc1_1 = teleTrustArc1.ጇ("1");
    u3832_2 signatureAlgorithmArc = teleTrustRoot.ጇ("3");
    u3832_2 teleTrustArc3_1 = signatureAlgorithmArc.ጇ("1");
    u3832_2 teleTrustArc3_2 = signatureAlgorithmArc.ጇ("2");
    u3832_2 teleTrustArc3_3 = signatureAlgorithmArc.ጇ("3");
    u3832_2 teleTrustArc3_4 = signatureAlgorithmArc.ጇ("4");
    u3832_2 teleTrustArc3_5 = signatureAlgorithmArc.ጇ("5");
    u3832_2 teleTrustArc3_6 = signatureAlgorithmArc.ጇ("6");
    u3832_2 teleTrustArc3_7 = signatureAlgorithmArc.ጇ("7");
    u3832_2 teleTrustArc3_8 = signatureAlgorithmArc.ጇ("8");
    u3832_2 teleTrustArc3_9 = signatureAlgorithmArc.ጇ("9");
    u3832_2 teleTrustArc3_10 = signatureAlgorithmArc.ጇ("10");
    u3832_2 teleTrustArc3_11 = signatureAlgorithmArc.ጇ("11");
    u3832_2 teleTrustArc3_12 = signatureAlgorithmArc.ጇ("12");
    u3832_2 teleTrustArc3_13 = signatureAlgorithmArc.ጇ("13");
    u3832_2 teleTrustArc3_14 = signatureAlgorithmArc.ጇ("14");
    u3832_2 teleTrustArc3_15 = signatureAlgorithmArc.ጇ("15");
    /**
     * This one is built from a full dotted string, not from teleTrustRoot.
     */
    u3832_2 ellipticCurveArc = new u3832_2("0.2.262.1.10.12.0");
}
