/*
 * Runs BurstingProcessorEngine against a GreenMail SMTP server and a temp directory. It checks
 * that data is split per KEY into PDF documents, which are written to files and mailed. One test
 * drives the engine with a bursting file that uses ${...} placeholders, and another with a
 * delivery control file that names each key's template and channel. burstToFiles covers file-only
 * bursting with a chosen select and output pattern. Each test checks the returned Vector, the
 * files written and any mail received.
 */
package oracle.xdo.batch;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import jakarta.mail.internet.MimeMessage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import oracle.xdo.batch.bursting.BurstingDocument;
import oracle.xdo.batch.bursting.LayoutTemplate;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

class BurstingProcessorEngineTest {
  /**
   * SMTP server on a free port, which the tests read through mail.getSmtp().getPort().
   */
  @RegisterExtension
  static GreenMailExtension mail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort());

  /**
   * Two rows, keys A and B, each holding the address its document is mailed to.
   */
  static final String DATA = "<ROWSET><ROW><KEY>A</KEY><NAME>Alice</NAME><EMAIL>alice@localhost</EMAIL></ROW>"
      + "<ROW><KEY>B</KEY><NAME>Bob</NAME><EMAIL>bob@localhost</EMAIL></ROW></ROWSET>";

  /** Records what the engine tells its listener. */
  static class Events implements BurstingListener {
    /**
     * Only some callbacks are logged, so the expected log lists documents, deliveries and the end
     * in order.
     */
    List<String> log = new Vector<>();
    public void beforeProcess() {}
    public void afterProcess() { log.add("end"); }
    public void beforeProcessRequest(int r) {}
    public void afterProcessRequest(int r) {}
    public void beforeProcessDocument(int r, int d) {}
    public void afterProcessDocument(int r, int d, Vector o) { log.add("doc " + o); }
    public void beforeDocumentDelivery(int r, int d, String f) {}
    public void afterDocumentDelivery(int r, int d, String type, Object c, Vector errors) { log.add(type + " " + errors); }
  }

  /**
   * Checks the first recipient, the subject, and that the raw message carries an application/pdf
   * part.
   */
  static void assertMail(MimeMessage m, String to, String subject) throws Exception {
    assertEquals(to, m.getAllRecipients()[0].toString());
    assertEquals(subject, m.getSubject());
    assertTrue(GreenMailUtil.getWholeMessage(m).contains("application/pdf"));
  }

  @Test
  void burstsDataByKeyIntoFilesAndMails(@TempDir Path dir) throws Exception {
    Path t = Files.writeString(dir.resolve("t.xsl"), ReportsBatchProcessorTest.FO_TEMPLATE);
    // Each ROW selected by /ROWSET/ROW becomes one document. ${KEY} and ${EMAIL} take that row's
    // values, so row A goes to A.pdf and to alice@localhost with subject Report A.
    Path burst = Files.writeString(dir.resolve("burst.xml"), "<xapi:requestset xmlns:xapi='urn:xapi'>"
        + "<xapi:request select='/ROWSET/ROW'><xapi:delivery><xapi:filesystem id='f' output='" + dir + "/${KEY}.pdf'/>"
        + "<xapi:email server='127.0.0.1' port='" + mail.getSmtp().getPort() + "' from='reports@localhost'>"
        + "<xapi:message id='m' to='${EMAIL}' attachment='true' subject='Report ${KEY}'>Your report</xapi:message>"
        + "</xapi:email></xapi:delivery><xapi:document key='${KEY}' output-type='pdf'>"
        + "<xapi:template type='xsl-fo' location='" + t + "'/></xapi:document></xapi:request></xapi:requestset>");
    BurstingProcessorEngine engine = new BurstingProcessorEngine();
    engine.setXMLAPI(burst.toString());
    engine.setData(Files.writeString(dir.resolve("data.xml"), DATA).toString());
    engine.setTempDirectory(dir.toString());
    Events events = new Events();
    engine.registerListener(events);

    Vector out = engine.process();

    String a = dir + "/A.pdf", b = dir + "/B.pdf";
    // process returns the output file paths in data order.
    assertEquals(List.of(a, b), out);
    assertTrue(Files.size(Path.of(a)) > 0 && Files.size(Path.of(b)) > 0);
    // For each row, the document entry comes before a single delivery entry, the email, with an
    // empty error list, and end comes last.
    assertEquals(List.of("doc [" + a + "]", "email []", "doc [" + b + "]", "email []", "end"), events.log);
    MimeMessage[] got = mail.getReceivedMessages();
    assertEquals(2, got.length);
    assertMail(got[0], "alice@localhost", "Report A");
    assertMail(got[1], "bob@localhost", "Report B");
  }

  @Test
  void deliversEachKeyByTheChannelOfTheDeliveryControlFile(@TempDir Path dir) throws Exception {
    // Each control row pairs a KEY with a template and a channel. A goes to FILE, with directory
    // PARAMETER1 and file name PARAMETER2. B goes to EMAIL, with address PARAMETER1 and subject
    // PARAMETER4. C names template X and no channel.
    Path control = Files.writeString(dir.resolve("control.xml"), "<ROWSET>"
        + "<ROW><KEY>A</KEY><TEMPLATE>T</TEMPLATE><DEL_CHANNEL>FILE</DEL_CHANNEL><PARAMETER1>" + dir
        + "</PARAMETER1><PARAMETER2>A.pdf</PARAMETER2></ROW><ROW><KEY>B</KEY><TEMPLATE>T</TEMPLATE>"
        + "<DEL_CHANNEL>EMAIL</DEL_CHANNEL><PARAMETER1>bob@localhost</PARAMETER1><PARAMETER4>Report B</PARAMETER4>"
        + "<PARAMETER6>true</PARAMETER6></ROW><ROW><KEY>C</KEY><TEMPLATE>X</TEMPLATE></ROW></ROWSET>");
    // Delivery configuration with one SMTP server, marked default, that points at GreenMail.
    Path config = Files.writeString(dir.resolve("delivery.cfg"), "<config><servers>"
        + "<server name='mail' type='smtp_email' default='true'><property name='HOST:String'>127.0.0.1</property>"
        + "<property name='PORT:Integer'>" + mail.getSmtp().getPort() + "</property>"
        + "<property name='SMTP_FROM:String'>reports@localhost</property></server></servers></config>");
    LayoutTemplate layout = new LayoutTemplate();
    layout.type = "xsl-fo";
    layout.location = Files.writeString(dir.resolve("t.xsl"), ReportsBatchProcessorTest.FO_TEMPLATE).toString();
    Hashtable<String, LayoutTemplate> layouts = new Hashtable<>(java.util.Map.of("T", layout));
    BurstingProcessorEngine engine = new BurstingProcessorEngine();
    engine.setDeliveryControlFile(control.toString());
    // Each data ROW is a document, matched to its control row by KEY.
    engine.setBurstingNode("/ROWSET/ROW");
    engine.setDeliveryNode("/ROWSET/ROW/KEY");
    engine.setReportLayouts(layouts);
    engine.setDeliveryConfigFile(config.toString());
    engine.setData(Files.writeString(dir.resolve("data.xml"),
        DATA.replace("</ROWSET>", "<ROW><KEY>C</KEY></ROW></ROWSET>")).toString());
    engine.setTempDirectory(dir.toString());

    Vector out = engine.process();

    // Here process returns one BurstingDocument per key, in data order, instead of file paths.
    assertEquals(3, out.size());
    BurstingDocument a = (BurstingDocument) out.get(0), b = (BurstingDocument) out.get(1), c = (BurstingDocument) out.get(2);
    assertEquals("A success " + dir + "/A.pdf", a.getKey() + " " + a.getStatus() + " " + a.outputFile);
    // b.log is the assertion message, so a failed email delivery shows its log.
    assertEquals("B success email", b.getKey() + " " + b.getStatus() + " " + b.deliveryType, b.log);
    assertEquals("C fail", c.getKey() + " " + c.getStatus()); // its template X is not among the layouts
    assertTrue(Files.exists(dir.resolve("A.pdf")));
    MimeMessage[] got = mail.getReceivedMessages();
    assertEquals(1, got.length);
    assertMail(got[0], "bob@localhost", "Report B");
    // Only the failed key C is left for recovery.
    assertEquals(List.of("C#1"), engine.getRecoveryKeys());
  }

  /**
   * select is pasted raw into the request tag, so it must be empty or begin with a space. output
   * is the file name pattern under dir.
   */
  static Vector burstToFiles(Path dir, String select, String output, String data) throws Exception {
    Path t = Files.writeString(dir.resolve("t.xsl"), ReportsBatchProcessorTest.FO_TEMPLATE);
    Path burst = Files.writeString(dir.resolve("burst.xml"), "<xapi:requestset xmlns:xapi='urn:xapi'><xapi:request"
        + select + "><xapi:delivery><xapi:filesystem id='f' output='" + dir + "/" + output + "'/></xapi:delivery>"
        + "<xapi:document key='${KEY}' output-type='pdf'><xapi:template type='xsl-fo' location='" + t + "'/>"
        + "</xapi:document></xapi:request></xapi:requestset>");
    BurstingProcessorEngine engine = new BurstingProcessorEngine();
    engine.setXMLAPI(burst.toString());
    engine.setData(Files.writeString(dir.resolve("data.xml"), data).toString());
    engine.setTempDirectory(dir.toString());
    return engine.process();
  }

  @Test
  void rendersTheWholeDataWhenTheRequestSelectsNoNode(@TempDir Path dir) throws Exception {
    // With no select attribute, the whole data forms a single document.
    assertEquals(List.of(dir + "/all.pdf"), burstToFiles(dir, "", "all.pdf", DATA));
    assertTrue(Files.size(dir.resolve("all.pdf")) > 0);
  }

  @Test
  void burstsDataWithSpecialCharactersInAttributes(@TempDir Path dir) throws Exception {
    // An attribute holding escaped & and quotes must not stop bursting, and both documents must
    // still be written.
    String data = DATA.replace("<NAME>", "<NAME dept='R&amp;D &quot;1&quot;'>");
    assertEquals(List.of(dir + "/A.pdf", dir + "/B.pdf"), burstToFiles(dir, " select='/ROWSET/ROW'", "${KEY}.pdf", data));
    assertTrue(Files.size(dir.resolve("A.pdf")) > 0 && Files.size(dir.resolve("B.pdf")) > 0);
  }
}
