/*
 * Base for parsed fax server replies. The constructor parses the whole stream into a DOM document
 * that subclasses read through mDoc, and keeps the stream so dumpMessage can reread it. The static
 * helpers read child element text and 19-character timestamps.
 */
package oracle.apps.xdo.delivery.rightfax;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLParseException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public abstract class RightFaxResponse
{
  public static final String RCS_ID =
    "$Header:$";
  public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID, 
                                   "oracle.apps.xdo.delivery.rightfax");

  protected XMLDocument mDoc;
  private InputStream mIn;
  
  public RightFaxResponse(InputStream pIn)
    throws XMLParseException, SAXException, IOException
  {
    mIn = pIn;
    DOMParser parser = new DOMParser();

    parser.parse(mIn);
    mDoc = parser.getDocument();
  }

  public String dumpMessage()
  {
    StringBuffer ret = new StringBuffer();

    try
    {
      // The parse has already consumed the stream, so the stream must support reset to its start,
      // as a ByteArrayInputStream does; otherwise reset throws and the dump is empty.
      mIn.reset();
      byte buf[] = new byte[256];
      int len;
      while((len = mIn.read(buf)) != -1)
        ret.append(new String(buf, 0, len, "utf-8"));
    }
    catch(Exception e)
    {
      // Failures are printed and swallowed, and the text read so far is returned.
      e.printStackTrace();
    }
    
    return ret.toString();
  }
  
  protected static String getElementContent(Element pElem,
                                            String pSubElNm)
  {
    Element subel = (Element)
      pElem.getElementsByTagName(pSubElNm).item(0);

    return subel.getFirstChild().getNodeValue();
  }

  /*
   * Parses a date of the form yyyy-MM-dd?HH:mm:ss (19 characters)
   */
  protected static Date parseRFDateTime(String pDateTime)
  {
    Calendar cal;
    
    // Only the length is checked, not the separators at positions 4, 7, 10, 13 and 16.
    if(pDateTime == null || pDateTime.length() != 19)
      return null;

    cal = Calendar.getInstance();
    // Calendar months are zero-based, so a month field of 01 becomes 0.
    cal.set(Integer.parseInt(pDateTime.substring(0, 4)),
            Integer.parseInt(pDateTime.substring(5, 7)) - 1,
            Integer.parseInt(pDateTime.substring(8, 10)),
            Integer.parseInt(pDateTime.substring(11, 13)),
            Integer.parseInt(pDateTime.substring(14, 16)),
            Integer.parseInt(pDateTime.substring(17)));

    return cal.getTime();
  }
}
