package oracle.xdo.flowgenerator.chunks;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.flowgenerator.Font;

/**
 * A class representing a tabulation
 * 
 * 
 *         Type Description Font (Font or null)
 * 
 */
public class Tab extends Chunk 
{
  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/flowgenerator/chunks/Tab.java /main/5 2010/08/27 10:37:01 devuser1 Exp $";

  private Font mFont;

  /**
   * Default constructor
   */
  public Tab()
  {
    // Type 12; a tab built this way has a null font, written as a single 0 short.
    mType = 12;
  }

  /**
   * A constructor
   * 
   * @param font
   *          is associated with this tab
   */
  public Tab(Font font)
  {
    mFont = font;
    mType = 12;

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

  @Override
  public void readData(DataInput in, LeafDataFactory ldFac) throws IOException
  {
    short c = 0;

    // 0 marks a null font
    c = in.readShort();
    // Nonzero marker means Font data follows; the stream holds nothing else for a tab.
    if (c != 0)
    {
      mFont = new Font();
      mFont.readData(in, ldFac);
    }
    else
    {
      mFont = null;
    }
    return;
  }

  @Override
  public void writeData(DataOutput out, LeafDataFactory ldFac)
      throws IOException
  {
    // Short 0 marks a null font, 1 is followed by the font data; this is the whole record.
    if (mFont == null)
    {
      out.writeShort(0);
    }
    else
    {
      out.writeShort(1);
      mFont.writeData(out, ldFac);
    }
    return;
  }
}
