/*
 * Starts local HTTP and HTTPS servers on free ports and fetches from them through HttpsURL, its
 * connection class and its URL Handler. The HTTPS test makes a self-signed localhost certificate
 * with the JDK keytool, serves it through a TLS 1.2 SSLContext, and names the exported PEM in the
 * OASSLCACertFile system property so the client accepts it. The plain HTTP tests echo back the
 * request path, the Authorization header or the request body, to show what the connection sent.
 */
package oracle.xdo.common.security.https;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Path;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpsURLTest
{
  /** Runs the JDK's keytool with the given arguments. */
  private static void keytool(String... args) throws Exception
  {
    // cmd[0] is the keytool of the running JDK, so none is needed on the PATH; the caller's
    // arguments follow it.
    String[] cmd = new String[args.length + 1];
    cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
    System.arraycopy(args, 0, cmd, 1, args.length);
    // inheritIO shows keytool's output in the test log, and a non-zero exit code fails the test.
    assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
  }

  @Test
  void fetchesADocumentOverHttpsWithTheOwnCACertList(@TempDir Path dir) throws Exception
  {
    String ks = dir.resolve("server.p12").toString(), pem = dir.resolve("ca.pem").toString();
    // Self-signed RSA key for CN=localhost with a matching DNS subject alternative name, so host
    // name checks against localhost pass; it is valid for two days.
    keytool("-genkeypair", "-alias", "s", "-keyalg", "RSA", "-dname", "CN=localhost",
            "-ext", "SAN=dns:localhost", "-validity", "2", "-storetype", "PKCS12",
            "-keystore", ks, "-storepass", "secret", "-keypass", "secret");
    // -rfc writes the certificate as PEM text; this is the file later named by OASSLCACertFile.
    keytool("-exportcert", "-rfc", "-alias", "s", "-keystore", ks, "-storepass", "secret",
            "-file", pem);

    KeyStore store = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(ks))
    {
      store.load(in, "secret".toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(store, "secret".toCharArray());
    // TLS 1.2: the client reads to the end of the stream, and the JDK server's TLS 1.3 close
    // now and then resets the connection under it
    SSLContext ssl = SSLContext.getInstance("TLSv1.2");
    // No trust managers or random source are given, so the JDK defaults apply; the server only
    // needs its own key.
    ssl.init(kmf.getKeyManagers(), null, null);

    // Port 0 lets the system pick a free port, which is read back through getAddress.
    HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    server.createContext("/doc.txt", ex -> {
      // The body repeats the query string, so each request can be told apart by its q value.
      byte[] body = ("report for " + ex.getRequestURI().getQuery()).getBytes("UTF-8");
      ex.sendResponseHeaders(200, body.length);
      try (OutputStream os = ex.getResponseBody())
      {
        os.write(body);
      }
    });
    server.start();
    try
    {
      // the CA list that init reads on top of its built-in one
      System.setProperty("OASSLCACertFile", pem);
      String base = "https://localhost:" + server.getAddress().getPort() + "/doc.txt?q=";
      // getContent returns the whole body as bytes, and q=1 must come back in the text.
      assertEquals("report for q=1", new String(HttpsURL.getContent(base + "1"), "UTF-8"));

      // The three-argument URL constructor opens the stream through the given Handler rather than
      // the JDK's own https handler.
      try (InputStream in = new URL(null, base + "2", new Handler()).openStream())
      {
        assertEquals("report for q=2", new String(in.readAllBytes(), "UTF-8"));
      }
    }
    finally
    {
      server.stop(0);
    }
  }

  /** Serves, on plain http, the request's path and its Authorization header. */
  private static HttpServer echoServer() throws Exception
  {
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    server.createContext("/", ex -> {
      // A missing Authorization header shows as null, because string concatenation turns the null
      // from getFirst into that text.
      byte[] body = (ex.getRequestURI().getPath() + " " + ex.getRequestHeaders().getFirst("Authorization"))
        .getBytes("UTF-8");
      ex.sendResponseHeaders(200, body.length);
      try (OutputStream os = ex.getResponseBody())
      {
        os.write(body);
      }
    });
    server.start();
    return server;
  }

  private static String fetch(HttpsURLConnection con) throws Exception
  {
    try (InputStream in = con.getInputStream())
    {
      return new String(in.readAllBytes(), "UTF-8");
    }
    finally
    {
      // disconnect runs after reading, and also when getInputStream throws.
      con.disconnect();
    }
  }

  @Test
  void sendsARequestHeaderTheCallerSets() throws Exception
  {
    HttpServer server = echoServer();
    try
    {
      HttpsURLConnection con = new HttpsURL("http://localhost:" + server.getAddress().getPort() + "/doc").openConnection();
      con.setRequestProperty("Authorization", "Basic YWxpY2U6c2VjcmV0");
      // The header value must reach the server unchanged.
      assertEquals("/doc Basic YWxpY2U6c2VjcmV0", fetch(con));
    }
    finally
    {
      server.stop(0);
    }
  }

  @Test
  void fetchesFromAUrlWithoutPath() throws Exception
  {
    HttpServer server = echoServer();
    try
    {
      // With no path in the URL the request goes to /, and with no header set the echo shows null.
      assertEquals("/ null", fetch(new HttpsURL("http://localhost:" + server.getAddress().getPort()).openConnection()));
    }
    finally
    {
      server.stop(0);
    }
  }

  @Test
  void postsTheBodyAsWritten() throws Exception
  {
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    server.createContext("/", ex -> {
      byte[] body = ex.getRequestBody().readAllBytes();
      ex.sendResponseHeaders(200, body.length);
      try (OutputStream os = ex.getResponseBody())
      {
        os.write(body);
      }
    });
    server.start();
    try
    {
      HttpsURLConnection con = new HttpsURL("http://localhost:" + server.getAddress().getPort() + "/post").openConnection();
      con.setRequestMethod("POST");
      con.setDoOutput(true);
      con.setContentType("text/plain");
      // The body is written before fetch reads the response, and the server echoes it back byte
      // for byte.
      con.getOutputStream().write("a=1&b=2".getBytes("UTF-8"));
      assertEquals("a=1&b=2", fetch(con));
    }
    finally
    {
      server.stop(0);
    }
  }
}
