/*
 * Turns one delivery request into one AS2 transmission and sets its status from the answer.
 * submitRequest copies the request's properties into an AS2Request, reads the whole document into
 * memory and posts it through HTTPClient. The status then comes from the HTTP code, the receipt
 * type and, for a synchronous receipt, the MDN parsed from the response body. For an asynchronous
 * receipt the sent AS2Request stays on the handler, so updateRequestStatus must be called on the
 * same instance after submitRequest. Failures in I/O or delivery set status 19 and are rethrown.
 */
package oracle.xdo.delivery.as2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import oracle.xdo.delivery.DeliveryException;
import oracle.xdo.delivery.DeliveryRequest;
import oracle.xdo.delivery.DeliveryRequestHandler;
import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.http.HTTPClient;
import oracle.xdo.delivery.http.HTTPResponse;

/**
 * Sends the document to an AS2 partner: AS2Request packs it (compressed, signed and/or
 * encrypted) and HTTPClient posts it. A synchronous MDN comes back in the HTTP response and is
 * checked by AS2Response; an asynchronous one (submit(listener)) is read from an IMAP mailbox by
 * updateRequestStatus. Status 0 is an MDN that says "processed" with the message's MIC (or a 2xx
 * answer when no MDN is asked for), 11 any other answer, 14 an asynchronous MDN still awaited.
 */
public class AS2DeliveryRequestHandler implements DeliveryRequestHandler, AS2PropertyDefinitions, AS2Constants
{
  /**
   * The sent message while its asynchronous MDN is awaited; set by submitRequest, cleared by
   * updateRequestStatus once an MDN arrives, so one handler follows one pending message.
   */
  private AS2Request mRequest;

  public void submitRequest(DeliveryRequest request) throws DeliveryException
  {
    // Set before any work; the paths below replace it with 0, 11, 14 or 19.
    request.setStatus(15);
    GlobalProperties.getInstance(request);
    String host = request.getStringProperty(HOST);
    String url = host.indexOf("://") > 0 ? host : "http://" + host + ":" + request.getIntegerProperty(PORT, 80) + "/";
    int receipt = request.getIntegerProperty(AS2_RECEIPT_TYPE, AS2_RECEIPT_SYNC);
    // The signature and encryption flags are added, so both chosen give AS2_AUTH_SIGNED +
    // AS2_AUTH_ENCRYPTED.
    int auth = (request.getBooleanProperty(AS2_MESSAGE_SIGNATURE) ? AS2_AUTH_SIGNED : 0)
      + (request.getBooleanProperty(AS2_MESSAGE_ENCRYPTION) ? AS2_AUTH_ENCRYPTED : 0);
    // A missing delivery option reaches AS2Request as "" rather than null.
    String async = request.getStringProperty(AS2_DELIVERY_OPTION);
    AS2Request req = new AS2Request(url, request.getStringProperty(AS2PropertyDefinitions.AS2_FROM),
      request.getStringProperty(AS2PropertyDefinitions.AS2_TO),
      value(request, AS2_SUBJECT, "AS2 message"), value(request, AS2_CONTENT_TYPE, CONTENT_TYPE_SIMPLE), receipt, auth,
      request.getBooleanProperty(AS2_MESSAGE_COMPRESSION), async == null ? "" : async,
      value(request, AS2_DISPOSITION_NOTIFICATION_TO, DISPOSITION_NOTICATION_TO),
      value(request, AS2_DISPOSITION_NOTIFICATION_OPTIONS, DISPOSITION_NOTICATION_OPTIONS));
    req.setUseFullURL(request.getBooleanProperty("HTTP_USE_FULL_URL:Boolean"));
    req.setIsChunked(request.getBooleanProperty("HTTP_CHUNKED:Boolean"));
    // Buffering is on unless the property turns it off.
    req.setIsBuffered(request.getBooleanProperty("HTTP_BUFFERED:Boolean", true));
    if (request.getStringProperty(AS2_CONTENT_DISPOSITION) != null)
      req.addRequestProperty("Content-Disposition", request.getStringProperty(AS2_CONTENT_DISPOSITION));
    req.setSenderPKCS12(request.getStringProperty(AS2_SENDER_PKCS12_FILE));
    req.setSenderPKCS12Password(request.getStringProperty(AS2_SENDER_PKCS12_PASSWORD));
    req.setReceiverCertificates(request.getStringProperty(AS2_RECEIVER_CERTIFICATES_FILE));
    req.setEncAlgo(request.getIntegerProperty(AS2_ENCRYPTION_ALGORITHM, DEFAULT_ENCRYPTION_ALGO));
    req.setTempDirectory(request.getStringProperty(TEMP_DIR));
    req.setEmailServerHost(request.getStringProperty(AS2_ASYNC_EMAIL_SERVER_HOST));
    req.setEmailServerPort(request.getIntegerProperty(AS2_ASYNC_EMAIL_SERVER_PORT, DEFAULT_IMAP_PORT));
    req.setEmailServerUseSSL(request.getBooleanProperty(AS2_ASYNC_EMAIL_SERVER_USE_SSL));
    req.setEmailUserName(request.getStringProperty(AS2_ASYNC_EMAIL_SERVER_USERNAME));
    req.setEmailPassword(request.getStringProperty(AS2_ASYNC_EMAIL_SERVER_PASSWORD));
    req.setEmailFolder(value(request, AS2_ASYNC_EMAIL_SERVER_FOLDER, DEFAULT_IMAP_FOLDER));
    HTTPClient client = new HTTPClient(request.getProperties());
    try
    {
      ByteArrayOutputStream doc = new ByteArrayOutputStream();
      // The whole content is held in memory, and the data is set before validateRequest so
      // validation sees it.
      DeliveryUtil.readWrite((InputStream) request.getProperty("CONTENT:InputStream"), doc);
      req.setData(doc.toByteArray());
      req.validateRequest();
      // HTTPClient writes the Content-Length header itself
      req.getRequestProperties().remove("Content-Length");
      DeliveryUtil.log(this, "submitRequest(): sending " + req.getMessageID() + " to " + url, 1, request.getProperties());
      HTTPResponse http = client.submitRequest(req);
      // A non-2xx answer gives 11 whatever the receipt type, e.g. "500 Internal Server Error"; a
      // 2xx answer with no receipt asked for gives 0.
      if (http.getStatusCode() / 100 != 2 || receipt == AS2_RECEIPT_NONE)
      {
        request.setStatus(http.getStatusCode() / 100 == 2 ? 0 : 11);
        request.setStatusMessage(http.getStatusCode() + " " + http.getStatusMessage());
        return;
      }
      if (receipt == AS2_RECEIPT_ASYNC)
      {
        // Kept for updateRequestStatus; the finally block still closes the client and removes the
        // temp files.
        mRequest = req;
        request.setStatus(14);
        request.setStatusMessage("Message " + req.getMessageID() + " sent, waiting for the MDN");
        return;
      }
      // AS2Response reads the MDN from the HTTP response
      ByteArrayOutputStream raw = new ByteArrayOutputStream();
      // Only a status line and a Content-Length equal to the body length are written before the
      // body, so AS2Response can parse the answer as an HTTP response stream.
      raw.write(("HTTP/1.1 " + http.getStatusCode() + " " + http.getStatusMessage() + "\r\nContent-Length: "
                 + http.getBody().length + "\r\n\r\n").getBytes("ISO-8859-1"));
      raw.write(http.getBody());
      AS2Response res = new AS2Response(new ByteArrayInputStream(raw.toByteArray()), "POST", request.getProperties());
      res.processResponse(req);
      // A missing signature is not a failure; it fails only when the MDN is signed, receiver
      // certificates were given and verification did not succeed.
      boolean signatureFailed = res.isSignatureAvailable() && req.getReceiverCertificates() != null
        && !res.isSignatureVerified();
      // When both checks fail, the signature note is shown rather than the MIC note.
      setStatus(request, res.getParsedMDN(), res.isMICVerified() && !signatureFailed,
                signatureFailed ? ", signature not verified" : res.isMICVerified() ? "" : ", MIC not verified");
    }
    catch (IOException e)
    {
      request.setStatus(19);
      request.setStatusMessage(e.getMessage());
      throw new DeliveryException(e);
    }
    catch (DeliveryException e)
    {
      request.setStatus(19);
      request.setStatusMessage(e.getMessage());
      throw e;
    }
    finally
    {
      // Runs on every path, including the returns for no receipt and for an asynchronous receipt.
      client.closeRequest();
      req.removeTempFiles();
    }
  }

  /** Looks for the asynchronous MDN in the mailbox. */
  public void updateRequestStatus(DeliveryRequest request) throws DeliveryException
  {
    // With nothing pending, the status is left as it is.
    if (mRequest == null)
      return;
    MDNParse mdn = AS2Util.getMessage(mRequest);
    // With no MDN yet, status 14 and mRequest stay, so a later call can look again.
    if (mdn != null && mdn.isMDNAvailable())
    {
      // The MIC is computed again with the algorithm the MDN names, then trimmed and compared with
      // the MDN's value.
      boolean micVerified = mRequest.getMIC(mdn.getMICAlg()).trim().equals(mdn.getMICValue());
      // Cleared before the status is set, so the mailbox is not searched again for this message.
      mRequest = null;
      setStatus(request, mdn, micVerified, micVerified ? "" : ", MIC not verified");
    }
  }

  private static void setStatus(DeliveryRequest request, MDNParse mdn, boolean verified, String note)
  {
    boolean processed = mdn != null && "processed".equals(mdn.getStatus());
    // The disposition must equal "processed" exactly; "processed" with a MIC mismatch still gives
    // 11 and a message such as "MDN processed for <id>, MIC not verified".
    request.setStatus(processed && verified ? 0 : 11);
    request.setStatusMessage(mdn == null || !mdn.isMDNAvailable() ? "No MDN received"
                             : "MDN " + mdn.getStatus() + " for " + mdn.getMessageID() + note);
  }

  private static String value(DeliveryRequest request, String key, String defaultValue)
  {
    String v = request.getStringProperty(key);
    // Only null falls back to the default; an empty string is kept.
    return v != null ? v : defaultValue;
  }
}
