package oracle.xdo.common.util;

/**
 * Hexadecimal text for numbers and byte arrays (upper case digits).
 */
public class Hex
{
  private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

  /** The lowest 'digits' hex digits of v, zero padded. */
  public static String hex(long v, int digits)
  {
    char[] c = new char[digits];
    // Only the lowest digits survive, e.g. hex(0x1234, 2) = "34". The unsigned shift pads extra
    // digits with '0'.
    for (int i = digits - 1; i >= 0; i--, v >>>= 4)
      c[i] = DIGITS[(int)(v & 0xF)];
    return new String(c);
  }

  public static String hex(int v, int digits)
  {
    // The mask stops sign extension: hex(-1, 10) = "00FFFFFFFF".
    return hex(v & 0xFFFFFFFFL, digits);
  }

  public static String hex(byte v, int digits)
  {
    // Byte -1 gives "FF", not a run of F's for wider widths.
    return hex(v & 0xFFL, digits);
  }

  public static String hex(char v, int digits)
  {
    return hex((long)v, digits);
  }

  public static String hex(short v)
  {
    return hex(v & 0xFFFFL, 4);
  }

  public static String hex(int v)
  {
    return hex(v, 8);
  }

  public static String hex(long v)
  {
    return hex(v, 16);
  }

  /** Two hex digits a byte, e.g. {1, -1} gives "01FF". */
  public static String dump(byte[] b)
  {
    return b == null ? "null" : dump(b, 0, b.length);
  }

  public static String dump(byte[] b, int off, int len)
  {
    // off + len must lie within b, or an ArrayIndexOutOfBoundsException is thrown.
    StringBuilder sb = new StringBuilder(len * 2);
    for (int i = off; i < off + len; i++)
      sb.append(hex(b[i], 2));
    return sb.toString();
  }

  /** Reads hex digit pairs; separators such as ':' or blanks are skipped. */
  public static byte[] parse(String s)
  {
    // Two characters per byte is the most possible, and the result is trimmed to n. A trailing
    // lone digit is dropped: "ABC" gives {0xAB}.
    byte[] b = new byte[s.length() / 2];
    int n = 0, hi = -1;
    for (int i = 0; i < s.length(); i++)
    {
      int d = Character.digit(s.charAt(i), 16);
      // Skipping keeps hi, so a pair can span a separator: "A:B" gives 0xAB.
      if (d < 0)
        continue;
      if (hi < 0)
        hi = d;
      else
      {
        // E.g. hi 0xA and d 0xB give 0xAB, which is -85 as a byte.
        b[n++] = (byte)(hi << 4 | d);
        hi = -1;
      }
    }
    return java.util.Arrays.copyOf(b, n);
  }
}
