/*
 * Runs HTTP delivery against a JDK HttpServer on a free local port. The /upload handler records
 * the body, the request line and two headers into seen, and answers 200, or 403 when the URI has a
 * query. /slow holds its response until released, so a request can be cancelled while it is in
 * flight. Two further tests stop and restart the server, or answer once with 500, to check that a
 * retry with buffering resends the document. The latches arrived and release coordinate the test
 * thread with the /slow handler.
 */
package oracle.xdo.delivery.http;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import oracle.xdo.delivery.DeliveryManager;
import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.DeliveryResponse;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HTTPDeliveryRequestHandlerTest {
  HttpServer server;
  /**
   * The server thread writes this map and the test thread reads it, hence a concurrent map.
   */
  final Map<String, String> seen = new ConcurrentHashMap<>();
  /**
   * arrived opens once /slow has read the body; release lets /slow reply, and stop opens it so no
   * handler stays blocked.
   */
  final CountDownLatch arrived = new CountDownLatch(1), release = new CountDownLatch(1);

  @BeforeEach
  void start() throws Exception {
    // Port 0 picks a free port, which request reads from the server address.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/upload", ex -> {
      seen.put("body", new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
      seen.put("line", ex.getRequestMethod() + " " + ex.getRequestURI());
      // String.valueOf turns a missing header into the text "null" rather than null.
      seen.put("auth", String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
      seen.put("type", String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
      // Any query string gets 403, so a URI such as /upload?x drives the failure path; -1 means no
      // response body.
      ex.sendResponseHeaders(ex.getRequestURI().getQuery() == null ? 200 : 403, -1);
      ex.close();
    });
    server.createContext("/slow", ex -> {
      ex.getRequestBody().readAllBytes();
      arrived.countDown();
      // The wait is capped at 10 seconds, so a test that never releases cannot block the handler
      // forever.
      try { release.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
      ex.sendResponseHeaders(200, -1);
      ex.close();
    });
    server.start();
  }

  @AfterEach
  void stop() {
    // release is opened first so a blocked /slow handler can finish before the server stops.
    release.countDown();
    server.stop(0);
  }

  /**
   * Builds an http request to the given path on this server with a small XML document; each test
   * adds its own auth, method or retry properties.
   */
  private DeliveryRequest request(String path) throws Exception {
    DeliveryRequest req = new DeliveryManager().createRequest("http");
    req.addProperty("URI:String", "http://127.0.0.1:" + server.getAddress().getPort() + path);
    req.setDocument("<invoice id=\"7\"/>", "UTF-8");
    return req;
  }

  @Test
  void postsDocumentWithBasicAuthentication() throws Exception {
    DeliveryRequest req = request("/upload");
    req.addProperty("USERNAME:String", "scott");
    req.addProperty("PASSWORD:String", "tiger");
    req.addProperty("CONTENT_TYPE:String", "application/xml");
    req.submit();
    assertEquals(0, req.getStatus(), req.getStatusMessage());
    assertEquals("POST /upload", seen.get("line"));
    assertEquals("<invoice id=\"7\"/>", seen.get("body"));
    // The Authorization header must carry the Basic value expected for the credentials set above.
    assertEquals("Basic c2NvdHQ6dGlnZXI=", seen.get("auth"));
    assertEquals("application/xml", seen.get("type"));

    DeliveryRequest denied = request("/upload?x");
    // The method is given in lower case and must arrive as PUT.
    denied.addProperty("HTTP_METHOD:String", "put");
    // Chunked transfer must still deliver the whole body.
    denied.addProperty("HTTP_CHUNKED:Boolean", "true");
    denied.submit();
    // The 403 answer leaves status 11 without submit throwing.
    assertEquals(11, denied.getStatus());
    assertEquals("PUT /upload?x", seen.get("line"));
    assertEquals("<invoice id=\"7\"/>", seen.get("body"));
  }

  @Test
  void asynchronousRequestCanBeCancelled() throws Exception {
    DeliveryRequest req = request("/slow");
    // The status is polled every 50 ms while the request runs in the background.
    req.addProperty("ASYNC_CHECK_INTERVAL:Integer", "50");
    AtomicReference<DeliveryResponse> got = new AtomicReference<>();
    CountDownLatch done = new CountDownLatch(1);
    req.submit(r -> { got.set(r); done.countDown(); });
    // The test cancels only once the server holds the request, so the cancel hits an in-flight
    // delivery.
    assertTrue(arrived.await(10, TimeUnit.SECONDS));
    req.cancel();
    assertTrue(done.await(10, TimeUnit.SECONDS));
    // The cancelled request reports status 19 to the listener.
    assertEquals(19, got.get().getStatus());
  }

  /** Submits in the background with one retry, the document buffered in tmp. */
  private static CountDownLatch submitWithRetry(DeliveryRequest req, Path tmp) throws Exception {
    // A single retry after a 300 ms interval; the returned latch opens when the listener runs.
    req.addProperty("RETRY:Integer", "1");
    req.addProperty("RETRY_INTERVAL:Integer", "300");
    req.addProperty("ASYNC_CHECK_INTERVAL:Integer", "50");
    req.addProperty("BUFFERING_MODE:Boolean", "true");
    req.addProperty("TEMP_DIR:String", tmp.toString());
    CountDownLatch done = new CountDownLatch(1);
    req.submit(r -> done.countDown());
    return done;
  }

  @Test
  void bufferedCopyIsSentAgainAfterAFailedAttempt(@TempDir Path tmp) throws Exception {
    // The port is saved so the server can be restarted at the same address.
    int port = server.getAddress().getPort();
    // With the server down, the first attempt fails.
    server.stop(0);
    DeliveryRequest req = request("/upload");
    CountDownLatch done = submitWithRetry(req, tmp);
    // Polls every 10 ms, up to 200 times, until the status reads 19, then restarts the server
    // within the 300 ms retry interval.
    for (int i = 0; i < 200 && req.getStatus() != 19; i++) Thread.sleep(10);
    // The new server has only /upload, which answers 200.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/upload", ex -> {
      seen.put("body", new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
      ex.sendResponseHeaders(200, -1);
      ex.close();
    });
    server.start();
    assertTrue(done.await(10, TimeUnit.SECONDS));
    // The retry succeeds and delivers the same body, sent again from the buffered copy.
    assertEquals(0, req.getStatus(), req.getStatusMessage());
    assertEquals("<invoice id=\"7\"/>", seen.get("body"));
  }

  @Test
  void requestIsSentAgainAfterAServerError(@TempDir Path tmp) throws Exception {
    AtomicInteger calls = new AtomicInteger();
    server.createContext("/flaky", ex -> {
      ex.getRequestBody().readAllBytes();
      // The first call answers 500 and each later call answers 200.
      ex.sendResponseHeaders(calls.getAndIncrement() == 0 ? 500 : 200, -1);
      ex.close();
    });
    DeliveryRequest req = request("/flaky");
    assertTrue(submitWithRetry(req, tmp).await(10, TimeUnit.SECONDS));
    assertEquals(0, req.getStatus(), req.getStatusMessage());
    // There are exactly two calls: the failed one and a single retry.
    assertEquals(2, calls.get());
  }
}
