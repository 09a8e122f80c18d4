package oracle.xdo.excel.xlsx.parts;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.xdo.generator.util.ZIPWriter;

/**
 * Shared strings held in memory; each distinct string is stored once.
 */
public class SharedStringsXmlImpl extends SharedStringsXml
{
  private ArrayList mItems = new ArrayList();
  private HashMap mIndex = new HashMap();
  private int mCount = 0;

  public int add(String s, boolean richText)
  {
    mCount++;
    String item = item(s, richText);
    Integer i = (Integer)mIndex.get(item);
    if (i == null) {
      i = new Integer(mItems.size());
      mItems.add(item);
      mIndex.put(item, i);
    }
    return i.intValue();
  }

  public void outputTo(ZIPWriter out) throws IOException
  {
    begin(out);
    out.print("<sst xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" count=\""
              + mCount + "\" uniqueCount=\"" + mItems.size() + "\">");
    for (int i = 0; i < mItems.size(); i++) out.print((String)mItems.get(i));
    out.print("</sst>");
    out.closeEntry();
  }
}
