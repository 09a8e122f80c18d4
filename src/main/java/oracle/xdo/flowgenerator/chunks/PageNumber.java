package oracle.xdo.flowgenerator.chunks;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.flowgenerator.Font;

/**
 * A class representing a page number
 * 
 * 
 *         Type Description Font (Font or null) Page Number (int)
 * 
 */
public class PageNumber extends Chunk 
{
  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/flowgenerator/chunks/PageNumber.java /main/7 2010/08/27 10:37:01 devuser1 Exp $";

  private Font mFont;
  private int mPageNumber;

  /**
   * A constructor
   * 
   * @param font
   *          a font
   * @param pagenum
   *          a current page number
   */
  public PageNumber(Font font, int pagenum)
  {
    mType = 1;
    mFont = font;
    mPageNumber = pagenum;
    return;
  }

  /**
   * Default constructor
   */
  public PageNumber()
  {
    mType = 1;
    // With no arguments the page number starts at 1 and the font is null, which writes as a lone 0
    // short.
    mPageNumber = 1;
    mFont = null;
    return;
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
   * method which get page number
   * 
   * @return page number
   */
  public int getPageNumber()
  {
    return mPageNumber;
  }

  @Override
  public void readData(DataInput in, LeafDataFactory ldFac) throws IOException
  {
    short c = 0;

    // 0 marks a null font
    c = in.readShort();
    // Any nonzero short means a Font follows; writeData only ever writes 0 or 1.
    if (c != 0)
    {
      mFont = new Font();
      mFont.readData(in, ldFac);
    }
    else
    {
      mFont = null;
    }

    // The page number always comes after the font marker and any font data.
    mPageNumber = in.readInt();
    return;
  }

  @Override
  public void writeData(DataOutput out, LeafDataFactory ldFac)
      throws IOException
  {
    // A short 0 stands for a null font so the reader knows not to read Font data; 1 is followed by
    // the font.
    if (mFont == null)
    {
      out.writeShort(0);
    }
    else
    {
      out.writeShort(1);
      mFont.writeData(out, ldFac);
    }

    out.writeInt(mPageNumber);
    return;
  }
}
