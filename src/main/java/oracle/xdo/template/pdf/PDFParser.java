/*
 * Parses a PDF template, from a file path or a caller's stream, into a table of object texts keyed
 * by object number. It reads the whole document into a PDFFile and lets Xref supply four things
 * that PDFWriter later reads back: object numbers, reuse numbers, allocation flags and offsets,
 * held as parallel vectors and a table. For each object, the span from its "N G obj" header
 * through "endobj" is copied into objectStorage. Objects packed in object streams are unpacked and
 * stored as plain "N 0 obj" objects with flag "n". The dictionary, form collector and ContentsUtil
 * built over this storage are created lazily on first request.
 */
package oracle.xdo.template.pdf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.template.pdf.exception.FatalException;
import oracle.xdo.template.pdf.util.ContentsUtil;
import oracle.xdo.template.pdf.util.FPHashtable;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xdo.template.pdf.util.PDFFile;
import oracle.xdo.template.pdf.util.PDFObjectDictionary;
import oracle.xdo.template.pdf.util.ScalableHashtable;

public class PDFParser implements Cloneable {
  public static final String RCS_ID = "$Header: xdo/src/oracle/xdo/template/pdf/PDFParser.java /main/14 2017/05/04 11:44:46 devuser Exp $";

  private String pdfPath = null;
  private InputStream inputPDFStream = null;
  private PDFFile contents = null;
  private FormInfoCollector formCollector = null;
  private Xref xref = null;
  private String rootRef = null;
  private Integer rootKey = null;
  private String infoRef = null;

  /**
   * objectStorage maps an Integer object number to its text; objectNumbers, reuseNumbers and
   * allocFlags are indexed alike, so entry i of each describes the same object; offsetStorage maps
   * an object number to its byte offset, or for an "o" entry to the number of the stream object
   * that holds it.
   */
  protected Hashtable objectStorage = null;
  protected Vector objectNumbers = null;
  protected Vector reuseNumbers = null;
  protected Vector allocFlags = null;
  protected Hashtable offsetStorage = null;

  private ContentsUtil initContents = null;

  private String tmpDir = null;

  protected PDFObjectDictionary mObjDictionary = null;
  private String[] mFileID = null;
  private Integer mSecurityObjectID = null;
  private String mDebugTimestamp = null;

  private Vector mAllFontNames = null;
  private Vector mAllFieldFontNames = null;

  /**
   * Fully qualified name of a Hashtable subclass with a public constructor taking the temp
   * directory; null means ScalableHashtable is used whenever table storage is not kept in memory.
   */
  protected String mObjectStorageClass = null;

  private String mPDFVersion = null;
  private boolean mIsEncrypted = false;
  private String mEncryptValue = null;

  /**
   * When true and the document is encrypted, initialize returns after reading the cross-reference
   * data, so objectStorage stays empty.
   */
  private boolean mSkipEncrypted = false;

  /**
   * Opens, parses and closes the file; an IOException from opening or closing becomes a
   * FatalException, while parse failures arrive as the FatalException from initialize.
   */
  public PDFParser(String path) throws FatalException {
    try {
      inputPDFStream = new FileInputStream(path);
      initialize();
      inputPDFStream.close();
    } catch (IOException exc) {
      throw new FatalException("=================> PDF Template can't be found <=================");
    }
  }

  public PDFParser(String path, String tmpDir) throws FatalException {
    try {
      this.tmpDir = tmpDir;
      inputPDFStream = new FileInputStream(path);
      initialize();
      inputPDFStream.close();
    } catch (IOException exc) {
      throw new FatalException("=================> PDF Template can't be found <=================");
    }
  }

  /**
   * The caller's stream is parsed but not closed here.
   */
  public PDFParser(InputStream inputStream) throws FatalException {
    inputPDFStream = inputStream;
    initialize();
  }

  public PDFParser(InputStream inputStream, boolean skipEncrypted) throws FatalException {
    mSkipEncrypted = skipEncrypted;
    inputPDFStream = inputStream;
    initialize();
  }

  /**
   * Whenever storage is not kept in memory, an FPHashtable is used instead of the
   * ScalableHashtable default.
   */
  public PDFParser(InputStream inputStream, String tmpDir) throws FatalException {
    this(inputStream, "oracle.xdo.template.pdf.util.FPHashtable", tmpDir);
  }

  public PDFParser(InputStream inputStream, String tmpDir, boolean skipEncrypted) throws FatalException {
    mSkipEncrypted = skipEncrypted;
    inputPDFStream = inputStream;
    this.tmpDir = tmpDir;
    mObjectStorageClass = "oracle.xdo.template.pdf.util.FPHashtable";
    initialize();
  }

  public PDFParser(InputStream inputStream, String objectStorageClass, String tmpDir) throws FatalException {
    inputPDFStream = inputStream;
    this.tmpDir = tmpDir;
    mObjectStorageClass = objectStorageClass;
    initialize();
  }

  /**
   * Releases the resources of FPHashtable or ScalableHashtable storage; a plain Hashtable is left
   * as is.
   */
  public void clean() {
    if (objectStorage instanceof FPHashtable) {
      ((FPHashtable)objectStorage).close();
    } else if (objectStorage instanceof ScalableHashtable) {
      ((ScalableHashtable)objectStorage).cleanup();
    }
  }

  /**
   * In debug mode with an existing log directory, the stream is wrapped so that a copy is logged
   * under a timestamped name, and mDebugTimestamp is kept so that PDFWriter can name its output
   * copy to match. Any failure here is reported as a FatalException.
   */
  private void readPDFFile() throws FatalException {
    try {
      if (inputPDFStream != null) {
        if (Logger.isDebugMode() && (new File(Logger.getLogDir())).exists()) {
          StringBuffer timeStampBuf = new StringBuffer();
          timeStampBuf.append("xdo_");
          timeStampBuf.append(Logger.getTimeStampStr());
          mDebugTimestamp = timeStampBuf.toString();
          inputPDFStream = Logger.logFile(inputPDFStream, timeStampBuf.append("_pdfform.template.pdf").toString());
          timeStampBuf = null;
          contents = new PDFFile(inputPDFStream, tmpDir);
          inputPDFStream.close();
        } else {
          contents = new PDFFile(inputPDFStream, tmpDir, false);
          mDebugTimestamp = null;
        }
      } else
        contents = new PDFFile(pdfPath, tmpDir);
      if (contents != null) {
        Logger.log("PDFParser.readPDFFile ---> contents size : " + contents.length(), 1);
      } else
        Logger.log("PDFParser.readPDFFile ---> contents is null", 1);
    } catch (Exception exc) {
      Logger.log(exc, 5);
      throw new FatalException("Please correct PDF template path and try again");
    }
  }

  /**
   * The steps run in a fixed order: load the bytes, pick the storage, read the cross-reference
   * data, then copy each object. objectStorage must exist before the loop fills it.
   */
  private void initialize() throws FatalException {
    try {
      Logger.log("PDF template is being read and parsed......", 1);
      Logger.log("PDFParser uses this tempDir ::: " + tmpDir, 1);
      readPDFFile();

      // A plain in-memory Hashtable is used only when there is no temp directory and PDFFile is
      // not in scalable mode; otherwise the configured class is built by reflection.
      if((tmpDir == null) && (!contents.isScalableMode())) {
        objectStorage = new Hashtable(100, 1f);
      } else {
        if (mObjectStorageClass == null)
          mObjectStorageClass = "oracle.xdo.template.pdf.util.ScalableHashtable";

        Logger.log("Creating new hashtable of type: " + mObjectStorageClass, 1);

        // The named class must be a Hashtable with a public String constructor, or the cast or
        // lookup fails and the error is reported as a corrupted template.
        Class hashtableClass = Class.forName(mObjectStorageClass);
        Class[] params = new Class[1];
        params[0] = java.lang.String.class;
        Constructor init = hashtableClass.getConstructor(params);
        Object[] args = new Object[1];
        args[0] = tmpDir;
        objectStorage = (Hashtable)init.newInstance(args);
      }

      xref = new Xref(contents);
      objectNumbers = xref.getObjNumbers();
      reuseNumbers = xref.getReuseNumbers();
      allocFlags = xref.getAllocFlags();
      offsetStorage = xref.getOffsetStorage();
      if (xref.getInfoRef() != null) {
        infoRef = new String(xref.getInfoRef());
      }
      if (xref.getRootRef() != null) {
        rootRef = new String(xref.getRootRef());
      }
      mFileID = xref.getFileID();

      mPDFVersion = xref.getVersion();
      mIsEncrypted = xref.isEncrypted();
      mEncryptValue = xref.getEncryptValue();
      // Leading characters with codes up to 32 are skipped. If the first other character is a
      // digit, the value is a reference such as "12 0 R" and its first token, 12, becomes the
      // security object id. A '<' stops the scan with no id set, and any other character is passed
      // over.
      if (mEncryptValue != null) {
        int length = mEncryptValue.length();
        char ch;
        for(int i = 0; i < length; i++) {
          ch = mEncryptValue.charAt(i);

          if ((int)ch <= 32) // ' ' character
            continue;

          if (('0' <= ch) && (ch <= '9')) {
            StringTokenizer tokenizer = new StringTokenizer(mEncryptValue);
            mSecurityObjectID = new Integer(tokenizer.nextToken());
            break;
          } else if (ch == '<') {
            break;
          }
        }
      }

      if (mSkipEncrypted && mIsEncrypted) {
        Logger.log(this, "Cannot parse the PDF. It's secured.", 4);
        return;
      }

      // The xref is dropped here; from this point the parser relies only on the vectors and offset
      // table taken from it.
      xref = null;

      String objectID = null;
      String objectContent = null;
      int searchPoint = -1;
      int tempOffset = 0;
      int currentIDOffset = -1;
      
      // Caches the unpacked object texts for each stream object number, so each object stream is
      // decompressed only once however many of its objects appear.
      Hashtable objStreams = new Hashtable();

      for (int idx = 0; idx < objectNumbers.size(); idx++) {
        // The expected header text, for example "5 0 obj" for object 5 with reuse number 0.
        objectID = ((Integer)objectNumbers.elementAt(idx)).toString() + " " + ((Integer)reuseNumbers.elementAt(idx)).toString() + " obj";
        searchPoint = -1;
        tempOffset = 0;
        currentIDOffset = -1;
        String allocFlag = (String)allocFlags.elementAt(idx);
        searchPoint = ((Integer)offsetStorage.get(objectNumbers.elementAt(idx))).intValue();

        // "f" entries get empty content, "o" entries are read from their object stream, and any
        // other entry is checked against the text at its recorded offset.
        if (allocFlag.equals("f")) {
            searchPoint=-1;
        } else if (allocFlag.equals("o")) {
            int streamObjNo = ((Integer)offsetStorage.get(objectNumbers.elementAt(idx))).intValue();
            // For an "o" entry the reuse-number slot holds the object's index within its stream,
            // not a generation number.
            int streamIdx = ((Integer)reuseNumbers.elementAt(idx)).intValue();
            Vector objList = (Vector)objStreams.get(new Integer(streamObjNo));
            if (objList == null) {
                int streamOffset = ((Integer)offsetStorage.get(new Integer(streamObjNo))).intValue();
                int streamEndIdx = contents.indexOf("endobj", streamOffset);
                String streamContent = contents.substring(streamOffset, streamEndIdx);
                objList = new Vector();
                
                // /First is the offset of the first object in the decompressed data, and the text
                // before it is pairs of object number and relative offset. Each object spans from
                // first+offset to first+nextOffset; the last runs to the end. For example,
                // First=20 and a header "7 0 8 15" give object 7 bytes 20 to 34 and object 8 from
                // byte 35 on.
                int objStmIdx = streamContent.indexOf("/ObjStm");
                if (objStmIdx != -1) {
                    String dict = FormUtil.getDictionary(streamContent.indexOf("obj")+3, streamContent);
                    int first = 0;
                    String firstStr = FormUtil.getInteger(dict.indexOf("/First")+6, dict);
                    if (firstStr != null) {
                        first = Integer.parseInt(firstStr);
                    }
                    int numObj = 0;
                    String nStr = FormUtil.getInteger(dict.indexOf("/N")+2, dict);
                    if (nStr != null) {
                        numObj = Integer.parseInt(nStr);
                    }
                    byte[] uncompressed = FPUtil.getStreamData(streamContent);
                    
                    StringTokenizer token = new StringTokenizer(new String(uncompressed, 0, first, "iso-8859-1"));
                    int objNo = Integer.parseInt(token.nextToken());
                    int offset = Integer.parseInt(token.nextToken());
                    int nextObjNo;
                    int nextOffset;
                    StringBuffer buf = null;
                    while(token.hasMoreTokens()) {
                        nextObjNo = Integer.parseInt(token.nextToken());
                        nextOffset = Integer.parseInt(token.nextToken());
                        buf = new StringBuffer();
                        // Each unpacked object is wrapped as generation 0 with CRLF line ends, so
                        // it matches the shape of directly read objects.
                        buf.append(objNo + " 0 obj"+"\r\n");
                        buf.append(new String(uncompressed, first+offset, nextOffset-offset,"iso-8859-1")+"\r\n");
                        buf.append("endobj"+"\r\n");
                        objList.addElement(buf.toString());
                        objNo = nextObjNo;
                        offset = nextOffset;
                    }
                    buf = new StringBuffer();
                    buf.append(objNo + " 0 obj"+"\r\n");
                    buf.append(new String(uncompressed, first+offset, uncompressed.length-(first+offset),"iso-8859-1")+"\r\n");
                    buf.append("endobj"+"\r\n");
                    objList.addElement(buf.toString());
                }
                objStreams.put(new Integer(streamObjNo), objList);
            }
            objectContent = (String)objList.elementAt(streamIdx);
            objectStorage.put(objectNumbers.elementAt(idx), objectContent);
            // The entry is rewritten as a normal in-use object with reuse number 0, so the writer
            // produces an ordinary offset entry for it.
            reuseNumbers.setElementAt(new Integer(0), idx);
            allocFlags.setElementAt("n", idx);
            continue;
        } else if (!objectID.equals(contents.substring(searchPoint, searchPoint + objectID.length()))) {
          while (true) {
            searchPoint = contents.indexOf(objectID, tempOffset);
            tempOffset = searchPoint + 7;
            try {
              Integer.parseInt(contents.substring(searchPoint - 1, searchPoint));
            } catch (NumberFormatException exc) {
              currentIDOffset = searchPoint;
            } catch (StringIndexOutOfBoundsException iobexc) {
              searchPoint = currentIDOffset;
              break;
            }
          }
        }

        if (searchPoint >= 0) {
          // Content runs through the 6 characters of "endobj" plus an appended CRLF, so stored
          // objects can be written back to back.
          int endIndex = contents.indexOf("endobj", searchPoint) + 6;
          objectContent = contents.substring(searchPoint, endIndex) + "\r\n";
        } else
          objectContent = "";   // for f entry

        // An in-use object whose header was not found anywhere aborts parsing.
        if (!allocFlag.equals("f") && objectContent == "") {
          throw new FatalException("\'" + objectID + "\' does not exist in the document.");
        }

        objectStorage.put(objectNumbers.elementAt(idx), objectContent);
      }

      // All object text now lives in objectStorage, so the loaded document is released.
      contents.cleanup();
      contents = null;

      Logger.log("The template parsing is done......", 1);
    } catch(FatalException fe) {
      throw fe;
    } catch (Exception exc) {
      exc.printStackTrace();
      throw new FatalException("The template seems to be in either corrupted one or newer version than PDF1.7");
    }
  }

  public FormInfoCollector getFormCollector() {
    if (formCollector == null) {
      formCollector = new FormInfoCollector(getPDFObjectDictionary(), getRootKey());
    }
    return formCollector;
  }

  /**
   * The first token of a reference such as "3 0 R" is the object number, here 3.
   */
  public Integer getInfoKey() {
    if (infoRef != null) {
      StringTokenizer token = new StringTokenizer(infoRef);
      return new Integer(token.nextToken());
    } else {
      return null;
    }
  }

  public String getInfoRef() {
      return infoRef;
  }

  protected String getNoOfObj() {
     return Integer.toString(objectNumbers.size());
  }

  public String getRoot() {
    return rootRef;
  }

  /**
   * Parsed once from the first token of rootRef and cached; setRootKey replaces the cached value.
   */
  public Integer getRootKey() {
    if (rootKey == null) {
      StringTokenizer rootToken = new StringTokenizer(getRoot());
      rootKey = new Integer(rootToken.nextToken());
    }
    return rootKey;
  }

  /**
   * Replaces only the object number in rootRef and keeps the tokens after it: rootRef "1 0 R" with
   * key 9 becomes "9 0 R". With no rootRef the result is "9 0 R".
   */
  public void setRootKey(Integer catalogKey) {
    rootKey = catalogKey;

    StringBuffer strBuffer = new StringBuffer();
    strBuffer.append(catalogKey.toString());
    if (rootRef == null) {
      strBuffer.append(" 0 R");
    } else {
      StringTokenizer tokenizer = new StringTokenizer(rootRef);
      tokenizer.nextToken();
  
      while (tokenizer.hasMoreTokens()) {
        strBuffer.append(' ').append(tokenizer.nextToken());
      }
    }
    rootRef = strBuffer.toString();
  }

  public Hashtable getObjectStorage() {
    return objectStorage;
  }

  /**
   * The current storage is released before it is replaced.
   */
  public void setObjectStorage(Hashtable objStorage) {
    clean();
    objectStorage = objStorage;
  }

  public Vector getObjectNumbers() {
    return objectNumbers;
  }

  public void setObjectNumbers(Vector objNumbers) {
    objectNumbers = objNumbers;
  }

  public Vector getReuseNumbers() {
    return reuseNumbers;
  }

  public Vector getAllocFlags() {
    return allocFlags;
  }

  /**
   * The q and Q references come from a ContentsUtil that is built on first use and reused
   * afterwards.
   */
  public String get_q_ref() {
    if (initContents == null) {
      initContentsUtil();
    }
    return initContents.getRef_q();
  }

  public String get_Q_ref() {
    if (initContents == null) {
      initContentsUtil();
    }
    return initContents.getRef_Q();
  }

  private void initContentsUtil() {
    initContents = new ContentsUtil(this);
  }

  public ContentsUtil getContentsUtil() {
    if (initContents == null) {
      initContentsUtil();
    }
    return initContents;
  }

  public PDFObjectDictionary getPDFObjectDictionary() {
    if (mObjDictionary == null) {
      mObjDictionary = new PDFObjectDictionary(this);
    }
    return mObjDictionary;
  }

  public String[] getFileID() {
    return mFileID;
  }

  public void setFileID(String[] fileID) {
    mFileID = fileID;
  }

  public void setSecurityObjectID(Integer securityObjectID) {
    mSecurityObjectID = securityObjectID;
  }

  public Integer getSecurityObjectID() {
    return mSecurityObjectID;
  }

  public String getDebugTimestamp() {
    return mDebugTimestamp;
  }

  public Vector getAllFontNames() {
    return mAllFontNames;
  }

  public void setAllFontNames(Vector allFontNames) {
    mAllFontNames = allFontNames;
  }

  public Vector getAllFieldFontNames() {
    return mAllFieldFontNames;
  }

  public void setAllFieldFontNames(Vector allFieldFontNames) {
    mAllFieldFontNames = allFieldFontNames;
  }

  /**
   * The tables and vectors are cloned so that the copy's object lists can change apart from this
   * parser's. mObjDictionary is reset so the copy builds its own dictionary over its own storage.
   */
  public Object clone() throws CloneNotSupportedException {
    PDFParser copy = (PDFParser)super.clone();

    copy.objectStorage = (Hashtable)objectStorage.clone();
    copy.objectNumbers = (Vector)objectNumbers.clone();
    copy.reuseNumbers = (Vector)reuseNumbers.clone();
    copy.allocFlags = (Vector)allocFlags.clone();
    copy.offsetStorage = (Hashtable)offsetStorage.clone();
    copy.mObjDictionary = null;

    return copy;
  }

  /**
   * The version is compared as a float: "1.7" passes and "2.0" does not. An encrypted document is
   * never reported as supported.
   */
  public boolean isSupported() {
    if ((Float.parseFloat(mPDFVersion) <= 1.7f) && !mIsEncrypted) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isEncrypted() {
    return mIsEncrypted;
  }

  public void setPDFVersion(String version) {
    mPDFVersion = version;
  }

  public String getPDFVersion() {
    return mPDFVersion;
  }

  public String getEncryptValue() {
    return mEncryptValue;
  }

  /**
   * Only FPHashtable storage is defragmented; any other storage is left unchanged.
   */
  public void defragment(long tempFileMaxSize) {
    if (objectStorage instanceof FPHashtable) {
      ((FPHashtable)objectStorage).defragment(tempFileMaxSize);
    }
  }

//end of class PDFParser
}
