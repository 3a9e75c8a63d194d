package app.crypto;

import org.spongycastle.crypto.params.u38bb_2;
import org.spongycastle.util.Arrays;

/**
 * Pairs params with an IV; the IV passes through Arrays.ხ on entry and on every read.
 */
public class ParamsWithIv {

  private final u38bb_2 params;
  private final byte[] iv;

  public ParamsWithIv(final u38bb_2 params, final byte[] iv) {
    this.params = params;
    this.iv = Arrays.ხ(iv);
  }

  public byte[] getIv() {
    return Arrays.ხ(this.iv);
  }

  public u38bb_2 getParams() {
    return this.params;
  }
}
