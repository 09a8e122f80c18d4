package oracle.xdo.excel.xlsx.parts;

import java.io.IOException;

/**
 * xl/sharedStrings.xml: the string table the cells refer to by index.
 */
public abstract class SharedStringsXml extends Part
{
  public SharedStringsXml()
  {
    mPartName = "/xl/sharedStrings.xml";
    mContentType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sharedStrings+xml";
  }

  /** Adds a string (plain text, or a run list when richText) and returns its index. */
  public abstract int add(String s, boolean richText) throws IOException;

  protected static String item(String s, boolean richText)
  {
    return richText ? "<si>" + s + "</si>"
                    : "<si><t xml:space=\"preserve\">" + esc(s) + "</t></si>";
  }
}
