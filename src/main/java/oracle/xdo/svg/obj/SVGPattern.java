/*
 * Holds an SVG pattern definition and turns it into start and end PDF pattern commands instead of
 * drawing output: the text and transcoding hooks are empty, and getTranscodedString returns an
 * empty string. getStartCommand builds a mode-1 PDFPatternString for the name _ctx assigns to _id,
 * with size, optional mask colors and transform. getEndCommand emits mode 2 for the same name, so
 * the two bracket the pattern content.
 */
package oracle.xdo.svg.obj;

import oracle.xdo.svg.PDFCommandString;
import oracle.xdo.svg.PDFPatternString;

public class SVGPattern extends SVGDrawObject implements SVGObjectWrapper
{
  private String _w, _h, _x, _y;
  private String _id;
  private String _patForeground = null;
  private String _patBackground = null;

  public void setX(String v)
  {
    _x = v; 
  }

  public void setY(String v)
  {
    _y = v; 
  }

  public void setW(String v)
  {
    _w = v; 
  }

  public void setH(String v)
  {
    _h = v; 
  }
  public void setWidth(String v)
  {
    _w = v; 
  }

  public void setHeight(String v)
  {
    _h = v; 
  }

  public void setId(String v)
  {
    _id = v;
  }

  public void setXdofo_patForeground(String s)
  {
    _patForeground = s;
  }

  public void setXdofo_patBackground(String s)
  {
    _patBackground = s;
  }

  public void setPatterntransform(String s)
  {
    setTransform(s);
  }

  public void parseText(String text)
  {
  }

  public String getTranscodedString()
  {
    return "";
  }

  protected void appendTranscodedString()
  {
  }

  protected void doAttributeListProcess()
  {
  }

  /**
   * The pattern position is always reported as the origin; only width and height come from
   * attributes.
   */
  public double getX()
  {
    return 0;
  }

  public double getY()
  {
    return 0;
  }

  public double getW()
  {
    return parseDoubleRX(_w);
  }

  public double getH()
  {
    return parseDoubleRX(_h);
  }

  public PDFCommandString getStartCommand()
  {
    String patName = _ctx.getPatternName(_id);
    PDFPatternString ps = new PDFPatternString(1,
        "/"+patName);
    // Mask colors are set only when both foreground and background are given; either one alone is
    // ignored.
    if(_patForeground != null && _patBackground != null)
    {
      Color fg = new Color(_patForeground);
      Color bg = new Color(_patBackground);
      ps.setMaskColors(new int[] {fg.intValue(), bg.intValue()});
    }
    ps.setPatternSize(parseDoubleRX(_w), parseDoubleRY(_h));
    String tm=getTransform();
    if(tm!=null)
    {
      tm = tm.trim();
      // Only the first 'name(args)' is used: 'rotate(45)' splits into 'rotate' and '45'. i>0
      // requires a name before the parenthesis.
      int i = tm.indexOf("("), j = tm.indexOf(")");
      if(i>0 && j>i)
      {
        String cmd = parseTransformCommand(tm.substring(0,i),
            tm.substring(i+1, j), true);

        // Keeps the text before ' cm', so the pattern string gets the operands without the
        // operator.
        ps.setTransform(cmd.substring(0,cmd.indexOf(" cm")));
      }
    }
    return ps;
  }

  public PDFCommandString getEndCommand()
  {
    String patName = _ctx.getPatternName(_id);
    return new PDFPatternString(2,
        "/"+patName);
  }
}
