/*
 * Parses HTTP and HTTPS URL strings into host, port and path, and opens raw sockets to them:
 * directly, through an HTTP proxy by a CONNECT tunnel, and for HTTPS wrapped in SSL with hostname
 * and certificate validity checks. A one-time static init must run before any secure URL can be
 * built. It records proxy settings in static fields and JVM system properties and, when given PEM
 * certificate text, builds an SSL socket factory whose trust store holds only those certificates.
 * The status field moves under a lock from not initialized to in process, then to success or
 * failure, and later init calls do nothing. getContent ties the steps together: it runs init with
 * the bundled and optional custom certificates, builds the URL, opens an HttpsURLConnection and
 * reads the whole body.
 */
package oracle.xdo.common.security.https;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.Vector;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import oracle.xdo.common.log.Logger;

/**
 * The HttpsURL class encapsulates a URL that uses the HTTPS protocol. 
 *
 * A key feature of HTTPS is that the communication between the client and server 
 * is encrypted.
 */
public class HttpsURL {

    /**
     * Lock used only to make the check-and-set of m_initStatus atomic in both four-step init
     * overloads; the rest of initialization runs outside it, so other threads see INIT_IN_PROCESS
     * meanwhile.
     */
    private static Object m_object = new Object();

    /**
     * Values held in m_initStatus. The only moves are NOT_INITIALIZED to INIT_IN_PROCESS under the
     * lock, then INIT_IN_PROCESS to INIT_SUCCESSFUL or INIT_FAILED; no code in this class resets
     * it, so a failed init is not repeated by later init calls.
     */
    private static final int NOT_INITIALIZED = 0;
    private static final int INIT_SUCCESSFUL = 1;
    private static final int INIT_FAILED     = 2;
    /**
     * The constructor reports this state as an exception telling the caller to retry; it never
     * waits for the running init to finish.
     */
    private static final int INIT_IN_PROCESS = 3;

    /**
     * Set by init only when a non-null proxy host is passed; read by the three-argument
     * createConnection and by useProxy. Null means direct connections.
     */
    private static String m_proxyHost = null;
    /**
     * Stays -1 until an init with a proxy host stores the port.
     */
    private static int    m_proxyPort = -1;

    /**
     * Set only by the file-name init, and before the file is read, so it keeps the path even when
     * reading or parsing that file fails.
     */
    private static String m_CACertFileLocaton = null;

    /**
     * Checked by the constructor only for https URLs; plain http URLs can be built in any state.
     */
    private static int    m_initStatus     = NOT_INITIALIZED;
    /**
     * Message of the exception that failed init; it can be null when the exception had none, and
     * the constructor's message then ends in the text null.
     */
    private static String m_initFailureMsg = null;

    /**
     * Built only when init is given a certificate source. When built, it is used for every secure
     * socket created by createConnection; otherwise the platform default factory is used.
     */
    private static SSLSocketFactory m_sSocFactory = null;

    /**
     * Not derived from the constructor's string; it stays null until setURL is called and is kept
     * apart from host, port and file.
     */
    private URL     m_url = null;
    /**
     * Text between the scheme and the first slash, with any colon and port removed.
     */
    private String  m_host = null;
    /**
     * Stays -1 when the URL has no explicit port; no default such as 80 or 443 is filled in here.
     */
    private int     m_port = -1;
    /**
     * Starts with the first slash after the host and keeps any query unchanged; it is "/" when the
     * URL has no path.
     */
    private String  m_file = null;
    /**
     * Decided only by the case-insensitive HTTPS prefix test in the constructor.
     */
    private boolean m_isSecure = false;

    /**
     * Constructs a HttpsURL instance
     *
     * @param  p_url string representing url. It has to be an HTTP or HTTPS url.
     * @exception  MalformedURLException
     * @throws RuntimeException when HttpsURL initialization is not complete or has failed
     */
    public HttpsURL(String p_url) throws MalformedURLException {

        // A null string is rejected here rather than failing later at toUpperCase; strings shorter
        // than five characters are rejected before any prefix test.
        if ((p_url == null) || (p_url.length() < 5)) {
            throw new MalformedURLException("Invalid url");
        }

        if (p_url.toUpperCase().startsWith("HTTPS")) {
            m_isSecure = true;
        } else if (!p_url.toUpperCase().startsWith("HTTP")) {
            // Any other scheme, such as ftp, is rejected with a checked exception before parsing.
            throw new MalformedURLException("Only HTTP and HTTPS is supported.");
        }

        // Parsing runs before the init checks, so an unparsable port raises NumberFormatException
        // even when init has not run.
        parseURLString(p_url);

        // Only secure URLs depend on the static SSL setup, so only they need init. Each state
        // gives its own RuntimeException message, letting callers tell a missing init from a
        // failed or running one.
        if (m_isSecure) {
            if (m_initStatus == NOT_INITIALIZED) {
                throw new RuntimeException("HTTPSURL Not Initialized.");
            }
            if (m_initStatus == INIT_FAILED) {
                // m_initFailureMsg comes from the exception that failed init.
                throw new RuntimeException("HTTPSURL Init Failure: " + m_initFailureMsg);
            }
            if (m_initStatus == INIT_IN_PROCESS) {
                throw new RuntimeException("HTTPSURL is initializing. Try again.");
            }
        }
    }
    //HttpsURL()


    /**
     * Parses a URL string and fills internal structures
     */
    private void parseURLString(String pUrl) {

        // The scheme and :// are stripped ignoring case; a string that passed the constructor's
        // HTTP test without :// is parsed as it stands.
        if (pUrl.toLowerCase().startsWith("http://")) {
            pUrl = pUrl.substring(7);
        } else if (pUrl.toLowerCase().startsWith("https://")) {
            pUrl = pUrl.substring(8);
        }

        // Without a slash no path exists, so one is added; the host and file steps below can then
        // always find a slash. For example host:8080 becomes host:8080/ and the file is /.
        if (pUrl.indexOf('/') == -1) {
            pUrl = pUrl + "/";
        }
        m_host = pUrl.substring(0, pUrl.indexOf('/'));
        // semicolon holds the index of the first colon in the host text; only when one exists is a
        // port parsed.
        int semicolon = m_host.indexOf(':');
        if (semicolon != -1) {
            // The text after the colon must be a whole int; an empty or non-numeric port, such as
            // in host:/x, makes Integer.parseInt throw the unchecked NumberFormatException out of
            // the constructor.
            m_port = Integer.parseInt(m_host.substring(semicolon + 1));
            m_host = m_host.substring(0, semicolon);
        }

        // Keeps the leading slash, so the file can go straight into a request line.
        m_file = pUrl.substring(pUrl.indexOf('/'));
    }
    //parseURLString method


    /**
     * Returns an HttpsURLConnection
     */
    public HttpsURLConnection openConnection() {
        // Each call returns a new connection object bound to this URL instance, which it can query
        // for host, port, file and isSecure.
        return new HttpsURLConnection(this);
    }
    //openConnection method


    /**
     * Returns the host
     *
     * @return host
     */
    public String getHost() {
        return m_host;
    }
    //getHost method


    /**
     * Returns the port
     *
     * @return port
     */
    public int getPort() {
        // Returns -1 when the URL gave no port, so callers that need a number must supply their
        // own default.
        return m_port;
    }
    //getPort method


    /**
     * Returns the file
     *
     * @return file
     */
    public String getFile() {
        return m_file;
    }
    //getFile method


    /**
     * Indicates if url is of https type or not
     *
     * @return boolean true if this url is of https type. False otherwise.
     */
    public boolean isSecure() {
        // Set only in the constructor; it decides whether init had to succeed first.
        return m_isSecure;
    }
    //isSecure method


    /**
     * Indicates whether proxy host is turned on.
     *
     * @return true if proxy is used, false otherwise.
     */
    public static boolean useProxy() {
        // True after any init that got a non-null proxy host, even one that then failed on
        // certificates, because the host is stored before the certificate steps.
        return (m_proxyHost != null);
    }
    //useProxy method


    /**
     * Returns the proxy host.
     *
     * @return name of proxy host. Null if proxy was not used.
     */
    public static String getProxyHost() {
        return m_proxyHost;
    }
    //getProxyHost method


    /**
     * Returns the proxy port.
     *
     * @return port of proxy host. -1 if proxy was not used.
     */
    public static int getProxyPort() {
        // Only meaningful when getProxyHost is not null.
        return m_proxyPort;
    }
    //getProxyPort method


    /**
     * Returns location of file containing CA trusted certificate list.
     *
     * @return file containing trusted certs. Could be null.
     */
    public static String getCACertFileLocation() {
        // Only the file-name init sets this; the Reader-based inits leave it null.
        return m_CACertFileLocaton;
    }
    //getCACertFileLocation method


    /**
     * Initializes HttpsURL. Has to be called prior for https connections(and proxy 
     * server connections). Certificates file is a PEM formatted encoded certificate 
     * file. If a completely different CA trust store is desired, then 
     * init(String proxyHost, int proxyPort, Reader) method can be used.
     *
     * @param  p_proxyHost Proxy host. Null if proxy is not to be used.
     * @param  p_proxyPort Proxy port number if proxyHost is not null.
     * @param  p_CACertFile CA Trusted Certificate file name. Could be null.
     */
    public static void init(String p_proxyHost, int p_proxyPort, String p_CACertFile) {

        // The check and the move to INIT_IN_PROCESS are one atomic step, so exactly one caller of
        // either init overload goes on. Every later call returns at once and keeps the first
        // call's proxy and certificate settings even when its own arguments differ.
        synchronized (m_object) {
            if (m_initStatus != NOT_INITIALIZED) {
                return;
            } else {
                m_initStatus = INIT_IN_PROCESS;
            }
        }

        // These are JVM-wide system properties, so the proxy values set below are visible to any
        // other code in the process that reads them.
        Properties prop = System.getProperties();

        if (p_proxyHost != null) {
            // Stored for createConnection, which tunnels through this proxy for both http and
            // https.
            m_proxyHost = p_proxyHost;
            m_proxyPort = p_proxyPort;
            //set the java properties for proxy
            prop.put("proxyHost", p_proxyHost);
            // System properties are strings, so the port is stored as text, and proxySet is set to
            // true next to it.
            prop.put("proxyPort", "" + p_proxyPort);
            prop.put("proxySet", "true");
        }

        // With no certificate file, m_sSocFactory stays null and createConnection uses the
        // platform default SSLSocketFactory, while the status still becomes success.
        if (p_CACertFile != null) {
            try {
                //initialize
                TrustManagerFactory     trustMgrFact = null;
                // keyMgrArr is still null when passed to SSLContext.init, so this code supplies no
                // client key material of its own.
                TrustManager[]          trustMgrArr  = null;
                KeyManagerFactory       keyMgrFact   = null;
                KeyManager[]            keyMgrArr    = null;
                java.security.KeyStore  keyStore     = null;

                // Recorded before reading so getCACertFileLocation reports the path even if the
                // steps below fail.
                m_CACertFileLocaton = p_CACertFile;
                // Receives one StringBuffer per complete BEGIN to END block in the file.
                Vector l_CACerts = new Vector();

                // readCACerts sets INIT_FAILED and the message itself before returning false, so
                // this return leaves a consistent failed state.
                if (!readCACerts(p_CACertFile, l_CACerts)) {
                    return;
                }
                // load(null) sets up an empty store in memory with no file behind it, so it holds
                // only the certificates added in the loop below.
                keyStore = java.security.KeyStore.getInstance("JKS");
                keyStore.load(null);

                trustMgrFact  = TrustManagerFactory.getInstance("SunX509");
                // The certificate factory turns each PEM block into a certificate object; the
                // trust manager factory is built from the finished store.
                CertificateFactory certFact = CertificateFactory.getInstance("X.509");

                Certificate cert = null;
                // Each block, markers included, is turned into ISO-8859-1 bytes, one byte per char
                // for PEM text, and parsed. One malformed block throws and fails the whole init,
                // so no factory is built.
                for (int i=0; i<l_CACerts.size(); i++) {
                    cert = certFact.generateCertificate(new ByteArrayInputStream(
                        l_CACerts.elementAt(i).toString().getBytes("iso8859_1")));
                    // The alias is the subject DN text, so two certificates with the same subject
                    // leave only the later one in the store.
                    keyStore.setCertificateEntry(((X509Certificate)cert).getSubjectDN().toString(), cert);
                }
                // The trust managers come from this store alone, so a server is accepted only if
                // its chain leads to one of the loaded certificates, not to the platform's default
                // trust store.
                trustMgrFact.init(keyStore);
                trustMgrArr = trustMgrFact.getTrustManagers();
                // A new SecureRandom seeds the context; the factory it yields carries the trust
                // managers built above.
                SSLContext sc = SSLContext.getInstance("SSL");
                sc.init(keyMgrArr, trustMgrArr, new SecureRandom());
                // Stored statically, so every later secure createConnection uses this trust setup.
                m_sSocFactory = sc.getSocketFactory();

            } catch (Exception e) {
            	e.printStackTrace();
                // Any parse, keystore or SSL setup exception becomes INIT_FAILED with its message;
                // m_sSocFactory is assigned only as the last step, so it stays null after any
                // failure here.
                m_initFailureMsg = e.getMessage();
                m_initStatus = INIT_FAILED;
                // Skips the success assignment below, so the failed status stays.
                return;
            }
        }
        //set status to success
        m_initStatus = INIT_SUCCESSFUL;
    }
    //init method


    /**
     * Utility to read a PEM formatted CA trusted certificate file.
     *
     *@param  p_CACertFile CA Trusted Certificate file name.
     *@param  p_CACerts Vector containing CA Trusted Certificates. This method will 
     * populate this vector with the read certificates.
     *@return true if the file was read successfully, false otherwise.
     */
    private static boolean readCACerts(String p_CACertFile, Vector p_CACerts) {

        // Line scan: a block runs from a BEGIN CERTIFICATE line to the next END CERTIFICATE line,
        // both kept with newline endings; text outside blocks, such as # comment lines, is
        // skipped.
        String         buffer     = null;
        boolean        readingCert= false;
        StringBuffer   tempCert   = null;
        BufferedReader certReader = null;

        try {
            // FileReader decodes with the platform default charset; a missing file throws
            // FileNotFoundException, handled in the catch as a failed init.
            certReader = new BufferedReader(new FileReader(p_CACertFile));

            while ((buffer = certReader.readLine()) != null) {

                // Markers must fill the whole line and only case is ignored, so extra spaces stop
                // a match. A second BEGIN before an END drops the open block and starts a new one.
                if (buffer.equalsIgnoreCase("-----BEGIN CERTIFICATE-----")) {
                    tempCert = new StringBuffer();
                    readingCert = true;
                }

                // Runs after the BEGIN test so the BEGIN line is kept, and before the END test so
                // the END line is kept too; certificate parsing needs both.
                if (readingCert) {
                    tempCert.append(buffer+"\n");
                }

                // An END with no open block is ignored, and a block still open at end of input is
                // never added.
                if (buffer.equalsIgnoreCase("-----END CERTIFICATE-----")) {
                    if (readingCert && (tempCert != null)) {
                       p_CACerts.addElement(tempCert);
                    }
                    readingCert = false;
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
            // Reading errors set the shared failure state here, which is why init can simply
            // return when this method returns false.
            m_initFailureMsg = e.getMessage();
            m_initStatus = INIT_FAILED;
            return false;
        } finally {
            // The reader is closed on both paths; close errors are ignored since the result is
            // already decided.
            if (certReader != null) {
                try {
                    certReader.close();
                } catch (Exception ex){}
            }
        }
        // A file with no blocks still returns true with an empty vector, and init then builds a
        // store with no entries.
        return true;
    }
    //readCACerts method


    /**
     * Utility method that creates a Socket connection. It handles the following cases:
     *  - Makes an https connection
     *  - Uses proxy for connection
     *  - Uses proxy for https connection
     *
     * @param  hostName host name
     * @param  portNum port number
     * @param  secure boolean. True if making a secure connection. False otherwise.
     * @return Socket connection
     */
    public static Socket createConnection(String hostName, int portNum, boolean secure) throws IOException {
        // Uses the proxy settings stored by init; when none were given m_proxyHost is null and the
        // connection is direct.
        return createConnection(hostName, portNum, secure, m_proxyHost, m_proxyPort);
    }

    /**
     * Same as createConnection(hostName, portNum, secure), through the given proxy; a null proxy
     * host connects directly.
     */
    static Socket createConnection(String hostName, int portNum, boolean secure,
                                   String proxyHost, int proxyPort) throws IOException {

        // Holds whichever socket is open at the moment, so the catch can close it after any
        // failure.
        Socket socket = null;

        try {
            if (!secure) {
                if (proxyHost != null) {
                    // The plain proxy socket is opened first and then asked for a tunnel to
                    // hostName:portNum, so later bytes pass through to that host.
                    socket = new Socket(proxyHost, proxyPort);
                    makeProxyConnection(socket, hostName, portNum);
                } else {
                    socket = new Socket(hostName, portNum);
                }
            } else { //create a SSL socket

                SSLSocket sSoc = null;
                // m_sSocFactory exists only after an init that read certificates; otherwise the
                // platform default factory and its trust store apply.
                SSLSocketFactory factory = (m_sSocFactory != null) ? m_sSocFactory
                    : (SSLSocketFactory) SSLSocketFactory.getDefault();

                if (proxyHost != null) {
                    //if using proxy connection first create a socket connection to proxy. 
                    //Then create ssl socket on top of it
                    socket = new Socket(proxyHost, proxyPort);
                    // socket holds the proxy connection here, so a failure in the tunnel or in
                    // createSocket closes it in the catch.
                    makeProxyConnection(socket, hostName, portNum);
                    // Layers SSL over the tunnelled socket; hostName and portNum name the peer for
                    // the handshake, and autoClose true means closing the SSL socket also closes
                    // the proxy socket.
                    sSoc = (SSLSocket)factory.createSocket(socket, hostName, portNum, true);
                } else {
                    // Direct case: the factory opens its own connection to the server.
                    sSoc = (SSLSocket)factory.createSocket(hostName, portNum);
                }
                // From here socket refers to the SSL socket, so a failed handshake or check closes
                // it, and through autoClose the proxy socket under it as well.
                socket = sSoc;

                SSLParameters sslParams = sSoc.getSSLParameters();
                // Setting HTTPS as the endpoint identification algorithm makes the handshake check
                // that the server certificate matches hostName; it is set before startHandshake so
                // the check applies.
                sslParams.setEndpointIdentificationAlgorithm("HTTPS");
                sSoc.setSSLParameters(sslParams);
                sSoc.setUseClientMode(true);
                // Forces the handshake now, so trust or hostname failures arise inside this try
                // instead of on the first read or write.
                sSoc.startHandshake();

                //check validity of the server certificate chain
                verifyPeerCertChain(sSoc);

                //socket is to be the ssl socket
                socket = (Socket) sSoc;
            }
            // The result is a plain direct socket, a plain proxy tunnel, or an SSL socket over
            // either.
            return socket;

        } catch (Exception e) {
        	// Every exception, SSL and certificate validity ones included, is printed, the open
        	// socket is closed, and a new IOException carrying only the original message is
        	// thrown, so callers see IOException whatever the cause.
        	e.printStackTrace();
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ce) {}
            }
            throw new IOException(e.getMessage());
        }
    }
    //createConnection method


    /**
     * Utility method that makes a proxy connection. Sends a CONNECT request to the 
     * proxy connection and gets back a response. This should open a connection to
     * a remote server.
     *
     * @param  pjsoc Socket connection to proxy host
     * @param  host hostname to connect to via proxy
     * @param  port port number to connect to via proxy
     */
    private static void makeProxyConnection(Socket pjsoc, String host, int port) 
        throws IOException {

        //initialize
        InputStream rawInStream = pjsoc.getInputStream();
        // Raw socket streams are used, so the request goes straight onto the proxy connection and
        // the reply is read straight from it.
        OutputStream rawOutStream = pjsoc.getOutputStream();

        // Port text for the request line; host h and port 443 give CONNECT h:443 HTTP/1.0, then a
        // User-Agent header and a blank line.
        String portStr = String.valueOf(port);
        //initialize
        String connString = new StringBuilder().append("CONNECT ")
                                                    .append(host)       .append(":")
                                                    .append(portStr)    .append(" HTTP/1.0\n")
                                                    .append("User-Agent: Oracle Proxy Enabled SSL Socket\r\n\r\n")
                                                    .toString();

        //write CONNECT command to proxy. This should open connection to a remote server.
        rawOutStream.write(connString.getBytes(), 0, connString.length());

        //read the response
        byte[] pxyMsg = new byte[2048];
        // One read of at most 2048 bytes takes in the proxy's reply, so the next bytes on the
        // socket come from the tunnelled server; the bytes read are not examined here.
        rawInStream.read(pxyMsg, 0, 2048);
     }
     //makeProxyConnection method


     /**
      * Utility method to check the validity period of the peer certificates
      *
      * @param  socket SSLSocket for which validating peer certificates
      * @exception Exception
      * @exception SSLException
      */
     private static void verifyPeerCertChain(SSLSocket socket)
         throws Exception, SSLException {

         //get peer certificates from SSL session
         Certificate peerCerts[] = socket.getSession().getPeerCertificates();

         //loop & verify certificates
         for (int i=0; i<peerCerts.length; i++) {
             ((X509Certificate)peerCerts[i]).checkValidity();
         }
     }
     //verifyPeerCertChain method


     /**
      * Utility method to get the contents as array of bytes from the given URL string.
      *
      * @param pURL URL string.
      *
      */
	public static byte[] getContent(String pURL) throws IOException{
		// The whole body is gathered in memory, so the returned array is exactly the bytes read.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
        HttpsURLConnection con = null;
        // A null proxy host means this call sets no proxy; since init runs only once, settings
        // from any earlier init, including a proxy, stay in effect.
        String proxyHost = null;
        int proxyPort = -1;
        // The two-argument init loads the bundled certificates plus any named by OASSLCACertFile;
        // after the first run the Reader init it calls returns at once, though the property file
        // is still reread each time.
        HttpsURL.init(proxyHost, proxyPort);
        // Throws MalformedURLException for a bad scheme, or RuntimeException for an https URL when
        // init did not succeed.
        HttpsURL url            = new HttpsURL(pURL);
        con = url.openConnection();
        con.setRequestMethod("GET");
        try
        {
          // Reading and disconnecting are tied by the try, so the connection is released even when
          // the body read fails.
          InputStream instr = con.getInputStream();
            int len = 0;
            byte[] buf = new byte[8192];
            // Reads 8192-byte chunks until read returns -1; only len bytes of each are written, so
            // a short last read adds no stale bytes.
            while((len = instr.read(buf)) != -1)
              out.write(buf, 0, len);
            out.flush();
            // Closing a ByteArrayOutputStream has no effect on its data, so toByteArray below
            // still returns the full body.
            out.close();
        }
        finally
        {
            // Runs whether or not reading threw; on failure the IOException leaves the method
            // after this and no array is returned.
            con.disconnect();
        }
        return out.toByteArray();
	}
	
	/**
	 * Utility method to initialize HttpsURL. will turn on/off proxy if proxyHost isn't null.
	 * A CA trust store will be initialized in-mem.
	 * Proxy parameters could be null (no proxy)
	 * 
	 * It can take a Java system property OASSLCACertFile, which is the custom CA cert file a user wants to use. 
	 * Set this system property to the custom CA cert file path; its certs are used in addition to the built-in default CA certs.
	 * If this system property is not set, it will simply use the built-in default CA certs.
	 *
	 * @param p_proxyHost hostname of the proxy. If not using proxy use null.
	 * @param p_proxyPort port of the proxy.
	 */
   public static void init(String p_proxyHost, int p_proxyPort) {

     // Holds the certificate text source passed to the Reader init; the outer finally closes
     // whichever reader was assigned last.
     Reader reader = null;
     /**
      * for storing custom certs. it will hold concatenated cert strings.
      */
     StringBuffer customCerts = new StringBuffer();
     try {

       // Names a PEM file whose certificates are combined with the bundled ones; when the property
       // is absent only the bundled set is used.
       String certFilePath = System.getProperty("OASSLCACertFile");

       if (certFilePath != null) {
         // The path is logged before reading, so a later read failure can be matched to it.
         Logger.log(null, "Java system property OASSLCACertFile found : " + certFilePath, 1);

         try {
           // Reads the file one char at a time into customCerts, decoding with the platform
           // default charset.
           reader = new BufferedReader(new FileReader(certFilePath));
           int i = 0;
           while ((i = reader.read()) != -1)
           {
             customCerts.append((char)i);
            }
          } catch (FileNotFoundException e) {
              // use default CA if the specified file is not found.
              Logger.log(null, "OASSLCACertFile not found, use default certificates.", 1);
              // Setting customCerts to null makes the test below pick the bundled-only branch; the
              // IOException case does the same, so a partly read file is dropped whole.
              customCerts = null;

            } catch (IOException e) {
                // just ignore the exception and just use default CA.
                Logger.log(null, "IOException occurred while reading OASSLCACertFile. Just ignore it.", 1);
                customCerts = null;

          } finally {
                // When the file could not be opened, reader is still null here and the exception
                // from close is caught; in every case reader ends null before being reassigned
                // below.
                try 
                {
                    reader.close();
                    reader = null;
                } catch(Exception e) 
                {
                    reader = null; 
                }
         }
       } else {
         // Without the property the StringBuffer stays empty, which the test below treats like no
         // custom file.
         Logger.log(null, "Java system property OASSLCACertFile not found, use default certificates.", 1);
       } 

      // A custom file that exists but is empty also falls to the bundled-only branch, since its
      // length is zero.
      if (customCerts != null && customCerts.length() > 0) {
        // Keeps the custom file's last line apart from the first bundled line when the file lacks
        // a final newline; otherwise its last END marker would join the next line, fail the
        // whole-line match in readCACerts, and that last custom certificate would be lost.
        customCerts.append('\n');
        //default certs
        customCerts.append(
"# Subject Name: OU=Class 1 Public Primary Certification Authority, O=\"VeriSign, Inc.\", C=US\n" +
"# Issuer Name: OU=Class 1 Public Primary Certification Authority, O=\"VeriSign, Inc.\", C=US\n" +
"# Expiration Date: January 7, 2020\n" +
"-----BEGIN CERTIFICATE-----\n" +
"MIICPDCCAaUCEDJQM89Q0VbzXIGtZVxPyCUwDQYJKoZIhvcNAQECBQAwXzELMAkGA1UEBhMCVVMx\n" +
"FzAVBgNVBAoTDlZlcmlTaWduLCBJbmMuMTcwNQYDVQQLEy5DbGFzcyAxIFB1YmxpYyBQcmltYXJ5\n" +
"IENlcnRpZmljYXRpb24gQXV0aG9yaXR5MB4XDTk2MDEyOTAwMDAwMFoXDTIwMDEwNzIzNTk1OVow\n" +
"XzELMAkGA1UEBhMCVVMxFzAVBgNVBAoTDlZlcmlTaWduLCBJbmMuMTcwNQYDVQQLEy5DbGFzcyAx\n" +
"IFB1YmxpYyBQcmltYXJ5IENlcnRpZmljYXRpb24gQXV0aG9yaXR5MIGfMA0GCSqGSIb3DQEBAQUA\n" +
"A4GNADCBiQKBgQDlGb9to1ZhLZlIcfZn3rmN67eehoAKkQ76OCWvRoiC5XOooJskXQ0fzGVuDLDQ\n" +
"VoQYh5oGmxChc9+0WDlrbsH2FdWoqD+qEgaNMax/sDTXjzRniAnNFBHiTkVWaR94AoDa3EeRKbs2\n" +
"yWNcxeDXLYd7obcysHswuiovMaruo2fa2wIDAQABMA0GCSqGSIb3DQEBAgUAA4GBAEtEZmBoZOSY\n" +
"G/OwcuaViXzde7OVwB0u2NgZ0C00PcZQmhCGjKo/O6gE/DdSlcPZydvN8oYGxLEb8IKIMEKOF1Ac\n" +
"ZHq4PplJdJf8rAJD+5YMVgQlDHx8h50kp9jwMim1pN9dokzFFjKoQvZFprY2ueC/ZTaTwtLXa9ze\n" +
"WdaiNfhF\n" +
"-----END CERTIFICATE-----\n\n" +

"# Subject Name: OU=Class 2 Public Primary Certification Authority, O=\"VeriSign, Inc.\", C=US\n" +
"# Issuer Name: OU=Class 2 Public Primary Certification Authority, O=\"VeriSign, Inc.\", C=US\n" +
"# Expiration Date: Auguest 2, 2028\n" +
"-----BEGIN CERTIFICATE-----\n" +
"MIICPDCCAaUCEC0b/EoXjaOR6+f/9YtFvgswDQYJKoZIhvcNAQECBQAwXzELMAkG\n" +
"A1UEBhMCVVMxFzAVBgNVBAoTDlZlcmlTaWduLCBJbmMuMTcwNQYDVQQLEy5DbGFz\n" +
"cyAyIFB1YmxpYyBQcmltYXJ5IENlcnRpZmljYXRpb24gQXV0aG9yaXR5MB4XDTk2\n" +
"MDEyOTAwMDAwMFoXDTI4MDgwMTIzNTk1OVowXzELMAkGA1UEBhMCVVMxFzAVBgNV\n" +
"BAoTDlZlcmlTaWduLCBJbmMuMTcwNQYDVQQLEy5DbGFzcyAyIFB1YmxpYyBQcmlt\n" +
"YXJ5IENlcnRpZmljYXRpb24gQXV0aG9yaXR5MIGfMA0GCSqGSIb3DQEBAQUAA4GN\n" +
"ADCBiQKBgQC2WoujDWojg4BrzzmH9CETMwZMJaLtVRKXxaeAufqDwSCg+i8VDXyh\n" +
"YGt+eSz6Bg86rvYbb7HS/y8oUl+DfUvEerf4Zh+AVPy3wo5ZShRXRtGak75BkQO7\n" +
"FYCTXOvnzAhsPz6zSvz/S2wj1VCCJkQZjiPDceoZJEcEnnW/yKYAHwIDAQABMA0G\n" +
"CSqGSIb3DQEBAgUAA4GBAIobK/o5wXTXXtgZZKJYSi034DNHD6zt96rbHuSLBlxg\n" +
"J8pFUs4W7z8GZOeUaHxgMxURaa+dYo2jA1Rrpr7l7gUYYAS/QoD90KioHgE796Nc\n" +
"r6Pc5iaAIzy4RHT3Cq5Ji2F4zCS/iIqnDupzGUH9TQPwiNHleI2lKk/2lw0Xd8rY\n" +
"-----END CERTIFICATE-----\n\n" +

"# Subject Name: OU=Class 3 Public Primary Certification Authority, O=\"VeriSign, Inc.\", C=US\n" +
"# Issuer Name: OU=Class 3 Public Primary Certification Authority, O=\"VeriSign, Inc.\", C=US\n" +
"# Expiration Date: Auguest 2, 2028\n" +
"-----BEGIN CERTIFICATE-----\n" +
"MIICPDCCAaUCEHC65B0Q2Sk0tjjKewPMur8wDQYJKoZIhvcNAQECBQAwXzELMAkG\n" +
"A1UEBhMCVVMxFzAVBgNVBAoTDlZlcmlTaWduLCBJbmMuMTcwNQYDVQQLEy5DbGFz\n" +
"cyAzIFB1YmxpYyBQcmltYXJ5IENlcnRpZmljYXRpb24gQXV0aG9yaXR5MB4XDTk2\n" +
"MDEyOTAwMDAwMFoXDTI4MDgwMTIzNTk1OVowXzELMAkGA1UEBhMCVVMxFzAVBgNV\n" +
"BAoTDlZlcmlTaWduLCBJbmMuMTcwNQYDVQQLEy5DbGFzcyAzIFB1YmxpYyBQcmlt\n" +
"YXJ5IENlcnRpZmljYXRpb24gQXV0aG9yaXR5MIGfMA0GCSqGSIb3DQEBAQUAA4GN\n" +
"ADCBiQKBgQDJXFme8huKARS0EN8EQNvjV69qRUCPhAwL0TPZ2RHP7gJYHyX3KqhE\n" +
"BarsAx94f56TuZoAqiN91qyFomNFx3InzPRMxnVx0jnvT0Lwdd8KkMaOIG+YD/is\n" +
"I19wKTakyYbnsZogy1Olhec9vn2a/iRFM9x2Fe0PonFkTGUugWhFpwIDAQABMA0G\n" +
"CSqGSIb3DQEBAgUAA4GBALtMEivPLCYATxQT3ab7/AoRhIzzKBxnki98tsX63/Do\n" +
"lbwdj2wsqFHMc9ikwFPwTtYmwHYBV4GSXiHx0bH/59AhWM1pF+NEHJwZRDmJXNyc\n" +
"AA9WjQKZ7aKQRUzkuxCkPfAyAw7xzvjoyVGM5mKf5p/AfbdynMk2OmufTqj/ZA1k\n" +
"-----END CERTIFICATE-----\n\n" +

"# Subject Name: OU=Secure Server Certification Authority, O=\"RSA Data Security, Inc.\", C=US\n" +
"# Issuer Name: OU=Secure Server Certification Authority, O=\"RSA Data Security, Inc.\", C=US\n" +
"# Expiration Date: January 7, 2010\n" +
"-----BEGIN CERTIFICATE-----\n" +
"MIICNDCCAaECEAKtZn5ORf5eV288mBle3cAwDQYJKoZIhvcNAQECBQAwXzELMAkGA1UEBhMCVVMx\n" +
"IDAeBgNVBAoTF1JTQSBEYXRhIFNlY3VyaXR5LCBJbmMuMS4wLAYDVQQLEyVTZWN1cmUgU2VydmVy\n" +
"IENlcnRpZmljYXRpb24gQXV0aG9yaXR5MB4XDTk0MTEwOTAwMDAwMFoXDTEwMDEwNzIzNTk1OVow\n" +
"XzELMAkGA1UEBhMCVVMxIDAeBgNVBAoTF1JTQSBEYXRhIFNlY3VyaXR5LCBJbmMuMS4wLAYDVQQL\n" +
"EyVTZWN1cmUgU2VydmVyIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MIGbMA0GCSqGSIb3DQEBAQUA\n" +
"A4GJADCBhQJ+AJLOesGugz5aqomDV6wlAXYMra6OLDfO6zV4ZFQD5YRAUcm/jwjiioII0haGN1Xp\n" +
"sSECrXZogZoFokvJSyVmIlZsiAeP94FZbYQHZXATcXY+m3dM41CJVphIuR2nKRoTLkoRWZweFdVJ\n" +
"VCxzOmmCsZc5nG1wZ0jl3S3WyB57AgMBAAEwDQYJKoZIhvcNAQECBQADfgBl3X7hsuyw4jrg7HFG\n" +
"mhkRuNPHoLQDQCYCPgmc4RKz0Vr2N6W3YQO2WxZpO8ZECAyIUwxrl0nHPjXcbLm7qt9cuzovk2C2\n" +
"qUtN8iD3zV9/ZHuO3ABc1/p3yjkWWW8O6tO1g39NTUJWdrTJXwT4OPjr0l91X817/OWOgHz8UA==\n" +
"-----END CERTIFICATE-----\n\n" +

"# Subject Name: CN=GTE CyberTrust Root, O=GTE Corporation, C=US\n" +
"# Issuer Name: CN=GTE CyberTrust Root, O=GTE Corporation, C=US\n" +
"# Expiration Date: February 23, 2006\n" +
"-----BEGIN CERTIFICATE-----\n" +
"MIIB+jCCAWMCAgGjMA0GCSqGSIb3DQEBBAUAMEUxCzAJBgNVBAYTAlVTMRgwFgYDVQQKEw9HVEUg\n" +
"Q29ycG9yYXRpb24xHDAaBgNVBAMTE0dURSBDeWJlclRydXN0IFJvb3QwHhcNOTYwMjIzMjMwMTAw\n" +
"WhcNMDYwMjIzMjM1OTAwWjBFMQswCQYDVQQGEwJVUzEYMBYGA1UEChMPR1RFIENvcnBvcmF0aW9u\n" +
"MRwwGgYDVQQDExNHVEUgQ3liZXJUcnVzdCBSb290MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKB\n" +
"gQC45k+625h8cXyvRLfTD0bZZOWTwUKOx7pJjTUteueLveUFMVnGsS8KDPufpz+iCWaEVh43KRuH\n" +
"6X4MypqfpX/1FZSj1aJGgthoTNE3FQZor734sLPwKfWVWgkWYXcKIiXUT0Wqx73llt/51KiOQswk\n" +
"wB6RJ0q1bQaAYznEol44AwIDAQABMA0GCSqGSIb3DQEBBAUAA4GBABKzdcZfHeFhVYAA1IFLezEP\n" +
"I2PnPfMD+fQ2qLvZ46WXTeorKeDWanOB5sCJo9Px4KWlIjeaY8JIILTbcuPI9tl8vrGvU9oUtCG4\n" +
"1tWW4/5ODFlitppK+ULdjG+BqXH/9ApybW1EDp3zdHSo1TRJ6V6e6bR64eVaH4QwnNOfpSXY\n" +
"-----END CERTIFICATE-----\n\n" +

"# Subject Name: CN=GTE CyberTrust Global Root, OU=\"GTE CyberTrust Solutions, Inc.\", O=GTE Corporation, C=US\n" +
"# Issuer Name: CN=GTE CyberTrust Global Root, OU=\"GTE CyberTrust Solutions, Inc.\", O=GTE Corporation, C=US\n" +
"# Expiration Date: August 13, 2018\n" +
"-----BEGIN CERTIFICATE-----\n" +
"MIICWjCCAcMCAgGlMA0GCSqGSIb3DQEBBAUAMHUxCzAJBgNVBAYTAlVTMRgwFgYDVQQKEw9HVEUg\n" +
"Q29ycG9yYXRpb24xJzAlBgNVBAsTHkdURSBDeWJlclRydXN0IFNvbHV0aW9ucywgSW5jLjEjMCEG\n" +
"A1UEAxMaR1RFIEN5YmVyVHJ1c3QgR2xvYmFsIFJvb3QwHhcNOTgwODEzMDAyOTAwWhcNMTgwODEz\n" +
"MjM1OTAwWjB1MQswCQYDVQQGEwJVUzEYMBYGA1UEChMPR1RFIENvcnBvcmF0aW9uMScwJQYDVQQL\n" +
"Ex5HVEUgQ3liZXJUcnVzdCBTb2x1dGlvbnMsIEluYy4xIzAhBgNVBAMTGkdURSBDeWJlclRydXN0\n" +
"IEdsb2JhbCBSb290MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCVD6C28FCc6HrHiM3dFw4u\n" +
"sJTQGz0O9pTAipTHBsiQl8i4ZBp6fmw8U+E3KHNgf7KXUwefU/ltWJTSr41tiGeA5u2ylc9yMcql\n" +
"HHK6XALnZELn+aks1joNrI1CqiQBOeacPwGFVw1Yh0X404Wqk2kmhXBIgD8SFcd5tB8FLztimQID\n" +
"AQABMA0GCSqGSIb3DQEBBAUAA4GBAG3rGwnpXtlR22ciYaQqPEh346B8pt5zohQDhT37qw4wxYMW\n" +
"M4ETCJ57NE7fQMh017l93PR2VX2bY1QY6fDq81yx2YtCHrnAlU66+tXifPVoYb+O7AWXX1uw16OF\n" +
"NMQkpw0PlZPvy5TYnh+dXIVtx6quTx8itc2VrbqnzPmrC3p/\n" +
"-----END CERTIFICATE-----\n\n" +

"# Subject Name: CN=Entrust.net Secure Server Certification Authority, OU=(c) 1999 Entrust.net Limited, OU=www.entrust.net/CPS incorp. by ref. (limits liab.), O=Entrust.net, C=US\n" +
"# Issuer Name: CN=Entrust.net Secure Server Certification Authority, OU=(c) 1999 Entrust.net Limited, OU=www.entrust.net/CPS incorp. by ref. (limits liab.), O=Entrust.net, C=US\n" +
"# Expiration Date: May 25, 2019\n" +
"-----BEGIN CERTIFICATE-----\n" +
"MIIE2DCCBEGgAwIBAgIEN0rSQzANBgkqhkiG9w0BAQUFADCBwzELMAkGA1UEBhMCVVMxFDASBgNV\n" +
"BAoTC0VudHJ1c3QubmV0MTswOQYDVQQLEzJ3d3cuZW50cnVzdC5uZXQvQ1BTIGluY29ycC4gYnkg\n" +
"cmVmLiAobGltaXRzIGxpYWIuKTElMCMGA1UECxMcKGMpIDE5OTkgRW50cnVzdC5uZXQgTGltaXRl\n" +
"ZDE6MDgGA1UEAxMxRW50cnVzdC5uZXQgU2VjdXJlIFNlcnZlciBDZXJ0aWZpY2F0aW9uIEF1dGhv\n" +
"cml0eTAeFw05OTA1MjUxNjA5NDBaFw0xOTA1MjUxNjM5NDBaMIHDMQswCQYDVQQGEwJVUzEUMBIG\n" +
"A1UEChMLRW50cnVzdC5uZXQxOzA5BgNVBAsTMnd3dy5lbnRydXN0Lm5ldC9DUFMgaW5jb3JwLiBi\n" +
"eSByZWYuIChsaW1pdHMgbGlhYi4pMSUwIwYDVQQLExwoYykgMTk5OSBFbnRydXN0Lm5ldCBMaW1p\n" +
"dGVkMTowOAYDVQQDEzFFbnRydXN0Lm5ldCBTZWN1cmUgU2VydmVyIENlcnRpZmljYXRpb24gQXV0\n" +
"aG9yaXR5MIGdMA0GCSqGSIb3DQEBAQUAA4GLADCBhwKBgQDNKIM0VBuJ8w+vN5Ex/68xYMmo6LIQ\n" +
"aO2f55M28Qpku0f1BBc/I0dNxScZgSYMVHINiC3ZH5oSn7yzcdOAGT9HZnuMNSjSuQrfJNqc1lB5\n" +
"gXpa0zf3wkrYKZImZNHkmGw6AIr1NJtl+O3jEP/9uElY3KDegjlrgbEWGWG5VLbmQwIBA6OCAdcw\n" +
"ggHTMBEGCWCGSAGG+EIBAQQEAwIABzCCARkGA1UdHwSCARAwggEMMIHeoIHboIHYpIHVMIHSMQsw\n" +
"CQYDVQQGEwJVUzEUMBIGA1UEChMLRW50cnVzdC5uZXQxOzA5BgNVBAsTMnd3dy5lbnRydXN0Lm5l\n" +
"dC9DUFMgaW5jb3JwLiBieSByZWYuIChsaW1pdHMgbGlhYi4pMSUwIwYDVQQLExwoYykgMTk5OSBF\n" +
"bnRydXN0Lm5ldCBMaW1pdGVkMTowOAYDVQQDEzFFbnRydXN0Lm5ldCBTZWN1cmUgU2VydmVyIENl\n" +
"cnRpZmljYXRpb24gQXV0aG9yaXR5MQ0wCwYDVQQDEwRDUkwxMCmgJ6AlhiNodHRwOi8vd3d3LmVu\n" +
"dHJ1c3QubmV0L0NSTC9uZXQxLmNybDArBgNVHRAEJDAigA8xOTk5MDUyNTE2MDk0MFqBDzIwMTkw\n" +
"NTI1MTYwOTQwWjALBgNVHQ8EBAMCAQYwHwYDVR0jBBgwFoAU8BdiE1U9s/8KAGv7UISX8+1i0Bow\n" +
"HQYDVR0OBBYEFPAXYhNVPbP/CgBr+1CEl/PtYtAaMAwGA1UdEwQFMAMBAf8wGQYJKoZIhvZ9B0EA\n" +
"BAwwChsEVjQuMAMCBJAwDQYJKoZIhvcNAQEFBQADgYEAkNwwAvpkdMKnCqV8IY00F6j7Rw7/JXyN\n" +
"Ewr75Ji174z4xRAN95K+8cPV1ZVqBLssziY2ZcgxxufuP+NXdYR6Ee9GTxj005i7qIcyunL2POI9\n" +
"n9cd2cNgQ4xYDiKWL2KjLB+6rQXvqzJ4h6BUcxm1XAX5Uj5tLUUL9wqT6u0G+bI=\n" +
"-----END CERTIFICATE-----\n\n" +

"# Subject Name: CN=Entrust.net Certification Authority (2048), OU=(c) 1999 Entrust.net Limited, OU=www.entrust.net/CPS_2048 incorp. by ref. (limits liab.), O=Entrust.net\n" +
"# Issuer Name: CN=Entrust.net Certification Authority (2048), OU=(c) 1999 Entrust.net Limited, OU=www.entrust.net/CPS_2048 incorp. by ref. (limits liab.), O=Entrust.net\n" +
"# Expiration Date: December 24, 2019\n" +
"-----BEGIN CERTIFICATE-----\n" +
"MIIEXDCCA0SgAwIBAgIEOGO5ZjANBgkqhkiG9w0BAQUFADCBtDEUMBIGA1UEChMLRW50cnVzdC5u\n" +
"ZXQxQDA+BgNVBAsUN3d3dy5lbnRydXN0Lm5ldC9DUFNfMjA0OCBpbmNvcnAuIGJ5IHJlZi4gKGxp\n" +
"bWl0cyBsaWFiLikxJTAjBgNVBAsTHChjKSAxOTk5IEVudHJ1c3QubmV0IExpbWl0ZWQxMzAxBgNV\n" +
"BAMTKkVudHJ1c3QubmV0IENlcnRpZmljYXRpb24gQXV0aG9yaXR5ICgyMDQ4KTAeFw05OTEyMjQx\n" +
"NzUwNTFaFw0xOTEyMjQxODIwNTFaMIG0MRQwEgYDVQQKEwtFbnRydXN0Lm5ldDFAMD4GA1UECxQ3\n" +
"d3d3LmVudHJ1c3QubmV0L0NQU18yMDQ4IGluY29ycC4gYnkgcmVmLiAobGltaXRzIGxpYWIuKTEl\n" +
"MCMGA1UECxMcKGMpIDE5OTkgRW50cnVzdC5uZXQgTGltaXRlZDEzMDEGA1UEAxMqRW50cnVzdC5u\n" +
"ZXQgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkgKDIwNDgpMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8A\n" +
"MIIBCgKCAQEArU1LqRKGsuqjIAcVFmQqK0vRvwtKTY7tgHalZ7d4QMBzQshowNtTK91euHaYNZOL\n" +
"Gp18EzoOH1u3Hs/lJBQesYGpjX24zGtLA/ECDNyrpUAkAH90lKGdCCmziAv1h3edVc3kw37XamSr\n" +
"hRSGlVuXMlBvPci6Zgzj/L24ScF2iUkZ/cCovYmjZy/Gn7xxGWC4LeksyZB2ZnuU4q941mVTXTzW\n" +
"nLLPKQP5L6RQstRIzgUyVYr9smRMDuSYB3Xbf9+5CFVghTAp+XtIpGmG4zU/HoZdenoVve8AjhUi\n" +
"VBcAkCaTvA5JaJG/+EfTnZVCwQ5N328mz8MYIWJmQ3DW1cAH4QIDAQABo3QwcjARBglghkgBhvhC\n" +
"AQEEBAMCAAcwHwYDVR0jBBgwFoAUVeSB0RGAvtiJuQijMfmhJAkWuXAwHQYDVR0OBBYEFFXkgdER\n" +
"gL7YibkIozH5oSQJFrlwMB0GCSqGSIb2fQdBAAQQMA4bCFY1LjA6NC4wAwIEkDANBgkqhkiG9w0B\n" +
"AQUFAAOCAQEAWUesIYSKF8mciVMeuoCFGsY8Tj6xnLZ8xpJdGGQC49MGCBFhfGPjK50xA3B20qMo\n" +
"oPS7mmNz7W3lKtvtFKkrxjYR0CvrB4ul2p5cGZ1WEvVUKcgF7bISKo30Axv/55IQh7A6tcOdBTcS\n" +
"o8f0FbnVpDkWm1M6I5HxqIKiaohowXkCIryqptau37AUX7iH0N18f3v/rxzP5tsHrV7bhZ3QKw0z\n" +
"2wTR5klAEyt2+z7pnIkPFc4YsIV4IU9rTw76NmfNB/L/CNDi3tm/Kq+4h4YhPATKt5Rof8886ZjX\n" +
"OP/swNlQ8C5LWK5Gb9Auw2DaclVyvUxFnmG6v4SBkgPR0ml8xQ==\n" +
"-----END CERTIFICATE-----\n\n" +

"# Subject Name: CN=Entrust.net Secure Server Certification Authority, OU=(c) 2000 Entrust.net Limited, OU=www.entrust.net/SSL_CPS incorp. by ref. (limits liab.), O=Entrust.net\n" +
"# Issuer Name: CN=Entrust.net Secure Server Certification Authority, OU=(c) 2000 Entrust.net Limited, OU=www.entrust.net/SSL_CPS incorp. by ref. (limits liab.), O=Entrust.net\n" +
"# Expiration Date: February 4, 2020\n" +
"-----BEGIN CERTIFICATE-----\n" +
"MIIElTCCA/6gAwIBAgIEOJsRPDANBgkqhkiG9w0BAQQFADCBujEUMBIGA1UEChMLRW50cnVzdC5u\n" +
"ZXQxPzA9BgNVBAsUNnd3dy5lbnRydXN0Lm5ldC9TU0xfQ1BTIGluY29ycC4gYnkgcmVmLiAobGlt\n" +
"aXRzIGxpYWIuKTElMCMGA1UECxMcKGMpIDIwMDAgRW50cnVzdC5uZXQgTGltaXRlZDE6MDgGA1UE\n" +
"AxMxRW50cnVzdC5uZXQgU2VjdXJlIFNlcnZlciBDZXJ0aWZpY2F0aW9uIEF1dGhvcml0eTAeFw0w\n" +
"MDAyMDQxNzIwMDBaFw0yMDAyMDQxNzUwMDBaMIG6MRQwEgYDVQQKEwtFbnRydXN0Lm5ldDE/MD0G\n" +
"A1UECxQ2d3d3LmVudHJ1c3QubmV0L1NTTF9DUFMgaW5jb3JwLiBieSByZWYuIChsaW1pdHMgbGlh\n" +
"Yi4pMSUwIwYDVQQLExwoYykgMjAwMCBFbnRydXN0Lm5ldCBMaW1pdGVkMTowOAYDVQQDEzFFbnRy\n" +
"dXN0Lm5ldCBTZWN1cmUgU2VydmVyIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MIGfMA0GCSqGSIb3\n" +
"DQEBAQUAA4GNADCBiQKBgQDHwV9OcfHO8GCGD9JYf9Mzly0XonUwtZZkJi9ow0SrqHXmAGc0V55l\n" +
"xyKbc+bT3QgON1WqJUaBbL3+qPZ1V1eMkGxKwz6LS0MKyRFWmponIpnPVZ5h2QLifLZ8OAfc439P\n" +
"mrkDQYC2dWcTC5/oVzbIXQA23mYU2m52H083jIITiQIDAQABo4IBpDCCAaAwEQYJYIZIAYb4QgEB\n" +
"BAQDAgAHMIHjBgNVHR8EgdswgdgwgdWggdKggc+kgcwwgckxFDASBgNVBAoTC0VudHJ1c3QubmV0\n" +
"MT8wPQYDVQQLFDZ3d3cuZW50cnVzdC5uZXQvU1NMX0NQUyBpbmNvcnAuIGJ5IHJlZi4gKGxpbWl0\n" +
"cyBsaWFiLikxJTAjBgNVBAsTHChjKSAyMDAwIEVudHJ1c3QubmV0IExpbWl0ZWQxOjA4BgNVBAMT\n" +
"MUVudHJ1c3QubmV0IFNlY3VyZSBTZXJ2ZXIgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkxDTALBgNV\n" +
"BAMTBENSTDEwKwYDVR0QBCQwIoAPMjAwMDAyMDQxNzIwMDBagQ8yMDIwMDIwNDE3NTAwMFowCwYD\n" +
"VR0PBAQDAgEGMB8GA1UdIwQYMBaAFMtswGvjuz7L/CKc/vuLkpyw8m4iMB0GA1UdDgQWBBTLbMBr\n" +
"47s+y/winP77i5KcsPJuIjAMBgNVHRMEBTADAQH/MB0GCSqGSIb2fQdBAAQQMA4bCFY1LjA6NC4w\n" +
"AwIEkDANBgkqhkiG9w0BAQQFAAOBgQBi24GRzsiad0Iv7L0no1MPUBvqTpLwqa+poLpIYcvvyQbv\n" +
"H9X07t9WLebKahlzqlO+krNQAraFJnJj2HVQYnUUt7NQGj/KEQALhUVpbbalrlHhStyCP2yMNLJ3\n" +
"a9kC9n8O6mUE8c1UyrrJzOCE98g+EZfTYAkYvAX/bIkz8OwVDw==\n" +
"-----END CERTIFICATE-----\n");
    //set the CA certs
    reader = new StringReader(customCerts.toString());
      } else {
        //just use the default
        reader = new StringReader(
"# Subject Name: OU=Class 1 Public Primary Certification Authority, O=\"VeriSign, Inc.\", C=US\n" +
"# Issuer Name: OU=Class 1 Public Primary Certification Authority, O=\"VeriSign, Inc.\", C=US\n" +
"# Expiration Date: January 7, 2020\n" +
"-----BEGIN CERTIFICATE-----\n" +
"MIICPDCCAaUCEDJQM89Q0VbzXIGtZVxPyCUwDQYJKoZIhvcNAQECBQAwXzELMAkGA1UEBhMCVVMx\n" +
"FzAVBgNVBAoTDlZlcmlTaWduLCBJbmMuMTcwNQYDVQQLEy5DbGFzcyAxIFB1YmxpYyBQcmltYXJ5\n" +
"IENlcnRpZmljYXRpb24gQXV0aG9yaXR5MB4XDTk2MDEyOTAwMDAwMFoXDTIwMDEwNzIzNTk1OVow\n" +
"XzELMAkGA1UEBhMCVVMxFzAVBgNVBAoTDlZlcmlTaWduLCBJbmMuMTcwNQYDVQQLEy5DbGFzcyAx\n" +
"IFB1YmxpYyBQcmltYXJ5IENlcnRpZmljYXRpb24gQXV0aG9yaXR5MIGfMA0GCSqGSIb3DQEBAQUA\n" +
"A4GNADCBiQKBgQDlGb9to1ZhLZlIcfZn3rmN67eehoAKkQ76OCWvRoiC5XOooJskXQ0fzGVuDLDQ\n" +
"VoQYh5oGmxChc9+0WDlrbsH2FdWoqD+qEgaNMax/sDTXjzRniAnNFBHiTkVWaR94AoDa3EeRKbs2\n" +
"yWNcxeDXLYd7obcysHswuiovMaruo2fa2wIDAQABMA0GCSqGSIb3DQEBAgUAA4GBAEtEZmBoZOSY\n" +
"G/OwcuaViXzde7OVwB0u2NgZ0C00PcZQmhCGjKo/O6gE/DdSlcPZydvN8oYGxLEb8IKIMEKOF1Ac\n" +
"ZHq4PplJdJf8rAJD+5YMVgQlDHx8h50kp9jwMim1pN9dokzFFjKoQvZFprY2ueC/ZTaTwtLXa9ze\n" +
"WdaiNfhF\n" +
"-----END CERTIFICATE-----\n\n" +

"# Subject Name: OU=Class 2 Public Primary Certification Authority, O=\"VeriSign, Inc.\", C=US\n" +
"# Issuer Name: OU=Class 2 Public Primary Certification Authority, O=\"VeriSign, Inc.\", C=US\n" +
"# Expiration Date: Auguest 2, 2028\n" +
"-----BEGIN CERTIFICATE-----\n" +
"MIICPDCCAaUCEC0b/EoXjaOR6+f/9YtFvgswDQYJKoZIhvcNAQECBQAwXzELMAkG\n" +
"A1UEBhMCVVMxFzAVBgNVBAoTDlZlcmlTaWduLCBJbmMuMTcwNQYDVQQLEy5DbGFz\n" +
"cyAyIFB1YmxpYyBQcmltYXJ5IENlcnRpZmljYXRpb24gQXV0aG9yaXR5MB4XDTk2\n" +
"MDEyOTAwMDAwMFoXDTI4MDgwMTIzNTk1OVowXzELMAkGA1UEBhMCVVMxFzAVBgNV\n" +
"BAoTDlZlcmlTaWduLCBJbmMuMTcwNQYDVQQLEy5DbGFzcyAyIFB1YmxpYyBQcmlt\n" +
"YXJ5IENlcnRpZmljYXRpb24gQXV0aG9yaXR5MIGfMA0GCSqGSIb3DQEBAQUAA4GN\n" +
"ADCBiQKBgQC2WoujDWojg4BrzzmH9CETMwZMJaLtVRKXxaeAufqDwSCg+i8VDXyh\n" +
"YGt+eSz6Bg86rvYbb7HS/y8oUl+DfUvEerf4Zh+AVPy3wo5ZShRXRtGak75BkQO7\n" +
"FYCTXOvnzAhsPz6zSvz/S2wj1VCCJkQZjiPDceoZJEcEnnW/yKYAHwIDAQABMA0G\n" +
"CSqGSIb3DQEBAgUAA4GBAIobK/o5wXTXXtgZZKJYSi034DNHD6zt96rbHuSLBlxg\n" +
"J8pFUs4W7z8GZOeUaHxgMxURaa+dYo2jA1Rrpr7l7gUYYAS/QoD90KioHgE796Nc\n" +
"r6Pc5iaAIzy4RHT3Cq5Ji2F4zCS/iIqnDupzGUH9TQPwiNHleI2lKk/2lw0Xd8rY\n" +
"-----END CERTIFICATE-----\n\n" +

"# Subject Name: OU=Class 3 Public Primary Certification Authority, O=\"VeriSign, Inc.\", C=US\n" +
"# Issuer Name: OU=Class 3 Public Primary Certification Authority, O=\"VeriSign, Inc.\", C=US\n" +
"# Expiration Date: Auguest 2, 2028\n" +
"-----BEGIN CERTIFICATE-----\n" +
"MIICPDCCAaUCEHC65B0Q2Sk0tjjKewPMur8wDQYJKoZIhvcNAQECBQAwXzELMAkG\n" +
"A1UEBhMCVVMxFzAVBgNVBAoTDlZlcmlTaWduLCBJbmMuMTcwNQYDVQQLEy5DbGFz\n" +
"cyAzIFB1YmxpYyBQcmltYXJ5IENlcnRpZmljYXRpb24gQXV0aG9yaXR5MB4XDTk2\n" +
"MDEyOTAwMDAwMFoXDTI4MDgwMTIzNTk1OVowXzELMAkGA1UEBhMCVVMxFzAVBgNV\n" +
"BAoTDlZlcmlTaWduLCBJbmMuMTcwNQYDVQQLEy5DbGFzcyAzIFB1YmxpYyBQcmlt\n" +
"YXJ5IENlcnRpZmljYXRpb24gQXV0aG9yaXR5MIGfMA0GCSqGSIb3DQEBAQUAA4GN\n" +
"ADCBiQKBgQDJXFme8huKARS0EN8EQNvjV69qRUCPhAwL0TPZ2RHP7gJYHyX3KqhE\n" +
"BarsAx94f56TuZoAqiN91qyFomNFx3InzPRMxnVx0jnvT0Lwdd8KkMaOIG+YD/is\n" +
"I19wKTakyYbnsZogy1Olhec9vn2a/iRFM9x2Fe0PonFkTGUugWhFpwIDAQABMA0G\n" +
"CSqGSIb3DQEBAgUAA4GBALtMEivPLCYATxQT3ab7/AoRhIzzKBxnki98tsX63/Do\n" +
"lbwdj2wsqFHMc9ikwFPwTtYmwHYBV4GSXiHx0bH/59AhWM1pF+NEHJwZRDmJXNyc\n" +
"AA9WjQKZ7aKQRUzkuxCkPfAyAw7xzvjoyVGM5mKf5p/AfbdynMk2OmufTqj/ZA1k\n" +
"-----END CERTIFICATE-----\n\n" +

"# Subject Name: OU=Secure Server Certification Authority, O=\"RSA Data Security, Inc.\", C=US\n" +
"# Issuer Name: OU=Secure Server Certification Authority, O=\"RSA Data Security, Inc.\", C=US\n" +
"# Expiration Date: January 7, 2010\n" +
"-----BEGIN CERTIFICATE-----\n" +
"MIICNDCCAaECEAKtZn5ORf5eV288mBle3cAwDQYJKoZIhvcNAQECBQAwXzELMAkGA1UEBhMCVVMx\n" +
"IDAeBgNVBAoTF1JTQSBEYXRhIFNlY3VyaXR5LCBJbmMuMS4wLAYDVQQLEyVTZWN1cmUgU2VydmVy\n" +
"IENlcnRpZmljYXRpb24gQXV0aG9yaXR5MB4XDTk0MTEwOTAwMDAwMFoXDTEwMDEwNzIzNTk1OVow\n" +
"XzELMAkGA1UEBhMCVVMxIDAeBgNVBAoTF1JTQSBEYXRhIFNlY3VyaXR5LCBJbmMuMS4wLAYDVQQL\n" +
"EyVTZWN1cmUgU2VydmVyIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MIGbMA0GCSqGSIb3DQEBAQUA\n" +
"A4GJADCBhQJ+AJLOesGugz5aqomDV6wlAXYMra6OLDfO6zV4ZFQD5YRAUcm/jwjiioII0haGN1Xp\n" +
"sSECrXZogZoFokvJSyVmIlZsiAeP94FZbYQHZXATcXY+m3dM41CJVphIuR2nKRoTLkoRWZweFdVJ\n" +
"VCxzOmmCsZc5nG1wZ0jl3S3WyB57AgMBAAEwDQYJKoZIhvcNAQECBQADfgBl3X7hsuyw4jrg7HFG\n" +
"mhkRuNPHoLQDQCYCPgmc4RKz0Vr2N6W3YQO2WxZpO8ZECAyIUwxrl0nHPjXcbLm7qt9cuzovk2C2\n" +
"qUtN8iD3zV9/ZHuO3ABc1/p3yjkWWW8O6tO1g39NTUJWdrTJXwT4OPjr0l91X817/OWOgHz8UA==\n" +
"-----END CERTIFICATE-----\n\n" +

"# Subject Name: CN=GTE CyberTrust Root, O=GTE Corporation, C=US\n" +
"# Issuer Name: CN=GTE CyberTrust Root, O=GTE Corporation, C=US\n" +
"# Expiration Date: February 23, 2006\n" +
"-----BEGIN CERTIFICATE-----\n" +
"MIIB+jCCAWMCAgGjMA0GCSqGSIb3DQEBBAUAMEUxCzAJBgNVBAYTAlVTMRgwFgYDVQQKEw9HVEUg\n" +
"Q29ycG9yYXRpb24xHDAaBgNVBAMTE0dURSBDeWJlclRydXN0IFJvb3QwHhcNOTYwMjIzMjMwMTAw\n" +
"WhcNMDYwMjIzMjM1OTAwWjBFMQswCQYDVQQGEwJVUzEYMBYGA1UEChMPR1RFIENvcnBvcmF0aW9u\n" +
"MRwwGgYDVQQDExNHVEUgQ3liZXJUcnVzdCBSb290MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKB\n" +
"gQC45k+625h8cXyvRLfTD0bZZOWTwUKOx7pJjTUteueLveUFMVnGsS8KDPufpz+iCWaEVh43KRuH\n" +
"6X4MypqfpX/1FZSj1aJGgthoTNE3FQZor734sLPwKfWVWgkWYXcKIiXUT0Wqx73llt/51KiOQswk\n" +
"wB6RJ0q1bQaAYznEol44AwIDAQABMA0GCSqGSIb3DQEBBAUAA4GBABKzdcZfHeFhVYAA1IFLezEP\n" +
"I2PnPfMD+fQ2qLvZ46WXTeorKeDWanOB5sCJo9Px4KWlIjeaY8JIILTbcuPI9tl8vrGvU9oUtCG4\n" +
"1tWW4/5ODFlitppK+ULdjG+BqXH/9ApybW1EDp3zdHSo1TRJ6V6e6bR64eVaH4QwnNOfpSXY\n" +
"-----END CERTIFICATE-----\n\n" +

"# Subject Name: CN=GTE CyberTrust Global Root, OU=\"GTE CyberTrust Solutions, Inc.\", O=GTE Corporation, C=US\n" +
"# Issuer Name: CN=GTE CyberTrust Global Root, OU=\"GTE CyberTrust Solutions, Inc.\", O=GTE Corporation, C=US\n" +
"# Expiration Date: August 13, 2018\n" +
"-----BEGIN CERTIFICATE-----\n" +
"MIICWjCCAcMCAgGlMA0GCSqGSIb3DQEBBAUAMHUxCzAJBgNVBAYTAlVTMRgwFgYDVQQKEw9HVEUg\n" +
"Q29ycG9yYXRpb24xJzAlBgNVBAsTHkdURSBDeWJlclRydXN0IFNvbHV0aW9ucywgSW5jLjEjMCEG\n" +
"A1UEAxMaR1RFIEN5YmVyVHJ1c3QgR2xvYmFsIFJvb3QwHhcNOTgwODEzMDAyOTAwWhcNMTgwODEz\n" +
"MjM1OTAwWjB1MQswCQYDVQQGEwJVUzEYMBYGA1UEChMPR1RFIENvcnBvcmF0aW9uMScwJQYDVQQL\n" +
"Ex5HVEUgQ3liZXJUcnVzdCBTb2x1dGlvbnMsIEluYy4xIzAhBgNVBAMTGkdURSBDeWJlclRydXN0\n" +
"IEdsb2JhbCBSb290MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCVD6C28FCc6HrHiM3dFw4u\n" +
"sJTQGz0O9pTAipTHBsiQl8i4ZBp6fmw8U+E3KHNgf7KXUwefU/ltWJTSr41tiGeA5u2ylc9yMcql\n" +
"HHK6XALnZELn+aks1joNrI1CqiQBOeacPwGFVw1Yh0X404Wqk2kmhXBIgD8SFcd5tB8FLztimQID\n" +
"AQABMA0GCSqGSIb3DQEBBAUAA4GBAG3rGwnpXtlR22ciYaQqPEh346B8pt5zohQDhT37qw4wxYMW\n" +
"M4ETCJ57NE7fQMh017l93PR2VX2bY1QY6fDq81yx2YtCHrnAlU66+tXifPVoYb+O7AWXX1uw16OF\n" +
"NMQkpw0PlZPvy5TYnh+dXIVtx6quTx8itc2VrbqnzPmrC3p/\n" +
"-----END CERTIFICATE-----\n\n" +

"# Subject Name: CN=Entrust.net Secure Server Certification Authority, OU=(c) 1999 Entrust.net Limited, OU=www.entrust.net/CPS incorp. by ref. (limits liab.), O=Entrust.net, C=US\n" +
"# Issuer Name: CN=Entrust.net Secure Server Certification Authority, OU=(c) 1999 Entrust.net Limited, OU=www.entrust.net/CPS incorp. by ref. (limits liab.), O=Entrust.net, C=US\n" +
"# Expiration Date: May 25, 2019\n" +
"-----BEGIN CERTIFICATE-----\n" +
"MIIE2DCCBEGgAwIBAgIEN0rSQzANBgkqhkiG9w0BAQUFADCBwzELMAkGA1UEBhMCVVMxFDASBgNV\n" +
"BAoTC0VudHJ1c3QubmV0MTswOQYDVQQLEzJ3d3cuZW50cnVzdC5uZXQvQ1BTIGluY29ycC4gYnkg\n" +
"cmVmLiAobGltaXRzIGxpYWIuKTElMCMGA1UECxMcKGMpIDE5OTkgRW50cnVzdC5uZXQgTGltaXRl\n" +
"ZDE6MDgGA1UEAxMxRW50cnVzdC5uZXQgU2VjdXJlIFNlcnZlciBDZXJ0aWZpY2F0aW9uIEF1dGhv\n" +
"cml0eTAeFw05OTA1MjUxNjA5NDBaFw0xOTA1MjUxNjM5NDBaMIHDMQswCQYDVQQGEwJVUzEUMBIG\n" +
"A1UEChMLRW50cnVzdC5uZXQxOzA5BgNVBAsTMnd3dy5lbnRydXN0Lm5ldC9DUFMgaW5jb3JwLiBi\n" +
"eSByZWYuIChsaW1pdHMgbGlhYi4pMSUwIwYDVQQLExwoYykgMTk5OSBFbnRydXN0Lm5ldCBMaW1p\n" +
"dGVkMTowOAYDVQQDEzFFbnRydXN0Lm5ldCBTZWN1cmUgU2VydmVyIENlcnRpZmljYXRpb24gQXV0\n" +
"aG9yaXR5MIGdMA0GCSqGSIb3DQEBAQUAA4GLADCBhwKBgQDNKIM0VBuJ8w+vN5Ex/68xYMmo6LIQ\n" +
"aO2f55M28Qpku0f1BBc/I0dNxScZgSYMVHINiC3ZH5oSn7yzcdOAGT9HZnuMNSjSuQrfJNqc1lB5\n" +
"gXpa0zf3wkrYKZImZNHkmGw6AIr1NJtl+O3jEP/9uElY3KDegjlrgbEWGWG5VLbmQwIBA6OCAdcw\n" +
"ggHTMBEGCWCGSAGG+EIBAQQEAwIABzCCARkGA1UdHwSCARAwggEMMIHeoIHboIHYpIHVMIHSMQsw\n" +
"CQYDVQQGEwJVUzEUMBIGA1UEChMLRW50cnVzdC5uZXQxOzA5BgNVBAsTMnd3dy5lbnRydXN0Lm5l\n" +
"dC9DUFMgaW5jb3JwLiBieSByZWYuIChsaW1pdHMgbGlhYi4pMSUwIwYDVQQLExwoYykgMTk5OSBF\n" +
"bnRydXN0Lm5ldCBMaW1pdGVkMTowOAYDVQQDEzFFbnRydXN0Lm5ldCBTZWN1cmUgU2VydmVyIENl\n" +
"cnRpZmljYXRpb24gQXV0aG9yaXR5MQ0wCwYDVQQDEwRDUkwxMCmgJ6AlhiNodHRwOi8vd3d3LmVu\n" +
"dHJ1c3QubmV0L0NSTC9uZXQxLmNybDArBgNVHRAEJDAigA8xOTk5MDUyNTE2MDk0MFqBDzIwMTkw\n" +
"NTI1MTYwOTQwWjALBgNVHQ8EBAMCAQYwHwYDVR0jBBgwFoAU8BdiE1U9s/8KAGv7UISX8+1i0Bow\n" +
"HQYDVR0OBBYEFPAXYhNVPbP/CgBr+1CEl/PtYtAaMAwGA1UdEwQFMAMBAf8wGQYJKoZIhvZ9B0EA\n" +
"BAwwChsEVjQuMAMCBJAwDQYJKoZIhvcNAQEFBQADgYEAkNwwAvpkdMKnCqV8IY00F6j7Rw7/JXyN\n" +
"Ewr75Ji174z4xRAN95K+8cPV1ZVqBLssziY2ZcgxxufuP+NXdYR6Ee9GTxj005i7qIcyunL2POI9\n" +
"n9cd2cNgQ4xYDiKWL2KjLB+6rQXvqzJ4h6BUcxm1XAX5Uj5tLUUL9wqT6u0G+bI=\n" +
"-----END CERTIFICATE-----\n\n" +

"# Subject Name: CN=Entrust.net Certification Authority (2048), OU=(c) 1999 Entrust.net Limited, OU=www.entrust.net/CPS_2048 incorp. by ref. (limits liab.), O=Entrust.net\n" +
"# Issuer Name: CN=Entrust.net Certification Authority (2048), OU=(c) 1999 Entrust.net Limited, OU=www.entrust.net/CPS_2048 incorp. by ref. (limits liab.), O=Entrust.net\n" +
"# Expiration Date: December 24, 2019\n" +
"-----BEGIN CERTIFICATE-----\n" +
"MIIEXDCCA0SgAwIBAgIEOGO5ZjANBgkqhkiG9w0BAQUFADCBtDEUMBIGA1UEChMLRW50cnVzdC5u\n" +
"ZXQxQDA+BgNVBAsUN3d3dy5lbnRydXN0Lm5ldC9DUFNfMjA0OCBpbmNvcnAuIGJ5IHJlZi4gKGxp\n" +
"bWl0cyBsaWFiLikxJTAjBgNVBAsTHChjKSAxOTk5IEVudHJ1c3QubmV0IExpbWl0ZWQxMzAxBgNV\n" +
"BAMTKkVudHJ1c3QubmV0IENlcnRpZmljYXRpb24gQXV0aG9yaXR5ICgyMDQ4KTAeFw05OTEyMjQx\n" +
"NzUwNTFaFw0xOTEyMjQxODIwNTFaMIG0MRQwEgYDVQQKEwtFbnRydXN0Lm5ldDFAMD4GA1UECxQ3\n" +
"d3d3LmVudHJ1c3QubmV0L0NQU18yMDQ4IGluY29ycC4gYnkgcmVmLiAobGltaXRzIGxpYWIuKTEl\n" +
"MCMGA1UECxMcKGMpIDE5OTkgRW50cnVzdC5uZXQgTGltaXRlZDEzMDEGA1UEAxMqRW50cnVzdC5u\n" +
"ZXQgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkgKDIwNDgpMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8A\n" +
"MIIBCgKCAQEArU1LqRKGsuqjIAcVFmQqK0vRvwtKTY7tgHalZ7d4QMBzQshowNtTK91euHaYNZOL\n" +
"Gp18EzoOH1u3Hs/lJBQesYGpjX24zGtLA/ECDNyrpUAkAH90lKGdCCmziAv1h3edVc3kw37XamSr\n" +
"hRSGlVuXMlBvPci6Zgzj/L24ScF2iUkZ/cCovYmjZy/Gn7xxGWC4LeksyZB2ZnuU4q941mVTXTzW\n" +
"nLLPKQP5L6RQstRIzgUyVYr9smRMDuSYB3Xbf9+5CFVghTAp+XtIpGmG4zU/HoZdenoVve8AjhUi\n" +
"VBcAkCaTvA5JaJG/+EfTnZVCwQ5N328mz8MYIWJmQ3DW1cAH4QIDAQABo3QwcjARBglghkgBhvhC\n" +
"AQEEBAMCAAcwHwYDVR0jBBgwFoAUVeSB0RGAvtiJuQijMfmhJAkWuXAwHQYDVR0OBBYEFFXkgdER\n" +
"gL7YibkIozH5oSQJFrlwMB0GCSqGSIb2fQdBAAQQMA4bCFY1LjA6NC4wAwIEkDANBgkqhkiG9w0B\n" +
"AQUFAAOCAQEAWUesIYSKF8mciVMeuoCFGsY8Tj6xnLZ8xpJdGGQC49MGCBFhfGPjK50xA3B20qMo\n" +
"oPS7mmNz7W3lKtvtFKkrxjYR0CvrB4ul2p5cGZ1WEvVUKcgF7bISKo30Axv/55IQh7A6tcOdBTcS\n" +
"o8f0FbnVpDkWm1M6I5HxqIKiaohowXkCIryqptau37AUX7iH0N18f3v/rxzP5tsHrV7bhZ3QKw0z\n" +
"2wTR5klAEyt2+z7pnIkPFc4YsIV4IU9rTw76NmfNB/L/CNDi3tm/Kq+4h4YhPATKt5Rof8886ZjX\n" +
"OP/swNlQ8C5LWK5Gb9Auw2DaclVyvUxFnmG6v4SBkgPR0ml8xQ==\n" +
"-----END CERTIFICATE-----\n\n" +

"# Subject Name: CN=Entrust.net Secure Server Certification Authority, OU=(c) 2000 Entrust.net Limited, OU=www.entrust.net/SSL_CPS incorp. by ref. (limits liab.), O=Entrust.net\n" +
"# Issuer Name: CN=Entrust.net Secure Server Certification Authority, OU=(c) 2000 Entrust.net Limited, OU=www.entrust.net/SSL_CPS incorp. by ref. (limits liab.), O=Entrust.net\n" +
"# Expiration Date: February 4, 2020\n" +
"-----BEGIN CERTIFICATE-----\n" +
"MIIElTCCA/6gAwIBAgIEOJsRPDANBgkqhkiG9w0BAQQFADCBujEUMBIGA1UEChMLRW50cnVzdC5u\n" +
"ZXQxPzA9BgNVBAsUNnd3dy5lbnRydXN0Lm5ldC9TU0xfQ1BTIGluY29ycC4gYnkgcmVmLiAobGlt\n" +
"aXRzIGxpYWIuKTElMCMGA1UECxMcKGMpIDIwMDAgRW50cnVzdC5uZXQgTGltaXRlZDE6MDgGA1UE\n" +
"AxMxRW50cnVzdC5uZXQgU2VjdXJlIFNlcnZlciBDZXJ0aWZpY2F0aW9uIEF1dGhvcml0eTAeFw0w\n" +
"MDAyMDQxNzIwMDBaFw0yMDAyMDQxNzUwMDBaMIG6MRQwEgYDVQQKEwtFbnRydXN0Lm5ldDE/MD0G\n" +
"A1UECxQ2d3d3LmVudHJ1c3QubmV0L1NTTF9DUFMgaW5jb3JwLiBieSByZWYuIChsaW1pdHMgbGlh\n" +
"Yi4pMSUwIwYDVQQLExwoYykgMjAwMCBFbnRydXN0Lm5ldCBMaW1pdGVkMTowOAYDVQQDEzFFbnRy\n" +
"dXN0Lm5ldCBTZWN1cmUgU2VydmVyIENlcnRpZmljYXRpb24gQXV0aG9yaXR5MIGfMA0GCSqGSIb3\n" +
"DQEBAQUAA4GNADCBiQKBgQDHwV9OcfHO8GCGD9JYf9Mzly0XonUwtZZkJi9ow0SrqHXmAGc0V55l\n" +
"xyKbc+bT3QgON1WqJUaBbL3+qPZ1V1eMkGxKwz6LS0MKyRFWmponIpnPVZ5h2QLifLZ8OAfc439P\n" +
"mrkDQYC2dWcTC5/oVzbIXQA23mYU2m52H083jIITiQIDAQABo4IBpDCCAaAwEQYJYIZIAYb4QgEB\n" +
"BAQDAgAHMIHjBgNVHR8EgdswgdgwgdWggdKggc+kgcwwgckxFDASBgNVBAoTC0VudHJ1c3QubmV0\n" +
"MT8wPQYDVQQLFDZ3d3cuZW50cnVzdC5uZXQvU1NMX0NQUyBpbmNvcnAuIGJ5IHJlZi4gKGxpbWl0\n" +
"cyBsaWFiLikxJTAjBgNVBAsTHChjKSAyMDAwIEVudHJ1c3QubmV0IExpbWl0ZWQxOjA4BgNVBAMT\n" +
"MUVudHJ1c3QubmV0IFNlY3VyZSBTZXJ2ZXIgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkxDTALBgNV\n" +
"BAMTBENSTDEwKwYDVR0QBCQwIoAPMjAwMDAyMDQxNzIwMDBagQ8yMDIwMDIwNDE3NTAwMFowCwYD\n" +
"VR0PBAQDAgEGMB8GA1UdIwQYMBaAFMtswGvjuz7L/CKc/vuLkpyw8m4iMB0GA1UdDgQWBBTLbMBr\n" +
"47s+y/winP77i5KcsPJuIjAMBgNVHRMEBTADAQH/MB0GCSqGSIb2fQdBAAQQMA4bCFY1LjA6NC4w\n" +
"AwIEkDANBgkqhkiG9w0BAQQFAAOBgQBi24GRzsiad0Iv7L0no1MPUBvqTpLwqa+poLpIYcvvyQbv\n" +
"H9X07t9WLebKahlzqlO+krNQAraFJnJj2HVQYnUUt7NQGj/KEQALhUVpbbalrlHhStyCP2yMNLJ3\n" +
"a9kC9n8O6mUE8c1UyrrJzOCE98g+EZfTYAkYvAX/bIkz8OwVDw==\n" +
"-----END CERTIFICATE-----\n" );
      }

      // Passing a Reader leaves m_CACertFileLocaton null on this path; if an init already ran,
      // this call returns at once and the text goes unused.
      init(p_proxyHost, p_proxyPort, reader);
     } catch (Exception e) {
         // Exceptions are logged and not rethrown; if one arose before the Reader init ran, the
         // status stays NOT_INITIALIZED and later https constructions report that.
         Logger.log(null, "Exception caught in HttpsURL.init(String, int).", 1);
         Logger.log(e);
     } finally {
        try
        {
            // readCACerts already closed this StringReader through its BufferedReader, and closing
            // a StringReader again has no effect; the catch also covers a reader that was never
            // assigned.
            reader.close();
            reader = null;
        } catch (Exception e)
        {
            reader = null; 
        }
     }
  }
  //init method

    /**
     * Initializes HttpsURL. Has to be called prior for all https connections (and 
     * proxy connections). Uses the passed Reader to read CA trusted certs.
     *
     * @param  p_proxyHost Proxy host. Null if proxy is not to be used.
     * @param  p_proxyPort Proxy port number if proxyHost is not null.
     * @param  p_CACertFile CA Trusted Certificate Reader. Could be null.
     */
    public static void init(String p_proxyHost, int p_proxyPort, Reader p_CACertFile) {

        // Shares the status and lock with the file-name overload, so whichever init runs first
        // sets up the class and all later ones are ignored.
        synchronized (m_object) {
            if (m_initStatus != NOT_INITIALIZED) {
                return;
            } else {
                m_initStatus = INIT_IN_PROCESS;
            }
        }

        // Proxy handling matches the file-name overload: static fields for createConnection plus
        // JVM-wide system properties.
        Properties prop = System.getProperties();

        if (p_proxyHost != null) {
            m_proxyHost = p_proxyHost;
            m_proxyPort = p_proxyPort;
            //set the java properties for proxy
            prop.put("proxyHost", p_proxyHost);
            prop.put("proxyPort", "" + p_proxyPort);
            prop.put("proxySet", "true");
        }

        // A null Reader leads to success with the platform default SSL factory, as a null file
        // name does in the other overload.
        if (p_CACertFile != null) {
            try {
                //initialize
                TrustManagerFactory     trustMgrFact = null;
                TrustManager[]          trustMgrArr  = null;
                KeyManagerFactory       keyMgrFact   = null;
                KeyManager[]            keyMgrArr    = null;
                java.security.KeyStore  keyStore     = null;

                // Filled with one StringBuffer per complete certificate block read from the
                // Reader.
                Vector l_CACerts = new Vector();

                // On false, readCACerts has already stored INIT_FAILED and the message, so
                // returning keeps that state.
                if (!readCACerts(p_CACertFile, l_CACerts)) {
                    return;
                }
                // An empty store in memory, so trust rests only on the certificates read from the
                // Reader.
                keyStore = java.security.KeyStore.getInstance("JKS");
                keyStore.load(null);

                trustMgrFact  = TrustManagerFactory.getInstance("SunX509");
                CertificateFactory certFact = CertificateFactory.getInstance("X.509");

                Certificate cert = null;
                for (int i=0; i<l_CACerts.size(); i++) {
                    // Each block becomes ISO-8859-1 bytes and is parsed; one bad block throws and
                    // fails the whole init.
                    cert = certFact.generateCertificate(new ByteArrayInputStream(
                    l_CACerts.elementAt(i).toString().getBytes("iso8859_1")));
                    // Subject DN aliases mean a later certificate with the same subject replaces
                    // an earlier one; the bundled set is appended after custom ones, so on a clash
                    // the bundled entry stays.
                    keyStore.setCertificateEntry(((X509Certificate)cert).getSubjectDN().toString(), cert);

                }
                // Trust managers built from this store alone replace the platform default trust
                // set for sockets from the factory below.
                trustMgrFact.init(keyStore);
                trustMgrArr = trustMgrFact.getTrustManagers();
                SSLContext sc = SSLContext.getInstance("SSL");
                sc.init(keyMgrArr, trustMgrArr, new SecureRandom());
                // Stored statically and used by every later secure createConnection.
                m_sSocFactory = sc.getSocketFactory();

            } catch (Exception e) {
            	e.printStackTrace();
                // Any setup exception leaves INIT_FAILED with its message, and the constructor
                // then rejects https URLs with it.
                m_initFailureMsg = e.getMessage();
                m_initStatus = INIT_FAILED;
                return;
            }
        }
        //set status to success
        m_initStatus = INIT_SUCCESSFUL;
    }
    //init method

    /**
     * Utility to read a PEM formatted CA trusted certificate file.
     *
     *@param  p_CACertFile CA Trusted Certificate file reader
     *@param  p_CACerts Vector containing CA Trusted Certificates. This method will 
     * populate this vector.
     *@return true if the file was read successfully, false otherwise.
     */
    private static boolean readCACerts(Reader p_CACertFile, Vector p_CACerts) {

        String         buffer     = null;
        boolean        readingCert= false;
        StringBuffer   tempCert   = null;
        BufferedReader certReader = null;

        try {
            // Closing this BufferedReader in finally also closes the caller's Reader, so the
            // caller cannot read from it afterwards.
            certReader = new BufferedReader(p_CACertFile);

            while ((buffer = certReader.readLine()) != null) {

                // Same whole-line, case-insensitive marker rule as the file-name version; a second
                // BEGIN drops an open block.
                if (buffer.equalsIgnoreCase("-----BEGIN CERTIFICATE-----")) {
                    tempCert = new StringBuffer();
                    readingCert = true;
                }

                if (readingCert) {
                    // BEGIN and END lines are both kept, since certificate parsing needs them
                    // around the encoded body.
                    tempCert.append(buffer+"\n");
                }

                if (buffer.equalsIgnoreCase("-----END CERTIFICATE-----")) {
                    // An END without an open block is ignored; a block still open at end of input
                    // is never added.
                    if (readingCert && (tempCert != null)) {
                       p_CACerts.addElement(tempCert);
                    }
                    readingCert = false;
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
            m_initFailureMsg = e.getMessage();
            // Sets the failure state here so the calling init can simply return on false.
            m_initStatus = INIT_FAILED;
            return false;
        } finally {
            if (certReader != null) {
                try {
                    certReader.close();
                } catch (Exception ex){}
            }
        }
        // Returns true even with no blocks found; the store is then empty and init still reports
        // success.
        return true;
    }
    //readCACerts method

    /**
     * Gets the URL
     *
     * @return url
     */
    public URL getURL() {
        // Returns only what setURL stored, so it is null on a newly built instance.
        return m_url;
    }
    //getURL method

    /**
     * Sets the URL
     *
     * @param pURL
     */
    public void setURL(URL pURL) {
        // Host, port and file are not parsed again, so they can differ from the URL stored here.
        m_url = pURL;
    }
    //setURL method
}
