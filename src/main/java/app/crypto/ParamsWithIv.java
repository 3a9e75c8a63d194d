package app.crypto;

import org.spongycastle.crypto.params.AsymmetricKeyParameter;
import org.spongycastle.util.Arrays;

/**
 * Pairs params with an IV; the IV passes through Arrays.clone on entry and on every read.
 */
public class ParamsWithIv {

  private final AsymmetricKeyParameter params;
  private final byte[] iv;

  public ParamsWithIv(final AsymmetricKeyParameter params, final byte[] iv) {
    this.params = params;
    this.iv = Arrays.clone(iv);
  }

  public byte[] getIv() {
    return Arrays.clone(this.iv);
  }

  public AsymmetricKeyParameter getParams() {
    return this.params;
  }
}
