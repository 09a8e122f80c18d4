package oracle.xdo.excel.xlsx.parts;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import oracle.xdo.common.MetaInfo;
import oracle.xdo.excel.xlsx.XLSXWriterProps;
import oracle.xdo.generator.util.ZIPWriter;

/**
 * docProps/core.xml: creator and creation time.
 */
public class CoreXml extends Part
{
  private XLSXWriterProps mProps;

  public CoreXml(XLSXWriterProps props)
  {
    mProps = props;
    mPartName = "/docProps/core.xml";
    mContentType = "application/vnd.openxmlformats-package.core-properties+xml";
  }

  public void outputTo(ZIPWriter out) throws IOException
  {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    String now = f.format(new Date());
    begin(out);
    out.print("<cp:coreProperties xmlns:cp=\"http://schemas.openxmlformats.org/package/2006/metadata/core-properties\""
              + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:dcterms=\"http://purl.org/dc/terms/\""
              + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
    out.print("<dc:creator>" + esc(mProps.mHideVersionNumber ? MetaInfo.PRODUCT : MetaInfo.getVersion()) + "</dc:creator>");
    out.print("<dcterms:created xsi:type=\"dcterms:W3CDTF\">" + now + "</dcterms:created>");
    out.print("<dcterms:modified xsi:type=\"dcterms:W3CDTF\">" + now + "</dcterms:modified>");
    out.print("</cp:coreProperties>");
    out.closeEntry();
  }
}
