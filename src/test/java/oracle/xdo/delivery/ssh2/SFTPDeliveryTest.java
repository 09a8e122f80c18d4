/*
 * Runs SFTP delivery requests against an in-process SSH server that the whole class shares,
 * started once before the tests and closed after them. Each test writes a local document into a
 * per-test temporary folder and builds a request through the request helper. It then submits the
 * request and either compares the bytes that landed in the server's root folder or checks the
 * failure message and status. Tests that change server settings put the defaults back in a finally
 * block, so later tests see the usual server.
 */
package oracle.xdo.delivery.ssh2;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryManager;
import oracle.xdo.delivery.DeliveryRequest;
import org.apache.sshd.core.CoreModuleProperties;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.sftp.server.SftpSubsystem;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SFTPDeliveryTest {
  static SshTestServer server;
  @TempDir Path tmp;

  @BeforeAll static void start() throws Exception { server = new SshTestServer(); }
  @AfterAll static void stop() throws Exception { server.close(); }

  /**
   * Every request targets the loopback address and the server's port as user alice, uploading to
   * report.pdf in the remote root; only the password and the local document vary, so one test can
   * try a good and a bad password on the same settings.
   */
  private DeliveryRequest request(String password, Path doc) throws Exception {
    DeliveryRequest req = new DeliveryManager().createRequest("sftp");
    req.addProperty("SFTP_HOST:String", "127.0.0.1");
    req.addProperty("SFTP_PORT:Integer", "" + server.port());
    req.addProperty("SSH_USERNAME:String", "alice");
    req.addProperty("SFTP_PASSWORD:String", password);
    req.addProperty("SFTP_REMOTE_DIRECTORY:String", "/");
    req.addProperty("SFTP_REMOTE_FILENAME:String", "report.pdf");
    req.setDocument(doc.toString());
    return req;
  }

  @Test void uploadsDocument() throws Exception {
    // several SFTP writes and channel windows
    byte[] data = new byte[300000];
    // The fixed seed gives the same payload on every run, so a mismatch can be reproduced.
    new Random(7).nextBytes(data);
    Path doc = Files.write(tmp.resolve("doc.pdf"), data);
    DeliveryRequest req = request("secret", doc);
    req.submit();
    assertEquals(0, req.getStatus());
    assertArrayEquals(data, Files.readAllBytes(server.root.resolve("report.pdf")));
    req.close();
  }

  // a small channel window that the server frees as the data arrives, so the sender must wait for room
  @Test void uploadsDocumentThroughSmallWindow() throws Exception {
    byte[] data = new byte[600000];
    new Random(9).nextBytes(data);
    Path doc = Files.write(tmp.resolve("doc.pdf"), data);
    // 2000 bytes is far below the 600000-byte payload, so the sender has to stop and wait for the
    // window to be freed many times over.
    CoreModuleProperties.WINDOW_SIZE.set(server.sshd, 2000L);
    server.sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory() {
      @Override public Command createSubsystem(ChannelSession channel) throws IOException {
        return new SftpSubsystem(channel, this) {
          @Override public int data(ChannelSession session, byte[] buf, int start, int len) throws IOException {
            int n = super.data(session, buf, start, len);
            // Releasing the full length of each data message is what reopens the window; without
            // it the 2000-byte window would fill once and the upload would stall.
            session.getLocalWindow().release(len);
            return n;
          }
        };
      }
    }));
    try {
      DeliveryRequest req = request("secret", doc);
      req.submit();
      assertEquals(0, req.getStatus());
      req.close();
    } finally {
      // The server is shared by the class, so the window size and the factory list are reset here
      // even when the upload throws.
      CoreModuleProperties.WINDOW_SIZE.remove(server.sshd);
      server.sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
    }
    // The content check runs only after the defaults are restored, so a failing comparison cannot
    // leave the small window in place for other tests.
    assertArrayEquals(data, Files.readAllBytes(server.root.resolve("report.pdf")));
  }

  @Test void refusesWrongPasswordAndForeignHostKey() throws Exception {
    Path doc = Files.write(tmp.resolve("doc.pdf"), new byte[] {1});
    DeliveryRequest req = request("wrong", doc);
    DeliveryException e = assertThrows(DeliveryException.class, req::submit);
    assertTrue(e.getMessage().contains("Authentication failed"), e.getMessage());
    // A failed login leaves the request with status 11 instead of the 0 seen after a successful
    // delivery.
    assertEquals(11, req.getStatus());
    req = request("secret", doc);
    // The password is right this time, so the expected failure has to come from the host key
    // fingerprint check.
    req.addProperty("SFTP_HOST_KEY_FINGERPRINT:String", "00112233445566778899aabbccddeeff");
    e = assertThrows(DeliveryException.class, req::submit);
    assertTrue(e.getMessage().contains("fingerprint"), e.getMessage());
  }
}
