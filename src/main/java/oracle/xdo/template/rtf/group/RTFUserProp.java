package oracle.xdo.template.rtf.group;

import oracle.xdo.template.rtf.RTFProperty;

/**
 * It handles user-defined document properties.
 */
public final class RTFUserProp extends RTFProperty
{
  private final static int STATUS_NAME=1;
  private final static int STATUS_VAL =2;

  public final static int PROP_TYPE_NUMBER   = 5;
  public final static int PROP_TYPE_STRING  = 30;
  public final static int PROP_TYPE_DATE   = 64;
  public final static int PROP_TYPE_BOOLEAN = 11;

  protected String   mName  = null;
  protected int      mProptype   = -1;
  protected String   mVal   = null;
  protected int      mStatus;


  /**
   * The set methods to prop properties.
   */
  public void setPropname()           { mStatus = STATUS_NAME; }
  public void setStaticval()          { mStatus = STATUS_VAL;  }
  public void setProptype(int i)      { mProptype = i;         }

  /**
   * The get methods for prop properties.
   */
  public String getName()             { return mName;          }
  public String getVal()             { return mVal;           }

  /**
   * Process the text/attribute of its keywords.
   */
  @Override
  public boolean parseText(String text)
  {
    // Text goes to whichever of name or value was last chosen by propname or staticval; before
    // either is chosen, text is ignored.
    switch(mStatus)
    {
      case STATUS_NAME:
        mName = text;
        break;
      case STATUS_VAL:
        mVal = text;
        break;
      default:
        break;
    }
    return true;
  }


  /**
   * Returns the formatted rtf code.
   */
  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer(30);

    // Null fields are written as the text "null", and the proptype starts as -1 until it is set.
    sb.append("{").append("\\propname ").append(mName).append("}");
    sb.append("\\proptype").append(mProptype);
    sb.append("{").append("\\staticval ").append(mVal).append("}");

    return sb.toString();
  }


  /**
   * Get the proptype boolean value
   */
  public boolean getPropValueAsBoolean()
  {
    // Boolean-typed properties count only "1" as true. Every other type counts only the exact
    // lowercase "true".
    if (mProptype == PROP_TYPE_BOOLEAN)
    {
      // boolean properties use 1 for true
      return "1".equals(getVal());
    }
    else
    {
      return "true".equals(getVal());
    }
  }

  /**
   * Get the proptype string value
   */
  public String getPropValue()
  {
    return getVal();
  }

  /**
   * Get property value as integer
   */
  public int getPropValueAsInt()
  {
    int result;
    try
    {
      // A null, non-numeric or out-of-range value gives -1, which cannot be told apart from a
      // stored -1.
      result = Integer.parseInt(getVal());
    }
    catch (Exception ex)
    {
      result = -1;
    }

    return result;
  }
}
