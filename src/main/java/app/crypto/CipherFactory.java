/*
 * Turns an asymmetric key into encryptor or decryptor parameters paired with an IV.
 */
package app.crypto;

import org.spongycastle.crypto.params.AsymmetricKeyParameter;

public interface CipherFactory {

  ParamsWithIv createEncryptor(AsymmetricKeyParameter params);

  ParamsWithIv createDecryptor(AsymmetricKeyParameter params);
}
