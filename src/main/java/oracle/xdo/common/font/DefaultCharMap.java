/*
 * Maps the curly single and double quotation marks to their straight ASCII forms and leaves every
 * other code point unchanged.
 */
package oracle.xdo.common.font;

import oracle.xdo.common.util.HashTable;

/**
  This class provides the character map that handles curly quotation marks,
  ignoring simple ones.
*/

public class DefaultCharMap extends CharMap
{
  public static final String RCS_ID = "$Header$";

  private static final int[][] mMapArray =
  {
    { 0x2018, 0x0027 },
    { 0x2019, 0x0027 },
    { 0x201c, 0x0022 },
    { 0x201d, 0x0022 }
  };

  private static HashTable mMap = new HashTable();

  /**
   * The table is static but filled by each constructor call, so every instance re-puts the same
   * four pairs.
   */
  public DefaultCharMap()
  {
    for (int i=0; i<mMapArray.length; i++)
    {
      int src = mMapArray[i][0];
      int dest = mMapArray[i][1];
      mMap.put(new Integer(src), new Integer(dest));
    }
  }

  public int map(int c)
  {
    // Codes up to 0xFF skip the table lookup, because none of them is mapped.
    if (c <= 0x00ff)
      return c;
    Integer dest = (Integer)mMap.get(new Integer(c));
    if (dest != null)
      return dest.intValue();
    return c;
  }

}
