package app.crypto;

import org.spongycastle.crypto.params.u38bb_2;
import org.spongycastle.crypto.u3832_2;

public class ExtendedKeyParams extends DigestSigner {
  
  private final KeyedSigner signer;
  
  public ExtendedKeyParams(final KeyedSigner signer, final u3832_2 params) {
    
    super(signer, params);
    // The signer is kept here as a KeyedSigner so that getDomainParams can call getParams.
    this.signer = signer;
  }
  
  public u38bb_2 getDomainParams() {
    return this.signer.getParams();
  }
}
