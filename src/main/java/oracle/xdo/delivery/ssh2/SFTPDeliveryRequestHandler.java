/*
 * Uploads the request's document over SFTP. It reads the host, remote directory and file name from
 * the request, opens a transport, optionally pins the host key, and builds a connection client on
 * the transport's message processor. SFTPUtil.connect then logs in with the user name and
 * password, and put() streams the document. The status is set to 15 on entry, 0 once the upload
 * and close succeed, and 11 with the exception text on any failure. The transport is always
 * stopped in the finally block.
 */
package oracle.xdo.delivery.ssh2;

import java.io.InputStream;

import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.DeliveryRequestHandler;
import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.ssh2.connection.ConnectionClient;
import oracle.xdo.delivery.ssh2.sftp.SFTPUtil;
import oracle.xdo.delivery.ssh2.sftp.SftpClient;
import oracle.xdo.delivery.ssh2.transport.TransportProtocolClient;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * Uploads the document over SFTP with the client's own SSH-2 stack and password
 * authentication.
 */
public class SFTPDeliveryRequestHandler implements DeliveryRequestHandler, SFTPPropertyDefinitions
{
  public void submitRequest(DeliveryRequest pRequest) throws DeliveryException
  {
    pRequest.setStatus(15);
    String host = pRequest.getStringProperty(SFTP_HOST);
    String dir = pRequest.getStringProperty(SFTP_REMOTE_DIRECTORY);
    String remote = pRequest.getStringProperty(SFTP_REMOTE_FILENAME);
    // Joins directory and name with exactly one slash: "out" with "r.pdf" gives "out/r.pdf", and
    // "out/" gives the same. A null or empty directory leaves the name unchanged.
    if (dir != null && dir.length() > 0)
      remote = dir + (dir.endsWith("/") ? "" : "/") + remote;
    TransportProtocolClient tpc = null;
    try
    {
      // The port defaults to 22 when SFTP_PORT is not set.
      tpc = new TransportProtocolClient(host, pRequest.getIntegerProperty(SFTP_PORT, 22));
      String fingerprint = pRequest.getStringProperty(SFTP_HOST_KEY_FINGERPRINT);
      // When no fingerprint is given, nothing is pinned before the connection is made.
      if (fingerprint != null)
        tpc.setHostKeyFingerprint(fingerprint);
      ConnectionClient cc = new ConnectionClient(tpc.getMessageProcessor());
      SftpClient sftp = SFTPUtil.connect(tpc, cc, pRequest.getStringProperty(SSH_USERNAME),
                                         pRequest.getStringProperty(SFTP_PASSWORD));
      DeliveryUtil.log(this, "submitRequest(): uploading to " + host + ":" + remote, 1, pRequest.getProperties());
      // The document is read as the InputStream stored under "CONTENT:InputStream". The cast fails
      // if another type is stored there, and that failure is then reported as a DeliveryException.
      sftp.put(new UnsignedInteger32(1), remote, (InputStream) pRequest.getProperty("CONTENT:InputStream"));
      tpc.close(cc);
      // Set only after both put() and close() have returned without an exception.
      pRequest.setStatus(0);
      DeliveryUtil.log(this, "submitRequest(): done", 1, pRequest.getProperties());
    }
    catch (Exception e)
    {
      pRequest.setStatus(11);
      pRequest.setStatusMessage(e.getMessage());
      // A DeliveryException is rethrown as it is; any other exception is wrapped, so callers see
      // only DeliveryException.
      throw e instanceof DeliveryException ? (DeliveryException) e : new DeliveryException(e);
    }
    finally
    {
      // Runs on success as well as failure, after close() on the success path; tpc stays null only
      // when the constructor itself threw.
      if (tpc != null)
        tpc.stopTransportProtocol();
    }
  }

  /**
   * Does nothing, since submitRequest already leaves the final status on the request.
   */
  public void updateRequestStatus(DeliveryRequest pRequest) throws DeliveryException
  {
  }
}
