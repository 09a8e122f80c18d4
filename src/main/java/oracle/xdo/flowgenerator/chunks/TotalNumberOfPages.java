package oracle.xdo.flowgenerator.chunks;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.flowgenerator.Font;

/**
 * 
 * Type Description Font (Font or null) Total Page Number (int)
 * 
 */
public class TotalNumberOfPages extends Chunk 
{
  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/flowgenerator/chunks/TotalNumberOfPages.java /main/7 2010/08/27 10:37:01 devuser1 Exp $";

  /**
   * unknown Total Page Number
   */
  public static final int UNKNOWN_TOTAL_PAGE_NUMBER = -1;

  private Font mFont;
  /**
   * Defaults to 1; the default constructor sets 1 again.
   */
  private int mTotalPageNumber = 1;

  /**
   * A constructor
   * 
   * @param font
   *          a font
   * @param totalPageNumber
   *          a total page number
   */
  public TotalNumberOfPages(Font font, int totalPageNumber)
  {
    // Type 9; totalPageNumber is stored unchecked and may be UNKNOWN_TOTAL_PAGE_NUMBER.
    mType = 9;
    mFont = font;
    mTotalPageNumber = totalPageNumber;

    return;
  }

  /**
   * Default constructor
   */
  public TotalNumberOfPages()
  {
    mTotalPageNumber = 1;
    mType = 9;
  }

  /**
   * method which get font
   * 
   * @return font
   */
  public Font getFont()
  {
    return mFont;
  }

  /**
   * method which get total page number
   * 
   * @return total page number
   */
  public int getTotalPageNumber()
  {
    return mTotalPageNumber;
  }

  @Override
  public void readData(DataInput in, LeafDataFactory ldFac) throws IOException
  {
    short c = 0;

    // 0 marks a null font
    c = in.readShort();
    // Nonzero marker means Font data follows; the total page count is read after it.
    if (c != 0)
    {
      mFont = new Font();
      mFont.readData(in, ldFac);
    }
    else
    {
      mFont = null;
    }

    mTotalPageNumber = in.readInt();

    return;
  }

  @Override
  public void writeData(DataOutput out, LeafDataFactory ldFac)
      throws IOException
  {
    // Short 0 for a null font, 1 followed by font data, then the total page int; readData expects
    // this order.
    if (mFont == null)
    {
      out.writeShort(0);
    }
    else
    {
      out.writeShort(1);
      mFont.writeData(out, ldFac);
    }

    out.writeInt(mTotalPageNumber);

    return;
  }
}
