package oracle.xdo.template.pdf.scalable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import oracle.xdo.common.font.subset.PDFTTFSubset;
import oracle.xdo.common.lang.Bidi;
import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.common.pdf.filter.DeflateFilter;
import oracle.xdo.common.pdf.util.Type1FontDef;
import oracle.xdo.common.security.PDFStandardSecurity;
import oracle.xdo.template.pdf.font.FontAlias;
import oracle.xdo.template.pdf.font.FontController;
import oracle.xdo.template.pdf.font.FontValue;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xdo.template.pdf.util.VersionUtil;
import oracle.xdo.template.pdf.util.XDOTable;

/**
 * <p>PDFIncrementalEngine is a PDFData repository that takes a template PDF
 * and add new objects. It does not copy all the objects from template but
 * provides object number for template PDF because all document
 * characteristics is same for both documents.</p>
 */
public class PDFIncrementalEngine extends PDFObjectStorageA {

  /** The RandomAccessFile object for reading access */
  private RandomAccessFile mRAF = null;
  
  /** 
   * The Vector object storing template object numbers
   */
  private Vector mTemplateObjectNumberStorage = null;
  
  /** 
   * The Vector object storing objectNumbers and equivalent template objects 
   * stored in mTemplateObjectNumberStorage Vector
   */
  private Vector mTemplatePDFObjectInfoStorage = null;

  /**
   * The custom class object storing new PDFObject and its info.
   */  
  private NewPDFObjectInfo mNewPDFObjectInfoStorage = null;
  
  /**
   * The trailer class object storing trailer information of a template PDF
   */
  private PDFTrailerInfo mTrailerInfo = null;
  
  /**
   * Font controller handling font mapping and TTF subsets
   */
  private FontController mFontCtrl = null;
  
  /**
   * Timezone information to be used for writing date content in PDF
   */
  private TimeZone mTimeZone = null;

  /**
   * Catalog, page tree and page information of the document
   */
  private CopyDocumentInfo mCopyDocumentInfo = null;
  
  /**
   * CR (Carriage Return) & LF (Line Feed) chars sequence
   */
  private final String CRLF = "\r\n";
  
  /**
   * Default Signature field length value (100)
   */
  private final float mDefaultSignatureFieldLength = 100f;
  
  /**
   * Default Signature field height value (30)
   */
  private final float mDefaultSignatureFieldHeight = 30f;

  /**
   * Default PDF format is 1.4
   */
  private String mPDFVersion = "1.4";

  private String mProducer = "Oracle BI Publisher 12.2.1.4.0";
  
  /**
   * Initialization routine for FontController
   * 
   * @param ctrl      FontController
   */
  private void initFontCtrl(FontController ctrl) {
    mFontCtrl = (ctrl==null)? new FontController() : ctrl;
  }

  /**
   * Constructor 
   *
   * @param raf RandomAccessFile
   * @param ctrl FontController
   */
  public PDFIncrementalEngine(RandomAccessFile raf,
                              FontController ctrl) {
    super();
    mRAF = raf;
    mTemplateObjectNumberStorage = new Vector(100);
    mTemplatePDFObjectInfoStorage = new Vector(100);
    mTrailerInfo = new PDFTrailerInfo();
    initFontCtrl(ctrl);
  }
  
  /**
   * Constructor 
   *
   * @param raf RandomAccessFile
   */
  public PDFIncrementalEngine(RandomAccessFile raf) {
    this(raf, new FontController());
  }
  
  /**
   * Sets a PDFStandardSecurity object to encrypt PDFStream
   * 
   * @param pdfStandardSecurity PDFStandardSecurity
   */
 protected void setSecurityHandler(PDFStandardSecurity pdfStandardSecurity) {
   mNewPDFObjectInfoStorage.setPDFStandardSecurity(pdfStandardSecurity);
 }

 /**
  * Adds Security-related object.
  */
public void addSecurityObject() {
  mNewPDFObjectInfoStorage.createSecurityObject();
}


 
 /**
  * Gets File IDs as String array
  * 
  * @return  File IDs in String array
  */
protected String[] getFileID() {
  return mTrailerInfo.mFileID;
}

 /**
  * Sets File IDs as String array. A null value is ignored.
  * 
  * @param fileIDs  File IDs in String array
  */
protected void setFileID(String[] fileIDs) {
  if(fileIDs == null) {
    return;
  }
  mTrailerInfo.mFileID = fileIDs;
}
 
 /**
  * Writes optimized PDF to a file and closes the RandomAccessFile of the
  * current document. A caller should create a new PDFIncrementalEngine
  * object in order to support follow-up operations.
  * 
  * @param newPDF    Path of to-be-optimized PDF file
  * 
  * @return  true when optimization process is executed successfully.
  */
  public boolean optimize(String newPDF) {
    
    //Make a copy of trailer info for restore purpose in case of error
    long originalLastXREFOffset = mTrailerInfo.mLastXREFOffset;
    
    RandomAccessFile newRAF = null;
    try {
      //create new RAF.
      newRAF = new RandomAccessFile(newPDF, "rw");
      
      //Write PDF Version
      newRAF.writeBytes("%PDF-" + mPDFVersion + CRLF);
      
      //write binary comment
      final byte[] binaryComments = { 0x25, (byte)0xe2, (byte)0xe3, (byte)0xCF, (byte)0xD3, 0x0D, 0x0A };
      newRAF.write(binaryComments);
      
      //Make a copy of Template object
      int templateObjectsSize = mTemplatePDFObjectInfoStorage.size();
      PDFObjectInfo pdfObjectInfo = null;
      PDFObject pdfObject = null;
      for(int i = 0; i < templateObjectsSize; i++) {
         pdfObjectInfo = 
                   (PDFObjectInfo)mTemplatePDFObjectInfoStorage.elementAt(i);
        
        if(pdfObjectInfo.getFlag() != 'f') {
          pdfObject = pdfObjectInfo.getPDFObject();
          addNewObject(pdfObject.getObjectNumber(), 
                       pdfObject.getRevisionNumber(), 
                       pdfObject);
          pdfObjectInfo = null;
          pdfObject = null;
        }
      }
      
      //Write new objects and xref, and trailer
      mTrailerInfo.mLastXREFOffset = -1L;
      mTrailerInfo.mLastXREFOffset = mNewPDFObjectInfoStorage.generateXREF(
                                                                mTrailerInfo, 
                                                                newRAF, 
                                                                false
                                                               );
      return true;
    } 
    catch(Throwable t) {
      Logger.log(t, 1);
      
      //Optimization process is not working properly, therefore set original
      //trailer information here.
      mTrailerInfo.mLastXREFOffset = originalLastXREFOffset;
      
      return false;
    } finally {
      try {
        mRAF.close();
      }
      catch(IOException ioe) {}
      
      //Reset RAF.
      mRAF = newRAF;
    }
  }
  
 /**
  * Sets last xrefs offset.
  * 
  * @param xrefOffset offset of xref
  */  
 protected void setLastXREFOffset(long xrefOffset) {
   mTrailerInfo.mLastXREFOffset = xrefOffset;
 }
 
  
 /**
  * Sets Catalog Object reference
  * 
  * @param catalogObjectReference    Catalog Object reference ("1 0 R")
  */
 protected void setCatalogObjectReference(String catalogObjectReference) {
   mTrailerInfo.mCatalogObjectReference = catalogObjectReference;
   StringTokenizer tokenizer = new StringTokenizer(
                                             mTrailerInfo.mCatalogObjectReference);
   mTrailerInfo.mCatalogObjectNumber = Integer.parseInt(tokenizer.nextToken());
 }
  
  /**
   * Sets objectSize of a target PDF file
   * 
   * @param objectSize  current object size at this point
   */
  protected void setObjectSize(int objectSize) {
    mTrailerInfo.mObjectSizeInFile = objectSize;
    
    mNewPDFObjectInfoStorage = new NewPDFObjectInfo(mTrailerInfo.mObjectSizeInFile);
  }
  
  /**
   * <p>Sets the file IDs that should be set in the trailer dictionary.
   * The String is expected in the trailer's /ID format, such as
   * "[&lt;id1&gt;&lt;id2&gt;]".</p>
   * 
   * @param fileID                  File ID that is obtained from PDFDocument
   *                                instance that is created by an existing
   *                                or a template PDF document.
   */
  protected void setFileID(String fileID) {
    if(fileID == null) {
      return;
    }
    
    try {
      //PDF's file ID is composed with two values.
      String[] fileIDs = new String[2];
      
      //parse String fileID
      int length = fileID.length();
      StringBuffer idBuffer = null;
      int idx = 0;
      char ch;
      for(int i = 0; i < length; i++) {
        ch = fileID.charAt(i);
        if(ch == '<') {
          idBuffer = new StringBuffer();
        }
        else if(ch == '>') {
          fileIDs[idx++] = idBuffer.toString();
          idBuffer = null;
        }
        else {
          if(idBuffer != null) {
            idBuffer.append(ch);
          }
        }
      }
      
      //set fileIDs
      mTrailerInfo.mFileID = fileIDs;
    }
    catch(Throwable t) {
      Logger.log(t, 1);
    }
  }
  
  /**
   * Sets document information object reference
   * 
   * @param infoObjectReference Document information object reference ("2 0 R")
   */
  protected void setInfoReference(String infoObjectReference) {
    mTrailerInfo.mInfoObjectReference = infoObjectReference;
  }
  
  /**
   * Adds a new object to NewPDFObjectStorage, which will be added as a 
   * new object to PDF Output.
   * 
   * @param objectNumber new object number
   * @param genNumber Generation number.
   * @param pdfObject Object that has object data
   * @param isWritable whether the object is written to the output
   */
  public synchronized void addNewObject(int objectNumber, 
                                        int genNumber,
                                        Object pdfObject,
                                        boolean isWritable) {
    mNewPDFObjectInfoStorage.addNewObject(objectNumber, 
                                          genNumber,
                                          pdfObject,
                                          isWritable);
  }
  
  
  /**
   * Adds a new writable object to NewPDFObjectStorage, which will be added
   * as a new object to PDF Output.
   * 
   * @param objectNumber new object number
   * @param genNumber Generation number.
   * @param pdfObject Object that has object data
   */
  public synchronized void addNewObject(int objectNumber, 
                                        int genNumber,
                                        Object pdfObject) {
    addNewObject(objectNumber, genNumber, pdfObject, true);
  }

  /**
   * Adds an object stored in a template PDF unless an object with the same
   * object number is already registered.
   * 
   * @param pdfObjectInfo PDFObjectInfo object that stores object information
   */
  public synchronized void addTemplateObject(PDFObjectInfo pdfObjectInfo) {
    addTemplateObject(pdfObjectInfo, false);
  }
  
  /**
   * Enables deflating of PDFObject streams when new objects are written.
   */
  public void deflate() {
    mNewPDFObjectInfoStorage.deflate();
  }
  
  
  /**
   * Adds an object stored in a template PDF to mTemplatePDFObjectInfoStorage
   * 
   * @param pdfObjectInfo PDFObjectInfo object that stores object information
   *                      in a template PDF document.
   * @param forceToAdd    replaces an already registered object when true
   */
  public synchronized void addTemplateObject(PDFObjectInfo pdfObjectInfo,
                                             boolean forceToAdd) {
    
    int objectNumber = pdfObjectInfo.getObjectNumber();
    if(objectNumber == 0) {
      return;
    }
    
    int indexOfObjectNumber = mTemplateObjectNumberStorage.indexOf(
                                                   new Integer(objectNumber));
    
    if(indexOfObjectNumber == -1) {
      mTemplateObjectNumberStorage.addElement(new Integer(objectNumber));
      mTemplatePDFObjectInfoStorage.addElement(pdfObjectInfo);
    }
    else if(indexOfObjectNumber != -1 && forceToAdd) {
      mTemplateObjectNumberStorage.setElementAt(new Integer(objectNumber), 
                                                indexOfObjectNumber);
      mTemplatePDFObjectInfoStorage.setElementAt(pdfObjectInfo, 
                                                 indexOfObjectNumber);
    }
  }
  
  
  /**
   * <p>Sets FontController instance</p>
   * 
   * @param ctrl FontController instance
   */
  public void setFontController(FontController ctrl) {
    mFontCtrl = null;
    mFontCtrl = ctrl;
  }
  
  
  /**
   * Applies the default TrueType font of the font controller.
   */
  public void applyDefaultTTF() {
    mapFontFromConfig(null);
  }
  
  /**
   * <p>Maps fonts from "font-substitute.*" configuration entries. The default
   * TTF path of the font controller is registered as
   * "font-substitute.default". TrueType substitutes get a new font alias
   * and reserved object numbers for their subset objects.</p>
   * 
   * @param configProp  configuration information is in Properties object.
   */
  protected void mapFontFromConfig(Properties configProp) {
    if(mFontCtrl.isTTFUsed("default")) {
      return;
    }
    
    if(configProp == null) {
      configProp = new Properties();
    }
    
    String defaultTTFPath = null;
    
    defaultTTFPath = mFontCtrl.getDefaultTTFPath();
    if(defaultTTFPath != null) {
      configProp.put("font-substitute.default", defaultTTFPath);
      Logger.log("Default TTF is set ---> " + defaultTTFPath, 1);
    }

    
    Enumeration propNames = configProp.propertyNames();
    String propName = null;
    String baseFontName = null;
    String newFontName = null;
    Integer newFontKey = null;
    FontValue fontValue = null;
    Vector allFontNames = mFieldsInfo.getDefaultFontNames();
    
    final int startFontNameIdx = "font-substitute".length() + 1;
    while(propNames.hasMoreElements()) {
      propName = (String)propNames.nextElement();
      if(propName.startsWith("font-substitute")) {
        baseFontName = propName.substring(startFontNameIdx, propName.length());
        fontValue = FPUtil.getFontValue(configProp.getProperty(propName));
        if("truetype".equals(fontValue.fontType)) {
          //If it is a TTF implementation, it should be managed by the common 
          //object so that some other documents can refer the TTF objects
          //instead of creating the objects.
          
          newFontName = FPUtil.getAvailableFontName(allFontNames);
          newFontKey = getNewTTFKey();
          mFontCtrl.addTTFNameInfo(baseFontName, newFontName, newFontKey);
        }
        mFontCtrl.mapFont(baseFontName, fontValue);
      }
    }
  }
  
  public void setTimeZone(TimeZone timeZone) {
    mTimeZone = timeZone; 
  }
  
  /**
   * Sets locale information regarding the language for which the current working PDF is made.
   * 
   * @param locale English(U.S.) value is "en-US".
   */
  public void setLocale(String locale) {
      mFontCtrl.setLocale(locale);
  }
  
  /**
   * Gets its RandomAccessFile instance so that a client can operate
   * RandomAccessFile independently.
   * 
   * @return RandomAccessFile of a template PDF document.
   */
  public RandomAccessFile getRandomAccessFile() {
    return mRAF;
    
  }
  
  /**
   * Finds a String in RandomAccessFile and returns its related offset
   * 
   * @param searchStr   a string to be searched
   * @param startingFrom  a offset to start searching for
   * 
   * @return offset of a String to be searched. -1 if not found or error is
   *         encountered.
   */
  public long indexOfRAF(String searchStr, long startingFrom)
    throws IOException {
    
    final int searchStrLength = searchStr.length();
    if(searchStrLength == 0) {
      return 0L;
    }
    
    if(startingFrom < 0) {
      startingFrom = 0;
    }
    long fileLength = mRAF.length();
    
    if(searchStrLength > fileLength - startingFrom) {
      return -1L;
    }

    final int BUFFER_SIZE = 2048;
    String currentString = null;
    int bufferSize = -1;
    long indexMatch = -1L;
    boolean lastTry = false;
    try {
      mRAF.seek(startingFrom);
      byte[] buffer = null;

      while(true) {
        bufferSize = -1;
        lastTry = false;
        if(BUFFER_SIZE >= fileLength - startingFrom) {
          bufferSize = (int)(fileLength - startingFrom);
          lastTry = true;
        }
        else {
          bufferSize = BUFFER_SIZE;
        }
        
        //initialize reader appropriately for length parameter.
        if (buffer == null || (buffer != null && buffer.length != bufferSize)) {
          buffer = new byte[bufferSize];
        }
        
        //Read bytes to a byte[];
        mRAF.readFully(buffer);

        currentString = new String(buffer, "iso-8859-1");
        
        indexMatch = currentString.indexOf(searchStr);
    
        //If String to be searched is found, return its offset. If it is not found,
        //continue to search next buffer
        if(indexMatch != -1) {
          if(startingFrom == 0) {
            break;
          }
          else {
            return (indexMatch + startingFrom);
          }
        }
        else {
          if(lastTry) {
            return -1L;
          } else {
            //overlap buffers so a match across the boundary is not missed
            startingFrom = startingFrom + (bufferSize - searchStrLength);            
            mRAF.seek(startingFrom);
          }
        }
      }
    } 
    catch(IOException e) {
      Logger.log("Error trying to access data in PDF file", 5);
      Logger.log(e, 5);
      return -1L;
    }

    return (indexMatch);
  }
  
  /**
   * This method updates length of each object in mTemplatePDFObjectInfoStorage
   * 
   * <p>The xref table only has the beginning offset of each object, so the
   * length of an object is determined by searching its "endobj".</p>
   * 
   * <p>Objects stored in object streams (flag 'o') are extracted from their
   * /ObjStm stream object and stored as uncompressed objects.</p>
   * 
   * @param obtainData    true in case that a caller wants to know data information
   *                      in PDFObject level. It may result in an
   *                      OutOfMemory problem for a huge file.
   */
  protected void obtainEachObjectLength(boolean obtainData) throws IOException {
    int objectSize = mTemplatePDFObjectInfoStorage.size();
    PDFObjectInfo pdfObjectInfo = null;
    int objectLength;
    long offset = -1L;
    //for 1.5 object stream
    //Combination of object and arrays of bytes
    Hashtable objStreams = new Hashtable();

    for(int i = 0; i < objectSize; i++) {
      pdfObjectInfo = (PDFObjectInfo)mTemplatePDFObjectInfoStorage.elementAt(i);
      
      if(pdfObjectInfo.getFlag() == 'n') {
        objectLength = pdfObjectInfo.getLength();
        offset = pdfObjectInfo.getOffset();
        if(objectLength <= 0) {
          //Obviously endobj that needs to be searched is the end of an object.
          long endobjIndex = indexOfRAF("endobj", offset);
          objectLength = (int)(endobjIndex + 6L - offset);
          pdfObjectInfo.setLength(objectLength);
        }
        
        if(obtainData) {
          Object data = pdfObjectInfo.getData();
          if(data == null) {
            data = new byte[objectLength];
            mRAF.seek(offset);
            mRAF.read((byte[])data);
            pdfObjectInfo.setData(data);
          }
        }
      }
      else if(pdfObjectInfo.getFlag() == 'o') {
        //1. get Object stream
        int streamObjNo = new Long(pdfObjectInfo.getOffset()).intValue();
        int objIdx = pdfObjectInfo.getGenerationNumber();

        Vector objList = (Vector)objStreams.get(new Integer(streamObjNo));
        if(objList == null) {
          PDFObjectInfo streamObjectInfo = null;
          for (int j = 0; j < mTemplatePDFObjectInfoStorage.size(); j++) {
            streamObjectInfo = (PDFObjectInfo) 
                mTemplatePDFObjectInfoStorage.elementAt(j);
            if (streamObjectInfo.getObjectNumber() == streamObjNo) {
              break;
            }
            streamObjectInfo = null;
          }
          if (streamObjectInfo == null) {
            Logger.log("invalid object stream number: "+streamObjNo+",obj="+pdfObjectInfo.getObjectNumber(), 
                                                                                        4);
            continue;
          }

          objectLength = streamObjectInfo.getLength();
          offset = streamObjectInfo.getOffset();
          if (objectLength <= 0) {
            //Obviously endobj that needs to be searched is the end of an object.
            long endobjIndex = indexOfRAF("endobj", offset);
            objectLength = (int) (endobjIndex + 6L - offset);
            streamObjectInfo.setLength(objectLength);
          }
            
          if (obtainData) {
            Object data = streamObjectInfo.getData();
            if(data == null) {
              data = new byte[objectLength];
              mRAF.seek(offset);
              mRAF.read((byte[])data);
              streamObjectInfo.setData(data);
            }
            
            if(new String((byte[])data, "iso-8859-1").indexOf("/ObjStm")!=-1) {
              try {
                Hashtable streamDict = streamObjectInfo
                                         .getPDFObject()
                                         .getDictionary();
                byte[] streamData = FPUtil.getStreamData(new String((byte[])data, "iso-8859-1"));
                
                int first = 0;
                String firstStr = (String)streamDict.get("/First");
                if (firstStr != null) {
                  first = Integer.parseInt(firstStr);
                }
                
                int numObj = 0;
                String nStr = (String)streamDict.get("/N");
                if(nStr != null) {
                  numObj = Integer.parseInt(nStr);
                }
                
                objList = new Vector();
                
                StringTokenizer token = new StringTokenizer(
                                              new String(streamData, 
                                                         0, 
                                                         first, 
                                                         "iso-8859-1")
                                            );
                int objNo = Integer.parseInt(token.nextToken());
                int objOffset = Integer.parseInt(token.nextToken());
                StringBuffer buf = null;

                while(token.hasMoreTokens()) {
                  int nextObjNo = Integer.parseInt(token.nextToken());
                  int nextOffset = Integer.parseInt(token.nextToken());
                  buf = new StringBuffer();
                  buf.append(objNo + " 0 obj" + "\r\n");
                  buf.append(new String(streamData,
                                        first + objOffset,
                                        nextOffset - objOffset, "iso-8859-1") + "\r\n");
                  buf.append("endobj" + "\r\n");
                  //byte array of uncompressed specific object in the object stream.
                  objList.add(buf.toString().getBytes("iso-8859-1"));
                  objNo = nextObjNo;
                  objOffset = nextOffset;
                }
                //last object
                buf = new StringBuffer();
                buf.append(objNo + " 0 obj" + "\r\n");
                buf.append(new String(streamData, 
                                       first + objOffset, 
                                       streamData.length - (first + objOffset),
                                       "iso-8859-1") + "\r\n");
                buf.append("endobj" + "\r\n");
                objList.add(buf.toString().getBytes("iso-8859-1"));
                objStreams.put(new Integer(streamObjectInfo.getObjectNumber()), objList);
              } catch(Exception e) {
                Logger.log(e, 4);
              }
            }
          }
        }
        if(objList == null) {
          continue;
        }
        Object data = objList.elementAt(objIdx);

        objectLength = pdfObjectInfo.getLength();
        if(objectLength <= 0) {
          pdfObjectInfo.setLength(((byte[])data).length);
        }

        if(obtainData) {
          if(pdfObjectInfo.getData() == null) {
            pdfObjectInfo.setData(data);
          }
        }
      }
    }
  }
  
  
  /**
   * Removes an object from the new object storage.
   * 
   * @param objectNumber  object number to be removed
   */
  public synchronized void delete(Integer objectNumber) {
    try {
      mNewPDFObjectInfoStorage.delete(objectNumber);
    } catch(Throwable t) {
      Logger.log(t);
    }
  }
  
  /**
   * Collects form field and widget information of the document.
   * 
   * @param deleteFieldsReference  when true, /AcroForm and the pages' /Annots
   *                               are removed after collecting.
   */
  public void collectFormFields(boolean deleteFieldsReference) {
    
    //put pages in documentElementsInfo.addTemplatePageInfo in order to copy
    //pages in templatePDF to a new PDF.
    reorgPages();
    
    mFieldsInfo = new FieldsInfo();
    PDFObject catalogPDFObject = mCopyDocumentInfo.catalogPDFObject;
    
    String acroFormValue = (String)catalogPDFObject.getAttributeValue("/AcroForm");
    if(acroFormValue == null) {
      return;
    }
    acroFormValue = acroFormValue.trim();
    
    Hashtable acroFormDictionary = getDictionary(acroFormValue);

    //Get array of Fields and get next object of each field and its field 
    //attributes
    String fieldsValueArray = (String)acroFormDictionary.get("/Fields");
    
    if(!fieldsValueArray.trim().startsWith("[")) {
      String objectNumber = getObjectNumber(fieldsValueArray);
      PDFObjectInfo pdfObjectInfo = getPDFObjectInfo(objectNumber);
      PDFObject pdfObject = pdfObjectInfo.getPDFObject();
      fieldsValueArray = pdfObject.getNonDictionary().trim();
    }
    
    mFieldsInfo.mFieldObjectNumbersList = getListFromArray(fieldsValueArray);
    mFieldsInfo.mDAValue = deleteBraces((String)acroFormDictionary.get("/DA"));
    
    
    //THIS VALUE MIGHT BE NULL!!!!
    if(mFieldsInfo.mDAValue == null) {
      
    }
    mFieldsInfo.mDRValue = (String)acroFormDictionary.get("/DR");
      
    try{
      //since attribute values in Dictionary are stored in String, regardless
      //of their value format namely String, Float, Character, Array, Dictionary,
      //use getPDFObject() to obtain its dictionary object from an indirect 
      //object.
      Hashtable drDictionary = getDictionary(mFieldsInfo.mDRValue);
      String fontDict = (String)drDictionary.get("/Font");
      Hashtable defaultFontReferences = getDictionary(fontDict);
      mFieldsInfo.setDefaultFontResources(defaultFontReferences);
      
      //generate key-value pair that has shortName-baseFont
      //that will be used later for getting a base font name
      //using short name such as "/He".
      Enumeration fontNames = defaultFontReferences.keys();
      String fontName = null;
      String fontReference = null;
      String fontKey = null;
      String baseFontName = null;
      PDFObject fontPDFObject = null;
      Hashtable baseFontTable = new Hashtable(defaultFontReferences.size());
      
      while(fontNames.hasMoreElements()) {
        fontName = (String)fontNames.nextElement();
        fontReference = (String)defaultFontReferences.get(fontName);
        fontKey = getObjectNumber(fontReference);
        fontPDFObject = getPDFObject(fontKey);
        
        //skip fonts whose object can not be found
        if(fontPDFObject == null) {
          continue;
        }
        baseFontName = (String)fontPDFObject.getAttributeValue("/BaseFont");
        baseFontTable.put(fontName, baseFontName.substring(1));
      }
      mFieldsInfo.setBaseFontNames(baseFontTable);
    } catch (Throwable t) {
      Logger.log(t);
    }
    
    int numberOfFields = mFieldsInfo.mFieldObjectNumbersList.size();

    PDFObjectInfo fieldPDFObjectInfo = null;
    PDFObject fieldPDFObject = null;
    String kidsValue = null;
    Vector widgetList = null;
    
    String fieldObjectNumber = null;
    String fieldName = null;
    String fieldFontInfo = null;
    String formatReference = null;
    FieldInfo fieldInfo = null;

    for(int i = 0; i < numberOfFields; i++) {
      int fieldAlignment = 0;
      int widgetAlignment = 0;
      fieldObjectNumber = (String)mFieldsInfo.mFieldObjectNumbersList.elementAt(i);
      fieldPDFObjectInfo = getPDFObjectInfo(fieldObjectNumber);
      fieldPDFObject = fieldPDFObjectInfo.getPDFObject();

      //check field type
      int fieldType = getFieldType(fieldPDFObject);

      //get field name.
      fieldName = deleteBraces((String)fieldPDFObject.getAttributeValue("/T"));
      String alignment = (String)fieldPDFObject.getAttributeValue("/Q");
      if(alignment != null && !"".equals(alignment.trim())) {
        fieldAlignment = Integer.parseInt(alignment.trim());
      }
      
      //DA value. For field level. widget has its own.
      fieldFontInfo = deleteBraces((String)fieldPDFObject.getAttributeValue("/DA"));

      //get field format
      formatReference = getFormatReference(fieldPDFObject);
      
      fieldInfo = new FieldInfo();
      fieldInfo.setObjectNumber(fieldObjectNumber);
      fieldInfo.setName(fieldName);
      fieldInfo.setType(fieldType);
      fieldInfo.setFontInfo(fieldFontInfo);
      fieldInfo.setAlignment(fieldAlignment);
      fieldInfo.setFormatReference(formatReference);
      
      if(fieldType == 100) {
        String ffValue = (String)fieldPDFObject.getAttributeValue("/Ff");
        //check multiline is allowed.
        if(ffValue != null) {
          fieldInfo.setMultiline(isMultilineAllowed(ffValue.trim()));
          fieldInfo.setComb(isComb(ffValue.trim()));
        }
        
        String maxLen = (String)fieldPDFObject.getAttributeValue("/MaxLen");
        if(maxLen != null && !"".equals(maxLen.trim())) {
          fieldInfo.setMaxLen(Integer.parseInt(maxLen.trim()));
        }
      }
      else if(fieldType == 101 || fieldType == 102) {
        String optValue = (String)fieldPDFObject.getAttributeValue("/Opt");
        fieldInfo.setOpt(optValue);
      }
      
      kidsValue = (String)fieldPDFObject.getAttributeValue("/Kids");
      if(kidsValue != null) {
        widgetList = getListFromArray(kidsValue);
        int widgetSize = widgetList.size();
        for(int j = 0; j < widgetSize; j++) {
          String widgetObjectNumber = (String)widgetList.elementAt(j);
          addWidgetInfo(widgetObjectNumber, fieldInfo);
        }
      }
      else {
        addWidgetInfo(fieldObjectNumber, fieldInfo);
      }
      
      mFieldsInfo.addFieldInfo(fieldInfo);
      fieldName = null;
      fieldPDFObjectInfo = null;
      fieldPDFObject = null;
      kidsValue = null;
      widgetList = null;
      fieldFontInfo = null;
      fieldInfo = null;
      formatReference = null;
    }
    
    //information is collected, therefore /AcroForm must be deleted.
    if(deleteFieldsReference) {
      deleteFieldsReference();
    }
  }
  
  private boolean isMultilineAllowed(String ffValue) {
    //Multiline flag is bit 13 (4096) of the Ff value.
    try {
      int ffVal = Integer.parseInt(ffValue);
    
      if(ffVal == 0 || ffVal%8192 < 4096) {
        return false;
      }
      else {
        return true;
      }
    }
    catch(Throwable t) {
      Logger.log(t, 1);
    }
    return false;
  }
  
  private boolean isComb(String ffValue) {
    //Comb check on the Ff value.
    try {
      int ffVal = Integer.parseInt(ffValue);
    
      if(ffVal == 0 || ffVal%33554432 < 16777216) {
        return false;
      }
      else {
        return true;
      }
    }
    catch(Throwable t) {
      Logger.log(t, 1);
    }
    return false;
  }
  
  /**
   * Get reference of formatting handler such as /JavaScript
   * 
   * @param widgetPDFObject   target PDFObject
   * @return  reference of formatting handler such as /JavaScript
   */
  private String getFormatReference(PDFObject widgetPDFObject) {
    try {
      String aaValue = (String)widgetPDFObject.getAttributeValue("/AA");
      Hashtable aaDict = PDFObjectUtil.parseDictionary(aaValue);

      return (String)aaDict.get("/F");
    }catch(Throwable t) {}
    
    return null;
  }

  /**
   * Deletes Fields reference in form dictionary.
   */
  protected void deleteFieldsReference() {
    //deletes AcroForm attribute for catalog object.
    PDFObject catalogPDFObject = mCopyDocumentInfo.catalogPDFObject;
    catalogPDFObject.removeAttribute("/AcroForm");
    addNewObject(catalogPDFObject.getObjectNumber(), 
                 catalogPDFObject.getRevisionNumber(), 
                 catalogPDFObject,
                 true //update
                 );
    
    //delete Annot for each page
    collectPages(false);
    Vector templatePageVector = mCopyDocumentInfo.existingPageObjectsList;
    final int pageSize = templatePageVector.size();
    PDFObject pagePDFObject = null;
    boolean isModified = false;
    for(int i=0; i < pageSize; i++) {
      pagePDFObject = (PDFObject)templatePageVector.elementAt(i);
      isModified = pagePDFObject.removeAttribute("/Annots");
      if(isModified) {
        addNewObject(pagePDFObject.getObjectNumber(), 
                     pagePDFObject.getRevisionNumber(), 
                     pagePDFObject,
                     true //update
                    );
      }
    }
  }
  
  private void addWidgetInfo(String widgetObjectNumber, FieldInfo fieldInfo) {
    WidgetInfo widgetInfo = new WidgetInfo();
    PDFObject widgetPDFObject = getPDFObject(widgetObjectNumber);
    
    widgetInfo.setObjectNumber(widgetObjectNumber);
    //Rotate
    String mkPart   = (String)widgetPDFObject.getAttributeValue("/MK");
    try {
      Hashtable mkDict = PDFObjectUtil.parseDictionary(mkPart);
      
      String rotationStr = (String)mkDict.get("/R");
      widgetInfo.setRotation(VersionUtil.parseFloat(rotationStr));
    } catch (Throwable t) {
    }
    
    //In case there is no page key, that widgetInfo can not exist.
    String pageKey = getPageKey(widgetObjectNumber);
    if(pageKey == null) {
      widgetInfo = null;
      return;
    }
    
    widgetInfo.setPageKey(getPageKey(widgetObjectNumber));
    
    //widget's own alignment, otherwise the field's alignment
    String alignment = (String)widgetPDFObject.getAttributeValue("/Q");
    int widgetAlignment = 0;
    if(alignment == null || "".equals(alignment.trim())) {
      widgetAlignment = fieldInfo.getAlignment();
    }
    else {
      widgetAlignment = Integer.parseInt(alignment.trim());
    }
    widgetInfo.setAlignment(widgetAlignment);
    
    //widget level font info, falling back to field and form level
    String fontInfo = deleteBraces((String)widgetPDFObject.getAttributeValue("/DA"));
    fontInfo = (fontInfo == null)? fieldInfo.getFontInfo() : fontInfo;
    fontInfo = (fontInfo == null)? mFieldsInfo.mDAValue : fontInfo;
    widgetInfo.setFontInfo(fontInfo);
    
    //widget Rect
    String rectValue = (String)widgetPDFObject.getAttributeValue("/Rect");
    widgetInfo.setRect(rectValue);

    int fieldType = fieldInfo.getType();
    boolean isAdded = false;
    String apObjectNumber = null;
    switch(fieldType) {
      case 100:
        String apReference = getAPObjectReferenceFromTextField(widgetInfo);
        apObjectNumber = getObjectNumber(apReference);
        
        //Unique AP check
        isAdded = mFieldsInfo.addTemplateAPObjectNumber(apObjectNumber);
        if(!isAdded) {
          apReference = duplicateNewTemplateAPObject(apObjectNumber);
        }
        
        widgetInfo.setAPReference(apReference);
        
        //For Text field: Widget's own format reference, otherwise the field's.
        String formatReference = getFormatReference(widgetPDFObject);
        if(formatReference == null) {
          widgetInfo.setFormatReference(fieldInfo.getFormatReference());
        }
        else {
          widgetInfo.setFormatReference(formatReference);
        }
        
        //For Field level
        widgetInfo.setMultiLine(fieldInfo.isMultilineEnabled());
        widgetInfo.setComb(fieldInfo.isComb());
        widgetInfo.setMaxLen(fieldInfo.getMaxLen());
        
        break;
      case 101:
      case 102:
        try {
          widgetInfo.setAS((String)widgetPDFObject.getAttributeValue("/AS"));
          String apDictStr = (String)widgetPDFObject.getAttributeValue("/AP");
          Hashtable apDict = PDFObjectUtil.parseDictionary(apDictStr);
          String nDictStr = (String)apDict.get("/N");
          Hashtable nDict = PDFObjectUtil.parseDictionary(nDictStr);
          
          Enumeration values = nDict.keys();
          String value = null;
          String apRef = null;
          while(values.hasMoreElements()) {
            value = (String)values.nextElement();
            apRef = (String)nDict.get(value);
            apObjectNumber = getObjectNumber(apRef);
            
            //Unique AP check
            isAdded = mFieldsInfo.addTemplateAPObjectNumber(apObjectNumber);
            if(!isAdded) {
              apRef = duplicateNewTemplateAPObject(apObjectNumber);
            }

            widgetInfo.addAPReference(value, apRef);
          }
        }
        catch(Throwable t) {
          Logger.log(t);
        }
        break;
      case 103:
      case 105:
        //apReference can be null because the value can be null.
        String apValue = (String)widgetPDFObject.getAttributeValue("/AP");
        if(apValue != null) {
          try {
            Hashtable apValueDictionary = PDFObjectUtil.parseDictionary(apValue);
            String apObjectReference = (String)apValueDictionary.get("/N");
            widgetInfo.setAPReference(apObjectReference);
          }
          catch(Throwable t) {}
        }
        //Added for signature field
        PDFObject fieldPDFObject = getPDFObject(fieldInfo.getObjectNumber());
        String vValue = (String)fieldPDFObject.getAttributeValue("/V");
        fieldInfo.setV(vValue);
        
        break;
    }
    
    fieldInfo.addWidget(widgetInfo);
  }
  
  private String duplicateNewTemplateAPObject(String apObjectNumber) {
    //Get PDFObject using apObjectNumber.
    PDFObject apPDFObject = getPDFObject(apObjectNumber);

    //generate a new AP object number
    int newAPObjectNumber = createNewObject();
    //generate a new PDFObject
    PDFObject newAPPDFObject = (PDFObject)apPDFObject.clone();
    newAPPDFObject.setObjectNumber(newAPObjectNumber);
    newAPPDFObject.setRevisionNumber(0);

    String newAPStr = newAPPDFObject.toString();
    addNewObject(newAPObjectNumber, 0, newAPStr, true);
    PDFObjectInfo pdfObjectInfo = createPDFObjectInfo(newAPObjectNumber, 0, newAPStr);
    addTemplateObject(pdfObjectInfo, true);
    
    newAPStr = null;
    StringBuffer refBuffer = new StringBuffer();
    refBuffer.append(newAPObjectNumber).append(" 0 R");
    return refBuffer.toString();
  }

  private int getFieldType(PDFObject fieldPDFObject) {
    String fieldType = (String)fieldPDFObject.getAttributeValue("/FT");
    if(fieldType == null) {
    }
    else if(fieldType.startsWith("/Tx")) {
      return 100;
    }
    else if(fieldType.startsWith("/Btn")) {
      String ffValueStr = (String)fieldPDFObject.getAttributeValue("/Ff");
      try {
        int ffValue = Integer.parseInt(ffValueStr.trim());
        if(ffValue%131072 >= 65536) {
          return 103;
        }
        else if(ffValue%65536 < 32768) {
          return 101;
        }
        else {
          return 102;
        }
      
      }
      catch(Throwable t) {
        return 101;
      }
      
    }
    else if(fieldType.startsWith("/Ch")) {
      String ffValueStr = (String)fieldPDFObject.getAttributeValue("/Ff");
      int ffValue = (ffValueStr == null) ? 0 : Integer.parseInt(ffValueStr.trim());
      if(ffValue%262144 >= 131072) {
        return 106;
      }
      else {
        return 104;
      }
    }
    else if(fieldType.startsWith("/Sig")) {
      return 105;
    }
    return -1;
  }

  
  private String getPageKey(String widgetObjectNumber) {
    String pageKey = null;
    
    try {
      PDFObjectInfo widgetPDFObjectInfo = getPDFObjectInfo(widgetObjectNumber);
      PDFObject widgetPDFObject = widgetPDFObjectInfo.getPDFObject();
      String pageReference = (String)widgetPDFObject.getAttributeValue("/P");
      pageKey = getObjectNumber(pageReference);
    }
    catch(Throwable t) {
      StringBuffer logBuffer = new StringBuffer();
      logBuffer.append("No page reference for a widget object number ");
      logBuffer.append(widgetObjectNumber);
      Logger.log(logBuffer.toString(), 1);
    }
    return pageKey;
  }
  
  /**
   * Gets the normal appearance reference of a text widget, creating a new
   * appearance object when the widget has none.
   */
  private String getAPObjectReferenceFromTextField(WidgetInfo widgetInfo) {
    String apObjectReference = null;
    try {
      PDFObjectInfo widgetPDFObjectInfo = getPDFObjectInfo(widgetInfo.getObjectNumber());
      PDFObject widgetPDFObject = widgetPDFObjectInfo.getPDFObject();
      String apValue = (String)widgetPDFObject.getAttributeValue("/AP");
      if(apValue != null) {
        Hashtable apValueDictionary = PDFObjectUtil.parseDictionary(apValue);
        apObjectReference = (String)apValueDictionary.get("/N");
        
        //Appearance object needs to have Subtype and Type attributes
        PDFObject apPDFObject = getPDFObject(getObjectNumber(apObjectReference));
        if(apPDFObject.getAttributeValue("/Subtype") == null || 
           apPDFObject.getAttributeValue("/Type") == null) {
          apPDFObject.setAttribute("/Type", "/XObject");
          apPDFObject.setAttribute("/Subtype", "/Form");
          addTemplateObject(createPDFObjectInfo(apPDFObject.getObjectNumber(),
                                                apPDFObject.getRevisionNumber(),
                                                apPDFObject.toString()),
                                                true);
          addNewObject(apPDFObject.getObjectNumber(),
                       apPDFObject.getRevisionNumber(),
                       apPDFObject,
                       true);
        }
      }
      else {
        //generate new Appearance object that has minimum DR for Default
        //Appearance attribute.
        StringBuffer apObjectRefBuffer = new StringBuffer();
        apObjectRefBuffer.append(createTemplateAPObject(widgetInfo))
                         .append(" 0 R");
        apObjectReference = apObjectRefBuffer.toString();
      }
    }
    catch(Throwable t) {
      Logger.log(t);
    }
    return apObjectReference;
  }
  
  private FieldsInfo mFieldsInfo = null;
  
  private String deleteBraces(String strValue) {
    if(strValue == null || "".equals(strValue)) {
      return strValue;
    }
    
    try {
      String value = strValue.trim();
      int length = strValue.length();
      
      //Get the index of the start and end brace.
      int stIdx = -1;
      int edIdx = -1;
      char ch;
      for(int i = 0; i < length; i++) {
        ch = strValue.charAt(i);
        if(ch == '(') {
          stIdx = i;
          break;
        }
      }
      
      if(stIdx == -1) {
        return strValue;
      }
      
      for(int i = length - 1; i > stIdx; i--) {
        ch = strValue.charAt(i);
        if(ch == ')') {
          edIdx = i;
          break;
        }
      }
      
      if(edIdx == -1) {
        return strValue;   
      }
      
      return strValue.substring(stIdx + 1, edIdx);
    }
    catch(Throwable t) {}
    
    return strValue;
   
  }
  
  private Hashtable getDictionary(String acroFormValue) {
    if(acroFormValue == null || "".equals(acroFormValue)) {
      return null;
    }
    
    Hashtable dictionaryTable = null;
    
    try {
      //a direct dictionary, otherwise the dictionary of the referenced object
      dictionaryTable = PDFObjectUtil.parseDictionary(acroFormValue);
      if(dictionaryTable == null) {
        String objectNumber = getObjectNumber(acroFormValue);
        PDFObjectInfo pdfObjectInfo = getPDFObjectInfo(objectNumber);
        PDFObject pdfObject = pdfObjectInfo.getPDFObject();
        dictionaryTable = pdfObject.getDictionary();
      }
    }
    catch(Throwable t) {
      Logger.log(t);
    }
    return dictionaryTable;
  }

  
  /**
   * Collects basic elements for a new page that will be added in the document.
   * The method sets an object Catalog and Page objects and stores them 
   * CopyDocumentInfo object, and updates the document information object.
   */
  protected void reorgPages() {
    //In case catalog and root pages objects have been found,
    //nothing needs to be done.
    if(mCopyDocumentInfo != null) {
      return;
    }
    
    //Catalog
    int catalogKey = mTrailerInfo.mCatalogObjectNumber;
    PDFObjectInfo catalogObjectInfo = getPDFObjectInfo(catalogKey);
    PDFObject catalogObject = catalogObjectInfo.getPDFObject();
    String pagesRef = (String)catalogObject.getAttributeValue("/Pages");
    String pagesObjectNumber = getObjectNumber(pagesRef);
    
    //Root Pages
    PDFObjectInfo rootPagesObjectInfo = getPDFObjectInfo(pagesObjectNumber);
    PDFObject rootPagesPDFObject = rootPagesObjectInfo.getPDFObject();

    mCopyDocumentInfo = new CopyDocumentInfo();
    mCopyDocumentInfo.catalogPDFObject = catalogObject;
    mCopyDocumentInfo.rootPagesPDFObject = rootPagesPDFObject;
    
    if(mTrailerInfo.mInfoObjectReference != null) {
      PDFObject infoPDFObject = getPDFObject(
                             getObjectNumber(mTrailerInfo.mInfoObjectReference)
                                               );
      PDFObjectUtil.modifyDocSummary(infoPDFObject, mProducer);
      addNewObject(infoPDFObject.getObjectNumber(), 
                   infoPDFObject.getRevisionNumber(), 
                   infoPDFObject);
      infoPDFObject = null;
    }
  }
  
  /**
   * <p>A class object which contains copy document information.</p>
   */
  class CopyDocumentInfo {
    protected PDFObject catalogPDFObject              = null;
    protected PDFObject rootPagesPDFObject            = null;
    protected PDFObject pagesPDFObjectToBeCopied      = null;
    protected Vector existingPageObjectsList          = null;
    protected XDOTable mNewPageObjectsList            = null;
    protected XDOTable mKeyMappingTable               = null;

    protected void addNewPageObject(Integer newPageKey, PDFObject newPagePDFObject) {
      if(mNewPageObjectsList == null) {
        this.mNewPageObjectsList = new XDOTable();
      }
      this.mNewPageObjectsList.put(newPageKey, newPagePDFObject);
    }

    protected PDFObject getNewPagePDFObject(Integer newPageKey) {
      return (mNewPageObjectsList != null) ? 
          (PDFObject)mNewPageObjectsList.getObject(newPageKey) : null;
    }
    
    protected PDFObject getNewPagePDFObject(String newPageKey) {
      return (mNewPageObjectsList != null) ? 
          (PDFObject)mNewPageObjectsList.getObject(new Integer(newPageKey)) : null;
    }
    
    protected boolean isDocumentCopied() {
      if(mKeyMappingTable == null) {
        return false;
      }
      return true;
    }

    protected void reInitCopyDocument() {
      mNewPageObjectsList = null;
      mKeyMappingTable = null;
    }
  }
  
  /**
   * Gets each object number of the references in String such as 
   * "[1 0 R 8 0 R 10 0 R]"
   * 
   * @param arrayValue    target array
   * 
   * @return  object numbers in Vector object.
   */
  private Vector getListFromArray(String arrayValue) {
    Vector result = new Vector(1,1);
    final int length = arrayValue.length();
    StringBuffer numberBuffer = null;
    char ch = '\u0000';
    for(int i = 0; i < length; i++) {
      ch = arrayValue.charAt(i);
      if(ch <= 0x20) {
        if(numberBuffer == null || numberBuffer.length() == 0) {
        }
        else {
          result.addElement(numberBuffer.toString());
          numberBuffer = null;
        }
      }
      else if('0' <= ch && ch <= '9') {
        if(numberBuffer != null) {
          numberBuffer.append(ch);
        }
      }
      else if(ch == 'R' || ch == '[') {
        numberBuffer = new StringBuffer();
      }
    }
    numberBuffer = null;
    return result;
  }
  
  /**
   * <p>Adds Text widget data to an Appearance PDFObject for a 
   * AcroForm, for single-line, multi-line and comb fields.</p>
   * 
   * @param data  field data to be shown
   * @param widgetInfo widget information
   * @param newAPPDFObject PDFObject
   */
  public void writeDataToAPPDFObject(String data, 
                                     WidgetInfo widgetInfo,
                                     PDFObject newAPPDFObject) {
    //Apply format
    String formatReference = widgetInfo.getFormatReference();
    
    if(formatReference != null) {
      PDFObject formatPDFObject = getPDFObject(getObjectNumber(formatReference));
      data = PDFObjectUtil.applyFormat(
    		  						data, 
    		  						formatPDFObject, 
    		  						LocaleUtil.getLocale(mFontCtrl.getLocale()), 
    		  						mTimeZone != null ? mTimeZone : TimeZone.getDefault()
    		  					);
      formatPDFObject = null;
    }
    
    DAStruct fontStruct = widgetInfo.getFontInfo();
    String fontName = fontStruct.getFontName();
    float fontSize = fontStruct.getFontSize();
    String restOfDA = fontStruct.getRestOfDA();
    String baseFontName = mFieldsInfo.getBaseFontName(fontName);
    int alignment = widgetInfo.getAlignment();

    if(FormUtil.isTTFRequired(data)) {
      baseFontName = "default";
    }
    boolean useTTF = mFontCtrl.isTTFUsed(baseFontName);

    Integer fontKey = null;
    String fontReference = null;
    StringBuffer fontRefBuffer = null;
    if(useTTF) {
      fontKey = mFontCtrl.getTTFKey(baseFontName);
      fontName = mFontCtrl.getTTFAliasName(baseFontName);
      fontRefBuffer = new StringBuffer();
      fontRefBuffer.append(fontKey).append(" 0 R");
      fontReference = fontRefBuffer.toString();
      fontRefBuffer = null;
      fontKey = null;
    }
    
    boolean isMultiLineEnabled = widgetInfo.getMultiLine();

    boolean isComb = widgetInfo.getComb();
    int maxLen = widgetInfo.getMaxLen();
    
    //obtain appearance data.
    String bboxValue = (String)newAPPDFObject.getAttributeValue("/BBox");
    float[] bboxCoords = PDFObjectUtil.getRectCoords(bboxValue);
    float fieldLength = bboxCoords[2];
    float fieldHeight = bboxCoords[3];
    
    //If font size is 0, auto adjust needs to be adopted.
    if (fontSize == 0) {
      fontSize = PDFObjectUtil.adjustFontSize(data, fontSize, baseFontName, 
                                            isMultiLineEnabled, fieldLength,
                                            fieldHeight, mFontCtrl);
    }

    StringBuffer streamBodyBuffer = new StringBuffer();
    streamBodyBuffer.append("\n/Tx BMC\n")
                   .append("q\n");
    
    streamBodyBuffer.append("BT\n").append(fontName).append(' ');
    streamBodyBuffer.append(fontSize).append(" Tf\n");

    //append rest of contents in DA except Tf
    if(restOfDA != null && restOfDA.length() > 0) {
      streamBodyBuffer.append(restOfDA + "\n");
    }
    streamBodyBuffer.append("ET\n");

    float currentHeight = 0;
    if(isMultiLineEnabled) {
      try {
        Vector dataList = 
          FormUtil.wrapAndSeparateLines(FormUtil.adjustCR(data), fontSize, baseFontName,
                                            fieldLength, fieldHeight, mFontCtrl, alignment);
        final int size = dataList.size();

        for (int k = 0; k < size; k++) {
          currentHeight = fieldHeight - 1 - fontSize * (k + 1);

          String eachLineData = (String)dataList.elementAt(k);
          composeEachLine(streamBodyBuffer, 
                          eachLineData, 
                          baseFontName, 
                          fontSize, 
                          fieldLength, 
                          currentHeight, 
                          alignment,
                          useTTF,
                          false,
                          -1
                         );
        }
      } 
      catch(Throwable t) {
        Logger.log(t, 1);
        //fall back to a single vertically centered line
        composeEachLine(streamBodyBuffer, 
                        data, 
                        baseFontName, 
                        fontSize, 
                        fieldLength, 
                        fieldHeight/2f - fontSize/2f, 
                        alignment,
                        useTTF,
                        false,
                        -1
                       );
      }
    }
    else {
      boolean isBidiData = Bidi.isBidiString(data);
      if(isBidiData) {
        Bidi bidi = new Bidi();
        if(alignment == 0) {
        	bidi.setMode(0);
        }
        
        String locale = mFontCtrl.getLocale();
        if(locale != null) {
      	  bidi.setLocale(locale);
        }
        
        data = bidi.process(data);
      }
      
      if(fieldHeight > fontSize + 1) {
        currentHeight = fieldHeight/2f - fontSize/2f;
      }
      else {
        currentHeight = fieldHeight - 1 - fontSize;
      }
      
      composeEachLine(streamBodyBuffer, 
                      data, 
                      baseFontName, 
                      fontSize, 
                      fieldLength, 
                      currentHeight, 
                      alignment,
                      useTTF,
                      isComb,
                      maxLen
                     );
    }
    
    streamBodyBuffer.append("\nQ").append("\nEMC\n");
    newAPPDFObject.appendStream(streamBodyBuffer.toString());

    //make a supplemental DR as default resource and reflect it in AP PDFObject.
    if(fontReference == null) {
      fontReference = mFieldsInfo.getDefaultFontReference(fontName);
    }
    
    StringBuffer newFontBuffer = new StringBuffer();
    newFontBuffer.append(fontName).append(' ')
                 .append(fontReference);
    
    String resourcesValue = (String)newAPPDFObject.getAttributeValue("/Resources");
    String newResourcesValue = null;
    if(resourcesValue == null ) {
      StringBuffer resourcesValueBuffer = new StringBuffer();
      resourcesValueBuffer.append("<< /Font << ")
                          .append(newFontBuffer.toString())
                          .append(" >> >>");
      newResourcesValue = resourcesValueBuffer.toString();
      resourcesValueBuffer = null;
    }
    else {
      Hashtable resourcesTable = null;
      try {
        resourcesTable = PDFObjectUtil.parseDictionary(resourcesValue);
      }
      catch (Throwable t) {
        Logger.log(t);
      }
    
    
      if(resourcesTable != null) {
        //get /Font attribute
        String fontValue = (String)resourcesTable.get("/Font");
        StringBuffer fontValueBuffer = new StringBuffer();
        if (fontValue == null) {
          //resources without /Font
          fontValueBuffer.append("<<")
                         .append(newFontBuffer.toString())
                         .append(">>");
        }
        else {
          //an indirect /Font dictionary is read from its object
          if(!fontValue.trim().startsWith("<")) {
            fontValue = getPDFObject(getObjectNumber(fontValue)).getDictionaryBody().trim();
          }
          fontValueBuffer.append(fontValue);
          int index = fontValueBuffer.toString().indexOf(">>");
          fontValueBuffer.insert(index, newFontBuffer.toString());
        }
        
        //replace /Font with new font resources.
        resourcesTable.put("/Font", fontValueBuffer.toString());
        fontValueBuffer = null;
  
        StringBuffer resourcesValueBuffer = new StringBuffer();
        resourcesValueBuffer.append("<<");
        Enumeration keys = resourcesTable.keys();
        String key = null;
        String value = null;
        while(keys.hasMoreElements()) {
          key = (String)keys.nextElement();
          value = (String)resourcesTable.get(key);
          resourcesValueBuffer.append(key).append(value);
        }
        resourcesValueBuffer.append(">>");
        newResourcesValue = resourcesValueBuffer.toString();
        resourcesValueBuffer = null;
      }
    } 
    newFontBuffer = null;

    newAPPDFObject.setAttribute("/Resources", newResourcesValue);
    addNewObject(newAPPDFObject.getObjectNumber(), 
                 newAPPDFObject.getRevisionNumber(), 
                 newAPPDFObject,
                 true
                );
  }

  private void composeEachLine(StringBuffer streamBodyBuffer, 
                               String eachLineData, 
                               String baseFontName, 
                               float fontSize, 
                               float fieldLength, 
                               float currentHeight,
                               int alignment,
                               boolean useTTF,
                               boolean isComb,
                               int maxLen
  ) {
    streamBodyBuffer.append("BT\n");
    streamBodyBuffer.append(getStartingPosition(eachLineData, 
                                                baseFontName, 
                                                fontSize, 
                                                fieldLength, 
                                                currentHeight, 
                                                alignment,
                                                isComb,
                                                maxLen)
                           );
    
    //Comb must be enabled only when MaxLen value is specified properly.
    if(isComb && maxLen > 0) {
      float combWidth = fieldLength/maxLen;
      float xPos = 0F;
      final int len = (eachLineData.length() > maxLen) ? maxLen : eachLineData.length();
      for(int i = 0; i < len; i++) {
        float charWidth = mFontCtrl.getWidth(baseFontName, eachLineData.charAt(i), fontSize);
        xPos += (combWidth - charWidth)/2;
        streamBodyBuffer.append(Float.toString(xPos) + " 0 Td\r");
        if (useTTF) {
          Object val = mFontCtrl.getGlyfID(baseFontName, eachLineData.substring(i, i+1));
          if (val instanceof String) {
            streamBodyBuffer.append("<").append(val).append("> Tj\r");
          } else if (val.getClass().isArray()) {
            Object[] vals = (Object[]) val;
            streamBodyBuffer.append("[");
            for (Object elem : vals) {
              if (elem instanceof String) {
                streamBodyBuffer.append("<").append(elem).append(">");
              } else if (elem instanceof Integer[]) {
                streamBodyBuffer.append("] TJ\r");
                streamBodyBuffer.append(((Integer[])elem)[0]/1000f * fontSize + " ");
                streamBodyBuffer.append(-((Integer[])elem)[1]/1000f * fontSize + " ");
                streamBodyBuffer.append("Td\r");
                streamBodyBuffer.append("[");
              } else {
                streamBodyBuffer.append(elem);
              }
            }
            streamBodyBuffer.append("] TJ\r");
          }
        } else {
          streamBodyBuffer.append("(").append(PDFString.escape(eachLineData.substring(i, i+1))).append(") Tj\r");
        }
        //Td is relative to the previous character's start
        xPos = charWidth + (combWidth - charWidth)/2;
      }
    }
    else {
      if (useTTF) {
        Object val=mFontCtrl.getGlyfID(baseFontName, eachLineData);
        if (val instanceof String) {
          streamBodyBuffer.append("<").append(val).append("> Tj\r");
        } else if (val.getClass().isArray()) {
          Object[] vals = (Object[]) val;
          streamBodyBuffer.append("[");
          for (Object elem : vals) {
            if (elem instanceof String) {
              streamBodyBuffer.append("<").append(elem).append(">");
            } else if (elem instanceof Integer[]) {
              streamBodyBuffer.append("] TJ\r");
              streamBodyBuffer.append(((Integer[])elem)[0]/1000f * fontSize + " ");
              streamBodyBuffer.append(-((Integer[])elem)[1]/1000f * fontSize + " ");
              streamBodyBuffer.append("Td\r");
              streamBodyBuffer.append("[");
            } else {
              streamBodyBuffer.append(elem);
            }
          }
          streamBodyBuffer.append("] TJ\r");
        }
      } else {
        streamBodyBuffer.append('(')
                        .append(PDFString.escape(eachLineData))
                        .append(") Tj\n");
      }
    }
    streamBodyBuffer.append("ET\n");
  }
  
  private String getStartingPosition(String value, 
                                     String baseFontName, 
                                     float fontSize, 
                                     float fieldLength, 
                                     float currentHeight,
                                     int alignment,
                                     boolean isComb,
                                     int maxLen) {
    StringBuffer posBuffer = new StringBuffer();
    float textWidth = mFontCtrl.getTextWidth(baseFontName, value, fontSize);

    float xPos = 0F;
    if(isComb && maxLen > 0) {
      float combWidth = fieldLength/maxLen;
      int numChars = (value.length() > maxLen) ? maxLen : value.length();
      
      switch(alignment) {
        //left
        case 0:
          posBuffer.append("1");
          break;
        //center
        case 1:
          xPos = (maxLen - numChars)/2 * combWidth;
          if(xPos > 0F) {
            posBuffer.append(Float.toString(xPos));
          }
          else {
            posBuffer.append("1");
          }
          break;
          //right
        case 2:
          xPos = (maxLen - numChars)*combWidth;
          if(xPos > 0F) {
            posBuffer.append(Float.toString(xPos));
          }
          else {
            posBuffer.append("1");
          }
          break;
      }
    }
    else {
      switch(alignment) {
        //left
        case 0:
          posBuffer.append("1");
          break;
        //center
        case 1:
          xPos = (fieldLength - textWidth)/2;
          if(xPos > 0F) {
            posBuffer.append(Float.toString(xPos));
          }
          else {
            posBuffer.append("1");
          }
          break;
          //right
        case 2:
          xPos = fieldLength - textWidth - 1;
          if(xPos > 0F) {
            posBuffer.append(Float.toString(xPos));
          }
          else {
            posBuffer.append("1");
          }
          break;
      }
    }
    
    posBuffer.append(" " + Float.toString(currentHeight) + " TD\n");
    return posBuffer.toString();
  }
  
  
  public boolean embedSubsetTTF() throws IOException {
    XDOTable newTTFInfo = mFontCtrl.getNewTTFTable();
    Hashtable newTTFSubsetInfo = mFontCtrl.getNewTTFSubsetTable();
    Vector availableFontNames = newTTFInfo.getKeys();
    
    String availableFontName = null;
    FontAlias fontAlias = null;
    for(int i = 0; i < availableFontNames.size(); i++) {
      availableFontName = (String)availableFontNames.elementAt(i);
      fontAlias = (FontAlias)newTTFInfo.getObject(i);
      int newKeyValue = fontAlias.fontKey;
      PDFTTFSubset ttfSubset = 
        (PDFTTFSubset)newTTFSubsetInfo.get(availableFontName);
        
      if(ttfSubset != null) {
        for(int j = 0; j < 5; j++) {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          switch(j) {
            case 0:
              ttfSubset.writeType0(baos);
              break;
            case 1:
              ttfSubset.writeCIDType2(baos);
              break;
            case 2: 
              ttfSubset.writeFontDesc(baos);
              break;
            case 3: 
              ttfSubset.writeFontFile2(baos);
              break;
            case 4: 
              ttfSubset.writeToUnicode(baos);
              break;
          }
          addNewObject(newKeyValue + j,
                       0,
                       baos.toByteArray());
          baos.close();
          baos = null;
        }
      }
    }
    return true;
  }
  
  /**
   * Reserves five consecutive object numbers for a TTF subset and returns
   * the first one.
   */
  private synchronized Integer getNewTTFKey() {
    int ttfObjectNumber = -1;
    for(int i = 0; i < 5; i++) {
      if( i==0 ) {
         ttfObjectNumber = createNewObject();
      }
      else {
         createNewObject();
      }
    }
    return new Integer(ttfObjectNumber);
  }
  
  /**
   * Logs the attributes of the PDF Objects stored in
   * mTemplatePDFObjectInfoStorage.
   */
  protected void logTemplateObjectInfo() {
    int size = mTemplateObjectNumberStorage.size();
    StringBuffer logBuffer = new StringBuffer();
    Integer objectNumber = null;
    PDFObjectInfo pdfObjectInfo = null;
    PDFObject pdfObject = null;
    Enumeration attributes = null;
    Object attribute = null;
    Object value = null;

    for(int i = 0; i < size; i++) {
      objectNumber = (Integer)mTemplateObjectNumberStorage.elementAt(i);
      pdfObjectInfo = getPDFObjectInfo(objectNumber);
      
      //f = free object
      if(pdfObjectInfo.getFlag() != 'f') {
        pdfObject = pdfObjectInfo.getPDFObject();
        logBuffer.append("ObjectNumber : ")
                 .append(objectNumber)
                 .append(">>>>>>>>>\n");
        
        attributes = pdfObject.getAttributes();
        if(attributes != null) {
          while(attributes.hasMoreElements()) {
            attribute = attributes.nextElement();
            value = pdfObject.getAttributeValue((String)attribute);
            logBuffer.append(attribute).append(" : ")
                     .append(value).append("  ,  ");
          }
          logBuffer.append('\n');
        }
      }
    }
    
    Logger.log(logBuffer.toString(), 1);
  }
  

  private String getObjectNumber(String objectReference) {
    //1 0 R
    StringTokenizer tokenizer = new StringTokenizer(objectReference);
    return tokenizer.nextToken();
  }
  
  private PDFObjectInfo getPDFObjectInfo(Integer objectNumber) {
    int indexOfObjectNumber = 
          mTemplateObjectNumberStorage.indexOf(objectNumber);
    return (PDFObjectInfo)
        mTemplatePDFObjectInfoStorage.elementAt(indexOfObjectNumber);
  }
  
  private PDFObjectInfo getPDFObjectInfo(String objectNumber) {
    int indexOfObjectNumber = 
          mTemplateObjectNumberStorage.indexOf(new Integer(objectNumber));
    return (PDFObjectInfo)
        mTemplatePDFObjectInfoStorage.elementAt(indexOfObjectNumber);
  }
  
  private PDFObjectInfo getPDFObjectInfo(int objectNumber) {
    int indexOfObjectNumber = 
         mTemplateObjectNumberStorage.indexOf(new Integer(objectNumber));
    return (PDFObjectInfo)
        mTemplatePDFObjectInfoStorage.elementAt(indexOfObjectNumber);
  }
  
  /**
   * Gets a template PDFObject by its object number.
   * 
   * @param objectNumber  object number in String
   * @return PDFObject, or null if it can not be obtained
   */
  public PDFObject getPDFObject(String objectNumber) {
    try {
      int indexOfObjectNumber = 
            mTemplateObjectNumberStorage.indexOf(new Integer(objectNumber));
      PDFObjectInfo pdfObjectInfo = (PDFObjectInfo)
          mTemplatePDFObjectInfoStorage.elementAt(indexOfObjectNumber);
      return pdfObjectInfo.getPDFObject();
    }
    catch(Throwable t) {
      return null;
    }
  }
  
  /**
   * Gets a template PDFObject by its object number.
   * 
   * @param objectNumber  object number
   * @return PDFObject
   */
  public PDFObject getPDFObject(int objectNumber) {
    int indexOfObjectNumber = 
          mTemplateObjectNumberStorage.indexOf(new Integer(objectNumber));
    PDFObjectInfo pdfObjectInfo = (PDFObjectInfo)
        mTemplatePDFObjectInfoStorage.elementAt(indexOfObjectNumber);
    return pdfObjectInfo.getPDFObject();
  }
  
  /**
   * Writes the new objects to the end of the file.
   */
  public synchronized void writeNewObjects() throws IOException {
    mNewPDFObjectInfoStorage.writeObjects(mRAF);
  }
  
  /**
   * Writes xref and trailer information for the written new objects.
   * 
   * @param isLastXREFToBeGenerated whether the last xref is generated
   */
  public void generateXREF(boolean isLastXREFToBeGenerated) throws IOException {
    mTrailerInfo.mLastXREFOffset = mNewPDFObjectInfoStorage.generateXREF(
                                                          mTrailerInfo, 
                                                          mRAF,
                                                          isLastXREFToBeGenerated);
  }
  
  public void generateXREF() throws IOException {
    generateXREF(false);
  }
  
 /**
  * Releases leftover resources.
  */
  public void cleanup() {
    try {
      if(mRAF != null) {
        mRAF.close();
      }

      mRAF = null;
      mFontCtrl.cleanup();
    }
    catch(Throwable t) {}
  }
  
  /**
   * Creates an empty appearance object for a widget and sets it as the
   * widget's /AP.
   * 
   * @return the inserted ap object number in String.
   */
  public String createTemplateAPObject(WidgetInfo widgetInfo) {
    int newObjectNumber = createNewObject();
    
    float[] rectCoords = widgetInfo.getRectCoords();
    String defaultFontName = widgetInfo.getFontInfo().getFontName();
    Hashtable defaultFontResources = mFieldsInfo.getDefaultFontResources();
    String fontReference = (String)defaultFontResources.get(defaultFontName);

    float rotationValue = widgetInfo.getRotation();
    
    StringBuffer apBuffer = new StringBuffer();
    apBuffer.append(newObjectNumber).append(" 0 obj\r\n");
    apBuffer.append("<< /Length 0 ");
    apBuffer.append("/Type /XObject ");
    apBuffer.append("/Subtype /Form ");
    
    if(rotationValue == 90 || rotationValue == 270 || rotationValue == -90) {
      float width = rectCoords[3] - rectCoords[1];
      float height = rectCoords[2] - rectCoords[0];
      apBuffer.append("/BBox [ 0 0 ").append(width).append(' ').append(height).append(" ] ");

      float[] rotationNumbers = FPUtil.getRotateNumbers((int)rotationValue);
      float[] transNumbers = FPUtil.getTransNumbers(height, 0);
      float[] matrixNumbers = FPUtil.productMatrix(rotationNumbers, transNumbers);
      
      apBuffer.append("/Matrix [ ");
      for(int t =0; t < matrixNumbers.length; t++) {
        apBuffer.append(matrixNumbers[t]).append(' ');
      }
      apBuffer.append(" ] ");
    }
    else {
      apBuffer.append("/BBox [ 0 0 ").append(rectCoords[2] - rectCoords[0]);
      apBuffer.append(' ').append(rectCoords[3] - rectCoords[1]).append(" ] ");
    }
    
    apBuffer.append("/Resources << /ProcSet [ /PDF /Text ] ");
    apBuffer.append("/Font << ").append(defaultFontName).append(' ');
    apBuffer.append(fontReference).append(" >> >> >>\r\n");
    
    apBuffer.append("stream\r\nendstream\r\nendobj\r\n");

    //Update Widget Info
    StringBuffer apRefBuffer = new StringBuffer();
    apRefBuffer.append("<</N ")
               .append(newObjectNumber)
               .append(" 0 R >>");
    PDFObject widgetPDFObject = getPDFObject(widgetInfo.getObjectNumber()); 
    widgetPDFObject.setAttribute("/AP", apRefBuffer.toString());
    apRefBuffer = null;
    
    addNewObject(newObjectNumber, 0, apBuffer.toString());
    //Make it as a template object and find it in next execution.
    PDFObjectInfo pdfObjectInfo = createPDFObjectInfo(newObjectNumber,
                                                      0,
                                                      apBuffer.toString());
    addTemplateObject(pdfObjectInfo);
    apBuffer = null;
    return Integer.toString(newObjectNumber);
  }
  
  /**
   * Creates a PDFObjectInfo instance with its required information.
   * 
   * @param objectNumber            object number
   * @param reuseNumber             reuse number
   * @param objectStr               object data in String
   */
  private PDFObjectInfo createPDFObjectInfo(int objectNumber, 
                                            int reuseNumber, 
                                            String objectStr) {
    PDFObjectInfo pdfObjectInfo = new PDFObjectInfo();
    pdfObjectInfo.setObjectNumber(objectNumber);
    pdfObjectInfo.setGenerationNumber(reuseNumber);
    pdfObjectInfo.setFlag('n');
    pdfObjectInfo.setData(objectStr);
    return pdfObjectInfo;
  }
  
  /**
   * creates a new PDFObject in a newObject PDFObjectStorage and returns its
   * object number.
   * 
   * @return  object number of newly created PDFObject
   */
  public int createNewObject() {
    return mNewPDFObjectInfoStorage.createNewObject();
  }
  
  /**
   * Gets the Catalog PDFObject.
   * 
   * @return Catalog PDFObject
   */
  public PDFObject getCatalog() {
    //catalog
    return getPDFObject(mTrailerInfo.mCatalogObjectNumber);
  }
  
  /**
   * Gets the form field information.
   * 
   * @return FieldsInfo object that is provided by collectFormFields() method
   */
  public FieldsInfo getFieldsInfo() {
    return mFieldsInfo;
  }
  
  /**
   * Gets a Vector of field names regarding field type.
   * 
   * @param fieldType   field type
   * @return Vector     widget names of target field type.
   */
  public Vector getFieldNames(int fieldType) {
    return mFieldsInfo.getFieldNames(fieldType);
  }
  
  /**
   * Collects page catalog, and page information.
   * 
   * @param ignoreExisting  true when already collected pages are collected again.
   */
  private void collectPages(boolean ignoreExisting) {
    if(!ignoreExisting) {
      if(mCopyDocumentInfo.existingPageObjectsList != null) {
        return;
      }
    }
    
    Vector existingPageObjectsList = new Vector();
    PDFObject pagesPDFObject = mCopyDocumentInfo.rootPagesPDFObject;
    
    processPageTreeNode(existingPageObjectsList, pagesPDFObject);
    mCopyDocumentInfo.existingPageObjectsList = 
      existingPageObjectsList;
  }
  
  /**
   * Collects all leaf pages of a page tree node recursively.
   */
  private void processPageTreeNode(Vector existingPageObjectsList,
                                   PDFObject pagesPDFObject) {
    String pageReferences = 
                       (String)pagesPDFObject.getAttributeValue("/Kids");
    
    //gets array of children nodes
    Vector pageRefVector = getListFromArray(pageReferences);
    
    PDFObjectInfo pdfObjectInfo = null;
    PDFObject pagePDFObject = null;
    String pageRef = null;
    String objType = null;
    
    int pageRefLength = pageRefVector.size();
    for(int i = 0; i < pageRefLength; i++) {
      pageRef = (String)pageRefVector.elementAt(i);
      pdfObjectInfo = getPDFObjectInfo(pageRef);
      pagePDFObject = pdfObjectInfo.getPDFObject();

      objType = (String)pagePDFObject.getAttributeValue("/Type");
      if("/Page".equals(objType)) {
        existingPageObjectsList.addElement(pagePDFObject);
      }
      else {
        processPageTreeNode(existingPageObjectsList, pagePDFObject);
      }
    }
  }
  
  /**
   * Gets a PDFObject representing a page.
   * 
   * @param pageIndex index of a page
   * @return          PDFObject that represents a page in the indexed page
   * @throws Throwable illegal number
   */
  public PDFObject getPagePDFObject(int pageIndex) throws Throwable {
    try {
      collectPages(false);
      
      Vector pagePDFObjects = mCopyDocumentInfo.existingPageObjectsList;
      int size = pagePDFObjects.size();
      
      if(pageIndex < 1 || pageIndex > size) {
        Logger.log("The pageIndex value is invalid", 5);
        throw new IllegalArgumentException(
                       "The pageIndex value is invalid"
                                          );
      }
      PDFObject pagePDFObject = (PDFObject)pagePDFObjects.elementAt(pageIndex - 1);
      return pagePDFObject;
    }
    catch(Throwable t) {
      throw t;
    }
  }
  
  /**
   * Gets a visible space in pdf document in CropBox first. In case that 
   * CropBox does not exist, it returns MediaBox value instead.
   *  
   * @param pagePDFObject     pdfObject representing a page.
   * @return                  float[4] representing visible space
   */
  private float[] getVisibleSpace(PDFObject pagePDFObject) throws Throwable {
    try {
      //get page size
      float[] visibleSpace = null;
      
      String cropBoxValue = (String)pagePDFObject.getAttributeValue("/CropBox");
      
      if(cropBoxValue != null) {
        visibleSpace = FPUtil.getRectangle(cropBoxValue);
      }
      else {
        String mediaBoxValue =   
                   (String)pagePDFObject.getAttributeValue("/MediaBox");
        visibleSpace = FPUtil.getRectangle(mediaBoxValue);
      }
    
      return visibleSpace;
    }
    catch(Throwable t) {
      Logger.log("Page size can't be obtained.", 5);
      throw t;
    }
  }
  
  /**
   * <p>Creates a signature field at a predefined location of a page,
   * taking the page's rotation into account.
   * 
   * @param pageIndex number of page in which signature field is located
   * @param location located position of signature field (1000 upper-left,
   *                 1001 upper-center, 1002 upper-right, 1003 lower-left,
   *                 1004 lower-center, 1005 lower-right)
   * @param signatureFieldName new signature field's name
   * @param fieldLength the length of the signature field; a negative value
   *                    uses the default length
   * @param fieldHeight the height of the signature field; a negative value
   *                    uses the default height
   * 
   * @return  object number of signature field that is added to PDFObjectStorage
   */
  public int addSignatureField(int pageIndex, 
                               int location, 
                               String signatureFieldName, 
                               float fieldLength, 
                               float fieldHeight) {
    try {    
      if(fieldLength < 0) {
        fieldLength = mDefaultSignatureFieldLength;
      }
      
      if(fieldHeight < 0) {
        fieldHeight = mDefaultSignatureFieldHeight;
      }
      
      //gets the specified page of a target PDF document
      PDFObject pagePDFObject = getPagePDFObject(pageIndex);
      
      float[] visibleSpace = getVisibleSpace(pagePDFObject);
      
      float pageLength = FPUtil.getDistance(visibleSpace[0], //x1, 
                                            visibleSpace[2] //x2
                                            );
      
      float pageHeight = FPUtil.getDistance(visibleSpace[1], //y1, 
                                            visibleSpace[3] //y2
                                            );

      String rotateValueStr = (String)pagePDFObject.getAttributeValue("/Rotate");
      float rotateValue = 0F;
      if(rotateValueStr != null) {
        rotateValue = VersionUtil.parseFloat(rotateValueStr.trim());
      }

      float[] coords = new float[4];
      switch(location) {
        //upper-left
        case 1000:
          if(rotateValue == 0) {
            coords = getCoords(visibleSpace[0],   //x1, 
                               visibleSpace[1] + pageHeight - fieldHeight, //y1, 
                               fieldLength,  //fieldLength, 
                               fieldHeight);  //fieldHeight
          }
          else if(rotateValue == 90) {
            coords = getCoords(visibleSpace[0], //x1, 
                               visibleSpace[1], //y1, 
                               fieldHeight,  //fieldLength, 
                               fieldLength);  //fieldHeight
          }
          else {
            coords = getCoords(visibleSpace[0],   //x1, 
                               visibleSpace[1] + pageHeight - fieldHeight, //y1, 
                               fieldLength,  //fieldLength, 
                               fieldHeight);  //fieldHeight
          }
          break;
          
        //upper-center
        case 1001:
          if(rotateValue == 0) {
            coords = getCoords(visibleSpace[0] + pageLength/2 - fieldLength/2, //x1, 
                               visibleSpace[1] + pageHeight - fieldHeight,     //y1, 
                               fieldLength,                                    //fieldLength, 
                               fieldHeight);                                   //fieldHeight
          }
          else if(rotateValue == 90) {
            coords = getCoords(visibleSpace[0],                                //x1, 
                               visibleSpace[1] + pageHeight/2 - fieldLength/2, //y1, 
                               fieldHeight,                                    //fieldLength, 
                               fieldLength);                                   //fieldHeight
          }
          else {
            coords = getCoords(visibleSpace[0] + pageLength/2 - fieldLength/2, //x1, 
                               visibleSpace[1] + pageHeight - fieldHeight,     //y1, 
                               fieldLength,                                    //fieldLength, 
                               fieldHeight);                                   //fieldHeight
          }

          break;
          
        //upper-right
        case 1002:
          if(rotateValue == 0) {
            coords = getCoords(visibleSpace[0] + pageLength - fieldLength,     //x1, 
                               visibleSpace[1] + pageHeight - fieldHeight,     //y1, 
                               fieldLength,                                    //fieldLength, 
                               fieldHeight);                                   //fieldHeight
          }
          else if(rotateValue == 90){
            coords = getCoords(visibleSpace[0],                                //x1, 
                               visibleSpace[1] + pageHeight - fieldLength,     //y1, 
                               fieldHeight,                                    //fieldLength, 
                               fieldLength);                                   //fieldHeight
          }
          else {
            coords = getCoords(visibleSpace[0] + pageLength - fieldLength,     //x1, 
                               visibleSpace[1] + pageHeight - fieldHeight,     //y1, 
                               fieldLength,                                    //fieldLength, 
                               fieldHeight);                                   //fieldHeight
          }
          break;
          
        //lower-left
        case 1003:
          if(rotateValue == 0) {
            coords = getCoords(visibleSpace[0],    //x1, 
                               visibleSpace[1],   //y1, 
                               fieldLength,  //fieldLength, 
                               fieldHeight); //fieldHeight
          }
          else if(rotateValue == 90){
            coords = getCoords(visibleSpace[0] + pageLength - fieldHeight, //x1, 
                               visibleSpace[1],                            //y1, 
                               fieldHeight,                                //fieldLength, 
                               fieldLength);                               //fieldHeight
          }
          else {
            coords = getCoords(visibleSpace[0],                            //x1, 
                               visibleSpace[1],                            //y1, 
                               fieldLength,                                //fieldLength, 
                               fieldHeight);                               //fieldHeight
          }
          break;
          
        //lower-center
        case 1004:
          if(rotateValue == 0) {
            coords = getCoords(visibleSpace[0] + pageLength/2 - fieldLength/2, //x1, 
                               visibleSpace[1],                                //y1, 
                               fieldLength,                                    //fieldLength, 
                               fieldHeight);                                   //fieldHeight
          }
          else if(rotateValue == 90){
            coords = getCoords(visibleSpace[0] + pageLength - fieldHeight,     //x1, 
                               visibleSpace[1] + pageHeight/2 - fieldLength/2, //y1, 
                               fieldHeight,                                    //fieldLength, 
                               fieldLength);                                   //fieldHeight
          }
          else {
            coords = getCoords(visibleSpace[0] + pageLength/2 - fieldLength/2, //x1, 
                               visibleSpace[1],                                //y1, 
                               fieldLength,                                    //fieldLength, 
                               fieldHeight);                                   //fieldHeight
          }
          break;
          
        //lower-right
        case 1005:
          if(rotateValue == 0) {
            coords = getCoords(visibleSpace[0] + pageLength - fieldLength, //x1, 
                               visibleSpace[1],                            //y1, 
                               fieldLength,                                //fieldLength, 
                               fieldHeight);                               //fieldHeight
          }
          else if(rotateValue == 90){
            coords = getCoords(visibleSpace[0] + pageLength - fieldHeight,     //x1, 
                               visibleSpace[1] + pageHeight - fieldLength,     //y1, 
                               fieldHeight,                                    //fieldLength, 
                               fieldLength);                                   //fieldHeight
          }
          else {
            coords = getCoords(visibleSpace[0] + pageLength - fieldLength, //x1, 
                               visibleSpace[1],                            //y1, 
                               fieldLength,                                //fieldLength, 
                               fieldHeight);                               //fieldHeight
          }
          break;
      }
    
      return addSignatureField(pageIndex, coords, signatureFieldName, (int)rotateValue);
    }
    catch(Throwable t) {
      Logger.log(t);
      StringBuffer logBuffer = new StringBuffer();
      logBuffer.append("Signature field [").append(signatureFieldName);
      logBuffer.append("] is not signed properly.");
      Logger.log(logBuffer.toString(), 5);
    }
    return -1;
  }
  
  
  /**
   * Creates an array of float which represents position in a page.
   * 
   * @param startX start x
   * @param startY start y
   * @param length length of a target area
   * @param height height of a target area
   * 
   * @return an array of float which represents position in a page.
   */
  private float[] getCoords(float startX, 
                            float startY, 
                            float length, 
                            float height) {
    float[] coords = new float[4];
    coords[0] = startX;
    coords[1] = startY;
    coords[2] = startX + length;
    coords[3] = startY + height;
    return coords;
  }

  
  /**
   * <p>Creates a signature field and adds it to a specific page.
   * 
   * @param pageIndex number of page in which signature field is located
   * @param coords coordinates of a place where SignatureField is located.
   *               [xStart, yStart, xEnd, yEnd]
   * @param signatureFieldName new signature field's name
   * 
   * @return  object number of signature field that is added to PDFObjectStorage
   */
  public int addSignatureField(int pageIndex, 
                               float[] coords,
                               String signatureFieldName) {
    return addSignatureField(pageIndex, coords, signatureFieldName, 0);
  }

  /**
   * <p>Creates a signature field and adds it to a specific page using 
   * <code>float[]</code> in a case that a rotation is applied to a page.
   * 
   * @param pageIndex number of page in which signature field is located
   * @param coords coordinates of a place where SignatureField is located.
   *            [xStart, yStart, xEnd, yEnd]
   * @param signatureFieldName new signature field's name
   * @param rotate degree value of rotation            
   * 
   * @return  object number of signature field that is added to
   *          PDFObjectStorage, -1 on error
   */
  public int addSignatureField(int pageIndex,
                               float[] coords,
                               String signatureFieldName,
                               int rotate) {

    int signatureFieldObjectNumber = -1;
    try {
      
      //gets the specified page of a target PDF document
      PDFObject pagePDFObject = getPagePDFObject(pageIndex);
      
      //generate signatureFieldObject
      signatureFieldObjectNumber = createNewObject();
      String signatureObjectReference = null;
      StringBuffer sigRefBuffer = new StringBuffer();
      sigRefBuffer.append(signatureFieldObjectNumber).append(" 0 R");
      signatureObjectReference = sigRefBuffer.toString();
      sigRefBuffer = null;
      
      //Case 1.
      // 1). Get Annots.
      // 2). (if Annots does not exist) add new annots.
      //     otherwise, the signatureFieldObjectNumber entry to the /Annots array.
      String annotsValue = (String)pagePDFObject.getAttributeValue("/Annots");
      if(annotsValue == null) {
        StringBuffer annotsValueBuffer = new StringBuffer();
        annotsValueBuffer.append('[').append(signatureObjectReference).append(']');
        pagePDFObject.setAttribute("/Annots", annotsValueBuffer.toString());
      }
      else {
        //In some old PDF documents, /Annots is not Array element.
        //This case must be embraced as well.
        annotsValue = annotsValue.trim();
        char firstCh = annotsValue.charAt(0);
        PDFObject nestedPDFObject = null;
        if('0' <= firstCh && firstCh <= '9') {
          String nestedObjectNumber = getObjectNumber(annotsValue);
          nestedPDFObject = getPDFObject(nestedObjectNumber);
          annotsValue = nestedPDFObject.getNonDictionary();
        }
        
        annotsValue = addReferenceToArray(annotsValue, 
                                          signatureObjectReference);
        if(nestedPDFObject != null) {
          int objNumber = nestedPDFObject.getObjectNumber();
          int revNumber = nestedPDFObject.getRevisionNumber();
          StringBuffer nestedBuffer = new StringBuffer();
          nestedBuffer.append(objNumber).append(' ');
          nestedBuffer.append(revNumber).append(" obj ");
          nestedBuffer.append(annotsValue);
          nestedBuffer.append(" endobj");
          addNewObject(objNumber, revNumber, nestedBuffer.toString());
        }
        else {
          pagePDFObject.setAttribute("/Annots", annotsValue);
        }
      }
      addNewObject(pagePDFObject.getObjectNumber(),
                   pagePDFObject.getRevisionNumber(),
                   pagePDFObject);
      
      //2. Get /AcroForm, and insert signatureFieldObjectNumber to
      //   array of /Fields.
      //2-1. Add Helvetica that is used by the /DA value.
      Hashtable addedHelveticaInfo = addHelvetica();
      
      PDFObject catalogPDFObject = mCopyDocumentInfo.catalogPDFObject;
      String acroFormValue = (String)catalogPDFObject.getAttributeValue("/AcroForm");
      if(acroFormValue == null) {
        //case acroForm does not exist.
        //generate a new acroFormObject
        int acroFormObjectNumber = createNewObject();
        StringBuffer acroFormObjectBuffer = new StringBuffer();
        acroFormObjectBuffer.append(acroFormObjectNumber).append(" 0 obj").append(CRLF);
        acroFormObjectBuffer.append("<<").append(CRLF);
        
        //2-2. Set signatureFieldObjectNumber in /Fields array
        acroFormObjectBuffer.append("/Fields [ ").append(signatureObjectReference);
        acroFormObjectBuffer.append(" ]").append(CRLF);
        
        int fontObjectNumber = 
          ((Integer)addedHelveticaInfo.get("FontKey")).intValue();
        acroFormObjectBuffer.append("/DR << /Font << /Helv ").append(fontObjectNumber);
        acroFormObjectBuffer.append(" 0 R >> >>").append(CRLF);
        acroFormObjectBuffer.append("/DA (/Helv 0 Tf 0 g )").append(CRLF);
        
        acroFormObjectBuffer.append(">>").append(CRLF);
        acroFormObjectBuffer.append("endobj").append(CRLF);
        
        addNewObject(acroFormObjectNumber, 0, acroFormObjectBuffer.toString());
        
        PDFObjectInfo pdfObjectInfo = createPDFObjectInfo(acroFormObjectNumber,
                                                          0, 
                                                          acroFormObjectBuffer.toString());
        addTemplateObject(pdfObjectInfo, true);
        
        catalogPDFObject.setAttribute("/AcroForm", acroFormObjectNumber + " 0 R");
      }
      else {
        //a direct /AcroForm dictionary is moved to a new indirect object.
        acroFormValue = acroFormValue.trim();
        PDFObject acroFormPDFObject = null;
        
        if(acroFormValue.charAt(0) == '<') {
          int newAcroFormObjectNumber = createNewObject();
          StringBuffer buffer1 = new StringBuffer();
          buffer1.append(newAcroFormObjectNumber).append(" 0 obj").append(CRLF);
          buffer1.append(acroFormValue).append(CRLF);
          buffer1.append("endobj").append(CRLF);
          
          addNewObject(newAcroFormObjectNumber, 0, buffer1.toString());
          
          PDFObjectInfo pdfObjectInfo = createPDFObjectInfo(newAcroFormObjectNumber,
                                                            0, 
                                                            buffer1.toString());
          addTemplateObject(pdfObjectInfo, true);
          
          acroFormPDFObject = getPDFObject(newAcroFormObjectNumber);
          catalogPDFObject.setAttribute("/AcroForm", newAcroFormObjectNumber + " 0 R");
        }
        else {
          //get acroFormObject
          String acroFormObjectNumber = getObjectNumber(acroFormValue);
          acroFormPDFObject = getPDFObject(acroFormObjectNumber);
        }
        
        String fieldsValue = (String)acroFormPDFObject.getAttributeValue("/Fields");
        
        //3. Add reference to Fields array.
        fieldsValue = addReferenceToArray(fieldsValue, signatureObjectReference);
        
        //update Fields value.
        acroFormPDFObject.setAttribute("/Fields", fieldsValue);
        addNewObject(acroFormPDFObject.getObjectNumber(), 
                     acroFormPDFObject.getRevisionNumber(), 
                     acroFormPDFObject);
      }
      
      //catalog update for /AcroForm
      addNewObject(catalogPDFObject.getObjectNumber(), 
                   catalogPDFObject.getRevisionNumber(), 
                   catalogPDFObject);
      
      //4. Generate Signature field object using signatureFieldObjectNumber.
      StringBuffer signatureFieldBuffer = new StringBuffer();
      //header
      signatureFieldBuffer.append(signatureFieldObjectNumber).append(" 0 obj").append(CRLF);
      signatureFieldBuffer.append("<<").append(CRLF);
      signatureFieldBuffer.append("/Type /Annot").append(CRLF);
      signatureFieldBuffer.append("/Subtype /Widget").append(CRLF);
      signatureFieldBuffer.append("/FT /Sig").append(CRLF);
      signatureFieldBuffer.append("/F 4").append(CRLF);
      signatureFieldBuffer.append("/P ").append(pagePDFObject.getObjectNumber()).append(' ').append(
                           pagePDFObject.getRevisionNumber()).append(" R").append(CRLF);
      signatureFieldBuffer.append("/T (").append(signatureFieldName).append(')').append(CRLF);

      //rotation
      signatureFieldBuffer.append("/MK <<");
      if(rotate != 0) {
        signatureFieldBuffer.append(" /R ").append(rotate);
      }
      signatureFieldBuffer.append(">>").append(CRLF);
      
      //DA value
      signatureFieldBuffer.append("/DA (/Helv 0 Tf 0 g)");
      signatureFieldBuffer.append("/Rect [ ");

      //tail
      for(int i = 0; i < coords.length; i++) {
        signatureFieldBuffer.append(coords[i]).append(' ');
      }
      signatureFieldBuffer.append(']').append(CRLF);
      signatureFieldBuffer.append(">>").append(CRLF);
      signatureFieldBuffer.append("endobj").append(CRLF);
      addNewObject(signatureFieldObjectNumber, 0, signatureFieldBuffer.toString());
      
      PDFObjectInfo signaturePDFObjectInfo = createPDFObjectInfo(
                                                   signatureFieldObjectNumber, 
                                                   0,
                                                   signatureFieldBuffer.toString());
      addTemplateObject(signaturePDFObjectInfo, true);
      
      if(Logger.isEnabled(1)) {
        StringBuffer logBuffer = new StringBuffer();
        logBuffer.append("Signature field [").append(signatureFieldName);
        logBuffer.append("] is added properly.");
        Logger.log(logBuffer.toString(), 1);
      }
    }
    catch(Throwable t) {
      Logger.log(t);
      StringBuffer logBuffer = new StringBuffer();
      logBuffer.append("Signature field [").append(signatureFieldName);
      logBuffer.append("] is not signed properly.");
      Logger.log(logBuffer.toString(), 5);
      signatureFieldObjectNumber = -1;
    }
    
    return signatureFieldObjectNumber;
  }

  private String insertReference(String array, String reference) {
    
    StringBuffer arrayBuffer = new StringBuffer(array);
    final int endIndexOfArray = array.indexOf("]");
    if(endIndexOfArray < 6) {
      arrayBuffer.insert(endIndexOfArray, reference);
    }
    else {
      arrayBuffer.insert(endIndexOfArray, ' ' + reference);
    }
    return arrayBuffer.toString();
  }

  private String addReferenceToArray(String array, String reference) {
    if(array.indexOf("[") < 0) {
      //this means the array is stored in an indirect object. GET PDFObject
      //and get its non-dictionary value.
      int indexOfObjectNumber = 
        mTemplateObjectNumberStorage.indexOf(
            Integer.valueOf(Integer.parseInt(getObjectNumber(array)))
        );
      PDFObjectInfo pdfObjectInfo = (PDFObjectInfo)
        mTemplatePDFObjectInfoStorage.elementAt(indexOfObjectNumber);
      PDFObject arrayObject = pdfObjectInfo.getPDFObject();
      String newArray = insertReference(arrayObject.getNonDictionary().trim(), 
                                        reference);
      
      //rewrite the array object with the new array value.
      int objNumber = arrayObject.getObjectNumber();
      int revNumber = arrayObject.getRevisionNumber();
      
      StringBuffer newObjectBuffer = new StringBuffer();
      newObjectBuffer.append(objNumber).append(' ');
      newObjectBuffer.append(revNumber).append(" obj\r\n");
      newObjectBuffer.append(newArray + "\r\n");
      newObjectBuffer.append("endobj\r\n");
      
      pdfObjectInfo.setData(newObjectBuffer.toString());
      addNewObject(objNumber, revNumber, pdfObjectInfo.getPDFObject());
      
      return array;
    }
    else {
      return insertReference(array.trim(), reference);
    }
  }

  /**
   * Adds a default Helvetica encoding and font definition, as template
   * objects, required for signature fields.
   * 
   * @return  Hashtable that has BaseFontName, FontName, and FontKey
   *          information, or null when /Helv already exists
   */
  private Hashtable addHelvetica() {
    Hashtable fontTable = null;
    try {
      String baseFontName = mFieldsInfo.getBaseFontName("/Helv");
      
      //In case /Helv is used, nothing is added.
      if (baseFontName != null) {
        return null;
      }
      
      baseFontName = "Helvetica";
      String fontName = "/Helv";
  
      Type1FontDef mType1FontDef = new Type1FontDef();
  
      int encObjectNumber = createNewObject();
      String encString = mType1FontDef.getEncodingDef(
                                             Integer.toString(encObjectNumber));
      addNewObject(encObjectNumber, 0, encString);
      PDFObjectInfo encPDFObjectInfo = createPDFObjectInfo(encObjectNumber, 0, encString);
      addTemplateObject(encPDFObjectInfo, true);
      
      int fontObjectNumber = createNewObject();
      String fontContents = mType1FontDef.getFontDef(baseFontName, 
                                                     fontName, 
                                                     Integer.toString(fontObjectNumber));
      addNewObject(fontObjectNumber, 0, fontContents);
      PDFObjectInfo fontPDFObjectInfo = createPDFObjectInfo(fontObjectNumber, 0, fontContents);
      addTemplateObject(fontPDFObjectInfo, true);
      
      fontTable = new Hashtable(5);
      fontTable.put("BaseFontName", baseFontName);
      fontTable.put("FontName", fontName);
      fontTable.put("FontKey", new Integer(fontObjectNumber));
    }
    catch(Throwable t) {
      Logger.log(t);
    }
    return fontTable;
  }
  
  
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

    void addXObject(String xObjectName, String apReference) {
      mXObjectTable.put(xObjectName, apReference);
    }
    
    private void composeResourceAndContent() {
      int xobjectTableSize = mXObjectTable.size();
      if(xobjectTableSize == 0) {
        return;
      }
      
      mRsrcInfoBuffer = new StringBuffer();
      mContentStreamBodyBuffer = new StringBuffer();
      Enumeration xObjNames = mXObjectTable.keys();
      String xObjName = null;
      String ref = null;
      
      while(xObjNames.hasMoreElements()) {
        xObjName = (String)xObjNames.nextElement();
        mContentStreamBodyBuffer.append(xObjName).append(" Do\r");
        
        ref = (String)mXObjectTable.get(xObjName);
        mRsrcInfoBuffer.append(xObjName).append(' ').append(ref).append('\r');
      }
    }
    
    String getResourceInfo() {
      if(mRsrcInfoBuffer == null) {
        composeResourceAndContent();
      }
      return (mRsrcInfoBuffer == null) ? null 
                                       : mRsrcInfoBuffer.toString();
    }

    String getContentStreamBody() {
      if(mRsrcInfoBuffer == null) {
        composeResourceAndContent();
        
      }
      return (mContentStreamBodyBuffer == null) ? null 
                                                 : mContentStreamBodyBuffer.toString();
    }
  }

  class NewPDFObjectInfo {
    private Vector                   mNumberStorage             = null;
    private Vector                   mGenNumberStorage          = null;
    private Vector                   mObjectStorage             = null;
    private Vector                   mWritableStorage           = null;
    private Vector                   mOffsetStorage             = null;
    private int                      mNextObjectNumber          = -1;

    private final byte[] CRLF  = {13, 10};
    private final byte[] XREF  = {120, 114, 101, 102};
    
    private boolean                 isAnyObjectWritten         = false;
    
    private boolean                 m_deflatePDFStream         = false;
    
    private PDFStandardSecurity     mPDFStandardSecurity       = null;
    private String                  mEncryptObjectReference    = null;
    
    NewPDFObjectInfo(int nextObjectNumber) {
      mNextObjectNumber = nextObjectNumber;
      mNumberStorage = new Vector();
      mGenNumberStorage = new Vector();
      mObjectStorage = new Vector();
      mWritableStorage = new Vector();
      mOffsetStorage = new Vector();
    }
    
    protected void deflate() {
      this.m_deflatePDFStream = true;
    }
    
    protected void setPDFStandardSecurity(PDFStandardSecurity pdfStandardSecurity) {
      mPDFStandardSecurity = pdfStandardSecurity;
    }
    
    protected void createSecurityObject() {
      if(mPDFStandardSecurity == null) {
        return;
      }
      
      int permissions = mPDFStandardSecurity.getPermissions();
      int revision = mPDFStandardSecurity.getRevision();
      int keyLen = mPDFStandardSecurity.getKeyLen();
      byte[] ownerValue = mPDFStandardSecurity.getO();
      byte[] userValue = mPDFStandardSecurity.getU();

      int newObjectNumber = createNewObject();
      
      StringBuffer securityObject = new StringBuffer();
      securityObject.append(newObjectNumber).append(" 0 obj\r");
      securityObject.append("<< ");
      
      securityObject.append("/Filter /Standard ");
      securityObject.append("/R ").append(revision).append(" ");
      
      try {
        securityObject.append("/O (").append(
                         new String(PDFString.escape(ownerValue), "iso-8859-1")).append(") ");
        securityObject.append("/U (").append(
                         new String(PDFString.escape(userValue), "iso-8859-1")).append(") ");
      } catch(Throwable t) {
        Logger.log(t);
      }
      
      securityObject.append("/P ").append(permissions).append(" ");
      switch(revision) {
        case 2:
          securityObject.append("/V 1 ");
          break;
        case 3:
          securityObject.append("/V 2 ");
          break;
        case 4:
          securityObject.append("/V 4 ");
          securityObject.append("/CF<</StdCF<</Length 16/AuthEvent/DocOpen/CFM/AESV2>>>> ");
          securityObject.append("/StrF/StdCF ");
          securityObject.append("/StmF/StdCF ");
          break;
      }
      
      securityObject.append("/Length ").append(keyLen);
      securityObject.append(" >>");

      securityObject.append("\rendobj\r");
      
      addNewObject(newObjectNumber, 0, securityObject.toString(), true);
      
      securityObject = null;
      securityObject = new StringBuffer();
      securityObject.append(newObjectNumber).append(" 0 R");
      
      mEncryptObjectReference = securityObject.toString();
      
      securityObject = null;
      mPDFStandardSecurity = null;
    }
    
    protected synchronized int createNewObject() {
      addNewObject(mNextObjectNumber, 0, null, false);
      return mNextObjectNumber++;
    }
    
    protected int getObjectSizeOfDocument() {
      return mNextObjectNumber;
    }
    
    protected synchronized void delete(int index) {
      mNumberStorage.removeElementAt(index);
      mGenNumberStorage.removeElementAt(index);
      mObjectStorage.removeElementAt(index);
      mWritableStorage.removeElementAt(index);
      mOffsetStorage.removeElementAt(index);
    }
    
    public synchronized void delete(Integer objectNumber) {
      int index = mNumberStorage.indexOf(objectNumber);
      delete(index);
    }
    
    public synchronized void addNewObject(int newObjectNumber, 
                                          int generationNumber, 
                                          Object object, 
                                          boolean isWritable) {
      //The storages are kept sorted by object number; an existing entry is
      //replaced.
      Integer objectNumber = new Integer(newObjectNumber);
      int index = mNumberStorage.indexOf(objectNumber);
      if(index != -1) {
        mNumberStorage.setElementAt(objectNumber, index);
        mGenNumberStorage.setElementAt(new Integer(generationNumber), index);
        mObjectStorage.setElementAt(object, index);
        mWritableStorage.setElementAt(new Boolean(isWritable), index);
        mOffsetStorage.setElementAt(null, index);
      }
      else {
        int numberStorageSize = mNumberStorage.size();
        if(numberStorageSize == 0) {
          mNumberStorage.addElement(objectNumber);
          mGenNumberStorage.addElement(new Integer(generationNumber));
          mObjectStorage.addElement(object);
          mWritableStorage.addElement(new Boolean(isWritable));
          mOffsetStorage.addElement(null);
        }
        else {
          int indexToBeAdded = getIndexToBeAdded(0, numberStorageSize - 1, 
                                               newObjectNumber);
          if(indexToBeAdded == numberStorageSize) {
            mNumberStorage.addElement(objectNumber);
            mGenNumberStorage.addElement(new Integer(generationNumber));
            mObjectStorage.addElement(object);
            mWritableStorage.addElement(new Boolean(isWritable));
            mOffsetStorage.addElement(null);
          }
          else {
            mNumberStorage.insertElementAt(objectNumber, indexToBeAdded);
            mGenNumberStorage.insertElementAt(new Integer(generationNumber), 
                                              indexToBeAdded);
            mObjectStorage.insertElementAt(object, indexToBeAdded);
            mWritableStorage.insertElementAt(new Boolean(isWritable), 
                                             indexToBeAdded);
            mOffsetStorage.insertElementAt(null, indexToBeAdded);
          }
        }
      }
    }
    

    private void printNumberStorage() {
      int size = mNumberStorage.size();
      StringBuffer logBuffer = new StringBuffer();
      logBuffer.append("==========> mNumberStorage's value <==========").append('\n');
      for(int i = 0; i < size; i++) {
        logBuffer.append(i + " value : ").append(mNumberStorage.elementAt(i)).append('\n');
      }
      Logger.log(logBuffer.toString(), 1);
    }
    
    /**
     * Finds the sorted insertion index of a new object number by binary search.
     */
    private int getIndexToBeAdded(int startIdx, 
                                  int endIdx, 
                                  int newObjectNumber) {

      int indexToBeAdded = -1;
      
      int startObjectNumber = ((Integer)mNumberStorage.elementAt(startIdx)).intValue();
      int endObjectNumber = ((Integer)mNumberStorage.elementAt(endIdx)).intValue();
      
      if(startObjectNumber < newObjectNumber && newObjectNumber < endObjectNumber) {
        if(endIdx - startIdx == 1) {
          indexToBeAdded = endIdx;
        }
        else {
          int halfOfIndex = (startIdx + endIdx)/2;
          indexToBeAdded = getIndexToBeAdded(startIdx, halfOfIndex, newObjectNumber);
          if(indexToBeAdded > halfOfIndex) {
            indexToBeAdded = getIndexToBeAdded(halfOfIndex + 1, endIdx, newObjectNumber);
            indexToBeAdded = (indexToBeAdded < halfOfIndex + 1) ? halfOfIndex + 1 : indexToBeAdded;
          }
        }
      }
      else if(newObjectNumber < startObjectNumber) {
        indexToBeAdded = startIdx;
      }
      else if(endObjectNumber < newObjectNumber) {
        indexToBeAdded = endIdx + 1;
      }
      
      return indexToBeAdded;
    }
    
    public synchronized void deleteAll(boolean isWritableOnly) {
      
      //Runs until elementAt goes past the end of the storage.
      boolean isWritable = false;
      int index = 0;
      try {
        while(true) {
          isWritable = ((Boolean)mWritableStorage.elementAt(index)).booleanValue();
          if(isWritableOnly && !isWritable) {
            index++;
          }
          else {
            delete(index);
          }
        }
      }
      catch(ArrayIndexOutOfBoundsException ae) {
        return;
      }
    }

    
    protected void writeObjects(RandomAccessFile raf) throws IOException {
      long currentOffset = 0L;
      try {
        boolean isWritable = false;
        int size = mWritableStorage.size();
        Object pdfObject = null;
        raf.seek(raf.length());
        
        for(int index = 0; index < size; index++) {
          isWritable = ((Boolean)mWritableStorage.elementAt(index)).booleanValue();
          if(isWritable) {
            currentOffset = raf.length();
            pdfObject = mObjectStorage.elementAt(index);
            if(mPDFStandardSecurity != null) {
              PDFObject pdfObjectToEncrypt = null;
              if(pdfObject instanceof byte[]) {
                pdfObjectToEncrypt = new PDFObject((byte[])pdfObject);
              }
              else if(pdfObject instanceof String) {
                pdfObjectToEncrypt = new PDFObject((String)pdfObject);
              }
              else if(pdfObject instanceof PDFObject) {
                pdfObjectToEncrypt = (PDFObject)pdfObject;
              }
              else {
                continue;
              }
              pdfObjectToEncrypt.encrypt(mPDFStandardSecurity, raf);
              pdfObjectToEncrypt = null;
            }
            else if(pdfObject instanceof byte[]) {
              raf.write((byte[])pdfObject);
            }
            else if(pdfObject instanceof String) {
              raf.writeBytes((String)pdfObject);
            }
            else if(pdfObject instanceof PDFObject) {
              PDFObject writablePDFObject = (PDFObject)pdfObject;
              
              if(m_deflatePDFStream) {
                writablePDFObject.deflate();
              }
              
              String data = writablePDFObject.toString();
              raf.writeBytes(data);
              data = null;
            }
            else {
              continue;
            }
            pdfObject = null;
          
            raf.write(CRLF);
            
            mOffsetStorage.setElementAt(new Long(currentOffset), index);
            
            mObjectStorage.setElementAt(null, index);
            if(!isAnyObjectWritten) {
              isAnyObjectWritten = true;
            }
          }
        }
      }
      catch(ArrayIndexOutOfBoundsException ae) {}
      catch(Throwable t) {
        if(Logger.isEnabled(1)) {
          StringBuffer logBuffer = new StringBuffer();
          logBuffer.append("Current Offset to write : " + currentOffset);
          logBuffer.append(" unknown error is encountered. ");
          logBuffer.append("Refer to the exceptions below");
          Logger.log(logBuffer.toString(), 1);
        }
        Logger.log(t);
      }
    }
  
    /**
     * Writes xref and trailer information in the form of xref table, or in
     * the form of xref stream when the document is 1.5 or later and its last
     * xref section is not an xref table.
     * 
     * @param trailerInfo     Trailer information that needs to be saved.
     * @param raf             where Xref is written to.
     * @param isLastXREFToBeGenerated whether the last PDF part is generated.
     * 
     * @return the current offset that is used for the last startxref
     */
    protected long generateXREF(PDFTrailerInfo trailerInfo, 
                                RandomAccessFile raf,
                                boolean isLastXREFToBeGenerated) 
      throws IOException {
      
      //in case there's no object has been written.
      if(!isAnyObjectWritten) {
        return trailerInfo.mLastXREFOffset;
      }

      long curfp = raf.getFilePointer();
      raf.seek(0L);
      String header = raf.readLine().trim();
      float pdfVersion = Float.parseFloat(header.substring(5));
      boolean useXrefStream = false;
      if(trailerInfo.mLastXREFOffset >= 0) {         
         raf.seek(trailerInfo.mLastXREFOffset);
         if(!raf.readLine().startsWith("xref") ) {
           //the document has no xref table
           useXrefStream = true;
        }
      }
      raf.seek(curfp);

      long newXREFOffset = 0;
      int startObjectNumber = 0;
      int howManyObjects = 0;
      
      StringBuffer buf = new StringBuffer();
      
      if(pdfVersion >= 1.5 && useXrefStream) {
        newXREFOffset = generateXREFStream(trailerInfo, raf, isLastXREFToBeGenerated);
      }
      else {
        newXREFOffset = generateXREFTable(trailerInfo, raf, isLastXREFToBeGenerated);
      }
      
      //delete writable objects
      deleteAll(true);
      isAnyObjectWritten = false;
      
      return newXREFOffset;
    }

    private long generateXREFTable(PDFTrailerInfo trailerInfo, RandomAccessFile raf, 
                                   boolean isLastXREFToBeGenerated) throws IOException {
      long newXREFOffset = raf.length();
      int startObjectNumber = 0;
      int howManyObjects = 0;
      
      //write xref. necessary.
      raf.write(XREF);
      raf.write(CRLF);
      
      int size = mNumberStorage.size();
      if(trailerInfo.mLastXREFOffset >= 0) {
        //Get each line information.
        int currentObjectNumber = -1;
        
        for(int i = 0; i < size; i++) {
          boolean isWritable = ((Boolean)mWritableStorage.elementAt(i)).booleanValue();
          if(isWritable) {
            currentObjectNumber = ((Integer)mNumberStorage.elementAt(i)).intValue();
            if(startObjectNumber == 0) {
              startObjectNumber = currentObjectNumber;
              howManyObjects++;
            }
            else {
              if(startObjectNumber + 1 == currentObjectNumber) {
                howManyObjects++;
              }
              else {
                generateEachLines(startObjectNumber, howManyObjects, raf);
                startObjectNumber = currentObjectNumber;
                howManyObjects = 1;
              }
            }
          }
        }
        
        if(howManyObjects > 0) {
          generateEachLines(startObjectNumber, howManyObjects, raf);
        }
      } 
      else {
        generateEachLines(0, getObjectSizeOfDocument(), raf);
      }
      
      //Write trailer.
      StringBuffer trailerBuffer = new StringBuffer();
      trailerBuffer.append("trailer")
                   .append("\r\n")     
                   .append("<<");

      //Object size
      trailerBuffer.append(" /Size ")
                   .append(getObjectSizeOfDocument());
      
      //Prev Info, whether it is the first writing or not.
      if(trailerInfo.mLastXREFOffset >= 0) {
        trailerBuffer.append(" /Prev ")
                     .append(trailerInfo.mLastXREFOffset);
      }
    
      //Catalog info.
      trailerBuffer.append(" /Root ")
                   .append(trailerInfo.mCatalogObjectReference);
      
      //Doc Info Object Reference
      if(trailerInfo.mInfoObjectReference != null) {
        trailerBuffer.append(" /Info ")
                     .append(trailerInfo.mInfoObjectReference);
      }
      
      //File ID, it needs to be saved only in the last xref table.
      if(isLastXREFToBeGenerated) {
        String fileID = trailerInfo.getFileID();
        if(fileID != null) {
          trailerBuffer.append(" /ID ")
                       .append(fileID);
        }
      
        if(mEncryptObjectReference != null) {
          trailerBuffer.append(" /Encrypt ")
                       .append(mEncryptObjectReference);
        }
      }
      
      trailerBuffer.append(" >>").append("\r\n");
      trailerBuffer.append("startxref").append("\r\n").append(
                           newXREFOffset).append("\r\n");
      trailerBuffer.append("%%EOF").append("\r\n");
      
      raf.write(trailerBuffer.toString().getBytes("iso-8859-1"));
      return newXREFOffset;
    }
    
    private void generateEachLines(int startObjectNumber, 
                                   int howManyObjects, 
                                   RandomAccessFile raf) throws IOException {
      if(startObjectNumber != 0 ) {
        int startIndex = mNumberStorage.indexOf(new Integer(startObjectNumber));
        StringBuffer buffer = new StringBuffer();
        buffer.append(startObjectNumber)
              .append(' ')
              .append(howManyObjects)
              .append("\r\n");
        
        raf.write(buffer.toString().getBytes("iso-8859-1"));
        
        for(int i = 0; i < howManyObjects; i++) {
          long offset = ((Long)mOffsetStorage.elementAt(
                                                       i + startIndex)).longValue();
          int genNumber = ((Integer)mGenNumberStorage.elementAt(
                                                       i + startIndex)).intValue();
          
          raf.write(FPUtil.composeLine(offset, 
                                       genNumber, "n").getBytes("iso-8859-1"));
        }
      }
      else {
        StringBuffer buffer = new StringBuffer();
        buffer.append(startObjectNumber)
              .append(' ')
              .append(howManyObjects)
              .append("\r\n");
        
        raf.write(buffer.toString().getBytes("iso-8859-1"));

        //writes the entry of object 0 at the beginning.
        raf.write(FPUtil.composeLine(0, 65535, "f").getBytes("iso-8859-1"));
        
        //objects that are not written are marked as free.
        int index;
        long offset;
        String reuseChar;
        int genNumber;

        for(int i = 1; i < howManyObjects; i++) {
          index = mNumberStorage.indexOf(new Integer(i));
          offset = 0L;
          reuseChar = "f";
          genNumber = 1;
          if(index != -1) {
            boolean isWritable = ((Boolean)mWritableStorage.elementAt(index)).booleanValue();
            if(isWritable) {
              offset = ((Long)mOffsetStorage.elementAt(index)).longValue();
              reuseChar = "n";
              genNumber = ((Integer)mGenNumberStorage.elementAt(index)).intValue();
            }
          }
          
          raf.write(FPUtil.composeLine(offset, genNumber, reuseChar).getBytes("iso-8859-1"));
        }
      }
    }
    
    private long generateXREFStream(PDFTrailerInfo trailerInfo, RandomAccessFile raf, 
                                   boolean isLastXREFToBeGenerated) throws IOException {
      long newXREFOffset = raf.length();
      int startObjectNumber = 0;
      int howManyObjects = 0;
      
      StringBuffer buf = new StringBuffer();
      
      //reserve the xref object number for a xref object at the document's end.
      int xrefObjNo = createNewObject();
      int xrefIdx = mNumberStorage.indexOf(new Integer(xrefObjNo));
      mOffsetStorage.setElementAt(new Long(newXREFOffset), xrefIdx);
      mGenNumberStorage.setElementAt(new Integer(0), xrefIdx);
      mWritableStorage.setElementAt(new Boolean(true), xrefIdx);

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      Vector index = new Vector();
      
      int size = mNumberStorage.size();
      if(trailerInfo.mLastXREFOffset >= 0) {
        //Get each line information.
        int currentObjectNumber = -1;
        
        for(int i = 0; i < size; i++) {
          boolean isWritable = ((Boolean)mWritableStorage.elementAt(i)).booleanValue();
          if(isWritable) {
            currentObjectNumber = ((Integer)mNumberStorage.elementAt(i)).intValue();
            if(startObjectNumber == 0) {
              startObjectNumber = currentObjectNumber;
              howManyObjects++;
            }
            else {
              if(startObjectNumber + 1 == currentObjectNumber) {
                howManyObjects++;
              }
              else {
                index.add(startObjectNumber+" "+howManyObjects);
                generateXrefStreamSubsection(startObjectNumber, howManyObjects, out);
                startObjectNumber = currentObjectNumber;
                howManyObjects = 1;
              }
            }
          }
        }
        
        if(howManyObjects > 0) {
          index.add(startObjectNumber+" "+howManyObjects);
          generateXrefStreamSubsection(startObjectNumber, howManyObjects, out);
        }
      } 
      else {
        index.add("1 "+howManyObjects);
        generateXrefStreamSubsection(0, getObjectSizeOfDocument(), out);
      }
      
      //create xref stream
      byte[] streamData = DeflateFilter.deflate(out.toByteArray());
      
      //Write the xref stream dictionary, which holds the trailer entries.
      buf.append(xrefObjNo+" 0 obj\r\n");
      buf.append("<<");

      //Object size
      buf.append(" /Size ")
                   .append(getObjectSizeOfDocument());
      
      //Prev Info, whether it is the first writing or not.
      if(trailerInfo.mLastXREFOffset >= 0) {
        buf.append(" /Prev ")
                     .append(trailerInfo.mLastXREFOffset);
      }
    
      //Catalog info.
      buf.append(" /Root ")
                   .append(trailerInfo.mCatalogObjectReference);
      
      //Doc Info Object Reference
      if(trailerInfo.mInfoObjectReference != null) {
        buf.append(" /Info ")
                     .append(trailerInfo.mInfoObjectReference);
      }
      
      //File ID, it needs to be saved only in the last xref table.
      if(isLastXREFToBeGenerated) {
        String fileID = trailerInfo.getFileID();
        if(fileID != null) {
          buf.append(" /ID ")
                       .append(fileID);
        }
      
        if(mEncryptObjectReference != null) {
          buf.append(" /Encrypt ")
                       .append(mEncryptObjectReference);
        }
      }

      buf.append("/Filter/FlateDecode");
      buf.append("/Type/XRef");
      buf.append("/W[1 4 1]");
      buf.append("/Length "+streamData.length);

      if(index.size()>0) {
        buf.append("/Index [");
        for(int i=0;i<index.size();i++) {
          buf.append(index.elementAt(i)+" ");
        }
        buf.append("]");
      }
      
      buf.append(">>\r\n");
      buf.append("stream\r\n");
      raf.write(buf.toString().getBytes("iso-8859-1"));
      raf.write(streamData);
      
      buf = new StringBuffer();
      
      buf.append("\r\nendstream\r\n");
      buf.append("endobj\r\n");
      buf.append("startxref").append("\r\n").append(
                           newXREFOffset).append("\r\n");
      buf.append("%%EOF").append("\r\n");
      
      raf.write(buf.toString().getBytes("iso-8859-1"));
      return newXREFOffset;
    }
    
    private void generateXrefStreamSubsection(int startObjectNumber, 
		   int howManyObjects, ByteArrayOutputStream out) throws IOException {
      if(startObjectNumber != 0 ) {
        int startIndex = mNumberStorage.indexOf(new Integer(startObjectNumber));

        //<type 1> <offset 4 bytes> <genNumber 1 byte>
        for(int i = 0; i < howManyObjects; i++) {
          //1
          out.write(1);

          //4
          long offset = ((Long)mOffsetStorage.elementAt(
                                                       i + startIndex)).longValue();
          out.write((byte)(offset>>24)&0xff);
          out.write((byte)(offset>>16)&0xff);
          out.write((byte)(offset>>8)&0xff);
          out.write((byte)offset&0xff);
          
          //1
          int genNumber = ((Integer)mGenNumberStorage.elementAt(
                                                       i + startIndex)).intValue();
          out.write(genNumber);
        }
      }
      else {
        int index;
        long offset;
        int reuseChar;
        int genNumber;

        //<type> <offset 4 bytes> <genNumber 1 byte>
        for(int i = 1; i < howManyObjects; i++) {
          index = mNumberStorage.indexOf(new Integer(i));
          offset = 0L;
          reuseChar = 0; // type 0: free
          genNumber = 1;
          if(index != -1) {
            boolean isWritable = ((Boolean)mWritableStorage.elementAt(index)).booleanValue();
            if(isWritable) {
              offset = ((Long)mOffsetStorage.elementAt(index)).longValue();
              reuseChar = 1; // type 1: in use
              genNumber = ((Integer)mGenNumberStorage.elementAt(index)).intValue();
            }
          }
          
          out.write(reuseChar);

          out.write((byte)(offset>>24)&0xff);
          out.write((byte)(offset>>16)&0xff);
          out.write((byte)(offset>>8)&0xff);
          out.write((byte)offset&0xff);

          out.write(genNumber);
        }
      }
    }
  
  }

  class PDFTrailerInfo {
    /**
     * Offset of the last xref section. A negative value means the document
     * is written without a previous xref section.
     */
    protected long   mLastXREFOffset;
    protected int    mCatalogObjectNumber;
    protected int    mObjectSizeInFile;

    protected String mCatalogObjectReference = null;
    protected String mInfoObjectReference = null;
    
    protected String[] mFileID = null;
    
    private String getFileID() {
      if(mFileID == null) {
        return null;
      }

      StringBuffer fileIDBuffer = new StringBuffer();
      fileIDBuffer.append('[');
      fileIDBuffer.append('<').append(mFileID[0]).append('>');
      fileIDBuffer.append('<').append(mFileID[1]).append('>');
      fileIDBuffer.append(']');
      return fileIDBuffer.toString();
    }
  }

  /**
   * @see oracle.xdo.template.pdf.scalable.PDFObjectStorageA#getPDFVersion()
   * @return  version of PDF in String 
   */
  protected String getPDFVersion() {
    return mPDFVersion;
  }

  /**
   * @see oracle.xdo.template.pdf.scalable.PDFObjectStorageA#writePDFVersionToRAF()
   */
  protected void writePDFVersionToRAF() {
    try {
      mRAF.seek(indexOfRAF("%PDF-", 0));
      String pdfVersionHeader = "%PDF-"+mPDFVersion;
      mRAF.write(pdfVersionHeader.getBytes("iso-8859-1"));
    } catch(IOException e) {
     Logger.log(this, "Couldn't set a PDF version.", 5);
   }
  }
  
  /**
   * @see oracle.xdo.template.pdf.scalable.PDFObjectStorageA#setPDFVersion(java.lang.String)
   */
  protected void setPDFVersion(String pdfVersion) {
    mPDFVersion = pdfVersion;
  }

  public void setProducer(String producer) {
	  this.mProducer = producer;
  }
}
