/*
 * Holds the workbook's Name objects and writes each one as a fresh NAME record built with the
 * shared RefBlock, so parsed and added names are re-encoded the same way.
 */
package oracle.xdo.excel.biff;

import java.io.IOException;
import java.util.Vector;

import oracle.xdo.excel.api.Name;

public class NameBlock extends BIFFBlock
{
    public static final String RCS_ID = 
      "$Header: /vob/tmp/xdo/src/oracle/xdo/excel/biff/NameBlock.java,v 1.4 2007/08/08 21:45:58 devuser Exp $";

  /**
   * Names are kept in parse order, with added names appended at the end.
   */
  private Vector             mNames    = new Vector();
  private RefBlock           mRefBlock;

  public NameBlock(RefBlock ref)
  {
    mRefBlock = ref;
  }

  public void addName(Name name)
  {
    mNames.addElement(name);
  }

  public int getNameCount()
  {
    return mNames.size();
  }

  public Name getName(int index)
  {
    Name name = (Name)mNames.elementAt(index);
    return name;
  }

  public void prepareToWrite()
  {
    int count = mNames.size();
    for (int i = 0; i < count; i++)
    {
      Name name = (Name)mNames.elementAt(i);
      // The result is discarded; the lookup is made for every name's sheet before any NAME record
      // is written.
      mRefBlock.getXTINo(name.getRange().getSheetNo());
    }

  }

  public void writeTo(BIFFWriter out) throws IOException
  {
    int count = mNames.size();
    for (int i = 0; i < count; i++)
    {
      Name name = (Name)mNames.elementAt(i);
      NAME n = new NAME(name, mRefBlock);
      n.writeTo(out);
    }
  }
}
