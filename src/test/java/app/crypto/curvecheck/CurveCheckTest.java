package app.crypto.curvecheck;

import org.junit.Test;
import org.spongycastle.asn1.x9.ECNamedCurveTable;

public class CurveCheckTest {

    @Test
    public void sqrtAndTraceHoldOnBinaryCurve() {
        // Each check recomputes its result from the curve's field and throws on a mismatch.
        SqrtCheck.checkSqrt(ECNamedCurveTable.getByName("sect163k1"));
        TraceCheck.verifyTrace(ECNamedCurveTable.getByName("sect233r1"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void traceRejectsPrimeFieldCurve() {
        TraceCheck.verifyTrace(ECNamedCurveTable.getByName("secp256r1"));
    }
}
