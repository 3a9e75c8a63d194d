package cms;

import org.spongycastle.asn1.u1709_2;
import org.spongycastle.asn1.u2c26_2;
import org.spongycastle.asn1.u35cb_2;
import org.spongycastle.asn1.u3832_2;
import org.spongycastle.asn1.u3a0f_2;

public class AttributeBuilder {
    private u3a0f_2 attributes;

    public AttributeBuilder() {
        attributes = new u3a0f_2();
    }

    /**
     * Stores the identifier first, then the value, as one u1709_2 entry. Nothing checks for
     * duplicates, so the same identifier may appear twice.
     */
    public void addAttribute(u3832_2 attributeId, u2c26_2 attributeValue) {
        u3a0f_2 attribute = new u3a0f_2();
        attribute.㹝(attributeId);
        attribute.㹝(attributeValue);
        attributes.㹝(new u1709_2(attribute));
    }

    public void addIntAttribute(u3832_2 attributeId, int attributeValue) {
        u3a0f_2 attribute = new u3a0f_2();
        attribute.㹝(attributeId);
        attribute.㹝(new u35cb_2(attributeValue));
        attributes.㹝(new u1709_2(attribute));
    }

    /**
     * Returns the field itself, so later adds also change what an earlier caller holds.
     */
    public u3a0f_2 getAttributes() {
        return attributes;
    }

    /**
     * Adds only the identifier, with no value element.
     */
    public void addAttributeType(u3832_2 attributeId) {
        attributes.㹝(new u1709_2(attributeId));
    }
}
