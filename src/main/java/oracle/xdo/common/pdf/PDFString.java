/*
 * Static, stateless helpers that prepare text for PDF literal strings. escape and unescape convert
 * between raw characters and backslash escapes, in byte and String form. dump gives a hex view of
 * bytes. convertToPDFText uses isAllLatin1 to choose between one byte per char and the two-byte
 * form built by StringToUTF16LE.
 */
package oracle.xdo.common.pdf;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class PDFString {
  /**
   * Puts a backslash before '\', '(' and ')', so parentheses cannot end or nest the literal early,
   * and writes backspace, tab, line feed, form feed and carriage return as \b, \t, \n, \f and \r;
   * other bytes pass unchanged, so "a(b" becomes "a\(b".
   */
  public static byte[] escape(byte[] str) {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    int len = str.length;
    for (int i = 0; i < len; i++) {
      byte c = str[i];

      switch (c) {
        case 0x08:
          buf.write('\\');
          buf.write('b');
          break;
        case 0x09:
          buf.write('\\');
          buf.write('t');
          break;
        case 0x0a:
          buf.write('\\');
          buf.write('n');
          break;
        case 0x0c:
          buf.write('\\');
          buf.write('f');
          break;
        case 0x0d:
          buf.write('\\');
          buf.write('r');
          break;
        case 0x5c:
        case 0x28:
        case 0x29:
          buf.write('\\');
          buf.write(c);
          break;
        default:
          buf.write(c);
      }
    }
    return buf.toByteArray();
  }

  public static String escape(String str) {
    StringBuffer buf = new StringBuffer();
    int len = str.length();
    for (int i = 0; i < len; i++) {
      char c = str.charAt(i);
      switch (c) {
        case 0x08:
          buf.append('\\');
          buf.append('b');
          break;
        case 0x09:
          buf.append('\\');
          buf.append('t');
          break;
        case 0x0a:
          buf.append('\\');
          buf.append('n');
          break;
        case 0x0c:
          buf.append('\\');
          buf.append('f');
          break;
        case 0x0d:
          buf.append('\\');
          buf.append('r');
          break;
        case '\\':
        case '(':
        case ')':
          buf.append('\\');
          buf.append(c);
          break;
        default:
          buf.append(c);
      }
    }
    return buf.toString();
  }

  /**
   * Returns exactly len lowercase hex digits: shorter values are zero-padded on the left and
   * longer ones keep their last len digits, so hex(10, 2) is "0a" and hex(0x1ff, 2) is "ff".
   */
  private static String hex(int c, int len) {
    String valStr = Integer.toHexString(c);
    int valLen = valStr.length();
    if (valLen >= len) {
      return valStr.substring(valLen - len);
    }
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < len - valLen; i++)
      buf.append('0');
    buf.append(valStr);
    return buf.toString();
  }

  public static String dump(byte[] b) {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < b.length; i++) {
      // Masking with 0xff turns a negative byte such as -1 into 255, giving "ff".
      buf.append(hex(b[i] & 0xff, 2));
    }
    return buf.toString();
  }

  /**
   * Reverses escape and also reads forms escape never writes: a backslash before a line-end byte
   * is dropped with that one byte, and one to three octal digits give one byte, so "\101" yields
   * 65.
   */
  public static byte[] unescape(byte[] str) {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    int len = str.length;
    for (int i = 0; i < len; i++) {
      byte c = str[i];
      // A backslash that is the last byte has nothing to escape and is copied as is.
      if (c != '\\' || i + 1 >= len) {
        buf.write(c);
        continue;
      }
      i++;
      c = str[i];
      switch (c) {
        case 0x5c:
        case 0x28:
        case 0x29:
          buf.write(c);
          break;
        case 'n':
          buf.write(0x0a);
          break;
        case 'r':
          buf.write(0x0d);
          break;
        case 't':
          buf.write(0x09);
          break;
        case 'b':
          buf.write(0x08);
          break;
        case 'f':
          buf.write(0x0c);
          break;
        case 0x0a:
        case 0x0d:
          break;
        default:
          if (c >= '0' && c <= '7') {
            // one to three octal digits
            int charcode = c - '0';
            for (int n = 1; n < 3 && i + 1 < len && str[i + 1] >= '0' && str[i + 1] <= '7'; n++) {
              i++;
              charcode = charcode * 8 + (str[i] - '0');
            }
            // write(int) keeps only the low eight bits, so "\777" (511) becomes 0xFF.
            buf.write(charcode);
          } else {
            buf.write(0x5c);
            buf.write(c);
          }
      }
    }
    return buf.toByteArray();
  }

  public static String unescape(String str) {
    StringBuffer buf = new StringBuffer();
    int len = str.length();
    for (int i = 0; i < len; i++) {
      int c = str.charAt(i);
      if (c != '\\' || i + 1 >= len) {
        buf.append((char) c);
        continue;
      }
      i++;
      c = str.charAt(i);

      switch (c) {
        case '\\':
        case '(':
        case ')':
          buf.append((char) c);
          break;
        case 'n':
          buf.append('\n');
          break;
        case 'r':
          buf.append('\r');
          break;
        case 't':
          buf.append('\t');
          break;
        case 'b':
          buf.append('\b');
          break;
        case 'f':
          buf.append('\f');
          break;
        case 0x0a:
          break;
        // A backslash followed by CR LF is one line continuation, so both characters are consumed.
        case 0x0d:
          if (i + 1 < len && str.charAt(i + 1) == '\n') {
            i++;
          }
          break;
        default:
          if (c >= '0' && c <= '7') {
            // one to three octal digits
            int charcode = c - '0';
            for (int n = 1; n < 3 && i + 1 < len && str.charAt(i + 1) >= '0' && str.charAt(i + 1) <= '7'; n++) {
              i++;
              charcode = charcode * 8 + (str.charAt(i) - '0');
            }
            buf.append((char) charcode);
          } else {
            buf.append('\\');
            buf.append(c);
          }
      }
    }
    return buf.toString();
  }

  /**
   * Stores each char as two bytes, high byte first; with addCodePrefix the array gains two leading
   * bytes FE FF, so "A" becomes FE FF 00 41.
   */
  public static byte[] StringToUTF16LE(String str, boolean addCodePrefix) {
    byte[] data;
    int outIndex = 0;
    int len = str.length();
    if (addCodePrefix) {
      data = new byte[(len + 1) * 2];
      data[0] = (byte) 0xfe;
      data[1] = (byte) 0xff;
      outIndex += 2;
    } else {
      data = new byte[len * 2];
    }

    for (int i = 0; i < len; i++) {
      int ch = str.charAt(i);
      data[outIndex] = (byte) (ch >> 8);
      data[outIndex + 1] = (byte) ch;
      outIndex += 2;
    }
    return data;
  }

  /**
   * True for an empty string; false as soon as any char exceeds 255.
   */
  public static boolean isAllLatin1(String str) {
    boolean rc = true;
    for (int i = 0; i < str.length(); i++) {
      int ch = str.charAt(i);
      if (ch > 255) {
        rc = false;
        break;
      }
    }
    return rc;
  }

  /**
   * A single char above 255 switches the whole string to the prefixed two-byte form.
   */
  public static byte[] convertToPDFText(String str) {
    if (isAllLatin1(str)) {
      byte[] b;
      try {
        b = str.getBytes("ISO-8859-1");
      } catch (UnsupportedEncodingException ex) {
        ex.printStackTrace();
        b = str.getBytes();
      }
      return b;
    } else {
      return StringToUTF16LE(str, true);
    }
  }
}
