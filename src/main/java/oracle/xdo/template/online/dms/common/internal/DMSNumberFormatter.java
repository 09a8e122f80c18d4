package oracle.xdo.template.online.dms.common.internal;

import java.math.BigDecimal;
import java.util.Locale;

import oracle.apps.fnd.i18n.common.text.NumberFormatter;
import oracle.xdo.template.online.dms.common.IData;

public class DMSNumberFormatter extends DataFormatter 
{
  public static final int NF_ORACLE = 10;
  public static final int NF_MS = 12;
  
  NumberFormatter  mNumberFormatter = null;
  private int mNF_Style = NF_ORACLE;  //default is Oracle style
  private String mNF_Mask = null;
  BigDecimal mAppliedNumber = null;
  boolean bCurrencyFormat = false;
  
  /**
   * Create a DMS aware number formatter. 
   * Specify the format mask here itself.
   * @param formatMask
   * @param formatStyle
   * @param locale
   * <br>
   * <b>format type<b> is fixed to DOUBLE
   */
  public DMSNumberFormatter( String formatMask, String formatStyle, Locale locale)
  {
    // The format type is always DOUBLE for this formatter; when the locale is null, initialize
    // falls back to en_US.
    super( IData.TYPE.DOUBLE, formatMask, formatStyle, locale); 
    initialize( formatStyle);
  }
  
  public DMSNumberFormatter( String formatMask, String formatStyle)
  {
    super( IData.TYPE.DOUBLE, formatMask, formatStyle, null); 
    initialize( formatStyle);
  }
  
  private void initialize( String formatStyle)
  {
    // Only the two-argument constructor can reach this with a null locale, since the base class
    // keeps en_US unless a locale is given.
    if( mLocale == null)
      mLocale = new Locale("en", "US");
    
    mNumberFormatter = NumberFormatter.getInstance( mLocale);
    
    // Any "$" anywhere in the mask marks the formatter as currency, for example "$9,999.99" or
    // "9G999$".
    if( mFormatMask.indexOf( "$") >= 0)
      bCurrencyFormat = true;
        
    // Only the exact lowercase string "ms" selects NF_MS; any other style, including null, keeps
    // NF_ORACLE.
    if( "ms".equals( formatStyle))
      mNF_Style = NF_MS;
  }
  
  public boolean isCurrencyFormat()
  {
    return bCurrencyFormat;
  }
  
  public int getNFStyle()
  {
    return mNF_Style;
  }

  @Override
  public void updateLocale( Locale loc)
  {
    if( loc != null)
    {
      String lng1 = loc.getLanguage();
      String lng2 = mLocale.getLanguage();

      // The formatter is rebuilt only when the language differs; a country-only change such as
      // en_US to en_GB keeps the current formatter and locale.
      if( loc != null && !lng1.equals(lng2))
      {
        mNumberFormatter = NumberFormatter.getInstance( loc);
        mLocale = loc;
      }
    }
  }

  /**
   * Applies the mask to the give number string and formats it
   * @param dataValue The unformatted data to be formatted
   * @param mask The format mask to apply
   * @param maskVar Whether to apply dynamic mask or not
   * @return Formatted data
   */
  private String applyMask( String dataValue, String mask, boolean maskVar)
  {
    if( dataValue == null || dataValue.isEmpty( ))
      return "";

    String formattedValue = dataValue;
    // The last mask used is kept in a field so that getNFMask can report it after formatting.
    mNF_Mask = mask;
    
    if( mNF_Mask != null && !mNF_Mask.isEmpty( ))
    {
      try
      {
        // This runs inside the try, so a value that is not numeric, such as "abc", returns
        // the raw value.
        mAppliedNumber = new BigDecimal( dataValue);
        // On the static path the dynamic mask always comes from row 0 of the masking view,
        // whatever the current row is.
        if( mDynamicMaskingView != null && maskVar == true)
          // TODO : Need to handle the case of loop / group styles
          mNF_Mask = mDynamicMaskingView.getString( 0);

        // retrieves the string from data model and applies the format-mask next
        formattedValue=mNumberFormatter.format( mAppliedNumber, mNF_Style, mNF_Mask);
      }
      catch( Exception ex)
      {
        // If formatting fails, the unformatted input is returned rather than an error.
        formattedValue = dataValue;
      }
    }                
          
    return formattedValue;
  }
  
  public BigDecimal getAppliedNumber()
  {
    return mAppliedNumber;
  }

  public String getNFMask()
  {
    return mNF_Mask;
  }
  
  @Override
  public String apply( String dataValue)
  {
    return apply( dataValue, null);
  }
  
  @Override
  public String apply( String dataValue, Locale locale)
  {
    if( dataValue == null || dataValue.length() == 0)
      return "";
    // Infinity cannot be passed to BigDecimal, so it is logged and rendered as an empty string.
    if( "Infinity".equals( dataValue))
    {
      sLog.warning( "Data value is Infinity!");
      return "";
    }
    
    //Update the locale of the numberFormatter if required
    if( locale != null)
      updateLocale( locale);

    return applyMask( dataValue, mFormatMask, true);
  }
  
  /**
   * Get the mask from the view using viewIndex,and applies it to the given data
   * @param dataValue
   * @param locale
   * @param viewIndex
   * @return formatted data value
   */
  @Override
  public String applyDynamicMask( String dataValue, Locale locale, int viewIndex)
  {
    if( dataValue == null || dataValue.length() == 0)
      return "";

    // Update the locale of the numberFormatter if required
    if( locale != null)
      updateLocale( locale);

    String mask = null;
    try
    {
      // Get the dynamic mask from the view
      mask = getDynamicMaskingValue( viewIndex);

      //Now apply it
      return applyMask( dataValue, mask, false);
    }
    catch( Exception ex)
    {
    }

    // Reached only when reading or applying the dynamic mask throws; the raw value is then
    // returned unchanged.
    return dataValue;
  }
  
  /**
   * Format the data
   * @param dataValue The unformatted data to be formatted
   * @param viewIndex View index to use for fetching the mask value
   * @return Formatted data
   */
  @Override
  public String applyDynamicMask( String dataValue, int viewIndex)
  {
    return applyDynamicMask( dataValue, null, viewIndex);
  }
}
