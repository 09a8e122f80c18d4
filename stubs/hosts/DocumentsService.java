// Stand-in for the REST API of the cloud document service, for the odcs delivery tests and
// trials: POST /documents/api/1.1/files/data (basic auth; multipart parts "jsonInputParameters"
// {"parentID": id} and "primaryFile") stores the file as <dir>/<parentID>/<file name> and
// answers its id as JSON. Nothing else of the service is served.
// Start: java hosts.DocumentsService <port> <dir> <user> <password>
package hosts;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class DocumentsService
{
  private static final String L1 = "ISO-8859-1";
  private final HttpServer mServer;
  private final File mDir;
  private final String mAuth;
  private int mCount;

  public DocumentsService(int port, File dir, String user, String password) throws IOException
  {
    mDir = dir;
    mAuth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes("UTF-8"));
    // This stub listens only on the loopback address, unlike the hosted service, which is reached
    // over the network.
    mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    mServer.createContext("/documents/api/1.1/files/data", this::upload);
  }

  public static void main(String[] args) throws IOException
  {
    new DocumentsService(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3]).start();
  }

  public int getPort()
  {
    return mServer.getAddress().getPort();
  }

  public void start()
  {
    mServer.start();
  }

  public void stop()
  {
    mServer.stop(0);
  }

  private void upload(HttpExchange ex) throws IOException
  {
    JsonObject res = new JsonObject();
    int status = 201;
    String type = ex.getRequestHeaders().getFirst("Content-Type");
    if (!mAuth.equals(ex.getRequestHeaders().getFirst("Authorization")))
      status = 401;
    else if (!"POST".equals(ex.getRequestMethod()) || type == null || !type.contains("boundary="))
      status = 400;
    else
    {
      Map<String, String[]> parts = parts(read(ex.getRequestBody()), type.substring(type.indexOf("boundary=") + 9));
      String[] json = parts.get("jsonInputParameters"), file = parts.get("primaryFile");
      String parent = json == null ? null : new Gson().fromJson(json[1], JsonObject.class).get("parentID").getAsString();
      if (parent == null || file == null || file[0] == null)
        status = 400;
      else
      {
        File folder = new File(mDir, new File(parent).getName());
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, new File(file[0]).getName())))
        {
          out.write(file[1].getBytes(L1));
        }
        res.addProperty("id", "D" + (++mCount));
        res.addProperty("name", file[0]);
        res.addProperty("parentID", parent);
      }
    }
    res.addProperty("errorCode", status == 201 ? "0" : "" + status);
    if (status != 201)
      res.addProperty("errorMessage", status == 401 ? "Unauthorized" : "Bad request");
    byte[] b = res.toString().getBytes("UTF-8");
    ex.getResponseHeaders().set("Content-Type", "application/json");
    ex.sendResponseHeaders(status, b.length);
    ex.getResponseBody().write(b);
    ex.close();
  }

  /** The parts of a multipart body by name: {file name or null, content (ISO-8859-1)}. */
  private static Map<String, String[]> parts(String body, String boundary)
  {
    Map<String, String[]> parts = new HashMap<>();
    for (String part : body.split("--" + boundary.replace("\"", "")))
    {
      int h = part.indexOf("\r\n\r\n");
      if (h < 0)
        continue;
      String headers = part.substring(0, h);
      String name = attr(headers, "name");
      if (name != null)
        parts.put(name, new String[] { attr(headers, "filename"), part.substring(h + 4, part.length() - 2) });
    }
    return parts;
  }

  private static String attr(String headers, String name)
  {
    int i = headers.indexOf(" " + name + "=\"");
    return i < 0 ? null : headers.substring(i + name.length() + 3, headers.indexOf('"', i + name.length() + 3));
  }

  private static String read(InputStream in) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; )
      out.write(buf, 0, n);
    return out.toString(L1);
  }
}
