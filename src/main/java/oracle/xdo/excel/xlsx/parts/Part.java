package oracle.xdo.excel.xlsx.parts;

import java.io.IOException;

import oracle.xdo.generator.util.ZIPWriter;

/**
 * A part of the .xlsx package: its name, content type and how it is written.
 */
public abstract class Part
{
  protected String mPartName;
  protected String mContentType;

  public String getPartName() { return mPartName; }
  public String getContentType() { return mContentType; }

  /** The zip entry name (the part name without its leading '/'). */
  public String getEntryName() { return mPartName.substring(1); }

  public abstract void outputTo(ZIPWriter out) throws IOException;

  protected void begin(ZIPWriter out) throws IOException
  {
    out.putNextEntry(new java.util.zip.ZipEntry(getEntryName()));
    out.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
  }

  /** Text escaped for element content and attribute values. */
  public static String esc(String s)
  {
    StringBuffer sb = new StringBuffer(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        default:
          if (c < 0x20 && c != '\t' && c != '\n' && c != '\r') sb.append("_x00").append(c < 0x10 ? "0" : "")
              .append(Integer.toHexString(c).toUpperCase()).append('_');
          else sb.append(c);
      }
    }
    return sb.toString();
  }
}
