/*
 * Stamps extra content into a PDF already parsed by PDFParser: page numbers with an optional
 * total-pages figure, an image or text watermark, and standard-security encryption or decryption.
 * Each feature reads the parser's object storage (object number to object text or bytes) and its
 * parallel vectors of object numbers, reuse numbers and allocation flags. New PDF objects are
 * added through FormUtil.addNewObject, and each page is rewritten so its content array references
 * them. The constructor must run first because it creates the q and Q stream objects that
 * addPageNumbers later hands to each page. Most failures are logged through Logger and reported
 * through a return value rather than thrown.
 */
package oracle.apps.xdo.template.pdf.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.common.lang.Bidi;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.common.pdf.PDFString;
import oracle.apps.xdo.common.pdf.util.Type1FontDef;
import oracle.apps.xdo.common.security.PDFPermissions;
import oracle.apps.xdo.common.security.PDFStandardSecurity;
import oracle.apps.xdo.template.pdf.PDFParser;
import oracle.apps.xdo.template.pdf.font.FontAlias;
import oracle.apps.xdo.template.pdf.font.FontController;
import oracle.apps.xdo.template.pdf.object.Contents;
import oracle.apps.xdo.template.pdf.object.Page;
import oracle.apps.xdo.template.pdf.scalable.PDFObject;
import oracle.apps.xdo.template.pdf.scalable.PDFObjectUtil;

/**
 *  Utility class to make content of PDF form aware to make PDF form as a template with providing such features;<br>
 *  PDF form Encryption, adding page numbers, and adding watermark.<br>
 *  This will be used with PDFParser class closely<br>
 */
public class ContentsUtil
{
  public static final String RCS_ID = "$Header$";
  public static final boolean RCS_ID_RECORDED =
          VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.template.pdf.util");

  /**
   * Supplies the encoding and font dictionary text for every Type 1 font that getFontTable adds to
   * the document.
   */
  private Type1FontDef mType1FontDef = null;
  /**
   * Indirect reference strings of the form "N 0 R" to the one-command streams built in the
   * constructor; they stay null if the constructor's try block fails.
   */
  private String ref_q        = null;
  private String ref_Q        = null;
  /**
   * Wraps the same parser and is the target of every FormUtil.addNewObject call in this class,
   * except the security dictionary, which goes through the parser's own dictionary.
   */
  private PDFObjectDictionary objectDictionary = null;
  private PDFParser pdfParser = null;
  private int pageNumber = 0;
  /**
   * Watermark settings shared across setWaterMark calls; pageIndex in particular keeps the last
   * in-range value it was given.
   */
  private WatermarkArguments mBGArgs = null;

  /**
   * Supplies font metrics, glyph IDs and the locale; it can be replaced through setFontController.
   */
  private FontController fontFactory = null;

  private Vector mPageKeys = null;

  /**
   * Builds two new stream objects, one whose content is just the q operator and one with just Q.
   * Both are added to the document at once, so later page edits can refer to them by reference.
   */
  public ContentsUtil(PDFParser pdfParser)
  {
    mBGArgs     = new WatermarkArguments();
    fontFactory = new FontController();
    this.pdfParser = pdfParser;
    StringBuffer qBuffer = new StringBuffer();
    StringBuffer QBuffer = new StringBuffer();
    try {
      mType1FontDef = new Type1FontDef();
      objectDictionary = new PDFObjectDictionary(pdfParser);
      // The last entry of objectNumbers is taken as the highest object number; its value plus one
      // becomes the reference for the stream being added.
      Vector  objectNumbers   = pdfParser.getObjectNumbers();

      // First, create q, Q commands
      Integer qKey = new Integer(((Integer)objectNumbers.elementAt(
                                         objectNumbers.size()-1)).intValue()+1);
      qBuffer.append(qKey.toString());
      qBuffer.append(" 0 obj\r");
      qBuffer.append("<< /Length 3 >>\r");
      qBuffer.append("stream\r q \r");
      qBuffer.append("endstream\rendobj\r");
      ref_q = qKey.toString() + " 0 R";
      FormUtil.addNewObject(qBuffer.toString(), objectDictionary);

      // The last object number is read again after the q object has been added, rather than
      // reusing qKey.
      Integer QKey = new Integer(((Integer)objectNumbers.elementAt(
                                        objectNumbers.size()-1)).intValue()+1);
      QBuffer.append(QKey.toString());
      QBuffer.append(" 0 obj\r");
      QBuffer.append("<< /Length 3 >>\r");
      QBuffer.append("stream\r Q \r");
      QBuffer.append("endstream\rendobj\r");
      ref_Q = QKey.toString() + " 0 R";
      FormUtil.addNewObject(QBuffer.toString(), objectDictionary);
    } catch (Exception e) {
      // A failure here is only logged, so the object is still constructed, with ref_q and/or ref_Q
      // left null.
      Logger.log(e);
    }
    qBuffer = null;
    QBuffer = null;
  }

  public String getRef_q()
  {
    return ref_q;
  }
  public String getRef_Q()
  {
    return ref_Q;
  }

  public int addPageNumbers(Hashtable pageNumbers)
  {
    return addPageNumbers(pageNumbers, null); // No "page {x} of {y}" options
  }

  /**
   * Writes one page number per page, starting at the chosen start page and running to the last
   * page, and optionally a second number carrying the page total. Example: with FieldValue "5",
   * four pages and a start index of 2, pages at indexes 2 and 3 receive 5 and 6 and the method
   * returns 7. It returns 0 when there are no pages, or when neither a field coordinate nor a
   * start position is given. After an exception, it returns whatever count had been reached.
   */
  public int addPageNumbers(Hashtable pageNumbers, Hashtable otherPageNumbers)
  {
    int startNum = 0;
    PageTotalArguments otherPageNumArgs = null;
    try {
      Hashtable objectStorage = pdfParser.getObjectStorage();
      Vector    objectNumbers = pdfParser.getObjectNumbers();
      Vector    reuseNumbers  = pdfParser.getReuseNumbers();

      // Page object keys in document order; the index into this vector is the page's position.
      Vector    pageKeys      = FormUtil.getPageKeys(pdfParser.getRootKey(), objectStorage);
      if (pageKeys == null || pageKeys.size() == 0) {
        // To indicate that no pages can be numbered
        return startNum;
      }
      int     pageKeysSize = pageKeys.size();

      float[] otherPageNumberMatrix = null;
      // PageTotalArguments is built inside the try, so a missing FontSize or FieldCoordinate in
      // otherPageNumbers is caught below, with startNum still 0.
      if (otherPageNumbers != null) {
        otherPageNumArgs = new PageTotalArguments(otherPageNumbers, pageKeysSize, fontFactory, objectStorage);
        otherPageNumberMatrix = (float[])otherPageNumbers.get("pageNumberMatrix");
      }


      // The start page is chosen in this order: an explicit PageKey, then pageNumberStartIdx (a
      // string parsed as a 0-based index into pageKeys), then the first page.
      Integer startPageKey  = (Integer)pageNumbers.get("PageKey"); // start page key
      if (startPageKey == null) {
        String startPageIdx = (String)pageNumbers.get("pageNumberStartIdx");
        if (startPageIdx != null) {
          startPageKey  = (Integer)pageKeys.elementAt(Integer.parseInt(startPageIdx)); // start page key
        } else {
          startPageKey  = (Integer)pageKeys.elementAt(0); // First Page.
        }
      }
      String[]   startPos     = (String[])pageNumbers.get("pageNumberStartPos"); // getStartPos
      String  baseFontName  = (String)pageNumbers.get("BaseFontName");
      float[] pageNumMatrix = (float[])pageNumbers.get("pageNumberMatrix");
      float   fontSize      = 0.0f;
      // FontSize may be stored as either a Float or an Integer. A null or other type makes the
      // cast below throw, which the outer catch logs.
      Object  obj = pageNumbers.get("FontSize");
      if (obj instanceof Float) {
        fontSize = ((Float)obj).floatValue();
      } else {
        fontSize = (float)(((Integer)obj).intValue());
      }
      String[] fieldCoord   = (String[])pageNumbers.get("FieldCoordinate");
      int     halign        = 0; //horizontal alignment of the field
      float width   = 0.0f;
      float height  = 0.0f;

      // The field's horizontal alignment and width are needed only when placement is relative to a
      // form field. The width is the right x minus the left x, e.g. 300 - 100 = 200.
      if(fieldCoord != null) {
        halign = FormUtil.getAlignment((Integer)pageNumbers.get("FieldKey"), objectStorage);
        // Example: if getAscent returns 9 and getDescent returns 2 for this font and size, a
        // fourth coordinate of 700 gives a baseline height of 689.
        width  = VersionUtil.parseFloat(fieldCoord[2]) - VersionUtil.parseFloat(fieldCoord[0]);
        height = VersionUtil.parseFloat(fieldCoord[3]);
        // The baseline is placed below the top edge of the field.
        height = height - (float)fontFactory.getAscent(baseFontName, fontSize) - (float)fontFactory.getDescent(baseFontName, fontSize);
      }

      // A null or non-numeric FieldValue makes parseInt throw NumberFormatException, so numbering
      // then starts at 1.
      try {
      startNum = Integer.parseInt((String)pageNumbers.get("FieldValue"));
      } catch (NumberFormatException e) {
        startNum = 1;
      }

      // If the start key is not among the page keys, indexOf gives -1. elementAt then throws
      // inside the loop, and the outer catch ends the method.
      int       startPageIndex = pageKeys.indexOf(startPageKey);
      String    fontName      = (String)pageNumbers.get("FontName");
      Integer   fontKey       = (Integer)pageNumbers.get("FontKey");
      String    fontCmd       = FormUtil.getFontRef(pageNumbers);
      // objectNumbers and reuseNumbers are parallel, so the font's generation number sits at the
      // same index as its object number. The two are joined into an "N G R" reference for the
      // page's font resources.
      Integer   fontReuseNum  = (Integer)reuseNumbers.elementAt(objectNumbers.indexOf(fontKey));
      Hashtable fontResource  = new Hashtable(1);
      fontResource.put(fontName, 
                       fontKey.toString() + 
                       " " + 
                       fontReuseNum.toString() + 
                       " R");
      // The total-pages font is registered under its own alias, so both fonts resolve on every
      // numbered page.
      if (otherPageNumArgs != null) {
        Integer otherFontReuseNum  = (Integer)reuseNumbers.elementAt(objectNumbers.indexOf(otherPageNumArgs.fontKey));
        fontResource.put(otherPageNumArgs.fontName, 
                         otherPageNumArgs.fontKey.toString() + 
                         " " + 
                         otherFontReuseNum.toString() + 
                         " R");
      }

      // Each page in turn has the font resources merged in and a new content stream built,
      // appended and referenced from the page. startNum is then advanced.
      for (int i = startPageIndex; i < pageKeysSize; i++) {
        Integer pageObjKey = (Integer)pageKeys.elementAt(i);

        // Update content stream
        FormUtil.addFontInfoToResources(fontResource, pageObjKey, objectDictionary);

        //Update Page Number
        Contents newPageNumber = new Contents("0 0 obj");
        // q and Q save and restore the PDF graphics state. They bracket the text only when a
        // matrix is given, so the transformation does not leak into the rest of the page.
        if (pageNumMatrix != null)
          newPageNumber.addContent("q");
        newPageNumber.beginText();
        newPageNumber.addContent(fontCmd);
        if (fieldCoord != null) {
          if (pageNumMatrix != null) {
            // The number is written as a PDF literal string in parentheses, e.g. "(12)".
            newPageNumber.drawTransformedText(pageNumMatrix, "(" + Integer.toString(startNum) + ")");
          } else {
            // The x position is the offset FormUtil.getXPosition gives for the number's width,
            // field width and alignment, added to the field's left x.
            newPageNumber.drawText(Float.toString(
                                   FormUtil.getXPosition(Integer.toString(startNum),
                                                         fontSize,
                                                         baseFontName,
                                                         width,
                                                         halign,
                                                         fontFactory)
                                   + VersionUtil.parseFloat(fieldCoord[0]))
                                   , Float.toString(height)
                                   , "(" + Integer.toString(startNum) + ")");
          }
        } else {
          // Without a field, the number is placed at pageNumberStartPos. When neither is present,
          // the method returns 0 even if earlier pages have already been changed.
          if(startPos != null) {
          if (pageNumMatrix != null) {
            newPageNumber.drawTransformedText(pageNumMatrix, "(" + Integer.toString(startNum) + ")");
          } else {
            newPageNumber.drawText(startPos[0], startPos[1], "(" + Integer.toString(startNum) + ")");
          }
          } else {
            // Reaching this line means there is no field and no start position, so there is
            // nowhere to place the number.
            return 0; // fail to add page numbers
          }
        }
        newPageNumber.endText();
        if (pageNumMatrix != null)
          newPageNumber.addContent("Q");

        // The second number is always pageKeysSize, the count of all pages, so every numbered page
        // shows the same total; e.g. "(4)" in a four-page document.
        if (otherPageNumArgs != null) {
          if (otherPageNumberMatrix != null)
            newPageNumber.addContent("q");
          newPageNumber.beginText();
          newPageNumber.addContent(otherPageNumArgs.fontCmd);
          if (otherPageNumberMatrix != null) {
            newPageNumber.drawTransformedText(otherPageNumberMatrix, 
                                              "(" + Integer.toString(pageKeysSize) + ")");
          } else {  
            newPageNumber.drawText(otherPageNumArgs.startPos[0], 
                                   otherPageNumArgs.startPos[1],
                                   "(" + Integer.toString(pageKeysSize) + ")");
          }
          newPageNumber.endText();
          if (otherPageNumberMatrix != null)
            newPageNumber.addContent("Q");
        }

        // The page object text is re-parsed from storage on each pass, so the edits made here are
        // saved back into storage below.
        Page contents      = (Page)Page.createInstance((String)objectStorage.get(pageObjKey), objectStorage);
        FormUtil.reInitPageContents(contents, objectStorage);

        // The q and Q references created in the constructor are handed to the page at this point.
        FormUtil.reInitToPage(contents, getRef_q(), getRef_Q());
        // The key is read before addNewObject is called, and the reference appended below uses it.
        // It must therefore be computed first.
        Integer newObjectKey = new Integer(
                                                   ((Integer)objectNumbers.elementAt(objectNumbers.size()-1)).intValue()+1);
        FormUtil.addNewObject(newPageNumber.toString(), objectDictionary);

        // Appending puts the number after the page's existing content streams, so it is painted
        // last, on top.
        contents.addContent(newObjectKey.toString() + " 0 R");
        objectStorage.put(pageObjKey, contents.toString());
        contents = null;
        newPageNumber = null;
        ++startNum;
      }

    } catch (Exception e) {
      Logger.log(e);
    }

    return startNum; // the number following the last page number added
  }

  /**
   * Returns false when pageSetup is null or "pdf-security" is missing, empty or "false". Otherwise
   * returns true, unless building the security handler, encrypting the objects or building the
   * security dictionary fails, in which case it returns false.
   */
  public boolean setSecurity(Hashtable pageSetup)
  {
    // The checks and settings below are repeated in encryptPDF. The two methods differ only in
    // which routine encrypts the objects.
    if (pageSetup == null)
    {
      return false;
    }
    else if ((String)pageSetup.get("pdf-security") == null || 
             "".equals((String)pageSetup.get("pdf-security")) || 
             "false".equals((String)pageSetup.get("pdf-security")))
    {
      return false;
    }
    else
    {
      int encMode = 0;

      String openPw = (String)pageSetup.get("pdf-open-password");
      String permPw = (String)pageSetup.get("pdf-permissions-password");
      String versionType = (String)pageSetup.get("pdf-encryption-level");

      // A missing or "0" encryption level gives revision 2 with a 40-bit key. Any other value,
      // e.g. "1", gives revision 3 with a 128-bit key.
      if (versionType == null || "0".equals(versionType)) {
        encMode = 0; // 40-bit encryption
      } else {
        encMode = 1; // 128-bit encryption
      }

      int rev = 2;
      int len = 40;
      
      // For 128-bit security, need to specify encryption bits.
      switch(encMode) {
        case 0 :
          rev = 2;
          len = 40;
          break;
        case 1 :
          rev = 3;
          len = 128;
          break;
        default:
      }


      // A missing open password becomes the empty string, while a missing permissions password
      // stays null. The two are passed to PDFStandardSecurity in that form.
      if (openPw == null)           // open password
      {
        openPw = "";
      }

      if (permPw == null)
      {
        permPw = null;              // perm password
      }


      // Copy permissions settings from APIs
      int permissions = 0;
      switch(encMode) {
         case 0 :
           // Set 40-bit permissions
           String permNP = (String)pageSetup.get("pdf-no-printing");
           String permNC = (String)pageSetup.get("pdf-no-changing-the-document");
           String permNE = (String)pageSetup.get("pdf-no-cceda");
           String permND = (String)pageSetup.get("pdf-no-accff");
           // For 40-bit mode, any present value other than the exact string "false" turns the
           // restriction on, so both "true" and "yes" forbid printing.
           boolean noPrinting = permNP != null && !"false".equals(permNP);
           boolean noChangingTheDocument = permNC != null && !"false".equals(permNC);
           boolean noCopyingTheDocumentExceptForAccessibility = permNE != null && !"false".equals(permNE);
           boolean noAdditionOrModificationOfAnnotations = permND != null && !"false".equals(permND);
           permissions = PDFPermissions.get40BitPermissions(noPrinting, 
                                     noChangingTheDocument, 
                                     noCopyingTheDocumentExceptForAccessibility, 
                                     noAdditionOrModificationOfAnnotations);
           break;
         case 1 :
           // Set 128-bit permissions
           String sPP = (String)pageSetup.get("pdf-printing-allowed");
           String sCT = (String)pageSetup.get("pdf-changes-allowed");
           String sEC = (String)pageSetup.get("pdf-enable-copying");
           String sEA = (String)pageSetup.get("pdf-enable-accessibility");
           int printingAllowed = 0;
           int changesAllowed = 0;
           // Printing and change levels are integers handed to PDFPermissions as they are. A
           // non-numeric value such as "high" falls back to 0.
           if (sPP != null) {
             try {
               printingAllowed = Integer.parseInt(sPP);
             } catch (Exception e) { printingAllowed = 0; }
           }
           if (sCT != null) {
             try {
               changesAllowed = Integer.parseInt(sCT);
             } catch (Exception e) { changesAllowed = 0; }
           }
           // Copying is enabled by any present value other than "false". Accessibility is the
           // reverse: it is enabled when absent, but otherwise only by the exact string "true".
           boolean enableCopying = sEC != null && !"false".equals(sEC);
           
           boolean enableAccessibility = (sEA == null) || "true".equals(sEA);
           permissions = PDFPermissions.get128BitPermissions(
               printingAllowed, changesAllowed, enableCopying, enableAccessibility);
           break;
           
         default :
      }
      

      // The first file ID entry is part of the key input. When the parser has none, one is created
      // from pdf-fileid and stored back on the parser, so that the trailer and the key agree.
      String[] fileID = pdfParser.getFileID();
      if (fileID == null)
      {
        // generate a file ID and save it back to PDFParser
        pdfParser.setFileID(FPUtil.createFileID((String)pageSetup.get("pdf-fileid")));
        fileID = pdfParser.getFileID();
      }


      // get all necessary items from PDFParser
      PDFStandardSecurity secObj = null;
      try {

        // Failing to build the security handler returns false before any object has been touched.
        secObj = new PDFStandardSecurity(openPw, permPw, 
                                         FPUtil.convertToByteArrayFromFileID(fileID[0]), 
                                         rev, permissions, len);
      } catch (Exception e) {
        Logger.log(e);
        return false;
      }

      Vector  objectNumbers = pdfParser.getObjectNumbers();
      // Hashtable.clone is a shallow copy. Encryption replaces entries through put rather than
      // changing the stored values, so this copy still holds every original object text for the
      // restore below.
      Hashtable allObjects = (Hashtable)pdfParser.getObjectStorage().clone();
      
      // encrypt each object
      if(encryptAllPDFObjects(secObj)) {
      
        // create the security dictionary object
        String  securityObject = null;
        Integer securityObjectKey = null;
        try {
          // The security object's number is taken before the object is added, and is then recorded
          // on the parser as its security object ID.
          securityObjectKey = FormUtil.getNextObjectNo(objectNumbers);
          securityObject    = createSecurityObject(secObj);
          FormUtil.addNewObject(securityObject, pdfParser.getPDFObjectDictionary());
        } catch (Exception e) {
          Logger.log(e);
          return false;
        }
        // save back
        pdfParser.setSecurityObjectID(securityObjectKey);
      } else { // failed to encrypt. Need to re-instate the original object
        // If object encryption fails partway, the clone taken before the encryption pass is
        // restored. The method returns false in this case.
        pdfParser.setObjectStorage(allObjects);
        return false;
      }
    }

    return true;
  }


  /**
   * Same input keys, defaults and permission rules as setSecurity. Objects are encrypted through
   * PDFObject in applySecureLogicToAllPDFObjects, which stores each result as a byte array rather
   * than as a string. On failure of that pass, the shallow copy taken beforehand is put back and
   * false is returned.
   */
  public boolean encryptPDF(Hashtable pageSetup)
  {
    if (pageSetup == null)
    {
      return false;
    }
    else if ((String)pageSetup.get("pdf-security") == null || 
             "".equals((String)pageSetup.get("pdf-security")) || 
             "false".equals((String)pageSetup.get("pdf-security")))
    {
      return false;
    }
    else
    {
      int encMode = 0;

      String openPw = (String)pageSetup.get("pdf-open-password");
      String permPw = (String)pageSetup.get("pdf-permissions-password");
      String versionType = (String)pageSetup.get("pdf-encryption-level");

      if (versionType == null || "0".equals(versionType)) {
        encMode = 0; // 40-bit encryption
      } else {
        encMode = 1; // 128-bit encryption
      }

      int rev = 2;
      int len = 40;
      
      // For 128-bit security, need to specify encryption bits.
      switch(encMode) {
        case 0 :
          rev = 2;
          len = 40;
          break;
        case 1 :
          rev = 3;
          len = 128;
          break;
        default:
      }


      if (openPw == null)           // open password
      {
        openPw = "";
      }

      if (permPw == null)
      {
        permPw = null;              // perm password
      }


      // Copy permissions settings from APIs
      int permissions = 0;
      switch(encMode) {
         case 0 :
           // Set 40-bit permissions
           String permNP = (String)pageSetup.get("pdf-no-printing");
           String permNC = (String)pageSetup.get("pdf-no-changing-the-document");
           String permNE = (String)pageSetup.get("pdf-no-cceda");
           String permND = (String)pageSetup.get("pdf-no-accff");
           boolean noPrinting = permNP != null && !"false".equals(permNP);
           boolean noChangingTheDocument = permNC != null && !"false".equals(permNC);
           boolean noCopyingTheDocumentExceptForAccessibility = permNE != null && !"false".equals(permNE);
           boolean noAdditionOrModificationOfAnnotations = permND != null && !"false".equals(permND);
           permissions = PDFPermissions.get40BitPermissions(noPrinting, 
                                     noChangingTheDocument, 
                                     noCopyingTheDocumentExceptForAccessibility, 
                                     noAdditionOrModificationOfAnnotations);
           break;
         case 1 :
           // Set 128-bit permissions
           String sPP = (String)pageSetup.get("pdf-printing-allowed");
           String sCT = (String)pageSetup.get("pdf-changes-allowed");
           String sEC = (String)pageSetup.get("pdf-enable-copying");
           String sEA = (String)pageSetup.get("pdf-enable-accessibility");
           int printingAllowed = 0;
           int changesAllowed = 0;
           if (sPP != null) {
             try {
               printingAllowed = Integer.parseInt(sPP);
             } catch (Exception e) { printingAllowed = 0; }
           }
           if (sCT != null) {
             try {
               changesAllowed = Integer.parseInt(sCT);
             } catch (Exception e) { changesAllowed = 0; }
           }
           boolean enableCopying = sEC != null && !"false".equals(sEC);
           
           boolean enableAccessibility = (sEA == null) || "true".equals(sEA);
           permissions = PDFPermissions.get128BitPermissions(
               printingAllowed, changesAllowed, enableCopying, enableAccessibility);
           break;
           
         default :
      }
      

      String[] fileID = pdfParser.getFileID();
      if (fileID == null)
      {
        // generate a file ID and save it back to PDFParser
        pdfParser.setFileID(FPUtil.createFileID((String)pageSetup.get("pdf-fileid")));
        fileID = pdfParser.getFileID();
      }


      // get all necessary items from PDFParser
      PDFStandardSecurity secObj = null;
      try {

        secObj = new PDFStandardSecurity(openPw, permPw, 
                                         FPUtil.convertToByteArrayFromFileID(fileID[0]), 
                                         rev, permissions, len);
      } catch (Exception e) {
        Logger.log(e);
        return false;
      }

      Vector  objectNumbers = pdfParser.getObjectNumbers();
      Hashtable allObjects = (Hashtable)pdfParser.getObjectStorage().clone();
      
      // encrypt each object
      if(applySecureLogicToAllPDFObjects(secObj)) {
      
        // create the security dictionary object
        String  securityObject = null;
        Integer securityObjectKey = null;
        try {
          securityObjectKey = FormUtil.getNextObjectNo(objectNumbers);
          securityObject    = createSecurityObject(secObj);
          FormUtil.addNewObject(securityObject, pdfParser.getPDFObjectDictionary());
        } catch (Exception e) {
          Logger.log(e);
          return false;
        }
        // save back
        pdfParser.setSecurityObjectID(securityObjectKey);
      } else { // failed to encrypt. Need to re-instate the original object
        pdfParser.setObjectStorage(allObjects);
        return false;
      }
    }

    return true;
  }


  /**
   * Decrypt the encrypted PDF document.
   * @param userPassword user password
   * @param ownerPassword owner password
   */
  public boolean decryptPDF(String userPassword, String ownerPassword)
  {
    // Returns true only when both passwords authenticate, every object passes through
    // applySecureLogicToAllPDFObjects, and the security object is released. A wrong password is
    // thrown as SecurityException and logged at level 5, giving false.
    boolean ret = false;
    try {
      if (!pdfParser.isEncrypted())
        return false;

      String encDict = null;

      // The Encrypt entry may be an inline dictionary or an indirect reference such as "12 0 R". A
      // leading digit marks a reference, and its first token is the object number to look up in
      // storage.
      encDict = pdfParser.getEncryptValue().trim();

      String encRef = null;
      char c = encDict.charAt(0);
      if ('0' <= c && c <= '9') // It is reference
      {
        StringTokenizer stk = new StringTokenizer(encDict);
        encRef = stk.nextToken();
        encDict = (String)pdfParser.getObjectStorage().get(new Integer(encRef));
      }
      else
        encRef = null;

      // /O and /U are literal strings. Their braces are removed, and the characters are converted
      // one byte each through ISO-8859-1 and then unescaped. /R, /P and /Length are parsed as
      // integers, and a missing entry throws.
      Hashtable encValue = PDFObjectUtil.parseDictionary(encDict);

      // Extracts necessary information from encValue.
      byte[] ownerPW = PDFString.unescape(FPUtil.deleteBrace(
                (String)encValue.get("/O")).getBytes("iso-8859-1"));
      int revision = Integer.parseInt(((String)encValue.get("/R")).trim());
      int permissionValue = Integer.parseInt(((String)encValue.get("/P")).trim());
      int length = Integer.parseInt(((String)encValue.get("/Length")).trim());
      byte[] userPassword2 = PDFString.unescape(FPUtil.deleteBrace(
                (String)encValue.get("/U")).getBytes("iso-8859-1"));

      // Only the first file ID entry takes part in building the security handler.
      String fileID = pdfParser.getFileID()[0];

      PDFStandardSecurity pdfSec = null;

      // The user password is checked against the stored /U bytes, and the owner password against
      // the handler built from /O. Both must match before any object is changed.
      pdfSec = new PDFStandardSecurity(userPassword, ownerPW, 
          FPUtil.convertToByteArrayFromFileID(fileID), 
                    revision, permissionValue, length, true);

      // Now check user password
      if (pdfSec.authenticateUserPassword(userPassword2))
        Logger.log("user password is correct.", 1);
      else
        throw new SecurityException("Error: user password is incorrect!!");

      // Then check owner password
      if (pdfSec.authenticateOwnerPassword(ownerPassword))
        Logger.log("owner password is correct.", 1);
      else
        throw new SecurityException("Error: owner password is incorrect!!");

      // Decrypt all objects, then remove the security object.
      Hashtable allObjects = (Hashtable)pdfParser.getObjectStorage().clone();
      // The same per-object pass used by encryptPDF runs here with the handler built above. If it
      // fails, the shallow copy taken just before is restored.
      if (!applySecureLogicToAllPDFObjects(pdfSec)) {
        pdfParser.setObjectStorage(allObjects);
        return false;
      }
      Integer securityObjectID = pdfParser.getSecurityObjectID();
      // The security object is blanked and its allocation flag set to "f". The per-object passes
      // skip "f" entries, so it is no longer processed. Locking the parser keeps the storage and
      // flag changes together.
      if (securityObjectID != null) {
        synchronized (pdfParser) {
          pdfParser.getObjectStorage().put(securityObjectID, "");
          int idx = pdfParser.getObjectNumbers().indexOf(securityObjectID);
          pdfParser.getAllocFlags().setElementAt("f", idx);
        }
      }
      // Set Security Object ID to null.
      pdfParser.setSecurityObjectID(null);

      ret = true;
    } catch (SecurityException s) {
      Logger.log(s.toString(), 5);
    } catch (Throwable t) {
      Logger.log(t);
    }

    return ret;
  }


  /**
   * Processes every in-use object through PDFObject.encrypt with the given handler and replaces
   * its storage entry with the resulting bytes. Returns false if anything throws; entries already
   * replaced stay replaced, and callers restore them from their copy.
   */
  private boolean applySecureLogicToAllPDFObjects(PDFStandardSecurity decPdfSec)
  {
    boolean ret = false;
    try {
      Vector    allocFlags = pdfParser.getAllocFlags();
      Vector    objectNumbers = pdfParser.getObjectNumbers();
      Vector    reuseNumbers = pdfParser.getReuseNumbers();
      Hashtable objectStorage = pdfParser.getObjectStorage();

      int size = objectNumbers.size();

      // allocFlags, objectNumbers and storage keys are matched by index. Entries with a null,
      // empty or "f" (free) flag are left as they are.
      for (int idx = 0; idx < size; idx++) {
        // allocation flag
        String allocFlag = (String)allocFlags.elementAt(idx);

        if (allocFlag == null || "".equals(allocFlag))
          continue;

        if ("f".equalsIgnoreCase(allocFlag))
          continue;

        Integer objectNumber = (Integer)objectNumbers.elementAt(idx);
        Object objElem = objectStorage.get(objectNumber);
        // Create createInstance
        PDFObject pdfObj = null;
        // Objects may be held as either String or byte[], depending on earlier processing. Any
        // other type leaves pdfObj null, and the value is stored back unchanged.
        try {
          if (objElem instanceof String)
            pdfObj = new PDFObject((String)objElem);
          else if (objElem instanceof byte[])
            pdfObj = new PDFObject((byte[])objElem);
        } catch (InstantiationException ie) {
          // A single object that cannot be parsed is logged at level 5 and kept as it is, rather
          // than failing the whole pass.
          StringBuffer sb = new StringBuffer();
          sb.append(objectNumber);
          sb.append(" caused severe problem. ");
          sb.append("This might cause output PDF corrupted");
          Logger.log(sb.toString(), 5);
          Logger.log(ie, 5);
        }

        if (pdfObj != null) {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();

          pdfObj.encrypt(decPdfSec, baos);

          // The entry's type changes from String to byte[] here.
          objectStorage.put(objectNumber, baos.toByteArray());
          objElem = null;
          baos = null;
        } else
          objectStorage.put(objectNumber, objElem);

      } // end for

      // Reached only when every in-use object was processed without a Throwable escaping.
      ret = true;
    } catch (Throwable t) {
      Logger.log(t);
    }

    return ret;
  }


  /**
   * Encrypts each in-use object as text. Its stream data is encrypted first, and then every
   * literal string outside the stream. Both use the object's number and generation number, as the
   * PDF standard security handler requires. Returns false on the first failure, leaving earlier
   * objects already changed; setSecurity then restores its copy.
   */
  private boolean encryptAllPDFObjects(PDFStandardSecurity pdfSec)
  {
    Vector    allocFlags = pdfParser.getAllocFlags();
    Vector    objectNumbers = pdfParser.getObjectNumbers();
    Vector    reuseNumbers = pdfParser.getReuseNumbers();
    Hashtable objectStorage = pdfParser.getObjectStorage();

    int size = objectNumbers.size();

    for (int idx = 0; idx < size; idx++) {
      // allocation flag
      String allocFlag = (String)allocFlags.elementAt(idx);

      if (allocFlag == null || "".equals(allocFlag))
        continue;

      if ("f".equalsIgnoreCase(allocFlag))
        continue;

      Integer objectNumber = (Integer)objectNumbers.elementAt(idx);
      Object objElem = objectStorage.get(objectNumber);
      String objElemString = null;

      // ISO-8859-1 maps each byte to one char and back, so binary data survives the round trip
      // through String.
      if (objElem instanceof byte[]) {
        try {
          objElemString = new String(((byte[])objElem), "iso-8859-1");
        } catch (Exception e) {
          Logger.log(e);
          return false;
        }
      } else {
        objElemString = (String)objElem;
      }
      objElem = null;
      StringBuffer sb = new StringBuffer(objElemString);

      // object number for the PDF object
      int objectNo = objectNumber.intValue();
      // reuse number for the PDF object.
      int genNo = ((Integer)reuseNumbers.elementAt(idx)).intValue();

      int intStart = -1;
      int intEnd = -1;

      int  start = 0;

      try {

        // intStart is where the stream data begins and intEnd is where it ends. The length used
        // comes from getLengthOfStream, which is given the storage, rather than from those two
        // indexes.
        intStart = FormUtil.getStartIndex4stream_backward_compatible(objElemString);
        intEnd   = FormUtil.getEndIndex4stream(objElemString, intStart);

        if (intStart != -1 && intEnd != -1) {
          int len = FormUtil.getLengthOfStream(objElemString, objectStorage);
          String stream = objElemString.substring(intStart, intStart +len);
          // A stream that is empty or only whitespace is left unencrypted.
          if (stream.trim().length() != 0) {
            byte[] newdata = pdfSec.encrypt(stream.getBytes("iso-8859-1"), 
                             objectNo, genNo);
            // To check if newline character exists or not,
            // so search back one character from start index
            if (newdata[0] == '\n' && (sb.charAt(intStart - 1) == '\r'))
            {
              // In PDF, the stream keyword may be followed by CR LF or by LF alone. If the
              // encrypted data starts with LF right after a CR, a reader would take CR LF as the
              // line end and lose the first byte. Turning the CR into LF keeps the data intact and
              // does not change the string's length.
              sb = VersionUtil.replace(sb, intStart - 1, intStart, "\n");
            }

            sb = VersionUtil.replace(sb, intStart, intStart + len, new String(newdata, "iso-8859-1"));
            newdata = null;
            stream = null;
          }
        } else {
          // set both start and end index to minus 1
          intStart = -1;
          intEnd = -1;
        }
      } catch (Exception e) {
        Logger.log(e);
        return false;
      }

      // Search for the string between "(" and ")"
      while ((start = objElemString.indexOf("(", start)) != -1) {
        // Parentheses inside the stream data are not string delimiters, so any match between
        // intStart and intEnd is skipped one character at a time.
        if (intStart != -1) {
          if (start > intStart && start < intEnd) {
            ++start;
            continue;
          }
        }
        try {
          // A null result, meaning no closing parenthesis was found, ends scanning for this
          // object.
          int[] result = FormUtil.search(objElemString, "(", ")", start);

          if (result != null) {
            // Only the text between the parentheses is taken; the delimiters stay in place.
            String oldString = objElemString.substring(result[0] + 1, result[1]);
            // PDF escapes are removed before encryption, and the encrypted bytes are escaped again
            // so that bytes such as parentheses or backslashes cannot end the string early.
            byte[] data = pdfSec.encrypt(PDFString.unescape(oldString.getBytes("iso-8859-1")), 
                          objectNo, genNo);

            byte[] escData = PDFString.escape(data);

            // Replace the string contents before ")" with the escaped encrypted data
            sb = VersionUtil.replace(sb, result[0] + 1, result[1], new String(escData, "iso-8859-1"));
            objElemString = sb.toString();
            // Scanning resumes after the closing parenthesis of the rewritten string. The index is
            // shifted by how much the new escaped text differs in length from the old text so that
            // it matches the updated text. Example: if the old text was 10 characters and the new
            // escaped text is 12, the next search starts 2 characters further on.
            start = result[1] + 1; // old end index
            start += escData.length - oldString.length();

            data = null;
            result = null;
            escData = null;
          } else {
            break;
          }
        } catch (Exception e) {
          Logger.log(e);
          return false;
        }
      } // end while

      // Each object is stored back as a String, with the encrypted stream and strings already
      // applied.
      objectStorage.put(objectNumber, sb.toString());
      objElemString = null;
      sb = null;
    } // end for

    return true;
  }


  /**
   * Builds the Encrypt dictionary text with a "0 0 obj" header, holding /Filter /Standard with /R,
   * /O, /U, /P, /V and /Length. The values are taken from the given handler. /O and /U are escaped
   * and written as literal strings.
   */
  private String createSecurityObject(PDFStandardSecurity pdfSec)
    throws Exception
  {
    int permissions = pdfSec.getPermissions();
    int rev = pdfSec.getRevision();
    int keyLen = pdfSec.getKeyLen();
    byte[] ownerPW = pdfSec.getO();
    byte[] userPW = pdfSec.getU();

    StringBuffer sb = new StringBuffer();
    sb.append("0 0 obj");         sb.append("\r");
    sb.append("<<");              sb.append(" ");
    sb.append("/Filter");          sb.append(" ");
    sb.append("/Standard");        sb.append(" ");
    sb.append("/R");        sb.append(" "); // revision
    sb.append(rev);        sb.append(" ");
    sb.append("/O"); sb.append(" ");
    sb.append("(");
    sb.append(new String(PDFString.escape(ownerPW), "iso-8859-1"));
    sb.append(")");        sb.append(" ");
    sb.append("/U"); sb.append(" ");
    sb.append("(");
    sb.append(new String(PDFString.escape(userPW), "iso-8859-1"));
    sb.append(")");        sb.append(" ");
    sb.append("/P");          sb.append(" "); // permissions
    sb.append(permissions);      sb.append(" ");

    // Keys longer than 40 bits get /V 2, otherwise /V 1. So the 128-bit setting from setSecurity
    // writes /V 2 with /R 3, and the 40-bit setting writes /V 1 with /R 2.
    if (keyLen > 40)
      sb.append("/V" + " " + "2" +" ");
    else
      sb.append("/V" + " " + "1" +" ");

    sb.append("/Length");          sb.append(" "); // key length in bits
    sb.append(keyLen);      sb.append(" ");
    sb.append(">>");              sb.append("");
    sb.append("\r");              sb.append("endobj");
    sb.append("\r");

    return sb.toString();
  }

  /**
   * The replacement applies to later calls only. It is used for metrics in addPageNumbers and
   * PageTotalArguments, and for locale, glyph and font lookups in setWaterMark and getFontTable.
   */
  public void setFontController(FontController fontFactory)
  {
    this.fontFactory = fontFactory;
  }

  public void setWaterMark(Hashtable bgArgs)
  {
    setWaterMark(bgArgs, null);
  }

  /**
   * Adds either an image or a text watermark to the given pages, or to every page when pageKeysArg
   * is null. An image is used when both bg.Image.Value and bg.image.coords are present; otherwise
   * text is used. Each watermark page gets a new content stream placed before its existing ones.
   */
  public void setWaterMark(Hashtable bgArgs, Vector pageKeysArg)
  {
    try {
      Hashtable objectStorage = pdfParser.getObjectStorage();
      Vector  objectNumbers   = pdfParser.getObjectNumbers();
      Vector  reuseNumbers    = pdfParser.getReuseNumbers();

      Vector pageKeys = null;
      // A null argument means the page list is read from the document's root.
      if (pageKeysArg == null) {
        // get object keys for all pages
        pageKeys = FormUtil.getPageKeys(pdfParser.getRootKey(), objectStorage);
      } else {
        pageKeys = pageKeysArg;
      }
      if (pageKeys == null || pageKeys.size() == 0)
        return; // no pages to add a watermark to

      int size = pageKeys.size();
      float[] imgCoords = (float[])bgArgs.get("bg.image.coords"); // image coordinate
      // image Value.
      InputStream imgValue = (InputStream)bgArgs.get("bg.Image.Value");

      // where to add watermark (0-based index)
      Integer bg_where = (Integer)bgArgs.get("bg.where");

      // An out-of-range or missing bg.where leaves pageIndex unchanged. That is -1 (all pages) for
      // a fresh instance, but an earlier call may have changed it. For example, bg.where 2 on a
      // five-page document marks only the third page.
      if (bg_where != null) {
        if (bg_where.intValue() < size) {
          mBGArgs.pageIndex = bg_where.intValue();
        }
      }

      if (imgValue != null && imgCoords != null) {
        // A zero third or fourth coordinate gives an image with no extent, so nothing is added.
        if (imgCoords[2] == 0.0f || imgCoords[3] == 0.0f) {
          return;
        }

        // The image data is added to the document once. The name returned for the first page is
        // then reused on the other pages, so they share that resource.
        String[] imgNames = FPUtil.addImage(imgValue, objectDictionary);
        String imgName = null;
        for (int i_page = 0; i_page < size; i_page++) {
          if (mBGArgs.pageIndex == -1 || mBGArgs.pageIndex == i_page) {
            Integer pageObjKey = (Integer)pageKeys.elementAt(i_page);
            // Reset contents before updating it,
            // so it will have object key number
            FormUtil.reInitPageContents(pageObjKey, objectStorage);


            if (imgName == null) {
              imgName = FPUtil.addImageToPage(pageObjKey, imgCoords, imgNames, objectDictionary);
            } else {
              FPUtil.addImageToPage(pageObjKey, imgCoords, imgNames, imgName, objectDictionary);
            }
          }
        }

      } else {
        // A default text switches on the fixed default angle of 55 degrees and a font chosen from
        // the text's characters, with the position computed below and no explicit colour.
        mBGArgs.defaultBGText = (String)bgArgs.get("bg.text.default.value");
        if (mBGArgs.defaultBGText != null) {
          mBGArgs.angle = Integer.toString(mBGArgs.defaultAngleDegree); 
          mBGArgs.baseFontName = mBGArgs.getDefaultBaseFontName(
                                        mBGArgs.defaultBGText, 
                                        fontFactory.getLocale());
          Hashtable fontIds = getFontTable(mBGArgs.baseFontName);
          mBGArgs.fontName = (String)fontIds.get("FontName");
          mBGArgs.fontKey = (Integer)fontIds.get("FontKey");
          mBGArgs.startPos = null;
          mBGArgs.bgText = mBGArgs.defaultBGText;
          imgValue = null;
        } else {
          // For custom text, a missing angle means horizontal text ("0"). The requested base font
          // is kept when getFontTable can resolve it.
          mBGArgs.bgText = (String)bgArgs.get("bg.text.value");
          mBGArgs.angle = (String)bgArgs.get("bg.text.angle");
          if (mBGArgs.angle == null) {
            mBGArgs.angle = "0";
          }
          mBGArgs.baseFontName = (String)bgArgs.get("BaseFontName");
          Hashtable fontIds = getFontTable(mBGArgs.baseFontName);
          if (fontIds != null) {
            mBGArgs.fontName = (String)fontIds.get("FontName");
            mBGArgs.fontKey = (Integer)fontIds.get("FontKey");
            fontIds = null;
          }

          // The fallback font depends on the text. A Type 1 request is replaced only when the text
          // has a character above 0xFF (giving "default"). In every other case, including a null
          // request, the character-based choice is used. If even that cannot be resolved, an
          // exception is thrown, logged, and the watermark is not added.
          if (mBGArgs.baseFontName == null || mBGArgs.fontName == null) {
            String bgFontName = mBGArgs.getDefaultBaseFontName(
                                        mBGArgs.bgText, 
                                        fontFactory.getLocale());
            if (mBGArgs.baseFontName != null 
                  && fontFactory.isAdobeType1Font(mBGArgs.baseFontName)) {
              // NOT changing font
              if ("default".equalsIgnoreCase(bgFontName))
                mBGArgs.baseFontName = bgFontName;
            } else {
              mBGArgs.baseFontName = bgFontName;
            }
            fontIds = getFontTable(mBGArgs.baseFontName);
            if (fontIds == null) {
              throw new Exception("Can't find a proper font to display this watermark text ::: " +
                                  mBGArgs.bgText);
            }
            mBGArgs.fontName = (String)fontIds.get("FontName");
            mBGArgs.fontKey = (Integer)fontIds.get("FontKey");
            fontIds = null;
          }
          // The font size is kept as a string because it goes straight into the Tf operator; it
          // defaults to 100.
          Integer fontSize = ((Integer)bgArgs.get("FontSize"));
          if (fontSize == null) {
            mBGArgs.fontSize = "100";
          } else {
            mBGArgs.fontSize = fontSize.toString();
          }
          mBGArgs.rgb = (float[])bgArgs.get("bg.text.color");
          mBGArgs.startPos = (float[])bgArgs.get("bg.text.start.pos");
        }

        // Empty or blank text adds no watermark.
        if (mBGArgs.bgText == null || "".equals(mBGArgs.bgText.trim())) {
          return;
        }

        // Bidirectional text is reordered before drawing. Mode 0 is set for any locale other than
        // Arabic ("ar") or Hebrew ("iw"), while a null locale leaves the Bidi defaults.
        if (Bidi.isBidiString(mBGArgs.bgText)) 
        {
          Bidi bidi = new Bidi();
          String locale = fontFactory.getLocale();
          if (locale != null) {
            bidi.setLocale(locale);
            if (!locale.startsWith("ar") &&  
                !locale.startsWith("iw")) {
              bidi.setMode(0);
            }
          }
          mBGArgs.bgText = bidi.process(mBGArgs.bgText);
        }

        
        // The font's generation number is looked up at the same index in the parallel reuseNumbers
        // vector, giving an "N G R" reference for the page resources.
        Integer fontNum  = (Integer)reuseNumbers.elementAt(
                                                   objectNumbers.indexOf(
                                                       mBGArgs.fontKey));
        Hashtable fontResource  = new Hashtable(1);
        fontResource.put(mBGArgs.fontName, 
                         mBGArgs.fontKey.toString() + " " + fontNum.toString() + " R");

        float width = 0.0f;
        String textScale = "100";
        // US Letter in points is used whenever the page has no readable /MediaBox.
        String[] mediabox = {"0", "0", "612", "792"};
        // For each page objects
        for (int i_page = 0; i_page < size; i_page++) {
          if (mBGArgs.pageIndex == -1 || mBGArgs.pageIndex == i_page) {
            Integer pageObjKey = (Integer)pageKeys.elementAt(i_page);
            FormUtil.addFontInfoToResources(fontResource, pageObjKey, objectDictionary);
            // The position is computed only while startPos is null. Once set from the first
            // watermarked page, it is reused for every later page in the same call.
            if (mBGArgs.startPos == null) {
              mBGArgs.startPos = new float[2];
              // Center the text on the page
              String pageObject = (String)objectStorage.get(pageObjKey);
              // The offset of 9 skips the nine characters of "/MediaBox" so that the rectangle
              // after it is read.
              String mediabox0 = FormUtil.getRectangle(pageObject.indexOf("/MediaBox") + 9, pageObject);
              if (mediabox0 != null) {
                mediabox = FormUtil.getRectangle(mediabox0);
                mediabox0 = null;
              }

              float num =
                (float)FPUtil.getDiagonal(new Float(mediabox[2]), 
                                          new Float(mediabox[3]));

              float bgTextWidth = 
                fontFactory.getTextWidth( mBGArgs.baseFontName, 
                                          mBGArgs.bgText, 
                                          VersionUtil.parseFloat(mBGArgs.fontSize));
              // When the text width is not positive, the text is placed at a fixed 100, 100.
              if (bgTextWidth <= 0.0f) {
                mBGArgs.startPos[0] = 100.0f;
                mBGArgs.startPos[1] = 100.0f;
              } else {
                // The half width is split into x and y parts at the default 55-degree angle,
                // whatever the requested angle is. sin(90 - a) / sin(90) is cos(a). Example: a
                // width of 400 gives a half width of 200, so newx is about 114.7 and newy about
                // 163.8.
                float halfWidth =  (float)(bgTextWidth / 2.0F);
                float newx, newy;
                newx = (float)(Math.sin(VersionUtil.
                            toRadians(90 - mBGArgs.defaultAngleDegree))*halfWidth/
                            Math.sin(VersionUtil.toRadians(90)));
                newy = (float)(halfWidth*Math.sin(VersionUtil.
                            toRadians(mBGArgs.defaultAngleDegree))/ 
                            Math.sin(VersionUtil.toRadians(90)));

                // Subtracting these from the page centre moves the start of the text back so that
                // its middle falls near the centre. On a 612 by 792 page, the example gives about
                // 191.3, 232.2 before the fixed adjustment.
                mBGArgs.startPos[0] = VersionUtil.parseFloat(mediabox[2])/2f - newx;
                mBGArgs.startPos[1] = VersionUtil.parseFloat(mediabox[3])/2f - newy;
                // With the fixed nudge of +30 in x and -20 in y, the example ends at about 221.3,
                // 212.2.
                mBGArgs.startPos[0] += 30.0f;
                mBGArgs.startPos[1] -= 20.0f;
              }
            }

            Contents newWaterMark = new Contents("0 0 obj");
            // The whole watermark is bracketed by q and Q so that its matrix and colour do not
            // affect the page content drawn after it.
            newWaterMark.addContent("q");
            newWaterMark.beginText();
            newWaterMark.addContent(mBGArgs.fontName+" "+ mBGArgs.fontSize +" Tf");
            // The text matrix is the rotation for the angle multiplied by the translation to the
            // start position, so the text turns around its starting point.
            newWaterMark.addContent(FPUtil.generateTm( 
                      FPUtil.productMatrix(FPUtil.getRotateNumbers(Integer.parseInt(mBGArgs.angle)), 
                             FPUtil.getTransNumbers(mBGArgs.startPos[0], mBGArgs.startPos[1]))));
            
            // The rgb values are written as "r g b rg". Without them the fill is 0.9 gray, which
            // is close to white.
            if(mBGArgs.rgb != null) {
              StringBuffer rgbBuf = new StringBuffer();
              rgbBuf.append(mBGArgs.rgb[0]);rgbBuf.append(" ");
              rgbBuf.append(mBGArgs.rgb[1]);rgbBuf.append(" ");
              rgbBuf.append(mBGArgs.rgb[2]);rgbBuf.append(" rg");
              newWaterMark.addContent(rgbBuf.toString());
              rgbBuf = null;
            } else { // default foreground to light gray
              newWaterMark.addContent("0.9 g");
            }
            // A horizontal scaling of 100 Tz is the normal width, set so that the text is not
            // affected by any earlier Tz.
            newWaterMark.addContent(textScale +" Tz");
            // TrueType text is written as a hex string of glyph IDs; other fonts use a literal
            // string of the text.
            if (fontFactory.isTTFUsed(mBGArgs.baseFontName)) {
              newWaterMark.addContent("<" + fontFactory.getGlyfID(mBGArgs.baseFontName, mBGArgs.bgText) + "> Tj");
            } else {
              newWaterMark.addContent("(" + mBGArgs.bgText + ") Tj");
            }
            newWaterMark.endText();
            newWaterMark.addContent("Q");

            // Add content
            Page contents      = (Page)Page.createInstance((String)objectStorage.get(pageObjKey), 
                                                          objectStorage);
            FormUtil.reInitPageContents(contents, objectStorage);

            Integer newPageKey = new Integer(
                                (
                                ((Integer)objectNumbers.elementAt(objectNumbers.size()-1)).intValue()+1
                                )
                                );
            FormUtil.addNewObject(newWaterMark.toString(), objectDictionary);

            // Inserting the reference first makes the watermark the first stream painted, so the
            // page's own content is drawn over it.
            contents.addContentToFirst(newPageKey.toString() + " 0 R");
            objectStorage.put(pageObjKey, contents.toString());
            contents = null;
            newWaterMark = null;
          }
        }

      } // end else
    } catch (Exception e) {
      Logger.log(e);
    }

    return;
  }

  public int getNextPageNumber()
  {
    return pageNumber;
  }

  /*
   * @ param baseFontName
   *
   * @ return Font Table id for baseFontName
   *
   */
  public synchronized Hashtable getFontTable(String baseFontName)
  {
    // A null name gives null. Otherwise the returned table holds BaseFontName, FontName (the
    // resource alias) and FontKey.
    if (baseFontName == null)
      return null;

    Hashtable IDs = null;

    // A font that is not Adobe Type 1 must already be registered with the font controller. Its
    // alias and key are returned from there, and null if it is not registered.
    if (!fontFactory.isAdobeType1Font(baseFontName)) {
      if (fontFactory.getNewFontInfo(baseFontName) != null) {
        FontAlias fAlias = fontFactory.getNewFontInfo(baseFontName);
        IDs = new Hashtable(5);
        IDs.put("BaseFontName", baseFontName);
        IDs.put("FontName", fAlias.fontAliasName);
        IDs.put("FontKey", fAlias.fontKey);
        return IDs;
      } else {
        return null;
      }
    } else {
      try {
        // Each Type 1 request creates fresh objects, an encoding dictionary and a font dictionary
        // under a new unused alias, so repeated calls for the same font add duplicate objects.
        String newFontAlias = FPUtil.getAvailableFontName(pdfParser);
        Vector objectNumbers = pdfParser.getObjectNumbers();
        // The encoding key is taken before the encoding object is added, and the font key only
        // after, so the two are fetched in separate calls.
        Integer encodingKey = FormUtil.getNextObjectNo(objectNumbers);
        FormUtil.addNewObject(mType1FontDef.getEncodingDef(encodingKey.toString()), objectDictionary);
        Integer fontKey = FormUtil.getNextObjectNo(objectNumbers);
        FormUtil.addNewObject(mType1FontDef.getFontDef(baseFontName, 
                                        newFontAlias,
                                        fontKey.toString()), 
                              objectDictionary);
        IDs  = new Hashtable(5);
        IDs.put("BaseFontName", baseFontName);
        IDs.put("FontName", newFontAlias);
        IDs.put("FontKey", fontKey);

        return IDs;
      } catch (Exception e) {
        Logger.log(e);
        return null;
      }
    }
  }

  /**
   * Font and position for the total-pages number, read from the otherPageNumbers table. FontSize
   * must be a Float or an Integer.
   */
  class PageTotalArguments {
    String fontName  = null;
    Integer fontKey = null;
    String fontCmd = null;
    String baseFontName = null;

    float fontSize = 0.0f;      // Font Size
    String[] startPos = null;

    PageTotalArguments(Hashtable pageNumbers, int pageTotal, 
                              FontController fontCont, Hashtable objectStorage) {
  
      this.fontName = (String)pageNumbers.get("FontName");
      this.fontKey = (Integer)pageNumbers.get("FontKey");
      this.fontCmd = FormUtil.getFontRef(pageNumbers);

      this.baseFontName = (String)pageNumbers.get("BaseFontName"); 

      this.fontSize = 0.0f;
      Object obj = pageNumbers.get("FontSize");
      if (obj instanceof Float) {
        this.fontSize = ((Float)obj).floatValue();
      } else {
        this.fontSize = (float)(((Integer)obj).intValue());
      }
      startPos = (String[])pageNumbers.get("pageNumberStartPos");
      // When there is no margin position, FieldCoordinate and FieldKey must be present. The
      // position is then derived the same way as the main number's field placement, but measured
      // on the total-pages text.
      if (startPos == null) { // no margin coordinate set
        String[]   fieldCoord   = (String[])pageNumbers.get("FieldCoordinate");
        float   left   = 0.0f; // x position of the text
        float baseWidth = 0.0f;

        int align = FormUtil.getAlignment(
                              (Integer)pageNumbers.get("FieldKey"), 
                              objectStorage);
        baseWidth  = VersionUtil.parseFloat(fieldCoord[2]) - 
                     VersionUtil.parseFloat(fieldCoord[0]);

        startPos = new String[2];
        // The baseline is placed below the top edge of the field.
        float height = VersionUtil.parseFloat(fieldCoord[3]) 
                          - (float)fontCont.getAscent(this.baseFontName, this.fontSize)
                          - (float)fontCont.getDescent(this.baseFontName, this.fontSize);
        // The x offset is measured for the digits of the page total, e.g. "12" for twelve pages,
        // then shifted by the field's left x.
        float strWidth = FormUtil.getXPosition(Integer.toString(pageTotal), 
                              this.fontSize, this.baseFontName, baseWidth, align, fontCont);
        left = strWidth + VersionUtil.parseFloat(fieldCoord[0]);
  
        startPos[0] = Float.toString(left);
        startPos[1] = Float.toString(height);
      } 
    }
  } // End of PageTotalArguments Class

  /**
   * Mutable watermark settings held in one field of the outer class. Only angle, font and text
   * values are set from setWaterMark's table; the defaults here are a 55-degree angle, Helvetica
   * and size 100.
   */
  class WatermarkArguments {
    String defaultBaseFontName = "Helvetica";
    int defaultAngleDegree = 55;
    String defaultBGText = null;

    float[] startPos = null;
    String angle     = null;
    String bgText    = null;
    String baseFontName = null;
    String fontName  = null;
    Integer fontKey   = null;
    String fontSize  = "100";
    float[] rgb      = null;
    // let watermark applied to all pages by default
    int pageIndex    = -1;

    public String getDefaultBaseFontName(String text)
    {
      return getDefaultBaseFontName(text, null);
    }

    /**
     * Returns "default" as soon as any character is above 0xFF, otherwise Helvetica. For example,
     * "DRAFT" gives Helvetica, while text containing any CJK character gives "default".
     */
    public String getDefaultBaseFontName(String text, String locale)
    {
      for (int i = 0; i < text.length(); i++)
      {
        if (text.charAt(i) > 0x00ff)
        {
          return "default";
        }
      }
      return defaultBaseFontName;
    }

  }

}
