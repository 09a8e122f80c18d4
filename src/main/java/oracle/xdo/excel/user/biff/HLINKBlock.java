package oracle.xdo.excel.user.biff;

import java.io.IOException;
import java.util.Vector;

import oracle.xdo.excel.user.bimpl.BHyperlink;

/**
 * The hyperlinks of a sheet's cells, collected before writing and written as HLINK records.
 */
public class HLINKBlock extends BIFFBlock
{
  /**
   * Links in the order they were added; written one after another with nothing between them.
   */
  private Vector mLinks = new Vector();

  public void addHyperlink(BHyperlink link)
  {
    mLinks.addElement(link);
  }

  public void clear()
  {
    mLinks.removeAllElements();
  }

  public Object clone()
  {
    // A clone starts empty and holds none of this block's links.
    return new HLINKBlock();
  }

  public void writeTo(BIFFWriter out) throws IOException
  {
    // An empty block writes no bytes at all.
    for (int i = 0; i < mLinks.size(); i++)
      ((BHyperlink)mLinks.elementAt(i)).writeTo(out);
  }
}
