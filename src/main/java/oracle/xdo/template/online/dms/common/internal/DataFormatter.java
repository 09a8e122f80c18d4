/*
 * Holds the settings that data formatters share: value type, format mask, style, locale and an
 * optional view of per-row masks. The constructors mark a mask as dynamic when it begins with "{/"
 * and strip its enclosing characters. They also derive a style type from the style and the value
 * type. Subclasses format through the abstract apply and applyDynamicMask methods and read per-row
 * masks from the view set through setDynamicMaskingView.
 */
package oracle.xdo.template.online.dms.common.internal;

import java.util.Locale;
import java.util.logging.Logger;

import oracle.xdo.template.online.dms.common.DMSLoggerManager;
import oracle.xdo.template.online.dms.common.IData;
import oracle.xdo.template.online.dms.formula.DataField;

public abstract class DataFormatter implements IData
{
  static Logger sLog = DMSLoggerManager.getLogger( "DataFormatter");
  public static final String DEFAULT_DATE_FORMAT_MASK = "YYYY-MM-DD";
  /**
   * Kept when the constructor receives a null locale, which the three-argument constructor always
   * passes.
   */
  protected Locale mLocale = new Locale( "en", "US");
  protected DataFormatter mFormatter = null;
  TYPE mFormatType = null;
  String mFormatMask = null;
  String mFormatStyleType = "";
  String mFormatStyle = "";
  DataField mDynamicMaskingView = null; //it is the view which holds the dynamic values for format masks
  protected boolean bIsDynamic = false; // this indicates whether the datafield has a dynamic format mask or not
  
  protected DataFormatter( TYPE formatType, String formatMask, String formatStyle)
  {
    initialize( formatType, formatMask, formatStyle, null);
  }
  
  public DataFormatter( TYPE formatType, String formatMask, String formatStyle, Locale locale)
  {
    initialize( formatType, formatMask, formatStyle, locale);
  }
  
  private void initialize( TYPE formatType, String formatMask, String formatStyle, Locale locale)
  {
    bIsDynamic = false;
    // A null mask is never dynamic.
    if( formatMask != null && formatMask.startsWith( "{/"))
      bIsDynamic = true;
    
    mFormatType = formatType;
    mFormatMask = formatMask;
    
    // Drops the first and last characters and trims the rest, so "{/DATA/MASK}" becomes
    // "/DATA/MASK".
    if( bIsDynamic)
      mFormatMask = mFormatMask.substring( 1, mFormatMask.length()-1).trim();
    mFormatStyle = formatStyle;
    // Style "ms" with type DOUBLE gives "ms_number"; any type other than DATE gets "_number", and
    // a null style gives "null_number".
    mFormatStyleType = formatStyle + ((formatType == TYPE.DATE)?"_date":"_number");
    if( locale != null)
      mLocale = locale;
  }

  abstract public String apply( String dataValue);
  abstract public String apply( String dataValue, Locale locale);
  abstract public String applyDynamicMask( String dataValue, int viewIndex);
  abstract public String applyDynamicMask( String dataValue, Locale locale, int viewIndex);
  
  abstract public void updateLocale( Locale locale);
  
  public boolean isDynamicFormatMask()
  {
    return bIsDynamic;
  }
  
  public String getFormatStyleType()
  {
    return mFormatStyleType;
  }
  
  public String getFormatMask()
  {
    return mFormatMask;
  }
  
  public String getFormatStyle()
  {
    return mFormatStyle;
  }
  
  public void setDynamicMaskingView(DataField idfv)
  {
    mDynamicMaskingView = idfv;
  }
  
  /**
   * Returns null when no masking view has been set.
   */
  protected String getDynamicMaskingValue( int viewIndex)
  {
    String mask = null;
    if( mDynamicMaskingView != null)
      mask = mDynamicMaskingView.getString( viewIndex);   
    return mask;
  }
  @Override
  public String toString()
  {
    // Style "ms", type DATE and mask "YYYY-MM-DD" print as "ms_date_ms_YYYY-MM-DD".
    return getFormatStyleType() + "_" + getFormatStyle() + "_" + getFormatMask();
  }
}
