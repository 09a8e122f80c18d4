package oracle.xdo.delivery.smtp;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Gives the mail session the user name and password of the request.
 */
public class PasswordAuthenticator extends Authenticator
{
  private final PasswordAuthentication mAuth;

  public PasswordAuthenticator(String username, String password)
  {
    mAuth = new PasswordAuthentication(username, password);
  }

  /**
   * Returns the same credentials for every prompt, whatever host or protocol the session asks
   * about.
   */
  protected PasswordAuthentication getPasswordAuthentication()
  {
    return mAuth;
  }
}
