package oracle.xdo.flowgenerator.docx.parts;

import java.io.IOException;
import java.util.Vector;
import java.util.zip.ZipEntry;

import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.generator.util.ZIPWriter;

/**
 * A part of the package: its ZIP entry, its part name and content type, the XML written into
 * it, and its relationships (written to the _rels entry beside it).
 */
public class Part
{
  protected String mEntryName;
  protected String mPartName;
  protected String mContentType;
  private TmpOutputStream mOut;
  private Vector mRels = new Vector();

  public Part()
  {
  }

  /** A part named by its path inside the package (without the leading slash). */
  public Part(String path, String contentType)
  {
    mEntryName = path;
    mPartName = "/" + path;
    mContentType = contentType;
  }

  public String getPartName()
  {
    return mPartName;
  }

  public String getContentType()
  {
    return mContentType;
  }

  public TmpOutputStream getOutput()
  {
    if (mOut == null)
    {
      mOut = new TmpOutputStream();
      mOut.setEncoding("UTF-8");
    }
    return mOut;
  }

  /** Adds a relationship from this part and returns its id. */
  public String addRel(String type, String target, String targetMode)
  {
    String id = "rId" + (mRels.size() + 1);
    mRels.addElement(new String[] {id, type, target, targetMode});
    return id;
  }

  private static String attr(String s)
  {
    return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
  }

  public void outputTo(ZIPWriter out) throws IOException
  {
    out.putNextEntry(new ZipEntry(mEntryName));
    if (mOut != null)
      mOut.outputTo(out);
    out.closeEntry();
    if (mRels.size() == 0)
      return;
    int slash = mEntryName.lastIndexOf('/');
    out.putNextEntry(new ZipEntry(mEntryName.substring(0, slash + 1) + "_rels/"
                                  + mEntryName.substring(slash + 1) + ".rels"));
    out.print("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\r\n"
              + "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">");
    for (int i = 0; i < mRels.size(); i++)
    {
      String[] r = (String[])mRels.elementAt(i);
      out.print("<Relationship Id=\"" + r[0] + "\" Type=\"" + r[1] + "\" Target=\"" + attr(r[2])
                + "\"" + (r[3] != null ? " TargetMode=\"" + r[3] + "\"" : "") + "/>");
    }
    out.print("</Relationships>");
    out.closeEntry();
  }
}
