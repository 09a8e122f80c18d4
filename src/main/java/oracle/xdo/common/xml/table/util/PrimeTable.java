/*
 * Supplies table sizes: a sorted list of the primes up to 271 answers small requests directly, and
 * larger requests are derived from that list.
 */
package oracle.xdo.common.xml.table.util;

import java.util.Arrays;

public class PrimeTable {
  private static int[] sPrime = { 2, 3, 5, 7, 11, 13, 17, 19, 23, 29, 31, 37, 41, 43, 47, 53, 59,
      61, 67, 71, 73, 79, 83, 89, 97, 101, 103, 107, 109, 113, 127, 131, 137, 139, 149, 151, 157,
      163, 167, 173, 179, 181, 191, 193, 197, 199, 211, 223, 227, 229, 233, 239, 241, 251, 257,
      263, 269, 271 };

  /**
   * For n up to 271, binary search finds the insertion point and returns the smallest listed prime
   * not below n; zero or a negative n gives 2. A larger n becomes n plus getPrime(n % 272), then
   * is raised until it is not divisible by 2, 3, 5 or 7. For example, 1000 gives 1191, then 1192,
   * then 1193.
   */
  public static int getPrime(int n) {
    int result = -1;
    int idx = Arrays.binarySearch(sPrime, n);
    if (idx < 0) {
      idx = -1 - idx;
    }
    if (idx >= 0 && idx < sPrime.length) {
      result = sPrime[idx];
    }

    if (result <= 0)
    {
      result = n + getPrime(n % 272);
      while ((result % 2 == 0) || (result % 3 == 0) || (result % 5 == 0) || (result % 7 == 0))
        result++;
      return result;
    }
    return result;
  }

  public static void main(String argc[]) {
    System.out.println(getPrime(0));
    System.out.println(getPrime(1));
    System.out.println(getPrime(41));
    System.out.println(getPrime(42));
    System.out.println(getPrime(100));
    System.out.println(getPrime(141));
    System.out.println(getPrime(142));
    System.out.println(getPrime(143));
    System.out.println(getPrime(144));
    System.out.println(getPrime(148));
    System.out.println(getPrime(149));
  }
}
