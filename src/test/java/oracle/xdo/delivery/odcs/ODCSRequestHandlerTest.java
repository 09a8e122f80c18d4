/*
 * Uploads a document through the odcs handler to an in-process DocumentsService that accepts one
 * user and password and stores files under dir. request() builds the same upload each time, with
 * only the password varying, so the test can check one accepted and one rejected login.
 */
package oracle.xdo.delivery.odcs;

import static org.junit.jupiter.api.Assertions.*;

import hosts.DocumentsService;
import java.nio.file.Files;
import java.nio.file.Path;
import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryManager;
import oracle.xdo.delivery.DeliveryRequest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ODCSRequestHandlerTest {
  @TempDir Path dir;

  DeliveryRequest request(int port, String password) throws Exception {
    DeliveryRequest req = new DeliveryManager().createRequest("odcs");
    req.addProperty("URI:String", "http://127.0.0.1:" + port);
    req.addProperty("USERNAME:String", "scott");
    req.addProperty("PASSWORD:String", password);
    req.addProperty("ODCSparentid:String", "F42");
    req.addProperty("ODCSfilename:String", "invoice.xml");
    req.setDocument("<invoice id=\"7\"/>", "UTF-8");
    return req;
  }

  @Test
  void uploadsDocumentIntoFolder() throws Exception {
    // Port 0 lets the service pick a free port, which getPort() reports to the request.
    DocumentsService service = new DocumentsService(0, dir.toFile(), "scott", "tiger");
    service.start();
    try {
      DeliveryRequest req = request(service.getPort(), "tiger");
      req.submit();
      assertEquals(0, req.getStatus(), req.getStatusMessage());
      // The parent id and file name together become the stored path F42/invoice.xml under the
      // service root.
      assertEquals("<invoice id=\"7\"/>", Files.readString(dir.resolve("F42/invoice.xml")));

      DeliveryRequest denied = request(service.getPort(), "wrong");
      // A rejected login both throws DeliveryException and leaves status 11 on the request.
      assertThrows(DeliveryException.class, denied::submit);
      assertEquals(11, denied.getStatus());
    } finally {
      service.stop();
    }
  }
}
