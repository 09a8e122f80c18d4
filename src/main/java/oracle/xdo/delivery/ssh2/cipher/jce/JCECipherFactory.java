/*
 * Maps SSH cipher names to SshCipher classes in a static table filled once at class load, and
 * builds a new cipher instance per request by reflection. All instances share the table, the
 * default name and the supported-name list. The list copies the table's keys, so its order follows
 * HashMap iteration rather than registration order.
 */
package oracle.xdo.delivery.ssh2.cipher.jce;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.xdo.delivery.ssh2.SshException;
import oracle.xdo.delivery.ssh2.cipher.CipherFactory;
import oracle.xdo.delivery.ssh2.cipher.SshCipher;

public class JCECipherFactory implements CipherFactory {

  private static HashMap mCiphers = new HashMap();
  private static String mDefaultCipher;
  private static ArrayList mSupported;
  private static final String mFactoryName = "SSH JCE Cipher Factory";

  static {
    mCiphers.put("blowfish-cbc", BlowfishCbc.class);
    mCiphers.put("3des-cbc", TripleDesCbc.class);
    mCiphers.put("aes128-cbc", AES128Cbc.class);
    mCiphers.put("aes128-ctr", AES128Ctr.class);
    mCiphers.put("aes192-ctr", AES192Ctr.class);
    mCiphers.put("aes256-ctr", AES256Ctr.class);
    mDefaultCipher = "aes128-ctr";
    // Built after all puts, so the list holds all six names.
    mSupported = new ArrayList(mCiphers.keySet());
  }

  @Override
  public String getFactoryName() {
    return mFactoryName;
  }

  @Override
  public void initialize() {
  }

  @Override
  public String getDefaultCipher() {
     return mDefaultCipher;
  }

  @Override
  public List getSupportedCiphers() {
     // Returns the shared static list itself, so a caller that changes it changes it for every
     // factory.
     return mSupported;
  }

  @Override
  public SshCipher newInstance(String algorithm) throws SshException {
    try {
      // An unknown name gives null from get, and the resulting NullPointerException is caught; it
      // and any constructor failure both become the same "not supported" SshException.
      return (SshCipher)((Class)mCiphers.get(algorithm)).newInstance();
    } catch (Throwable t) {
      throw new SshException(algorithm + " is not supported!");
    }
  }

} // JCECipherFactory
