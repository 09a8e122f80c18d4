/*
 * Adapts the JCE "Blowfish/CBC/NoPadding" cipher to SshCipher under the name "blowfish-cbc". init
 * always takes exactly the first 16 key bytes and the first block-size IV bytes, rebuilds the JCE
 * cipher each time, and maps checked setup exceptions to SshException. transform uses update, so
 * CBC chaining runs across calls. Call init before getBlockSize or transform, which use the cipher
 * it makes.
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

/**
 * This class implements the Blowfish encryption algorithm in CBC mode
 */
public class BlowfishCbc extends SshCipher {
  public static final String RCS_ID =
    "$Header: /vob/tmp/xdo/src/oracle/xdo/delivery/ssh2/cipher/jce/BlowfishCbc.java,v 1.4 2007/08/08 21:46:05 devuser Exp $";

  private static final String mAlgorithmName = "blowfish-cbc";
  /**
   * Null until init, so getBlockSize or transform before it throws NullPointerException.
   */
  private Cipher mCipher;

  public BlowfishCbc() {
  }

  @Override
  public int getBlockSize() {
    return mCipher.getBlockSize();
  }

  @Override
  public String getAlgorithmName() {
    return mAlgorithmName;
  }

  @Override
  public void init(int mode, byte[] iv, byte[] keyData) throws SshException {
    try {
      // The cipher is created first because its block size sets the IV length below.
      mCipher = Cipher.getInstance("Blowfish/CBC/NoPadding");
      // The key is always exactly 16 bytes; keyData shorter than 16 makes arraycopy throw an
      // unchecked index exception, not an SshException.
      byte[] actualKey = new byte[16];
      System.arraycopy(keyData, 0, actualKey, 0, actualKey.length);
      SecretKeySpec keyspec = new SecretKeySpec(actualKey, "Blowfish");
      DeliveryUtil.log(this,
                       "cipher's getBlockSize() is " + mCipher.getBlockSize(),
                       1, null);
      // Blowfish has an 8-byte block, so only iv[0..7] is used; an IV shorter than that makes
      // IvParameterSpec throw IllegalArgumentException.
      mCipher.init(mode == ENCRYPT_MODE ? Cipher.ENCRYPT_MODE :
                   Cipher.DECRYPT_MODE, keyspec,
                   new IvParameterSpec(iv, 0, mCipher.getBlockSize()));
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
  public byte[] transform(byte[] data, int offset, int length) throws
    SshException {
    byte[] result = null;
    try {
      // With NoPadding, bytes short of a full 8-byte block are held until a later call completes
      // it.
      result = mCipher.update(data, offset, length);
    } catch (IllegalStateException ise) {
      throw new SshException("Exception in transforming data " +
                             ise.getMessage());
    }
    return result;
  }

}
