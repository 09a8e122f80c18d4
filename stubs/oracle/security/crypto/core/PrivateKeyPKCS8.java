/* Stand-in for the maker's crypto toolkit: a private key to store in PKCS#8 form. */
package oracle.security.crypto.core;

public class PrivateKeyPKCS8
{
  private final PrivateKey mKey;

  public PrivateKeyPKCS8(PrivateKey key)
  {
    mKey = key;
  }

  public PrivateKey getPrivateKey() { return mKey; }

  /** The protection mode: 0, the key stored encrypted with the password. */
  public int getMode() { return 0; }
}
