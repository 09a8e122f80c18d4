package oracle.xdo.delivery.ssh2.hmac;

import java.io.IOException;

/**
 * A MAC algorithm of the SSH transport (RFC 4253 section 6.4): computed over the packet
 * sequence number and the unencrypted packet.
 */
public interface SshHmac
{
  /**
   * Length in bytes of the MAC that trails each packet.
   */
  public int getMacLength();

  public void init(byte[] pKeydata) throws Exception;

  /**
   * Computes the MAC over the sequence number, then pLen bytes of pData from pOffset.
   */
  public byte[] generate(long pSequenceNo, byte[] pData, int pOffset, int pLen);

  /** @param pData the packet followed by the MAC that came with it */
  public boolean verify(long pSequenceNo, byte[] pData) throws IOException;
}
