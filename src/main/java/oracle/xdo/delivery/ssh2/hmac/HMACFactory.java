package oracle.xdo.delivery.ssh2.hmac;

/**
 * Makes the MAC algorithms and verifies the server's host key signature.
 */
public interface HMACFactory
{
  public String getFactoryName();

  /**
   * Throws for a MAC method name the factory does not support.
   */
  public SshHmac newInstance(String pMethodName) throws Exception;

  /**
   * @param pKey the server's host key blob (ssh-dss or ssh-rsa)
   * @param pSig the signature blob
   * @param pSigdata the signed data, the exchange hash
   */
  public boolean verifyHostKey(byte[] pKey, byte[] pSig, byte[] pSigdata) throws Exception;
}
