/*
 * Implements the 3des-cbc SSH cipher on the JCE "DESede/CBC/NoPadding" transformation. init() must
 * run before use, and every init failure becomes an SshException carrying the JCE message.
 * transform() calls update(), so the CBC chaining continues from one packet to the next.
 */
package oracle.xdo.delivery.ssh2.cipher.jce;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import oracle.xdo.delivery.ssh2.SshException;
import oracle.xdo.delivery.ssh2.cipher.SshCipher;

/**
 * 3des-cbc: three-key triple DES (EDE) in CBC mode, over the JCE.
 */
public class TripleDesCbc extends SshCipher {

  private static final String mAlgorithmName = "3des-cbc";
  private Cipher mCipher;

  @Override
  public int getBlockSize() {
    return mCipher.getBlockSize();
  }

  @Override
  public void init(int mode, byte[] iv, byte[] keyData) throws SshException {
    try {
      mCipher = Cipher.getInstance("DESede/CBC/NoPadding");
      // the first 24 bytes of the key data are the three DES keys
      SecretKeySpec keyspec = new SecretKeySpec(keyData, 0, 24, "DESede");
      // Only the first block of the IV is used, 8 bytes for DESede, so a longer IV array is
      // accepted; any mode other than ENCRYPT_MODE decrypts.
      mCipher.init(mode == ENCRYPT_MODE ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, keyspec,
                   new IvParameterSpec(iv, 0, mCipher.getBlockSize()));
    } catch (Exception e) {
      throw new SshException("Exception in initializing 3des-cbc: " + e.getMessage());
    }
  }

  @Override
  public byte[] transform(byte[] data, int offset, int length) throws SshException {
    try {
      // Without padding, update() returns only whole 8-byte blocks and keeps any leftover bytes
      // until more input arrives.
      return mCipher.update(data, offset, length);
    } catch (IllegalStateException ise) {
      throw new SshException("Exception in transforming data " + ise.getMessage());
    }
  }

  @Override
  public String getAlgorithmName() {
    return mAlgorithmName;
  }

}
