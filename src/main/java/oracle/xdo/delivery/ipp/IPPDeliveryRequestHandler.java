/*
 * Maps a delivery request's properties onto IPP operations sent through IPPClient, and maps the
 * IPP answer back onto the request's status and message. submitRequest keeps the printer URL and
 * the job id in fields, so updateRequestStatus only asks about a job after a successful submit on
 * the same handler. getSupportedOutputFormats also overwrites the URL. A transport failure sets
 * status 19 and throws DeliveryException, while an IPP error status sets 11 and returns normally.
 */
package oracle.xdo.delivery.ipp;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Vector;

import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.DeliveryRequestHandler;
import oracle.xdo.delivery.DeliveryTypeDefinitions;
import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.filter.AutoFilterEnabledHandler;

/**
 * Sends the document to an IPP printer (or fax) with a Print-Job operation, and reads the
 * job's state with Get-Job-Attributes. For ipp_fax the job name is the fax number, and it is
 * also sent as the "phone" job attribute.
 */
public class IPPDeliveryRequestHandler
  implements DeliveryRequestHandler, AutoFilterEnabledHandler, IPPPropertyDefinitions, IPPConstants
{
  private String mUrl;
  private int mJobId;

  public void submitRequest(DeliveryRequest request) throws DeliveryException
  {
    request.setStatus(15);
    // The URL must be set before newRequest, which builds the printer-uri attribute from it.
    mUrl = getPrinterUrl(request);
    IPPRequest req = newRequest(request, REQUEST_PRINT_JOB);
    if (request.getStringProperty(IPP_JOB_NAME) != null)
      req.addAttribute(TAG_NAME_WITHOUT_LANGUAGE, NAME_JOB_NAME, request.getStringProperty(IPP_JOB_NAME));
    String format = request.getStringProperty(CONTENT_TYPE);
    req.addAttribute(TAG_MIME_MEDIA_TYPE, NAME_DOCUMENT_FORMAT,
                     format == null ? VALUE_DOCUMENT_FORMAT_OCTETSTREAM : format);
    // Copies, sides, media and orientation go into the job-attributes group, not the operation
    // group.
    if (request.getProperty(COPIES) != null)
      req.addAttribute(new IPPAttribute(TAG_INTEGER, NAME_NUMBER_OF_COPIES,
                                        new Integer(request.getIntegerProperty(COPIES)), TAG_JOB_ATTRIBUTES));
    addJobAttribute(req, TAG_KEYWORD, NAME_SIDES, request.getStringProperty(SIDES));
    addJobAttribute(req, TAG_KEYWORD, NAME_MEDIA, request.getStringProperty(MEDIA));
    if (request.getProperty(ORIENTATIONS) != null)
      req.addAttribute(new IPPAttribute(TAG_ENUM, NAME_ORIENTATION,
                                        new Integer(DeliveryUtil.getPrinterOrientation(request, ORIENTATIONS)),
                                        TAG_JOB_ATTRIBUTES));
    // For ipp_fax, the job name is sent a second time as the phone attribute.
    if (DeliveryTypeDefinitions.TYPE_IPP_FAX.equals(request.getType()))
      addJobAttribute(req, TAG_TEXT_WITHOUT_LANGUAGE, NAME_PHONE, request.getStringProperty(IPP_JOB_NAME));

    DeliveryUtil.log(this, "submitRequest(): Print-Job to " + mUrl, 1, request.getProperties());
    IPPClient client = new IPPClient();
    IPPMessage res;
    try
    {
      // The request attributes are encoded first, and the document is then copied into the
      // returned stream before the reply is read.
      OutputStream out = client.openRequest(mUrl, req);
      int len = DeliveryUtil.readWrite((InputStream) request.getProperty("CONTENT:InputStream"), out);
      DeliveryUtil.log(this, "submitRequest(): " + len + " bytes of document sent.", 1, request.getProperties());
      res = client.submitRequest();
    }
    catch (Exception e)
    {
      // Releases whatever the client opened. A RuntimeException here is ignored so that the
      // original failure is the one reported.
      try { client.closeRequest(); } catch (RuntimeException x) { } // nothing open yet
      request.setStatus(19);
      request.setStatusMessage(e.getMessage());
      throw e instanceof DeliveryException ? (DeliveryException) e : new DeliveryException(e);
    }
    // An IPP error status is recorded on the request without throwing, and mJobId keeps its
    // earlier value.
    if (!res.isSuccessful())
    {
      request.setStatus(11);
      request.setStatusMessage(statusText(res));
      return;
    }
    Object id = res.getAttributeValue(NAME_JOB_ID);
    // When the reply has no integer job-id, mJobId becomes 0, and updateRequestStatus then does
    // nothing.
    mJobId = id instanceof Integer ? ((Integer) id).intValue() : 0;
    request.setStatus(0);
    request.setStatusMessage("Job " + mJobId + " accepted (" + statusText(res) + "), job-state "
                             + res.getAttributeValue(NAME_JOB_STATE));
  }

  /**
   * Asks the printer for the state of the job sent last: completed is status 0, canceled or
   * aborted 11, any other state 15 (in process).
   */
  public void updateRequestStatus(DeliveryRequest request) throws DeliveryException
  {
    // No job id means there is nothing to ask the printer about, so the status is left as it is.
    if (mJobId == 0)
      return;
    IPPRequest req = newRequest(request, REQUEST_GET_JOB_ATTRIBUTES);
    req.addAttribute(TAG_INTEGER, NAME_JOB_ID, new Integer(mJobId));
    IPPClient client = new IPPClient();
    client.openRequest(mUrl, req);
    IPPMessage res = client.submitRequest();
    if (!res.isSuccessful())
    {
      request.setStatus(11);
      request.setStatusMessage(statusText(res));
      return;
    }
    Object state = res.getAttributeValue(NAME_JOB_STATE);
    // A missing or non-integer job-state reads as 0 before the mapping below.
    int s = state instanceof Integer ? ((Integer) state).intValue() : 0;
    request.setStatus(s == VALUE_JOB_STATE_COMPLETED ? 0
                      : s == VALUE_JOB_STATE_CANCELED || s == VALUE_JOB_STATE_ABORTED ? 11 : 15);
    request.setStatusMessage("Job " + mJobId + " job-state " + s);
  }

  /** The formats the printer lists in document-format-supported (Get-Printer-Attributes). */
  public String[] getSupportedOutputFormats(DeliveryRequest request) throws DeliveryException
  {
    mUrl = getPrinterUrl(request);
    IPPRequest req = newRequest(request, REQUEST_GET_PRINTER_ATTRIBUTES);
    req.addAttribute(TAG_KEYWORD, "requested-attributes", "document-format-supported");
    IPPClient client = new IPPClient();
    client.openRequest(mUrl, req);
    // Repeated values come back as separate attributes of the same name, so each one is collected.
    Vector attrs = client.submitRequest().getAttributes();
    Vector formats = new Vector();
    for (int i = 0; i < attrs.size(); i++)
      if (((IPPAttribute) attrs.elementAt(i)).getName().equals("document-format-supported"))
        formats.addElement(((IPPAttribute) attrs.elementAt(i)).getValue());
    return (String[]) formats.toArray(new String[formats.size()]);
  }

  /** A request with the operation attributes every operation needs. */
  private IPPRequest newRequest(DeliveryRequest request, int op)
  {
    IPPRequest req = new IPPRequest(op);
    req.addAttribute(TAG_CHARSET, NAME_ATTRIBUTES_CHARSET, request.getStringProperty(IPP_ATTRIBUTE_CHARSET));
    req.addAttribute(TAG_NATURAL_LANGUAGE, NAME_ATTRIBUTES_NATURAL_LANGUAGE,
                     request.getStringProperty(IPP_NATURAL_LANGUAGE));
    // the printer is named by its ipp: URI; the request goes over http
    req.addAttribute(TAG_URI, NAME_PRINTER_URI, "ipp" + mUrl.substring(4));
    if (request.getStringProperty(USERNAME) != null)
      req.addAttribute(TAG_NAME_WITHOUT_LANGUAGE, NAME_REQUEST_USER_NAME, request.getStringProperty(USERNAME));
    return req;
  }

  private static void addJobAttribute(IPPRequest req, int tag, String name, String value)
  {
    if (value != null)
      req.addAttribute(new IPPAttribute(tag, name, value, TAG_JOB_ATTRIBUTES));
  }

  private static String statusText(IPPMessage res)
  {
    Object msg = res.getAttributeValue("status-message");
    return "IPP status 0x" + Integer.toHexString(res.getCode()) + (msg == null ? "" : " " + msg);
  }

  /**
   * The http(s) URL of the printer: URI (an ipp: or ipps: URI is read as http or https, port
   * 631 by default), else http://HOST:PORT/printers/IPP_PRINTER_NAME.
   */
  private static String getPrinterUrl(DeliveryRequest request) throws DeliveryException
  {
    String uri = request.getStringProperty(URI);
    if (uri == null)
      return "http://" + request.getStringProperty(HOST) + ":" + request.getIntegerProperty(PORT, 631)
        + "/printers/" + request.getStringProperty(IPP_PRINTER_NAME);
    try
    {
      URI u = new URI(uri);
      String scheme = u.getScheme().toLowerCase();
      if (!scheme.startsWith("ipp"))
        return uri;
      return (scheme.equals("ipps") ? "https://" : "http://") + u.getRawAuthority()
        + (u.getPort() < 0 ? ":631" : "") + u.getRawPath();
    }
    catch (Exception e)
    {
      throw new DeliveryException(e);
    }
  }
}
