/*
 * Byte-array editing helpers that never modify their inputs: each builds and returns a new array,
 * and insert is replace with nothing removed.
 */
package oracle.xdo.common.util;

public class Bin {
  public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/common/util/Bin.java,v 1.4 2007/08/08 21:45:57 jdoe Exp $";

  public Bin() {
  }

  public static byte[] replace(byte[] org, int pos, int len, byte[] data, 
                               int dataPos, int dataLen) {
    // The result grows by dataLen and shrinks by len: org of 10 bytes, pos 2, len 3 and dataLen 5
    // give 12. Indices outside the arrays make System.arraycopy throw.
    int newLen = org.length + dataLen - len;
    byte[] tmp = new byte[newLen];
    int destPos = 0;

    System.arraycopy(org, 0, tmp, 0, pos);
    destPos += pos;
    System.arraycopy(data, dataPos, tmp, destPos, dataLen);
    destPos += dataLen; 
    // Copies the tail after the replaced span, org.length - pos - len bytes.
    System.arraycopy(org, pos+len, tmp, destPos, org.length-pos-len);

    return tmp;
  }

  public static byte[] replace(byte[] org, int pos, int len, byte[] data) {
    return replace(org, pos, len, data, 0, data.length); 
  }

  public static byte[] insert(byte[] org, int pos, byte[] data, 
                              int dataPos, int dataLen) {
    return replace(org, pos, 0, data, dataPos, dataLen);
  }

  public static byte[] insert(byte[] org, int pos, byte[] data) {
    return replace(org, pos, 0, data, 0, data.length);
  }

  public static byte[] concat(byte[] org, byte[] data) {
    byte[] tmp = new byte[org.length + data.length];
    System.arraycopy(org, 0, tmp, 0, org.length);
    System.arraycopy(data, 0, tmp, org.length, data.length);
    return tmp;
  }
}
