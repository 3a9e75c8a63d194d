/*
 * Signature contract: init chooses signing or verifying with key parameters, then signatures are
 * generated or verified.
 */
package app.crypto;

import org.spongycastle.crypto.CipherParameters;

public interface Signer {

      void init(boolean forSigning, CipherParameters param);

      boolean verifySignature(byte[] message, byte[] signature);

      byte[] generateSignature(byte[] message);

}
