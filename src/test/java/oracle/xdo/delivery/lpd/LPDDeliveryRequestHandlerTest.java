/*
 * Sends a plain-text job through the LPD handler to an in-process LPDReceiver on a free port. The
 * receiver stores each job under a directory named for its queue; the test checks the control
 * file's user, job and data-file lines and the data file's content, then requires updateStatus to
 * return a queue listing that names the data file. The receiver is stopped in finally.
 */
package oracle.xdo.delivery.lpd;

import static org.junit.jupiter.api.Assertions.*;

import hosts.LPDReceiver;
import java.nio.file.Files;
import java.nio.file.Path;
import oracle.xdo.delivery.DeliveryManager;
import oracle.xdo.delivery.DeliveryRequest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LPDDeliveryRequestHandlerTest {
  @TempDir Path dir;

  @Test
  void printSendsControlAndDataFiles() throws Exception {
    LPDReceiver lpd = new LPDReceiver(0, dir.toFile());
    lpd.start();
    try {
      DeliveryRequest req = new DeliveryManager().createRequest("lpd");
      req.addProperty("HOST:String", "127.0.0.1");
      req.addProperty("PORT:Integer", "" + lpd.getPort());
      req.addProperty("LPD_PRINTER_NAME:String", "raw");
      req.addProperty("USERNAME:String", "scott");
      req.addProperty("LPD_JOB_NUMBER:Integer", "42");
      req.addProperty("CONTENT_TYPE:String", "text/plain");
      req.setDocument("Hello, printer\n", "UTF-8");
      req.submit();
      assertEquals(0, req.getStatus(), req.getStatusMessage());

      Path queue = dir.resolve("raw");
      // LPD control files are named cfA followed by a three-digit job number, so job 42 gives
      // cfA042; the matching data file is dfA042 plus the same rest of the name after the first
      // six characters.
      Path cf = Files.list(queue).filter(p -> p.getFileName().toString().startsWith("cfA042")).findFirst().get();
      String df = "dfA042" + cf.getFileName().toString().substring(6);
      String control = Files.readString(cf);
      // In LPD control files, P names the user, J the job and f the data file to print as
      // formatted text.
      assertTrue(control.contains("Pscott\n") && control.contains("J42\n") && control.contains("f" + df + "\n"), control);
      assertEquals("Hello, printer\n", Files.readString(queue.resolve(df)));

      req.updateStatus();
      assertTrue(req.getStatusMessage().startsWith("raw: [") && req.getStatusMessage().contains(df), req.getStatusMessage());
    } finally {
      lpd.stop();
    }
  }
}
