package app.crypto;

import org.spongycastle.crypto.params.u38bb_2;

/**
 * A Signer that also exposes its params, as read by ExtendedKeyParams.
 */
public interface KeyedSigner extends Signer {

    u38bb_2 getParams();
}
