/*
 * Tests file delivery. The document is copied to a destination whose name holds a date pattern,
 * and the status check must find the file under the name resolved at submit time.
 */
package oracle.xdo.delivery.file;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import oracle.xdo.delivery.DeliveryManager;
import oracle.xdo.delivery.DeliveryRequest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileDeliveryRequestHandlerTest {
  @Test
  void copiesDocumentToDatedDestination(@TempDir Path dir) throws Exception {
    Path doc = Files.writeString(dir.resolve("a.xml"), "<a>hello</a>");
    DeliveryRequest req = new DeliveryManager().createRequest("file");
    // The {0,date,yyyyMMdd} part is filled with the current date when delivering.
    req.addProperty("file_destination:String", dir + "/a_{0,date,yyyyMMdd}.xml");
    req.setDocument(doc.toString());
    req.submit();
    req.close();
    assertEquals(0, req.getStatus());
    String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
    assertEquals("<a>hello</a>", Files.readString(dir.resolve("a_" + day + ".xml")));
  }

  @Test
  void statusChecksTheFileWrittenOnSubmit(@TempDir Path dir) throws Exception {
    DeliveryRequest req = new DeliveryManager().createRequest("file");
    // A pattern down to milliseconds makes the resolved name change between submit and
    // updateStatus.
    req.addProperty("file_destination:String", dir + "/b_{0,date,HHmmssSSS}.xml");
    req.setDocument("<b/>", "UTF-8");
    req.submit();
    // The pause ensures the clock has moved, so resolving the pattern again would give a different
    // name; status 0 shows that the submit-time name is checked.
    Thread.sleep(20);
    req.updateStatus();
    assertEquals(0, req.getStatus());
    req.close();
  }
}
