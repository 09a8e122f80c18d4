package oracle.xdo.template.fo.area;

import java.io.Serializable;

import oracle.xdo.template.fo.datatype.AreaRectangle;
import oracle.xdo.template.fo.datatype.Direction;

/**
 * The space offered to a child during layout: the available rectangle (millipoints), the
 * writing direction, the inherited indents, a predefined size and an optional height limit
 * (0 means none).
 */
public class AreaInfo implements Serializable
{
  public AreaRectangle mRectangle;
  public Direction     mDir;
  public int           mStartIndent;
  public int           mEndIndent;
  /**
   * -1 means no predefined size was given.
   */
  public int           mPredefinedWidth = -1;
  public int           mPredefinedHeight = -1;
  /**
   * 0 means no limit. LineArea takes the value only when it is above 0.
   */
  private int          mMaxHeight;

  public AreaInfo()
  {
    mRectangle = new AreaRectangle();
  }

  public AreaInfo(AreaRectangle rect, Direction dir)
  {
    // The given rectangle is kept, not copied, so changes to it by the caller show here.
    mRectangle = rect;
    mDir = dir;
  }

  public void setInfo(int x, int y, int width, int height, Direction dir)
  {
    mRectangle = new AreaRectangle(x, y, width, height);
    mDir = dir;
  }

  public void setInfo(AreaRectangle rect, Direction dir)
  {
    // A copy is made, so later changes to the caller's rectangle do not reach this info.
    mRectangle = new AreaRectangle(rect);
    mDir = dir;
  }

  public void setIndent(int start, int end)
  {
    mStartIndent = start;
    mEndIndent = end;
  }

  public void setPredefinedInfo(int width, int height)
  {
    mPredefinedWidth = width;
    mPredefinedHeight = height;
  }

  public int getMaxHeight()
  {
    return mMaxHeight;
  }

  public void setMaxHeight(int height)
  {
    mMaxHeight = height;
  }
}
