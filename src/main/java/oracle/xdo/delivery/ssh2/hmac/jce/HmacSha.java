/*
 * Computes and checks hmac-sha1 MACs over the JCE; init must run before the other methods, since
 * the Mac stays null until it does.
 */
package oracle.xdo.delivery.ssh2.hmac.jce;

import java.io.IOException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import oracle.xdo.delivery.ssh2.hmac.SshHmac;

/**
 * hmac-sha1 over the JCE.
 */
public class HmacSha implements SshHmac
{
  private Mac mMac;

  public int getMacLength()
  {
    return mMac.getMacLength();
  }

  public void init(byte[] pKeydata) throws Exception
  {
    mMac = Mac.getInstance("HmacSHA1");
    // Only the first 20 bytes of the key data key the MAC; a shorter array makes SecretKeySpec
    // throw.
    mMac.init(new SecretKeySpec(pKeydata, 0, 20, "HmacSHA1"));
  }

  public byte[] generate(long pSequenceNo, byte[] pData, int pOffset, int pLen)
  {
    // The low 32 bits of the sequence number go in first, big-endian, so 258 becomes 00 00 01 02.
    mMac.update(new byte[] {(byte) (pSequenceNo >> 24), (byte) (pSequenceNo >> 16), (byte) (pSequenceNo >> 8), (byte) pSequenceNo});
    mMac.update(pData, pOffset, pLen);
    return mMac.doFinal();
  }

  public boolean verify(long pSequenceNo, byte[] pData) throws IOException
  {
    int len = getMacLength();
    byte[] received = new byte[len];
    // The last getMacLength bytes, 20 for SHA-1, are the received MAC; everything before them is
    // the packet it covers.
    System.arraycopy(pData, pData.length - len, received, 0, len);
    return MessageDigest.isEqual(generate(pSequenceNo, pData, 0, pData.length - len), received);
  }
}
