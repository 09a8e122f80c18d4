/* Stand-in for the maker's crypto toolkit: a private key, holding a JCA key. */
package oracle.security.crypto.core;

public class PrivateKey
{
  private final java.security.PrivateKey mKey;

  public PrivateKey(java.security.PrivateKey key)
  {
    mKey = key;
  }

  public java.security.PrivateKey getJCAKey() { return mKey; }
}
