/*
 * Tests DeliveryManager and its requests. It covers a local delivery whose FILTER property is
 * either a Filter class or a command line, and a local destination with a date pattern in its
 * name. It also covers validation of request types and properties, and a default server read from
 * a configuration file and used with an asynchronous listener. Property names carry a type suffix
 * such as :String or :Boolean.
 */
package oracle.xdo.delivery;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import oracle.xdo.delivery.filter.Filter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeliveryManagerTest {
  @TempDir Path dir;

  /**
   * A filter that upper-cases a text file; it accepts only text/ content types, so a PDF content
   * type makes the delivery fail, and its print settings are ignored.
   */
  public static class Upper implements Filter {
    public boolean isInputFormatSupported(String type) { return type.startsWith("text/"); }
    public void setCopies(int copies) { }
    public void setSides(String sides) { }
    public void setPageRanges(String ranges) { }
    public void setOrientations(int orientation) { }
    public void setMedia(String media) { }
    public void generate(String in, String out) throws Exception {
      Files.writeString(Path.of(out), Files.readString(Path.of(in)).toUpperCase());
    }
  }

  /**
   * Delivers a two-line document locally through the given filter, buffering in the temp
   * directory, and returns what landed at the destination.
   */
  private String deliver(String filter, String contentType) throws Exception {
    // The file name uses the length of the filter string, so the class-name filter and the sort
    // command write to different files.
    Path out = dir.resolve("out-" + filter.length() + ".txt");
    DeliveryRequest req = new DeliveryManager().createRequest("local");
    req.addProperty("local_destination:String", out.toString());
    req.addProperty("BUFFERING_MODE:Boolean", "true");
    req.addProperty("TEMP_DIR:String", dir.toString());
    req.addProperty("FILTER:String", filter);
    req.addProperty("CONTENT_TYPE:String", contentType);
    req.setDocument("pear\napple\n", "UTF-8");
    req.submit();
    req.close();
    return Files.readString(out);
  }

  @Test
  void filtersDocumentBeforeDelivery() throws Exception {
    // A class name used as the filter makes its generate method run on the document.
    assertEquals("PEAR\nAPPLE\n", deliver(Upper.class.getName(), "text/plain"));
    // For a command-line filter, {infile} and {outfile} are replaced by file paths; sort puts
    // apple before pear.
    assertEquals("apple\npear\n", deliver("sort -o {outfile} {infile}", "text/plain"));
    // Upper refuses application/pdf, so the delivery throws.
    assertThrows(DeliveryException.class, () -> deliver(Upper.class.getName(), "application/pdf"));
  }

  @Test
  void reportsDatedLocalDestinationAsDelivered() throws Exception {
    DeliveryRequest req = new DeliveryManager().createRequest("local");
    // The destination holds a MessageFormat date pattern, so the real file name differs from the
    // property value, yet the status check must still report success.
    req.addProperty("local_destination:String", dir + "/dated_{0,date,yyyyMMdd}.txt");
    req.setDocument("hello", "UTF-8");
    req.submit();
    req.updateStatus();
    // 0 is the status that each successful delivery in these tests reports.
    assertEquals(0, req.getStatus());
    req.close();
  }

  @Test
  void validatesPropertiesAndTypes() throws Exception {
    DeliveryManager dm = new DeliveryManager();
    // An unknown request type is rejected when the request is created.
    assertThrows(UndefinedRequestTypeException.class, () -> dm.createRequest("fax_machine"));
    DeliveryRequest req = dm.createRequest("ftp");
    req.setDocument("x", "UTF-8");
    // An ftp request with none of its connection properties fails on submit.
    assertThrows(MissingRequiredPropertyException.class, req::submit);
    req.addProperty("HOST:String", "127.0.0.1");
    req.addProperty("USERNAME:String", "u");
    req.addProperty("PASSWORD:String", "p");
    req.addProperty("FTP_REMOTE_FILENAME:String", "f");
    // All required properties are now present, but the port is not a valid Integer, so the value
    // check fails.
    req.addProperty("PORT:Integer", "21x");
    req.setDocument("x", "UTF-8");
    assertThrows(InvalidPropertyValueException.class, req::submit);
  }

  @Test
  void usesConfiguredDefaultServerAndReportsToListener() throws Exception {
    Path out = dir.resolve("copy.txt");
    // The configuration declares a local server named disk1, marked as default and given a
    // destination, so the request below needs no properties of its own.
    Path cfg = Files.writeString(dir.resolve("xdodelivery.cfg"), "<config><servers>"
        + "<server name=\"disk1\" type=\"local\" default=\"true\">"
        + "<property name=\"local_destination:String\">" + out + "</property></server>"
        + "</servers></config>");
    // reloadConfig replaces the static configuration for every DeliveryManager; the finally block
    // resets it with null so later tests aren't affected.
    DeliveryManager.reloadConfig(cfg.toString());
    try {
      DeliveryManager dm = new DeliveryManager();
      assertEquals("disk1", dm.getDefaultServerName("local"));
      DeliveryRequest req = dm.createRequest("local");
      req.setDocument("hello", "UTF-8");
      AtomicReference<DeliveryResponse> got = new AtomicReference<>();
      CountDownLatch done = new CountDownLatch(1);
      // The listener receives the response, and the latch lets the test wait up to 10 seconds for
      // it.
      req.submit(r -> { got.set(r); done.countDown(); });
      assertTrue(done.await(10, TimeUnit.SECONDS));
      assertEquals(0, got.get().getStatus());
      assertEquals("hello", Files.readString(out));
    } finally {
      DeliveryManager.reloadConfig(null);
    }
  }
}
