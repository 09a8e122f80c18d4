/* Stand-in for the maker's crypto toolkit: RC2-CBC with the given effective key size. */
package oracle.security.crypto.core;

public class RC2AlgorithmIdentifier extends AlgorithmIdentifier
{
  public RC2AlgorithmIdentifier(int keySize)
  {
    super("1.2.840.113549.3.2", keySize);
  }
}
