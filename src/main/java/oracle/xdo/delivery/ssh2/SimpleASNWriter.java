/*
 * Builds DER bytes in memory. The caller writes a tag with writeByte() and then the content with
 * writeData(), which puts the length in front of it, and toByteArray() returns everything written
 * so far.
 */
package oracle.xdo.delivery.ssh2;

import java.io.ByteArrayOutputStream;

/**
 * Writes DER tag-length-value items: writeByte() puts a tag, writeData() the length and the
 * content.
 */
public class SimpleASNWriter
{
  private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();

  public void writeByte(int pByte)
  {
    mOut.write(pByte);
  }

  public void writeData(byte[] pData)
  {
    int len = pData.length;
    // Short form: a length below 128 takes a single byte, so 127 is written as 0x7F.
    if (len < 0x80)
    {
      mOut.write(len);
    }
    else
    {
      // Long form: n is the number of length bytes. For 300, n is 2, so 0x82, 0x01 and 0x2C are
      // written. The loop sends the high byte first, and write() keeps the low 8 bits of each
      // shift.
      int n = len > 0xffffff ? 4 : len > 0xffff ? 3 : len > 0xff ? 2 : 1;
      mOut.write(0x80 | n);
      for (int i = n - 1; i >= 0; i--)
        mOut.write(len >>> (8 * i));
    }
    mOut.write(pData, 0, len);
  }

  public byte[] toByteArray()
  {
    return mOut.toByteArray();
  }
}
