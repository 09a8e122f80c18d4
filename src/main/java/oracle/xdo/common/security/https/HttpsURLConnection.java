package oracle.xdo.common.security.https;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Socket;
import java.util.ArrayList;

/**
 * https URL connection, use {@link oracle.xdo.common.security.https.HttpsURLStreamHandler}
 * 
 */
public class HttpsURLConnection extends HttpURLConnection
{
  /**
   * Read once when the class loads, so a later change to the property does not affect connections.
   */
  static final String version  =  System.getProperty("java.version");
  public static final String  userAgent =  System.getProperty("http.agent", "Java" + version);
  static final String httpVersion = "HTTP/1.0";
  static final String acceptString = "text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2";

  private static final int INITIAL = 0;
  private static final int CONNECTED = 1;
  private static final int OUTPUTSTARTED = 2;
  private static final int INPUTSTARTED = 3;

  private static final int OUTPUT_SIZE = 8192 ;

  private HttpsURL m_url = null;
  private Socket m_socket = null;
  private String m_contentType = null;
  /**
   * Read timeout in milliseconds; zero or a negative value leaves the socket's own default in
   * place.
   */
  private int m_soTimeout = 60000;
  /**
   * The proxy of this connection: the one HttpsURL.init set, unless setProxy names another.
   */
  private String m_proxyHost = HttpsURL.getProxyHost();
  private int m_proxyPort = HttpsURL.getProxyPort();
  /**
   * Moves INITIAL, CONNECTED, then OUTPUTSTARTED (optional), then INPUTSTARTED; getInputStream and
   * getOutputStream check it to keep requests in that order.
   */
  private int m_status = INITIAL;
  private ByteArrayOutputStream m_outStr = null;
  private InputStream m_inStr = null;

  /**
   * Request headers, written in the order they were added.
   */
  private MessageHeader requests;

  /**
   * Ordered list of request headers.
   * The add method appends a key value pair in order of addition.
   * The set method replaces the value of an existing key, or adds the key if it is not there.
   * The print method prints the header.
   */
  private class MessageHeader {

    private ArrayList<String> mKeys;
    private ArrayList<String> mValues;

    public MessageHeader()
    {
      mKeys = new ArrayList<String>();
      mValues = new ArrayList<String>();
    }

    public void add(String key, String value)
    {
      mKeys.add(key);
      mValues.add(value);
    }
      
    /**
     * Replaces the value of an existing key, or appends the key and value when it is not there yet.
     */
    public void set(String key, String value)
    {
      int idx = mKeys.indexOf(key);
      if (idx != -1) {
        mValues.set(idx, value);
      } else {
        add(key, value);
      }
    }

    public void setIfNotSet(String key, String value)
    {
      int idx = mKeys.indexOf(key);
      if (idx == -1) {
        add(key, value);
      }
    }

    public void print(PrintStream out) throws IOException
    {
      for(int i=0; i < mKeys.size(); i++)
      {
        String key = mKeys.get(i);
        String value = mValues.get(i);
        // A null value prints the key alone with no colon.
        out.print(key + (value != null ? ": "+value : "")+"\r\n");
      }
      // The header block is left open, so the caller may write more header lines after print and
      // must end the block with a blank line.
      out.flush();
    }

  }

  protected HttpsURLConnection(HttpsURL p_url)
  {
    super(p_url.getURL());
    m_url = p_url;

    requests = new MessageHeader();
  }

  public void setRequestProperty(String name, String value)
  {
    if (connected)
      throw new IllegalAccessError("Already connected");
    // Set-Cookie may appear more than once, so it is always appended; any other name replaces
    // a value that is already present, or is added when not present.
    if ("set-cookie".equalsIgnoreCase(name))
      requests.add(name, value);
    else
      requests.set(name, value);
  }

  /**
   * Set the socket read timeout
   * @param timeoutMS socket timeout in milliseconds
   */
  public void setSOTimeout(int timeoutMS)
  {
    m_soTimeout = timeoutMS;
  }
  
  /**
   * Set of the Content-type to be sent. 
   */
  public void setContentType(String contentType)
  {
    m_contentType = contentType;
  }
  
  /**
   * Implements HttpURLConnection
   * @see java.net.HttpURLConnection#usingProxy
   */
  public boolean usingProxy()
  {
    return m_proxyHost != null;
  }

  /**
   * Connects through the given proxy instead of the one HttpsURL.init set.
   */
  void setProxy(String proxyHost, int proxyPort)
  {
    m_proxyHost = proxyHost;
    m_proxyPort = proxyPort;
  }
  
  public InputStream getInputStream() throws IOException
  {
    // The request is sent only here, on the first call; later calls return the same stream without
    // sending again.
    if (m_status == INITIAL)
      connect();
    if (m_status == INPUTSTARTED)
      return m_inStr;
    m_status = INPUTSTARTED;
    OutputStream out = m_socket.getOutputStream();
    String relativeUrl = m_url.getFile();
    String request = getRequestMethod()+" "+relativeUrl+" "+httpVersion + "\r\n";
    out.write(request.getBytes("UTF-8"));
    printHeaders(out);
    // The blank line ends the header block ahead of the body.
    out.write("\r\n".getBytes("UTF-8"));
    // The body is whatever was buffered through getOutputStream before input was asked for.
    if (m_outStr.size() > 0)
      out.write(m_outStr.toByteArray());
    out.flush();

    m_inStr = new BufferedInputStream(new HttpsInputStream(m_socket.getInputStream())); 

    // handle headers
    StringBuffer line = new StringBuffer();
    int bite;
    while ((bite = m_inStr.read()) != -1) {
      line.append((char) bite) ;
      if (bite != '\n')
        continue;

      // we have a line.
      String lineVal = line.toString();
      // The blank line ends the response headers, leaving m_inStr at the first byte of the body.
      if (lineVal.equals("\r\n"))
        break;

      if (lineVal.startsWith("HTTP")) {
        int idx = lineVal.indexOf( " " ) ;
        // Takes the three characters after the first space, e.g. "HTTP/1.0 200 OK\r\n" gives code
        // 200 and message "OK\r\n" with the line end kept; a shorter status line throws from
        // substring or parseInt.
        responseCode = Integer.parseInt( lineVal.substring( idx + 1, idx + 4 ) );
        responseMessage = lineVal.substring( idx + 5 );
      }
      line.setLength(0) ;
    }           
    return m_inStr;
  }

  public OutputStream getOutputStream() throws IOException
  {
    if (!getDoOutput())
      throw new ProtocolException("Cannot write to a URLConnection if doOutput=false - call setDoOutput(true)");
    // Output is buffered and sent only once input is asked for, so writing after that point could
    // never be delivered.
    if (m_status == INPUTSTARTED)
      throw new IOException("Can't do output once input is obtained");
    if (m_status == INITIAL)
      connect();
    m_status = OUTPUTSTARTED;
    // Returns the in-memory buffer, not the socket; nothing reaches the server until
    // getInputStream is called.
    return m_outStr;
  }

  public void connect() throws IOException
  {
    // create the socket connection
    int port = m_url.getPort();
    if (port == -1)
      port = m_url.isSecure() ? 443 : 80;    

    m_socket = HttpsURL.createConnection(m_url.getHost(), port, m_url.isSecure(), m_proxyHost, m_proxyPort);
    // A timeout of zero or less is skipped, leaving the socket's own setting.
    if (m_soTimeout > 0)
      m_socket.setSoTimeout(m_soTimeout);
    m_outStr  = new ByteArrayOutputStream(OUTPUT_SIZE);
    m_status = CONNECTED;
  }

  public void disconnect()
  {
    try
    {
      if (m_inStr != null)
        m_inStr.close();
    }
    catch (IOException ex) { }
    try
    {
      if (m_socket != null)
        m_socket.close();
    }
    catch (IOException ex) { }
  }

  private void printHeaders(OutputStream out) throws IOException
  {
    // User-Agent and Host
    requests.setIfNotSet("User-Agent", userAgent);
    int i = m_url.getPort();
    String s = m_url.getHost();
    // Port 80 and a missing port are left out of Host, e.g. port 8443 gives "host:8443"; a secure
    // URL on port 443 still gets ":443".
    if (i != -1 && i != 80) 
       s = s + ":" + String.valueOf(i);
    requests.setIfNotSet("Host", s);

    // Accept
    requests.setIfNotSet("Accept",acceptString);
    // The headers go through their own buffered stream, which print flushes before the raw writes
    // below go straight to out.
    requests.print(new PrintStream(new BufferedOutputStream(out)));

    // For POST these lines are written after the headers from print, before the closing blank line.
    if (getRequestMethod().equals("POST"))
      {
      if (m_contentType != null)
      {
        String type = "Content-type: " + m_contentType + "\r\n";
        out.write(type.getBytes("UTF-8"));
      }
      String length = "Content-length: " + m_outStr.size() + "\r\n";
      out.write(length.getBytes("UTF-8"));

      int port = m_url.getPort();
      if (port == -1)
        port = m_url.isSecure() ? 443 : 80;

      String host = "host: " + m_url.getHost() + ":" + port + "\r\n";
      out.write(host.getBytes("UTF-8"));
    }
  }

  public Socket getSocket() throws IOException
  {
    // Any state other than CONNECTED opens a new connection, replacing m_socket.
    if (m_status != CONNECTED)
      connect();
    return m_socket;
  }
}
