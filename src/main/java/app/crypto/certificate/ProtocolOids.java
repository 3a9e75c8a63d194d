/*
 * Defines the fixed tree of ASN.1 object identifiers used by the certificate classes, all under
 * the arc 1.3.6.1.4.1.22554. Each constant is built from an earlier one with `branch`, so the
 * interface's field initialisers must keep their textual order.
 */
package app.crypto.certificate;

import org.spongycastle.asn1.ASN1ObjectIdentifier;

public interface ProtocolOids {
    /**
     * Interface fields are implicitly public static final. Every identifier below descends from
     * this root.
     */
    ASN1ObjectIdentifier rootOid = new ASN1ObjectIdentifier("1.3.6.1.4.1.22554");

    ASN1ObjectIdentifier oid1 = rootOid.branch("1");
    ASN1ObjectIdentifier oid11 = oid1.branch("1");
    /**
     * A dotted argument to `branch` appends several arcs at once, so oid121 is
     * 1.3.6.1.4.1.22554.1.2.1.
     */
    ASN1ObjectIdentifier oid121 = oid1.branch("2.1");
    ASN1ObjectIdentifier oid122 = oid1.branch("2.2");
    ASN1ObjectIdentifier oid123 = oid1.branch("2.3");
    ASN1ObjectIdentifier oid124 = oid1.branch("2.4");

    ASN1ObjectIdentifier oid111 = oid11.branch("1");
    ASN1ObjectIdentifier oid112 = oid11.branch("2");

    ASN1ObjectIdentifier oid1211 = oid121.branch("1");
    ASN1ObjectIdentifier oid1212 = oid121.branch("2");

    /**
     * Field names do not spell out their arcs: oid11212 is oid112 plus "1.2", giving
     * 1.3.6.1.4.1.22554.1.1.2.1.2.
     */
    ASN1ObjectIdentifier oid11212 = oid112.branch("1.2");
    ASN1ObjectIdentifier oid11222 = oid112.branch("1.22");
    ASN1ObjectIdentifier oid11242 = oid112.branch("1.42");

    ASN1ObjectIdentifier oid12122 = oid1212.branch("1.2");
    ASN1ObjectIdentifier oid12222 = oid1212.branch("1.22");
    ASN1ObjectIdentifier oid12242 = oid1212.branch("1.42");

    ASN1ObjectIdentifier oid2 = rootOid.branch("2");

    ASN1ObjectIdentifier oid21 = oid2.branch("1");
    ASN1ObjectIdentifier oid211 = oid21.branch("1");
    ASN1ObjectIdentifier oid212 = oid21.branch("2");
    ASN1ObjectIdentifier oid213 = oid21.branch("3");

    ASN1ObjectIdentifier oid22 = oid2.branch("2");
    ASN1ObjectIdentifier oid221 = oid22.branch("1");
    ASN1ObjectIdentifier oid222 = oid22.branch("2");
    ASN1ObjectIdentifier oid223 = oid22.branch("3");
    ASN1ObjectIdentifier oid224 = oid22.branch("4");

    ASN1ObjectIdentifier oid23 = oid2.branch("3");
    ASN1ObjectIdentifier oid231 = oid23.branch("1");
    ASN1ObjectIdentifier oid232 = oid23.branch("2");
    ASN1ObjectIdentifier oid233 = oid23.branch("3");
    ASN1ObjectIdentifier oid234 = oid23.branch("4");

    ASN1ObjectIdentifier oid3 = rootOid.branch("3");
    ASN1ObjectIdentifier oid31 = oid3.branch("1");
}
