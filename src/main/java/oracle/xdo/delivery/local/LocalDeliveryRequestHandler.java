package oracle.xdo.delivery.local;

import java.io.BufferedOutputStream;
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
 * Request handler for the local delivery. The local delivery will transfer the input stream
 * to the local destination.
 */
public class LocalDeliveryRequestHandler implements DeliveryRequestHandler
{
  public static final String RCS_ID="$Header: xdo/src/oracle/xdo/delivery/local/LocalDeliveryRequestHandler.java /main/5 2010/09/28 15:16:43 xdodev Exp $";

  // Destination names as resolved at submit time, per request.
  private final Map<DeliveryRequest, String> mResolvedNames =
    Collections.synchronizedMap(new WeakHashMap<DeliveryRequest, String>());
  /**
   * Constructor. creates this request handler.
   */
  public LocalDeliveryRequestHandler()
  {
    super();
  }

  /**
   * Assuming the request is success when this method does not throw an exception.
   * Request's status will be updated to the parameter pRequest.
   * @param pRequest request to be delivered.
   */
  public void submitRequest(DeliveryRequest pRequest) throws DeliveryException
  {
    LocalDeliveryRequest request = (LocalDeliveryRequest)pRequest;
    request.setStatus(15);
    OutputStream out=null;
    InputStream in=null;
    try {
      // The destination is passed through StringUtil.format with the current time, so date
      // patterns in the name resolve at submit time.
      String filename = StringUtil.format(request.getStringProperty(LocalPropertyDefinitions.LOCAL_DESTINATION), new Date());
      mResolvedNames.put(request, filename);
      DeliveryUtil.log(this,
                       "submitRequest(): Delivering the document to the local : " + filename,
                       1,
                       request.getProperties());
      // An existing file at the resolved path is overwritten, not appended to.
      out = new BufferedOutputStream(new FileOutputStream(filename));
      in = (InputStream) request.getProperty("CONTENT:InputStream");
      int len=0, total=0;
      byte[] buf = new byte[8192];
      // Copies in 8 KB chunks; total counts bytes written and is used only for the log message.
      while((len=in.read(buf))!=-1) {
        total +=len;
        out.write(buf, 0, len);
      }
      out.flush();
      // This close is repeated in the finally block, which swallows any error from the second
      // close.
      out.close();
      DeliveryUtil.log(this,
                       "submitRequest(): Local delivery is done, "+total+" bytes have been transfered. ",
                       1,
                       request.getProperties());
      request.setStatus(0);
    } catch( IOException e) {
      // Status 19 marks a failed delivery before the exception is rethrown; a failure before out
      // is assigned reaches finally with out still null.
      request.setStatus(19);
      throw new DeliveryException(e);
    } finally {
      try {
        out.close();
      } catch (Exception e) {
      } finally {
        out=null;
        in=null;
      }
    }
  }

  /** {@inheritDoc}
   * Checks if the local file exists
   */
  public void updateRequestStatus(DeliveryRequest pRequest) throws DeliveryException
  {
    LocalDeliveryRequest request = (LocalDeliveryRequest)pRequest;
    // The name resolved on submit is checked; if none is recorded, the destination is formatted
    // with the current time as on submit.
    String filename = mResolvedNames.get(request);
    if (filename == null) {
      filename = StringUtil.format(request.getStringProperty(LocalPropertyDefinitions.LOCAL_DESTINATION), new Date());
    }
    File f = new File(filename);
    if( f.exists() ) {
      request.setStatus(0);
    } else {
      request.setStatus(11);
    }
  }
}
