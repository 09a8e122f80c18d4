/*
 * Lists the keys of the e-mail delivery properties. The text after the colon in each key names the
 * type of value stored under it; the sftp handler reads its stream the same way, from
 * "CONTENT:InputStream". SMTPDeliveryRequest picks HOST, SMTP_FROM and SMTP_SUBJECT from these
 * keys as mandatory and lists the rest as optional.
 */
package oracle.xdo.delivery.smtp;

import oracle.xdo.delivery.DeliveryPropertyDefinitions;

/**
 * Properties of the e-mail (smtp_email) delivery type.
 */
public interface SMTPPropertyDefinitions extends DeliveryPropertyDefinitions
{
  /**
   * Mandatory in SMTPDeliveryRequest, together with HOST and SMTP_SUBJECT.
   */
  public static final String SMTP_FROM = "SMTP_FROM:String";
  public static final String SMTP_TO_RECIPIENTS = "SMTP_TO_RECIPIENTS:String";
  public static final String SMTP_CC_RECIPIENTS = "SMTP_CC_RECIPIENTS:String";
  public static final String SMTP_BCC_RECIPIENTS = "SMTP_BCC_RECIPIENTS:String";
  public static final String SMTP_REPLY_TO = "SMTP_REPLY_TO:String";
  public static final String SMTP_SUBJECT = "SMTP_SUBJECT:String";
  public static final String SMTP_CHARSET = "SMTP_CHARSET:String";
  public static final String SMTP_CHARACTER_ENCODING = "SMTP_CHARACTER_ENCODING:String";
  public static final String SMTP_ENCODING = "SMTP_ENCODING:String";
  /**
   * The SMTPDeliveryRequest constructor sets this key to application/octet-stream, so it holds a
   * value even when the caller never sets it.
   */
  public static final String SMTP_CONTENT_TYPE = "SMTP_CONTENT_TYPE:String";
  public static final String SMTP_CONTENT_FILENAME = "SMTP_CONTENT_FILENAME:String";
  /**
   * Its value is typed Attachment, not String. SMTP_ATTACHMENT_FIRST below is a Boolean.
   */
  public static final String SMTP_ATTACHMENT = "SMTP_ATTACHMENT:Attachment";
  public static final String SMTP_ATTACHMENT_FIRST = "SMTP_ATTACHMENT_FIRST:Boolean";
  /**
   * One of only two keys whose value is a collection or stream and not a String; the other is
   * SMTP_SESSION_LOG_OUTPUTSTREAM.
   */
  public static final String SMTP_DIRECTORY_MAPPINGS = "SMTP_DIRECTORY_MAPPINGS:Hashtable";
  public static final String SMTP_CURRENT_DIRECTORY = "SMTP_CURRENT_DIRECTORY:String";
  /** "ssl", "tls" or "tls_required". */
  public static final String SMTP_SECURE_CONNECTION = "SMTP_SECURE_CONNECTION:String";
  public static final String SMTP_SESSION_LOG_FILE = "SMTP_SESSION_LOG_FILE:String";
  /**
   * Takes an OutputStream object in place of the file path that SMTP_SESSION_LOG_FILE takes.
   */
  public static final String SMTP_SESSION_LOG_OUTPUTSTREAM = "SMTP_SESSION_LOG_OUTPUTSTREAM:OutputStream";
  /**
   * Both PKCS#12 keys are optional strings; SMTPDeliveryRequest requires neither of them.
   */
  public static final String SMTP_SENDER_PKCS12_FILE = "SMTP_SENDER_PKCS12_FILE:String";
  public static final String SMTP_SENDER_PKCS12_PASSWORD = "SMTP_SENDER_PKCS12_PASSWORD:String";
  public static final String SMTP_RECEIVER_CERTIFICATES_FILE = "SMTP_RECEIVER_CERTIFICATES_FILE:String";
}
