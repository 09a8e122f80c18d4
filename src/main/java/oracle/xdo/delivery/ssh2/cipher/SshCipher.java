/*
 * Base for SSH ciphers: a caller calls init with a mode, IV and key, then passes data through
 * transform, which returns the processed bytes.
 */
package oracle.xdo.delivery.ssh2.cipher;

import oracle.xdo.delivery.ssh2.SshException;

public abstract class SshCipher {

  public static final int ENCRYPT_MODE = 0;
  public static final int DECRYPT_MODE = 1;

  public abstract int getBlockSize();

  public abstract void init(int mode, byte[] iv, byte[] keyData) throws SshException;

  /**
   * Runs the whole array; a null array throws NullPointerException here.
   */
  public byte[] transform(byte[] data) throws SshException {
    return transform(data, 0, data.length);
  }

  public abstract byte[] transform(byte[] data, int offset, int length) throws SshException;

  public abstract String getAlgorithmName();

}
