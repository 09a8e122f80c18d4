/*
 * Reads a fax status reply. The superclass constructor parses the stream, then the first FAXSTATUS
 * element is found once and cached for every getter. Each getter takes the text of the first
 * descendant element with a fixed name under that element. Numeric fields go through
 * Integer.parseInt and timestamp fields through parseRFDateTime. The reply must hold a FAXSTATUS
 * element, and each field that is read must be present with non-empty text; otherwise the getter
 * throws NullPointerException.
 */
package oracle.apps.xdo.delivery.rightfax;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xml.parser.v2.XMLParseException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class RightFaxQueryResponse extends RightFaxResponse
{
  public static final String RCS_ID =
    "$Header:$";
  public static final boolean RCS_ID_RECORDED =
    VersionInfo.recordClassVersion(RCS_ID, 
                                   "oracle.apps.xdo.delivery.rightfax");

  /**
   * First FAXSTATUS element of the parsed reply, or null when the reply has none.
   */
  private Element mStatusElem;
  
  public RightFaxQueryResponse(InputStream pIn)
    throws XMLParseException, SAXException, IOException
  {
    super(pIn);

    // item(0) gives the first match in document order, so any later FAXSTATUS elements are
    // ignored.
    mStatusElem = (Element)mDoc.getElementsByTagName("FAXSTATUS").item(0);
  }

  public int getStatusCode()
  {
    // Integer.parseInt throws NumberFormatException when the text is not a plain decimal int, for
    // example when it has surrounding spaces.
    return Integer.parseInt(getElementContent(mStatusElem,
                                              "STATUS_CODE"));
  }
  
  public String getStatusMessage()
  {
    return getElementContent(mStatusElem, "STATUS_MSG");
  }
  
  public int getErrorCode()
  {
    return Integer.parseInt(getElementContent(mStatusElem,
                                              "ERROR_CODE"));
  }
  
  public int getDisposition()
  {
    return Integer.parseInt(getElementContent(mStatusElem,
                                              "DISPOSITION"));
  }
  
  public int getTermStat()
  {
    return Integer.parseInt(getElementContent(mStatusElem,
                                              "TERMSTAT"));
  }
  
  public String getOwnerId()
  {
    return getElementContent(mStatusElem, "OWNER_ID");
  }
  
  public String getToFaxNum()
  {
    return getElementContent(mStatusElem, "TO_FAXNUM");
  }

  public String getToContactNum()
  {
    return getElementContent(mStatusElem, "TO_CONTACTNUM");
  }
  
  public String getToName()
  {
    return getElementContent(mStatusElem, "TO_NAME");
  }
  
  public String getToCompany()
  {
    return getElementContent(mStatusElem, "TO_COMPANY");
  }
  
  public String getToCityState()
  {
    return getElementContent(mStatusElem, "TO_CITYSTATE");
  }
  
  public String getFromName()
  {
    return getElementContent(mStatusElem, "FROM_NAME");
  }
  
  public String getFromPhoneNum()
  {
    return getElementContent(mStatusElem, "FROM_PHONENUM");
  }
  
  public String getBillInfo1()
  {
    return getElementContent(mStatusElem, "BILLINFO1");
  }
  
  public String getBillInfo2()
  {
    return getElementContent(mStatusElem, "BILLINFO2");
  }
  
  public java.util.Date getCreateDateTime()
  {
    // Returns null when the text is not exactly 19 characters long; see parseRFDateTime.
    return parseRFDateTime(getElementContent(mStatusElem,
                                             "CREATE_DATETIME"));
  }
  
  public int getSendTime()
  {
    // Uses the same parsing rule as the other numeric fields, and the value is returned as sent
    // with no unit conversion.
    return Integer.parseInt(getElementContent(mStatusElem, "SENDTIME"));
  }
  
  public String getRemoteId()
  {
    return getElementContent(mStatusElem, "REMOTEID");
  }
  
  public java.util.Date getSendDateTime()
  {
    return parseRFDateTime(getElementContent(mStatusElem,
                                             "SEND_DATETIME"));
  }

  public int getSendChannel()
  {
    return Integer.parseInt(getElementContent(mStatusElem,
                                              "SEND_CHANNEL"));
  }
  
  public int getCustom1()
  {
    return Integer.parseInt(getElementContent(mStatusElem, "CUSTOM1"));
  }
  
}
