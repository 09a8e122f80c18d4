/*
 * Holds a chart position as float x and y plus a type code; the column-and-row constructor fixes
 * the type at 1 and records the cell, which stays 0 otherwise.
 */
package oracle.xdo.excel.chart;

import oracle.xdo.common.cci.Coordinate;

public class XLCoordinate implements Coordinate
{
  private int mType;
  private int mCol;
  private int mRow;
  private float mX;
  private float mY;

  public XLCoordinate( int type, float x, float y )
  {
    mType = type;
    mX = x; mY = y;
  }

  public XLCoordinate( int col, int row, float x, float y )
  {
    mType = 1;
    mCol = col; mRow = row;
    mX = x; mY = y;
  }

  public int getCol()  { return mCol; }
  public int getRow()  { return mRow; }
  public int getType() { return mType; }

  public float getX()   { return mX; }
  public float getY()   { return mY; }
}
