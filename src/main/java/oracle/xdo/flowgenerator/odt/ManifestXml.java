/*
 * Collects the media type and path of each file put into the ODF package, then writes them all as
 * the manifest entry. Files must be added before outputTo, because it writes only what has been
 * added so far.
 */
package oracle.xdo.flowgenerator.odt;

import java.io.IOException;
import java.util.Vector;
import java.util.zip.ZipEntry;

import oracle.xdo.generator.util.XMLEscape;
import oracle.xdo.generator.util.ZIPWriter;

/**
 * META-INF/manifest.xml: the media type of each file of the package.
 */
public class ManifestXml implements FileEntry
{
  /**
   * Each element is a two-string array {media type, path}, kept in the order added; duplicates are
   * not merged.
   */
  private Vector mEntries = new Vector();

  public void addFileEntry(String mediaType, String fullPath)
  {
    mEntries.addElement(new String[] {mediaType, fullPath});
  }

  public void addFileEntry(FileEntry entry)
  {
    addFileEntry(entry.getMediaType(), entry.getFullPath());
  }

  public String getMediaType()
  {
    return "text/xml";
  }

  public String getFullPath()
  {
    return "META-INF/manifest.xml";
  }

  public void outputTo(ZIPWriter out) throws IOException
  {
    out.putNextEntry(new ZipEntry(getFullPath()));
    out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    // The root entry "/" holds the package's own media type and is written before any added file.
    out.print("<manifest:manifest xmlns:manifest=\"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0\">"
              + "<manifest:file-entry manifest:media-type=\"application/vnd.oasis.opendocument.text\" manifest:full-path=\"/\"/>");
    for (int i = 0; i < mEntries.size(); i++)
    {
      String[] e = (String[])mEntries.elementAt(i);
      // Both values are XML-escaped, so quotes or ampersands in a path cannot end the attribute.
      out.print("<manifest:file-entry manifest:media-type=\"" + XMLEscape.escape(e[0])
                + "\" manifest:full-path=\"" + XMLEscape.escape(e[1]) + "\"/>");
    }
    out.print("</manifest:manifest>");
    out.closeEntry();
  }
}
