/* Stand-in for the maker's crypto toolkit: a signature or certificate that can't be checked. */
package oracle.security.crypto.core;

public class AuthenticationException extends Exception
{
  public AuthenticationException(String msg)
  {
    super(msg);
  }
}
