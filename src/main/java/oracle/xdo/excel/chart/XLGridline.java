/*
 * A line element that also keeps a grid direction and a grid type, both plain ints stored and
 * returned unchanged, each zero by default.
 */
package oracle.xdo.excel.chart;

import oracle.xdo.common.cci.Gridline;

public class XLGridline extends XLLine implements Gridline
{
  private int mDir = 0;
  private int mGridType = 0;

  public XLGridline()
  {
  }

  public void setDirection(int dir)
  {
    mDir = dir;
  }

  public int getDirection()
  {
    return mDir;
  }

  public void setGridType(int type)
  {
    mGridType = type;
  }

  public int getGridType()
  {
    return mGridType;
  }

}
