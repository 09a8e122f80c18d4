/*
 * Holds the state shared by every queued PDF command: a type code from the TYPE_ constants, stroke
 * and fill opacities, a start and end opacity pair for gradients, and a Vector of extended
 * graphics commands. Subclasses pass their type code to a constructor and add whatever payload
 * their kind of command needs.
 */
package oracle.xdo.svg;

import java.util.Vector;

public abstract class PDFCommandString
{
  public static final int TYPE_UNKNOWN = 0;
  public static final int TYPE_DRAWING_COMMAND = 1;
  public static final int TYPE_TEXT_COMMAND = 2;  
  public static final int TYPE_IMAGE_COMMAND = 3;
  public static final int TYPE_PATTERN_COMMAND = 4;
  public static final int TYPE_GRADIENT_COMMAND = 5;
  public static final int TYPE_LINK_COMMAND = 6;
  public static final int TYPE_FONT_TYPE_3_COMMAND = 7;
  private float _strokeOpacity = 1.0f;
  private float _fillOpacity = 1.0f;
  private int _type;
  private Vector _extGraphicCommands;
  private float _endGradientOpacity = 1.0f;
  private float _startGradientOpacity = 1.0f;
  /**
   * Starts with an empty Vector of capacity 0, so getExtGraphicCommands returns an empty list
   * rather than null unless setExtGraphicCommands later stores null.
   */
  public PDFCommandString(int type)
  {
    this(type, new Vector(0));
  }
  public PDFCommandString(int type, Vector extGraphicCommands)
  {
    _type = type;
    _extGraphicCommands = extGraphicCommands;
  }
  /**
   * Both opacities default to 1.0, and the values given here are stored unchanged.
   */
  public void setOpacity(float stroke, float fill)
  {
    setStrokeOpacity(stroke);
    setFillOpacity(fill);
  }
  public void setStrokeOpacity(float stroke)
  {
    _strokeOpacity = stroke;
  }
  public void setFillOpacity(float fill)
  {
    _fillOpacity = fill;
  }
  public float getStrokeOpacity()
  {
    return _strokeOpacity;
  }
  public float getFillOpacity()
  {
    return _fillOpacity;
  }
  /**
   * In this document only PDFGradientString.draw reads this pair, and it adds a transparency step
   * only when the two values differ.
   */
  public void setGradientOpacity(float start, float end)
  {
    _startGradientOpacity = start;
    _endGradientOpacity = end;
  }
  public float getStartOpacity()
  {
    return _startGradientOpacity;
  }
  public float getEndOpacity()
  {
    return _endGradientOpacity;
  }
  public void setType(int type)
  {
    _type = type;
  }
  public int getType()
  {
    return _type;
  }
  public void setExtGraphicCommands(Vector commands)
  {
    _extGraphicCommands = commands;
  }
  public Vector getExtGraphicCommands()
  {
    return _extGraphicCommands;
  }
}
