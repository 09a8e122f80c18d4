/*
 * Holds the objects of a PDF template read through a RandomAccessFile, draws data into copies of
 * its form-field appearance streams, and appends changed and new objects with a cross-reference
 * section to the file. Template objects live in two index-aligned vectors, while objects to be
 * written go to NewPDFObjectInfo, which keeps them sorted by number and hands out new numbers
 * starting from the size given to setObjectSize. setObjectSize must come before any add, create or
 * delete call. The steps then run in this order: add the template objects, collectFormFields
 * (which runs reorgPages and collectPages), optionally copyDocument, drawData, embedSubsetTTF,
 * writeNewObjects, and generateXREF last. CopyDocumentInfo and XObjectStorage carry page-tree and
 * per-page drawing state between these steps.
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
import oracle.apps.xdo.common.security.PDFStandardSecurity;
import oracle.apps.xdo.template.pdf.font.FontAlias;
import oracle.apps.xdo.template.pdf.font.FontController;
import oracle.apps.xdo.template.pdf.font.FontValue;
import oracle.apps.xdo.template.pdf.object.Pages;
import oracle.apps.xdo.template.pdf.util.FPUtil;
import oracle.apps.xdo.template.pdf.util.FormUtil;
import oracle.apps.xdo.template.pdf.util.PDFObjectTokenizer;
import oracle.apps.xdo.template.pdf.util.VersionUtil;
import oracle.apps.xdo.template.pdf.util.XDOTable;

public class PDFObjectStorage extends PDFObjectStorageA
{
  public static final String  RCS_ID = "$Header:$";
  /**
   * Evaluated once at class initialisation, registering the header string with XDOVersionInfo
   * under this package name.
   */
  public static final boolean RCS_ID_RECORDED =
    XDOVersionInfo.recordClassVersion(RCS_ID,
                                      "oracle.apps.xdo.template.pdf.scalable");

  /**
   * Objects are read from this handle, and writeNewObjects and generateXREF append through it.
   * After a successful optimize it points at the newly written file instead of the template.
   */
  private RandomAccessFile mRAF = null;
  /**
   * Integer object numbers, index-aligned with mTemplatePDFObjectInfoStorage. Index i of one
   * vector and index i of the other describe the same object, so addTemplateObject always changes
   * both at the same index.
   */
  private Vector  mTemplateObjectNumberStorage = null;
  private Vector  mTemplatePDFObjectInfoStorage = null; 
  /**
   * Stays null until setObjectSize creates it. Every call that adds, creates, deletes or writes
   * objects goes through it.
   */
  private NewPDFObjectInfo mNewPDFObjectInfoStorage = null;
  private PDFTrailerInfo   mTrailerInfo = null;
  /**
   * Maps a page key string to the XObjects to be placed on that page. When pages were copied, the
   * key is the copied page's number. getXObjectStorage creates it lazily and
   * generateXObjectContents drops it when done.
   */
  private XDOTable         mPageXObjectStorage = null;
  private FontController  mFontCtrl = null;
  /**
   * Used only when formatting field values; when null, TimeZone.getDefault() is used instead.
   */
  private TimeZone        mTimeZone = null;
  private FieldsInfo      mFieldsInfo = null;
  /**
   * Set by the first reorgPages call. Because reorgPages returns at once when this is non-null,
   * the page tree is reorganised at most once per storage.
   */
  private CopyDocumentInfo  mCopyDocumentInfo = null;
  /**
   * Numbers of appearance objects whose /Matrix already carries the widget offset. This lets
   * drawData apply addNewMatrix once per object, even across several drawData calls.
   */
  private Vector          mObjectNumberHavingNewMatrix = new Vector();

  private void initFontCtrl(FontController fontCtrl)
  {
    // A null argument gets a fresh FontController, so mFontCtrl is non-null after construction.
    mFontCtrl = (fontCtrl == null) ? new FontController() : fontCtrl;
  }

  /**
   * Construct the object
   * @param raf  input file handle for read
   * @param fontCtrl font controller object
   */
  public PDFObjectStorage(RandomAccessFile raf, FontController fontCtrl)
  {
    mRAF = raf;
    mTemplateObjectNumberStorage = new Vector(100);
    mTemplatePDFObjectInfoStorage = new Vector(100);
    // mNewPDFObjectInfoStorage is not created here; setObjectSize does that and must run before
    // objects are added or numbers are handed out.
    mTrailerInfo = new PDFTrailerInfo();
    initFontCtrl(fontCtrl);
  }

  public PDFObjectStorage(RandomAccessFile raf)
  {
    // Builds its own FontController. Passing null to the two-argument constructor ends the same
    // way through initFontCtrl.
    this(raf, new FontController());
  }      

  /**
   * Set security handler
   */
  protected void setSecurityHandler(PDFStandardSecurity pss)
  {
    // Needs setObjectSize to have run, since the handler is kept by the new-object store.
    // writeObjects encrypts every object it writes while the handler is set.
    mNewPDFObjectInfoStorage.setPDFStandardSecurity(pss);
  }
  /**
   * Add Section to retrieve security information
   */
  public void addSecurityObject()
  {
    // Does nothing when no handler was set. The inner store clears its handler after building the
    // dictionary, so objects written by later writeObjects calls are stored unencrypted. That
    // includes this Encrypt dictionary, which must stay that way.
    mNewPDFObjectInfoStorage.createSecurityObject();
  }

  /**
   * Get file ID list 
   */
  protected String[] getFileID()
  {
    return mTrailerInfo.mFileID;
  }

  /**
   * Set file ID list 
   */
  protected void setFileID(String[] fileID)
  {
    if(fileID == null) return;
    // A null list is ignored and the earlier IDs are kept.
    mTrailerInfo.mFileID = fileID;
  }

  /**
   * Write all template objects into a new file with a single XREF table
   */
  public boolean optimize(String fname)
  {
    // keep the previous XREF offset to restore it on failure
    long xrefLoc = mTrailerInfo.mLastXREFOffset;
    // If any step below throws, the old offset is restored and mRAF keeps pointing at the original
    // file. The storage stays usable for an ordinary appended update, though the partly written
    // target file is left as it is.
    try {
      RandomAccessFile raf = new RandomAccessFile(fname, "rw");
      // The target starts with its own header, so it is a full document rather than an update
      // appended after the template.
      raf.writeBytes("%PDF-1.4\r\n");
      // add 4 bytes binary header
      byte[] bytes  = new byte[]{'%', 0xe2-0x100, 0xe3-0x100, 0xcf-0x100, 0xd3-0x100,'\r','\n'};
      // The binary comment line goes right after the version line and before any object, so every
      // object offset recorded later lies past both header lines.
      raf.write(bytes);

      // Add objects from template steam. Skip deleted objects.
      int cnt = mTemplatePDFObjectInfoStorage.size();
      Object object = null;
      PDFObject pobj = null;
      // Entries flagged 'f' are free and skipped. Every other template object is queued under its
      // own number and revision. Because addNewObject overwrites an existing entry with the same
      // number, the template copy replaces anything queued earlier under that number.
      for ( int i = 0; i < cnt; i++ ) {
        object = mTemplatePDFObjectInfoStorage.elementAt(i);
        PDFObjectInfo pinfo = ( PDFObjectInfo)object;
        if ( pinfo.getFlag() != 'f' ) {
          pobj = pinfo.getPDFObject();
          addNewObject(pobj.getObjectNumber(), pobj.getRevisionNumber(), pobj);
          object = null;
          pobj = null;
        }
      }
      // Generate XREF 
      mTrailerInfo.mLastXREFOffset = -1;
      // The -1 set just above selects the full-table branch of generateXREF, which writes one
      // subsection from object 0 and omits /Prev from the trailer.
      mTrailerInfo.mLastXREFOffset = mNewPDFObjectInfoStorage.generateXREF(mTrailerInfo, raf, false);
      // The template handle is closed only after the new file has its table, and from here on
      // reads and writes use the new file.
      mRAF.close();
      mRAF = raf;
      return true;
   } catch ( Throwable t ) {
      Logger.log(t, 1);
      mTrailerInfo.mLastXREFOffset = xrefLoc;
    }
    return false;
  }

  protected void setLastXREFOffset(long lastXREFOffset) { 
    mTrailerInfo.mLastXREFOffset = lastXREFOffset; 
  }
  /**
   * Keeps the full reference string for the trailer's /Root entry. The catalog number is its first
   * token, for example 1 from "1 0 R". A non-numeric first token throws NumberFormatException to
   * the caller.
   */
  protected void setCatalogObjectReference(String catalogObject) {
    mTrailerInfo.mCatalogObjectReference = catalogObject; 
    StringTokenizer st = new StringTokenizer(mTrailerInfo.mCatalogObjectReference);
    mTrailerInfo.mCatalogObjectNumber = Integer.parseInt(st.nextToken());
  }
  /**
   * Replaces the new-object store and drops anything queued before. New numbers start at
   * objectSize; a size of 30 makes 30 the first number from createNewObject, then 31, and so on.
   */
  protected void setObjectSize(int objectSize) {
    mTrailerInfo.mObjectSizeInFile = objectSize; 
    mNewPDFObjectInfoStorage = new NewPDFObjectInfo(mTrailerInfo.mObjectSizeInFile); 
  }

  protected void setFileID(String idStrings)
  {
    if ( idStrings == null ) return;
    try {
      String[] ids = new String[2];
      int len = idStrings.length(), idIx=0;
      StringBuffer sb=null;
      char c;
      // Each '<' starts a buffer, each '>' stores it in the next slot, and characters outside
      // brackets are skipped. "[<AB12><CD34>]" gives {"AB12","CD34"}, and with one pair the second
      // slot stays null. A third pair overruns the two slots; the exception is logged and mFileID
      // keeps its old value.
      for(int i=0; i<len; i++) {
        c = idStrings.charAt(i);
        if     ( c == '<' ) sb = new StringBuffer();
        else if( c == '>' ) {
          ids[idIx++] = sb.toString();
          sb = null; 
        }
        else if( sb != null )
          sb.append(c);
      }
      mTrailerInfo.mFileID = ids;
    } catch ( Throwable t ) {
      Logger.log(t, 1);
    }
  }

  protected void setInfoReference(String infoObject) { 
    mTrailerInfo.mInfoObjectReference = infoObject;
  }

  /**
   * Writable entries are written by writeObjects and listed in the XREF. Non-writable entries only
   * reserve a number, as createNewObject does, and both of those steps skip them.
   */
  public synchronized void addNewObject(int number, int generation, Object object, boolean writable )
  {
    mNewPDFObjectInfoStorage.addNewObject(number, generation, object, writable);
  }
  public synchronized void addNewObject(int number, int generation, Object object )
  {
    // Queues the object as writable, so it is written and listed in the next cross-reference
    // section.
    addNewObject(number, generation, object, true);
  }

  public synchronized void addTemplateObject(PDFObjectInfo obj)
  {
    // An entry with the same number is kept; call the two-argument form with true to replace it.
    addTemplateObject(obj,false);
  }

  public void deflate()
  {
    // Only sets a flag. writeObjects then deflates PDFObject entries, while String and byte[]
    // entries are written as given.
    mNewPDFObjectInfoStorage.deflate();
  }

  public synchronized void addTemplateObject(PDFObjectInfo obj,
                                             boolean overwrite)
  {
    int objectNumber = obj.getObjectNumber();
    // Object number 0 is never stored, so lookups for it find nothing.
    if ( objectNumber == 0 ) return;
    // Linear search over the number vector, so each add costs time in proportion to the number of
    // template objects.
    int idx = mTemplateObjectNumberStorage.indexOf(new Integer(objectNumber));

    // if object number was not found, add it at the end
    if ( idx == -1 ) {
      mTemplateObjectNumberStorage.addElement(new Integer(objectNumber));
      mTemplatePDFObjectInfoStorage.addElement(obj);
    }
    // if object number was found and overwrite flag is true
    else if ( idx != -1 && overwrite ) {
      // Replacement keeps the object at its old index, so both vectors stay aligned and the order
      // of first insertion is unchanged.
      mTemplateObjectNumberStorage.setElementAt(new Integer(objectNumber), idx);
      mTemplatePDFObjectInfoStorage.setElementAt(obj, idx);
    }
  }

  public void setFontController( FontController fontCtrl )
  {
    mFontCtrl = null;
    // Unlike the constructor, no fallback controller is created when null is passed.
    mFontCtrl = fontCtrl;
  }

  public void setTimeZone( TimeZone tz )
  {
    mTimeZone = tz;
  }

  protected long indexOfRAF( String objectName, long start )
    throws IOException
  {
    // An empty name counts as found at offset 0 without reading the file.
    if ( objectName.length() == 0 ) return 0;

    // A negative start is clamped to the beginning of the file.
    if ( start < 0 ) start = 0;

    // get the length of file
    long fileLen = mRAF.length();

    // str is not contained in target.buf
    // return -1
    if ( objectName.length() > fileLen-start )
      return -1;

    // The file is scanned in blocks of at most 2048 bytes. For example, searching "endobj" from 0
    // in a 5000-byte file reads bytes 0..2047. If there is no match, start moves to 2042 and reads
    // 2042..4089. Then start becomes 4084; the remaining 916 bytes fit in one block, so that read
    // is the last, and no match there returns -1.
    long maxSearchLen;
    boolean lenAdjusted;
    try {
      mRAF.seek(start);
      byte[] buf = null;
      String workStr;
      long   workIdx = -1;
      while (true) {
        lenAdjusted  = false;
        maxSearchLen = 2048;
        // Once the rest of the file fits in one block, the block is shrunk to that size and marked
        // as the final one.
        if ( maxSearchLen >= fileLen-start ) {
          maxSearchLen = (int)(fileLen-start);
          lenAdjusted = true;
        }

        // The buffer is reallocated only when the block size changes, which at most happens for
        // the last short block.
        if ( buf == null || ( buf != null && buf .length != (int)maxSearchLen )) {
          buf = new byte[(int)maxSearchLen];
        }

        mRAF.readFully(buf);
        // ISO-8859-1 maps each byte to one char, so a character index in workStr equals the byte
        // offset inside the block.
        workStr = new String(buf, "iso-8859-1");
        workIdx = (long)workStr.indexOf(objectName);

        if ( workIdx != -1 ) {
          // A found index is relative to the block, so it is shifted by the block's start to give
          // a file offset.
          if ( start == 0 ) return workIdx;
          return start+workIdx;
        }

        if ( lenAdjusted == true )
          return -1;

        // overlap the next block so that a match across the boundary is found
        start += maxSearchLen- objectName.length();
        // The next block starts objectName.length() bytes before the end of this one, so a name
        // split across the boundary is still found whole.
        mRAF.seek(start);
      }
    }catch( IOException ioe ) {
      // Read errors are logged and reported as not found (-1), just like a missing name.
      Logger.log( "Error trying to access data in PDF file", 5 );
      Logger.log( ioe, 5 );
    }

    return -1;
  }  

  /**
   * Get each object lengthes
   */
  protected void obtainEachObjectLength( boolean setData)
    throws IOException
  {
    int len = mTemplatePDFObjectInfoStorage.size();
    int objectLen;
    long objectOffset;
    int tmpEndObjLen = "endobj".length();
    for ( int i = 0; i < len; i++ ) {
      PDFObjectInfo objectInfo = (PDFObjectInfo)mTemplatePDFObjectInfoStorage.elementAt(i);
      objectLen = objectInfo.getLength();
      objectOffset = objectInfo.getOffset();

      // A length of zero or less means the length is unknown, so it is measured up to the end of
      // the next "endobj". For an object at offset 1000 whose "endobj" starts at 1200, the length
      // is 1200 + 6 - 1000 = 206.
      if ( objectLen <= 0 ) {
        // up to the end of 'endobj'
        objectLen = (int)(indexOfRAF("endobj", objectOffset) + tmpEndObjLen - objectOffset);
        objectInfo.setLength(objectLen);
      }
      // When setData is true, raw bytes are loaded only for entries that have no data yet, so data
      // set earlier from strings is kept.
      if ( setData ) {
        if ( objectInfo.getData() == null ) {
          byte[] data = new byte[objectLen];
          mRAF.seek(objectOffset);
          mRAF.read(data);
          objectInfo.setData(data);
        }
      }
    }
  }

  public synchronized void delete(Integer objectNumber)
  {
    try {
      // A number that is not queued gives index -1 inside the store. The removal throws, and the
      // exception is only logged.
      mNewPDFObjectInfoStorage.delete(objectNumber);
    } catch( Throwable t ) {
      Logger.log(t);
    }
  }    

  // read through revised information, collect form fields and pages information
  /**
   * Collect form fields
   */
  protected void collectFormFields()
  {
    // Removes the form and widget references by default; pass false to keep /AcroForm and /Annots.
    collectFormFields(true);
  }
  protected void collectFormFields(boolean needFFeed)
  {
    // derive all pages
    reorgPages();

    // acquire AcroForm PDFObject
    String acroFormValue = (String)mCopyDocumentInfo.
      catalogPDFObject.getAttributeValue("/AcroForm");

    // /AcroForm may be an inline dictionary or a reference, and getDictionary accepts both. A
    // catalog without /AcroForm yields null here and the trim call throws, so a form template is
    // expected.
    Hashtable acroFormPDFObject = getDictionary(acroFormValue.trim());

    // Fields
    mFieldsInfo = new FieldsInfo();
    String fieldsListStr = (String)acroFormPDFObject.get("/Fields");
    // /Fields is turned into a list of object-number strings; an indirect array is resolved first
    // by getListFromArray.
    Vector fieldsList = getListFromArray(fieldsListStr);
    mFieldsInfo.mFieldObjectNumbersList = fieldsList;

    // DA  default appearance (default font alias, size and color)
    String daValue = deleteBraces((String)acroFormPDFObject.get("/DA"));
    if ( daValue == null )
      ;
    // The parentheses around the DA string are removed. A null value is stored as null and only
    // read later, as the last fallback for widget fonts.
    mFieldsInfo.mDAValue = daValue;

    // Resource
    String drStr = (String)acroFormPDFObject.get("/DR");
    mFieldsInfo.mDRValue = drStr;
    // acquire font resource, font key and new font key in the new document and base font name
    try {
    // retrieve font resource
      Hashtable drPDFObject = getDictionary(mFieldsInfo.mDRValue);
      String fontControlStr = (String)drPDFObject.get("/Font");
      Hashtable fontControlPDFObject = getDictionary(fontControlStr);

      mFieldsInfo.setDefaultFontResources(fontControlPDFObject);

      // retrieve fontKey and alias name (e.g. /F1 -> Jfd0_IWIN3_1 )
      Enumeration keys = fontControlPDFObject.keys();
      Hashtable fontKeyNameTable = new Hashtable(fontControlPDFObject.size());

      while ( keys.hasMoreElements() ) {
        String keyName = (String)keys.nextElement();
        // Each font entry is expected to be a reference; "5 0 R" gives "5". Fonts that are not
        // among the template objects are skipped.
        String objectNumber = getObjectNumber((String)fontControlPDFObject.get(keyName));
        PDFObject fontObject = getPDFObject(objectNumber);
        if ( fontObject == null ) continue;
        String baseFontName = (String)fontObject.getAttributeValue("/BaseFont");
        // The leading '/' of the /BaseFont name is dropped, so the stored value is the bare font
        // name keyed by the resource key with its slash, for example "/F1".
        baseFontName = baseFontName.substring(1);
        fontKeyNameTable.put(keyName, baseFontName);
      }
      mFieldsInfo.setBaseFontNames(fontKeyNameTable);
    }catch( Throwable t ) {
      Logger.log(t);
    }

    int cnt = fieldsList.size();
    PDFObject fieldObject = null;
    WidgetInfo widget = null;
    int fieldType;
    int align;
    String fieldObjNo = null, aString = null, fontInfoStr = null, formatRef = null;
    String qAttrStr;
    FieldInfo field;

    for ( int i = 0; i < cnt; i++ ) {
      align = 0;
      // bind FieldObject type, name, rect, fontinfo, aligment
      fieldObjNo = (String)fieldsList.elementAt(i);
      // Each /Fields entry is an object number. A number missing from the template makes
      // getPDFObjectInfo throw, which ends collection.
      PDFObjectInfo objectInfo = getPDFObjectInfo(fieldObjNo);
      fieldObject = objectInfo.getPDFObject();

      // retrieve field type
      fieldType = getFieldType(fieldObject);
      // retrieve field name
      aString = (String)fieldObject.getAttributeValue("/T");
      aString = deleteBraces(aString);

      // retrieve field alignment
      qAttrStr = (String)fieldObject.getAttributeValue("/Q");
      // Alignment defaults to 0 (left) when /Q is absent or blank; 1 is center and 2 is right, as
      // getStartingPosition reads them.
      if ( qAttrStr != null && !"".equals(qAttrStr.trim()) ) {
        align = Integer.parseInt(qAttrStr.trim());
      }

      // retrieve DA string
      fontInfoStr = (String)fieldObject.getAttributeValue("/DA");
      fontInfoStr = deleteBraces(fontInfoStr);

      // retrieve AA reference
      formatRef = getFormatReference(fieldObject);

      field = new FieldInfo();
      field.setObjectNumber(fieldObjNo);
      field.setName(aString);
      field.setType(fieldType);
      field.setFontInfo(fontInfoStr);
      field.setAlignment(align);
      field.setFormatReference(formatRef);

      // determine if a text field is multiline
      if ( fieldType == 100 ) {
        // Type 100 is a text field. Only text fields read the multiline and comb flags and
        // /MaxLen, and without /Ff both flags keep the FieldInfo defaults.
        String flags = (String)fieldObject.getAttributeValue("/Ff");
        if ( flags != null ) {
          field.setMultiline(isMultilineAllowed(flags.trim()));
          field.setComb(isComb(flags.trim()));
        }
        // MaxLen
        String maxLenStr = (String)fieldObject.getAttributeValue("/MaxLen");
        if ( maxLenStr != null && !"".equals(maxLenStr.trim()) ) {
          field.setMaxLen(Integer.parseInt(maxLenStr.trim()));
        }
      } else if ( fieldType == 101 || // check box
                  fieldType == 102) { // radio button
        // The raw /Opt string is kept; drawData later compares a value against the option at the
        // widget's index.
        String optStr = (String)fieldObject.getAttributeValue("/Opt");
        field.setOpt(optStr);
      }

      // bind Widget rect, AS, AP
      String kidsStr = (String)fieldObject.getAttributeValue("/Kids");
      Vector widgets = null;
      int len;

      // A field with /Kids gets one widget per kid. Otherwise the field dictionary also serves as
      // its own widget.
      if ( kidsStr != null ) {
        widgets = getListFromArray(kidsStr);
        len = widgets.size();

        for (int j= 0; j < len; j++) {
          addWidgetInfo((String)widgets.elementAt(j), field);
        }
      }
      // there are no list of Widget, but Field itself has
      else {
        addWidgetInfo(fieldObjNo, field);
      }
      // A field is added even when none of its widgets had a page reference; drawData then finds
      // no widgets to draw for it.
      mFieldsInfo.addFieldInfo(field);
      widget = null;
      fieldObject = null;
      widgets = null;
      fieldType = 0;
      fieldObjNo = null;
      aString = null;
      fontInfoStr = null;
      formatRef = null;
      field = null;
    }
    // collectPages runs after all fields are read, so the q and Q wrapper objects are created
    // once. deleteFieldsReference then walks the page list that collectPages builds.
    collectPages();
    if ( needFFeed ) deleteFieldsReference();
  }

  // check if multiline is allowed
  private boolean isMultilineAllowed(String flags)
  {
    try {
      // 1<<12 is 4096, the bit for the multiline flag. attr % 8192 is at least 4096 exactly when
      // that bit is set: 4096 gives true, while 4095 or 0 gives false. A non-numeric string is
      // logged and also gives false.
      int attr = Integer.parseInt(flags);

      // Multiline is bit 13 of the field flags
      if ( attr == 0 || attr%(1<<13) < (1<<12) )
        return false;
    } catch( Throwable t ) {
      Logger.log(t, 1);
      return false;
    }
    return true;
  }

  private boolean isComb(String flags)
  {
    try {
      // Same test for the comb flag at 1<<24 (16777216): attr % 33554432 must be at least
      // 16777216.
      int attr = Integer.parseInt(flags);

      if ( attr == 0 || attr%(1<<25) < (1<<24) )
        return false;
    } catch( Throwable t ) {
      Logger.log(t, 1);
      return false;
    }
    return true;
  }

  private String getFormatReference( PDFObject fieldObject )
  {
    try {
      // Returns the /F entry of the /AA dictionary. When the field has no /AA or it cannot be
      // parsed, the exception is swallowed and null is returned.
      String AA = (String)fieldObject.getAttributeValue("/AA");

      Hashtable AAtable = PDFObjectUtil.parseDictionary(AA);

      return (String)AAtable.get("/F");
    } catch( Throwable t ) {
      return null;
    }
  }

  /**
   * Create "q" and "Q" content streams and wrap every page's contents with them
   */
  private void collectPages()
  {
    StringBuffer sb = null;
    
    // "q" 
    int objNumber = createNewObject();
    // /Length 3 matches the three bytes " q " that lie between "stream\r\n" and the "\r\n" before
    // endstream; the Q object below is built the same way.
    sb = new StringBuffer();
    sb.append( objNumber ).append(" 0 obj\r\n");
    sb.append("<< /Length 3 >>\r\n");
    sb.append("stream\r\n q \r\nendstream\r\n");
    sb.append("endobj\r\n");
    // Queued as a writable string, so writeObjects copies it to the file unchanged.
    addNewObject(objNumber, 0, sb.toString(), true); 
    sb = null;
    // The reference string, such as "40 0 R", is what gets placed in each page's /Contents array.
    String qRef = new StringBuffer().append(objNumber).append(" 0 R").toString();

    // "Q"
    objNumber= createNewObject();
    sb = new StringBuffer();
    sb.append( objNumber ).append(" 0 obj\r\n");
    sb.append("<< /Length 3 >>\r\n");
    sb.append("stream\r\n Q \r\nendstream\r\n");
    sb.append("endobj\r\n");
    addNewObject(objNumber, 0, sb.toString(), true); 
    sb = null;
    String QRef = new StringBuffer().append(objNumber).append(" 0 R").toString();

    String aString = null;
    // access to Pages object under Catalog object
    PDFObject pages = mCopyDocumentInfo.pagesPDFObjectToBeCopied;

    // apply different processing to Kids, Parent, Count
    Vector existingPageObjectsList = new Vector();
    // The walk starts at the original Pages node, not at the root added by reorgPages, so the new
    // root itself is never treated as a page node.
    processPageTreeNode(existingPageObjectsList, pages, qRef, QRef);
    mCopyDocumentInfo.existingPageObjectsList = existingPageObjectsList;
  }

  /**
   * Walk the page tree and collect page objects, wrapping their contents with "q" and "Q"
   */
  private void processPageTreeNode(Vector pageStorage, PDFObject pageTreeNode, String qRef, String QRef)
  {
    String aString;

    Vector pageChildren;

    aString = (String)pageTreeNode.getAttributeValue("/Kids");
    // /Kids becomes a list of object numbers; each must belong to a template object, or
    // getPDFObjectInfo throws.
    pageChildren = getListFromArray(aString);
    aString = null;
    Vector pageRefVector = null;

    PDFObjectInfo objInfo;
    int len = pageChildren.size();
    char ch;
    PDFObject pageObject;
    StringBuffer sb = null;
    for ( int i = 0; i < len; i++ ) {
      objInfo    = getPDFObjectInfo((String)pageChildren.elementAt(i));
      pageObject = objInfo.getPDFObject();
      // /Type is compared exactly with "/Page". Any other kid, such as an intermediate /Pages
      // node, is recursed into, so pageStorage ends up as a flat list of pages in document order.
      if ( "/Page".equals((String)pageObject.getAttributeValue("/Type")) ) {
        // /Contents must be present; it is either an inline array or a single reference.
        aString = ((String)pageObject.getAttributeValue("/Contents")).trim();
        ch = aString.charAt(0);

        // With q and Q objects 40 and 41, "12 0 R" becomes "[ 40 0 R  12 0 R  41 0 R ]" and "[ 5 0
        // R 6 0 R ]" becomes "[ 40 0 R 5 0 R 6 0 R 41 0 R ]". Page content is thus wrapped in a
        // save and restore of the graphics state, and anything appended after Q starts from the
        // default state.
        sb = new StringBuffer();
        sb.append("[ ").append(qRef);

        // references
        if ( ch == '[' )
          addReferences(sb, aString);
        else {
          // A referenced object of type 1 has a bare value instead of a dictionary. Only when that
          // value is an array (value type 3) are its references copied; otherwise nothing from it
          // is appended.
          PDFObject pobj = getPDFObject( getObjectNumber(aString));
          // referenced object of type 1
          if ( pobj.getObjectType() == 1 ) {
            String str = pobj.getNonDictionary();

            int vtype = PDFObjectTokenizer.getValueTypeVer2(str);
            // its body is an array of references
            if ( vtype == 3 )
              addReferences(sb, str);
          }
          // Contents -> reference
          else
            sb.append(' ').append(aString).append(' ');
        }
        sb.append(' ').append(QRef).append(" ]");

        // Only the in-memory page object changes here. It reaches the output when a later step
        // queues it, such as deleteFieldsReference, copyDocument or generateXObjectContents.
        pageObject.setAttribute("/Contents", sb.toString());

        sb = null;
        aString = null;
        pageRefVector = null;
        pageStorage.addElement(pageObject);
      }
      else {
        processPageTreeNode(pageStorage, pageObject, qRef, QRef);
      }
    }

    aString = null;
    pageRefVector = null;
    pageObject = null;
    sb = null;
  }

  /**
   * Append the references of an array string to the buffer
   */
  private void addReferences(StringBuffer sb, String arrayStr)
  {
    // Copies each "n g R" reference of the array into the buffer, each preceded by a space.
    Vector pageRefVector = getReferencesFromArray(arrayStr);
    int len = pageRefVector.size();
    for ( int i = 0; i < len; i++ ) {
      sb.append(' ').append((String)pageRefVector.elementAt(i));
    }
  }

  /**
   * Delete AcroForm entry from Catalog object, Annots entry from each Page object
   */
  protected void deleteFieldsReference()
  {
    PDFObject acroFormObject = mCopyDocumentInfo.catalogPDFObject;
    // Removing /AcroForm from the catalog and re-queuing the catalog means the output carries no
    // form dictionary.
    acroFormObject.removeAttribute("/AcroForm");
    addNewObject(acroFormObject.getObjectNumber(),
                 acroFormObject.getRevisionNumber(),
                 acroFormObject,
                 true);

    Vector pages = mCopyDocumentInfo.existingPageObjectsList;

    int i, len;
    len = pages.size();
    PDFObject pageObject=null;
    boolean removed ;
    for ( i = 0; i < len; i++ ) {
      pageObject = (PDFObject)pages.elementAt(i);
      // Only pages that really had /Annots are queued again, so unchanged pages are not rewritten
      // here.
      removed = pageObject.removeAttribute("/Annots");
      if ( removed ) {
        addNewObject(pageObject.getObjectNumber(),
                     pageObject.getRevisionNumber(),
                     pageObject,
                     true);
      }
    }
  }

  /**
   * Add widget information
   */
  private void addWidgetInfo(String widgetReference, FieldInfo fieldInfo)
  {
    WidgetInfo widget        = new WidgetInfo();
    String aString           = null;

    // The widget reference is a bare object number string, and getPDFObject returns null when it
    // is unknown.
    PDFObject widgetRefObject = getPDFObject(widgetReference);

    widget.setObjectNumber(widgetReference);

    // set Rotation info
    String mkStr = (String)widgetRefObject.getAttributeValue("/MK");
    Hashtable mkTable;
    float rotation;
    try {
      // Rotation comes from /R inside /MK. A missing or unparsable entry throws, and the exception
      // is swallowed, leaving the WidgetInfo default.
      mkTable  = PDFObjectUtil.parseDictionary(mkStr);
      rotation = VersionUtil.parseFloat((String)mkTable.get("/R"));
      widget.setRotation(rotation);
    }catch( Throwable t ) {}

    // if there is no page reference, Widget will not be associated and won't be further processed
    aString = getPageKey(widgetReference);
    // A widget without /P is dropped and never added to the field, because drawData needs a page
    // to place its appearance on.
    if ( aString ==  null ) {
      widget = null;
      return;
    }
    widget.setPageKey(aString);
    aString = null;

    // set alignment info
    int align = 0;
    aString = (String)widgetRefObject.getAttributeValue("/Q");

    if ( aString != null && !"".equals(aString.trim()) ) {
      align = Integer.parseInt(aString.trim());
    } else {
      // Without its own /Q, the widget inherits the field's alignment.
      align = fieldInfo.getAlignment();
    }
    widget.setAlignment(align);

    // set font info
    String fontInfoStr;
    fontInfoStr = null;
    // Font info falls back in three steps: the widget's DA, then the field's DA, then the AcroForm
    // default DA kept in mFieldsInfo.
    aString = deleteBraces((String)widgetRefObject.getAttributeValue("/DA"));
    if ( aString == null )
      fontInfoStr = fieldInfo.getFontInfo();
    else
      fontInfoStr = aString;

    // fall back to the AcroForm default appearance
    if ( fontInfoStr == null )
      fontInfoStr = mFieldsInfo.mDAValue;
      
    widget.setFontInfo(fontInfoStr);
    fontInfoStr = null;

    // set rect coordinate
    aString = (String)widgetRefObject.getAttributeValue("/Rect");
    // The raw /Rect string is kept; getRectCoords later gives its numbers, for example [100 200
    // 300 220] for a 200 by 20 box.
    widget.setRect(aString);
    aString = null;

    int fieldType = fieldInfo.getType();

    // process AP (appearance)
    String APRef = null;
    switch(fieldType) {
      case 100: // text field
        // Returns the existing /N appearance or a new one built by createTemplateAPObject. In
        // either case the AP object is a form XObject afterwards.
        APRef = getAPObjectReferenceFromTextField(widget);
        // When addTemplateAPObjectNumber returns false, the appearance gets a private copy. Two
        // widgets then never share one appearance object, which drawData rewrites with
        // widget-specific text and matrix.
        String objNo = getObjectNumber(APRef);

        // if mFieldInfo has never been added AP objects used in a template, add it
        if ( !mFieldsInfo.addTemplateAPObjectNumber(objNo) ) 
          APRef = duplicateNewTemplateAPObject(objNo);

        widget.setAPReference(APRef);

        // set formatref info
        String formatStr = getFormatReference(widgetRefObject);

        // A format action on the widget takes priority; otherwise the field-level /AA /F reference
        // is used, which may also be null.
        if ( formatStr == null ) {
          formatStr = fieldInfo.getFormatReference();
          widget.setFormatReference(formatStr);
        } else {
          widget.setFormatReference(formatStr);
        }

        // multiline
        widget.setMultiLine(fieldInfo.isMultilineEnabled());

        // comb
        widget.setComb(fieldInfo.isComb());

        // max_len
        widget.setMaxLen(fieldInfo.getMaxLen());

        break;
      case 101: // check box
      case 102: // radio button
        try {
          // /AS holds the widget's current state name; drawData uses it when the data has no value
          // for the field.
          String AS = (String)widgetRefObject.getAttributeValue("/AS");
          widget.setAS(AS);

          String AP = (String)widgetRefObject.getAttributeValue("/AP");
          Hashtable nApTable = PDFObjectUtil.parseDictionary(AP);
          // Each key of /AP /N is an appearance state, for example /Off and an on-state name, and
          // its value is the reference to that state's stream.
          nApTable = PDFObjectUtil.parseDictionary((String)nApTable.get("/N"));

          Enumeration keys = nApTable.keys();
          String key, value = null, valueObjNo = null;

          while ( keys.hasMoreElements() ) {
            key   = (String)keys.nextElement();
            value = (String)nApTable.get(key);

            valueObjNo = getObjectNumber(value);

            // if mFieldInfo has never been added AP objects used in a template, add it
            if ( !mFieldsInfo.addTemplateAPObjectNumber(valueObjNo) ) 
              value = duplicateNewTemplateAPObject(valueObjNo);

            // The same private-copy rule as for text fields applies to every state appearance.
            widget.addAPReference(key, value);
          }

        } catch( Throwable t ) {
          Logger.log(t);
        }
        break;
      default:
        break;
    }
    // Only widgets that reached this point, meaning they have a page reference, are stored on the
    // field.
    fieldInfo.addWidget(widget);
    widget = null;
  }

  /**
   * Copy appearance object and set as new APReference
   */
  private String duplicateNewTemplateAPObject(String oldAPObjectNo)
  {
    // retrieve the PDF object matched with a specified object number
    PDFObject oldObj = getPDFObject(oldAPObjectNo);

    // generate new object number
    int newObjectNumber = createNewObject();
    
    // The copy gets a fresh number at revision 0; everything else, including the stream, is taken
    // from the original.
    PDFObject cloneObj = (PDFObject)oldObj.clone();
    cloneObj.setObjectNumber(newObjectNumber);
    cloneObj.setRevisionNumber(0);

    // add cloned object to newPDFStorage
    String objString = cloneObj.toString();
    // The copy is queued for output and also registered as a template object, so later
    // getPDFObject lookups by the new number find it.
    addNewObject(newObjectNumber,
                 0,
                 objString,
                 true);

    // add object to templatePDFInfoStorage
    addTemplateObject(createPDFObjectInfo(newObjectNumber, 0, objString),true);
    objString = null;
    cloneObj  = null;
    oldObj    = null;

    // Returns a reference such as "57 0 R" that replaces the shared one in the widget.
    objString = new StringBuffer().append(newObjectNumber).append(" 0 R").toString();
    return objString;
  }

  /**
   * Get Field type
   */
  private int getFieldType(String fieldObjNo)
  {
    return getFieldType(getPDFObjectInfo(fieldObjNo).getPDFObject());
  }
  private int getFieldType(int fieldObjNo)
  {
    return getFieldType(getPDFObjectInfo(fieldObjNo).getPDFObject());
  }
  private int getFieldType(PDFObject  fieldObj)
  {
    // Type codes used throughout: 100 text, 101 check box, 102 radio, 103 push button, 104 list
    // box, 105 signature, 106 combo box, and -1 for no or unknown /FT.
    String ftStr = (String)fieldObj.getAttributeValue("/FT");
    if ( ftStr == null )
      return -1;
    else if ( ftStr.startsWith("/Tx") )
      // text fields
      return 100;
    else if ( ftStr.startsWith("/Btn") ) {
      String ffStr = (String)fieldObj.getAttributeValue("/Ff");
      int ff;
      try {
        ff = Integer.parseInt(ffStr.trim());
        // Push button is bit 17 (65536) and radio is bit 16 (32768). Ff 49152 (32768 + 16384) is
        // below 65536 modulo 131072 and at least 32768 modulo 65536, so it is a radio (102); 0 is
        // a check box (101).
        if ( ff%(1<<17) >= 1<<16 ) {
          // push button fields
          return 103;
        }
        else if ( ff%(1<<16) < 1<<15 ) {
          // check box fields
          return 101;
        }
        // radio buttons fields
        else {
          return 102;
        }
      } catch( Throwable t ) {
        // A /Btn without a numeric /Ff, including a missing one, is treated as a check box.
        return 101;
      }
    }
    else if ( ftStr.startsWith("/Ch") ) {
      // choice fields
      String ffStr = (String)fieldObj.getAttributeValue("/Ff");
      // A missing /Ff counts as 0. Bit 18 (131072) marks a combo box, so 131072 gives 106 and 0
      // gives 104.
      int ff = (ffStr == null) ? 0 : Integer.parseInt(ffStr.trim());
      if ( ff%(1<<18) >= 1<<17 )
        // combo box fields
        return 106;
      else
        // list box fields
        return 104;
    }
    else if ( ftStr.startsWith("/Sig") ) {
      // signature field
      return 105;
    }
    return -1;
  }

  /**
   * get page key from object number
   */
  private String getPageKey(String widgetRefStringifiedObject)
  {
    String pageRefString = null;
    try {
      PDFObject widgetObj  = getPDFObjectInfo(widgetRefStringifiedObject).getPDFObject();
      pageRefString = (String)widgetObj.getAttributeValue("/P");
      // Keeps only the page object number from /P, for example "12" from "12 0 R". A missing /P
      // throws inside the try, is logged, and makes the method return null.
      pageRefString = getObjectNumber(pageRefString);
    }catch( Throwable t ) {
      Logger.log("No page reference for a widget object number " + widgetRefStringifiedObject,
                 1);
    }
    return pageRefString;
  }

  /**
   * Get AP object from FieldInfo
   * @return AP object reference (String)
   */
  private String getAPObjectReferenceFromTextField(WidgetInfo widget)
  {
    String APRefString = null;

    try {
      String objectNumber = widget.getObjectNumber();
      PDFObjectInfo widgetInfo = getPDFObjectInfo(objectNumber);
      PDFObject widgetObject = widgetInfo.getPDFObject();
      String AP = (String)widgetObject.getAttributeValue("/AP");

      // Existing /AP: its /N reference is used. A stream lacking /Type or /Subtype is given
      // /XObject and /Form, then stored again in both storages so the change is kept and written.
      if ( AP != null ) {
        Hashtable dictionary = PDFObjectUtil.parseDictionary(AP);
        APRefString = (String)dictionary.get("/N");
        String APObjNo = getObjectNumber(APRefString);

        PDFObject APObject = getPDFObject(APObjNo);
        if ( APObject.getAttributeValue("/Subtype") == null ||
             APObject.getAttributeValue("/Type") == null ) {
          APObject.setAttribute("/Type", "/XObject");
          APObject.setAttribute("/Subtype", "/Form");
          
          addTemplateObject(createPDFObjectInfo(APObject.getObjectNumber(), 
                                                APObject.getRevisionNumber(), 
                                                APObject.toString()),
                            true);
          addNewObject(APObject.getObjectNumber(), 
                       APObject.getRevisionNumber(), 
                       APObject, 
                       true);
        }
      }else {
        // Without /AP, a blank appearance is built from the widget rectangle. Its number plus " 0
        // R" becomes the reference.
        StringBuffer APRefStr = new StringBuffer();
        APRefStr.append(createTemplateAPObject(widget)).append(" 0 R");
        APRefString = APRefStr.toString();
      }
    } catch( Throwable t ) {
      Logger.log(t);
    }
    return APRefString;
  }

  /**
   * delete braces
   */
  private String deleteBraces(String aString)
  {
    if ( aString == null || "".equals(aString) ) return aString;

    try {
      // Takes the text between the first '(' and the last ')' after trimming: " (Helv 0 Tf) "
      // gives "Helv 0 Tf". Without a matching pair, the original untrimmed string is returned.
      String trimmed = aString.trim();
      int len = trimmed.length();
      int front = -1, rear = -1;
      char ch;
      for(int i = 0; i < len; i++) {
        ch = trimmed.charAt(i);
        if ( ch == '(' ) {
          front = i;
          break;
        }
      }
      if ( front != -1 ) {
        for(int i= len-1 ; i > front; i--) {
          ch = trimmed.charAt(i);
          if ( ch == ')' ) {
          rear = i;
          break;
          }
        }
        if ( rear != -1 )
          aString = trimmed.substring(front+1, rear);
      }
    } catch( Throwable t ) {
    }
    return aString;
  }

  /**
   * get hashtable from dictionary string
   */
  private Hashtable getDictionary(final String aString)
  {
    if ( aString == null || "".equals(aString) ) return null;
    Hashtable newHashtable = null;

    try {
      // An inline dictionary is parsed directly. When parseDictionary returns null, the value is
      // taken as a reference and that object's dictionary is used.
      newHashtable = PDFObjectUtil.parseDictionary(aString);
      if ( newHashtable == null ) {
        String newAString = aString;
        String objNumber = getObjectNumber(newAString);
        newHashtable = getPDFObjectInfo(objNumber).getPDFObject().getDictionary();
      }
    } catch( Throwable t ) {
      Logger.log(t);
    }
    return newHashtable;
  }
  
  /**
   * Reorganize all page objects under one root page object
   */
  protected void reorgPages()
  {
    // Runs once: later calls return at once, so the extra root and the summary change are not
    // repeated.
    if ( mCopyDocumentInfo != null )
      return;

    int catalogObjectNumber = mTrailerInfo.mCatalogObjectNumber;

    // access the Root Catalog PDF Object
    PDFObject catalogObject = getPDFObjectInfo(catalogObjectNumber).getPDFObject();

    // access the Pages PDF Object
    String aString = (String)catalogObject.getAttributeValue("/Pages");
    // The catalog's /Pages reference must point to a template object, or getPDFObjectInfo throws.
    String pagesObjectNumber = getObjectNumber(aString);
    PDFObject pagesPDFObject = getPDFObjectInfo(pagesObjectNumber).getPDFObject();

    // create new root Pages PDF Object
    int newRootPagesNumber = createNewObject();

    // create Root Pages string
    StringBuffer rootPagesBuffer = new StringBuffer();
    // With catalog 1, pages node 2 and next free number 30, the new root is "30 0 obj", has kids
    // "[ 2 0 R ]", and copies the old /Count.
    rootPagesBuffer.append(newRootPagesNumber).append(" 0 obj");
    String pageCountStr = (String)pagesPDFObject.getAttributeValue("/Count");
    StringBuffer kidsBuffer = new StringBuffer();
    kidsBuffer.append("[ ").append(pagesPDFObject.getObjectNumber()).append(' ');
    kidsBuffer.append(pagesPDFObject.getRevisionNumber()).append(" R ]");
    Pages rootPages = new Pages(rootPagesBuffer.toString(), kidsBuffer.toString(), pageCountStr);
    StringBuffer objectReferenceBuffer = new StringBuffer();
    objectReferenceBuffer.append(newRootPagesNumber).append(" 0 R");

    // change parent reference for exiting Pages and Catalog PDF Object
    catalogObject.setAttribute("/Pages", objectReferenceBuffer.toString());
    // The catalog now points at the new root and the old pages node names it as parent, so
    // copyDocument can add sibling page trees under the root.
    pagesPDFObject.setAttribute("/Parent", objectReferenceBuffer.toString());

    // add new root pages to NewPDFStorage and also add it to templatePDFInfoStorage
    String rootPagesString= rootPages.toString();
    // The root, catalog and old pages node are queued as strings of their current state; later
    // edits to these in-memory objects need another addNewObject to reach the output.
    addNewObject(newRootPagesNumber, 0, rootPagesString, true);
    addNewObject(catalogObjectNumber, catalogObject.getRevisionNumber(), catalogObject.toString(), true);
    addNewObject(pagesPDFObject.getObjectNumber(), pagesPDFObject.getRevisionNumber(), pagesPDFObject.toString());

    // The new root is also registered as a template object, so its parsed PDFObject can be edited
    // by copyDocument through mCopyDocumentInfo.
    PDFObjectInfo objInfo = new PDFObjectInfo();
    objInfo.setObjectNumber(newRootPagesNumber);
    objInfo.setGenerationNumber(0);
    objInfo.setFlag('n');
    objInfo.setLength(rootPagesString.length());

    objInfo.setData(rootPagesString);
    addTemplateObject(objInfo,true);
    rootPagesString = null;
    rootPages = null;

    // keep information about copying document information
    mCopyDocumentInfo = new CopyDocumentInfo();
    mCopyDocumentInfo.catalogPDFObject = catalogObject;
    mCopyDocumentInfo.rootPagesPDFObject = objInfo.getPDFObject();
    mCopyDocumentInfo.pagesPDFObjectToBeCopied = pagesPDFObject;

    // modify producer string
    PDFObject infoObject = getPDFObject(getObjectNumber(mTrailerInfo.mInfoObjectReference));
    // The document summary in the Info object is rewritten through PDFObjectUtil.modifyDocSummary
    // with the literal shown, and the object is queued. An Info reference must have been set
    // before this.
    PDFObjectUtil.modifyDocSummary(infoObject, "Oracle BI Publisher 10.1.3.4.2");
    addNewObject(infoObject.getObjectNumber(),
                 infoObject.getRevisionNumber(),
                 infoObject);
    catalogObject=null;
    pagesPDFObject = null;
    objectReferenceBuffer = null;
    infoObject = null;
    objInfo = null;
  }

  /**
   * Copy pages and set proper page references : Parent, Kid, and Count
   */
   public void copyDocument()
   {
    // Needs reorgPages and collectPages to have run. Each call clears the previous key map, so
    // drawData later sees only the mapping of the last copy.
    mCopyDocumentInfo.reInitCopyDocument();
    mCopyDocumentInfo.mKeyMappingTable = new XDOTable();

    // copy pages object
    PDFObject clonedPagesObject = (PDFObject)mCopyDocumentInfo.pagesPDFObjectToBeCopied.clone();

    // create new object number for the stamping pages object
    int newPagesObjectKey = createNewObject();

    // key mapping information
    mCopyDocumentInfo.mKeyMappingTable.put(new Integer(clonedPagesObject.getObjectNumber()),
                                          new Integer(newPagesObjectKey));

    // The clone of the pages node keeps its /Parent pointing at the root set up by reorgPages, so
    // only the number changes.
    StringBuffer newPagesPDFObjectReference = new StringBuffer();
    newPagesPDFObjectReference.append(newPagesObjectKey).append(" 0 R");

    clonedPagesObject.setObjectNumber(newPagesObjectKey);
    clonedPagesObject.setRevisionNumber(0);

    PDFObject clonedPagePDFObject;
    Vector existingPageObjectsList = mCopyDocumentInfo.existingPageObjectsList;

    int len = existingPageObjectsList.size();
    StringBuffer kidsBuffer = new StringBuffer();
    kidsBuffer.append('[');
    String aString = null;
    for ( int i = 0; i < len ; i++ ) {
      // Every page, including those below intermediate nodes, becomes a direct kid of the new
      // pages node. The clone still refers to the same content and resource objects as the
      // original page.
      clonedPagePDFObject = (PDFObject)(((PDFObject)existingPageObjectsList.elementAt(i)).clone());

      int newPageObjectKey = createNewObject();

      // key mapping information
      mCopyDocumentInfo.mKeyMappingTable.put(new Integer(clonedPagePDFObject.getObjectNumber()),
                                            new Integer(newPageObjectKey));

      clonedPagePDFObject.setObjectNumber(newPageObjectKey);
      clonedPagePDFObject.setRevisionNumber(0);

      // create new Parent attribute for new page obejct
      clonedPagePDFObject.setAttribute("/Parent", newPagesPDFObjectReference.toString());

      // Each cloned page is queued now and also kept in mNewPageObjectsList. Later drawing edits
      // that exact object and queues it again.
      addNewObject(newPageObjectKey, 0, clonedPagePDFObject, true);

      mCopyDocumentInfo.addNewPageObject(
        new Integer(newPageObjectKey),  clonedPagePDFObject);

      // complete Kid string '/Kids [ xxx 0 R yyy 0 R ]
      kidsBuffer.append(newPageObjectKey).append(" 0 R ");

      clonedPagePDFObject = null;
    }
    kidsBuffer.append(']');
    // Builds the kids value, for example "[45 0 R 46 0 R ]" for two pages numbered 45 and 46.
    clonedPagesObject.setAttribute("/Kids", kidsBuffer.toString());

    addNewObject(newPagesObjectKey, 0, clonedPagesObject, true);

    // adjust root pages count attribute
    aString = (String)clonedPagesObject.getAttributeValue("/Count");
    int pageCountInfo = Integer.parseInt(aString.trim());
    aString = (String)mCopyDocumentInfo.rootPagesPDFObject.getAttributeValue("/Count");
    int newPageCountInfo = (new Integer(aString.trim())).intValue();
    // The root count grows by the copied tree's count. A root with 3 pages plus a 3-page copy gets
    // 6.
    mCopyDocumentInfo.rootPagesPDFObject.setAttribute("/Count", Integer.toString(newPageCountInfo+pageCountInfo));

    // if there is any other pages reference in root pages, add it to a kids list
    aString = (String)mCopyDocumentInfo.rootPagesPDFObject.getAttributeValue("/Kids");
    // The root's kids gain the new pages node, for example "[ 2 0 R ]" becomes "[ 2 0 R 44 0 R ]".
    mCopyDocumentInfo.rootPagesPDFObject.setAttribute("/Kids", combineKid(aString, newPagesObjectKey));

    // add new pages object
    addNewObject(mCopyDocumentInfo.rootPagesPDFObject.getObjectNumber(),
                 mCopyDocumentInfo.rootPagesPDFObject.getRevisionNumber(),
                 mCopyDocumentInfo.rootPagesPDFObject,
                 true);

    clonedPagesObject = null;
    kidsBuffer = null;
    aString = null;
    newPagesPDFObjectReference = null;
   }
    
   /**
    * Add new page reference into kid array
    */
   private String combineKid( String oldPageRefs, int newPagesObjectKey )
   {
     StringBuffer newPageRefStr = new StringBuffer();
     newPageRefStr.append(' ').append(newPagesObjectKey).append(" 0 R");
     StringBuffer combinedPageRefs = new StringBuffer(oldPageRefs);
     // The new reference goes in right before the first ']', so "[ 2 0 R ]" with 44 becomes "[ 2 0
     // R 44 0 R]".
     combinedPageRefs.insert(combinedPageRefs.toString().indexOf("]"), newPageRefStr.toString());
     newPageRefStr = null;
     return combinedPageRefs.toString();
   }
    
   private String composeArray(Vector keys)
   {
    String aString = null;
    try {
      // Joins the strings into one array, for example ["5 0 R", "9 0 R"] becomes "[ 5 0 R 9 0 R
      // ]". Any failure is logged and gives null.
      StringBuffer arrayRefs = new StringBuffer();
      arrayRefs.append("[ ");
      int len = keys.size();
      for( int i = 0; i < len; i++ ) {
        arrayRefs.append((String)keys.elementAt(i)).append(' ');
      }
      arrayRefs.append(']');
      aString = arrayRefs.toString();
      arrayRefs = null;
    } catch ( Throwable t ) {
      Logger.log(t);
    }

    return aString;
  }

  /** 
   * Get key vectors from array buffer
   */
  private Vector getReferencesFromArray(String arrayString)
  {
    Vector keys = new Vector(1,1);
    int len = arrayString.length();
    char ch;
    StringBuffer sb=null;
    for ( int i = 0; i < len; i++ ) {
      ch = arrayString.charAt(i);
      // Each 'R' closes one reference. "[ 5 0 R 6 0 R ]" yields "5 0 R" and "6 0 R", and brackets
      // are dropped.
      if ( ch == 'R' ) {
        sb.append(ch);
        keys.addElement(sb.toString().trim());
        sb = null;
      }
      else if ( ch == '[' || ch == ']' );
      else {
        if ( sb == null ) sb = new StringBuffer();
        sb.append(ch);
      }
    }
    sb=null;
    return keys;
  }

  private Vector getListFromArray(String stringifiedFieldsObject)
  {
    // In an inline array only the first number of each reference is kept. '[' and 'R' open a
    // buffer, digits are added only while one is open, and whitespace closes a non-empty buffer.
    // "[ 5 0 R 6 0 R ]" yields "5" and "6"; the generation digits are skipped because the buffer
    // was closed by the space before them.
    if ( stringifiedFieldsObject.indexOf("[") != -1 ) {
      Vector keys = new Vector(1,1);

      int len = stringifiedFieldsObject.length();
      char ch;
      StringBuffer sb = null;
      for ( int i = 0; i < len; i++ ) {
        ch = stringifiedFieldsObject.charAt(i);
        if ( ch <= 0x20 && ( sb != null && sb.length() != 0) ) {
          keys.addElement(sb.toString());
          sb = null;
        }
        else if ( 0x30 <= ch && ch <= 0x39 ) {
          if ( sb == null ) continue;
          sb.append(ch);
        }
        else if ( ch == 'R' || ch == '[' ) {
          sb = new StringBuffer();
        }
      }
      return keys;
    }
    // Without '[', the value is a reference to an object whose body is the array, so that body is
    // parsed instead.
    return getListFromArray(getPDFObjectInfo(
                                             getObjectNumber(stringifiedFieldsObject)).getPDFObject().getNonDictionary().trim());
  }    

  // return page resource buffer
  private XObjectStorage getXObjectStorage(String pageReferenceNumber)
  {
    if ( mPageXObjectStorage == null ) mPageXObjectStorage = new XDOTable();

    // One XObjectStorage is kept per page key and created on first use.
    XObjectStorage xObject = (XObjectStorage)mPageXObjectStorage.getObject(pageReferenceNumber);

    if ( xObject == null ) {
      xObject = new XObjectStorage();
      mPageXObjectStorage.put(pageReferenceNumber, xObject);
    }

    return xObject;
  }

  private void addNewMatrix( WidgetInfo targetWidget, PDFObject APObject )
  {
    String aString = (String)APObject.getAttributeValue("/Matrix");
    float[] Matrix = new float[6];
    if ( aString != null ) {
      Matrix = PDFObjectUtil.getRectCoords(aString);
    } 
    else {
      // A missing /Matrix is taken as the identity [1 0 0 1 0 0].
      Matrix[0] = 1; Matrix[1] = 0; Matrix[2] = 0;
      Matrix[3] = 1; Matrix[4] = 0; Matrix[5] = 0;
    }

    float[] widgetRect = targetWidget.getRectCoords();
    float[] newMatrix = new float[6];
    newMatrix[0] = 1; newMatrix[1] = 0;
    newMatrix[2] = 0; newMatrix[3] = 1;
    // The translation moves the form to the widget's lower-left corner. With the identity and rect
    // [100 200 300 220], the result is [1 0 0 1 100 200].
    newMatrix[4] = widgetRect[0];
    newMatrix[5] = widgetRect[1];

    float[] resultMatrix = FPUtil.productMatrix(Matrix, newMatrix);

    StringBuffer buf = new StringBuffer("[");
    for (int i=0; i<resultMatrix.length; i++ ) {
      buf.append(String.valueOf(resultMatrix[i]));
      buf.append(' ');
    }
    buf.append(']');

    // The new matrix is written into the shared AP object and its number recorded, so hasNewMatrix
    // stops a second shift being applied.
    APObject.setAttribute("/Matrix", buf.toString());
    buf = null;
    aString = null;
    int objNumber = APObject.getObjectNumber();
    mObjectNumberHavingNewMatrix.addElement(new Integer(objNumber));
  }

  /**
   * Draw data
   */
  public void drawData( XDOTable data )
  {
    // Needs collectFormFields to have run, since both mCopyDocumentInfo and mFieldsInfo are read
    // here.
    boolean isDocumentCopied = mCopyDocumentInfo.isDocumentCopied();

    int cnt = mFieldsInfo.getNumberOfFields();

    String fieldName, value, APRefStream, objectNumber, newAPKey, newAPRefStream, currentPageKey, pageRefString;
    Vector widgets;
    FieldInfo field;
    int fieldType, len2, rev;
    WidgetInfo widget;
    PDFObject APObject;

    data.getKeys();

    for ( int i = 0; i < cnt; i++ ) {
      fieldName = mFieldsInfo.getFieldName(i);
      field = mFieldsInfo.getFieldInfo(fieldName);
      fieldType = field.getType();

      // signature fields are not filled
      if ( fieldType == 105 ) continue;

      // A field missing from the data gives null. Text fields then keep their appearance without
      // new text, and buttons fall back to their /AS state.
      value = data.getValue(fieldName);
      widgets = field.getWidgets();
      if ( widgets == null ) continue;
      len2 = widgets.size();

      for ( int k = 0; k < len2; k++ ) {
        widget = (WidgetInfo)widgets.elementAt(k);
        pageRefString = widget.getPageKey();
        newAPKey = null;
        APRefStream = null;
        rev = 0;

        switch ( fieldType ) {
          case 100: // text field
            // get PDFObjectInfo from AP reference
            APRefStream = widget.getAPReference();
            objectNumber = PDFObjectUtil.getObjectNumber(APRefStream);
            // Without copies the key is the AP's own number, so the appearance is overwritten in
            // place. After copyDocument each widget gets a fresh number, so the template
            // appearance stays for other copies.
            newAPKey = getNewAPKey(APRefStream);

            APObject = getPDFObject(objectNumber);

            // the widget position is written into the AP object's matrix only once
            if ( !hasNewMatrix(APObject)) {
              // The matrix goes into the original AP object before the clone below, so the clone
              // inherits the widget offset too.
              addNewMatrix(widget, APObject);
              addNewObject(APObject.getObjectNumber(), 
                           APObject.getRevisionNumber(), 
                           APObject, 
                           true);
            }

            PDFObject clonedAPObject = (PDFObject)APObject.clone();

            // same key: the AP object is overwritten
            if ( getObjectNumber(APRefStream).equals(newAPKey) ) {
              // Same key: the clone keeps the original number and its revision is taken from the
              // reference, so the queued object replaces the original.
              rev = Integer.parseInt(PDFObjectUtil.getRevisionNumber(APRefStream));
            }
            // new key: the cloned AP object is added as a new object
            else {
              rev = 0;
              // New key: the clone is renumbered to the fresh number at revision 0.
              clonedAPObject.setObjectNumber(Integer.parseInt(newAPKey));
              clonedAPObject.setRevisionNumber(0);
            }

            // write text to clonedAPObject
            if( value!=null && !"".equals(value) )
              writeDataToAPPDFObject(value, widget, clonedAPObject);

            addNewObject(Integer.parseInt(newAPKey), 
                         rev,
                         clonedAPObject,
                         true);
            break;
          case 101: // check box
          case 102: // radio button
            XDOTable apReferences = widget.getAPReferences();

            // value is not specified in the XML data
            if ( value == null ) {
              // No value: the widget's current /AS state, for example "/Off", chooses the
              // appearance.
              APRefStream = apReferences.getValue(widget.getAS());
            }
            // value is specified in the XML data
            else {
              // get appearance based on value
              APRefStream = apReferences.getValue('/'+value);
              // A value picks the state of the same name: "Yes" looks up "/Yes". If that fails, a
              // value equal to this widget's /Opt entry selects the first non-/Off state, and
              // anything else falls back to /Off.
              if ( APRefStream == null ) {
                // check OPT value
                String optionValue = field.getOptValue(k);
                if ( value.equals(optionValue) ) {
                  APRefStream = getAPReference(apReferences, false);
                }

                // if APRefStream is still null, get "Off"
                APRefStream = (APRefStream == null) ? apReferences.getValue("/Off") : APRefStream;
              }
            }

            // if there is no appearance for a specific field, won't be drawn
            if ( APRefStream == null ) continue;

            // Button appearances are shared and not cloned, so the reference keeps the AP's own
            // number with revision 0.
            objectNumber = PDFObjectUtil.getObjectNumber(APRefStream);
            newAPKey = objectNumber;

            APObject = getPDFObject(objectNumber);
            if ( !hasNewMatrix(APObject) ) {
              addNewMatrix(widget, APObject);
              addNewObject(APObject.getObjectNumber(), 
                           APObject.getRevisionNumber(), 
                           APObject, 
                           true);
            }
            break;
          default:
            // no appearance is drawn for other field types
            continue;
        }

        // Builds a reference such as "57 0 R" from the chosen key and revision.
        StringBuffer newAPRefStreamSb = new StringBuffer(newAPKey);
        newAPRefStreamSb.append(' ').append(rev).append(" R");

        newAPRefStream = newAPRefStreamSb.toString();

        // get PageResources using page object number
        // return key for output file
        if ( !isDocumentCopied )
          currentPageKey = pageRefString;
        else {
          // With copies, the template page number is turned into the copied page's number through
          // mKeyMappingTable, so the drawing lands on the copy.
          currentPageKey = ((Integer)(mCopyDocumentInfo.
                           mKeyMappingTable.getObject(new Integer(pageRefString)))).
                           toString();
        }
        XObjectStorage xObjectStorage = getXObjectStorage(currentPageKey);

        StringBuffer fieldInfoStr = new StringBuffer();
        // The XObject name is built from the template page number, field index and widget index,
        // for example "/12-3-0". That keeps names distinct on one page.
        fieldInfoStr.append('/').append(pageRefString).append('-').append(i).append('-').append(k);

        xObjectStorage.addXObject(fieldInfoStr.toString(), newAPRefStream);

        fieldInfoStr = null;
      }
    }

    // generate XObjects
    try {
      // Placing the XObjects is done once after all fields. A failure there is logged and not
      // thrown to the caller.
      generateXObjectContents();
    } catch( Throwable t ) {
      Logger.log(t);
    }
  }
  
  /**
   * Get appearnace reference from Table
   */
  private String getAPReference(XDOTable aTable, boolean off)
  {
    // Get "Off" value from table
    Vector keysVect = aTable.getKeys();
    int len = keysVect.size();
    String key;
    for ( int i = 0; i < len; i++ ) {
      key = (String)keysVect.elementAt(i);
      // Key comparison ignores case. With off false, the first key that is not /Off is returned,
      // which is the "on" appearance of a two-state button.
      if ( off && key.equalsIgnoreCase("/Off") ) return aTable.getValue(i);
      if ( !off && !key.equalsIgnoreCase("/Off") ) return aTable.getValue(i);
    }
    return null;
  }

  /**
   *   HasNewMatrix
   */
  private boolean hasNewMatrix(PDFObject APObject)
  {
    int objNumber = APObject.getObjectNumber();
    // Linear search through the recorded numbers.
    return (mObjectNumberHavingNewMatrix.indexOf(new Integer(objNumber)) != -1) ? true : false;
  }


  /**
   * Get PDFObjectReference string from PDF object
   */
  private String getObjectReference( PDFObject obj )
  {
    return getObjectReference(obj.getObjectNumber(), obj.getRevisionNumber());
  }

  /**
   * Get PDFObjectReference string
   */
  private String getObjectReference(int objNumber, int objRev)
  {
    // Formats a reference such as "7 0 R".
    StringBuffer sb = new StringBuffer();
    sb.append(objNumber).append(' ');
    sb.append(objRev).append(" R");
    return sb.toString();
  }    

  /**
   * Generate XObjects
   */
  private void generateXObjectContents() throws Throwable
  {
    int cnt = mPageXObjectStorage.size();

    String pageReferenceNumber, resourceString;
    XObjectStorage xobject;
    for ( int i = 0; i < cnt; i++ ) {
      
      pageReferenceNumber = (String)mPageXObjectStorage.getKey(i);
      xobject             = (XObjectStorage)mPageXObjectStorage.getObject(i);
      // Both strings are built in one pass over the same table, so names in the resource list and
      // in the Do operators match.
      resourceString      = xobject.getResourceInfo();
      String contentStreamBody = xobject.getContentStreamBody();
      xobject.cleanup();

      // A page without XObjects is skipped and left unchanged.
      if ( resourceString == null || contentStreamBody == null ) continue;

      // making a new resource storage to avoid sharing same resource information among
      // different pages
      PDFObject newPage = mCopyDocumentInfo.getNewPagePDFObject(pageReferenceNumber);
      // A copied page is edited in place. Otherwise a clone of the template page is used; it keeps
      // the template number, so queuing it replaces that page in the output.
      if ( newPage == null )
        newPage = (PDFObject)getPDFObject(pageReferenceNumber).clone();

      // retrieve page resource object
      PDFObject existingPageResource = getPDFObject(getResourceKey(newPage));
      // getResourceKey may first move an inline resource dictionary into its own object and point
      // the page at it.
      existingPageResource = (PDFObject)existingPageResource.clone();
        
      // create new resource key
      int newPageResourceKey = createNewObject();
      // The clone gets a fresh number, and the page is pointed at it below. The original resource
      // object, which other pages may share, stays unchanged.
      existingPageResource.setObjectNumber(newPageResourceKey);
      existingPageResource.setRevisionNumber(0);
      String xObjectAttr = (String)existingPageResource.getAttributeValue("/XObject");

      // update resource storage by adding string into /XObject attribute of resource object or by creating new one
      StringBuffer buf = new StringBuffer();

      // Without /XObject, the list is wrapped into a new dictionary, for example "<</12-0-0 57 0
      // R\r>>".
      if ( xObjectAttr == null ) {
        buf.append("<<").append(resourceString).append(">>");
      }
      else {
        xObjectAttr = xObjectAttr.trim();
        switch( xObjectAttr.charAt(0) ) {
          // dictionary
          case '<':
            buf.append(xObjectAttr);
            // New entries go just before the closing ">>". For "<< /Im1 7 0 R >>" (length 16) they
            // are inserted at index 14.
            buf.insert(xObjectAttr.length()-2, ' '+resourceString);
            existingPageResource.setAttribute("/XObject", buf.toString());
            break;
          // reference
          case '0': case '1': case '2': case '3':
          case '4': case '5': case '6': case '7':
          case '8': case '9':
            // A referenced XObject dictionary is read and rebuilt inline in the copied resources,
            // so the referenced object itself is not modified.
            String xObjectContents = getPDFObject(
                      getObjectNumber(xObjectAttr)).getDictionaryBody().trim();
            buf.append(xObjectContents);
            buf.insert(xObjectContents.length()-2, ' '+resourceString);
            break;
          default:
            // Any other form of /XObject is logged and left as it was, but the copied resources
            // are still queued.
            buf = null;
            Logger.log("XObject information could not be added to Page's Resources", 
                       5 );
        }
      }
      if ( buf != null ) {
        existingPageResource.setAttribute("/XObject", buf.toString());
        buf = null;
        xObjectAttr = null;
        resourceString = null;
      }

      // Queued as a PDFObject with the writable default.
      addNewObject(newPageResourceKey, 0, existingPageResource);
        
      // update newPageObject '/Resource' reference
      newPage.setAttribute("/Resources", getObjectReference(existingPageResource));

      // create new contents object
      int contentsObjectKey = createNewObject();
      buf = new StringBuffer();
      buf.append(contentsObjectKey).append(" 0 obj\r\n");
      // The last character of the body is a '\r' that serves as the end-of-line before endstream,
      // which /Length does not count. For "/12-0-0 Do\r" (11 characters), /Length is 10.
      buf.append("<< /Length ").append(contentStreamBody.length()-1).append(" >>\r\n");
      buf.append("stream\r\n");
      buf.append(contentStreamBody);
      buf.append("endstream\r\n");
      buf.append("endobj\r\n");

      // The new content stream draws each XObject with a Do operator in the page's default
      // coordinate space.
      addNewObject(contentsObjectKey, 0, buf.toString(), true);
      buf = null;
      contentStreamBody = null;
      xobject = null;
      // apply contents information to page objects
      try {
        String contentsReference = getObjectReference(contentsObjectKey, 0);

        // modify page object Content information in a form of array
        String pageContentAttr   = (String)newPage.getAttributeValue("/Contents");
        pageContentAttr          = pageContentAttr.trim();
        Vector contentsVector    = null;
        // Only array and reference forms of /Contents are handled; the new stream reference is
        // appended last, so the field appearances are painted over the existing page content.
        switch( pageContentAttr.charAt(0) ) {
          // array
          case '[':
            contentsVector = getReferencesFromArray(pageContentAttr);
            contentsVector.addElement(contentsReference);
            break;
          case '0': case '1': case '2': case '3':
          case '4': case '5': case '6': case '7':
          case '8': case '9':
            // make attr into array att
            contentsVector = new Vector();
              
            // add former page content
            contentsVector.addElement(pageContentAttr);

            // add reference into vector
            contentsVector.addElement(contentsReference);
        }

        // compose string into new array
        pageContentAttr = composeArray(contentsVector);

        // add new array into page contents
        newPage.setAttribute("/Contents",pageContentAttr);
        pageContentAttr = null;
        contentsVector = null;


        // add pages into storage
        addNewObject(newPage.getObjectNumber(), 
                     newPage.getRevisionNumber(),
                     newPage, 
                     true);

      } catch( Throwable t ) {
        Logger.log(t);
      }

    }
    // Cleared so that a later drawData call starts with empty per-page lists.
    mPageXObjectStorage = null;
  }

  private String getResourceKey( PDFObject page )
  {
    // seek '/Resources' attribute and split the Resource information if it can
    String pageResourceAttr = (String)page.getAttributeValue("/Resources");
    // /Resources must be present on the page, or trim throws.
    pageResourceAttr = pageResourceAttr.trim();

    // inline resource dictionary is moved into its own object
    if ( pageResourceAttr.charAt(0) == '<' ) {
      // create new object and add it into mNewPDFObjectStorage
      int newPageResourceKey = createNewObject();

      // With next number 60, "<< /Font ... >>" becomes object "60 0 obj", and the page's
      // /Resources becomes "60 0 R".
      StringBuffer buf = new StringBuffer();
      buf.append(newPageResourceKey).append(" 0 obj\r\n");
      buf.append(pageResourceAttr).append("\r\n");
      buf.append("endobj\r\n");

      addNewObject(newPageResourceKey, 0, buf.toString());
      // Also registered as a template object, so the getPDFObject call that follows in
      // generateXObjectContents can find it.
      addTemplateObject(createPDFObjectInfo(newPageResourceKey, 0, buf.toString()));

      buf.setLength(0);
      buf.append(newPageResourceKey).append(" 0 R");
      pageResourceAttr = buf.toString();
      page.setAttribute("/Resources", pageResourceAttr);
    }
    // Returns just the number, for example "60".
    return getObjectNumber(pageResourceAttr);
  }

  // writeDataToAPPDFObject
  private void writeDataToAPPDFObject(String data, WidgetInfo widget, PDFObject APPDFObj)
  {
    // check format reference
    String formatObjReference= widget.getFormatReference();
    if ( formatObjReference != null ) {
      // A format action rewrites the value before drawing, using the controller's locale and the
      // set time zone or the default one.
      data = PDFObjectUtil.applyFormat(data, getPDFObject(getObjectNumber(formatObjReference)), 
                                       LocaleUtil.getLocale(mFontCtrl.getLocale()), 
                                       (mTimeZone != null) ? mTimeZone : TimeZone.getDefault());
      formatObjReference=null;
    }

    DAStruct daStruct = widget.getFontInfo();
    String fontKey = daStruct.getFontName();
    float  fontSize = daStruct.getFontSize();
    // The DA font key, for example "/F1", is mapped to the base font name collected from the
    // AcroForm default resources.
    String fontName = mFieldsInfo.getBaseFontName(fontKey);

    int align     = widget.getAlignment();
    // When the font lacks glyphs for the text, the controller's "default" mapping is used instead.
    if ( !mFontCtrl.glyphExists(fontName, data) )
      fontName = "default";
    boolean bTTFUsed = mFontCtrl.isTTFUsed(fontName);
    String ttfRef = null;
    // For a TrueType mapping the text is drawn with the embedded font's alias and a reference to
    // its object number, which embedSubsetTTF fills later.
    if ( bTTFUsed ) {
      Integer ttfKey = mFontCtrl.getTTFKey(fontName);
      fontKey = mFontCtrl.getTTFAliasName(fontName);
      ttfRef = new StringBuffer().append(ttfKey).append(" 0 R").toString();
    }

    boolean mlEnabled = widget.getMultiLine();
    boolean comb = widget.getComb();
    int maxlen = widget.getMaxLen();
    float [] rect = PDFObjectUtil.getRectCoords(
                                                (String)APPDFObj.getAttributeValue("/BBox"));
    // BBox is read as [0 0 w h], so its third and fourth numbers serve as width and height, as
    // createTemplateAPObject writes them.
    float width = rect[2];
    float height = rect[3];

    // A DA size of 0 means auto size, so a size is computed to fit the text into the box.
    if (fontSize == 0f) {  // if fontSize is not specified in the DA resource, fit the text inside the rect
      fontSize = PDFObjectUtil.adjustFontSize(data, fontSize, fontName, mlEnabled, 
                                              (float)width, (float)height, mFontCtrl);
    }

    // compose text display operator
    StringBuffer buf = new StringBuffer();
    // Text is marked as form-field content (/Tx BMC ... EMC) and wrapped in q/Q. The empty BT/ET
    // selects the font before the lines are drawn.
    buf.append("\n/Tx BMC\n").append("q\n");
    buf.append("BT\n").append( fontKey ).append(' ');
    buf.append(fontSize).append(" Tf\nET\n");
    float aStartPosition = 0;
    if ( mlEnabled ) {
      try {
        Vector lines = FormUtil.wrapAndSeparateLines(FormUtil.adjustCR(data), 
                                                     fontSize, fontName, width, height, mFontCtrl, align);
        int len = lines.size();
        String line;
        for( int i = 0; i < len; i++ ) {
          line = (String)lines.elementAt(i);
          // Line i sits at height - 1 - fontSize * (i + 1). For a 50-high box and size 10, the
          // lines are at 39, 29 and 19.
          composeEachLine(buf, line, fontName, fontSize, width, 
                          (height-1)-(fontSize*(i+1)), align, bTTFUsed, false, -1);
        }
      } catch ( Throwable t ) {
        Logger.log(t, 1);
        // If wrapping fails, the whole text is drawn once at height/2 - fontSize/2.
        composeEachLine(buf, data, fontName, fontSize, width, height/2-fontSize/2, 
                        align, bTTFUsed, false, -1);
      }
    }
    // single line
    else {
      // bidi process should be checked and applied
      boolean isBidi = Bidi.isBidiString(data);
      if( isBidi ) {
        Bidi bidi = new Bidi();
        // Bidirectional text is reordered before drawing; with left alignment the Bidi mode is set
        // to 0.
        if( align==0 )
          bidi.setMode(0);

        String locale = mFontCtrl.getLocale();
        if( locale!=null )
          bidi.setLocale(locale);
        data = bidi.process(data);
      }

      // Centred vertically when the box is taller than fontSize + 1: a 20-high box with size 10
      // gives y 5. Otherwise y is height - 1 - fontSize, so a 10-high box with size 10 gives -1.
      if ( height > fontSize+1 ) aStartPosition = height/2-fontSize/2;
      else aStartPosition = height-1-fontSize;
      composeEachLine(buf, data, fontName, fontSize, width, 
                      aStartPosition, align, bTTFUsed, comb, maxlen);
    }
    buf.append("\nQ").append("\nEMC\n");
    // The operators are appended to the appearance's existing stream rather than replacing it.
    APPDFObj.appendStream(buf.toString());
    buf = null;

    // add '/Alias fontRef' to the font resources of the appearance object
    String resourceAttrString = (String)APPDFObj.getAttributeValue("/Resources");
    StringBuffer rb = null;
    String aString2 = null;
    if ( ttfRef == null ) {
      // Non-TrueType text uses the font reference found under the same key in the AcroForm default
      // resources.
      ttfRef = mFieldsInfo.getDefaultFontReference(fontKey);
    }
    String fontEntry = new StringBuffer().append(fontKey).append(' ').append(ttfRef).toString();

    // Without /Resources, a minimal dictionary is made, for example "<< /Font << /F1 5 0 R >> >>".
    if ( resourceAttrString == null ) {
      rb = new StringBuffer();
      rb.append("<< /Font << ").append(fontEntry).append(" >> >>");
      resourceAttrString = rb.toString();
      rb = null;
    }
    else {
      Hashtable resourceAttr = null;
      try {
        resourceAttr = PDFObjectUtil.parseDictionary(resourceAttrString);
      } catch( Throwable t ) {
        Logger.log(t);
      }
      if ( resourceAttr != null ) {
        // decide if resourceAttr has "/Font" attribute

        aString2 = (String)resourceAttr.get("/Font");
          
        rb = new StringBuffer();

        if ( aString2 == null ) {
          rb.append("<<").append(fontEntry).append(">>");
        }
        else {
          // In case it has /Font attribute, we should append /fontKey ttfReference to existing one
          if ( aString2.indexOf(">>") == -1 ) {
            // A /Font value without ">>" is a reference, so the referenced dictionary body is
            // inlined and extended instead.
            aString2 = getPDFObject(getObjectNumber(aString2)).getDictionaryBody().trim();
          }
          rb.append(aString2);
          // The entry goes before the first ">>" of the font dictionary.
          rb.insert(rb.toString().indexOf(">>"), fontEntry);
        }
          
        // The resources are rebuilt from the hashtable, so the entry order follows its
        // enumeration, not the original text.
        resourceAttr.put("/Font", rb.toString());
        aString2 = null;
        rb = null;

        // rewrite each attribute in a form of dictionary
        rb = new StringBuffer();
        rb.append("<<");

        Hashtable table = resourceAttr;

        // composing string from table
        Enumeration keys = table.keys();
        String key, value = null;
        while ( keys.hasMoreElements() ) {
          key = (String)keys.nextElement();
          value = (String)table.get(key);
          rb.append(key).append(value);
        }

        rb.append(">>");
          
        resourceAttrString = rb.toString();
        resourceAttr = null;
        rb = null;
      }
      else {
        // Resources that cannot be parsed end up as a null /Resources value.
        resourceAttrString = null;
      }
    }
    aString2 = null;
    rb = null;

    APPDFObj.setAttribute("/Resources", resourceAttrString);
    // Queued under the AP's own number and revision, replacing any earlier queued version.
    addNewObject(APPDFObj.getObjectNumber(),
                 APPDFObj.getRevisionNumber(),
                 APPDFObj,
                 true);
    aString2 = null;
    resourceAttrString = null;
  }

  private void composeEachLine( StringBuffer buf, final String line, 
              final String fontName, final float fontSize, 
              final float lineWidth, final float yPosition, 
              final int align, final boolean ttfUsed,
              final boolean comb, final int maxlen )
  {
    buf.append("BT\n");

    // start position
    buf.append(getStartingPosition(
               line, fontName, fontSize, lineWidth, yPosition, align, comb, maxlen));

    // write text
    if (comb && maxlen > 0) {
      // Comb layout: each of maxlen cells is lineWidth / maxlen wide, and characters beyond maxlen
      // are dropped. With width 100 and maxlen 5, each cell is 20.
      float perLen = lineWidth / maxlen;
      float curPos = 0f;
      int len = (line.length() > maxlen) ? maxlen : line.length();
      float actLen;
      for (int i = 0; i < len; i++) {
        // Td moves relative to the previous glyph's start. For glyphs 8 wide, the first move is 0
        // + (20 - 8) / 2 = 6; then curPos becomes 8 + 6 = 14, so the next move is 14 + 6 = 20, one
        // cell further.
        actLen = mFontCtrl.getWidth(fontName, line.charAt(i), fontSize);

        // adjust positioning, centerizing the glyph in its comb section
        buf.append(Float.toString(curPos + (perLen - actLen)/2)+" 0 Td\r");
        // write glyph
        if (ttfUsed) {
          // With TrueType, glyph IDs are written as a hex string; otherwise the character is
          // escaped inside a literal string.
          buf.append("<");
          buf.append(mFontCtrl.getGlyfID(fontName, line.substring(i,i+1)));
          buf.append("> Tj\r");
        } else {
          buf.append("(");
          buf.append(PDFString.escape(line.substring(i,i+1)));
          buf.append(") Tj\r");
        }
        // remaining part of this comb section for the next relative move
        curPos = actLen + (perLen - actLen)/2;
      }
    }
    else {
      // Non-comb text is drawn with one Tj for the whole line.
      if ( ttfUsed ) {
        buf.append('<');
        buf.append(mFontCtrl.getGlyfID(fontName, line));
        buf.append("> Tj\n");
      }
      else {
        buf.append('(');
        buf.append(PDFString.escape(line));
        buf.append(") Tj\n");
      }
    }
    buf.append("ET\n");

  }

  private String getStartingPosition(final String line, final String fontName, 
             final float fontSize, final float lineWidth, 
             final float y, final int align, final boolean comb, final int maxlen)
  {
    StringBuffer pos = new StringBuffer();

    // Uses the same font and size as the drawn text, so the alignment matches what is painted.
    float textLen = mFontCtrl.getTextWidth(fontName, line, fontSize);
    float curPos = 0f;

    // With comb, centring and right alignment count whole empty cells. Maxlen 5, two characters
    // and cell width 20 give center (5 - 2) / 2 * 20 = 20, because the integer division gives 1,
    // and right (5 - 2) * 20 = 60.
    if (comb && maxlen > 0) {
      float perLen = lineWidth / maxlen;
      int len = (line.length() > maxlen) ? maxlen : line.length();
      switch( align ) {
        // left align
        case 0:
          // Left alignment always starts at x = 1.
          pos.append("1");
          break;
        // center align
        case 1:
          curPos = (maxlen-len)/2*perLen;
          if( curPos > 0.0 ) pos.append(Float.toString(curPos));
          else pos.append("1");
          break;
        // right align
        case 2:
          curPos = (maxlen-len)*perLen;
          if( curPos > 0.0 ) pos.append(Float.toString(curPos));
          else pos.append("1");
          break;
      }
    } else {
      switch( align ) {
        // left align
        case 0:
          pos.append("1");
          break;
        // center align
        case 1:
          // Center is (lineWidth - textLen) / 2, so a 100-wide box and 40-wide text give 30. Right
          // is lineWidth - textLen - 1, giving 59. A result of 0 or less starts at 1.
          curPos = (lineWidth-textLen)/2;
          if( curPos>0.0 ) pos.append(Float.toString(curPos));
          else pos.append("1");
          break;
        // right align
        case 2:
          curPos = lineWidth-textLen-1;
          if( curPos>0.0 ) pos.append(Float.toString(curPos));
          else pos.append("1");
          break;
      }
    }

    // starting position
    pos.append(" "+Float.toString(y)+" TD\n");
    // The TD operand pair is x followed by y, for example "30.0 5.0 TD".
    return pos.toString();
  }

  private String getNewAPKey( String APRefStream )
  {
    String key = null;
    // After copyDocument each call uses up a new object number; otherwise the AP's own number is
    // returned so it is overwritten in place.
    if( mCopyDocumentInfo.isDocumentCopied() ) {
      int newKeyNo = createNewObject();
      key = Integer.toString(newKeyNo);
    }
    else {
      key = getObjectNumber(APRefStream);
    }
    return key;
  }

  /**
   * Map font from configuration properties
   * @param props properties which have font mapping information
   */
  protected void mapFontFromConfig(Properties props)
  {
    if( props==null ) props = new Properties();

    String defTTF = mFontCtrl.getDefaultTTFPath();

    if( defTTF!=null ) {
      // The controller's default TrueType path is added as the "default" substitution, which
      // writeDataToAPPDFObject uses when glyphs are missing.
      props.put("font-substitute.default", defTTF);
      String msg = "Default TTF is set ---> "+defTTF;
      Logger.log( msg, 1 );
    }

    Enumeration keys = props.propertyNames();
    Vector cannot    = mFieldsInfo.getDefaultFontNames();

    String propKey, key, value;
    // preOffset is 16, the length of "font-substitute.", so "font-substitute.F1" yields the key
    // "F1".
    int preOffset = ("font-substitute"+".").length();
    while( keys.hasMoreElements() ) {
      propKey = (String)(keys.nextElement());
      // Keys without the prefix are ignored.
      if( propKey.startsWith("font-substitute")==false )
        continue;
      key = propKey.substring(preOffset, propKey.length());
      FontValue fv = FPUtil.getFontValue(props.getProperty(propKey));

      // create a new ttf ref key and add it to controller
      Integer ttfKey = null;
      String fontNo   = null;
      if( "truetype".equals(fv.fontType) ) {
        // TrueType substitutions get a resource name that is not among the form's default font
        // names, so they do not clash with existing resource keys.
        fontNo= FPUtil.getAvailableFontName(cannot);
        // Five consecutive numbers are reserved for the font's objects, and the first is passed to
        // the controller as its key.
        ttfKey = getNewTTFKey();
        mFontCtrl.addTTFNameInfo(key, fontNo, ttfKey);
      }
      // Every prefixed key is mapped in the controller, whatever its font type.
      mFontCtrl.mapFont(key, fv);
      key = value = fontNo = null;
    }
  }

  public boolean embedSubsetTTF() throws IOException
  {
    XDOTable fontTable = mFontCtrl.getNewTTFTable();
    Hashtable tableSubsetTable = mFontCtrl.getNewTTFSubsetTable();
    Vector ttfKeys = fontTable.getKeys();

    String key     = null;
    PDFTTFSubset subset = null;
    ByteArrayOutputStream baos = null;

    // Only fonts with a subset get objects; the subset is looked up by the alias key.
    for( int ttfIdx=0; ttfIdx<ttfKeys.size(); ttfIdx++ ) {
      key    = (String)(ttfKeys.elementAt(ttfIdx));
      int objectNumber = ((FontAlias)fontTable.getObject(ttfIdx)).fontKey;
      subset = (PDFTTFSubset)(tableSubsetTable.get(key));
      if( subset==null ) continue;
      // The five parts go to numbers key through key + 4, in the order Type0 font, CIDFontType2
      // descendant, font descriptor, FontFile2 and ToUnicode, matching the block reserved by
      // getNewTTFKey.
      for( int sectionIdx=0; sectionIdx<5; sectionIdx++ ) {
        baos = new ByteArrayOutputStream();
        switch( sectionIdx ) {
          case 0:
            subset.writeType0(baos); break;
          case 1:
            subset.writeCIDType2(baos); break;
          case 2:
            subset.writeFontDesc(baos); break;
          case 3:
            subset.writeFontFile2(baos); break;
          case 4:
            subset.writeToUnicode(baos); break;
        }
        // Queued as raw bytes with the writable default, so writeObjects copies them unchanged or,
        // with a handler set, encrypts them.
        addNewObject(objectNumber+sectionIdx, 0, baos.toByteArray());
        baos.close();
        baos = null;
      }
    }
    key = null;
    subset = null;
    return true;
  }

  // reserve 5 consecutive object numbers for an embedded TrueType font
  private synchronized Integer getNewTTFKey()
  {
    int newObjectNumber;
    int storedNumber = -1;
    // Each createNewObject call returns the counter and then increments it by one, so with the
    // counter at 40 this reserves 40 to 44 and returns 40.
    for ( int i = 0; i < 5; i++ ) {
      if ( i == 0 )
        storedNumber = createNewObject();
      else
        newObjectNumber = createNewObject();
    }
    return new Integer(storedNumber);
  }

  protected void logTemplateObjectInfo() {
    int cnt = mTemplateObjectNumberStorage.size();
    Integer aInt = null;
    PDFObject aPDFObject = null;
    PDFObjectInfo objInfo = null;
    Enumeration en = null;
    StringBuffer msg = new StringBuffer();
    Object key, value;

    for ( int i =0; i < cnt; i++ ) {
      aInt = (Integer)mTemplateObjectNumberStorage.elementAt(i);
      objInfo = getPDFObjectInfo(aInt);
      // Free entries are not logged.
      if ( objInfo.getFlag() == 'f' ) continue;
      aPDFObject = objInfo.getPDFObject();
      msg.append("ObjectNumber : ").append(aInt).append(">>>>>>>>>\n"); 
      en = aPDFObject.getAttributes();
      if ( en == null ) continue;
      while ( en.hasMoreElements() ) {
        key = en.nextElement();
        value = aPDFObject.getAttributeValue((String)key);
        msg.append(key).append(" : ").append(value).append("  ,  ");
      }
      msg.append('\n');
    }
    Logger.log(msg.toString(), 1);
  }

  private String getObjectNumber(String aObjectStr)
  {
    // Returns the first whitespace-separated token, for example "12" from "12 0 R".
    StringTokenizer st = new StringTokenizer(aObjectStr.toString());
    return st.nextToken();
  }

  private PDFObjectInfo getPDFObjectInfo(Integer aObjectString)
  {
    // An unknown number makes indexOf return -1, and elementAt(-1) throws. Callers of the Integer,
    // String and int forms must pass a template object number.
    int idx = mTemplateObjectNumberStorage.indexOf(aObjectString);
    return (PDFObjectInfo)mTemplatePDFObjectInfoStorage.elementAt(idx);
  }

  private PDFObjectInfo getPDFObjectInfo(String aObjectString)
  {
    int idx = mTemplateObjectNumberStorage.indexOf(new Integer(aObjectString));
    return (PDFObjectInfo)mTemplatePDFObjectInfoStorage.elementAt(idx);
  }

  private PDFObjectInfo getPDFObjectInfo(int aObject)
  {
    int idx = mTemplateObjectNumberStorage.indexOf(new Integer(aObject));
    return (PDFObjectInfo)mTemplatePDFObjectInfoStorage.elementAt(idx);
  }

  private PDFObject getPDFObject(Integer aObjectString)
  {
    int idx = mTemplateObjectNumberStorage.indexOf(aObjectString);
    return ((PDFObjectInfo)mTemplatePDFObjectInfoStorage.elementAt(idx)).getPDFObject();
  }

  private PDFObject getPDFObject(String aObjectString)
  {
    // Unlike the other lookups, this form returns null for an unknown or non-numeric number
    // instead of throwing.
    try {
      int idx = mTemplateObjectNumberStorage.indexOf(new Integer(aObjectString));
      return ((PDFObjectInfo)mTemplatePDFObjectInfoStorage.elementAt(idx)).getPDFObject();
    }catch( Throwable t ) {
      return null;
    }
  }

  private PDFObject getPDFObject(int aObject)
  {
    int idx = mTemplateObjectNumberStorage.indexOf(new Integer(aObject));
    return ((PDFObjectInfo)mTemplatePDFObjectInfoStorage.elementAt(idx)).getPDFObject();
  }

  public synchronized void writeNewObjects() throws IOException
  {
    // Must come before generateXREF, which lists offsets recorded by this write and does nothing
    // unless something was written.
    mNewPDFObjectInfoStorage.writeObjects(mRAF);
  }

  public void generateXREF(boolean logDeleteFFeed) throws IOException
  {
    // The returned offset becomes /Prev for the next section, so repeated write and generate
    // rounds chain correctly.
    mTrailerInfo.mLastXREFOffset =
      mNewPDFObjectInfoStorage.generateXREF(mTrailerInfo, mRAF, logDeleteFFeed);
  }

  public void generateXREF() throws IOException
  {
    generateXREF(false);
  }

  public void cleanup()
  {
    // Closes the file and releases the controller's resources. Any failure is ignored, and mRAF
    // may stay set if close throws.
    try {
      if ( mRAF != null )
        mRAF.close();
      mRAF       = null;
      mFontCtrl.cleanup();
    }catch( Throwable t ){
    }
  }

  /**
   * create Template for Text Field
   */
  public String createTemplateAPObject( WidgetInfo widget)
  {
    // Builds an empty form XObject sized to the widget. For rect [100 200 300 220], BBox is [0 0
    // 200 20].
    int newObjectReference = createNewObject();
    float[] rect = widget.getRectCoords();

    // The font key comes from the widget's DA, and its reference from the AcroForm default font
    // resources.
    String fontAlias = widget.getFontInfo().getFontName(),
           fontRef   = (String)mFieldsInfo.getDefaultFontResources().get(fontAlias);
    float rotation = widget.getRotation();

    // apply minimum default appearance object
    StringBuffer sb = new StringBuffer();
    sb.append(newObjectReference).append(" 0 obj\r\n");
    sb.append("<< /Length 0 ");
    sb.append("/Type /XObject ");
    sb.append("/Subtype /Form ");
    // At 90, 270 or -90 degrees the BBox swaps width and height, here [0 0 20 200]. The matrix
    // rotates and then shifts by the width so the rotated box maps back into the widget area.
    if ( rotation == 90 || rotation == 270 || rotation == -90 ) {
      float height = rect[3]-rect[1], width = rect[2]-rect[0];
      sb.append("/BBox [ 0 0 ").append(height).append(' ').append(width).append(" ] ");
      // rotate
      float[] tempMat = FPUtil.getRotateNumbers((int)rotation);
      tempMat = FPUtil.productMatrix(tempMat, FPUtil.getTransNumbers(width, 0.0f) );
      sb.append("/Matrix [ ");
      for ( int i =0; i < tempMat.length; i++ ) sb.append(tempMat[i]).append(' ');
      sb.append(" ] ");
      tempMat = null;
    }
    else {
      sb.append("/BBox [ 0 0 ").append(rect[2]-rect[0]).append(' ');
      sb.append(rect[3]-rect[1]).append(" ] ");
    }
    sb.append("/Resources << /ProcSet [ /PDF /Text ] ");
    sb.append("/Font << ").append(fontAlias).append(' ');
    sb.append(fontRef).append(" >> >> >>\r\n");
    sb.append( "stream\r\nendstream\r\nendobj\r\n");

    StringBuffer sb2 = new StringBuffer();
    // The widget's /AP is changed only in memory. drawData then works with the new object, whose
    // number is returned here.
    sb2.append("<</N ").append(newObjectReference).append(" 0 R >>");
    PDFObject widgetObject = getPDFObject(widget.getObjectNumber());
    widgetObject.setAttribute("/AP", sb2.toString());

    sb2 = null;
    widgetObject = null;

    addNewObject(newObjectReference, 0, sb.toString());
    // Also stored as a template object, so later lookups by the new number find it.
    addTemplateObject(createPDFObjectInfo(newObjectReference, 0, sb.toString()));
    sb = null;

    // Only the number is returned; the caller appends " 0 R".
    return Integer.toString(newObjectReference);
  }

  /**
   * create new PDFObjectInfo
   */
  private PDFObjectInfo createPDFObjectInfo(int objectNumber, int revisionNumber, String stringifiedObject)
  {
    PDFObjectInfo pdfObjectInfo = new PDFObjectInfo();
    pdfObjectInfo.setObjectNumber(objectNumber);
    pdfObjectInfo.setGenerationNumber(revisionNumber);
    // Flag 'n' marks the entry as in use, so optimize and logTemplateObjectInfo include it.
    pdfObjectInfo.setFlag('n');
    pdfObjectInfo.setData(stringifiedObject);

    return pdfObjectInfo;
  }

  public int createNewObject()
  {
    // The number is reserved as a non-writable placeholder until an object is added under it.
    return mNewPDFObjectInfoStorage.createNewObject();
  }

  public static void main( String[] args )
  {
    // Stand-alone test entry with the most verbose logging level.
    Logger.setLevel(1);
    test_addNewObject();
  }

  private static void test_addNewObject()
  {
    String fname = "d:/temp/test.out";
    try {
      RandomAccessFile raf = new RandomAccessFile(fname, "rw");
      PDFObjectStorage storage = new PDFObjectStorage(raf);
      storage.setCatalogObjectReference("1 0 R");
      storage.setLastXREFOffset(10000L);
      // setObjectSize must precede addNewObject, because it creates the store.
      storage.setObjectSize(100);
      byte[] bytes = {'0', '1', '2', '3'};
      // Numbers are added out of order, and 50, 55, 40 and 150 are added twice, to exercise the
      // sorted insert and the overwrite path. Nothing is written to the file.
      storage.addNewObject(100, 0, bytes, true);
      storage.addNewObject(50, 0, bytes, true);
      storage.addNewObject(55, 0, bytes, true);
      storage.addNewObject(53, 0, bytes, true);
      storage.addNewObject(80, 0, bytes, true);
      storage.addNewObject(40, 0, bytes, true);
      storage.addNewObject(150, 0, bytes, true);
      storage.addNewObject(60, 0, bytes, true);
      storage.addNewObject(61, 0, bytes, true);
      storage.addNewObject(62, 0, bytes, true);
      storage.addNewObject(63, 0, bytes, true);
      storage.addNewObject(65, 0, bytes, true);
      storage.addNewObject(66, 0, bytes, true);
      storage.addNewObject(50, 0, bytes, true);
      storage.addNewObject(55, 0, bytes, true);
      storage.addNewObject(40, 0, bytes, true);
      storage.addNewObject(150, 0, bytes, true);
    } catch( Throwable t ) {
      Logger.log(t);
    }
  }

  private static void test_generateXREF()
  {
  }

  class PDFTrailerInfo
  {
    /**
     * A value of -1, set by optimize, asks for a full table; any other value is written as /Prev.
     */
    protected long   mLastXREFOffset;
    protected int    mCatalogObjectNumber;
    /**
     * Used as the first number handed out for new objects and, after that, as the trailer's /Size.
     */
    protected int    mObjectSizeInFile;

    protected String mCatalogObjectReference  = null;
    protected String mInfoObjectReference     = null;
    protected String[] mFileID                = null;

    private String getFileID()
    {
      // Assumes two IDs and gives "[<a><b>]"; a single parsed ID prints its missing partner as
      // "null".
      if( mFileID==null ) return null;
      StringBuffer sb = new StringBuffer();
      sb.append('[');
      sb.append('<').append(mFileID[0]).append('>');
      sb.append('<').append(mFileID[1]).append('>');
      sb.append(']');
      return sb.toString();
    }
  }

  /**
   * NewPDFObjectInfo has just offset information for its objects written to new file. 
   * They are only added objects (inserted cloned objects) or changed objects. 
   */
  class NewPDFObjectInfo
  {
    /**
     * Five vectors index-aligned and sorted ascending by object number: number, generation, object
     * (String, byte[], PDFObject or null), writable flag, and file offset once written.
     */
    private Vector mNumberStorage;
    private Vector mGenNumberStorage;
    private Vector mObjectStorage; 
    private Vector mWritableStorage;
    /**
     * Offsets are Long values once written and null before, so generateXREF may only run after
     * writeObjects.
     */
    private Vector mOffsetStorage; 
    /**
     * The next free object number. Each createNewObject increments it, and it also serves as the
     * trailer's /Size.
     */
    private int    mNextObjectNumber = -1;
    private final byte[] CRLF         = {(byte)0x0d, (byte)0x0a};
    private final byte[] XREF         = {'x', 'r', 'e', 'f'};
    /**
     * Records whether writeObjects wrote anything since the last table, so generateXREF can skip
     * an empty section.
     */
    private boolean isAnyObjectWritten = false;
    private boolean m_deflatePDFStream = false;
    private PDFStandardSecurity mPDFStandardSecurity = null;
    private String  mEncryptObjectReference = null;

    NewPDFObjectInfo( int initialNextObjectNumber )
    {
      mNextObjectNumber   = initialNextObjectNumber; 
      mNumberStorage      = new Vector(); 
      mGenNumberStorage   = new Vector(); 
      mObjectStorage      = new Vector();
      mWritableStorage    = new Vector();
      mOffsetStorage      = new Vector();
    }

    protected void    deflate() {
      m_deflatePDFStream = true; 
    }
    protected void    setPDFStandardSecurity ( PDFStandardSecurity pss ) {
      mPDFStandardSecurity = pss; 
    }
    protected void    createSecurityObject() {
      if( mPDFStandardSecurity==null ) return;

      int permission = mPDFStandardSecurity.getPermissions();
      int revision   = mPDFStandardSecurity.getRevision();
      int keyLen     = mPDFStandardSecurity.getKeyLen();

      byte[] o = mPDFStandardSecurity.getO();
      byte[] u = mPDFStandardSecurity.getU();
      // The dictionary takes the next free number and is queued as a writable string.
      int encryptObjNo = createNewObject();
      StringBuffer sb = new StringBuffer();
      sb.append(encryptObjNo).append(" 0 obj\r");
      sb.append("<< ");
        sb.append("/Filter /Standard ");
        sb.append("/R ").append(revision).append(" ");
        try {
          // O and U are escaped and read as ISO-8859-1, so each byte becomes one character of the
          // literal string.
          sb.append("/O (").
            append(new String(PDFString.escape(o), "iso-8859-1")).
            append(") ");
          sb.append("/U (").
            append(new String(PDFString.escape(u), "iso-8859-1")).
            append(") ");
        } catch( Throwable t ){
          Logger.log(t);
        }
        sb.append("/P ").append(permission).append(" ");
        // Key lengths above 40 bits get /V 2, others /V 1. For example 128 gives "/V 2 /Length
        // 128".
        if( keyLen>40 )
          sb.append("/V 2 ");
        else
          sb.append("/V 1 ");
        sb.append("/Length ").append(keyLen);
      sb.append(" >>");
      sb.append("\r"+"endobj"+"\r");
      addNewObject(encryptObjNo, 0, sb.toString(), true);
      sb = null;

      sb = new StringBuffer();
      sb.append(encryptObjNo).append(" 0 R");
      // Stored for the /Encrypt trailer entry, which is written only when generateXREF is called
      // with true.
      mEncryptObjectReference = sb.toString();
      sb = null;

      mPDFStandardSecurity = null;
    }
    protected synchronized int    createNewObject() {
      // A non-writable placeholder is added, so the number shows up in the sorted storage but is
      // neither written nor listed until a real object replaces it.
      addNewObject(mNextObjectNumber, 0, null, false);
      return mNextObjectNumber++; 
    }
    protected int    getObjectSizeOfDocument() { 
      // New Object size + Old one
      return mNextObjectNumber;
    }

    /**
     * Removes one entry from all five vectors, keeping them aligned.
     */
    protected synchronized   void    delete(int idx) {
      mNumberStorage.removeElementAt(idx);
      mGenNumberStorage.removeElementAt(idx);
      mObjectStorage.removeElementAt(idx);
      mWritableStorage.removeElementAt(idx); 
      mOffsetStorage.removeElementAt(idx);
    }
    public synchronized void    delete(Integer objectNumber)
    {
      delete(mNumberStorage.indexOf(objectNumber));
    }    

    public synchronized void    addNewObject(int number, int generation, Object object, boolean writable)
    {
      final Integer objectNumber = new Integer(number);
      int idx = mNumberStorage.indexOf(objectNumber);
      int size;
      // if a object is already there, just overwrite with same key number
      if ( idx != -1 ) {
        // Overwriting resets the offset to null, so a new version must be written again before it
        // appears in a table.
        mNumberStorage.setElementAt(objectNumber, idx);
        mGenNumberStorage.setElementAt(new Integer(generation), idx);
        mObjectStorage.setElementAt(object, idx);
        mWritableStorage.setElementAt(new Boolean(writable), idx);
        mOffsetStorage.setElementAt(null, idx);
      }
      // otherwise, append new one
      else {
        size = mNumberStorage.size();

        if ( size == 0 ) {
          mNumberStorage.addElement(objectNumber);
          mGenNumberStorage.addElement(new Integer(generation));
          mObjectStorage.addElement(object); 
          mWritableStorage.addElement(new Boolean(writable));
          mOffsetStorage.addElement(null); 
        }
        // add or insert a new ObjectInfo
        else {
          // The binary search finds the slot that keeps numbers ascending. The equal case never
          // gets here, because indexOf already caught it.
          int insertIdx = getIndexToBeAdded(0, size-1, number);
          if ( insertIdx == size ) {
            mNumberStorage.addElement(objectNumber);
            mGenNumberStorage.addElement(new Integer(generation));
            mObjectStorage.addElement(object); 
            mWritableStorage.addElement(new Boolean(writable));
            mOffsetStorage.addElement(null); 
          }
          else {
            mNumberStorage.insertElementAt(objectNumber, insertIdx);
            mGenNumberStorage.insertElementAt(new Integer(generation), insertIdx);
            mObjectStorage.insertElementAt(object, insertIdx); 
            mWritableStorage.insertElementAt(new Boolean(writable), insertIdx);
            mOffsetStorage.insertElementAt(null, insertIdx); 
          }
        }
      }
    }

    private void printNumberStorage()
    {
      int size = mNumberStorage.size();
      StringBuffer logVal = new StringBuffer();
      logVal.append("==========> mNumberStorage's value <==========").append('\n');
      for (int i= 0; i < size; i++ ) {
        logVal.append(i+" value : ").append(mNumberStorage.elementAt(i)).append('\n');
      }
      Logger.log(logVal.toString(), 1);
    }

    // binary search for the index where desiredNumber is to be inserted between front and rear
    // -1 : desiredNumber equals the number at front or rear
    private int getIndexToBeAdded(int front, int rear, int desiredNumber)
    {
      int returnValue = -1;

      // Example with [40, 50, 55] and 53: on (0,2), 53 is inside, so mid is 1. (0,1) gives 2, past
      // mid, so (2,2) is searched; 53 is below 55, so it returns 2. 53 goes in at index 2, giving
      // [40, 50, 53, 55].
      int frontNumber = ((Integer)mNumberStorage.elementAt(front)).intValue(),
          rearNumber  = ((Integer)mNumberStorage.elementAt(rear)).intValue();

      // desired number is out of boundary
      if ( !((frontNumber < desiredNumber) && ( desiredNumber < rearNumber ))) {
        if ( desiredNumber < frontNumber )
          returnValue = front;
        else if ( rearNumber < desiredNumber )
          returnValue = rear+1;
        return returnValue;
      }

      // Two neighbours with the number strictly between them: it goes at the rear index.
      if ( rear-front == 1 )
        returnValue = rear;
      else {
        int midIdx = (front+rear)/2;
        returnValue = getIndexToBeAdded(front,
                                        midIdx,
                                        desiredNumber);
        // A result past the left half means the number lies right of mid, so the right half
        // decides, and the index is at least mid + 1.
        if ( returnValue > midIdx ) {
          int tmp = getIndexToBeAdded( midIdx+1,
                                       rear,
                                       desiredNumber);
          returnValue = ( tmp < midIdx+1 ) ? midIdx+1 : tmp;
        }
      }
      return returnValue;
    }
      
    // isRewritableOnly -> true ; means delete only writable object information
    // isRewritableOnly -> false ; means delete every thing
    public synchronized void  deleteAll(boolean isRewritableOnly)
    {
      int idx = 0;
      boolean writable;
      try {
      while ( true ) {
        // Loops until elementAt runs past the end and throws, which ends the loop. With true,
        // entries [writable, placeholder, writable] leave only the placeholder.
        writable = ((Boolean)(mWritableStorage.elementAt(idx))).booleanValue();
        if ( isRewritableOnly && !writable ) {
          idx++;
        }
        else {
          delete(idx);
        }
      } }catch ( ArrayIndexOutOfBoundsException e ) {
      }
    }

    // write Objects from new Storage to RandomAccessFile
    protected void   writeObjects(RandomAccessFile writeFile) throws IOException 
    {
      try {
        int len = mWritableStorage.size();
        Object aObject;
        boolean isWritable;
        long offset;
        PDFObject pdfObj = null;
        byte[] bytes = null;

        // Objects are appended, so the template's bytes before the end stay untouched.
        writeFile.seek(writeFile.length());

        for (int i = 0; i < len; i++ ) {
          isWritable = ((Boolean)mWritableStorage.elementAt(i)).booleanValue();

          if ( !isWritable ) continue;

          // The offset is taken before writing, so it points at the first byte of the object.
          offset = writeFile.length();
          aObject = mObjectStorage.elementAt(i);

          // security handle here
          if( mPDFStandardSecurity!=null ) {
            // With a handler set, every kind of entry is turned into a PDFObject and written
            // through encrypt; the deflate flag is not applied on this path.
            pdfObj = null;
            if ( aObject instanceof byte[] ) 
              pdfObj = new PDFObject((byte[])aObject);
            else if ( aObject instanceof String )
              pdfObj = new PDFObject((String)aObject);
            else if ( aObject instanceof PDFObject )
              pdfObj = (PDFObject)aObject;
            else continue;

            pdfObj.encrypt(mPDFStandardSecurity, writeFile);
            pdfObj = null;
          }
          // not using security 
          else {
            if ( aObject instanceof byte[] ) {
              bytes = (byte[])aObject;
              writeFile.write(bytes);
            }
            else if ( aObject instanceof String ) {
              String objStr = (String)aObject;
              writeFile.writeBytes(objStr);
            }
            else if ( aObject instanceof PDFObject ) {
              PDFObject pdfObject = (PDFObject)aObject;
              // Deflation applies only to PDFObject entries.
              if( m_deflatePDFStream ) pdfObject.deflate();
              writeFile.writeBytes(pdfObject.toString());
              pdfObject = null;
            }
            else continue;
            aObject = null;
            bytes   = null;
          }

          // write seperator after stream information
          writeFile.write(CRLF);

          // set offset info into mOffsetStorage Vector
          mOffsetStorage.setElementAt(new Long(offset), i);

          // after writing it, set element due to prevent from consuming too much memory
          mObjectStorage.setElementAt(null, i);

          // make sure that XREF information needs to be added at the end of the new file
          if ( !isAnyObjectWritten ) isAnyObjectWritten = true;
        }
        pdfObj= null;
      } catch ( ArrayIndexOutOfBoundsException e ) {
      } catch( Throwable t ) {
        Logger.log(t);  
      }
    }

    // generate XREF
    protected long generateXREF(final PDFTrailerInfo trailerInfo, 
                                RandomAccessFile writeFile, 
                                boolean logDeleteFormFeed) throws IOException
    {
      // dont need to generate XREF if no objects has inserted in file
      if ( !isAnyObjectWritten ) return trailerInfo.mLastXREFOffset;

      long lastXREFOffset = writeFile.length();

      int objectNumber;
      int len = 0;

      // New table for XREF
      writeFile.write(XREF);
      // The table opens with the keyword and a CRLF, at the offset recorded for startxref.
      writeFile.write(CRLF);

      len = mNumberStorage.size();

      int partOfTableLength = 0, tmpObjectNumber=0;

      // a negative LastXREFOffset means that the file is optimized and gets a full table
      if ( trailerInfo.mLastXREFOffset >= 0 ) {
        // See if there is any missing object number and seperate the table by contiguous number
        // in order to avoid having any deleted object information in XREF table
        for ( int i = 0 ; i < len; i++ ) {
          // Appended update: subsections list only writable numbers in runs. Writable 5, 6, 7 and
          // 12 give "5 3" and "12 1", so placeholders and gaps are never listed.
          if ( ((Boolean)mWritableStorage.elementAt(i)).booleanValue() ) {
            objectNumber = ((Integer)mNumberStorage.elementAt(i)).intValue();
            // a new subsection has just been started
            if ( tmpObjectNumber == 0 ) {
              // tmpObjectNumber 0 marks "no run open yet", which works because numbers start above
              // 0 here.
              tmpObjectNumber = objectNumber;
              partOfTableLength++;
            }
            // if there is no missing number up to the point, increment contiguous count
            else if ( tmpObjectNumber +1 == objectNumber )
              partOfTableLength++;
            // the current object number is distanced from a previous one
            else {
              generateEachLines(tmpObjectNumber, partOfTableLength, writeFile);
              tmpObjectNumber = objectNumber;
              partOfTableLength = 1;
            }
          }
        }
        if ( partOfTableLength > 0 )
          generateEachLines(tmpObjectNumber, partOfTableLength, writeFile);
      } else {
        tmpObjectNumber = 0;
        // Full table: objects 0 to /Size - 1 in one subsection.
        partOfTableLength = getObjectSizeOfDocument();
        generateEachLines(tmpObjectNumber, partOfTableLength, writeFile);
      }

      // generate trailer
      StringBuffer buf = new StringBuffer();
      buf.append("trailer\r\n<<");
      // /Size is the next free number, so it covers every number handed out, including reserved
      // ones.
      buf.append(" /Size ").append(getObjectSizeOfDocument());
      if( trailerInfo.mLastXREFOffset>=0 )
        buf.append(" /Prev ").append(trailerInfo.mLastXREFOffset);
      buf.append(" /Root ").append(trailerInfo.mCatalogObjectReference);
      if( trailerInfo.mInfoObjectReference!=null )
        buf.append(" /Info ").append(trailerInfo.mInfoObjectReference);

      // /ID and /Encrypt are added only on request.
      if( logDeleteFormFeed ) {
        String IDInfo = trailerInfo.getFileID();
        if( IDInfo!=null )
          buf.append(" /ID ").append(IDInfo);
        if( mEncryptObjectReference!=null )
          buf.append(" /Encrypt ").append(mEncryptObjectReference);
      }
      buf.append(" >>\r\n");
      // startxref points at the "xref" keyword written above.
      buf.append("startxref\r\n").append(lastXREFOffset).append("\r\n");
      buf.append("%%EOF\r\n");

      // container to byte type due to encoding
      byte[] bytes = buf.toString().getBytes("iso-8859-1");
      writeFile.write(bytes);

      // clear written object information to save memory
      deleteAll(true);
      // Written entries are removed, while placeholders stay reserved, so the next round lists
      // only objects added after this one.
      isAnyObjectWritten = false;

      bytes = null;
      buf = null;
      return lastXREFOffset;
    }
    /**
     * objNumber starts the subsection and offset is its entry count. A run of consecutive writable
     * numbers sits at consecutive indices, because the storage is sorted with no duplicates.
     */
    private void generateEachLines( int objNumber, int offset, RandomAccessFile writeFile ) throws IOException
    {
      // subsection starting at objNumber with the given count of entries
      if ( objNumber != 0 ) {
        // get the index 
        int fixedi = mNumberStorage.indexOf(new Integer(objNumber));

        // genreate for starting number and offset
        StringBuffer sb = new StringBuffer();
        sb.append(objNumber).append(' ').append(offset).append("\r\n");
        byte[] bytes = sb.toString().getBytes("iso-8859-1");
        writeFile.write(bytes);
        bytes = null;

        for ( int i= 0; i < offset; i++ ) {
          // Each line combines the recorded file offset, the generation and the in-use flag.
          bytes = FPUtil.composeLine(((Long)mOffsetStorage.
                                      elementAt(i+fixedi)).longValue(), 
                                     ((Integer)mGenNumberStorage.
                                      elementAt(i+fixedi)).intValue(), "n").
            getBytes("iso-8859-1");
          writeFile.write(bytes);
          bytes = null;
        }
      }
      // full table starting at object 0
      else {
        int fixedi = 1;
        StringBuffer sb = new StringBuffer();
        sb.append(objNumber).append(' ').append(offset).append("\r\n");
        byte[] bytes = sb.toString().getBytes("iso-8859-1");
        writeFile.write(bytes);
        bytes = null;

        // first object
        bytes = FPUtil.composeLine(0, 65535, "f").
          getBytes("iso-8859-1");
        // Object 0 is the head of the free list, with generation 65535.
        writeFile.write(bytes);

        bytes = null;

        // body
        for ( int i = fixedi; i < offset; i++ ) {
          // Numbers with no writable entry are listed as free with offset 0 and generation 1.
          int idx = mNumberStorage.indexOf(new Integer(i));
          long offsetInfo = 0;
          String typeFlag = "f";
          int generation = 1;

          if ( idx != -1 &&
               ((Boolean)mWritableStorage.elementAt(idx)).booleanValue() ) {
            offsetInfo = ((Long)(mOffsetStorage.elementAt(idx))).longValue();
            typeFlag = "n";
            generation = ((Integer)mGenNumberStorage.elementAt(idx)).intValue();
          }
          bytes = FPUtil.composeLine(offsetInfo, generation, typeFlag).
            getBytes("iso-8859-1");
          writeFile.write(bytes);
          bytes = null;
        }
      }
    }
  }

  class XObjectStorage
  {
    /**
     * XObject name to reference, for example "/12-3-0" to "57 0 R".
     */
    private Hashtable mXObjectTable = null;
    private StringBuffer mRsrcInfoBuffer = null;
    private StringBuffer mContentStreamBodyBuffer = null;

    XObjectStorage()
    {
      mXObjectTable = new Hashtable();
    }

    void cleanup()
    {
      mXObjectTable = null;
      mRsrcInfoBuffer = null;
      mContentStreamBodyBuffer = null;
    }

    void addXObject(String aKey, String aReference)
    {
      mXObjectTable.put(aKey, aReference);
    }

    private void composeResourceAndContent()
    {
      // Nothing is built for an empty table, so both getters return null and the page is skipped.
      if ( mXObjectTable.size() == 0 ) return;

      mRsrcInfoBuffer = new StringBuffer();
      mContentStreamBodyBuffer = new StringBuffer();

      Enumeration keys = mXObjectTable.keys();
      String key = null, value = null;

      while ( keys.hasMoreElements() ) {
        // get key
        key = (String)keys.nextElement();
        // Hashtable order is arbitrary, but each name appears once in the content and once in the
        // resources.
        mContentStreamBodyBuffer.append(key).append(" Do\r"); 

        // get value form mXObjectTable
        value = (String)mXObjectTable.get(key);

        mRsrcInfoBuffer.append(key).append(' ').
          append(value).append('\r');
      }

    }

    String getResourceInfo()
    {
      // Both getters build on first use, so either may be called first.
      if ( mRsrcInfoBuffer == null ) composeResourceAndContent();

      return ( mRsrcInfoBuffer == null ) ? null : mRsrcInfoBuffer.toString();
    }

    String getContentStreamBody()
    {
      if ( mRsrcInfoBuffer == null ) composeResourceAndContent();

      return ( mContentStreamBodyBuffer == null ) ? null : mContentStreamBodyBuffer.toString();
    }
  }

  /**
   * Shared state between reorgPages, collectPages, copyDocument, drawData and
   * generateXObjectContents.
   */
  class CopyDocumentInfo
  {
    // root catalog object
    protected PDFObject catalogPDFObject      = null;

    // root pages object
    protected PDFObject rootPagesPDFObject    = null;

    // existing pages objects to be copied
    protected PDFObject pagesPDFObjectToBeCopied = null;

    // it contains existing page objects which will be copied
    protected Vector existingPageObjectsList = null;

    // stores new pages objects using Integer object number as a key
    protected XDOTable mNewPageObjectsList = null;

    /**
     * Template object number to new object number for the last copyDocument call; null until then.
     */
    protected XDOTable mKeyMappingTable = null;

    protected void addNewPageObject(Integer key, PDFObject pageObject){
      if ( mNewPageObjectsList == null )
        mNewPageObjectsList = new XDOTable();
      mNewPageObjectsList.put(key, pageObject);
    }

    protected PDFObject getNewPagePDFObject(Integer key) {
      return (mNewPageObjectsList!=null)?
        (PDFObject)(mNewPageObjectsList.getObject(key)):null;
    }
    /**
     * Keys are object numbers as strings, turned into Integer to match addNewPageObject.
     */
    protected PDFObject getNewPagePDFObject(String key) {
      return (mNewPageObjectsList!=null)?
        (PDFObject)(mNewPageObjectsList.getObject(new Integer(key))):null;
    }
    /**
     * Copied means a key map exists, so this is true only after copyDocument and until
     * reInitCopyDocument.
     */
    protected boolean   isDocumentCopied() {
      if ( mKeyMappingTable==null ) return false;
      return true;
    }

    /**
     * Clears the maps of the previous copy; the catalog, root and page list stay in place.
     */
    protected void reInitCopyDocument()
    {
      mNewPageObjectsList = null;
      mKeyMappingTable     = null;
    }
  }
}
