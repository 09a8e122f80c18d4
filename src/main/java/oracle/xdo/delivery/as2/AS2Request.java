package oracle.xdo.delivery.as2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

import javax.activation.CommandMap;
import javax.activation.FileTypeMap;

import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.delivery.DeliveryUtil;
import oracle.xdo.delivery.http.HTTPConstants;
import oracle.xdo.delivery.http.HTTPRequest;

/**
 * This class represents an HTTP request with attributes applicable for the AS2
 * protocol. All the AS2 specific information needed for making an
 * AS2 Data transport request must be made available within an object of this
 * type.
 */
public class AS2Request extends HTTPRequest
    implements AS2Constants,
               HTTPConstants
{
    //Version of AS2 Supported
    private static final String mAS2Version =  "1.1";

    private static final int asyncBacklog = 4;

    //The request properties for the HTTP request
    private Hashtable mRequestProperties;

    //address of the AS2 server.
    private String mURL = "http://203.0.113.10:5080/as2"; 
    
    //an identifier for the sending party represented by this request
    //an AS2-From of Url Format to be sent to the server
    private String mAS2From = "Demo From";
    //an identifier for the receiving party for this request.
    //(This is needed because we can support more than one AS2 endpoint
    //on a single AS2 server)
    private String mAS2To = "Demo To";
    //A description of the contents contained in the request
    private String mSubject = "AS2 EDI Transfer";
    //unique identifier for the EDI message
    private String mMessageID;
    //EDI message mime encoding information
    private String mContentType = "Application/EDIFACT";
    
    //Message Integrity Check ( MIC ) of the message content
    private String mMIC;
    private String mMD5Mic;
    private String mSHA1Mic;
    private int mEncryptionAlgo = 4;
    
    //The Input stream containing the data to be sent through the request
    private InputStream mInputStream;
    
    //Authentication ( signed and/or encrypted) requirement for the messages.
    private int mAuthenticationType = AS2_AUTH_NONE;
    //Receipt requirement for the messages.
    private int mReceiptType = AS2_RECEIPT_SYNC;
    //Indicates whether the message is to be transfered uncompressed or not
    private boolean mIsCompressed = false;        
    //Algorithm used for the calculation of the MIC value
    private String micAlg;
    //URL of the return address for asynchronous AS2 receipt.
    //AS2-Disposition-Notification-To of an 
    //E-Mail address
    private String mDispositionNotificationTo = "http://203.0.113.10:5080/as2";
    //Digest algorithm preferences ( for Signed messages) and
    //client and server capabilities for which receipt is requested
    private String mDispositionNotificationOptions =
        "signed-receipt-protocol=optional,pkcs7-signature; signed-receipt-micalg=optional,sha1,md5";
    
    //If a an asynchronous receipt to be requested for an AS2 transfer 
    //( mReceiptType == AS2_RECEIPT_ASYNC) this is set to true if the request 
    //has a HTTP style receipt address and false if the request has an SMTP style receipt address.
    private boolean isAsynHTTP;
    private boolean isAsynSMTP;
    //URL or address for the asynchronous receipt
    private String mAsyncAddress = "http://203.0.113.10:7099/";

    //Host for the Email Server to be used to send receipts through
    //SMTP
	private String mEmailServerHost;
	
	//Port for the Email Server to be used to send receipts through
	//SMTP
    private int mEmailServerPort = -1;

    //Use SSL for the Email Server to send receipts through SMTP
    private boolean mEmailServerUseSSL = false;
    
    //Username for the POP3 Server inbox
    private String mEmailUserName;
    //Password for the POP3 Server inbox
    private String mEmailPassword;
    //Folder of Message to search on POP3 Server inbox
    private String mEmailFolder;
    //Is the message signed?
    private boolean mIsSigned;
    //Is the message encrypted?
    private boolean mIsEncrypted; 
    //Algorithm to be used to encrypt the message
    private int mEncAlgo;
    //Digest algorithm to be used to sign the message
    private String mDigestAlgo;
    //Authentication type (basic/digest) for HTTP
    private int mHttpAuth;
    //HTTP user name for authentication
    private String mHttpUserName;
    //HTTP password for authentication
    private String mHttpPassword;
    //HTTP Encoding for  the message content
    private int mHttpEnc;
    //Timeout for the request
    private int mRequestTimeOut;
    //Authentication type (basic/digest) for HTTP Proxy
    private int mProxyAuth;
    //HTTP Proxy user name for authentication
    private String mProxyUserName;
    //HTTP Proxy password for authentication
    private String mProxyPassword;
    //HTTP Proxy Host
    private String mProxyHost;
    //HTTP Proxy Port
    private int mProxyPort;
    
    private String mSenderPKCS12;
    private String mSenderPKCS12Password;
    private String mReceiverCertificates;
    
    public String getReceiverCertificates() {
		return mReceiverCertificates;
	}

	public String getSenderPKCS12() {
		return mSenderPKCS12;
	}

	public String getSenderPKCS12Password() {
		return mSenderPKCS12Password;
	}

	public void setReceiverCertificates(String certificateFilename) {
		mReceiverCertificates = certificateFilename;
	}

	public void setSenderPKCS12(String pkcs12Filename) {
		mSenderPKCS12 = pkcs12Filename;
	}

	public void setSenderPKCS12Password(String pkcs12Password) {
		mSenderPKCS12Password = pkcs12Password;
	}

    /** 
     *  Constructor used for specifying AS2 Request Parameters
     *  @param pUrl The url of the AS2 Server to which the request has to be sent.
     *  @param as2From An identifier for the sending party represented by this request.
     *  @param as2To An identifier for the receiving party for this request.
     *  @param subject A description of the contents contained in the request.
     *  @param contentType EDI message mime encoding information. ( eg. Application/EDI-X12,Application/EDIFACT )
     *  @param receiptType Specifies Receipt requirement for the messages.
     *  @param authenticationType Specifies Authentication ( signed and/or encrypted) requirement for the messages.
	* @param compressRequests Specifies if is data is to Compressed or not.
     *  @param asyncAddress URL of the return address for asynchronous AS2 receipt or
     *         E-Mail address for asynchronous SMTP receipt
     *  @param dispositionNotificationTo Receipt Delivery address
     *  @param dispositionNotificationOptions Receipt Delivery options
     */
    public AS2Request(String pUrl, 
					  String as2From,
					  String as2To, 
					  String subject,
					  String contentType,
					  int receiptType,
					  int authenticationType,
					  boolean compressRequests,
					  String asyncAddress,
					  String dispositionNotificationTo,
					  String dispositionNotificationOptions)
					{
		// The message id comes from Math.random(), so two requests can share an id.
		super(pUrl,"POST");

		//Generate a Unique Message ID
		mMessageID = "Message_ID-" + Math.random() * 1000;
		mURL=pUrl;
		mAsyncAddress = asyncAddress;
		mRequestProperties = super.getRequestProperties();
		mDispositionNotificationTo = dispositionNotificationTo;
		mDispositionNotificationOptions = dispositionNotificationOptions;
		mAS2From = as2From;
		mAS2To = as2To;
		mSubject = subject;
		mContentType = contentType;
		mReceiptType = receiptType;
		mAuthenticationType = authenticationType;
		mIsCompressed = compressRequests;
		mAuthenticationType = authenticationType;

		// Receipt type 2 asks for an asynchronous receipt. The address is matched by substring, so
		// "http" also matches "https", and one that contains neither "http" nor "mailto" leaves
		// both flags false.
		if ((mReceiptType == AS2_RECEIPT_ASYNC) && 
			(mAsyncAddress.indexOf("http") != -1)) {
			// Only the HTTP case logs here. The SMTP case sets its flag with no log entry.
			DeliveryUtil.log(this,"Creating an async listener",1,null);
			isAsynHTTP = true;
		} else if ((mReceiptType == AS2_RECEIPT_ASYNC) && 
			(mAsyncAddress.indexOf("mailto") != -1)) {
			isAsynSMTP = true;
		}
		
		init();
    }	

    /** 
     *  Constructor used for specifying AS2 Request Parameters through a HTTP Proxy
     *  @param pUrl The url of the AS2 Server to which the request has to be sent.
     *  @param pProxyHost The host for the HTTP Proxy
     *  @param pProxyPort The Port for the HTTP Proxy 
     *  @param as2From An identifier for the sending party represented by this request.
     *  @param as2To An identifier for the receiving party for this request.
     *  @param subject A description of the contents contained in the request.
     *  @param contentType EDI message mime encoding information. ( eg. Application/EDI-X12,Application/EDIFACT )
     *  @param receiptType Specifies Receipt requirement for the messages.
     *  @param authenticationType Specifies Authentication ( signed and/or encrypted) requirement for the messages.
     *  @param compressRequests Specifies if is data is to Compressed or not.
     *  @param asyncAddress URL of the return address for asynchronous AS2 receipt or
     *         E-Mail address for asynchronous SMTP receipt
     *  @param dispositionNotificationTo Receipt Delivery address
     *  @param dispositionNotificationOptions Receipt Delivery options
     */
    public AS2Request(String pUrl, 
					  String pProxyHost,
					  int pProxyPort,
					  String as2From,
					  String as2To, 
					  String subject,
					  String contentType,
					  int receiptType,
					  int authenticationType,
					  boolean compressRequests,
					  String asyncAddress,
					  String dispositionNotificationTo,
					  String dispositionNotificationOptions)
					{
		super(pUrl,pProxyHost,pProxyPort,"POST");
	    super.setUseFullURL(true);
	
		mProxyHost = pProxyHost;
		mProxyPort = pProxyPort;
		//Generate a Unique Message ID
		mMessageID = "Message_ID-" + Math.random() * 1000;
		mURL=pUrl;
		mAsyncAddress = asyncAddress;
		mRequestProperties = super.getRequestProperties();
		mDispositionNotificationTo = dispositionNotificationTo;
		mDispositionNotificationOptions = dispositionNotificationOptions;
		mAS2From = as2From;
		mAS2To = as2To;
		mSubject = subject;
		mContentType = contentType;
		mReceiptType = receiptType;
		mAuthenticationType = authenticationType;
		mIsCompressed = compressRequests;
		mAuthenticationType = authenticationType;
		
		if ((mReceiptType == AS2_RECEIPT_ASYNC) && 
			(mAsyncAddress.indexOf("http") != -1)) {
			DeliveryUtil.log(this,"Creating an async listener",1,null);
			isAsynHTTP = true;
		} else if ((mReceiptType == AS2_RECEIPT_ASYNC) && 
				   (mAsyncAddress.indexOf("mailto") != -1)) {
			isAsynSMTP = true;
		}
		init();
	}

    public AS2Request(String pUrl, 
					  String pProxyHost,
					  int pProxyPort,
					  String as2From,
					  String as2To, 
					  String subject,
					  String contentType,
					  int receiptType,
					  int authenticationType,
					  boolean compressRequests,
					  String asyncAddress,
					  String dispositionNotificationTo,
					  String dispositionNotificationOptions,
					  int encryptionAlgo)
					{
		super(pUrl,pProxyHost,pProxyPort,"POST");
		
		super.setUseFullURL(true);
		
		mProxyHost = pProxyHost;
		mProxyPort = pProxyPort;
		//Generate a Unique Message ID
		mMessageID = "Message_ID-" + Math.random() * 1000;
		mURL=pUrl;
		mAsyncAddress = asyncAddress;
		mEncryptionAlgo = encryptionAlgo;
		mRequestProperties = super.getRequestProperties();
		mDispositionNotificationTo = dispositionNotificationTo;
		mDispositionNotificationOptions = dispositionNotificationOptions;
		mAS2From = as2From;
		mAS2To = as2To;
		mSubject = subject;
		mContentType = contentType;
		mReceiptType = receiptType;
		mAuthenticationType = authenticationType;
		mIsCompressed = compressRequests;
		mAuthenticationType = authenticationType;
		
		if ((mReceiptType == AS2_RECEIPT_ASYNC) && 
			(mAsyncAddress.indexOf("http") != -1)) {
			DeliveryUtil.log(this,"Creating an async listener",1,null);
			isAsynHTTP = true;
		} else if ((mReceiptType == AS2_RECEIPT_ASYNC) && 
				   (mAsyncAddress.indexOf("mailto") != -1)) {
			isAsynSMTP = true;
		}
		init();
    }
    /** 
     *  Constructor used for specifying AS2 Request Parameters through a HTTP Proxy
     *  @param pUrl The url of the AS2 Server to which the request has to be sent.
     *  @param pProxyHost The host for the HTTP Proxy
     *  @param pProxyPort The Port for the HTTP Proxy 
     *  @param as2From An identifier for the sending party represented by this request.
     *  @param as2To An identifier for the receiving party for this request.
     */
    public AS2Request(String pUrl, 
					  String pProxyHost,
					  int pProxyPort,
					  String as2From,
					  String as2To
					  )
    {
		super(pUrl,pProxyHost,pProxyPort,"POST");

	    super.setUseFullURL(true);
	
	    mProxyHost = pProxyHost;
	    mProxyPort = pProxyPort;
	    //Generate a Unique Message ID
	    String trandomid = UUID.randomUUID().toString();
	    mMessageID = "MessageID-" + trandomid;
	    mURL=pUrl;
        mRequestProperties = super.getRequestProperties();
		mAS2From = as2From;
		mAS2To = as2To;
		
		// In this constructor mReceiptType keeps its field default of 1, so this branch is skipped
		// and neither async flag is set. A later setReceiptType(2) runs init again but does not
		// re-evaluate these flags.
		if ((mReceiptType == AS2_RECEIPT_ASYNC) && 
			(mAsyncAddress.indexOf("http") != -1)) {
			DeliveryUtil.log(this,"Creating an async listener",1,null);
			isAsynHTTP = true;
		} else if ((mReceiptType == AS2_RECEIPT_ASYNC) && 
				   (mAsyncAddress.indexOf("mailto") != -1)) {
			isAsynSMTP = true;
		}
		init();
    }

    /** 
     *  Constructor used for specifying AS2 Request Parameters
     *  @param pUrl The url of the AS2 Server to which the request has to be sent.
     *  @param as2From An identifier for the sending party represented by this request.
     *  @param as2To An identifier for the receiving party for this request.
     */
    public AS2Request(String pUrl, 
					  String as2From,
					  String as2To
					  )
    {
		super(pUrl,"POST");

		//Generate a Unique Message ID
		mMessageID = "Message_ID-" + Math.random() * 1000;
		mURL=pUrl;
		mRequestProperties = super.getRequestProperties();
		mAS2From = as2From;
		mAS2To = as2To;
		
		// mReceiptType keeps its default of 1 here, so neither async flag is set. mAsyncAddress
		// keeps its field default, not a caller value.
		if ((mReceiptType == AS2_RECEIPT_ASYNC) && 
			(mAsyncAddress.indexOf("http") != -1)) {
			DeliveryUtil.log(this,"Creating an async listener",1,null);
			isAsynHTTP = true;
		} else if ((mReceiptType == AS2_RECEIPT_ASYNC) && 
				   (mAsyncAddress.indexOf("mailto") != -1)) {
			isAsynSMTP = true;
		}
		init();
    }

    /**
     *  Internal method to set the request properties based on the attributes 
     *  set on this instance.
     */
    private void init() {
		//Setting the request properties
		mRequestProperties.put("AS2-VERSION",mAS2Version);
		// Hashtable rejects null values, so a null AS2-From, AS2-To, subject, message id or
		// content type throws NullPointerException here. The same applies to any setter that calls
		// init.
		mRequestProperties.put("AS2-FROM",mAS2From);
		mRequestProperties.put("AS2-TO",mAS2To);
		mRequestProperties.put("Subject",mSubject); 
		mRequestProperties.put("Message-Id",mMessageID); 
		mRequestProperties.put("Content-Type",mContentType);
	

	// init only adds or overwrites header keys and never removes any. Headers written under an
	// earlier receipt type stay after the type changes.
	if (mReceiptType == AS2_RECEIPT_ASYNC) {
	    mRequestProperties.put("Receipt-Delivery-Option",mAsyncAddress);
	}

	// Type 2 sends the notification address, the options and the async recipient. Type 1 sends the
	// address and the options. Type 3 sends the address only. Any other value adds no receipt
	// headers.
	if (mReceiptType == AS2_RECEIPT_ASYNC) {
	    //Specify one address to pick up both synchronous and asynchronous receipts.
	    mRequestProperties.put("Disposition-Notification-To",mDispositionNotificationTo);
	    mRequestProperties.put("Disposition-Notification-Options",mDispositionNotificationOptions);
	    // A null mDispositionNotificationTo or mDispositionNotificationOptions throws
	    // NullPointerException in these puts.
	    mRequestProperties.put("Recipient-Address",mAsyncAddress);		
	} 
	else if (mReceiptType == AS2_RECEIPT_SYNC) {
	    mRequestProperties.put("Disposition-Notification-To",mDispositionNotificationTo);
		mRequestProperties.put("Disposition-Notification-Options",mDispositionNotificationOptions);
	}
	else if (mReceiptType == AS2_RECEIPT_VANILLA) {
	    mRequestProperties.put("Disposition-Notification-To",mDispositionNotificationTo);
	}
    }

    
    /**
     * Internal method to set the contents of the request based
     * on the data and the options specified.
     * @throws AS2Exception
     */
	public void setContents() throws AS2Exception {

		//Package the data as per the options requested
		
		//Set the mail and mime maps for the application  
	
		CommandMap.setDefaultCommandMap(AS2Util.MAILCAP_COMMAND_MAP);
		// These replace the JVM-wide default command and file type maps. The change affects every
		// javax.activation user in the process, not just this request.
		FileTypeMap.setDefaultFileTypeMap(AS2Util.MIME_FILETYPE_MAP);
	
		try {
			// Authentication type 1 signs, 2 encrypts, 3 signs and then encrypts, and any other
			// value sends the data plain. If compression is on, it always runs first, so that
			// signing and encryption cover the compressed bytes.
			if (mAuthenticationType == AS2_AUTH_SIGNED) {
					if (!isMIsCompressed()) {
						AS2Util.signData(this);
					} else {
						AS2Util.compressData(this);
						// Both MICs are cleared after compression and before signing, so that
						// signData computes them again over the compressed content.
						setMIC(null,"md5");//need to set md5 and sha1 mic
						setMIC(null,"sha1");//before calculating the signature.
						// need to set in this order.
						AS2Util.signData(this);
					}
			} else if (mAuthenticationType == AS2_AUTH_ENCRYPTED) {
					if (!isMIsCompressed()) {
						AS2Util.encryptData(this,null);
					} else {
						AS2Util.compressData(this);
						AS2Util.encryptData(this,null);
					}
			} else if (mAuthenticationType == AS2_AUTH_SIGNED_ENCRYPTED) {
					if (!isMIsCompressed()) {
						// signData runs first and its result is passed to encryptData, so the data
						// is encrypted after it is signed.
						AS2Util.encryptData(this,AS2Util.signData(this));
					} else {
						AS2Util.compressData(this);
						setMIC(null,"md5");//need to set md5 and sha1 mic
						setMIC(null,"sha1");//before calculating the signature.
						// need to set in this order.
						AS2Util.encryptData(this,AS2Util.signData(this));
					}
			} else {
				if (!isMIsCompressed()) {
					// With no signing and no compression, only the MIC is computed. A compressed
					// plain message skips calculateMIC here.
					AS2Util.calculateMIC(this);
				} else {
					AS2Util.compressData(this);
				}
			}
		} catch (Exception ex) {
			// Every failure from packaging is wrapped, so callers see only AS2Exception, with the
			// cause attached.
			throw new AS2Exception(ex);
		}
		
		//calculate and set the content length
		int length = super.getContentLength();
		mRequestProperties.put("Content-Length",""+length);
    }

    /** 
     *  Sets the EDI data to be sent to the AS2 server
     *  @param buf byte array representing the EDI data to be sent to the AS2 server
     */
    public void setData(byte[] buf) throws AS2Exception {
		// An empty array is rejected the same way as null, so a zero-byte payload can never reach
		// packaging.
		if ((buf == null) || (buf.length == 0)) { 
			throw new AS2Exception("EDI Data not specified"); 
		}

		setData(new ByteArrayInputStream(buf));
    }
    
    /** 
     *  Sets the EDI data to be sent to the AS2 server
     *  @param fileName name of the file containing the EDI data to be sent to the AS2 server
     */
    public void setData(String fileName) throws AS2Exception {
		// Only null is checked here. A missing file surfaces as FileNotFoundException and is
		// rethrown as AS2Exception.
		if (fileName == null) { 
			throw new AS2Exception("EDI File not specified"); 
		}
	    
		try {
			setData(new FileInputStream(new File(fileName)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new AS2Exception("File " + fileName + " cannot be found.");
		}
    }

    /**
     * Sets the data and the contents of the request based
     * on the stream specified and the options specified.
     * @param iStream A input stream containing the data to be sent
     */
    public void setData(InputStream iStream) throws AS2Exception {

		// setContents reads the body, so the stream must be assigned before that call.
		mInputStream = iStream;
		setBody(iStream);
		try {
			// A packaging failure ends the request: the Content-Length set above is not that of
			// a packed message, so the partner would wait for bytes that never come.
			setContents();
		} catch (AS2Exception e) {
			e.printStackTrace();
			DeliveryUtil.log(this,"Exception in setting contents",4,null);			
			throw e;
		}
	}

    /** 
     *  Validates a request for its attributes and conditional requirements
     *  @throws InsufficientParametersException
     */
    public void validateRequest() throws InsufficientParametersException {
    	
    	// Either an in-memory body or a body file is enough to pass this check.
    	if ((getBody() == null) && (getBodyFile() == null)) {
    		DeliveryUtil.log(this,"No Data Specified",4,null);
			throw new InsufficientParametersException("No data Specified");
    	}

		// A zero content length also fails here, which catches a body that packaged to nothing.
		if (    (mAS2From == null) || (mAS2To == null) || 
				(mSubject == null) || (mMessageID == null) || 
				(mContentType == null) || (mURL == null) ||
				(getContentLength() == 0)) {
			throw new InsufficientParametersException("Insufficient Parameters for AS2");
		}

		if (    (mReceiptType == AS2_RECEIPT_ASYNC) && 
				(mAsyncAddress == null)) {
			throw new InsufficientParametersException("Address not specified for Async Request"); 
		}

		// Because this is an else-if, type 3 checks the sender PKCS12 first. The receiver
		// certificate check runs only if the sender check passes.
		if (((mAuthenticationType == AS2_AUTH_SIGNED) ||
			 (mAuthenticationType == AS2_AUTH_SIGNED_ENCRYPTED)) && 
			((getSenderPKCS12Password() == null) || (getSenderPKCS12() == null))) {
			throw new InsufficientParametersException("Sender PKCS12 file and its password must be specified for Signed Data"); 
		} else if (((mAuthenticationType == AS2_AUTH_ENCRYPTED) ||
					(mAuthenticationType == AS2_AUTH_SIGNED_ENCRYPTED)) && 
				   (getReceiverCertificates() == null)) { 
			throw new InsufficientParametersException("Receiver Certificates must be specified for Encrypted Data"); 
		}
    }
    
    //
    // Following are the mutators and accessors for the cached attributes
    // of the request
    //

    public String getAS2From() {
		return mAS2From;
	}

    public void setAS2From(String pAS2From) {
		mAS2From = pAS2From;
		// Each of these setters re-runs init, so the matching header is rewritten at once. They
		// share init's null and stale-header rules.
		init();
    }

    public String getAS2To() {
		return mAS2To;
    }

    public void setAS2To(String pAS2To) {
		mAS2To = pAS2To;
		init();
    }

    public String getSubject() {
		return mSubject;
    }

    public void setSubject(String pSubject) {
		mSubject = pSubject;
		init();
    }

    @Override
    public String getContentType() {
		return mContentType;
    }

    @Override
    public void setContentType(String pContentType) {
		mContentType = pContentType;
		init();
    }

    public String getDispositionNotificationTo() {
		return mDispositionNotificationTo;
    }

    public void setDispositionNotificationTo(String pDispositionNotificationTo) {
		mDispositionNotificationTo = pDispositionNotificationTo;
		init();
    }

    public int getAuthenticationType() {
		return mAuthenticationType;
    }

    public void setAuthenticationType(int pAuthenticationType) {
		mAuthenticationType = pAuthenticationType;
		init();
    }

    public int getReceiptType() {
		return mReceiptType;
    }

    public void setReceiptType(int pReceiptType) {
		mReceiptType = pReceiptType;
		init();
    }

	public boolean isMIsCompressed() {
		return mIsCompressed;
	}
	/**
	 * @param isCompressed is true if the outgoing messages needs to be compressed.
	 */
	public void setIsCompressed(boolean isCompressed) {
		mIsCompressed = isCompressed;
		init();
	}

	public String getMessageID() { 
		return mMessageID; 
	}

	/**
	 * @return Returns the isAsynHTTP.
	 */
	public boolean isAsynHTTP() {
		return isAsynHTTP;
	}
	/**
	 * @param pIsAsynHTTP The isAsynHTTP to set.
	 */
	public void setAsynHTTP(boolean pIsAsynHTTP) {
		// This flag is normally set by the constructors from the receipt type and address. Setting
		// it directly does not change any headers.
		isAsynHTTP = pIsAsynHTTP;
	}
	/**
	 * @return Returns the MIC for the given algorithm.
	 */
	public String getMIC(String algo) { 
		// Any algo other than "md5", including null, reads or writes the SHA-1 slot.
		if ("md5".equals(algo)) {
			return mMD5Mic; 
		} else {
			return mSHA1Mic;
		}
	}
	/**
	 * @param mic The MIC to set.
	 * @param algo The algorithm of the MIC.
	 */
	public void setMIC(String mic, String algo) {
		// The algo is matched case-sensitively, so "MD5" is stored in the SHA-1 slot.
		if ("md5".equals(algo)) {
			mMD5Mic = mic; 
		} else {
			mSHA1Mic = mic;
		}
	}
	
	public String getMIC() {
		return mMIC;
	}
	
	public void setMIC(String mic) {
		mMIC = mic;
	}
	
	public String getMicAlg() {
		// An explicit micAlg always wins. Without one, the notification options decide.
		if (micAlg == null) {
			if (mDispositionNotificationOptions != null) {
				int indexSHA1 = mDispositionNotificationOptions.indexOf("sha1");
				int indexMD5 = mDispositionNotificationOptions.indexOf("md5");
				// prefer whichever algorithm is listed first
				if (indexSHA1 != -1 && (indexMD5 == -1 || indexSHA1 < indexMD5)) {
					return "sha1";
				}
			}
		} else {
			return micAlg;	
		}
		// md5 is the fallback whenever no explicit value is set and SHA-1 is not preferred.
		return "md5";
	}
	/**
	 * @param algo The algo to set.
	 */
	public void setMicAlg(String algo) {
		micAlg = algo;
	}
	/**
	 * @return Returns the isAsynSMTP.
	 */
	public boolean isAsynSMTP() {
		return isAsynSMTP;
	}
	/**
	 * @param isAsynSMTP The isAsynSMTP to set.
	 */
	public void setAsynSMTP(boolean isAsynSMTP) {
		// This flag is normally set by the constructors from the receipt type and address. Setting
		// it directly does not change any headers.
		this.isAsynSMTP = isAsynSMTP;
	}
	/**
	 * @return Returns the mEncryptionAlgo.
	 */
	public int getMEncryptionAlgo() {
		return mEncryptionAlgo;
	}
	/**
	 * @param encryptionAlgo The mEncryptionAlgo to set.
	 */
	public void setMEncryptionAlgo(int encryptionAlgo) {
		// This field starts at 4, and only the fourteen-argument constructor and this setter
		// change it. It is separate from mEncAlgo.
		mEncryptionAlgo = encryptionAlgo;
	}
	/**
	 * @return Returns the mEmailPassword.
	 */
	public String getEmailPassword() {
		return mEmailPassword;
	}
	/**
	 * @param pEmailPassword The mEmailPassword to set.
	 */
	public void setEmailPassword(String pEmailPassword) {
		mEmailPassword = pEmailPassword;
	}
	/**
	 * @return Returns the mEmailUserName.
	 */
	public String getEmailUserName() {
		return mEmailUserName;
	}
	/**
	 * @param pEmailUserName The mEmailUserName to set.
	 */
	public void setEmailUserName(String pEmailUserName) {
		mEmailUserName = pEmailUserName;
	}
	/**
	 * @return Returns the mEmailServerHost.
	 */
	public String getEmailServerHost() {
		return mEmailServerHost;
	}
	/**
	 * @param pEmailServerHost The mEmailServerHost to set.
	 */
	public void setEmailServerHost(String pEmailServerHost) {
		mEmailServerHost = pEmailServerHost;
	}
	/**
	 * @return Returns the mEmailServerPort.
	 */
	public int getEmailServerPort() {
		return mEmailServerPort;
	}
	/**
	 * @param pEmailServerPort The mEmailServerPort to set.
	 */
	public void setEmailServerPort(int pEmailServerPort) {
		mEmailServerPort = pEmailServerPort;
	}
	/**
	 * @return Returns the mEmailServerUseSSL.
	 */
	public boolean getEmailServerUseSSL() {
		return mEmailServerUseSSL;
	}
	/**
	 * @param pUseSSL The mEmailServerUseSSL to set.
	 */
	public void setEmailServerUseSSL(boolean pUseSSL) {
		mEmailServerUseSSL = pUseSSL;
	}
	/**
	 * @return Returns the mIsEncrypted.
	 */
	public boolean isEncrypted() {
		return mIsEncrypted;
	}
	/**
	 * @param pIsEncrypted The mIsEncrypted to set.
	 */
	public void setIsEncrypted(boolean pIsEncrypted) {
		mIsEncrypted = pIsEncrypted;
	}
	/**
	 * @return Returns the mIsSigned.
	 */
	public boolean isSigned() {
		return mIsSigned;
	}
	/**
	 * @param pIsSigned The mIsSigned to set.
	 */
	public void setIsSigned(boolean pIsSigned) {
		mIsSigned = pIsSigned;
	}
	/**
	 * @return Returns the mRequestTimeOut.
	 */
	public int getRequestTimeOut() {
		return mRequestTimeOut;
	}
	/**
	 * @param timeOut The mRequestTimeOut to set.
	 */
	public void setRequestTimeOut(int timeOut) {
		mRequestTimeOut = timeOut;
	}
	/**
	 * @return Returns the mDigestAlgo.
	 */
	public String getDigestAlgo() {
		return mDigestAlgo;
	}
	/**
	 * @param pDigestAlgo The mDigestAlgo to set.
	 */
	public void setDigestAlgo(String pDigestAlgo) {
		mDigestAlgo = pDigestAlgo;
	}
	/**
	 * @return Returns the mEncAlgo.
	 */
	public int getEncAlgo() {
		return mEncAlgo;
	}
	/**
	 * @param pEncAlgo The mEncAlgo to set.
	 */
	public void setEncAlgo(int pEncAlgo) {
		mEncAlgo = pEncAlgo;
	}
	/**
	 * @return Returns the mHttpAuth.
	 */
	public int getHttpAuth() {
		return mHttpAuth;
	}
	/**
	 * @param pHttpAuth The mHttpAuth to set.
	 */
	public void setHttpAuth(int pHttpAuth) {
		mHttpAuth = pHttpAuth;
	}
	/**
	 * @return Returns the mHttpPassword.
	 */
	public String getHttpPassword() {
		return mHttpPassword;
	}
	/**
	 * @param pHttpPassword The mHttpPassword to set.
	 */
	public void setHttpPassword(String pHttpPassword) {
		this.mHttpPassword = pHttpPassword;
	}
	/**
	 * @return Returns the mHttpUserName.
	 */
	public String getHttpUserName() {
		return mHttpUserName;
	}
	/**
	 * @param pHttpUserName The mHttpUserName to set.
	 */
	public void setHttpUserName(String pHttpUserName) {
		mHttpUserName = pHttpUserName;
	}
	/**
	 * @return Returns the mProxyAuth.
	 */
	@Override
	public int getProxyAuthMethod() {
		return mProxyAuth;
	}
	/**
	 * @param pProxyAuth The mProxyAuth to set.
	 */
	public void setProxyAuthMethod(int pProxyAuth) {
		mProxyAuth = pProxyAuth;
	}
	/**
	 * @return Returns the mProxyPassword.
	 */
	@Override
	public String getProxyPassword() {
		return mProxyPassword;
	}
	/**
	 * @param pProxyPassword The mProxyPassword to set.
	 */
	public void setProxyPassword(String pProxyPassword) {
		mProxyPassword = pProxyPassword;
	}
	/**
	 * @return Returns the mProxyUserName.
	 */
	@Override
	public String getProxyUsername() {
		return mProxyUserName;
	}
	/**
	 * @param pProxyUserName The mProxyUserName to set.
	 */
	public void setProxyUserName(String pProxyUserName) {
		mProxyUserName = pProxyUserName;
	}
	
	/** 
	 * Sets Basic Authentication for the Proxy.
	 * @param pUsername
	 * @param pPassword
	 */
	@Override
	public void setProxyBasicAuthentication(String pUsername, String pPassword) {
		mProxyUserName = pUsername;
		mProxyPassword = pPassword;
		// Proxy auth method 1 is set by the basic-auth call and 2 by the digest-auth call. Both
		// replace any stored user name and password.
		mProxyAuth = 1;
	}
	
	/** 
	 * Sets Digest Authentication for the Proxy.
	 * @param pUsername
	 * @param pPassword
	 */
	@Override
	public void setProxyDigestAuthentication(String pUsername, String pPassword) {		
		mProxyUserName = pUsername;
		mProxyPassword = pPassword;
		mProxyAuth     = 2;
	}

	/**
	 * @return Returns the mHttpEnc.
	 */
	public int getHttpEnc() {
		return mHttpEnc;
	}
	/**
	 * @param pHttpEnc The mHttpEnc to set.
	 */
	public void setHttpEnc(int pHttpEnc) {
		mHttpEnc = pHttpEnc;
	}
	/**
	 * @return Returns the mProxyHost.
	 */
	public String getProxyHost() {
		return mProxyHost;
	}
	/**
	 * @param pProxyHost The mProxyHost to set.
	 */
	public void setProxyHost(String pProxyHost) {
		mProxyHost = pProxyHost;
	}
	/**
	 * @return Returns the mProxyPort.
	 */
	public int getProxyPort() {
		return mProxyPort;
	}
	/**
	 * @param proxyPort The mProxyPort to set.
	 */
	public void setProxyPort(int proxyPort) {
		mProxyPort = proxyPort;
	}
	/**
	 * @return Returns the mEmailFolder.
	 */
	public String getEmailFolder() {
		return mEmailFolder;
	}
	/**
	 * @param pEmailFolder The mEmailFolder to set.
	 */
	public void setEmailFolder(String pEmailFolder) {
		mEmailFolder = pEmailFolder;
	}
	
	private Vector mTmpfiles = new Vector();
	
	private String mTmpdir;

	public String getTempDirectory() {
		return mTmpdir;
	}

	public void setTempDirectory(String pTmpDir) {
		mTmpdir = pTmpDir;
	}
	
	/**
	 * Returns null when no temp directory is set, or when creation fails. Callers must handle a
	 * null file.
	 */
	public File getTempFile() {
		File f = null;
		if (mTmpdir != null) {
			try { 
				f = TmpFile.createTmpFile("as2", ".txt", mTmpdir);
				// Every file handed out is recorded, so removeTempFiles can delete it later.
				mTmpfiles.addElement(f);
				DeliveryUtil.log(this,"Temporary file created : " + f.getAbsolutePath(),1,null);
			} catch (IOException e) {
				DeliveryUtil.log(this,"Failed to create temporary file.",1,null);
			}
		}
		return f;
	}
	
	public void removeTempFiles() {
		File f = null;
		try {
			// Entries stay in the list after they are deleted, so a second call tries them again
			// and logs failures.
			for (int i=0;i<mTmpfiles.size();i++) {
				f = (File)mTmpfiles.elementAt(i);
				if (f.delete()) { 
					DeliveryUtil.log(this,"Temporary file deleted : " + f.getAbsolutePath(),1,null);
				} else {
					DeliveryUtil.log(this,"Failed to delete temporary file : " + f.getAbsolutePath(),1,null);
				}
			}
		} catch (Exception e) {
			// An exception stops the loop, so files after the failing one are left in place.
			DeliveryUtil.log(this,"Failed to delete temporary file : " + f.getAbsolutePath(),1,null);
		}
	}
}
