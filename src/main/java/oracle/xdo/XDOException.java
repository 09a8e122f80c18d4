/*
 * Checked exception that carries an optional key, a separate message field and a list of string
 * arguments alongside Throwable's message and cause. The cause-only constructor copies these from
 * a wrapped XDOException, so they survive rewrapping.
 */
package oracle.xdo;

import java.util.ArrayList;
import java.util.List;

/**
 * XDO custom exceptions
 * Support exception key and message
 * 
 */
public class XDOException extends Exception
{
  protected String mExceptionKey = null;
  protected String mExceptionMsg = null;
  protected List<String> mArguments = new ArrayList<String>();

  public XDOException()
  {
    super();
  }
  
  /**
   * Also stores msg in the message field, so getExceptionMsg returns the same text as getMessage.
   */
  public XDOException(String msg)
  {
    super(msg);
    if(this.getExceptionMsg() == null)
      this.setExceptionMsg(msg);
  }
  
  /**
   * Leaves the message field null; only Throwable receives msg and cause.
   */
  public XDOException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
  
  public XDOException(Throwable cause)
  {
    super(cause);
    if(cause instanceof XDOException) {
      if(((XDOException)cause).getExceptionKey() != null) {
        mExceptionKey = ((XDOException)cause).getExceptionKey();
        // The cause's arguments are copied only when the cause has a key; its message field is
        // copied separately below.
        this.getArguments().addAll(((XDOException)cause).getArguments());
      }
      if(this.getExceptionMsg() == null && 
        ((XDOException)cause).getExceptionMsg() != null)
        this.setExceptionMsg(((XDOException)cause).getExceptionMsg());
    }
  }
  
  public String getExceptionKey()
  {
    return mExceptionKey;
  }
  
  public void setExceptionKey(String exceptionKey)
  {
    this.mExceptionKey = exceptionKey;
  }

  public String getExceptionMsg()
  {
    return mExceptionMsg;
  }

  public void setExceptionMsg(String exceptionMsg)
  {
    this.mExceptionMsg = exceptionMsg;
  }

  public List<String> getArguments()
  {
    return mArguments;
  }

  public void setArguments(List<String> mArguments)
  {
    this.mArguments = mArguments;
  }
  
  public void addArgument(String val)
  {
    // Null and empty values are dropped, so this method adds only non-empty strings.
    if(val == null || val.isEmpty())
      return;
    this.getArguments().add(val);
  }
}
