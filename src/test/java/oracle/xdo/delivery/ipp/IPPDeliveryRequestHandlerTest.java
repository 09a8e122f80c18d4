/*
 * Runs the IPP delivery handler end to end against a local ippeveprinter process. start() launches
 * a private session D-Bus daemon, writes a shell print command, picks a free port, starts the
 * printer with that bus address and polls until the port accepts connections; stop() destroys both
 * processes. submit() builds and sends a request to the shared uri, and job() waits for the print
 * command's output files, so each test can check the IPP_* attributes the printer actually
 * received. The static dir, processes and uri are set once before any test and shared by all of
 * them.
 */
package oracle.xdo.delivery.ipp;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import oracle.xdo.delivery.DeliveryManager;
import oracle.xdo.delivery.DeliveryRequest;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Prints to Debian's ippeveprinter (package cups-ipp-utils), started here on a free loopback
 * port with a private D-Bus for its DNS-SD; skipped when the binaries are missing. Its print
 * command writes each job's IPP_* attributes and document into the temp dir.
 */
class IPPDeliveryRequestHandlerTest {
  @TempDir static Path dir;
  static Process dbus, printer;
  static String uri;

  /**
   * Tries each PATH entry, then /usr/sbin and /usr/bin, and returns the first executable match, or
   * null if none is found.
   */
  static String find(String name) {
    for (String d : (System.getenv("PATH") + ":/usr/sbin:/usr/bin").split(":"))
      if (new File(d, name).canExecute()) return new File(d, name).getPath();
    return null;
  }

  @BeforeAll
  static void start() throws Exception {
    String eve = find("ippeveprinter"), bus = find("dbus-daemon");
    // assumeTrue aborts rather than fails, so the whole class is reported as skipped when either
    // binary is missing.
    assumeTrue(eve != null && bus != null, "ippeveprinter or dbus-daemon not installed");
    dbus = new ProcessBuilder(bus, "--session", "--nofork", "--print-address").start();
    // With --print-address the daemon writes its bus address as its first output line, and
    // readLine blocks until that line arrives.
    String address = new BufferedReader(new InputStreamReader(dbus.getInputStream())).readLine();
    Path cmd = dir.resolve("job.sh");
    // The env file is written under a .tmp name and renamed only after the document copy, so once
    // job() sees N.env, N.doc is already complete.
    Files.writeString(cmd, "#!/bin/sh\nenv | grep ^IPP_ > " + dir + "/$IPP_JOB_ID.env.tmp\ncp \"$1\" " + dir
        + "/$IPP_JOB_ID.doc\nmv " + dir + "/$IPP_JOB_ID.env.tmp " + dir + "/$IPP_JOB_ID.env\n");
    cmd.toFile().setExecutable(true);
    int port;
    // Binding port 0 makes the OS pick a free port; the socket is closed so the printer can bind
    // that number.
    try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
    Files.createDirectory(dir.resolve("spool"));
    // -2 lets the printer accept two-sided jobs, which the sides test needs; -f limits accepted
    // formats to text/plain and PDF, so other document types are refused unless a filter converts
    // them first.
    ProcessBuilder pb = new ProcessBuilder(eve, "-p", "" + port, "-n", "localhost", "-r", "off", "-2", "-k",
        "-d", dir.resolve("spool").toString(), "-c", cmd.toString(), "-f", "text/plain,application/pdf", "Test");
    // The printer's system-bus lookup is pointed at the private daemon started above.
    pb.environment().put("DBUS_SYSTEM_BUS_ADDRESS", address);
    printer = pb.redirectErrorStream(true).redirectOutput(dir.resolve("ipp.log").toFile()).start();
    uri = "ipp://localhost:" + port + "/ipp/print";
    // Up to 100 connection attempts, 100 ms apart (about 10 s); the first connection that succeeds
    // returns from start(), otherwise the loop ends and the test fails.
    for (int i = 0; i < 100; i++, Thread.sleep(100))
      try (Socket s = new Socket("localhost", port)) { return; } catch (Exception e) { }
    fail("ippeveprinter did not start");
  }

  @AfterAll
  static void stop() {
    if (printer != null) printer.destroy();
    if (dbus != null) dbus.destroy();
  }

  /**
   * A null copies or sides leaves that property unset. The fixed job name is also what the fax
   * test expects to reach the printer as the phone number.
   */
  static DeliveryRequest submit(String type, String format, String copies, String sides) throws Exception {
    DeliveryRequest req = new DeliveryManager().createRequest(type);
    req.addProperty("URI:String", uri);
    req.addProperty("CONTENT_TYPE:String", format);
    req.addProperty("IPP_JOB_NAME:String", "5550123");
    if (copies != null) req.addProperty("COPIES:Integer", copies);
    if (sides != null) req.addProperty("SIDES:String", sides);
    req.setDocument("Hello, printer\n", "UTF-8");
    req.submit();
    return req;
  }

  /** The attributes the printer ran job n with, once its print command has finished. */
  static String job(DeliveryRequest req) throws Exception {
    // The second space-separated word of the status message is the job id, e.g. "Job 3 ..." gives
    // "3".
    String n = req.getStatusMessage().split(" ")[1];
    Path env = dir.resolve(n + ".env");
    // Waits up to about 10 s for the renamed env file, which marks the print command as finished.
    for (int i = 0; i < 100 && !Files.exists(env); i++) Thread.sleep(100);
    assertEquals("Hello, printer\n", Files.readString(dir.resolve(n + ".doc")));
    return Files.readString(env);
  }

  @Test
  void printsWithCopiesAndSides() throws Exception {
    DeliveryRequest req = submit("ipp_printer", "text/plain", "2", "two-sided-long-edge");
    assertEquals(0, req.getStatus(), req.getStatusMessage());
    String env = job(req);
    assertTrue(env.contains("IPP_COPIES=2\n") && env.contains("IPP_SIDES=two-sided-long-edge\n"), env);
    // Polls up to 50 times, 100 ms apart, while the message still starts with "Job"; it stops as
    // soon as updateStatus gives a status other than 15, after which the status must be 0 and the
    // job state 9, which IPP defines as completed.
    for (int i = 0; i < 50 && req.getStatusMessage().startsWith("Job"); i++, Thread.sleep(100)) {
      req.updateStatus();
      if (req.getStatus() != 15) break;
    }
    assertEquals(0, req.getStatus(), req.getStatusMessage());
    assertTrue(req.getStatusMessage().endsWith("job-state 9"), req.getStatusMessage());
  }

  @Test
  void faxesToTheNumberOfTheJob() throws Exception {
    DeliveryRequest req = submit("ipp_fax", "text/plain", null, null);
    assertEquals(0, req.getStatus(), req.getStatusMessage());
    String env = job(req);
    // For a fax request the printer receives the same value both as the job name and as the phone
    // attribute.
    assertTrue(env.contains("IPP_PHONE=5550123\n") && env.contains("IPP_JOB_NAME=5550123\n"), env);
  }

  @Test
  void rejectedJobFails() throws Exception {
    DeliveryRequest req = submit("ipp_printer", "image/x-unknown", null, null);
    // The printer refuses this unlisted format, and the handler reports status 11 with the IPP
    // status in its message.
    assertEquals(11, req.getStatus());
    assertTrue(req.getStatusMessage().startsWith("IPP status 0x40"), req.getStatusMessage());
  }

  @Test
  void configuredFilterMakesPostScriptIntoAFormatOfThePrinter() throws Exception {
    // The config maps PostScript to PDF through a gs command with {infile} and {outfile}
    // placeholders. Because the printer accepts only text/plain and PDF, the PostScript document
    // can reach it only after conversion.
    DeliveryManager.reloadConfig(Files.writeString(dir.resolve("xdodelivery.cfg"), "<config><filters>"
        + "<filter input=\"application/postscript\" output=\"application/pdf\""
        + " filter=\"gs -q -dNOPAUSE -dBATCH -sDEVICE=pdfwrite -sOutputFile={outfile} {infile}\"/>"
        + "</filters></config>").toString());
    try {
      DeliveryRequest req = new DeliveryManager().createRequest("ipp_printer");
      req.addProperty("URI:String", uri);
      req.addProperty("CONTENT_TYPE:String", "application/postscript");
      // Buffering is enabled, and the handler's temporary files are written to the test's
      // directory.
      req.addProperty("BUFFERING_MODE:Boolean", "true");
      req.addProperty("TEMP_DIR:String", dir.toString());
      req.setDocument("%!PS\n/Helvetica findfont 20 scalefont setfont 72 720 moveto (Hello) show showpage\n", "UTF-8");
      req.submit();
      assertEquals(0, req.getStatus(), req.getStatusMessage());
      String n = req.getStatusMessage().split(" ")[1];
      for (int i = 0; i < 100 && !Files.exists(dir.resolve(n + ".env")); i++) Thread.sleep(100);
      // ISO-8859-1 maps every byte to one char, so the binary PDF reads without decoding errors;
      // the stored document must begin with the PDF header.
      assertTrue(Files.readString(dir.resolve(n + ".doc"), StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
    } finally {
      // reloadConfig is static, so it is called again with null in finally, even when an assertion
      // fails.
      DeliveryManager.reloadConfig(null);
    }
  }
}
