/*
 * Gathers the fixed values used for AS2 delivery: HTTP header names, integer codes for receipt
 * modes, authentication, encryption, HTTP auth and transport, preset endpoint and partner
 * identifiers, MIME content types, and resource paths. All fields are implicitly static and final,
 * so implementing classes such as AS2DeliveryRequest read them unqualified. The three resource
 * paths are built from a system property when the interface is first initialized.
 */
package oracle.xdo.delivery.as2;

import java.io.File;

/**
 * 
 * Interface for AS2 Constants and Properties Validations
 */
public interface AS2Constants {
	/** Header Constants for AS2 associated Headers */
	public static final String 	AS2_HEADER_AS2_VERSION				= "AS2-VERSION"; 	//$NON-NLS-1$
	/**
	 * Header names as they are sent; AS2-To here and AS2-TO below differ only in case, and HTTP
	 * header names compare case-insensitively.
	 */
	public static final String 	AS2_HEADER_AS_TO					= "AS2-To";		 	//$NON-NLS-1$
	public static final String 	AS2_HEADER_FROM						= "From"; 			//$NON-NLS-1$
	public static final String 	AS2_HEADER_AS_TEXT					= "AS2-text"; 		//$NON-NLS-1$
	public static final String 	AS2_HEADER_AS_QTEXT					= "AS2-qtext";		//$NON-NLS-1$
	public static final String 	AS2_HEADER_AS_QUOTED_PAIR			= "AS2-quoted-pair"; //$NON-NLS-1$
	public static final String 	AS2_HEADER_AS_QUOTED_NAME			= "AS2-quoted-name"; //$NON-NLS-1$
	public static final String 	AS2_HEADER_AS_ATOMIC_NAME			= "AS2-atomic-name"; //$NON-NLS-1$
	public static final String 	AS2_HEADER_AS_NAME					= "AS2-name"; 		//$NON-NLS-1$
	/**
	 * These two are separate constants from AS2-To and From above, so code must use one spelling
	 * consistently when looking headers up in case-sensitive maps.
	 */
	public static final String 	AS2_HEADER_AS2_TO					= "AS2-TO"; 		//$NON-NLS-1$
	public static final String 	AS2_HEADER_AS2_FROM					= "AS2-FROM"; 		//$NON-NLS-1$
	public static final String 	AS2_HEADER_SUBJECT					= "Subject"; 		//$NON-NLS-1$
	public static final String 	AS2_HEADER_MESSAGE_ID				= "Message-Id"; 	//$NON-NLS-1$
	public static final String 	AS2_HEADER_CONTENT_TYPE				= "Content-Type"; 	//$NON-NLS-1$
	public static final String 	AS2_HEADER_CONTENT_LENGTH			= "Content-Length"; //$NON-NLS-1$
	public static final String 	AS2_HEADER_RECIPIENT_ADDRESS		= "Recipient-Address"; //$NON-NLS-1$
	public static final String 	AS2_HEADER_DISPOSITION_NOTIFICATION_TO			= "Disposition-Notification-To"; //$NON-NLS-1$
	public static final String 	AS2_HEADER_DISPOSITION_NOTIFICATION_OPTIONS		= "Disposition-Notification-Options"; //$NON-NLS-1$
	public static final String 	AS2_HEADER_RECEIPT_DELIVERY_OPTION				= "Receipt-Delivery-Option"; //$NON-NLS-1$
	
	/**
	 * Receipt mode codes run from 0 to 3; AS2DeliveryRequest.submit with a listener stores
	 * AS2_RECEIPT_ASYNC, that is 2.
	 */
	public static final int 	AS2_RECEIPT_NONE					= 0; 			
	public static final int 	AS2_RECEIPT_SYNC					= 1;
	public static final int 	AS2_RECEIPT_ASYNC					= 2;
	public static final int 	AS2_RECEIPT_VANILLA					= 3;

	
	/**
	 * Authentication codes are plain ints from 0 to 3, so any int compiles where one is expected
	 * and no range check happens here.
	 */
	public static final int 	AS2_AUTH_NONE						= 0; 				
	public static final int 	AS2_AUTH_SIGNED						= 1;
	public static final int 	AS2_AUTH_ENCRYPTED					= 2;
	public static final int 	AS2_AUTH_SIGNED_ENCRYPTED			= 3;

	/** AS2 Request/Response Properties */
	public static final String  DEFAULT_FILE_NAME					= "default";

	/**
	 * Read once from the XDO_TOP system property when the interface is initialized; if it is
	 * unset, concatenation yields the text null, giving a path such as
	 * null/resource/mail.properties, and later changes to XDO_TOP are never seen.
	 */
	public static final String  MAIL_PROPERTIES						= System.getProperty("XDO_TOP") +File.separator+"resource"+File.separator+"mail.properties"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String  MAIL_CAP							= System.getProperty("XDO_TOP") +File.separator+"resource"+File.separator+"mailcap"; //$NON-NLS-1$ //$NON-NLS-2$
	public static final String  MIME_TYPES							= System.getProperty("XDO_TOP") +File.separator+"resource"+File.separator+"mime.types"; //$NON-NLS-1$ //$NON-NLS-2$
	
	/** Encryption Algorithm List */
	public static final int		ENCRYPT_RC2_40							= 0;
	/**
	 * Algorithm codes are indexes 0 to 7, and NUM_ENCRYPT_ALGOS equals 8, their count, so it can
	 * size a table indexed by these codes.
	 */
	public static final int		ENCRYPT_RC2_64							= 1;
	public static final int		ENCRYPT_RC2_128							= 2;
	public static final int		ENCRYPT_DES								= 3;
	public static final int		ENCRYPT_DES_EDE3						= 4;
	public static final int		ENCRYPT_AES_128							= 5;
	public static final int		ENCRYPT_AES_192							= 6;
	public static final int		ENCRYPT_AES_256							= 7;
	public static final int		NUM_ENCRYPT_ALGOS						= 8;

		
	/**
	 * Preset endpoint, proxy and partner identifiers; AS2_FROM and AS2_TO hold the same value.
	 */
	public static final String  AS2_URL								= "http://203.0.113.10:5080/as2";
	public static final String  AS2_PROXY_HOST						= "proxy.example";
	public static final int		AS2_PROXY_PORT						= 80;
	public static final String  AS2_FROM							= "Partner";
	public static final String  AS2_TO								= "Partner";
	/**
	 * Comma-separated options joined by a semicolon: the receipt signature protocol and the
	 * accepted MIC algorithms, sha1 then md5.
	 */
	public static final String  DISPOSITION_NOTICATION_OPTIONS		= "signed-receipt-protocol=optional,pkcs7-signature; signed-receipt-micalg=optional,sha1,md5";
	public static final String	DISPOSITION_NOTICATION_TO				= "disposition_notification_to@this_is_not_used.org";
	public static final String  CONTENT_TYPE_SIMPLE					= "Application/EDIFACT";
 	/**
 	 * Content types for each S/MIME wrapping; the signed-and-encrypted type is the same string as
 	 * the encrypted-only one.
 	 */
 	public static final String  CONTENT_TYPE_SIGNED					= "application/pkcs7-signature; smime-type=signed-data; name=smime.p7s";	
 	public static final String  CONTENT_TYPE_ENCRYPTED				= "application/pkcs7-mime; smime-type=enveloped-data; name=smime.p7m";
 	public static final String  CONTENT_TYPE_SIGNEDENCRYPTED		= "application/pkcs7-mime; smime-type=enveloped-data; name=smime.p7m";
 	public static final String  CONTENT_TYPE_COMPRESSED				= "application/pkcs7-mime; smime-type=compressed-data; name=smime.p7m";

	/**
	 * Addresses for asynchronous receipts over HTTP or SMTP; the HTTP server address is the same
	 * string as AS2_URL.
	 */
	public static final String  ASYNC_HTTP_ADDRESS					= "http://203.0.113.10:7099/";
	public static final String	ASYNC_SMTP_ADDRESS					= "mailto:partner@mail.example";
	public static final String	ASYNC_HTTPSERVER_ADDRESS			= "http://203.0.113.10:5080/as2";
	
	/**
	 * Resolves to code 3 from the encryption list above.
	 */
	public static final int		DEFAULT_ENCRYPTION_ALGO				= ENCRYPT_DES;
	public static final String	DEFAULT_DIGEST_ALGO					= "mdn";
		
	/** Contstants for Client Authentication & SSL Connection Usage */
	public static final String 	MIC_ALGO_MD5							= "md5";
	/**
	 * MIC algorithm names in the same lowercase form used in the disposition options string.
	 */
	public static final String 	MIC_ALGO_SHA1							= "sha1";
	
	public static final int 	AS2_HTTP_AUTHTYPE_NONE					= 0;
	public static final int 	AS2_HTTP_AUTHTYPE_BASIC					= 1;
	public static final int 	AS2_HTTP_AUTHTYPE_DIGEST				= 2;
	
	public static final int 	AS2_HTTP_ENCTYPE_NONE					= 0;
	public static final int 	AS2_HTTP_ENCTYPE_SSL					= 1;

	/** Default request timeout */
	public static final int 	AS2_REQUEST_TIMEOUT						= 5;
	
	/**
	 *  default parameters for ASYNC IMAP
	 */
	
	public static final int		DEFAULT_IMAP_PORT						= 143;
	/**
	 * Defaults for reading asynchronous receipts over IMAP; 143 is the standard IMAP port without
	 * SSL.
	 */
	public static final String	DEFAULT_IMAP_FOLDER						= "INBOX";
}
