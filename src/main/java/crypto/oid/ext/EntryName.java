package crypto.oid.ext;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1Primitive;

/**
 * The name an AltNameEntry starts with, kept in the encoding it was read from.
 */
public class EntryName extends ASN1Object
{
    private final ASN1Primitive name;

    public static EntryName getInstance(Object o)
    {
        if (o == null || o instanceof EntryName)
        {
            return (EntryName)o;
        }

        return new EntryName(((ASN1Encodable)o).toASN1Primitive());
    }

    private EntryName(ASN1Primitive name)
    {
        this.name = name;
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        return name;
    }
}
