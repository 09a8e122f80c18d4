/*
 * Base for the delivery objects, holding username, password, proxy and server alias, all null
 * until set and stored exactly as passed.
 */
package oracle.xdo.batch.object;

/**
 * Delivery Object
 *
 * This object is a super class for all delivery object.
 *
 */
public class Delivery
{

  private String mUsername = null;
  private String mPassword = null;
  private String mProxy = null;
  private String mServerAlias =null;
  

  /**
   * Constructor
   *
   */
  public Delivery()
  {
  }

  
  /**
   * Ftp and Webdav override getPassword and setPassword with fields of their own, so on those
   * objects this field is never reached through them.
   */
  public String getPassword()
  {
    return mPassword;
  }

  public void setPassword(String password)
  {
    mPassword = password;
  }

  public String getProxy()
  {
    return mProxy;
  }

  public void setProxy(String proxy)
  {
    mProxy = proxy;
  }

  public String getUsername()
  {
    return mUsername;
  }

  public void setUsername(String username)
  {
    mUsername = username;
  }

  public void setServerAlias(String serverAlias)
  {
    mServerAlias = serverAlias;
  }
  
  public String getServerAlias()
  {
    return mServerAlias;
  }
}
