package oracle.xdo.common.pdf.signature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import oracle.security.crypto.asn1.ASN1GenericConstructed;
import oracle.security.crypto.asn1.ASN1ObjectID;
import oracle.security.crypto.asn1.ASN1Sequence;
import oracle.security.crypto.asn1.ASN1String;
import oracle.security.crypto.cert.GeneralName;
import oracle.security.crypto.cert.PKIX;
import oracle.security.crypto.cert.X500Name;
import oracle.security.crypto.cert.X509;
import oracle.security.crypto.cert.ext.SubjectAltNameExtension;
import oracle.security.crypto.core.AlgID;
import oracle.security.crypto.core.RSAPrivateKey;
import oracle.security.crypto.core.Signature;
import oracle.xdo.common.config.ConfigLocation;
import oracle.xdo.common.config.ConfigReader;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.common.util.FormatUtil;
import oracle.xdo.template.pdf.scalable.FieldInfo;
import oracle.xdo.template.pdf.scalable.FieldsInfo;
import oracle.xdo.template.pdf.scalable.PDFIncrementalEngine;
import oracle.xdo.template.pdf.scalable.PDFObject;
import oracle.xdo.template.pdf.scalable.PDFObjectUtil;
import oracle.xdo.template.pdf.scalable.PDFReader;
import oracle.xdo.template.pdf.scalable.WidgetInfo;
import oracle.xdo.template.pdf.util.FPUtil;

public class PDFSignature implements PDFSignatureIF
{
  public static final int PDF_SIGNFIELD_UPPER_LEFT = 1000;
  public static final int PDF_SIGNFIELD_UPPER_CENTER = 1001;
  public static final int PDF_SIGNFIELD_UPPER_RIGHT = 1002;
  public static final int PDF_SIGNFIELD_LOWER_LEFT = 1003;
  public static final int PDF_SIGNFIELD_LOWER_CENTER = 1004;
  public static final int PDF_SIGNFIELD_LOWER_RIGHT = 1005;

  public static final String STYLE_SIMPLE = "simple";
  public static final String STYLE_DETAILED = "detailed";

  private PDFIncrementalEngine mPDFEngine = null;    // the PDF engine

  private X509 mCertificate = null;                  // certificate to sign
  private Vector mCertificateChain = null;
  private RSAPrivateKey mRSAPrivateKey = null;

  private String mTempDir = null;

  private Properties mProperties = null;

  private final String CRLF = "\r\n";
  private String mLocale = null;

  class ArgumentStorage
  {
    public String inPDF = null;
    public String outPDF = null;
    public InputStream inStream = null;
    public OutputStream outStream = null;
  }

  private ArgumentStorage mArgumentStorage = null;
  private Vector mGarbageList = null;

  private int mSignatureLength;
  private String mTL;

  private PDFSignature()
  {
    Logger.init();
    mProperties = new Properties();
    mArgumentStorage = new ArgumentStorage();
    mGarbageList = new Vector();
  }

  /**
   * Build a signature object with a PDF file.
   * In-place signature is assumed
   *
   * @param inPDF     a PDF file to sign
   */
  public PDFSignature(String inPDF)
  {
    this(inPDF, inPDF);
  }

  /**
   * Build a signature object with a PDF stream.
   *
   * @param inPDF     an input stream for a PDF file to sign
   */
  public PDFSignature(InputStream inPDF)
  {
    this();
    mArgumentStorage.inStream = inPDF;
  }

  /**
   * Build a signature object with PDF streams.
   *
   * @param inPDF     an input stream for a PDF file to sign
   * @param outPDF    an output stream the signed PDF is written to when signing succeeds
   */
  public PDFSignature(InputStream inPDF, OutputStream outPDF)
  {
    this(inPDF);
    mArgumentStorage.outStream = outPDF;
  }

  /**
   * Build a signature object with a PDF file
   *
   * @param inPDF     an input PDF file to sign
   * @param outPDF    an output PDF file after signing
   */
  public PDFSignature(String inPDF, String outPDF)
  {
    this();
    mArgumentStorage.inPDF = inPDF;
    mArgumentStorage.outPDF = outPDF;
  }

  /**
   * initializing PDF Signature internal data structure
   */
  private void initPDFSignature() throws IOException
  {
    applyDefaultConfig();

    Properties securityProperties = getEncryptionProperties(mProperties);

    checkTempDir();

    String inPDF = mArgumentStorage.inPDF;
    String outPDF = mArgumentStorage.outPDF;

    if (inPDF == null) {
      inPDF = FPUtil.getTempFileName(mTempDir,"pdf");
      try {
        FPUtil.saveStreamToFile(mArgumentStorage.inStream, inPDF);
        mGarbageList.addElement(inPDF);
        outPDF = inPDF;
      } catch (Throwable t) {
        throw new IOException(t.toString());
      }
    }

      boolean isEncryptionApplied = false;
    /**
     * Initialize the PDF document
     */
    if ( (securityProperties != null) &&
        (securityProperties.size() != 0) ) {
      // Apply userPassword, ownerPassword, privileges permission
      PDFReader pdfReader = new PDFReader(inPDF);
      mPDFEngine = pdfReader.parseGenericPDF();

      //set flag to indicate use of BI Publisher branding
      String hideBIPVersionNumber = mProperties.getProperty("hide-bip-version-number");
      if (hideBIPVersionNumber != null && "true".equalsIgnoreCase(hideBIPVersionNumber))
        mPDFEngine.setProducer("Oracle BI Publisher");

      File outFile = new File(outPDF);
        if (outFile.exists())
        {
          boolean outFileDeleted = outFile.delete();
          if (!outFileDeleted)
          {
            throw new IOException(outPDF + " can't be created.");
          }
        }
      mPDFEngine.optimize(outPDF);
      

      // apply encryption
       isEncryptionApplied = PDFObjectUtil.applyPDFStandardSecurity(mPDFEngine, securityProperties);

      mPDFEngine.collectFormFields(false);
    }
      else {
        if (!inPDF.equals(outPDF))
            FPUtil.copyFile(new File(inPDF), new File(outPDF));

      PDFReader pdfReader = new PDFReader(outPDF);
      mPDFEngine = pdfReader.parseGenericPDF();

      //set flag to indicate use of BI Publisher branding
      String hideBIPVersionNumber = mProperties.getProperty("hide-bip-version-number");
      if (hideBIPVersionNumber != null && "true".equalsIgnoreCase(hideBIPVersionNumber))
        mPDFEngine.setProducer("Oracle BI Publisher");

      mPDFEngine.collectFormFields(false);
    }

    mPDFEngine.setLocale(mLocale);
    mPDFEngine.applyDefaultTTF();

    if(isEncryptionApplied && Logger.isEnabled(1))
    {
      Logger.log("This document is being encrypted before signing",1);
    }

  }

  public void setLocale(String locale)
  {
    mLocale = locale;
  }

  private void applyDefaultConfig()
  {
    try {
      mLocale = ((mLocale == null) ? Locale.getDefault().getLanguage() : mLocale);

      String defaultConfigFile = ConfigLocation.getPath(0);
      if (defaultConfigFile == null) return;

      Properties defaultProperties = ConfigReader.read(defaultConfigFile, mLocale);

      if (defaultProperties != null) {
        Enumeration propNames = defaultProperties.keys();
        Object propName = null;

        while (propNames.hasMoreElements()) {
          propName = propNames.nextElement();
          if (! mProperties.containsKey(propName)) {
            mProperties.put(propName, defaultProperties.get(propName));
          }
        }
      }
    } catch (IOException ioe) {
      Logger.log("Default Configuration is not picked properly.",1);
      Logger.log(ioe,1);
    }
  }



  private Properties getEncryptionProperties(Properties configProperties)
  {

    Properties encryptionProps = new Properties();
    String propName = null;

    if (configProperties != null) {
      Enumeration propNames = configProperties.keys();

      while(propNames.hasMoreElements()) {
        propName = (String) propNames.nextElement();
        if (FPUtil.isEncryptionProperty(propName) == true) {
          encryptionProps.put(propName, configProperties.get(propName));
        }
      }
    }

    if (encryptionProps.size() == 0) {
      // no encryption properties
      return null;
    }

    return encryptionProps;
  }




  private SignatureFields mSignatureFields = null;
  /**
   * Retrieving Signature fields of a PDF document
   *
   * @return SignatureFields if no field exists, return size of zero
   */
  public SignatureFields getSignatureFields()
  {
    if(mSignatureFields == null) {
      mSignatureFields = new SignatureFields(mPDFEngine);
    }

    return mSignatureFields;
  }

  /**
   * Setting Config values
   * This method can be called multiple times to specify.
   * This method is equivalent to load a config file.
   *
   * @param propName Name of properties
   * @param propValue Value of properties
   */
  public void setConfig(String propName, String propValue) {
    if("system-temp-dir".equalsIgnoreCase(propName)) {
      mTempDir = propValue;
    } else {
      mProperties.put(propName, propValue);
    }
  }

  /**
   * Setting all Config values
   * This method can be called multiple times to specify.
   * This method is equivalent to load a config file.
   *
   * @param props Properties
   */
  public void setConfig(Properties props)
  {
    if (props == null) return;

    try
    {
      Enumeration propNames = props.propertyNames();
      String propName = null;
      while(propNames.hasMoreElements())
      {
        propName = (String)propNames.nextElement();
        setConfig(propName, props.getProperty(propName));
      }
    }
    catch (Throwable t)
    {
      Logger.log(t);
    }
  }

  /**
   * Initialize Signature process
   *
   * @param privateKey - RSA private key to sign the PDF document
   * @param x509s - Certification Chain to sign the PDF document
   *
   * @throws IllegalArgumentException - if the key or the certificate chain can't be used
   * @throws CertificateExpiredException  - if Certificate is expired
   * @throws CertificateNotYetValidException - if Certificate is not valid yet
   * @throws IOException
   */
  protected void init(RSAPrivateKey privateKey, Vector x509s)
  throws IllegalArgumentException,
         CertificateExpiredException,
         CertificateNotYetValidException,
         IOException
  {
    try
    {
      mRSAPrivateKey = privateKey;
      mCertificateChain = x509s;
      mCertificate = (X509)x509s.elementAt(0);

      checkCertificate();

      initPDFSignature();
    }
    catch (CertificateExpiredException cee)
    {
      throw cee;
    }
    catch (CertificateNotYetValidException cnyve)
    {
      throw cnyve;
    }
    catch (IOException ioe)
    {
      Logger.log("a PDF document is not accessible or file io problem happens.",5);
      throw ioe;
    }
    catch (Throwable t)
    {
      Logger.log(t);
      throw new IllegalArgumentException(t.toString());
    }
  }

  /**
   * Initialize Signature process
   *
   * @param password - Password to open PKCS 12 file
   * @param pkcs12FileName - PKCS 12 file to open
   *
   * @throws IllegalArgumentException - if password is incorrect or PKCS 12 file is not found or is corrupted.
   * @throws CertificateExpiredException  - if Certificate is expired
   * @throws CertificateNotYetValidException - if Certificate is not valid yet
   * @throws IOException
   */
  public void init(String password, String pkcs12FileName)
  throws IllegalArgumentException,
         CertificateExpiredException,
         CertificateNotYetValidException,
         IOException
  {
    try
    {
      PKCS12Util pkcs12Util = new PKCS12Util(password, pkcs12FileName);
      pkcs12Util.parsePKCS12();
      mRSAPrivateKey = pkcs12Util.getPrivateKey();
      mCertificateChain = pkcs12Util.getCertificateChain();
      mCertificate = pkcs12Util.getCertificate();

      checkCertificate();

      pkcs12Util = null;      /** to be garbage collected */

      initPDFSignature();
    }
    catch (CertificateExpiredException cee)
    {
      throw cee;
    }
    catch (CertificateNotYetValidException cnyve)
    {
      throw cnyve;
    }
    catch (IOException ioe)
    {
      Logger.log("a PDF document is not accessible or file io problem happens.",5);
      throw ioe;
    }
    catch (Throwable t)
    {
      Logger.log(t);
      throw new IllegalArgumentException(t.toString());
    }
  }

  /** Initialize a PDF file for any signing operation.
    * @throws IOException - file io problem occurs
    */
  public void init() throws IOException
  {
    initPDFSignature();
  }

  /**
   * Checks certificate if it is valid or not
   *
   * @throws CertificateExpiredException
   * @throws CertificateNotYetValidException
   */
  private void checkCertificate() throws CertificateExpiredException, CertificateNotYetValidException
  {
    boolean valid = mCertificate.verifyCertDate();
    if (valid) return;

    Date currentDate = new Date();
    Date firstValidDate = mCertificate.getNotBeforeDate();
    if (currentDate.before(firstValidDate))
    {
      throw new CertificateNotYetValidException();
    }
    else
    {
      throw new CertificateExpiredException();
    }
  }

  /**
   * Check Temporary Directory
   */
  private void checkTempDir()
  {
    if (mTempDir != null) return;

    mTempDir = (String) mProperties.get("system-temp-dir");

    if ( (mTempDir == null) || (! new File(mTempDir).exists()))
    {
      mTempDir = System.getProperty("java.io.tmpdir");
    }
  }

  /**
   * Adds a signature field
   *
   * To add location, you'd better to use the other method where FLOAT
   * BOX( float x1, float y1, float x2, float y2 ) position is used.
   * This method uses the location parameter to decide the rectangle position.
   *
   * @param pageIndex The order of target page based on 0
   *                  If the page doesn't exist, this method throws an exception
   * @param location The target location of a page to add a signature field
   * @param signatureFieldNameToCreate The name of the signature field to create in a PDF
   * @param signatureFieldWidth The width of the signature field with default unit, point
   * @param signatureFieldHeight The height of the signature field with default unit, point
   * @return <code>true</code>if the operation is successful, <code>false</code> otherwise.
   * @throws IOException
   */
  public boolean addSignatureField(int pageIndex,
                                   int location,
                                   String signatureFieldNameToCreate,
                                   float signatureFieldWidth,
                                   float signatureFieldHeight) throws IOException
  {
    if (! isValidSignatureFieldName(signatureFieldNameToCreate)) return false;

    int signatureFieldObjectNumber = mPDFEngine.addSignatureField(pageIndex,
      location,
      signatureFieldNameToCreate,
      signatureFieldWidth,
      signatureFieldHeight);

      mPDFEngine.collectFormFields(false);

    if (signatureFieldObjectNumber > 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Adds a signature field on the target page. The specified box area is
   * used to represent the signature box, giving flexibility
   * to place signature fields anywhere apart from the predefined locations
   * like top, bottom, left etc of the page.
   *
   * @param pageIndex The order of target page based on 0
   *                  If the page doesn't exist, this method throws an exception
   * @param coords - coordinates for the rectangle of the signature field on the page.
   * Here lower left corner of the rectangle is expressed as an
   * x,y pair of values in default USER SPACE coordinates, followed by the
   * upper right corner of the rectangle as an x,y pair of values.
   * @param signatureFieldNameToCreate The name of the signature field to create in a PDF
   *
   * @return <code>true</code>if the operation is successful, <code>false</code> otherwise.
   * @throws IOException
   */
  public boolean addSignatureField(int pageIndex,  float[] coords,
          String signatureFieldNameToCreate) throws IOException
  {
    if (! isValidSignatureFieldName(signatureFieldNameToCreate)) return false;

    int signatureFieldObjectNumber = mPDFEngine.addSignatureField(pageIndex, coords,
       signatureFieldNameToCreate);

     mPDFEngine.collectFormFields(false);

    if (signatureFieldObjectNumber > 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }


  /**
   * Check Signature Field Name
   *
   * @return true if signature field name is valid, false otherwise.
   *
   */
  private boolean isValidSignatureFieldName(String signatureFieldNameToCreate)
  {
    if (signatureFieldNameToCreate == null || "".equals(signatureFieldNameToCreate))
    {
      StringBuffer logBuffer = new StringBuffer();
      logBuffer.append("The signature name [").append(signatureFieldNameToCreate);
      logBuffer.append("] to be created is invalid.");
      Logger.log(logBuffer.toString(), 5);
      return false;
    }
    else return true;
  }


  /**
   * Sign a signature
   *
   * @param targetSignatureField (optional) target signature field where signing process is going on
   * @return true if signing process is successfully performed
   */
  public boolean sign(String targetSignatureField)
  {
    return sign(targetSignatureField, "");
  }

  /**
   * Sign a signature
   *
   * @param targetSignatureField
   * @param reason
   * @return true if signing process is successfully performed
   */
  public boolean sign(String targetSignatureField, String reason)
  {
    return sign(targetSignatureField, reason, "");
  }

  /**
   * Sign a signature
   *
   * @param targetSignatureField
   * @param reason
   * @param location
   * @return true if signing process is successfully performed
   */
  public boolean sign(String targetSignatureField, String reason, String location)
  {
    return sign(targetSignatureField, reason, location, "");
  }

  /**
   * Sign a signature
   *
   * @param targetSignatureField target signature field where signing process is going on
   * @param reason Signing reason
   * @param location Signing location
   * @param canonicalDateTime ISO 8601 date format string(yyyy-MM-dd'T'HH:mm:ssZ) - optional
   * @return true if signing process is successfully performed
   */
  public boolean sign(String targetSignatureField, String reason, String location, String canonicalDateTime)
  {
    if (reason == null) reason = "";
    if (location == null) location = "";
    if (canonicalDateTime == null) canonicalDateTime = "";

    boolean result = false;

    try
    {
      FieldsInfo fieldsInfo = mPDFEngine.getFieldsInfo();

      if (targetSignatureField == null || "".equals(targetSignatureField))
      {
        Vector sigFieldNames = mPDFEngine.getFieldNames(105);
        if (sigFieldNames == null)
        {
          Logger.log("There is no signature field to be signed",5);
          return false;
        }
        int size = sigFieldNames.size();
        String sigFieldName = null;
        FieldInfo fieldInfo = null;
        String vValue = null;
        for (int i=0; i<size; i++)
        {
          sigFieldName = (String)sigFieldNames.elementAt(i);
          fieldInfo = fieldsInfo.getFieldInfo(sigFieldName);

          vValue = fieldInfo.getV();
          if (vValue == null)
          {
            targetSignatureField = sigFieldName;
            break;
          }
        }
      }

      FieldInfo signatureFieldInfo = fieldsInfo.getFieldInfo(targetSignatureField);

      if (signatureFieldInfo == null)
      {
        Logger.log(targetSignatureField + " signature field can't be found", 5);
        return false;
      }

      int signatureFieldObjectNumber = Integer.parseInt(signatureFieldInfo.getObjectNumber());

      /** signing dummy byte array */
      byte[] dummySignatureValue = sign(new byte[0]);
      mSignatureLength = dummySignatureValue.length;

      /** construct Type and Length (TL) for ASN1 value */
      String lenStr = Integer.toHexString(dummySignatureValue.length);
      lenStr = ((lenStr.length() % 2 != 0) ? "0"+lenStr : lenStr);
      mTL = "04" + Integer.toHexString(0x80 + lenStr.length()/2) + lenStr;

      int signatureObjectNumber = mPDFEngine.createNewObject();

      /** Signing Date */
      Calendar signingDate = null;
      if (canonicalDateTime.length() > 0)
      {
        signingDate = FormatUtil.xsdStringToCalendar(canonicalDateTime);
      }
      else
      {
        signingDate = Calendar.getInstance(new Locale(mLocale));
      }

      String signatureObject = createSignatureObject(signatureObjectNumber,
                                                     FPUtil.toPDFDate(signingDate),
                                                     reason,
                                                     location);

      /** add new signature object */
      mPDFEngine.addNewObject(signatureObjectNumber, 0, signatureObject);

      /**
       * original object shall be modified in order to
       * point out new signature object -- chained with /V key.
       */
      PDFObject signatureFieldPDFObject = mPDFEngine.getPDFObject(signatureFieldObjectNumber);
      signatureFieldPDFObject.setAttribute("/V", signatureObjectNumber + " 0 R");

      String dateTimeFormat = "";
      if(mProperties != null)
      {
        dateTimeFormat = mProperties.getProperty("pdf-signature-display-datetime-format");
        if ( (dateTimeFormat==null) || (dateTimeFormat.length() <= 0))
        {
          dateTimeFormat = "yyyy.MM.dd HH:mm:ss z";
        }
      }
      
      SimpleDateFormat sdf = new SimpleDateFormat(dateTimeFormat, new Locale(mLocale));
      String displayTimeZone = "";
      if(mProperties != null)
      {
        displayTimeZone = mProperties.getProperty("pdf-signature-display-timezone");
        if ( (displayTimeZone != null) && (displayTimeZone.length() > 0) )
        {
          sdf.setTimeZone(TimeZone.getTimeZone(displayTimeZone));
        }
      }
      
      PDFObject apPDFObject = createAPObject(signatureFieldInfo,
                                             sdf.format(signingDate.getTime()),
                                             reason,
                                             location);


      if (apPDFObject != null)
      {
        StringBuffer apRefBuffer = new StringBuffer();
        apRefBuffer.append("<< /N ").append(apPDFObject.getObjectNumber()).append(" 0 R ").append(">>");
        signatureFieldPDFObject.setAttribute("/AP", apRefBuffer.toString());
        apRefBuffer = null;
      }

      /** signature field is logically modified here but actual modification is delayed until
          after incremental updates */
      mPDFEngine.addNewObject(signatureFieldPDFObject.getObjectNumber(),
                              signatureFieldPDFObject.getRevisionNumber(),
                              signatureFieldPDFObject);


      RandomAccessFile raf = mPDFEngine.getRandomAccessFile();

      /* current file size before the incremental update */
      long pdfSizeBeforeSigning = raf.length();

      /** embedding subset TTFs related data if any */
      mPDFEngine.embedSubsetTTF();

      /** write all new objects ========================================== */
      mPDFEngine.writeNewObjects();

      /* add XREF table ========================================== */
      mPDFEngine.generateXREF();

      mPDFEngine.addSecurityObject();

      // flush security objects
      mPDFEngine.writeNewObjects();
      mPDFEngine.generateXREF(true);

      // offset of '<' of the "/Contents <" entry
      long contentsOffset = mPDFEngine.indexOfRAF("/Contents <", pdfSizeBeforeSigning);
      long contentsValueOffset = contentsOffset + 10;
      // placeholder zeros (signature hex, TL and "00") plus the two characters of <>
      long contentsValueEndOffset = contentsValueOffset + ((mSignatureLength*2) + mTL.length() + 2) + 2;

      long byteRangeOffset = mPDFEngine.indexOfRAF("/ByteRange", contentsOffset);
      /** offset of '[' of "/ByteRange [" */
      long byteRangeValueOffset = byteRangeOffset + 11;

      long newFileSize = raf.length();
      /** byte range value is */
      /*
      [ 0 start_of_signature_value end_of_signature_value remainder_of_PDF_to_end ]
       */
      long[] byteRangeOffsets = {0, contentsValueOffset, contentsValueEndOffset, newFileSize-contentsValueEndOffset};

      /* update byte range ====*/
      updateByteRange(byteRangeValueOffset, byteRangeOffsets, raf);

      /** sign what you should sign */
      byte[] signatureValue = sign(byteRangeOffsets, raf);
      String signatureValueStr = PDFString.dump(signatureValue);

      StringBuffer signatureValueBuffer = new StringBuffer();

      signatureValueBuffer.append(mTL).append(signatureValueStr).append("00");

      /** write byte array in the area between "/Contents < ... >" =========== */
      raf.seek(contentsValueOffset+1);      // +1 is for '<' character in pdf object definition
      raf.write(signatureValueBuffer.toString().getBytes("iso-8859-1")); 

      /** a stream signer gives the signed temp file to its output stream */
      if (mArgumentStorage.outStream != null)
      {
        byte[] signedPDF = new byte[(int)raf.length()];
        raf.seek(0);
        raf.readFully(signedPDF);
        mArgumentStorage.outStream.write(signedPDF);
      }

      result = true;
      if (Logger.isEnabled(1))
      {
        StringBuffer logBuffer = new StringBuffer();
        logBuffer.append("Signature field [").append(targetSignatureField);
        logBuffer.append("] is signed properly.");
        Logger.log(logBuffer.toString(), 1);
      }
    }
    catch (Throwable t)
    {
      Logger.log(t);
      StringBuffer logBuffer = new StringBuffer();
      logBuffer.append("Signature field [").append(targetSignatureField);
      logBuffer.append("] is not signed properly.");
      Logger.log(logBuffer.toString(), 5);
    }

    return result;
  }


  /**
   * Clean up this object
   * After this, any method for this PDFSignature is not available
   *
   */
  public void cleanup()
  {
    mPDFEngine.cleanup();

    String tempFileName = null;
    int size = mGarbageList.size();
    for (int i=0; i<size; i++)
    {
      tempFileName = (String)mGarbageList.elementAt(i);
      try
      {
        boolean isDeleted = new File(tempFileName).delete();
        if (! isDeleted)
        {
          throw new FileNotFoundException();
        }
      }
      catch (Throwable t)
      {
        StringBuffer logBuffer = new StringBuffer();
        logBuffer.append(tempFileName).append(" is not deleted properly. Please delete it manually");
        Logger.log(logBuffer.toString(), 5);
        Logger.log(t,1);
      }
    }
  }

//####  private methods  ####

  /**
   * create AP object
   * @return if a signature rectangle is with zero size, returns null, we regard that its a invisible or hidden signature field
   *         if a signature rectangle is not with zero size, represents AP PDF object
   */
  private PDFObject createAPObject(FieldInfo signatureFieldInfo, String dateString, String reason, String location)
  {
    PDFObject newAPPDFObject = null;
    try
    {
      Vector widgets = signatureFieldInfo.getWidgets();

      // XXX currently first one is only regarded
      WidgetInfo widgetInfo = (WidgetInfo)widgets.elementAt(0);

      float[] rectInfo = widgetInfo.getRectCoords();
      if(rectInfo[2] - rectInfo[0] < 2)
        return null;
      
      // first for UNICODE Name, then for simple name
      String signerName = null;
      try
      {
        SubjectAltNameExtension x509Extension = (SubjectAltNameExtension)mCertificate.getExtension(PKIX.id_ce_subjectAltName);
        if (x509Extension != null)
        {

          Logger.log(x509Extension.toString(), 1);

          Enumeration enu = x509Extension.subjectAltName();
          GeneralName genName = null;
          while(enu.hasMoreElements())
          {
            genName = (GeneralName)enu.nextElement();

            if (genName.getType() == GeneralName.Type.OTHER_NAME)
            {
              ASN1Sequence seq = (ASN1Sequence)genName.getValue();

              ASN1ObjectID id = (ASN1ObjectID)seq.elementAt(0);

              ASN1GenericConstructed genConstructed =
                      (ASN1GenericConstructed)seq.elementAt(1);

              ASN1String asn1String =
                      (ASN1String)genConstructed.elementAt(0);
              signerName = asn1String.getValue();

              break;
            }
          }
        }
      }
      catch (Throwable t)
      {
        // just eat up.
        Logger.log("Failed to obtain a unicode signer name",1);
        Logger.log(t,1);
      }

      if (signerName == null)
      {
        X500Name x500Name = mCertificate.getSubject();
        signerName = x500Name.getCommonName();
      }

      String newAPObjectNumber = mPDFEngine.createTemplateAPObject(widgetInfo);

      newAPPDFObject = mPDFEngine.getPDFObject(newAPObjectNumber);

      // determine the display style
      String displayStyle = STYLE_SIMPLE;
      if (mProperties != null)
      {
        displayStyle = mProperties.getProperty("pdf-signature-display-style");
      }

      if ( (displayStyle != null) && displayStyle.equals(STYLE_DETAILED) )
      {
        widgetInfo.setMultiLine(true);

        widgetInfo.getFontInfo().setFontSize(6.216f);

        StringBuffer buf = new StringBuffer();
        buf.append("Digitally signed by "+signerName+CRLF);
        buf.append("Date : "+dateString+CRLF);
        buf.append("Reason : "+reason+CRLF);
        buf.append("Location : "+location);

        mPDFEngine.writeDataToAPPDFObject(buf.toString(), widgetInfo, newAPPDFObject);
      }
      else
      {
        mPDFEngine.writeDataToAPPDFObject(signerName, widgetInfo, newAPPDFObject);
      }

      mPDFEngine.addNewObject(newAPPDFObject.getObjectNumber(), 0, newAPPDFObject, true);

    }
    catch (Throwable t)
    {
      Logger.log(t);
    }

    return newAPPDFObject;
  }

  private void updateByteRange(long byteRangeValueOffset, long[] byteRangeOffsets, RandomAccessFile raf)
  {
    try
    {
      StringBuffer byteRangeValueBuffer = new StringBuffer();

      byteRangeValueBuffer.append("[ 0 ").append(byteRangeOffsets[1]).append(' ');
      byteRangeValueBuffer.append(byteRangeOffsets[2]).append(' ');
      byteRangeValueBuffer.append(byteRangeOffsets[3]);

      raf.seek(byteRangeValueOffset);

      raf.write(byteRangeValueBuffer.toString().getBytes("iso-8859-1"));
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }
  }

  /**
  <PRE>
       5 0 obj
      <<
      /Type /Sig
      /M (D:19920402111325Z)
      /Filter /Adobe.PPKMS
      /SubFilter /adbe.x509.rsa_sha1
      /Name (...)
      /Reason (...)
      /Location (...)
      /Cert [ ( 0\201\306\231*\206...........) ]
      /Contents <302D0609...........>
      /ByteRange [0 99656 100777 10890]
      >>
      endobj
  </PRE>
   */
  private String createSignatureObject(int signatureObjectNumber, String dateString, String reason, String location)
  {
    try
    {
      X500Name x500Name = mCertificate.getSubject();
      String signerName = x500Name.getCommonName();
      StringBuffer signatureObjectBuffer = new StringBuffer();

      // 1.
      signatureObjectBuffer.append(signatureObjectNumber).append(" 0 obj").append(CRLF);
      // 2.
      signatureObjectBuffer.append("<<").append(CRLF);
      // 3.
      signatureObjectBuffer.append("/Type /Sig").append(CRLF);
      // 4.
      signatureObjectBuffer.append("/M ").append("(").append(dateString).append(')').append(CRLF);
      // 5.
      signatureObjectBuffer.append("/Filter /Adobe.PPKMS").append(CRLF);
      // 6.
      signatureObjectBuffer.append("/SubFilter /adbe.x509.rsa_sha1").append(CRLF);


      // 7.
      signatureObjectBuffer.append("/Name ");
      addStringValueToDictionary(signatureObjectBuffer, signerName);
      signatureObjectBuffer.append(CRLF);

      // 8.
      signatureObjectBuffer.append("/Reason ");

      addStringValueToDictionary(signatureObjectBuffer, reason);
      signatureObjectBuffer.append(CRLF);

      if (! location.equals(""))
      {
        // 9.
        signatureObjectBuffer.append("/Location ");
        addStringValueToDictionary(signatureObjectBuffer, location);
        signatureObjectBuffer.append(CRLF);
      }

      // 10.
      signatureObjectBuffer.append("/Cert ");
      signatureObjectBuffer.append(getCertValue()).append(CRLF);

      // 11.
      signatureObjectBuffer.append("/Contents <");

      for (int i=0; i< (2*mSignatureLength)+mTL.length()+2; i++)
      {
        signatureObjectBuffer.append('0');  /** placeholder for the signature value */
      }
      signatureObjectBuffer.append('>').append(CRLF);
      // 12.
      signatureObjectBuffer.append("/ByteRange [");
      /** blanks reserved for the byte range value */
      for (int i=0; i< (10+10+10+8); i++)
        signatureObjectBuffer.append(' ');
      signatureObjectBuffer.append(']').append(CRLF);
      // 13.
      signatureObjectBuffer.append(">>").append(CRLF);
      // 14.
      signatureObjectBuffer.append("endobj");

      return signatureObjectBuffer.toString();
    }
    catch (Throwable t)
    {
      Logger.log(t);
      return null;
    }
  }

  /**
   * add a string to PDF dictionary
   *
   * @param strBuffer
   * @param string
   */
  private void addStringValueToDictionary(StringBuffer strBuffer, String string)
  {
    if (PDFString.isAllLatin1(string))
    {
      strBuffer.append('(');
      strBuffer.append(PDFString.escape(string));
      strBuffer.append(')');
    }
    else
    {
      strBuffer.append('<');
      strBuffer.append(FPUtil.toHexString(PDFString.StringToUTF16LE(string,true)));
      strBuffer.append('>');
    }
  }


  /**
   * Obtains an string from X509 certificate
   *
   * e.g.) [( 0\201\306\231*\206...........) ]
   *
   * @return a string representing X509 certificate in PDF format
   */
  private String getCertValue()
  {
    try
    {
      ByteArrayOutputStream x509OutStream = null;
      byte[] escapedCertificate = null;
      StringBuffer certValueBuffer = new StringBuffer();

      int numberOfCerts = mCertificateChain.size();
      if (numberOfCerts > 1) certValueBuffer.append('[');

      X509 x509Certificate = null;
      for (int i=0; i< numberOfCerts; i++)
      {
        certValueBuffer.append('(');

        x509OutStream =  new ByteArrayOutputStream();
        x509Certificate = (X509)mCertificateChain.elementAt(i);
        x509Certificate.output(x509OutStream);

        escapedCertificate = PDFString.escape(x509OutStream.toByteArray());

        certValueBuffer.append(new String(escapedCertificate, "iso-8859-1")); // certificate rep

        certValueBuffer.append(')');
      }

      if (numberOfCerts > 1) certValueBuffer.append(']');

      return certValueBuffer.toString();
    }
    catch (Throwable t)
    {
      Logger.log(t);
      return null;
    }
  }

  /**
   * Signs byte array that is located on outside of '< >'
   * @param byteRangeOffsets
   * @param raf
   */
  private byte[] sign(long[] byteRangeOffsets, RandomAccessFile raf)
  {
    byte[] signatureValue = null;
    try
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] buffer = null;

      raf.seek(byteRangeOffsets[0]);
      buffer = new byte[(int)byteRangeOffsets[1]];
      raf.read(buffer);
      baos.write(buffer);

      raf.seek(byteRangeOffsets[2]);
      buffer = new byte[(int)byteRangeOffsets[3]];
      raf.read(buffer);
      baos.write(buffer);

      signatureValue = sign(baos.toByteArray());
    }
    catch (Throwable t)
    {
      Logger.log(t);
    }

    return signatureValue;
  }

  private byte[] sign(byte[] src)
  {
    byte[] signatureValue = null;
    try
    {
      Signature signature = Signature.getInstance(AlgID.sha_1WithRSAEncryption);
      signature.setPrivateKey(mRSAPrivateKey);
      signature.setDocument(src);

      signatureValue = signature.sign();
    }
    catch (Throwable t)
    {
      Logger.log(t);
    }

    return signatureValue;
  }


  /**
   * Garbage collection checking
   *
   * @throws        Throwable
   */
  protected void finalize() throws Throwable
  {
    if (mPDFEngine != null) mPDFEngine.cleanup();
  }
}
