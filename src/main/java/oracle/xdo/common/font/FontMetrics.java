package oracle.xdo.common.font;

/**
  FontMetrics -- The measurement of a font.
*/

public class FontMetrics
{
  public static final String RCS_ID = "$Header: /vob/tmp/xdo/src/oracle/xdo/common/font/FontMetrics.java,v 1.4 2007/08/08 21:45:55 devuser Exp $";
  public float mAscent;
  public float mDescent;
  public float mLineGap;
  /**
   * Ascent and descent are both positive amounts; height is ascent + descent + line gap.
   */
  public float mHeight; //recommended line height
  public float mWidth; // string width
  /**
   * Positive means below the baseline.
   */
  public float mUnderlineOffset; // top to up
  public float mUnderlineThickness; // top to down

}
