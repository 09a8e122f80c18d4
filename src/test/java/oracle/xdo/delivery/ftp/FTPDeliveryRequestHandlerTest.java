/*
 * Starts an embedded Apache FtpServer on a free local port with one writable user. It delivers a
 * document over FTP into a remote subdirectory and checks the stored content. A second request
 * with a wrong password must throw and leave status 11.
 */
package oracle.xdo.delivery.ftp;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryManager;
import oracle.xdo.delivery.DeliveryRequest;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FTPDeliveryRequestHandlerTest {
  @Test
  void storesDocumentInRemoteDirectory(@TempDir Path root) throws Exception {
    // The remote directory must exist, and the request names it relative to the user's home.
    Files.createDirectory(root.resolve("out"));
    FtpServerFactory f = new FtpServerFactory();
    ListenerFactory lf = new ListenerFactory();
    lf.setServerAddress("127.0.0.1");
    // Port 0 lets the listener pick a free port, which is read back after the server starts.
    lf.setPort(0);
    f.addListener("default", lf.createListener());
    BaseUser user = new BaseUser();
    user.setName("scott");
    user.setPassword("tiger");
    user.setHomeDirectory(root.toString());
    // Write permission lets the user store files.
    user.setAuthorities(List.<Authority>of(new WritePermission()));
    f.getUserManager().save(user);
    FtpServer server = f.createServer();
    server.start();
    try {
      int port = f.getListener("default").getPort();
      DeliveryRequest req = request(port, "tiger");
      // ISO-8859-1 keeps each character as one byte, so the stored file reads back unchanged.
      req.setDocument("%PDF-1.4 report", "ISO-8859-1");
      req.submit();
      assertEquals(0, req.getStatus(), req.getStatusMessage());
      assertEquals("%PDF-1.4 report", Files.readString(root.resolve("out/report.pdf")));

      DeliveryRequest bad = request(port, "wrong");
      bad.setDocument("x", "ISO-8859-1");
      assertThrows(DeliveryException.class, bad::submit);
      // Besides the exception, the failed request is left with status 11.
      assertEquals(11, bad.getStatus());
    } finally {
      // The server is stopped even when an assertion fails.
      server.stop();
    }
  }

  /**
   * Builds an ftp request with everything except the document; only the password varies between
   * calls.
   */
  private static DeliveryRequest request(int port, String password) throws Exception {
    DeliveryRequest req = new DeliveryManager().createRequest("ftp");
    req.addProperty("HOST:String", "127.0.0.1");
    req.addProperty("PORT:Integer", String.valueOf(port));
    req.addProperty("USERNAME:String", "scott");
    req.addProperty("PASSWORD:String", password);
    req.addProperty("FTP_REMOTE_DIRECTORY:String", "out");
    req.addProperty("FTP_REMOTE_FILENAME:String", "report.pdf");
    return req;
  }
}
