package oracle.xdo.delivery.ssh2.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

/**
 * Writes the SSH data types (RFC 4251 section 5) into a byte array.
 */
public class ByteArrayWriter extends ByteArrayOutputStream
{
  public void writeBoolean(boolean pValue) throws IOException
  {
    write(pValue ? 1 : 0);
  }

  /** uint32, big-endian */
  public void writeInt(long pValue) throws IOException
  {
    // write(int) keeps only the low 8 bits, so each call emits one byte. For example, 258 gives 00
    // 00 01 02.
    write((int) (pValue >>> 24));
    write((int) (pValue >>> 16));
    write((int) (pValue >>> 8));
    write((int) pValue);
  }

  public void writeUINT32(UnsignedInteger32 pValue) throws IOException
  {
    writeInt(pValue.longValue());
  }

  public void writeUINT64(UnsignedInteger64 pValue) throws IOException
  {
    // UnsignedInteger64 never exceeds 2^64 - 1, so the low 64 bits are the whole value. Values
    // from 2^63 up are negative as a long, but their bits are still right, and >>> shifts in
    // zeros.
    long v = pValue.longValue();
    writeInt(v >>> 32);
    writeInt(v);
  }

  /** string: uint32 length and the bytes */
  public void writeBinaryString(byte[] pData) throws IOException
  {
    writeInt(pData.length);
    write(pData);
  }

  /** string in UTF-8; null is written as an empty string */
  public void writeString(String pValue) throws IOException
  {
    writeBinaryString(pValue == null ? new byte[0] : pValue.getBytes("UTF-8"));
  }

  /** mpint: two's complement, big-endian, as a string */
  public void writeBigInteger(BigInteger pValue) throws IOException
  {
    // Zero must be an empty string, because toByteArray would give a single 00 byte.
    writeBinaryString(pValue.signum() == 0 ? new byte[0] : pValue.toByteArray());
  }
}
