/*
 * Cipher contract: init sets direction and key, update feeds data in chunks, doFinal completes the
 * output.
 */
package app.crypto;

import org.spongycastle.crypto.CipherParameters;
import org.spongycastle.crypto.InvalidCipherTextException;

public interface BufferedCipher {

  void init(boolean encryption, CipherParameters params);

  byte[] update(byte[] in);

  byte[] doFinal(byte[] in) throws InvalidCipherTextException;
}
