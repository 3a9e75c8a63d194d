/*
 * Checks TbsCertificate field by field against the library's ObjectStoreData layout. It then signs
 * it with a ConnectionController in SignedCertificate and checks that parsing picks the full or
 * compact form from the inner sequence's shape and re-encodes byte for byte.
 */
package app.crypto.certificate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.util.Date;

import org.junit.Test;
import org.spongycastle.asn1.ASN1Encoding;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERUTF8String;
import org.spongycastle.asn1.bc.ObjectStoreData;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;

public class SignedCertificateTest {

    /**
     * SHA-256 identifier with no parameters, written as the integrity algorithm and read back as
     * the issuer.
     */
    private static final AlgorithmIdentifier ALG = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256);

    @Test
    public void fullFormEncodesAsStoreDataAndParsesBack() throws Exception {
        // Two distinct instants, so swapping creation and last-modified dates would fail the date
        // checks.
        Date created = new Date(1500000000000L);
        Date modified = new Date(1600000000000L);
        CertificateSubject subject = CertificateSubject.fromObject(new DERSequence());
        TbsCertificate tbs = new TbsCertificate(ALG, created, modified, subject, "living room");

        // Parsing the TBS bytes with the library type shows the layout: version 1, the algorithm,
        // both dates and the comment, in ObjectStoreData's order.
        ObjectStoreData storeData = ObjectStoreData.getInstance(tbs.getEncoded(ASN1Encoding.DER));
        assertEquals(BigInteger.ONE, storeData.getVersion());
        assertEquals(ALG, storeData.getIntegrityAlgorithm());
        assertEquals(created, storeData.getCreationDate().getDate());
        assertEquals(modified, storeData.getLastModifiedDate().getDate());
        assertEquals("living room", storeData.getComment());

        ConnectionController check = ConnectionController.fromObject(
                new DERSequence(new ASN1Integer(7)));
        byte[] encoded = new SignedCertificate(tbs, check).getEncoded(ASN1Encoding.DER);

        SignedCertificate parsed = SignedCertificate.fromObject(ASN1Primitive.fromByteArray(encoded));
        // This inner sequence has more than two elements, so the full form is chosen.
        assertTrue(parsed.getCertificate() instanceof TbsCertificate);
        TbsCertificate parsedTbs = (TbsCertificate) parsed.getCertificate();
        assertEquals("living room", parsedTbs.getComment());
        // getIssuer returns the integrity algorithm and getNotAfter returns the last-modified
        // date.
        assertEquals(ALG, parsedTbs.getIssuer());
        assertEquals(modified, parsedTbs.getNotAfter().getDate());
        // Parsing yields a new object, so the signature is compared by its encoding.
        assertArrayEquals(check.getEncoded(), parsed.getSignature().getEncoded());
        assertArrayEquals(encoded, parsed.getEncoded(ASN1Encoding.DER));
    }

    @Test
    public void twoElementCertificateParsesAsCompactForm() throws Exception {
        // An algorithm followed by an octet string, two elements in all, is the shape that selects
        // CompactCertificate.
        DERSequence compact = new DERSequence(new org.spongycastle.asn1.ASN1Encodable[] {
                ALG, new DEROctetString(new byte[] {1, 2, 3})});
        DERSequence noComment = new DERSequence(new org.spongycastle.asn1.ASN1Encodable[] {
                compact, new DERUTF8String("check")});

        SignedCertificate parsed = SignedCertificate.fromObject(
                ASN1Primitive.fromByteArray(noComment.getEncoded()));

        assertTrue(parsed.getCertificate() instanceof CompactCertificate);
        assertArrayEquals(compact.getEncoded(), parsed.getCertificate().toASN1Primitive().getEncoded());
        // fromObject maps null to null instead of throwing.
        assertNull(SignedCertificate.fromObject(null));
    }
}
