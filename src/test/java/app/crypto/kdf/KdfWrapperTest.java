/*
 * Checks KdfWrapper, fed a SHA-256 digest and a KdfParameters of wrap algorithm, key length in
 * bits, shared secret and optional ukm, against SpongyCastle outputs built from the same inputs.
 * Without ukm it must match ECDHKEKGenerator byte for byte. With ukm it must match KDF2 run over a
 * DER ECC-CMS-SharedInfo that carries the ukm as entityUInfo. Both generators are used by calling
 * init before generateBytes.
 */
package app.crypto.kdf;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.spongycastle.asn1.ASN1Encoding;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.cms.ecc.ECCCMSSharedInfo;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.crypto.agreement.kdf.DHKDFParameters;
import org.spongycastle.crypto.agreement.kdf.ECDHKEKGenerator;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.generators.KDF2BytesGenerator;
import org.spongycastle.crypto.params.KDFParameters;
import org.spongycastle.util.Pack;

public class KdfWrapperTest {

    /**
     * Shared secret Z of 20 bytes, used unchanged by both sides of each comparison.
     */
    private static final byte[] Z = new byte[] {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};

    @Test
    public void kekWithoutUkmMatchesLibraryGenerator() throws Exception {
        byte[] expected = new byte[16];
        // 128 bits asks for 16 bytes, the first half of one SHA-256 output.
        ECDHKEKGenerator reference = new ECDHKEKGenerator(new SHA256Digest());
        reference.init(new DHKDFParameters(NISTObjectIdentifiers.id_aes128_wrap, 128, Z));
        reference.generateBytes(expected, 0, expected.length);

        byte[] kek = new byte[16];
        KdfWrapper wrapper = new KdfWrapper(new SHA256Digest());
        wrapper.init(new KdfParameters(NISTObjectIdentifiers.id_aes128_wrap, 128, Z));
        wrapper.generateBytes(kek, 0, kek.length);

        assertArrayEquals(expected, kek);
    }

    @Test
    public void kekWithUkmHashesUkmAsEntityUInfo() throws Exception {
        byte[] ukm = new byte[] {(byte) 0xCA, (byte) 0xFE, 0x01, 0x02};

        // RFC 5753: ECC-CMS-SharedInfo { keyInfo, entityUInfo [0] ukm, suppPubInfo [2] keyLength }
        ECCCMSSharedInfo sharedInfo = new ECCCMSSharedInfo(
                new AlgorithmIdentifier(NISTObjectIdentifiers.id_aes256_wrap, DERNull.INSTANCE),
                ukm, Pack.intToBigEndian(256));
        byte[] expected = new byte[32];
        // 256 bits is 32 bytes, exactly one SHA-256 output; the key length enters as the four
        // big-endian bytes 00 00 01 00.
        KDF2BytesGenerator kdf2 = new KDF2BytesGenerator(new SHA256Digest());
        kdf2.init(new KDFParameters(Z, sharedInfo.getEncoded(ASN1Encoding.DER)));
        kdf2.generateBytes(expected, 0, expected.length);

        byte[] kek = new byte[32];
        KdfWrapper wrapper = new KdfWrapper(new SHA256Digest());
        wrapper.init(new KdfParameters(NISTObjectIdentifiers.id_aes256_wrap, 256, Z, ukm));
        wrapper.generateBytes(kek, 0, kek.length);

        assertArrayEquals(expected, kek);
    }
}
