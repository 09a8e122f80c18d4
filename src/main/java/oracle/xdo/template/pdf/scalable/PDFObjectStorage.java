/*
 * Fills and flattens the AcroForm fields of an already-parsed PDF held in a RandomAccessFile, and
 * appends the changes to it as incremental updates. Template objects read from the file sit in two
 * parallel Vectors indexed alike. New or changed objects go into the inner NewPDFObjectInfo, which
 * keeps them sorted by object number, appends them to the end of the file and writes a matching
 * cross-reference table or stream. The code relies on this call order: the trailer setters and
 * setObjectSize, then collectFormFields (page-tree reorganization plus FieldInfo/WidgetInfo
 * collection), optionally copyDocument once per extra copy, drawData with the values, and finally
 * writeNewObjects and generateXREF. CopyDocumentInfo carries the page-tree state these steps
 * share, and preserveInitialState with reset lets the same template be filled again.
 */
package oracle.xdo.template.pdf.scalable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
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
import oracle.xdo.common.security.PDFStandardSecurity;
import oracle.xdo.template.pdf.font.FontAlias;
import oracle.xdo.template.pdf.font.FontController;
import oracle.xdo.template.pdf.font.FontValue;
import oracle.xdo.template.pdf.object.Pages;
import oracle.xdo.template.pdf.util.FPUtil;
import oracle.xdo.template.pdf.util.FormUtil;
import oracle.xdo.template.pdf.util.PDFObjectTokenizer;
import oracle.xdo.template.pdf.util.VersionUtil;
import oracle.xdo.template.pdf.util.XDOTable;

public class PDFObjectStorage extends PDFObjectStorageA
{
  /**
   * The file being read from and appended to; optimize and setRAF replace it with another file,
   * and outputResult copies it out from byte zero.
   */
  private RandomAccessFile mRAF = null;
  /**
   * Object numbers of the template objects, stored as Integers. The entry at index i belongs to
   * the PDFObjectInfo at index i of mTemplatePDFObjectInfoStorage, so both Vectors have to be
   * changed together, as addTemplateObject does; every lookup below relies on that pairing.
   */
  private Vector mTemplateObjectNumberStorage = null;
  private Vector mTemplatePDFObjectInfoStorage = null;
  /**
   * Created only by setObjectSize, so any method that adds, reserves, deletes or writes new
   * objects needs setObjectSize to have run first or it dereferences null.
   */
  private NewPDFObjectInfo mNewPDFObjectInfoStorage = null;
  /**
   * Trailer data gathered through the setters and read back whenever a cross-reference section and
   * its trailer are written.
   */
  private PDFTrailerInfo mTrailerInfo = null;
  /**
   * Maps a page key to the XObjectStorage of appearance streams that drawData places on that page;
   * generateXObjectContents consumes it and then sets it back to null.
   */
  private XDOTable mPageXObjectStorage = null;
  private FontController mFontCtrl = null;
  private TimeZone mTimeZone = null;
  /**
   * Object numbers of check-box and radio-button appearance streams already queued during
   * drawData, so each shared stream is queued only once; reset replaces it with an empty Vector.
   */
  private Vector mWrittenAPStorage = null;
  /**
   * Version written into the header by optimize and writePDFVersionToRAF; setPDFVersion changes
   * it.
   */
  private String mPDFVersion = "1.4";
  /**
   * Producer text handed to PDFObjectUtil.modifyDocSummary for the document info object in
   * reorgPages and reset; setProducer replaces it.
   */
  private String mProducer = "Oracle BI Publisher 12.2.1.4.0";
  /**
   * True flattens the form: the AcroForm and annotations are dropped and values are drawn as page
   * XObjects. False keeps the fields, sets their /V and appearances, and renames field copies per
   * document; collectFormFields sets it from its argument.
   */
  private boolean mRemovePDFFields = true;

  /**
   * A null controller is replaced by a new FontController so the font lookups in
   * writeDataToAPPDFObject and mapFontFromConfig have an instance to call.
   */
  private void initFontCtrl(FontController fontCtrl)
  {
    mFontCtrl = (fontCtrl == null) ? new FontController() : fontCtrl;
  }
  
  /**
   * Sizes both template Vectors for 100 entries up front; the new-object storage stays null here
   * and is only created by setObjectSize.
   */
  public PDFObjectStorage(RandomAccessFile raf, FontController fontCtrl)
  {
    mRAF = raf;
    mTemplateObjectNumberStorage = new Vector(100);
    mTemplatePDFObjectInfoStorage = new Vector(100);
    mTrailerInfo = new PDFTrailerInfo();
    initFontCtrl(fontCtrl);
  }

  public PDFObjectStorage(RandomAccessFile raf)
  {
    this(raf, new FontController());
  }

  protected void setSecurityHandler(PDFStandardSecurity pdfStandardSecurity)
  {
    // Stores the handler in the new-object storage; writeObjects encrypts each object it writes
    // while the handler is set, and createSecurityObject clears it.
    mNewPDFObjectInfoStorage.setPDFStandardSecurity(pdfStandardSecurity);
  }

  public void addSecurityObject()
  {
    // Builds the Encrypt dictionary as a new object and keeps its reference for the last trailer;
    // does nothing when no handler was set.
    mNewPDFObjectInfoStorage.createSecurityObject();
  }

  protected String[] getFileID()
  {
    return mTrailerInfo.mFileID;
  }
  
  protected void setFileID(String[] fileIDs)
  {
    // A null array is ignored, so an ID already present is kept.
    if (fileIDs == null)
    {
      return;
    }
    mTrailerInfo.mFileID = fileIDs;
  }
  
  public boolean optimize(String newPDF)
  {
    // Rewrites the document into newPDF as a single unit. It writes a header for mPDFVersion,
    // queues every template object not flagged 'f' (free) into the new-object storage, and asks it
    // for a cross-reference section. Any failure is logged, the previous xref offset is restored,
    // and false is returned.
    long originalLastXREFOffset = mTrailerInfo.mLastXREFOffset;
    RandomAccessFile newRAF = null;
    try
    {
      newRAF = new RandomAccessFile(newPDF, "rw");
      newRAF.writeBytes("%PDF-" + mPDFVersion + "\r\n");
      // A second comment line made of binary bytes follows the version header line.
      byte[] binaryComments = new byte[]{'%', (byte)'\u00e2', (byte)'\u00e3', (byte)'\u00cf', (byte)'\u00d3', '\r', '\n'};
      newRAF.write(binaryComments);

      int templateObjectsSize = mTemplatePDFObjectInfoStorage.size();
      PDFObjectInfo pdfObjectInfo = null;
      PDFObject pdfObject = null;
      for (int i=0; i<templateObjectsSize; i++)
      {
        pdfObjectInfo = (PDFObjectInfo)mTemplatePDFObjectInfoStorage.elementAt(i);
        // Free entries ('f') carry no object and are left out of the rewritten file.
        if (pdfObjectInfo.getFlag() != 'f')
        {
          pdfObject = pdfObjectInfo.getPDFObject();
          addNewObject(pdfObject.getObjectNumber(), pdfObject.getRevisionNumber(), pdfObject);
          pdfObjectInfo = null;
          pdfObject = null;
        }
      }
      // Setting the offset to -1 first makes generateXREFTable write one complete section starting
      // at object 0 and leave /Prev out of the trailer, since there is no earlier section in the
      // new file.
      mTrailerInfo.mLastXREFOffset = -1L;
      mTrailerInfo.mLastXREFOffset = mNewPDFObjectInfoStorage.generateXREF(mTrailerInfo, newRAF, false);
      return true;
    }
    catch (Throwable t)
    {
      Logger.log(t, 1);
      mTrailerInfo.mLastXREFOffset = originalLastXREFOffset;
      return false;
    }
    finally
    {
      // The finally block runs on success and on failure alike, so the old file is closed and mRAF
      // becomes newRAF in both cases, which is null when the new file could not be opened.
      try
      {
        mRAF.close();
      }
      catch (IOException ioe)
      {
        ;
      }
      mRAF = newRAF;
    }
  }

  protected void setLastXREFOffset(long xrefOffset)
  {
    mTrailerInfo.mLastXREFOffset = xrefOffset;
  }

  protected void setCatalogObjectReference(String catalogObjectReference)
  {
    // Keeps the full "n g R" reference for the trailer's /Root and parses its first token as the
    // catalog number, e.g. "1 0 R" gives 1; a reference without a leading integer throws
    // NumberFormatException.
    mTrailerInfo.mCatalogObjectReference = catalogObjectReference;
    StringTokenizer tokenizer = new StringTokenizer(mTrailerInfo.mCatalogObjectReference);
    mTrailerInfo.mCatalogObjectNumber = Integer.parseInt(tokenizer.nextToken());
  }

  protected void setObjectSize(int objectSize)
  {
    // Records how many objects the file has and creates the new-object storage whose next free
    // number starts at that count, e.g. 100 means the first createNewObject returns 100. Objects
    // queued in an earlier storage are discarded with it.
    mTrailerInfo.mObjectSizeInFile = objectSize;
    mNewPDFObjectInfoStorage = new NewPDFObjectInfo(mTrailerInfo.mObjectSizeInFile);
  }

  protected void setFileID(String fileID)
  {
    // Parses a trailer /ID value such as [<a><b>] into its two hex strings by collecting the
    // characters between each '<' and the following '>'.
    if (fileID == null)
    {
      return;
    }
    try
    {
      // [<3c046d550097c4d011b40014c20aa78f><3c046d550097c4d011b40014c20aa78f>] or
      // [<3c046d560097c4d011b40014c21aa78f><3c046d550097c4d011b40014c21aa78f>]
      String[] fileIDs = new String[2];
      int length = fileID.length();
      StringBuffer idBuffer = null;
      int idx = 0;
      for (int i=0; i<length; i++)
      {
        char ch = fileID.charAt(i);
        if (ch == '<')
        {
          idBuffer = new StringBuffer();
        }
        else if (ch == '>')
        {
          fileIDs[idx++] = idBuffer.toString();
          idBuffer = null;
        }
        else
        {
          // Characters outside a <...> pair, such as the brackets and spaces, are skipped because
          // idBuffer is null there.
          if (idBuffer != null)
          {
            idBuffer.append(ch);
          }
        }
      }
      // Assigned only after the whole value parsed; a third ID or a '>' without a preceding '<'
      // throws inside the loop, which is logged and leaves the previous ID unchanged.
      mTrailerInfo.mFileID = fileIDs;
    }
    catch (Throwable t)
    {
      Logger.log(t, 1);
    }
  }
  
  protected void setInfoReference(String infoObjectReference)
  {
    mTrailerInfo.mInfoObjectReference = infoObjectReference;
  }

  /**
   * Replaces any queued entry with the same object number. isWritable false keeps the entry out of
   * writeObjects and the cross-reference until it is made writable again.
   */
  public synchronized void addNewObject(int objectNumber, int genNumber, Object pdfObject, boolean isWritable)
  {
    mNewPDFObjectInfoStorage.addNewObject(objectNumber, genNumber, pdfObject, isWritable);
  }

  public synchronized void addNewObject(int objectNumber, int genNumber, Object pdfObject)
  {
    // Convenience overload that queues the object as writable.
    addNewObject(objectNumber, genNumber, pdfObject, true);
  }

  public synchronized void addTemplateObject(PDFObjectInfo pdfObjectInfo)
  {
    // Without forcing, an object number already registered keeps its first PDFObjectInfo.
    addTemplateObject(pdfObjectInfo, false);
  }

  public void deflate()
  {
    // Makes writeObjects compress the streams of PDFObject entries; String and byte[] entries are
    // written as given.
    mNewPDFObjectInfoStorage.deflate();
  }
  
  public synchronized void addTemplateObject(PDFObjectInfo pdfObjectInfo, boolean forceToAdd)
  {
    // Object number 0 is ignored. A new number is appended to both parallel Vectors at the same
    // index; an existing one is overwritten at its index only when forceToAdd is true, so later
    // lookups return the replacement. Lookups by number are linear indexOf scans.
    int objectNumber = pdfObjectInfo.getObjectNumber();
    if (objectNumber == 0)
    {
      return;
    }
    int indexOfObjectNumber = mTemplateObjectNumberStorage.indexOf(new Integer(objectNumber));
    if (indexOfObjectNumber == -1)
    {
      mTemplateObjectNumberStorage.addElement(new Integer(objectNumber));
      mTemplatePDFObjectInfoStorage.addElement(pdfObjectInfo);
    }
    else if ((indexOfObjectNumber != -1) && (forceToAdd))
    {
      mTemplateObjectNumberStorage.setElementAt(new Integer(objectNumber), indexOfObjectNumber);
      mTemplatePDFObjectInfoStorage.setElementAt(pdfObjectInfo, indexOfObjectNumber);
    }
  }
  
  public void setFontController(FontController fontCtrl)
  {
    // because mFontCtrl might be set in constructor method.
    mFontCtrl = null;
    // Unlike the constructor, a null argument is stored as is here.
    mFontCtrl = fontCtrl;
  }

  public void setTimeZone(TimeZone timeZone)
  {
    mTimeZone = timeZone;
  }
  
  protected long indexOfRAF(String searchStr, long startingFrom)
    throws IOException
  {
    // Returns the file offset of the first occurrence of searchStr at or after startingFrom,
    // reading 2048-byte windows decoded as ISO-8859-1 so each byte maps to exactly one char. An
    // empty string returns 0; a string longer than the rest of the file, no match or an I/O error
    // returns -1; a negative start is treated as 0.
    if (searchStr.length() == 0)
    {
      return 0;
    }
    if (startingFrom < 0)
    {
      startingFrom = 0;
    }

    long fileLength = mRAF.length();
    if (searchStr.length() > fileLength-startingFrom)
    {
      return -1;
    }

    long indexMatch;

    try
    {
      mRAF.seek(startingFrom);
      byte[] buffer = null;
      while (true)
      {
        int bytesRead = -1;
        boolean lastTry = false;
        // When the rest of the file fits in one window, that window is the last one and a miss in
        // it ends the search.
        if (2048L >= fileLength-startingFrom)
        {
          bytesRead = (int)(fileLength-startingFrom);
          lastTry = true;
        }
        else
        {
          bytesRead = 2048;
        }
        // A new buffer is allocated only when the window size changes, which happens for the
        // shorter final window.
        if ((buffer == null) || ((buffer != null) && (buffer.length != bytesRead)))
        {
          buffer = new byte[bytesRead];
        }
        mRAF.readFully(buffer);
        String currentString = new String(buffer, "iso-8859-1");
        indexMatch = currentString.indexOf(searchStr);
        if (indexMatch != -1)
        {
          // if String to be searched is found at the first time,
          // then returns matched index against a file without 
          // adding startingFrom index.
          if (startingFrom == 0)
          {
            // With startingFrom still 0 the window starts at the file start, so the index inside
            // the window is already the file offset.
            return indexMatch;
          }
          else
          {
            break;
          }
        }
        if (lastTry)
        {
          return -1;
        }
        // The next window starts searchStr.length() bytes before the end of this one, so a match
        // straddling two windows is still found; searching "endobj" advances 2048-6 = 2042 bytes
        // per step.
        startingFrom += bytesRead-searchStr.length();
        mRAF.seek(startingFrom);
      }
    }
    catch (IOException e)
    {
      Logger.log("Error trying to access data in PDF file", 5);
      Logger.log(e, 5);
      return -1;
    }
      
    // indexMatch is relative to the window start, e.g. a match at 10 in the window that starts at
    // 2042 lies at file offset 2052.
    return indexMatch+startingFrom;
  }
  
  // obtain PDFObject's attribute data
  protected void obtainEachObjectLength(boolean obtainData)
    throws IOException
  {
    // Fills in the length of each template object and, when obtainData is true, its raw bytes.
    // Objects flagged 'n' are read at their own offset. Objects flagged 'o' live inside an object
    // stream: the offset field holds that stream's object number and the generation field holds
    // the member's position in it. Each such stream is read and split once and its members cached
    // in objStreams.
    int objectSize = mTemplatePDFObjectInfoStorage.size();
    Hashtable objStreams = new Hashtable();
    
    for (int i=0; i<objectSize; i++)
    {
      PDFObjectInfo pdfObjectInfo = (PDFObjectInfo)mTemplatePDFObjectInfoStorage.elementAt(i);
      if (pdfObjectInfo.getFlag() == 'n') // not compressed object
      {
        int objectLength = pdfObjectInfo.getLength();
        long offset = pdfObjectInfo.getOffset();
        // [for a PDF which has been generated by Formatter]
        // objects might have incorrect object length.
        if ((objectLength <= 0))
        {
          // A missing length is measured up to the end of the next "endobj": offset 1000 with
          // "endobj" found at 1200 gives 1200+6-1000 = 206 bytes.
          long endobjIndex = indexOfRAF("endobj", offset);
          objectLength = (int)((endobjIndex + 6) - offset);
          pdfObjectInfo.setLength(objectLength);
        }
        if (obtainData)
        {
          Object data = pdfObjectInfo.getData();
          if (data == null)
          {
          data = new byte[objectLength];
          mRAF.seek(offset);
          mRAF.read((byte[])data);
          pdfObjectInfo.setData(data);
        }
      }
      }
      else if(pdfObjectInfo.getFlag() == 'o') // compressed object
      {
        // For a compressed entry the offset field is the containing object stream's number, not a
        // byte position.
        int streamObjNo = (new Long(pdfObjectInfo.getOffset())).intValue();
        int objIdx = pdfObjectInfo.getGenerationNumber();
        
        Vector objList = (Vector)objStreams.get(new Integer(streamObjNo));
        // First member seen for this stream: the stream's own template entry is found by a linear
        // scan over all template objects.
        if (objList == null)
        {
          PDFObjectInfo streamObjectInfo = null;
          for (int j=0; j<mTemplatePDFObjectInfoStorage.size(); j++)
          {
            streamObjectInfo = (PDFObjectInfo)mTemplatePDFObjectInfoStorage.elementAt(j);
            if(streamObjectInfo.getObjectNumber() == streamObjNo)
            {
              break;
            }
            else
            {
              streamObjectInfo = null;
            }
          }
          
          // With no template object of that number, the member is logged and skipped, leaving its
          // length and data unset.
          if (streamObjectInfo == null) // invalid case
          {
            Logger.log("invalid object stream number: "
                       + streamObjNo + ",obj="
                       + pdfObjectInfo.getObjectNumber(), 4);
            continue;
          }

          int objectLength = streamObjectInfo.getLength();
          long offset = streamObjectInfo.getOffset();
          if ((objectLength <= 0))
          {
            long endobjIndex = indexOfRAF("endobj", offset);
            objectLength = (int)((endobjIndex + 6) - offset);
            streamObjectInfo.setLength(objectLength);
          }
    
          // The stream is read and split even without obtainData, because member lengths come from it.
          {
            // The stream bytes are stored on the stream's entry only when obtainData is true;
            // otherwise they are read again for each stream and discarded.
            Object data = streamObjectInfo.getData();
            if (data == null)
            {
              data = new byte[objectLength];
              mRAF.seek(offset);
              mRAF.read((byte[])data);
              if (obtainData)
              {
                streamObjectInfo.setData(data);
              }
            }
            
            // Only data containing /ObjStm is split. /First is the byte where object data starts
            // inside the decoded stream and /N the member count; both default to 0 when absent.
            if(new String((byte[])data, "iso-8859-1").indexOf("/ObjStm") != -1)
            {
              try
              {
                Hashtable streamDict = streamObjectInfo.getPDFObject().getDictionary();
                byte[] streamData = FPUtil.getStreamData(new String((byte[])data, "iso-8859-1"));
                int first = 0;
                String firstStr = (String)streamDict.get("/First");
                if(firstStr != null)
                    first = Integer.parseInt(firstStr);
                int numObj = 0;
                String nStr = (String)streamDict.get("/N");
                if(nStr != null)
                    numObj = Integer.parseInt(nStr);
                
                objList = new Vector();
                // {objNo, objLen}
                // split header and data
                StringTokenizer token = new StringTokenizer(new String(streamData, 0, first, "iso-8859-1"));
                
                int objNo = Integer.parseInt(token.nextToken());
                int objOffset = Integer.parseInt(token.nextToken());
                int nextObjNo;
                int nextOffset;
                StringBuffer buf = null;
                while(token.hasMoreTokens())
                {
                  nextObjNo = Integer.parseInt(token.nextToken());
                  nextOffset = Integer.parseInt(token.nextToken());
                  buf = new StringBuffer();
                  // Each member is wrapped as a standalone "N 0 obj ... endobj" text so later
                  // parsing treats it like an uncompressed object; the generation is written as 0.
                  buf.append(objNo + " 0 obj" + "\r\n");
                  buf.append(new String(streamData, first+objOffset, nextOffset-objOffset, "iso-8859-1") + "\r\n");
                  buf.append("endobj" + "\r\n");
                      objList.add(buf.toString().getBytes("iso-8859-1"));
                  
                  objNo = nextObjNo;
                  objOffset = nextOffset;
                }
                buf = new StringBuffer();
                buf.append(objNo + " 0 obj" + "\r\n");
                buf.append(new String(streamData, first+objOffset, streamData.length-(first+objOffset), "iso-8859-1") + "\r\n");
                buf.append("endobj" + "\r\n");
                objList.add(buf.toString().getBytes("iso-8859-1"));
                
                // Cached under the stream's object number so the other members of the same stream
                // reuse this split.
                objStreams.put(new Integer(streamObjectInfo.getObjectNumber()), objList);
              }
              catch(Exception e)
            {
                Logger.log(e, 4);
            }
          }
          }
        }
        // objIdx picks the member by its position in the stream, counting from 0.
        Object data = objList.elementAt(objIdx);
        int objectLength = pdfObjectInfo.getLength();
        if ((objectLength <= 0))
        {
          // A compressed member's length is the size of its wrapped text, unless a positive length
          // was already set.
          pdfObjectInfo.setLength(((byte[])data).length);
        }
        if(obtainData)
        {
          if(pdfObjectInfo.getData() == null)
              pdfObjectInfo.setData(data);
      }
    }
  }
  }

  public synchronized void delete(Integer objectNumber)
  {
    try
    {
      // Removes a queued new object; a failure, for example for a number that was never queued, is
      // logged rather than thrown.
      mNewPDFObjectInfoStorage.delete(objectNumber);
    }
    catch (Throwable t)
    {
      Logger.log(t);
    }
  }
  
  //////////////////////////////////////////////////////////////////
  //
  // this is where Flattening occurs
  //
  protected void collectFormFields()
  {
    // Flattening form of collectFormFields: fields and annotations are removed after collection.
    collectFormFields(true);
  }
  
  protected void collectFormFields(boolean deleteFieldsReference)
  {
    // Prepares the form for filling. It reorganizes the page tree once, reads /Fields, /DA and /DR
    // from the AcroForm, builds a FieldInfo per top-level field with a WidgetInfo per widget, then
    // wraps each page's contents between q and Q streams. With deleteFieldsReference true the
    // AcroForm and all page /Annots are removed; otherwise only text fields whose tooltip carries
    // a <? ... ?> pair are removed.
    this.mRemovePDFFields = deleteFieldsReference;
    
    // reorganize page tree
    reorgPages();

    // Set by reorgPages, which is why it has to run before this line.
    PDFObject catalogPDFObject = mCopyDocumentInfo.catalogPDFObject;

    String acroFormValue = (String)catalogPDFObject.getAttributeValue("/AcroForm");
    // dictionary(acroFomValue is not reference)
    // [Example]
    // /Catalog <<
    // /AcroForm <<
    //  /Fields [1 0 R 2 0 R ]
    //  /DA (/Helv 12 Tf 0 g )
    //  /DR <<
    //   /Font 5 0 R
    //  >>
    //  /XFA 40 0 R
    // >>
    acroFormValue = acroFormValue.trim();
    // /AcroForm may be an inline dictionary or a reference; getDictionary handles both.
    Hashtable acroFormDictionary = getDictionary(acroFormValue);

    mFieldsInfo = new FieldsInfo();
    String fieldsValueArray = (String)acroFormDictionary.get("/Fields");
    // Object numbers of the top-level fields only, e.g. "[1 0 R 2 0 R]" gives "1" and "2"; kids
    // are reached later through /Kids.
    mFieldsInfo.mFieldObjectNumbersList = getListFromArray(fieldsValueArray);
    
    // references of all fields, kept for rewriting the /Fields array
    mAllFieldsVector = getReferencesFromArray(fieldsValueArray);
    
    // Form-wide default appearance without its parentheses; addWidgetInfo falls back to it when
    // neither the widget nor its field has /DA.
    mFieldsInfo.mDAValue = deleteBraces((String)acroFormDictionary.get("/DA"));
    if (mFieldsInfo.mDAValue == null)
    {
    }
    mFieldsInfo.mDRValue = (String)acroFormDictionary.get("/DR");
    // Any problem reading /DR or its fonts is logged, and field collection still goes ahead
    // without base font names.
    try
    {
      Hashtable drDictionary = getDictionary(mFieldsInfo.mDRValue);
      String fontDict = (String)drDictionary.get("/Font");
      Hashtable defaultFontReferences = getDictionary(fontDict);
      mFieldsInfo.setDefaultFontResources(defaultFontReferences);
      
      // map each font resource name to its base font name
      Enumeration fontNames = defaultFontReferences.keys();
      Hashtable baseFontTable = new Hashtable(defaultFontReferences.size());
      while(fontNames.hasMoreElements())
      {
        String fontName = (String)fontNames.nextElement();
        String fontReference = (String)defaultFontReferences.get(fontName);
        // Font resources are references such as "5 0 R"; a font whose object cannot be found is
        // left out of the base-font table.
        String fontKey = getObjectNumber(fontReference);
        PDFObject fontPDFObject = getPDFObject(fontKey);
        if (fontPDFObject == null)
        {
          continue;
        }
        String baseFontName = (String)fontPDFObject.getAttributeValue("/BaseFont");
        // eliminate leading '/' because setBaseFontNames doesn't assume it
        // includes it.
        baseFontTable.put(fontName,  baseFontName.substring(1));
      }
      mFieldsInfo.setBaseFontNames(baseFontTable);
    }
    catch (Throwable t)
    {
      Logger.log(t);;
    }
    
    int numberOfFields = mFieldsInfo.mFieldObjectNumbersList.size();

    PDFObjectInfo fieldPDFObjectInfo = null;
    PDFObject fieldPDFObject = null;
    String kidsValue = null;
    Vector widgetList = null;
    String fieldObjectNumber = null, fieldName = null;
    String fieldFontInfo = null;
    String formatReference = null;
    FieldInfo fieldInfo = null;
    // For each field the type, name, alignment, default appearance and format action go into a
    // FieldInfo; text fields also get multiline, comb and /MaxLen, and buttons get /Opt.
    for (int i = 0; i < numberOfFields; i++)
    {
      int fieldAlignment = 0, widgetAlignment = 0;
      fieldObjectNumber = (String)mFieldsInfo.mFieldObjectNumbersList.elementAt(i);
      fieldPDFObjectInfo = getPDFObjectInfo(fieldObjectNumber);
      fieldPDFObject = fieldPDFObjectInfo.getPDFObject();
  
      int fieldType = getFieldType(fieldPDFObject);
      
      fieldName = deleteBraces((String)fieldPDFObject.getAttributeValue("/T"));
      
      String alignment = (String)fieldPDFObject.getAttributeValue("/Q");
      // /Q is the quadding that getStartingPosition reads as 0 left, 1 centered, 2 right; absent
      // or blank leaves 0.
      if ((alignment != null) && (!("".equals(alignment.trim()))))
      {
        fieldAlignment = Integer.parseInt(alignment.trim());
      }
      
      fieldFontInfo = deleteBraces((String)fieldPDFObject.getAttributeValue("/DA"));
      
      formatReference = getFormatReference(fieldPDFObject);
      fieldInfo = new FieldInfo();
      fieldInfo.setObjectNumber(fieldObjectNumber);
      fieldInfo.setName(fieldName);
      fieldInfo.setType(fieldType);
      fieldInfo.setFontInfo(fieldFontInfo);
      fieldInfo.setAlignment(fieldAlignment);
      fieldInfo.setFormatReference(formatReference);
      
      if (fieldType == 100) // text field
      {
        String ffValue = (String)fieldPDFObject.getAttributeValue("/Ff");
        if (ffValue != null)
        {
          fieldInfo.setMultiline(isMultilineAllowed(ffValue.trim()));
          fieldInfo.setComb(isComb(ffValue.trim()));
        }
        String maxLen = (String)fieldPDFObject.getAttributeValue("/MaxLen");
        if ((maxLen != null) && (!("".equals(maxLen.trim()))))
        {
          fieldInfo.setMaxLen(Integer.parseInt(maxLen.trim()));
        }
      }
      else if (fieldType == 102 || fieldType == 101) // radio button or check box
      {
        String optValue = (String)fieldPDFObject.getAttributeValue("/Opt");
        fieldInfo.setOpt(optValue);
      }

      // "<?" ends with "?>" is useful to transfer Field properties in PDF TM mode
      String fieldShortDesc = (String)fieldPDFObject.getAttributeValue("/TU");
      // Kept for deletePropertyFields and getTooltip.
      fieldInfo.setToolTip(fieldShortDesc);
      
      kidsValue = (String)fieldPDFObject.getAttributeValue("/Kids");
      // a field with kids holds its widgets as kids
      if (kidsValue != null)
      {
        widgetList = getListFromArray(kidsValue);
        int widgetSize = widgetList.size();
        for (int j = 0; j < widgetSize; j++)
        {
          String widgetObjectNumber = (String)widgetList.elementAt(j);
          // Each kid is treated as a widget of this field; kids that are themselves fields are not
          // descended into.
          addWidgetInfo(widgetObjectNumber, fieldInfo);
        }
      }
      else
      {
        // Assume Field object and Widget are same object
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

    // Creates the q/Q streams and records the leaf pages; both deletion paths below walk the
    // recorded page list, so this has to run before them.
    collectPages();
    
    if(deleteFieldsReference)
    {
    deleteFieldsReference();
    }
    else
    {
      // just delete field properties which are delimited by '<?' '?>'.
      // the others' fields properties are preserved.
      deletePropertyFields();
    }
  }
  
  private boolean isMultilineAllowed(String ffValue)
  {
    // Tests the multiline flag (4096) of /Ff: ffVal % 8192 keeps the bits below 8192, and a
    // remainder of at least 4096 means that flag is set. Example: 4098 gives 4098 >= 4096, true;
    // 8192 gives 0, false. A value that does not parse is logged and gives false.
    try
    {
      // 4096 means that the text field is multiline
      // in a bit-formatted integer
      int ffVal = Integer.parseInt(ffValue);
      if (ffVal == 0)
      {
        return false;
      }
      else if ((ffVal % 8192) >= 4096)
      {
        return true;
      }
      return false;
    }
    catch (Throwable t)
    {
      Logger.log(t, 1);
      return false;
    }
    
  }
  
  /**
   * The comb flag is bit 25 (16777216) of Ff.
   */
  private boolean isComb(String ffValue)
  {
    // Same remainder test one bit higher: 33554432 is twice 16777216, so 16777216+4096 leaves
    // 16781312 >= 16777216 and counts as comb. A value that does not parse is logged and gives
    // false.
    try
    {
      // treated as comb if the 16777216 bit is set
      // in a bit-formatted integer
      int ffVal = Integer.parseInt(ffValue);
      if (ffVal == 0)
      {
        return false;
      }
      else if ((ffVal % 33554432) >= 16777216)
      {
        return true;
      }
      return false;
    }
    catch (Throwable t)
    {
      Logger.log(t, 1);
      return false;
    }
    
  }
  
  private String getFormatReference(PDFObject widgetPDFObject)
  {
    // Returns the /F entry of the widget's additional-actions dictionary /AA, which drawData uses
    // as the value format; null when /AA is missing or cannot be parsed.
    try
    {
      String aaValue = (String)widgetPDFObject.getAttributeValue("/AA");
      Hashtable aaDict = PDFObjectUtil.parseDictionary(aaValue);
      return (String)aaDict.get("/F");
    }
    catch (Throwable t)
    {
      return null;
    }
  }
  
///////////////////////////////////////////////////////////////////
//
//  Each page's contents get surrounded by 'q' and 'Q' streams:
//  q
//  8 0 0 5 0 0 cm
//  /Fm0 Do
//  Q
//
  private void collectPages()
  {
    // Creates two small new streams, one holding q and one holding Q, whose numbers are kept in
    // mCopyDocumentInfo for reset, and passes their references down the page tree. Each leaf page
    // then draws its original content inside a saved graphics state, and anything
    // generateXObjectContents later appends to /Contents draws after Q.
    int objectNumber_q = createNewObject();
    StringBuffer q_Buffer = new StringBuffer();
    q_Buffer.append(objectNumber_q);
    q_Buffer.append(" 0 obj\r\n");
    // /Length 3 counts the three characters " q " between "stream\r\n" and "\r\nendstream".
    q_Buffer.append("<< /Length 3 >>\r\n");
    q_Buffer.append("stream\r\n q \r\nendstream\r\nendobj\r\n");
    addNewObject(objectNumber_q, 0, q_Buffer.toString(), true);
    this.mCopyDocumentInfo.mqPDFObject = objectNumber_q;
    q_Buffer = null;
    String reference_q = objectNumber_q + " 0 R";
    
    int objectNumber_Q = createNewObject();
    StringBuffer Q_Buffer = new StringBuffer();
    Q_Buffer.append(objectNumber_Q);
    Q_Buffer.append(" 0 obj\r\n");
    Q_Buffer.append("<< /Length 3 >>\r\n");
    Q_Buffer.append("stream\r\n Q \r\nendstream\r\nendobj\r\n");
    addNewObject(objectNumber_Q, 0, Q_Buffer.toString(), true);
    String reference_Q = objectNumber_Q + " 0 R";
    this.mCopyDocumentInfo.mQPDFObject = objectNumber_Q;
    Q_Buffer = null;

    PDFObject pagesPDFObject = this.mCopyDocumentInfo.pagesPDFObjectToBeCopied;
    Vector existingPageObjectsList = new Vector();
    
    // Starts from the page node that reorgPages moved under the new root, so copies made later
    // clone pages that already have the q/Q wrapping.
    processPageTreeNode(existingPageObjectsList, pagesPDFObject, reference_q, reference_Q);

    this.mCopyDocumentInfo.existingPageObjectsList = existingPageObjectsList;
  }

  // invoke this method in case tree node has kids more than 1.
  private void processPageTreeNode(Vector existingPageObjectsList, PDFObject pagesPDFObject, 
      String reference_q, String reference_Q)
  {
    // Walks one /Pages node. Kids whose /Type is /Page get /Contents rewritten to [ q_ref,
    // existing contents..., Q_ref ] and are appended to existingPageObjectsList in document order;
    // any other kid is recursed into as an intermediate node.
    String pageReferences = (String)pagesPDFObject.getAttributeValue("/Kids");
    Vector pageRefVector = getListFromArray(pageReferences);
    
    PDFObjectInfo pdfObjectInfo = null; 
    int pageRefLength = pageRefVector.size();
    for (int i=0; i<pageRefLength; i++)
    {
      String pageRef = (String)pageRefVector.elementAt(i);
      pdfObjectInfo = getPDFObjectInfo(pageRef);
      PDFObject pagePDFObject = pdfObjectInfo.getPDFObject();

      String objType = (String)pagePDFObject.getAttributeValue("/Type");
      
      // [NOTE] a key-term to surround txt elements is 'q' and 'Q',
      // which are not 'BMC (Begin Marked Content)' and 'EMC (End Marked Content)'
      if ("/Page".equals(objType))
      {
        String contentsValue = (String)pagePDFObject.getAttributeValue("/Contents");
        // A page without /Contents throws here.
        contentsValue = contentsValue.trim();
        char firstCh = contentsValue.charAt(0);

        StringBuffer contentsBuffer = new StringBuffer();
        contentsBuffer.append("[ ").append(reference_q);

        // /Contents comes in three shapes: an inline array, a reference to an array object, or a
        // reference to a single stream. Example: "7 0 R" naming a stream becomes "[ 30 0 R  7 0 R
        // 31 0 R ]" with q in 30 and Q in 31.
        if (firstCh == '[')
        {
          addReferences(contentsBuffer, contentsValue);
        }
        else
        {
          String contentsObjectNumber = getObjectNumber(contentsValue);
          PDFObject pdfObject = getPDFObject(contentsObjectNumber);
          
          // sometimes one object surrounds other objects with [](array)
          // the statement below(if block) process like above.
          // otherwise a contents is single reference(reference numbers could be
          // more than 1)
          if (pdfObject.getObjectType() == PDFObject.TYPE_NON_DICTIONARY) // non-dictionary object
          {
            String nonDictValue = pdfObject.getNonDictionary();
            if (PDFObjectTokenizer.getValueTypeVer2(nonDictValue) == PDFObjectTokenizer.TYPE_ARRAY) // array
            {
              addReferences(contentsBuffer, nonDictValue);
            }
          }
          else
          {
            contentsBuffer.append(' ').append(contentsValue).append(' ');
          }
        }
        contentsBuffer.append(' ').append(reference_Q).append(" ]");
        // The page is changed in memory only; this method does not queue it for writing.
        pagePDFObject.setAttribute("/Contents", contentsBuffer.toString());
        
        existingPageObjectsList.addElement(pagePDFObject);
      }
      else
      {
        // recursivly invok if object type is not page
        processPageTreeNode(existingPageObjectsList, pagePDFObject, reference_q, reference_Q);
      }
    }
  }
  
  private void addReferences(StringBuffer contentsBuffer, String arrayValue)
  {
    // Appends each reference of the array to the buffer, each preceded by a space.
    Vector contentsList = getReferencesFromArray(arrayValue);
    int size = contentsList.size();
    for (int j=0; j<size; j++)
    {
      contentsBuffer.append(' ').append((String)contentsList.elementAt(j));
    }
  }

  /** 
   * Delete First Level Fields if corresponding field element's 
   * short description contains '&lt;?' and '?&gt;'.
   */
  protected void deletePropertyFields()
  {
    // Only fields of type 100 (text) are examined.
    Vector fieldNames = mFieldsInfo.getFieldNames(100);
    Vector toBeRemoved = new Vector();
    if (fieldNames != null)
    {
      for (int i=0; i<fieldNames.size(); i++)
      {
        FieldInfo fieldInfo = mFieldsInfo.getFieldInfo((String)fieldNames.elementAt(i));
        String shortDesc = fieldInfo.getToolTip();
        if (shortDesc != null && shortDesc.length()>0)
        {
          shortDesc = shortDesc.trim();
          if (shortDesc.indexOf("<?") > -1 
              && shortDesc.indexOf("?>") > -1 )
          {
            // Entries are kept in "n 0 R" form so they can be removed by equality from the field
            // list and the /Annots lists below.
            toBeRemoved.add(fieldInfo.getObjectNumber() + " 0 R");
          }
        }
      }
    }
    
    for (int i=0; i<toBeRemoved.size(); i++)
    {
      // Removed from the list that setFieldsArrayToCatalog writes into /Fields at the end.
      mAllFieldsVector.remove(toBeRemoved.elementAt(i));
    }
    
    Vector templatePageVector = this.mCopyDocumentInfo.existingPageObjectsList;
    for (int i=0; i<templatePageVector.size(); i++)
    {
      PDFObject pagePDFObject = (PDFObject)templatePageVector.elementAt(i);
      String annotsStr = (String)pagePDFObject.getAttributeValue("/Annots");
      if (annotsStr != null && annotsStr.length()>0)
      {
        PDFObject annotsObj = null;
        // /Annots without '[' is a reference to an array object; that object is edited and queued
        // instead of the page.
        if (annotsStr.indexOf("[") == -1)
        {
          annotsObj = getPDFObject(getObjectNumber(annotsStr));
          annotsStr = annotsObj.getNonDictionary();
        }
        Vector annotsList = getReferencesFromArray(annotsStr);
        boolean removed = false;
        for (int j=0; j<toBeRemoved.size(); j++)
        {
          if (annotsList.remove(toBeRemoved.elementAt(j)))
          {
            removed = true;
          }
        }
        if (removed)
        {
          if (annotsObj != null)
          {
            annotsObj.setNonDictionary(composeArray(annotsList));
            addNewObject(annotsObj.getObjectNumber(), 0, annotsObj, true);
          }
          else
          {
            pagePDFObject.setAttribute("/Annots", composeArray(annotsList));
            addNewObject(pagePDFObject.getObjectNumber(), 0, pagePDFObject, true);
          }
        }
      }
    }
  }
  
  /**
   * Delete all references of FIELDS which are written in PDF template.
   */
  protected void deleteFieldsReference()
  {
    // Flattening: drops /AcroForm from the catalog and /Annots from each recorded page, queuing a
    // page only when it had /Annots to remove.
    PDFObject catalogPDFObject = mCopyDocumentInfo.catalogPDFObject;
    catalogPDFObject.removeAttribute("/AcroForm");
    addNewObject(catalogPDFObject.getObjectNumber(), catalogPDFObject.getRevisionNumber(), catalogPDFObject, true);

    Vector templatePageVector = this.mCopyDocumentInfo.existingPageObjectsList;
    int pageSize = templatePageVector.size();

    PDFObject pagePDFObject = null;
    for (int i=0; i<pageSize; i++)
    {
      pagePDFObject = (PDFObject)templatePageVector.elementAt(i);
      boolean isModified = pagePDFObject.removeAttribute("/Annots");
      if (isModified)
      {
        addNewObject(pagePDFObject.getObjectNumber(), pagePDFObject.getRevisionNumber(), pagePDFObject, true);
      }
    }
  }

  private void addWidgetInfo(String widgetObjectNumber, FieldInfo fieldInfo)
  {
    // Builds the WidgetInfo for one widget and attaches it to fieldInfo. A widget without a /P
    // page reference (a signature widget, for instance) is not attached at all.
    WidgetInfo widgetInfo = new WidgetInfo();
    
    PDFObject widgetPDFObject = getPDFObject(widgetObjectNumber);
    widgetInfo.setObjectNumber(widgetObjectNumber);

    // for rotation
    String mkPart = (String)widgetPDFObject.getAttributeValue("/MK");
    try
    {
      // /MK /R is the widget rotation in degrees; when missing or unreadable the WidgetInfo keeps
      // its default.
      Hashtable mkDict = PDFObjectUtil.parseDictionary(mkPart);
      String rotationStr = (String)mkDict.get("/R");
      widgetInfo.setRotation(VersionUtil.parseFloat(rotationStr));
    }
    catch(Throwable t)
    {
      // Rotation property might not be included.
    }
    
    String pageKey = getPageKey(widgetObjectNumber);

    // if a weight element doesn't have P element,skip to write process
    // A signature field is a such simple sample.
    if (pageKey == null)
    {
      widgetInfo = null;
      return;
    }
    widgetInfo.setPageKey(getPageKey(widgetObjectNumber));
    
    // get weight's position & WeightInfo's alignment
    // takes care of field's alignment if widget's
    // alignment is not set
    String alignment = (String)widgetPDFObject.getAttributeValue("/Q");
    int widgetAlignment;
    if ((alignment != null) && (!("".equals(alignment.trim()))))
    {
      // The widget's own /Q wins; otherwise the field's alignment is used.
      widgetAlignment = Integer.parseInt(alignment.trim());
    }
    else
    {
      widgetAlignment = fieldInfo.getAlignment();
    }
    widgetInfo.setAlignment(widgetAlignment);
    
    // falls back to the field's and then the form's default appearance
    String fontInfo = deleteBraces((String)widgetPDFObject.getAttributeValue("/DA"));
    // Default appearance falls back from widget to field to the form-wide /DA.
    fontInfo = (fontInfo == null)? fieldInfo.getFontInfo(): fontInfo;
    fontInfo = (fontInfo == null)? mFieldsInfo.mDAValue: fontInfo;
    widgetInfo.setFontInfo(fontInfo);

    String rectValue = (String)widgetPDFObject.getAttributeValue("/Rect");
    widgetInfo.setRect(rectValue);
    
    int fieldType = fieldInfo.getType();
    boolean isAdded = false;
    String apObjectNumber = null;
    // Text widgets get one appearance stream each; check boxes and radio buttons get one per state
    // name from /AP /N; the other types keep no appearance data.
    switch (fieldType)
    {
      case 100: // text field
        String apReference = getAPObjectReferenceFromTextField(widgetInfo);
        apObjectNumber = getObjectNumber(apReference);
        // addTemplateAPObjectNumber reports false for a number another widget already claimed,
        // e.g. two widgets sharing one appearance; the second gets a cloned stream so filling one
        // cannot overwrite the other.
        isAdded = mFieldsInfo.addTemplateAPObjectNumber(apObjectNumber);
        if (!isAdded)
        {
          apReference = duplicateNewTemplateAPObject(apObjectNumber);
        }
        // "skipNumber" isn't used to TextField
        widgetInfo.setAPReference(apReference);
        
        // The widget's own format action wins over the field's.
        String formatReference = getFormatReference(widgetPDFObject);
        if(formatReference==null)
            widgetInfo.setFormatReference(fieldInfo.getFormatReference());
        else
            widgetInfo.setFormatReference(formatReference);
        
        widgetInfo.setMultiLine(fieldInfo.isMultilineEnabled());
        widgetInfo.setComb(fieldInfo.isComb());
        widgetInfo.setMaxLen(fieldInfo.getMaxLen());
        
        break;
      case 102: // radio button
      case 101: // check box
        try
        {
          widgetInfo.setAS((String)widgetPDFObject.getAttributeValue("/AS"));
          String apDictStr = (String)widgetPDFObject.getAttributeValue("/AP");
          Hashtable apDict = PDFObjectUtil.parseDictionary(apDictStr);
          String nDictStr = (String)apDict.get("/N");
          Hashtable nDict = PDFObjectUtil.parseDictionary(nDictStr);
          // Each key of /N is a state name, such as /Off, mapped to a stream reference; shared
          // streams are duplicated the same way as for text fields.
          Enumeration values = nDict.keys();
          while (values.hasMoreElements())
          {
            String value = (String)values.nextElement();
            String apRef = (String)nDict.get(value);
            apObjectNumber = getObjectNumber(apRef);
            isAdded = mFieldsInfo.addTemplateAPObjectNumber(apObjectNumber);
            if (!isAdded) // duplicate
            {
              apRef = duplicateNewTemplateAPObject(apObjectNumber);
            }
            widgetInfo.addAPReference(value, apRef);
          }
        }
        catch (Throwable t)
        {
          Logger.log(t);
        }
        break;
      case 103: // push button
        break;
      case 104:
      case 106:
      case 105: // signature
        break;
      default:
        break;
    }
    fieldInfo.addWidget(widgetInfo);
  }

  private String duplicateNewTemplateAPObject(String apObjectNumber)
  {
    // Clones an appearance stream under a fresh object number with generation 0, queues the
    // clone's text as a new object and force-registers it as a template object so getPDFObject
    // finds it, then returns "n 0 R".
    PDFObject apPDFObject = getPDFObject(apObjectNumber);
    
    // create new object number
    int newAPObjectNumber = createNewObject();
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
  
  private int getFieldType(String fieldObjectNumber)
  {
    // Looks the field up among the template objects by number and classifies it like the PDFObject
    // overload.
    PDFObjectInfo pdfObjectInfo = getPDFObjectInfo(fieldObjectNumber);
    return getFieldType(pdfObjectInfo.getPDFObject());
  }

  private int getFieldType(int fieldObjectNumber)
  {
    PDFObjectInfo pdfObjectInfo = getPDFObjectInfo(fieldObjectNumber);
    return getFieldType(pdfObjectInfo.getPDFObject());
  }
  
  private int getFieldType(PDFObject fieldPDFObject)
  {
    // Maps /FT, and for some types /Ff, to the field-type codes used across this class: 100 text,
    // 101 check box, 102 radio button, 103 push button, 104 or 106 for /Ch, 105 signature; -1 when
    // /FT is missing or unrecognised.
    String fieldType = (String)fieldPDFObject.getAttributeValue("/FT");
    if (fieldType == null)
    {
      return -1;
    }
    if (fieldType.startsWith("/Tx"))
    {
      return 100; // text field
    }
    else if (fieldType.startsWith("/Btn"))
    {
      String ffValueStr = (String)fieldPDFObject.getAttributeValue("/Ff");
      try
      {
        // Example: Ff 65536 gives 65536 % 131072 = 65536, a push button; Ff 49152 is below 65536
        // and 49152 % 65536 >= 32768, a radio button; Ff 0 is a check box. A missing or unparsable
        // /Ff also ends as a check box through the catch.
        int ffValue = Integer.parseInt(ffValueStr.trim());
        // 65536 means that the field is PUSH BUTTON
        // 32768 means that the field is RADIO BUTTON
        // in a bit-formatted integer
        if ((ffValue % (65536*2)) >= 65536)
        {
          return 103; // push button
        }
        else if ((ffValue % 65536) < 32768)
        {
          return 101; // check box
        }
        else
        {
          return 102; // radio button
        }
      }
      catch (Throwable t)
      {
        return 101;
      }
    }
    else if (fieldType.startsWith("/Ch"))
    {
      String ffValueStr = (String)fieldPDFObject.getAttributeValue("/Ff");
      // Missing /Ff counts as 0; unlike the /Btn case, a value that does not parse throws out of
      // this method.
      int ffValue = (ffValueStr == null) ? 0 : Integer.parseInt(ffValueStr.trim());
      // the 131072 bit tells the two kinds of choice field apart
      // in a bit-formatted integer
      if ((ffValue % (131072*2)) >= 131072)
      {
        return 106;
      }
      else
      {
        return 104;
      }
    }
    else if (fieldType.startsWith("/Sig"))
    {
      return 105; // signature
    }
    return -1;
  }
  
  private String getPageKey(String widgetObjectNumber)
  {
    // Returns the object number of the widget's /P page, or null after logging when /P is missing
    // or unreadable.
    String pageKey = null;
    try
    {
      PDFObjectInfo widgetPDFObjectInfo = getPDFObjectInfo(widgetObjectNumber);
      PDFObject widgetPDFObject = widgetPDFObjectInfo.getPDFObject();
      String pageReference = (String)widgetPDFObject.getAttributeValue("/P");
      pageKey = getObjectNumber(pageReference);
    }
    catch (Throwable t)
    {
      Logger.log("No page reference for a widget object number "+ widgetObjectNumber, 1);
    }
    return pageKey;
  }
  
  private String getAPObjectReferenceFromTextField(WidgetInfo widgetInfo)
  {
    // Returns the widget's normal appearance reference, /AP /N. An existing stream lacking /Type
    // or /Subtype gets /XObject and /Form and is re-registered and queued, because drawData later
    // draws appearances with Do. Without /AP an empty appearance is created; any error is logged
    // and gives null.
    String apObjectReference = null;
    try
    {
      PDFObjectInfo widgetPDFObjectInfo = getPDFObjectInfo(widgetInfo.getObjectNumber());
      PDFObject widgetPDFObject = widgetPDFObjectInfo.getPDFObject();
      String apValue = (String)widgetPDFObject.getAttributeValue("/AP");
      if (apValue != null)
      {
        Hashtable apValueDictionary = PDFObjectUtil.parseDictionary(apValue);
        apObjectReference = (String)apValueDictionary.get("/N");
        PDFObject apPDFObject = getPDFObject(getObjectNumber(apObjectReference));
        if (apPDFObject.getAttributeValue("/Subtype") == null
            || apPDFObject.getAttributeValue("/Type") == null)
        {
          // adding "/Subtype /Form" and "/Type /XObject"
          apPDFObject.setAttribute("/Type", "/XObject");
          apPDFObject.setAttribute("/Subtype", "/Form");
          addTemplateObject(createPDFObjectInfo(apPDFObject.getObjectNumber(), apPDFObject.getRevisionNumber(),
            apPDFObject.toString()), true);
          addNewObject(apPDFObject.getObjectNumber(), apPDFObject.getRevisionNumber(), apPDFObject, true);
        }
      }
      else
      {
        StringBuffer apObjectRefBuffer = new StringBuffer();
        apObjectRefBuffer.append(createTemplateAPObject(widgetInfo)).append(" 0 R");
        apObjectReference = apObjectRefBuffer.toString();
      }
    }
    catch (Throwable t)
    {
      Logger.log(t);
    }
    return apObjectReference;
  }

  /**
   * Field and widget data collected by collectFormFields and read by drawData,
   * writeDataToAPPDFObject and mapFontFromConfig.
   */
  private FieldsInfo mFieldsInfo = null;
  
  private String deleteBraces(String strValue)
  {
    // Returns the text between the first '(' and the last ')' of the trimmed value, e.g. "(/Helv
    // 12 Tf 0 g)" gives "/Helv 12 Tf 0 g". Without such a pair the original, untrimmed value comes
    // back; null and "" are returned as given.
    if (strValue == null || "".equals(strValue))
    {
      return strValue;
    }
    try
    {
      String value = strValue.trim();
      int length = value.length();
      int stIdx = -1, edIdx = -1;
      for (int i=0; i<length; i++)
      {
        char ch = value.charAt(i);
        if (ch == '(')
        {
          stIdx = i;
          break;
        }
      }
      if (stIdx != -1)
      {
        for (int i=length-1; i>stIdx; i--)
        {
          char ch = value.charAt(i);
          if (ch == ')')
          {
            edIdx = i;
            break;
          }
        }
        if (edIdx != -1)
        {
          return value.substring(stIdx+1, edIdx);
        }
        return strValue;
      }
      return strValue;
    }
    catch (Throwable t)
    {
      return strValue;
    }
  }

  private Hashtable getDictionary(String acroFormValue)
  {
    // Parses an inline dictionary; when parseDictionary returns null the value is read as a
    // reference and the referenced object's dictionary is returned. Null or "" gives null; errors
    // are logged and give null.
    if (acroFormValue == null || "".equals(acroFormValue))
    {
      return null;
    }
    Hashtable dictionaryTable = null;
    try
    {
      dictionaryTable = PDFObjectUtil.parseDictionary(acroFormValue);
      // /AcroForm can be reference or dictionary object
      if (dictionaryTable == null)
      {
        String objectNumber = getObjectNumber(acroFormValue);
        PDFObjectInfo pdfObjectInfo = getPDFObjectInfo(objectNumber);
        PDFObject pdfObject = pdfObjectInfo.getPDFObject();
        dictionaryTable = pdfObject.getDictionary();
      }
    }
    catch (Throwable t)
    {
      Logger.log(t);
    }
    return dictionaryTable;
  }
  
///////////////////////////////////////////////////////////////////
//
//  PAGES structure (Catalog --> Pages)
//                   |
//                   1 --> 2 Pages ==> 3 Page ==> 4 .. ==> 10 Page
//                   |        |
//                   |        +---------------> 5 Page
//                   |
//                   +----------------------> 11..  ...       
//                   
//  Adding a new Pages object
//
//                   1 --> 20 Pages              ==> 2 Pages ==> 3 Page ==> 4 .. ==> 10 Page
//                                                      |
//                                                      +------------------> 5 Page
  protected void reorgPages()
  {
    // Runs only once: an existing mCopyDocumentInfo makes it return. It inserts a new root /Pages
    // object above the current one with the same /Count, points the catalog to it and the old
    // node's /Parent at it, and queues all three. copyDocument later adds one sibling subtree per
    // copy under this root.
    if (mCopyDocumentInfo != null)
    {
      return;
    }
    
    int catalogKey = mTrailerInfo.mCatalogObjectNumber;
    PDFObjectInfo catalogObjectInfo = getPDFObjectInfo(catalogKey);
    PDFObject catalogObject = catalogObjectInfo.getPDFObject();
    String pagesRef = (String)catalogObject.getAttributeValue("/Pages");
    String pagesObjectNumber = getObjectNumber(pagesRef);
    PDFObjectInfo pagesObjectInfo = getPDFObjectInfo(pagesObjectNumber);
    
    PDFObject pagesPDFObject = pagesObjectInfo.getPDFObject();
    int newPagesObjectNumber = createNewObject();
    StringBuffer newPagesObjBuffer = new StringBuffer();
    newPagesObjBuffer.append(newPagesObjectNumber).append(" 0 obj");
    String count = (String)pagesPDFObject.getAttributeValue("/Count");

    StringBuffer kidBuffer = new StringBuffer();
    // The new root starts with the old node as its only kid, e.g. "[ 2 0 R ]".
    kidBuffer.append("[ ").append(pagesPDFObject.getObjectNumber()).append(' ');
    kidBuffer.append(pagesPDFObject.getRevisionNumber()).append(" R ]");

    Pages newPagesObject = new Pages(newPagesObjBuffer.toString(), kidBuffer.toString(), count);

    StringBuffer newPagesRefBuffer = new StringBuffer();
    newPagesRefBuffer.append(newPagesObjectNumber).append(" 0 R");

    // update Catalog
    catalogObject.setAttribute("/Pages", newPagesRefBuffer.toString());
    
    // update Pages
    pagesPDFObject.setAttribute("/Parent", newPagesRefBuffer.toString());
    
    String newPagesString = newPagesObject.toString();
    addNewObject(newPagesObjectNumber, 0, newPagesString, true);
    // The catalog is queued as text, so later edits to catalogObject reach the file only if it is
    // queued again.
    addNewObject(catalogKey, catalogObject.getRevisionNumber(), catalogObject.toString(), true);

    addNewObject(pagesPDFObject.getObjectNumber(), pagesPDFObject.getRevisionNumber(), pagesPDFObject.toString());
    
    // The new root is also registered as a template object, flag 'n' (in use), so lookups by
    // number find it like any object read from the file.
    PDFObjectInfo newPagesObjectInfo = new PDFObjectInfo();
    newPagesObjectInfo.setObjectNumber(newPagesObjectNumber);
    newPagesObjectInfo.setGenerationNumber(0);
    newPagesObjectInfo.setFlag('n');
    newPagesObjectInfo.setLength(newPagesString.length());
    newPagesObjectInfo.setData(newPagesString);
    
    addTemplateObject(newPagesObjectInfo, true);

    // Creating this object is what makes later calls to reorgPages return early.
    this.mCopyDocumentInfo = new CopyDocumentInfo();
    mCopyDocumentInfo.catalogPDFObject = catalogObject;
    mCopyDocumentInfo.rootPagesPDFObject = newPagesObjectInfo.getPDFObject();
    mCopyDocumentInfo.pagesPDFObjectToBeCopied = pagesPDFObject;
    
    // replacing creator/producer
    PDFObject infoPDFObject = getPDFObject(getObjectNumber(mTrailerInfo.mInfoObjectReference));
    PDFObjectUtil.modifyDocSummary(infoPDFObject, this.mProducer);
    addNewObject(infoPDFObject.getObjectNumber(), infoPDFObject.getRevisionNumber(), infoPDFObject);
    infoPDFObject = null;
  }

  /**
   * Page-tree state shared by collectFormFields, copyDocument, drawData, generateXObjectContents
   * and reset; one instance lives in mCopyDocumentInfo and another in mInitialStateInfo as a
   * snapshot.
   */
  class CopyDocumentInfo
  {
    protected PDFObject catalogPDFObject = null;
    protected PDFObject rootPagesPDFObject = null;
    protected PDFObject pagesPDFObjectToBeCopied = null;
    protected Vector existingPageObjectsList = null;
    
    // hold latest copied Page object who's key is page object number
    protected XDOTable mNewPageObjectsList = null; 
    
    // key: template object number, value: copied object number
    protected XDOTable mKeyMappingTable = null;
    
    /**
     * Numbers of the q and Q streams made by collectPages, reused by reset.
     */
    protected int mqPDFObject = 0;
    protected int mQPDFObject = 0;
    /**
     * These two are filled only in the snapshot taken by preserveInitialState.
     */
    protected int mNextObjectNumber = -1;
    protected long mLastXREFOffset;
    
    protected void addNewPageObject(Integer newPageKey, PDFObject newPagePDFObject)
    {
      // The table is created on the first page added for a copy.
      if (mNewPageObjectsList == null)
      {
        mNewPageObjectsList = new XDOTable();
      }
      mNewPageObjectsList.put(newPageKey, newPagePDFObject);
    }
    
    protected PDFObject getNewPagePDFObject(Integer newPageKey)
    {
      return (mNewPageObjectsList != null) ? (PDFObject)mNewPageObjectsList.getObject(newPageKey): null;
    }
    
    protected PDFObject getNewPagePDFObject(String newPageKey)
    {
      return (mNewPageObjectsList != null) ? (PDFObject)mNewPageObjectsList.getObject(new Integer(newPageKey)): null;
    }

    protected boolean isDocumentCopied()
    {
      // True once copyDocument has created the mapping for the current copy; drawData then finds
      // widgets, pages and parents through mKeyMappingTable instead of the template.
      if (mKeyMappingTable == null)
      {
        return false;
      }
      return true;
    }

    protected void reInitCopyDocument()
    {
      // Clears per-copy state; called at the start of each copyDocument and by reset.
      mNewPageObjectsList = null;
      mKeyMappingTable = null;
    }
  }

  /**
   * Null until reorgPages runs, so every method that reads it needs collectFormFields to have run
   * first.
   */
  private CopyDocumentInfo mCopyDocumentInfo = null;
  /**
   * References in "n 0 R" form written into the AcroForm /Fields array at the end when fields are
   * kept; deletePropertyFields removes entries and copyDocument adds renamed copies.
   */
  private Vector mAllFieldsVector = null;
  
  public void copyDocument(int docNum) // 1 --> 2,3 etc.
  {
    // Adds one more copy of the template pages. It clones the node under the root and each
    // recorded page under fresh numbers, mapping each old number to its new one in
    // mKeyMappingTable for drawData, and hangs the cloned node under the root. docNum is the
    // suffix given to copied field names; collectFormFields has to have run first.
    this.mCopyDocumentInfo.reInitCopyDocument();
    this.mCopyDocumentInfo.mKeyMappingTable = new XDOTable();
    
    PDFObject newPagesPDFObject = (PDFObject)mCopyDocumentInfo.pagesPDFObjectToBeCopied.clone();
    int newPagesObjectNumber = createNewObject();
    
    // key: old value, value: new value
    mCopyDocumentInfo.mKeyMappingTable.put(new Integer(newPagesPDFObject.getObjectNumber()), new Integer(newPagesObjectNumber));

    StringBuffer newPagesRefBuffer = new StringBuffer();
    newPagesRefBuffer.append(newPagesObjectNumber).append(" 0 R");
    
    newPagesPDFObject.setObjectNumber(newPagesObjectNumber);
    // Revision 0 goes with the freshly allocated number; the clone is not yet queued, it is added
    // at the end with its rebuilt /Kids.
    newPagesPDFObject.setRevisionNumber(0);
    
    Vector existingPageObjectsList = mCopyDocumentInfo.existingPageObjectsList;
    int pageRefNumbers = existingPageObjectsList.size();

    StringBuffer newKidsBuffer = new StringBuffer();
    newKidsBuffer.append('[');

    PDFObject pagePDFObject = null;
    for (int i=0; i< pageRefNumbers; i++)
    {
      pagePDFObject = (PDFObject)((PDFObject)existingPageObjectsList.elementAt(i)).clone();
      int newPageObjectNumber = createNewObject();
      mCopyDocumentInfo.mKeyMappingTable.put(new Integer(pagePDFObject.getObjectNumber()), new Integer(newPageObjectNumber));
      pagePDFObject.setObjectNumber(newPageObjectNumber);
      pagePDFObject.setRevisionNumber(0);
      // Each cloned page points to the cloned /Pages node, whose /Kids is rebuilt below from the
      // new page numbers.
      pagePDFObject.setAttribute("/Parent", newPagesRefBuffer.toString());
      
      ////////////////////////////////////////////////////////////////////////////
      // This section is used to produce multiple copied documents with a 
      // single configured document.
   	  if (!mRemovePDFFields)
   	  {
        String annotsStr = (String)pagePDFObject.getAttributeValue("/Annots");
        if (annotsStr != null && annotsStr.length()>0)
        {
          PDFObject annotsObj = null;
          // Annotation object numbers, read through the array object when /Annots is a reference.
          Vector objNumVector = getListFromArray(annotsStr);
          // An indirect /Annots array is cloned too, so each copy owns its list.
          if (annotsStr.indexOf("[") == -1)
          {
            annotsObj = (PDFObject)getPDFObject(getObjectNumber(annotsStr)).clone();
            int newAnnotsObjectNumber = createNewObject();
            pagePDFObject.setAttribute("/Annots", newAnnotsObjectNumber + " 0 R");
            annotsObj.setObjectNumber(newAnnotsObjectNumber);
            annotsObj.setRevisionNumber(0);
            addNewObject(newAnnotsObjectNumber, 0, annotsObj, true);
          }
          int size = objNumVector.size();
          for (int j=0; j<size; j++)
          {
            PDFObject widgetObj = (PDFObject)getPDFObject(new Integer((String)objNumVector.elementAt(j))).clone();
            int newWidgetObjectNumber = createNewObject();
            mCopyDocumentInfo.mKeyMappingTable.put(new Integer(widgetObj.getObjectNumber())
                                                                 , new Integer(newWidgetObjectNumber));
            objNumVector.set(j, String.valueOf(newWidgetObjectNumber) + " 0 R");
            widgetObj.setObjectNumber(newWidgetObjectNumber);
            widgetObj.setRevisionNumber(0);
            
            widgetObj.setAttribute("/P", pagePDFObject.getObjectNumber() + " 0 R");
            
            // A widget with /T is a field itself and gets a per-copy name: "(name)" with docNum 2
            // becomes "(name_2)", added to the /Fields list. A widget without /T shares a parent
            // field, which is cloned once per copy.
            String t_val = (String)widgetObj.getAttributeValue("/T");
            String parentRef_Str = (String)widgetObj.getAttributeValue("/Parent");
            
            if (t_val != null)
            {
              t_val = t_val.trim();
              // Strips the first and last characters of the trimmed value, i.e. the parentheses of
              // a literal string.
              t_val = t_val.substring(1, t_val.length()-1); 
              widgetObj.setAttribute("/T", "(" + t_val + "_" + docNum + ")");
              mAllFieldsVector.add(newWidgetObjectNumber + " 0 R");
            }
            else if (parentRef_Str != null)
            {
              Integer newParentObjNum = null;
              String parentRefNum = getObjectNumber(parentRef_Str);
              // The mapping holds the parent's clone when an earlier widget of this copy already
              // created it; otherwise a new clone is made with empty /Kids.
              newParentObjNum = (Integer)mCopyDocumentInfo.mKeyMappingTable.getObject(new Integer(parentRefNum));
              
              PDFObject newParentObj = null;
              if (newParentObjNum == null)
              {
                newParentObj = (PDFObject)getPDFObject(parentRefNum).clone();
                newParentObj.setObjectNumber(createNewObject());
                String parentT = (String)newParentObj.getAttributeValue("/T");
                parentT = parentT.trim();
                parentT = parentT.substring(1, parentT.length()-1); 
                newParentObj.setAttribute("/T", "(" + parentT + "_" + docNum + ")");

                // use empty Array to avoid maintaining references in 2 more 
                // Arrays.(Key-Values mapping table and NewPDFStore's storage).
                newParentObj.setAttribute("/Kids", "[]");
                mAllFieldsVector.add(newParentObj.getObjectNumber() + " 0 R");
              }
              else
              {
                newParentObj = mNewPDFObjectInfoStorage.getObject(newParentObjNum);
              }
              mCopyDocumentInfo.mKeyMappingTable.put(new Integer(parentRefNum)
                                                     , new Integer(newParentObj.getObjectNumber()));
              widgetObj.set("/Parent", newParentObj.getObjectNumber() + " 0 R");
              // The new widget is appended to the parent's /Kids, e.g. "[]" becomes "[ 45 0 R ]",
              // and the parent is queued again each time.
              Vector refs = getReferencesFromArray((String)newParentObj.getAttributeValue("/Kids"));
              refs.addElement(newWidgetObjectNumber + " 0 R");
              newParentObj.set("/Kids", composeArray(refs));
              addNewObject(newParentObj.getObjectNumber(), 0, newParentObj, true);
            }
            addNewObject(newWidgetObjectNumber, 0, widgetObj, true);
          }
          if(annotsObj != null)
          {
            annotsObj.setNonDictionary(composeArray(objNumVector));
          }
          else
          {
            pagePDFObject.setAttribute("/Annots", composeArray(objNumVector));
          }
        }
   	  }
   	  ////////////////////////////////////////////////////////////////////////////
      addNewObject(newPageObjectNumber, 0, pagePDFObject, true);
      // Recorded so generateXObjectContents draws on this copied page instead of the template
      // page.
      mCopyDocumentInfo.addNewPageObject(new Integer(newPageObjectNumber), pagePDFObject);
      newKidsBuffer.append(newPageObjectNumber).append(" 0 R ");
      pagePDFObject = null;
    }
    newKidsBuffer.append(']');
    newPagesPDFObject.setAttribute("/Kids", newKidsBuffer.toString());

    // while an Pages object is newly added, set writable flag as false.
    // because, if set it as writable status, reference information in Parent may not be correct
    addNewObject(newPagesObjectNumber, 0, newPagesPDFObject, false);
    
    // The root /Count grows by the cloned node's /Count, e.g. 3 + 3 = 6 for a three-page template
    // copied once.
    String countStr = (String)newPagesPDFObject.getAttributeValue("/Count");
    int count = Integer.parseInt(countStr.trim());
    
    String totalCountStr = (String)mCopyDocumentInfo.rootPagesPDFObject.getAttributeValue("/Count");
    int totalCount = new Integer(totalCountStr.trim()).intValue();
    mCopyDocumentInfo.rootPagesPDFObject.setAttribute("/Count", Integer.toString(totalCount+count));
    
    String rootPagesKidsValue = (String)mCopyDocumentInfo.rootPagesPDFObject.getAttributeValue("/Kids");
    mCopyDocumentInfo.rootPagesPDFObject.setAttribute("/Kids"
            , combineKid(rootPagesKidsValue, newPagesObjectNumber));
    
    // The root is queued non-writable as well; writeNewObjects(true) releases /Pages objects
    // through makePagesObjectWritable.
    addNewObject(mCopyDocumentInfo.rootPagesPDFObject.getObjectNumber(), 
      mCopyDocumentInfo.rootPagesPDFObject.getRevisionNumber(), mCopyDocumentInfo.rootPagesPDFObject, false);
  }

  private String combineKid(String originalKidsValue, int newKidObjectNumber)
  {
    // Inserts " n 0 R" before the first ']' of the array: "[ 5 0 R ]" with 40 becomes "[ 5 0 R  40
    // 0 R]".
    StringBuffer newKidRefBuffer = new StringBuffer();
    newKidRefBuffer.append(' ').append(newKidObjectNumber).append(" 0 R");
    
    StringBuffer strBuffer = new StringBuffer(originalKidsValue);
    int indexToBeAdded = strBuffer.toString().indexOf("]");
    strBuffer.insert(indexToBeAdded, newKidRefBuffer.toString());
    return strBuffer.toString();
  }
  
  private String composeArray(Vector references)
  {
    // Joins references into "[ a b ]", e.g. ["1 0 R", "2 0 R"] gives "[ 1 0 R 2 0 R ]"; a null
    // Vector is logged and gives null.
    String result = null;
    try
    {
      StringBuffer arrayBuffer = new StringBuffer();
      arrayBuffer.append("[ ");
      int size = references.size();
      for (int i=0; i<size; i++)
      {
        arrayBuffer.append((String)references.elementAt(i)).append(' ');
      }
      arrayBuffer.append(']');
      result = arrayBuffer.toString();
      arrayBuffer = null;
    }
    catch (Throwable t)
    {
      Logger.log(t);
    }
    return result;
  }

  private Vector getReferencesFromArray(String arrayValue)
  {
    // Splits an array value at each 'R' into trimmed "n g R" strings, dropping the brackets: "[1 0
    // R 2 0 R]" gives "1 0 R" and "2 0 R". Text after the last 'R' is discarded.
    Vector result = new Vector(1,1);
    int length = arrayValue.length();
    StringBuffer refBuffer = null;
    for (int i=0; i<length; i++)
    {
      char ch = arrayValue.charAt(i);
      if (ch == 'R')
      {
        refBuffer.append(ch);
        result.addElement(refBuffer.toString().trim());
        refBuffer = null;
      }
      else if (ch != '[' && ch != ']')
      {
        if (refBuffer == null)
        {
          refBuffer = new StringBuffer();
        }
        refBuffer.append(ch);
      }
    }
    refBuffer = null;
    return result;
  }
  
  private Vector getListFromArray(String arrayValue)
  {
    // Returns only the object numbers of an array of references. A buffer opens after '[' or 'R',
    // digits go into it, and the first char at or below space closes it; digits while no buffer is
    // open, the generation numbers, are ignored. Example: "[1 0 R 2 0 R ]" gives "1" and "2". A
    // value without '[' is taken as a reference to an array object, which is read and parsed the
    // same way.
    if (arrayValue.indexOf("[") != -1)
    {
      Vector result = new Vector(1,1);
      int length = arrayValue.length();
      StringBuffer numberBuffer = null;
      for (int i=0; i<length; i++)
      {
        char ch = arrayValue.charAt(i);
        // end of number value
        if ((ch <= ' ') && (numberBuffer != null) && (numberBuffer.length() != 0))
        {
          result.addElement(numberBuffer.toString());
          numberBuffer = null;
        }
        // continue a number
        else if (((0x30 <= ch) && (ch <= 0x39)) && (numberBuffer != null))
        {
          numberBuffer.append(ch);
        }
        // prepear for number's start
        else if (ch == 'R' || ch == '[')
        {
          numberBuffer = new StringBuffer();
        }
      }
      return result;
    }
    else
    {
      String objectNumber = getObjectNumber(arrayValue);
      PDFObjectInfo pdfObjectInfo = getPDFObjectInfo(objectNumber);
      PDFObject pdfObject = pdfObjectInfo.getPDFObject();
      arrayValue = pdfObject.getNonDictionary().trim();
      return getListFromArray(arrayValue);
    }
  }

  private XObjectStorage getXObjectStorage(String pageKey)
  {
    // Returns the storage for pageKey, creating the table and the entry on first use.
    if (mPageXObjectStorage == null)
    {
      mPageXObjectStorage = new XDOTable();
    }
    XObjectStorage xObjectStorage = 
      (XObjectStorage)mPageXObjectStorage.getObject(pageKey);
    if (xObjectStorage == null)
    {
      xObjectStorage = new XObjectStorage();
      mPageXObjectStorage.put(pageKey, xObjectStorage);
    }
    return xObjectStorage;
  }
  
  private void addNewMatrix(WidgetInfo widgetInfo, PDFObject apPDFObject)
  {
    // Makes the appearance's /Matrix place it at the widget. The existing matrix, or the identity
    // [1 0 0 1 0 0] when absent, is combined by FPUtil.productMatrix with a translation to the
    // widget rect's lower-left corner; rect [100 200 300 220] translates by 100 200. The object
    // number is recorded so hasNewMatrix prevents applying the translation twice.
    String existingMatrixValue = (String)apPDFObject.getAttributeValue("/Matrix");
    float[] matrix1 = new float[6];
    if (existingMatrixValue != null)
    {
      matrix1 = PDFObjectUtil.getRectCoords(existingMatrixValue);
    }
    else // set default matrix
    {
      matrix1[0] = 1.0f;
      matrix1[1] = 0.0f;
      matrix1[2] = 0.0f;
      matrix1[3] = 1.0f;
      matrix1[4] = 0;
      matrix1[5] = 0;
    }

    float[] rectCoords = widgetInfo.getRectCoords();
    float[] matrix2 = new float[6];
    matrix2[0] = 1.0f;
    matrix2[1] = 0.0f;
    matrix2[2] = 0.0f;
    matrix2[3] = 1.0f;
    matrix2[4] = rectCoords[0];
    matrix2[5] = rectCoords[1];

    float[] matrix3 = FPUtil.productMatrix(matrix1, matrix2);

    StringBuffer matrixValueBuffer = new StringBuffer("[");
    for (int t = 0; t < matrix3.length; t++)
    {
       matrixValueBuffer.append(String.valueOf(matrix3[t]));
       matrixValueBuffer.append(' ');
    }
    matrixValueBuffer.append(']');
    apPDFObject.setAttribute("/Matrix", matrixValueBuffer.toString());
    matrixValueBuffer = null;
    
    int objectNumber = apPDFObject.getObjectNumber();
    mObjectNumberHavingNewMatrix.addElement(new Integer(objectNumber));
  }

  private Vector parseArgsOfAFSimple_Calculate(String calcObj)
  {
    Vector result = new Vector();
    try
    {
      // Extracts the quoted strings of an AFSimple_Calculate call, from the first '(' after the
      // function name up to the first backslash-escaped ')'. The first string is the operator and
      // the rest are field names: argument text "SUM", new Array ("a", "b" yields SUM, a, b.
      // Errors are logged and the strings found so far are returned.
      int functionIdx = calcObj.indexOf("AFSimple_Calculate");
      if (functionIdx != -1)
      {
        int bracketStIdx = calcObj.indexOf("(", functionIdx) ;
        int bracketEdIdx = calcObj.indexOf("\\)", functionIdx);
        String argumentStr = calcObj.substring(bracketStIdx + 1, bracketEdIdx);
        int dblQtStIdx = 0;
        int dblQtEdIdx = -1;
        while (dblQtStIdx != -1)
        {
          // The first pass has no pair yet; each later pass stores the pair located at the end of
          // the previous pass, and the loop stops when no further opening quote exists.
          if(dblQtEdIdx != -1)
          {
            String fieldName = argumentStr.substring(dblQtStIdx + 1, dblQtEdIdx);
            result.addElement(FormUtil.removeLineSeparator(fieldName)); 
          }
          dblQtStIdx = argumentStr.indexOf("\"", dblQtEdIdx+1);
          dblQtEdIdx = argumentStr.indexOf("\"", dblQtStIdx+1); 
        }
      }
    }
    catch (Exception exc) { Logger.log(exc); }
    return result;
  }
  
  private String handleCalculationField(PDFObject newWidgetObj, String xmlData, XDOTable dataTable)
  {
    // Returns the computed value of a field whose /AA /C action holds an AFSimple_Calculate
    // script, reading operand values from dataTable by field name. With no /AA, no /C, no operator
    // or any error, xmlData is returned unchanged. A result is formatted by Double.toString, e.g.
    // "5.0".
    String AA_Str = (String)newWidgetObj.getAttributeValue("/AA");
    if (AA_Str == null || AA_Str.length() == 0) return xmlData;
    try
    {
      Hashtable aaDictHash = PDFObjectUtil.parseDictionary(AA_Str);
      if(aaDictHash == null)
        return xmlData;
      String C_Str = (String)aaDictHash.get("/C");
      if (C_Str == null || C_Str.length() == 0) return xmlData;
      PDFObject javascriptObj = getPDFObject(getObjectNumber(C_Str));
      Vector args = parseArgsOfAFSimple_Calculate((String)javascriptObj.getAttributeValue("/JS"));
      String operator = args.size() != 0 ? (String)args.elementAt(0) : null;
      if (operator == null) return xmlData;
      Vector operands = new Vector();
      for (int i=1; i<args.size(); ++i)
      {
        operands.addElement(dataTable.getValue((String)args.elementAt(i)));
      }
      return Double.toString(calculateOperator(operator, operands)); 
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return xmlData;
  }
  
  private double calculateOperator(String operator, Vector operands)
  {
    // Applies SUM, PRD, AVG, MIN or MAX, ignoring case; any other operator gives 0. SUM counts
    // unparsable values as 0; the others parse as float. PRD keeps 0 unless there are at least two
    // operands, and AVG divides only when there are at least two, so one operand returns its own
    // value. Example: AVG of "2" and "4" is 3.0.
    double result = 0;
    if ("SUM".equalsIgnoreCase(operator))
    {     
      for (int j=0; j<operands.size(); ++j)
      {
        double eachValue = 0;
        try
        {
          eachValue = VersionUtil.parseDouble((String)operands.elementAt(j));
        }
        catch (NumberFormatException nfe)
        {
          eachValue = 0;
        }
        result += eachValue;
      }
    }
    else if ("PRD".equalsIgnoreCase(operator)) // PROD
    {
      float tempVal = 1f;
      for (int j=0; j<operands.size(); ++j)
      {
        tempVal *= VersionUtil.parseFloat((String)operands.elementAt(j));
      }
      if(operands.size() > 1)
        result = tempVal;
    }
    else if ("AVG".equalsIgnoreCase(operator)) // AVERAGE
    {
      for (int j=0; j<operands.size(); ++j)
      {
        result += VersionUtil.parseFloat((String)operands.elementAt(j));
      }
      if(operands.size() > 1)
        result = (float)(result / operands.size());
    }
    else if ("MIN".equalsIgnoreCase(operator)) // Minimum
    {
      for (int j=0; j<operands.size(); ++j)
      {
        if (j == 0)
        { result = VersionUtil.parseFloat((String)operands.elementAt(j)); continue; }
        float tempVal = VersionUtil.parseFloat((String)operands.elementAt(j));
        result = (result > tempVal) ? tempVal : result;
      }
    }
    else if ("MAX".equalsIgnoreCase(operator)) // Maximum
    {
      for (int j=0; j<operands.size(); ++j)
      {
        if (j == 0)
        {  result = VersionUtil.parseFloat((String)operands.elementAt(j)); continue; }
        float tempVal = VersionUtil.parseFloat((String)operands.elementAt(j));
        result = (result < tempVal) ? tempVal : result;
      }
    }
    return result;
  }
  
  public void drawData(XDOTable dataTable)
  {
    // Writes the values in dataTable into every collected field and widget, then turns the
    // collected page XObjects into page content. Call it after collectFormFields and, for a copy,
    // after copyDocument, since it reads the current mapping.
    boolean isDocumentCopied = mCopyDocumentInfo.isDocumentCopied();
    
    int size = mFieldsInfo.getNumberOfFields();
    
    dataTable.getKeys();
    String fieldName = null;
    FieldInfo fieldInfo = null;
    Vector widgetInfoVector = null;
    int fieldType = -1;
    String xmlData = null;
    for (int i=0; i<size; i++)
    {
      fieldName = mFieldsInfo.getFieldName(i);
      fieldInfo = mFieldsInfo.getFieldInfo(fieldName);
      fieldType = fieldInfo.getType();
      // Signature fields never receive data.
      if (fieldType == 105) // signature
      {
        continue;
      }

      xmlData = dataTable.getValue(fieldName);
      
      widgetInfoVector = fieldInfo.getWidgets();
      if (widgetInfoVector != null)
      {
        int numberOfWidgets = widgetInfoVector.size();
        for (int j=0; j<numberOfWidgets; j++)
        {
    	    PDFObject newWidgetObj = null;
    	    WidgetInfo widgetInfo = (WidgetInfo)widgetInfoVector.elementAt(j);
    	    String V_Str = null;
    	    // With fields kept, the widget to update is the template widget or, after
    	    // copyDocument, its clone; widgets missing from the mapping are skipped.
    	    if (!this.mRemovePDFFields)
    	    {
    	      if(!isDocumentCopied)
    	      {
        	    Integer newWidgetKey = new Integer(widgetInfo.getObjectNumber());
        	    newWidgetObj = getPDFObject(newWidgetKey);
      	    }
            else
            {
              Integer newWidgetKey = (Integer)mCopyDocumentInfo.mKeyMappingTable.getObject(new Integer(widgetInfo.getObjectNumber()));
              if (newWidgetKey == null)
              {
                continue;
              }
              newWidgetObj = mNewPDFObjectInfoStorage.getObject(newWidgetKey);
            }
            
            // apply the field's calculation script, skip empty data
            xmlData = handleCalculationField(newWidgetObj, xmlData, dataTable);
            // Empty data leaves this widget untouched when fields are kept.
            if (xmlData == null || xmlData.length() == 0)
            {
              continue;
            }

            V_Str = xmlData;
            // Value prepared for /V: line breaks adjusted by FormUtil.deAdjustCR, a Unicode header
            // added by putUnicodeHeader, then escaped for a PDF literal string.
            V_Str = FormUtil.deAdjustCR(V_Str);
            V_Str = FormUtil.putUnicodeHeader(V_Str);
            V_Str = PDFString.escape(V_Str);
          }
          String pageKey = widgetInfo.getPageKey();
          
      	  String newPageKey = null;
          String templateAPReference = null;
          String newAPReference = null;
          String newAPKey = null;
      	  int generationNumber = 0;
          PDFObject newAPPDFObject = null;
          String templateAPKey = null;
          PDFObject templateAPPDFObject = null;
          switch (fieldType)
          {
            case 100: // text field
              if (!this.mRemovePDFFields)
              {
                newWidgetObj.setAttribute("/V", "(" + V_Str + ")");
              }
              
              templateAPReference = widgetInfo.getAPReference();
              templateAPKey = PDFObjectUtil.getObjectNumber(templateAPReference);
              // The template's own number when not copied, so the template stream is overwritten
              // in place; a fresh number per copy otherwise.
              newAPKey = getNewAPKey(templateAPReference);
              
              templateAPPDFObject = getPDFObject(templateAPKey);
              // 'hasNewMatrix' determines if matrix has been updated for the AP
              // or not. Matrix must be updated in case of being used as a 
              // Template document
              if (!hasNewMatrix(templateAPPDFObject))
              {
                addNewMatrix(widgetInfo, templateAPPDFObject);
                addNewObject(templateAPPDFObject.getObjectNumber(), templateAPPDFObject.getRevisionNumber(),
                  templateAPPDFObject, true);
              }
              
              // The data is written into a clone so the template stream object itself stays
              // unfilled for later copies.
              newAPPDFObject = (PDFObject)templateAPPDFObject.clone();

              if (getObjectNumber(templateAPReference).equals(newAPKey))
              {
                // Reusing the template number keeps its generation; a fresh number starts at
                // generation 0.
                generationNumber = Integer.parseInt(PDFObjectUtil.getRevisionNumber(templateAPReference));
              }
              else 
              {
                generationNumber = 0;
                newAPPDFObject.setObjectNumber(Integer.parseInt(newAPKey));
                newAPPDFObject.setRevisionNumber(0);
              }
              // With no text the clone is queued as the empty template appearance.
              if (xmlData != null && !("".equals(xmlData)))
              {
                writeDataToAPPDFObject(xmlData, widgetInfo, newAPPDFObject);
              }
              addNewObject(Integer.parseInt(newAPKey), generationNumber, newAPPDFObject, true);

              if (!this.mRemovePDFFields)
              {
                // write new object reference into widget's /AP
                try
                {
                  Hashtable dictHash = PDFObjectUtil.parseDictionary((String)newWidgetObj.getAttributeValue("/AP"));
                  if (dictHash == null)
                  {
                    newWidgetObj.setAttribute("/AP", "<</N " + newAPKey + " 0 R>>");
                  }
                  else
                  {
                    dictHash.put("/N", newAPKey + " 0 R");
                    newWidgetObj.setAttribute("/AP", PDFObjectUtil.makeDictionary(dictHash));
                  }
                }
                catch (Throwable t)
                {
                  t.printStackTrace();
                }
              }
              break;
              
            case 102: // radio button
            case 101: // check box
              // Becomes non-null only when the widget has no /T, in which case the value goes on
              // the parent field instead.
              PDFObject parentObj = null;
              
              if (!this.mRemovePDFFields)
              {
                String t_val = (String)newWidgetObj.getAttributeValue("/T");
                if (t_val != null)
                {
                  // A widget that is itself the field gets /V as a name, e.g. value Yes becomes
                  // /Yes; a parent field gets the raw value.
                  newWidgetObj.setAttribute("/V", "/" + xmlData);
                }
                else
                {
                  if(!isDocumentCopied)
                  {
                    parentObj = getPDFObject(new Integer(fieldInfo.getObjectNumber()));
            	      addNewObject(parentObj.getObjectNumber(), parentObj.getRevisionNumber(), parentObj, true);
                  }
                  else
                  {
                    parentObj = mNewPDFObjectInfoStorage.getObject((Integer)mCopyDocumentInfo.mKeyMappingTable.getObject(new Integer(fieldInfo.getObjectNumber())));
                  }
                  parentObj.setAttribute("/V", xmlData);
                }
              }
              
              // The /Opt entry for this widget's position within the field.
              String optValue = fieldInfo.getOptValue(j);
              XDOTable apTable = widgetInfo.getAPReferences();
              // The appearance chosen is the one named '/' + value; if missing and the value
              // equals the widget's /Opt entry, the first non-Off appearance; otherwise the /Off
              // one. Null data keeps the appearance of the widget's current /AS state.
              if (xmlData != null)
              {
                templateAPReference = apTable.getValue('/' + xmlData);
                if (templateAPReference == null)
                {
                  if (xmlData.equals(optValue))
                  {
                    templateAPReference = getAPReference(apTable, false);
                  }
                  templateAPReference = (templateAPReference == null) ? apTable.getValue("/Off") : templateAPReference;
                }
              }
              else
              {
                String asValue = widgetInfo.getAS();
                templateAPReference = apTable.getValue(asValue);
              }
        	    if (templateAPReference == null)
        	    {
        	      // As for radiobutton/checkbox, it is possible for a field 
        	      // to have no Kid value.   
        	      //                     
        	      //  21 0 obj
        	      //  <</Fields 23 0 R/DR<</Font<</Helv 10 0 R/ZaDb 11 0 R>>>>/DA(/ZaDb 0 Tf 0 g )>>
        	      //  endobj
        	      //  23 0 obj
        	      //  [24 0 R ]
        	      //  endobj
        	      //  24 0 obj
        	      //  <</FT/Btn/Ff 2/T(tesItem)/V/Choice2/A<</S/JavaScript/JS(var nd=this.getField("tesItem");nd.currentValueIndices==0?app.alert("File->Document Properties->Fonts->"):0;)>>/Kids[25 0 R ]>>
        	      //  endobj
        	      //  25 0 obj
        	      //  <</Subtype/Widget/AS/Choice2/Parent 24 0 R/Rect[147.00 527.00 159.00 539.00]/F 4/AP<</D<</Choice1 26 0 R/Choice2 27 0 R>>/N<</Choice1 28 0 R>>>>>>
        	      //  endobj
        	      //  26 0 obj
        	      //  <</Length 0/BBox[0.00 0.00 12.00 12.00]/FormType 1/Resources<<>>>>stream
        	      //  endstream
        	      //  endobj
        	      continue;
        	    }
              templateAPKey = PDFObjectUtil.getObjectNumber(templateAPReference);
              // Button appearances are shared rather than cloned, so the template number is used
              // even for copies.
              newAPKey = templateAPKey;

              templateAPPDFObject = getPDFObject(templateAPKey);

              if (mWrittenAPStorage == null)
              {
                mWrittenAPStorage = new Vector(10);
              }
              if (!hasNewMatrix(templateAPPDFObject))
              {
                addNewMatrix(widgetInfo, templateAPPDFObject);
                addNewObject(templateAPPDFObject.getObjectNumber(), templateAPPDFObject.getRevisionNumber(),
                    templateAPPDFObject, true);
                mWrittenAPStorage.add(Integer.valueOf(templateAPPDFObject.getObjectNumber()));
              }
              // Queues the stream once even when its matrix was already set earlier, e.g. after
              // reset emptied this list.
              if (!mWrittenAPStorage.contains(templateAPPDFObject.getObjectNumber()))
              {
                addNewObject(templateAPPDFObject.getObjectNumber(), templateAPPDFObject.getRevisionNumber(),
                  templateAPPDFObject, true);
                mWrittenAPStorage.add(Integer.valueOf(templateAPPDFObject.getObjectNumber()));
              }
              
              if (!this.mRemovePDFFields)
              {
                // A widget that is its own field shows the /Opt entry as /AS when present,
                // otherwise the value; kids of a parent field show the value.
                if (parentObj == null)
                {
                  if(optValue == null)
                  {
                    newWidgetObj.setAttribute("/AS", "/" + xmlData);
                  }
                  else
                  {
                    newWidgetObj.setAttribute("/AS", "/" + optValue);
                  }
                }
                else
                {
                  newWidgetObj.setAttribute("/AS", "/" + xmlData);
                }
              }
              break;
            default:
              // Push buttons, choice fields and unknown types are not drawn and not placed.
              continue;
          }
          if (!this.mRemovePDFFields)
          {
            addNewObject(newWidgetObj.getObjectNumber(), newWidgetObj.getRevisionNumber(), newWidgetObj, true);
          }
          
          // Reference to the filled appearance in "n g R" form, e.g. "40 0 R".
          StringBuffer newAPRefBuffer = new StringBuffer(newAPKey);
          newAPRefBuffer.append(' ').append(generationNumber).append(" R");
          newAPReference = newAPRefBuffer.toString();
          newAPRefBuffer = null;

          if (!isDocumentCopied)
          {
            // The page to draw on: the template page, or the page copy from the mapping.
            newPageKey = pageKey;
          }
          else
          {
            Integer newPageKeyInteger = (Integer)mCopyDocumentInfo.mKeyMappingTable.getObject(new Integer(pageKey));
            newPageKey = newPageKeyInteger.toString();
          }
          
          // if copyDocument is published before drawData method is invoked, 
          // this module has to draw data on copied pages.
          if (this.mRemovePDFFields || fieldType != 100)
          {
          // Flattened fields, and check boxes and radio buttons even when fields are kept, are
          // drawn as page XObjects; a kept text field shows only through its own widget
          // appearance.
          XObjectStorage xObjectStorage = getXObjectStorage(newPageKey);
          StringBuffer nameBuffer = new StringBuffer();
          // XObject name "/pageKey-i-j", e.g. "/12-3-0" for widget 0 of field 3 on template page
          // 12, unique per widget within one page storage.
          nameBuffer.append('/').append(pageKey).append('-').append(i).append('-').append(j);
          xObjectStorage.addXObject(nameBuffer.toString(), newAPReference);
          nameBuffer = null;
          }
        }
      }
    }
    try
    {
      // Failures while building page contents are logged instead of thrown, so the field values
      // already queued stay queued.
      generateXObjectContents();
    }
    catch(Throwable t)
    {
      Logger.log(t);
    }
  }

  private String getAPReference(XDOTable apTable, boolean isOff)
  {
    // Returns the reference of the first key that is /Off (isOff true) or is not /Off (isOff
    // false), in the table's key order; null when there is none.
    Vector keys = apTable.getKeys();
    int size = keys.size();
    for(int i=0; i<size; i++)
    {
      String key = (String)keys.elementAt(i);
      if (isOff && key.equalsIgnoreCase("/Off"))
      {
        return apTable.getValue(i);
      }
      else if (!isOff && !key.equalsIgnoreCase("/Off"))
      {
        return apTable.getValue(i);
      }
    }
    return null;
  }
  
  /**
   * Appearance object numbers whose /Matrix already includes the widget offset.
   */
  private Vector mObjectNumberHavingNewMatrix = new Vector();
  
  private boolean hasNewMatrix(PDFObject templateAPPDFObject)
  {
    int objectNumber = templateAPPDFObject.getObjectNumber();
    // Linear search; equal Integer values match through equals.
    return (mObjectNumberHavingNewMatrix.indexOf(new Integer(objectNumber)) != -1) ? true: false;
  }
  
  private String getObjectReference(PDFObject pdfObject)
  {
    return getObjectReference(pdfObject.getObjectNumber(), pdfObject.getRevisionNumber());
  }
  
  private String getObjectReference(int objectNumber, int revisionNumber)
  {
    // Formats "12 0 R" style references.
    StringBuffer refBuffer = new StringBuffer();
    refBuffer.append(objectNumber).append(' ');
    refBuffer.append(revisionNumber).append(" R");
    return refBuffer.toString();
  }

  private void generateXObjectContents()
    throws Throwable
  {
    // For each page that received appearances: the page (the copy from mNewPageObjectsList, else a
    // clone of the template page) gets a cloned /Resources object with the XObject entries added,
    // and a new content stream of "/name Do" lines appended to /Contents. The table is cleared at
    // the end.
    if (mPageXObjectStorage == null)
    {
      return;
    }

    String newPageKey = null;
    XObjectStorage xObjectStorage = null;
    PDFObject newPagePDFObject = null;
    int size = mPageXObjectStorage.size();
    for (int i=0; i<size; i++)
    {
      newPageKey = mPageXObjectStorage.getKey(i);
      xObjectStorage = (XObjectStorage)mPageXObjectStorage.getObject(i);
      
      String resourceXObjectInfo = xObjectStorage.getResourceInfo();
      String contentStreamBody = xObjectStorage.getContentStreamBody();
      // Cleared only after both strings were taken, since they are built lazily from the table.
      xObjectStorage.cleanup();
      xObjectStorage = null;
      
      if (resourceXObjectInfo != null && contentStreamBody != null)
      {
      newPagePDFObject = this.mCopyDocumentInfo.getNewPagePDFObject(newPageKey);
      if (newPagePDFObject == null) // real value
      {
        // invoke this block if page has not been written.
        PDFObject templatePDFObject = getPDFObject(newPageKey);
        newPagePDFObject = (PDFObject)templatePDFObject.clone();
      }

      String resourcesKey = getResourceKey(newPagePDFObject);
      PDFObject existingResourcesPDFObject = getPDFObject(resourcesKey);
      // Resources are cloned under a new number, so the template's shared resources stay untouched
      // for other pages and copies.
      PDFObject newResourcesPDFObject = (PDFObject)existingResourcesPDFObject.clone();
      
      int newResourcesObjectNumber = createNewObject();
      newResourcesPDFObject.setObjectNumber(newResourcesObjectNumber);
      newResourcesPDFObject.setRevisionNumber(0);
      
      String xobjectValue = (String)newResourcesPDFObject.getAttributeValue("/XObject");
      
      StringBuffer xobjectValueBuffer = new StringBuffer();
      if (xobjectValue == null)
      {
        xobjectValueBuffer.append("<<").append(resourceXObjectInfo).append(">>");
      }
      else
      {
        xobjectValue = xobjectValue.trim();
        char firstChar = xobjectValue.charAt(0);
        // An inline /XObject dictionary gets the new entries inserted just before its closing
        // ">>".
        if (firstChar == '<')
        {
          xobjectValueBuffer.append(xobjectValue);
          xobjectValueBuffer.insert(xobjectValue.length()-2, ' ' + resourceXObjectInfo);
          newResourcesPDFObject.setAttribute("/XObject", xobjectValueBuffer.toString());
        }
        else if ('0' <= firstChar && firstChar <= '9')
        {
          // An indirect /XObject dictionary is copied inline with the new entries, leaving the
          // original object as it was.
          String xobjectValueKey = getObjectNumber(xobjectValue);
          PDFObject xobjectValuePDFObject = getPDFObject(xobjectValueKey);
          String xobjectDictionaryBody = xobjectValuePDFObject.getDictionaryBody();
          xobjectDictionaryBody = xobjectDictionaryBody.trim();
          xobjectValueBuffer.append(xobjectDictionaryBody);
          xobjectValueBuffer.insert(xobjectDictionaryBody.length()-2, ' ' + resourceXObjectInfo);
        }
        else
        {
          xobjectValueBuffer = null;
          Logger.log("XObject information could not be added to Page's Resources", 5);
        }
      }
      
      if (xobjectValueBuffer != null)
      {
        newResourcesPDFObject.setAttribute("/XObject", xobjectValueBuffer.toString());
        xobjectValueBuffer = null;
      }
      addNewObject(newResourcesObjectNumber, 0, newResourcesPDFObject);
      newPagePDFObject.setAttribute("/Resources", getObjectReference(newResourcesPDFObject));

      int newContentsKey = createNewObject();
      StringBuffer newContentsBuffer = new StringBuffer();
      newContentsBuffer.append(newContentsKey).append(" 0 obj\r\n");
      // /Length is one less than the body length, so the '\r' ending the last Do line falls
      // outside the counted bytes.
      newContentsBuffer.append("<< /Length ").append(contentStreamBody.length()-1).append(" >>\r\n");
      newContentsBuffer.append("stream\r\n");
      newContentsBuffer.append(contentStreamBody);
      newContentsBuffer.append("endstream\r\n");
      newContentsBuffer.append("endobj\r\n");
      
      addNewObject(newContentsKey, 0, newContentsBuffer.toString(), true);
      newContentsBuffer = null;
      try
      {
        String newContentsRef = getObjectReference(newContentsKey, 0);

        String contentsValue = (String)newPagePDFObject.getAttributeValue("/Contents");
        contentsValue = contentsValue.trim();
        
        Vector references = null;
        char firstChar = contentsValue.charAt(0);
        // The new stream goes last in /Contents, so it draws after the template content and after
        // the Q stream added by collectPages.
        if (firstChar == '[')
        {
          references = getReferencesFromArray(contentsValue);
          references.addElement(newContentsRef);
        }
        else if ('0' <= firstChar && firstChar <= '9')
        {
          references = new Vector();
          references.addElement(contentsValue);
          references.addElement(newContentsRef);
        }
        String newPageContents = composeArray(references);
        newPagePDFObject.setAttribute("/Contents", newPageContents);
        addNewObject(newPagePDFObject.getObjectNumber(), newPagePDFObject.getRevisionNumber(), newPagePDFObject, true);
        references = null;
      }
      catch (Throwable t)
      {
        Logger.log(t);
      }
      }
    }

    // every page's XObject storage has been cleaned up above
    mPageXObjectStorage = null;
  }
  
  private String getResourceKey(PDFObject pagePDFObject)
  {
    // Returns the object number of the page's /Resources. An inline dictionary is first moved into
    // a new object, queued and registered as a template object, and the page's /Resources is
    // pointed at it, so the caller can always clone resources by number.
    String resourcesValue = (String)pagePDFObject.getAttributeValue("/Resources");
    resourcesValue = resourcesValue.trim();
    if (resourcesValue.charAt(0) == '<')
    {
      int newObjectNumber = createNewObject();
      StringBuffer newObjectBuffer = new StringBuffer();
      newObjectBuffer.append(newObjectNumber).append(" 0 obj\r\n");
      newObjectBuffer.append(resourcesValue).append("\r\nendobj\r\n");
      addNewObject(newObjectNumber, 0, newObjectBuffer.toString());
      
      PDFObjectInfo newResourcePDFObjectInfo = createPDFObjectInfo(newObjectNumber, 0, newObjectBuffer.toString());
      addTemplateObject(newResourcePDFObjectInfo);
      resourcesValue = new StringBuffer().append(newObjectNumber).append(" 0 R").toString();
      pagePDFObject.setAttribute("/Resources", resourcesValue);
    }
    return getObjectNumber(resourcesValue);
  }
  
  private void writeDataToAPPDFObject(String data, WidgetInfo widgetInfo, PDFObject newAPPDFObject)
  {
    // Writes one text value into a text-field appearance clone: applies the field's format,
    // chooses the font, builds the BMC/EMC content stream, merges the font into /Resources and
    // queues the appearance.
    String formatReference = widgetInfo.getFormatReference();
    
    if(formatReference != null)
    {
        PDFObject formatPDFObject = getPDFObject(getObjectNumber(formatReference));
        // Formatting uses the font controller's locale and mTimeZone, or the JVM default zone when
        // none was set.
        data = PDFObjectUtil.applyFormat(data, formatPDFObject, LocaleUtil.getLocale(mFontCtrl.getLocale()), 
		    (mTimeZone != null) ? mTimeZone: TimeZone.getDefault());
        formatPDFObject = null;
      }
    
    DAStruct fontStruct = widgetInfo.getFontInfo();
    String fontName = fontStruct.getFontName();
    float fontSize = fontStruct.getFontSize();
    String restOfDA = fontStruct.getRestOfDA();
    
    String baseFontName = mFieldsInfo.getBaseFontName(fontName);
    
    // a font size of 0 means the size is calculated from the field's box
    int alignment = widgetInfo.getAlignment();
    
    // if glyph does not exist, old font is replaced by a default font.
    if ( ! mFontCtrl.glyphExists(baseFontName, data) )
    	baseFontName = "default";
    
    // With a TrueType substitute the font name becomes its alias and the reference uses the object
    // number reserved by mapFontFromConfig; otherwise the reference is looked up among the form's
    // default fonts further below.
    boolean useTTF = mFontCtrl.isTTFUsed(baseFontName);

    String fontReference = null;

    if(useTTF)
    {
    Integer fontKey = mFontCtrl.getTTFKey(baseFontName);
    
    // Reset font name for the field
    fontName = mFontCtrl.getTTFAliasName(baseFontName);
    
    StringBuffer fontRefBuffer = new StringBuffer();
    fontRefBuffer.append(fontKey).append(" 0 R");
    fontReference = fontRefBuffer.toString();
    fontRefBuffer = null;
    fontKey = null;
    }
    
    boolean isMultiLineEnabled = widgetInfo.getMultiLine();
    boolean isComb = widgetInfo.getComb();
    int maxLen = widgetInfo.getMaxLen();
    
    String bboxValue = (String)newAPPDFObject.getAttributeValue("/BBox");
    float[] bboxCoords = PDFObjectUtil.getRectCoords(bboxValue);
    // Width and height come from the third and fourth BBox numbers, e.g. [0 0 120 20] gives 120 by
    // 20.
    float fieldLength = bboxCoords[2];
    float fieldHeight = bboxCoords[3];
    
    if (fontSize == 0.0f)
    {
      // A font size of 0 is replaced by PDFObjectUtil.adjustFontSize from the text and the box
      // size.
      fontSize = PDFObjectUtil.adjustFontSize(data, fontSize, baseFontName, isMultiLineEnabled, 
                                              fieldLength, fieldHeight, mFontCtrl);
    }
    StringBuffer streamBodyBuffer = new StringBuffer();
    // Stream layout: "/Tx BMC", "q", a BT..ET that sets the font and the rest of the DA, one
    // BT..ET per line of text, then "Q" and "EMC".
    streamBodyBuffer.append("\n/Tx BMC\n").append("q\n");
    streamBodyBuffer.append("BT\n").append(fontName).append(' ');
    streamBodyBuffer.append(fontSize).append(" Tf\n");
    
    if (restOfDA != null && restOfDA.length()>0)
    {
      streamBodyBuffer.append(restOfDA+"\n");
    }
    streamBodyBuffer.append("ET\n");

    float currentHeight = 0;
    
    if (isMultiLineEnabled)
    {
	    try
      {
	    	Vector dataList = FormUtil.wrapAndSeparateLines(FormUtil.adjustCR(data), fontSize, baseFontName,
	    			                                            fieldLength, fieldHeight, mFontCtrl, alignment);
	    	int size = dataList.size();
	    	
	    	for(int k=0; k<size; k++)
	    	{
	    		// Baseline of line k counted from the top: (h - 1) - size * (k + 1); with h 50 and
	    		// size 10 the lines sit at 39, 29 and 19.
	    		currentHeight = (fieldHeight - 1) - (fontSize * (k + 1));
	    		String eachLineData = (String)dataList.elementAt(k);  
	            composeEachLine(streamBodyBuffer, eachLineData, baseFontName, fontSize, fieldLength, 
	    		    currentHeight,	alignment, useTTF, false, -1);
	    	}
	    }
      catch(Throwable t)
      {
        Logger.log(t, 1);
        // If wrapping fails the whole value goes on one line near the vertical middle.
        composeEachLine(streamBodyBuffer, data, baseFontName, fontSize, fieldLength, fieldHeight/2-(fontSize/2), alignment, useTTF, false, -1);
      }
    }
    else
    { 
      // Single-line bidirectional text is reordered first; left alignment (0) selects Bidi mode 0.
      boolean isBidiData = Bidi.isBidiString(data);
      if (isBidiData)
      {
        Bidi bidi = new Bidi();
        if(alignment == 0)
        {
          bidi.setMode(0);
        }
        String locale = mFontCtrl.getLocale();
        if (locale != null)
        {
          bidi.setLocale(locale);
        }
        data = bidi.process(data);
      }
                              
    	// Vertically centred when the box is taller than size + 1: h 20 and size 10 gives 5;
    	// otherwise (h - 1) - size, e.g. h 10 and size 10 gives -1.
    	if (fieldHeight > fontSize + 1)
      {
        currentHeight = (fieldHeight/2)-(fontSize/2);
      }
      else
      {
    	  currentHeight = (fieldHeight - 1) - fontSize;
      }
      composeEachLine(streamBodyBuffer, data, baseFontName, fontSize, fieldLength, currentHeight,
              alignment, useTTF, isComb, maxLen);
    }

    streamBodyBuffer.append("\nQ").append("\nEMC\n");

    newAPPDFObject.appendStream(streamBodyBuffer.toString());

    if(fontReference == null)
    {
      // Non-TrueType fonts reuse the form's default font resource of the same name.
      fontReference = mFieldsInfo.getDefaultFontReference(fontName);
    }

    // add the used font's reference to /Resources of the AP
    StringBuffer newFontBuffer = new StringBuffer();
    newFontBuffer.append(fontName).append(' ').append(fontReference);

    String resourcesValue = (String)newAPPDFObject.getAttributeValue("/Resources");
    
    String newResourcesValue = null;
    // Without /Resources the appearance gets "<< /Font << name ref >> >>". Otherwise the font
    // entry is inserted before the first ">>" of /Font, an indirect /Font is first copied inline,
    // and the dictionary is rebuilt from the Hashtable, whose key order is not defined.
    if (resourcesValue == null)
    {
      StringBuffer resourcesValueBuffer = new StringBuffer();
      resourcesValueBuffer.append("<< /Font << ").append(newFontBuffer.toString()).append(" >> >>");
      newResourcesValue = resourcesValueBuffer.toString();
      resourcesValueBuffer = null;
    }
    else
    {
      Hashtable resourcesTable = null;
      try
      {
        resourcesTable = PDFObjectUtil.parseDictionary(resourcesValue);
      }
      catch (Throwable t)
      {
        Logger.log(t);
      }
      if (resourcesTable != null)
      {
        String fontValue = (String)resourcesTable.get("/Font");
        StringBuffer fontValueBuffer = new StringBuffer();
        if (fontValue == null)
        {
          fontValueBuffer.append("<<").append(newFontBuffer.toString()).append(">>");
        }
        else
        {
          if (fontValue.indexOf(">>") == -1)
          {
            fontValue = getPDFObject(getObjectNumber(fontValue)).getDictionaryBody().trim();
          }
          fontValueBuffer.append(fontValue);
          // New font entry goes just before the first ">>" of /Font; an indirect /Font is
          // copied inline first.
          int index = fontValueBuffer.toString().indexOf(">>");
          fontValueBuffer.insert(index, newFontBuffer.toString());
        }
        resourcesTable.put("/Font", fontValueBuffer.toString());
        fontValueBuffer = null;

        StringBuffer resourcesValueBuffer = new StringBuffer();
        resourcesValueBuffer.append("<<");
        String key, value;
        Enumeration keys = resourcesTable.keys();
        while (keys.hasMoreElements())
        {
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
    addNewObject(newAPPDFObject.getObjectNumber(), newAPPDFObject.getRevisionNumber(), newAPPDFObject, true);
  }
  
  private void composeEachLine(StringBuffer streamBodyBuffer, String eachLineData, String baseFontName,
    float fontSize, float fieldLength, float currentHeight, int alignment, boolean useTTF, 
    boolean isComb, int maxLen)
  {
    // Emits one BT..ET text object for one line at the given position. In comb mode each of the
    // first maxLen characters is centred in its own cell of width fieldLength / maxLen using
    // relative Td moves. TrueType text uses the glyph IDs from getGlyfID as hex strings; other
    // fonts use an escaped literal string.
    streamBodyBuffer.append("BT\n");
    streamBodyBuffer.append(
      getStartingPosition(eachLineData, baseFontName, fontSize, fieldLength, currentHeight, alignment, isComb, maxLen));
    if (isComb && maxLen > 0)
    {
      float combWidth = fieldLength / maxLen;
      float xPos = 0;
      int len = (eachLineData.length() > maxLen) ? maxLen: eachLineData.length();
      for (int i=0; i<len; i++)
      {
        float charWidth = mFontCtrl.getWidth(baseFontName, eachLineData.charAt(i), fontSize);
        // Worked example with cells of 10 and glyph widths 6 then 4: the first move is 2, the
        // second 6 + 2 + 3 = 11, putting the glyph centres at 5 and 15, the middles of the first
        // two cells.
        xPos += ((combWidth - charWidth) / 2);
        streamBodyBuffer.append(Float.toString(xPos) + " 0 Td\r");
        if(useTTF)
        {
          // 'getGlyfID' returns either a String ID or an
          // Object array of String IDs and Integer offsets.
          Object val = mFontCtrl.getGlyfID(baseFontName, eachLineData.substring(i, i+1));
          // A String result is one hex string shown with Tj; an array result becomes a TJ whose
          // Strings are hex glyph runs, whose Integers are adjustments, and whose Integer[] pairs
          // close the TJ, move by dx/1000*size and -dy/1000*size with Td, and reopen it.
          if(val instanceof String)  
          {
            streamBodyBuffer.append("<");
            streamBodyBuffer.append(val);
            streamBodyBuffer.append("> Tj\r");
          }
          else if(val.getClass().isArray())
          {
            Object[] vals = (Object[])val;
            streamBodyBuffer.append("[");
            for(Object elem : vals)
            {
              if(elem instanceof String)
              {
                streamBodyBuffer.append("<");
                streamBodyBuffer.append(elem);
                streamBodyBuffer.append(">");
              }
              else if(elem instanceof Integer[])
              {
                streamBodyBuffer.append("] TJ\r");
                // Offsets are in thousandths of the font size: a pair {500, 0} at size 10 moves
                // 5.0 across.
                streamBodyBuffer.append((((Integer[])elem)[0].intValue()/1000f*fontSize) + " ");
                streamBodyBuffer.append((-((Integer[])elem)[1].intValue()/1000f)*fontSize + " ");
                streamBodyBuffer.append("Td\r");
                streamBodyBuffer.append("[");
              }
              else // space(Integer class type)
              {
                streamBodyBuffer.append(elem);
              }
            }
            streamBodyBuffer.append("] TJ\r");
          }
        }
        else
        {
          streamBodyBuffer.append("(");
          String c = PDFString.escape(eachLineData.substring(i, i+1));
          streamBodyBuffer.append(c);
          streamBodyBuffer.append(") Tj\r");
        }
        // Td is relative, so the next move starts from this glyph's origin: its width plus the gap
        // to the end of its cell.
        xPos = charWidth + ((combWidth - charWidth) / 2);
      }
    }
    else 
    {
      if(useTTF)
      {
        Object val = mFontCtrl.getGlyfID(baseFontName, eachLineData);
        if(val instanceof String)  
        {
          streamBodyBuffer.append("<");
          streamBodyBuffer.append(val);
          streamBodyBuffer.append("> Tj\r");
        }
        else if(val.getClass().isArray())
        {
          Object[] vals = (Object[])val;
          streamBodyBuffer.append("[");
          for(Object elem : vals)
          {
            if(elem instanceof String)
            {
              streamBodyBuffer.append("<");
              streamBodyBuffer.append(elem);
              streamBodyBuffer.append(">");
            }
            else if(elem instanceof Integer[])
            {
              streamBodyBuffer.append("] TJ\r");
              streamBodyBuffer.append((((Integer[])elem)[0].intValue()/1000f*fontSize) + " ");
              streamBodyBuffer.append((-((Integer[])elem)[1].intValue()/1000f*fontSize) + " ");
              streamBodyBuffer.append("Td\r");
              streamBodyBuffer.append("[");
            }
            else // space(Integer class type)
            {
              streamBodyBuffer.append(elem);
            }
          }
          streamBodyBuffer.append("] TJ\r");
        }
      }
      else
      {
      streamBodyBuffer.append('(');

      String c = PDFString.escape(eachLineData);
      streamBodyBuffer.append(c);
      streamBodyBuffer.append(") Tj\n");
      }
    }
    streamBodyBuffer.append("ET\n");
  }
  
  private String getStartingPosition(String value, String baseFontName,
    float fontSize, float fieldLength, float currentHeight, int alignment, boolean isComb, int maxLen)
  {
    // Returns "x y TD" for the first line position. Left (0) uses x = 1; centre and right use the
    // computed x, falling back to 1 when it is not positive. Comb fields count whole cells with
    // integer division: maxLen 10 and 3 characters centre 3 cells in. Otherwise width 100 and text
    // width 40 give 30 centred and 59 right-aligned.
    StringBuffer posBuffer = new StringBuffer();
    float textWidth = mFontCtrl.getTextWidth(baseFontName, value, fontSize);
    float xPos = 0;
    if (isComb && maxLen > 0)
    {
      float combWidth = fieldLength / maxLen;
      int numChars = (value.length() > maxLen) ? maxLen: value.length();
      switch (alignment)
      {
        case 0:
          posBuffer.append("1");
          break;
        case 1:
          xPos = ((maxLen - numChars) / 2) * combWidth;
          if (xPos > 0)
          {
            posBuffer.append(Float.toString(xPos));
          }
          else
          {
            posBuffer.append("1");
          }
          break;
        case 2:
          xPos = (maxLen - numChars) * combWidth;
          if (xPos > 0)
          {
            posBuffer.append(Float.toString(xPos));
          }
          else
          {
            posBuffer.append("1");
          }
          break;
      }
    }
    else
    {
      switch (alignment)
      {
        case 0:
          posBuffer.append("1");
          break;
        case 1:
          xPos = (fieldLength - textWidth)/2;
          if (xPos > 0)
          {
            posBuffer.append(Float.toString(xPos));
          }
          else
          {
            posBuffer.append("1");
          }
          break;
        case 2:
          xPos = fieldLength - textWidth - 1;
          if (xPos > 0)
          {
            posBuffer.append(Float.toString(xPos));
          }
          else
          {
            posBuffer.append("1");
          }
          break;
      }
    }
    posBuffer.append(" "+ Float.toString(currentHeight) +" TD\n");
    return posBuffer.toString();
  }

  private String getNewAPKey(String templateAPReference)
  {
    // Object number for a filled text appearance: a fresh one per copy, the template's own
    // otherwise.
    boolean isDocumentCopied = this.mCopyDocumentInfo.isDocumentCopied();
    if (isDocumentCopied)
    {
      return Integer.toString(createNewObject());
    }
    return getObjectNumber(templateAPReference);
  }

  protected void mapFontFromConfig(Properties configProp)
  {
    // in case property file has not been specified,
    if (configProp == null)
    {
      configProp = new Properties();
    }
    String defaultTTFPath = mFontCtrl.getDefaultTTFPath();
    if (defaultTTFPath != null)
    {
      configProp.put("font-substitute.default", defaultTTFPath);
      Logger.log ("Default TTF is set ---> " + defaultTTFPath, 1);
    }
    
    Enumeration propNames = configProp.propertyNames();
    Vector allFontNames = mFieldsInfo.getDefaultFontNames();
    
    String propName, baseFontName;
    FontValue fontValue = null;
    // Skips the prefix and the '.' that follows it.
    int startFontNameIdx = "font-substitute".length() + 1;
    
    while (propNames.hasMoreElements())
    {
      propName = (String)propNames.nextElement();
      if (propName.startsWith("font-substitute"))
      {
        baseFontName = propName.substring(startFontNameIdx, propName.length());
        fontValue = FPUtil.getFontValue(configProp.getProperty(propName));
        if ("truetype".equals(fontValue.fontType))
        {
          String newFontAlias = FPUtil.getAvailableFontName(allFontNames);
          Integer newFontKey = getNewTTFKey();
          mFontCtrl.addTTFNameInfo(baseFontName, newFontAlias, newFontKey);
        }
        mFontCtrl.mapFont(baseFontName, fontValue);
      }
    }
  }

  public boolean embedSubsetTTF()
    throws IOException
  {
    // Queues the objects of each TrueType subset at its reserved numbers; aliases without a subset
    // leave their reserved numbers unfilled. Returns true whenever it does not throw.
    XDOTable newTTFInfo = mFontCtrl.getNewTTFTable();
    Hashtable newTTFSubsetInfo = mFontCtrl.getNewTTFSubsetTable();
    
    Vector availableFontNames = newTTFInfo.getKeys();
    for (int i=0; i<availableFontNames.size(); i++)
    {
      String availableFontName = (String)availableFontNames.elementAt(i);
      FontAlias fontAlias = (FontAlias)newTTFInfo.getObject(i);
      int newKeyValue = fontAlias.fontKey;
      // PDFTTFSubset has to be used to embed a subset of font into PDF file.
      PDFTTFSubset ttfSubset = (PDFTTFSubset)newTTFSubsetInfo.get(availableFontName);
      
      // 5 objects to be added
      //    Type0          newval   obj
      //    CIDFontType2   1+newval obj
      //    FontDescriptor 2+newval obj
      //    FontFile       3+newval obj
      //    ToUnicode      4+newval obj
      if (ttfSubset != null)
      {
      for (int j=0; j<5; j++)
      {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        switch (j)
        {
          case 0: ttfSubset.writeType0(baos);
                  break;
          case 1: ttfSubset.writeCIDType2(baos);
                  break;
          case 2: ttfSubset.writeFontDesc(baos);
                  break;
          case 3: ttfSubset.writeFontFile2(baos);
                  break;
          case 4: ttfSubset.writeToUnicode(baos);
                  break;
        }
        // Object key + j matches the numbers getNewTTFKey reserved one after another.
        addNewObject(newKeyValue + j, 0, baos.toByteArray());
        baos.close();
        baos = null;
      }
    }
    }
    return true;
  }

  private synchronized Integer getNewTTFKey()
  {
    // Reserves five object numbers and returns the first; since createNewObject increments by one,
    // the following calls here return first+1 to first+4.
    int ttfObjectNumber = -1;
    for (int i=0; i<5; i++)
    {
      if(i==0)
      {
        ttfObjectNumber = createNewObject();
      }
      else
      {
        createNewObject();
      }
    }
    return new Integer(ttfObjectNumber);
  }
  
  protected void logTemplateObjectInfo()
  {
    // Logs the attribute/value pairs of every template object not flagged 'f', at level 1.
    int size = mTemplateObjectNumberStorage.size();
    StringBuffer logBuffer = new StringBuffer();
    for (int i=0; i<size; i++)
    {
      Integer objectNumber = (Integer)mTemplateObjectNumberStorage.elementAt(i);
      PDFObjectInfo pdfObjectInfo = getPDFObjectInfo(objectNumber);
      if (pdfObjectInfo.getFlag() == 'f')
      {
        continue;
      }
      PDFObject pdfObject = pdfObjectInfo.getPDFObject();
      logBuffer.append("ObjectNumber : ").append(objectNumber).append(">>>>>>>>>\n");
      Enumeration attributes = pdfObject.getAttributes();
      if (attributes != null)
      {
        while(attributes.hasMoreElements())
        {
          Object attribute = attributes.nextElement();
          Object value = pdfObject.getAttributeValue((String) attribute);
          logBuffer.append(attribute).append(" : ").append(value).append("  ,  ");
        }
        logBuffer.append('\n');
      }
    }
    Logger.log(logBuffer.toString(), 1);
  }

  private String getObjectNumber(String objectReference)
  {
    // First token of a reference, e.g. "12 0 R" gives "12"; null or blank input throws.
    StringTokenizer tokenizer = new StringTokenizer(objectReference);
    return tokenizer.nextToken();
  }

  private PDFObjectInfo getPDFObjectInfo(Integer objectNumber)
  {
    // Linear lookup in the parallel Vectors; an unknown number gives indexOf -1, and elementAt(-1)
    // throws ArrayIndexOutOfBoundsException.
    int indexOfObjectNumber = mTemplateObjectNumberStorage.indexOf(objectNumber);
    return (PDFObjectInfo)mTemplatePDFObjectInfoStorage.elementAt(indexOfObjectNumber);
  }

  private PDFObjectInfo getPDFObjectInfo(String objectNumber)
  {
    int indexOfObjectNumber = mTemplateObjectNumberStorage.indexOf(new Integer(objectNumber));
    return (PDFObjectInfo)mTemplatePDFObjectInfoStorage.elementAt(indexOfObjectNumber);
  }
  
  private PDFObjectInfo getPDFObjectInfo(int objectNumber)
  {
    int indexOfObjectNumber = mTemplateObjectNumberStorage.indexOf(new Integer(objectNumber));
    return (PDFObjectInfo)mTemplatePDFObjectInfoStorage.elementAt(indexOfObjectNumber);
  }
  
  private PDFObject getPDFObject(Integer objectNumber)
  {
    int indexOfObjectNumber = mTemplateObjectNumberStorage.indexOf(objectNumber);
    PDFObjectInfo pdfObjectInfo = (PDFObjectInfo)mTemplatePDFObjectInfoStorage.elementAt(indexOfObjectNumber);
    return pdfObjectInfo.getPDFObject();
  }

  private PDFObject getPDFObject(String objectNumber)
  {
    try
    {
      // Only this overload catches: an unknown or non-numeric number gives null.
      int indexOfObjectNumber = mTemplateObjectNumberStorage.indexOf(new Integer(objectNumber));
      PDFObjectInfo pdfObjectInfo = (PDFObjectInfo)mTemplatePDFObjectInfoStorage.elementAt(indexOfObjectNumber);
      return pdfObjectInfo.getPDFObject();
    }
    catch (Throwable t)
    {
      return null;
    }
  }

  private PDFObject getPDFObject(int objectNumber)
  {
    int indexOfObjectNumber = mTemplateObjectNumberStorage.indexOf(new Integer(objectNumber));
    PDFObjectInfo pdfObjectInfo = (PDFObjectInfo)mTemplatePDFObjectInfoStorage.elementAt(indexOfObjectNumber);
    return pdfObjectInfo.getPDFObject();
  }

  // writes the collected field references back into the AcroForm's /Fields array
  private synchronized void setFieldsArrayToCatalog()
  {
    // Writes mAllFieldsVector into the AcroForm's /Fields, handling an AcroForm and a /Fields
    // array that are each either inline or a reference, and queues whichever object holds the
    // array.
    PDFObject catalogPDFObject = mCopyDocumentInfo.catalogPDFObject;
    String acroFormValue = (String)catalogPDFObject.getAttributeValue("/AcroForm");
    // acroFormValue is a reference
    if (acroFormValue.indexOf("<<") == -1)
    {
      // Indirect AcroForm: an indirect /Fields array is replaced in its own object, an inline one
      // in the AcroForm object.
      PDFObject pdfObject = getPDFObject(getObjectNumber(acroFormValue));
      String fieldsStr = (String)pdfObject.getAttributeValue("/Fields");
      if(fieldsStr.indexOf("[") == -1)
      {
        PDFObject arrayObject = getPDFObject(getObjectNumber(fieldsStr));
        arrayObject.setNonDictionary(composeArray(mAllFieldsVector));
        addNewObject(Integer.parseInt(getObjectNumber(fieldsStr)), 0, arrayObject, true);
      }
      else
      {
        pdfObject.setAttribute("/Fields", composeArray(mAllFieldsVector));
        addNewObject(Integer.parseInt(getObjectNumber(acroFormValue)), 0, pdfObject, true);
      }
    }
    // acroFormValue is dictionary
    else
    {
          // Inline AcroForm: an inline /Fields array means rebuilding the AcroForm dictionary
          // inside the catalog and queuing the catalog.
          Hashtable acroFormDictionary = getDictionary(acroFormValue);
          String fieldsStr = (String)acroFormDictionary.get("/Fields");
          if (fieldsStr.indexOf("[") == -1)
          {
            PDFObject pdfObject = getPDFObject(getObjectNumber(fieldsStr));
            pdfObject.setNonDictionary(composeArray(mAllFieldsVector));
            addNewObject(Integer.parseInt(getObjectNumber(fieldsStr)), 0, pdfObject, true);
          }
          else
          {
            acroFormDictionary.put("/Fields", composeArray(mAllFieldsVector));
          catalogPDFObject.setAttribute("/AcroForm", PDFObjectUtil.makeDictionary(acroFormDictionary));
      addNewObject(catalogPDFObject.getObjectNumber(), catalogPDFObject.getRevisionNumber(), catalogPDFObject, true);
    }
      }
    }
  
  public synchronized void writeNewObjects()
    throws IOException
  {
    writeNewObjects(false);
  }

  public synchronized void writeNewObjects(boolean isEndOfDocument)
    throws IOException
  {
    // Finishing edits happen only with isEndOfDocument: /Fields is rewritten when fields are kept,
    // and the /Pages objects held back by copyDocument are released. Then every writable queued
    // object is appended to the file.
    if (!this.mRemovePDFFields && isEndOfDocument)
    {
      setFieldsArrayToCatalog();
    }

    if (isEndOfDocument)
    {
      mNewPDFObjectInfoStorage.makePagesObjectWritable();
    }
    mNewPDFObjectInfoStorage.writeObjects(mRAF);
  }

  public void generateXREF(boolean isLastXREFToBeGenerated)
    throws IOException
  {
    // Writes a cross-reference section for objects written since the last one and stores its
    // offset, which the next section uses as /Prev.
    mTrailerInfo.mLastXREFOffset = mNewPDFObjectInfoStorage.generateXREF(mTrailerInfo, mRAF, isLastXREFToBeGenerated);
  }

  public void generateXREF()
    throws IOException
  {
    generateXREF(false);
  }

  public void cleanup()
  {
    // Closes the file, drops the field list and cleans up fonts; any error is swallowed.
    try
    {
      if(mRAF != null)
      {
        mRAF.close();
      }
      mRAF = null;
      mAllFieldsVector = null;
      mFontCtrl.cleanup();
    }
    catch (Throwable t)
    {
      ;
    }
  }
  
  private CopyDocumentInfo mInitialStateInfo = null;
  
  public void preserveInitialState()
  {
    // Snapshot taken after collectFormFields: clones of the catalog, the root and the copied
    // /Pages node, the q/Q numbers, the next object number and the last xref offset. reset returns
    // to this state.
    mInitialStateInfo = new CopyDocumentInfo();
    mInitialStateInfo.catalogPDFObject = (PDFObject)mCopyDocumentInfo.catalogPDFObject.clone();
    mInitialStateInfo.rootPagesPDFObject = (PDFObject)mCopyDocumentInfo.rootPagesPDFObject.clone();
    mInitialStateInfo.pagesPDFObjectToBeCopied = (PDFObject)mCopyDocumentInfo.pagesPDFObjectToBeCopied.clone();
    mInitialStateInfo.mqPDFObject = mCopyDocumentInfo.mqPDFObject;
    mInitialStateInfo.mQPDFObject = mCopyDocumentInfo.mQPDFObject;
    mInitialStateInfo.mNextObjectNumber = mNewPDFObjectInfoStorage.getObjectSizeOfDocument();
    mInitialStateInfo.mLastXREFOffset = mTrailerInfo.mLastXREFOffset;
  }
  
  public String getTooltip(String fieldName)
  {
    // Returns null for an unknown field name.
    FieldInfo fieldInfo = mFieldsInfo.getFieldInfo(fieldName);
    if (fieldInfo != null)
    {
      return fieldInfo.getToolTip();
    }
    return null;
  }
	
  private static int getRepDefStartIndex(String shortDesc)
  {
    // Start of a placeholder in a tooltip: "@{" is looked for first, then "<?"; -1 when neither is
    // present or the text is null.
    try
    {
      int startIdx = shortDesc.indexOf("@{");
      if(startIdx == -1)
      {
        startIdx = shortDesc.indexOf("<?");
      }
      return startIdx;
    }
    catch (Exception exc) { return -1; }
  }

  private static int getRepDefEndIndex(int startIdx, String shortDesc)
  {
    // End marker "}@", else "?>", searched from startIdx; -1 when neither is found.
    try
    {
      int endIdx = shortDesc.indexOf("}@", startIdx);
      if(endIdx == -1)
      {
        endIdx = shortDesc.indexOf("?>", startIdx);
      }
      return endIdx;
    }
    catch (Exception exc) { return -1; }
  }
  
  public void reset()
  {
    // Returns the storage to the preserved state so the template can be filled again: restores the
    // page-tree clones, drops writable queued objects, rewinds the next object number, and
    // requeues the catalog, root, /Pages node, info object and q/Q streams. preserveInitialState
    // has to run first.
    mCopyDocumentInfo.catalogPDFObject = (PDFObject)mInitialStateInfo.catalogPDFObject.clone();
    mCopyDocumentInfo.rootPagesPDFObject = (PDFObject)mInitialStateInfo.rootPagesPDFObject.clone();
    mCopyDocumentInfo.pagesPDFObjectToBeCopied = (PDFObject)mInitialStateInfo.pagesPDFObjectToBeCopied.clone();
    mCopyDocumentInfo.mqPDFObject = mInitialStateInfo.mqPDFObject;
    mCopyDocumentInfo.mQPDFObject = mInitialStateInfo.mQPDFObject;
    mCopyDocumentInfo.reInitCopyDocument();
    mTrailerInfo.mLastXREFOffset = mInitialStateInfo.mLastXREFOffset;
    // Non-writable entries, such as reserved numbers and held-back /Pages objects, survive
    // deleteAll(true).
    mNewPDFObjectInfoStorage.deleteAll(true);
    mNewPDFObjectInfoStorage.setNextObjectNumber(mInitialStateInfo.mNextObjectNumber);

    PDFObject catalog = (PDFObject)mInitialStateInfo.catalogPDFObject.clone();
    addNewObject(catalog.getObjectNumber(), catalog.getRevisionNumber(), catalog.toString());
    PDFObject root = (PDFObject)mInitialStateInfo.rootPagesPDFObject.clone();
    addNewObject(root.getObjectNumber(), root.getRevisionNumber(), root.toString());
    PDFObject pages = (PDFObject)mInitialStateInfo.pagesPDFObjectToBeCopied.clone();
    addNewObject(pages.getObjectNumber(), pages.getRevisionNumber(), pages.toString());
    
    
    // replacing creator/producer
    PDFObject infoPDFObject = getPDFObject(getObjectNumber(mTrailerInfo.mInfoObjectReference));
    PDFObjectUtil.modifyDocSummary(infoPDFObject, this.mProducer);
    addNewObject(infoPDFObject.getObjectNumber(), infoPDFObject.getRevisionNumber(), infoPDFObject);
    infoPDFObject = null;
    
    int objectNumber_q = mInitialStateInfo.mqPDFObject;
    StringBuffer q_Buffer = new StringBuffer();
    q_Buffer.append(objectNumber_q);
    q_Buffer.append(" 0 obj\r\n");
    q_Buffer.append("<< /Length 3 >>\r\n");
    q_Buffer.append("stream\r\n q \r\nendstream\r\nendobj\r\n");
    addNewObject(objectNumber_q, 0, q_Buffer.toString(), true);
    q_Buffer = null;

    int objectNumber_Q = mInitialStateInfo.mQPDFObject;
    StringBuffer Q_Buffer = new StringBuffer();
    Q_Buffer.append(objectNumber_Q);
    Q_Buffer.append(" 0 obj\r\n");
    Q_Buffer.append("<< /Length 3 >>\r\n");
    Q_Buffer.append("stream\r\n Q \r\nendstream\r\nendobj\r\n");
    addNewObject(objectNumber_Q, 0, Q_Buffer.toString(), true);
    Q_Buffer = null;
    
    mWrittenAPStorage = new Vector(10);
  }
  
  public RandomAccessFile getRAF()
  {
    return mRAF;
  }

  public void setRAF(RandomAccessFile raf)
  {
    mRAF = raf;
  }

  public void outputResult(OutputStream out)
    throws IOException
  {
    // Copies the file from byte zero in 1024-byte blocks; the stream is not closed.
    byte[] buffer = new byte[1024];
    int block;
    mRAF.seek(0);
    while ((block=mRAF.read(buffer)) != -1)
    {
      out.write(buffer, 0, block);
    }
  }

  public String createTemplateAPObject(WidgetInfo widgetInfo)
  {
    // Creates an empty appearance stream for a text widget without /AP and returns its number as a
    // String. Rect [10 20 110 40] gives BBox [0 0 100 20]; with rotation 90, 270 or -90 the sides
    // swap to [0 0 20 100] and /Matrix is the FPUtil product of the rotation and a translation by
    // the height. The widget's /AP is pointed at the stream, which is queued and registered as a
    // template object.
    int newObjectNumber = createNewObject();
    float[] rectCoords = widgetInfo.getRectCoords();
    String defaultFontName = widgetInfo.getFontInfo().getFontName();
    Hashtable defaultFontResources = mFieldsInfo.getDefaultFontResources();
    // The DA font's reference among the form's default fonts goes into the stream's /Font
    // resources.
    String fontReference = (String)defaultFontResources.get(defaultFontName);
    float rotationValue = widgetInfo.getRotation();
    StringBuffer apBuffer = new StringBuffer();
    apBuffer.append(newObjectNumber).append(" 0 obj\r\n");
    apBuffer.append("<< /Length 0 ");
    apBuffer.append("/Type /XObject ");
    apBuffer.append("/Subtype /Form ");
    if (rotationValue != 90 && rotationValue != 270 && rotationValue != -90)
    {
      apBuffer.append("/BBox [ 0 0 ").append(rectCoords[2] - rectCoords[0]);
      apBuffer.append(' ').append(rectCoords[3] - rectCoords[1]).append(" ] ");
    }
    else
    {
      float width = rectCoords[3] - rectCoords[1];
      float height = rectCoords[2] - rectCoords[0];
      apBuffer.append("/BBox [ 0 0 ").append(width).append(' ').append(height).append(" ] ");
      float[] rotationNumbers = FPUtil.getRotateNumbers((int)rotationValue);
      float[] transNumbers = FPUtil.getTransNumbers(height, 0f);
      float[] matrixNumbers = FPUtil.productMatrix(rotationNumbers, transNumbers);
      apBuffer.append("/Matrix [ ");
      for (int t = 0; t < matrixNumbers.length; t++)
      {
        apBuffer.append(matrixNumbers[t]).append(' ');
      }
      apBuffer.append(" ] ");
    }
    apBuffer.append("/Resources << /ProcSet [ /PDF /Text ] ");
    apBuffer.append("/Font << ").append(defaultFontName).append(' ');
    apBuffer.append(fontReference).append(" >> >> >>\r\n");
    apBuffer.append("stream\r\nendstream\r\nendobj\r\n");

    StringBuffer apRefBuffer = new StringBuffer();
    apRefBuffer.append("<</N ").append(newObjectNumber).append(" 0 R >>");
    PDFObject widgetPDFObject = getPDFObject(widgetInfo.getObjectNumber());
    widgetPDFObject.setAttribute("/AP", apRefBuffer.toString());
    apRefBuffer = null;

    addNewObject(newObjectNumber, 0, apBuffer.toString());
    addTemplateObject(createPDFObjectInfo(newObjectNumber, 0, apBuffer.toString()));
    apBuffer = null;
    return Integer.toString(newObjectNumber);
  }
  
  private PDFObjectInfo createPDFObjectInfo(int objectNumber, int reuseNumber, String objectStr)
  {
    // Template entry for an object built in memory: flag 'n' and the object text as data; offset
    // and length stay unset.
    PDFObjectInfo pdfObjectInfo = new PDFObjectInfo();
    pdfObjectInfo.setObjectNumber(objectNumber);
    pdfObjectInfo.setGenerationNumber(reuseNumber);
    pdfObjectInfo.setFlag('n');
    pdfObjectInfo.setData(objectStr);
    return pdfObjectInfo;
  }
  
  public int createNewObject()
  {
    // The number is reserved by a non-writable placeholder until an object is queued under it.
    return mNewPDFObjectInfoStorage.createNewObject();
  }

  /**
   * Collects, for one page, XObject names mapped to appearance references and lazily turns them
   * into two strings: resource entries "/name ref\r" and content lines "/name Do\r". Both follow
   * the Hashtable's key order, which is not defined.
   */
  class XObjectStorage
  {
    private Hashtable mXObjectTable = null;
    private StringBuffer mRsrcInfoBuffer = null;
    private StringBuffer mContentStreamBodyBuffer = null;
    
    XObjectStorage()
    {
      mXObjectTable = new Hashtable();
    }

    void cleanup()
    {
      // Drops all three so the page's entries are built only once.
      mXObjectTable = null;
      mRsrcInfoBuffer = null;
      mContentStreamBodyBuffer = null;
    }
    
    void addXObject(String xObjectName, String apReference)
    {
      mXObjectTable.put(xObjectName, apReference);
    }

    private void composeResourceAndContent()
    {
      // An empty table leaves both buffers null, which makes generateXObjectContents skip the
      // page.
      int xobjectTableSize = mXObjectTable.size();
      if(xobjectTableSize == 0)
      {
        return;
      }
      mRsrcInfoBuffer = new StringBuffer();
      mContentStreamBodyBuffer = new StringBuffer();
      Enumeration xObjNames = mXObjectTable.keys();
      while(xObjNames.hasMoreElements())
      {
        String xObjName = (String)xObjNames.nextElement();
        
        mContentStreamBodyBuffer.append(xObjName).append(" Do\r");
        String ref = (String)mXObjectTable.get(xObjName);
        mRsrcInfoBuffer.append(xObjName).append(' ').append(ref).append('\r');
      }
    }

    String getResourceInfo()
    {
      // Both buffers are built by the same call, so either getter triggers composition for both.
      if(mRsrcInfoBuffer == null)
      {
        composeResourceAndContent();
      }
      return (mRsrcInfoBuffer == null) ? null: mRsrcInfoBuffer.toString();
    }

    String getContentStreamBody()
    {
      if(mRsrcInfoBuffer == null)
      {
        composeResourceAndContent();
      }
      return (mContentStreamBodyBuffer == null) ? null: mContentStreamBodyBuffer.toString();
    }
  }
  
  /**
   * Queue of new or changed objects in five parallel Vectors kept in ascending object-number
   * order: number, generation, object (String, byte[], PDFObject or a null placeholder), writable
   * flag and file offset once written. writeObjects appends the writable ones to the file, and
   * generateXREF lists them and then removes them.
   */
  class NewPDFObjectInfo
  {
    private Vector mNumberStorage = null;
    private Vector mGenNumberStorage = null;
    private Vector mObjectStorage = null;
    private Vector mWritableStorage = null;
    private Vector mOffsetStorage = null;
    
    /**
     * Next number createNewObject hands out; it is also the /Size of each trailer.
     */
    private int mNextObjectNumber = -1;
    private final byte[] CRLF = new byte[]{(byte)'\r', (byte)'\n'};
    private final byte[] XREF = new byte[]{(byte)'x', (byte)'r', (byte)'e', (byte)'f'};
    /**
     * Set once writeObjects writes something; generateXREF does nothing while it is false.
     */
    private boolean isAnyObjectWritten = false;
    private boolean m_deflatePDFStream = false;
    private PDFStandardSecurity mPDFStandardSecurity = null;
    /**
     * Encrypt reference, added only to the trailer of the last cross-reference section.
     */
    private String mEncryptObjectReference = null;

    NewPDFObjectInfo(int nextObjectNumber)
    {
      mNextObjectNumber = nextObjectNumber;
      mNumberStorage = new Vector();
      mGenNumberStorage = new Vector();
      mObjectStorage = new Vector();
      mWritableStorage = new Vector();
      mOffsetStorage = new Vector();
    }

    protected PDFObject getObject(int key)
    {
      // An unknown number throws ArrayIndexOutOfBoundsException; an entry stored as String or
      // byte[] throws ClassCastException.
      int index = mNumberStorage.indexOf(new Integer(key));
      return (PDFObject)mObjectStorage.elementAt(index);
    }

    protected void setNextObjectNumber(int nextObjectNumber)
    {
      mNextObjectNumber = nextObjectNumber;
    }
    
    protected void deflate()
    {
      m_deflatePDFStream = true;
    }

    protected void setPDFStandardSecurity(PDFStandardSecurity pdfStandardSecurity)
    {
      mPDFStandardSecurity = pdfStandardSecurity;
    }
    
    protected void createSecurityObject()
    {
      // Builds the standard-security Encrypt dictionary from the handler's O and U values,
      // permissions, revision and key length. /V follows the revision: 2 gives 1, 3 gives 2, and 4
      // gives 4 with an AESV2 crypt filter for strings and streams.
      if (mPDFStandardSecurity == null)
      {
        return;
      }
      int permissions = mPDFStandardSecurity.getPermissions();
      int revision = mPDFStandardSecurity.getRevision();
      int keyLen = mPDFStandardSecurity.getKeyLen();

      byte[] O = mPDFStandardSecurity.getO();
      byte[] U = mPDFStandardSecurity.getU();
    
      int newObjectNumber = createNewObject();
      StringBuffer securityObject = new StringBuffer();
      securityObject.append(newObjectNumber).append(" 0 obj").append('\r');
      securityObject.append("<< ");
      securityObject.append("/Filter /Standard ");
      securityObject.append("/R ").append(revision).append(" ");

      try 
      {
        securityObject.append("/O (");
        // O and U are escaped for literal strings and kept one char per byte through ISO-8859-1.
        securityObject.append(new String(PDFString.escape(O), "iso-8859-1")).append(") ");
        securityObject.append("/U (");
        securityObject.append(new String(PDFString.escape(U), "iso-8859-1")).append(") ");
      }
      catch(Throwable t)
      {
        Logger.log(t);;
      }

      securityObject.append("/P ").append(permissions).append(" ");
      switch(revision)
      {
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
      securityObject.append('\r').append("endobj").append('\r');
      addNewObject(newObjectNumber, 0, securityObject.toString(), true);
      securityObject = new StringBuffer();
      securityObject.append(newObjectNumber).append(" 0 R");
      mEncryptObjectReference = securityObject.toString();
      // With the handler cleared, writeObjects stops encrypting, so this dictionary and later
      // objects are written in plain form.
      mPDFStandardSecurity = null;
    }
    
    protected synchronized int createNewObject()
    {
      // Reserves the next number with a null, non-writable placeholder, which writeObjects skips
      // until a real object replaces it.
      addNewObject(mNextObjectNumber, 0, null, false);
      return mNextObjectNumber++;
    }

    protected int getObjectSizeOfDocument()
    {
      return mNextObjectNumber;
    }

    protected synchronized void delete(int index)
    {
      // Removes the same index from all five Vectors; index -1 throws.
      mNumberStorage.removeElementAt(index);
      mGenNumberStorage.removeElementAt(index);
      mObjectStorage.removeElementAt(index);
      mWritableStorage.removeElementAt(index);
      mOffsetStorage.removeElementAt(index);
    }

    public synchronized void delete(Integer objectNumber)
    {
      int index = mNumberStorage.indexOf(objectNumber);
      delete(index);
    }

    public synchronized void addNewObject(int newObjectNumber, int generationNumber, Object object, boolean isWritable)
    {
      // Adds or replaces an entry while keeping ascending order. An existing number is overwritten
      // in place and its offset cleared; a new one is appended when it is the largest, otherwise
      // inserted at the index found by getIndexToBeAdded.
      Integer objectNumber = new Integer(newObjectNumber);
      int index = mNumberStorage.indexOf(objectNumber);
      if (index != -1) // already exist
      {
        mNumberStorage.setElementAt(objectNumber, index);
        mGenNumberStorage.setElementAt(new Integer(generationNumber), index);
        mObjectStorage.setElementAt(object, index);
        mWritableStorage.setElementAt(new Boolean(isWritable), index);
        mOffsetStorage.setElementAt(null, index);
      }
      else // new
      {
        int numberStorageSize = mNumberStorage.size();
        if (numberStorageSize == 0)
        {
          mNumberStorage.addElement(objectNumber);
          mGenNumberStorage.addElement(new Integer(generationNumber));
          mObjectStorage.addElement(object);
          mWritableStorage.addElement(new Boolean(isWritable));
          mOffsetStorage.addElement(null);
        }
        else
        {
          int indexToBeAdded = getIndexToBeAdded(0, numberStorageSize-1, newObjectNumber);
          
          // indexToBeAdded == numberStorageSize, means object number is newly
          // allocated value.
          if (indexToBeAdded == numberStorageSize)
          {
            mNumberStorage.addElement(objectNumber);
            mGenNumberStorage.addElement(new Integer(generationNumber));
            mObjectStorage.addElement(object);
            mWritableStorage.addElement(new Boolean(isWritable));
            mOffsetStorage.addElement(null);
          }
          // value is not newly allocated integer.
          else
          {
            mNumberStorage.insertElementAt(objectNumber, indexToBeAdded);
            mGenNumberStorage.insertElementAt(new Integer(generationNumber), indexToBeAdded);
            mObjectStorage.insertElementAt(object, indexToBeAdded);
            mWritableStorage.insertElementAt(new Boolean(isWritable), indexToBeAdded);
            mOffsetStorage.insertElementAt(null, indexToBeAdded);
          }
        }
      }
    }

    private void printNumberStorage()
    {
      int size = mNumberStorage.size();
      StringBuffer logBuffer = new StringBuffer();
      logBuffer.append("==========> mNumberStorage's value <==========").append('\n');
      for (int i=0; i<size; i++)
      {
        logBuffer.append(i +" value : ").append(mNumberStorage.elementAt(i)).append('\n');
      }
      Logger.log(logBuffer.toString(), 1);
    }

    private int getIndexToBeAdded(int startIdx, int endIdx, int newObjectNumber)
    {
      // Recursive binary search for the insertion index of newObjectNumber in the sorted range
      // startIdx..endIdx. Example: storage 40, 50, 55, 100 and 53: the left half 40..50 answers 2,
      // beyond its end, so the right half 55..100 is searched and answers 2, which is kept.
      // Inserting there gives 40, 50, 53, 55, 100.
      int indexToBeAdded = -1;
      int startObjectNumber = ((Integer)mNumberStorage.elementAt(startIdx)).intValue();
      int endObjectNumber   = ((Integer)mNumberStorage.elementAt(endIdx)).intValue();
      if (startObjectNumber < newObjectNumber && newObjectNumber < endObjectNumber)
      {
        if (endIdx - startIdx == 1)
        {
          indexToBeAdded = endIdx;
        }
        else
        {
          int halfOfIndex = (startIdx + endIdx) / 2;
          indexToBeAdded = getIndexToBeAdded(startIdx, halfOfIndex, newObjectNumber);
          if (indexToBeAdded > halfOfIndex)
          {
            indexToBeAdded = getIndexToBeAdded(halfOfIndex+1, endIdx, newObjectNumber);
            // The right half cannot place the number before its own start.
            indexToBeAdded = (indexToBeAdded < halfOfIndex+1) ? halfOfIndex+1: indexToBeAdded;
          }
        }
      }
      else if (newObjectNumber < startObjectNumber)
      {
        indexToBeAdded = startIdx;
      }
      else if (endObjectNumber < newObjectNumber)
      {
        indexToBeAdded = endIdx+1;
      }
      return indexToBeAdded;
    }

    public synchronized void deleteAll(boolean isWritableOnly)
    {
      // Deletes entries from the front; with isWritableOnly true the non-writable ones are stepped
      // over and kept. The loop ends when elementAt runs past the end and throws, which is caught.
      int index = 0;
      try
      {
        while(true)
        {
          boolean isWritable = ((Boolean)mWritableStorage.elementAt(index)).booleanValue();
          if (isWritableOnly && !isWritable)
          {
            index++;
            continue;
          }
          delete(index);
        }
      }
      catch (ArrayIndexOutOfBoundsException ae)
      {
        return;
      }
    }
    
    protected void makePagesObjectWritable()
    {
      // Releases the /Pages objects held back by copyDocument so the final write includes them
      // with their finished /Kids and /Count.
      int size = mWritableStorage.size();
      for (int index=0; index<size; index++)
      {
        boolean isWritable = ((Boolean)mWritableStorage.elementAt(index)).booleanValue();
        if (isWritable == false)
        {
          Object pdfObject = mObjectStorage.elementAt(index);
          if (pdfObject instanceof PDFObject)
          {
            String type = (String)((PDFObject)pdfObject).getAttributeValue("/Type");
            if (type.equalsIgnoreCase("/Pages"))
            {
              mWritableStorage.setElementAt(new Boolean(true), index);
            }
          }
        }
      }
    }

    protected void writeObjects(RandomAccessFile raf)
      throws IOException
    {
      // Appends each writable entry at the end of the file followed by CRLF, records its offset as
      // the file length before writing, and drops the stored object to free memory. Null
      // placeholders are skipped. With a security handler set, the entry (String and byte[] parsed
      // into a PDFObject) is passed with the file to PDFObject.encrypt instead. Errors are logged.
      try
      {
        int size = mWritableStorage.size();
        raf.seek(raf.length());
        for (int index=0; index<size; index++)
        {
          boolean isWritable = ((Boolean)mWritableStorage.elementAt(index)).booleanValue();
          if (isWritable)
          {
            long currentOffset = raf.length();
            Object pdfObject = mObjectStorage.elementAt(index);

            if(this.mPDFStandardSecurity != null)
            {
            	PDFObject _PDFObject = null;
            	if(pdfObject instanceof byte[])
              {
                _PDFObject = new PDFObject((byte[])pdfObject);
              }
              else if (pdfObject instanceof String)
              {
                _PDFObject = new PDFObject((String)pdfObject);
              }
              else if (pdfObject instanceof PDFObject)
              {
                _PDFObject = (PDFObject)pdfObject;
              }
              else
              {
                continue;
              }
              
              _PDFObject.encrypt(mPDFStandardSecurity, raf);
              _PDFObject = null;
            }
            else
            {
              if(pdfObject instanceof byte[])
              {
                raf.write((byte[])pdfObject);
              }
              else if (pdfObject instanceof String)
              {
                raf.writeBytes((String)pdfObject);
              }
              else if (pdfObject instanceof PDFObject)
              {
                PDFObject writablePDFObject = (PDFObject)pdfObject;
                if (m_deflatePDFStream)
                {
                  writablePDFObject.deflate();
                }
                String data = writablePDFObject.toString();
                raf.writeBytes(data);
                data = null;
              }
              else
              {
                continue;
              }
            }
            
            pdfObject = null;
            raf.write(CRLF);
            mOffsetStorage.setElementAt(new Long(currentOffset), index);
            // The object is released once written; its entry stays so generateXREF can list the
            // offset.
            mObjectStorage.setElementAt(null, index);
            if (!isAnyObjectWritten)
            {
              isAnyObjectWritten = true;
            }
          }
        }
      }
      catch (ArrayIndexOutOfBoundsException ae)
      {
        // ignore
      }
      catch (Throwable t)
      {
        Logger.log(t);
      }
    }

    protected long generateXREF(PDFTrailerInfo trailerInfo, RandomAccessFile raf, boolean isLastXREFToBeGenerated)
      throws IOException
    {
      // when no object has been written(changed),return lastXREFOffset
      if (!isAnyObjectWritten)
      {
        // Writes a cross-reference section for the writable entries and returns its offset, or the
        // previous offset when nothing was written.
        return trailerInfo.mLastXREFOffset;
      }

      long curfp = raf.getFilePointer();
      raf.seek(0);      
      // The header is read to get the version, e.g. "%PDF-1.4" gives 1.4; the file pointer is
      // saved before and restored after these reads.
      String header = raf.readLine().trim();
      float pdfVersion = Float.parseFloat(header.substring(5));
      
      boolean useXrefStream = false;
      if (trailerInfo.mLastXREFOffset >= 0)
      {
        raf.seek(trailerInfo.mLastXREFOffset);
        // A previous section that does not begin with "xref" is taken to be a cross-reference
        // stream.
        if ( ! raf.readLine().startsWith("xref"))
        {
          useXrefStream = true;
        }
      }
      
      raf.seek(curfp);
      long newXREFOffset = 0;
      int startObjectNumber = 0;
      int howManyObjects = 0;
      new StringBuffer();
      // A stream is written only when the file is version 1.5 or later and the previous section
      // was a stream; otherwise a classic table.
      if (pdfVersion >= 1.5 && useXrefStream)
      {
        newXREFOffset = generateXREFStream(trailerInfo, raf, isLastXREFToBeGenerated);
      }
      else
      {
        newXREFOffset = generateXREFTable(trailerInfo, raf, isLastXREFToBeGenerated);
      }

      // Written entries are removed, so the next section lists only objects queued after this one.
      deleteAll(true);
      isAnyObjectWritten = false;
      return newXREFOffset;
    }

    private long generateXREFTable(PDFTrailerInfo trailerInfo, RandomAccessFile raf, boolean isLastXREFToBeGenerated)
      throws IOException
    {
      // Writes a classic table at the end of the file. With a previous section, an entry extends
      // the current subsection when its number is startObjectNumber + 1, otherwise a new
      // subsection starts: writable 5, 6 and 12 give "5 2" and "12 1". With no previous section
      // one subsection covers 0 up to the next object number.
      long newXREFOffset = raf.length();
      int startObjectNumber = 0;
      int howManyObjects = 0;
      raf.write(XREF);
      raf.write(CRLF);
      
      int size = mNumberStorage.size();
      if (trailerInfo.mLastXREFOffset >= 0)
      {
        for (int i=0; i<size; i++)
        {
          boolean isWritable = ((Boolean)mWritableStorage.elementAt(i)).booleanValue();
          if (isWritable)
          {
            int currentObjectNumber = ((Integer)mNumberStorage.elementAt(i)).intValue();
          // 0 serves as the marker for no open subsection.
          if (startObjectNumber == 0)
          {
            startObjectNumber = currentObjectNumber;
            howManyObjects++;
          }
          else if (startObjectNumber+1 == currentObjectNumber)
          {
            howManyObjects++;
          }
          else
          {
            generateEachLines(startObjectNumber, howManyObjects, raf);
            startObjectNumber = currentObjectNumber;
            howManyObjects = 1;
          }
        }
        }
        if (howManyObjects > 0)
        {
          generateEachLines(startObjectNumber, howManyObjects, raf);
        }
      }
      else
      {
        // to keep start-line-number format
        generateEachLines(0, getObjectSizeOfDocument(), raf);
      }
      
      // Trailer: /Size, /Prev when there is an earlier section, /Root and /Info, and on the last
      // section /ID and /Encrypt.
      StringBuffer trailerBuffer = new StringBuffer();
      trailerBuffer.append("trailer\r\n<<");
      trailerBuffer.append(" /Size ").append(getObjectSizeOfDocument());
      if (trailerInfo.mLastXREFOffset >= 0)
      {
      trailerBuffer.append(" /Prev ").append(trailerInfo.mLastXREFOffset);
      }
      trailerBuffer.append(" /Root ").append(trailerInfo.mCatalogObjectReference);
      if (trailerInfo.mInfoObjectReference != null)
      {
        trailerBuffer.append(" /Info ").append(trailerInfo.mInfoObjectReference);
      }
      if (isLastXREFToBeGenerated)
      {
        String fileID = trailerInfo.getFileID();
        if (fileID != null)
        {
          trailerBuffer.append(" /ID ").append(fileID);
        }
        if (mEncryptObjectReference != null)
        {
          trailerBuffer.append(" /Encrypt ").append(mEncryptObjectReference);
        }
      }
      trailerBuffer.append(" >>\r\n");
      trailerBuffer.append("startxref\r\n").append(newXREFOffset).append("\r\n");
      trailerBuffer.append("%%EOF\r\n");
      raf.write(trailerBuffer.toString().getBytes("iso-8859-1"));
      return newXREFOffset;
    }
    
    private void generateEachLines(int startObjectNumber, int howManyObjects, RandomAccessFile raf)
      throws IOException
    {
      // Writes a subsection header "start count" and one FPUtil.composeLine entry per object. A
      // subsection starting at 0 lists the whole number range: object 0 as the free-list head with
      // generation 65535, and every number without a writable entry as free with offset 0 and
      // generation 1.
      if (startObjectNumber != 0)
      {
        int startIndex = mNumberStorage.indexOf(new Integer(startObjectNumber));
        
        // 0 67
        StringBuffer buffer = new StringBuffer();
        buffer.append(startObjectNumber).append(' ').append(howManyObjects).append("\r\n");
        raf.write(buffer.toString().getBytes("iso-8859-1"));
        for (int i=0; i<howManyObjects; i++)
        {
          // Entries are read by position from the start number's index, so the numbers of a
          // subsection have to be adjacent in the sorted storage.
          long offset = ((Long)mOffsetStorage.elementAt(i + startIndex)).longValue();
          int genNumber = ((Integer)mGenNumberStorage.elementAt(i + startIndex)).intValue();
          raf.write(FPUtil.composeLine(offset, genNumber, "n").getBytes("iso-8859-1"));
        }
      }
      else
      {
        // compose first line i.e) 0 67
        StringBuffer buffer = new StringBuffer();
        buffer.append(startObjectNumber).append(' ').append(howManyObjects).append("\r\n");
        raf.write(buffer.toString().getBytes("iso-8859-1"));
        // object 0 is always the head of the free list
        raf.write(FPUtil.composeLine(0, 65535, "f").getBytes("iso-8859-1"));
        for (int i=1; i<howManyObjects; i++)
        {
          int index = mNumberStorage.indexOf(new Integer(i));
          long offset = 0;
          String reuseChar = "f";
          int genNumber = 1;
          if (index != -1)
          {
            boolean isWritable = ((Boolean)mWritableStorage.elementAt(index)).booleanValue();
            if (isWritable)
            {
              offset = ((Long)mOffsetStorage.elementAt(index)).longValue();
              reuseChar = "n";
              genNumber = ((Integer)mGenNumberStorage.elementAt(index)).intValue();
            }
          }
          raf.write(FPUtil.composeLine(offset, genNumber, reuseChar).getBytes("iso-8859-1"));
        }
      }
    }

    private long generateXREFStream(PDFTrailerInfo trailerInfo, RandomAccessFile raf, boolean isLastXREFToBeGenerated)
    throws IOException
    {
      // Writes a cross-reference stream. Its own object number is reserved first and marked
      // writable with the current end of file as offset, so the stream is listed in its own index.
      // Each entry is W [1 4 1]: one type byte, a 4-byte big-endian offset and one generation
      // byte, all deflated; /Index lists the subsections.
      long newXREFOffset = raf.length();
      int startObjectNumber = 0;
      int howManyObjects = 0;
      StringBuffer buf = new StringBuffer();
      int xrefObjNo = createNewObject();
      int xrefIdx = mNumberStorage.indexOf(new Integer(xrefObjNo));
      mOffsetStorage.setElementAt(new Long(newXREFOffset), xrefIdx);
      mGenNumberStorage.setElementAt(new Integer(0), xrefIdx);
      mWritableStorage.setElementAt(new Boolean(true), xrefIdx);
      
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      Vector index = new Vector();
      
      int size = mNumberStorage.size();
      if (trailerInfo.mLastXREFOffset >= 0)
      {
        for (int i=0; i<size; i++)
        {
          boolean isWritable = ((Boolean)mWritableStorage.elementAt(i)).booleanValue();
          if (isWritable)
          {
            int currentObjectNumber = ((Integer)mNumberStorage.elementAt(i)).intValue();
            if (startObjectNumber == 0)
            {
              startObjectNumber = currentObjectNumber;
              howManyObjects++;
            }
            else if (startObjectNumber+1 == currentObjectNumber)
            {
              howManyObjects++;
            }
            else
            {
              index.add(startObjectNumber + " " + howManyObjects);
              generateXrefStreamSubsection(startObjectNumber, howManyObjects, out);
              startObjectNumber = currentObjectNumber;
              howManyObjects = 1;
            }
          }
        }
        if (howManyObjects > 0)
        {
          index.add(startObjectNumber + " " + howManyObjects);
          generateXrefStreamSubsection(startObjectNumber, howManyObjects, out);
        }
      }
      else
      {
        index.add("1" + " " + howManyObjects);
        generateXrefStreamSubsection(0, getObjectSizeOfDocument(), out);
      }

      byte[] streamData = DeflateFilter.deflate(out.toByteArray());
      
      buf.append(xrefObjNo + " 0 obj" + "\r\n");
      buf.append("<<");
      buf.append(" /Size ").append(getObjectSizeOfDocument());
      if (trailerInfo.mLastXREFOffset >= 0)
      {
        buf.append(" /Prev ").append(trailerInfo.mLastXREFOffset);
      }
        buf.append(" /Root ").append(trailerInfo.mCatalogObjectReference);
        if (trailerInfo.mInfoObjectReference != null)
        {
          buf.append(" /Info ").append(trailerInfo.mInfoObjectReference);
        }
        if (isLastXREFToBeGenerated)
        {
          String fileID = trailerInfo.getFileID();
          if (fileID != null)
          {
            buf.append(" /ID ").append(fileID);
          }
          if (mEncryptObjectReference != null)
          {
            buf.append(" /Encrypt ").append(mEncryptObjectReference);
          }
        }
        buf.append("/Filter/FlateDecode");
        buf.append("/Type/XRef");
        buf.append("/W[1 4 1]");
        buf.append("/Length " + streamData.length);
        if (index.size() > 0)
        {
          buf.append("/Index [");
          for (int i=0; i<index.size(); i++)
          {
            buf.append(index.elementAt(i) + " ");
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
      buf.append("startxref\r\n").append(newXREFOffset).append("\r\n");
      buf.append("%%EOF\r\n");
      raf.write(buf.toString().getBytes("iso-8859-1"));
        
        return newXREFOffset;
      }
      
    private void generateXrefStreamSubsection(int startObjectNumber, int howManyObjects, ByteArrayOutputStream out)
      throws IOException
      {
        // Non-zero start: every entry is type 1 (in use) with its recorded offset and generation.
        if (startObjectNumber != 0)
        {
          int startIndex = mNumberStorage.indexOf(new Integer(startObjectNumber));
          
          for (int i=0; i<howManyObjects; i++)
          {
          out.write(1);
            long offset = ((Long)mOffsetStorage.elementAt(i + startIndex)).longValue();
            // The offset is written high byte first, so offset 0x012345 gives the bytes 00 01 23
            // 45.
            out.write((byte)(offset>>24) & 0xff);
            out.write((byte)(offset>>16) & 0xff);
            out.write((byte)(offset>>8) & 0xff);
            out.write((byte)offset & 0xff);
            
          int genNumber = ((Integer)mGenNumberStorage.elementAt(i + startIndex)).intValue();
            out.write(genNumber);
          }
        }
        else
        {
          // Whole-range case: numbers without a writable entry are written as type 0 (free) with
          // generation 1.
          for (int i=1; i<howManyObjects; i++)
          {
            int index = mNumberStorage.indexOf(new Integer(i));
            long offset = 0;
            int type = 0;
            int genNumber = 1;
            if (index != -1)
            {
              boolean isWritable = ((Boolean)mWritableStorage.elementAt(index)).booleanValue();
              if (isWritable)
              {
                offset = ((Long)mOffsetStorage.elementAt(index)).longValue();
                type = 1;
                genNumber = ((Integer)mGenNumberStorage.elementAt(index)).intValue();
              }
            }
          out.write(type);
            out.write((byte)(offset>>24) & 0xff);
            out.write((byte)(offset>>16) & 0xff);
            out.write((byte)(offset>>8) & 0xff);
            out.write((byte)offset & 0xff);
          out.write(genNumber);
          }
        }
      }
    }

    /**
     * Trailer values collected by the setters of the outer class and read by both cross-reference
     * writers.
     */
    class PDFTrailerInfo
    {
    protected long mLastXREFOffset;
      protected int mCatalogObjectNumber;
      protected int mObjectSizeInFile;
      protected String mCatalogObjectReference = null;
      protected String mInfoObjectReference = null;
      protected String[] mFileID = null;
      // [<3c046d550097c4d011b40014c20aa78f><3c046d550097c4d011b40014c20aa78f>]
      private String getFileID()
      {
        // Formats the two IDs as "[<a><b>]", or returns null when no ID was set.
        if (mFileID == null)
        {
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
  
  public static void main(String[] args)
  {
    // Manual test entry point: sets logging to level 1 and runs the insertion test.
    Logger.setLevel(1);
    test_addNewObject();
  }

  private static void test_addNewObject()
  {
    // Exercises the sorted insertion with out-of-order and repeated object numbers; setObjectSize
    // has to come before addNewObject because it creates the storage.
    String inFile = "d:/temp/test.out";
    try
    {
      RandomAccessFile raf = new RandomAccessFile(inFile, "rw");
      PDFObjectStorage pdfObjectStorage = new PDFObjectStorage(raf);
      pdfObjectStorage.setCatalogObjectReference("1 0 R");
      pdfObjectStorage.setLastXREFOffset(10000L);
      pdfObjectStorage.setObjectSize(100);
      byte[] data = new byte[]{48, 49, 50, 51};
      pdfObjectStorage.addNewObject(100, 0, data, true);
      pdfObjectStorage.addNewObject(50, 0, data, true);
      pdfObjectStorage.addNewObject(55, 0, data, true);
      pdfObjectStorage.addNewObject(53, 0, data, true);
      pdfObjectStorage.addNewObject(80, 0, data, true);
      pdfObjectStorage.addNewObject(40, 0, data, true);
      pdfObjectStorage.addNewObject(150, 0, data, true);
      pdfObjectStorage.addNewObject(60, 0, data, true);
      pdfObjectStorage.addNewObject(61, 0, data, true);
      pdfObjectStorage.addNewObject(62, 0, data, true);
      pdfObjectStorage.addNewObject(63, 0, data, true);
      pdfObjectStorage.addNewObject(65, 0, data, true);
      pdfObjectStorage.addNewObject(66, 0, data, true);
      pdfObjectStorage.addNewObject(50, 0, data, true);
      pdfObjectStorage.addNewObject(55, 0, data, true);
      pdfObjectStorage.addNewObject(40, 0, data, true);
      pdfObjectStorage.addNewObject(150, 0, data, true);
    }
    catch (Throwable t)
    {
      Logger.log(t);
    }
    
  }
  
  private static void test_generateXREF()
  {
  }
  
  protected String getPDFVersion()
  {
    // Version later written into the header; "1.4" unless setPDFVersion changed it.
    return this.mPDFVersion;
  }
  
  protected void writePDFVersionToRAF()
  {
    // Overwrites the bytes at the first "%PDF-" with "%PDF-" and mPDFVersion. When the marker is
    // missing, indexOfRAF returns -1 and seek(-1) throws IOException, which is logged.
    try
    {
      this.mRAF.seek(indexOfRAF("%PDF-", 0));
      String pdfVersionHeader = "%PDF-" + this.mPDFVersion;
      this.mRAF.write(pdfVersionHeader.getBytes("iso-8859-1"));
    }
    catch (IOException e)
    {
      Logger.log(this, "Couldn't set a PDF version.", 5);
      return;
    }
  }

  protected void setPDFVersion(String pdfVersion)
  {
    this.mPDFVersion = pdfVersion;
  }

  public void setProducer(String producer)
  {
    this.mProducer = producer;
  }
}
