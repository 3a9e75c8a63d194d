package values;

import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1TaggedObject;

/**
 * A value held under a context tag of an AltNameEntry.
 */
public class EntryValue extends ASN1Object
{
    private final ASN1Primitive value;

    /**
     * The value is a choice of types, so only an explicit tag can say which one it is.
     */
    public static EntryValue getInstance(ASN1TaggedObject obj, boolean explicit)
    {
        if (!explicit)
        {
            throw new IllegalArgumentException("choice item must be explicitly tagged");
        }

        return new EntryValue(obj.getObject());
    }

    private EntryValue(ASN1Primitive value)
    {
        this.value = value;
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        return value;
    }
}
