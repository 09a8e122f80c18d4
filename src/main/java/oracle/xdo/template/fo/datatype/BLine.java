package oracle.xdo.template.fo.datatype;

import oracle.xdo.generator.Generator;

/**
 * One plain border line kept for drawing after all border containers: either a stroked line
 * (dotted/dashed styles) or a filled rectangle (solid), horizontal (dir 1) or vertical (dir 0).
 */
public class BLine
{
  boolean mStroke;
  byte    mDir;
  float   mX, mY, mThick, mLength;
  Color   mColor;
  byte    mStyle;

  public BLine(boolean stroke, byte dir, float x, float y, float thick, float length,
               Color color, byte style)
  {
    mStroke = stroke;
    mDir = dir;
    mX = x;
    mY = y;
    mThick = thick;
    mLength = length;
    mColor = color;
    mStyle = style;
  }

  /**
   * Sets the dash pattern of a stroked border style on the generator.
   */
  public static void setDashPattern(byte style, Generator gen)
  {
    // Cases 2 to 6 are the dotted to dot-dot-dash codes of Border. Any other style clears the
    // pattern, giving a solid stroke.
    switch(style)
    {
      case 2:  gen.setDashPattern(new int[] {1, 2}, 0); break;
      case 3:  gen.setDashPattern(new int[] {6, 3}, 0); break;
      case 4:  gen.setDashPattern(new int[] {3, 2}, 0); break;
      case 5:  gen.setDashPattern(new int[] {6, 2, 1, 2}, 0); break;
      case 6:  gen.setDashPattern(new int[] {6, 2, 1, 2, 1, 2}, 0); break;
      default: gen.setDashPattern(null, 0);
    }
  }

  void draw(Generator gen)
  {
    gen.setColor(mColor.mR, mColor.mG, mColor.mB);
    if(mStroke)
    {
      gen.setLineWidth(mThick);
      setDashPattern(mStyle, gen);
      if(mDir == 1)
        gen.drawLine(mX, mY, mX + mLength, mY);
      else
        gen.drawLine(mX, mY, mX, mY + mLength);
      // Clears the pattern again so later strokes on the same generator are not dashed.
      gen.setDashPattern(null, 0);
    }
    else
    {
      // Thickness is the rectangle height for a horizontal line and its width otherwise. Any dir
      // other than 1 counts as vertical.
      if(mDir == 1)
        gen.fillRect(mX, mY, mLength, mThick);
      else
        gen.fillRect(mX, mY, mThick, mLength);
    }
  }
}
