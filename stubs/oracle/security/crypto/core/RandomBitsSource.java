/* Stand-in for the maker's crypto toolkit: a source of random bits, over SecureRandom. */
package oracle.security.crypto.core;

import java.security.SecureRandom;

public class RandomBitsSource
{
  private static final RandomBitsSource DEFAULT = new RandomBitsSource(new SecureRandom());

  private final SecureRandom mRandom;

  private RandomBitsSource(SecureRandom random)
  {
    mRandom = random;
  }

  public static RandomBitsSource getDefault() { return DEFAULT; }

  public SecureRandom getSecureRandom() { return mRandom; }
}
