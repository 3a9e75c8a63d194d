/*
 * A Signer that also reports its asymmetric key parameters.
 */
package app.crypto;

import org.spongycastle.crypto.params.AsymmetricKeyParameter;

public interface KeyedSigner extends Signer {

    AsymmetricKeyParameter getParams();
}
