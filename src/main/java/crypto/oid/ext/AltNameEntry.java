package crypto.oid.ext;

import java.math.BigInteger;
import java.util.Enumeration;

import org.spongycastle.asn1.u1709_2;
import org.spongycastle.asn1.ASN1TaggedObject;
import org.spongycastle.asn1.u1fbe_2;
import org.spongycastle.asn1.u35cb_2;
import org.spongycastle.asn1.u380f_2;
import org.spongycastle.asn1.u38a5_2;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.u3c3d_2;
import org.spongycastle.asn1.u3fc3_2;
import org.spongycastle.asn1.ud33_2;
import values.EntryValue;

/**
 * Holds an EntryName plus up to five optional values, each on its own context tag from 0 to 4.
 */
public class AltNameEntry extends ud33_2
{
    private EntryName oid;
    private u38a5_2 address;
    private String text;
    private EntryValue x400;
    private EntryValue directory;
    private BigInteger number;

    /**
     * Null and AltNameEntry inputs are returned as they are; any type other than u3fc3_2 throws.
     */
    public static AltNameEntry getInstance(Object o)
    {
        if (o == null || o instanceof AltNameEntry)
        {
            return (AltNameEntry)o;
        }
        else if (o instanceof u3fc3_2)
        {
            return new AltNameEntry((u3fc3_2)o);
        }

        throw new IllegalArgumentException("illegal object in getInstance: " + o.getClass().getName());
    }

    private AltNameEntry(u3fc3_2 seq)
    {
        // The first element, the EntryName, is required, so an empty sequence is rejected.
        if (seq.size() < 1)
        {
            throw new IllegalArgumentException("Bad sequence size: "
                    + seq.size());
        }

        Enumeration e = seq.ⱕ();
        oid = EntryName.getInstance(e.nextElement());


        // Every remaining element is read as a tagged object. Tags may come in any order, and a
        // repeated tag overwrites the earlier value.
        while (e.hasMoreElements())
        {
            ASN1TaggedObject obj = ASN1TaggedObject.getInstance(e.nextElement());

            switch (obj.getTagNo())
            {
                // The boolean flags per tag here (false for 0, 1 and 3; true for 2 and 4) must
                // match those used in 㨏.
                case 0:
                    number = u35cb_2.ℑ(obj, false).ᛜ();
                    break;
                case 1:
                    address = u38a5_2.ⱕ(obj, false);
                    break;
                case 2:
                    x400 = EntryValue.getInstance(obj, true);
                    break;
                case 3:
                    text = u1fbe_2.ℑ(obj,false).㢥();
                    break;
                case 4:
                    directory = EntryValue.getInstance(obj, true);
                    break;
                // Unknown tag numbers throw rather than being skipped.
                default:
                    throw new IllegalArgumentException("Bad tag number: "
                            + obj.getTagNo());
            }
        }
    }

    /**
     * Writes oid first, then each non-null field in ascending tag order; null fields are left out.
     */
    @Override
    public u380f_2 㨏()
    {
        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(oid);

        if (number != null) {
            vector.add(new u3c3d_2(false, 0, new u35cb_2(number)));
        }

        if (address != null) {
            vector.add(new u3c3d_2(false, 1,address ));
        }

        if (x400 != null) {
            vector.add(new u3c3d_2(true, 2, x400));
        }

        if (text != null) {
            vector.add(new u3c3d_2(false, 3, new u1fbe_2(text,true)));
        }

        if (directory != null) {
            vector.add(new u3c3d_2(true, 4, directory));
        }

        return new u1709_2(vector);
    }

    /**
     * Parameters follow tag order: number 0, address 1, x400 2, text 3, directory 4. Any of these
     * may be null and is then not encoded.
     */
    public AltNameEntry(EntryName oid, BigInteger number, u38a5_2 address, EntryValue x400, String text, EntryValue directory) {
        this.oid = oid;
        this.address = address;
        this.text = text;
        this.number = number;
        this.directory = directory;
        this.x400 = x400;
    }

    public u38a5_2 getAddress() {
        return address;
    }

    public BigInteger getNumber() {
        return number;
    }

    public EntryValue getDirectory() {
        return directory;
    }

    public EntryName getOid() {
        return oid;
    }

    public EntryValue getX400() {
        return x400;
    }

    public String getText() {
        return text;
    }
}
