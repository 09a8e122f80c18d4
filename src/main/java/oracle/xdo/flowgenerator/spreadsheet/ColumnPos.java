package oracle.xdo.flowgenerator.spreadsheet;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import oracle.xdo.common.log.Logger;

/**
 * Class to manage column positions.
 */
public class ColumnPos implements ColumnPosIntf
{
  /**
   * Boundary positions after rounding up to a multiple of mMinColumnWidth, so edges that round to
   * the same value are stored once.
   */
  private HashSet<Number> mMap = new HashSet<Number>();
  /**
   * Sorted copy of mMap, built lazily by getNumbers. calcColInfo reads it directly, so getNumbers
   * must have run before calcColInfo is called.
   */
  private Number[]        mArray;
  private float           mMinColumnWidth = 3.0f;
  /**
   * Keyed by the value built in calcColInfo from x and the right edge; the ColInfo values are
   * shared, not copied.
   */
  private HashMap<Double,ColInfo> mColInfoCache = new HashMap<Double,ColInfo>(128);
  
  /**
   * Marker returned when no start column is found (col and count both -1).
   */
  private static final ColInfo sColInfoNull = new ColInfo(-1, -1);
  
  public ColumnPos()
  {
    super();
  }
  
  /**
   * Ignored by this implementation; only the minimum width affects rounding.
   */
  public void setDefaultColumnWidth(float defaultColumnWidth)
  {
    // Do nothing
    
  }
  /**
   * Sets the width that non merged cells should take.
   */
  public void setMinColWidth(float minColWidth)
  {
    mMinColumnWidth = minColWidth;
  }
  
  /**
   * Resets a column holder
   */ 
  public void reset()
  {
    mMap.clear();
    mColInfoCache.clear();
    mArray       = null;    
  }
  
  public ColumnPosIntf duplicate()
  {
    ColumnPos result = new ColumnPos();
    
    result.mMap = new HashSet<Number>();
    for (Number nm : mMap)
    {
      result.mMap.add(nm);
    }
    // Left null so the copy rebuilds its sorted array from its own set on the next getNumbers
    // call.
    result.mArray = null;    
    result.mMinColumnWidth = mMinColumnWidth;
    
    result.mColInfoCache = new HashMap<Double,ColInfo>();
    for (Double dbl : mColInfoCache.keySet())
    {
      result.mColInfoCache.put(dbl, mColInfoCache.get(dbl));
    }
    return result;
  }
  private final float floatRound(float f)
  {
    // Rounds up to the next multiple of the minimum width. With width 3, 7 gives ceil(2.33)*3 = 9
    // and 6 stays 6.
    return (float)(Math.ceil(f / mMinColumnWidth) * mMinColumnWidth);
  }
  
  private void addFloat(float f)
  {
    // NaN or infinite edges are dropped so they never enter the sorted array or the binary search.
    if (Float.isNaN(f) || Float.isInfinite(f))
      return;
    // Stored as Float because calcColInfo searches with a Float key; Arrays.sort and binarySearch
    // compare the elements with each other, so the set must hold only Float.
    Float fObj = new Float(floatRound(f));
    mMap.add(fObj);
  }
  
  /**
   * Add a column
   * @param x     x position
   * @param w     column width
   */
  public int addColumn(float x, float w)
  {
    // Both the left and right edge become boundaries. -1 means no column index is assigned here.
    addFloat(x);
    addFloat(x + w);
    return -1;
  }

  /**
   * Add a column
   * @param x     x position
   * @param w     column width
   * @param spanCol Column span
   */
  public int addColumn(float x, float w, int spanCol, int dtype, int cpIndex)
  {

    // Span, data type and parameter index are ignored; only the geometry is recorded.
    return addColumn(x, w);    
  }

  
  /**
   * Sets the actual content width that this column info contains.
   * Note that this might require the column to be split into multiple columns.
   * @param idx index of column to aplly this content width
   * @param width content width
   */  
  public void setContentWidth(int idx, float width)
  {
    // do nothing for the time being
  }
  
  /**
   * Get a sorted float array
   */
  public Number[] getNumbers()
  {
    if (mArray == null)
    {
      int size = mMap.size();
      mArray = new Number[size];
      mMap.toArray(mArray);
      Arrays.sort(mArray);
    }
    return mArray;
  }

  /**
   * Calculate column information (start column index, column count).
   * @param x      start of resulting column
   * @param width  width of resulting column
   * @return column information.
   */  
  public ColInfo calcColInfo(float x, float width)
  {
    // Try to identify using hashtable first.
    Double cacheKey = new Double(x+(x+width)*1000d);
    ColInfo cInfo = mColInfoCache.get(cacheKey);
    if (cInfo != null)
      return cInfo;
    
    // x is rounded the same way as the stored edges, so an x passed to addColumn is found exactly.
    Float fObj = new Float(floatRound(x));

    int idx = Arrays.binarySearch(mArray, fObj);
    if ( idx < 0 )
    {
      // binarySearch returned -(insertion point)-1, so -2-idx is the index of the greatest
      // boundary below the key. Example: boundaries [0,6,9] and key 3 give idx -2 and res 0. The
      // result is clamped to the first or last boundary.
      int res = (-2)-idx;      
      if (res < 0)
        res = 0;
      else if (res >= mArray.length)
        res = mArray.length-1;
      idx = res;
    }
      
    if (idx >= 0)
    {
      // First index of this column = idx
      int cSpan = 1;
      int n = mArray.length-1;

      {
        float x2 = floatRound(x+width);
        // Counts the boundaries after the start that lie below the rounded right edge. Example:
        // boundaries [0,3,6,9], x=0, width=6 give idx 0 and span 2. The check on i >= n caps the
        // span at n-idx, the number of gaps from the start to the last boundary.
        for (int i = idx+1; i <= n; i++)
        {
          if (x2 <= mArray[i].floatValue()) break;
          if (i >= n) break;
          cSpan++;
        }
      }
      
      cInfo = new ColInfo(idx, cSpan);
    }
    else
    {
      cInfo = sColInfoNull;
      Logger.log(this, "ColumnPos.calcColInfo search failed.  idx = " + idx +
         ", x=" + x + ", width=" + width, 4);
    }
    
    // Add to cache for next time around.
    mColInfoCache.put(cacheKey, cInfo);
    return cInfo;
  }

  /**
   * Calculate column information (start column index, column count).
   * @param x      start of resulting column
   * @param width  width of resulting column
   * @return column information.
   */  
  public ColInfo calcColInfo(float x, float width, int spanCell, int dtype, int cpIndex)
  {
    return calcColInfo(x,  width);
  }

  
  /**
   * Gets number of parameters a get to go with this column information.
   */
  public int getParamCount()
  {
    // Fixed at 2 for this implementation.
    return 2;
  }
  
  // ------------------------------------------------------------------------
  // Column Information
  //
  /**
   * Class to hold a column info
   */
  public static class ColInfo
  {
    private int     mCol;
    private int     mColCount;
    public ColInfo(int col, int cSpan)
    {
      mCol          = col;
      mColCount     = cSpan;
    }
    
    public int  getCol() 
    {
      return mCol;
    }
    
    public int  getColCount()
    {
      return mColCount;
    }
    public ColInfo duplicate()
    {
      // ColInfo has no setters, so the same instance is returned and shared, including between
      // cache entries of duplicated holders.
      return this;
    }
  }
  
}
