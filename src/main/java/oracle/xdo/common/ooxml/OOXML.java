/*
 * checkFileType needs only a path: it reads the leading bytes and, for a zip, opens the file to
 * look for [Content_Types].xml. An instance keeps one ZipFile open from construction until
 * close(), and getPart and getRelationships read from it. getRelationships finds a part's .rels
 * part and reads it with StAX.
 */
package oracle.xdo.common.ooxml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * An Open Packaging (zip) package such as .xlsx or .docx: its parts and their relationships.
 */
public class OOXML
{
  public static final int TYPE_UNKNOWN = -1;
  public static final int TYPE_OLE = 0;
  public static final int TYPE_OOXML = 1;

  private ZipFile mZip;

  public OOXML(File file) throws IOException
  {
    mZip = new ZipFile(file);
  }

  /**
   * 1 for a zip package with [Content_Types].xml, 0 for an OLE2 compound file, -1 otherwise.
   */
  public static int checkFileType(String path)
  {
    byte[] magic = new byte[8];
    int n = 0;
    try {
      InputStream in = new FileInputStream(path);
      try {
        n = in.read(magic);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      return TYPE_UNKNOWN;
    }
    // The zip local-header signature "PK\3\4". A zip without [Content_Types].xml still gives
    // TYPE_UNKNOWN.
    if (n >= 4 && magic[0] == 'P' && magic[1] == 'K' && magic[2] == 3 && magic[3] == 4) {
      try {
        ZipFile z = new ZipFile(path);
        try {
          return z.getEntry("[Content_Types].xml") != null ? TYPE_OOXML : TYPE_UNKNOWN;
        } finally {
          z.close();
        }
      } catch (IOException e) {
        return TYPE_UNKNOWN;
      }
    }
    // All eight bytes must have been read; then the first four are tested.
    if (n == 8 && (magic[0] & 0xFF) == 0xD0 && (magic[1] & 0xFF) == 0xCF && magic[2] == 0x11
        && (magic[3] & 0xFF) == 0xE0)
      return TYPE_OLE;
    return TYPE_UNKNOWN;
  }

  /** The part of that name (no leading '/'), or null. */
  public Part getPart(String name)
  {
    if (name.startsWith("/")) name = name.substring(1);
    ZipEntry e = mZip.getEntry(name);
    return e == null ? null : new Part(mZip, e);
  }

  /**
   * The relationships of a part (its _rels/NAME.rels), from id to target part name resolved
   * against the part's folder.
   */
  public HashMap getRelationships(String partName) throws IOException
  {
    HashMap map = new HashMap();
    int slash = partName.lastIndexOf('/');
    String dir = slash < 0 ? "" : partName.substring(0, slash + 1);
    // For "xl/workbook.xml" this looks up "xl/_rels/workbook.xml.rels"; an empty name gives the
    // package's "_rels/.rels".
    Part rels = getPart(dir + "_rels/" + partName.substring(slash + 1) + ".rels");
    // A part with no relationships gets an empty map.
    if (rels == null) return map;
    try {
      XMLStreamReader r = rels.getXMLStreamReader();
      while (r.hasNext()) {
        if (r.next() == XMLStreamConstants.START_ELEMENT
            && r.getLocalName().equals("Relationship")) {
          Properties p = StAXUtil.getAttributes(r);
          String target = p.getProperty("Target", "");
          // Targets with TargetMode External are kept as written.
          if (!"External".equals(p.getProperty("TargetMode")))
            target = resolve(dir, target);
          // If an Id repeats, the last target wins.
          map.put(p.getProperty("Id"), target);
        }
      }
    } catch (javax.xml.stream.XMLStreamException e) {
      throw new IOException(e.getMessage());
    } finally {
      rels.close();
    }
    return map;
  }

  private static String resolve(String dir, String target)
  {
    // A leading '/' marks a target given from the package root.
    if (target.startsWith("/")) return target.substring(1);
    String path = dir + target;
    // remove "x/../"
    int i;
    // Each "/../" removes itself and the folder before it, so "xl/worksheets/../media/a.png"
    // becomes "xl/media/a.png". A leading "../" with no folder before it is left alone.
    while ((i = path.indexOf("/../")) > 0) {
      int prev = path.lastIndexOf('/', i - 1);
      path = path.substring(0, prev + 1) + path.substring(i + 4);
    }
    return path;
  }

  public void close() throws IOException
  {
    mZip.close();
  }
}
