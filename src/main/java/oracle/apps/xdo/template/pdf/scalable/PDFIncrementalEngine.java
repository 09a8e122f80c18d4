/*
 * Applies an incremental update to an existing PDF file. Input objects are held in memory by
 * object number, and form fields and their widgets are read from the AcroForm. Field values are
 * drawn into appearance streams, and signature fields, fonts and an encryption dictionary can be
 * added; every changed or new object is appended to the file end with a new xref section and
 * trailer. Callers first pass the input trailer through setCatalogObjectReference, setObjectSize
 * and setLastXREFOffset, then register each input object with addTemplateObject. collectFormFields
 * must run before drawData, mapFontFromConfig and the signature methods, and writeNewObjects must
 * run before generateXREF, which needs the offsets it records.
 */
package oracle.apps.xdo.template.pdf.scalable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import oracle.apps.xdo.common.XDOVersionInfo;
import oracle.apps.xdo.common.font.subset.PDFTTFSubset;
import oracle.apps.xdo.common.lang.Bidi;
import oracle.apps.xdo.common.lang.LocaleUtil;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.common.pdf.PDFString;
import oracle.apps.xdo.common.pdf.util.Type1FontDef;
import oracle.apps.xdo.common.security.PDFStandardSecurity;
import oracle.apps.xdo.template.pdf.font.FontAlias;
import oracle.apps.xdo.template.pdf.font.FontController;
import oracle.apps.xdo.template.pdf.font.FontValue;
import oracle.apps.xdo.template.pdf.util.FPUtil;
import oracle.apps.xdo.template.pdf.util.FormUtil;
import oracle.apps.xdo.template.pdf.util.VersionUtil;
import oracle.apps.xdo.template.pdf.util.XDOTable;

/**
 * Input objects live in two parallel Vectors: index i of mTemplateObjectNumberStorage holds the
 * number of the PDFObjectInfo at index i of mTemplatePDFObjectInfoStorage. Every lookup is an
 * indexOf scan over the number list, so it takes time linear in the object count.
 */
public class PDFIncrementalEngine extends PDFObjectStorageA {

  public static final String RCS_ID =
    "$Header:$";
  /**
   * Evaluated during class initialization, so the version string is registered as soon as the
   * class is loaded.
   */
  public static final boolean RCS_ID_RECORDED =
    XDOVersionInfo.recordClassVersion(RCS_ID,
                                   "oracle.apps.xdo.template.pdf.scalable");
    
  /**
   * File holding the input PDF; writeNewObjects and generateXREF append to its end, and optimize
   * can replace it with a newly written file.
   */
  private RandomAccessFile mRAF = null;
  /**
   * Storage for input's object number informations 
   */
  private Vector mTemplateObjectNumberStorage = null;
  /**
   * Storage for each object's information and data
   */
  private Vector mTemplatePDFObjectInfoStorage = null;
  
  /**
   *  Storage for newly created objects 
   */
  private NewPDFObjectInfo mNewPDFObjectInfoStorage = null;
  /**
   *  Trailer's information for this document
   */
  private PDFTrailerInfo mTrailerInfo = null;
  /**
   * Storage for XObjects created for each page
   */
  private XDOTable mPageXObjectStorage = null;

  /**
   * Maps PDF font names to TrueType substitutes and supplies the widths, glyph ids and locale used
   * when appearance streams are composed.
   */
  private FontController mFontCtrl = null;

  /**
   * Time zone handed to field formatting in writeDataToAPPDFObject; when null the JVM default is
   * used.
   */
  private TimeZone mTimeZone = null;

  /**
   * Created once by reorgPages and holding the catalog, the root Pages node and the cached page
   * list; methods that dereference it need reorgPages or collectFormFields to have run.
   */
  private CopyDocumentInfo mCopyDocumentInfo = null;

  /**
   * Line terminator used inside the objects that addSignatureField composes.
   */
  private final String CRLF = "\r\n";

  /**
   * Default size of a signature field
   */
  private final float mDefaultSignatureFieldLength = 100f;
  /**
   * Width and height applied by addSignatureField when the caller passes a negative size; zero is
   * kept as given.
   */
  private final float mDefaultSignatureFieldHeight = 30f;

  /**
   * Built by collectFormFields; drawData, mapFontFromConfig, writeDataToAPPDFObject and
   * createTemplateAPObject dereference it, so they must run after it.
   */
  private FieldsInfo mFieldsInfo = null;

  /**
   * This field stores an array of new object number to check 
   * if a new transformation matrix is added to the object.
   */
  private Vector mObjectNumberHavingNewMatrix = new Vector();

  /**
   * Keeps the caller's controller, or creates a fresh one when null, so mFontCtrl is never null
   * after construction.
   */
  private void initFontCtrl(FontController fontCtrl) {
    if (fontCtrl == null) {
      mFontCtrl = new FontController();
    } else {
      mFontCtrl = fontCtrl;
    }
  }

  /**
   * The new-object store is not created here; setObjectSize must be called before addNewObject,
   * createNewObject, setSecurityHandler or addSecurityObject, which all dereference it.
   */
  public PDFIncrementalEngine(RandomAccessFile raf,
                              FontController fontCtrl) {
    mRAF = raf;
    // Initial capacity of 100 objects; the Vectors grow as more are added.
    mTemplateObjectNumberStorage = new Vector(100);
    mTemplatePDFObjectInfoStorage = new Vector(100);
    mTrailerInfo = new PDFTrailerInfo();
    initFontCtrl(fontCtrl);
  }

  /**
   * Always passes a fresh controller, so the null branch of initFontCtrl is not reached through
   * this constructor.
   */
  public PDFIncrementalEngine(RandomAccessFile raf) {
    this(raf, new FontController());
  }

  /**
   * Forwards to the new-object store, which encrypts objects in writeObjects while the handler is
   * set.
   */
  protected void setSecurityHandler(PDFStandardSecurity pdfStandardSecurity) {
    mNewPDFObjectInfoStorage.setPDFStandardSecurity(pdfStandardSecurity);
  }
  
  /**
   * Writes the /Standard encryption dictionary and records its reference for the trailer; it does
   * nothing when no handler was set.
   */
  public void addSecurityObject() {
    mNewPDFObjectInfoStorage.createSecurityObject();
  }
  
  /**
   * get Document ID value from trailer structure
   */
  protected String[] getFileID() {
    // Returns the stored array itself; when filled by setFileID(String) it holds the two hex
    // strings without their angle brackets.
    return mTrailerInfo.mFileID;
  }
  
  /**
   * add Document ID value to trailer structure
   */
  protected void setFileID(String[] fileID) {
    // Optional. If invalid value is obtained, this field is omitted.
    if (fileID == null ) return;
    // The array is kept as passed; PDFTrailerInfo.getFileID reads slots 0 and 1 only.
    mTrailerInfo.mFileID = fileID;
  }

  /**
   * Optimize PDF document by eliminating free objects.
   * @return boolean whether it succeeded to optimize or not. 
   */
  public boolean optimize(String tempFileName){
    // Saved so the previous xref offset can be restored if rewriting fails.
    long offset = mTrailerInfo.mLastXREFOffset;
    try {
      // The new file starts with a header and receives every in-use object followed by one xref
      // table.
      RandomAccessFile raf = new RandomAccessFile(tempFileName, "rw");
      // Create Header identifier. Last line is arbitrary value to ensure that  
      // the format of the file matches the format of a binary file
      raf.writeBytes("%PDF-1.4\r\n");
      // The second header line contains high bytes so that readers treat the file as binary data.
      raf.write(new byte[]{'%', (byte)0xE2, (byte)0xE3, (byte)0xCF, (byte)0xD3, '\r', '\n'});  

      // Construct new PDF document from existing PDF objects.
      int size = mTemplatePDFObjectInfoStorage.size();
      PDFObjectInfo pdfObjectInfo = null;
      PDFObject pdfObject = null;
      // Objects flagged 'f' (free) are dropped; every other object is queued under its own number
      // and revision, so the queue writes them in ascending number order.
      for (int i=0; i < size; i++) {
        pdfObjectInfo = (PDFObjectInfo)mTemplatePDFObjectInfoStorage.elementAt(i);
        if (pdfObjectInfo.getFlag() == 'f') continue;
        pdfObject = pdfObjectInfo.getPDFObject();
        // Queued as writable, so it is included when the queue is written and listed in the xref.
        addNewObject(pdfObject.getObjectNumber(), pdfObject.getRevisionNumber(), pdfObject);
        pdfObjectInfo = null;
        pdfObject = null;
      }
      
      // Generate XREF table
      mTrailerInfo.mLastXREFOffset = -1;
      // With the last offset at -1, generateXREF takes its full-table branch, starting at object
      // 0, and writes the trailer without /Prev.
      mTrailerInfo.mLastXREFOffset = mNewPDFObjectInfoStorage.generateXREF(mTrailerInfo, raf, false);

      // Switch new random access file to the instance member
      mRAF.close();
      // The old file is closed only after the new one was produced; later writes go to the new
      // file.
      mRAF = raf;

    } catch ( Throwable e ) {
      // On any failure the old file stays in mRAF and the previous xref offset is put back.
      Logger.log(e, 1);
      mTrailerInfo.mLastXREFOffset = offset;
      return false;
    }
    return true;
  }

  protected void setLastXREFOffset(long lastXREFOffset){
    mTrailerInfo.mLastXREFOffset = lastXREFOffset;
  }
  /**
   * Expects an indirect reference such as "1 0 R"; the first token, 1 here, becomes the catalog
   * object number used by reorgPages and getCatalog.
   */
  protected void setCatalogObjectReference(String value) {
    mTrailerInfo.mCatalogObjectReference = value;
    StringTokenizer st = new StringTokenizer(mTrailerInfo.mCatalogObjectReference);
    // A non-numeric first token throws NumberFormatException to the caller.
    mTrailerInfo.mCatalogObjectNumber = Integer.parseInt(st.nextToken());
  }
  /**
   * The input trailer's /Size is both recorded and used as the first number createNewObject hands
   * out; for example /Size 100 makes the first new object 100.
   */
  protected void setObjectSize(int value) {
    mTrailerInfo.mObjectSizeInFile = value;
    // Replaces any earlier store, discarding objects queued before this call.
    mNewPDFObjectInfoStorage = new NewPDFObjectInfo(mTrailerInfo.mObjectSizeInFile);
  }

  /**
   * Parses a trailer /ID value such as "[<A1><B2>]" into {"A1", "B2"}: each '<' opens a buffer and
   * each '>' stores it in the next slot, while characters outside angle brackets are ignored
   * because the buffer is null.
   */
  protected void setFileID(String value) {
    // Optional. If invalid value is obtained, this field is omitted.
    if (value == null ) return;
    try{
      String[] id = new String[2];
      int length = value.length();
      char c;
      StringBuffer sb = null;
      int n = 0;
      // With fewer than two pairs the remaining slot stays null; a third pair overflows the
      // two-slot array, and the exception is caught below, leaving mFileID unchanged.
      for ( int i=0; i < length; i++ ) {
        c = value.charAt(i);
        if ( c == '<' ) {
          sb = new StringBuffer();
        } else if ( c == '>' ) {
          id[n++] = sb.toString();
          sb = null;
        } else {
          if ( sb != null ) {
            sb.append(c);
          }
        }
      }
      // Assigned only after the whole value was parsed, so a failed parse keeps the earlier ID.
      mTrailerInfo.mFileID = id;
    } catch ( Throwable e ) {
      Logger.log(e, 1);
    }
  }

  /**
   * Kept verbatim, e.g. "3 0 R"; reorgPages reads this object and generateXREF writes it as /Info.
   */
  protected void setInfoReference(String value) {
    mTrailerInfo.mInfoObjectReference = value;
  }

  /**
   * Queues or replaces the object with this number; an entry already queued under the number is
   * overwritten, not duplicated.
   */
  public synchronized void addNewObject(int objectNumber, int revisionNumber, Object objectString, boolean writable) {
    mNewPDFObjectInfoStorage.addNewObject(objectNumber, revisionNumber, objectString, writable);
  }

  /**
   * Queued objects added through this overload are always writable.
   */
  public synchronized void addNewObject(int objectNumber, int revisionNumber, Object objectString) {
    addNewObject(objectNumber, revisionNumber, objectString, true);
  }

  /**
   * Does not replace an object already stored under the same number.
   */
  public synchronized void addTemplateObject(PDFObjectInfo object) {
    addTemplateObject(object, false);
  }

  /**
   * From now on PDFObject entries are deflated when writeObjects writes them; String and byte[]
   * entries are written as they are, and the encrypted path does not call deflate.
   */
  public void deflate() {
    mNewPDFObjectInfoStorage.deflate();
  }

  public synchronized void addTemplateObject(PDFObjectInfo object, boolean replaceExistingObject){
    int objectNumber = object.getObjectNumber();
    // Object 0 is never stored, since in PDF it only heads the free list.
    if ( objectNumber == 0 ) return;

    // Integer.equals compares values, so this finds an earlier entry with the same number.
    int index = mTemplateObjectNumberStorage.indexOf(new Integer(objectNumber));
    if ( index == -1 ) {
      mTemplateObjectNumberStorage.addElement(new Integer(objectNumber));
      mTemplatePDFObjectInfoStorage.addElement(object);
    } else {
      // A duplicate without replaceExistingObject is ignored, so the first object stored under a
      // number wins.
      if ( index != -1 && replaceExistingObject ) {
        mTemplateObjectNumberStorage.setElementAt(new Integer(objectNumber), index);
        mTemplatePDFObjectInfoStorage.setElementAt(object, index);
      }
    }
  }

  public void setFontController(FontController ctrl) {
    mFontCtrl = null;
    mFontCtrl = ctrl;
  }

  /**
   * Runs the font mapping with an empty property set, so only the default TrueType entry, if
   * configured, is mapped.
   */
  public void applyDefaultTTF() {
    mapFontFromConfig(null);
  }

  protected void mapFontFromConfig(Properties prop) {
    // The mapping is built at most once: once the "default" TrueType font is in use, later calls
    // return at once.
    if ( mFontCtrl.isTTFUsed("default") ) {
      // font mapping has already been built
      return;
    }

    // load existing config properties
    if ( prop == null ) {
      // A caller's Properties object is used as passed, so the default entry put below is added to
      // it.
      prop = new Properties();
    }

    // Build default TTF 
    String defaultTTF = mFontCtrl.getDefaultTTFPath();
    // Registers the default TrueType path under the key that the "default" base font name is
    // looked up with in writeDataToAPPDFObject.
    if ( defaultTTF != null ) {
      prop.put("font-substitute.default", defaultTTF);
      Logger.log("Default TTF is set ---> " + defaultTTF, 1);
    }

    Enumeration names = prop.propertyNames();
    String name = null, pdfFontName = null;
    String value = null;
    // mFieldsInfo must already exist, so collectFormFields has to run before this method.
    Vector fontList = mFieldsInfo.getDefaultFontNames();
    String availableFontName = null;
    FontValue ttfValue = null;
    Integer ttfID = null;
    String IDSegment = "font-substitute";
    // Skips the prefix and its separator: "font-substitute" has 15 characters, so startIndex is 16
    // and "font-substitute.Helvetica" yields "Helvetica".
    int startIndex = IDSegment.length()+1;
    while ( names.hasMoreElements() ) {
      name = (String)names.nextElement();
      if ( name.startsWith(IDSegment) ) {
        pdfFontName = name.substring(startIndex, name.length());
        value = prop.getProperty(name);
        ttfValue = FPUtil.getFontValue(value);
        // Only TrueType values get object numbers and an alias name; other kinds are only mapped
        // below.
        if ( "truetype".equals(ttfValue.fontType) ) {
          availableFontName = FPUtil.getAvailableFontName(fontList);
          // Reserves five consecutive object numbers, which embedSubsetTTF later fills with the
          // five objects of the subset font.
          ttfID = getNewTTFKey();
          mFontCtrl.addTTFNameInfo(pdfFontName, availableFontName, ttfID);
        }
        // Every matching property is mapped, TrueType or not.
        mFontCtrl.mapFont(pdfFontName, ttfValue);
        name = null;
      }
    }
  }

  public void setTimeZone(TimeZone timezone) {
    mTimeZone = timezone;
  }

  public void setLocale(String localeString) {
    mFontCtrl.setLocale(localeString);
  }

  public RandomAccessFile getRandomAccessFile() {
    return mRAF;
  }

  /**
   *  Search target string from RandomAccessFile
   *  from: start offset of search. The search starts from this point
   *  target: string to be searched.
   *  If the template is found, the offset of the string is returned.
   *  It is from the very beginning of the RandomAccessFile.
   *  If not found, -1 is returned.
   *  
   */
  public long indexOfRAF(String target, long from) throws IOException {
    // An empty target counts as found at offset 0, whatever from is.
    if ( target.length() == 0 ) return 0;
    if ( from < 0 ) from = 0;
    long length = mRAF.length();
    // Fails fast when fewer bytes remain after from than the target's length.
    if ( target.length() > length - from  ) return -1;

    long result = -1;
    try {
      // divide RAF reading for performance's sake
      mRAF.seek(from);      
      byte[] dest = null;
      // The file is scanned in windows of at most 2048 bytes instead of being read whole.
      int maximumLengthToRead = 2048;
      boolean extraLoop = false;
      int lengthToRead = 0;
      while ( true ) {
        // The last window is cut to the bytes that remain, and extraLoop marks it as final.
        if ( maximumLengthToRead >= length - from ) {
          lengthToRead = (int)(length - from);
          extraLoop = true;
        }
        else {
          lengthToRead = maximumLengthToRead;
        }

        // A new buffer is allocated only when the window size changes, which happens at most once,
        // for the last window.
        if ( dest == null || !(dest == null || dest.length == lengthToRead) ) dest = new byte[lengthToRead];
        mRAF.readFully(dest);
        // ISO-8859-1 maps each byte to one char, so a string index equals the byte offset within
        // the window.
        String s = new String(dest,"iso-8859-1");
        result = s.indexOf(target);
        if ( result != -1 ) {
          // The match index is relative to the window, so from is added to make it a file offset;
          // from == 0 needs no addition.
          if ( from == 0 ) break;
          result += from;
          break;
        }

        // The final window was searched without a match, so the target does not occur after from.
        if ( extraLoop ) return -1;
        // The next window starts target.length() bytes before the end of this one so a match
        // crossing the boundary is still found; with "endobj", from advances by 2048 - 6 = 2042.
        from += lengthToRead - target.length();
        mRAF.seek(from);      
      }
    } catch ( IOException e ) {
      // Read errors are logged and returned as -1, the same value as not found.
      Logger.log("Error trying to access data in PDF file", 5);
      Logger.log(e, 5);
      return -1;
    }

    return result;
  }

  /**
   * Fills in lengths and, if asked, raw bytes for every stored input object; it runs after all
   * template objects are registered.
   */
  protected void obtainEachObjectLength(boolean includePDFData) throws IOException {
    int size = mTemplatePDFObjectInfoStorage.size();
    PDFObjectInfo objectInfo = null;
    int objectLength = 0;
    for (int i=0; i < size; i++) {
      objectInfo = (PDFObjectInfo)mTemplatePDFObjectInfoStorage.elementAt(i);
      objectLength = objectInfo.getLength();
      long objectOffset = objectInfo.getOffset();
      // An unknown length is measured up to the end of the next "endobj": offset 1000 with
      // "endobj" found at 1150 gives 1150 - 1000 + 6 = 156 bytes.
      if ( objectLength <= 0 ) {
        // 6 is length of 'endobj'
        objectLength = (int)(6+indexOfRAF("endobj",objectOffset)-objectOffset);
        objectInfo.setLength(objectLength);
      }
      
      // Bytes are read from the file only for objects that carry no data yet, so objects created
      // in memory are never read back.
      if ( includePDFData && objectInfo.getData()==null ) {
        byte[] object = new byte[objectLength];
        mRAF.seek(objectOffset);
        mRAF.read((byte[])object);
        objectInfo.setData(object);
      }
    }
  }

  public synchronized void delete(Integer objectNumber) {
    try {
      // An unknown number gives indexOf -1 and an exception in removeElementAt; it is caught and
      // logged here.
      mNewPDFObjectInfoStorage.delete(objectNumber);
    } catch ( Throwable e ) {
      Logger.log(e);
    }
  }

  /**
   * Builds mFieldsInfo from the catalog's /AcroForm: the /Fields list, the default appearance
   * (/DA), the /DR fonts, then per field its type, name, alignment, appearance font, format action
   * and widgets. reorgPages runs first so the catalog is available. With removeReferenceToAcroForm
   * the AcroForm and page annotations are removed afterwards.
   */
  public void collectFormFields(boolean removeReferenceToAcroForm) {
    reorgPages();

    mFieldsInfo = new FieldsInfo();

    // find out all fields from AcroForm
    final String kindOfFields = "/Fields";
    // Without /AcroForm the method returns with an empty FieldsInfo, so mFieldsInfo is never null
    // after this call.
    String catalogAttribute = "/AcroForm";
    // catalog's AcroForm Attribute
    String AcroFormValue      = (String)mCopyDocumentInfo.catalogPDFObject.getAttributeValue(catalogAttribute);
    // AcroFormValue may be an inline dictionary or an indirect reference; getDictionary resolves
    // either form.
    if ( AcroFormValue == null ) return;

    // get AcroForm dictionary from AcroFormValue
    Hashtable AcroFormDict = getDictionary(AcroFormValue.trim());

    // The field list is reduced to object numbers: "[ 12 0 R 15 0 R ]" yields "12" and "15".
    String fieldValue = (String)AcroFormDict.get(kindOfFields);
    
    // get field list as a Vector 
    mFieldsInfo.mFieldObjectNumbersList = getListFromArray(fieldValue);
    // The parentheses of the PDF string are removed, e.g. "(/Helv 0 Tf 0 g)" becomes "/Helv 0 Tf 0
    // g".
    mFieldsInfo.mDAValue = (String) deleteBraces((String)AcroFormDict.get("/DA"));
    if ( mFieldsInfo.mDAValue == null ) {
    }

    mFieldsInfo.mDRValue = (String) AcroFormDict.get("/DR");
    Hashtable drDict = null;
    // Any failure while reading /DR, including a missing /DR or /Font, is logged and leaves the
    // base font names unset, and field collection still goes on.
    try {
      drDict = getDictionary(mFieldsInfo.mDRValue);
      // get all font information
      Hashtable fontDict = getDictionary((String)drDict.get("/Font"));
      mFieldsInfo.setDefaultFontResources(fontDict);
      Enumeration fontwrdLabels = fontDict.keys();
      Hashtable baseFontNames = new Hashtable(fontDict.size());
      PDFObject obj = null;
      String fwrdLabel = null;
      while ( fontwrdLabels.hasMoreElements() ) {
        fwrdLabel = (String)fontwrdLabels.nextElement();
        // Entries whose object is not among the stored input objects are skipped, because
        // getPDFObject(String) returns null for them.
        obj = getPDFObject(getObjectNumber((String)fontDict.get(fwrdLabel)));
        if ( obj == null ) continue;
        // The leading slash of /BaseFont is dropped, so "/Helvetica" is stored as "Helvetica"
        // under its resource label, e.g. "/Helv".
        baseFontNames.put(fwrdLabel, ((String)obj.getAttributeValue("/BaseFont")).substring(1));
      }
      mFieldsInfo.setBaseFontNames(baseFontNames);
      
    } catch ( Throwable e ) {
      Logger.log(e);
    }

    // Iterate Fields to collect field informations
    int size = mFieldsInfo.mFieldObjectNumbersList.size();
    FieldInfo fieldInfo = null;
    String fieldObjectNumber = null;
    PDFObject obj = null;
    String fieldName = null;
    String quaddingValue = null;
    int alignment = 0;
    String fontInfo = null;
    int fieldType = 0;
    String formatDictionaryReference = null;

    // Iterate array values and process field informations
    for (int i=0; i < size; i++) {
      
      // get object info and object data
      fieldObjectNumber = (String)mFieldsInfo.mFieldObjectNumbersList.elementAt(i);
      // Every number in /Fields must be a stored input object; otherwise elementAt(-1) throws and
      // the exception leaves this method.
      obj = getPDFObjectInfo(fieldObjectNumber).getPDFObject();
      fieldType = getFieldType(obj);
      fieldName = deleteBraces((String)obj.getAttributeValue("/T"));
      quaddingValue = (String)obj.getAttributeValue("/Q");
      // A missing or blank /Q gives 0, left alignment; 1 is centred and 2 right-aligned in
      // getStartingPosition.
      if ( quaddingValue == null || "".equals(quaddingValue.trim()) ) {
        alignment = 0;
      } else {
        // quadding value is set to the local variable
        alignment = Integer.parseInt(quaddingValue.trim());
      }
      fontInfo = deleteBraces((String)obj.getAttributeValue("/DA"));
      // The format action's reference is kept so writeDataToAPPDFObject can format values before
      // drawing them.
      formatDictionaryReference = getFormatReference(obj);

      fieldInfo =  new FieldInfo();
      fieldInfo.setObjectNumber(fieldObjectNumber);
      fieldInfo.setName(fieldName);
      fieldInfo.setType(fieldType);
      fieldInfo.setFontInfo(fontInfo);
      fieldInfo.setAlignment(alignment);
      fieldInfo.setFormatReference(formatDictionaryReference);

      // Text fields read the multiline and comb flags from /Ff and the character limit from
      // /MaxLen; a non-numeric /MaxLen throws NumberFormatException out of this method.
      if ( fieldType == 100 ) {
        // text field
        String ff = (String) obj.getAttributeValue("/Ff");
        if ( ff != null ) {
          fieldInfo.setMultiline(isMultilineAllowed(ff.trim()));
          fieldInfo.setComb(isComb(ff.trim()));
        }

        String ml = (String) obj.getAttributeValue("/MaxLen");
        if ( ml != null && !"".equals(ml.trim()) )  {
          fieldInfo.setMaxLen(Integer.parseInt(ml.trim()));
        }
      }

      else if ( fieldType == 101 ||
                fieldType == 102 ) {
        // check box or radio button
        fieldInfo.setOpt((String)obj.getAttributeValue("/Opt"));
      }

      // A field with /Kids gets one WidgetInfo per kid; each kid supplies its own page, rectangle
      // and appearance.
      String kidValue = (String)obj.getAttributeValue("/Kids");
      if ( kidValue != null ) {
        Vector kids = getListFromArray(kidValue);
        int numberOfKids = kids.size();
        for ( int j=0; j < numberOfKids; j++ ) {
          addWidgetInfo((String)kids.elementAt(j), fieldInfo);
        }
      } else {
        /* The fields that don't have a Kids key
        has only a single widget in which both the field and widget
        dictionaries are combined. */
        addWidgetInfo(fieldObjectNumber, fieldInfo);
      }

      // Fields whose widgets all lack a page reference are still added, but with no widgets.
      mFieldsInfo.addFieldInfo(fieldInfo);
      fieldObjectNumber = null;
      fieldInfo = null;
      obj = null;
      formatDictionaryReference = null;
      fieldName = null;
      quaddingValue = null;
      fontInfo = null;
    }

    // Removal runs after all fields are read, so field and widget data stay available in
    // mFieldsInfo.
    if ( removeReferenceToAcroForm ) {
      deleteFieldsReference();
    }
  }

  /**
   * Tests bit 13 (value 4096) of the /Ff flags: flag % 8192 < 4096 means the bit is clear. Ff 4098
   * gives 4098 >= 4096, so true; Ff 2 gives false.
   */
  private boolean isMultilineAllowed(String ff) {
    int flag;
    try {
      // Non-numeric flags are logged and treated as not multiline.
      flag = Integer.parseInt(ff);
      if ( flag == 0 ) return false;
      if ( flag%8192 < 4096 )
        return false;
    } catch ( Throwable e ) {
      Logger.log(e, 1);
      return false;
    }

    return true;
  }

  /**
   * Tests bit 25 (value 16777216) of /Ff: Ff 16781312 (bits 25 and 13) leaves 16781312 after %
   * 33554432, which is >= 16777216, so the field is comb.
   */
  private boolean isComb(String ff) {
    int flag;
    try {
      flag = Integer.parseInt(ff);
      if ( flag == 0 ) return false;
      if ( flag%33554432 < 16777216 )
        return false;
    } catch ( Throwable e ) {
      Logger.log(e, 1);
      return false;
    }

    return true;
  }

  /**
   * Reads the /F entry of the /AA dictionary, the format action; a missing /AA or any parse
   * failure yields null.
   */
  private String getFormatReference(PDFObject obj) {
    try {
      String AA = (String)obj.getAttributeValue("/AA");
      Hashtable AA_Dict = PDFObjectUtil.parseDictionary(AA);
      String format = (String)AA_Dict.get("/F");
      return format;
    } catch ( Throwable e ) {
      /* format for the form field is not found */
    }
    return null;
  }

  /**
   * Appends each reference found in the array with a leading space, e.g. " 4 0 R 9 0 R".
   */
  private void addReferences(StringBuffer sb, String array) {
    Vector v = getReferencesFromArray(array);
    int size = v.size();
    for ( int i=0; i < size; i++ ) {
      sb.append(' ').append((String)v.elementAt(i));
    }
  }

  /**
   * Removes /AcroForm from the catalog and /Annots from each page and queues the changed objects;
   * mCopyDocumentInfo must have been set by reorgPages.
   */
  protected void deleteFieldsReference() {
    PDFObject rootPDFObject = mCopyDocumentInfo.catalogPDFObject;
    rootPDFObject.removeAttribute("/AcroForm");
    this.addNewObject( rootPDFObject.getObjectNumber(),
                       rootPDFObject.getRevisionNumber(),
                       rootPDFObject, true);

    // Reuses the page list if one was already collected.
    collectPages(false);
    Vector existingPages = mCopyDocumentInfo.existingPageObjectsList;
    int size = existingPages.size();
    PDFObject onePage = null;
    for ( int i=0; i < size; i++ ) {
      onePage = (PDFObject) existingPages.elementAt(i);
      // Only pages for which removeAttribute reports a removal are queued for rewriting.
      if ( onePage.removeAttribute("/Annots") ) { 
        this.addNewObject(onePage.getObjectNumber(),
                          onePage.getRevisionNumber(), onePage, true);
      } 
    }
  }

  /**
   * Builds one WidgetInfo and attaches it to fieldInfo. Alignment and /DA are inherited in the
   * order widget, field, AcroForm default; for example a widget without /Q under a field with /Q 1
   * is centred.
   */
  private void addWidgetInfo(String widgetReference, FieldInfo fieldInfo) {
    WidgetInfo widgetInfo = new WidgetInfo();
    PDFObject widget = getPDFObject(widgetReference);
    widgetInfo.setObjectNumber(widgetReference);
    String appearanceCharacteristics = (String) widget.getAttributeValue("/MK");
    try {
      // A missing or unreadable /MK rotation is ignored and leaves the WidgetInfo default.
      Hashtable MKDict = PDFObjectUtil.parseDictionary(appearanceCharacteristics);
      float rotationValue = VersionUtil.parseFloat((String)MKDict.get("/R"));
      widgetInfo.setRotation(rotationValue);
    } catch ( Throwable t ) {
    }
    // Widgets without a page reference are dropped and never attached to the field.
    if ( getPageKey(widgetReference) == null ) {
      widget = null;
      return;
    }
    widgetInfo.setPageKey(getPageKey(widgetReference) );

    String quaddingValue = (String)widget.getAttributeValue("/Q");
    int alignment = 0;
    // A missing or blank widget /Q takes the field's alignment.
    if ( quaddingValue == null || "".equals(quaddingValue.trim()) ) {
      alignment = fieldInfo.getAlignment();
    } else {
      // quadding value is set to the local variable alignment
      alignment = Integer.parseInt(quaddingValue.trim());
    }
    widgetInfo.setAlignment(alignment);

    // Font info falls back from the widget's /DA to the field's /DA and then to the AcroForm
    // default.
    String fontInfo = deleteBraces((String)widget.getAttributeValue("/DA"));
    if ( fontInfo == null ) {
      fontInfo = fieldInfo.getFontInfo();
    }
    if ( fontInfo == null ) {
      fontInfo = mFieldsInfo.mDAValue;
    }
    widgetInfo.setFontInfo(fontInfo);
    widgetInfo.setRect((String)widget.getAttributeValue("/Rect"));

    String apAttributeValue = null;   // AP Attribute value    
    String objectNumber = null;  // objectNumber

    // Per field type, records the appearance references that drawData later places on the page.
    switch ( fieldInfo.getType() ) {
    // For check boxes and radio buttons, each appearance state in /AP /N (for example /Yes and
    // /Off) is stored by state name.
    case 101: // check box
    case 102: // radio button
      try {
        widgetInfo.setAS((String)widget.getAttributeValue("/AS"));
        apAttributeValue = 
          (String) widget.getAttributeValue("/AP");
        Hashtable APDict = PDFObjectUtil.parseDictionary(apAttributeValue);
        Hashtable NDict = PDFObjectUtil.parseDictionary((String) APDict.get("/N"));
        Enumeration keys = NDict.keys();
        String name = null, apReference = null;
        while ( keys.hasMoreElements() ) {
          name = (String)keys.nextElement();
          apReference = (String)NDict.get(name);
          objectNumber = getObjectNumber(apReference);
          // An appearance object already claimed by another widget is copied, because addNewMatrix
          // positions each appearance object only once and each widget needs its own offset.
          if ( !mFieldsInfo.addTemplateAPObjectNumber(objectNumber) ) {
            apReference = duplicateNewTemplateAPObject(objectNumber); 
          }
          widgetInfo.addAPReference(name, apReference);
        }
      } catch ( Throwable e ) {
        Logger.log(e);
      }
    break;

    // Text fields get an existing or newly created appearance object, made unique per widget by
    // the same copy rule.
    case 100: // text field
      objectNumber = getAPObjectReferenceFromTextField(widgetInfo);
      String apReference = objectNumber;
      objectNumber = getObjectNumber(objectNumber);
      if ( !mFieldsInfo.addTemplateAPObjectNumber(objectNumber) ) {
        apReference = duplicateNewTemplateAPObject(objectNumber); 
      }
      widgetInfo.setAPReference(apReference);
      // The widget's own format action takes precedence over the field's.
      String fieldFormatReference = getFormatReference(widget);
      if ( fieldFormatReference == null  ) {
        widgetInfo.setFormatReference(fieldInfo.getFormatReference());
      } else {
        widgetInfo.setFormatReference(fieldFormatReference);
      }
      // Multiline, comb and MaxLen are field-level flags copied onto each widget, since
      // composeEachLine reads them from the widget.
      widgetInfo.setMultiLine(fieldInfo.isMultilineEnabled());

      widgetInfo.setComb(fieldInfo.isComb());
      widgetInfo.setMaxLen(fieldInfo.getMaxLen());

    break;

    // Push buttons and signatures only record /AP /N, and the field's /V is stored on the field.
    case 103: // push button
    case 105: // signature field
      apAttributeValue = (String) widget.getAttributeValue("/AP");
      if ( apAttributeValue != null ) {
        try {
          widgetInfo.setAPReference((String)PDFObjectUtil.parseDictionary(apAttributeValue).get("/N"));
        } catch ( Throwable e ) {
          /* Here this should not happen */
        }
      }
      fieldInfo.setV((String)getPDFObject(fieldInfo.getObjectNumber()).getAttributeValue("/V"));
    break;

    // List boxes, combo boxes and unrecognized types keep only the common data set above.
    default:
    break;
    }

    fieldInfo.addWidget(widgetInfo);
    widgetInfo = null;
    widget = null;
  }

  /**
   * Copies an appearance object under a new number with revision 0 and returns "n 0 R". The copy
   * is queued for writing and also registered as an input object, replacing any entry, so later
   * getPDFObject calls with the new number find it.
   */
  private String duplicateNewTemplateAPObject(String objectNumber) {
    PDFObject pdfObj = getPDFObject(objectNumber);
    // Reserves the next number from the new-object store, e.g. 120 when /Size was 120 and nothing
    // else was created.
    int newObjectNumber = createNewObject();
    PDFObject newObject = (PDFObject)pdfObj.clone();
    newObject.setObjectNumber(newObjectNumber);
    newObject.setRevisionNumber(0);

    // copy object data to destination buffer
    String newBuffer = newObject.toString();

    // The copy is queued as a String snapshot, so it is written as serialized at this point.
    addNewObject(newObjectNumber, 0, newBuffer, true);

    addTemplateObject(createPDFObjectInfo(newObjectNumber, 0, newBuffer), true);

    pdfObj = null;
    newObject = null;

    StringBuffer objectReference = new StringBuffer();
    objectReference.append(newObjectNumber).append(" 0 R");

    return objectReference.toString();
  }

  /**
   * Looks up the object by number and classifies it; an unknown number makes elementAt(-1) throw.
   */
  private int getFieldType(String objectNumber) { 
    return getFieldType(getPDFObjectInfo(objectNumber).getPDFObject()); 
  }
  
  private int getFieldType(int objectNumber) { 
    return getFieldType(getPDFObjectInfo(objectNumber).getPDFObject()); 
  }
  

  // 100 text, 101 check box, 102 radio button, 103 push button,
  // 104 list box, 105 signature, 106 combo box, -1 unrecognized
  private int getFieldType(PDFObject obj) {
    // A field without /FT is unclassified (-1).
    String data = (String) obj.getAttributeValue("/FT");
    if ( data == null ) {
      return -1;
    }
    // Matching uses prefixes, so trailing text after the type name does not matter.
    if ( data.startsWith("/Tx") ) {
      return 100;
    }
    else if ( data.startsWith("/Btn") ) {
      // Button kind comes from /Ff: bit 17 (65536) marks a push button and bit 16 (32768) a radio
      // button; Ff 49152 gives 49152 % 131072 < 65536 and 49152 % 65536 >= 32768, so radio (102).
      data = (String)obj.getAttributeValue("/Ff");
      int buttonFlag = 0;
      try {
        buttonFlag = Integer.parseInt(data.trim());
        if ( buttonFlag%131072 >= 65536 ) {
          return 103;
        } else if ( buttonFlag%65536 < 32768 ) {
          return 101;
        } else {
          return 102;
        }
      } catch ( Throwable e ) {
        // Ff is missing or invalid, so treat it as a check box
        return 101;
      }
    }
    else if ( data.startsWith("/Ch") ) {
      data = (String)obj.getAttributeValue("/Ff");
      // A non-numeric /Ff on a choice field throws NumberFormatException to the caller.
      int choiceFlag = data == null ? 0 : Integer.parseInt(data.trim());
      // Combo is Ch flag bit 18 (131072). If Ff is missing here, the field is treated as a
      // list box.
      if ( choiceFlag%262144 >= 131072 ) {
        return 106;
      }
      return 104;
    }
    else if ( data.startsWith("/Sig") ) {
      return 105;
    }
    return -1;
  }

  /**
   * Returns the object number of the widget's /P page reference, e.g. "7" for "7 0 R", or null
   * when the widget or its /P is missing.
   */
  private String getPageKey(String widgetObjectNumber) {
    String key = null; 
    try {
      PDFObject obj = getPDFObjectInfo(widgetObjectNumber).getPDFObject();
      key = getObjectNumber((String)obj.getAttributeValue("/P"));
    } catch ( Throwable e ) {
      // The failure is logged at level 1 and null is returned.
      Logger.log("No page reference for a widget object number "+ widgetObjectNumber,
                 1);
      return key;
    }
    return key;
  }
  
  /**
   * Returns the /N appearance reference of a text widget, or creates an empty appearance object
   * when the widget has no /AP; returns null after logging if anything fails.
   */
  private String getAPObjectReferenceFromTextField(WidgetInfo widgetInfo) {
    String apReference = null;
    try {
      String apAttributeValue = (String) getPDFObjectInfo(widgetInfo.getObjectNumber()).getPDFObject().getAttributeValue("/AP");
      if ( apAttributeValue != null ) {
        apReference = (String)PDFObjectUtil.parseDictionary(apAttributeValue).get("/N");
        PDFObject apObject = getPDFObject(getObjectNumber(apReference));
        // An appearance without /Type or /Subtype is completed as a Form XObject so that a page
        // can paint it with Do.
        if ( apObject.getAttributeValue("/Subtype") == null ||
             apObject.getAttributeValue("/Type") == null ) {
          // set required information both to Instance member and storage
          apObject.setAttribute("/Type", "/XObject");
          apObject.setAttribute("/Subtype", "/Form");
          // Both the input copy and the output queue are updated, so later lookups and the written
          // file see the same object.
          addTemplateObject(createPDFObjectInfo(apObject.getObjectNumber(), apObject.getRevisionNumber(),  
                apObject.toString()), true);
          addNewObject(apObject.getObjectNumber(), apObject.getRevisionNumber(), apObject, true);
        }
      } else {
        StringBuffer sb = new StringBuffer();
        // createTemplateAPObject returns only the number, so " 0 R" completes the reference.
        sb.append(createTemplateAPObject(widgetInfo)).append(" 0 R");
        apReference = sb.toString();
      }
    } catch ( Throwable e ) {
      Logger.log(e);
    }
    return apReference;
  }

  /**
   * Returns the text between the first '(' and the last ')' after it: "(a(b)c)" gives "a(b)c".
   * Input without '(' or without a later ')' comes back unchanged, and escape sequences are not
   * decoded.
   */
  private String deleteBraces(String data) {
    if ( data == null ) return data;
    if ( "".equals(data) ) return data;

    try {
      int length = data.length();
      char c;
      int s = -1;
      int e = -1;
      for (int i=0; i < length; i++ ) {
        c = data.charAt(i);
        if ( c == '(' ) {
          s = i;
          break;
        }
      }
      if ( s == -1 ) return data;
    
      for (int i=length-1; i > s; i-- ) {
        c = data.charAt(i);
        if ( c == ')' ) {
          e = i;
          break;
        }
      }
      if ( e != -1 ) {
        return data.substring(s+1, e);
      }

    } catch ( Throwable t) {
      return data;
    }
    return data;
  }


  private Hashtable getDictionary(String data) {
    // Null or empty input yields null, so callers that dereference the result end up in their own
    // catch blocks.
    if ( data==null || "".equals(data) ) return null;
    Hashtable table = null;
    try {
      // An inline dictionary is parsed directly; when parsing yields null, the text is taken as an
      // indirect reference and that object's dictionary is returned.
      table = PDFObjectUtil.parseDictionary(data);
      if ( table == null ) {
        PDFObjectInfo pdfObjInfo = getPDFObjectInfo(getObjectNumber(data));
        PDFObject pdfObj = pdfObjInfo.getPDFObject();
        table = pdfObj.getDictionary();
      }
    } catch ( Throwable e ) {
      Logger.log(e);
    }
    return table;
  }


  protected void reorgPages() {
    // Runs only once, since mCopyDocumentInfo is set here and never cleared.
    if ( mCopyDocumentInfo != null ) return ;

    // The catalog and its /Pages root must be stored input objects; otherwise elementAt(-1)
    // throws.
    PDFObjectInfo pdfObjInfo = getPDFObjectInfo(mTrailerInfo.mCatalogObjectNumber);
    PDFObject pdfObj = pdfObjInfo.getPDFObject();

    pdfObjInfo = getPDFObjectInfo(getObjectNumber((String)pdfObj.getAttributeValue("/Pages")));
    PDFObject rootPagesPDFObject = pdfObjInfo.getPDFObject();

    mCopyDocumentInfo = new CopyDocumentInfo();
    mCopyDocumentInfo.catalogPDFObject = pdfObj;
    mCopyDocumentInfo.rootPagesPDFObject = rootPagesPDFObject;

    pdfObjInfo = null;
    pdfObj = null;
    rootPagesPDFObject = null;

    // When the trailer names an Info object, its summary is updated through modifyDocSummary with
    // a fixed string and the object is queued for writing.
    if ( mTrailerInfo.mInfoObjectReference != null ) {
      pdfObj = getPDFObject(getObjectNumber(mTrailerInfo.mInfoObjectReference));
      PDFObjectUtil.modifyDocSummary(pdfObj, "Oracle BI Publisher 10.1.3.4.2");
      this.addNewObject( pdfObj.getObjectNumber(),
                         pdfObj.getRevisionNumber(), pdfObj );
    }
    pdfObj = null;

  }

  /**
   * Inserts " n 0 R" before the first ']': "[ 4 0 R ]" with 9 gives "[ 4 0 R  9 0 R]"; a value
   * without ']' makes insert throw StringIndexOutOfBoundsException.
   */
  private String combineKid(String kidsValue, int objectNumber) {
    StringBuffer sb = new StringBuffer();
    sb.append(' ').append(objectNumber).append(" 0 R");
    StringBuffer out = new StringBuffer(kidsValue);
    out.insert(out.toString().indexOf("]"),sb.toString() );
    return out.toString();
  }

  /**
   * Joins references into a PDF array with a space after each element: {"5 0 R", "41 0 R"} gives
   * "[ 5 0 R 41 0 R ]". A failure, such as a null Vector, is logged and null is returned.
   */
  private String composeArray(Vector values) {
    String resultAsReference = null;
    try {
      StringBuffer result = new StringBuffer();
      result.append("[ ");
      int size = values.size();
      for (int i=0; i<size; i++) {
        result.append((String)values.elementAt(i)).append(' ');
      }
      result.append(']');
      resultAsReference = result.toString();
      result = null;
    } catch ( Throwable e ) {
      Logger.log(e);
    }

    return resultAsReference;
  }

  /**
   * Splits an array into whole references ending at 'R', with brackets dropped and whitespace
   * trimmed: "[4 0 R 9 0 R]" gives "4 0 R" and "9 0 R". Text after the last 'R' is discarded.
   */
  private Vector getReferencesFromArray(String line) {
    Vector numbersList = new Vector(1,1);
    char c;
    int length = line.length();
    StringBuffer sb = null;
    for ( int i=0; i < length; i++ ) {
      c = line.charAt(i);
      if ( c == 'R' ) {
        sb.append(c);
        numbersList.addElement(sb.toString().trim());
        sb = null;
      } else {
        if ( !(c == '[' || c == ']') ) {
          if ( sb == null ) {
            sb = new StringBuffer();
          }
          sb.append(c);
        } 
      }
    }

    sb = null;
    return numbersList;
  }

  /**
   * Collects only the first number after '[' or after each 'R', so generation numbers are skipped:
   * "[ 12 0 R 15 0 R ]" yields "12" and "15".
   */
  private Vector getListFromArray(String line) {
    Vector numbersList = new Vector(1,1);
    char c;
    int length = line.length();
    StringBuffer sb = null;
    for ( int i=0; i < length; i++ ) {
      c = line.charAt(i);
      // A whitespace or control character ends a number that has digits, adds it, and stops
      // collecting until the next 'R' or '['.
      if ( c <= ' ' &&
           ( sb != null && sb.length() != 0 ) ) {
        numbersList.addElement(sb.toString());
        sb = null;
      } else {
        // Digits outside a collecting buffer, such as generation numbers, are ignored.
        if ( '0' <= c && c<= '9' ) {
          if ( sb != null ) {
            sb.append(c);
          }
        } else if ( c == 'R' ||
                    c == '[' ) {
          sb = new StringBuffer();
        }
      }
    }

    sb = null;
    return numbersList;
  }

  /**
   * Returns the per-page XObject collection and creates the table and the page entry on first use.
   */
  private XObjectStorage getXObjectStorage(String pageKey) {
    
    if ( mPageXObjectStorage == null ) {
      mPageXObjectStorage = new XDOTable();
    }
    XObjectStorage xobjStorage = (XObjectStorage)mPageXObjectStorage.getObject(pageKey);
    if ( xobjStorage == null ) {
      xobjStorage = new XObjectStorage();
      mPageXObjectStorage.put(pageKey, xobjStorage);
    }

    return xobjStorage;
    
  }

  // Compose new matrix coefficient using transformation matrix of AP.
  private void addNewMatrix(WidgetInfo widgetInfo, PDFObject apPDFObject) {
    // Multiplies the appearance's /Matrix (identity when absent) by a translation to the widget's
    // lower-left corner and stores the result. Identity with Rect [100 200 300 220] gives "[1.0
    // 0.0 0.0 1.0 100.0 200.0 ]".
    String matrixValue = (String) apPDFObject.getAttributeValue("/Matrix");
    // coefficient of AP's transformation matrix
    float[] matrixCoeff = new float[6];
    // The existing matrix coefficients are parsed with the same helper as rectangles, six numbers
    // in order.
    if ( matrixValue != null ) {
      matrixCoeff = PDFObjectUtil.getRectCoords(matrixValue);
    } else {
      // identity matrix
      matrixCoeff[0] = 1;
      matrixCoeff[1] = 0;
      matrixCoeff[2] = 0;
      matrixCoeff[3] = 1;
      matrixCoeff[4] = 0;
      matrixCoeff[5] = 0;
    }

    // Transformation matrix coefficient of Widget
    float[] widgetRect = widgetInfo.getRectCoords();
    float[] widgetMatrixCoeff = new float[6];
    widgetMatrixCoeff[0] = 1;
    widgetMatrixCoeff[1] = 0;
    widgetMatrixCoeff[2] = 0;
    widgetMatrixCoeff[3] = 1;
    // Only the lower-left corner of /Rect is used; widget size and rotation do not enter this
    // matrix.
    widgetMatrixCoeff[4] = widgetRect[ 0];
    widgetMatrixCoeff[5] = widgetRect[ 1];

    float[] newCoeff = FPUtil.productMatrix(matrixCoeff , widgetMatrixCoeff);
    StringBuffer newMatrixValue = new StringBuffer("[");
    for ( int i=0; i < newCoeff.length; i++ ) {
      newMatrixValue.append(String.valueOf(newCoeff[i]));
      newMatrixValue.append(' ');
    }
    newMatrixValue.append(']');
    // The matrix is written as float strings with a space after each value.
    apPDFObject.setAttribute("/Matrix", newMatrixValue.toString());
    newMatrixValue = null;
    newCoeff = null;
    widgetMatrixCoeff = null;
    widgetRect = null;

    int objNumber = apPDFObject.getObjectNumber();
    // Records the object so hasNewMatrix prevents the translation from being applied a second
    // time.
    mObjectNumberHavingNewMatrix.addElement(new Integer(objNumber));
  }

  /**
   * Draws field values for every collected field: text widgets get new appearance content, and
   * check boxes and radio buttons select an appearance state. Each chosen appearance is registered
   * for its page under a unique name, and generateXObjectContents then adds it to the page's
   * resources and contents. collectFormFields must have run first.
   */
  public void drawData(XDOTable data) {
    // A copied document is detected by the presence of a key mapping table; it changes both the
    // appearance numbers and the page keys used below.
    boolean copiedDocument = mCopyDocumentInfo.isDocumentCopied();
    int numberOfFields = mFieldsInfo.getNumberOfFields();
    data.getKeys();
    XObjectStorage xobjStorage = null;
    String apObjectNumber = null;
    StringBuffer sb = null;
    
    FieldInfo fieldInfo = null;
    String name = null;
    String value = null; // data to be written into PDF document

    for (int i=0; i < numberOfFields; i++) {
      name = mFieldsInfo.getFieldName(i);
      
      // Fields are looked up by name, so two fields with the same name resolve to the same
      // FieldInfo.
      fieldInfo = mFieldsInfo.getFieldInfo(name);
      int fieldType = fieldInfo.getType();
      value = data.getValue(name);
      Vector widgets = fieldInfo.getWidgets();
      // Fields without widgets contribute nothing.
      if ( widgets == null ) continue;
      PDFObject apPDFObject = null;
      int sz = widgets.size();
      int revisionNumber = 0;
      String newAPKey = null;
      PDFObject newObject = null;
      for (int j=0; j<sz; j++) {
        WidgetInfo widgetInfo = (WidgetInfo) widgets.elementAt(j);
        String key = widgetInfo.getPageKey();

        String ASValue = null;   // AS value
        String apAttributeValue = null;
        newAPKey = null;         // object number used as a key of new AP stream
        revisionNumber = 0;
        apObjectNumber = null;
        apPDFObject = null;
        newObject = null;
        XDOTable APTable = null;
        switch ( fieldType ) {
        // Text fields: the appearance is positioned once, copied, filled with the value and
        // queued.
        case 100: // text field
          apAttributeValue = widgetInfo.getAPReference();
          apObjectNumber = PDFObjectUtil.getObjectNumber(apAttributeValue);
          // The same number as the reference unless the document is copied, in which case a new
          // object is reserved.
          newAPKey = getNewAPKey(apAttributeValue);
          apPDFObject = getPDFObject(apObjectNumber);
          // The matrix is set on the stored input object itself and queued; the copy below
          // inherits it.
          if ( !hasNewMatrix(apPDFObject) ) {
            addNewMatrix(widgetInfo, apPDFObject);
            addNewObject(apPDFObject.getObjectNumber(), apPDFObject.getRevisionNumber(), apPDFObject, true);
          }

          // The value is drawn into a copy, so the stored input appearance keeps only its
          // positioned matrix.
          newObject = (PDFObject)apPDFObject.clone();

          // When writing over the original number its revision is kept; a new object always gets
          // revision 0.
          if ( getObjectNumber(apAttributeValue).equals(newAPKey) ) {
            revisionNumber = Integer.parseInt(PDFObjectUtil.getRevisionNumber(apAttributeValue));
          } else {
            revisionNumber = 0;
            newObject.setObjectNumber(Integer.parseInt(newAPKey));
            newObject.setRevisionNumber(0);
          }

          // write data to AP object
          if ( value != null && !"".equals(value) ) {
            // A null or empty value leaves the appearance stream as it was, with only the matrix
            // changed.
            writeDataToAPPDFObject(value, widgetInfo, newObject);
          }

          // Queued after the matrix-only entry above; when the numbers match, this entry replaces
          // that one because addNewObject replaces by number.
          addNewObject(Integer.parseInt(newAPKey), revisionNumber, newObject, true);
          newObject = null;
          apPDFObject = null;
        break;

        case 101: // check box
        case 102: // radio button
          // Check boxes and radio buttons: the value picks an appearance state by name, e.g. "Yes"
          // looks up "/Yes".
          APTable = widgetInfo.getAPReferences();
          if ( value != null ) {
            apAttributeValue = 
                APTable.getValue(
                  "/"+value);
            if ( apAttributeValue == null ) {
              // If no state matches but the value equals this widget's /Opt entry, the first state
              // other than /Off is used; otherwise the /Off appearance is used.
              if ( value.equals(fieldInfo.getOptValue(j)) ) {
                apAttributeValue = getAPReference(APTable, false);
              }
              apAttributeValue = apAttributeValue == null ?
                                 APTable.getValue("/Off") :
                                 apAttributeValue;
            }
          }
          else {
            // With no value for the field, the widget's current /AS state is kept.
            ASValue = widgetInfo.getAS();
            apAttributeValue = APTable.getValue(ASValue);
          }
	  
          // A widget with no matching appearance is skipped and nothing is added for it.
          if ( apAttributeValue == null ) {
            continue;
          }

          // The chosen appearance object is referenced directly, not copied, and revisionNumber
          // stays 0.
          newAPKey = PDFObjectUtil.getObjectNumber(apAttributeValue);
          apPDFObject = getPDFObject(newAPKey);
          if ( !hasNewMatrix(apPDFObject) ) {
            addNewMatrix(widgetInfo, apPDFObject);
            addNewObject(apPDFObject.getObjectNumber(), 
                apPDFObject.getRevisionNumber(), apPDFObject, true);
          }
          apPDFObject = null;

        break;

        default:
        continue;
        }

        // Builds the reference painted on the page, e.g. "40 0 R".
        sb = new StringBuffer(newAPKey);
        sb.append(' ').append(revisionNumber).append(" R");
        String objectRefernece = sb.toString();
        String pageKey = null;
        if ( !copiedDocument ) {
          pageKey = key;
        } else {
          // For a copied document the original page key is translated to the new page number.
          pageKey = ((Integer)mCopyDocumentInfo.mKeyMappingTable.getObject(new Integer(key))).toString();
        }
        xobjStorage = getXObjectStorage(pageKey);

        sb = new StringBuffer();
        // The XObject name combines page key, field index and widget index, e.g. "/12-3-0", so
        // names are unique within a page.
        sb.append('/').append(key).append('-').append(i).append('-').append(j);

        xobjStorage.addXObject(sb.toString(), objectRefernece);
        xobjStorage = null;
        sb = null;
      }
    }

    // A failure here is logged and processing goes on; the appearance objects queued above stay
    // queued.
    try {
      generateXObjectContents();
    } catch ( Throwable e ) {
      /* If something went wrong, the document progressing can be
      continued even if the progress doesn't have form field informations. */
      Logger.log(e);
    }
  }

  /**
   * Returns the first state key equal to /Off (ignoring case) when offFromcheck is true, or the
   * first other key when it is false; null when none exists. The order is that of APTable's keys.
   */
  private String getAPReference(XDOTable APTable, boolean offFromcheck) {
    Vector keys = APTable.getKeys();
    int size = keys.size();
    String key = null;
    String value = null;
    for ( int x=0; x < size; x++ ) {
      key = (String)keys.elementAt(x);
      if ( offFromcheck && key.equalsIgnoreCase("/Off") ) {
        value = (String)APTable.getValue(x);
        return value;
      }
      else if ( ! offFromcheck &&
                ! key.equalsIgnoreCase("/Off") ) {
        value = (String)APTable.getValue(x);
        return value;
      }
    }
    return null;
  }

  private boolean hasNewMatrix(PDFObject apPDFObject) {
    int apObjectNumber = apPDFObject.getObjectNumber();
    // A linear scan over the numbers recorded by addNewMatrix.
    return mObjectNumberHavingNewMatrix.indexOf(new Integer(apObjectNumber)) != -1;
  }

  // Compose specific ObjectReference string from PDFObject object
  private String getObjectReference(PDFObject obj) {
    // E.g. an object 7 with revision 0 gives "7 0 R".
    return getObjectReference(obj.getObjectNumber(), obj.getRevisionNumber());
  }

  // Compose specific ObjectReference string using argument values
  private String getObjectReference(int objectNumber, int revisionNumber) {
    StringBuffer sb = new StringBuffer();
    sb.append(objectNumber).append(' ');
    sb.append(revisionNumber).append(" R");
    return sb.toString();
  }

  /**
   * For each page with registered appearances: copies its resources into a new object with the
   * XObject names added, writes a new content stream that paints each name with Do, appends that
   * stream to /Contents and queues the page. The page storage is discarded at the end, so the next
   * drawData starts empty.
   */
  private void generateXObjectContents() throws Throwable {
    int size = mPageXObjectStorage.size();
    String pageKey = null;
    XObjectStorage xobjStorage = null;

    String resourceInfo = null;
    String contentStreamBody = null;

    // Pages are processed in the table's key order.
    for ( int i = 0; i < size; i++ ) {
      pageKey = (String)mPageXObjectStorage.getKey(i);
      xobjStorage = (XObjectStorage)mPageXObjectStorage.getObject(i);

      // Both strings are composed in one pass, so each resource name matches a Do operator.
      resourceInfo = xobjStorage.getResourceInfo();
      contentStreamBody = xobjStorage.getContentStreamBody();

      xobjStorage.cleanup();
      xobjStorage = null;

      // Pages whose storage is empty are skipped.
      if ( resourceInfo == null ||
           contentStreamBody == null ) continue;

      // A page created for a copied document is preferred; otherwise a clone of the input page is
      // modified, leaving the stored input page unchanged.
      PDFObject pdfObj = mCopyDocumentInfo.getNewPagePDFObject(pageKey);
      if ( pdfObj == null ) {
        pdfObj = (PDFObject)getPDFObject(pageKey).clone();
      }

      // Create new Page's resource dictionary
      PDFObject resourceObject = getPDFObject(getResourceKey(pdfObj));

      // IMPORTANT: without cloning below, as same object as original exists,
      // a new object reference occurs painful accident !!
      resourceObject = (PDFObject)resourceObject.clone();

      // The copy gets its own number, so the original resources object, which other pages may
      // share, is not altered.
      int resourceObjectNumber = createNewObject();
      resourceObject.setObjectNumber(resourceObjectNumber);
      resourceObject.setRevisionNumber(0);

      String XobjectValue = (String)resourceObject.getAttributeValue("/XObject");

      StringBuffer XObjectDict = new StringBuffer();
      // Without an /XObject entry a new inline dictionary holding only the appearance names is
      // built.
      if ( XobjectValue == null ) {
        XObjectDict.append("<<").append(resourceInfo).append(">>");
      } else {
        XobjectValue = XobjectValue.trim();
        char c = XobjectValue.charAt(0);
        if ( c == '<' ) {
          XObjectDict.append(XobjectValue);
          // The names go in before the closing ">>": "<< /Im1 5 0 R >>" becomes "<< /Im1 5 0 R
          // /12-3-0 40 0 R\r>>".
          XObjectDict.insert(XobjectValue.length()-2, ' '+resourceInfo);
          resourceObject.setAttribute("/XObject", XObjectDict.toString());
        } else if ( '0' <= c && c<= '9' ) {
          // An indirect /XObject dictionary is copied inline with the names added; the referenced
          // object itself is left unchanged.
          String ref = getObjectNumber(XobjectValue);
          PDFObject obj = getPDFObject(ref);
          String dictionaryBody = obj.getDictionaryBody().trim();
          // insert before the closing ">>"
          XObjectDict.append(dictionaryBody);
          XObjectDict.insert(dictionaryBody.length()-2,
            ' '+resourceInfo);
        } else {
          // Any other form of /XObject is left as it is, logged, and the names are not added.
          XObjectDict = null;
          Logger.log("XObject information could not be added to Page's Resources", 5);
        }
      }

      if ( XObjectDict != null ) {
        resourceObject.setAttribute("/XObject", XObjectDict.toString());
        XObjectDict = null;
      }

      // The resources copy is queued before the page is pointed to it.
      addNewObject(resourceObjectNumber, 0, resourceObject);

      pdfObj.setAttribute("/Resources", getObjectReference(resourceObject));

      // A new content stream object holding the Do operators.
      int objectNumber = createNewObject();
      StringBuffer XObjBuf = new StringBuffer();
      XObjBuf.append(objectNumber).append(" 0 obj\r\n");
      // The body ends with the '\r' of its last Do, so /Length excludes that byte: "/12-3-0 Do\r"
      // (11 bytes) gets /Length 10.
      XObjBuf.append("<< /Length ").append(contentStreamBody.length()-1).append(" >>\r\n");
      XObjBuf.append("stream\r\n");
      XObjBuf.append(contentStreamBody);
      XObjBuf.append("endstream\r\n").append("endobj\r\n");

      addNewObject(objectNumber, 0, XObjBuf.toString(), true);

      XObjBuf = null;

      try {
        String ref = getObjectReference(objectNumber, 0);
        // A page without /Contents makes trim throw; the exception is logged below and the page is
        // not queued.
        String contents = ((String)pdfObj.getAttributeValue("/Contents")).trim();
        Vector v = null;
        char c = contents.charAt(0);
        // An existing array is rebuilt with the new stream last: "[ 5 0 R ]" becomes "[ 5 0 R 41 0
        // R ]".
        if ( c == '[' ) {
          v = getReferencesFromArray(contents);
          v.addElement(ref);
        } else if ( '0' <= c && c<= '9' ) {
          v = new Vector();
          v.addElement(contents);
          v.addElement(ref);
        }
        pdfObj.setAttribute("/Contents", composeArray(v));

        // Queued under the page's own number, so the written page replaces the original in the
        // updated file.
        this.addNewObject( pdfObj.getObjectNumber(), 
                           pdfObj.getRevisionNumber(),
                           pdfObj, true);

        pdfObj = null;
      } catch ( Throwable e ) {
        Logger.log(e);
      }
    }

    // Cleared so the next drawData builds a new table.
    mPageXObjectStorage = null;
    return;
  }

  private String getResourceKey(PDFObject obj) {
    // The page must carry /Resources itself; a null value makes trim throw.
    String resources = (String)obj.getAttributeValue("/Resources");
    resources = resources.trim();
    char c = resources.charAt(0);
    // Inline resources are moved into a new object, queued and registered as an input object, and
    // the page's /Resources is replaced with a reference to it: e.g. object 42 and "42 0 R".
    if ( c == '<' ) {
      // create new Resources object
      int objectNumber = createNewObject();
      StringBuffer RsrcBuf = new StringBuffer();
      RsrcBuf.append(objectNumber).append(" 0 obj\r\n");
      RsrcBuf.append(resources).append("\r\n");
      RsrcBuf.append("endobj\r\n");

      addNewObject(objectNumber, 0, RsrcBuf.toString());

      addTemplateObject(createPDFObjectInfo(objectNumber, 0, RsrcBuf.toString()));

      RsrcBuf = null;

      resources = new StringBuffer().append(objectNumber).append(" 0 R").toString();
      obj.setAttribute("/Resources", resources);
    } 

    // Returns just the object number, e.g. "42".
    return getObjectNumber(resources);
  }

  public void writeDataToAPPDFObject(String data, WidgetInfo widgetInfo, PDFObject apPDFObject)
  {
    // The value is first passed through the field's format action, using the controller's locale
    // and the configured or default time zone.
    String formatReference = widgetInfo.getFormatReference();
    if ( formatReference != null ) {
      PDFObject formatObject = getPDFObject(getObjectNumber(formatReference));
      data = PDFObjectUtil.applyFormat(data, formatObject,
                                       LocaleUtil.getLocale(mFontCtrl.getLocale()),
                                       (mTimeZone!=null)?mTimeZone:TimeZone.getDefault());
      formatObject = null;
    }

    // The font label and size come from the widget's /DA, e.g. "/Helv 12 Tf" gives /Helv and 12.
    DAStruct DAValues = widgetInfo.getFontInfo();
    String fontLabel = DAValues.getFontName();
    float fontSize = DAValues.getFontSize();

    // The /DR label is translated to its base font name, e.g. /Helv to "Helvetica", which
    // FontController uses for widths and mappings.
    String baseFontName = mFieldsInfo.getBaseFontName(fontLabel);

    int alignment = widgetInfo.getAlignment();

    String fontReference = null;

    // When FormUtil.isTTFRequired reports that the data needs it, the "default" TrueType
    // substitute configured in mapFontFromConfig is used.
    if ( FormUtil.isTTFRequired(data) ) {
      // data needs the default TrueType font
      baseFontName = "default";
    }

    // A TrueType substitute replaces the label with its alias and points to the first of the five
    // reserved font objects, where embedSubsetTTF writes the top-level font.
    boolean isTTFUsed = mFontCtrl.isTTFUsed(baseFontName);
    if ( isTTFUsed ) {
      Integer TTFKey = mFontCtrl.getTTFKey(baseFontName);
      fontLabel = mFontCtrl.getTTFAliasName(baseFontName);
      StringBuffer sb = new StringBuffer();
      sb.append(TTFKey).append(" 0 R");
      fontReference = sb.toString();
      sb = null;
    }

    boolean multiline = widgetInfo.getMultiLine();
    boolean comb = widgetInfo.getComb();
    int maxlen = widgetInfo.getMaxLen();

    // Width and height are read from entries 2 and 3, so the box is taken to start at 0 0: "[0 0
    // 200 20]" gives width 200 and height 20.
    String bboxValue  = (String)apPDFObject.getAttributeValue("/BBox");
    float[] bboxCoeff = PDFObjectUtil.getRectCoords(bboxValue);
    float width = bboxCoeff[2];
    float height = bboxCoeff[3];

    // A font size of 0 in /DA asks for auto-sizing to the box.
    if ( fontSize == 0 ) {
      // 0 means fontsize should be adjusted
      fontSize = PDFObjectUtil.adjustFontSize(data, fontSize,
                                              baseFontName, multiline,
                                              width, height,
                                              mFontCtrl);
    }

    StringBuffer APStream = new StringBuffer();
    // The text is wrapped in a marked-content section tagged /Tx and saved graphics state.
    APStream.append("\n/Tx BMC\n");
    APStream.append("q\n");

    // Tf in its own text object sets the font in the graphics state, which the text objects
    // composed below then use.
    APStream.append("BT\n").append(fontLabel).append(' ');
    APStream.append(fontSize).append(" Tf\n").append("ET\n");

    
    float writingPositionY = 0.0f;
    if ( multiline ) {
      try {
        Vector contents = FormUtil.wrapAndSeparateLines(FormUtil.adjustCR(data),
                            fontSize, baseFontName, width, height,
                            mFontCtrl, alignment);
        int numberOfLines =  contents.size();

        for ( int i = 0; i < numberOfLines; i++ ) {
          /*  1 for the bottom border line,
              fontSize*(i+1) for the height of the lines so far */
          writingPositionY = height - 1 - fontSize*(i+1);
          composeEachLine(APStream, (String) contents.elementAt(i), baseFontName,
            fontSize, width, writingPositionY, alignment, 
            isTTFUsed, false, -1);
        }
        contents = null;
      } catch ( Throwable t ) {
        Logger.log(t, 1);
        // If wrapping fails, the whole value is drawn as one vertically centred line.
        writingPositionY = height/2 - fontSize/2;
        composeEachLine(APStream, data, baseFontName,
          fontSize, width, writingPositionY, alignment, 
          isTTFUsed, false, -1);
      }
    }
    else {
      // bidi conversion for single line field
      if ( Bidi.isBidiString(data) ) {
        // Right-to-left text is reordered before drawing, only for single-line fields.
        Bidi b = new Bidi();
        if ( alignment == 0 ) {
          // If left justified, treat as ltr.
          // This configuration is needed when
          // data starts with numeric or symbols.
          // e.g. telephone numbers ---
          b.setMode(0);
        }
        // The controller's locale, when set, guides the bidi processing.
        String localeStr = mFontCtrl.getLocale();
        if ( localeStr != null ) {
          b.setLocale(localeStr);
        }
        data = b.process(data);
      }

      // Center vertically if the field is tall enough,
      // otherwise place the text just below the top edge.
      if ( height > fontSize+1 ) { 
        // E.g. height 20 and size 10: 20 > 11, so y = 10 - 5 = 5.
        writingPositionY = height/2 - fontSize/2;
      } else {
        // E.g. height 10 and size 10: y = 10 - 1 - 10 = -1.
        writingPositionY = height - 1-fontSize;
      }
      // Only single-line fields pass the comb flag and MaxLen; multiline lines are drawn without
      // cells.
      composeEachLine(APStream, data, baseFontName, fontSize, width, 
        writingPositionY, alignment, 
        isTTFUsed, comb, maxlen);
    }
    // Closes the saved state and the /Tx section opened above.
    APStream.append("\nQ").append("\nEMC\n");

    // append stream to existing stream.
    apPDFObject.appendStream(APStream.toString());

    if ( fontReference == null ) {
      // Without a TrueType substitute, the font's reference comes from the AcroForm /DR entry for
      // the label.
      fontReference = mFieldsInfo.getDefaultFontReference(fontLabel);
    }

    StringBuffer fontSourceReference = new StringBuffer();
    // The resource entry, e.g. "/Helv 5 0 R".
    fontSourceReference.append(fontLabel).append(' ').append(fontReference);
    String newAPResources = null;
    String APResources = (String)apPDFObject.getAttributeValue("/Resources");
    // Without resources the appearance gets "<< /Font << /Helv 5 0 R >> >>".
    if ( APResources == null ) {
        // create font resources
        StringBuffer APResourceBuffer = new StringBuffer();
        APResourceBuffer.append("<< /Font << ").append(fontSourceReference.toString()).append(" >> >>");
        newAPResources = APResourceBuffer.toString();
        APResourceBuffer = null;
    } else {
      Hashtable resourceDictionary = null;
      try {
         resourceDictionary = PDFObjectUtil.parseDictionary(APResources);
      } catch ( Throwable e ) {
        Logger.log(e);
      }
      if ( resourceDictionary != null ) {
        // judge.. string case or indirect reference case
        String fontDictValue = (String)resourceDictionary.get("/Font");
        StringBuffer fontDictValueBuffer = new StringBuffer();
        // Resources without /Font get a new inline font dictionary holding only this entry.
        if ( fontDictValue == null ) {
          fontDictValueBuffer.append("<<").append(fontSourceReference.toString()).append(">>");
        } else {
          // An indirect font dictionary is replaced by an inline copy of the referenced body.
          if ( !fontDictValue.trim().startsWith("<") ) {
            fontDictValue = getPDFObject(getObjectNumber(fontDictValue)).getDictionaryBody().trim();
          }
          fontDictValueBuffer.append(fontDictValue);
          // The entry goes in before the first ">>": "<< /F1 6 0 R >>" becomes "<< /F1 6 0 R /Helv
          // 5 0 R>>".
          fontDictValueBuffer.insert(fontDictValueBuffer.toString().indexOf(">>"), fontSourceReference.toString());
        }
        resourceDictionary.put("/Font", fontDictValueBuffer.toString());
        fontDictValue = null;
        fontDictValueBuffer = null;
        StringBuffer APResourceValueBuffer = new StringBuffer();
        APResourceValueBuffer.append("<<");
        // The dictionary is rebuilt in Hashtable order, each key written directly before its
        // value, so the original key order is not kept.
        Enumeration drKeys = resourceDictionary.keys();
        while ( drKeys.hasMoreElements() ) {
          String key = (String)drKeys.nextElement();
          String value = (String)resourceDictionary.get(key);
          APResourceValueBuffer.append(key).append(value);
        }
        APResourceValueBuffer.append(">>");
        newAPResources = APResourceValueBuffer.toString();
        APResourceValueBuffer = null;
      }
    }
    fontSourceReference = null;
    APResources = null;
    apPDFObject.setAttribute("/Resources", newAPResources);

    // Queued under the appearance's number, replacing any earlier queued version of it.
    this.addNewObject( apPDFObject.getObjectNumber(), apPDFObject.getRevisionNumber(),
                       apPDFObject, true);
    
  }

  /**
   * Emits one text object: a TD start position, then either the whole string or, for comb fields,
   * one Tj per character centred in its cell. The fontLabel parameter receives the base font name,
   * which FontController uses for widths and glyph ids.
   */
  private void composeEachLine(StringBuffer APStream, String data,
                                    String fontLabel, float fontSize,
                                    float width, float height,
                                    int alignment, boolean isTTFUsed,
                                    boolean isComb, int maxlen)
  {
    APStream.append("BT\n");
    APStream.append(getStartingPosition(data, fontLabel, fontSize, 
      width, height, alignment, isComb, maxlen));

    // Comb layout splits the width into maxlen equal cells and draws at most maxlen characters:
    // width 100 and MaxLen 5 give 20-unit cells.
    if ( isComb && maxlen > 0 ) {
      float dividedWidth = width/(float)maxlen;
      float totalTextWidth = 0f;
      float eachTextWidth = 0f;
      int len = 0;
      if ( data.length() > maxlen ) {
        len = maxlen;
      } else {
        len = data.length();
      }

      for(int i=0; i < len; i++) {
        eachTextWidth = mFontCtrl.getWidth(fontLabel,data.charAt(i),fontSize);
        // With 8-unit glyphs in 20-unit cells, the first Td moves 6 and the following ones 8 + 6 =
        // 14 more, so each glyph starts 20 after the previous one.
        APStream.append(Float.toString(totalTextWidth+(dividedWidth-eachTextWidth)/2f)+" 0 Td\r");
        if ( isTTFUsed ) {
          // retrieve Glyf ID
          APStream.append("<");
          // With a TrueType substitute, the text is written as a hex string of glyph ids from the
          // controller.
          APStream.append(mFontCtrl.getGlyfID(fontLabel,
                                data.substring(i,i+1)));
          APStream.append("> Tj\r");
        } else {
          APStream.append("(");
          // Otherwise a literal string is used, with special characters escaped.
          APStream.append(PDFString.escape(data.substring(i,i+1)));
          APStream.append(") Tj\r");
        }
        // Td is relative to the previous character's start
        totalTextWidth = eachTextWidth+(dividedWidth-eachTextWidth)/2;
        eachTextWidth = 0f;
      }

    } else {
      // Non-comb text is drawn in one Tj, hex glyph ids or an escaped literal as above.
      if ( isTTFUsed ) {
        // retrieve Glyf ID
        APStream.append('<');
        APStream.append(mFontCtrl.getGlyfID(fontLabel, data));
        APStream.append("> Tj\n");
      } else {
        // escape data value
        APStream.append('(');
        APStream.append(PDFString.escape(data));
        APStream.append(") Tj\n");
      }
    }
    APStream.append("ET\n");
  }


  /**
   * Returns "x y TD\n". Left alignment uses x = 1, and a computed x that is not positive also
   * falls back to 1.
   */
  private String getStartingPosition(String data, String fontLabel, float fontSize, float width, float height, int alignment, boolean isComb, int maxlen) {
    StringBuffer sb = new StringBuffer();
    float totalTextWidth = mFontCtrl.getTextWidth(fontLabel, data, fontSize);
    float currentX = 0f;
    if ( isComb && maxlen > 0 ) {
      // Comb centring and right alignment move by whole cells: MaxLen 5, two characters and width
      // 100 give (5 - 2) / 2 = 1 cell (20) for centre and 3 cells (60) for right.
      float dividedWidth = width/(float)maxlen;
      int len2 = 0;
      if ( data.length() > maxlen ) {
        len2 = maxlen;
      } else {
        len2 = data.length();
      }
      switch ( alignment ) {
      case 0:
        sb.append("1");
      break;
      case 1:
        // The halving is integer division, so MaxLen 6 with three characters moves by 1 cell, not
        // 1.5.
        currentX = dividedWidth * ((maxlen-len2)/2);
        if ( currentX > 0.0f ) {
            sb.append(Float.toString(currentX));
        } else {
          sb.append("1");
        }
        currentX = 0f;
      break;
      case 2:
        currentX = dividedWidth * (maxlen-len2);
        if ( currentX > 0.0f ) {
          sb.append(Float.toString(currentX));
        }
        else {
          sb.append("1");
        }
        currentX = 0f;
      break;
      default:
      break;
      }
    } else {
      switch ( alignment ) {
        case 0:
          sb.append("1");
        break;
        case 1:
          // E.g. width 100 and text width 40: centre gives x = 30.
          currentX = (width - totalTextWidth)/2;
          if ( currentX > 0.0f ) {
            sb.append(Float.toString(currentX));
          }
          else {
            sb.append("1");
          }
          currentX = 0f;
        break;
        case 2:
          // Right alignment keeps one unit of margin: width 100 and text width 40 give x = 59.
          currentX = width - totalTextWidth - 1;
          if ( currentX > 0.0f ) {
            sb.append(Float.toString(currentX));
          }
          else {
            sb.append("1");
          }
          currentX = 0f;
        break;
        default:
        break;
      }
    }

    // The y value is the baseline computed by the caller.
    sb.append(" " + Float.toString(height) + " TD\n");
    return sb.toString();
  }

  private String getNewAPKey(String apReference) {
    // Copied documents get a newly reserved number; otherwise the number of the existing reference
    // is reused, e.g. "40" for "40 0 R".
    if ( mCopyDocumentInfo.isDocumentCopied() ) {
      return Integer.toString(createNewObject());
    } else {
      return getObjectNumber(apReference);
    }
  }


  public boolean embedSubsetTTF() throws IOException {

    // Only TrueType fonts registered with the controller and given a subset are written.
    XDOTable tmpTable = mFontCtrl.getNewTTFTable();
    Hashtable tmpPDFTTFSubsetTable = mFontCtrl.getNewTTFSubsetTable();

    Vector fontNames = tmpTable.getKeys();
    for ( int i=0; i < fontNames.size(); i++ ) {
      String fontName = (String)fontNames.elementAt(i);
      // The five objects go to fontKey through fontKey + 4, the consecutive numbers reserved by
      // getNewTTFKey.
      int objectNumber = ((FontAlias)tmpTable.getObject(i)).fontKey;
      PDFTTFSubset ttfSubset = (PDFTTFSubset)tmpPDFTTFSubsetTable.get(fontName);
      // Fonts without subset data are skipped, and their reserved numbers stay non-writable
      // placeholders.
      if ( ttfSubset == null ) continue;
      // Writes, in order, the Type0 font, its CIDFontType2 descendant, the font descriptor, the
      // FontFile2 stream and the ToUnicode map.
      for ( int j = 0; j < 5; j++ ) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        switch ( j ) {
        case 0:
          ttfSubset.writeType0(output);
        break;
        case 1:
          ttfSubset.writeCIDType2(output);
        break;
        case 2:
          ttfSubset.writeFontDesc(output);
        break;
        case 3:
          ttfSubset.writeFontFile2(output);
        break;
        case 4:
          ttfSubset.writeToUnicode(output);
        break;
        default:
        break;
        }

        // subset objects may contain non-ascii bytes, so they are kept as byte[]
        this.addNewObject(objectNumber+j, 0, output.toByteArray());
        // Closing a ByteArrayOutputStream has no effect; the bytes were already copied by
        // toByteArray.
        output.close();
        output = null;
      }

    }
    tmpPDFTTFSubsetTable = null;
    tmpTable = null;
    return true;
  }

  /**
   * Reserve five consecutive object numbers for an embedded TrueType
   * font and return the first one. The others are obtained by
   * adding 1 to 4 to it.
   */
  private synchronized Integer getNewTTFKey() {
    // Numbers come from createNewObject, which increments one counter, so the five are
    // consecutive: if the next free number is 120, 120 to 124 are reserved and 120 is returned.
    int ttfKey = -1;
    for (int i = 0; i < 5; i++) {
      if (i == 0) {
        ttfKey = createNewObject();
      } else {
        createNewObject();
      }
    }
    return new Integer(ttfKey);
  }

  /**
   * Logs the attributes of every in-use input object at level 1, one line per object.
   */
  protected void logTemplateObjectInfo() {
    int size = mTemplateObjectNumberStorage.size();
    Object objectNumber = null;
    StringBuffer buffer = new StringBuffer();
    PDFObject pdfObject = null;
    PDFObjectInfo pdfObjectInfo = null;
    for (int i=0; i<size; i++) {
      // objectNumber is reused below to hold attribute names.
      objectNumber = (Integer)mTemplateObjectNumberStorage.elementAt(i);
      pdfObjectInfo = getPDFObjectInfo((Integer)objectNumber);
      if ( pdfObjectInfo.getFlag()  == 'f') continue;
      pdfObject = pdfObjectInfo.getPDFObject();
      buffer.append("ObjectNumber : ").append(objectNumber).append(">>>>>>>>>\n");
      Enumeration attributes = pdfObject.getAttributes();
      if ( attributes == null ) continue;
      while ( attributes.hasMoreElements() ) {
        objectNumber = attributes.nextElement();
        Object value = pdfObject.getAttributeValue((String)objectNumber);
        buffer.append(objectNumber).append(" : ").append(value).append("  ,  ");
      }
      buffer.append('\n');
    }
    Logger.log(buffer.toString(), 1);
  }

  private String getObjectNumber(String objectReference) {
    // Returns the first whitespace-separated token, e.g. "12" from "12 0 R"; null input throws
    // NullPointerException and blank input NoSuchElementException.
    return new StringTokenizer(objectReference).nextToken();
  }

  private PDFObjectInfo getPDFObjectInfo(Integer objectNumber) {
    // A number that is not stored makes elementAt(-1) throw ArrayIndexOutOfBoundsException.
    int index = mTemplateObjectNumberStorage.indexOf(objectNumber);
    return (PDFObjectInfo) mTemplatePDFObjectInfoStorage.elementAt(index);
  }

  private PDFObjectInfo getPDFObjectInfo(String objectNumber) {
    // The String is parsed as a decimal Integer, so surrounding spaces or "12 0 R" throw
    // NumberFormatException.
    int index = mTemplateObjectNumberStorage.indexOf(new Integer(objectNumber));
    return (PDFObjectInfo) mTemplatePDFObjectInfoStorage.elementAt(index);
  }

  private PDFObjectInfo getPDFObjectInfo(int objectNumber) {
    int index = mTemplateObjectNumberStorage.indexOf(new Integer(objectNumber));
    return (PDFObjectInfo) mTemplatePDFObjectInfoStorage.elementAt(index);
  }

  private PDFObject getPDFObject(Integer objectNumber) {
    int index = mTemplateObjectNumberStorage.indexOf(objectNumber);
    return ((PDFObjectInfo) mTemplatePDFObjectInfoStorage.elementAt(index)).getPDFObject();
  }

  public PDFObject getPDFObject(String objectNumber) {
    PDFObject obj = null;
    // Unlike the other lookups, this one turns any failure, including an unknown or unparsable
    // number, into null.
    try {
      int index = mTemplateObjectNumberStorage.indexOf(new Integer(objectNumber));
      obj = ((PDFObjectInfo) mTemplatePDFObjectInfoStorage.elementAt(index)).getPDFObject();
    } catch ( Throwable e ) {
      return null;
    }
    return obj;
  }

  public PDFObject getPDFObject(int objectNumber) {
    int index = mTemplateObjectNumberStorage.indexOf(new Integer(objectNumber));
    return ((PDFObjectInfo) mTemplatePDFObjectInfoStorage.elementAt(index)).getPDFObject();
  }

  /**
   * write PDF object stored in mNewPDFObjectInfoStorage to PDF document file
   */
  public synchronized void writeNewObjects() throws IOException {
    // Appends every writable queued object at the file end and records its offset; it must run
    // before generateXREF.
    mNewPDFObjectInfoStorage.writeObjects(mRAF);
  }

  /**
   * generate XREF table for newly created objects and the document
   */
  public void generateXREF(boolean writeIdentifiers) throws IOException {
    // The returned offset becomes /Prev for the next update; if nothing was written, the previous
    // offset is kept.
    mTrailerInfo.mLastXREFOffset = mNewPDFObjectInfoStorage.generateXREF(mTrailerInfo, mRAF, writeIdentifiers);
  }

  public void generateXREF() throws IOException {
    generateXREF(false);
  }

  /**
   * Closes the file and releases font data; errors are ignored, and mRAF is null afterwards.
   */
  public void cleanup() {
    try {
      if ( mRAF != null ) {
        mRAF.close();
      }
      mRAF = null;
      mFontCtrl.cleanup();
    } catch ( Throwable t ) {
    }
  }

  /**
   * create template(empty) appearance stream buffer
   */
  public String createTemplateAPObject(WidgetInfo widgetInfo) {
    // Creates an empty Form XObject sized to the widget's /Rect, with the /DR font of the widget's
    // /DA in its resources. It points the widget's /AP at it and returns the new object number as
    // a String.
    int objectNumber = createNewObject();
    String buffer = null;
    
    float[] coordinates = widgetInfo.getRectCoords();
    // The label comes from the widget's font info, and its reference from the AcroForm /DR font
    // dictionary.
    String fontLabel = widgetInfo.getFontInfo().getFontName(); // e.g. /Helv
    String fontValue = (String)mFieldsInfo.getDefaultFontResources().get(fontLabel); // e.g. 2 0 R
    float rotate = widgetInfo.getRotation();
	
    StringBuffer sb = new StringBuffer();
    sb.append(objectNumber).append(" 0 obj\r\n");
    sb.append("<< /Length 0 ");
    sb.append("/Type /XObject ");
    sb.append("/Subtype /Form ");

    // For widgets rotated by 90 or 270 degrees, width and height are swapped and a
    // rotate-then-translate matrix is added: Rect [10 20 110 40] gives BBox [0 0 20.0 100.0] and a
    // translation by 100.
    if ( rotate == 90.0f || rotate == 270.0f || rotate == -90.0f ) {
      float width = coordinates[  3] - coordinates[  1];
      float height = coordinates[  2] - coordinates[  0];
      sb.append("/BBox [ 0 0 ").append(width).append(' ').append(height).append(" ] ");

      // Must swap both width and height
      float[] matrix = 
        FPUtil.productMatrix(FPUtil.getRotateNumbers((int)rotate),
                              FPUtil.getTransNumbers(height,0f));
      sb.append("/Matrix [ ");
      for (int i=0 ; i<matrix.length; i++) {
        sb.append(matrix[  i]).append(' ');
      }
      sb.append(" ] ");
    } else {
      // Unrotated: Rect [10 20 110 40] gives BBox [0 0 100.0 20.0].
      sb.append("/BBox [ 0 0 ").append(coordinates[  2] - coordinates[  0]);
      sb.append(' ').append(coordinates[  3] - coordinates[  1]).append(" ] ");
    }

    sb.append("/Resources << /ProcSet [ /PDF /Text ] ");
    sb.append("/Font << ").append(fontLabel).append(' ');
    sb.append(fontValue).append(" >> >> >>\r\n");
    sb.append("stream\r\n");
    sb.append("endstream\r\n");
    sb.append("endobj\r\n");

    StringBuffer sb2 = new StringBuffer();
    sb2.append("<</N ").append(objectNumber).append(" 0 R >>");
    // /AP is set on the widget's in-memory input object; this method does not queue the widget
    // object.
    getPDFObject(widgetInfo.getObjectNumber()).setAttribute("/AP", sb2.toString());
    sb2 = null;

    buffer = sb.toString();
    // Queued for writing and also registered as an input object, so later getPDFObject calls with
    // this number find it.
    addNewObject(objectNumber, 0, buffer);
    addTemplateObject(createPDFObjectInfo(objectNumber, 0, buffer));

    sb = null;
    buffer = null;
    return Integer.toString(objectNumber);
  }

  private PDFObjectInfo createPDFObjectInfo(int objectNumber,
                                            int revisionNumber,
                                            String data) {
    PDFObjectInfo pdfObjectInfo = new PDFObjectInfo();
    pdfObjectInfo.setObjectNumber(objectNumber);
    pdfObjectInfo.setGenerationNumber(revisionNumber);
    // Flag 'n' marks the object as in use, so optimize and logTemplateObjectInfo do not skip it.
    pdfObjectInfo.setFlag('n');
    pdfObjectInfo.setData(data);
    return pdfObjectInfo;
  }

  /**
   * Reserves the next number with a null, non-writable placeholder; it is written only after
   * addNewObject replaces it with content.
   */
  public int createNewObject() {
    return mNewPDFObjectInfoStorage.createNewObject();
  }

  /**
   * Throws if the catalog number is not among the stored input objects.
   */
  public PDFObject getCatalog() {
    return getPDFObject(mTrailerInfo.mCatalogObjectNumber);
  }

  public FieldsInfo getFieldsInfo() {
    return mFieldsInfo;
  }

  public Vector getFieldNames(int fieldType) {
    return mFieldsInfo.getFieldNames(fieldType);
  }

  private void collectPages() {
    collectPages(true);
  }

  private void collectPages(boolean isNew) {
    // isNew forces a new walk of the page tree; otherwise an existing list is reused.
    if ( ! isNew &&
         mCopyDocumentInfo.existingPageObjectsList != null )
      return;

    Vector pages = new Vector();
    // mCopyDocumentInfo must have been set by reorgPages.
    processPageTreeNode(pages, mCopyDocumentInfo.rootPagesPDFObject);
    mCopyDocumentInfo.existingPageObjectsList = pages;
    pages = null;
  }
  
  private void processPageTreeNode(Vector pages, PDFObject pdfObject) {
    String kidsValue = (String) pdfObject.getAttributeValue("/Kids");
    // Kids are reduced to object numbers, as in getListFromArray.
    Vector kids = getListFromArray(kidsValue);
    PDFObject kidObject = null;
    String kid = null;
    kidsValue = null;
    int numberOfKids = kids.size();
    for ( int x=0; x<numberOfKids; x++ ) {
      kid = (String) kids.elementAt(x);
      kidObject = getPDFObjectInfo(kid).getPDFObject();
      // Kids of type /Page are collected in order; any other kid is walked as a Pages node, so the
      // list follows document page order depth-first.
      if ( "/Page".equals(((String)kidObject.getAttributeValue("/Type"))) ) {
        pages.addElement(kidObject);
      } else {
        processPageTreeNode(pages, kidObject);
      }
    }
    pdfObject = null;
    kids = null;
  }

  /**
   * get page information from each PDF page
   * the first page is 1
   */
  public PDFObject getPagePDFObject(int pageIndex) throws Throwable {
    try {
      // The page list is collected once and then reused.
      collectPages(false);
      Vector existingPageObjectsList =
        mCopyDocumentInfo.existingPageObjectsList;

      int size = existingPageObjectsList.size();
      // Page indexes are 1-based; 0, negatives and values above the page count throw
      // IllegalArgumentException.
      if ( pageIndex < 1 || pageIndex > size ) {
        Logger.log("The pageIndex value is invalid", 5);
        throw new IllegalArgumentException("The pageIndex value is invalid");
      }
      
      PDFObject pagePDFObject = (PDFObject)
        existingPageObjectsList.elementAt(pageIndex - 1);
      existingPageObjectsList = null;
      return pagePDFObject;
    } catch ( Throwable e ) {
      throw e;
    }
  }

  private float[] getVisibleSpace(PDFObject pdfObject) throws Throwable {
    try {
      String cropBoxBounbdaries =
        (String) pdfObject.getAttributeValue("/CropBox");

      float[] space = null;
      // The CropBox is used when present, otherwise the MediaBox.
      if ( cropBoxBounbdaries != null ) {
        space = FPUtil.getRectangle(cropBoxBounbdaries);
        cropBoxBounbdaries = null;
      } else {
        // if cropbox does not exist, use mediabox instead
        String mediaBoxBounbdaries =
          (String) pdfObject.getAttributeValue("/MediaBox");
        space = FPUtil.getRectangle(mediaBoxBounbdaries);
        mediaBoxBounbdaries = null;
      }
      return space;

    } catch ( Throwable e ) {
      // Failures are logged and rethrown to the caller.
      Logger.log("Page size can't be obtained.", 5);
      throw e;
    }
  }

  /**
   * Add a signature field at the top of the page.
   * alignment: 1000 top left, 1001 top center, 1002 top right
   */
  public int addSignatureField(int pageIndex, int alignment, String fieldName, float width, float height) {
    try {
      // Only negative sizes are replaced by the defaults of 100 by 30; zero is kept.
      if ( width < 0 ) width = mDefaultSignatureFieldLength;
      if ( height < 0 ) height = mDefaultSignatureFieldHeight;
      PDFObject pdfObject = getPagePDFObject(pageIndex);
      float[] visibleSpace = getVisibleSpace(pdfObject);
      // Page size is measured from the visible box, e.g. [0 0 612 792] gives 612 by 792.
      float pageWidth = FPUtil.getDistance(visibleSpace[0], visibleSpace[2]);
      float pageHeight = FPUtil.getDistance(visibleSpace[1], visibleSpace[3]);
      //set rotate value from pdfObject
      String rotateValue = (String)pdfObject.getAttributeValue("/Rotate");
      // /Rotate 90 swaps the field's width and height and places it along the left edge; any other
      // rotation is positioned as unrotated.
      float rotate=0f;
      if ( rotateValue != null ) {
        rotate = VersionUtil.parseFloat(rotateValue.trim());
      }
      // An alignment other than 1000 to 1002 keeps this all-zero rectangle.
      float[] coordinates = new float[4];
      switch ( alignment ) {
      case 1000:
        if ( rotate == 0 ) {
          coordinates = getCoords(visibleSpace[0], visibleSpace[1]+pageHeight-height, width, height);
        }
        else if ( rotate == 90 ) {
          coordinates = getCoords(visibleSpace[0], visibleSpace[1], height, width);
        }
        else {
          coordinates = getCoords(visibleSpace[0], visibleSpace[1]+pageHeight-height, width, height);
        }
      break;
      case 1001:
        if ( rotate == 0 ) {
          // Centred at the top: box [0 0 612 792] with a 100 by 30 field gives [256.0 762.0 356.0
          // 792.0].
          coordinates = getCoords(visibleSpace[0]+pageWidth/2-width/2,
                                    visibleSpace[1]+pageHeight-height, width, height);
        }
        else if ( rotate == 90 ) {
          // Rotated centre: x stays at the left edge and y is centred on the page height using the
          // field width.
          coordinates = getCoords(visibleSpace[0], visibleSpace[1]+pageHeight/2-width/2, height, width);
        }
        else {
          coordinates = getCoords(visibleSpace[0]+pageWidth/2-width/2,
                                                visibleSpace[1]+pageHeight-height, width, height);
        }
      break;
      case 1002:
        if ( rotate == 0 ) {
          coordinates = getCoords(visibleSpace[0]+pageWidth-width, visibleSpace[1]+pageHeight-height, width, height);
        }
        else if ( rotate == 90 ) {
          coordinates = getCoords(visibleSpace[0], visibleSpace[1]+pageHeight-width, height, width);
        }
        else {
          coordinates = getCoords(visibleSpace[0]+pageWidth-width, visibleSpace[1]+pageHeight-height, width, height);
        }
      break;
      default:
      }

      // The rotation is passed on as an int, so the widget's /MK records it.
      return addSignatureField(pageIndex, coordinates, fieldName, (int)rotate);
    } catch ( Throwable t ) {
      // Any failure is logged and -1 is returned instead of an object number.
      Logger.log(t);
      StringBuffer sb = new StringBuffer();
      sb.append("Signature field [").append(fieldName);
      sb.append("] is not signed properly.");
      Logger.log(sb.toString(), 5);
      return -1;
    }
  }
  
  /**
   * get Rect array from position info based on page information 
   */
  private float[] getCoords(float visibleX, float visibleY, 
                           float width, float height) {
    // Converts a lower-left corner and size into /Rect order: (10, 20) with 100 by 30 gives [10 20
    // 110 50].
    float[] coordinates = new float[4];
    coordinates[ 0] = visibleX; // lower left x
    coordinates[ 1] = visibleY; // lower left y
    coordinates[ 2] = visibleX+width; // upper right x
    coordinates[ 3] = visibleY+height; // upper right y  
    return coordinates;
  }
  
  public int addSignatureField(int pageIndex, float[] coordinates, String fieldName) {
    // Without a rotation argument no /MK /R is written.
    return addSignatureField(pageIndex, coordinates, fieldName, 0);
  }

  /**
   * Adds an unsigned signature widget to a page: references it from the page's /Annots and the
   * AcroForm's /Fields, creating or externalizing the AcroForm as needed, ensures a Helvetica
   * resource, and queues every changed object. Returns the widget's object number, or -1 on
   * failure.
   */
  public int addSignatureField(int pageIndex, float[] coordinates, String fieldName, int rotate) {
    StringBuffer temp = null;
    int signatureObjectNumber = -1;
    String signatureFieldReference = null;

    try {
      // Modify page information
      PDFObject pagePDFObject = getPagePDFObject(pageIndex);

      // The widget's number is reserved first, so its reference can be added to /Annots and
      // /Fields before the widget itself is built.
      signatureObjectNumber = createNewObject();

      temp = new StringBuffer();
      temp.append(signatureObjectNumber).append(" 0 R");
      signatureFieldReference = temp.toString();
      temp = null;

      String AnnotationsValue = (String)pagePDFObject.getAttributeValue("/Annots");
      // A page without /Annots gets a one-element array.
      if ( AnnotationsValue == null ) {
        temp = new StringBuffer();
        temp.append('[').append(signatureFieldReference).append(']');
        pagePDFObject.setAttribute("/Annots", temp.toString());
      } else {
        AnnotationsValue = AnnotationsValue.trim();
        char c = AnnotationsValue.charAt(0); 
        PDFObject indirectlyPointedObject = null;
        // An indirect /Annots array is edited in its own object, which is rewritten under the same
        // number and revision.
        if ( '0' <= c && c<= '9' ) {
          indirectlyPointedObject = getPDFObject(getObjectNumber(AnnotationsValue));
          AnnotationsValue = indirectlyPointedObject.getNonDictionary();
        }
        // The reference is inserted before the first ']', so the array value must be complete.
        AnnotationsValue = addReferenceToArray(AnnotationsValue, signatureFieldReference);

        if ( indirectlyPointedObject != null ) {
          int annotsObjectNumber = indirectlyPointedObject.getObjectNumber();
          int revision = indirectlyPointedObject.getRevisionNumber();
          temp = new StringBuffer();
          temp.append(annotsObjectNumber).append(' ');
          temp.append(revision).append(" obj ");
          temp.append(AnnotationsValue).append(" endobj");
          addNewObject(annotsObjectNumber, revision, temp.toString());
        } else {
          pagePDFObject.setAttribute("/Annots", AnnotationsValue);
        }

        indirectlyPointedObject = null;
      }
      AnnotationsValue = null;
      temp = null;

      // The page is queued in every case, since /Annots may have changed on it.
      addNewObject(pagePDFObject.getObjectNumber(), pagePDFObject.getRevisionNumber(), pagePDFObject);

      // Returns null when /Helv already exists in the AcroForm fonts; otherwise it creates an
      // encoding and a Type1 font object and returns the font's number under "FontKey".
      Hashtable helvFont = addHelvetica();

      // Modify AcroForm
      PDFObject catalogPDFObject = mCopyDocumentInfo.catalogPDFObject;
      String AcroForm = (String)catalogPDFObject.getAttributeValue("/AcroForm");
      // A document without an AcroForm gets a new one listing only this field, with a /Helv font
      // in /DR and a default /DA.
      if ( AcroForm == null ) {
        int acroFormObjectNumber = createNewObject();
        temp = new StringBuffer();
        temp.append(acroFormObjectNumber).append(" 0 obj").append(CRLF);
        temp.append("<<").append(CRLF);
        temp.append("/Fields [ ").append(signatureFieldReference);
        temp.append(" ]").append(CRLF);
        int helvFontKey = ((Integer)helvFont.get("FontKey")).intValue();
        temp.append("/DR << /Font << /Helv ").append(helvFontKey);
        temp.append(" 0 R >> >>").append(CRLF);
        temp.append("/DA (/Helv 0 Tf 0 g )").append(CRLF);
        temp.append(">>").append(CRLF);
        temp.append("endobj").append(CRLF);
        addNewObject(acroFormObjectNumber, 0, temp.toString());
        // Registered as an input object so later lookups of the new number succeed.
        addTemplateObject(createPDFObjectInfo(acroFormObjectNumber, 0, temp.toString()), true);
        catalogPDFObject.setAttribute("/AcroForm", acroFormObjectNumber+" 0 R");
      } else {
        AcroForm = AcroForm.trim();
        PDFObject acroFormObject = null;
        // An inline AcroForm is moved into its own object so it can be rewritten by number, and
        // the catalog is pointed to it.
        if ( AcroForm.charAt(0) == '<' ) {
          int acroFormObjectNumber = createNewObject();
          temp = new StringBuffer();
          temp.append(acroFormObjectNumber).append(" 0 obj").append(CRLF);
          temp.append(AcroForm).append(CRLF);
          temp.append("endobj").append(CRLF);
          addNewObject(acroFormObjectNumber, 0, temp.toString());
          addTemplateObject(createPDFObjectInfo(acroFormObjectNumber, 0, temp.toString()), true);
          acroFormObject = getPDFObject(acroFormObjectNumber);
          catalogPDFObject.setAttribute("/AcroForm", acroFormObjectNumber+" 0 R");
          temp = null;
        } else {
          acroFormObject = getPDFObject(getObjectNumber(AcroForm));
        }

        String Fields = (String) acroFormObject.getAttributeValue("/Fields");
        // The reference is inserted before the first ']' of /Fields.
        Fields = addReferenceToArray(Fields, signatureFieldReference);
        acroFormObject.setAttribute("/Fields", Fields);
        Fields = null;

        addNewObject(acroFormObject.getObjectNumber(), acroFormObject.getRevisionNumber(), acroFormObject);
        acroFormObject = null;
      }
      // The catalog is queued in every case, since /AcroForm may have been replaced.
      addNewObject(catalogPDFObject.getObjectNumber(), catalogPDFObject.getRevisionNumber(), catalogPDFObject);
      catalogPDFObject = null;
      
      temp = new StringBuffer();
      temp.append(signatureObjectNumber).append(" 0 obj").append(CRLF);
      temp.append("<<").append(CRLF);
      temp.append("/Type /Annot").append(CRLF);
      temp.append("/Subtype /Widget").append(CRLF);
      // /FT /Sig marks the widget as a signature field with no value yet.
      temp.append("/FT /Sig").append(CRLF);
      // /F 4 sets the Print annotation flag.
      temp.append("/F 4").append(CRLF);
      temp.append("/P ").append(pagePDFObject.getObjectNumber());
      temp.append(' ').append(pagePDFObject.getRevisionNumber()).append(" R").append(CRLF);
      temp.append("/T (").append(fieldName).append(')').append(CRLF);
      temp.append("/MK <<");
      // /MK /R is written only for rotated pages, matching the swapped rectangle computed by the
      // caller.
      if ( rotate != 0 ) {
        temp.append(" /R ").append(rotate);
      }
      temp.append(">>").append(CRLF);
      temp.append("/DA (/Helv 0 Tf 0 g)");
            
      // Coordinates are written as floats, e.g. "[ 256.0 762.0 356.0 792.0 ]".
      temp.append("/Rect [ ");
      for ( int i=0; i < coordinates.length; i++ ) {
        temp.append(coordinates[ i]).append(' ');
      }
      temp.append(']').append(CRLF);
      temp.append(">>").append(CRLF);
      temp.append("endobj").append(CRLF);

      addNewObject(signatureObjectNumber, 0, temp.toString());
      // Registered as an input object with replacement, so later lookups by this number see the
      // widget.
      addTemplateObject(createPDFObjectInfo(signatureObjectNumber, 0, temp.toString()), true);
      pagePDFObject = null;

      if ( Logger.isEnabled(1) ) {
        StringBuffer sb = new StringBuffer();
        sb.append("Signature field [").append(fieldName);
        sb.append("] is added properly.");
        Logger.log(sb.toString(), 1);
      }
    } catch ( Throwable t ) {
      Logger.log(t);
      StringBuffer sb = new StringBuffer();
      sb.append("Signature field [").append(fieldName);
      sb.append("] is not signed properly.");
      Logger.log(sb.toString(), 5);
      // Objects queued before the failure stay queued; only the returned number signals the error.
      signatureObjectNumber = -1;
    }

    return signatureObjectNumber;
  }

  private String addReferenceToArray(String stringArray, String reference) {
    StringBuffer array = new StringBuffer();
    array.append(stringArray);
    // Inserts " reference" before the first ']': "[ 4 0 R ]" plus "9 0 R" gives "[ 4 0 R  9 0 R]";
    // input without ']' makes insert throw.
    array.insert(stringArray.indexOf("]"), ' '+reference);
    return array.toString();
  }

  private Hashtable addHelvetica() {
    Hashtable ret = null;
    try {
      String baseFontName = null;
      String fontName = null;
      // /Helv is considered present when the AcroForm /DR maps it to a base font.
      if ( mFieldsInfo.getBaseFontName("/Helv") != null ) {
        // Helvetica already exists
        return null;
      } else {
        baseFontName = "Helvetica";
        fontName = "/Helv";
      }
      Type1FontDef type1Font = new Type1FontDef();

      // The encoding object is created first; its number is passed to Type1FontDef so the
      // definitions it builds carry this number.
      int encodingNumber = createNewObject();
      String temp = type1Font.getEncodingDef(Integer.toString(encodingNumber));
      addNewObject(encodingNumber, 0, temp);
      addTemplateObject(createPDFObjectInfo(encodingNumber, 0, temp), true);

      int fontObjectNumber = createNewObject();
      // The font object is built with the base font name, its /Helv resource name and its own
      // number.
      temp = type1Font.getFontDef(baseFontName, fontName, Integer.toString(fontObjectNumber));
      addNewObject(fontObjectNumber, 0, temp);
      addTemplateObject(createPDFObjectInfo(fontObjectNumber, 0, temp), true);
      type1Font = null;
      // The map carries "BaseFontName", "FontName" and "FontKey"; a failure is logged and leaves
      // null.
      ret = new Hashtable(5);
      ret.put("BaseFontName", baseFontName);
      ret.put("FontName", fontName);
      ret.put("FontKey", new Integer(fontObjectNumber));
    } catch ( Throwable t ) {
      Logger.log(t);
    }
    return ret;
  }

  public static void main(String[] args) {
    // Level 1 enables the detailed log output.
    Logger.setLevel(1);
    test_addNewObject();
  }

  private static void test_addNewObject() {
    String fileName = "d:/temp/test.out";
    try {
      RandomAccessFile raf = new RandomAccessFile(fileName, "rw");
      PDFIncrementalEngine engine = new PDFIncrementalEngine(raf);
      // The trailer values must be set before setObjectSize, which creates the new-object store
      // that addNewObject uses.
      engine.setCatalogObjectReference("1 0 R");
      engine.setLastXREFOffset(10000);
      engine.setObjectSize(100);
      byte[] data = {'0', '1', '2', '3'};
      // Queues numbers out of order and repeats some (50, 55, 40, 150), exercising the sorted
      // insertion and replace-by-number paths of NewPDFObjectInfo; nothing is written because
      // writeNewObjects is not called.
      engine.addNewObject(100, 0, data, true);
      engine.addNewObject(50, 0, data, true);
      engine.addNewObject(55, 0, data, true);
      engine.addNewObject(53, 0, data, true);
      engine.addNewObject(80, 0, data, true);
      engine.addNewObject(40, 0, data, true);
      engine.addNewObject(150, 0, data, true);
      engine.addNewObject(60, 0, data, true);
      engine.addNewObject(61, 0, data, true);
      engine.addNewObject(62, 0, data, true);
      engine.addNewObject(63, 0, data, true);
      engine.addNewObject(65, 0, data, true);
      engine.addNewObject(66, 0, data, true);
      engine.addNewObject(50, 0, data, true);
      engine.addNewObject(55, 0, data, true);
      engine.addNewObject(40, 0, data, true);
      engine.addNewObject(150, 0, data, true);
    } catch ( Throwable e ) {
      Logger.log(e);
    }
  }

  private static void test_generateXREF() {
  }
  
  /**
   * Trailer values read from the input; mLastXREFOffset is updated after each xref is written so
   * that the next update chains to it with /Prev.
   */
  class PDFTrailerInfo {
    /**
     * A negative value means there is no previous xref, so generateXREF writes a full table
     * without /Prev.
     */
    protected long mLastXREFOffset;
    protected int mCatalogObjectNumber;
    /**
     * The input trailer's /Size, which is also the first number createNewObject hands out.
     */
    protected int mObjectSizeInFile;
    protected String mCatalogObjectReference = null;
    protected String mInfoObjectReference    = null;
    protected String[] mFileID = null;

    /**
     * Formats the ID as "[<A1><B2>]" from slots 0 and 1, or returns null when no ID was set.
     */
    private String getFileID() {
      if ( mFileID == null ) return null;
      StringBuffer sb = new StringBuffer();
      sb.append('[');
      sb.append('<').append(mFileID[0]).append('>');
      sb.append('<').append(mFileID[1]).append('>');
      sb.append(']');
      return sb.toString();
    }
  }


  /**
   *  Class for storing newly added objects to RandomAccessFile
   */
  class NewPDFObjectInfo {
    
    /**
     * Five parallel Vectors sorted by ascending object number; index i of each holds one queued
     * object's number, revision, content, writable flag and written offset.
     */
    private Vector mNumberStorage = null;
    private Vector mGenNumberStorage = null;
    private Vector mObjectStorage = null;
    private Vector mWritableStorage = null;
    private Vector mOffsetStorage = null;
    
    /**
     * The next free object number, which also becomes the trailer /Size.
     */
    private int mNextObjectNumber = -1;
    private final byte[] CRLF = {'\r','\n'};
    private final byte[] XREF = {'x','r','e','f'};
    /**
     * Set by writeObjects and cleared by generateXREF; without it generateXREF writes nothing.
     */
    private boolean isAnyObjectWritten = false;
    /**
     * Set by deflate(); applies only to PDFObject entries written without encryption.
     */
    private boolean m_deflatePDFStream = false;
    private PDFStandardSecurity mPDFStandardSecurity = null;
    /**
     * Reference to the encryption dictionary, written as /Encrypt when generateXREF is asked to
     * write identifiers.
     */
    private String mEncryptObjectReference = null; 

    /**
     * Initiate storage for saving added object information
     */
    NewPDFObjectInfo(int objectSizeInFile) {
      // Numbering continues from the input's object count, so new objects do not collide with
      // existing ones.
      mNextObjectNumber = objectSizeInFile;
      mNumberStorage = new Vector();
      mGenNumberStorage = new Vector();
      mObjectStorage = new Vector();
      mWritableStorage = new Vector();
      mOffsetStorage = new Vector();
    }

    protected void deflate() {
      m_deflatePDFStream = true;
    }

    protected void setPDFStandardSecurity(PDFStandardSecurity pdfStandardSecurity) {
      mPDFStandardSecurity = pdfStandardSecurity;
    }

    protected void createSecurityObject() {
    	// Without a handler no dictionary is created and /Encrypt is not written.
    	if ( mPDFStandardSecurity == null ) return ;

        int permissions = mPDFStandardSecurity.getPermissions();
        int revision = mPDFStandardSecurity.getRevision();
        int keyLen = mPDFStandardSecurity.getKeyLen();
        byte[] o = mPDFStandardSecurity.getO();
        byte[] u = mPDFStandardSecurity.getU();

        // The dictionary gets the next free number and is queued as writable with revision 0.
        final int securityDictionaryObjectNumber = createNewObject();
    	StringBuffer sb = new StringBuffer();
    	sb.append(securityDictionaryObjectNumber).append(" 0 obj\r");
    	sb.append("<< ");
    	sb.append("/Filter /Standard ");
    	sb.append("/R ").append(revision).append(" ");
    	try {
            // The O and U byte strings are escaped and mapped through ISO-8859-1 so every byte
            // becomes exactly one character.
            sb.append("/O (").append(new String(PDFString.escape(o), "iso-8859-1")).append(") ");
            sb.append("/U (").append(new String(PDFString.escape(u), "iso-8859-1")).append(") ");
    	} catch ( Throwable t ) {
    		Logger.log(t);
    	}
    	sb.append("/P ").append(permissions).append(" ");
    	// Keys longer than 40 bits use /V 2, others /V 1; /Length gives the key length in bits.
    	if ( keyLen > 40 ) {
    		sb.append("/V 2 ");
    	} else {
    		sb.append("/V 1 ");
    	}
    	sb.append("/Length ").append(keyLen).append(" >>");
    	sb.append("\rendobj\r");
    	addNewObject(securityDictionaryObjectNumber, 0, sb.toString(), true);
    	sb = null;
    	StringBuffer sb2 = new StringBuffer();
    	sb2.append(securityDictionaryObjectNumber).append(" 0 R");
    	// The reference, e.g. "130 0 R", is kept for the trailer.
    	mEncryptObjectReference = sb2.toString();
    	sb2 = null;
    	// writeObjects encrypts only while a handler is set, and this clears it.
    	mPDFStandardSecurity = null;
    }

    /**
     * create new object by adding null value to mNumberStorage and
     * mGenNumberStorage.
     * This assumes that the storages contain no index gap.
     */
    protected synchronized int createNewObject() {
      // Reserves the number with a null, non-writable placeholder: with the counter at 100 this
      // returns 100 and leaves it at 101.
      addNewObject(mNextObjectNumber, 0, null, false);
      return mNextObjectNumber++;
    }

    protected int getObjectSizeOfDocument() {
      return mNextObjectNumber;
    }

    protected synchronized void delete(int index) {
      // All five Vectors are shortened at the same index so they stay aligned.
      mNumberStorage.removeElementAt(index);
      mGenNumberStorage.removeElementAt(index);
      mObjectStorage.removeElementAt(index);
      mWritableStorage.removeElementAt(index);
      mOffsetStorage.removeElementAt(index);
    }

    public synchronized void delete(Integer objectNumber) {
      // An unknown number gives index -1, and removeElementAt throws
      // ArrayIndexOutOfBoundsException.
      delete(mNumberStorage.indexOf(objectNumber));
    }

    /**
     *  add new object info to storages
     */
    public synchronized void addNewObject(int objectNumber, 
                                          int revisionNumber,
                                          Object objectString,
                                          boolean isWritable) {
      Integer ObjectNumber = new Integer(objectNumber);
      int index = mNumberStorage.indexOf(ObjectNumber);
      // A number already queued is replaced in place, and its offset is reset to null until it is
      // written again.
      if ( index != -1 ) {
        mNumberStorage.setElementAt(ObjectNumber, index);
        mGenNumberStorage.setElementAt(new Integer(revisionNumber), index);
        mObjectStorage.setElementAt(objectString, index);
        mWritableStorage.setElementAt(new Boolean(isWritable), index);
        mOffsetStorage.setElementAt(null, index);
      } else {
        int size = mNumberStorage.size();
        int index2 = -1;
        // The first entry is appended directly, since getIndexToBeAdded needs a non-empty range.
        if ( size == 0 ) {
          mNumberStorage.addElement(ObjectNumber);
          mGenNumberStorage.addElement(new Integer(revisionNumber));
          mObjectStorage.addElement(objectString);
          mWritableStorage.addElement(new Boolean(isWritable));
          mOffsetStorage.addElement(null);
        } else {
          // Finds the sorted position: [40, 50, 55] with 53 gives index 2, producing [40, 50, 53,
          // 55].
          index2 = getIndexToBeAdded(0, size-1, objectNumber);
          // A position equal to size means the number is larger than all queued ones and is
          // appended.
          if ( index2 == size ) {
            mNumberStorage.addElement(ObjectNumber);
            mGenNumberStorage.addElement(new Integer(revisionNumber));
            mObjectStorage.addElement(objectString);
            mWritableStorage.addElement(new Boolean(isWritable));
            mOffsetStorage.addElement(null);
          } else {
            mNumberStorage.insertElementAt(ObjectNumber, index2);
            mGenNumberStorage.insertElementAt(new Integer(revisionNumber), index2);
            mObjectStorage.insertElementAt(objectString, index2);
            mWritableStorage.insertElementAt(new Boolean(isWritable), index2);
            mOffsetStorage.insertElementAt(null, index2);
          }
        }
      }
      ObjectNumber = null;
    }

    /**
     * Logs the queued object numbers in storage order at level 1.
     */
    private void printNumberStorage() {
      int size = mNumberStorage.size();
      StringBuffer sb = new StringBuffer();
      sb.append("==========> mNumberStorage's value <==========").append('\n');
      for (int i=0; i<size; i++) {
        sb.append(i+" value : ").append(mNumberStorage.elementAt(i)).append('\n');
      }
      Logger.log(sb.toString(), 1);
    }

    /**
     *  get index to be added for the adding request
     */
    private int getIndexToBeAdded(int startIndex, int stopIndex, int objectNumber) {
      // Recursive bisection over the sorted numbers; the number must not be present, since a match
      // at a range edge returns -1.
      int index = -1;

      int upperEdge = ((Integer)mNumberStorage.elementAt(startIndex)).intValue();
      int lowerEdge = ((Integer)mNumberStorage.elementAt(stopIndex)).intValue();
      // Outside the range: below the first number returns startIndex, above the last returns
      // stopIndex + 1.
      if ( !(upperEdge < objectNumber && objectNumber < lowerEdge) ) {
        if ( objectNumber < upperEdge ) {
          index = startIndex;
        } else if ( lowerEdge < objectNumber ) {
          index = stopIndex+1;
        }
        return index;
      }

      // Two neighbouring entries with the number between them: insert at the second one's index.
      if ( stopIndex-startIndex == 1 ) {
        index = stopIndex;
      } else {
        // Searches the left half first; a result past m means the number lies right of it. For
        // [40, 50, 53, 55, 80] and 60, the left half gives 3, and the right half [55, 80] gives 4.
        int m = (startIndex + stopIndex)/2;
        index = getIndexToBeAdded(startIndex, m, objectNumber);
        if ( index > m ) {
          int index2 = getIndexToBeAdded(m+1, stopIndex, objectNumber);
          index = index2 < m+1 ? m+1 : index2;
        }
      }
      return index;
    }

    /**
     *  If the input value is true, only the elements whose
     *  mWritableStorage value is true are deleted.
     *  If not true, all elements are deleted.
     */
    public synchronized void deleteAll(boolean uncryptable) {
      
      // With uncryptable true, entries that are not writable, such as reserved placeholders, are
      // kept; everything else is removed.
      boolean isWritable = false;
      int i = 0;

      // the loop ends when the index runs past the end of the Vector
      try {
        // No upper bound: the loop ends when elementAt runs past the end and throws
        // ArrayIndexOutOfBoundsException, which is caught below.
        for ( i = 0; ; ) {
          isWritable = ((Boolean)mWritableStorage.elementAt(i)).booleanValue();
          // Kept entries advance the index; after a delete the same index now holds the next
          // entry. [written, placeholder, written] leaves [placeholder].
          if ( uncryptable && !isWritable ) {
            i++;
            continue;
          }
          delete(i);
        }
      } catch ( ArrayIndexOutOfBoundsException e ) {
        /* End of Vector - finish clearing */
      }

    }

    /**
     * write objects that is ready to write
     */
    protected void writeObjects(RandomAccessFile raf) throws IOException {
      // Appends each writable entry at the file end, records its start offset and clears its
      // content. Any failure, I/O included, is logged and not thrown.
      long offset = 0;
      try {
        int size = mWritableStorage.size();
        // Writing always starts at the current end of the file.
        raf.seek(raf.length());
        Object object = null;
        byte[] buffer = null;
        PDFObject pdfObject = null;
        for (int i=0; i<size; i++) {

          // Written entries keep their writable flag but have null content, so a second call
          // reaches a continue branch and skips them.
          if ( ((Boolean)mWritableStorage.elementAt(i)).booleanValue() ) {
            offset = raf.length();
            object = mObjectStorage.elementAt(i);
            // With a handler set, every content type is wrapped in a PDFObject, and encrypt writes
            // it to the file.
            if (mPDFStandardSecurity != null) {
				pdfObject = null;
				if (object instanceof byte[]) {
					pdfObject = new PDFObject((byte[])object);
				} else if (object instanceof String) {
					pdfObject = new PDFObject((String)object);
				} else if (object instanceof PDFObject) {
					pdfObject = (PDFObject)object;
				} else {
					continue;
				}
				pdfObject.encrypt(mPDFStandardSecurity, raf);
				pdfObject = null;
            } else if (object instanceof byte[]) {
              buffer = (byte[]) object;
              raf.write(buffer);
            } else if (object instanceof String) {
              raf.writeBytes((String)object);
              object = null;
              buffer = null;
            } else if (object instanceof PDFObject) {
              pdfObject = (PDFObject) object;
              // PDFObject entries are deflated only when deflate() was requested.
              if ( m_deflatePDFStream ) {
                pdfObject.deflate();
              }
              raf.writeBytes(pdfObject.toString());
              pdfObject = null;
            } else {
              continue;
            }
            object = null;
            // Each object is followed by CRLF, so the next offset starts on a new line.
            raf.write(CRLF);
            // The offset taken before writing is what the xref lists for this object.
            mOffsetStorage.setElementAt(new Long(offset), i);
            // Content is dropped after writing to free memory.
            mObjectStorage.setElementAt(null, i);
            
            if ( !isAnyObjectWritten ) isAnyObjectWritten = true;
          }
        }

      } catch ( ArrayIndexOutOfBoundsException e ) {
        /* End of Vector - finish writing these objects to the file */
      } catch ( Throwable t ) {
        if ( Logger.isEnabled(1) ) {
          StringBuffer sb = new StringBuffer();
          sb.append("Current Offset to write : "+offset);
          sb.append(" unknown error is encountered. Refer to the exceptions below");
          Logger.log(sb.toString(), 1);
        }
        Logger.log(t);
      }

    }

    /**
     *  Generate XREF table for the file and return the
     *  offset of startxref that contains end of XREF table
     */
    protected long generateXREF(PDFTrailerInfo trailerInfo, RandomAccessFile raf, boolean putEncyptionKey) throws IOException {
      // If nothing was written since the last xref, no new section is produced and the previous
      // offset is returned.
      if ( ! isAnyObjectWritten ) return trailerInfo.mLastXREFOffset;

      // The offset of the "xref" keyword becomes the startxref value.
      long offset = raf.length();
      int size = 0;
      int index = 0;
      int counterForConsecutiveNumbers = 0;

      int objectNumber = 0;

      raf.write(XREF);
      raf.write(CRLF);

      size = mNumberStorage.size();

      /*
       *   If there is no previous xref, the table covers every object
       *   starting from object 0.
       */

      if ( trailerInfo.mLastXREFOffset >= 0 ) {
        // With a previous xref, only writable entries are listed, grouped into subsections of
        // neighbouring numbers.
        for (int i=0; i<size; i++) {
          if ( ! ((Boolean)mWritableStorage.elementAt(i)).booleanValue() ) {
            continue;
          }

          objectNumber = ((Integer)mNumberStorage.elementAt(i)).intValue();
          if ( counterForConsecutiveNumbers == 0 ) {
            index = objectNumber;
            counterForConsecutiveNumbers++;
          } else {
            // index stays at the run's first number and each next number is compared with index +
            // 1, so a subsection holds at most two entries: writable 5, 6, 7 and 12 give
            // subsections "5 2", "7 1" and "12 1".
            if ( ((int)index+1) == objectNumber ) {
              counterForConsecutiveNumbers++;
            } else {
              generateEachLines(index, counterForConsecutiveNumbers, raf);
              index = objectNumber;
              counterForConsecutiveNumbers = 1;
            }
          }

        }
        // Writes the last open subsection.
        if ( counterForConsecutiveNumbers > 0 ) {
          generateEachLines(index, counterForConsecutiveNumbers, raf);
        }
      } else {
        // Without a previous xref, one subsection covers numbers 0 to the next free number minus
        // one.
        generateEachLines(0, getObjectSizeOfDocument(), raf);
      }

      StringBuffer sb = new StringBuffer();
      sb.append("trailer").append("\r\n").append("<<");
      // /Size is the next free number, one more than the highest number in use.
      sb.append(" /Size ").append(getObjectSizeOfDocument());
      if ( trailerInfo.mLastXREFOffset >= 0 ) {
        sb.append(" /Prev ").append(trailerInfo.mLastXREFOffset);
      }
      sb.append(" /Root ").append(trailerInfo.mCatalogObjectReference);
      if ( trailerInfo.mInfoObjectReference != null ) {
        sb.append(" /Info ").append(trailerInfo.mInfoObjectReference);
      }

      // /ID and /Encrypt are written only when requested, and each only if it is set.
      if ( putEncyptionKey ) {
    	  String id = trailerInfo.getFileID();
    	  if (id != null) {
          sb.append(" /ID ").append(id);
    	  }
          if ( mEncryptObjectReference != null ) {
    	      sb.append(" /Encrypt ").append(mEncryptObjectReference);
          }
      }

      sb.append(" >>").append("\r\n");

      // The trailer ends with startxref pointing at this section and the end-of-file marker.
      sb.append("startxref").append("\r\n").append(offset).append("\r\n");
      sb.append("%%EOF").append("\r\n");

      // ISO-8859-1 writes each character as one byte.
      raf.write(sb.toString().getBytes("iso-8859-1"));
      sb = null;

      // delete the written objects
      deleteAll(true);

      // Reset so a later call without new writes returns the old offset.
      isAnyObjectWritten = false;

      return offset;

    }

    private void generateEachLines(int number, int counterForConsecutiveNumbers, RandomAccessFile raf) throws IOException {
      // A non-zero start lists consecutive storage entries from the starting number's index, each
      // with its offset and revision, marked in use.
      if ( number != 0 ) {
        // The numbers must be adjacent in storage, which holds because storage is sorted and the
        // run's numbers are consecutive.
        int numberIndex = mNumberStorage.indexOf(new Integer(number));

        StringBuffer sb = new StringBuffer();
        sb.append(number).append(' ').append(counterForConsecutiveNumbers).append("\r\n");
      
        raf.write(sb.toString().getBytes("iso-8859-1"));
        sb = null;
      
        for (int i=0; i<counterForConsecutiveNumbers; i++ ) {
          raf.write(
            FPUtil.composeLine(
              ((Long)mOffsetStorage.elementAt(i+numberIndex)).longValue(),
              ((Integer)mGenNumberStorage.elementAt(i+numberIndex)).intValue(),
            "n").getBytes("iso-8859-1"));
        }
      } else {
        // Starting at 0 writes the full table: entry 0 is free with generation 65535, then each
        // number is listed as in use if it was written and free otherwise.
        StringBuffer sb = new StringBuffer();
        sb.append(number).append(' ').append(counterForConsecutiveNumbers).append("\r\n");
      
        raf.write(sb.toString().getBytes("iso-8859-1"));
        sb = null;

        raf.write(FPUtil.composeLine(0, 65535, "f").getBytes("iso-8859-1"));

        long offset = 0;
        int revisionNumber = 1;
        String description = "f";
        int numberIndex = -1;
        
        for (int i=1; i<counterForConsecutiveNumbers; i++ ) {
          numberIndex = mNumberStorage.indexOf(new Integer(i));
          offset = 0;
          description = "f";
          revisionNumber = 1;

          // Numbers not queued or not writable are listed as free with offset 0 and generation 1.
          if ( numberIndex != -1
               && ((Boolean)mWritableStorage.elementAt(numberIndex)).booleanValue() ) {
            offset = ((Long)mOffsetStorage.elementAt(numberIndex)).longValue();
            description = "n";
            revisionNumber = ((Integer)mGenNumberStorage.elementAt(numberIndex)).intValue();
          }
          
          raf.write(FPUtil.composeLine(offset, revisionNumber, description).getBytes("iso-8859-1"));
        }

      }

    }
      
  }

  /**
   * Per-page map from XObject name to appearance reference. It turns the map into resource entries
   * and Do operators once, on the first getter call, and cleanup releases everything after use.
   */
  class XObjectStorage {
    private Hashtable mXObjectTable = null;
    private StringBuffer mRsrcInfoBuffer = null;
    private StringBuffer mContentStreamBodyBuffer = null;

    XObjectStorage() {
      mXObjectTable = new Hashtable();
    }

    void cleanup() {
      mXObjectTable = null;
      mRsrcInfoBuffer = null;
      mContentStreamBodyBuffer = null;
    }

    /**
     * A repeated name replaces the earlier reference.
     */
    void addXObject(String widgetInfo, String objectReference) {
      mXObjectTable.put(widgetInfo, objectReference);
    }

    /**
     * "/12-3-0" mapped to "40 0 R" adds "/12-3-0 40 0 R\r" to the resources and "/12-3-0 Do\r" to
     * the content.
     */
    private void composeResourceAndContent() {
      int size = mXObjectTable.size();
      // An empty map leaves both buffers null, so both getters return null and the page is
      // skipped.
      if ( size == 0 ) return;

      mRsrcInfoBuffer = new StringBuffer();
      mContentStreamBodyBuffer = new StringBuffer();

      // Hashtable order is unspecified, but both buffers are built in the same pass.
      Enumeration infoKeys = mXObjectTable.keys();
      String key = null;
      while ( infoKeys.hasMoreElements() ) {
        key = (String) infoKeys.nextElement();

        mContentStreamBodyBuffer.append(key);
        mContentStreamBodyBuffer.append(" Do\r");

        String value = (String) mXObjectTable.get(key);
        mRsrcInfoBuffer.append(key).append(' ');
        mRsrcInfoBuffer.append(value).append('\r');
      }
    }

    String getResourceInfo() {
      if ( mRsrcInfoBuffer == null ) {
        composeResourceAndContent();
      }
      return mRsrcInfoBuffer == null ? null : mRsrcInfoBuffer.toString();
    }

    String getContentStreamBody() {
      // The resource buffer serves as the marker for both buffers, since they are composed
      // together.
      if ( mRsrcInfoBuffer == null ) {
        composeResourceAndContent();
      }
      return mContentStreamBodyBuffer == null ? null : mContentStreamBodyBuffer.toString();
    }

  }

  
  /**
   * State for the document's page structure: the catalog, the root Pages node, the collected page
   * list, pages created for a copy keyed by Integer number, and a table mapping original page
   * numbers to new ones.
   */
  class CopyDocumentInfo {
    protected PDFObject catalogPDFObject = null;
    protected PDFObject rootPagesPDFObject = null;
    protected PDFObject pagesPDFObjectToBeCopied = null;
    protected Vector existingPageObjectsList = null;
    /**
     * Pages created for a copy, keyed by their new object number; generateXObjectContents prefers
     * these over input pages.
     */
    protected XDOTable mNewPageObjectsList = null;
    /**
     * Original page number to new page number; its presence alone marks the document as copied.
     */
    protected XDOTable mKeyMappingTable = null;

    protected void addNewPageObject(Integer newObjectNumber, PDFObject pdfObject) {
      if ( mNewPageObjectsList == null ) {
        mNewPageObjectsList = new XDOTable();
      }
      mNewPageObjectsList.put(newObjectNumber, pdfObject);
    }

    /**
     * Returns null when no copied pages exist or the number is not among them.
     */
    protected PDFObject getNewPagePDFObject(Integer objectNumber) {
      return mNewPageObjectsList != null ?
            (PDFObject)mNewPageObjectsList.getObject(objectNumber) : null;
    }

    /**
     * The String key is parsed into an Integer, since entries are stored under Integer keys.
     */
    protected PDFObject getNewPagePDFObject(String objectNumber) {
      return mNewPageObjectsList != null ?
            (PDFObject)mNewPageObjectsList.getObject(new Integer(objectNumber)) : null;
    }
    
    /**
     * True exactly when a key mapping table exists; getNewAPKey and drawData read it.
     */
    protected boolean isDocumentCopied() {
      if ( mKeyMappingTable == null )
        return false;

      return true;
    }

    /**
     * Clears the copy state, after which isDocumentCopied reports false.
     */
    protected void reInitCopyDocument() {
      mNewPageObjectsList = null;
      mKeyMappingTable = null;
    }
  }
}
