/*
 * Builds a tree of object identifiers: a dotted root is assembled from digit strings, and every
 * other constant appends arcs to a parent with branch, so each value depends on the one it
 * extends.
 */
package crypto.oid;

import org.spongycastle.asn1.ASN1ObjectIdentifier;

public interface EtsiOids {
    public static final ASN1ObjectIdentifier ETSI_ROOT = new ASN1ObjectIdentifier(
            "0" + "." + "4" + "." + "0" + "." + "127" + "." + "0" + "." + "7");

    public static final ASN1ObjectIdentifier ETSI_TYPES = ETSI_ROOT.branch("1" + "." + "1");

    /**
     * For example, QC_COMPLIANCE is the root followed by .1.1, then .4.1, then .1.
     */
    public static final ASN1ObjectIdentifier QC_STATEMENTS = ETSI_TYPES.branch("4" + "." + "1");

    public static final ASN1ObjectIdentifier QC_COMPLIANCE = QC_STATEMENTS.branch("1");

    public static final ASN1ObjectIdentifier QC_LIMITS = QC_STATEMENTS.branch("2");

    public static final ASN1ObjectIdentifier QC_SSCD = QC_STATEMENTS.branch("3");

    public static final ASN1ObjectIdentifier QC_PDS = QC_STATEMENTS.branch("4");

    public static final ASN1ObjectIdentifier QC_TYPE = QC_STATEMENTS.branch("5");

    public static final ASN1ObjectIdentifier QC_TYPE_OTHER = QC_STATEMENTS.branch("6");
}
