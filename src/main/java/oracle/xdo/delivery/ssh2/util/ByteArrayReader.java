/*
 * Decodes SSH wire types by reading forward from the position inherited from ByteArrayInputStream.
 * Each call consumes its bytes, so calls must follow the field order of the message. Integers are
 * big-endian, and every string-based type starts with a uint32 length.
 */
package oracle.xdo.delivery.ssh2.util;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;

/**
 * Reads the SSH data types (RFC 4251 section 5) from a byte array.
 */
public class ByteArrayReader extends ByteArrayInputStream
{
  public ByteArrayReader(byte[] pData)
  {
    super(pData);
  }

  /** uint32 at pOffset of pData, big-endian */
  public static long readInt(byte[] pData, int pOffset)
  {
    // Masking with 0xffL stops sign extension. For example, bytes FF FF FF FF give 4294967295
    // rather than -1, and 00 00 01 02 give 258.
    return ((pData[pOffset] & 0xffL) << 24) | ((pData[pOffset + 1] & 0xffL) << 16)
      | ((pData[pOffset + 2] & 0xffL) << 8) | (pData[pOffset + 3] & 0xffL);
  }

  private void readFully(byte[] pBuf) throws IOException
  {
    // At the end of the data, ByteArrayInputStream.read returns -1 even for a zero-length request.
    // The length test lets an empty string at the very end succeed.
    if (read(pBuf, 0, pBuf.length) != pBuf.length && pBuf.length > 0)
      throw new EOFException("Unexpected end of SSH data");
  }

  public long readInt() throws IOException
  {
    byte[] b = new byte[4];
    readFully(b);
    return readInt(b, 0);
  }

  public UnsignedInteger32 readUINT32() throws IOException
  {
    return new UnsignedInteger32(readInt());
  }

  public UnsignedInteger64 readUINT64() throws IOException
  {
    byte[] b = new byte[8];
    readFully(b);
    return new UnsignedInteger64(new BigInteger(1, b));
  }

  public byte[] readBinaryString() throws IOException
  {
    long len = readInt();
    // The length is checked before allocating, so a corrupt length such as 0xFFFFFFFF fails at
    // once. After the check it fits in an int.
    if (len > available())
      throw new EOFException("String length " + len + " exceeds the data left");
    byte[] b = new byte[(int) len];
    readFully(b);
    return b;
  }

  public String readString() throws IOException
  {
    return new String(readBinaryString(), "UTF-8");
  }

  public BigInteger readBigInteger() throws IOException
  {
    byte[] b = readBinaryString();
    // mpint zero is encoded as an empty string. Other bytes are two's complement, so 00 80 gives
    // 128 and 80 gives -128.
    return b.length == 0 ? BigInteger.ZERO : new BigInteger(b);
  }
}
