/*
 * Declares the client side of one delivery. It holds properties keyed "NAME:Type", a document
 * given as a file name, a string with its encoding or a stream, or written to an output stream,
 * and a submission, either synchronous or reported to a listener. The outcome is read as a status
 * code and message pair, with the codes listed on DeliveryResponse.
 */
package oracle.xdo.delivery;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A delivery request: its properties ("NAME:Type" keys), its document, and its submission.
 * Requests are made by DeliveryManager.createRequest(type).
 */
public interface DeliveryRequest extends PropertyHandler
{
  public String getType();

  public int getRequestId();

  public void setRequestId(int requestId);

  public String[] getMandatoryProperties();

  public String[] getOptionalProperties();

  public String dumpProperties();

  public void setDocument(String filename) throws DeliveryException;

  /**
   * The encoding is needed to turn the string into the document's bytes.
   */
  public void setDocument(String document, String encoding) throws DeliveryException;

  public void setDocument(InputStream document) throws DeliveryException;

  public OutputStream getDocumentOutputStream() throws DeliveryException;

  public DeliveryResponse submit() throws DeliveryException;

  /**
   * Asynchronous form of submit(); the listener is told once, when the request has finished.
   */
  public void submit(DeliveryResponseListener listener) throws DeliveryException;

  public int getStatus();

  public void setStatus(int status);

  public String getStatusMessage();

  public void setStatusMessage(String message);

  public void updateStatus();

  public DeliveryResponse getResponse();

  public DeliveryRequestHandler getRequestHandler();

  public void setServer(String serverName);

  public String getServer();

  public void cancel();

  public void close();
}
