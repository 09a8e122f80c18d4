/*
 * Sends an HTML mail with an inline image and a CSV attachment through the smtp_email handler to a
 * GreenMail SMTP server, then sends again with a wrong password. GreenMail runs on a dynamic port
 * with one configured user whose login the request uses. request() sets host, port, login, sender,
 * two recipients and subject, and the test adds body type, attachment and document before reading
 * the messages back from GreenMail.
 */
package oracle.xdo.delivery.smtp;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import jakarta.mail.internet.MimeMessage;
import java.nio.file.Files;
import java.nio.file.Path;
import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryManager;
import oracle.xdo.delivery.DeliveryRequest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

class SMTPDeliveryRequestHandlerTest {
  /**
   * dynamicPort avoids a fixed SMTP port, and the configured user is the only login the server
   * accepts.
   */
  @RegisterExtension
  static GreenMailExtension mail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort())
      .withConfiguration(GreenMailConfiguration.aConfig().withUser("bob@localhost", "bob", "secret"));

  private DeliveryRequest request(String password) throws Exception {
    DeliveryRequest req = new DeliveryManager().createRequest("smtp_email");
    req.addProperty("HOST:String", "127.0.0.1");
    req.addProperty("PORT:Integer", String.valueOf(mail.getSmtp().getPort()));
    req.addProperty("USERNAME:String", "bob");
    req.addProperty("PASSWORD:String", password);
    req.addProperty("SMTP_FROM:String", "alice@localhost");
    // The recipient list is split at commas, but the quoted display name containing a comma must
    // stay one address; the second recipient is checked below.
    req.addProperty("SMTP_TO_RECIPIENTS:String", "bob@localhost, \"Carol, C.\" <carol@localhost>");
    req.addProperty("SMTP_SUBJECT:String", "Monthly report");
    return req;
  }

  @Test
  void sendsHtmlBodyWithImageAndAttachment(@TempDir Path dir) throws Exception {
    // A few bytes are enough, because the image only has to exist to be embedded.
    Files.write(dir.resolve("logo.png"), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
    Path csv = Files.writeString(dir.resolve("data.csv"), "a,b\n1,2\n");
    Path html = Files.writeString(dir.resolve("report.html"), "<html><body><p>Hello</p><img src=\"logo.png\"></body></html>");

    DeliveryRequest req = request("secret");
    req.addProperty("SMTP_CONTENT_TYPE:String", "text/html");
    Attachment att = new Attachment();
    att.addAttachment(csv.toString(), "data.csv", "text/csv");
    req.addProperty("SMTP_ATTACHMENT:Attachment", att);
    // Passing a path makes the HTML file the document; its relative img src must be rewritten to
    // cid:1, with a matching Content-ID part, inside a multipart/related message.
    req.setDocument(html.toString());
    req.submit();
    req.close();
    assertEquals(0, req.getStatus(), req.getStatusMessage());

    MimeMessage[] got = mail.getReceivedMessages();
    assertEquals(2, got.length); // one copy per recipient
    assertEquals("Monthly report", got[0].getSubject());
    assertEquals("\"Carol, C.\" <carol@localhost>", got[0].getAllRecipients()[1].toString());
    String raw = GreenMailUtil.getWholeMessage(got[0]);
    assertTrue(raw.contains("multipart/related"), raw);
    assertTrue(raw.contains("<img src=\"cid:1\">"), raw);
    assertTrue(raw.contains("Content-ID: <1>"), raw);
    assertTrue(raw.contains("filename=data.csv") && raw.contains("1,2"), raw);

    DeliveryRequest bad = request("wrong");
    bad.setDocument("plain text", "UTF-8");
    // With the wrong password, submit throws, the status is 11, and the message carries the
    // server's SMTP 535 authentication-failure reply.
    assertThrows(DeliveryException.class, bad::submit);
    assertEquals(11, bad.getStatus());
    assertTrue(bad.getStatusMessage().contains("535"), bad.getStatusMessage());
  }
}
