/*
 * Extended Euclidean algorithm on BigInteger: returns gcd plus coefficients x and y with a·x + b·y
 * = gcd.
 */
package app.math;

import java.math.BigInteger;

public class BigGcdResult {

  public BigInteger x;
  public BigInteger y;
  public BigInteger gcd;

  public static BigGcdResult extendedGcd(BigInteger a, BigInteger b) {

    final BigInteger ZERO = BigInteger.ZERO;
    final BigInteger ONE = BigInteger.ONE;

    BigInteger oldR = a;
    BigInteger r = b;

    BigInteger oldS = ONE;
    BigInteger s = ZERO;

    BigInteger oldT = ZERO;
    BigInteger t = ONE;

    // Each step replaces (oldR, r) with (r, oldR mod r) and updates both coefficient pairs with
    // the same quotient. For a=30, b=12, quotients 2 and 2 give gcd 6, x=1, y=-2. When b is zero
    // the loop is skipped and the result is gcd=a, x=1, y=0.
    while (!r.equals(BigInteger.ZERO)) {

      BigInteger[] quotientAndRemainder = oldR.divideAndRemainder(r);

      BigInteger q = quotientAndRemainder[0];
      BigInteger r2 = quotientAndRemainder[1];

      oldR = r;
      r = r2;

      BigInteger oldS2 = oldS.subtract(q.multiply(s));
      oldS = s;
      s = oldS2;

      BigInteger oldT2 = oldT.subtract(q.multiply(t));
      oldT = t;
      t = oldT2;
    }

    BigGcdResult result = new BigGcdResult();

    result.x = oldS;
    result.y = oldT;
    result.gcd = oldR;

    return result;
  }

  private BigGcdResult() {

  }
}
