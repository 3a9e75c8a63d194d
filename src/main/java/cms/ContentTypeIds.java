package cms;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * The attribute types passed to the superclass by SignedAttributesInfo (S/MIME capabilities) and
 * OriginatorIdentifierChoice (encryption key preference).
 */
public interface ContentTypeIds {

    ASN1ObjectIdentifier signedDataId = PKCSObjectIdentifiers.pkcs_9_at_smimeCapabilities;
    ASN1ObjectIdentifier envelopedDataId = PKCSObjectIdentifiers.id_aa_encrypKeyPref;
}
