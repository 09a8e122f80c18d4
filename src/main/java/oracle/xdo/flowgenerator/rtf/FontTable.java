package oracle.xdo.flowgenerator.rtf;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The fonts of an RTF document: each family gets a number (\fN) in order of first use, and the
 * table ({\fonttbl ...}) is written at the start of the document.
 */
public class FontTable
{
  private Vector mFamilies = new Vector();
  private Hashtable mGeneric = new Hashtable();

  /**
   * Numbers start at 0 and follow the order printRTFFontTable writes. A family asked for twice
   * keeps its first number.
   */
  public int getFontNo(String family)
  {
    int i = mFamilies.indexOf(family);
    if (i < 0)
    {
      mFamilies.addElement(family);
      i = mFamilies.size() - 1;
    }
    return i;
  }

  /** The generic family (serif, sans-serif, monospace ...) of a family, for \froman etc. */
  public void setFontGenericFamily(String family, String generic)
  {
    // A null family or generic is ignored. A later call for the same family replaces the earlier
    // generic.
    if (family != null && generic != null)
      mGeneric.put(family, generic);
  }

  private String rtfFamily(String family)
  {
    String g = (String)mGeneric.get(family);
    if (g == null)
      return "\\fnil";
    if (g.equals("serif"))
      return "\\froman";
    if (g.equals("sans-serif"))
      return "\\fswiss";
    if (g.equals("monospace"))
      return "\\fmodern";
    if (g.equals("cursive"))
      return "\\fscript";
    if (g.equals("fantasy"))
      return "\\fdecor";
    return "\\fnil";
  }

  public void printRTFFontTable(OutputStream out) throws IOException
  {
    StringBuffer sb = new StringBuffer("{\\fonttbl\r\n");
    for (int i = 0; i < mFamilies.size(); i++)
    {
      String f = (String)mFamilies.elementAt(i);
      sb.append("{\\f").append(i).append(rtfFamily(f)).append("\\fcharset0 ")
        .append(Render.escapeFontName(f)).append(";}\r\n");
    }
    sb.append("}\r\n");
    // Any character still outside ISO-8859-1 at this point is written as '?' by getBytes.
    out.write(sb.toString().getBytes("ISO-8859-1"));
  }
}
