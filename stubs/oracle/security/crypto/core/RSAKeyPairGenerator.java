/* Stand-in for the maker's crypto toolkit: makes RSA key pairs with the JCA. */
package oracle.security.crypto.core;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

public class RSAKeyPairGenerator
{
  private final KeyPairGenerator mGenerator;

  public RSAKeyPairGenerator() throws NoSuchAlgorithmException
  {
    mGenerator = KeyPairGenerator.getInstance("RSA");
  }

  public void initialize(int bits, RandomBitsSource random)
  {
    mGenerator.initialize(bits, random.getSecureRandom());
  }

  public KeyPair generateKeyPair()
  {
    java.security.KeyPair kp = mGenerator.generateKeyPair();
    return new KeyPair(new PublicKey(kp.getPublic()), new RSAPrivateKey(kp.getPrivate()));
  }
}
