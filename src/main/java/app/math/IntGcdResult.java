/*
 * Runs the same extended Euclidean algorithm in int arithmetic, with x/t and y/s tracking the
 * coefficients of a and b. For 30 and 12 it yields gcd 6, x=1, y=-2.
 */
package app.math;

public class IntGcdResult {

  public int x;
  public int y;
  public int gcd;

  public static IntGcdResult extendedGcd(int a, int b) {

    int x = 1;
    int y = 0;

    int t = 0;
    int s = 1;

    while (b != 0) {
      int q = a / b;
      int r = a % b;
      a = b;
      b = r;
      int oldT = t;
      t = x - q * t;
      x = oldT;
      int newS = y - q * s;
      y = s;
      s = newS;
    }

    IntGcdResult result = new IntGcdResult();

    result.x = x;
    result.y = y;
    result.gcd = a;
    return result;
  }

  private IntGcdResult() {

  }
}
