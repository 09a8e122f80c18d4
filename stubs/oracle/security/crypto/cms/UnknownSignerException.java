/* Stand-in for the maker's crypto toolkit: a certificate that signed none of the signer infos. */
package oracle.security.crypto.cms;

public class UnknownSignerException extends Exception
{
  public UnknownSignerException(String msg)
  {
    super(msg);
  }
}
