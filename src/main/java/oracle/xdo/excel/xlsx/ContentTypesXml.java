package oracle.xdo.excel.xlsx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.xdo.excel.xlsx.parts.Part;
import oracle.xdo.generator.util.ZIPWriter;

/**
 * [Content_Types].xml: the content type of each part, by name or by extension.
 */
public class ContentTypesXml
{
  private ArrayList mParts = new ArrayList();
  private LinkedHashMap mExtensions = new LinkedHashMap();

  public ContentTypesXml()
  {
    mExtensions.put("rels", "application/vnd.openxmlformats-package.relationships+xml");
    mExtensions.put("xml", "application/xml");
  }

  public void addPart(Part part)
  {
    mParts.add(part);
  }

  public void addExtension(String ext, String type)
  {
    mExtensions.put(ext, type);
  }

  public int getNumberOfParts()
  {
    return mParts.size();
  }

  public void outputTo(ZIPWriter out) throws IOException
  {
    out.putNextEntry(new java.util.zip.ZipEntry("[Content_Types].xml"));
    out.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
    out.print("<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">");
    for (Iterator it = mExtensions.entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry)it.next();
      out.print("<Default Extension=\"" + e.getKey() + "\" ContentType=\"" + e.getValue() + "\"/>");
    }
    for (int i = 0; i < mParts.size(); i++) {
      Part p = (Part)mParts.get(i);
      out.print("<Override PartName=\"" + p.getPartName() + "\" ContentType=\"" + p.getContentType() + "\"/>");
    }
    out.print("</Types>");
    out.closeEntry();
  }
}
