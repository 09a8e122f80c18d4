package oracle.xdo.common.font.subset;

import java.io.IOException;
import java.util.TreeMap;

import oracle.xdo.common.font.TrueTypeFont;

/**
 * The whole of a TrueType font, for embedding it as it is: subset() gives all its tables.
 */
public class TTFTrueTypeSubset extends TTFSubset
{
  public TTFTrueTypeSubset(TrueTypeFont ttf)
  {
    super(ttf);
  }

  /**
   * All glyphs keep their original indexes.
   */
  public boolean isSubset() { return false; }

  public byte[] subset() throws IOException
  {
    TreeMap tables = new TreeMap();
    String[] names = getTTF().getTableNames();
    for (int i = 0; i < names.length; i++)
      tables.put(names[i], getTTF().getTable(names[i]).clone());
    return buildFont(tables);
  }
}
