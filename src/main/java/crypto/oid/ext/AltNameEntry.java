/*
 * Maps an ASN.1 SEQUENCE holding one leading EntryName followed by up to five optional
 * context-tagged fields numbered 0 to 4. getInstance and the private constructor parse a sequence
 * into fields, the public constructor sets them directly, and toASN1Primitive encodes them again.
 * Parsing and encoding must agree on which tags are implicit and which are explicit, so that a
 * round trip restores the same fields.
 */
package crypto.oid.ext;

import java.math.BigInteger;
import java.util.Enumeration;

import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.ASN1TaggedObject;
import org.spongycastle.asn1.DERPrintableString;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1GeneralizedTime;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.DERTaggedObject;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.ASN1Object;
import values.EntryValue;

public class AltNameEntry extends ASN1Object
{
    /**
     * Always the first element of the sequence and the only part parsing requires.
     */
    private EntryName oid;
    private ASN1GeneralizedTime address;
    private String text;
    private EntryValue x400;
    private EntryValue directory;
    private BigInteger number;

    /**
     * Null and AltNameEntry inputs are returned as they are; any type other than ASN1Sequence throws.
     */
    public static AltNameEntry getInstance(Object o)
    {
        if (o == null || o instanceof AltNameEntry)
        {
            return (AltNameEntry)o;
        }
        else if (o instanceof ASN1Sequence)
        {
            return new AltNameEntry((ASN1Sequence)o);
        }

        throw new IllegalArgumentException("illegal object in getInstance: " + o.getClass().getName());
    }

    private AltNameEntry(ASN1Sequence seq)
    {
        // An empty sequence has no leading EntryName, so it is rejected before anything is read.
        if (seq.size() < 1)
        {
            throw new IllegalArgumentException("Bad sequence size: "
                    + seq.size());
        }

        Enumeration e = seq.getObjects();
        oid = EntryName.getInstance(e.nextElement());


        // Every later element must be a tagged object, and these may come in any order. A repeated
        // tag overwrites the earlier value, and any tag number other than 0 to 4 throws.
        while (e.hasMoreElements())
        {
            ASN1TaggedObject obj = ASN1TaggedObject.getInstance(e.nextElement());

            switch (obj.getTagNo())
            {
                // The boolean flags per tag here (false for 0, 1 and 3; true for 2 and 4) must
                // match those used in toASN1Primitive.
                case 0:
                    number = ASN1Integer.getInstance(obj, false).getValue();
                    break;
                case 1:
                    address = ASN1GeneralizedTime.getInstance(obj, false);
                    break;
                case 2:
                    x400 = EntryValue.getInstance(obj, true);
                    break;
                case 3:
                    text = DERPrintableString.getInstance(obj,false).getString();
                    break;
                case 4:
                    directory = EntryValue.getInstance(obj, true);
                    break;
                default:
                    throw new IllegalArgumentException("Bad tag number: "
                            + obj.getTagNo());
            }
        }
    }

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(oid);

        // Fields are written in ascending tag order and null fields are left out, so the output
        // order can differ from the order that was parsed.
        if (number != null) {
            vector.add(new DERTaggedObject(false, 0, new ASN1Integer(number)));
        }

        if (address != null) {
            vector.add(new DERTaggedObject(false, 1,address ));
        }

        if (x400 != null) {
            vector.add(new DERTaggedObject(true, 2, x400));
        }

        if (text != null) {
            // Passing true makes the string constructor check that the text is printable and throw
            // on any other character.
            vector.add(new DERTaggedObject(false, 3, new DERPrintableString(text,true)));
        }

        if (directory != null) {
            vector.add(new DERTaggedObject(true, 4, directory));
        }

        return new DERSequence(vector);
    }

    /**
     * Every argument except oid may be null, which leaves that field out of the encoding.
     */
    public AltNameEntry(EntryName oid, BigInteger number, ASN1GeneralizedTime address, EntryValue x400, String text, EntryValue directory) {
        this.oid = oid;
        this.address = address;
        this.text = text;
        this.number = number;
        this.directory = directory;
        this.x400 = x400;
    }

    public ASN1GeneralizedTime getAddress() {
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
