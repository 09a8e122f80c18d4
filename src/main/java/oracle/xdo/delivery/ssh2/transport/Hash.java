package oracle.xdo.delivery.ssh2.transport;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * Message digest fed with SSH data types, for the exchange hash and the key derivation
 * (RFC 4253 sections 7.2 and 8).
 */
public class Hash
{
  private final MessageDigest mDigest;

  /** @param pAlgorithm a JCE digest name: "SHA" (SHA-1) or "SHA-256" */
  public Hash(String pAlgorithm) throws NoSuchAlgorithmException
  {
    mDigest = MessageDigest.getInstance(pAlgorithm);
  }

  public void putByte(byte pByte)
  {
    mDigest.update(pByte);
  }

  public void putBytes(byte[] pData)
  {
    mDigest.update(pData);
  }

  /** uint32, big-endian */
  public void putInt(long pValue)
  {
    // Takes the low 32 bits, most significant byte first. For example, 0x01020304 feeds 01 02 03
    // 04, and a value above 2^32 - 1 loses its high bits.
    mDigest.update(new byte[] {(byte) (pValue >>> 24), (byte) (pValue >>> 16), (byte) (pValue >>> 8), (byte) pValue});
  }

  public void putUINT32(UnsignedInteger32 pValue)
  {
    putInt(pValue.longValue());
  }

  /** string: length and bytes */
  public void putString(String pValue) throws IOException
  {
    // The length is the byte count of the UTF-8 form, not the char count.
    byte[] b = pValue.getBytes("UTF-8");
    putInt(b.length);
    putBytes(b);
  }

  /** mpint */
  public void putBigInteger(BigInteger pValue)
  {
    // Reuses the writer's mpint encoding so that the hashed bytes match what is sent on the wire.
    ByteArrayWriter w = new ByteArrayWriter();
    try
    {
      w.writeBigInteger(pValue);
    }
    catch (IOException e)
    {
      // Writing to memory is not expected to fail. The checked exception is turned into an
      // unchecked one.
      throw new IllegalStateException(e.getMessage());
    }
    putBytes(w.toByteArray());
  }

  public byte[] doFinal()
  {
    // digest() also resets the digest, so the same object can hash the next value.
    return mDigest.digest();
  }

  public void reset()
  {
    mDigest.reset();
  }
}
