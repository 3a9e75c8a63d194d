/*
 * A DigestSigner built over a KeyedSigner that also exposes that signer's key parameters.
 */
package app.crypto;

import org.spongycastle.crypto.params.AsymmetricKeyParameter;
import org.spongycastle.crypto.Digest;

public class ExtendedKeyParams extends DigestSigner {
  
  private final KeyedSigner signer;
  
  public ExtendedKeyParams(final KeyedSigner signer, final Digest params) {
    
    super(signer, params);
    // Kept here so getDomainParams can call the KeyedSigner-only getParams.
    this.signer = signer;
  }
  
  public AsymmetricKeyParameter getDomainParams() {
    return this.signer.getParams();
  }
}
