/*
 * Checks that the trace of a binary-field element can be found from a fixed set of bit positions
 * instead of by repeated squaring. For each characteristic-2 named curve, verifyTraceOptimization
 * computes the trace of every single-bit element 2^i by brute force, prints the positions whose
 * trace is 1, and then tests 1000 random field elements. Each one's brute-force trace must equal
 * the XOR of its bits at those positions, or IllegalStateException is thrown. This works because
 * the trace is additive over GF(2). main walks the curve tables the same way SqrtCheck does, and
 * verifyTrace rejects non-binary curves before checking.
 */
package app.crypto.curvecheck;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.math.ec.ECCurve;
import org.spongycastle.math.ec.ECFieldElement;
import org.spongycastle.util.Integers;

/**
 * 验证特征为2的域上椭圆曲线的迹的优化实现
 */
public class TraceCheck {
    private static final BigInteger ONE = BigInteger.valueOf(1);
    private static final SecureRandom random = new SecureRandom();

    /**
     * 打印迹为1的基元素所在的位，并用随机元素核对
     * Verify trace implementation for elliptic curves over GF(2^m).
     */
    public static void verifyTraceOptimization(X9ECParameters x9ECParameter) {
        ECCurve curve = x9ECParameter.getCurve();
        // m is the field degree, so there are m basis bits and random values are m bits wide.
        int m = curve.getFieldSize();

        ArrayList naive_trace_one_bits = new ArrayList();
        // 找出迹为1的基元素 2^i，记下其位 i
        for (int i = 0; i < m; i++)
        {
            if (computeTrace(curve.fromBigInteger(ONE.shiftLeft(i))) != 0)
            {
                naive_trace_one_bits.add(Integers.valueOf(i));
                System.out.print(" " + i);
            }
        }

        System.out.println();
        // 对1000个随机元素核对：迹应等于上述各位取值的异或
        for (int i = 0; i < 1000; ++i)
        {
            // Values lie in [0, 2^m), so each is a valid field element of at most m bits.
            BigInteger r = new BigInteger(m, random);
            ECFieldElement r_element = curve.fromBigInteger(r);

            int expected = computeTrace(r_element);
            int found = 0;
            // Example: if the trace-one bits are {0} and r is binary 101, only bit 0 matches, so
            // found is 1 and must equal the computed trace.
            for (int j = 0; j < naive_trace_one_bits.size(); ++j)
            {
                int bit = ((Integer)naive_trace_one_bits.get(j)).intValue();
                if (r.testBit(bit))
                {
                    found ^= 1;
                }
            }

            if (expected != found)
            {
                throw new IllegalStateException("Optimized-trace sanity check failed");
            }
        }
    }

    public static void verifyTrace(X9ECParameters x9ECParameter) {
        if (!org.spongycastle.math.ec.ECAlgorithms.isF2mCurve(x9ECParameter.getCurve()))
        {
            throw new IllegalArgumentException("Trace only defined over characteristic-2 fields");
        }

        verifyTraceOptimization(x9ECParameter);
    }

    public static void main(String[] args) {
        Set names = new TreeSet(enumerationToList(org.spongycastle.asn1.x9.ECNamedCurveTable.getNames()));
        names.addAll(enumerationToList(org.spongycastle.crypto.ec.CustomNamedCurves.getNames()));

        Iterator it = names.iterator();
        while (it.hasNext())
        {
            String name = (String)it.next();
            X9ECParameters p = org.spongycastle.crypto.ec.CustomNamedCurves.getByName(name);
            if (p == null)
            {
                p = org.spongycastle.asn1.x9.ECNamedCurveTable.getByName(name);
            }

            if (p == null)
            {
                continue;
            }

            if (!org.spongycastle.math.ec.ECAlgorithms.isF2mCurve(p.getCurve()))
            {
                continue;
            }

            System.out.print(name + ":");
            verifyTraceOptimization(p);
        }
    }

    private static ArrayList enumerationToList(Enumeration en)
    {
        ArrayList list = new ArrayList();
        while (en.hasMoreElements())
        {
            list.add(en.nextElement());
        }
        return list;
    }

    /**
     * 计算有限域元素的迹
     *
     * @return <code>element</code>的迹值，0或者1
     */
    private static int computeTrace(ECFieldElement element) {
        // Combines the element with queueSize - 1 successive squares of itself by addition.
        final int queueSize = element.getFieldSize();
        ECFieldElement tempSqr = element;//穷举累加FieldElement
        // After the loop, element holds e + e^2 + e^4 + ... + e^(2^(m-1)); for m = 3, that is e +
        // e^2 + e^4.
        for (int i = 1; i < queueSize; i++) {
            tempSqr = tempSqr.square();
            element = element.add(tempSqr);
        }
        final BigInteger trace = element.toBigInteger();
        // A trace must be 0 or 1, so any value with more than one bit means the arithmetic is
        // inconsistent.
        if (trace.bitLength() > 1) {
            throw new IllegalStateException();
        }
        return trace.intValue();
    }
}
