/* Stand-in for the maker's crypto toolkit: an RSA private key. */
package oracle.security.crypto.core;

public class RSAPrivateKey extends PrivateKey
{
  public RSAPrivateKey(java.security.PrivateKey key)
  {
    super(key);
  }
}
