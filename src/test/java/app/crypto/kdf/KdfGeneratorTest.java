/*
 * Checks KdfGenerator against the library's ConcatenationKDFGenerator with SHA-256. The same
 * secret and other info must yield the same 70 bytes, even when written at a non-zero output
 * offset.
 */
package app.crypto.kdf;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.spongycastle.crypto.agreement.kdf.ConcatenationKDFGenerator;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.params.KDFParameters;

public class KdfGeneratorTest {

    @Test
    public void derivesSameBytesAsLibraryConcatenationKdf() {
        // Both inputs get distinct byte patterns, so a swapped or dropped input would change the
        // output.
        byte[] z = new byte[32];
        byte[] otherInfo = new byte[11];
        for (int i = 0; i < z.length; i++) {
            z[i] = (byte) (i * 13 + 5);
        }
        for (int i = 0; i < otherInfo.length; i++) {
            otherInfo[i] = (byte) (0xA0 + i);
        }

        // 70 bytes: two whole SHA-256 blocks and a 6-byte tail.
        byte[] expected = new byte[70];
        ConcatenationKDFGenerator reference = new ConcatenationKDFGenerator(new SHA256Digest());
        reference.init(new KDFParameters(z, otherInfo));
        reference.generateBytes(expected, 0, expected.length);

        // Two spare leading bytes check that generateBytes starts writing at outOff; only the 70
        // bytes from index 2 are compared.
        byte[] out = new byte[72];
        KdfGenerator kdf = new KdfGenerator(new SHA256Digest());
        kdf.init(new KDFParameters(z, otherInfo));
        kdf.generateBytes(out, 2, 70);

        byte[] derived = new byte[70];
        System.arraycopy(out, 2, derived, 0, 70);
        assertArrayEquals(expected, derived);
    }
}
