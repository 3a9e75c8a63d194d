/*
 * Checks that KeyAgreementInfo and EphemeralKeyInfo write the same DER bytes as the library's
 * ECCCMSSharedInfo and MQVuserKeyingMaterial. It also checks that their parsers read those bytes
 * back, including the forms without the optional keying material.
 */
package app.crypto.agreement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigInteger;

import org.junit.Test;
import org.spongycastle.asn1.ASN1Encoding;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.cms.OriginatorPublicKey;
import org.spongycastle.asn1.cms.ecc.ECCCMSSharedInfo;
import org.spongycastle.asn1.cms.ecc.MQVuserKeyingMaterial;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x9.X9ObjectIdentifiers;

public class KeyAgreementInfoTest {

    /**
     * AES-128 key wrap with an explicit NULL parameter. Both encodings share it, so any byte
     * difference comes from the class under test.
     */
    private static final AlgorithmIdentifier WRAP =
            new AlgorithmIdentifier(NISTObjectIdentifiers.id_aes128_wrap, DERNull.INSTANCE);

    @Test
    public void sharedInfoEncodesAsEccCmsSharedInfoAndParsesBack() throws Exception {
        byte[] ukm = new byte[] {9, 8, 7};
        byte[] suppPubInfo = new byte[] {0, 0, 0, (byte) 0x80};

        byte[] encoded = new KeyAgreementInfo(WRAP, ukm, suppPubInfo).getEncoded(ASN1Encoding.DER);
        // Comparing bytes with the library encoding also pins down tags and field order, which a
        // field-by-field check would miss.
        assertArrayEquals(new ECCCMSSharedInfo(WRAP, ukm, suppPubInfo).getEncoded(ASN1Encoding.DER), encoded);

        // Without the optional [0] the sequence has two elements and still parses back.
        byte[] noUkm = new ECCCMSSharedInfo(WRAP, suppPubInfo).getEncoded(ASN1Encoding.DER);
        KeyAgreementInfo parsed = KeyAgreementInfo.getInstance(ASN1Primitive.fromByteArray(noUkm));
        // Re-encoding the parsed object must give back the input bytes, so the missing [0] must
        // not return as an empty value.
        assertArrayEquals(noUkm, parsed.getEncoded(ASN1Encoding.DER));
    }

    @Test
    public void ephemeralKeyInfoEncodesAsUserKeyingMaterialAndParsesBack() throws Exception {
        OriginatorPublicKey key = new OriginatorPublicKey(
                new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey),
                BigInteger.valueOf(0x04112233).toByteArray());
        DEROctetString ukm = new DEROctetString(new byte[] {1, 2, 3, 4});

        byte[] encoded = new EphemeralKeyInfo(key, ukm).getEncoded(ASN1Encoding.DER);
        assertArrayEquals(new MQVuserKeyingMaterial(key, ukm).getEncoded(ASN1Encoding.DER), encoded);

        EphemeralKeyInfo parsed = EphemeralKeyInfo.getInstance(ASN1Primitive.fromByteArray(encoded));
        // The keying material read back must equal the octet string that was encoded.
        assertEquals(ukm, parsed.getParameters());
        assertEquals(key.getAlgorithm(), parsed.getEphemeralPublicKey().getAlgorithm());

        byte[] keyOnly = new EphemeralKeyInfo(key, null).getEncoded(ASN1Encoding.DER);
        // With null keying material the optional field is left out of the encoding, and parsing
        // gives null parameters, not an empty string.
        assertNull(EphemeralKeyInfo.getInstance(ASN1Primitive.fromByteArray(keyOnly)).getParameters());
    }
}
