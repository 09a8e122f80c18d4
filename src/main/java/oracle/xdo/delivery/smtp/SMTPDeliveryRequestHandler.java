/*
 * Sends a delivery request as an e-mail over SMTP, or writes the same kind of MIME message to a
 * stream without sending it. submitRequest builds a multipart body from the request's content and
 * attachments, can sign it with a PKCS#12 key and encrypt it for recipient certificates, sets the
 * headers, and then connects and sends through a JavaMail Session from createSession. It records
 * the outcome in the request's status and status message. writeEmailMessage builds an unsigned,
 * unencrypted message and serializes it, and generateMHTML uses it to turn an HTML file and its
 * images into one MIME document. The constructor replaces the JVM-wide activation FileTypeMap and
 * CommandMap, so every instance changes those defaults for all mail code in the process.
 */
package oracle.xdo.delivery.smtp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.activation.CommandMap;
import javax.activation.FileTypeMap;
import javax.activation.MailcapCommandMap;
import javax.activation.MimetypesFileTypeMap;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import oracle.security.crypto.core.AlgID;
import oracle.security.crypto.core.RC2AlgorithmIdentifier;
import oracle.security.crypto.smime.Smime;
import oracle.security.crypto.smime.SmimeEnveloped;
import oracle.security.crypto.smime.SmimeMultipartSigned;
import oracle.xdo.XDOException;
import oracle.xdo.common.lang.StringUtil;
import oracle.xdo.common.log.LogOutputStream;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryManager;
import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.DeliveryRequestHandler;
import oracle.xdo.delivery.DeliveryUtil;

/**
 * Request handler that sends delivery requests as e-mail through an SMTP server.
 * It does not retry; retry, if necessary, must be initiated by the client.
 */
public class SMTPDeliveryRequestHandler implements DeliveryRequestHandler, SMTPPropertyDefinitions {

  /**
   * Identifiers for the S/MIME content-encryption algorithm that getEnvelopedMessage maps to a
   * cipher; submitRequest always passes ENCRYPT_DES_EDE3.
   */
  public static final int ENCRYPT_RC2_40 = 0;
  public static final int ENCRYPT_RC2_64 = 1;
  public static final int ENCRYPT_RC2_128 = 2;
  public static final int ENCRYPT_DES = 3;
  public static final int ENCRYPT_DES_EDE3 = 4;
  public static final int ENCRYPT_AES_128 = 5;
  public static final int ENCRYPT_AES_192 = 6;
  public static final int ENCRYPT_AES_256 = 7;
  /**
   * Count of the ENCRYPT_ constants and the exclusive upper bound that getEnvelopedMessage checks;
   * values outside 0..7 fall back to RC2-40.
   */
  public static final int NUM_ENCRYPT_ALGOS = 8;
  private static final String LOG_PREFIX = "xdo_delivery_smtp_";
  /**
   * Counter shared by all instances, read and changed only inside the synchronized
   * getSessionLogFileName so that concurrent sends produce different log names.
   */
  private static int sLogFileNameIndexNum = 0;
  
  
  /**
   * Each construction calls init, which installs new process-wide MIME type and data-handler maps,
   * so creating a handler also resets any maps another component installed.
   */
  public SMTPDeliveryRequestHandler()
  {
    init();
  }


  /**
   * Registers file extensions and data content handlers for the S/MIME and standard mail types and
   * makes them the JVM defaults, so that JavaMail can find a handler for signed and enveloped
   * parts when it writes them out.
   */
  private void init() {
    MimetypesFileTypeMap mft = new MimetypesFileTypeMap();
    mft.addMimeTypes("application/pkcs7-mime p7m P7M");
    mft.addMimeTypes("application/pkcs7-signature p7s P7S");
    mft.addMimeTypes("application/pkcs7-signature p7c p7C");
    mft.addMimeTypes("application/pkcs10 p10 P10");
    mft.addMimeTypes("multipart/signed aps APS");
    // Gives the PKCS#7, PKCS#10 and signed-multipart types their extensions, so a file ending in
    // .p7m, for example, is typed application/pkcs7-mime.
    FileTypeMap.setDefaultFileTypeMap(mft);

    MailcapCommandMap mcm = new MailcapCommandMap();

    // Both the x- and the standard spelling of each PKCS type are mapped to the S/MIME data
    // handler, so parts labelled either way can be written.
    mcm.addMailcap(
      "application/x-pkcs7-mime;; x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
    mcm.addMailcap(
      "application/pkcs7-mime;; x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
    mcm.addMailcap(
      "application/x-pkcs7-signature;; x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
    mcm.addMailcap(
      "application/pkcs7-signature;; x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
    mcm.addMailcap(
      "application/x-pkcs10;; x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
    mcm.addMailcap(
      "application/pkcs10;; x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
    mcm.addMailcap(
      "multipart/signed;; x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
    // The plain text, HTML, multipart and message/rfc822 handlers are listed explicitly, so the
    // installed map covers ordinary mail parts as well as the S/MIME ones.
    mcm.addMailcap(
      "text/plain;;    x-java-content-handler=com.sun.mail.handlers.text_plain");
    mcm.addMailcap(
      "text/html;;   x-java-content-handler=com.sun.mail.handlers.text_html");
    mcm.addMailcap(
      "multipart/*;;   x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
    mcm.addMailcap(
      "message/rfc822;;  x-java-content-handler=com.sun.mail.handlers.message_rfc822");

    CommandMap.setDefaultCommandMap(mcm);
  }


  /**
   * Adds recipients of one type to the message, with each display name encoded in the given
   * charset and encoding. A String[] is used entry by entry, a String is first split on commas,
   * and any other type is rejected with a DeliveryException.
   */
  private static void addRecipients(MimeMessage pMessage, 
                         Message.RecipientType pType, 
                         Object pRecipients, 
                         String pCharset, 
                         String pEncoding) 
    throws DeliveryException, AddressException, UnsupportedEncodingException, MessagingException {
    if (pRecipients.getClass().isArray()) {
      String[] arr = (String[])pRecipients;
      for (int i = 0; i < arr.length; i ++) {
        // Null and empty entries are skipped, which also drops the empty pieces produced by a
        // trailing comma or by a lone empty string.
        if (arr[i] != null && arr[i].length() > 0) {
          pMessage.addRecipient(pType, new InternetAddress(encodeAddress(arr[i], pCharset, pEncoding)));
        }
      }
    } else  if (pRecipients instanceof String) {
      // Splits on commas that are outside double quotes. For two entries where the first has a
      // quoted display name containing a comma, the quoted comma stays in the buffer, giving two
      // addresses rather than three. Each piece is trimmed of spaces.
      String rec = (String)pRecipients;
      Vector recs = new Vector();
      StringBuffer buf = new StringBuffer();
      boolean inQuote = false;
      for(int i = 0; i < rec.length(); i ++) {
       if (rec.charAt(i) == '"') {
        // Each double quote flips the in-quote state and is kept in the buffer, so the quoted
        // display name reaches InternetAddress unchanged.
        inQuote = (inQuote) ? false : true;
        buf.append(rec.charAt(i));
       } else if (!inQuote && rec.charAt(i) == ',') {
        recs.addElement(StringUtil.trim(buf.toString(), ' '));
        buf = new StringBuffer();
       } else {
        buf.append(rec.charAt(i));
       }
      }
      // The text after the last comma is always added, even when it is empty; the array branch
      // then skips it.
      recs.addElement(StringUtil.trim(buf.toString(), ' '));
      // Recurses into the array branch, which never recurses again, so nesting is at most one
      // level deep.
      addRecipients(pMessage, pType, recs.toArray(new String[recs.size()]), pCharset, pEncoding);
     } else {
      throw new DeliveryException("Email address should be either String or String[]");
     }
  }


  /**
   * No-op; status is set directly on the request during submitRequest.
   */
  public void updateRequestStatus() throws DeliveryException {}
  
  /**
   * Encodes only the display-name part, the text before the first '<', as a MIME encoded word and
   * keeps the angle-bracket mailbox as it is. A value with no '<' is returned unchanged, and a
   * null value raises NullPointerException.
   */
  private static String encodeAddress(String pAddress, String pCharset, String pEncoding) {
    try {
      int idx = pAddress.indexOf('<');
      if (idx == -1) return pAddress;
      
      // For input of the form name followed by <mailbox>, the text before '<' (including its
      // trailing space) becomes an encoded word in pCharset using pEncoding ("B" or "Q"), and
      // "<mailbox>" is appended untouched.
      return MimeUtility.encodeText(pAddress.substring(0, idx), pCharset, pEncoding) + pAddress.substring(idx);
    } catch (UnsupportedEncodingException e) {
      // An unknown charset leaves the address unencoded instead of failing the send.
      return pAddress;
    }
  }
  
  /**
   * Builds the JavaMail session from the request's host, credentials, authentication mechanisms,
   * secure-connection mode and port. The chosen port is always stored as mail.smtp.port, which
   * submitRequest later parses.
   */
  protected Session createSession(DeliveryRequest request) {
    Properties props = new Properties();
    PasswordAuthenticator auth = null;
    
    props.put("mail.host", request.getProperty("HOST:String"));
    props.put("mail.smtp.host", request.getProperty("HOST:String"));
    // With sendpartial, JavaMail still sends to the valid recipients when some are rejected and
    // then reports the failure as SendFailedException, which submitRequest turns into a
    // partial-failure status.
    props.put("mail.smtp.sendpartial", "true");
    // Authentication is turned on only when both the user name and the password are set; with just
    // one of them the session connects without credentials.
    if (request.getProperty("USERNAME:String") != null && 
        request.getProperty("PASSWORD:String") != null) {
      props.put("mail.smtp.auth", "true");
      auth = 
          new PasswordAuthenticator(request.getStringProperty("USERNAME:String"),
                                    request.getStringProperty("PASSWORD:String"));
      DeliveryUtil.log(this, 
                       "submitRequest(): Use SMTP authentication with " + 
                       request.getStringProperty("USERNAME:String") + "/*******", 1, 
                       request.getProperties());
      // An optional space-separated list of SASL/SMTP mechanisms that limits what JavaMail will
      // try.
      String authType = (String)request.getProperty("AUTHTYPE:String");
        if (authType != null) {
            props.put("mail.smtp.auth.mechanisms", authType);
            DeliveryUtil.log(this, 
                             "submitRequest(): Use SMTP authentication types : " +
                         authType, 1, request.getProperties());
        }
    }
    
      // Port defaults: 25 for plain and STARTTLS connections, 465 for "ssl". An explicit PORT
      // property below overrides either one.
      int port = 25;
      String transport = "smtp";
      String security = (String)request.getProperty("SMTP_SECURE_CONNECTION:String");
      if (security != null) {
          DeliveryUtil.log(this, 
                           "submitRequest(): secure connection : " + 
                           security, 1, request.getProperties());
          // Security modes: "ssl" uses implicit TLS, "tls_required" demands STARTTLS and fails if
          // the server does not offer it, "tls" uses STARTTLS only when it is available, and any
          // other value adds nothing.
          if ("ssl".equals(security)) {
              transport = "smtps";
              props.put("mail.smtp.ssl.enable", true);
            port = 465;
              // The JVM system property takes a comma-separated protocol list, which JavaMail
              // expects space-separated; for example " TLSv1.2, TLSv1.3" becomes "TLSv1.2
              // TLSv1.3".
              String supportedProtocols = System.getProperty("XDO_DELIVERY_SSL_PROTOCOLS");
              if(supportedProtocols != null && supportedProtocols.length() > 0) {
                  DeliveryUtil.log(this, 
                                   "submitRequest(): -DXDO_DELIVERY_SSL_PROTOCOLS=" + supportedProtocols, 1, null);
                  String[] protocolsArray = supportedProtocols.trim().split(",");
                  StringBuffer protocolsBuf = new StringBuffer();
                  for(int i=0; i<protocolsArray.length; i++) {
                      if(protocolsBuf.length() > 0) {
                          protocolsBuf.append(" ");
                      }
                      protocolsBuf.append(protocolsArray[i].trim());
                  }
                  props.put("mail.smtp.ssl.protocols", protocolsBuf.toString());
                  DeliveryUtil.log(this, 
                                   "submitRequest(): SSL protcols=" + 
                                   props.getProperty("mail.smtp.ssl.protocols"), 1, null);
              }
          } else if ("tls_required".equals(security)) {
              props.put("mail.smtp.starttls.enable", "true");
              props.put("mail.smtp.starttls.required", "true");
          } else if ("tls".equals(security)) {
              props.put("mail.smtp.starttls.enable", "true");
          }
      }
      
      // An explicit port wins over the default chosen by the security mode.
      if (request.getProperty("PORT:Integer") != null) {
          port = request.getIntegerProperty("PORT:Integer");
      }
    props.put("mail.smtp.port", port + "");

    // auth is null when no credentials were given, so the session then has no authenticator.
    return Session.getInstance(props, auth);
  }
    
    /**
     * Picks the "smtps" transport when mail.smtp.ssl.enable is the string "true" or the socket
     * factory class is javax.net.ssl.SSLSocketFactory, and "smtp" otherwise.
     */
    protected Transport getTransport(Session session) throws NoSuchProviderException {
        String transport = "smtp";
        Properties props = session.getProperties();
        if ("true".equals(props.get("mail.smtp.ssl.enable"))  || "javax.net.ssl.SSLSocketFactory".equals(props.get("mail.smtp.socketFactory.class"))) {
            transport = "smtps";
        }
        return session.getTransport(transport);
    }

  /**
   * Submit a single request for delivery through this channel.
   * @param pRequest the request submitted for delivery. This entity represents a single request.
   * @exception DeliveryException is thrown if the specified request can not be submitted for delivery
   * due to an internal error.
   */
  @Override
  public void submitRequest(DeliveryRequest pRequest) throws DeliveryException {
    // The request must be an SMTPDeliveryRequest; this cast is outside the try, so another type
    // escapes as ClassCastException instead of a DeliveryException with status 19.
    SMTPDeliveryRequest request = (SMTPDeliveryRequest)pRequest;
    
    OutputStream logos = null;
    PrintStream logps = null;
    InputStream in = null;
    Session session = null;
    Transport tr = null;

    DeliveryUtil.log(this, "submitRequest(): called", 1, request.getProperties());
    // Status 15 is set before any work; each path below replaces it with 0, 12 or 19, except a
    // DeliveryException thrown while adding recipients, which propagates uncaught and leaves it.
    request.setStatus(15);
    try {
      Attachment content = null;
      // A prebuilt Attachment supplied by the caller is reused as the message body, and the main
      // content is added into it; otherwise a new one is built from the request properties.
      if (request.getProperty("SMTP_ATTACHMENT:Attachment") != null) {
        content = (Attachment)request.getProperty("SMTP_ATTACHMENT:Attachment");
      } else {
        content = new Attachment(request.getProperties());
      }
      
      // A null document means the content was already consumed by an earlier submission, so the
      // body is not added again and only the existing attachments are sent.
      if (request.getDocument() == null) {
        DeliveryUtil.log(this, "submitRequest(): " + 
                         "This request has been submitted at least once before. ", 1, 
                         request.getProperties());
      } else {
        DeliveryUtil.log(this, "submitRequest(): " + 
                         "This request has never been submitted before. ", 1, 
                         request.getProperties());
      
        /*
         *  Initialize the content
         */
        MimeBodyPart body = new MimeBodyPart();
        // Position 0 puts the main content first among the parts; -1 is passed when attachments
        // should come first.
        int pos = 0;
        if (request.getProperty("SMTP_ATTACHMENT_FIRST:Boolean") != null && 
          request.getBooleanProperty("SMTP_ATTACHMENT_FIRST:Boolean")) {
          pos = -1; /* -1 means the beginning */
        }
                
        in = (InputStream)request.getProperty("CONTENT:InputStream");
        // SMTP_CONTENT_TYPE must be set: a null value raises NullPointerException here, which is
        // reported as an internal error.
        if (request.getStringProperty("SMTP_CONTENT_TYPE:String").toLowerCase().startsWith("text/html")) {
          Object o = request.getDocument();
          String currentDir = null;
          // Relative resources in the HTML are resolved against the document file's directory,
          // unless SMTP_CURRENT_DIRECTORY is set, which takes precedence.
          if (o instanceof File) {
            currentDir = ((File)o).getParent();
          }
          if (request.getStringProperty("SMTP_CURRENT_DIRECTORY:String") != null) {
            currentDir = request.getStringProperty("SMTP_CURRENT_DIRECTORY:String");
          }
          // The HTML path also passes the directory mappings so that referenced resources can be
          // found; the file name is formatted with the current date.
          content.addHtmlAttachment(in,
            StringUtil.format(request.getStringProperty("SMTP_CONTENT_FILENAME:String"),new Date()),
            request.getStringProperty("SMTP_CONTENT_TYPE:String"),
            currentDir,
            body,
            (Hashtable)request.getProperty("SMTP_DIRECTORY_MAPPINGS:Hashtable"),
            pos,
            "inline");
        } else if (request.getStringProperty("SMTP_CONTENT_TYPE:String").toLowerCase().startsWith("text/plain")) {
          // The text/plain branch and the fallback branch make the same call: the content becomes
          // one inline part with the formatted file name.
          content.addAttachment(StringUtil.format(request.getStringProperty("SMTP_CONTENT_FILENAME:String"),new Date()),
                    request.getStringProperty("SMTP_CONTENT_TYPE:String"), 
                    body,
                    in,
                    pos,
                    "inline");
        } else {
          content.addAttachment(StringUtil.format(request.getStringProperty("SMTP_CONTENT_FILENAME:String"),new Date()),
                    request.getStringProperty("SMTP_CONTENT_TYPE:String"), 
                    body,
                    in, 
                    pos,
                    "inline");
        }
      }
      
      // The session is created only after the body is built, so a failure while reading the
      // content happens before any SMTP settings are applied.
      session = createSession(request);            
      
      // A protocol trace is written in debug mode or when a log file or stream is configured. A
      // caller-supplied stream wins over a file name, and with neither one a generated file in the
      // log directory is used.
      if (Logger.isDebugMode() || 
         request.getProperty("SMTP_SESSION_LOG_FILE:String") != null ||
         request.getProperty("SMTP_SESSION_LOG_OUTPUTSTREAM:OutputStream") != null) {
        logos = (OutputStream)request.getProperty("SMTP_SESSION_LOG_OUTPUTSTREAM:OutputStream");
        if (logos == null) {
            String sessionLog = request.getStringProperty("SMTP_SESSION_LOG_FILE:String");
          if (sessionLog != null && sessionLog.length() > 0) {
              // A named log file is opened for writing and replaces any existing content.
              logos = new BufferedOutputStream(new FileOutputStream(sessionLog));
              DeliveryUtil.log(this, 
                               "submitRequest(): Session debug log file : " + sessionLog, 1, 
                               request.getProperties());
            } else {
                sessionLog = getSessionLogFileName();
              DeliveryUtil.log(this, 
                               "submitRequest(): Session debug log file : " + 
                               Logger.getLogDir() + File.separator + sessionLog, 1, 
                               request.getProperties());
                // The generated name is passed to LogOutputStream, and the logged path shows it
                // inside Logger.getLogDir().
                logos = new LogOutputStream(sessionLog);
            }
        }
        // Autoflush pushes each trace line out as it is written, so the trace survives a send that
        // fails part-way.
        logps = new PrintStream(logos, true);
        session.setDebugOut(logps);
        session.setDebug(true);
      }
      
      /*
       * Create the email-message (MimeMessage)
       */ 
      MimeMessage mesg = new MimeMessage(session);
      
      /*
       * Set the body (MimeMultipart)
       */
      Multipart multipart = (Multipart)content;
      // Order matters: the content is signed first and the signed multipart is then encrypted, so
      // the signature sits inside the envelope.
      String contentType = content.getContentType();
      if (request.getProperty("SMTP_SENDER_PKCS12_FILE:String") != null) {
        SmimeMultipartSigned sig = 
          signData(request.getStringProperty("SMTP_SENDER_PKCS12_FILE:String"), 
                            request.getStringProperty("SMTP_SENDER_PKCS12_PASSWORD:String"), 
             content);
        
        // After signing, the message content type must come from the signed wrapper, not from the
        // original multipart.
        contentType = sig.generateContentType();
        multipart = (Multipart)sig;
      }
      if (request.getProperty("SMTP_RECEIVER_CERTIFICATES_FILE:String") != null) {
        // encrypt with DES-EDE3
        int encryptionAlgo = 4;
        SmimeEnveloped envelope =
          encryptData(encryptionAlgo, 
                                request.getStringProperty("SMTP_RECEIVER_CERTIFICATES_FILE:String"), 
                    multipart); 
        // Encrypted messages take the envelope's own content type, which replaces the multipart or
        // signed type chosen above.
        mesg.setContent(envelope, envelope.generateContentType());
      } else {
        mesg.setContent(multipart, contentType);
      }

      /*
       * Encoded words header config option
       * default value = UTF-8
       */
      String charset = null;
      // The header charset is SMTP_CHARSET if the JVM supports it, otherwise
      // SMTP_CHARACTER_ENCODING if supported, otherwise UTF-8. An unsupported name is therefore
      // skipped silently rather than failing.
      if (request.getProperty("SMTP_CHARSET:String") != null &&
        DeliveryUtil.isEncodingAvailable(
          request.getStringProperty("SMTP_CHARSET:String"))) {
        charset = request.getStringProperty("SMTP_CHARSET:String");
      }
      else if (request.getProperty("SMTP_CHARACTER_ENCODING:String") != null &&
        DeliveryUtil.isEncodingAvailable(
          request.getStringProperty("SMTP_CHARACTER_ENCODING:String")))
      {
        charset = request.getStringProperty("SMTP_CHARACTER_ENCODING:String");
      }
      else
      {
        charset = "UTF-8"; // default
      }
      
      DeliveryUtil.log(this, 
                       "submitRequest(): Character set for MIME headers : " + charset, 1, 
                       request.getProperties());
      
      /*
       * Encoding type
       */
        
      String enc = null;
      // "B" selects base64 encoded words in headers; "Q" would select quoted-printable. The value
      // is passed to MimeUtility without checking.
      if (request.getProperty("SMTP_ENCODING:String") != null) {
        enc = request.getStringProperty("SMTP_ENCODING:String");
      } else {
        enc = "B"; // default
      }
      
      DeliveryUtil.log(this, 
                       "submitRequest(): Character encoding for MIME headers : " + 
                       enc, 1, request.getProperties());
      /*
       * header - FROM
       */
      mesg.setFrom(new InternetAddress(encodeAddress((String)request.getProperty("SMTP_FROM:String"), charset, enc)));
      
      /*
       * header - TO
       */
      String toRecipients = (String)request.getProperty("SMTP_TO_RECIPIENTS:String");
      // Recipient properties are cast to String here, and a null or empty value adds no header of
      // that type.
      if (toRecipients != null && toRecipients.length() > 0)
      {
        addRecipients(mesg, Message.RecipientType.TO, toRecipients, charset, enc);
      }

      /*
       * header - CC
       */
      String ccRecipients = (String)request.getProperty("SMTP_CC_RECIPIENTS:String");
      if (ccRecipients != null && ccRecipients.length() > 0)
      {
        addRecipients(mesg, Message.RecipientType.CC, ccRecipients, charset, enc);
      }

      /*
       * header - BCC
       */
      String bccRecipients = (String)request.getProperty("SMTP_BCC_RECIPIENTS:String");
      if (bccRecipients != null && bccRecipients.length() > 0)
      {
        addRecipients(mesg, Message.RecipientType.BCC, bccRecipients, charset, enc);
      }
        
      // Reply-To accepts a String[] or a single String; an empty string leaves the header unset so
      // replies go to From.
      if (request.getProperty("SMTP_REPLY_TO:String") != null) {
        String[] arr = null;
        if (request.getProperty("SMTP_REPLY_TO:String").getClass().isArray()) {
          arr = (String[])request.getProperty("SMTP_REPLY_TO:String");
        } else {
          String replyTo = request.getStringProperty("SMTP_REPLY_TO:String");
          if (replyTo != null && replyTo.length() > 0) {
            arr = new String[1];
            arr[0] = replyTo;
          } else {
            arr = new String[0];
          }
        }
        // Each reply-to address gets the same display-name encoding as the other headers.
        if (arr != null && arr.length > 0) {
          InternetAddress[] addresses = new InternetAddress[arr.length];
          for (int i = 0; i < arr.length; i ++) {
            addresses[i] = new InternetAddress(encodeAddress(arr[i], charset, enc));
          }
          mesg.setReplyTo(addresses);
        }
      }
      
      // header - Subject
      mesg.setSubject(request.getStringProperty("SMTP_SUBJECT:String"), charset);
      
      DeliveryUtil.log(this, "submitRequest(): connecting to SMTP server", 1, request.getProperties());
      // The transport is chosen from the finished session properties, so the "ssl" mode set in
      // createSession decides between smtp and smtps.
      tr = getTransport(session);
      // With credentials, the host, port and account are passed explicitly; the port always parses
      // because createSession always stores mail.smtp.port.
      if (request.getProperty("USERNAME:String") != null && 
        request.getProperty("PASSWORD:String") != null) {
        int port = Integer.parseInt(session.getProperty("mail.smtp.port"));
        tr.connect(request.getStringProperty("HOST:String"), 
                   port, 
                   request.getStringProperty("USERNAME:String"),
                   request.getStringProperty("PASSWORD:String"));
      } else {
        // Without credentials, the host and port come from the session properties.
        tr.connect();
      }
      
      // saveChanges fills in the derived headers such as Message-ID and the MIME headers before
      // the message is written to the wire.
      mesg.saveChanges();
      
      DeliveryUtil.log(this, "submitRequest(): sending message", 1, request.getProperties());
      // The envelope recipients are all TO, CC and BCC addresses. BCC ones receive the mail, but
      // JavaMail does not write the Bcc header into the transmitted message.
      tr.sendMessage(mesg, mesg.getAllRecipients());
      
      // close the transport
      tr.close();

      // Status 0 is reached only when sendMessage returned without an exception.
      request.setStatus(0); /* Successful */
      request.setStatusMessage("Message has been successfully sent to all addresses.");
      DeliveryUtil.log(this, "submitRequest(): exiting", 1, request.getProperties());
    } catch (SendFailedException e) {
      
      // Reached on a partial or complete send failure. The handler does not rethrow: the caller
      // learns the result from status 12 and a message listing the invalid, the unsent and the
      // delivered addresses.
      StringBuffer msg = new StringBuffer();
      if (e.getInvalidAddresses() != null) {
        msg.append("Message has not been sent for following invalid addresses: ");
        Address[] address = e.getInvalidAddresses();
        for (int i = 0; i < address.length; i ++) {
          msg.append(address[i].toString()).append(" ");
        }
        msg.append("\n");
      }
      if (e.getValidUnsentAddresses() != null) {
        // Status 12 is also set unconditionally after the message is built, so it applies whether
        // or not any valid addresses were unsent.
        request.setStatus(12);
        msg.append("Message has not been sent for following addresses by some reason: ");
        Address[] address = e.getValidUnsentAddresses();
        for (int i = 0; i < address.length; i ++) {
          msg.append(address[i].toString()).append(" ");
        }
        msg.append("\n");
        msg.append(e.getMessage());
      }
      if (e.getValidSentAddresses() != null) {
        msg.append("Message has been sent for following addresses: ");
        Address[] address = e.getValidSentAddresses();
        for (int i = 0; i < address.length; i ++) {
          msg.append(address[i].toString()).append(" ");
        }
        msg.append("\n");
      }
      DeliveryUtil.log(this, msg.toString(), 1, request.getProperties());
      request.setStatus(12); /* Failed */
      request.setStatusMessage(msg.toString());
    } catch (MessagingException e) {
      // SendFailedException extends MessagingException, so the catch above must come first for
      // partial failures to be reported without an exception.
      request.setStatus(19); /* Internal error */
      request.setStatusMessage("Failed : Internal error : " + e.getMessage());
      throw new DeliveryException(e);
    } catch (IOException e) {
      request.setStatus(19); /* Internal error */
      request.setStatusMessage("Failed : Internal error : " + e.getMessage());
      throw new DeliveryException(e);
    } catch (Exception e) {
      // Any other failure, such as a null content type, a bad keystore or a ClassCastException on
      // a property, becomes status 19 and is rethrown wrapped in a DeliveryException.
      request.setStatus(19); /* Internal error */
      request.setStatusMessage("Failed : Internal error : " + e.getMessage());
      throw new DeliveryException(e);
    } finally {
        // The transport is closed on every path, including after a failure; errors from close are
        // ignored so they cannot replace the original exception.
        if (tr != null) {try {tr.close();} catch (Exception e) {}}
      tr = null;
      session = null;
      in = null;
        if(logps != null) 
        {
            try 
            {
                logps.flush();
                // A stream supplied by the caller is only flushed and left open for the caller to
                // close; streams this method opened are closed.
                if(request.getProperty("SMTP_SESSION_LOG_OUTPUTSTREAM:OutputStream") == null) 
                {
                    logps.close();
                }
            } catch(Exception e) {}
            logps = null;
        }
    }
  }

  /**
   * Encrypt data.
   */
  private static SmimeEnveloped encryptData(
      int encryptionAlgo, String receiverCertificates, Multipart multipart) 
    throws DeliveryException {
    
    // Wraps the multipart in a MimeBodyPart, creates an envelope with the chosen cipher, and adds
    // each X.509 certificate in the file as a recipient. Any failure, including a missing file, is
    // wrapped in a DeliveryException.
    InputStream fis = null;
    
    try {
      // Encrypt the message
      MimeBodyPart bp = new MimeBodyPart();
      bp.setContent(multipart);
      SmimeEnveloped envelope = getEnvelopedMessage(bp, encryptionAlgo);

      // The file may hold several concatenated certificates, and they are read one after another
      // from a single buffered stream.
      fis = new BufferedInputStream(new FileInputStream(receiverCertificates));

      // Load in the recipient certificates until none is left
      CertificateFactory cf = CertificateFactory.getInstance("X.509");


      X509Certificate recipientCert;
      // generateCertificate throws CertificateException at the end of the stream, which ends the
      // loop. For a file with two certificates, two recipients are added and the third call breaks
      // out.
      while (true) {
        try {
          recipientCert = (X509Certificate)cf.generateCertificate(fis);
          envelope.addRecipient(recipientCert);
          Logger.log("Recipiend cert added: " + recipientCert.toString(), 1);
        } catch (CertificateException ce) {
          break;
        }
      }
      return envelope;

    } catch (Exception e) {
      throw new DeliveryException(e);
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException ioe) {}
      }
    }
  }

  /**
   * Maps an ENCRYPT_ constant to the cipher. Negative values and values of NUM_ENCRYPT_ALGOS or
   * more use RC2 with a 40-bit key, the same as ENCRYPT_RC2_40. For example, 4 selects DES-EDE3
   * CBC and 7 selects AES-256 CBC.
   */
  private static SmimeEnveloped
    getEnvelopedMessage(MimeBodyPart body, int encryptionAlgo)
    throws MessagingException, IOException {

    SmimeEnveloped envelope = null;
    // RC2-40 for out-of-range values
    if (encryptionAlgo < 0 || encryptionAlgo >= NUM_ENCRYPT_ALGOS
      || encryptionAlgo == ENCRYPT_RC2_40)
      envelope = new SmimeEnveloped(body,
        new RC2AlgorithmIdentifier(40));
    else if (encryptionAlgo == ENCRYPT_RC2_64)
      envelope = new SmimeEnveloped(body,
        new RC2AlgorithmIdentifier(64));
    else if (encryptionAlgo == ENCRYPT_RC2_128)
      envelope = new SmimeEnveloped(body,
        new RC2AlgorithmIdentifier(128));
    else if (encryptionAlgo == ENCRYPT_DES)
      envelope = new SmimeEnveloped(body, Smime.dES_CBC);
    else if (encryptionAlgo == ENCRYPT_DES_EDE3)
      envelope = new SmimeEnveloped(body, Smime.dES_EDE3_CBC);
    else if (encryptionAlgo == ENCRYPT_AES_128)
      envelope = new SmimeEnveloped(body, AlgID.aes128_CBC);
    else if (encryptionAlgo == ENCRYPT_AES_192)
      envelope = new SmimeEnveloped(body, AlgID.aes192_CBC);
    else if (encryptionAlgo == ENCRYPT_AES_256)
      envelope = new SmimeEnveloped(body, AlgID.aes256_CBC);
    else
      throw new RuntimeException("Unrecognized algorithm option.");

    return envelope;
  }


  /**
   * Sign data
   *
   * @param senderPKCS12File the PKCS12 file for the sender
   * @param senderPKCS12Password the password for the PKCS12 file
   * @param content The MIME parseable part to be signed
   */
  private static SmimeMultipartSigned signData(String senderPKCS12File, String senderPKCS12Password, MimeMultipart content)
  throws DeliveryException {

    File f = null;
    SmimeMultipartSigned sig = null;
    // Produces a multipart/signed wrapper around the content using a SHA-1 digest and the first
    // key entry in the PKCS#12 file. The signer certificate is embedded so that receivers can
    // verify the signature.
    try {
      // Sign the message
      MimeBodyPart bp = new MimeBodyPart();
      bp.setContent(content);
      sig = new SmimeMultipartSigned(bp, AlgID.sha1);
      PrivateKey signerKey = null;
      X509Certificate signerCert = null;
      // A null password is allowed; the same value is used both to open the keystore and to
      // recover the key.
      KeyStore ks = KeyStore.getInstance("PKCS12");
      char[] password = null;
      if(senderPKCS12Password != null) {
        password = senderPKCS12Password.toCharArray();
      }
      FileInputStream fin = null;
      try {
        // load in the PKCS12 keystore file
        fin = new FileInputStream(senderPKCS12File);
        // The input stream is closed right after loading, whether or not the load succeeds.
        ks.load(fin, password);    
      } finally {
        if (fin != null) {
          try {
            fin.close();
          } catch (IOException ioe) {}
        }
      }
      // Only the first alias is used; any further entries in the file are ignored.
      Enumeration e = ks.aliases();
      if (e == null || e.hasMoreElements() == false)  throw new DeliveryException("PKCS-12 file invalid");
      String alias = (String)e.nextElement();
      signerKey = (PrivateKey)ks.getKey(alias, password);
      signerCert = (X509Certificate)ks.getCertificate(alias);
      // A first alias that holds only a certificate, or only a key, makes the file unusable and is
      // reported as invalid.
      if (signerCert == null || signerKey == null)
        throw new DeliveryException("PKCS-12 file invalid");
      sig.addCertificate(signerCert);
      sig.addSignature(signerKey, signerCert);
    } catch (Exception e) {
      // All failures, including the DeliveryExceptions thrown above, are wrapped again in a new
      // DeliveryException.
      throw new DeliveryException(e);
    }
    return sig;
  }


  /**
   * Construct the Email <code>Message</code> and save it to the output stream. 
   */
  public void writeEmailMessage(DeliveryRequest pRequest, OutputStream outStream) throws XDOException {
    
    // Builds the body exactly as submitRequest does but never connects, signs or encrypts, and
    // writes the MIME message to outStream. As in submitRequest, this cast is outside the try, so
    // a wrong request type raises ClassCastException.
    SMTPDeliveryRequest request = (SMTPDeliveryRequest)pRequest;
    
    InputStream in = null;
    Session session = null;

    DeliveryUtil.log(this, "writeEmailMessage(): called", 1, request.getProperties());
    try {
      Attachment content = null;
      if (request.getProperty("SMTP_ATTACHMENT:Attachment") != null) {
        content = (Attachment)request.getProperty("SMTP_ATTACHMENT:Attachment");
      } else {
        content = new Attachment(request.getProperties());
      }
      
      // Just as in submitRequest, a null document means only the existing attachments are used.
      if (request.getDocument() == null) {
        DeliveryUtil.log(this, "writeEmailMessage(): " + 
                         "This request has been submitted at least once before. ", 1, 
                         request.getProperties());
      } else {
        DeliveryUtil.log(this, "writeEmailMessage(): " + 
                         "This request has never been submitted before. ", 1, 
                         request.getProperties());
      
        /*
         *  Initialize the content
         */
        MimeBodyPart body = new MimeBodyPart();
        int pos = 0;
        if (request.getProperty("SMTP_ATTACHMENT_FIRST:Boolean") != null && 
          request.getBooleanProperty("SMTP_ATTACHMENT_FIRST:Boolean")) {
          pos = -1; /* -1 means the beginning */
        }
                
        in = (InputStream)request.getProperty("CONTENT:InputStream");
        if (request.getStringProperty("SMTP_CONTENT_TYPE:String").toLowerCase().startsWith("text/html")) {
          Object o = request.getDocument();
          String currentDir = null;
          if (o instanceof File) {
            currentDir = ((File)o).getParent();
          }
          if (request.getStringProperty("SMTP_CURRENT_DIRECTORY:String") != null) {
            currentDir = request.getStringProperty("SMTP_CURRENT_DIRECTORY:String");
          }
          content.addHtmlAttachment(in,
            StringUtil.format(request.getStringProperty("SMTP_CONTENT_FILENAME:String"),new Date()),
            request.getStringProperty("SMTP_CONTENT_TYPE:String"),
            currentDir,
            body,
            (Hashtable)request.getProperty("SMTP_DIRECTORY_MAPPINGS:Hashtable"),
            pos,
            "inline");
        } else if (request.getStringProperty("SMTP_CONTENT_TYPE:String").toLowerCase().startsWith("text/plain")) {
          content.addAttachment(StringUtil.format(request.getStringProperty("SMTP_CONTENT_FILENAME:String"),new Date()),
                    request.getStringProperty("SMTP_CONTENT_TYPE:String"), 
                    body,
                    in,
                    pos,
                    "inline");
        } else {
          content.addAttachment(StringUtil.format(request.getStringProperty("SMTP_CONTENT_FILENAME:String"),new Date()),
                    request.getStringProperty("SMTP_CONTENT_TYPE:String"), 
                    body,
                    in, 
                    pos,
                    "inline");
        }
      }
      
      // The host name, port and user credentials are not available.
      // Hence we just construct a message and write out to the output stream.
      Properties props = new Properties();
      PasswordAuthenticator auth = null;
    
      // placeholder host, the message is only written to a stream
      props.put("mail.host", "anonymous.anonymous.com");
      props.put("mail.smtp.host", "anonymous.anonymous.com");
      int port = 25;

      // The session only provides defaults for building and writing the message; the host set
      // above is never contacted.
      session = Session.getInstance(props, null);
      
      MimeMessage mesg = new MimeMessage(session);
      // The Attachment is set directly, so the Content-Type comes from the multipart itself.
      mesg.setContent(content);
      
      String charset = null;
      if (request.getProperty("SMTP_CHARSET:String") != null &&
        DeliveryUtil.isEncodingAvailable(
          request.getStringProperty("SMTP_CHARSET:String")))
      {
        charset = request.getStringProperty("SMTP_CHARSET:String");
      }
      else if (request.getProperty("SMTP_CHARACTER_ENCODING:String") != null &&
        DeliveryUtil.isEncodingAvailable(
          request.getStringProperty("SMTP_CHARACTER_ENCODING:String")))
      {
        charset = request.getStringProperty("SMTP_CHARACTER_ENCODING:String");
      }
      else
      {
        charset = "UTF-8"; // default
      }
      
      DeliveryUtil.log(this, "submitRequest(): Character set for MIME headers : " + charset, 1, request.getProperties()); 
      String enc = null;
      if (request.getProperty("SMTP_ENCODING:String") != null) {
        enc = request.getStringProperty("SMTP_ENCODING:String");
      } else {
        enc = "B"; // default
      }
        
      DeliveryUtil.log(this, "submitRequest(): Character encoding for MIME headers : " + enc, 1, request.getProperties());
        
      // 
      // Set the from address to a generic address
      // 
      StringBuffer msgBuffer = new StringBuffer();
      msgBuffer.append("Created by ").append("Oracle BI Publisher");
      // From has an empty mailbox and a fixed display name encoded in the chosen charset, because
      // no real sender is known here.
      mesg.setFrom(new InternetAddress("", msgBuffer.toString(), charset));

      // Recipients are passed as Object, so this path accepts a String[] as well as a
      // comma-separated String.
      if (request.getProperty("SMTP_TO_RECIPIENTS:String") != null) {
        addRecipients(mesg, Message.RecipientType.TO, request.getProperty("SMTP_TO_RECIPIENTS:String"), charset, enc);
      }

      if (request.getProperty("SMTP_CC_RECIPIENTS:String") != null) {
        addRecipients(mesg, Message.RecipientType.CC, request.getProperty("SMTP_CC_RECIPIENTS:String"), charset, enc);
      }

      if (request.getProperty("SMTP_BCC_RECIPIENTS:String") != null) {
        addRecipients(mesg, Message.RecipientType.BCC, request.getProperty("SMTP_BCC_RECIPIENTS:String"), charset, enc);
      }
        
      // A single reply-to String is used as given, so unlike submitRequest an empty value is not
      // skipped here.
      if (request.getProperty("SMTP_REPLY_TO:String") != null) {
        String[] arr = null;
        InternetAddress[] addresses = null;
        if (request.getProperty("SMTP_REPLY_TO:String").getClass().isArray()) {
          arr = (String[])request.getProperty("SMTP_REPLY_TO:String");
          addresses = new InternetAddress[arr.length];
        } else {
          arr = new String[1];
          arr[0] = request.getStringProperty("SMTP_REPLY_TO:String");
          addresses = new InternetAddress[1];
        }
        
        for (int i = 0; i < arr.length; i ++) {
          addresses[i] = new InternetAddress(encodeAddress(arr[i], charset, enc));
        }
        mesg.setReplyTo(addresses);
      }
      
      // header - Subject
      mesg.setSubject(msgBuffer.toString(), charset);

      // Headers are finalized before serialization, just as they are before sending.
      mesg.saveChanges();

      OutputStream myOutStream = outStream;
      // Unbuffered targets are wrapped in a 32 KB buffer; the flush below pushes the data through,
      // and the caller's stream is left open.
      if (!(myOutStream instanceof BufferedOutputStream)) {
        myOutStream = new BufferedOutputStream(myOutStream, 32768);
      }
      
      mesg.writeTo(myOutStream);
      myOutStream.flush();
    } catch (IOException e) {
      request.setStatus(19); /* Internal error */
      request.setStatusMessage("Failed : Internal error : " + e.getMessage());
      throw new XDOException(e);
    } catch (Throwable t) {
      // Any failure, errors included, sets status 19 and is rethrown as an XDOException.
      request.setStatus(19); /* Internal error */
      request.setStatusMessage("Failed : Internal error : " + t.getMessage());
      throw new XDOException(t);
    } finally {
      session = null;
      in = null;
    }
  }

  @Override
  public void updateRequestStatus(DeliveryRequest pRequest) throws DeliveryException {}

  /**
   * Turns an HTML file and its images into one MIME document written to mhtmlOut. The HTML is
   * added as an inline part with its images resolved, a minimal request is built around it, and
   * writeEmailMessage serializes it. The temporary file used while parsing is deleted on every
   * path.
   */
  public static void generateMHTML(Properties props, OutputStream mhtmlOut) throws XDOException {
      
      String htmlFile = null;
      String tmpDir = null;
      String htmlImageDir = null;
      String htmlImageBaseURI = null;
      File parsedHtmlTmpFile = null;
      
      try {
          // The temporary directory comes from "system-temp-dir" and falls back to the JVM's
          // java.io.tmpdir.
          tmpDir = props.getProperty("system-temp-dir");
          if(tmpDir == null) {
            tmpDir = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
          }
          // This temporary file receives the rewritten HTML produced by addHtmlAttachment.
          parsedHtmlTmpFile = TmpFile.createTmpFile("SMTPDeliveryRH", ".tmp", tmpDir); //$NON-NLS-1$ //$NON-NLS-2$
          htmlFile = props.getProperty("HTML_FILE"); //$NON-NLS-1$
          htmlImageDir = props.getProperty("html-image-dir"); //$NON-NLS-1$
          htmlImageBaseURI = props.getProperty("html-image-base-uri"); //$NON-NLS-1$
      
          SMTPDeliveryRequestHandler reqHandler = new SMTPDeliveryRequestHandler();
          DeliveryRequest pReq =
                new DeliveryManager().createRequest("smtp_email"); //$NON-NLS-1$
          // The From and Subject values set here are not read by writeEmailMessage, which sets its
          // own generic From and Subject.
          pReq.addProperty("SMTP_FROM:String", "nobody@nobody.com");
          pReq.addProperty("SMTP_SUBJECT:String", ""); //$NON-NLS-1$
          Attachment attachment = new Attachment();
          File f = new File(htmlFile);
          Hashtable pDirMappings = null;

          // Add in the HTML including inline processing
          // for images
          // Pass in the location of the directory that contains image files
          // that html refers to.
          FileInputStream fIn = null;
          try {
            fIn = new FileInputStream(f);
                // With a base URI, image references that start with it are looked up in
                // html-image-dir. Without one, no mapping is passed and images are resolved
                // relative to the HTML file's directory.
                if(htmlImageBaseURI != null && !"".equals(htmlImageBaseURI)) {
                    pDirMappings = new java.util.Hashtable(1);
                    pDirMappings.put(htmlImageBaseURI, htmlImageDir);
                }

            // Position -1 puts the HTML first, ahead of the body part added later. The extra
            // arguments ask for HTML parsing into parsedHtmlTmpFile.
            attachment.addHtmlAttachment(fIn, f.getName(), "text/html", f.getParent(), new MimeBodyPart(), pDirMappings, -1, "inline", true, parsedHtmlTmpFile); //$NON-NLS-1$ //$NON-NLS-2$
          }
          finally {
            if (fIn!=null) {
              try {
                fIn.close();
              }
              catch (IOException ioe) {}
            }
          }

          f = null;
          pDirMappings =null;
          // ================================================================
          // generate the request
          // ================================================================
          pReq.addProperty("SMTP_ATTACHMENT:Attachment", attachment);
          // The required message body is a single space in UTF-8 text, so writeEmailMessage has a
          // plain-text main part to add.
          pReq.addProperty("SMTP_CONTENT_TYPE:String", "text/plain;charset=UTF-8"); //$NON-NLS-1$
          pReq.addProperty("SMTP_CONTENT_FILENAME:String", "messageBody.txt"); //$NON-NLS-1$
          String messageBody = " ";
          pReq.addProperty("CONTENT:InputStream", new ByteArrayInputStream(messageBody.getBytes("UTF-8"))); //$NON-NLS-1$
        // Buffering to the temporary directory is requested only when that directory exists.
        if (tmpDir != null && new File(tmpDir).exists()) {
            pReq.addProperty("BUFFERING_MODE:Boolean", "true");
            pReq.addProperty("TEMP_DIR:String", tmpDir);        
        }

        reqHandler.writeEmailMessage(pReq, mhtmlOut);
      } catch (Throwable t) {
          throw new XDOException(t);
      } finally {
          // The temporary file is deleted whether generation succeeded or failed.
          if(parsedHtmlTmpFile != null) {
              parsedHtmlTmpFile.delete();
        }
      }
  }

  /**
   * Builds a unique-looking trace file name from the log timestamp and a hex suffix. It is
   * synchronized because it updates the shared static counter.
   */
  private static final synchronized String getSessionLogFileName() {
    sLogFileNameIndexNum++;
    // The counter goes back to 1 once it reaches Integer.MAX_VALUE, so it stays positive.
    if (sLogFileNameIndexNum >= Integer.MAX_VALUE) {
        sLogFileNameIndexNum = 1;
    }
    // The double is truncated to an int, which cannot go above Integer.MAX_VALUE, and the
    // remainder is below 1048575. So the hex suffix has at most five digits: for example, a value
    // of 1048576 gives 1, which becomes "1".
    int ranNo = (int)(Math.random() * Integer.MAX_VALUE + sLogFileNameIndexNum) % 1048575;
    return LOG_PREFIX + Logger.getTimeStampStr() + "_" +
            Integer.toHexString(ranNo) + ".out";
  }
}
