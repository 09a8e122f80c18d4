package oracle.xdo.flowgenerator;

/**
 * This interface provides the various alignment constants for the Paragraph
 *
 */
public interface ParagraphStyleInf  extends BorderType
{
  /**
   * These values are stored and written as ints, so changing a constant changes the meaning of
   * data already written.
   */
  public static final int DIRECTION_LTR = 0x0;
  public static final int DIRECTION_RTL = 0x1;
  public static final int DIRECTION_AUTO = 0x2;

  /**
   * Aligns the paragraph to the start(on the left) of the text region
   */
  public static final int ALIGN_START = 0x0;
  /**
   * Aligns the paragraph text to the end(on the right) of the text region
   */
  public static final int ALIGN_END = 0x1;
  /**
   * Aligns the paragraph text in the middle of the text region
   */
  public static final int ALIGN_CENTER = 0x2;
  /**
   * Aligns the paragraph to the right of the text region
   */
  public static final int ALIGN_RIGHT = 0x3;
  /**
   * Justifies the paragraph text
   */
  public static final int ALIGN_JUSTIFY = 0x4;

  /**
   * Indent value when it is not set
   */
  public static final float INDENT_NOT_SET = 0f;

  /**
   * The margin value when it is not set
   */
  public static final float MARGIN_NOT_SET = 0f;

  /**
   * Constant to indicate that when the line height is not set for the paragraph.
   */
  public static final int LINE_SPACING_NOT_SET = 0x0;

  /**
   * Constant to indicate that the line height is a multiple of the set value.
   */
  public static final int LINE_SPACING_MULTIPLE = 0x1;

  /**
   * Constant to indicate that the actual spacing between lines is at least, but can be greater than,
   * the specified value.
   */
  public static final int LINE_SPACING_AT_LEAST = 0x2;


  /**
   * Constant to indicate that the actual spacing between lines is exactly equal to
   * the line height, regardless of the size of the text.
   */
  public static final int LINE_SPACING_EXACTLY = 0x3;

  /**
   * Left tab
   */
  public static final int TAB_LEFT = 0x0;

  /**
   * Center tab
   */
  public static final int TAB_CENTER = 0x1;

  /**
   * Right tab
   */
  public static final int TAB_RIGHT = 0x2;

  /**
   * Decimal tab
   */
  public static final int TAB_DECIMAL = 0x3;

  /**
   * Bar tab
   */
  public static final int TAB_BAR = 0x4;


  /**
   * Space which fills in the white area between tab stops
   */
  public static final int TAB_STYLE_SPACE = 0x0;

  /**
   * Dotted line
   */
  public static final int TAB_STYLE_DOTS = 0x1;

  /**
   * Straight line
   */
  public static final int TAB_STYLE_RULE = 0x2;

  /**
   * Mixed line
   */
  public static final int TAB_STYLE_MIDDLEDOTS = 0x3;

  /**
   * Hyphen
   */
  public static final int TAB_STYLE_HYPHEN = 0x4;

}
