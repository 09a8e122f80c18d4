/*
 * Wraps the HTTP reply to an AS2 send and checks the MDN receipt it carries. processResponse logs
 * the body according to the request's receipt and authentication types. Then, except for receipt
 * type 2, it calls verify, which parses the body with MDNParse, compares the returned MIC with the
 * one the request computes, and checks any PKCS#7 signature part against the receiver's
 * certificate file. Results are kept in flags read through the boolean getters. storeMDN writes
 * the body to the MDN store, and verifyMDN reads a signed MDN back from that file instead of from
 * memory.
 */
package oracle.xdo.delivery.as2;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

import javax.activation.CommandMap;
import javax.activation.FileTypeMap;

import oracle.security.crypto.core.AuthenticationException;
import oracle.security.crypto.smime.SmimeMultipartSigned;
import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.http.HTTPResponse;

public class AS2Response extends HTTPResponse implements AS2Constants
{
  /**
   * Path of the MDN file: MDN store directory plus message ID plus ".aps". It is set by storeMDN,
   * by the signed branch of verifyMDN, or by the setter.
   */
  private String mdnFileName;
  /**
   * Null until verify or verifyMDN gets past its early returns for async and no receipt.
   */
  private MDNParse mParsedMDN;
  /**
   * mdnAvailable and sigAvailable are set only by verify; micVerified and sigVerified are set by
   * both verify methods. Each flag stays false until set, and a later call that skips a step
   * leaves the earlier value in place.
   */
  private boolean mdnAvailable = false;
  private boolean sigAvailable = false;
  private boolean micVerified = false;

  private boolean sigVerified = false;

  public AS2Response(InputStream in, String pRequestMethod,
    Hashtable pProperties) throws DeliveryException
  {
    super(in, pRequestMethod, pProperties);
  }

  /**
   * Writes the body to a file named from the GlobalProperties MDN store and the given ID, so
   * GlobalProperties must be initialized first or getInstance throws a RuntimeException. With
   * store "/tmp/" and ID "msg1", the file is "/tmp/msg1.aps".
   */
  public void storeMDN(String messageID) throws AS2Exception
  {
    mdnFileName =
        GlobalProperties.getInstance().getMDNStore() + messageID + ".aps";
    DeliveryUtil.log(this, "storeMDN() called", 1, null);
    DeliveryUtil.log(this, "MDN File name is " + mdnFileName, 3, null);
    //prepare file
    byte[] responseBody = getBody();
    BufferedOutputStream bOut = null;
    try
    {
      // FileOutputStream truncates an existing file of the same name, so storing twice for one ID
      // keeps only the latest body.
      bOut = new BufferedOutputStream(new FileOutputStream(mdnFileName));
      //the first two bytes of the body are skipped
      bOut.write(getBody(), 2, responseBody.length - 2);
      bOut.flush();
    }
    catch (Exception ex)
    {
      DeliveryUtil.log(this, "Exception Occured ", 4, null);
      ex.printStackTrace();

      // Any failure to open or write ends up as this AS2Exception, whose text names the file.
      throw new AS2Exception("Cannot open or write to file " + mdnFileName);
    }
    finally
    {
      if (bOut != null)
      {
        try
        {
          bOut.close();
        }
        catch (IOException e1)
        {
          e1.printStackTrace();
          // If the write already failed, this exception thrown from finally replaces the one
          // thrown from the catch block above.
          throw new AS2Exception("Error in closing file " + e1.getMessage());
        }
      }
    }
  }

  /**
   * Never throws: decoding errors and any exception from verify are logged and dropped, so callers
   * learn the outcome only from the boolean getters.
   */
  public void processResponse(AS2Request mRequest)
  {
    DeliveryUtil.log(this, "processResponse() called ", 2, null);
    DeliveryUtil.log(this, "Status is " + getStatusCode(), 3, null);
    DeliveryUtil.log(this, "Status Msg is " + getStatusMessage(), 3, null);

    byte[] body = getBody();

    try
    {
      // Each branch only logs the body decoded as ISO-8859-1. The choice depends on the request's
      // receipt type and, for type 1, on its authentication type.
      if (mRequest.getReceiptType() == 3)
      {
        DeliveryUtil.log(this,
                         "Simple receipt requested. Response is \n " +
                         new String(body, "ISO-8859-1") + "\n",
                         3, null);
      }

      else if (mRequest.getReceiptType() == 3)
      {
        DeliveryUtil.log(this,
                         "Simple, Unencrypted/Unsigned Receipt requested. Response is \n " +
                         new String(body, "ISO-8859-1") + "\n",
                         3, null);
      }

      else if (mRequest.getReceiptType() == 1)
      {
        DeliveryUtil.log(this, "Sync Receipt requested", 3, null);

        if (mRequest.getAuthenticationType() == 2)
        {
          DeliveryUtil.log(this, "Synchronous, Encrypted MDN Requested. Response is \n " +
                           new String(body, "ISO-8859-1") + "\n",
                           3,
                           null);
        }
        else if (mRequest.getAuthenticationType() == 1)
        {
          DeliveryUtil.log(this, "Synchronous, Signed MDN Requested. Response is \n " +
                           new String(body, "ISO-8859-1") + "\n",
                           3,
                           null);
        }
        else if (mRequest.getAuthenticationType() == 3)
        {
          DeliveryUtil.log(this, "Synchronous, Signed and Encrypted Receipt. Response is \n " +
                           new String(body, "ISO-8859-1") + "\n",
                           3,
                           null);
        }

        else
        {
          DeliveryUtil.log(this, "No authentication. Response is \n " +
                           new String(body, "ISO-8859-1") + "\n",
                           3, null);
        }
      }

      else if (mRequest.getReceiptType() == 2)
      {
        DeliveryUtil.log(this, "ASync MDN Requested. Response is \n " +
                         new String(body, "ISO-8859-1") + "\n",
                         3, null);
        // This is the only branch that skips the verify call below; every other receipt type,
        // including values matching no branch, falls through to it.
        return;
      }
    }
    catch (IOException ioe)
    {
      ioe.printStackTrace();
      DeliveryUtil.log(this, ioe.getMessage(), 4, null);
    }


    try
    {
      DeliveryUtil.log(this, "Message Id is " + mRequest.getMessageID(), 3,
                       null);
      verify(mRequest);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      DeliveryUtil.log(this, "MDN Storing/parsing Exception" + ex.getMessage(),
                       4, null);
    }
  }


  /**
   * Works like verify but parses with isAsync false and leaves mdnAvailable and sigAvailable
   * untouched. For a signed MDN it reads the file that storeMDN wrote, so storeMDN must have run
   * with this request's message ID first, or opening the file throws FileNotFoundException to the
   * caller.
   */
  public void verifyMDN(AS2Request mRequest) throws Exception
  {
    int receiptType = mRequest.getReceiptType();
    byte[] response = getBody();

    if (receiptType == AS2_RECEIPT_ASYNC)
    {
      DeliveryUtil.log(this, "ASync Receipt Requested", 3, null);
      return;
    }
    else if (receiptType == AS2_RECEIPT_NONE)
    {
      DeliveryUtil.log(this, "No Receipt Requested", 3, null);
      return;
    }

    // Used only for the signature search below; the parser gets its own decoded copy.
    String buffer = new String(response, "ISO-8859-1");

    //parsing the response message

    boolean isAsync = false;

    mParsedMDN = new MDNParse(new String(response, "ISO-8859-1"), isAsync);

    String receivedMIC = mParsedMDN.getMICValue();
    String micalg = mParsedMDN.getMICAlg();

    DeliveryUtil.log(this, "Received MIC : >>" + receivedMIC + "<< in " +
                     micalg + " hash algo", 3, null);
    DeliveryUtil.log(this, "Calculated MIC : >>" +
                     mRequest.getMIC(micalg).trim() + "<<", 3, null);

    // The computed MIC is trimmed and the parsed one is compared as is. A missing MIC field gives
    // null here, so the check fails and micVerified becomes false.
    if (mRequest.getMIC(micalg).trim().equals(receivedMIC))
    {
      micVerified = true;
      DeliveryUtil.log(this,
                       "Message has been authenticated for non-repundiation",
                       3, null);
    }
    else
    {
      micVerified = false;
      DeliveryUtil.log(this,
                       "Message cannot be authenticated for non-repundiation",
                       5, null);

    }

    // A plain substring search over the whole body; if the marker is absent, signature checking is
    // simply skipped.
    if (buffer.indexOf("application/pkcs7-signature") == -1)
    {
      DeliveryUtil.log(this, "No signature found", 3, null);
      //its not specifically an error
    }
    else
    {
      mdnFileName =
          GlobalProperties.getInstance().getMDNStore() + mRequest.getMessageID() +
          ".aps";
      DeliveryUtil.log(this, "MDN received is stored in " + mdnFileName, 3,
                       null);

      // These defaults are JVM-wide, so setting them here affects every later Activation Framework
      // user in the process.
      CommandMap.setDefaultCommandMap(AS2Util.MAILCAP_COMMAND_MAP);
      FileTypeMap.setDefaultFileTypeMap(AS2Util.MIME_FILETYPE_MAP);

      String DEFAULT_CONTENT_TYPE_HEADER = null;

      {
        BufferedReader in = null;
        try
        {
          in = new BufferedReader(new FileReader(mdnFileName));

          // The stored file's first line gives the boundary after its first two characters; for
          // example, "--b123" gives "b123". An empty file makes readLine return null, and the
          // substring call then throws.
          String bline = in.readLine();
          String hdr = bline.substring(2);

          // Both md5 and sha1 requests produce a header declaring micalg=sha1; any other algorithm
          // leaves the header null.
          if (mRequest.getMicAlg().equalsIgnoreCase("md5"))
            DEFAULT_CONTENT_TYPE_HEADER =
                "multipart/signed; protocol=\"application/pkcs7-signature\"; micalg=sha1; boundary=\"" +
                hdr + "\"";
          else if (mRequest.getMicAlg().equalsIgnoreCase("sha1"))
            DEFAULT_CONTENT_TYPE_HEADER =
                "multipart/signed; protocol=\"application/pkcs7-signature\"; micalg=sha1; boundary=\"" +
                hdr + "\"";
        }
        finally
        {
          if (in != null)
            try
            {
              in.close();
            }
            catch (IOException ioe)
            {
            }
        }
      }

      // MFileDataSource returns this header in place of a multipart type reported by the file type
      // map.
      MFileDataSource ds = new MFileDataSource(mdnFileName);
      ds.setContentType(DEFAULT_CONTENT_TYPE_HEADER);

      SmimeMultipartSigned signed = new SmimeMultipartSigned(ds);
      FileInputStream fis = null;

      try
      {
        // The certificate file path comes from the request, and only the first X.509 certificate
        // in the file is read.
        fis = new FileInputStream(mRequest.getReceiverCertificates());
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        X509Certificate cert =
          (X509Certificate)cf.generateCertificate(fis);
        try
        {
          // Only AuthenticationException counts as a failed check; any other exception propagates
          // with sigVerified unchanged.
          signed.verifySignature(cert);
          DeliveryUtil.log(this,
                           "The signature in the MDN was verified with the certificate : " +
                           mRequest.getReceiverCertificates(), 1, null);
          sigVerified = true;
        }
        catch (AuthenticationException e)
        {
          DeliveryUtil.log(this,
                           "Failed to verify the signature in the MDN with the certificate : " +
                           mRequest.getReceiverCertificates(), 1, null);
          sigVerified = false;
        }
      }
      finally
      {
        if (fis != null)
          try
          {
            fis.close();
          }
          catch (IOException ioe)
          {
          }
      }
    }
  }

  /**
   * Called by processResponse. Returns early for async or no receipt; otherwise sets mdnAvailable
   * and micVerified from the parsed body. If a signature part is present, it sets sigAvailable
   * and, when a certificate can be used, sigVerified.
   */
  public void verify(AS2Request mRequest) throws Exception
  {
    int receiptType = mRequest.getReceiptType();
    byte[] response = getBody();

    if (receiptType == AS2_RECEIPT_ASYNC)
    {
      DeliveryUtil.log(this, "ASync Receipt Requested", 3, null);
      return;
    }
    else if (receiptType == AS2_RECEIPT_NONE)
    {
      DeliveryUtil.log(this, "No Receipt Requested", 3, null);
      return;
    }

    String buffer = new String(response, "ISO-8859-1");

    //parsing the response message

    boolean isAsync = (receiptType == AS2_RECEIPT_ASYNC) ? true : false;

    mParsedMDN = new MDNParse(new String(response, "ISO-8859-1"), isAsync);
    // False when the body has no disposition-notification part; then the parsed MIC and algorithm
    // are null and the MIC check below fails.
    mdnAvailable = mParsedMDN.isMDNAvailable();

    String receivedMIC = mParsedMDN.getMICValue();
    String micalg = mParsedMDN.getMICAlg();

    DeliveryUtil.log(this, "Received MIC : >>" + receivedMIC + "<< in " +
                     micalg + " hash algo", 3, null);
    DeliveryUtil.log(this, "Calculated MIC : >>" +
                     mRequest.getMIC(micalg).trim() + "<<", 3, null);

    if (mRequest.getMIC(micalg).trim().equals(receivedMIC))
    {
      micVerified = true;
      DeliveryUtil.log(this,
                       "Message has been authenticated for non-repundiation",
                       3, null);
    }
    else
    {
      micVerified = false;
      DeliveryUtil.log(this,
                       "Message cannot be authenticated for non-repundiation",
                       5, null);

    }

    if (buffer.indexOf("application/pkcs7-signature") == -1)
    {
      DeliveryUtil.log(this, "No signature found", 3, null);
      //its not specifically an error
    }
    else
    {
      // Set as soon as the signature marker is found, even when verification is then skipped.
      sigAvailable = true;

      // Verification is skipped only when the authentication type is 0 and no certificate path is
      // given; sigVerified then keeps its earlier value.
      if (mRequest.getAuthenticationType() == 0 &&
          mRequest.getReceiverCertificates() == null
      )
      {
        DeliveryUtil.log(this,
                         "Signature found in the MDN but couldn't verify it because the receriver's certificate was not provided. ",
                         3, null);
      }

      else
      {
         // The boundary comes from the body's first line as parsed by MDNParse; micalg is always
         // sha1 here, whatever algorithm the MDN reported.
         String DEFAULT_CONTENT_TYPE_HEADER = "multipart/signed; protocol=\"application/pkcs7-signature\"; micalg=sha1; boundary=\""+
            mParsedMDN.getMimeBoundary() + "\"";

        // Copies the body unchanged so it can be logged and wrapped as a data source; the
        // resulting bytes equal the response.
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        bout.write(response);
        bout.flush();
        bout.close();

        DeliveryUtil.log(this, "signature in MDN >>" +
                         bout.toString("ISO-8859-1") + "<<", 1, null);

        CommandMap.setDefaultCommandMap(AS2Util.MAILCAP_COMMAND_MAP);
        FileTypeMap.setDefaultFileTypeMap(AS2Util.MIME_FILETYPE_MAP);

        // The whole body is treated as one multipart/signed entity under the header built above.
        ByteArrayDataSource ds = new ByteArrayDataSource(bout.toByteArray(),
          DEFAULT_CONTENT_TYPE_HEADER);
        SmimeMultipartSigned signed = new SmimeMultipartSigned(ds);
        FileInputStream fis = null;

        try
        {
          fis = new FileInputStream(mRequest.getReceiverCertificates());
          CertificateFactory cf = CertificateFactory.getInstance("X.509");
          X509Certificate cert =
            (X509Certificate)cf.generateCertificate(fis);
          try
          {
            // As in verifyMDN, only AuthenticationException clears sigVerified; other failures
            // propagate to the caller.
            signed.verifySignature(cert);
            DeliveryUtil.log(this,
                             "The signature in the MDN was verified with the certificate : " +
                             mRequest.getReceiverCertificates(), 1, null);
            sigVerified = true;
          }
          catch (AuthenticationException e)
          {
            DeliveryUtil.log(this,
                             "Failed to verify the signature in the MDN with the certificate : " +
                             mRequest.getReceiverCertificates(), 1, null);
            sigVerified = false;
          }
        }
        finally
        {
          if (fis != null)
            try
            {
              fis.close();
            }
            catch (IOException ioe)
            {
            }
        }
      }
    }
  }

  public String getMdnFileName()
  {
    return mdnFileName;
  }

  public void setMdnFileName(String mdnFileName)
  {
    this.mdnFileName = mdnFileName;
  }

  public MDNParse getParsedMDN()
  {
    return mParsedMDN;
  }

  /**
   * False until verify runs; verifyMDN never sets it.
   */
  public boolean isMDNAvailable()
  {
    return mdnAvailable;
  }

  /**
   * Only verify sets this flag.
   */
  public boolean isSignatureAvailable()
  {
    return sigAvailable;
  }

  public boolean isSignatureVerified()
  {
    return sigVerified;
  }

  public boolean isMICVerified()
  {
    return micVerified;
  }

}
