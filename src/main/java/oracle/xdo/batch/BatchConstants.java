/*
 * Holds the element names, attribute names, type keywords and integer codes that the batch
 * processor matches against its XML request files. Fields of an interface are implicitly public,
 * static and final, so an implementing class can use them unqualified. Several constants share one
 * string value, so a value alone cannot tell which constant was meant; the surrounding element or
 * attribute has to decide.
 */
package oracle.xdo.batch;

/**
 * Various constants for use in the Data processor
 *
 * 
 */
public interface BatchConstants {
  // PDF encryption parameters
  static final String ENC_USER_PW  = "pdf-open-password" ;
  static final String ENC_OWNER_PW = "pdf-permissions-password" ;
  static final String ENC_LEVEL    = "pdf-encryption-level" ;

  static final String DP_NS_PREFIX = "xapi" ;
  /**
   * Gives "xapi:" for building qualified names; for example END_OPEN_TAG + DP_NS_PREFIX_COLON +
   * ELEMENT_DOCUMENT + CLOSE_TAG yields "</xapi:document>", which is 16 characters, while the
   * start tag "<xapi:document>" is 15.
   */
  static final String DP_NS_PREFIX_COLON = DP_NS_PREFIX + ":" ;

  // Elements supported by the data processor
  static final String ELEMENT_ROOT = "requestset" ;
  static final String ELEMENT_CONFIG = "config" ;
  static final String ELEMENT_DEFAULT = "default" ;

  static final String ELEMENT_FILESYSTEM = "filesystem" ;
  static final String ELEMENT_NOTIFICATION = "notification" ;
  static final String ELEMENT_DELIVERY = "delivery" ;

  static final String ELEMENT_REQUEST = "request" ;

  /**
   * Same string as ELEMENT_ROOT, so the two cannot be told apart by value and both map to
   * ELEMENT_ROOT_INT.
   */
  static final String ELEMENT_REQUESTSET = "requestset" ;

  static final String ELEMENT_DOCUMENT = "document" ;

  static final String ELEMENT_TEMPLATE = "template" ;
  static final String ELEMENT_TEMPLATE_BODY = "templatebody" ;
  static final String ELEMENT_PAGENUMBER = "pagenumber" ;

  static final String ELEMENT_BACKGROUND = "background" ;
  static final String ELEMENT_BG_TEXT = "text" ;
  static final String ELEMENT_BG_IMAGE = "image" ;

  static final String ELEMENT_DATA = "data" ;

  static final String ELEMENT_EMAIL = "email" ;
  static final String ELEMENT_MESSAGE = "message" ;

  static final String ELEMENT_FAX = "fax" ;
  static final String ELEMENT_FAX_NUMBER = "number" ;

  static final String ELEMENT_PRINT = "print" ;

  static final String ELEMENT_WEBDAV = "webdav" ;
  static final String ELEMENT_FTP = "ftp" ;
  /**
   * Same string as ELEMENT_BG_IMAGE, so an element named image matches both constants; only its
   * parent element can separate them.
   */
  static final String ELEMENT_IMAGE = "image";
  static final String ELEMENT_AUTHENTICATION = "authentication";
  static final String ELEMENT_CUSTOMCONTENTS = "customcontents";
  /**
   * The constant's name and its value differ; the element actually matched is indexfile.
   */
  static final String ELEMENT_CONTROLFILE = "indexfile";  


  /**
   * Integer element codes: -1 marks an element outside the xapi set, and the rest run from 0 to 19
   * without gaps. The ftp, authentication, customcontents, indexfile and fax number elements have
   * no integer code here.
   */
  static final int ELEMENT_NON_XAPI      = -1 ;
  static final int ELEMENT_ROOT_INT      = 0;
  static final int ELEMENT_CONFIG_INT    = 1;
  static final int ELEMENT_FILESYSTEM_INT = 2 ;
  static final int ELEMENT_NOTIFICATION_INT = 3 ;
  static final int ELEMENT_DELIVERY_INT = 4 ;
  static final int ELEMENT_REQUEST_INT = 5 ;
  static final int ELEMENT_DOCUMENT_INT = 6;
  static final int ELEMENT_TEMPLATE_INT = 7;

  static final int ELEMENT_TEMPLATE_BODY_INT = 8 ;
  static final int ELEMENT_PAGENUMBER_INT = 9 ;  
  static final int ELEMENT_BACKGROUND_INT = 10;
  
  static final int ELEMENT_BG_TEXT_INT = 11 ;
  static final int ELEMENT_BG_IMAGE_INT = 12;
  
  static final int ELEMENT_DATA_INT  = 13;
  static final int ELEMENT_EMAIL_INT = 14 ;

  static final int ELEMENT_MESSAGE_INT = 15 ;
  static final int ELEMENT_FAX_INT = 16 ;

  static final int ELEMENT_PRINT_INT = 17 ;
  static final int ELEMENT_WEBDAV_INT = 18 ;
  /**
   * Differs from ELEMENT_BG_IMAGE_INT (12) even though both elements are named image.
   */
  static final int ELEMENT_IMAGE_INT = 19 ;


    // Attribute names supported by the data processor
  static final String ATTR_CONF_LOC                = "config-location" ;
  /**
   * Shares the value location with ATTR_TEMPLATE_LOC, so the value alone does not say whether a
   * data or a template location is meant.
   */
  static final String ATTR_DATA_LOC                = "location" ;
  static final String ATTR_TEMPLATE_LANG           = "locale" ;
  static final String ATTR_TEMPLATE_LOC            = "location" ;
  static final String ATTR_TEMPLATE_TYPE           = "type" ;
  static final String ATTR_OUTPUT_TYPE             = "output-type" ;
  static final String ATTR_OUTPUT_NAME             = "output" ;

  static final String ATTR_BG_TITLE                = "title" ;
  static final String ATTR_BG_WHERE                = "where" ;
  static final String ATTR_BG_X_POS                = "x-pos" ;
  static final String ATTR_BG_Y_POS                = "y-pos" ;

  static final String ATTR_PN_INIT_VALUE           = "initial-value" ;
  static final String ATTR_PN_INIT_PAGE_INDEX      = "initial-page-index" ;

  static final String ATTR_EMAIL_FROM              = "from" ;
  static final String ATTR_EMAIL_REPLYTO           = "reply-to" ;
  /**
   * Delivery and email servers share the value server; email and FTP ports likewise share port.
   */
  static final String ATTR_DELIVERY_SERVER         = "server" ;  
  static final String ATTR_EMAIL_SERVER            = "server" ;
  static final String ATTR_EMAIL_SERVER_PORT       = "port" ;
  static final String ATTR_MESSAGE_TO              = "to" ;
  static final String ATTR_MESSAGE_CC              = "cc" ;
  static final String ATTR_MESSAGE_BCC             = "bcc" ;
  static final String ATTR_MESSAGE_ATTACHMENT      = "attachment" ;
  static final String ATTR_MESSAGE_SUBJECT         = "subject" ;
  static final String ATTR_MESSAGE_BODY            = "message-body" ;

  static final String ATTR_PRINT_PRINTER           = "printer" ;
  static final String ATTR_PRINT_COPYNO            = "copy-no" ;
  static final String ATTR_PRINT_PAPERSIZE         = "paper-size" ;
  static final String ATTR_PRINT_LAYOUT            = "layout" ;
  /**
   * Both this and ATTR_PRINT_PROXY resolve to proxy.
   */
  static final String ATTR_DELIVERY_PROXY          = "proxy" ;  
  static final String ATTR_PRINT_PROXY          = "proxy" ;  
  static final String ATTR_PRINT_SIDES             = "sides" ;
  
  /**
   * Authentication uses username, whereas ATTR_FTP_USERNAME is user; both password constants are
   * password.
   */
  static final String ATTR_AUTH_UN                 = "username" ;
  static final String ATTR_AUTH_PW                 = "password" ;
  
  static final String ATTR_SERVER_ALIAS            = "server-alias" ;

  // Possible document types
  static final String DOC_TYPE_PDF                 = "pdf" ;
  static final String DOC_TYPE_RTF                 = "rtf" ;
  /**
   * The document type is xsl-fo with a hyphen, but TEMPLATE_TYPE_XSLFO is xslfo, so these two
   * never compare equal as strings; every other document type has the same value as its template
   * type.
   */
  static final String DOC_TYPE_XSLFO               = "xsl-fo" ;
  static final String DOC_TYPE_EXCEL               = "excel" ;
  static final String DOC_TYPE_ETEXT               = "etext" ;
  static final String DOC_TYPE_XSLHTML             = "xsl-html" ;
  static final String DOC_TYPE_XSLTEXT             = "xsl-text" ;

  // Possible template types
  static final String TEMPLATE_TYPE_PDF            = "pdf" ;
  static final String TEMPLATE_TYPE_RTF            = "rtf" ;
  static final String TEMPLATE_TYPE_XSLFO          = "xslfo" ;
  static final String TEMPLATE_TYPE_EXCEL          = "excel" ;
  static final String TEMPLATE_TYPE_ETEXT          = "etext" ;
  static final String TEMPLATE_TYPE_XSLHTML        = "xsl-html" ;
  static final String TEMPLATE_TYPE_XSLTEXT        = "xsl-text" ;

  // Possible output types
  static final String OUTPUT_TYPE_PDF              = "pdf" ;
  /**
   * These six values are the same keys that BatchUtil maps to MIME types; for example,
   * getMimeType(OUTPUT_TYPE_MHTML) returns message/rfc822, and a type outside this set gets null
   * there.
   */
  static final String OUTPUT_TYPE_RTF              = "rtf" ;
  static final String OUTPUT_TYPE_EXCEL            = "excel" ;
  static final String OUTPUT_TYPE_HTML             = "html" ;
  static final String OUTPUT_TYPE_TEXT             = "text" ;
  static final String OUTPUT_TYPE_MHTML             = "mhtml" ;

  // Parameter names
  static final String PROP_LOCALE                  = "LocaleStr" ;
  static final String ATTR_SELECT                  = "select" ;
  static final String ATTR_ID                      = "id" ;
  static final String ATTR_DELIVERY                = "delivery" ;
  static final String ATTR_FILTER                  = "filter" ;
  static final String ATTR_OUTPUT_FILE             = "output-file" ;

  // Miscellaneous constants
  static final String START_OPEN_TAG                 = "<" ;
  static final String END_OPEN_TAG                   = "</" ;
  static final String CLOSE_TAG                    = ">" ;
  /**
   * Only the opening two characters of a ${...} reference are defined here; no closing marker is
   * declared.
   */
  static final String VARIABLE_TAG                 = "${" ;
  /**
   * The declaration names UTF-8, so any text written after this header must be encoded as UTF-8 to
   * match it.
   */
  static final String XML_HEADER                   = 
    "<?xml version = '1.0' encoding = 'UTF-8'?>" ;

  // For saving document buffer
  static final String ATTR_DOC_KEY                 = "key" ;

  /**
   * The scope codes are 1 and 2, so a value of 0 matches neither scope.
   */
  static final int SCOPE_GLOBAL                    = 1 ;
  static final int SCOPE_LOCAL                     = 2 ;
  
  static final String ATTR_MESSAGE_CONTENT_TYPE    = "content-type" ;
  static final String ATTR_MESSAGE_INLINE          = "inline" ;
  
  static final String ATTR_FTP_USERNAME            = "user" ;
  static final String ATTR_FTP_PASSWORD            = "password" ;
  static final String ATTR_FTP_REMOTE_DIR          = "remote-directory" ;
  /**
   * Directory and file are separate attributes, so a remote path is given as two values, not one.
   */
  static final String ATTR_FTP_REMOTE_FILE         = "remote-file";  
  static final String ATTR_FTP_SERVER_PORT         = "port" ; 
  
  static final String ATTR_SFTP                    = "secure-ftp" ;
  
  static final String ATTR_LISTENER                = "listener";

  static final String ATTR_TRANSLATION             = "translation";

  static final String ATTR_TEMPLATE_NAME           = "name" ;

  static final String ATTR_SMTP_ENCODING           = "character-encoding" ;


	static final String ATTR_TEMPLATE_FIELD_ALIAS = "template-filed-alias";
}
