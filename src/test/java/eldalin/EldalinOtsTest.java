/*
 * Checks EldalinOts against Spongy Castle's Winternitz one-time signer. For w of 4 and 5, the
 * public key rebuilt from a message and its signature must equal the signer's own. A different
 * message must rebuild a different key, and a signature one byte short must give null.
 */
package eldalin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.pqc.crypto.gmss.util.WinternitzOTSignature;

public class EldalinOtsTest {

    @Test
    public void signatureMadeByLibrarySignerYieldsItsPublicKey() {
        byte[] seed = new byte[32];
        // A fixed seed makes the signer's keys the same on every run.
        Arrays.fill(seed, (byte) 0x5A);
        byte[] message = "door opened".getBytes();
        // Built with w of 4, this verifier is used only for the two negative checks below the
        // loop.
        EldalinOts ots = new EldalinOts(new SHA256Digest(), 4);

        for (int w : new int[] {4, 5}) {
            WinternitzOTSignature signer = new WinternitzOTSignature(seed, new SHA256Digest(), w);
            byte[] signature = signer.getSignature(message);
            assertArrayEquals(signer.getPublicKey(),
                    new EldalinOts(new SHA256Digest(), w).computePublicKey(message, signature));
        }

        WinternitzOTSignature signer = new WinternitzOTSignature(seed, new SHA256Digest(), 4);
        byte[] signature = signer.getSignature(message);
        assertFalse(Arrays.equals(signer.getPublicKey(),
                ots.computePublicKey("door closed".getBytes(), signature)));
        assertNull(ots.computePublicKey(message, Arrays.copyOf(signature, signature.length - 1)));
    }
}
