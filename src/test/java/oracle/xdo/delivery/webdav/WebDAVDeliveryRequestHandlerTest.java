/*
 * Checks that the webdav handler PUTs a document using HTTP Digest authentication. An in-process
 * HttpServer parses each request's Authorization header and recomputes the expected digest for a
 * fixed user, realm, password and nonce. It either answers 401 with a challenge or stores the body
 * under the raw request path and answers 201. The test then requires exactly one stored entry, at
 * the percent-encoded path.
 */
package oracle.xdo.delivery.webdav;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import oracle.xdo.delivery.DeliveryManager;
import oracle.xdo.delivery.DeliveryRequest;
import org.junit.jupiter.api.Test;

class WebDAVDeliveryRequestHandlerTest {
  /**
   * MD5 of the UTF-8 bytes as 32 lowercase hex digits; %032x restores leading zeros that
   * BigInteger would drop.
   */
  static String md5(String s) throws Exception {
    return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
  }

  @Test
  void putsDocumentWithDigestAuthentication() throws Exception {
    Map<String, String> stored = new HashMap<>();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      // The body is read before the auth check, so the unauthenticated first request is drained as
      // well.
      byte[] body = ex.getRequestBody().readAllBytes();
      String auth = ex.getRequestHeaders().getFirst("Authorization");
      Map<String, String> p = new HashMap<>();
      if (auth != null) {
        // Collects key=value pairs with optional quotes, each value ending at a quote or comma;
        // e.g. nc=00000001, cnonce="ab" gives nc→00000001 and cnonce→ab.
        Matcher m = Pattern.compile("(\\w+)=\"?([^\",]*)\"?").matcher(auth);
        while (m.find()) p.put(m.group(1), m.group(2));
      }
      try {
        // Digest with qop=auth: MD5(HA1:nonce:nc:cnonce:auth:HA2), where HA1 =
        // MD5(user:realm:password) and HA2 = MD5(method:raw path). Without a header, missing
        // values concatenate as "null", the match fails and a challenge is sent.
        String expected = md5(md5("scott:dav:tiger") + ":n0nce:" + p.get("nc") + ":" + p.get("cnonce")
            + ":auth:" + md5(ex.getRequestMethod() + ":" + ex.getRequestURI().getRawPath()));
        if (!expected.equals(p.get("response"))) {
          ex.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"dav\", nonce=\"n0nce\", qop=\"auth\"");
          // A length of -1 sends the 401 with no body.
          ex.sendResponseHeaders(401, -1);
        } else {
          stored.put(ex.getRequestURI().getRawPath(), new String(body, "UTF-8"));
          ex.sendResponseHeaders(201, -1);
        }
      } catch (Exception e) {
        // Any exception while hashing becomes a 500 reply, so the exchange is still answered.
        ex.sendResponseHeaders(500, -1);
      }
      ex.close();
    });
    server.start();
    try {
      DeliveryRequest req = new DeliveryManager().createRequest("webdav");
      req.addProperty("HOST:String", "127.0.0.1");
      req.addProperty("PORT:Integer", String.valueOf(server.getAddress().getPort()));
      req.addProperty("AUTHTYPE:String", "digest");
      req.addProperty("USERNAME:String", "scott");
      req.addProperty("PASSWORD:String", "tiger");
      req.addProperty("WEBDAV_REMOTE_DIRECTORY:String", "dav/reports");
      // The space in the file name must reach the server as %20 in the path, after the remote
      // directory.
      req.addProperty("WEBDAV_REMOTE_FILENAME:String", "May report.txt");
      req.setDocument("totals", "UTF-8");
      req.submit();
      assertEquals(0, req.getStatus(), req.getStatusMessage());
      assertEquals(Map.of("/dav/reports/May%20report.txt", "totals"), stored);
    } finally {
      server.stop(0);
    }
  }
}
