/*
 * Uploads a request's document stream to an FTP server using Apache Commons Net. It connects, logs
 * in, optionally switches to passive mode and a remote directory, then stores the file in binary
 * mode. Refusals by the server become status 11 with its reply text, I/O errors become status 19,
 * and the connection is closed on every path.
 */
package oracle.xdo.delivery.ftp;

import java.io.IOException;
import java.io.InputStream;

import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.DeliveryRequestHandler;
import oracle.xdo.delivery.DeliveryUtil;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Stores the document on an FTP server in binary mode.
 */
public class FTPDeliveryRequestHandler implements DeliveryRequestHandler, FTPPropertyDefinitions
{
  public void submitRequest(DeliveryRequest request) throws DeliveryException
  {
    // 15 marks the request in process until the transfer ends.
    request.setStatus(15);
    String host = request.getStringProperty(HOST);
    FTPClient ftp = new FTPClient();
    try
    {
      DeliveryUtil.log(this, "submitRequest(): connecting to " + host, 1, request.getProperties());
      // Port 21 when PORT is not set.
      ftp.connect(host, request.getIntegerProperty(PORT, 21));
      // A rejected login returns false rather than throwing, so it is turned into an exception
      // that carries the server's reply.
      if (!ftp.login(request.getStringProperty(USERNAME), request.getStringProperty(PASSWORD)))
        throw new DeliveryException("FTP login failed : " + ftp.getReplyString());
      // Passive mode unless FTP_PASSIVE_MODE is false.
      if (request.getBooleanProperty(FTP_PASSIVE_MODE, true))
        ftp.enterLocalPassiveMode();
      // Binary type keeps the bytes unchanged; ASCII type could convert line endings.
      ftp.setFileType(FTP.BINARY_FILE_TYPE);
      String dir = request.getStringProperty(FTP_REMOTE_DIRECTORY);
      // A null or empty directory leaves the upload in the login directory.
      if (dir != null && dir.length() > 0 && !ftp.changeWorkingDirectory(dir))
        throw new DeliveryException("Could not change to the remote directory " + dir + " : " + ftp.getReplyString());
      if (!ftp.storeFile(request.getStringProperty(FTP_REMOTE_FILENAME),
                         (InputStream) request.getProperty("CONTENT:InputStream")))
        throw new DeliveryException("FTP transfer failed : " + ftp.getReplyString());
      // The status is set only after logout, so a failed logout counts as an I/O error.
      ftp.logout();
      request.setStatus(0);
      request.setStatusMessage(ftp.getReplyString());
      DeliveryUtil.log(this, "submitRequest(): done : " + ftp.getReplyString(), 1, request.getProperties());
    }
    catch (DeliveryException e)
    {
      request.setStatus(11);
      request.setStatusMessage(e.getMessage());
      throw e;
    }
    catch (IOException e)
    {
      request.setStatus(19);
      request.setStatusMessage(e.getMessage());
      throw new DeliveryException(e);
    }
    finally
    {
      // Disconnects on success and on failure; an error while disconnecting is ignored.
      try { if (ftp.isConnected()) ftp.disconnect(); } catch (IOException e) {}
    }
  }

  /**
   * The status is left as submitRequest set it.
   */
  public void updateRequestStatus(DeliveryRequest request) throws DeliveryException
  {
  }
}
