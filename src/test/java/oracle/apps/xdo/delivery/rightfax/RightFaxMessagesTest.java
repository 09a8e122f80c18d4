/*
 * Checks the RightFax message classes without a server. A submit request must serialize as
 * namespaced XML carrying the sender, the fax number and the document in Base64, and must fail
 * without a sender. Submit and status responses must be parsed into their fields.
 */
package oracle.apps.xdo.delivery.rightfax;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Hashtable;
import javax.xml.parsers.DocumentBuilderFactory;
import oracle.xdo.delivery.DeliveryException;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class RightFaxMessagesTest {
  @Test
  void submitRequestCarriesSenderDestinationAndDocument() throws Exception {
    Hashtable props = new Hashtable();
    // Properties are keyed by name plus a ":String" type suffix.
    props.put("RIGHTFAX_SENDER_RFUSER:String", "scott");
    props.put("RIGHTFAX_FAX_TO_NUMBER:String", "5551234");
    props.put("RIGHTFAX_DOCTYPE:String", "PDF");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new RightFaxSubmitRequest(new ByteArrayInputStream("%PDF-1.4 x".getBytes()), props).writeRequest(out);
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    // Namespace awareness is needed for getNamespaceURI and the *NS lookups below.
    f.setNamespaceAware(true);
    Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));
    assertEquals(RightFaxSubmitRequest.RF_SUB_NS, d.getDocumentElement().getNamespaceURI());
    assertEquals("scott", d.getElementsByTagNameNS("*", "RF_USER").item(0).getTextContent());
    assertEquals("5551234", d.getElementsByTagNameNS("*", "TO_FAXNUM").item(0).getTextContent());
    String data = d.getElementsByTagNameNS("*", "DATA").item(0).getTextContent();
    // The MIME decoder accepts the line breaks that a wrapped Base64 body may contain.
    assertEquals("%PDF-1.4 x", new String(Base64.getMimeDecoder().decode(data)));

    props.remove("RIGHTFAX_SENDER_RFUSER:String");
    // Without RIGHTFAX_SENDER_RFUSER, writeRequest must throw DeliveryException.
    assertThrows(DeliveryException.class, () -> new RightFaxSubmitRequest(props).writeRequest(new ByteArrayOutputStream()));
  }

  @Test
  void responsesAreRead() throws Exception {
    RightFaxSubmitResponse s = new RightFaxSubmitResponse(new ByteArrayInputStream(
        "<XML_FAX_SUBMIT><FAX unique_id='F7'><STATUS_CODE>0</STATUS_CODE><STATUS_MSG>queued</STATUS_MSG></FAX></XML_FAX_SUBMIT>".getBytes()));
    assertEquals("F7", s.getUniqueId());
    assertEquals(0, s.getStatusCode());
    assertEquals("queued", s.getStatusMessage());
    RightFaxQueryResponse q = new RightFaxQueryResponse(new ByteArrayInputStream(
        ("<XML_FAX_STATUS><FAXSTATUS><STATUS_CODE>2</STATUS_CODE><TO_FAXNUM>5551234</TO_FAXNUM>"
        + "<SEND_DATETIME>2024-03-05T10:20:30</SEND_DATETIME></FAXSTATUS></XML_FAX_STATUS>").getBytes()));
    assertEquals(2, q.getStatusCode());
    assertEquals("5551234", q.getToFaxNum());
    // GregorianCalendar counts months from 0, so 2 is March. It uses the default time zone, so the
    // zoneless SEND_DATETIME is expected in local time, compared to the second.
    assertEquals(new java.util.GregorianCalendar(2024, 2, 5, 10, 20, 30).getTimeInMillis() / 1000,
        q.getSendDateTime().getTime() / 1000);
  }
}
