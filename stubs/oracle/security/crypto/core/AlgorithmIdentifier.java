/* Stand-in for the maker's crypto toolkit: an algorithm named by its object identifier (and key size), handed on to BouncyCastle. */
package oracle.security.crypto.core;

public class AlgorithmIdentifier
{
  private final String mOID;
  private final int mKeySize;

  public AlgorithmIdentifier(String oid, int keySize)
  {
    mOID = oid;
    mKeySize = keySize;
  }

  public String getOID()
  {
    return mOID;
  }

  public int getKeySize()
  {
    return mKeySize;
  }
}
