/*
 * Sends AS2 messages over HTTP or HTTPS and reads the server's reply into an AS2Response. Each
 * send* method builds an AS2Request, attaches the payload and headers, then calls submitRequest.
 * submitRequest runs openRequest, which opens a plain, JSSE or HttpsURL socket (optionally
 * tunnelled through a proxy CONNECT) and writes the request header. It then streams the body while
 * digesting it into a MIC, polls until the reply arrives and parses it, reading again after a 100
 * Continue. Connection and request state live in shared instance fields (mConn, mIn, mOut,
 * isConOpen, isReqOpen), so openRequest must come before submitRequest() and closeRequest resets
 * everything. getByteContent and generateMICString are standalone helpers for pulling signed
 * content out of a multipart body and for base64-encoding digests.
 */
package oracle.apps.xdo.delivery.as2;

import com.sun.mail.util.LineInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.mail.MessagingException;
import javax.mail.internet.ContentType;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.common.security.https.HttpsInputStream;
import oracle.apps.xdo.common.security.https.HttpsURL;
import oracle.apps.xdo.delivery.DeliveryException;
import oracle.apps.xdo.delivery.DeliveryUtil;
import oracle.apps.xdo.delivery.http.AuthenticationUtil;
import oracle.apps.xdo.delivery.http.ChunkedOutputStream;
import oracle.apps.xdo.delivery.http.HTTPRequest;
import oracle.apps.xdo.delivery.http.HTTPUtil;

import sun.misc.BASE64Encoder;

/**
 * An open connection to a http server
 * @see oracle.apps.xdo.delivery.as2.AS2Response
 * @see oracle.apps.xdo.delivery.as2.AS2Request
 */
public class AS2Client implements AS2Constants{
	
	public static final String RCS_ID = "$Header: AS2Client.java 115.0 2003/08/26 00:00:00 devuser noship $";
	/**
	 * Evaluated once when the class initializes, so loading AS2Client records RCS_ID with
	 * VersionInfo as a side effect.
	 */
	public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.delivery.as2");
	
	/* constants - for waitReponse method */
	private static final int RESPONSE_READY = 0;
	/**
	 * Result codes of waitResponse; submitRequest closes the connection and throws for every value
	 * other than RESPONSE_READY.
	 */
	private static final int RESPONSE_TIMEOUT = 1;
	private static final int RESPONSE_UNKNOWN = 2;
	private static final int RESPONSE_ERROR = 3;
	
	/**
	 * Platform line separator, used by generateRequestHeader2; generateRequestHeader writes CRLF
	 * explicitly instead.
	 */
	private static final String NEW_LINE = System.getProperty("line.separator");
	
	
	/**
	 * Set by openRequest once the header is on the socket; cleared by submitRequest after a final
	 * response and by closeRequest. It stops a second openRequest and any submitRequest() without
	 * an open request.
	 */
	private boolean isReqOpen = false;
	/**
	 * Set only after both socket streams exist; while true, openRequest skips openConnection and
	 * reuses the socket.
	 */
	private boolean isConOpen = false;
	
	/**
	 * Current request, replaced by openRequest, setRequest and every send* method; openConnection
	 * reads its SSL library type, and the MIC is written back into it.
	 */
	private AS2Request mRequest;
	private AS2Response mResponse;
	/**
	 * Socket from whichever branch of openConnection ran; nulled by closeRequest.
	 */
	private Socket mConn;
	private InputStream mIn;
	/**
	 * May be replaced by a ChunkedOutputStream wrapper in openRequest, in which case body writes
	 * and the final close go through the wrapper.
	 */
	private OutputStream mOut;
	private InputStream mAsyncResponse;
	private Hashtable mProps;
	/**
	 * When true, submitRequest skips sending any body and goes straight to waiting for the
	 * response.
	 */
	private boolean mIsDigestChallenge = false;
	
	/**
	 * constructs an AS2Client object
	 */
	public AS2Client() {
	}
	
	/**
	 * constructs an AS2Client object with a Hashtable that has user defined properties
	 */
	public AS2Client(Hashtable props) {
		mProps = props;
	}
	
	/**
	 * opens a connection to the HTTP server
	 * @see oracle.apps.xdo.delivery.as2.AS2Response
	 * @see oracle.apps.xdo.delivery.as2.AS2Request
	 * @exception AS2Exception will be thrown when connection has failed to open
	 */
	private void openConnection(String host, int port, String url, String caCertFile,
		boolean isBuff, boolean hasSSL, boolean isProxy) throws AS2Exception {
		DeliveryUtil.log(this, "openConnection() called - opening " + host + ":" + port,
			1, null);
			
		// Any failure here, including reflective JSSE errors and unknown hosts, is printed, resets
		// state through closeRequest and is rethrown as AS2Exception.
		try {
			// check if JSSE is available.
			boolean useJsse = this.checkJSSE();
			// A library type set on the request overrides detection, matched case-insensitively
			// against the two names below; any other value keeps the checkJSSE result.
			if (this.mRequest.getSSLLibraryType() != null) {
				if (this.mRequest.getSSLLibraryType().equalsIgnoreCase("oracle")) {
					useJsse = false;
				}
				if (this.mRequest.getSSLLibraryType().equalsIgnoreCase("jsse")) {
					useJsse = true;
				}
			}
			
			// open connection.
			if (hasSSL) {
				if (useJsse) {	// use JSSE.
					DeliveryUtil.log(this, "openConnection(): " + "Start SSL connection with JSSE.",
					1, null);
					// Through a proxy, a plain socket goes to host and port, a CONNECT tunnel is
					// requested for the URL's host and port, and the SSL socket is layered over it
					// with the URL's host, so the certificate check uses the target server's name.
					if (isProxy) {
						// make a plain connection with proxy server.	
						mConn = createPlainSocket(host, port);
						// ask proxy to make a SSL connection.
						makeProxyConnection(mConn, url);			
						// create a SSL socket.
						mConn = createSSLSocket(mConn, HTTPUtil.getHost(url), HTTPUtil.getPort(url));
					} else {
						// mConn is normally null on a fresh connection, so createSSLSocket opens a
						// new SSL socket directly to host and port.
						mConn = createSSLSocket(mConn, host, port);
					}
				} else {	// Use Oracle SSL.
					DeliveryUtil.log(this, "openConnection(): " + "Start SSL connection with Oracle SSL.",
					1, null);
					// On this path the URL passed to HttpsURL names the target, while host and
					// port go to HttpsURL.init.
					if (!isProxy) {	
						host = null; //When host is null, bypass proxy setting
					}
					
					// Initialize proxy and CA certificate settings.
					if (caCertFile == null) {
						HttpsURL.init(host, port);
					} else {
						HttpsURL.init(host, port, caCertFile);
					}
					// Open HTTPS connection
					mConn = new HttpsURL(url).openConnection().getSocket();
				}
			} else {
				DeliveryUtil.log(this, "openConnection(): " + "Start non-SSL connection. ",
					1, null);
				// A plain TCP socket is used whenever the request does not ask for SSL, whether or
				// not a proxy is configured.
				mConn = createPlainSocket(host, port);
			}
			
			// mOut and mIn are the streams that openRequest writes the header to and submitRequest
			// writes the body to and reads the reply from.
			mOut = mConn.getOutputStream();
			mIn = mConn.getInputStream();
			
			// Wrap the input stream for SSL connections
			if (hasSSL) {
				// Both SSL branches, JSSE and HttpsURL, get their input wrapped in
				// HttpsInputStream.
				mIn = new HttpsInputStream(mIn);
			}
			// A failure above leaves this false, so the next openRequest tries to connect again.
			isConOpen = true;
		} catch (Exception e) {
			e.printStackTrace();
			closeRequest();
			throw new AS2Exception(e);
		}
	}
	
	
	
	/**
	 * opens a connection to the HTTP server with the request, creates and supplies a
	 * OutStream to the caller
	 * @see oracle.apps.xdo.delivery.as2.AS2Response
	 * @see oracle.apps.xdo.delivery.as2.AS2Request
	 * @exception AS2Exception will be thrown when content-length not found.
	 * non-chunked request is not supported.
	 */
	public OutputStream openRequest(AS2Request request) throws AS2Exception {
		DeliveryUtil.log(this, "openRequest(request) called", 1, null);
		
		// One request at a time per client; submitRequest or closeRequest must clear isReqOpen
		// before another openRequest.
		if (isReqOpen) {
			throw new AS2Exception("Request is already open.");
		}
		
		mRequest = request;
		
		// A non-chunked POST or PUT needs a known length: a body stream, a body file or a non-zero
		// content length. Without any of them the request is rejected before a socket is opened.
		if (!mRequest.isChunked() && mRequest.getBody() == null
			&& mRequest.getBodyFile() == null
			&& mRequest.getContentLength() == 0
			&& (mRequest.getMethod() == "POST" || mRequest.getMethod() == "PUT")) {
			throw new AS2Exception("No content-length found. Non-chunked mode with using output stream is not supported. ");
		}
		
		// An open connection is reused, so several requests can go over one socket until
		// closeRequest.
		if (!isConOpen) {
			openConnection(mRequest.getHost(), mRequest.getPort(), mRequest.getUrl(),
				mRequest.getCACertFile(), mRequest.isBuffered(), mRequest.useSSL(), mRequest.useProxy());
		}
		
		//Writing the http headers out to socket's output stream
		try {
			// The header is written and flushed before the stream is handed back, so any body
			// bytes the caller writes follow the blank line that ends the header. getBytes() uses
			// the platform default charset.
			mOut.write(generateRequestHeader(request).getBytes());
			mOut.flush();
		} catch (IOException e) {
			throw new AS2Exception(e);
		}
		
		// Marked open only after the header reached the socket; an IOException above leaves
		// isReqOpen false while isConOpen stays true.
		isReqOpen = true;
		
		//Are we using chunking?
		if (mRequest.isChunked() && (mRequest.getMethod() == "POST"
			|| mRequest.getMethod() == "PUT")) {
			// mOut itself is replaced, so submitRequest writes the body through the chunk encoder
			// and closeRequest closes the wrapper.
			mOut = new ChunkedOutputStream(mOut);
			
			DeliveryUtil.log(this,
				"openRequest(): using ChunkedOutputStream.", 1, null);
		}
		
		return mOut;
	}
	
	
	/**
	 * generates the request header
	 * @param request the target Request object
	 * @return the request header
	 */
	private String generateRequestHeader(AS2Request request) {
		DeliveryUtil.log(this, "generateRequestHeader() called.", 1, null);
		
		StringBuffer header = new StringBuffer();
		
		//First line (method and uri)
		header.append(request.getMethod())
			  .append(' '); // Space
		// The request line carries the path that HTTPUtil.getPath takes from the URL, followed by
		// HTTP/1.1 and CRLF.
		header.append(HTTPUtil.getPath(request.getUrl()))
			  .append(" HTTP/1.1\r\n");
		
		DeliveryUtil.log(this, "Port is :" + request.getPort(), 1, null);
		DeliveryUtil.log(this, "Host is :" + request.getHost(), 1, null);
		
		// On port 80 the Host header takes the host from the URL with no port. Any other port
		// sends the request's host, a colon and the port, e.g. port 5080 gives "Host:
		// <host>:5080".
		if (request.getPort() == 80) {
			header.append("Host: ").append(HTTPUtil.getHost(request.getUrl()))
				  .append("\r\n");
		} else {
			header.append("Host: ").append(request.getHost()).append(':')
				  .append(request.getPort()).append("\r\n");
		}
		
		//Authoriztion.. Basic
		if (request.getAuthMethod() == 1) {
			header.append("Authorization: Basic ");
			header.append(AuthenticationUtil.getBasicAuthorization(request.getUsername(),
					request.getPassword()));
			header.append("\r\n");
		}
		
		//Proxy-Authoriztion
		if (request.getProxyAuthMethod() == 1) {
			header.append("Proxy-Authorization: Basic ");
			header.append(AuthenticationUtil.getBasicAuthorization(request.getProxyUsername(),
					request.getProxyPassword()));
			header.append("\r\n");
		}
		
		//Additional Headers
		if (request.getRequestProperties() != null) {
			Enumeration rProps = request.getRequestProperties().keys();
			String hStr;
			
			while (rProps.hasMoreElements()) {
				hStr = (String) rProps.nextElement();
				header.append(hStr).append(": ");
				// Extra header lines and the closing blank line end with CRLF, like the request
				// line and Host line.
				header.append(request.getRequestProperty(hStr)).append("\r\n");
			}
		}
		
		//blank line ends the header
		header.append("\r\n");
		
		String hStr = header.toString();
		
		DeliveryUtil.log(this,
			"generateRequestHeader(): generated request header \n>>>>" + hStr
			+ "<<<", 1, null);
			
		return hStr;
	}
	
	/**
	 * generates the header lines from the request properties
	 * @param mRequest the target Request object
	 * @return the request header
	 */
	private String generateRequestHeader2(HTTPRequest mRequest) {
		// Builds only the property lines and the closing blank line, without a request line or
		// Host, and ends lines with the platform separator rather than CRLF.
		StringBuffer header = new StringBuffer();
		
		if (mRequest.getRequestProperties() != null) {
			Enumeration rProps = mRequest.getRequestProperties().keys();
			String hStr;
			
			while (rProps.hasMoreElements()) {
				hStr = (String) rProps.nextElement();
				header.append(hStr).append(": ");
				header.append(mRequest.getRequestProperty(hStr)).append(NEW_LINE);
			}
		}
		
		//blank line ends the header
		header.append(NEW_LINE);
		
		String hStr = header.toString();
		return hStr;
	}
	
	
	/**
	 * Submits the request to the http server given the request and content
	 * @see oracle.apps.xdo.delivery.as2.AS2Response
	 * @see oracle.apps.xdo.delivery.as2.AS2Request
	 *
	 * @exception DeliveryException if an IOException is thrown when reading the response
	 */
	public synchronized AS2Response submitRequest(AS2Request request) throws DeliveryException {
		// Validation runs before openRequest, so an invalid request fails without touching the
		// network. The nested submitRequest() re-enters the same monitor, which Java allows for
		// synchronized methods.
		request.validateRequest();
		openRequest(request);
		
		return submitRequest();
	}
	
	/**
	 * Submits the request to the http server
	 * @see oracle.apps.xdo.delivery.as2.AS2Response
	 * @see oracle.apps.xdo.delivery.as2.AS2Request
	 *
	 * @exception AS2Exception if isReqOpen is false
	 */
	public synchronized AS2Response submitRequest() throws DeliveryException {
		DeliveryUtil.log(this, "submitRequest() called", 1, null);
		
		//checks if request is open
		if (!isReqOpen) {
			throw new AS2Exception("Request is not open.");
		}
		
		int imsg;
		
		byte[] digest = null;
		boolean computeMD5;
		computeMD5 = true;
		// micAlg names the MessageDigest algorithm for the MIC; if the lookup fails, only a stack
		// trace and a log entry are produced and md stays null.
		String micAlg = mRequest.getMicAlg();
		MessageDigest md = null;
		
		try {
			md = MessageDigest.getInstance(micAlg);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			DeliveryUtil.log(this,
				"Wrong Algorithm specified while specifying content type", 1, null);
		}
		
		if (computeMD5 && micAlg != null) {
			md.reset();
		}
		
		imsg = 0;
		
		try {
			InputStream fileInput = null;
			int count = 0;
			int sleeptime = 0;
			
			// A body file takes precedence over a body stream; with neither, nothing is written
			// and no MIC is set.
			if (!mIsDigestChallenge) {
				if (mRequest.getBodyFile() != null) {
					fileInput = new BufferedInputStream(new FileInputStream(mRequest.getBodyFile()));
				} else {
					if ((mRequest.getBody() != null)) {
						fileInput = mRequest.getBody();
					}
				}
				
				// Each 8192-byte chunk is written and flushed before being fed to the digest, so
				// the MIC covers exactly the bytes sent.
				byte[] buf = new byte[8192];
				
				//Copy the remaining data
				if (fileInput != null) {
					// A read returning 0 ends the copy just as end of stream (-1) does.
					while ((count = fileInput.read(buf)) > 0) {
						mOut.write(buf, 0, count);
						mOut.flush();
						
						imsg += count;
						
						if (computeMD5 && micAlg != null) {
							md.update(buf, 0, count);
						}
						
						sleeptime++;
						
						// Every tenth buffer the loop yields briefly. An interrupt ends the copy
						// early, but the MIC below is still computed and set from the bytes read
						// so far.
						if ((sleeptime % 10) == 0) {
							try {
								sleeptime = 0;
								Thread.sleep(0, 10);
							} catch (InterruptedException ie) {
								DeliveryUtil.log(this,
									"Warning: Processing of incoming message has been interrupted!",
									5, null);
								
								/** break from the loop */
								break;
							}
						}
					}
					
					if (computeMD5 && micAlg != null) {
						digest = md.digest();
					}
					
					// The MIC is stored as the base64 digest, a comma and a space, then the
					// algorithm name, e.g. "<base64>, sha1".
					mRequest.setMIC(generateMICString(digest) + ", " + micAlg);
					
					DeliveryUtil.log(this,
						"submitRequest::The Digest is "
						+ generateMICString(digest) + ", " + micAlg, 1, null);
						
					// Only the stream opened here from the body file is closed; a caller-supplied
					// body stream is left open.
					if (mRequest.getBodyFile() != null) {
						fileInput.close();
						fileInput = null;
					}
					
					DeliveryUtil.log(this,
						"submitRequest() " + imsg
						+ " bytes wrote to the output stream from input stream or file.",
						1, null);
				}
			}
			
			mOut.flush();
			
			int waitrc = RESPONSE_READY;
			int responseCode = 0;
			
			// waitResponse gets 1000 as minPollCount and the request timeout as maxPollCount,
			// which it compares against elapsed milliseconds.
			do {
				// Here, Response from SERVER will be waited for on inputstream
				waitrc = waitResponse(mIn, 1000, mRequest.getTimeout());
				
				// Any non-ready result drops the connection before the matching exception is
				// thrown, so the client can start again with a fresh openRequest.
				if (waitrc != RESPONSE_READY) {
					closeRequest();
				}
				
				if (waitrc == RESPONSE_TIMEOUT) {
					throw new AS2Exception("Connection timed out while waiting response from server. (timeout = "
						+ mRequest.getTimeout() + ")");
				}
				
				if (waitrc == RESPONSE_ERROR) {
					throw new AS2Exception("Network error occurred while waiting response from server.");
				}
				
				if (waitrc == RESPONSE_UNKNOWN) {
					throw new AS2Exception("Network status became unknown while waiting response from server.");
				}
				
				DeliveryUtil.log(this,
					"submitRequest(): pIn.available(): " + mIn.available(),
					1, null);
				
				// Each pass parses one response from the same stream; an interim reply is
				// overwritten by the next, so mResponse ends as the final status.
				mResponse = new AS2Response(mIn, mRequest.getMethod(), null);
				responseCode = mResponse.getStatusCode();
			} /*
      Reread while the server answers 100 Continue
      */
			while (responseCode == 100);
		} catch (IOException ioe) {
			// Only I/O errors are caught here; the AS2Exceptions thrown inside the loop have
			// already closed the connection themselves.
			closeRequest();
			throw new DeliveryException(ioe);
		}
		
		// The request is marked closed only after a final response has been read. On an I/O error
		// or a failed wait above, the connection is closed and the request state reset.
		isReqOpen = false;
		
		// When an asynchronous HTTP or SMTP receipt was requested, the response is returned
		// without processResponse.
		if (mRequest.isAsynHTTP() || mRequest.isAsynSMTP()) {
			return mResponse;
		} else {
			/** Synchronous receipt: process the response now */
			mResponse.processResponse(mRequest);
		}
		
		return mResponse;
	}
	
	
	
	/**
	 * closes the connection to the HTTP server and resets the request state
	 */
	public synchronized void closeRequest() {
		DeliveryUtil.log(this, "closeConnection() called", 1, null);
		
		// Flags are cleared first, so the state is reset even if a close below throws.
		isConOpen = false;
		isReqOpen = false;
		
		// Closes run in the order output, input, socket; an exception from one skips the ones
		// after it, but finally still drops every reference.
		try {
			if (mOut != null) {
				mOut.close();
			}
			
			if (mIn != null) {
				mIn.close();
			}
			
			if (mConn != null) {
				mConn.close();
			}
		} catch (Exception e) {
			DeliveryUtil.log(this,
				"Exception Occured in closing connection" + e.getMessage(), 5,
				null);
			
			e.printStackTrace();
		} finally {
			mOut = null;
			mIn = null;
			mConn = null;
			mAsyncResponse = null;
		}
		
		DeliveryUtil.log(this, "closeConnection() exiting", 1, null);
	}
	
	
	/**
	 * Busy-polls in.available() without sleeping until data is waiting or maxPollCount
	 * milliseconds pass. pollCount counts only polls that find bytes, and READY needs pollCount
	 * above minPollCount. With minPollCount 1000, it returns on the 1002nd poll that sees data. An
	 * exception from available() gives RESPONSE_ERROR, so the method returns only READY, TIMEOUT
	 * or ERROR.
	 */
	static int waitResponse(InputStream in, int minPollCount, int maxPollCount) {
		long start = System.currentTimeMillis();
		int pollCount = 0;
		int rc = RESPONSE_UNKNOWN;
		
		try {
			do {
				if (maxPollCount < (System.currentTimeMillis() - start)) {
					return RESPONSE_TIMEOUT;
				}
				
				if (in.available() > 0) {
					if (pollCount > minPollCount) {
						return RESPONSE_READY;
					}
					
					pollCount++;
				}
			} while (rc == RESPONSE_UNKNOWN);
		} catch (Exception e) {
			rc = RESPONSE_ERROR;
		}
		
		return rc;
	}
	
	/**
	 * Reflectively looks up SSLSocketFactory with getDefault and both createSocket overloads that
	 * createSSLSocket invokes, plus SSLSocket. Any failure yields false, so the HttpsURL path is
	 * used unless the request names JSSE.
	 */
	private static boolean checkJSSE() {
		boolean retValue = true;
		
		try {
			Class sf = Class.forName("javax.net.ssl.SSLSocketFactory");
			sf.getMethod("getDefault", new Class[0]);
			
			sf.getMethod("createSocket",
				new Class[] { String.class, Integer.TYPE });
			sf.getMethod("createSocket",
				new Class[] {
					Socket.class, String.class, Integer.TYPE, Boolean.TYPE
				});
			Class.forName("javax.net.ssl.SSLSocket");
		} catch (Exception e) {
			retValue = false;
		}
		
		return retValue;
	}
	
	/**
	 * All JSSE access goes through reflection on the default SSLSocketFactory. A null socket opens
	 * a new connection to Host and Port. Otherwise the given socket is wrapped with autoClose
	 * true, so closing the SSL socket also closes the proxy tunnel socket beneath it.
	 */
	private static synchronized Socket createSSLSocket(Socket socket,
		String Host, int Port) throws ClassNotFoundException,
		SecurityException, NoSuchMethodException,
		IllegalArgumentException, IllegalAccessException,
		InvocationTargetException {
		Class sslSocketFactoryClass;
		Object sslSocketFactory;
		Socket sslSocket = null;
		
		sslSocketFactoryClass = Class.forName("javax.net.ssl.SSLSocketFactory");
		
		Method mt = sslSocketFactoryClass.getMethod("getDefault",
				new Class[0]);
		
		sslSocketFactory = mt.invoke(null, new Object[0]);
		
		if (socket == null) {
			Method mt_create = sslSocketFactoryClass.getMethod("createSocket",
					new Class[] { String.class, Integer.TYPE });
			sslSocket = (Socket) mt_create.invoke(sslSocketFactory,
					new Object[] { Host, new Integer(Port) });
		} else {
			Method mt_create_2 = sslSocketFactoryClass.getMethod("createSocket",
					new Class[] {
						Socket.class, String.class, Integer.TYPE, Boolean.TYPE
					});
			sslSocket = (Socket) mt_create_2.invoke(sslSocketFactory,
					new Object[] { socket, Host, new Integer(Port), new Boolean(true) });
		}
		
		// Verify during the handshake that the server certificate matches Host.
		Class sslSocketClass = Class.forName("javax.net.ssl.SSLSocket");
		// If the runtime lacks SSLParameters or setEndpointIdentificationAlgorithm, getMethod or
		// forName throws, and openConnection turns that into an AS2Exception.
		Class sslParamsClass = Class.forName("javax.net.ssl.SSLParameters");
		Object sslParams = sslSocketClass.getMethod("getSSLParameters", new Class[0])
				.invoke(sslSocket, new Object[0]);
		sslParamsClass.getMethod("setEndpointIdentificationAlgorithm",
				new Class[] { String.class }).invoke(sslParams, new Object[] { "HTTPS" });
		sslSocketClass.getMethod("setSSLParameters", new Class[] { sslParamsClass })
				.invoke(sslSocket, new Object[] { sslParams });
		
		return sslSocket;
	}
	
	
	/**
	 * create a plain socket to a remote host.
	 * @param	Host	the remote host.
	 * @param	Port	the destination port.
	 */
	private static synchronized Socket createPlainSocket(String Host, int Port)
		throws UnknownHostException, IOException {
		// The constructor resolves and connects at once, blocking until connected or failing with
		// UnknownHostException or IOException.
		Socket sock = new Socket(Host, Port);
		
		return sock;
	}
	
	
	/**
	 * make HTTP proxy connect.
	 *
	 */
	private void makeProxyConnection(Socket sock, String urlString)
		throws IOException {
		InputStream	 inSock	 = sock.getInputStream();
		OutputStream outSock = sock.getOutputStream();
		
		// The tunnel target is the URL's host and port, e.g. a URL on port 5080 gives "CONNECT
		// <host>:5080".
		String reqHost = HTTPUtil.getHost(urlString) + ':'
			+ HTTPUtil.getPort(urlString);
			
		String connectLine = "CONNECT " + reqHost + " HTTP/1.1\n" + "User-Agent: "
			+ "Oracle BI Publisher 10.1.3.4.2" + "\r\n\r\n";
			
		DeliveryUtil.log(this,
			"makeProxyConnection(): proxy connect request:\n" + connectLine,
			1, null);
			
		outSock.write(connectLine.getBytes(), 0, connectLine.length());
		
		// Wait for the response
		byte[] response = new byte[2048];
		// One read of up to 2048 bytes consumes the proxy's reply, which is logged but not parsed,
		// before the caller layers SSL over the socket.
		inSock.read(response, 0, 2048);
		
		DeliveryUtil.log(this,
			"makeProxyConnection(): response from proxy connect:\n"
			+ new String(response), 1, null);
	}
	
	
	public AS2Request getRequest() {
		return mRequest;
	}
	
	/**
	 * Replaces the request used by submitRequest() and getAsyncSMTPResponse without opening it;
	 * openRequest is still required before submitRequest().
	 */
	public void setRequest(AS2Request as2Request) {
		mRequest = as2Request;
	}
	
	/**
	 * Method getAsyncHTTPResponse.
	 */
	public void getAsyncHTTPResponse() throws AS2Exception {
		DeliveryUtil.log(this, "getAsyncHTTPResponse called", 1, null);
	}
	
	
	/**
	 * Method getAsyncSMTPResponse.
	 */
	public void getAsyncSMTPResponse() throws AS2Exception {
		DeliveryUtil.log(this, "getAsyncSMTPResponse called", 1, null);
		
		// Works on mRequest, so it must follow the send that set the current request.
		AS2Util.getMessage(mRequest);
	}
	
	
	/**
	 * Strip off MIME header and return the byte content
	 */
	public byte[] getByteContent(byte[] body, String contenttype)
		throws MessagingException, IOException {
		// Only content types containing multipart/signed are unpacked; anything else returns body
		// unchanged.
		if (contenttype.indexOf("multipart/signed") >= 0) {
			ByteArrayInputStream bas = new ByteArrayInputStream(body);
			ByteArrayOutputStream bbs = new ByteArrayOutputStream();
			long start = 0;
			long end = 0;
			
			/** locate the boundaries of the signed content */
			ContentType multHeader = new ContentType(contenttype);
			// The delimiter is "--" plus the boundary parameter, e.g. boundary=abc gives "--abc".
			// Its bytes, in the default charset, are compared at the start of each line.
			String boundary = "--" + multHeader.getParameter("boundary");
			
			int BUFFER_SIZE = boundary.length();
			byte[] buffer = new byte[BUFFER_SIZE];
			byte[] bbuffer = boundary.getBytes();
			boolean EOB = false;
			
			/** check for first boundary */
			LineInputStream ln = new LineInputStream(bas);
			
			String line;
			
			// Lines are skipped until one equals the delimiter after trimming; running out of
			// lines means there is no first part, and a MessagingException is thrown.
			while (((line = ln.readLine()) != null)
					&& !(line.trim().equals(boundary))) {
				/* NO OPERATION */
				;
			}
			
			if (line == null) {
				throw new MessagingException("Missing start boundary");
			}
			
			/** start of boundary;  */
			boolean sol = true;
			// eolc and eolc2 hold the CR and/or LF that ended the previous line. They are written
			// only once the next line proves not to be a boundary, so the line break before a
			// delimiter is left out of the output.
			int eolc = -1;
			int eolc2 = -1;
			int b;
			
			/** Read and save the content bytes in b */
			while (!EOB) {
				if (sol) {
					// Marked before trying the delimiter so a failed match can rewind to the line
					// start; ByteArrayInputStream ignores the read limit.
					bas.mark(BUFFER_SIZE + 4 + 1000);
					/** Compare the start of the line with the boundary */
					int i = 0;
					
					for (i = 0; i < BUFFER_SIZE; i++) {
						if (bas.read() != bbuffer[i]) {
							break;
						}
					}
					
					// A full match followed by "--" is the closing boundary. A match followed by
					// optional spaces or tabs, then LF, CR or CRLF, is a part boundary. Either one
					// ends the loop, so only the first body part, with its own header lines, is
					// returned. Anything else after the delimiter counts as content, and the line
					// is rewound.
					if (i == BUFFER_SIZE) {
						/** check for the closing "--" of the last boundary */
						int b2 = bas.read();
						
						if (b2 == '-') {
							if (bas.read() == '-') {
								break; /** End of Multipart; */
							}
						}
						
						/** Skip white spaces, if any. */
						while (b2 == ' ' || b2 == '\t') {
							b2 = bas.read();
						}
						
						if (b2 == '\n') {
							break;
						}
						
						if (b2 == '\r') {
							bas.mark(1);
							int b3 = bas.read();
							
							if (b3 != '\n') {
								bas.reset();
							}
							
							break;
						}
					}
					
					/** Failed match of boundary */
					bas.reset();
					
					/** Write out the line end held back before this line, if any */
					if (bbs != null) {
						// Example: "A\r\nB\r\n--abc--" after the first boundary gives "A\r\nB".
						// The CRLF after B is held and then dropped when the closing delimiter
						// matches.
						if (eolc != -1) {
							bbs.write(eolc);
							
							if (eolc2 != -1) {
								bbs.write(eolc2);
							}
							
							eolc2 = -1;
							eolc = -1;
						}
					}
				}
				
				/** copy tokens until EOL or EOF */
				while ((b = bas.read()) >= 0) {
					// A bare CR, a bare LF and CRLF each count as one line end.
					if ((b == '\r') || (b == '\n')) {
						sol = true;
						eolc = b;
						break;
					} else {
						sol = false;
						
						if (bbs != null) {
							bbs.write(b);
						}
					}
				}
				
				/** end of data */
				if (b < 0) {
					// Input that ends without a delimiter just stops; the bytes copied so far are
					// returned.
					break;
				}
				
				/** a CR may be followed by LF */
				if (b == '\r') {
					bas.mark(1);
					
					if ((b = bas.read()) != '\n') {
						bas.reset();
					} else {
						eolc2 = b;
					}
				}
			}
			
			byte[] outByte = bbs.toByteArray();
			
			return outByte;
		}
		
		return body;
	}
	
	
	public AS2Response sendSimple(String url, String host, int port,
		String sender, String recipient, String subject, String contentType,
		byte[] data, String filePath, int compressAlgorithm,
		int signAlgorithm, boolean useChunked, String recipientAddress,
		String asyncReceiptAddress, String signedReceiptFeature)
		throws DeliveryException {
		// Every send* call replaces mRequest and mResponse, so one client carries one send at a
		// time.
		mRequest = new AS2Request(url, host, port, sender, recipient, subject,
				contentType, compressAlgorithm, signAlgorithm, useChunked, recipientAddress,
				asyncReceiptAddress, signedReceiptFeature);
		mRequest.addRequestProperty("Mime-Version", "1.0");
		appendContentDisposition(mRequest, filePath);
		mRequest.setUseFullURL(true);
		
		// Chunking is turned off whatever useChunked said, so openRequest's length check applies
		// to the payload.
		mRequest.setIsChunked(false);
		
		// Non-empty byte data wins; otherwise filePath becomes the payload. With neither,
		// AS2Exception is thrown before any connection is made.
		if ((data == null) || (data.length == 0)) {
			if (filePath == null) {
				throw new AS2Exception("Neither EDI Data nor EDI file specified");
			} else {
				mRequest.setData(filePath);
			}
		} else {
			mRequest.setData(data);
		}
		
		mResponse = submitRequest(mRequest);
		// submitRequest has already sent the message and read the final reply; the response is
		// then processed against this request.
		mResponse.processResponse(mRequest);
		
		// The asynchronous receipt step runs only when getReceiptType() is 2 and the matching HTTP
		// or SMTP flag is set.
		if ((mRequest.getReceiptType() == 2)
				&& mRequest.isAsynHTTP()) {
			getAsyncHTTPResponse();
		} else if ((mRequest.getReceiptType() == 2)
				&& mRequest.isAsynSMTP()) {
			getAsyncSMTPResponse();
		}
		
		closeRequest();
		
		return mResponse;
	}
	
	
	public AS2Response sendCompressedSignedAndEncrypted(String url, String host,
		int port, String sender, String recipient, String subject,
		String contentType, byte[] data, String filePath,
		int compressAlgorithm, int signAlgorithm, boolean useChunked,
		String recipientAddress, String asyncReceiptAddress,
		String signedReceiptFeature, int encryptionAlgorithm)
		throws DeliveryException {
		// The constructor with encryptionAlgorithm is used; the Content-Disposition is added
		// before the payload is attached.
		mRequest = new AS2Request(url, host, port, sender, recipient, subject,
				contentType, compressAlgorithm, signAlgorithm, useChunked, recipientAddress,
				asyncReceiptAddress, signedReceiptFeature,
				encryptionAlgorithm);
		appendContentDisposition(mRequest, filePath);
		
		if ((data == null) || (data.length == 0)) {
			if (filePath == null) {
				throw new AS2Exception("Neither EDI Data nor EDI file specified");
			} else {
				mRequest.setData(filePath);
			}
		} else {
			mRequest.setData(data);
		}
		
		mRequest.setIsChunked(false);
		mRequest.setUseFullURL(true);
		
		mResponse = submitRequest(mRequest);
		mResponse.processResponse(mRequest);
		
		if ((mRequest.getReceiptType() == 2)
				&& mRequest.isAsynHTTP()) {
			// Among the send* methods, only this one closes the connection when the asynchronous
			// HTTP step fails, then rethrows the same exception.
			try {
				getAsyncHTTPResponse();
			} catch (AS2Exception asyncexc) {
				asyncexc.printStackTrace();
				closeRequest();
				throw asyncexc;
			}
		} else if ((mRequest.getReceiptType() == 2)
				&& mRequest.isAsynSMTP()) {
			getAsyncSMTPResponse();
		}
		
		closeRequest();
		
		return mResponse;
	}
	
	
	/**
	 * After the request is sent, the MIC is set to the one of the signed MIME entity (headers
	 * included), computed for the request's MIC algorithm when the data was packed. It replaces
	 * any MIC set while streaming, before the response is processed.
	 */
	public AS2Response sendSignedFile(String url, String host, int port,
		String sender, String recipient, String subject, String contentType,
		byte[] data, String filePath, int compressAlgorithm,
		int signAlgorithm, boolean useChunked, String recipientAddress,
		String asyncReceiptAddress, String signedReceiptFeature)
		throws DeliveryException {
		mRequest = new AS2Request(url, host, port, sender, recipient, subject,
				contentType, compressAlgorithm, signAlgorithm, useChunked, recipientAddress,
				asyncReceiptAddress, signedReceiptFeature);
				
		if ((data == null) || (data.length == 0)) {
			if (filePath == null) {
				throw new AS2Exception("Neither EDI Data nor EDI file specified");
			} else {
				mRequest.setData(filePath);
			}
		} else {
			mRequest.setData(data);
		}
		
		appendContentDisposition(mRequest, filePath);
		
		mRequest.setUseFullURL(true);
		
		mRequest.setIsChunked(false);
		
		mResponse = submitRequest(mRequest);
		
		String micAlg = mRequest.getMicAlg();
		
		// Keeps the same "<digest>, <algorithm>" shape that submitRequest writes while streaming.
		mRequest.setMIC(mRequest.getMIC(micAlg) + ", " + micAlg);
		
		mResponse.processResponse(mRequest);
		
		if ((mRequest.getReceiptType() == 2)
				&& mRequest.isAsynHTTP()) {
			getAsyncHTTPResponse();
		} else if ((mRequest.getReceiptType() == 2)
				&& mRequest.isAsynSMTP()) {
			getAsyncSMTPResponse();
		}
		
		closeRequest();
		
		return mResponse;
	}
	
	
	public AS2Response sendEncryptedFile(String url, String host, int port,
		String sender, String recipient, String subject, String contentType,
		byte[] data, String filePath, int compressAlgorithm,
		int signAlgorithm, boolean useChunked, String recipientAddress,
		String asyncReceiptAddress, String signedReceiptFeature,
		int encryptionAlgorithm) throws DeliveryException {
		// Unlike most senders, no Content-Disposition header is added here.
		mRequest = new AS2Request(url, host, port, sender, recipient, subject,
				contentType, compressAlgorithm, signAlgorithm, useChunked, recipientAddress,
				asyncReceiptAddress, signedReceiptFeature,
				encryptionAlgorithm);
				
		if ((data == null) || (data.length == 0)) {
			if (filePath == null) {
				throw new AS2Exception("Neither EDI Data nor EDI file specified");
			} else {
				mRequest.setData(filePath);
			}
		} else {
			mRequest.setData(data);
		}
		
		mRequest.setIsChunked(false);
		
		mRequest.setUseFullURL(true);
		
		mResponse = submitRequest(mRequest);
		
		String micAlg = mRequest.getMicAlg();
		
		// As in sendSignedFile, the streamed MIC is replaced by the request's own MIC for micAlg
		// before the response is processed.
		mRequest.setMIC(mRequest.getMIC(micAlg) + ", " + micAlg);
		
		mResponse.processResponse(mRequest);
		
		if ((mRequest.getReceiptType() == 2)
				&& mRequest.isAsynHTTP()) {
			getAsyncHTTPResponse();
		} else if ((mRequest.getReceiptType() == 2)
				&& mRequest.isAsynSMTP()) {
			getAsyncSMTPResponse();
		}
		
		closeRequest();
		
		return mResponse;
	}
	
	
	public AS2Response sendSignedAndEncryptedFile(String url, String host,
		int port, String sender, String recipient, String subject,
		String contentType, byte[] data, String filePath,
		int compressAlgorithm, int signAlgorithm, boolean useChunked,
		String recipientAddress, String asyncReceiptAddress,
		String signedReceiptFeature, int encryptionAlgorithm)
		throws DeliveryException {
		mRequest = new AS2Request(url, host, port, sender, recipient, subject,
				contentType, compressAlgorithm, signAlgorithm, useChunked, recipientAddress,
				asyncReceiptAddress, signedReceiptFeature,
				encryptionAlgorithm);
				
		if ((data == null) || (data.length == 0)) {
			if (filePath == null) {
				throw new AS2Exception("Neither EDI Data nor EDI file specified");
			} else {
				mRequest.setData(filePath);
			}
		} else {
			mRequest.setData(data);
		}
		
		appendContentDisposition(mRequest, filePath);
		
		mRequest.setIsChunked(false);
		
		mRequest.setUseFullURL(true);
		
		mResponse = submitRequest(mRequest);
		// The MIC computed while streaming in submitRequest is kept here; there is no getMIC
		// replacement as in sendSignedFile.
		mResponse.processResponse(mRequest);
		
		if ((mRequest.getReceiptType() == 2)
				&& mRequest.isAsynHTTP()) {
			getAsyncHTTPResponse();
		} else if ((mRequest.getReceiptType() == 2)
				&& mRequest.isAsynSMTP()) {
			getAsyncSMTPResponse();
		}
		
		closeRequest();
		
		return mResponse;
	}
	
	
	public AS2Response sendCompressedSimpleFile(String url, String host,
		int port, String sender, String recipient, String subject,
		String contentType, byte[] data, String filePath,
		int compressAlgorithm, int signAlgorithm, boolean useChunked,
		String recipientAddress, String asyncReceiptAddress,
		String signedReceiptFeature) throws DeliveryException {
		// Same flow as sendSimple without the Mime-Version header; chunking is turned off whatever
		// useChunked was.
		mRequest = new AS2Request(url, host, port, sender, recipient, subject,
				contentType, compressAlgorithm, signAlgorithm, useChunked, recipientAddress,
				asyncReceiptAddress, signedReceiptFeature);
		
		if ((data == null) || (data.length == 0)) {
			if (filePath == null) {
				throw new AS2Exception("Neither EDI Data nor EDI file specified");
			} else {
				mRequest.setData(filePath);
			}
		} else {
			mRequest.setData(data);
		}
		
		appendContentDisposition(mRequest, filePath);
		mRequest.setUseFullURL(true);
		
		mRequest.setIsChunked(false);
		
		mResponse = submitRequest(mRequest);
		
		mResponse.processResponse(mRequest);
		
		if ((mRequest.getReceiptType() == 2)
				&& mRequest.isAsynHTTP()) {
			getAsyncHTTPResponse();
		} else if ((mRequest.getReceiptType() == 2)
				&& mRequest.isAsynSMTP()) {
			getAsyncSMTPResponse();
		}
		
		closeRequest();
		
		return mResponse;
	}
	
	
	public AS2Response sendCompressedSignedFile(String url, String host,
		int port, String sender, String recipient, String subject,
		String contentType, byte[] data, String filePath,
		int compressAlgorithm, int signAlgorithm, boolean useChunked,
		String recipientAddress, String asyncReceiptAddress,
		String signedReceiptFeature) throws DeliveryException {
		// Same flow as sendCompressedSimpleFile; the payload rule is byte data first, then
		// filePath, else AS2Exception.
		mRequest = new AS2Request(url, host, port, sender, recipient, subject,
				contentType, compressAlgorithm, signAlgorithm, useChunked, recipientAddress,
				asyncReceiptAddress, signedReceiptFeature);
		
		if ((data == null) || (data.length == 0)) {
			if (filePath == null) {
				throw new AS2Exception("Neither EDI Data nor EDI file specified");
			} else {
				mRequest.setData(filePath);
			}
		} else {
			mRequest.setData(data);
		}
		
		appendContentDisposition(mRequest, filePath);
		
		mRequest.setUseFullURL(true);
		
		mRequest.setIsChunked(false);
		
		mResponse = submitRequest(mRequest);
		
		mResponse.processResponse(mRequest);
		
		if ((mRequest.getReceiptType() == 2)
				&& mRequest.isAsynHTTP()) {
			getAsyncHTTPResponse();
		} else if ((mRequest.getReceiptType() == 2)
				&& mRequest.isAsynSMTP()) {
			getAsyncSMTPResponse();
		}
		
		closeRequest();
		
		return mResponse;
	}
	
	
	/**
	 * Instead of deriving Content-Disposition from the path, this sets fixed S/MIME disposition,
	 * description and version headers, and the given recipient-address header.
	 */
	public AS2Response sendCompressedEncryptedFile(String url, String host,
		int port, String sender, String recipient, String subject,
		String contentType, byte[] data, String filePath,
		int compressAlgorithm, int signAlgorithm, boolean useChunked,
		String recipientAddress, String asyncReceiptAddress,
		String signedReceiptFeature, int encryptionAlgorithm)
		throws DeliveryException {
		mRequest = new AS2Request(url, host, port, sender, recipient, subject,
				contentType, compressAlgorithm, signAlgorithm, useChunked, recipientAddress,
				asyncReceiptAddress, signedReceiptFeature,
				encryptionAlgorithm);
				
		if ((data == null) || (data.length == 0)) {
			if (filePath == null) {
				throw new AS2Exception("Neither EDI Data nor EDI file specified");
			} else {
				mRequest.setData(filePath);
			}
		} else {
			mRequest.setData(data);
		}
		
		mRequest.setIsChunked(false);
		
		// Fixed headers are added in place of appendContentDisposition, so filePath does not
		// affect the disposition here.
		mRequest.addRequestProperty("Content-Disposition",
			"attachment; filename=smime.p7m");
		mRequest.addRequestProperty("Content-Description",
			"S/MIME Encrypted Message");
		mRequest.addRequestProperty("Mime-Version", "1.0");
		mRequest.addRequestProperty("Recipient-Address",
			recipientAddress);
			
		mRequest.setUseFullURL(true);
		
		mResponse = submitRequest(mRequest);
		
		mResponse.processResponse(mRequest);
		
		if ((mRequest.getReceiptType() == 2)
				&& mRequest.isAsynHTTP()) {
			getAsyncHTTPResponse();
		} else if ((mRequest.getReceiptType() == 2)
				&& mRequest.isAsynSMTP()) {
			getAsyncSMTPResponse();
		}
		
		closeRequest();
		
		return mResponse;
	}
	
	/**
	 * Copies the input stream to the output stream in 131072-byte buffers while digesting it. The
	 * algorithm name is taken from the request's MIC algorithm. An interrupt during the short yield
	 * after every 10 buffers returns early, with the copy incomplete and no digest logged.
	 */
	public void storeAndDigestData(InputStream mInStream, OutputStream mOutStream)
		throws IOException {
		byte[] digest = null;
		boolean computeMD5;
		computeMD5 = true;
		
		// Unlike submitRequest, an algorithm that cannot be found fails at once as an IOException.
		String micAlg = mRequest.getMicAlg();
		
		MessageDigest md = null;
		
		try {
			md = MessageDigest.getInstance(micAlg);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw new IOException("Given algorithm cannot be found");
		}
		
		if (computeMD5 && micAlg != null) {
			md.reset();
		}
		
		byte[] buf = new byte[32 * 4096];
		int count = 0;
		int sleeptime = 0;
		
		// There is no flush per buffer; flushing and closing both streams are left to the caller.
		while ((count = mInStream.read(buf)) > 0) {
			mOutStream.write(buf, 0, count);
			
			if (computeMD5 && micAlg != null) {
				md.update(buf, 0, count);
			}
			
			sleeptime++;
			
			if ((sleeptime % 10) == 0) {
				try {
					sleeptime = 0;
					Thread.sleep(0, 10);
				} catch (InterruptedException ie) {
					DeliveryUtil.log(null,
						"Warning: Processing of incoming message has been interrupted!",
						1, null);
						
					/** stop processing */
					return;
				}
			}
		}
		
		if (computeMD5 && micAlg != null) {
			// The digest is only logged, not stored on the request.
			digest = md.digest();
		}
		
		DeliveryUtil.log(null,
			"AS2Client:: The Digest is " + generateMICString(digest), 1,
			null);
	}
	
	
	//Static method
	public static String generateMICString(byte[] digest) {
		BASE64Encoder micBase64 = new BASE64Encoder();
		// encodeBuffer ends its output with a line break, which the loop below strips. For
		// example, a 20-byte digest encodes to 28 characters plus the break, leaving 28.
		String micString = micBase64.encodeBuffer(digest);
		
		// The length check keeps charAt from indexing an empty result.
		if (micString.length() > 0) {
			while (micString.charAt(micString.length() - 1) == '\n'
					|| micString.charAt(micString.length() - 1) == '\r') {
				/** we have a newline characters at the end..... remove them */
				micString = micString.substring(0, micString.length() - 1);
			}
			
			return micString;
		} else
			return micString;
	}
	
	
	/**
	 * Writes to mRequest rather than the request argument; every caller here passes mRequest, so
	 * the two are the same.
	 */
	private void appendContentDisposition(AS2Request request, String filePath) {
		String fileName;
		
		// A null or empty path gives "inline; filename=default".
		if ((filePath == null) || (filePath.equalsIgnoreCase(""))) {
			mRequest.addRequestProperty("Content-Disposition",
				"inline; filename=default");
			DeliveryUtil.log(this, "Filename is default", 1, null);
		} else {
			// The name is taken after the last '/', or after the last '\\' when there is no '/'.
			// "dir\\order.edi" gives "order.edi" and "a/b\\c" gives "b\\c". With neither separator
			// the index is -1 and the whole path is used.
			int index = filePath.lastIndexOf("/");
			
			if (index == -1) {
				index = filePath.lastIndexOf("\\");
			}
			
			fileName = filePath.substring(index + 1, filePath.length());
			
			mRequest.addRequestProperty("Content-Disposition",
				"inline; filename=" + fileName);
			DeliveryUtil.log(this, "Filename is " + fileName, 1, null);
		}
	}
	
	
	public static void main(String[] args) throws Exception {
		// Demo run at logging level 1: one sendSimple call with no byte data, so the file path
		// becomes the payload; the returned response is not used.
		Logger.setLevel(1);
		AS2Client as2 = new AS2Client();
		AS2Response response = as2.sendSimple("http://203.0.113.20:5080/as2", "proxy.example", 80,
				"GlobalChips", "Acme", "Unsigned/Unencrypted Request",
				"Application/EDIFACT", null, "D:\\sample.jpg",
				2, 0, false, "mailto:user@mail.example",
				"http://203.0.113.20:5080/as2",
				"signed-receipt-protocol=optional,pkcs7-signature; signed-receipt-micalg=optional,sha1,md5");
	}
	
	public AS2Response getResponse() {
		// The last response stored by submitRequest or a send* method; null before any send.
		return mResponse;
	}
}
