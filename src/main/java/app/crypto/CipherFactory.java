package app.crypto;

import org.spongycastle.crypto.params.u38bb_2;

/**
 * Both methods take the same params type and return them paired with an IV.
 */
public interface CipherFactory {

  ParamsWithIv createEncryptor(u38bb_2 params);

  ParamsWithIv createDecryptor(u38bb_2 params);
}
