/*
 * Declares the e-mail delivery request, which reports HOST, SMTP_FROM and SMTP_SUBJECT as
 * mandatory properties and the remaining SMTP and connection keys as optional. Its constructor
 * presets a content type so that a request always starts with one.
 */
package oracle.xdo.delivery.smtp;

import oracle.xdo.delivery.AbstractDeliveryRequest;

/**
 * Delivery request for the e-mail (smtp_email) delivery type. The document becomes a part
 * of the message; its type is SMTP_CONTENT_TYPE (application/octet-stream unless set).
 */
public class SMTPDeliveryRequest extends AbstractDeliveryRequest implements SMTPPropertyDefinitions
{
  /**
   * The arrays are static and returned as they are, so every request shares the same two lists.
   */
  private static final String[] MANDATORY_PROPS = {HOST, SMTP_FROM, SMTP_SUBJECT};

  private static final String[] OPTIONAL_PROPS = {
    PORT, USERNAME, PASSWORD, AUTHTYPE, SMTP_TO_RECIPIENTS, SMTP_CC_RECIPIENTS,
    SMTP_BCC_RECIPIENTS, SMTP_REPLY_TO, SMTP_CHARSET, SMTP_CHARACTER_ENCODING, SMTP_ENCODING,
    SMTP_CONTENT_TYPE, SMTP_CONTENT_FILENAME, SMTP_ATTACHMENT, SMTP_ATTACHMENT_FIRST,
    SMTP_DIRECTORY_MAPPINGS, SMTP_CURRENT_DIRECTORY, SMTP_SECURE_CONNECTION,
    SMTP_SESSION_LOG_FILE, SMTP_SESSION_LOG_OUTPUTSTREAM, SMTP_SENDER_PKCS12_FILE,
    SMTP_SENDER_PKCS12_PASSWORD, SMTP_RECEIVER_CERTIFICATES_FILE};

  public SMTPDeliveryRequest()
  {
    // Runs in the constructor, before any caller property is added, so a later SMTP_CONTENT_TYPE
    // set by the caller can replace this default.
    addProperty(SMTP_CONTENT_TYPE, "application/octet-stream");
  }

  public String[] getMandatoryProperties()
  {
    return MANDATORY_PROPS;
  }

  public String[] getOptionalProperties()
  {
    return OPTIONAL_PROPS;
  }

  public Object getDocument()
  {
    return super.getDocument();
  }
}
