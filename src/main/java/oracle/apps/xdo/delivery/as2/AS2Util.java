/*
 * Builds AS2 payloads as S/MIME and fetches the matching receipt (MDN). signData, encryptData and
 * compressData each take the document from the AS2Request, wrap it in a MIME body part, apply one
 * transform (SHA-1 signature, envelope to a receiver certificate, or compression), and store the
 * result back as the request's body and content type. Chaining calls therefore layers transforms,
 * and output goes to the request's temp file when one is set, otherwise to memory. MIC values,
 * Base64 MD5 and SHA-1 digests of the body part bytes, are stored in the request for comparison
 * with the receipt. getMessage polls an IMAP folder until a listener thread finds the MDN, then
 * parses it and verifies its signature, handing results back through static volatile fields.
 */
package oracle.apps.xdo.delivery.as2;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.FileTypeMap;
import javax.activation.MailcapCommandMap;
import javax.activation.MimetypesFileTypeMap;
import javax.mail.Address;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.event.MessageCountAdapter;
import javax.mail.event.MessageCountEvent;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.delivery.DeliveryUtil;
import oracle.security.crypto.cert.KeyPairPKCS12;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.core.AlgorithmIdentifierException;
import oracle.security.crypto.core.PrivateKey;
import oracle.security.crypto.smime.Smime;
import oracle.security.crypto.smime.SmimeCompressed;
import oracle.security.crypto.smime.SmimeEnveloped;
import oracle.security.crypto.smime.SmimeMultipartSigned;

public final class AS2Util
  implements AS2Constants
{
    
  public static final String RCS_ID="$Header$";
  /**
   * Initializing this constant registers RCS_ID as a side effect of class loading; the boolean
   * result is only kept.
   */
  public static final boolean RCS_ID_RECORDED =
        VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.delivery.as2");
    
  /**
   * Passed to every generateContentType call, so the header written with the payload and the
   * content type stored in the request are built the same way.
   */
  private static boolean useStandardContentTypes = true;
  /**
   * Written by the IMAP listener thread and read by the polling loop in getMessage, hence
   * volatile; getMessage resets it to false at the start of each call.
   */
  private static volatile boolean messageFound = false;
  /**
   * Last MDN parsed by the listener; static, so getMessage(AS2Request) returns whatever the most
   * recent listener stored, or null if none matched in time.
   */
  private static volatile MDNParse parse = null;
  /**
   * Set to a message text by the listener when MDN signature verification throws; getMessage turns
   * a non-null value into an AS2Exception when a certificate was given.
   */
  private static volatile String signatureFailure = null;
    
  /**
   * Each path is the temp directory string with a fixed name appended directly, so the directory
   * value must end with a separator for the file to land inside it.
   */
  public static final String SIGNED_FILE =
    GlobalProperties.getTempDir() + "signFile.p7m";
  public static final String ENCRYPTED_FILE =
    GlobalProperties.getTempDir() + "encryptedData.p7m";
  public static final String SIGNED_ENCRYPTED_FILE =
    GlobalProperties.getTempDir() + "signedEncryptedData.p7m";
  public static final String COMPRESSED_FILE =
    GlobalProperties.getTempDir() + "compressed.p7m";
  public static final String SIGNED_COMPRESSED_FILE =
    GlobalProperties.getTempDir() + "signedCompressed.p7m";
  public static final String COMPRESSED_ENCRYPTED_FILE =
    GlobalProperties.getTempDir() + "compressedEncrypted.p7m";
  public static final String SIGNED_ENCRYPTED_COMPRESSED_FILE =
    GlobalProperties.getTempDir() + "signedEncryptedCompressed.p7m";
        
  /**
   * Platform separator used by getContents to rejoin lines, so "\r\n" input comes back with this
   * JVM's endings.
   */
  private static final String lineSep = System.getProperty("line.separator");
    
  /**
   * Extension-to-type table; ".aps" maps to multipart/signed, which is the extension getMessage
   * uses when storing an MDN to disk.
   */
  public static final MimetypesFileTypeMap MIME_FILETYPE_MAP = new MimetypesFileTypeMap();
  /**
   * Content-type-to-handler table consulted by the activation framework when a body part's content
   * is set or read.
   */
  public static final MailcapCommandMap MAILCAP_COMMAND_MAP = new MailcapCommandMap();
    
  /**
   * Runs once when the class loads and installs both maps as JVM-wide defaults, affecting every
   * JavaMail and activation user in the process.
   */
  static
  {
    MIME_FILETYPE_MAP.addMimeTypes("application/pkcs7-mime p7m P7M");
    MIME_FILETYPE_MAP.addMimeTypes("application/pkcs7-signature p7s P7S");
    MIME_FILETYPE_MAP.addMimeTypes("application/pkcs7-signature p7c p7C");
    MIME_FILETYPE_MAP.addMimeTypes("application/pkcs10 p10 P10");
    MIME_FILETYPE_MAP.addMimeTypes("multipart/signed aps APS");
    MIME_FILETYPE_MAP.addMimeTypes("application/octet-stream bin BIN");
    FileTypeMap.setDefaultFileTypeMap(MIME_FILETYPE_MAP);
        
    // Raw binary, EDIFACT and XML parts use the binary handler, so their content can be given as a
    // byte array to setContent.
    MAILCAP_COMMAND_MAP.addMailcap("application/octet-stream;; x-java-content-handler=oracle.apps.xdo.delivery.as2.BinaryDataContentHandler");
    MAILCAP_COMMAND_MAP.addMailcap("application/EDIFACT;; x-java-content-handler=oracle.apps.xdo.delivery.as2.BinaryDataContentHandler");
    MAILCAP_COMMAND_MAP.addMailcap("application/xml;; x-java-content-handler=oracle.apps.xdo.delivery.as2.BinaryDataContentHandler");
        
    // Here plain application/pkcs7-mime gets the binary handler; init installs a map that gives it
    // the S/MIME handler instead, so which applies depends on whether init has run since.
    MAILCAP_COMMAND_MAP.addMailcap("application/x-pkcs7-mime;; x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
    MAILCAP_COMMAND_MAP.addMailcap("application/pkcs7-mime;; x-java-content-handler=oracle.apps.xdo.delivery.as2.BinaryDataContentHandler");
    MAILCAP_COMMAND_MAP.addMailcap("application/x-pkcs7-signature;; x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
    MAILCAP_COMMAND_MAP.addMailcap("application/pkcs7-signature;; x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
    MAILCAP_COMMAND_MAP.addMailcap("application/x-pkcs10;; x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
    MAILCAP_COMMAND_MAP.addMailcap("application/pkcs10;; x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
    MAILCAP_COMMAND_MAP.addMailcap("multipart/signed;; x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
    // Standard JavaMail handlers for text, multipart and nested messages, placed in the same map
    // so ordinary parts still resolve.
    MAILCAP_COMMAND_MAP.addMailcap("text/plain;;    x-java-content-handler=com.sun.mail.handlers.text_plain");
    MAILCAP_COMMAND_MAP.addMailcap("text/html;;   x-java-content-handler=com.sun.mail.handlers.text_html");
    MAILCAP_COMMAND_MAP.addMailcap("multipart/*;;   x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
    MAILCAP_COMMAND_MAP.addMailcap("message/rfc822;;  x-java-content-handler=com.sun.mail.handlers.message_rfc822");
    CommandMap.setDefaultCommandMap(MAILCAP_COMMAND_MAP);
        
        
  }
    
  /**
   * Only static members are used; instances are never created.
   */
  private AS2Util()
  {
  }
    
  /**
   * Reads a text file with the platform default charset and returns every line followed by
   * lineSep, the last one included; an empty file gives "". For "a\r\nb" the result is "a" + sep +
   * "b" + sep.
   */
  public static String getContents(File aFile)
    throws AS2Exception
  {
    BufferedReader reader = null;
        
    StringBuffer contents = null;
        
    try
    {
      // Missing files and read errors are printed and rethrown as AS2Exception carrying the
      // original message.
      reader = new BufferedReader(new FileReader(aFile));
            
      String line = "";
      contents = new StringBuffer();
      // readLine strips "\n", "\r" or "\r\n", so the original line endings are not kept.
      while ((line = reader.readLine()) != null)
      {
        contents.append(line);
        contents.append(lineSep);
      }
    }
    catch (FileNotFoundException fe)
    {
      fe.printStackTrace();
      throw new AS2Exception("File cannot be found " +
        fe.getMessage());
    }
    catch (IOException fe)
    {
      fe.printStackTrace();
      throw new AS2Exception("File cannot be read " + fe.getMessage());
    }
        
    // contents is never null here, since every failure path above throws.
    return contents.toString();
  }
    
  /**
   * Loads a whole file into an array sized from File.length(), so files over Integer.MAX_VALUE
   * bytes are rejected before allocation.
   */
  public static byte[] getBytesFromFile(File aFile)
    throws AS2Exception
  {
    InputStream is = null;
        
    try
    {
      is = new FileInputStream(aFile);
    }
    catch (FileNotFoundException fe)
    {
      fe.printStackTrace();
      throw new AS2Exception("Binary EDI File not found " +
        fe.getMessage());
    }
        
    //get the size of the file
    long length = aFile.length();
        
    // Create the byte array to hold the data
    if (length > Integer.MAX_VALUE)
    {
      //File is too large
      throw new AS2Exception("EDI File too large");
    }
        
    // A zero-length file yields an empty array and the read loop below does not run.
    byte[] bytes = new byte[(int)length];
        
    //read in the bytes
    int offset = 0;
    int numRead = 0;
    try
    {
      // read may fill less than asked; the loop keeps going until the array is full or read
      // returns -1 at end of file.
      while ((offset < bytes.length) &&
        ((numRead = is.read(bytes, offset, bytes.length - offset)) >= 0))
      {
        // numRead is never -1 here because the loop condition stops first.
        offset += numRead;
      }
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
      throw new AS2Exception("Error while reading binary data");
    }
        
    //Ensure all bytes were read
    if (offset < bytes.length)
    {
      // A file that shrank between length() and reading leaves offset short; that is reported as
      // an AS2Exception with the IOException text.
      try
      {
        throw new IOException("Could not completely read file " + aFile.getName());
      }
      catch (IOException fe)
      {
        fe.printStackTrace();
        throw new AS2Exception(fe.getMessage());
      }
    }
    try
    {
      is.close();
    }
    catch ( IOException ioe )
    {
      ioe.printStackTrace();
      throw new AS2Exception("Error while closing binary EDI file. " +
        ioe.getMessage());
    }
        
    return bytes;
  }
    
  /**
   * This method is called to do common initialization for signing/encrypting data
   * @param from
   * @param to
   * @param subject
   * @return
   * @throws AS2Exception
   */
  public static MimeMessage init(String from, String to, String subject)
    throws AS2Exception
  {
    MimeMessage data = null;
    try
    {
      // Properties for a POP3 store and SMTP transport; only the message built below uses the
      // session here.
      Properties props = new Properties();
      props.setProperty("mail.store.protocol", "pop3");
      props.setProperty("mail.transport.protocol", "smtp");
      props.setProperty("mail.user", "as2user@mail.example");
      props.setProperty("mail.smtp.host", "smtp.mail.example");
      props.setProperty("mail.smtp.auth", "true");
            
      // getDefaultInstance returns the JVM-wide shared session, so these properties apply only if
      // this call is the one that creates it.
      Session session = Session.getDefaultInstance(props, null);
            
            
      // Parse Mime inforation
      MimetypesFileTypeMap MIME_FILETYPE_MAP = new MimetypesFileTypeMap();
      // Builds fresh maps and installs them as defaults, replacing the ones from the static block
      // for the whole JVM.
      MIME_FILETYPE_MAP.addMimeTypes("application/pkcs7-mime p7m P7M");
      MIME_FILETYPE_MAP.addMimeTypes("application/pkcs7-signature p7s P7S");
      MIME_FILETYPE_MAP.addMimeTypes("application/pkcs7-signature p7c p7C");
      MIME_FILETYPE_MAP.addMimeTypes("application/pkcs10 p10 P10");
      MIME_FILETYPE_MAP.addMimeTypes("multipart/signed aps APS");
      MIME_FILETYPE_MAP.addMimeTypes("application/octet-stream bin BIN");
      FileTypeMap.setDefaultFileTypeMap(MIME_FILETYPE_MAP);
            
      // define mailcap information, ie. what handlers exist for
      // these content-types.

      MailcapCommandMap MAILCAP_COMMAND_MAP = new MailcapCommandMap();
      MAILCAP_COMMAND_MAP.addMailcap("application/octet-stream;; x-java-content-handler=oracle.apps.xdo.delivery.as2.BinaryDataContentHandler");
      MAILCAP_COMMAND_MAP.addMailcap("application/x-pkcs7-mime;; x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
      // Unlike the static block, plain application/pkcs7-mime is bound to the S/MIME handler in
      // this map.
      MAILCAP_COMMAND_MAP.addMailcap("application/pkcs7-mime;; x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
      MAILCAP_COMMAND_MAP.addMailcap("application/x-pkcs7-signature;; x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
      MAILCAP_COMMAND_MAP.addMailcap("application/pkcs7-signature;; x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
      MAILCAP_COMMAND_MAP.addMailcap("application/x-pkcs10;; x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
      MAILCAP_COMMAND_MAP.addMailcap("application/pkcs10;; x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
      MAILCAP_COMMAND_MAP.addMailcap("multipart/signed;; x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
      MAILCAP_COMMAND_MAP.addMailcap("application/octet-stream;; x-java-content-handler=oracle.apps.xdo.delivery.as2.BinaryDataContentHandler");
      MAILCAP_COMMAND_MAP.addMailcap("text/plain;;    x-java-content-handler=com.sun.mail.handlers.text_plain");
      MAILCAP_COMMAND_MAP.addMailcap("text/html;;   x-java-content-handler=com.sun.mail.handlers.text_html");
      MAILCAP_COMMAND_MAP.addMailcap("multipart/*;;   x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
      MAILCAP_COMMAND_MAP.addMailcap("message/rfc822;;  x-java-content-handler=com.sun.mail.handlers.message_rfc822");
            
      CommandMap.setDefaultCommandMap(MAILCAP_COMMAND_MAP);
            
      // The message carries one TO recipient, the sender, the subject and the current time as sent
      // date.
      data = new MimeMessage(session);
      // InternetAddress parses the string; a malformed address throws AddressException, reported
      // below as an address validation failure.
      InternetAddress to_address = new InternetAddress(to);
      Address[] toList = new Address[1];
      toList[0] = to_address;
      data.setRecipients(javax.mail.Message.RecipientType.TO, toList);
      data.setFrom(new InternetAddress(from));
      data.setSubject(subject);
      data.setSentDate(new Date());
    }
    catch ( AddressException ae )
    {
      ae.printStackTrace();
      throw new AS2Exception("Sending Address cannot be validated " +
        ae.getMessage());
    }
    catch ( MessagingException me )
    {
      me.printStackTrace();
      throw new AS2Exception("Exception while preparing message to send " +
        me.getMessage());
    }
    return data;
  }
    
  /**
     * This method is called to sign data
     * @param request
     * @throws AS2Exception
     */
  public static SmimeMultipartSigned signData(AS2Request request)
    throws AS2Exception
  {
    SmimeMultipartSigned smime = null;
    FileInputStream fis2 = null;
    OutputStream smos = null;
    InputStream is = null;
    // A null temp file means the signed output is kept in memory instead of on disk.
    File intermediary = request.getTempFile();
        
        try
        {
        // Get Message content type
            File bodyFile = request.getBodyFile();
            // A body file takes precedence over a body stream when both are set.
            if( bodyFile != null ) {
                is = new FileInputStream( bodyFile );
            }
            else {
            is = request.getBody();
            }

            if( is == null)
            {
                throw new AS2Exception("Document not specified.");
            }
      MimeBodyPart bodyPart = new MimeBodyPart();
      // The whole document is read into memory; the request's content type becomes the part's
      // Content-Type and selects the handler from the mailcap map.
      bodyPart.setContent(getBytes(is), request.getContentType());
            
            // Only a stream opened here from the file is closed now; a stream supplied by the
            // request stays open until the finally block closes it.
            if( bodyFile != null ) {
                is.close();
                is = null;
            }

      // The signature digest is SHA-1.
      smime = new SmimeMultipartSigned(bodyPart, Smime.sha_1);
            
      X509 cert = null;
      PrivateKey key = null;
            
      // The sender's key pair comes from a PKCS#12 file opened with the request's password.
      fis2 = new FileInputStream(request.getSenderPKCS12());
            
      KeyPairPKCS12 kp = new KeyPairPKCS12(request.getSenderPKCS12Password(), fis2);

      cert = kp.getBottomCert();
      key = kp.getPrivateKey();
      // Signing cannot proceed without both the certificate and the private key.
      if (cert == null || key == null)
      {
        throw new AS2Exception("PKCS-12 file invalid");
      }
            
      // The signer certificate is also embedded so the receiver can verify without holding it
      // separately.
      smime.addSignature(key, cert);
      smime.addCertificate(cert);
            
      if( intermediary == null ) {
            smos = new java.io.ByteArrayOutputStream();
            }
            else {
                smos = new java.io.FileOutputStream( intermediary );
            }
      // Writes the multipart/signed payload with the same content type that is stored in the
      // request below.
      smime.writeTo(smos, smime.generateContentType(useStandardContentTypes));
      // Closing flushes a file destination before it is handed back as the new body.
      smos.close();
            if( intermediary == null ) {
                // The signed bytes replace the request body, so a later compress or encrypt step
                // works on the signed form.
                request.setBody(new ByteArrayInputStream(((java.io.ByteArrayOutputStream)smos).toByteArray()));
            }
            else {
                request.setBody( intermediary );
            }
            
        // A MIC already present in the request, for example from compressData, is kept rather than
        // recomputed from the signed content.
        if( request.getMIC("md5") == null || request.getMIC("sha1") == null ) {
            calculateMIC(bodyPart, request);
        }
      request.setContentType(smime.generateContentType(useStandardContentTypes));
        }
        catch ( Exception e ) {
            // Every failure, including the AS2Exceptions thrown above, is wrapped in a new
            // AS2Exception.
            throw new AS2Exception( e );
        }
        finally {
            // Streams may already be closed here; second closes are ignored.
            if( smos != null ) { 
                try { smos.close(); } catch( Exception e ) {} }
            if( is != null ) { try { is.close(); } catch( Exception e ) {} }
            is = null;
            smos = null;
        }
        // Returned so encryptData can envelope the signed object directly without re-reading the
        // body.
        return smime;
    }
    
    static void calculateMIC( MimeBodyPart bodyPart, AS2Request request )
        throws NoSuchAlgorithmException, IOException, MessagingException, AlgorithmIdentifierException
    {
        // The part is wrapped only to obtain its enclosed body part, whose MIME-encoded bytes,
        // headers included, are what gets digested.
        SmimeCompressed smc = new SmimeCompressed(bodyPart);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        smc.getEnclosedBodyPart().writeTo(baos);
        baos.flush();
        baos.close();
        
        calculateMIC( baos.toByteArray(), request );
    }
    
    /**
     * Stores both digests in the request keyed by "md5" and "sha1" and logs them.
     */
    static void calculateMIC( byte[] bytes, AS2Request request )
        throws NoSuchAlgorithmException, IOException, MessagingException, AlgorithmIdentifierException 
    {
        request.setMIC(generateMICString( bytes, "md5" ), "md5" );
        request.setMIC( generateMICString( bytes, "sha1" ), "sha1" );
        DeliveryUtil.log( null, "MD5 MIC : >>" + request.getMIC("md5") + "<<", 1, null );
        DeliveryUtil.log( null, "SHA1 MIC : >>" + request.getMIC("sha1") + "<<", 1, null );
    }
    
    /**
     * Digests the raw body bytes, not a MIME part, so the MIC differs from the one the part-based
     * overload would give for the same document.
     */
    static void calculateMIC( AS2Request request )
        throws AS2Exception 
    {
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
        File bodyFile = request.getBodyFile();
        if( bodyFile != null ) {
            is = new FileInputStream( bodyFile );
        }
        else {
            is = request.getBody();
        }

        if( is == null) {
            throw new AS2Exception("Document not specified.");
        }
        baos = new ByteArrayOutputStream();
        // Reading consumes the original stream, which is why the body is replaced below with an
        // in-memory copy of the same bytes.
        DeliveryUtil.readWrite( is, baos );

        if( bodyFile != null ) {
            is.close();
            is = null;
        }

        calculateMIC( baos.toByteArray(), request );
        // After this, callers read the body from memory regardless of where it came from.
        request.setBody( new ByteArrayInputStream( baos.toByteArray() ) );
        }
        catch (Exception ex)
        {
            throw new AS2Exception( ex );
        }
        finally {
            if( baos != null ) { try { baos.close(); } catch( Exception e2 ) {} }
            if( is != null ) { try { is.close(); } catch( Exception e2 ) {} }
            baos = null;
            is = null;
        }
    }
    
  /**
   * This method is called to encrypt data
   * @param request
   * @param smime
   * @throws AS2Exception
   */

    public static void encryptData(AS2Request request, SmimeMultipartSigned smime) 
    throws AS2Exception {
        OutputStream smos = null;
        File intermediary = request.getTempFile();
        InputStream is = null;
        File bodyFile = null;
        try {
            // With a signed object given, the request body is not read; the signed multipart
            // becomes the content to encrypt.
            if( smime == null ) {
                bodyFile = request.getBodyFile();
                if( bodyFile != null ) {
                    is = new FileInputStream( bodyFile );
                }
                else {
                    is = request.getBody();
                }

                if( is == null) {
                    throw new AS2Exception("Document not specified.");
                }
            }
            //Get receiver certificate
            X509 cert = new X509( new FileInputStream( request.getReceiverCertificates() ) );

      MimeBodyPart bodyPart = new MimeBodyPart();
      if( smime == null ) {
            bodyPart.setContent(getBytes(is), request.getContentType());
            }
            else {
                // Sets the signed multipart itself as the part's content instead of bytes.
                bodyPart.setContent( smime );
            } // Getting the converted signed MimeBodyPart
            
            // Only a stream opened here from a file is closed; with a signed object no stream was
            // opened.
            if( smime == null && bodyFile != null ) {
                is.close();
                is = null;
            }

      // The request's algorithm option selects the cipher; see getEnvelopedMessage for the
      // mapping.
      SmimeEnveloped smenveloped = getEnvelopedMessage(bodyPart, request.getEncAlgo());
      smenveloped.addRecipient(cert);
            
            if( intermediary == null ) {
            smos = new java.io.ByteArrayOutputStream();
            }
            else {
                smos = new java.io.FileOutputStream( intermediary );
            }
            // The enveloped payload is written with the content type that is stored in the request
            // below.
            smenveloped.writeTo(smos, smenveloped.generateContentType(useStandardContentTypes));
      smos.close();
            
            if( intermediary == null ) {
                request.setBody(new ByteArrayInputStream(((java.io.ByteArrayOutputStream)smos).toByteArray()));
            }
            else {
                request.setBody( intermediary );
            }
      // Nulled after closing so the finally block does not close it again.
      smos = null;

        request.setContentType( smenveloped.generateContentType(useStandardContentTypes) );
            
            // When a MIC is missing, it is taken from the part being encrypted, which is the
            // signed multipart if one was passed in.
            if( request.getMIC("md5") == null || request.getMIC("sha1") == null ) {
        calculateMIC(bodyPart, request);
        }
        }
        catch ( Exception e ) {
            throw new AS2Exception( e );
        }
        finally {
            if( smos != null ) { 
                try { smos.close(); } catch( Exception e ) {} }
            if( is != null ) { try { is.close(); } catch( Exception e ) {} }
            is = null;
            smos = null;
        }
    }
    
  /**
   * Compress the data or facilitate flow from compress
   * @param request
   * @throws AS2Exception
   */

    public static void compressData(AS2Request request) 
    throws AS2Exception {
        OutputStream smos = null;
        File intermediary = request.getTempFile();
        InputStream is = null;
        SmimeCompressed smc = null;
        try {
        // As in signData, a body file takes precedence over a body stream.
        File bodyFile = request.getBodyFile();
        if( bodyFile != null ) {
            is = new FileInputStream( bodyFile );
        }
        else {
            is = request.getBody();
        }

        if( is == null) {
            throw new AS2Exception("Document not specified.");
        }
      MimeBodyPart bodyPart = new MimeBodyPart();
      bodyPart.setContent(getBytes(is), request.getContentType());
            
            if( bodyFile != null ) {
                is.close();
                is = null;
            }

        // Compresses the part holding the document bytes with the request's content type.
        smc = new SmimeCompressed(bodyPart);
            
            if( intermediary == null ) {
            smos = new java.io.ByteArrayOutputStream();
            }
            else {
                smos = new java.io.FileOutputStream( intermediary );
            }
            smc.writeTo(smos, smc.generateContentType(useStandardContentTypes));
      smos.close();
            
            if( intermediary == null ) {
                request.setBody(new ByteArrayInputStream(((java.io.ByteArrayOutputStream)smos).toByteArray()));
            }
            else {
                request.setBody( intermediary );
            }
      smos = null;
        
            // Unlike signData and encryptData, the MIC is always recomputed here from the
            // uncompressed part, overwriting earlier values.
            calculateMIC( bodyPart, request);
        request.setContentType( smc.generateContentType(useStandardContentTypes) );
        }
        catch ( Exception e ) {
            e.printStackTrace();
            // The failure is printed and rethrown as a new AS2Exception built from the message
            // text.
            throw new AS2Exception( "Exception while signing data"+e.getMessage() );
        }
        finally {
            if( smos != null ) { 
                try { smos.close(); } catch( Exception e ) {} }
            if( is != null ) { try { is.close(); } catch( Exception e ) {} }
            is = null;
            smos = null;
        }
    }
    
  /**
   * Returns a new array holding a followed by b; for [1,2] and [3] the result is [1,2,3]. Null
   * arguments throw NullPointerException.
   */
  public static byte[] mergeArrays(byte []a, byte []b)
  {
    byte []merge = new byte[a.length + b.length];
        
    for (int i = 0; i < a.length; i++)
    {
      merge[i] = a[i];
    }
        
    for (int i = 0; i < b.length; i++)
    {
      merge[a.length + i] = b[i];
    }
        
    return merge;
  }
    
    /**
     * Unpacks the request's polling settings and returns the static parse result, which is null
     * when no MDN arrived before polling gave up.
     */
    public static MDNParse getMessage( AS2Request request ) 
        throws AS2Exception {
        getMessage(request.getMessageID(), request.getMIC(), 
                   request.getProxyHost(), request.getProxyPort(), 
                   request.getEmailServerHost(), request.getEmailServerPort(),
                   request.getEmailUserName(), request.getEmailPassword(),
                   request.getEmailFolder(), request.getRequestTimeOut(),
                   request.getReceiverCertificates());
        return parse;
    }
    
    public static void getMessage(final String msg_Id, final String MIC, 
                                       String proxyHost, int proxyPort,  
                                       String s_host, int s_port, 
                                       String s_userName, String s_passWord,
                                       String s_folder, int requestTimeOut, final String certificate)
    throws AS2Exception
  {
    Store store = null;
    // Shared state is cleared before the listener is registered so a result from an earlier call
    // cannot end this one's polling.
    messageFound = false;
    parse = null;
    signatureFailure = null;
    DeliveryUtil.log(null, "Looking for msg with ID "+msg_Id, 1, null);
    try
    {
      Properties props = new Properties();
      props.setProperty("mail.store.protocol", "pop3");
      props.setProperty("mail.transport.protocol", "smtp");
      props.setProperty("mail.user", "as2user@mail.example");
      props.setProperty("mail.smtp.host", "smtp.mail.example");
      props.setProperty("mail.smtp.auth", "true");
            
      // Proxy settings are added to the session properties only when a proxy host is given.
      if( proxyHost != null ) {
                props.put("proxySet","true");
                props.put("http.proxyHost", proxyHost);
                props.put("http.proxyPort", ""+proxyPort);
            }
            
            props.put("mail.imap.host", s_host);
            
            // Both IMAP timeouts take requestTimeOut, which JavaMail reads as milliseconds.
            props.put("mail.imap.connectiontimeout", ""+requestTimeOut);
            props.put("mail.imap.timeout", ""+requestTimeOut);
            props.put("mail.imap.sendpartial", "true");
            props.put("mail.debug", "true");

      // getInstance builds a new session each call, so these properties always apply, unlike the
      // shared session in init.
      Session session = Session.getInstance(props, null);
      store = session.getStore( "imap" );
      store.connect(s_host, s_userName, s_passWord);
            
      Folder folder = store.getFolder( s_folder );
      // Read-only access leaves the mailbox unchanged.
      folder.open(Folder.READ_ONLY);
            
            // JavaMail calls messagesAdded on its own event thread when the folder notices new
            // messages; messages already in the folder when it opened do not trigger it.
            folder.addMessageCountListener(
                new MessageCountAdapter() {
                    public void messagesAdded(MessageCountEvent ev) {

                        Message msg[] = ev.getMessages();
                        DeliveryUtil.log( null, "Got "+msg.length+" new messages", 1, null );
                        for( int ii=0; ii<msg.length; ii++ ) {
                            try {
                                Message m = null;
                                Address[] addr = null;
                                // A message matches only by exact subject "MDN for message " plus
                                // the ID, and only if its From list is non-null; an empty From
                                // array skips it.
                                String expectedSubject = "MDN for message "+msg_Id;
                                    DeliveryUtil.log( null, "ExpectedSubject:"+expectedSubject+":", 1, null );
                                    DeliveryUtil.log( null, "ReceivedSubject:"+msg[ii].getSubject()+":", 1, null );
                                    m = msg[ii];
                                    if ((addr = m.getFrom()) != null) {
                                        for (int jj = 0; jj < addr.length; jj++)
                                        {
                                        if( expectedSubject.equals( m.getSubject() ) ) {
                                                DeliveryUtil.log( null, "Found message with desired name", 1, null );

                                                DeliveryUtil.log( null, "FROM: " + addr[jj].toString(), 1, null );
                                                // addr is reused for the TO list purely for logging;
                                                // the outer From loop never continues because the
                                                // match branch always returns.
                                                if ((addr = m.getRecipients(Message.RecipientType.TO)
                                                        ) != null) {
                                                    for (int k = 0; k < addr.length; k++) {
                                                        DeliveryUtil.log( null, "TO: " + addr[k].toString(), 1, null );
                                                    }
                                                }

                                                DeliveryUtil.log( null, "SUBJECT: " + m.getSubject(), 1, null );
                                                
                                                //reads the byte stream from the message
                                                InputStream in = msg[ii].getDataHandler().getInputStream();
                                                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                                                int i;
                                                while ((i = in.read()) != -1)
                                                {
                                                    bout.write(i);
                                                }
                                                byte[] b = bout.toByteArray();
                                                int count = b.length;
                                                
                                                String storeName = null;
                                                try
                                                {
                                                    GlobalProperties.getInstance();
                                                    // Stored under the MDN store directory as the
                                                    // message ID plus ".aps"; a write failure is only
                                                    // printed, and verification below then fails to open
                                                    // the file.
                                                    storeName = GlobalProperties.getMDNStore() + msg_Id + ".aps";
                                                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(storeName));
                                                    bos.write(b, 0, count);
                                                    bos.flush();
                                                }
                                                catch (IOException ie)
                                                {
                                                    ie.printStackTrace();
                                                }
                                                
                                                DeliveryUtil.log(null, "Contents:\n"+new String(b,0,count), 1, null);
                                                //Now check the message id and data properly
                                                parse = new MDNParse(new String(b,0,count), false);
                                                // Set before the ID and MIC checks, so any subject
                                                // match ends polling even if the ID differs or the
                                                // MIC does not match; those outcomes are only
                                                // logged.
                                                messageFound = true;
                                                
                                                if (msg_Id.equalsIgnoreCase(parse.getMessageID()))
                                                {
                                                    DeliveryUtil.log(null, "Got the message with required ID", 1, null);
                                                }
                                                else
                                                {
                                                    DeliveryUtil.log(null, "Got the message with different ID", 1, null);
                                                }
                                                
                                                String receivedMIC = parse.getMICValue();
                                                DeliveryUtil.log(this, "Received:"+receivedMIC+":"+"Calculated:"+MIC+":", 1, null);
                                                if (receivedMIC == null)
                                                {
                                                    DeliveryUtil.log(this, "Problem encountered at server end", 1, null);
                                                }
                                                // The received MIC is trimmed before comparing to
                                                // the given value; the result is only logged and
                                                // does not affect what getMessage returns.
                                                if (receivedMIC != null && receivedMIC.trim().equals(MIC))
                                                {
                                                    DeliveryUtil.log(this, "Message has been authenticated for non-repundiation", 1, null);
                                                }
                                                else
                                                {
                                                    DeliveryUtil.log(this, "Message cannot be authenticated for non-repundiation", 1, null);
                                                }
                                                String contents = new String(b,0,count);
                                                int index = 0;
                                                
                                                // An MDN without this signature content type ends
                                                // processing with no failure recorded.
                                                if ((index = contents.indexOf("application/pkcs7-signature")) == -1)
                                                {
                                                    DeliveryUtil.log(this, "No signature found", 3, null);
                                                    return;
                                                }
                                                
                                                try
                                                {
                                                    // Reinstalls the static maps, which init may have
                                                    // replaced, so the multipart/signed and S/MIME
                                                    // handlers from the static block apply during
                                                    // verification.
                                                    FileTypeMap.setDefaultFileTypeMap(MIME_FILETYPE_MAP);
                                                    CommandMap.setDefaultCommandMap(AS2Util.MAILCAP_COMMAND_MAP);
                                                    
                                                    // the first line of the stored MDN holds the MIME boundary
                                                    BufferedReader aFile = new BufferedReader(new FileReader(storeName));
                                                    String boundaryInfo = aFile.readLine();
                                                    aFile.close();
                                                    
                                                    // Drops the two leading dashes of the delimiter
                                                    // line, so "--abc123" gives "abc123"; an empty file
                                                    // makes readLine return null and the failure is
                                                    // caught below.
                                                    String oldBoundary = boundaryInfo.substring(2);
                                                    // The stored file has no headers, so the content
                                                    // type is rebuilt with the recovered boundary and a
                                                    // fixed sha1 micalg.
                                                    String contentType = "multipart/signed; protocol=\"application/pkcs7-signature\"; micalg=sha1; " + "boundary=\"" + oldBoundary + "\"";
                                                    
                                                    MFileDataSource datasource = new MFileDataSource(storeName);
                                                    datasource.setContentType(contentType);
                                                    
                                                    SmimeMultipartSigned smime = new SmimeMultipartSigned(datasource);
                                                   // Verifies against the certificate file; a null
                                                   // certificate path throws here, but getMessage only
                                                   // raises signatureFailure when a certificate was
                                                   // given.
                                                   smime.verifySignature(new X509(new FileInputStream(certificate)));
                                                    DeliveryUtil.log(this, "Signature Verified.", 3, null);
                                                }
                                                catch (Exception se)
                                                {
                                                    se.printStackTrace();
                                                    DeliveryUtil.log(this, "Signature Format not valid." + se.getMessage(), 4, null);
                                                    signatureFailure = "The signature in the MDN was not verified: " + se.getMessage();
                                                }                    
                                                // Only the first matching message in an event is
                                                // processed; the rest are ignored.
                                                return;

                                            }
                                        }
                                    }
                            } catch (IOException e) {
                                // Per-message IO and messaging errors are printed and the loop
                                // moves on to the next message.
                                e.printStackTrace();
                            } catch (MessagingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            // Sleeps 10 seconds per pass; when the check runs with tries at 21, after 21 sleeps,
            // it returns normally with parse still null.
            int tries = 0;
            while( !messageFound ) {
                if( tries++ > 20 ) {
                    DeliveryUtil.log( null, "No response received after waiting 200 sec. Bailing Out...", 5, null );
                    return;
                }
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Asking for the count makes the folder poll the server, which is what fires
                // messagesAdded for new mail.
                folder.getMessageCount(); //Make the IMAPFolder check for new messages
            }
            // an MDN whose signature fails is no receipt
            if (signatureFailure != null && certificate != null)
                throw new AS2Exception(signatureFailure);
    }
    catch (AddressException e)
    {
      // Address errors must be caught before MessagingException, their superclass.
      e.printStackTrace();
      throw new AS2Exception("Sending Address cannot be validated " + e.getMessage());
    }
    catch (MessagingException e)
    {
      e.printStackTrace();
      throw new AS2Exception("Exception while preparing message to send " + e.getMessage());
    }
    finally
    {
      // The store is closed on every exit, including timeout and thrown exceptions; close errors
      // are ignored.
      if (store != null)
      {
        try { store.close(); } catch (MessagingException e) {}
      }
    }
  }
    
  /**
   * Extracts the first MIME part's body bytes. The first line, up to '\r', becomes the delimiter
   * with a leading '\n'. Later lines are read up to each '\r', so every line after the second
   * still starts with the '\n' of the previous CRLF, and a line equal to "\n" + delimiter ends the
   * part. Example: "--b\r\nX\r\nY\r\n--b\r\n" yields delimiter "\n--b" and chunks "X", "\nY",
   * "\n--b", giving "X\r\nY".
   */
  static byte[] parseContent(InputStream isIn) throws IOException {
    byte retVal[] = null;
    ByteArrayOutputStream bosIn = new ByteArrayOutputStream();
        
        int acChar;
    acChar = 10;
    bosIn.write(acChar);
        
        while( (acChar = isIn.read()) != '\r' ) {
        // A first line with no '\r' before end of stream is reported as an IOException.
        if( acChar == -1 ) throw new IOException("Unexpected end of stream");
        bosIn.write( acChar );
        }
        
        bosIn.flush();
        byte[] boundary = bosIn.toByteArray();
        
        bosIn = null;
        
        // Consumes the '\n' after the first '\r', which is why the second line is the only chunk
        // without a leading '\n'.
        acChar = isIn.read();
        
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bosIn = new ByteArrayOutputStream();
        
        boolean first = true;
        while( true ) {
            while( (acChar = isIn.read()) != '\r' ) {
        if( acChar == -1 ) throw new IOException("Unexpected end of stream");
        bosIn.write( acChar );
        }
        
        // Only an exact match ends the part; a closing delimiter like "\n--b--" does not match and
        // reading continues, ending in an IOException at end of stream.
        if( Arrays.equals(bosIn.toByteArray(), boundary) ) {
        break;
        }
        else {
                if( first ) {
                    first = false;
                }
                else {
                    // Restores the '\r' dropped between chunks; the CRLF just before the delimiter
                    // is left out of the result.
                    bos.write('\r');
                }
        bos.write( bosIn.toByteArray() );
                bosIn.close();
                bosIn = new ByteArrayOutputStream();
        }
        }
        
        retVal = bos.toByteArray();
        return retVal;
    }
    
    /**
     * Digests the whole array with the named algorithm and Base64-encodes the hash; encodeBuffer
     * adds a line break, which trim removes. MD5 gives 24 characters and SHA-1 gives 28.
     */
    static String generateMICString(byte[] signedData, String digestAlgo) throws java.security.NoSuchAlgorithmException
    {
        java.security.MessageDigest md = null;
        try
        {
            md = java.security.MessageDigest.getInstance(digestAlgo);
            md.update(signedData, 0, signedData.length);
            byte messageHash[] = md.digest();
            
            sun.misc.BASE64Encoder encoder = new sun.misc.BASE64Encoder();
            String remoteMIC = encoder.encodeBuffer(messageHash);
            
            return remoteMIC.trim();
        }
        catch (java.security.NoSuchAlgorithmException ex)
        {
            throw ex;
        }
    }
    
    /**
     * Reads a stream to its end in 8 KB chunks and returns the bytes; an empty stream gives an
     * empty array. The stream is not closed here, so callers must close it.
     */
    public static byte[] getBytes(InputStream aText)
    throws AS2Exception
    {
        byte[] b = null;
        try
        {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] b1 = new byte[8192];
            int num;
            while ((num = aText.read(b1)) != -1)
                bout.write(b1, 0, num);
            b = bout.toByteArray();
            b1 = null;
        }
        catch (IOException ie)
        {
            ie.printStackTrace();
            throw new AS2Exception("Error in reading contents from InputStream");
        }
        
        return b;
    }
  
  /**
   * Same cipher mapping as the two-argument overload, but also appends a suffix to the message
   * subject in each branch.
   */
  private static SmimeEnveloped getEnvelopedMessage(MimeMessage data, String subject,
    MimeBodyPart bodyPart, int algo)
    throws MessagingException, IOException
  {
    SmimeEnveloped smenveloped = null;
    // options outside 1..7 fall back to RC2-40
    if (algo < 0 || algo >= 8 || algo == 0)
    {
      data.setSubject(subject+" using RC2-40");
      smenveloped = new SmimeEnveloped(bodyPart, new oracle.security.crypto.core.RC2AlgorithmIdentifier(40)); //Let smime implemetnation code take care of encoding type
    }
    else if (algo == 1)
    {
      data.setSubject(subject+" using RC2-64");
      smenveloped = new SmimeEnveloped(bodyPart, new oracle.security.crypto.core.RC2AlgorithmIdentifier(64));
    }
    else if (algo == 2)
    {
      data.setSubject(subject+" using RC2-128");
      smenveloped = new SmimeEnveloped(bodyPart, new oracle.security.crypto.core.RC2AlgorithmIdentifier(128));
    }
    else if (algo == 3)
    {
      data.setSubject(subject+" using DES");
      smenveloped = new SmimeEnveloped(bodyPart, oracle.security.crypto.smime.Smime.dES_CBC);
    }
    else if (algo == 4)
    {
      data.setSubject(subject+" using DES-EDE3");
      smenveloped = new SmimeEnveloped(bodyPart, oracle.security.crypto.smime.Smime.dES_EDE3_CBC);
    }
    else if (algo == 5)
    {
      data.setSubject(subject+" using DES-EDE3");
      smenveloped = new SmimeEnveloped(bodyPart, oracle.security.crypto.core.AlgID.aes128_CBC);
    }
    else if (algo == 6)
    {
      data.setSubject(subject+" using DES-EDE3");
      smenveloped = new SmimeEnveloped(bodyPart, oracle.security.crypto.core.AlgID.aes192_CBC);
    }
    else if (algo == 7)
    {
      data.setSubject(subject+" using DES-EDE3");
      smenveloped = new SmimeEnveloped(bodyPart, oracle.security.crypto.core.AlgID.aes256_CBC);
    }
    else
    {
      throw new RuntimeException("Unrecognized algorithm option.");
    }
    return smenveloped;
  }
    
  /**
   * Maps the option to a cipher: 1 is RC2-64, 2 is RC2-128, 3 is DES, 4 is triple DES, 5 to 7 are
   * AES-128/192/256, and 0, negatives or 8 and above fall back to RC2-40. For example, option 6
   * builds an AES-192 CBC envelope.
   */
  private static SmimeEnveloped getEnvelopedMessage(MimeBodyPart bodyPart, 
                                                        int algo)
    throws MessagingException, IOException
  {
    SmimeEnveloped smenveloped = null;
    // options outside 1..7 fall back to RC2-40
    if (algo < 0 || algo >= 8 || algo == 0)
    {
      smenveloped = new SmimeEnveloped(bodyPart, new oracle.security.crypto.core.RC2AlgorithmIdentifier(40)); //Let smime implemetnation code take care of encoding type
    }
    else if (algo == 1)
    {
      smenveloped = new SmimeEnveloped(bodyPart, new oracle.security.crypto.core.RC2AlgorithmIdentifier(64));
    }
    else if (algo == 2)
    {
      smenveloped = new SmimeEnveloped(bodyPart, new oracle.security.crypto.core.RC2AlgorithmIdentifier(128));
    }
    else if (algo == 3)
    {
      smenveloped = new SmimeEnveloped(bodyPart, oracle.security.crypto.smime.Smime.dES_CBC);
    }
    else if (algo == 4)
    {
      smenveloped = new SmimeEnveloped(bodyPart, oracle.security.crypto.smime.Smime.dES_EDE3_CBC);
    }
    else if (algo == 5)
    {
      smenveloped = new SmimeEnveloped(bodyPart, oracle.security.crypto.core.AlgID.aes128_CBC);
    }
    else if (algo == 6)
    {
      smenveloped = new SmimeEnveloped(bodyPart, oracle.security.crypto.core.AlgID.aes192_CBC);
    }
    else if (algo == 7)
    {
      smenveloped = new SmimeEnveloped(bodyPart, oracle.security.crypto.core.AlgID.aes256_CBC);
    }
    else
    {
      throw new RuntimeException("Unrecognized algorithm option.");
    }
    return smenveloped;
  }
}
