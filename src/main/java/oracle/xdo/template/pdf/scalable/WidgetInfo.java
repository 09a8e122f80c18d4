package oracle.xdo.template.pdf.scalable;

import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.pdf.util.XDOTable;

/**
 *   <b>
 *    DESCRIPTION:
 *   </b>
 *
 *    - Contains all information related to a widget annotation.
 *
 *   </p>
 *
 *   <b>NOTES:</b>
 *   <ul> 
 *   </ul> 
 */
public class WidgetInfo 
{
  private String     mPageKey = null; 
  private String     mWidgetKey = null;  
  private int mAlignment = 0;  
  private DAStruct    mFontInfo = null;

  private String     mAPKey = null;  
  private String     mAPReference = null;
  private String     mAS = null;
  private String     mRect = null;
  private float      mRectCoords[] = null;

  private XDOTable   mAPTable4CheckRadio =  null;  
  private float mRotation = 0.0f; // default rotation value
  private boolean mIsMultiLineSupported = false; //Disable additional line break
  private boolean mIsComb = false; //Disable using Comb Widget as TextInput
  /**
   * -1 means no maximum length was set.
   */
  private int mMaxLen = -1;
  private String mFormatReference = null;

  /**
   * setObjectNumber : Sets n 0 R information
   * @param pWidgetKeyInfo String
   */
  public void setObjectNumber(String pWidgetKeyInfo)
  {  
    mWidgetKey = pWidgetKeyInfo;
  }
  
  /**
   * getObjectNumber : Returns n 0 R information
   * @return String Value of n 0 R
   */
  public String getObjectNumber()
  {
    return mWidgetKey;
  }

  /**
   * setAlignment : Sets alignment information
   * @param int Alignment Information
   */
  public void setAlignment(int pAlignment)
  {  
    mAlignment = pAlignment;        
  }

  /**
   * getAlignment : Returns Alignment of a Widget
   * @return int Alignment Value of a widget
   */
  public int getAlignment()
  {
    return mAlignment;
  }
    
  /**
   * setAPReference : Sets N 0 R of /AP entry
   * @param String N value of N dictionary
   */
  public void setAPReference(String pAPKey)
  {    
    mAPReference = pAPKey;
    // mAPKey is derived from the reference at set time, so it is only the first token; a null
    // reference throws from the tokenizer, and an empty or all-blank one throws
    // NoSuchElementException.
    mAPKey = getObjectNumber(mAPReference);    
  }
  
  /**
   * getObjectNumber : Returns the object number (first token) of an n 0 R reference
   * @return String Object number
   */
  private String getObjectNumber(String pKey)
  {
    // Tokens are split on whitespace, so for "12 0 R" this returns "12"; the generation number and
    // the R are dropped.
    StringTokenizer sTokenizer = new StringTokenizer(pKey);
  
    return sTokenizer.nextToken();
  }
    
  /**
   * setAS : Sets /AS n 0 R information
   * @param String string value of /AS
   */
  public void setAS(String pAS)
  {    
    mAS = pAS;
  }

  /**
   * getAS : Returns string value of /AS
   * @return String Value of AS
   */
  public String getAS()
  {
    return mAS;
  }
  
  /**
   * addAPReference : Adds N 0 R Value of /AP entry
   * @param String Value of name key
   * @param String Value of N 0 R
   *
   */
  public void addAPReference(String pKey,String pValue)
  {
    // The table is created lazily, so getAPReferences returns null until the first checkbox or
    // radio appearance entry is added.
    if (mAPTable4CheckRadio == null)
    {
      mAPTable4CheckRadio = new XDOTable(1,1);
    }
    
    mAPTable4CheckRadio.addFieldInfo(pKey, pValue);
  }
  
  /**
   * getAPKey : Returns AP Key
   * @return String AP KEY
   */
  public String getAPKey()
  {
    return mAPKey;
  }
    
  /**
   * getAPReference : Returns N 0 R of AP entry
   * @return String
   */
  public String getAPReference()
  {
    return mAPReference;
  }
  
  /**
   * getAPReferences : Returns N 0 R of AP entry for Checkbox or RadioButton
   * @return XDOTable contains AP references
   */
  public XDOTable getAPReferences()
  {
    return mAPTable4CheckRadio;
  }

  /**
   * setFontInfo : Sets Font Information
   * @param String Font information
   */
  public void setFontInfo(String pFontInfo)
  {    
    try 
    {      
      // A font string that DAStruct cannot parse is logged and swallowed, leaving mFontInfo at its
      // previous value, which is null if no earlier call succeeded.
      mFontInfo = new DAStruct(pFontInfo);    
    } 
    catch (Throwable th) 
    {
      Logger.log(th,1);
    }
  }

  /**
   * getFontInfo : Returns Font Information
   * @return DAStruct
   */
  public DAStruct getFontInfo()
  {
    return mFontInfo;
  }

  /**
   * setPageKey : Sets Page Information
   * @param String pPageKey
   */
  public void  setPageKey(String pPageKey) 
  {
    mPageKey = pPageKey;
  }
  
  /**
   * getPageKey : Gets Page Information
   * @return String
   */
  public String  getPageKey() 
  {
    return mPageKey;
  }

  /**
   * setRect : Sets Rect Information
   * @param String pRect
   */
  public void  setRect(String pRect) 
  {
    mRect = pRect;
    // The coordinates are recomputed on every setRect, so mRect and mRectCoords always describe
    // the same rectangle.
    mRectCoords = PDFObjectUtil.getRectCoords(mRect);
  }
  
  /**
   * getRect : Gets Rect Information
   * @return String
   */
  public String  getRect() 
  {
    return mRect;
  }
  
  /**
   * getRectCoords : Returns a float array of the rectangle values
   * @return float[]
   */
  public float[] getRectCoords() 
  {
    return mRectCoords;
  }
  
  /**
   * Return String Representation
   */
  public String toString()
  {
    StringBuffer log = new StringBuffer();
    
    log.append("WidgetKey : ");
    log.append(mWidgetKey);
    log.append(" , ");
    
    log.append("PageKey : ");
    log.append(mPageKey);
    log.append(" , ");
    
    log.append("Alignment : ");  

    // Only 0, 1 and 2 are named; any other alignment value prints nothing after the label.
    switch (mAlignment) 
    {
      case 0:
        log.append("Left-justified");
        break;
          
      case 2:
        log.append("Right-justified");
        break;

      case 1:
        log.append("Centered");
        break;

      default:
        break;
    }    

    log.append(" , ");
    
    log.append("FontInfo : ");
    // This throws NullPointerException when no font info was set or its parsing failed.
    log.append(mFontInfo.toString());
    log.append (" , ");
        
    log.append("Rect : ");
    log.append (mRect);
    log.append (" , ");

    if(mAS != null)
    {
       log.append("/AS : ");
       log.append(mAS);
       log.append (" , ");
    }
    
    log.append("/AP : ");
    
    // A single appearance reference takes priority; the checkbox or radio table is printed only
    // when no single reference was set.
    if (mAPReference != null)
    {
      log.append(mAPReference);
    }
    else if (mAPTable4CheckRadio != null)
    {
      Vector sKeys = mAPTable4CheckRadio.getKeys();
      int sTotal = sKeys.size();
      
      for(int i=0;i<sTotal;i++)
      {
        if (i != 0)
        {
          log.append(' ');
        }
        
        String sOption = ((String)sKeys.elementAt(i));
        String sObjRef = mAPTable4CheckRadio.getValue(i);
        
        // Each entry prints as the option name followed by its object reference, for example "Yes
        // 15 0 R", with entries separated by one space.
        log.append(sOption).append(' ').append(sObjRef);
      }
    }
    else
    {
      log.append(" APReference is null");
    }
    
    return log.toString();
  }

  /**
   * setRotation : Sets the Rotation
   * @param float Rotation Value
   */
  public void setRotation(float pRotation)
  {  
    mRotation = pRotation;        
  }
    
  /**
   * getRotation : gets the Rotation
   * @return float Rotation value
   */
  public float getRotation()
  {
    return mRotation;
  }
    
  public boolean getMultiLine() {
    return mIsMultiLineSupported;
  }

  public void setMultiLine(boolean isMultiLineSupported) {
    mIsMultiLineSupported = isMultiLineSupported;
  }

  //support Comb Widget : start
  public boolean getComb() {
    return mIsComb;
  }
    
  public void setComb(boolean isComb) {
    mIsComb = isComb;
  }
  //support Comb Widget : end  

  // Maximum length of the widget value, -1 if not set
  public int getMaxLen() {
    return mMaxLen;
  }

  public void setMaxLen(int pMaxLen) {
    mMaxLen = pMaxLen;
  }

  //XML Format Data Reference
  public void setFormatReference(String pFormatReference) {
    mFormatReference = pFormatReference;
  }
  
  public String getFormatReference() {
    return mFormatReference;
  }
  
}
