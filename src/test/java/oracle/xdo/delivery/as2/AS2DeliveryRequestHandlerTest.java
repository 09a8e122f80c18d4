/*
 * Sends a short document through the as2 delivery channel to an AS2Partner running on a local
 * port, then checks the request status and the document the partner stored. Keys and self-signed
 * certificates for sender and partner are made once before all tests. A mail server with SMTP and
 * IMAP on dynamic ports carries asynchronous receipts. The tests cover synchronous MDNs for plain,
 * signed, encrypted and compressed messages, an MDN read from the mailbox, signature checks
 * against the wrong certificate, and a packing failure from a wrong keystore password.
 */
package oracle.xdo.delivery.as2;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import hosts.AS2Partner;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryManager;
import oracle.xdo.delivery.DeliveryRequest;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

class AS2DeliveryRequestHandlerTest {
  static final String DOC = "UNA:+.? 'UNB+UNOC:3+US+PARTNER'UNZ+1'";
  /**
   * With per-method lifecycle off, one server serves the whole class; the user as2@localhost logs
   * in as as2 with the password secret.
   */
  @RegisterExtension
  static GreenMailExtension mail = new GreenMailExtension(ServerSetup.dynamicPort(ServerSetupTest.SMTP_IMAP))
      .withConfiguration(GreenMailConfiguration.aConfig().withUser("as2@localhost", "as2", "secret"))
      .withPerMethodLifecycle(false);
  @TempDir static Path dir;
  static AS2Partner partner;
  static String senderP12, senderCer, partnerCer;

  /**
   * Issuer and subject are the same name, so the certificate is self-signed; it has serial 1, is
   * valid from one day before now to one day after, and is signed with SHA256withRSA.
   */
  static X509Certificate cert(String name, KeyPair kp) throws Exception {
    X500Name n = new X500Name("CN=" + name);
    long now = System.currentTimeMillis();
    return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(n, BigInteger.ONE,
        new Date(now - 86400000), new Date(now + 86400000), n, kp.getPublic())
        .build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
  }

  @BeforeAll
  static void start() throws Exception {
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
    g.initialize(2048);
    KeyPair s = g.generateKeyPair(), p = g.generateKeyPair();
    X509Certificate sc = cert("sender", s), pc = cert("partner", p);
    KeyStore ks = KeyStore.getInstance("PKCS12");
    ks.load(null, null);
    // Only the sender's key goes into the PKCS12 file, with pw as both the entry and the store
    // password.
    ks.setKeyEntry("sender", s.getPrivate(), "pw".toCharArray(), new Certificate[] { sc });
    senderP12 = dir.resolve("sender.p12").toString();
    try (FileOutputStream out = new FileOutputStream(senderP12)) { ks.store(out, "pw".toCharArray()); }
    Files.write(dir.resolve("partner.cer"), pc.getEncoded());
    Files.write(dir.resolve("sender.cer"), sc.getEncoded());
    partnerCer = dir.resolve("partner.cer").toString();
    senderCer = dir.resolve("sender.cer").toString();
    // The partner gets its private key and certificate, the sender's certificate and the SMTP
    // port; port 0 is passed, and requests later read the port through getPort.
    partner = new AS2Partner(0, dir.toFile(), p.getPrivate(), pc, sc, "127.0.0.1", mail.getSmtp().getPort());
    partner.start();
  }

  @AfterAll
  static void stop() {
    partner.stop();
  }

  /**
   * receiverCer names the certificate used for the partner, and passing senderCer instead makes
   * the partner's signed MDN fail verification; each flag is set to true.
   */
  static DeliveryRequest request(String receiverCer, String... flags) throws Exception {
    DeliveryRequest req = new DeliveryManager().createRequest("as2");
    req.addProperty("HOST:String", "127.0.0.1");
    req.addProperty("PORT:Integer", "" + partner.getPort());
    req.addProperty("AS2_FROM:String", "US");
    req.addProperty("AS2_TO:String", "PARTNER");
    req.addProperty("AS2_SENDER_PKCS12_FILE:String", senderP12);
    req.addProperty("AS2_SENDER_PKCS12_PASSWORD:String", "pw");
    req.addProperty("AS2_RECEIVER_CERTIFICATES_FILE:String", receiverCer);
    req.addProperty("TEMP_DIR:String", dir.toString());
    for (String f : flags) req.addProperty(f, "true");
    req.setDocument(DOC, "UTF-8");
    return req;
  }

  /** The document the partner stored for the message named in the status message. */
  static String stored(DeliveryRequest req) throws Exception {
    // The status message ends with the message ID, and the file read is that ID with every
    // character other than letters, digits, underscore, dot and hyphen replaced by an underscore.
    String id = req.getStatusMessage().replaceFirst("^MDN processed for ", "");
    return Files.readString(dir.resolve(id.replaceAll("[^\\w.-]", "_")));
  }

  @Test
  void sendsPlainSignedAndEncryptedWithSynchronousMdn() throws Exception {
    // Four runs: no options, signature only, encryption only, and all three together with
    // compression.
    String[][] modes = { {}, { "AS2_MESSAGE_SIGNATURE:Boolean" }, { "AS2_MESSAGE_ENCRYPTION:Boolean" },
        { "AS2_MESSAGE_SIGNATURE:Boolean", "AS2_MESSAGE_ENCRYPTION:Boolean", "AS2_MESSAGE_COMPRESSION:Boolean" } };
    for (String[] mode : modes) {
      DeliveryRequest req = request(partnerCer, mode);
      req.submit();
      // Each run must end with status 0; the mode list and the status message identify a failing
      // run.
      assertEquals(0, req.getStatus(), String.join(",", mode) + ": " + req.getStatusMessage());
      assertEquals(DOC, stored(req));
    }
    // a signed MDN that the partner's certificate does not verify fails the delivery
    DeliveryRequest req = request(senderCer, "AS2_MESSAGE_SIGNATURE:Boolean");
    req.submit();
    assertEquals(11, req.getStatus());
    assertTrue(req.getStatusMessage().endsWith("signature not verified"), req.getStatusMessage());
  }

  /** Submits with the MDN asked for by mail and waits for the request to end. */
  static DeliveryRequest async(DeliveryRequest req) throws Exception {
    // A mailto delivery option asks for the MDN by mail, read back from the IMAP server with the
    // given login at a check interval of 100.
    req.addProperty("AS2_DELIVERY_OPTION:String", "mailto:as2@localhost");
    req.addProperty("AS2_ASYNC_EMAIL_SERVER_HOST:String", "127.0.0.1");
    req.addProperty("AS2_ASYNC_EMAIL_SERVER_PORT:Integer", "" + mail.getImap().getPort());
    req.addProperty("AS2_ASYNC_EMAIL_SERVER_USERNAME:String", "as2");
    req.addProperty("AS2_ASYNC_EMAIL_SERVER_PASSWORD:String", "secret");
    req.addProperty("ASYNC_CHECK_INTERVAL:Integer", "100");
    CountDownLatch done = new CountDownLatch(1);
    // The callback fires once the request ends, whether it succeeded or failed, and await fails
    // the test after 60 seconds.
    req.submit(r -> done.countDown());
    assertTrue(done.await(60, TimeUnit.SECONDS));
    return req;
  }

  @Test
  void readsAsynchronousMdnFromMailbox() throws Exception {
    DeliveryRequest req = async(request(partnerCer, "AS2_MESSAGE_SIGNATURE:Boolean"));
    assertEquals(0, req.getStatus(), req.getStatusMessage());
    assertEquals(DOC, stored(req));
    // a signed MDN checked against the wrong certificate is never taken as the receipt; the wait times out
    req = request(senderCer, "AS2_MESSAGE_SIGNATURE:Boolean");
    // With a timeout of 3000 the wrong-certificate request ends with status 18 instead of waiting
    // forever.
    req.addProperty("ASYNC_TIMEOUT:Integer", "3000");
    assertEquals(18, async(req).getStatus(), req.getStatusMessage());
  }

  @Test
  void failedPackingEndsTheRequestAtOnce() throws Exception {
    DeliveryRequest req = request(partnerCer, "AS2_MESSAGE_SIGNATURE:Boolean");
    req.addProperty("AS2_SENDER_PKCS12_PASSWORD:String", "wrong");
    // The wrong password must fail while the message is packed and throw from submit within 10
    // seconds, without waiting for an MDN.
    assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(DeliveryException.class, req::submit));
    assertEquals(11, req.getStatus());
    assertTrue(req.getStatusMessage().contains("keystore password was incorrect"), req.getStatusMessage());
  }
}
