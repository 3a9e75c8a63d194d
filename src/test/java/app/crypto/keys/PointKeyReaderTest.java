/*
 * Reads a P-256 public key from a stream with PointKeyReader and checks that the decoded point
 * equals the one written.
 */
package app.crypto.keys;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;

import org.junit.Test;
import org.spongycastle.asn1.x9.ECNamedCurveTable;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.math.ec.ECPoint;

public class PointKeyReaderTest {

    private static final X9ECParameters P256 = ECNamedCurveTable.getByName("secp256r1");
    private static final ECDomainParameters DOMAIN =
            new ECDomainParameters(P256.getCurve(), P256.getG(), P256.getN());

    @Test
    public void readsCompressedPointFromStream() throws Exception {
        // normalize fixes the affine form before encoding and comparison.
        ECPoint q = P256.getG().multiply(BigInteger.valueOf(12345)).normalize();
        byte[] encoded = q.getEncoded(true);
        // Two zero bytes follow the 33-byte compressed point, so the read must succeed with input
        // left over after the key.
        byte[] stream = new byte[encoded.length + 2];
        System.arraycopy(encoded, 0, stream, 0, encoded.length);

        ECPublicKeyParameters key = (ECPublicKeyParameters) new PointKeyReader(DOMAIN)
                .readKey(new ByteArrayInputStream(stream));

        assertEquals(q, key.getQ());
    }
}
