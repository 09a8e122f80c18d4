/*
 * Holds the settings of one form field as plain properties, plus a lazily created widget list and
 * a list of choice values. setOpt splits a string of parenthesised values into an indexed list
 * that getOptValue reads, and toString renders everything for logging, turning the numeric type
 * code into a label.
 */
package oracle.xdo.template.pdf.scalable;

import java.util.Vector;

public class FieldInfo
{
  private int mFieldType;
  private String mFieldKey;
  /**
   * Stays null until the first non-null addWidget, so getWidgets returns null for a field without
   * widgets.
   */
  private Vector mWidgetList = null;
  private String mFontInfo = null;
  private String mFormatReference = null;
  private boolean mMultiline = false;  
  private String mV = null;
  private String mToolTip = null;
  private int mAlignment = 0;
  private int mMaxLen = -1;
  private boolean mComb = false;
  private String mFieldName = null;
      
  public FieldInfo()
  {
    super();
  }

  public int getType()
  {
    return mFieldType;
  }
  
  public void setType(int fieldType)
  {
    mFieldType = fieldType;
  }
  
  public String getName()
  {
    return mFieldName;
  }
  
  public void setName(String fieldName)
  {
    mFieldName = fieldName;
  }
  
  /**
   * The object number is kept in mFieldKey, which toString prints as FieldKey.
   */
  public String getObjectNumber()
  {
    return mFieldKey;
  }
  
  public void setObjectNumber(String objectNumber)
  {
    mFieldKey = objectNumber;
  }

  public void setMultiline(boolean isMultiline)
  {
    mMultiline = isMultiline;
  }
  
  public boolean isMultilineEnabled()
  {
    return mMultiline;
  }
  
  /**
   * A null widget is ignored; the list is created with capacity 2 on the first add.
   */
  public void addWidget(WidgetInfo widgetObject)
  {
    if(widgetObject == null)
      return;
      
    if(mWidgetList == null)
      mWidgetList = new Vector(2,1);
      
    mWidgetList.addElement(widgetObject);
  }
  
  public Vector getWidgets()
  {
    return mWidgetList;
  }
  
  public void setFontInfo(String fontInfo)
  {
    mFontInfo = fontInfo;
  }
  public String getFontInfo()
  {
    return mFontInfo;    
  }
  public int getAlignment()
  {
    return mAlignment;
  }
  public void setAlignment(int alignment)
  {
    mAlignment = alignment;
  }  
  public int getMaxLen()
  {
    return mMaxLen;
  }
  public void setMaxLen(int maxLen)
  {
    mMaxLen = maxLen;
  }
  public boolean isComb()
  {
    return mComb;
  }
  public void setComb(boolean isComb)
  {
    mComb = isComb;
  }
  
  public void setFormatReference(String formatReference)
  {
    mFormatReference = formatReference;
  }
  private String mOptValue = null;
  private Vector mOptVector = null;
  /**
   * Collects the text between each '(' and the next ')': "(Yes)(Off)" gives Yes at index 0 and Off
   * at index 1. Text outside parentheses is ignored, a second '(' before a ')' restarts the value,
   * a trailing unclosed value is dropped, and a ')' inside a value always ends it.
   */
  public void setOpt(String optValue)
  {
    mOptValue = optValue;
    if(mOptValue != null)
    {
      int length = mOptValue.length();
      char ch = 0;
      StringBuffer buffer = null;
      for(int i = 0 ; i < length ; i++)
      {
        ch = mOptValue.charAt(i);
        if(ch == '(')
        {
          buffer = new StringBuffer();
        }
        else if(ch == ')')
        {
          if(buffer != null)
          {
            if(mOptVector == null)
            {
              mOptVector = new Vector(2);
            }
            mOptVector.addElement(buffer.toString());
            buffer = null;
          }
        }
        else if(buffer != null)
        {
          buffer.append(ch);
        }
      }
    }
  }
  
  /**
   * Returns null rather than throwing when no values were parsed or the index is out of range,
   * since any exception is swallowed.
   */
  public String getOptValue(int index)
  {
    try
    {
      return (String)mOptVector .elementAt(index);
    }
    catch(Throwable t)
    {
    }
    return null;
  }
  
  public String getFormatReference()
  {
    return mFormatReference;
  }

  /**
   * Only codes 100 to 106 and -1 get a label; any other code leaves the label empty. Widgets
   * follow, each on its own line.
   */
  public String toString()
  {
    StringBuffer logBuffer = new StringBuffer();
    logBuffer.append("FieldName : ").append(mFieldName).append(" , ");
    logBuffer.append("FieldKey : ").append(mFieldKey).append(" , ");
    if(mV != null)
    {
      logBuffer.append("FieldValue : ").append(mV).append(" , ");
    }
    logBuffer.append("FieldType : ");
    switch(mFieldType)
    {
      case 100:
        logBuffer.append("TextField");
        break;
      case 103:
        logBuffer.append("PushButton");
        break;
      case 102:
        logBuffer.append("RadioButton");
        break;
      case 101:
        logBuffer.append("CheckBox");
        break;
      case 106:
        logBuffer.append("ComboBox");
        break;
      case 104:
        logBuffer.append("ListBox");
        break;
      case 105:
        logBuffer.append("SignatureFIeld");
        break;
      case -1:
        logBuffer.append("Unknown");
        break;
    }
    logBuffer.append(" , ");
    
    // check box or radio button
    if(mFieldType == 101 ||
       mFieldType == 102)
    {
      logBuffer.append(" Opt : ").append(mOptValue).append(" , ");
    }
    if(mWidgetList != null)
    {
      logBuffer.append("Widget List : ");
      int sz = mWidgetList.size();
      WidgetInfo widgetObject = null;
      for(int i = 0 ; i < sz ; i++)
      {
        logBuffer.append('\n');
        widgetObject = (WidgetInfo)mWidgetList.elementAt(i);
        logBuffer.append(widgetObject.toString());        
      }
    }
    return logBuffer.toString();    
  }
  
  public void setV(String value)
  {
    mV = value;
  }
  
  public String getV()
  {
    return mV;
  }
  
  public void setToolTip(String toolTip)
  {
    mToolTip = toolTip;    
  }
  
  public String getToolTip()
  {
    return mToolTip;
  } 
}
