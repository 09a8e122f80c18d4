package oracle.xdo.excel.chart;

import oracle.xdo.common.cci.Color;
import oracle.xdo.common.cci.Line;

/**
 * Defines the line style and color attributes on line-based graphs.
 */
public class XLLine implements Line {
  /**
   * Defaults are style 1 and a weight of 1 point, which match the fallback values used by the
   * Excel mapping methods below.
   */
  private int mStyle = 1;
  private float mWeight = 1f;
  private Color mColor;

  /**
   * Constructor.  Sets the line style to 1 and the weight to 1 point.
   * The line color is left unset.
   */
  public XLLine() {
  }

  /**
   * Sets the line style. Refer to Line for the enumeration of
   * available line styles.
   *
   * @param style Style of the line such as LS_NO_LINE,
   * LS_PLAIN_LINE, etc.
   */
  public void setLineStyle(int style) { mStyle = style; }

  /**
   * Returns the line style. Refer to Line for the enumeration of
   * available line styles.
   *
   * @return int Style of the line such as LS_NO_LINE,
   * LS_PLAIN_LINE, etc.
   */
  public int getLineStyle() { return mStyle; }

  /**
   * Sets the weight (width) of the line.
   *
   * @param weight float Weight in points of line.
   */
  public void setLineWeight(float weight) { mWeight = weight; }

  /**
   * Returns the weight (width) of the line.
   *
   * @return float Weight of line in points.
   */
  public float getLineWeight() { return mWeight; }

  /**
   * Sets the color of the line using an instance of Color.
   *
   * @param color Color of the line when not transparent.
   */
  public void setColor(Color color) { mColor = color; }

  /**
   * Returns the color of the line using an instance of Color.
   *
   * @return Color Color of the line when not transparent.
   */
  public Color getColor() { return mColor; }

  /**
   * Maps an Excel line pattern code to a line style.
   */
  void setExcelLineType(int lineType) {
    // Codes 6 to 8 and any unknown code all give style 1, so an unrecognized pattern still draws
    // as the default style.
    int result = 1;
    switch(lineType) {
      case 0x01: result = 2; break;
      case 0x02: result = 3; break;
      case 0x03: result = 5; break;
      case 0x04: result = 6; break;
      case 0x05: result = 0; break;
      case 0x06:
      case 0x07:
      case 0x08:
        result = 1; break;
      default: result = 1;
    }
    setLineStyle(result);
  }

  /**
   * Maps an Excel weight code to a width in points: -1 gives 0.5, 0 gives 1, 1 gives 2 and 2 gives
   * 3; any other code gives 1.
   */
  void setExcelLineWeight(int weight) {
    float result = 1f;
    switch(weight) {
      case -1: result = 0.5f; break;
      case 0x00: result = 1f; break;
      case 0x01: result = 2f; break;
      case 0x02: result = 3f; break;
      default: result = 1f;
    }
    setLineWeight(result);
  }
}
