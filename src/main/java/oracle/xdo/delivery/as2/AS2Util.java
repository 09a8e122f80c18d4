/*
 * Prepares outgoing AS2 payloads and checks the MDN replies to them. The sign, encrypt and
 * compress methods read the document from the AS2Request (a body file is preferred over a body
 * stream) and wrap it in a MIME body part. They write the S/MIME result to the request's temp file
 * or to memory and store it back as the new body and content type, together with MD5 and SHA-1
 * MICs. getMessage opens an IMAP folder, waits for a message whose subject names the sent message
 * ID, saves it, logs a MIC comparison and verifies its signature. The activation maps installed at
 * class load are process-wide state, and three volatile fields carry results from the folder
 * listener to the waiting caller. signData must run before encryptData(request, sig), because
 * encryption then wraps the signed object rather than the body.
 */
package oracle.xdo.delivery.as2;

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
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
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

import oracle.security.crypto.core.RC2AlgorithmIdentifier;
import oracle.security.crypto.smime.Smime;
import oracle.security.crypto.smime.SmimeCompressed;
import oracle.security.crypto.smime.SmimeEnveloped;
import oracle.security.crypto.smime.SmimeMultipartSigned;
import oracle.xdo.common.encoding.Base64Util;
import oracle.xdo.delivery.DeliveryUtil;

/**
 * File Description
 *
 *  AS2 Utility functions.
 * Define the functions required across various classes.
 *
 */

 public final class AS2Util implements AS2Constants
{

    public static final String RCS_ID =
        "$Header: xdo/src/oracle/xdo/delivery/as2/AS2Util.java /main/13 2015/06/08 16:35:09 devuser Exp $";

    /**
     * Passed to every generateContentType call in the sign, encrypt and compress paths, so the
     * content type written into the output and the one stored on the request come from the same
     * setting.
     */
    private static boolean useStandardContentTypes = true;

    /**
     * Set by the folder listener once a message with the expected subject is handled, and read by
     * the polling loop in getMessage to stop waiting. It is volatile because the listener can run
     * on a mail event thread rather than the caller's thread.
     */
    private static volatile boolean messageFound = false;

    /**
     * Holds the parsed MDN found by the listener. It is reset to null at the start of each lookup,
     * so after a timeout getMessage(AS2Request) returns null rather than a stale result.
     */
    private static volatile MDNParse parse;

    /**
     * Holds the reason the MDN signature check failed. It stays null when verification succeeds or
     * is never attempted, and it is turned into an AS2Exception only after the wait loop ends.
     */
    private static volatile String signatureFailure;

    /**
     * This and the following file names are plain concatenations with the temp directory, worked
     * out once when the class loads. The directory value therefore needs its own trailing
     * separator: a temp dir of "/tmp/" gives "/tmp/signFile.p7m".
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
     * Used by getContents to end every line read, so the result uses the platform's line ending
     * whatever the file had.
     */
    private static final String lineSep =
        System.getProperty("line.separator");

    /**
     * Installed as the JVM-wide default FileTypeMap in the static block and installed again by
     * getMessage before signature verification, because init can replace the default in between.
     */
    public static final MimetypesFileTypeMap MIME_FILETYPE_MAP =
        new MimetypesFileTypeMap();

    /**
     * Maps MIME types to content handler classes. It becomes the JVM-wide default CommandMap, so
     * DataHandler lookups for these types anywhere in the process use the handlers listed here.
     */
    public static final MailcapCommandMap MAILCAP_COMMAND_MAP =
        new MailcapCommandMap();

    static {
        // Each entry binds one MIME type to the file extensions that follow it, so a data source
        // named ".p7m" is typed as application/pkcs7-mime.
        MIME_FILETYPE_MAP.addMimeTypes("application/pkcs7-mime p7m P7M");
        MIME_FILETYPE_MAP.addMimeTypes("application/pkcs7-signature p7s P7S");
        MIME_FILETYPE_MAP.addMimeTypes("application/pkcs7-signature p7c p7C");
        MIME_FILETYPE_MAP.addMimeTypes("application/pkcs10 p10 P10");
        MIME_FILETYPE_MAP.addMimeTypes("multipart/signed aps APS");
        MIME_FILETYPE_MAP.addMimeTypes("application/octet-stream bin BIN");
        MIME_FILETYPE_MAP.addMimeTypes("message/disposition-notification aps APS");
        FileTypeMap.setDefaultFileTypeMap(MIME_FILETYPE_MAP);

        // Raw EDI, EDIFACT, XML and application/pkcs7-mime content goes to
        // BinaryDataContentHandler. The PKCS#7 signature, PKCS#10, multipart/signed and MDN types
        // go to the S/MIME handler.
        MAILCAP_COMMAND_MAP.addMailcap(
            "application/octet-stream;; " +
            "x-java-content-handler=oracle.xdo.delivery.as2.BinaryDataContentHandler"
        );

        MAILCAP_COMMAND_MAP.addMailcap(
            "application/EDIFACT;; " +
            "x-java-content-handler=oracle.xdo.delivery.as2.BinaryDataContentHandler"
        );

        MAILCAP_COMMAND_MAP.addMailcap(
            "application/xml;; " +
            "x-java-content-handler=oracle.xdo.delivery.as2.BinaryDataContentHandler"
        );

        MAILCAP_COMMAND_MAP.addMailcap(
            "application/x-pkcs7-mime;; " +
            "x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler"
        );

        MAILCAP_COMMAND_MAP.addMailcap(
            "application/pkcs7-mime;; " +
            "x-java-content-handler=oracle.xdo.delivery.as2.BinaryDataContentHandler"
        );

        MAILCAP_COMMAND_MAP.addMailcap(
            "application/x-pkcs7-signature;; " +
            "x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler"
        );

        MAILCAP_COMMAND_MAP.addMailcap(
            "application/pkcs7-signature;; " +
            "x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler"
        );

        MAILCAP_COMMAND_MAP.addMailcap(
            "application/x-pkcs10;; " +
            "x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler"
        );

        MAILCAP_COMMAND_MAP.addMailcap(
            "application/pkcs10;; " +
            "x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler"
        );

        MAILCAP_COMMAND_MAP.addMailcap(
            "multipart/signed;; " +
            "x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler"
        );

        MAILCAP_COMMAND_MAP.addMailcap(
            "message/disposition-notification;; " +
            "x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler"
        );

        // Adding the standard JavaMail handlers for text, multipart and message/rfc822 keeps those
        // types working once this map becomes the default.
        MAILCAP_COMMAND_MAP.addMailcap("text/plain;;    x-java-content-handler=com.sun.mail.handlers.text_plain");
        MAILCAP_COMMAND_MAP.addMailcap("text/html;;   x-java-content-handler=com.sun.mail.handlers.text_html");
        MAILCAP_COMMAND_MAP.addMailcap("multipart/*;;   x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
        MAILCAP_COMMAND_MAP.addMailcap("message/rfc822;;  x-java-content-handler=com.sun.mail.handlers.message_rfc822");
        // From here on, any DataHandler that has no map of its own uses these handlers.
        CommandMap.setDefaultCommandMap(MAILCAP_COMMAND_MAP);
    }

    /**
     * Private so the class serves only as a holder of static helpers.
     */
    private AS2Util()
    {
        super();
    }

    /**
     * This method will print out the contents of any file.
     * All lines will end with a line separator.
     *
     * @param fileName File, contents of which you want to be written to a String
     *
     * @return String, which contains the contents of the file
     */
    public static String getContents(File fileName) throws AS2Exception
    {

        BufferedReader br = null;
        StringBuffer sb = null;
        try {
            // FileReader decodes with the platform default charset, so non-ASCII text is read in
            // that encoding.
            br = new BufferedReader(new FileReader(fileName));
            String nextLine = "";
            sb = new StringBuffer();
            // readLine strips CR, LF or CRLF and the loop appends lineSep after every line, the
            // last one included. The lines "a" and "b" therefore give "a"+lineSep+"b"+lineSep, and
            // an empty file gives "".
            while ((nextLine = br.readLine()) != null) {
                sb.append(nextLine);
                sb.append(lineSep);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new AS2Exception("File cannot be found " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new AS2Exception("File cannot be read " + e.getMessage());
        } finally {
          if (br != null) {
            try {
              br.close();
            } catch (IOException ioe) {
            }
          }
        }
        // sb is always set once the reader opens; every failure before that point has already
        // thrown.
        return sb.toString();
    }

    /**
     * Access method to get bytes from the binary file.
     * Non text data is usually transferred in base64 encoding in MIME.
     * So you need to get the data in bytes and then base64 encode, attach with MIME type
     * and send out the message.
     *
     * @param   file binary File
     *
     * @return Byte stream of data
     */
    public static byte[] getBytesFromFile(File file)
        throws AS2Exception
    {
        InputStream is = null;

        // The whole file is read into one array sized from file.length(). A file of more than
        // Integer.MAX_VALUE bytes is rejected before allocation, and an empty file gives a
        // zero-length array without any read.
        try{
            is = new FileInputStream(file);
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
            throw new AS2Exception("Binary EDI File not found "+e.getMessage());
        }
        // Get the size of the file

        long length = file.length();


        // You cannot create an array using a long type.
        // It needs to be an int type.
        // Before converting to an int type, check
        // to ensure that file is not larger than Integer.MAX_VALUE.

        if (length > Integer.MAX_VALUE)
        {
            // File is too large
            throw new AS2Exception("EDI File too large");
        }
        // Create the byte array to hold the data
        byte[] bytes = new byte[(int)length];

        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        try{
            // read may return fewer bytes than asked for, so the loop advances offset until the
            // array is full or the stream reports end of file with -1.
            while (offset < bytes.length
                   && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0)
                {
                        offset += numRead;
                }
            }
        catch(IOException e1)
        {
            e1.printStackTrace();
            throw new AS2Exception("Error while reading binary data");
        }

        // Ensure all the bytes have been read in
        if (offset < bytes.length)
        {
            // Reaching this point means the file ended early, for example when it shrank after
            // length() was taken. The IOException is built only to be logged and rethrown as an
            // AS2Exception.
            try{
                throw new IOException("Could not completely read file "+file.getName());
            } catch(IOException e2)
            {
                e2.printStackTrace();
                throw new AS2Exception(e2.getMessage());
            }
        }
        // Close the input stream and return bytes
        try{
            // The stream is closed here only on the success path, and the filled array is returned
            // from inside the try.
            is.close();
            return bytes;
        } catch(IOException e2) {
            e2.printStackTrace();
            throw new AS2Exception("Error while closing binary EDI file. "+e2.getMessage());
        }
    }

    /**
     * Before creating a signed/encrypted stream you have to necessarily create a mime message
     * abt which neither is encrypted nor is signed
     *
     * @param    from String email address of the sender
     * @param    to String email address of the recipient
     * @param    subject String subject of the message
     *
     * @throws   AS2Exception
    *
     * @return MimeMessage
     */
    public static MimeMessage init(String from, String to, String subject)
        throws AS2Exception
    {
        MimeMessage msg = null;

        try{
        Properties props = new Properties();
        // These session settings are fixed and none of them are taken from the arguments. The
        // message built here is only given addresses, a subject and a date, and is not sent.
        props.setProperty("mail.store.protocol", "pop3");
        props.setProperty("mail.transport.protocol", "smtps");
        props.setProperty("mail.user", "as2user@mail.example");
        props.setProperty("mail.smtp.host", "smtp.mail.example");
        props.setProperty("mail.smtp.auth", "true");

        // getDefaultInstance returns the JVM-wide default session. Once that session exists, the
        // Properties passed on later calls do not change it.
        Session session = Session.getDefaultInstance(props, null);


        //Set Mail Capabilities
        MimetypesFileTypeMap mft = new MimetypesFileTypeMap();
        // A separate type map and command map are built and installed as the process defaults.
        // They replace the maps set up in the static block for all later DataHandler lookups.
        mft.addMimeTypes("application/pkcs7-mime p7m P7M");
        mft.addMimeTypes("application/pkcs7-signature p7s P7S");
        mft.addMimeTypes("application/pkcs7-signature p7c p7C");
        mft.addMimeTypes("application/pkcs10 p10 P10");
        mft.addMimeTypes("multipart/signed aps APS");
        mft.addMimeTypes("application/octet-stream bin BIN");
        FileTypeMap.setDefaultFileTypeMap(mft);

        MailcapCommandMap mcm = new MailcapCommandMap();

        mcm.addMailcap("application/octet-stream;; " + "x-java-content-handler=oracle.xdo.delivery.as2.BinaryDataContentHandler");
        mcm.addMailcap("application/x-pkcs7-mime;; " + "x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
        // In this map application/pkcs7-mime goes to the S/MIME handler, while the static block
        // sends it to BinaryDataContentHandler. Whichever map was installed last decides the
        // handler.
        mcm.addMailcap("application/pkcs7-mime;; " + "x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
        mcm.addMailcap("application/x-pkcs7-signature;; " + "x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
        mcm.addMailcap("application/pkcs7-signature;; " + "x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
        mcm.addMailcap("application/x-pkcs10;; " + "x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
        mcm.addMailcap("application/pkcs10;; " + "x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
        mcm.addMailcap("multipart/signed;; " + "x-java-content-handler=oracle.security.crypto.smime.SmimeDataContentHandler");
        mcm.addMailcap("application/octet-stream;; " + "x-java-content-handler=oracle.xdo.delivery.as2.BinaryDataContentHandler");
        mcm.addMailcap("text/plain;;    x-java-content-handler=com.sun.mail.handlers.text_plain");
        mcm.addMailcap("text/html;;   x-java-content-handler=com.sun.mail.handlers.text_html");
        mcm.addMailcap("multipart/*;;   x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
        mcm.addMailcap("message/rfc822;;  x-java-content-handler=com.sun.mail.handlers.message_rfc822");
        CommandMap.setDefaultCommandMap(mcm);

        msg = new MimeMessage(session);
        // InternetAddress parses and checks the address text, so a malformed "to" or "from" raises
        // AddressException, which is reported as an AS2Exception.
        Address[] addrs =
        {
        new javax.mail.internet.InternetAddress(to)} ;
        msg.setRecipients(javax.mail.Message.RecipientType.TO, addrs);
        msg.setFrom(new InternetAddress(from));
        msg.setSubject(subject);
        // The sent date is taken from the clock at the moment the message is built.
        msg.setSentDate(new Date());

        }
        catch(AddressException e)
        {
            e.printStackTrace();
            throw new AS2Exception("Sending Address cannot be validated "+e.getMessage());
        }
        catch(MessagingException e)
        {
            e.printStackTrace();
            throw new AS2Exception("Exception while preparing message to send "+e.getMessage());
        }

        return msg;
    }

    /**
     * This method signs the data which is in the input stream. If input is sent as a file it will
     * add the file contents to an inputstream
     *
     *
     * @param request AS2Request which contains the information to sign
     *
     *
     *
     *
     * @throws AS2Exception
     *
     * @return SmimeMultipartSigned
     */
    public static SmimeMultipartSigned signData(AS2Request request)
        throws AS2Exception
    {
        File f = null;
        SmimeMultipartSigned sig = null;
        OutputStream out = null;
        InputStream in = null;
        // A non-null temp file means the signed output is streamed to disk. With null, the output
        // is held in memory and given back as a byte stream.
        File tmpfile = request.getTempFile();
        try{
            // A body file, when set, takes priority over the body stream. The stream opened here
            // is closed in this method, while a caller-supplied stream is only closed in the
            // finally block.
            f = request.getBodyFile();
            if (f != null)
              in = new FileInputStream(f);
            else
              in = request.getBody();              
            if (in == null)
              throw new AS2Exception("Document not specified.");
              
            MimeBodyPart bp2 = new MimeBodyPart();
            String contentType = request.getContentType();
            // Text types are decoded to a String with the charset named in the content type, so
            // the body part encodes the text again. Other types are passed as raw bytes. A null
            // content type fails here and ends up wrapped in an AS2Exception.
            if (contentType.startsWith("text")) {
              bp2.setContent(new String(getBytes(in),  getCharset(contentType)), contentType);
            } else {
              bp2.setContent(getBytes(in), contentType);
            }
            // The file stream is closed early because the whole document is already in bp2 as a
            // byte array or String.
            if (f != null) {
              in.close();
              in = null;
            }
            // The signature uses SHA-1 no matter what MIC algorithms the request carries.
            sig = new SmimeMultipartSigned(bp2, Smime.sha_1);
            String alias;
            PrivateKey signerKey = null;
            X509Certificate signerCert = null;

            // The sender's key and certificate come from a PKCS#12 file. A null password is passed
            // through unchanged to both load and getKey.
            KeyStore ks = KeyStore.getInstance("PKCS12");

            char[] password = null;
            if (request.getSenderPKCS12Password() != null) password = request.getSenderPKCS12Password().toCharArray();
            FileInputStream fin = null;
            try {              
              fin = new FileInputStream(request.getSenderPKCS12());
              ks.load(fin, password);
            } finally {
              if (fin != null) {
                try {
                  fin.close();
                } catch (IOException ioe) {
                }
              }
            }
            // Only the first alias in the keystore is used. An empty keystore, or a first entry
            // without both a private key and a certificate, is reported as "PKCS-12 file invalid".
            Enumeration e = ks.aliases();
            if (e != null && e.hasMoreElements())
            {
                alias = (String)e.nextElement();
                signerKey = (PrivateKey)ks.getKey(alias, password);
                signerCert = (X509Certificate)ks.getCertificate(alias);
                if (signerCert == null || signerKey == null) {
                  throw new AS2Exception("PKCS-12 file invalid");
                }
                sig.addSignature(signerKey, signerCert);
                sig.addCertificate(signerCert);
                // Same temp-file-or-memory choice as described where tmpfile is read. The signed
                // MIME entity written here becomes the request's new body.
                if (tmpfile == null) {
                  out = new ByteArrayOutputStream();
                } else {
                  out = new FileOutputStream(tmpfile);
                }              
                // writeTo is given the same content type that is later stored on the request, so
                // the headers of the serialized entity match what the sender announces.
                sig.writeTo(out, sig.generateContentType(useStandardContentTypes));
                out.close();
                if (tmpfile == null) {
                  // Replacing the body means any later step that reads the body sees the signed
                  // entity, not the original document.
                  request.setBody(new ByteArrayInputStream(((ByteArrayOutputStream)out).toByteArray()));
                } else {
                  request.setBody(tmpfile);
                }
                // MICs are computed over the unsigned body part, and only if either one is
                // missing. A step that set them earlier, such as compressData, keeps its values.
                if (request.getMIC("md5") == null || request.getMIC("sha1") == null)
                  calculateMIC(bp2, request);
                request.setContentType(sig.generateContentType(useStandardContentTypes));
            }
            else
            {
                throw new AS2Exception("PKCS-12 file invalid");
            }
        }catch(Exception e)
        {
            // Every failure inside the try is wrapped, including the AS2Exceptions thrown above,
            // so callers get the original one as the cause.
            throw new AS2Exception(e);
        } finally {
          if (out != null) {
            try {
              out.close();
            } catch (Exception e) {
            }
          }
          if (in != null) {
            try {
              in.close();
            } catch (Exception e) {
            }
          }
          out = null;
          in = null;
        }        
        return sig;
    }
    
    /**
     * Calculates the MD5 and SHA1 MICs over the enclosed body part
     * and stores them in the request.
     *
     * @param bp the body part to digest
     * @param request the request receiving the MICs
     */    
    static void calculateMIC(MimeBodyPart bp, AS2Request request)
        throws java.security.NoSuchAlgorithmException,java.io.IOException,javax.mail.MessagingException, 
        oracle.security.crypto.core.AlgorithmIdentifierException
    {
        // The part is wrapped in a compressed object only to reach its enclosed body part. The MIC
        // digests exactly the bytes that enclosed part writes, headers as produced there included.
        SmimeCompressed comp = new SmimeCompressed(bp);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();        
        comp.getEnclosedBodyPart().writeTo(bout);
        bout.flush();
        bout.close();            
        calculateMIC(bout.toByteArray(), request);
    }    

    /**
     * Both digests are taken over the same bytes and stored under the keys "md5" and "sha1". Each
     * MIC is the trimmed Base64 form of its digest.
     */
    static void calculateMIC(byte[] body, AS2Request request)
        throws java.security.NoSuchAlgorithmException,java.io.IOException,javax.mail.MessagingException, 
        oracle.security.crypto.core.AlgorithmIdentifierException
    {
            request.setMIC(generateMICString(body, "md5"), "md5");
            request.setMIC(generateMICString(body, "sha1"), "sha1");
            DeliveryUtil.log(null, "MD5 MIC : >>" + request.getMIC("md5") + "<<", 1, null);
            DeliveryUtil.log(null, "SHA1 MIC : >>" + request.getMIC("sha1") + "<<", 1, null);
    }
    
    static void calculateMIC(AS2Request request)
        throws AS2Exception 
    {
        InputStream in = null;
        File f = null;
        ByteArrayOutputStream out = null;        
        try {
          // Same source order as the other paths: body file first, body stream second.
          f = request.getBodyFile();            
          if (f != null) {
            in = new FileInputStream(f);
          } else {
            in = request.getBody();
          }
          if (in == null) throw new AS2Exception("Document not specified.");
          out = new ByteArrayOutputStream();
          // The whole document is copied into memory so it can be digested and then replayed.
          DeliveryUtil.readWrite(in, out);
          if (f != null) {
            in.close();
            in = null;
          }
          calculateMIC(out.toByteArray(), request);
          // The original stream has been read to its end, so the body is replaced with a fresh
          // stream over the same bytes for whoever sends it next.
          request.setBody(new ByteArrayInputStream(out.toByteArray()));
        } catch (Exception e) {
          throw new AS2Exception(e);
        } finally {
          if (out != null) {
            try {
              out.close();
            } catch (Exception e) {
            }
          }
          if (in != null) {
            try {
              in.close();
            } catch (Exception e) {
            }
          }
          out = null;
          in = null;
        }
    
    }
    
    /**
     * This method encrypts the data which is in the input stream, or the signed object if one
     * is given. If input is sent as a file it will add the file contents to an inputstream.
     * The encrypted result is set as the body of the request.
     *
     *
     *@param  request AS2Request which contains the information to encrypt
     *
     * @param   sig  SmimeMultipartSigned is a signed object(null if only encryption requiered and no signing involved)
     *
     * @throws AS2Exception
      */
    public static void encryptData(AS2Request request, SmimeMultipartSigned sig)
        throws AS2Exception
    {
        // With sig given, the body is not read at all: the signed multipart is the content to
        // encrypt. With sig null, the document itself is read exactly as in signData.
        File tmpfile = request.getTempFile();
        OutputStream out = null;
        InputStream in = null;
        File f = null;
        FileInputStream fis = null;
        try{
            if (sig == null) {
              f = request.getBodyFile();
              if (f != null) {
                in = new FileInputStream(f);                
              } else {
                in = request.getBody();
              }
              if (in == null)
                throw new AS2Exception("Document not specified.");
              
            }

            // CertificateFactory.generateCertificate reads one certificate from the stream, so
            // only the first certificate in the receiver file becomes the recipient.
            fis = new FileInputStream(request.getReceiverCertificates());
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate recipientCert =
                (X509Certificate)cf.generateCertificate(fis);
            MimeBodyPart bp2 = new MimeBodyPart();
            if (sig == null) {
              String contentType = request.getContentType();
              if (contentType.startsWith("text")) {
                bp2.setContent(new String(getBytes(in), getCharset(contentType)), contentType);
              } else {
                bp2.setContent(getBytes(in), contentType);
              }
            } else {
              // The signed multipart becomes the content of a new body part, giving the order sign
              // first, then encrypt.
              bp2.setContent(sig);
            }
            if (sig == null && f!= null) {
              in.close();
              in = null;
            }            
            // getEncAlgo() chooses the cipher. Out-of-range values fall back to RC2 with a 40-bit
            // key, as the selector shows.
            SmimeEnveloped envelope =
                getEnvelopedMessage(bp2, request.getEncAlgo());
            envelope.addRecipient(recipientCert);
            if (tmpfile == null) {
              out = new ByteArrayOutputStream();
            } else {
              out = new FileOutputStream(tmpfile);
            }
            // The encrypted entity is written with its generated content type, and that same type
            // is set on the request below.
            envelope.writeTo(out, envelope.generateContentType(useStandardContentTypes));
            out.flush();
            if (tmpfile == null) {
              request.setBody(new ByteArrayInputStream(((ByteArrayOutputStream)out).toByteArray()));
            } else {
              request.setBody(tmpfile);
            }
            request.setContentType(envelope.generateContentType(useStandardContentTypes));
            // After signData the MICs already exist and stay those of the unsigned document. With
            // encryption alone they are computed over the plain body part.
            if (request.getMIC("md5") == null || request.getMIC("sha1") == null)
              calculateMIC(bp2, request);
            
        }
        catch(Exception ex)
        {
            throw new AS2Exception(ex);
        } finally {
          if (out != null) {
            try {
              out.close();
            } catch (Exception e) {
            }
          }
          if (in != null) {
            try {
              in.close();
            } catch (Exception e) {
            }
          }
          if (fis != null) {
            try {
              fis.close();
            } catch (Exception e) {
            }
          }
          out = null;
          in = null;
          fis = null;
        }
        
    }

    public static void compressData(AS2Request request)
        throws AS2Exception
    {
        File tmpfile = request.getTempFile();
        OutputStream out = null;
        InputStream in = null;
        File f = null;
        try
        {
            // Reads the document the same way as signData and encryptData, so calling this after
            // another step compresses that step's output.
            f = request.getBodyFile();
            if (f != null) {
              in = new FileInputStream(f);
            } else {
              in = request.getBody();
            }
            if (in == null)
              throw new AS2Exception("Document not specified.");

            MimeBodyPart bp2 = new MimeBodyPart();
            String contentType = request.getContentType();
            if (contentType.startsWith("text")) {
              bp2.setContent(new String(getBytes(in), getCharset(contentType)), contentType);
            } else {
              bp2.setContent(getBytes(in), contentType);
            }
            if (f != null) {
              in.close();
              in = null;
            }
            // Compression wraps the whole body part, so its headers, content type included, are
            // compressed with the content.
            SmimeCompressed comp = new SmimeCompressed(bp2);
            if (tmpfile == null) {
              out = new ByteArrayOutputStream();
            } else {
              out = new FileOutputStream(tmpfile);
            }            
            comp.writeTo(out, comp.generateContentType(useStandardContentTypes));
            out.flush();
            if (tmpfile == null) {
              request.setBody(new ByteArrayInputStream(((ByteArrayOutputStream)out).toByteArray()));
            } else {
              request.setBody(tmpfile);
            }
            // Unlike the sign and encrypt paths, the MICs are always recomputed here, which
            // replaces any values already on the request.
            calculateMIC(bp2, request);
            request.setContentType(comp.generateContentType(useStandardContentTypes));
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            throw new AS2Exception("Exception while signing data"+ex.getMessage());
        } finally {
          if (out != null) {
            try {
              out.close();
            } catch (Exception e) {
            }
          }
          if (in != null) {
            try {
              in.close();
            } catch (Exception e) {
            }
          }
          out = null;
          in = null;
        }
    }    
   

    /**
     * A utility method to join two arrays of bytes
     *
     * @param a byte[] first array
     * @param b byte[] appears ater array a
     *
     * @return returns byte[] which is array containing a| b in order
     */
    public static byte[] mergeArrays(byte[] a, byte[] b)
    {
        // The result holds all of a, then all of b. For example {1,2} and {3} give {1,2,3}. A null
        // argument throws NullPointerException.
        byte[] tempArray = new byte[a.length+b.length];
        for(int i=0; i<a.length; i++)
        {
            tempArray[i] = a[i];
        }

        for(int i=0; i<b.length; i++)
        {
            tempArray[a.length+i] = b[i];
        }
        return tempArray;
    }

    /**
     * A utility method which gets the MDN
     *
     *
     * @param pAS2Request
     *
     * @return MDNParse
     */
    public static synchronized MDNParse getMessage(AS2Request pAS2Request)
    throws AS2Exception
    {
        // The overload below reports its result only through the static parse field, so both
        // methods are synchronized to keep one lookup's result from being overwritten by another
        // before it is returned.
        getMessage(pAS2Request.getMessageID(),
                                            pAS2Request.getMIC(),
                                            pAS2Request.getProxyHost(),
                                            pAS2Request.getProxyPort(),
                                            pAS2Request.getEmailServerHost(),
                                            pAS2Request.getEmailServerPort(),
                                            pAS2Request.getEmailServerUseSSL(),
                                            pAS2Request.getEmailUserName(),
                                            pAS2Request.getEmailPassword(),
                                            pAS2Request.getEmailFolder(),
                                            pAS2Request.getRequestTimeOut(),
                                            pAS2Request.getReceiverCertificates());
        // Null when no matching MDN arrived in time or it could not be read. When the signature
        // check fails and a receiver certificate path is set, the overload throws instead.
        return parse;
    }

    /**
     * A utility method which gets the MDN per the ID of the message that was sent
     *
     *
     * @param msgID The ID of the message we are looking for
     * @param pProxyHost The proxy to connect to
     * @param pProxyPort The proxy port
     * @param pEmailServerHost The hostname of the email server
     * @param pEmailServerPort The port of the email server
     * @param pEmailServerUseSSL Use SSL to connect to the server
     * @param pEmailUser The user to use when connecting
     * @param pEmailPassword The password to use
     * @param pEmailFolder The folder to hunt for the mail in
     * @param pTimeOut The session timeout to utilize
     *
     * @return void
     */
    public static synchronized void getMessage(String msgID, String calculatedMIC,
                                  String pProxyHost, int pProxyPort,
                                  String pEmailServerHost, int pEmailServerPort, 
                                  boolean pEmailServerUseSSL, String pEmailUser,
                                  String pEmailPassword, String pEmailFolder,
                                  int pTimeOut, String receiverCertificates)
    throws AS2Exception
    {
    Message msg = null;
    Store store = null;
    Folder folder = null;
    MessageCountAdapter listener = null;
    // The shared result fields are cleared first, so a stale MDN from an earlier call cannot end
    // the wait or be returned.
    messageFound = false;
    parse = null;
    signatureFailure = null;
    DeliveryUtil.log(null, "Looking for msg with ID " + msgID, 1, null);
        try{
            // pop3 and smtp appear only in the session properties; the lookup itself uses the IMAP
            // store opened below.
            Properties props = new Properties();
            props.setProperty("mail.store.protocol", "pop3");
            props.setProperty("mail.transport.protocol", "smtp");
            props.setProperty("mail.user", "as2user@mail.example");
            props.setProperty("mail.smtp.host", "smtp.mail.example");
            props.setProperty("mail.smtp.auth", "true");

        //Take care of proxy
            if (pProxyHost != null) {
                // The proxy settings are only added to the mail session's properties when a proxy
                // host is given; they are not set as system properties.
                props.put("proxySet", "true");
                props.put("http.proxyHost", pProxyHost);
                props.put("http.proxyPort", ""+pProxyPort);
            }

            // JavaMail reads the IMAP timeouts as milliseconds. The same value bounds both
            // connecting and each server read.
            props.put("mail.imap.host", pEmailServerHost);
            props.put("mail.imap.connectiontimeout", ""+pTimeOut);
            props.put("mail.imap.timeout", ""+pTimeOut);
            props.put("mail.imap.sendpartial", "true");            
            props.put("mail.debug", "true");
            
            //Take care of SSL
            if (pEmailServerUseSSL) {
              props.put("mail.imap.ssl.enable", "true");
            }
            
            // getInstance makes a new session each time, unlike the shared default session used by
            // init, so these settings apply to this lookup only.
            Session session = Session.getInstance (props,
            null);
            // The host, port and credentials are passed to connect directly, so the mail.imap.host
            // property is not the only source of the server.
            store = session.getStore("imap");
            store.connect(pEmailServerHost, pEmailServerPort, pEmailUser,
            pEmailPassword);
            folder = store.getFolder(pEmailFolder);
            // Read-only mode lets the messages be examined without changing their flags or
            // deleting them.
            folder.open (Folder.READ_ONLY);
            // The listener runs for new messages and once directly for the messages already
            // present. It handles the first message whose subject matches and then returns,
            // skipping the rest of that batch.
            listener = new MessageCountAdapter() {
                public void messagesAdded(MessageCountEvent ev) {
                    Message[] msgs = ev.getMessages();
                    DeliveryUtil.log(null, "Got " + msgs.length + " new messages", 1, null);
                    // Look for the MDN among the new messages
                    for (int i = 0; i < msgs.length; i++) {
                        try {
                             Message msg = msgs[i];
                             Address a[];

                             // Matching is done on the exact subject text. If msgID is "abc", only
                             // the subject "MDN for message abc" counts; case or spacing
                             // differences do not match.
                             String expectedSubject = "MDN for message " + msgID;
                             
                             DeliveryUtil.log(null, "ExpectedSubject:"+expectedSubject+":", 1, null);
                             DeliveryUtil.log(null, "ReceivedSubject:"+msg.getSubject()+":", 1, null);

                             // The subject test does not depend on j, so any message with at least
                             // one From address and the exact subject is accepted.
                             if ((a = msg.getFrom()) != null) {
                                for (int j = 0; j < a.length; j++) {
                                    if (expectedSubject.equals(msg.getSubject()))
                                    {
                                        DeliveryUtil.log(null, "Found message with desired name", 1, null);
                                        messageFound = true;
                                        
                                        DeliveryUtil.log(null, "FROM: " + a[j].toString(), 1, null);
                                        if ((a = msg.getRecipients(Message.RecipientType.TO)) != null) {
                                           for (int k = 0; k < a.length; k++) {
                                            DeliveryUtil.log(null, "TO: " + a[k].toString(), 1, null);
                                            }
                                        }
                                        DeliveryUtil.log(null, "SUBJECT: " + msg.getSubject(), 1, null);
                                       
                                        // The raw content is read from the message's DataHandler
                                        // one byte at a time into a buffer that grows from 10 KB.
                                        DataHandler dh = msgs[i].getDataHandler();
                                       
                                        //Have got the datahandler. Get the byte array

                                        byte[] contents;
                                        int c; int index = 0;
                                        ByteArrayOutputStream contentBuf = new ByteArrayOutputStream(10*1024);
                                            InputStream is = null;
                                            try {
                                              is = dh.getInputStream();
                                              while((c =  is.read())!= -1)
                                              {
                                                contentBuf.write(c);
                                              }
                                           } finally
                                           {
                                            if (is != null) {
                                              try {
                                                is.close();
                                              } catch (IOException ioe) {
                                              }
                                            }                                              
                                          }
                                           // index is simply the number of bytes read, so the
                                           // writes and String conversions below cover the whole
                                           // content.
                                           contents = contentBuf.toByteArray();
                                           index = contents.length;
                                           //Write the MDN to the store; it is read back below for signature verification
                                           String fileName = null;
                                           BufferedOutputStream bOut = null;
                                           try{
                                               // The path is the MDN store value followed directly
                                               // by the message ID and ".aps", so the store setting
                                               // needs a trailing separator. Writing to disk lets
                                               // the signature check read the MDN back as a file
                                               // data source.
                                               fileName = new StringBuilder().append(GlobalProperties.getInstance().getMDNStore()).append(msgID).append(".aps").toString();
                                               bOut = new BufferedOutputStream(new FileOutputStream(fileName));
                                               bOut.write(contents, 0, index);
                                               bOut.flush();
                                           }catch(IOException e)
                                           {
                                              // A failed write is only logged. The signature check
                                              // below then fails to read the file and records a
                                              // signature failure.
                                              e.printStackTrace();                      
                                           } finally {
                                             if (bOut != null) {
                                               try {
                                                 bOut.close();
                                               } catch (IOException ioe) {
                                               }
                                             }
                                           }
                                     
                                          //put this string into a MDNParse Object
                                          //Create the MDNParse Object
                               
                                          DeliveryUtil.log(null, "Contents:\n" + new String(contents,0,index,"ISO-8859-1"), 1, null);
                                          // ISO-8859-1 maps each byte to exactly one char, so the
                                          // text keeps every byte of the MDN and can be turned
                                          // back into the same bytes.
                                          parse = new MDNParse(new String(contents,0,index,"ISO-8859-1"), false);
                                    
                                          // A different message ID in the MDN body is only logged.
                                          // The subject match alone has already accepted the
                                          // message.
                                          if (msgID.equalsIgnoreCase(parse.getMessageID()))
                                              DeliveryUtil.log(null, "Got the message with required ID", 1, null);
                                          else
                                              DeliveryUtil.log(null, "Got the message with different ID", 1, null);
                                    
                                          //Get the MIC sent by the server and compare with what the we calculated
                                   
                                          String receivedMIC = parse.getMICValue();
                                          DeliveryUtil.log(this,
                                                           "Received:" + receivedMIC + ":" +
                                                           "Calculated:" + calculatedMIC+":", 1, null);
                                          
                                          if (receivedMIC == null)
                                              DeliveryUtil.log(this, "Problem encountered at server end", 1, null);
                                   
                                          // The MIC comparison only produces a log entry. A
                                          // mismatch or a missing MIC neither fails the call nor
                                          // sets signatureFailure.
                                          if (receivedMIC != null && receivedMIC.trim().equals(calculatedMIC))
                                              DeliveryUtil.log(this, "Message has been authenticated for non-repundiation", 1, null);
                                          else
                                              DeliveryUtil.log(this, "Message cannot be authenticated for non-repundiation", 1, null);
                                          
                                          // The search for the signature type is done on the same
                                          // byte-for-byte text form of the content.
                                          String buffer = new String(contents, 0, index, "ISO-8859-1");
                       
                                          int start = 0;
                                          // When no signature part is found, verification is
                                          // skipped, signatureFailure stays null and the call ends
                                          // without error.
                                          if ((start = buffer.indexOf("application/pkcs7-signature")) == -1)
                                          {
                                              DeliveryUtil.log(this, "No signature found", 3, null);                                             
                                          }
                                          else
                                          {
                                            FileInputStream fis = null;
                                            BufferedReader in = null;                                            
                                            try{
                                              // init may have replaced the process-wide maps, so
                                              // these maps are installed again to make
                                              // multipart/signed and the signature parts go to the
                                              // S/MIME handlers during parsing.
                                              FileTypeMap.setDefaultFileTypeMap(MIME_FILETYPE_MAP);
                                              CommandMap.setDefaultCommandMap(MAILCAP_COMMAND_MAP);

                                              // The first line of the stored MDN is the multipart boundary
                                              in =
                                              new BufferedReader(new FileReader(fileName));
                                              // The saved content is expected to start with its
                                              // boundary line, because the message headers, which
                                              // would carry the Content-Type, are not part of it.
                                              String bline = in.readLine();                 
                                              in.close();
                                              // The two leading dashes are removed, so "--abc123"
                                              // gives the boundary abc123. A first line shorter
                                              // than two characters, or an empty file, ends in the
                                              // catch below.
                                              String hdr = bline.substring(2);
                                              String DEFAULT_CONTENT_TYPE_HEADER =
                                                  "multipart/signed; protocol=\"application/pkcs7-signature\"; micalg=sha1; boundary=\"" +
                                                  hdr + "\"";
                                              // The content type is rebuilt from scratch with
                                              // protocol pkcs7-signature and micalg sha1, so the
                                              // MDN can be parsed as multipart/signed even though
                                              // its own header was not saved.
                                              MFileDataSource ds = new MFileDataSource(fileName); 
                                              ds.setContentType(DEFAULT_CONTENT_TYPE_HEADER);
                                              SmimeMultipartSigned signed = new SmimeMultipartSigned (ds);
                                                    
                                              CertificateFactory cf =
                                              CertificateFactory.getInstance("X.509");
                                              fis =
                                              new FileInputStream(receiverCertificates);
                                              X509Certificate cert =
                                              (X509Certificate)cf.generateCertificate(fis);                          
                                              
                                              // The signature is checked against the first
                                              // certificate in the receiver certificate file, the
                                              // same file used as the encryption recipient. Any
                                              // exception here, a null path included, becomes a
                                              // recorded signature failure.
                                              signed.verifySignature(cert);                                                                                                                                           
                                              DeliveryUtil.log(this, "Signature Verified.", 3, null);                      
                                            } catch (Exception ex)
                                            {
                                              ex.printStackTrace();
                                              DeliveryUtil.log(this, "Signature Format not valid."+ex.getMessage(), 4, null);                      
                                              // The failure is only recorded here. The listener
                                              // may not run on the caller's thread, so the caller
                                              // reads this field after the wait loop and throws.
                                              signatureFailure = "The signature in the MDN was not verified: " + ex.getMessage();
                                            } finally {
                                              if (fis != null) {
                                                try {
                                                  fis.close();
                                                } catch (IOException ioe) {
                                                }
                                              }
                                              if (in != null) {
                                                try {
                                                  in.close();
                                                } catch (IOException ioe) {
                                                }
                                              }
                                            }
                                          }
                                          // Returning ends this batch after the first match, even
                                          // if verification failed.
                                          return;
                                        }
                                    }
                                }
                            } catch (IOException ioex) {
                                ioex.printStackTrace();
                            } catch (MessagingException mex) {
                                mex.printStackTrace();
                            }
                        }
                    }
                };
                // The listener is registered before the direct call with every message already
                // present, so an MDN that arrived before this point is still found.
                folder.addMessageCountListener(listener);
                // the MDN may be in the folder already
                listener.messagesAdded(new MessageCountEvent(folder, MessageCountEvent.ADDED, false,
                                                             folder.getMessages()));
                
                // The loop sleeps 10 seconds per pass and returns once cnt++ > 20 holds. Counting
                // from 0, that happens on the 22nd check, after 21 sleeps. That return is silent,
                // leaving parse null. After a successful wait, a recorded signature failure is
                // thrown only when a receiver certificate path was given.
                int cnt = 0;
                
                while (true && (!messageFound)) {
                  // The check comes before the sleep, so a message found by the first direct
                  // listener call skips the loop entirely.
                  if (cnt++ > 20) {
                    DeliveryUtil.log(null, "No response received after waiting 200 sec. Bailing Out...", 5, null);
                    return;
                  }  
                  try { Thread.sleep(10*1000); } catch(InterruptedException e) {e.printStackTrace();}
                  // Polling the folder lets the listener see new messages
                  folder.getMessageCount();
                }
                // an MDN whose signature fails is no receipt
                if (signatureFailure != null && receiverCertificates != null)
                    throw new AS2Exception(signatureFailure);
            }catch(AddressException e)
            {
                e.printStackTrace();
                throw new AS2Exception("Sending Address cannot be validated "+e.getMessage());
            }
            catch(MessagingException e)
            {
                e.printStackTrace();
                throw new AS2Exception("Exception while preparing message to send "+e.getMessage());
            }
            finally
            {
                // The listener is removed before closing, so no event fires into it once this call
                // has returned. Close errors are ignored so they cannot hide the result or an
                // earlier exception.
                if (folder != null) {
                    if (listener != null)
                        folder.removeMessageCountListener(listener);
                    try {
                        if (folder.isOpen())
                            folder.close(false);
                    } catch (MessagingException e) {
                    }
                }
                if (store != null) {
                    try {
                        store.close();
                    } catch (MessagingException e) {
                    }
                }
            }
        }

    /**
     * Extracts the body of the first MIME part: the first line, up to CR, is taken as the
     * boundary, and lines are collected until one equals it. For the input
     * "--b\r\nA\r\nB\r\n--b\r\n" the result is "A\r\nB". The line break before the closing
     * boundary is dropped. A stream that ends before the boundary throws IOException.
     */
    static byte[] parseContent(InputStream in)
        throws IOException 
    {      
      byte[] boundary = null;
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      int i = 0;
      // A leading LF (byte 10) is put before the boundary because every line after the first is
      // read with the LF that follows the previous CR. The closing boundary line therefore
      // compares as "\n--b".
      out.write(10);
      while ((i = in.read()) != 13) {
        if (i == -1)
          throw new IOException("Unexpected end of stream");
        out.write(i);
      }
      out.flush();
      boundary = out.toByteArray();
      // This read consumes the LF after the boundary's CR, so the first content line is read
      // without a leading LF.
      in.read();
      out = new ByteArrayOutputStream();
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      boolean isFirstLine = true;
      while (true) {
        if ((i = in.read()) != 13) {
          if (i == -1)
            throw new IOException("Unexpected end of stream");
          buf.write(i);
        } else {
          // A line matches only if it is exactly the boundary. A line such as "--b--" differs and
          // is kept as content.
          if (Arrays.equals(buf.toByteArray(), boundary))
            break;
          else {
            // A CR is written before every line except the first. Each later line already begins
            // with its LF, so the original CRLF pairs come back in place.
            if (isFirstLine)
              isFirstLine = false;
            else
              out.write(13);
            out.write(buf.toByteArray());
            buf.close();
            buf = new ByteArrayOutputStream();
          }
        } 
      } 
      return out.toByteArray();
    }
        
    /**
     * The algorithm name goes straight to MessageDigest.getInstance, so an unknown name throws
     * NoSuchAlgorithmException. An MD5 digest of 16 bytes encodes to 24 Base64 characters, and a
     * SHA-1 digest of 20 bytes to 28.
     */
    static String generateMICString(byte[] in, String algo)
        throws NoSuchAlgorithmException 
    {
      MessageDigest md = null;
      md = MessageDigest.getInstance(algo);
      md.update(in, 0, in.length);
      byte[] digest = md.digest();
      // Trimming removes any whitespace or line break the encoder adds, so the MIC can be compared
      // as a plain string.
      return Base64Util.encode(digest).trim();
    }

    /**
     * Returns the data from the inputstream
     *
     * @param InputStream
     * @return byte[] array
     *
     * @throws AS2Exception
    */
    public static byte[] getBytes(InputStream iStream)
        throws AS2Exception
    {
        byte[] dataBytes = null;
        try{
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int numRead;
            // Reads in 8 KB chunks until end of stream. An empty stream gives a zero-length array,
            // and the stream is left open for the caller to close.
            while ((numRead = iStream.read(buf)) != -1)
            {
                bout.write(buf, 0, numRead);
            }
            dataBytes = bout.toByteArray();
            return dataBytes;
        }catch(IOException e)
        {
            e.printStackTrace();
            throw new AS2Exception("Error in reading contents from InputStream");
        }
    }

    /**
     * An utility method which injects the algorithm specific information into the message.
     *
     * @param msg the mimemessage which contains the details
     * @param subject the subject to be set
     * @param bp2 the bodypart
     * @param encryptionAlgo used for encryption
     *
     * @throws MessagingException
     * @throws IOException
     *
     * @return SmimeEnveloped object
     */
    private static SmimeEnveloped getEnvelopedMessage( MimeMessage msg, String subject,
                                        MimeBodyPart bp2, 
                                        int encryptionAlgo)
    throws MessagingException, java.io.IOException
    {
        SmimeEnveloped envelope = null;
        // Zero, any negative value and any value above 7 give RC2 with a 40-bit key. 1 and 2 give
        // RC2 with 64 and 128 bits, 3 gives DES, 4 gives triple DES, and 5 to 7 give AES-128,
        // AES-192 and AES-256 in CBC mode. Each branch also appends its own fixed text to msg's
        // subject.
        if (encryptionAlgo < 0 || encryptionAlgo > 7 || encryptionAlgo == 0)
        {
            msg.setSubject(subject+" using RC2-40");
            envelope = new
            SmimeEnveloped(bp2, new RC2AlgorithmIdentifier(40));
        }
        else if (encryptionAlgo == 1)
        {
            msg.setSubject(subject+" using RC2-64");
            envelope = new
            SmimeEnveloped(bp2, new RC2AlgorithmIdentifier(64));
        }
        else if (encryptionAlgo == 2)
        {
            msg.setSubject(subject+" using RC2-128");
            envelope = new
            SmimeEnveloped(bp2, new RC2AlgorithmIdentifier(128));
        }
        else if (encryptionAlgo == 3)
        {
            msg.setSubject(subject+" using DES");
            envelope = new
            SmimeEnveloped(bp2, Smime.dES_CBC);
        }
        else if (encryptionAlgo == 4)
        {
            msg.setSubject(subject+" using DES-EDE3");
            envelope = new
            SmimeEnveloped(bp2,
            Smime.dES_EDE3_CBC)
            ;
        }
        else if (encryptionAlgo == 5)
        {
            msg.setSubject(subject+" using DES-EDE3");
            envelope = new
            SmimeEnveloped(bp2, oracle.security.crypto.core.AlgID.aes128_CBC)
            ;
        }
        else if (encryptionAlgo == 6)
        {
            msg.setSubject(subject+" using DES-EDE3");
            envelope = new
            SmimeEnveloped(bp2, oracle.security.crypto.core.AlgID.aes192_CBC)
            ;
        }
        else if (encryptionAlgo == 7)
        {
            msg.setSubject(subject+" using DES-EDE3");
            envelope = new
            SmimeEnveloped(bp2, oracle.security.crypto.core.AlgID.aes256_CBC)
            ;
        }
        else
        {
            throw new RuntimeException("Unrecognized algorithm option.");
        }
        return envelope;
    }
    
    /**
     * An utility method which creates the enveloped object for the chosen algorithm.
     *
     * @param bp2 the bodypart     
     * @param encryptionAlgo used for encryption
     *
     * @throws MessagingException
     * @throws IOException
     *
     * @return SmimeEnveloped object
     */
    private static SmimeEnveloped getEnvelopedMessage(
                                        MimeBodyPart bp2,
                                        int encryptionAlgo)
    throws MessagingException, java.io.IOException
    {
        SmimeEnveloped envelope = null;
        // Same value-to-cipher mapping as the overload that also changes the subject, but only the
        // envelope is built. For example getEncAlgo() of 9 gives RC2-40 and 6 gives AES-192.
        if (encryptionAlgo < 0 || encryptionAlgo > 7 || encryptionAlgo == 0)
        {
            envelope = new
            SmimeEnveloped(bp2, new RC2AlgorithmIdentifier(40));
        }
        else if (encryptionAlgo == 1)
        {
          
            envelope = new
            SmimeEnveloped(bp2, new RC2AlgorithmIdentifier(64));
        }
        else if (encryptionAlgo == 2)
        {
            envelope = new
            SmimeEnveloped(bp2, new RC2AlgorithmIdentifier(128));
        }
        else if (encryptionAlgo == 3)
        {            
            envelope = new
            SmimeEnveloped(bp2, Smime.dES_CBC);
        }
        else if (encryptionAlgo == 4)
        {            
            envelope = new
            SmimeEnveloped(bp2,
            Smime.dES_EDE3_CBC)
            ;
        }
        else if (encryptionAlgo == 5)
        {            
            envelope = new
            SmimeEnveloped(bp2, oracle.security.crypto.core.AlgID.aes128_CBC)
            ;
        }
        else if (encryptionAlgo == 6)
        {
            envelope = new
            SmimeEnveloped(bp2, oracle.security.crypto.core.AlgID.aes192_CBC)
            ;
        }
        else if (encryptionAlgo == 7)
        {
            envelope = new
            SmimeEnveloped(bp2, oracle.security.crypto.core.AlgID.aes256_CBC)
            ;
        }
        else
        {
            throw new RuntimeException("Unrecognized algorithm option.");
        }
        return envelope;
    }
    
    /**
     * Finds the charset parameter in a content type and converts it to a Java charset name. The
     * search for "charset" is case-sensitive, so "Charset=" is not found and the default charset
     * is used.
     */
    private static String getCharset(String contentType) {
      int idx = contentType.indexOf("charset");
      if (idx != -1) {
        idx = contentType.indexOf("=", idx);
        if (idx != -1) {
          String charset = null;
          // The value runs to the next semicolon or to the end of the string. For text/plain;
          // charset="UTF-8"; format=flowed this takes "UTF-8" with its quotes, which are removed
          // below.
          int endIdx = contentType.indexOf(";", idx);
          if (endIdx != -1) {
            charset = contentType.substring(idx+1, endIdx);              
          } else {
            charset = contentType.substring(idx+1);
          }
          // Quotes and surrounding spaces are stripped, and MimeUtility.javaCharset turns MIME
          // charset names into the names Java expects.
          charset = charset.replace("\"", "").replace("'", "").trim();
          return javax.mail.internet.MimeUtility.javaCharset(charset);
        }
      }            
      // When no charset parameter or no "=" follows, JavaMail's default Java charset is used to
      // decode the text.
      return javax.mail.internet.MimeUtility.getDefaultJavaCharset();
    }

}
