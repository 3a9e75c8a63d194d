/*
 * Gathers curve names from two named-curve tables into one sorted set, looks each up in the custom
 * table first and the standard X9 table second, and skips names found in neither or not over a
 * characteristic-2 field. For each remaining curve it prints, in upper-case hex, the square root
 * of the field element built from the integer 2, then checks that squaring that root returns the
 * element. checkSqrt runs the same print and check on one given parameter set. Any failed check
 * throws IllegalStateException, ending the run.
 */
package app.crypto.curvecheck;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.math.ec.ECFieldElement;

/**
 * 验证特征为2的域上平方根的优化实现
 */
public class SqrtCheck
{
    public static void main(String[] args)
    {
        // The TreeSet merges names that appear in both tables and visits them in sorted order.
        Set names = new TreeSet(enumerationToList(org.spongycastle.asn1.x9.ECNamedCurveTable.getNames()));
        names.addAll(enumerationToList(org.spongycastle.crypto.ec.CustomNamedCurves.getNames()));

        Iterator it = names.iterator();
        while (it.hasNext())
        {
            String name = (String)it.next();
            // A name in both tables resolves to the custom definition.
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
            printAndVerifySqrt(p);
        }
    }

    public static void checkSqrt(X9ECParameters x9ECParameter)
    {
        // This guard makes checkSqrt reject curves up front, which main does by skipping them.
        if (!org.spongycastle.math.ec.ECAlgorithms.isF2mCurve(x9ECParameter.getCurve()))
        {
            throw new IllegalArgumentException("Sqrt optimization only defined over characteristic-2 fields");
        }

        printAndVerifySqrt(x9ECParameter);
    }

    private static void printAndVerifySqrt(X9ECParameters p)
    {
        ECFieldElement root_of_two = p.getCurve().fromBigInteger(BigInteger.valueOf(2));

        ECFieldElement sqrt_2 = root_of_two.sqrt();
        System.out.println(sqrt_2.toBigInteger().toString(16).toUpperCase());

        // Squaring the result must give back the element built from 2, otherwise the check
        // throws.
        if (!sqrt_2.square().equals(root_of_two))
        {
            throw new IllegalStateException("Optimized-sqrt sanity check failed");
        }
    }

    /**
     * The enumeration is consumed by this loop, so it cannot be read again afterwards.
     */
    private static ArrayList enumerationToList(Enumeration en)
    {
        ArrayList list = new ArrayList();
        while (en.hasMoreElements())
        {
            list.add(en.nextElement());
        }
        return list;
    }
}
