package oracle.xdo.delivery.as2;

import oracle.xdo.delivery.DeliveryPropertyDefinitions;

/**
 * Properties of the as2 delivery type. HOST (required) is the partner's host name, or its full
 * http(s) URL; PORT is 80 by default.
 */
public interface AS2PropertyDefinitions extends DeliveryPropertyDefinitions
{
  /** Required: the sender's and the partner's AS2 names. */
  public static final String AS2_FROM = "AS2_FROM:String";
  public static final String AS2_TO = "AS2_TO:String";
  /**
   * Subject of the message; "AS2 message" when unset.
   */
  public static final String AS2_SUBJECT = "AS2_SUBJECT:String";
  /** The MIME type of the document; application/EDIFACT by default. */
  public static final String AS2_CONTENT_TYPE = "AS2_CONTENT_TYPE:String";
  /**
   * Sent as the Content-Disposition header, and only when set.
   */
  public static final String AS2_CONTENT_DISPOSITION = "AS2_CONTENT_DISPOSITION:String";
  /**
   * Where the partner sends the MDN; DISPOSITION_NOTICATION_TO is used when unset.
   */
  public static final String AS2_DISPOSITION_NOTIFICATION_TO = "AS2_DISPOSITION_NOTIFICATION_TO:String";
  /**
   * DISPOSITION_NOTICATION_OPTIONS is used when unset.
   */
  public static final String AS2_DISPOSITION_NOTIFICATION_OPTIONS = "AS2_DISPOSITION_NOTIFICATION_OPTIONS:String";
  /** Where the partner sends an asynchronous MDN, e.g. mailto:as2@example.com. */
  public static final String AS2_DELIVERY_OPTION = "AS2_DELIVERY_OPTION:String";
  /** 0 none, 1 synchronous (the default), 2 asynchronous (set by submit(listener)), 3 unsigned. */
  public static final String AS2_RECEIPT_TYPE = "AS2_RECEIPT_TYPE:Integer";
  /**
   * With signature and encryption both set, the message gets both auth flags added together.
   */
  public static final String AS2_MESSAGE_COMPRESSION = "AS2_MESSAGE_COMPRESSION:Boolean";
  public static final String AS2_MESSAGE_SIGNATURE = "AS2_MESSAGE_SIGNATURE:Boolean";
  public static final String AS2_MESSAGE_ENCRYPTION = "AS2_MESSAGE_ENCRYPTION:Boolean";
  /** One of the ENCRYPT_ codes of AS2Constants; DES by default. */
  public static final String AS2_ENCRYPTION_ALGORITHM = "AS2_ENCRYPTION_ALGORITHM:Integer";
  /** The sender's key and certificate (PKCS#12), for signing. */
  public static final String AS2_SENDER_PKCS12_FILE = "AS2_SENDER_PKCS12_FILE:String";
  /**
   * Password of the PKCS#12 file above.
   */
  public static final String AS2_SENDER_PKCS12_PASSWORD = "AS2_SENDER_PKCS12_PASSWORD:String";
  /** The partner's certificate, for encrypting and for checking a signed MDN. */
  public static final String AS2_RECEIVER_CERTIFICATES_FILE = "AS2_RECEIVER_CERTIFICATES_FILE:String";
  /** The IMAP mailbox an asynchronous MDN is read from. */
  public static final String AS2_ASYNC_EMAIL_SERVER_HOST = "AS2_ASYNC_EMAIL_SERVER_HOST:String";
  /**
   * DEFAULT_IMAP_PORT is used when unset.
   */
  public static final String AS2_ASYNC_EMAIL_SERVER_PORT = "AS2_ASYNC_EMAIL_SERVER_PORT:Integer";
  public static final String AS2_ASYNC_EMAIL_SERVER_USE_SSL = "AS2_ASYNC_EMAIL_SERVER_USE_SSL:Boolean";
  public static final String AS2_ASYNC_EMAIL_SERVER_USERNAME = "AS2_ASYNC_EMAIL_SERVER_USERNAME:String";
  public static final String AS2_ASYNC_EMAIL_SERVER_PASSWORD = "AS2_ASYNC_EMAIL_SERVER_PASSWORD:String";
  /**
   * DEFAULT_IMAP_FOLDER is used when unset.
   */
  public static final String AS2_ASYNC_EMAIL_SERVER_FOLDER = "AS2_ASYNC_EMAIL_SERVER_FOLDER:String";
}
