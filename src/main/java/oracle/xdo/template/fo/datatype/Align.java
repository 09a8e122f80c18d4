package oracle.xdo.template.fo.datatype;

import java.io.Serializable;

/**
 *FO Align Enum Class for Align property in FO
 */
public final class Align implements Serializable
{
  /**
   * NOTDEFINED marks an alignment that has not been set; the default constructor and a null string
   * both produce it.
   */
  public static final byte NOTDEFINED        = -1;
  public static final byte RIGHT             = 2;
  public static final byte START             = 3;
  public static final byte CENTER            = 4;
  public static final byte END               = 5;
  public static final byte JUSTIFY           = 6;
  public static final byte INSIDE            = 7;
  public static final byte OUTSIDE           = 8;

  public static final byte LASTLINEJUSTIFY   = 11;


  public byte mAlign;

  /**
   * Creates an Align object with undefined alignment.
   */
  public Align()
  {
    setAlign(NOTDEFINED);
  }


  /**
   * Converts an align value in a string to a Align object
   *
   * @param alignStr The string value, such as left, right, center etc.
   */
  public Align(String alignStr)
  {
    setAlign(alignStr);
  }

  /**
   * Get the Align object's align value
   *
   * @return Value of align
   */
  public int getAlign()
  {
    return mAlign;
  }


  /**
   * Set the Align object's align value.
   *
   * @param align Byte constant like Align.START
   */
  public void setAlign(byte align)
  {
    mAlign = align;
  }


  /**
   * Set the Align object's align value. A null string sets Align.NOTDEFINED;
   * an unknown string leaves the value unchanged.
   *
   * @param alignStr String constant like "left", "center", "right"
   */
  public void setAlign(String alignStr)
  {
    if (alignStr == null)
    {
      mAlign = NOTDEFINED;
      return;
    }
    // Matching ignores case. "left" maps to START, but "right" maps to RIGHT rather than END, so
    // the two are not mirror images.
    if (alignStr.equalsIgnoreCase("start"))
      mAlign = START;
    else if (alignStr.equalsIgnoreCase("center"))
      mAlign = CENTER;
    else if (alignStr.equalsIgnoreCase("end"))
      mAlign = END;
    else if (alignStr.equalsIgnoreCase("justify"))
      mAlign = JUSTIFY;
    else if (alignStr.equalsIgnoreCase("inside"))
      mAlign = INSIDE;
    else if (alignStr.equalsIgnoreCase("outside"))
      mAlign = OUTSIDE;
    else if (alignStr.equalsIgnoreCase("left"))
      mAlign = START;
    else if (alignStr.equalsIgnoreCase("right"))
      mAlign = RIGHT;
  }
}
