/*
 * Reads the reply to a fax submission. The superclass parses the stream, then the first FAX
 * element is cached and supplies the unique_id attribute and the STATUS_CODE and STATUS_MSG text.
 * A reply without a FAX element makes every getter throw NullPointerException.
 */
package oracle.apps.xdo.delivery.rightfax;

import java.io.IOException;
import java.io.InputStream;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xml.parser.v2.XMLParseException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class RightFaxSubmitResponse extends RightFaxResponse
{
  public static final String RCS_ID =
    "$Header:$";
  public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID, 
                                   "oracle.apps.xdo.delivery.rightfax");

  private Element mFaxElem;
  
  public RightFaxSubmitResponse(InputStream pIn)
    throws XMLParseException, SAXException, IOException
  {
    super(pIn);
    mFaxElem = (Element)mDoc.getElementsByTagName("FAX").item(0);
  }

  public String getUniqueId()
  {
    // DOM getAttribute returns an empty string, not null, when the attribute is absent.
    return mFaxElem.getAttribute("unique_id");
  }
  
  public int getStatusCode()
  {
    return Integer.parseInt(getElementContent(mFaxElem,
                                              "STATUS_CODE"));
  }
  
  public String getStatusMessage()
  {
    return getElementContent(mFaxElem, "STATUS_MSG");
  }
  
}
