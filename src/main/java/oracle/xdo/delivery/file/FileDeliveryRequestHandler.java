/*
 * Copies a request's document stream to a local file and records the outcome in the request
 * status. submitRequest resolves the destination name and remembers it per request, and
 * updateRequestStatus later checks that the same file exists.
 */
package oracle.xdo.delivery.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;

import oracle.xdo.common.lang.StringUtil;
import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.DeliveryRequestHandler;
import oracle.xdo.delivery.DeliveryUtil;

/**
 * Copies the document to the file named by file_destination.
 */
public class FileDeliveryRequestHandler implements DeliveryRequestHandler, FilePropertyDefinitions
{
  /**
   * Holds the resolved file name of each submitted request. Weak keys let an entry go once its
   * request is no longer referenced, and the synchronized wrapper allows submits from several
   * threads.
   */
  private final Map<DeliveryRequest, String> mFilenames =
    Collections.synchronizedMap(new WeakHashMap<DeliveryRequest, String>());
  public void submitRequest(DeliveryRequest request) throws DeliveryException
  {
    request.setStatus(15);
    // Expands any date formats in file_destination with the current time. The result is stored so
    // a later status check looks at the file actually written, even if the time has moved on.
    String filename = StringUtil.format(request.getStringProperty(FILE_DESTINATION), new Date());
    mFilenames.put(request, filename);
    DeliveryUtil.log(this, "submitRequest(): Copying the document to " + filename, 1, request.getProperties());
    OutputStream out = null;
    try
    {
      out = new FileOutputStream(filename);
      int len = DeliveryUtil.readWrite((InputStream) request.getProperty("CONTENT:InputStream"), out);
      // Closed here inside the try so that a failed close counts as a failed write, with status
      // 19.
      out.close();
      DeliveryUtil.log(this, "submitRequest(): " + len + " bytes written.", 1, request.getProperties());
      request.setStatus(0);
      request.setStatusMessage("The document has been written to " + filename);
    }
    catch (IOException e)
    {
      request.setStatus(19);
      request.setStatusMessage(e.getMessage());
      throw new DeliveryException(e);
    }
    finally
    {
      // Covers the paths where writing failed before the close above.
      try { if (out != null) out.close(); } catch (IOException e) {}
    }
  }

  public void updateRequestStatus(DeliveryRequest request) throws DeliveryException
  {
    String filename = mFilenames.get(request);
    // With no stored name, the name is formatted again from the current time, which can differ
    // from the one used when writing.
    if (filename == null)
      filename = StringUtil.format(request.getStringProperty(FILE_DESTINATION), new Date());
    // 0 if the file exists, else 11; only existence is checked, not content.
    request.setStatus(new File(filename).exists() ? 0 : 11);
  }
}
