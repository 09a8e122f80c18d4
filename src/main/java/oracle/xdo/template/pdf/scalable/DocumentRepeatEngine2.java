/*
 * Reads XML data and, for each occurrence of one configured repeat element, has a shared
 * PDFObjectStorage draw that occurrence's values as another document. Settings come through
 * setConfig before process() and choose the repeat path, path separator, flush interval, content
 * compression and PDF security. A stack of open element names gives each element's path. Text of
 * elements inside the repeat element goes into a table keyed by its path from the repeat element
 * or by an alias, and the table is drawn when the repeat element closes. New objects are written
 * every few documents, and endDocument writes the rest with the security object and
 * cross-reference data.
 */
package oracle.xdo.template.pdf.scalable;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.common.security.PDFPermissions;
import oracle.xdo.common.security.PDFStandardSecurity;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.XDOTable;
import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

public class DocumentRepeatEngine2 extends HandlerBase implements DocumentRepeatIF
{
  private InputStream mXMLInStream = null;
  private Reader mXMLInReader = null;
  private URL mXMLURL = null;
  private Properties mProperties = null;
  private SAXParser mSAXParser = null;
  private XDOTable mDataTable = null;
  /**
   * Stays -1 until the first repeat element closes, then holds that document's entry count, which
   * sizes the table of every later occurrence.
   */
  private int mPreviousDataSize = -1;
  private StringBuffer mDataBuffer = null;
  private String mDocumentRepeatVirtualRoot = null;
  private PDFObjectStorage mPDFObjectStorage = null;
  private String mWorkingTmpDir = null;
  private String mOutputFilePath = null;
  private XDOTable mAliasTable = null;
  /**
   * Number of repeat elements closed so far; it decides whether the stored document is copied
   * before drawing and when objects are flushed.
   */
  private int mCountRepeated = 0;
  /**
   * Flush interval from document-repeat-flush-number; a value of zero makes the remainder test in
   * endElement throw ArithmeticException.
   */
  private int mNumberOfDocumentsFlushed = 10;
  private int mVirtualRootNodeDepth =0;

  /**
   * Set once any repeat element has been drawn; if it stays false, endDocument draws a single
   * document from an empty table.
   */
  private boolean mIsDataWritten = false;

  /**
   * Called from every constructor; field initializers run before the constructor body, so the null
   * initializer of mElementHierarchyVector further down does not undo the vector created here.
   */
  private void initVars()
  {
    mProperties = new Properties();
    mSAXParser = new SAXParser();
    mSAXParser.setDoctype(FPUtil.getDummyDTD());
    mSAXParser.setDocumentHandler(this);
    mElementHierarchyVector = new Vector(5);
  }

  public DocumentRepeatEngine2(InputStream xmlInStream)
  {
    mXMLInStream = xmlInStream;
    initVars();
  }

  public DocumentRepeatEngine2(Reader xmlInReader)
  {
    mXMLInReader = xmlInReader;
    initVars();
  }

  public DocumentRepeatEngine2(URL xmlInURL)
  {
    mXMLURL = xmlInURL;
    initVars();
  }

  public void setPDFObjectStorage(PDFObjectStorage pdfObjectStorage)
  {
    mPDFObjectStorage = pdfObjectStorage;
  }

  /**
   * Reverses the mapping so that lookups go from element path to field name. Both a null table and
   * an empty table leave aliases off, and with aliases off the element path is the field name.
   */
  public void setAliases(Hashtable aliasTable)
  {
    if (aliasTable != null)
    {
      int size = aliasTable.size();
      if (size == 0)
        return;

      mAliasTable = new XDOTable(size, 1);

      String fieldName = null;
      String elementName = null;
      Enumeration fieldNames = aliasTable.keys();

      while (fieldNames.hasMoreElements())
      {
        fieldName = (String) fieldNames.nextElement();
        elementName = (String) aliasTable.get(fieldName);
        // Alias tables will be in the opposite direction that how it is in the user config file.
        // key, value are equivalent to the element name, field name respectively.
        mAliasTable.put(elementName, fieldName);
      }
    }
  }

  /**
   * At most one source is non-null, so at most one branch parses; the parse fires startDocument,
   * the element and text callbacks and endDocument, so setPDFObjectStorage and all setConfig calls
   * must come first.
   */
  public void process() throws Throwable
  {
    if (mXMLInStream != null)
    {
      mSAXParser.parse(mXMLInStream);
    }
    else if (mXMLInReader != null)
    {
      mSAXParser.parse(mXMLInReader);
    }
    else if (mXMLURL != null)
    {
      mSAXParser.parse(mXMLURL);
    }
  }

  public void setTmpDir(String dir)
  {
    mWorkingTmpDir = dir;
  }

  public String getOutputFilePath()
  {
    return mOutputFilePath;
  }
  private PDFStandardSecurity mPDFStandardSecurity = null;
  private PDFStandardSecurity getPDFStandardSecurity()
  {
    int pdfPermissions = 0;
    if (mProperties == null || mProperties.size() == 0)
    {
      return null;
    }

    String pdfSecurity = (String) mProperties.get("pdf-security");

    // No security handler is built unless pdf-security is present and is neither empty nor
    // "false"; any other value, such as "true", turns it on.
    if (pdfSecurity == null || "".equals(pdfSecurity) || "false".equals(pdfSecurity))
    {
      return null;
    }

    String pdfEncLevel = (String) mProperties.get("pdf-encryption-level");
    int pdfEncryptionLevel = 0; /* 0 is 40 bits, 1 is 128 bits */
    int revision = 2;
    int keyLength = 40;

    // An absent pdf-encryption-level or "0" keeps revision 2 with a 40-bit key; any other value,
    // such as "1", selects revision 3 with a 128-bit key and the second permission set below.
    if (pdfEncLevel != null && !"0".equals(pdfEncLevel))
    {
      pdfEncryptionLevel = 1;
      revision = 3;
      keyLength = 128;
    }

    String pdfOpenPW = (String) mProperties.get("pdf-open-password");
    if (pdfOpenPW == null)
    {
      pdfOpenPW = "";
    }

    String pdfOwnerPW = (String) mProperties.get("pdf-permissions-password");
    if (pdfOwnerPW == null)
    {
      pdfOwnerPW = null;
    }

    switch (pdfEncryptionLevel)
    {
      case 0:
        String pdfNoPrinting = (String) mProperties.get("pdf-no-printing");
        // Each 40-bit restriction flag is on for any value except absent or "false"; for example
        // "yes" sets noPrinting.
        boolean noPrinting = ((pdfNoPrinting == null || "false".equals(pdfNoPrinting))) ?
                              false :
                              true;

        String pdfNoChange = (String) mProperties.get("pdf-no-changing-the-document");
        boolean noChange = ((pdfNoChange == null || "false".equals(pdfNoChange))) ?
                            false :
                            true;

        String pdfNoCCEDA = (String) mProperties.get("pdf-no-cceda");
        boolean noCCEDA = ((pdfNoCCEDA == null || "false".equals(pdfNoCCEDA))) ?
                           false :
                           true;

        String pdfNoACCFF = (String) mProperties.get("pdf-no-accff");
        boolean noACCFF = ((pdfNoACCFF == null || "false".equals(pdfNoACCFF))) ?
                           false :
                           true;

        pdfPermissions = PDFPermissions.get40BitPermissions(noPrinting,
                                                          noChange,
                                                          noCCEDA,
                                                          noACCFF);
        break;

      case 1:
        String pdfPrintingAllowed = (String) mProperties.get("pdf-printing-allowed");
        int printingAllowed = 0;
        if (pdfPrintingAllowed != null)
        {
          try
          {
            // A value that is not an integer leaves printingAllowed at 0, and the same holds for
            // pdf-changes-allowed below.
            printingAllowed = Integer.parseInt(pdfPrintingAllowed);
          }
          catch (Exception exc)
          {
          }
        }

        String pdfChangesAllowed = (String) mProperties.get("pdf-changes-allowed");
        int changesAllowed = 0;
        if (pdfChangesAllowed != null)
        {
          try
          {
            changesAllowed = Integer.parseInt(pdfChangesAllowed);
          }
          catch (Exception exc)
          {
          }
        }

        String pdfEnableCopying = (String) mProperties.get("pdf-enable-copying");
        boolean enableCopying = ((pdfEnableCopying == null || "false".equals(pdfEnableCopying))) ?
                                 false :
                                 true;

        String pdfScreenReader = (String) mProperties.get("pdf-enable-accessibility");
        // Unlike the other flags, accessibility defaults to on: it is true when the property is
        // absent or exactly "true", and false for anything else.
        boolean screenReader = (pdfScreenReader == null || "true".equals(pdfScreenReader));

        pdfPermissions = PDFPermissions.get128BitPermissions(printingAllowed,changesAllowed,
                                                           enableCopying,screenReader);
        break;
    }

    String[] fileID = mPDFObjectStorage.getFileID();
    // A file ID is created from pdf-fileid only when the storage has none yet; its first element,
    // converted to bytes, goes to the security handler.
    if (fileID == null)
    {
      mPDFObjectStorage.setFileID(FPUtil.createFileID((String)mProperties.get("pdf-fileid")));
      fileID = mPDFObjectStorage.getFileID();
    }

    try
    {
      mPDFStandardSecurity = new PDFStandardSecurity(pdfOpenPW,
                                                     pdfOwnerPW,
                                                     FPUtil.convertToByteArrayFromFileID(fileID[0]),
                                                     revision,
                                                     pdfPermissions,
                                                     keyLength);
    }
    catch (Exception exc)
    {
      // A failed construction is only logged, and the method then returns whatever
      // mPDFStandardSecurity already held.
      Logger.log(exc);
    }

    return mPDFStandardSecurity;
  }

  private boolean m_deflateContents = false;
  /**
   * Every property, recognised or not, is stored in mProperties for getPDFStandardSecurity and the
   * font mapping in startDocument. Any exception, such as from an empty separator value or a
   * non-numeric flush number, is logged and swallowed, and because it comes before the put, that
   * property is not stored.
   */
  public void setConfig(String propName, String propValue)
  {
    try
    {
      if ("document-repeat-fullpath-elementname".equalsIgnoreCase(propName))
      {
        mDocumentRepeatVirtualRoot = propValue;
      }
      if ("document-repeat-path-separator".equalsIgnoreCase(propName))
      {
        mPathSeparator = propValue.charAt(0);
      }
      else if ("document-repeat-flush-number".equalsIgnoreCase(propName))
      {
        mNumberOfDocumentsFlushed = Integer.parseInt(propValue);
      }
      else if ("document-repeat-contents-compress".equals(propName))
      {
        m_deflateContents = "true".equalsIgnoreCase(propValue);
      }

      mProperties.put(propName, propValue);
      if (Logger.isEnabled(1))
      {
        StringBuffer logBuffer = new StringBuffer();
        logBuffer.append("PropName : ").append(propName).append(" , ");
        logBuffer.append("PropValue : ").append(propValue);
        Logger.log(logBuffer.toString(), 1);
      }
    }
    catch (Throwable t)
    {
      Logger.log(t, 1);
    }
  }

  public void startDocument() throws SAXException
  {
    // Security, form fields, font mapping and optional compression are set up on the storage
    // before any element arrives, using the properties already given to setConfig.
    mPDFObjectStorage.setSecurityHandler(getPDFStandardSecurity());
    logEvent("startDocument");
    mPDFObjectStorage.collectFormFields();
    mPDFObjectStorage.mapFontFromConfig(mProperties);
    if (m_deflateContents)
    {
      mPDFObjectStorage.deflate();
    }
    
    if( mDocumentRepeatVirtualRoot != null && !"".equals(mDocumentRepeatVirtualRoot))
    {
    }
  }

  public void endDocument() throws SAXException
  {
    logEvent("endDocument");
    try
    {
      // When no repeat element was ever closed, for example when no repeat path is configured, one
      // document is still drawn from an empty table.
      if (!mIsDataWritten)
      {
        mPDFObjectStorage.drawData(new XDOTable());
      }
      
      mPDFObjectStorage.embedSubsetTTF();
      
      // Pending objects and an xref section are written before addSecurityObject, so the security
      // object goes out in the second write, followed by generateXREF(true).
      mPDFObjectStorage.writeNewObjects(true);
      mPDFObjectStorage.generateXREF();
      mPDFObjectStorage.addSecurityObject();

      mPDFObjectStorage.writeNewObjects();
      mPDFObjectStorage.generateXREF(true);
      mPDFObjectStorage.cleanup();
      mPDFStandardSecurity = null;
      
    }
    catch (IOException ioe)
    {
      Logger.log(ioe);
      throw new SAXException(ioe);
    }
  }

  /**
   * Logs the processing event.
   */
  private void logEvent(String elementName)
  {
    logEvent(elementName, "startElement()");
  }

  /**
   * Logs only when level-1 logging is on; the one-argument form labels every event
   * "startElement()", the document events included.
   */
  private void logEvent(String elementName, String where)
  {
    if (Logger.isEnabled(1))
    {
      StringBuffer logBuffer = new StringBuffer();
      logBuffer.append("========================> ");
      logBuffer.append(where);
      logBuffer.append(" ::: ");
      logBuffer.append(elementName);
      logBuffer.append(" is entered");
      logBuffer.append(" <========================");
      Logger.log(this,logBuffer.toString(), 1);
    }
  }

  private Vector mElementHierarchyVector = null;
  private char mPathSeparator = '.';
  private boolean mIsVirtualRootLevelCalculatedBefore = false;
  private String mCurrentFullPath = null;
  
  /**
   * mElementHierarchyVector is the stack of open element names; push and pop both return the
   * rebuilt full path, which the element callbacks keep in mCurrentFullPath.
   */
  private String addCurrentElementName(String elementName)
  {
    mElementHierarchyVector.addElement(elementName);
    return getCurrentPath();
  }

  private String removeCurrentElementName()
  {
    int size = mElementHierarchyVector.size();
    mElementHierarchyVector.removeElementAt(size-1);
    return getCurrentPath();
  }

  /**
   * Joins the stack with mPathSeparator, e.g. ROOT, INVOICE, AMOUNT with '.' gives
   * "ROOT.INVOICE.AMOUNT"; an empty stack gives "".
   */
  private String getCurrentPath()
  {
    StringBuffer nameBuffer = new StringBuffer();
    int size = mElementHierarchyVector.size();
    String eleName = null;
    for (int i = 0; i < size; i++)
    {
      eleName = (String) mElementHierarchyVector.elementAt(i);
      if (nameBuffer.length() != 0)
        nameBuffer.append(mPathSeparator);
      nameBuffer.append(eleName);
    }
    return nameBuffer.toString();
  }
  
  private int mVirtualRootLevel = -1;
  /**
   * Finds the stack index of the repeat element by peeling matching names off the front of the
   * configured path. Example: path "ROOT.INVOICE", stack ROOT, INVOICE, AMOUNT: ROOT starts the
   * path and is shorter, so the path becomes "INVOICE"; INVOICE then matches in full, giving 1.
   * This is computed on the first call only and stays -1 if nothing matched.
   */
  private int getVirtualRootDepth()
  {
    if (mVirtualRootLevel == -1 && !mIsVirtualRootLevelCalculatedBefore)
    {
      String docRepeatVirtualRoot = mDocumentRepeatVirtualRoot;
      int size = mElementHierarchyVector.size();
      String elementName = null;
      for (int i = 0; i < size; i++)
      {
        elementName = (String) mElementHierarchyVector.elementAt(i);

        if (docRepeatVirtualRoot.indexOf(elementName) != 0)
        {
          //not a part of virtual root
          break;
        }

        if (docRepeatVirtualRoot.length() == elementName.length())
        { // a part of virtual root and
          //the matched elementName is virtual root
          mVirtualRootLevel = i;
          break;
        }
        // remove the matchedPart, from virtualRoot.
        docRepeatVirtualRoot = docRepeatVirtualRoot.substring(elementName.length() + 1);
      }
      mIsVirtualRootLevelCalculatedBefore = true;
    }
    return mVirtualRootLevel;
  }

  public void startElement(String elementName, AttributeList attrList) throws SAXException
  {
    // An empty repeat path makes the first element, the document root, the repeat element, so the
    // whole document is one occurrence.
    if( "".equals(mDocumentRepeatVirtualRoot))
      mDocumentRepeatVirtualRoot = elementName;
    if (elementName == null || "".equals(elementName))
      return;
      
    mCurrentFullPath = addCurrentElementName(elementName);
    mDataBuffer = null;
    
    // The full path from the document root must equal the configured value exactly, separators
    // included; later occurrences get tables sized from the first one's entry count.
    if (mCurrentFullPath.equals(mDocumentRepeatVirtualRoot))
    {
      if (mPreviousDataSize > 0)
        mDataTable = new XDOTable(mPreviousDataSize, 10);
      else
        mDataTable = new XDOTable();
    }
  }

  public void endElement(String elementName) throws SAXException
  {
    if (elementName == null || "".equals(elementName))
      return;

    // mCurrentFullPath still holds the closing element's path here; it is set to the parent's path
    // at the end of this method.
    if (mCurrentFullPath.equals(mDocumentRepeatVirtualRoot))
    {
      if (mPreviousDataSize < 0)
        mPreviousDataSize = mDataTable.size();
      // The post-increment means the first occurrence (count becomes 1) draws straight into the
      // stored document, while later ones call copyDocument with the new count, 2, 3 and so on,
      // before drawing.
      if (mCountRepeated++ > 0)
      {
        mPDFObjectStorage.copyDocument(mCountRepeated);
      }

      mPDFObjectStorage.drawData(mDataTable);
      mIsDataWritten = true;
      
      //write all new objects to the output stream and free the
      //memory.
      
      if (mCountRepeated % mNumberOfDocumentsFlushed == 0)
      {
        try
        {
          // Runs after every mNumberOfDocumentsFlushed documents, e.g. after the 10th and 20th
          // with the default; an IOException is wrapped in SAXException, which ends the parse.
          mPDFObjectStorage.writeNewObjects(true);
          mPDFObjectStorage.generateXREF();
        }
        catch (IOException ioe)
        {
          throw new SAXException(ioe);
        }
      }
      Logger.log(mCountRepeated + "th document is processed", 1);

      mDataBuffer = null;
      // Nulling the table makes characters() ignore text until the next repeat element starts.
      mDataTable = null;
    }
    else
    {
      // Only elements that carried text store a value. Text before a child tag is dropped when
      // the child starts.
      if (mDataBuffer != null)
      {
        String fieldName = getFieldName();
        mDataTable.put(fieldName , mDataBuffer.toString());
        mDataBuffer = null;
      }
    }
    
    mCurrentFullPath = removeCurrentElementName();
  }

  /**
   * Returns the path from the repeat element, or its alias when the alias table maps it.
   */
  private String getFieldName()
  {
    String currentPath = getPathFromVirtualRoot();
    String fieldName = currentPath;
    if (mAliasTable != null)
    {
      // For example, an alias entry Amount -> INVOICE.AMOUNT given to setAliases is stored
      // reversed, so path "INVOICE.AMOUNT" yields field name "Amount"; an unmapped path is used
      // unchanged.
      String alias = mAliasTable.getValue(currentPath);
      fieldName = (alias != null) ? alias : currentPath;
    }
    return fieldName;
  }
  
  private String getPathFromVirtualRoot()
  {
    // Starts at the repeat element's own index, so its name begins every field path: with depth 1
    // and stack ROOT, INVOICE, AMOUNT the path is "INVOICE.AMOUNT".
    int virtualRootDepth = getVirtualRootDepth();
    int size = mElementHierarchyVector.size();
    StringBuffer pathBuffer = new StringBuffer();
    String elementName = null;
    for (int i = virtualRootDepth; i < size; i++)
    {
      if (pathBuffer.length() != 0)
        pathBuffer.append(mPathSeparator);
      elementName = (String) mElementHierarchyVector.elementAt(i);
      pathBuffer.append(elementName);
    }
    return pathBuffer.toString();
  }

  public void characters(char[] cdata, int start, int length) throws SAXException
  {
    // Text is collected only inside a repeat element; the parser may deliver one text run in
    // several calls, so they are appended.
    if (mDataTable == null)
    {
      return;
    }
    if (mDataBuffer == null)
    {
      mDataBuffer = new StringBuffer();
    }
    mDataBuffer.append(cdata, start, length);
  }

  public void cancelProcess()
  {
  }
}
