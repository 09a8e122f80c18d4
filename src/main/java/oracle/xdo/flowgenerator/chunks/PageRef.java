package oracle.xdo.flowgenerator.chunks;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.common.io.tree.LeafNode;
import oracle.xdo.flowgenerator.Font;

/**
 * A class which relates to a page
 * 
 * Type Description Start Link ID (String) Finish
 * 
 */
public class PageRef extends Chunk 
{
  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/flowgenerator/chunks/PageRef.java /main/5 2010/08/27 10:37:01 devuser1 Exp $";

  private String mLinkID;
  private Font mFont; // the font to be used when the
  // reference is rendered

  /**
   * Default constructor
   */
  public PageRef()
  {
    // Type 6; the default constructor leaves the link ID and font null.
    mType = 6;
  }

  /**
   * A constructor
   * 
   * @param linkID
   *          a link ID
   * @param font
   *          a font
   */
  public PageRef(String linkID, Font font)
  {
    mType = 6;
    mLinkID = linkID;
    mFont = font;
    return;
  }

  /**
   * method which get link ID
   * 
   * @return a link ID
   */
  public String getLinkID()
  {
    return mLinkID;
  }

  /**
   * method which get font
   * 
   * @return a font
   */
  public Font getFont()
  {
    return mFont;
  }

  @Override
  public void readData(DataInput in, LeafDataFactory ldFac) throws IOException
  {
    short c = 0;
    // Unlike the other chunks the link ID comes before the font marker; reader and writer must
    // agree on this order.
    mLinkID = LeafNode.readString(in, ldFac);

    // 0 marks a null font
    c = in.readShort();
    // Nonzero marker means Font data follows; zero leaves the font null.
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
    LeafNode.writeString(mLinkID, out, ldFac);

    // Font is optional: short 0 for null, else short 1 followed by the font data.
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
