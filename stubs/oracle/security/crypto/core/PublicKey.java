/* Stand-in for the maker's crypto toolkit: a public key, holding a JCA key. */
package oracle.security.crypto.core;

public class PublicKey
{
  private final java.security.PublicKey mKey;

  public PublicKey(java.security.PublicKey key)
  {
    mKey = key;
  }

  public java.security.PublicKey getJCAKey() { return mKey; }
}
