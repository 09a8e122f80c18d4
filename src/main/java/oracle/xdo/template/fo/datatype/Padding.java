/*
 * Builds a Padding from an object's properties in three passes, each overriding the one before:
 * the padding shorthand, then the four physical sides, then the relative sides mapped through the
 * edge. getPadding returns null when none of these properties is present, so callers must handle
 * null, while isEmpty detects a padding that is present but zero on every side.
 */
package oracle.xdo.template.fo.datatype;

import java.io.Serializable;
import java.util.StringTokenizer;

import oracle.xdo.template.fo.util.Convert;

/**
 * Padding of an area on its four physical edges, in millipoints.
 */
public class Padding implements Serializable
{
  public int mTop;
  public int mLeft;
  public int mBottom;
  public int mRight;

  /**
   * Reads padding, padding-top/left/bottom/right and the relative padding-before/after/start/end
   * (mapped through the edge). Returns null when no padding is given.
   */
  public static Padding getPadding(FOProperties prop, Edge edge)
  {
    Padding p = new Padding();
    boolean found = false;
    String val = prop.getProperty(AttrKey.FO_PADDING);
    if(val != null)
    {
      // CSS order: top right bottom left
      StringTokenizer st = new StringTokenizer(val);
      int n = st.countTokens();
      int[] v = new int[n];
      for(int i = 0; i < n; i++) v[i] = Convert.convertLength(st.nextToken());
      // Missing values repeat as in CSS: "2pt 4pt" gives top 2000, right 4000, bottom 2000 and
      // left 4000, and with three values the left side reuses the right one; a blank value yields
      // no tokens and sets nothing.
      if(n > 0)
      {
        p.mTop = v[0];
        p.mRight = n > 1 ? v[1] : v[0];
        p.mBottom = n > 2 ? v[2] : v[0];
        p.mLeft = n > 3 ? v[3] : p.mRight;
        found = true;
      }
    }
    found |= p.set(Edge.TOP, prop.getProperty(AttrKey.FO_PADDING_TOP));
    found |= p.set(Edge.LEFT, prop.getProperty(AttrKey.FO_PADDING_LEFT));
    found |= p.set(Edge.BOTTOM, prop.getProperty(AttrKey.FO_PADDING_BOTTOM));
    found |= p.set(Edge.RIGHT, prop.getProperty(AttrKey.FO_PADDING_RIGHT));
    if(edge != null)
    {
      found |= p.set(edge.mEdgeBeforeIdx, prop.getProperty(AttrKey.FO_PADDING_BEFORE));
      found |= p.set(edge.mEdgeAfterIdx, prop.getProperty(AttrKey.FO_PADDING_AFTER));
      found |= p.set(edge.mEdgeStartIdx, prop.getProperty(AttrKey.FO_PADDING_START));
      found |= p.set(edge.mEdgeEndIdx, prop.getProperty(AttrKey.FO_PADDING_END));
    }
    return found ? p : null;
  }

  /**
   * Returns true for any non-null value, even when the side index matches none of the four cases
   * and nothing is stored.
   */
  private boolean set(int side, String val)
  {
    if(val == null) return false;
    int len = Convert.convertLength(val);
    switch(side)
    {
      case Edge.TOP:    mTop = len; break;
      case Edge.LEFT:   mLeft = len; break;
      case Edge.BOTTOM: mBottom = len; break;
      case Edge.RIGHT:  mRight = len; break;
    }
    return true;
  }

  public boolean isEmpty()
  {
    return mTop == 0 && mLeft == 0 && mBottom == 0 && mRight == 0;
  }
}
