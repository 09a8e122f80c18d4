package oracle.xdo.batch.object;

/**
 * This class covered email delivery. Header should
 * hold by this object.
 * In agent mode, this object should store as data Object.
 *
 */
public class Email extends Delivery
{

  /**
   * Port is held as a String, with no numeric check.
   */
  private String mServer = null;
  private String mPort = null;
  private String mFrom = null;
  /**
   * All header fields stay null until set.
   */
  private String mReplyTo = null;

  public Email()
  {
    super();
  }

  
  public String getServer()
  {
    return mServer;
  }

  public void setServer(String mailserver)
  {
    mServer = mailserver;
  }

  public String getPort()
  {
    return mPort;
  }

  public void setPort(String port)
  {
    mPort = port;
  }

  public String getFrom()
  {
    return mFrom;
  }

  public void setFrom(String from)
  {
    mFrom = from;
  }

  public String getReplyTo()
  {
    return mReplyTo;
  }

  public void setReplyTo(String replyTo)
  {
    mReplyTo = replyTo;
  }
}
