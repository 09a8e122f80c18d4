package oracle.xdo.common.cci;

/**
 * Lable format.
 *
 */
public interface LabelFormat extends Component {
  
  /**
   * String format.
   * @return String format.
   */
  //value type (TEXTFORMAT_xxx)
  static final int TEXTFORMAT_STRING = 0;
  /**
   * Date format.
   * @return Date format.
   */
  static final int TEXTFORMAT_DATE = 1;
  /**
   * Number format.
   * @return Number format.
   */
  static final int TEXTFORMAT_NUMBER = 2;

  /**
   * Left horizontal alignment.
   * @return Left horizontal alignment.
   */
  static final int HALIGN_LEFT = 0;
  /**
   * Center horizontal alignment.
   * @return Center horizontal alignment.
   */
  static final int HALIGN_CENTER = 1;
  /**
   * Right horizontal alignment.
   * @return Right horizontal alignment.
   */
  static final int HALIGN_RIGHT = 2;
  /**
   * Justified horizontal alignment.
   * @return Justified horizontal alignment.
   */
  static final int HALIGN_JUSTIFIED = 3;
  /**
   * Distributed horizontal alignment.
   * @return Distributed horizontal alignment.
   */
  static final int HALIGN_DISTRIBUTED = 4;

  /**
   * Top vertical alignment.
   * @return Top vertical alignment.
   */
  static final int VALIGN_TOP = 0;
  /**
   * Bottom vertical alignment.
   * @return Bottom vertical alignment.
   */
  static final int VALIGN_BOTTOM = 1;
  /**
   * Center vertical alignment.
   * @return Center vertical alignment.
   */
  static final int VALIGN_CENTER = 2;
  /**
   * Justified vertical alignment.
   * @return Justified vertical alignment.
   */
  static final int VALIGN_JUSTIFIED = 3;
  /**
   * Distributed vertical alignment.
   * @return Distributed vertical alignment.
   */
  static final int VALIGN_DISTRIBUTED = 4;


  /** Attach to chart
   * @return Attach to chart
   */
  static final int ATTACH_CHART = 1;
  /** Attach to Y axis
   * @return Attach to Y axis
   */
  static final int ATTACH_Y_AXIS = 2;
  /**Attach to X axis
   * @return Attach to X axis
   */
  static final int ATTACH_X_AXIS = 3;
  /**Attach to data
   * @return Attach to data
   */
  static final int ATTACH_DATA = 4;


  /**
  * Sets the type its values must take, defined by the constants TEXTFORMAT_STRING (the default), 
  * TEXTFORMAT_DATE, TEXTFORMAT_NUMBER.
  *
  * @param textFormat the type its values must take, defined by the constants TEXTFORMAT_STRING (the default), 
  * TEXTFORMAT_DATE, TEXTFORMAT_NUMBER
  */
  public void setTextFormat(int textFormat);

  /**
   * Returns the type its values must take, defined by the constants TEXTFORMAT_STRING (the default), 
   * TEXTFORMAT_DATE, TEXTFORMAT_NUMBER.
   * @return the type its values must take, defined by the constants TEXTFORMAT_STRING (the default), 
   * TEXTFORMAT_DATE, TEXTFORMAT_NUMBER
   */
  public int getTextFormat();
 
  /**
   * Sets the format mask to use for numbers and dates. 
   * This only applies when textFormat is TEXTFORMAT_DATE or TEXTFORMAT_NUMBER.
   * @param textFormatMask the format mask to use for numbers and dates
   */
  public void setTextFormatMask(String textFormatMask);

  /**
   * Returns the format mask to use for numbers and dates.
   * This only applies when textFormat is TEXTFORMAT_DATE or TEXTFORMAT_NUMBER.
   * @return the format mask to use for numbers and dates
   */
  public String getTextFormatMask();
        
  /**
   * Sets the amount of rotation to apply to a text.
   * Degrees are clockwise from horizontal (positive y-axis). Allowable values 
   * are between -360 and +360; other values are reset to 0.
   *
   * @param rotation the amount of rotation to apply to a text.
   */
          
  public void setRotation(float rotation);

  /**
   * Returns degrees clockwise from horizontal; values set outside -360 to +360 are documented to
   * come back as 0.
   */
  public float getRotation();

  /**
  * Sets the horizontal alignment to use for displaying text. 
  * Possible values are given by the constants HALIGN_LEFT, HALIGN_CENTER, 
  * HALIGN_RIGHT, HALIGN_JUSTIFIED, or HALIGN_DISTRIBUTED.
  *
  * @param hAlignment the horizontal alignment to use for displaying text
  */
  public void setHAlignment(int hAlignment);

  /**
   * Returns one of the HALIGN_ constants, numbered 0 to 4. They reuse the same numbers as the
   * VALIGN_ constants, so a horizontal value passed as a vertical one is not caught by type.
   */
  public int getHAlignment();

   /**
    * Sets the vertical alignment to use for displaying the text.
    * Possible values are given by the constants VALIGN_TOP, VALIGN_BOTTOM, 
    * VALIGN_CENTER, VALIGN_JUSTIFIED, or VALIGN_DISTRIBUTED.
    *
    * @param vAlignment the vertical alignment to use for displaying text
    */
   public void setVAlignment(int vAlignment);

   /**
    * Returns one of the VALIGN_ constants, numbered 0 to 4. Note that VALIGN_BOTTOM is 1 and
    * VALIGN_CENTER is 2, unlike the HALIGN order where center is 1.
    */
   public int getVAlignment();

   /**
    * Sets the attach-to object
    *
    * @param attachTo the object the label will attached to.
    */
   public void setAttachTo(int attachTo);

   /**
    *  Gets the attach-to object
    *
    * @return the object the label will attached to.
    */
   public int getAttachTo();
}
