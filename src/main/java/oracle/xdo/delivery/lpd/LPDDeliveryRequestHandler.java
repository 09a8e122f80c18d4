/*
 * Spools the document to a temporary file, builds an LPD print request from the request's
 * properties and sends it. The job number chosen at submit is kept in a field, so a later status
 * query on the same handler asks about that job. An accepted reply gives status 0, any other reply
 * 11, and an I/O failure 19 plus a thrown DeliveryException.
 */
package oracle.xdo.delivery.lpd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.DeliveryRequestHandler;
import oracle.xdo.delivery.DeliveryUtil;

/**
 * Prints the document with LPDClient: the document is copied to a temporary file (in TEMP_DIR
 * if set), which is sent as the job's data file. The status update asks for the queue state.
 */
public class LPDDeliveryRequestHandler
  implements DeliveryRequestHandler, LPDPropertyDefinitions, LPDConstants
{
  private int mJobNumber;

  public void submitRequest(DeliveryRequest request) throws DeliveryException
  {
    request.setStatus(15);
    // Without LPD_JOB_NUMBER, the request id modulo 1000 is used, so id 12345 gives job 345.
    mJobNumber = request.getProperty(LPD_JOB_NUMBER) != null ? request.getIntegerProperty(LPD_JOB_NUMBER)
      : request.getRequestId() % 1000;
    String type = request.getStringProperty(CONTENT_TYPE);
    File tmp = null;
    try
    {
      String dir = request.getStringProperty(TEMP_DIR);
      // A null directory lets File.createTempFile use the system's default temporary directory.
      tmp = File.createTempFile("lpd", ".dat", dir == null ? null : new File(dir));
      OutputStream out = new FileOutputStream(tmp);
      // The stream is closed even when copying fails, so the file can be deleted in the finally
      // block.
      try { DeliveryUtil.readWrite((InputStream) request.getProperty("CONTENT:InputStream"), out); }
      finally { out.close(); }
      LPDRequest req = LPDRequest.createPrintRequest(request.getStringProperty(LPD_PRINTER_NAME),
        request.getStringProperty(HOST), request.getIntegerProperty(PORT, 515), getUser(request),
        InetAddress.getLocalHost().getHostName(), mJobNumber, tmp.getPath(),
        "text/plain".equals(type) ? FILE_TYPE_FORMATTED_FILE : FILE_TYPE_POSTSCRIPT);
      req.setUseBanner(request.getBooleanProperty(LPD_BANNER));
      LPDResponse res = submit(request, req);
      request.setStatus(res.getStatus() == STATUS_REQUEST_ACCEPTED ? 0 : 11);
      request.setStatusMessage(res.getStatus() == STATUS_REQUEST_ACCEPTED ? "Job " + mJobNumber + " accepted"
                               : res.getMessage());
    }
    catch (IOException e)
    {
      request.setStatus(19);
      request.setStatusMessage(e.getMessage());
      throw new DeliveryException(e);
    }
    finally
    {
      // The spool file is removed whether or not sending succeeded.
      if (tmp != null)
        tmp.delete();
    }
  }

  /** Puts the printer's short queue state for the job into the status message. */
  public void updateRequestStatus(DeliveryRequest request) throws DeliveryException
  {
    LPDResponse res = submit(request, LPDRequest.createGetStatusRequest(request.getStringProperty(LPD_PRINTER_NAME),
      request.getStringProperty(HOST), request.getIntegerProperty(PORT, 515), getUser(request), mJobNumber));
    // A reply that is not accepted sets status 11. An accepted reply leaves the status unchanged
    // and only updates the message.
    if (res.getStatus() != STATUS_REQUEST_ACCEPTED)
      request.setStatus(11);
    request.setStatusMessage(res.getMessage());
  }

  private LPDResponse submit(DeliveryRequest request, LPDRequest req)
  {
    LPDClient client = new LPDClient();
    client.setProperties(request.getProperties());
    return client.submit(req);
  }

  private static String getUser(DeliveryRequest request)
  {
    String user = request.getStringProperty(USERNAME);
    // When USERNAME is not set, the name of the user running the JVM is used.
    return user != null ? user : System.getProperty("user.name");
  }
}
