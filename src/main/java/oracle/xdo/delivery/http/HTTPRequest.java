package oracle.xdo.delivery.http;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * An HTTP request for HTTPClient: URL, method, proxy, authentication, body and headers.
 * Without a proxy the connection goes to the host and port of the URL, with one to the proxy.
 */
public class HTTPRequest implements HTTPConstants
{
  private String mUrl;
  private String mMethod;
  private String mProxyHost = null;
  private int mProxyPort = 0;
  private boolean mUseFullURL = false;
  private boolean mIsChunked = false;
  private boolean mIsBuffered = true;
  private boolean mUseSSL;
  private int mAuthMethod = HTTP_AUTH_NONE;
  private String mUsername = null;
  private String mPassword = null;
  private int mProxyAuthMethod = HTTP_AUTH_NONE;
  private String mProxyUsername = null;
  private String mProxyPassword = null;
  private String mCACertFile = null;
  private InputStream mBody = null;
  private File mBodyFile = null;
  private int mContentLength = 0;
  private String mContentType = null;
  /**
   * 600000 ms is ten minutes.
   */
  private int mTimeout = 600000;
  private int mInterval = 10;
  private final Hashtable mRequestProperties = new Hashtable();

  public HTTPRequest(String url, String method)
  {
    mUrl = url;
    setMethod(method);
    mUseSSL = url.regionMatches(true, 0, "https:", 0, 6);
  }

  public HTTPRequest(String url, String proxyHost, int proxyPort, String method)
  {
    this(url, method);
    mProxyHost = proxyHost;
    mProxyPort = proxyPort;
    // A proxy always turns on useFullURL; setUseFullURL can turn it off afterwards.
    mUseFullURL = true;
  }

  public String getUrl() { return mUrl; }

  /** The method name, upper case and interned so that it compares with the HTTP_REQUEST_ constants. */
  public String getMethod() { return mMethod; }

  /**
   * A null method throws NullPointerException. Interning lets callers compare with == against the
   * constants.
   */
  public void setMethod(String method) { mMethod = method.toUpperCase().intern(); }

  /** Host to connect to: the proxy when one is set, else the host of the URL. */
  public String getHost() { return useProxy() ? mProxyHost : HTTPUtil.getHost(mUrl); }

  public int getPort() { return useProxy() ? mProxyPort : HTTPUtil.getPort(mUrl); }

  /**
   * An empty proxy host counts as no proxy, so getHost and getPort fall back to the URL.
   */
  public boolean useProxy() { return mProxyHost != null && mProxyHost.length() > 0; }

  /** Proxy as "host:port". */
  public void setProxy(String proxy)
  {
    // For example "proxy:3128" gives host "proxy" and port 3128. "proxy" alone gives port 80, the
    // default for a string that is not https.
    mProxyHost = HTTPUtil.getHost(proxy);
    mProxyPort = HTTPUtil.getPort(proxy);
    mUseFullURL = true;
  }

  public boolean useFullURL() { return mUseFullURL; }

  public void setUseFullURL(boolean useFullURL) { mUseFullURL = useFullURL; }

  public boolean isChunked() { return mIsChunked; }

  public void setIsChunked(boolean isChunked) { mIsChunked = isChunked; }

  public boolean isBuffered() { return mIsBuffered; }

  public void setIsBuffered(boolean isBuffered) { mIsBuffered = isBuffered; }

  public boolean useSSL() { return mUseSSL; }

  public void setUseSSL(boolean useSSL) { mUseSSL = useSSL; }

  public int getAuthMethod() { return mAuthMethod; }

  public String getUsername() { return mUsername; }

  public String getPassword() { return mPassword; }

  public void setBasicAuthentication(String username, String password)
  {
    setAuthentication(HTTP_AUTH_BASIC, username, password);
  }

  public void setDigestAuthentication(String username, String password)
  {
    setAuthentication(HTTP_AUTH_DIGEST, username, password);
  }

  private void setAuthentication(int method, String username, String password)
  {
    mAuthMethod = method;
    mUsername = username;
    mPassword = password;
  }

  public int getProxyAuthMethod() { return mProxyAuthMethod; }

  public String getProxyUsername() { return mProxyUsername; }

  public String getProxyPassword() { return mProxyPassword; }

  public void setProxyBasicAuthentication(String username, String password)
  {
    setProxyAuthentication(HTTP_AUTH_BASIC, username, password);
  }

  public void setProxyDigestAuthentication(String username, String password)
  {
    setProxyAuthentication(HTTP_AUTH_DIGEST, username, password);
  }

  private void setProxyAuthentication(int method, String username, String password)
  {
    mProxyAuthMethod = method;
    mProxyUsername = username;
    mProxyPassword = password;
  }

  /** PEM file of the CA certificates that the server's certificate is checked against. */
  public String getCACertFile() { return mCACertFile; }

  public void setCACertFile(String caCertFile) { mCACertFile = caCertFile; }

  public InputStream getBody() { return mBody; }

  /** Sends the stream as the body; the content length is what it has available. */
  public void setBody(InputStream body)
  {
    mBody = body;
    mBodyFile = null;
    // The length is what available() reports at this moment, which need not be the whole stream.
    // If it throws, the previous length is kept.
    try { mContentLength = body == null ? 0 : body.available(); } catch (IOException e) { }
  }

  public File getBodyFile() { return mBodyFile; }

  /**
   * Sets only the file; the stream and the content length are left as they were.
   */
  public void setBodyFile(String bodyFile) { mBodyFile = new File(bodyFile); }

  /** Sends the file as the body; the content length is the file's. */
  public void setBody(File bodyFile)
  {
    mBodyFile = bodyFile;
    mBody = null;
    // The length is taken now, so a file that changes afterwards keeps the old length.
    mContentLength = (int) bodyFile.length();
  }

  public int getContentLength() { return mContentLength; }

  public void setContentLength(int contentLength) { mContentLength = contentLength; }

  public String getContentType() { return mContentType; }

  public void setContentType(String contentType) { mContentType = contentType; }

  /** Milliseconds to wait for the response. */
  public int getTimeout() { return mTimeout; }

  public void setTimeout(int timeout) { mTimeout = timeout; }

  /** Milliseconds between checks for the response. */
  public int getInterval() { return mInterval; }

  public void setInterval(int interval) { mInterval = interval; }

  /** Extra request headers; the table is live. */
  public Hashtable getRequestProperties() { return mRequestProperties; }

  public String getRequestProperty(String name) { return (String) mRequestProperties.get(name); }

  /**
   * A later call with the same name replaces the earlier value. Hashtable rejects null names and
   * values.
   */
  public void addRequestProperty(String name, String value) { mRequestProperties.put(name, value); }
}
