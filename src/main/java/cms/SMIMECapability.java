package cms;

import org.spongycastle.asn1.nist.u38bb_2;
import org.spongycastle.asn1.pkcs.u1f25_2;
import org.spongycastle.asn1.u1709_2;
import org.spongycastle.asn1.u2c26_2;
import org.spongycastle.asn1.u380f_2;
import org.spongycastle.asn1.u3832_2;
import org.spongycastle.asn1.u3a0f_2;
import org.spongycastle.asn1.u3fc3_2;
import org.spongycastle.asn1.ud33_2;

public class SMIMECapability extends ud33_2 {
    public static final u3832_2 desEde3Cbc = u1f25_2.ᵰ;

    public static final u3832_2 rc2Cbc = u1f25_2.㛗;

    public static final u3832_2 cast5Cbc = u1f25_2.Ẓ;

    public static final u3832_2 desCbc = new u3832_2("1.3.14.3.2.7");

    public static final u3832_2 aes128Ecb = u1f25_2.ር;
    public static final u3832_2 aes192Ecb = u1f25_2.㩊;

    public static final u3832_2 aes128Cbc = u38bb_2.㿃;
    public static final u3832_2 aes192Cbc = u38bb_2.ⱕ;
    public static final u3832_2 aes256Cbc = u38bb_2.㷔;

    private u3832_2 capabilityId;
    private u2c26_2 parameters;


    /**
     * A null argument returns null, and an existing instance is returned unchanged. Any other type
     * besides u3fc3_2 is rejected.
     */
    public static SMIMECapability getInstance(Object o) {
        if (o == null || o instanceof SMIMECapability) {
            return (SMIMECapability) o;
        }

        if (o instanceof u3fc3_2) {
            return new SMIMECapability((u3fc3_2) o);
        }

        throw new IllegalArgumentException("Invalid SMIMECapability");
    }

    /**
     * <pre>
     *   SMIMECapability ::==  SEQUENCE {
     *        capabilityID OBJECT IDENTIFIER,
     *        parameters ANY DEFINED BY capabilityID OPTIONAL
     *   }
     * </pre>
     */
    public SMIMECapability(u3fc3_2 seq) {
        // Element 0 must be a u3832_2, or the cast throws ClassCastException.
        capabilityId = (u3832_2) seq.ᛜ(0);

        // Parameters stay null for a one-element sequence. Elements past index 1 are ignored.
        if (seq.size() > 1) {
            parameters = (u380f_2) seq.ᛜ(1);
        }
    }

    /**
     * Neither argument is checked, and a null parameters value is left out when encoding.
     */
    public SMIMECapability(u3832_2 capabilityIdentifier, u2c26_2 parameters) {
        this.capabilityId = capabilityIdentifier;
        this.parameters = parameters;
    }

    public u2c26_2 getParameters() {
        return parameters;
    }

    public u3832_2 getCapabilityId() {
        return capabilityId;
    }

    @Override
    public u380f_2 㨏() {
        // The identifier comes first, matching the order in the schema above.
        u3a0f_2 v = new u3a0f_2();

        v.㹝(capabilityId);
        if (parameters != null) {
            v.㹝(parameters);
        }

        return new u1709_2(v);
    }
}
