package oracle.xdo.template.excel.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import oracle.xdo.common.XDOVersionInfo;
import oracle.xdo.common.log.Logger;
import oracle.xdo.excel.user.CellStyle;
import oracle.xdo.excel.user.Font;

/**
 * This class implements various Style Utilities
 * It sets the CellStyle and Font styles.
 *
 */
public class StyleUtil
{
  public static final String RCS_ID="$Header:$";
  public static final boolean RCS_ID_RECORDED = 
          XDOVersionInfo.recordClassVersion(RCS_ID, "oracle.xdo.template.excel.util");
 
  private static final String SET_PREFIX = "set";
  
  private static final String CELLSTYLE_CLASS_PATHNAME = 
            "oracle.xdo.excel.user.CellStyle";

  private static final String CELLFONT_CLASS_PATHNAME = 
            "oracle.xdo.excel.user.Font";
            
  /*
  * Valid Style types
  */
  public static final String[] mStyleTypes  = new String[]
  {
      "BottomBorderStyle",
      "TopBorderStyle",
      "LeftBorderStyle",
      "RightBorderStyle",
      "DiagonalLineStyle",
      "BottomBorderColor",
      "TopBorderColor",
      "LeftBorderColor",
      "RightBorderColor",
      "DiagonalLineColor"
  };

  /*
   * Valid Style values
   */
  public static final String[] mStyleValues = new String[]
  {
    "BORDER_NONE",
    "BORDER_THIN",
    "BORDER_MEDIUM",
    "BORDER_DASHED",
    "BORDER_DOTTED",
    "BORDER_THICK",
    "BORDER_DOUBLE",
    "BORDER_HAIR",
    "BORDER_MEDIUM_DASHED",
    "BORDER_DASH_DOT",
    "BORDER_MEDIUM_DASH_DOT",
    "BORDER_DASH_DOT_DOT",
    "BORDER_MEDIUM_DASH_DOT_DOT",
    "BORDER_SLANTED_DASH_DOT"
  };

  /*
   * Valid Font types
   */
  public static final String[] mFontTypes  = new String[]
  {
      "UnderlineStyle"
  };
  
  /**
   * Each value must name a static int field declared on Font.
   */
  public static final String[] mFontValues = new String[]
  {
    "UNDERLINE_NONE",
    "UNDERLINE_SINGLE",
    "UNDERLINE_DOUBLE",
    "UNDERLINE_SINGLE_ACCOUNTING",
    "UNDERLINE_DOUBLE_ACCOUNTING"
  };
  
 /**
   * Returns true if the style type is valid
   * @param - ValidStyles - array of valid styles to be examined
   * @param - styleType  - style type to be found
   * @return - true if found, false otherwise
   */
  public boolean isStyleExist( String[] ValidStyles,
                               String  styleType )
  {
    // Loop through the array and compare each element with the type until found.
    for( int i = 0; i < ValidStyles.length; i++ )
    {
      // The match ignores case, but the setter name built later keeps the caller's case, so
      // wrong-case input fails at reflection and is only logged.
      if( styleType.equalsIgnoreCase( ValidStyles[i] ) )
      {
        return true;
      }
    }
    return false;
  }

  /**
   *  Sets the CellStyle to override the style in the template
   * @param - cellStyle - cell style to be set - modified after the method returns
   * @param - style     - style name to be set (if it is not a valid style type, return without doing anything
   * @param - value     - style value (if it is not a valid style value, return without doing anything
   * @return - N/A
   */
  public void setOverrideStyle( CellStyle cellStyle,
                                String    style,
                                String    value )
  {
        // If this is valid fonttype, set the font style
        if( isStyleExist( mFontTypes, style ) )
        {
           // Get the Font object associated to the cell style
           Font font = cellStyle.getFont();

           // Set the new font style
           setFontStyle( font, style, value );

           // Set the new font in the cell style
           cellStyle.setFont( font );

           // Font types are handled here and never reach the CellStyle reflection below.
           return;
        }

        // Get the method name to set the style in cell style
        String methodName = SET_PREFIX + style;

        try
        {
          // Reads the Class object for CELLSTYLE_CLASS_PATHNAME
          Class cls = Class.forName( CELLSTYLE_CLASS_PATHNAME );

          // Creates the Method object corresponding to the setter method
          Method setterMethod = cls.getDeclaredMethod( methodName,
                                                       new Class[] { int.class } );

          Object[] argObject = new Object[1];
          // Color styles take a hex number, for example "FF0000" becomes 16711680. All other
          // styles take the name of a constant field.
          if ( methodName.endsWith("Color") )
          {
            //decode hex string to Color value
            int colorValue = Integer.parseInt(value, 16);
            argObject[0] = new Integer(colorValue);
          } else
          {
            // Get the corresponding field for the style value
            Field field = cls.getDeclaredField( value );

            // Creating the argument with the field value
            argObject[0] = new Integer( field.getInt(null) );
          }

          // Sets the style in the cell style
          setterMethod.invoke( cellStyle, argObject );
        }
        catch( Exception e )
        {
          Logger.log(this,e);
        }
  }


  /**
   *  Sets the font  to override the font in the template
   * @param - font      - font to be set - modified after the method returns
   * @param - fontType  - font type to be set (if it is not a valid font type, return without doing anything
   * @param - value     - font value (if it is not a valid font value, return without doing anything
   * @return - N/A
   */
  public void setFontStyle( Font   font,
                            String fontType,
                            String value )
      {
        // Get the method name to set the font type
        String methodName = SET_PREFIX + fontType;

        // A missing value defaults to a single underline, the only font type listed in mFontTypes.
        if( value == null )
        {
          value = "UNDERLINE_SINGLE";
        }

        try
        {
          // Reads the Class object for CELLFONT_CLASS_PATHNAME
          Class cls = Class.forName( CELLFONT_CLASS_PATHNAME );

          // Creates the Method object corresponding to the setter method
          Method setterMethod = cls.getDeclaredMethod( methodName,
                                                       new Class[] { int.class } );

          // Get the corresponding field for the font value
          Field field = cls.getDeclaredField( value );

          // Creating the argument with the field value
          Object[] argObject = new Object[1];
          argObject[0] = new Integer( field.getInt(null) );

          // Sets the style in the font
          setterMethod.invoke( font, argObject );
        }
        catch( Exception e )
        {
          Logger.log(this,e);
        }
      }
}
