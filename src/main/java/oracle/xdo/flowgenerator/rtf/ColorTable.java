package oracle.xdo.flowgenerator.rtf;

import java.util.Vector;

/**
 * The colors of an RTF document (RGB ints): entry 0 is the automatic color, the others are
 * numbered in order of first use (\cfN, \cbN).
 */
public class ColorTable
{
  private Vector mColors = new Vector();

  public ColorTable()
  {
    // Entry 0 for the automatic color. getColorNo returns 0 for -1 before any lookup, so this
    // entry is never matched.
    mColors.addElement(new Integer(-1));
  }

  public int getColorNo(int color)
  {
    if (color == -1)
      return 0;
    // Only the low 24 RGB bits count, so 0xFF112233 and 0x00112233 share one number.
    Integer c = new Integer(color & 0xFFFFFF);
    int i = mColors.indexOf(c);
    if (i < 0)
    {
      mColors.addElement(c);
      i = mColors.size() - 1;
    }
    return i;
  }

  public Vector getAllColors()
  {
    return mColors;
  }
}
