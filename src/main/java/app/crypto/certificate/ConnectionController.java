/*
 * Wraps any ASN.1 value as a ConnectionController. Instances come only from fromObject, and the
 * encoding is the wrapped primitive unchanged.
 */
package app.crypto.certificate;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1Primitive;

/**
 * The integrity check that SignedCertificate writes after the certificate.
 */
public class ConnectionController extends ASN1Object {

    private final ASN1Primitive check;

    public static ConnectionController fromObject(Object object) {
        if(object instanceof ConnectionController){
            return (ConnectionController) object;
        } else if(object != null){
            // There is no sequence check here: any ASN1Encodable is accepted, and a non-null
            // object that is not one fails with ClassCastException.
            return new ConnectionController(((ASN1Encodable) object).toASN1Primitive());
        }

        return null;
    }

    private ConnectionController(ASN1Primitive check){
        this.check = check;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return check;
    }
}
