package oracle.xdo.template.fo.datatype;

import java.io.Serializable;
import java.util.Vector;

import oracle.xdo.template.fo.util.Convert;

/**
 * One border edge: width (millipoints), style code, color and side (1 top, 2 left, 3 bottom,
 * 4 right). Style codes: 0 none, 1 hidden, 2 dotted, 3 dashed, 4 dash-small-gap, 5 dot-dash,
 * 6 dot-dot-dash, 7 solid, 8 double, 9 groove, 10 ridge, 11 inset, 12 outset, 13 triple.
 * The layout sets the rectangle it occupies, an optional clip and the parts covered by
 * neighbouring borders before rendering.
 */
public class Border implements Serializable
{
  /**
   * The array index is the style code, so this order must stay in step with rank and
   * isComplexBorder.
   */
  private static final String[] STYLES = {
    "none", "hidden", "dotted", "dashed", "dash-small-gap", "dot-dash", "dot-dot-dash",
    "solid", "double", "groove", "ridge", "inset", "outset", "triple"
  };

  private int           mWidth;
  private byte          mStyle;
  private Color         mColor;
  private byte          mSide;
  private AreaRectangle mRect;
  private AreaRectangle mClipRect;
  private Vector        mSubtract;

  public Border(String widthStr, String styleStr, Color color, byte side)
  {
    mSide = side;
    mColor = color == null ? new Color("black") : color;
    mStyle = 0;
    if(styleStr != null)
    {
      // An unrecognised style stays 0 (none).
      for(byte i = 0; i < STYLES.length; i++)
        if(STYLES[i].equals(styleStr.trim())) { mStyle = i; break; }
    }
    if(widthStr == null || "medium".equals(widthStr)) mWidth = 1000;
    else if("thin".equals(widthStr)) mWidth = 500;
    else if("thick".equals(widthStr)) mWidth = 2000;
    else mWidth = Convert.convertLength(widthStr);
    // None and hidden get width 0 whatever width was given, so they count as empty and lose every
    // width comparison.
    if(mStyle <= 1) mWidth = 0;
  }

  public int getWidth() { return mWidth; }

  public byte getStyle() { return mStyle; }

  public byte getSide() { return mSide; }

  public Color getColor() { return mColor; }

  public boolean isEmpty()
  {
    return mStyle <= 1 || mWidth <= 0;
  }

  /** Styles above solid are drawn in several bands and need corner trimming. */
  public boolean isComplexBorder()
  {
    return mStyle > 7;
  }

  public AreaRectangle getRectangle() { return mRect; }

  public void setRectangle(AreaRectangle rect) { mRect = rect; }

  public AreaRectangle getClipRectangle() { return mClipRect; }

  public void setClipRectangle(AreaRectangle rect) { mClipRect = rect; }

  /** Registers a part of the edge that a neighbouring border covers; it is left unpainted. */
  public void addSubtractRectangle(AreaRectangle rect)
  {
    if(mSubtract == null) mSubtract = new Vector();
    mSubtract.addElement(rect);
  }

  public void clearSubtractRectangle()
  {
    mSubtract = null;
  }

  /** The given rectangle without the registered subtracted parts, as a list of rectangles. */
  public AreaRectangle[] getAllSplitRects(int x, int y, int width, int height)
  {
    // Each registered cut splits every part it overlaps into up to four pieces: full-width strips
    // above and below the overlap, then the pieces to its left and right. A part that only touches
    // a cut is kept whole. For example, 0,0,100,10 minus 90,0,20,10 leaves 0,0,90,10. A fully
    // covered edge gives an empty array.
    Vector parts = new Vector();
    parts.addElement(new AreaRectangle(x, y, width, height));
    for(int s = 0; mSubtract != null && s < mSubtract.size(); s++)
    {
      AreaRectangle cut = (AreaRectangle)mSubtract.elementAt(s);
      Vector next = new Vector();
      for(int i = 0; i < parts.size(); i++)
      {
        AreaRectangle r = (AreaRectangle)parts.elementAt(i);
        int x1 = Math.max(r.x, cut.x), y1 = Math.max(r.y, cut.y);
        int x2 = Math.min(r.x + r.width, cut.x + cut.width), y2 = Math.min(r.y + r.height, cut.y + cut.height);
        if(x1 >= x2 || y1 >= y2) { next.addElement(r); continue; }
        if(r.y < y1) next.addElement(new AreaRectangle(r.x, r.y, r.width, y1 - r.y));
        if(y2 < r.y + r.height) next.addElement(new AreaRectangle(r.x, y2, r.width, r.y + r.height - y2));
        if(r.x < x1) next.addElement(new AreaRectangle(r.x, y1, x1 - r.x, y2 - y1));
        if(x2 < r.x + r.width) next.addElement(new AreaRectangle(x2, y1, r.x + r.width - x2, y2 - y1));
      }
      parts = next;
    }
    AreaRectangle[] result = new AreaRectangle[parts.size()];
    parts.copyInto(result);
    return result;
  }

  /**
   * The wider border wins; at equal width the style order of the collapsing border model
   * (double, solid, dashed, dotted, ridge, outset, groove, inset) decides.
   */
  public int comparePrecedence(Border b)
  {
    // A positive result means this border wins, and zero means a full tie.
    if(mWidth != b.mWidth)
      return mWidth - b.mWidth;
    return rank(mStyle) - rank(b.mStyle);
  }

  private static int rank(byte style)
  {
    switch(style)
    {
      // Double and triple share the top rank and the dashed styles share one rank. None, hidden
      // and unknown codes rank 0.
      case 8: case 13: return 8;
      case 7: return 7;
      case 3: case 4: case 5: case 6: return 6;
      case 2: return 5;
      case 10: return 4;
      case 12: return 3;
      case 9: return 2;
      case 11: return 1;
      default: return 0;
    }
  }
}
