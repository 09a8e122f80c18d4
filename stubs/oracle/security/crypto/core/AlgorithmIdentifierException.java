/* Stand-in for the maker's crypto toolkit: an algorithm that is not supported. */
package oracle.security.crypto.core;

public class AlgorithmIdentifierException extends Exception
{
  public AlgorithmIdentifierException(String msg)
  {
    super(msg);
  }
}
