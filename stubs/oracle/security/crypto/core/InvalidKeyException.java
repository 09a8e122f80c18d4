/* Stand-in for the maker's crypto toolkit: a key that doesn't suit the algorithm. */
package oracle.security.crypto.core;

public class InvalidKeyException extends Exception
{
  public InvalidKeyException(String msg)
  {
    super(msg);
  }
}
