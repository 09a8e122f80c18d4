/* Stand-in for the maker's crypto toolkit: a public key and its private key. */
package oracle.security.crypto.core;

public class KeyPair
{
  private final PublicKey mPublic;
  private final PrivateKey mPrivate;

  public KeyPair(PublicKey pub, PrivateKey priv)
  {
    mPublic = pub;
    mPrivate = priv;
  }

  public PublicKey getPublic() { return mPublic; }

  public PrivateKey getPrivate() { return mPrivate; }
}
