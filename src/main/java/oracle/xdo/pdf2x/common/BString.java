/*
 * Tests whether a byte array holds exactly the ISO-8859-1 encoding of a string, which means equal
 * length and equal bytes, with one byte per character.
 */
package oracle.xdo.pdf2x.common;

import java.io.UnsupportedEncodingException;

/**
 * Compares byte strings with strings encoded in ISO-8859-1.
 */
public class BString {
  public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/pdf2x/common/BString.java,v 1.4 2007/08/08 21:46:05 builder Exp $";
  public static boolean equals(byte[] bstr1, String str2) {
    byte[] bstr2;
    
    try {
      bstr2 = str2.getBytes("ISO-8859-1");
    } catch (UnsupportedEncodingException e) {
      return false;
    }

    int len1 = bstr1.length;
    int len2 = bstr2.length;
    
    if (len1 != len2) return false;
    
    if (match(bstr1, bstr2, len1)) return true;
    
    return false;
  }
  
  private static boolean match(byte[] d1, byte[] d2, int len) {
    for (int i = 0 ; i < len ; i++)
      if (d1[i] != d2[i])
        return false;
    
    return true;
  }
}
