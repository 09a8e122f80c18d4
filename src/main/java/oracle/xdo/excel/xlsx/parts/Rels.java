package oracle.xdo.excel.xlsx.parts;

import java.io.IOException;
import java.util.ArrayList;

import oracle.xdo.generator.util.ZIPWriter;

/**
 * A relationships part (_rels/*.rels).
 */
public class Rels
{
  private String mEntryName;
  private ArrayList mRels = new ArrayList();

  public Rels(String entryName)
  {
    mEntryName = entryName;
  }

  /** Adds a relationship and returns its id (rId1, rId2...). */
  public String add(String type, String target)
  {
    return add(type, target, false);
  }

  public String add(String type, String target, boolean external)
  {
    String id = "rId" + (mRels.size() + 1);
    mRels.add(new String[] { id, type, target, external ? "External" : null });
    return id;
  }

  public int size() { return mRels.size(); }

  public void outputTo(ZIPWriter out) throws IOException
  {
    out.putNextEntry(new java.util.zip.ZipEntry(mEntryName));
    out.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
    out.print("<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">");
    for (int i = 0; i < mRels.size(); i++) {
      String[] r = (String[])mRels.get(i);
      out.print("<Relationship Id=\"" + r[0] + "\" Type=\"" + r[1] + "\" Target=\"" + Part.esc(r[2]) + "\""
                + (r[3] != null ? " TargetMode=\"External\"" : "") + "/>");
    }
    out.print("</Relationships>");
    out.closeEntry();
  }
}
