package oracle.xdo.generator.pdf;

import java.util.TreeMap;
import java.util.Iterator;
import java.util.Map;

/** A number tree with a single /Nums array (the parent tree of a tagged document). */
public class PDFNumberTree extends PDFDict
{
  /**
   * A TreeMap keeps keys ascending, as /Nums requires. A repeated key replaces the earlier value.
   */
  private TreeMap mNums = new TreeMap();

  public PDFNumberTree(int objNo, int genNo)
  {
    super(objNo, genNo);
  }

  public void addToNums(int key, String value) { mNums.put(new Integer(key), value); }

  String getEntries()
  {
    StringBuffer sb = new StringBuffer("/Nums[");
    for(Iterator it = mNums.entrySet().iterator(); it.hasNext();)
    {
      Map.Entry e = (Map.Entry)it.next();
      // Values are written verbatim, so they must already be PDF syntax, e.g. "[5 0 R]".
      sb.append(e.getKey() + " " + e.getValue() + " ");
    }
    return sb.append("]").toString();
  }
}
