package oracle.xdo.excel.xlsx.parts;

import java.io.IOException;
import java.util.ArrayList;

import oracle.xdo.generator.util.ZIPWriter;

/**
 * docProps/app.xml: the application properties and sheet titles.
 */
public class AppXml extends Part
{
  private ArrayList mSheets = new ArrayList();

  public AppXml()
  {
    mPartName = "/docProps/app.xml";
    mContentType = "application/vnd.openxmlformats-officedocument.extended-properties+xml";
  }

  public void addSheet(String name)
  {
    mSheets.add(name);
  }

  public void outputTo(ZIPWriter out) throws IOException
  {
    begin(out);
    out.print("<Properties xmlns=\"http://schemas.openxmlformats.org/officeDocument/2006/extended-properties\""
              + " xmlns:vt=\"http://schemas.openxmlformats.org/officeDocument/2006/docPropsVTypes\">");
    out.print("<HeadingPairs><vt:vector size=\"2\" baseType=\"variant\"><vt:variant><vt:lpstr>Worksheets</vt:lpstr>"
              + "</vt:variant><vt:variant><vt:i4>" + mSheets.size() + "</vt:i4></vt:variant></vt:vector></HeadingPairs>");
    out.print("<TitlesOfParts><vt:vector size=\"" + mSheets.size() + "\" baseType=\"lpstr\">");
    for (int i = 0; i < mSheets.size(); i++) out.print("<vt:lpstr>" + esc((String)mSheets.get(i)) + "</vt:lpstr>");
    out.print("</vt:vector></TitlesOfParts></Properties>");
    out.closeEntry();
  }
}
