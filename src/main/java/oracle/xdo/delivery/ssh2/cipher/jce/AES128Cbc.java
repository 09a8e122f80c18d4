/*
 * Adapts the JCE "AES/CBC/NoPadding" cipher to SshCipher under the name "aes128-cbc". init cuts
 * the IV and key to 16 bytes, creates a new JCE cipher on every call, and turns its checked setup
 * exceptions into SshException. transform feeds bytes through update, so CBC chaining continues
 * across calls. getBlockSize and transform use the cipher built by init, so init must run first.
 */
package oracle.xdo.delivery.ssh2.cipher.jce;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.ssh2.SshException;
import oracle.xdo.delivery.ssh2.cipher.SshCipher;

public class AES128Cbc extends SshCipher {
  
  private static final String mAlgorithmName = "aes128-cbc";
  /**
   * Null until init runs; getBlockSize before init throws NullPointerException.
   */
  private Cipher mCipher;
  private final static int IVSIZE = 16;
  private final static int BSIZE = 16;

  @Override
  public int getBlockSize() {
    return mCipher.getBlockSize();
  }

  @Override
  public void init(int mode, byte[] iv, byte[] keyData) throws SshException {
    // Only longer IVs are cut, keeping the first 16 bytes; a shorter IV is passed on and AES
    // rejects it as an invalid algorithm parameter.
    if (iv.length > IVSIZE) {
      byte[] result = new byte[IVSIZE];
      System.arraycopy(iv, 0, result, 0, result.length);
      iv = result;
    }
    // A 20-byte key becomes its first 16 bytes, giving AES-128; a shorter key fails at init as an
    // invalid key.
    if (keyData.length > BSIZE) {
      byte[] result = new byte[BSIZE];
      System.arraycopy(keyData, 0, result, 0, result.length);
      keyData = result;
    }
    try {
      SecretKeySpec keyspec = new SecretKeySpec(keyData, "AES");
      // for javax.crypto
      mCipher = Cipher.getInstance("AES/CBC/NoPadding");
      DeliveryUtil.log(this, "cipher's getBlockSize() is " + mCipher.getBlockSize(),
                       1, null);
      mCipher.init((mode ==  ENCRYPT_MODE) ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, keyspec, new IvParameterSpec(iv));
    } catch (NoSuchPaddingException nspe) {
      throw new SshException("No Padding not supported");
    } catch (NoSuchAlgorithmException nsae) {
      throw new SshException("Algorithm not supported");
    } catch (InvalidKeyException ike) {
      throw new SshException("Invalid encryption key");
    } catch (InvalidAlgorithmParameterException ape) {
      throw new SshException("Invalid algorithm parameter");
    }
  }

  @Override
  public byte[] transform(byte[] data, int offset, int length) throws SshException {
    byte[] result = null;  
    try {
      // With NoPadding, bytes that do not fill a 16-byte block are held back and come out of a
      // later call.
      result = mCipher.update(data, offset, length);
    } catch (IllegalStateException ise) {
      throw new SshException("Exception in transforming data " + ise.getMessage());
    }
    return result;
  }

  @Override
  public String getAlgorithmName() {
    return mAlgorithmName;
  }

}
