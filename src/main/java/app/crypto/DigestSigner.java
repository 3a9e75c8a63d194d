package app.crypto;

import org.spongycastle.crypto.Digest;

/**
 * A Signer together with the digest its messages pass through.
 */
public class DigestSigner {

  private final Signer signer;
  private final Digest digest;

  public DigestSigner(final Signer signer, final Digest digest) {
    this.signer = signer;
    this.digest = digest;
  }
}
