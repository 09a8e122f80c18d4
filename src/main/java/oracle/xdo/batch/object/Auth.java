/*
 * Holds a username and password that start as empty strings rather than null; the setters store
 * whatever they get, null included.
 */
package oracle.xdo.batch.object;

public class Auth
{

  private String mUN = null;
  private String mPW = null;

  /**
   * Constructor
   *
   */
  public Auth()
  {
    mUN = "";
    mPW = "";
  }

  public void setUsername(String username)
  { mUN = username;  }
  public String getUsername()
  { return mUN;  }

  public void setPassword(String password)
  { mPW = password;  }
  public String getPassword()
  { return mPW;  }

}
