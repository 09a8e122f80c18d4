/*
 * Sends HTTP/1.1 requests over a plain socket, a TLS socket or a TLS tunnel opened through a proxy
 * with CONNECT, and parses the reply into an HTTPResponse. openRequest opens a connection through
 * openConnection when none is open. When digest auth is requested, it first runs a probe request
 * to get the challenge, then writes the real header. It returns the output stream, wrapped for
 * chunking on chunked POST/PUT. submitRequest then copies any file or stream body, waits for input
 * and reads responses until one is not 100. The socket, streams and open flags are shared across
 * calls, so an instance carries one request at a time; closeRequest tears the connection down.
 */
package oracle.xdo.delivery.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import oracle.xdo.common.security.https.HttpsInputStream;
import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryUtil;

/**
 * HTTP client which supports HTTP/1.1 and SSL. <br>
 * This supports HTTP GET,POST,PUT and DELETE with BASIC and DIGEST authentication.
 */
public class HTTPClient implements HTTPConstants {
    /**
     * Property table passed to every log call; it stays null with the no-argument constructor, and
     * the constructor below stores the caller's table without copying it.
     */
    private Hashtable mProps = null;
    /**
     * True from the end of openRequest until submitRequest returns a response, which blocks a
     * second openRequest and any submitRequest without one.
     */
    private boolean isReqOpen = false;
    /**
     * Set only after all streams are ready; openRequest reuses the open socket while it is true,
     * and closeRequest clears it.
     */
    private boolean isConOpen = false;
    /**
     * Request being processed; submitRequest reads its body source, method, timeout and poll
     * interval from here.
     */
    private HTTPRequest mRequest = null;
    private Socket mConn = null;
    /**
     * mIn and mOut may be replaced by HTTPS, buffered or chunked wrappers, so closing them closes
     * the whole wrapper chain.
     */
    private InputStream mIn = null;
    private OutputStream mOut = null;
    /**
     * True only while the digest probe is written and its response read: generateRequestHeader
     * then declares the dummy body's length, and submitRequest skips the real body.
     */
    private boolean mIsDigestChallenge = false;
    /**
     * Probe body; its length of 5 is sent both as the Content-Length and as the chunk size.
     */
    private static final String DIGEST_CHALLENGE_BODY = "DUMMY";
    /**
     * Result codes of waitResponse; submitRequest turns every code except RESPONSE_READY into a
     * DeliveryException.
     */
    private static final int RESPONSE_READY = 0;
    private static final int RESPONSE_TIMEOUT = 1;
    private static final int RESPONSE_UNKNOWN = 2;
    private static final int RESPONSE_ERROR = 3;

    public HTTPClient() {
    }

    public HTTPClient(Hashtable pProperties) {
        mProps = pProperties;
    }

    /**
     * Open a connection (a request wrapper of socket)
     */
    private void openConnection(String pHost, int pPort, String pUrl,
                                String pCACertFile, boolean pIsBuffered,
                                boolean pIsSecured, boolean pUseProxy,
                                int proxyAuthMethod, String proxyUserName,
                                String proxyPassword)
            throws DeliveryException {
        DeliveryUtil.log(this, "openConnection() called - opening " + pHost +
                         ":" + pPort, 1, mProps);
        try {
            if (pIsSecured) {
                DeliveryUtil.log(this,
                                 "openConnection(): Start SSL connection with JSSE.",
                                 1, mProps);
                // Behind a proxy, pHost and pPort name the proxy, while the target host and port
                // come from pUrl; a CONNECT tunnel is opened first and TLS is layered on it
                // against the target name.
                if (pUseProxy) {
                    String proxyAuthType = "none";
                    // Any value other than BASIC or DIGEST maps to "none", and makeProxyConnection
                    // then sends no proxy credentials.
                    if (proxyAuthMethod == HTTPConstants.HTTP_AUTH_BASIC) {
                        proxyAuthType = "basic";
                    } else if (proxyAuthMethod ==
                               HTTPConstants.HTTP_AUTH_DIGEST) {
                        proxyAuthType = "digest";
                    }
                    mConn =
makeProxyConnection(pUrl, pHost, pPort, proxyAuthType, proxyUserName, proxyPassword);
                    
    mConn = createSSLSocket(mConn, 
                            HTTPUtil.getHost(pUrl), 
                            HTTPUtil.getPort(pUrl), 
                            pCACertFile);
                    
                } else {

                    // Direct TLS: a plain TCP socket is opened first and the TLS socket is layered
                    // over it, so closing the TLS socket also closes the plain one.
                    mConn = createPlainSocket(pHost, pPort);
                    
                    mConn = createSSLSocket(mConn, 
                            pHost, 
                            pPort, 
                            pCACertFile);

                }
            } else {
                DeliveryUtil.log(this,
                                 "openConnection(): Start non-SSL connection. ",
                                 1, mProps);
                
                // Plain HTTP never builds a CONNECT tunnel, even when the request uses a proxy;
                // the proxy is then addressed only through the request line and the headers.
                mConn = createPlainSocket(pHost, pPort);
            }
            mOut = mConn.getOutputStream();
            mIn = mConn.getInputStream();
            if (pIsSecured) {
                // The HTTPS wrapper sits inside the buffer below, so the buffer is the outermost
                // stream that HTTPResponse reads.
                mIn = new HttpsInputStream(mIn);
            }
            if (pIsBuffered) {
                mOut = new BufferedOutputStream(mOut);
                mIn = new BufferedInputStream(mIn);
            }
            // Set last, so a failure in any step above leaves the connection marked closed.
            isConOpen = true;
        } catch (Exception e) {
            // Releases whatever was opened before the failure; closeRequest guards each close
            // separately, so null fields are tolerated.
            closeRequest();
            throw new DeliveryException(e);
        }
    }

    /**
     * Prepare to send the request, returns OutputStream
     *
     * @param pRequest HTTPRequest instance
     * @return OutputStream which request body data will be written to (could
     *         be chunked)
     */
    public OutputStream openRequest(HTTPRequest pRequest) throws DeliveryException {
        DeliveryUtil.log(this, "openRequest(request) called",
                         1, mProps);
        // One request at a time per client; submitRequest clears this flag when it returns a
        // response.
        if (isReqOpen) {
            throw new DeliveryException("Request is already open.");
        }
        mRequest = pRequest;
        
        // POST and PUT must declare their size up front: this needs chunked mode, a body file or
        // stream, or a nonzero content length. For example, a non-chunked POST with no body and
        // length 0 is rejected here.
        if ((!mRequest.isChunked()) &&
            mRequest.getBody() == null && 
            mRequest.getBodyFile() == null &&
            mRequest.getContentLength() == 0 &&
            (mRequest.getMethod() == HTTP_REQUEST_POST || mRequest.getMethod() == HTTP_REQUEST_PUT)) {
            throw new DeliveryException("No content-length found. Non-chunked mode with using output stream is not supported. ");
        }

        // A connection left open by the previous request is reused; otherwise one is opened from
        // the request's settings.
        if (!isConOpen) {
            // open connection
            openConnection(mRequest.getHost(), 
                           mRequest.getPort(), 
                           mRequest.getUrl(), 
                           mRequest.getCACertFile(),
                           mRequest.isBuffered(), 
                           mRequest.useSSL(), 
                           mRequest.useProxy(),
                           mRequest.getProxyAuthMethod(), 
                           mRequest.getProxyUsername(),
                           mRequest.getProxyPassword());
        }
        try {
            // Digest takes two round trips: a probe with the dummy body draws the challenge, then
            // the header is sent again with the computed credentials.
            if (pRequest.getAuthMethod() == HTTP_AUTH_DIGEST || pRequest.getProxyAuthMethod() == HTTP_AUTH_DIGEST) {
                DeliveryUtil.log(this, "start DIGEST auth handshake",
                                 1, mProps);
                // Must be set before the header is built, so that it declares Content-Length 5 and
                // submitRequest sends no real body.
                mIsDigestChallenge = true;
                mOut.write(generateRequestHeader(pRequest).getBytes("ISO-8859-1"));
                mOut.flush();
                // write out body
                if (pRequest.getMethod() == HTTP_REQUEST_POST || pRequest.getMethod() == HTTP_REQUEST_PUT) {
                    if (pRequest.isChunked()) {
                        // mOut is not ChunkedOutputStream yet - write out for chunked
                        mOut.write((DIGEST_CHALLENGE_BODY.length() + "\r\n" +
                                    DIGEST_CHALLENGE_BODY + "\r\n0\r\n\r\n").getBytes("ISO-8859-1"));
                    } else {
                        // non-chunked dummy body
                        mOut.write(DIGEST_CHALLENGE_BODY.getBytes("ISO-8859-1"));
                    }
                }

                // Lets submitRequest accept the probe; submitRequest sets the flag back to false
                // when it returns.
                isReqOpen = true;
                HTTPResponse res = submitRequest();
                // Cleared right after the probe, so the second header carries the real content
                // length and submitRequest later sends the real body.
                mIsDigestChallenge = false;
                // A 401 digest challenge is turned into an Authorization value from the URL, the
                // challenge, the credentials and the method. It is stored as a request property,
                // so the property loop in generateRequestHeader emits it.
                if (res.getStatusCode() == 401 && res.getHeaderProperty(HTTP_HEADER_AUTHENTICATE) != null &&
                    res.getHeaderProperty(HTTP_HEADER_AUTHENTICATE).toLowerCase().startsWith("digest")) {
                    // set digest into request
                    pRequest.addRequestProperty(HTTP_HEADER_AUTHORIZATION,
                                                AuthenticationUtil.getDigestAuthorization(pRequest.getUrl(),
                                                                                          res.getHeaderProperty(HTTP_HEADER_AUTHENTICATE),
                                                                                          pRequest.getUsername(),
                                                                                          pRequest.getPassword(),
                                                                                          pRequest.getMethod()));
                    DeliveryUtil.log(this, "DIGEST authorization header set.",
                                     1, mProps);

                    // check 401's connection header contains Connection: close 
                    // if yes, close and re-open the connection
                    if (res.getHeaderProperty("connection") != null &&
                        res.getHeaderProperty("connection").equals("close")) {
                        DeliveryUtil.log(this, "Connection: close has been passed. Re-opening the connection...",
                                         1, mProps);
                        closeRequest();
                        openConnection(pRequest.getHost(), 
                                       pRequest.getPort(), 
                                       pRequest.getUrl(), 
                                       pRequest.getCACertFile(),
                                       pRequest.isBuffered(), 
                                       pRequest.useSSL(), 
                                       pRequest.useProxy(),
                                       pRequest.getProxyAuthMethod(), 
                                       pRequest.getProxyUsername(),
                                       pRequest.getProxyPassword());
                    }
                    
                } 
                else if (res.getStatusCode() == 407 && res.getHeaderProperty("proxy-authenticate") != null &&
                         res.getHeaderProperty("proxy-authenticate").toLowerCase().startsWith("digest")) {
                            
                         // set digest into proxy-authorization request header
                         pRequest.addRequestProperty(HTTP_HEADER_PROXY_AUTHORIZATION,
                                         AuthenticationUtil.getDigestAuthorization(pRequest.getUrl(),
                                                                       res.getHeaderProperty("proxy-authenticate"),
                                                                       pRequest.getProxyUsername(),
                                                                       pRequest.getProxyPassword(),
                                                                       pRequest.getMethod()));
                        DeliveryUtil.log(this, "Proxy DIGEST authorization header set.",
                                          1, mProps);

                         // check 407 proxy connection header contains Connection: close 
                         // if yes, close and re-open the connection
                         if (res.getHeaderProperty("proxy-connection") != null &&
                                  res.getHeaderProperty("proxy-connection").equals("close")) {
                                  DeliveryUtil.log(this, "Proxy connection: close has been passed. Re-opening the connection...",
                                          1, mProps);
                                  closeRequest();
                                  openConnection(pRequest.getHost(), 
                                                  pRequest.getPort(), 
                                                  pRequest.getUrl(), 
                                                  pRequest.getCACertFile(),
                                                  pRequest.isBuffered(), 
                                                  pRequest.useSSL(), 
                                                  pRequest.useProxy(),
                                                  pRequest.getProxyAuthMethod(), 
                                                  pRequest.getProxyUsername(),
                                                  pRequest.getProxyPassword());
                           }
                } 
                else {
                    // other cases
                    if (res.getHeaderProperty(HTTP_HEADER_AUTHENTICATE) != null &&
                        res.getHeaderProperty(HTTP_HEADER_AUTHENTICATE).toLowerCase().startsWith("basic")) {
                        DeliveryUtil.log(this, 
                                         "Server requires BASIC auth instead, trying BASIC auth. re-opening the socket :[" +
                                         res.getStatusCode() + "][" + res.getStatusMessage() + "]",
                                         1, mProps);
                        pRequest.setBasicAuthentication(pRequest.getUsername(), pRequest.getPassword());
                    }  
                    else if (res.getHeaderProperty("proxy-authenticate") != null &&
                             res.getHeaderProperty("proxy-authenticate").toLowerCase().startsWith("basic")) {
                             DeliveryUtil.log(this, 
                                             "Proxy server requires BASIC auth instead, trying BASIC auth. re-opening the socket :[" +
                                              res.getStatusCode() + "][" + res.getStatusMessage() + "]",
                                              1, mProps);
                             pRequest.setProxyBasicAuthentication(pRequest.getProxyUsername(), pRequest.getProxyPassword());
                    }
                    else {
                       DeliveryUtil.log(this, 
                                        "No DIGEST challenge found, re-opening the socket :[" +
                                        res.getStatusCode() + "][" + res.getStatusMessage() + "]",
                                        1, mProps);
                    }

                    // reopen socket
                    closeRequest();
                    openConnection(pRequest.getHost(), 
                                   pRequest.getPort(), 
                                   pRequest.getUrl(), 
                                   pRequest.getCACertFile(),
                                   pRequest.isBuffered(), 
                                   pRequest.useSSL(), 
                                   pRequest.useProxy(),
                                   pRequest.getProxyAuthMethod(), 
                                   pRequest.getProxyUsername(),
                                   pRequest.getProxyPassword());
                }
                // generate header with credential
                mOut.write(generateRequestHeader(pRequest).getBytes("ISO-8859-1"));
                mOut.flush();
            } else {
                // for BASIC or other non-auth case
                mOut.write(generateRequestHeader(pRequest).getBytes("ISO-8859-1"));
                mOut.flush();
            }
        } catch (IOException e) {
            throw new DeliveryException(e);
        }
        isReqOpen = true;
        // Wrapping comes after the header writes, so only body bytes are chunked. mOut is
        // replaced, so submitRequest and closeRequest use the wrapper.
        if (pRequest.isChunked() && (pRequest.getMethod() == HTTP_REQUEST_POST || pRequest.getMethod() == HTTP_REQUEST_PUT)) {
            mOut = new ChunkedOutputStream(mOut);
            DeliveryUtil.log(this, "openRequest(): using ChunkedOutputStream.",
                             1, mProps);
        }
        // The caller may write body bytes here before calling submitRequest, which then appends
        // any body file or stream set on the request.
        return mOut;
    }

    /** generate header string */
    private String generateRequestHeader(HTTPRequest pRequest) {
        DeliveryUtil.log(this, "generateRequestHeader() called.",
                         1, mProps);
        StringBuffer buf = new StringBuffer();

        // set the first line
        buf.append(pRequest.getMethod());
        buf.append(' ');
        if (pRequest.useFullURL()) {
            buf.append(pRequest.getUrl()).append(" HTTP/1.1\r\n");
        } else {
            buf.append(HTTPUtil.getPath(pRequest.getUrl())).
                    append(" HTTP/1.1\r\n");
        }
        
        // set the host
        if (pRequest.getPort() == 80) {
            buf.append("Host: ").append(HTTPUtil.getHost(pRequest.getUrl())).
                    append("\r\n");
        } else {
            buf.append("Host: ").append(pRequest.getHost()).append(':').
                    append(pRequest.getPort()).append("\r\n");
        }

        // set source info
        try {
            // The local address and name are added as source headers; any failure to resolve them
            // is swallowed, so the header is still built.
            String hostAddress = InetAddress.getLocalHost().getHostAddress();
            if (hostAddress != null) {
                buf.append("X-BIP-Source-IP: ").append(hostAddress).append("\r\n");
            }
            String hostName = InetAddress.getLocalHost().getHostName();            
            if (hostName != null) {
                buf.append("X-BIP-Source-Host: ").append(hostName).append("\r\n");
            }
        } catch (Exception e) {
        }

        // authentication
        if (pRequest.getAuthMethod() == HTTP_AUTH_BASIC) {
            // set basic authentication info
            buf.append("Authorization: Basic ");
            buf.append(AuthenticationUtil.getBasicAuthorization(pRequest.getUsername(), pRequest.getPassword()));
            buf.append("\r\n");
        }
        
        // for BASIC authentication behind proxy (when connect method is not used)
        if (pRequest.getProxyAuthMethod() == HTTP_AUTH_BASIC && !pRequest.useSSL()) {
            // set basic authentication info for proxy
            buf.append("Proxy-Authorization: Basic ");
            buf.append(AuthenticationUtil.getBasicAuthorization(pRequest.getProxyUsername(), pRequest.getProxyPassword()));
            buf.append("\r\n");
        }
    
        // loop through the header properties
         if (pRequest.getRequestProperties() != null) {
            Enumeration e = pRequest.getRequestProperties().keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                buf.append(key).append(": ");
                buf.append(pRequest.getRequestProperty(key)).append("\r\n");
            }
        }

        // Transfer-Encoding / Content-Length
        if (pRequest.getMethod() == HTTP_REQUEST_POST || pRequest.getMethod() == HTTP_REQUEST_PUT) {
            if (pRequest.isChunked()) {
                buf.append("Transfer-Encoding: chunked\r\n");
            } else {
                buf.append("Content-Length: ");
                // During the probe the declared length is 5, to match the dummy body written in
                // openRequest.
                if (mIsDigestChallenge) {
                    buf.append(DIGEST_CHALLENGE_BODY.length());
                } else {
                    buf.append(pRequest.getContentLength());
                }
                buf.append("\r\n");
            }
            // Content-Type specified by header
            if (pRequest.getRequestProperty(HTTP_HEADER_CONTENT_TYPE) == null) {
                if (pRequest.getContentType() != null) {
                    // Content-Type specified by function
                    buf.append(HTTP_HEADER_CONTENT_TYPE).append(": ").append(pRequest.getContentType()).append("\r\n");
                } else if (pRequest.getMethod() == HTTP_REQUEST_POST) {
                    // Content-Type by default x-www-url-encoded
                    buf.append(HTTP_HEADER_CONTENT_TYPE).append(": ").append("application/x-www-form-urlencoded").append("\r\n");
                }
            }
            // add "Pragma: no-cache" if we use proxy for request with body
            if (pRequest.useProxy()) {
                buf.append("Pragma: no-cache"+"\r\n");
            }
            
        }

        // last CRLF
        buf.append("\r\n");
                
        String s = buf.toString();
        // mask credentials before logging
        String logged = s.replaceAll("(?im)^((?:Proxy-)?Authorization:).*$", "$1 ****");
        DeliveryUtil.log(this, "generateRequestHeader(): generated request header \n>>>>" +
                         logged + "<<<", 1, mProps);
        return s;
    }

    /**
     * submit a request with parameter pRequest object
     */
    public synchronized HTTPResponse submitRequest(HTTPRequest pRequest)
            throws DeliveryException {
        // Synchronized so that two threads cannot interleave open and submit on one client; the
        // no-argument overload below is not synchronized.
        openRequest(pRequest);
        return submitRequest();
    }

    /**
     * Writes the request body of the open request and reads the response.
     *
     * @return the first non-100 response from the server
     */
    public HTTPResponse submitRequest() throws DeliveryException {
        DeliveryUtil.log(this, "submitRequest() called",
                         1, mProps);
        // openRequest must come first; it sets this flag.
        if (!isReqOpen) {
            throw new DeliveryException("Request is not open.");
        }
        HTTPResponse res = null;
        InputStream in = null;
        try {
            int cnt = 0;
            int length = 0;
            byte[] buf = new byte[8192];            
            // During the digest probe the dummy body was already written by openRequest, so no
            // body is copied here.
            if (!mIsDigestChallenge) {
                // A body file takes precedence over a body stream when both are set.
                if (mRequest.getBodyFile() != null) {
                    in = (new BufferedInputStream(new FileInputStream(mRequest.getBodyFile())));
                } else if (mRequest.getBody() != null) {
                    in = mRequest.getBody();
                }
               
                // write body data
                if (in != null) {
                    // Copies 8192 bytes at a time; cnt counts bytes only for the log line.
                    while ((length = in.read(buf)) != -1) {
                        mOut.write(buf, 0, length);
                        cnt += length;
                    }
                    // Only the stream opened here from the file is closed; a caller's body stream
                    // is left open.
                    if (mRequest.getBodyFile() != null) {
                        in.close();
                    }
                    DeliveryUtil.log(this,
                                     "submitRequest() " + cnt +
                                     " bytes wrote to the output stream from input stream or file.",
                                     1, mProps);
                }
            }

            mOut.flush();
            // closeChunk is called only when openRequest wrapped mOut, after the flush above has
            // sent the buffered body bytes.
            if (mOut instanceof ChunkedOutputStream) {
                ((ChunkedOutputStream) mOut).closeChunk();
            }

            int resCode = 0;
            // Each pass waits for input and then parses one full response; 100 Continue responses
            // are read and dropped until a final status arrives.
            do {
                resCode = waitResponse(mIn, mRequest.getTimeout(), mRequest.getInterval());
                if (resCode == HTTPClient.RESPONSE_TIMEOUT) {
                    throw new DeliveryException("Connection timed out while waiting response from server. (timeout = " +
                            mRequest.getTimeout() + ")");
                } else if (resCode == HTTPClient.RESPONSE_ERROR) {
                    throw new DeliveryException("Network error occurred while waiting response from server.");
                } else if (resCode == HTTPClient.RESPONSE_UNKNOWN) {
                    throw new DeliveryException("Network status became unknown while waiting response from server.");
                }

                DeliveryUtil.log(this, "submitRequest(): pIn.available(): " +
                                 mIn.available(), 1, mProps);
                // read a new response each time, skipping 100 Continue responses
                res = new HTTPResponse(mIn, mRequest.getMethod(), mProps);
            } while (res.getStatusCode() == 100);                 
           
        } 
        catch (IOException e) {
            throw new DeliveryException(e);
        }
        finally {
            // Closes the file stream also when the copy or the read fails.
            if (in != null && mRequest.getBodyFile() != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                }
            }
        }
        // Reached only on success; after an exception the flag stays true.
        isReqOpen = false;
        return res;
    }
  
    /** close everything */
    public void closeRequest() {
        DeliveryUtil.log(this, "closeConnection() called",
                         1, mProps);
        // Each close has its own guard, so a null or failing stream does not stop the later
        // closes; isReqOpen is left as it is.
        isConOpen = false;
        try {
            mOut.close();
        } catch (Exception e) {
        }
        try {
            mIn.close();
        } catch (Exception e) {
        }
        try {
            mConn.close();
        } catch (Exception e) {
        } finally {
            mOut = null;
            mIn = null;
            mConn = null;
        }
        DeliveryUtil.log(this, "closeConnection() exiting",
                         1, mProps);
    }

    /**
     * Polls available() until it is above zero or more than timeout milliseconds have passed,
     * sleeping interval milliseconds between polls; with an interval of 0 it polls without
     * pausing. For example, timeout 5000 and interval 100 allow about 50 polls.
     */
    private static int waitResponse(InputStream in, int timeout, int interval) {
        long start = System.currentTimeMillis();
        int av = 0;
        int returnCode = RESPONSE_UNKNOWN;
        try {
            while (true) {
                // The comparison is strict, so when exactly timeout milliseconds have passed one
                // more poll is made.
                if (timeout < ((int) (System.currentTimeMillis() - start))) {
                    returnCode = RESPONSE_TIMEOUT;
                    break;
                }
                av = in.available();
                if (av > 0) {
                    returnCode = RESPONSE_READY;
                    break;
                }

                if(interval > 0) {
                    Thread.sleep(interval);
                }
            }
        } catch (Exception e) {
            // Any exception from available() or from the sleep is reported as a network error.
            returnCode = RESPONSE_ERROR;
        }
        return returnCode;
    }
    
    /** create plain socket */
    public static Socket createPlainSocket(String pHost, int pPort) throws UnknownHostException, IOException {
        // The Socket constructor connects right away, so this returns an already connected socket.
        return new Socket(pHost, pPort);
    }
    
    /** make proxy connection - overload */
    public static Socket makeProxyConnection (String url, String proxyHost, int proxyPort,
            String proxyAuthType, String proxyUserName, String proxyPassword) throws DeliveryException {
                
              // Splits the target URL into host and port and passes the proxy address on
              // unchanged.
              return makeProxyConnection (HTTPUtil.getHost(url), HTTPUtil.getPort(url), proxyHost, proxyPort,
                                       proxyAuthType, proxyUserName, proxyPassword);
                  
    }

    /**
     * make proxy connection. This also authenticates the proxy user
     * using Basic or Digest auth.
     */
    public static Socket makeProxyConnection (String pHost, int pPort, String proxyHost, int proxyPort,
                                              String proxyAuthType, String proxyUserName, String proxyPassword)
            throws DeliveryException {

        // A CONNECT request whose URL is "host:port" of the target, sent to the proxy address.
        HTTPRequest req =
            new HTTPRequest(pHost + ":" + pPort, proxyHost, proxyPort,
                            "CONNECT");
        req.setUseFullURL(true);
        // Unbuffered streams and SSL off: the request goes as plain text to the proxy, and
        // generateRequestHeader includes Proxy-Authorization when basic proxy auth is set.
        req.setIsBuffered(false);
        req.setUseSSL(false);
        // Any other auth type string sends the CONNECT without proxy credentials.
        if ("basic".equals(proxyAuthType)) {
            req.setProxyBasicAuthentication(proxyUserName, proxyPassword);
        } else if ("digest".equals(proxyAuthType)) {
            req.setProxyDigestAuthentication(proxyUserName, proxyPassword);
        }

        HTTPClient httpClient = new HTTPClient();
        // A separate client runs the exchange, including the digest probe when digest is
        // requested.
        HTTPResponse res = httpClient.submitRequest(req);
        // only 200 is treated as success
        if (res.getStatusCode() != 200) {
            throw new DeliveryException("HTTP proxy connection could not be established: " +
                              res.getStatusCode() + " " +
                              res.getStatusMessage());
        }
        
        // Hands the temporary client's tunnelled socket to the caller, who owns it from here; its
        // streams are not closed.
        return httpClient.mConn;
    }

    /**
     * Reads Certificates from a file & populates the passed Vector
     * with one StringBuffer per PEM certificate.
     */
    private static boolean readCACerts(String p_CACertFile,
                                       Vector p_CACerts) throws IOException {
        String buffer = null;
        boolean readingCert = false;
        StringBuffer tempCert = null;
        BufferedReader certReader = null;
        try {
            certReader =
                    new BufferedReader(new FileReader(p_CACertFile));

            while ((buffer = certReader.readLine()) != null) {
                if (buffer.equalsIgnoreCase("-----BEGIN CERTIFICATE-----")) {
                    //Create a new certificate StringBuffer
                    tempCert = new StringBuffer();
                    readingCert = true;
                }
                if (readingCert) {
                    tempCert.append(buffer + "\n");
                }

                if (buffer.equalsIgnoreCase("-----END CERTIFICATE-----")) {
                    //Add this certificate to the vector of certificates
                    if (readingCert && tempCert != null) {
                        p_CACerts.addElement(tempCert);
                    }
                    readingCert = false;
                }

            }

        } finally {
            if (certReader != null) {
                try {
                    certReader.close();
                } catch (Exception ex) {
                }
            }
        
        }
        return true;
    }

    /**
     * create SSL Socket upon plain socket pConn
     */
    public static Socket createSSLSocket(Socket pConn, String pHost, int pPort, String p_CACertFile)
            throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException, KeyManagementException {

        SSLSocketFactory factory = null;
        
        // With a CA file, only its certificates are trusted; no key managers are given, so no
        // client certificate is offered. Without a file, the JDK's default factory and trust store
        // are used.
        if (p_CACertFile != null) {
            TrustManagerFactory trustMgrFact = null;
            TrustManager[] trustMgrArr = null;
            KeyManagerFactory keyMgrFact = null;
            KeyManager[] keyMgrArr = null;
            KeyStore keyStore = null;

            Vector l_CACerts = new Vector();
            if (!readCACerts(p_CACertFile, l_CACerts)) {
                //Could not read CA certificates.
                return null;
            }

            keyStore = KeyStore.getInstance("JKS");
            // Loading from null creates an empty in-memory keystore that holds only the
            // certificates added below.
            keyStore.load(null); //Initialize the KeyStore
            trustMgrFact = TrustManagerFactory.getInstance("SunX509");

            CertificateFactory certFact =
                CertificateFactory.getInstance("X.509");
            for (int i = 0; i < l_CACerts.size(); i++) {
                Certificate cert =
                    certFact.generateCertificate(new ByteArrayInputStream(l_CACerts.elementAt(i).toString().getBytes("iso8859_1")));
                // The alias is the subject DN, so a later certificate with the same subject
                // replaces an earlier entry.
                keyStore.setCertificateEntry(((X509Certificate) cert).getSubjectDN().toString(),
                                             cert);
            }
            trustMgrFact.init(keyStore);
            trustMgrArr = trustMgrFact.getTrustManagers();

            SSLContext sc = SSLContext.getInstance("SSL");
           
            sc.init(keyMgrArr, trustMgrArr, new SecureRandom());
            factory = sc.getSocketFactory();
        }
        else {
            // get default (JDK's trusted cert)
            factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
        SSLSocket socket = null;
        // With no underlying socket, the factory connects on its own; otherwise TLS is layered on
        // pConn with autoClose true.
        if (pConn == null) {
            socket = (SSLSocket) factory.createSocket(pHost, pPort);
        } else {
            // layered SSLSocket
            socket = (SSLSocket) factory.createSocket(pConn, pHost, pPort, true);
        }
        SSLParameters sslParams = socket.getSSLParameters();
        // With HTTPS endpoint identification, the handshake checks the server certificate against
        // pHost, which is the target name even when the socket is a proxy tunnel.
        sslParams.setEndpointIdentificationAlgorithm("HTTPS");
        socket.setSSLParameters(sslParams);
        
        // An optional comma-separated list overrides the enabled protocols; " TLSv1.2, TLSv1.3 "
        // becomes ["TLSv1.2", "TLSv1.3"] after trimming, and a name the socket does not support
        // makes setEnabledProtocols throw.
        String supportedProtocols = 
            System.getProperty("XDO_DELIVERY_SSL_PROTOCOLS");
        if(supportedProtocols != null && supportedProtocols.length() > 0) {
            DeliveryUtil.log(HTTPClient.class,
                             "-DXDO_DELIVERY_SSL_PROTOCOLS=" + supportedProtocols,
                             1, null);
            String[] protocolsArray = 
                supportedProtocols.trim().split(",");
            for (int i = 0; i < protocolsArray.length; i++) {
                protocolsArray[i] = protocolsArray[i].trim();
            }
            
            DeliveryUtil.log(HTTPClient.class,
                             "Https protocols: " +
                             "supported=" + Arrays.toString(socket.getSupportedProtocols()) +
                             ", default enabled=" + Arrays.toString(socket.getEnabledProtocols()),
                             1, null);
            
            socket.setEnabledProtocols(protocolsArray);
            DeliveryUtil.log(HTTPClient.class,
                             "Https protocols: " +
                             "enabled=" + Arrays.toString(socket.getEnabledProtocols()),
                             1, null);
        }
        
        return socket;
    }

}
