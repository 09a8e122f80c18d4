/*
 * Adds page numbers, page totals and watermark text or images to the pages of a parsed PDF, and
 * encrypts or decrypts all of its objects with the standard security handler. Each operation reads
 * and rewrites the parser's shared object storage, object numbers, generation numbers and
 * allocation flags. New objects are added through FormUtil.addNewObject and the object dictionary
 * built in the constructor. The constructor must run first: it creates two small streams holding
 * only the q and Q operators, whose references addPageNumbers passes on when it rebuilds each
 * page's contents. The security methods back up the object table and put it back when the
 * per-object pass fails.
 */
package oracle.xdo.template.pdf.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.common.lang.Bidi;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.common.pdf.util.Type1FontDef;
import oracle.xdo.common.security.PDFPermissions;
import oracle.xdo.common.security.PDFStandardSecurity;
import oracle.xdo.template.pdf.PDFParser;
import oracle.xdo.template.pdf.font.FontAlias;
import oracle.xdo.template.pdf.font.FontController;
import oracle.xdo.template.pdf.object.Contents;
import oracle.xdo.template.pdf.object.Page;
import oracle.xdo.template.pdf.scalable.PDFObject;
import oracle.xdo.template.pdf.scalable.PDFObjectUtil;

/**
 * This is content utility for page-number and watermark.
 */
public class ContentsUtil {
  public static final String RCS_ID =
    "$Header: xdo/src/oracle/xdo/template/pdf/util/ContentsUtil.java /main/9 2014/08/25 16:42:47 devuser Exp $";

  /** implementation of Type 1 font utility */
  private Type1FontDef mType1FontDef = null;

  /**
   * Indirect reference of the form "n 0 R" to the stream holding only the q (save graphics state)
   * operator, set in the constructor; it stays null if the constructor's try block failed before
   * reaching it.
   */
  private String ref_q = null;

  /**
   * Indirect reference to the stream holding only the Q (restore graphics state) operator; it is
   * paired with ref_q and is also null when construction failed.
   */
  private String ref_Q = null;

  /** The object dictionary that will be used from the beginning to end */
  private PDFObjectDictionary objectDictionary = null;

  /** The PDF object that will input and output. */
  private PDFParser pdfParser = null;

  /** pageNumber returned */
  private int pageNumber = 0;

  /** BackGround Argument Information */
  private WatermarkArguments mBGArgs = null;

  /** Font factory Information */
  private FontController fontFactory = null;

  /** Page keys Information */
  private Vector mPageKeys = null;

  /**
   * The constructor for this class.
   * 
   * @param pdfParser the PDF parser
   */
  public ContentsUtil(PDFParser pdfParser) {
    // Watermark parameters live in a single WatermarkArguments kept for the whole life of this
    // object, so values such as pageIndex, fontSize and rgb carry over from one setWaterMark call
    // to the next unless that call overwrites them.
    this.mBGArgs = new WatermarkArguments();
    // A fresh FontController is the default; setFontController can replace it, and the replacement
    // is then used by page numbering, watermarking and getFontTable.
    this.fontFactory = new FontController();

    this.pdfParser = pdfParser;
    
    StringBuffer init_q_Buffer = new StringBuffer();
    StringBuffer init_Q_Buffer = new StringBuffer();
    
    try {
      this.mType1FontDef = new Type1FontDef();
      this.objectDictionary = new PDFObjectDictionary(pdfParser);
      
      // Object numbers are assumed to be in ascending order with the highest last, since the next
      // free number is taken as the last element plus one.
      Vector objectNumbers = pdfParser.getObjectNumbers();
      
      // The q stream's number is one past the current last object number, so the reference built
      // below matches the new object only if addNewObject assigns that number; with a last number
      // of 41, for example, the object is written as "42 0 obj" and referenced as "42 0 R".
      Integer qKey = new Integer(((Integer) objectNumbers.elementAt(objectNumbers.size() - 1)).intValue() + 1);

      init_q_Buffer.append(qKey.toString());
      init_q_Buffer.append(" 0 obj\r");
      // The length of 3 counts the three bytes " q " between the stream and endstream keywords.
      init_q_Buffer.append("<< /Length 3 >>\r");
      init_q_Buffer.append("stream\r q \rendstream\rendobj\r");

      this.ref_q = qKey.toString() + " 0 R";
      FormUtil.addNewObject(init_q_Buffer.toString(), this.objectDictionary);

      // The Q object's number is derived the same way, from whatever the last entry of
      // objectNumbers is once the q object has been added.
      Integer QKey = new Integer(((Integer) objectNumbers.elementAt(objectNumbers.size() - 1)).intValue() + 1);

      init_Q_Buffer.append(QKey.toString());
      init_Q_Buffer.append(" 0 obj\r");
      init_Q_Buffer.append("<< /Length 3 >>\r");
      init_Q_Buffer.append("stream\r Q \rendstream\rendobj\r");

      this.ref_Q = QKey.toString() + " 0 R";
      FormUtil.addNewObject(init_Q_Buffer.toString(), this.objectDictionary);

    } catch (Exception exc) {
      // Any failure is only logged, so a caller gets an object whose q and Q references may still
      // be null.
      Logger.log(exc);
    }

    // garbage collection
    init_q_Buffer = null;
    init_Q_Buffer = null;
  }

  /**
   * Return the reference string for "q" operator. This method must be called
   * after constructor.
   */
  public String getRef_q() {
    return this.ref_q;
  }

  /**
   * Return the reference string for "Q" operator. This method must be called
   * after constructor.
   */
  public String getRef_Q() {
    return this.ref_Q;
  }

  // ------ implementation for the page number

  public int addPageNumbers(Hashtable pageNumberTable) {
    // Page numbering without a page total; the two-argument overload does the work.
    return addPageNumbers(pageNumberTable, null);
  }

  /**
   * The top method for processing about Page-Number. In this method, ContentEM
   * with the PageNumber that is counted from the value in the pageNumberTable
   * is inserted to all page objects. Then, the PDF document that has the
   * counted page number on each page is generated.
   * 
   * @param pageNumberTable the table containing the page numbering information
   * @param pageTotalTable the table containing the page total information
   * @return int The number of pages on which the page number is inserted
   */
  public int addPageNumbers(Hashtable pageNumberTable, Hashtable pageTotalTable) {
    // This local pageNumber is separate from the field of the same name and is what the method
    // returns.
    int pageNumber = 0;
    PageTotalArguments pageTotalArg = null;

    try {
      // Get the information from the PDF object inside
      // ------------------------------------------------------------------------------------------------------------------------------
      Hashtable objectStorage = pdfParser.getObjectStorage();
      Vector objectNumbers = pdfParser.getObjectNumbers();
      Vector reuseNumbers = pdfParser.getReuseNumbers();

      // Get the keys of all pages in a Form object
      // ----------------------------------------------------------------------------------------------------------------------------------
      Vector pageKeys = FormUtil.getPageKeys(this.pdfParser.getRootKey(), objectStorage);
      // A document with no pages found under the root returns 0 without changing anything.
      if (pageKeys == null || pageKeys.size() == 0) {
        return pageNumber;
      }

      // pageTotal is the number of all pages in the document, not only those from the start page
      // on, and it is the number printed as the page total.
      int pageTotal = pageKeys.size();

      // Get information to which pages the page numbers will be added
      // -----------------------------------------------------------------------------------------------
      float[] pageTotalTM = null;
      if (pageTotalTable != null) {
        // The page-total font, command and position are resolved once here and reused for every
        // page in the loop.
        pageTotalArg = new PageTotalArguments(pageTotalTable, pageTotal, this.fontFactory, objectStorage);
        pageTotalTM = (float[]) pageTotalTable.get("pageNumberMatrix");
      }

      // The start page is chosen in this order: an explicit PageKey, then the page at the index
      // given by pageNumberStartIdx, then the first page.
      Integer initPageKey = (Integer) pageNumberTable.get("PageKey");
      if (initPageKey == null) {
        String startPageIdx = (String) pageNumberTable.get("pageNumberStartIdx");
        if (startPageIdx != null) {
          // pageNumberStartIdx is a string holding a zero-based index into pageKeys; "2" selects
          // the third page.
          initPageKey = (Integer) pageKeys.elementAt(Integer.parseInt(startPageIdx));
        } else {
          initPageKey = (Integer) pageKeys.elementAt(0);
        }
      }

      String[] startPos = (String[]) pageNumberTable.get("pageNumberStartPos");
      String baseFontName = (String) pageNumberTable.get("BaseFontName");
      // Set the transform matrix (pdf:rotation)
      float[] pageNumberTM = (float[]) pageNumberTable.get("pageNumberMatrix");

      float fontSize = 0;
      // FontSize may arrive as a Float or an Integer; any other type, or a missing value, makes
      // the Integer cast fail and the method falls to its catch block.
      Object fontSizeV = pageNumberTable.get("FontSize");
      if (fontSizeV instanceof Float) {
        fontSize = ((Float) fontSizeV).floatValue();
      } else {
        fontSize = ((Integer) fontSizeV).intValue();
      }

      // FieldCoordinate holds four strings; the code uses entries 0 and 2 as the left and right
      // edges and entry 3 as the top.
      String[] coord = (String[]) pageNumberTable.get("FieldCoordinate");
      int alignment = 0;

      float fieldLength = 0;
      float startY = 0;
      if (coord != null) {
        Integer fieldKey = (Integer) pageNumberTable.get("FieldKey");
        alignment = FormUtil.getAlignment(fieldKey, objectStorage);
        // With coord {"100","50","200","70"} the field is 200 - 100 = 100 units wide.
        fieldLength = VersionUtil.parseFloat(coord[2]) - VersionUtil.parseFloat(coord[0]);
        // The baseline sits below the field's top edge by ascent plus descent; with top 70, ascent
        // 9 and descent 2 the text is drawn at y = 59.
        startY =
            VersionUtil.parseFloat(coord[3]) 
                    - this.fontFactory.getAscent(baseFontName, fontSize) 
                    - this.fontFactory.getDescent(baseFontName, fontSize);
      }

      Float pageWidth = (Float) pageNumberTable.get("FieldPageWidth");
      Float pageHeight = (Float) pageNumberTable.get("FieldPageHeight");
      Integer rotate = (Integer) pageNumberTable.get("FieldPageRotate");

      // Get the start number of pages
      // -----------------------------------------------------------------------------------------------
      pageNumber = 0;
      try {
        // FieldValue gives the number printed on the start page; a value that does not parse as an
        // integer falls back to 1, while a missing value makes parseInt throw
        // NumberFormatException and also falls back to 1.
        pageNumber = Integer.parseInt((String) pageNumberTable.get("FieldValue"));
      } catch (NumberFormatException nfe) {
        pageNumber = 1;
      }

      // Get the start Index
      // --------------------------------------------------------------------------------------------------
      int startIdx = pageKeys.indexOf(initPageKey);

      // Get the font information
      // --------------------------------------------------------------------------------------------------
      String fontName = (String) pageNumberTable.get("FontName");
      Integer fontKey = (Integer) pageNumberTable.get("FontKey");
      String fontCmd = FormUtil.getFontRef(pageNumberTable);

      // The font's generation number is found at the same position in reuseNumbers as the font key
      // in objectNumbers, giving a reference such as "15 0 R".
      Integer reuseNumber = (Integer) reuseNumbers.elementAt(objectNumbers.indexOf(fontKey));
      // Set Font information storage available up to two fonts (see the below
      // if statement)
      Hashtable usedFontStorage = new Hashtable(1);
      // The map holds the font alias name against its indirect reference; if the page-total font
      // has the same alias, the second put replaces the first entry.
      usedFontStorage.put(fontName, fontKey.toString() + " " + reuseNumber.toString() + " R");
      if (pageTotalArg != null) {
        Integer pageTotalReuseNumber = (Integer) reuseNumbers.elementAt(objectNumbers.indexOf(pageTotalArg.fontKey));
        usedFontStorage.put(pageTotalArg.fontName, pageTotalArg.fontKey.toString() + " " + pageTotalReuseNumber.toString() + " R");
      }

      // From this point, we generate the rewriting output for each page
      // ------------------------------------------------------------------------------
      // The pageNumber increases in the loop,
      for (int i = startIdx; i < pageTotal; i++, pageNumber++) {

        Integer pageKey = (Integer) pageKeys.elementAt(i);

        // Add Font information to Resource attribute of the page
        FormUtil.addFontInfoToResources(usedFontStorage, pageKey, this.objectDictionary);

        // Generate contents (page number) to insert a page
        // ---------------------------------------------------------------------
        Contents newContents = new Contents("0 0 obj");
        // The q/Q pair around the text is added only when a transform matrix is set, so that the
        // matrix does not affect the page content drawn afterwards.
        if (pageNumberTM != null) {
          newContents.addContent("q");
        }
        newContents.beginText();
        newContents.addContent(fontCmd);

        if (coord != null) {
          if (pageNumberTM != null) {
            newContents.drawTransformedText(pageNumberTM, ("(" + Integer.toString(pageNumber) + ")"));
          } else {
            if (rotate != null && pageWidth != null && pageHeight != null) {
              StringBuffer buf = new StringBuffer();
              float[] tm = new float[6];
              // Negative rotations are brought into 0..359: -90 gives (360 - 90) % 360 = 270, and
              // 450 gives 90.
              int ir = (360 + rotate.intValue()) % 360;
              float pw = 0;
              float ph = 0;
              // For quarter turns the page's width and height are swapped and the text matrix
              // starts with the matching rotation, so the number reads upright on the rotated
              // page.
              if (ir == 90 || ir == 270) {
                pw = pageHeight;
                ph = pageWidth;
                if (ir == 90)
                  buf.append("0 1 -1 0 ");
                else
                  buf.append("0 -1 1 0 ");
              } else {
                pw = pageWidth;
                ph = pageHeight;
                if (ir == 180)
                  buf.append("-1 0 0 -1 ");
                else
                  buf.append("1 0 0 1 ");
              }
              // The field rectangle is rotated by the opposite angle into the rotated page's
              // coordinate space, and pos[0] and pos[1] are then used as its left edge and text
              // baseline.
              String[] pos = FormUtil.rotateRect(coord, pw, ph, -ir);
              float startX = 
                FormUtil.getXPosition(Integer.toString(pageNumber), 
                                      fontSize, 
                                      baseFontName, 
                                      fieldLength, 
                                      alignment, 
                                      this.fontFactory) 
                           + VersionUtil.parseFloat(pos[0]);
              // The Tm operator combines the rotation written above with the computed start point;
              // for a 90-degree page this gives "0 1 -1 0 x y Tm".
              buf.append(startX + " " + pos[1] + " Tm\r");
              buf.append("(" + Integer.toString(pageNumber) + ") Tj\r");
              newContents.addContent(buf.toString());
            } else { // Nomal case

              // getXPosition returns the offset inside the field for the chosen alignment, and the
              // field's left edge is added to it to get the page x.
              float startX = 
                FormUtil.getXPosition(Integer.toString(pageNumber), 
                                      fontSize, 
                                      baseFontName, 
                                      fieldLength, 
                                      alignment, 
                                      this.fontFactory) 
                           + VersionUtil.parseFloat(coord[0]);

              newContents.drawText(Float.toString(startX), 
                                   Float.toString(startY),
                                   ("(" + Integer.toString(pageNumber) + ")"));
            }
          }
        } else if (startPos != null) {
          if (pageNumberTM != null) {
            newContents.drawTransformedText(pageNumberTM, ("(" + Integer.toString(pageNumber) + ")"));
          } else {
            newContents.drawText(startPos[0], startPos[1], ("(" + Integer.toString(pageNumber) + ")"));
          }
        } else {
          // coord and startPos do not change between pages, so this exit can only happen on the
          // first page processed, after that page's font resources were already updated and before
          // any stream is added.
          return 0;
        }

        newContents.endText();
        if (pageNumberTM != null) {
          newContents.addContent("Q");
        }

        // Generate the page-total
        // ------------------------------------------------------------------------------------
        if (pageTotalArg != null) {
          // The page total gets its own text object and, when it has a matrix, its own q/Q pair,
          // independent of the page-number block.
          if (pageTotalTM != null) {
            newContents.addContent("q");
          }
          newContents.beginText();
          newContents.addContent(pageTotalArg.fontCmd);
          if (pageTotalTM != null) {
            // Every page shows the same total, the full page count.
            newContents.drawTransformedText(pageTotalTM, ("(" + Integer.toString(pageTotal) + ")"));
          } else {
            newContents.drawText(pageTotalArg.startPos[0], pageTotalArg.startPos[1], ("(" + Integer.toString(pageTotal) + ")"));
          }

          newContents.endText();
          if (pageTotalTM != null) {
            newContents.addContent("Q");
          }
        }

        // Inset the contents object into the page object
        // -----------------------------------------------------------------------------------------------------

        String pageString = (String) objectStorage.get(pageKey);
        // The page object is parsed from its stored string, its contents rebuilt, and the q and Q
        // references handed to FormUtil.reInitToPage before the new stream is attached.
        Page page = (Page) Page.createInstance(pageString, objectStorage);
        FormUtil.reInitPageContents(page, objectStorage);
        FormUtil.reInitToPage(page, this.getRef_q(), this.getRef_Q());

        // As in the constructor, newKey is one past the last object number and is used as the new
        // stream's reference once addNewObject has run.
        Integer newKey = new Integer(((Integer) objectNumbers.elementAt(objectNumbers.size() - 1)).intValue() + 1);
        FormUtil.addNewObject(newContents.toString(), this.objectDictionary);
        // The page-number stream is appended after the existing contents, so it is painted on top
        // of the page.
        page.addContent(newKey.toString() + " 0 R");
        // The page is written back as text, replacing the previous string stored under the same
        // key.
        objectStorage.put(pageKey, page.toString());

        // garbage collection
        page = null;
        newContents = null;
      }

      return pageNumber;
    } catch (Exception exc) {
      // On any exception the start number, or the number reached before the failure, is returned,
      // and pages already processed keep their changes.
      Logger.log(exc);
    }

    return pageNumber;
  }

  // ------- Implementation for Encryption

  /**
   * This method encrypts the PDF.
   * 
   * @param mSecTable the table containing the security informaiton.
   * @return boolean Whether this method succeeds.
   */
  public boolean setSecurity(Hashtable mSecTable) {
    // Encrypts the document with the string-based routine encryptAllPDFObjects; encryptPDF follows
    // the same steps but uses applySecureLogicToAllPDFObjects.
    int pdfPermissions = 0;

    if (mSecTable == null) {
      Logger.log(this, "No security Property is specified.", 1);

      return false;
    }

    String pdfSecurity = (String) mSecTable.get("pdf-security");

    // Security is on for any value other than null, empty or "false"; "true", "yes" and "1" all
    // enable it.
    if ((pdfSecurity != null) && !"".equals(pdfSecurity) && !"false".equals(pdfSecurity)) {
      // pdf-encryption-level
      // 0 : mean 'RC4 40bit'
      // 1 : mean 'RC4 128bit'
      // 2 : mean 'AES 128bit'
      String pdfEncLevelString = (String) mSecTable.get("pdf-encryption-level");
      // Set default: 'AES 128bit'
      int pdfEncryptionLevel = 2;
      int revision = 4;
      int keyLength = 128;
      int algorithm = PDFStandardSecurity.ALGORITHM_AES;

      // Only the exact value "1" selects RC4 128-bit with revision 3; null, "0", "2" or any other
      // value keeps AES 128-bit with revision 4.
      if ((pdfEncLevelString == null) || !pdfEncLevelString.equals("1")) {
        // Case : Value is null or value is not 1 (maybe 2)

        // Get current PDF version
        String pdfVersion = this.pdfParser.getPDFVersion();

        // AES needs PDF 1.6, so an older header such as "1.4" is raised to "1.6"; the version must
        // parse as a float or parseFloat throws out of this method.
        if (Float.parseFloat(pdfVersion) < 1.6) {
          // Update PDF version.
          this.pdfParser.setPDFVersion("1.6");
        }
      } else {
        // Case : Value is 1
        pdfEncryptionLevel = 1;
        revision = 3;
        keyLength = 128;
        algorithm = PDFStandardSecurity.ALGORITHM_RC4;
      }

      // pdf-open-password
      String pdfOpenPW = (String) mSecTable.get("pdf-open-password");
      // A missing open password becomes empty, so the document opens without a prompt while the
      // permissions still apply.
      if (pdfOpenPW == null) {
        pdfOpenPW = "";
      }

      // pdf-permissions-password
      String pdfOwnerPW = (String) mSecTable.get("pdf-permissions-password");

      switch (pdfEncryptionLevel) {
        case 0:
          // pdf-no-printing
          String pdfNoPrinting = (String) mSecTable.get("pdf-no-printing");
          boolean noPrinting = ((pdfNoPrinting != null) && !"false".equals(pdfNoPrinting));

          // pdf-no-changing-the-document
          String pdfNoChange = (String) mSecTable.get("pdf-no-changing-the-document");
          boolean noChange = ((pdfNoChange != null) && !"false".equals(pdfNoChange));

          // pdf-no-cceda
          String pdfNoCCEDA = (String) mSecTable.get("pdf-no-cceda");
          boolean noCCEDA = ((pdfNoCCEDA != null) && !"false".equals(pdfNoCCEDA));

          // pdf-no-accff
          String pdfNoACCFF = (String) mSecTable.get("pdf-no-accff");
          boolean noACCFF = ((pdfNoACCFF != null) && !"false".equals(pdfNoACCFF));

          pdfPermissions = PDFPermissions.get40BitPermissions(noPrinting, noChange, noCCEDA, noACCFF);

          break;

        case 1:
        case 2:
          // PDFPermission

          // mPrintingAllowed("pdf-printing-allowed");
          String pdfPrintingAllowed = (String) mSecTable.get("pdf-printing-allowed");
          int printingAllowed = 0;
          if (pdfPrintingAllowed != null) {
            try {
              // The printing level is numeric; a value that does not parse, such as "yes", leaves
              // it at 0.
              printingAllowed = Integer.parseInt(pdfPrintingAllowed);
            } catch (Exception exc) {
              // ignore and set '0'
            }
          }

          // mChangesAllowed("pdf-changes-allowed");
          String pdfChangesAllowed = (String) mSecTable.get("pdf-changes-allowed");
          int changesAllowed = 0;
          if (pdfChangesAllowed != null) {
            try {
              changesAllowed = Integer.parseInt(pdfChangesAllowed);
            } catch (Exception exc) {
              // ignore and set '0'
            }
          }

          // mEnableCopying("pdf-enable-copying");
          String pdfEnableCopying = (String) mSecTable.get("pdf-enable-copying");
          boolean enableCopying = ((pdfEnableCopying != null) && !"false".equals(pdfEnableCopying));

          // mEnableAccessibility("pdf-enable-accessibility");
          String pdfScreenReader = (String) mSecTable.get("pdf-enable-accessibility");
          // Accessibility defaults to enabled: it is off only when a value other than "true" is
          // given, while copying is on only when a value other than "false" is given.
          boolean screenReader = ((pdfScreenReader == null) || "true".equals(pdfScreenReader));

          pdfPermissions = PDFPermissions.get128BitPermissions(printingAllowed, changesAllowed, enableCopying, screenReader);

          break;
      }

      String[] fileID = this.pdfParser.getFileID();

      // When the document has no file ID, one is created from the pdf-fileid setting; the first ID
      // entry feeds the encryption key.
      if (fileID == null) {
        this.pdfParser.setFileID(FPUtil.createFileID((String) mSecTable.get("pdf-fileid")));
        fileID = this.pdfParser.getFileID();
      }

      PDFStandardSecurity pdfStandardSecurity = null;
      try {
        pdfStandardSecurity =
            new PDFStandardSecurity(pdfOpenPW, pdfOwnerPW, FPUtil.convertToByteArrayFromFileID(fileID[0]), revision, pdfPermissions, keyLength, true,
                                    algorithm);
      } catch (Exception exc) {
        Logger.log(exc);

        return false;
      }

      Vector objectNumbers = this.pdfParser.getObjectNumbers();
      // Hashtable.clone copies the table but not the values it holds; this is enough because the
      // encryption pass stores new values with put instead of changing the old ones, so the backup
      // still holds the originals.
      Hashtable objectStorageBackup = (Hashtable) this.pdfParser.getObjectStorage().clone();

      // If some problems occurs, this method returns false.
      boolean isEncrypted = encryptAllPDFObjects(pdfStandardSecurity);

      if (isEncrypted) {
        objectStorageBackup = null;

        Integer encryptObjID = null;
        try {
          // The number from getNextObjectNo is read just before the security object is added and
          // is then recorded on the parser as the security object ID.
          encryptObjID = FormUtil.getNextObjectNo(objectNumbers);
          FormUtil.addNewObject(createSecurityObject(pdfStandardSecurity), this.pdfParser.getPDFObjectDictionary());
        } catch (Exception exc) {
          Logger.log(exc);

          return false;
        }

        this.pdfParser.setSecurityObjectID(encryptObjID);
      } else {
        // If the encryption pass fails, the untouched copy of the object table is put back so no
        // half-encrypted objects remain.
        this.pdfParser.setObjectStorage(objectStorageBackup);
        return false;
      }
    } else {
      Logger.log(this, "PDF security is disabled.", 1);

      return false;
    }

    return true;

  }

  /**
   * This method encrypts the PDF.
   * 
   * @param mSecTable the table containing the security informaiton.
   * @return boolean Whether this method succeeds.
   */
  public boolean encryptPDF(Hashtable mSecTable) {
    // Uses the same settings and defaults as setSecurity; only the per-object pass differs, going
    // through PDFObject.encrypt for each allocated object.
    int pdfPermissions = 0;

    if (mSecTable == null) {
      Logger.log(this, "No security Property is specified.", 1);

      return false;
    }

    String pdfSecurity = (String) mSecTable.get("pdf-security");

    if ((pdfSecurity != null) && !"".equals(pdfSecurity) && !"false".equals(pdfSecurity)) {
      // pdf-encryption-level
      // 0 : mean 'RC4 40bit'
      // 1 : mean 'RC4 128bit'
      // 2 : mean 'AES 128bit'
      String pdfEncLevelString = (String) mSecTable.get("pdf-encryption-level");
      // Set default: 'AES 128bit'
      int pdfEncryptionLevel = 2;
      int revision = 4;
      int keyLength = 128;
      int algorithm = PDFStandardSecurity.ALGORITHM_AES;

      if ((pdfEncLevelString == null) || !pdfEncLevelString.equals("1")) {
        // Case : Value is null or value is not 1 (maybe 2)

        // Get current PDF version
        String pdfVersion = this.pdfParser.getPDFVersion();

        if (Float.parseFloat(pdfVersion) < 1.6) {
          // Update PDF version.
          this.pdfParser.setPDFVersion("1.6");
        }
      } else {
        // Case : Value is 1
        pdfEncryptionLevel = 1;
        revision = 3;
        keyLength = 128;
        algorithm = PDFStandardSecurity.ALGORITHM_RC4;
      }

      // pdf-open-password
      String pdfOpenPW = (String) mSecTable.get("pdf-open-password");
      if (pdfOpenPW == null) {
        pdfOpenPW = "";
      }

      // pdf-permissions-password
      String pdfOwnerPW = (String) mSecTable.get("pdf-permissions-password");

      switch (pdfEncryptionLevel) {
        case 0:
          // pdf-no-printing
          String pdfNoPrinting = (String) mSecTable.get("pdf-no-printing");
          boolean noPrinting = ((pdfNoPrinting != null) && !"false".equals(pdfNoPrinting));

          // pdf-no-changing-the-document
          String pdfNoChange = (String) mSecTable.get("pdf-no-changing-the-document");
          boolean noChange = ((pdfNoChange != null) && !"false".equals(pdfNoChange));

          // pdf-no-cceda
          String pdfNoCCEDA = (String) mSecTable.get("pdf-no-cceda");
          boolean noCCEDA = ((pdfNoCCEDA != null) && !"false".equals(pdfNoCCEDA));

          // pdf-no-accff
          String pdfNoACCFF = (String) mSecTable.get("pdf-no-accff");
          boolean noACCFF = ((pdfNoACCFF != null) && !"false".equals(pdfNoACCFF));

          pdfPermissions = PDFPermissions.get40BitPermissions(noPrinting, noChange, noCCEDA, noACCFF);

          break;

        case 1:
        case 2:
          // PDFPermission

          // mPrintingAllowed("pdf-printing-allowed");
          String pdfPrintingAllowed = (String) mSecTable.get("pdf-printing-allowed");
          int printingAllowed = 0;
          if (pdfPrintingAllowed != null) {
            try {
              printingAllowed = Integer.parseInt(pdfPrintingAllowed);
            } catch (Exception exc) {
              // ignore and set '0'
            }
          }

          // mChangesAllowed("pdf-changes-allowed");
          String pdfChangesAllowed = (String) mSecTable.get("pdf-changes-allowed");
          int changesAllowed = 0;
          if (pdfChangesAllowed != null) {
            try {
              changesAllowed = Integer.parseInt(pdfChangesAllowed);
            } catch (Exception exc) {
              // ignore and set '0'
            }
          }

          // mEnableCopying("pdf-enable-copying");
          String pdfEnableCopying = (String) mSecTable.get("pdf-enable-copying");
          boolean enableCopying = ((pdfEnableCopying != null) && !"false".equals(pdfEnableCopying));

          // mEnableAccessibility("pdf-enable-accessibility");
          String pdfScreenReader = (String) mSecTable.get("pdf-enable-accessibility");
          boolean screenReader = ((pdfScreenReader == null) || "true".equals(pdfScreenReader));

          pdfPermissions = PDFPermissions.get128BitPermissions(printingAllowed, changesAllowed, enableCopying, screenReader);

          break;
      }

      String[] fileID = this.pdfParser.getFileID();

      if (fileID == null) {
        this.pdfParser.setFileID(FPUtil.createFileID((String) mSecTable.get("pdf-fileid")));
        fileID = this.pdfParser.getFileID();
      }

      PDFStandardSecurity pdfStandardSecurity = null;
      try {
        pdfStandardSecurity =
            new PDFStandardSecurity(pdfOpenPW, pdfOwnerPW, FPUtil.convertToByteArrayFromFileID(fileID[0]), revision, pdfPermissions, keyLength, true,
                                    algorithm);
      } catch (Exception exc) {
        Logger.log(exc);

        return false;
      }

      Vector objectNumbers = this.pdfParser.getObjectNumbers();
      // Shallow copy taken for the same reason as in setSecurity: the pass replaces entries, so
      // the copy keeps the original values for restoring.
      Hashtable objectStorageBackup = (Hashtable) this.pdfParser.getObjectStorage().clone();

      // If some problems occurs, this method returns false.
      boolean isEncrypted = applySecureLogicToAllPDFObjects(pdfStandardSecurity);

      if (isEncrypted) {
        objectStorageBackup = null;

        Integer encryptObjID = null;
        try {
          encryptObjID = FormUtil.getNextObjectNo(objectNumbers);
          FormUtil.addNewObject(createSecurityObject(pdfStandardSecurity), this.pdfParser.getPDFObjectDictionary());
        } catch (Exception exc) {
          Logger.log(exc);

          return false;
        }

        this.pdfParser.setSecurityObjectID(encryptObjID);
      } else {
        this.pdfParser.setObjectStorage(objectStorageBackup);
        return false;
      }
    } else {
      Logger.log(this, "PDF security is disabled.", 1);

      return false;
    }

    return true;
  }

  /**
   * This method de-encrypts the PDF.
   * 
   * @param userPW the user password.
   * @param ownerPW the owner password.
   * @return boolean Whether this method succeeds.
   */
  public boolean decryptPDF(String userPW, String ownerPW) {
    // Stays false on every early exit and on any exception; only a full decryption sets it to
    // true.
    boolean isDecrypted = false;

    try {
      // A document that is not encrypted returns false at once.
      if (!this.pdfParser.isEncrypted()) {
        return false;
      }

      String encryptionDictionary = null;

      String encryptValue = this.pdfParser.getEncryptValue().trim();
      // The Encrypt value is either an indirect reference such as "12 0 R", which starts with a
      // digit, or an inline dictionary starting with "<<".
      char ch = encryptValue.charAt(0);

      if (('0' <= ch) && (ch <= '9')) {
        StringTokenizer tokenizer = new StringTokenizer(encryptValue);

        String encryptKey = tokenizer.nextToken();

        // The first token of a reference is the object number, so "12 0 R" looks up the object
        // stored under key 12.
        encryptionDictionary = (String) this.pdfParser.getObjectStorage().get(new Integer(encryptKey));
      } else {
        encryptionDictionary = encryptValue;
        encryptValue = null;
      }

      Hashtable encryptionTable = PDFObjectUtil.parseDictionary(encryptionDictionary);

      String mOValue = (String) encryptionTable.get("/O");
      // The /O and /U strings have their enclosing delimiters removed and their PDF escapes undone
      // before being compared as raw bytes.
      mOValue = FPUtil.deleteBrace(mOValue);
      byte[] mO = PDFString.unescape(mOValue.getBytes("iso-8859-1"));

      String mRValue = (String) encryptionTable.get("/R");
      int mR = Integer.parseInt(mRValue.trim());

      String mPValue = (String) encryptionTable.get("/P");
      int mP = Integer.parseInt(mPValue.trim());

      String mLengthValue = (String) encryptionTable.get("/Length");
      int mLength = Integer.parseInt(mLengthValue.trim());

      String mUValue = (String) encryptionTable.get("/U");
      mUValue = FPUtil.deleteBrace(mUValue);
      byte[] mU = PDFString.unescape(mUValue.getBytes("iso-8859-1"));

      String[] fileIDs = this.pdfParser.getFileID();
      byte[] fileID = FPUtil.convertToByteArrayFromFileID(fileIDs[0]);

      PDFStandardSecurity pdfSecurity = null;

      // Create a new PDFStandardSecurity class instance by using deserialize
      // constructor.
      pdfSecurity = new PDFStandardSecurity(userPW, mO, fileID, mR, mP, mLength, true);

      // Both passwords are checked, the user password against /U and then the owner password, and
      // either failing throws a SecurityException that is logged so the method returns false.
      if (!pdfSecurity.authenticateUserPassword(mU)) {
        throw new SecurityException("Error: user password is incorrect!!");
      } else {
        Logger.log("user password is correct.", 1);
      }
      if (!pdfSecurity.authenticateOwnerPassword(ownerPW)) {
        throw new SecurityException("Error: owner password is incorrect!!");
      } else {
        Logger.log("owner password is correct.", 1);
      }

      // The same routine is used to decrypt. If that pass fails, the objects are restored and
      // false is returned.
      Hashtable objectStorageBackup = (Hashtable) this.pdfParser.getObjectStorage().clone();
      if (!applySecureLogicToAllPDFObjects(pdfSecurity)) {
        this.pdfParser.setObjectStorage(objectStorageBackup);
        return false;
      }

      Integer securityObjectID = this.pdfParser.getSecurityObjectID();
      if (securityObjectID != null) {
        // The parser is locked while the security object is emptied and its allocation flag set to
        // "f", so the storage and flag changes happen together.
        synchronized (this.pdfParser) {
          this.pdfParser.getObjectStorage().put(securityObjectID, "");

          int index =
            this.pdfParser.getObjectNumbers().indexOf(securityObjectID);

          // The flag is found by the object's position in objectNumbers, the same index used for
          // allocFlags everywhere in this class.
          this.pdfParser.getAllocFlags().setElementAt("f", index);
        }

      }
      // Clearing the ID tells the parser the document no longer has a security object.
      this.pdfParser.setSecurityObjectID(null);

      isDecrypted = true;
    } catch (SecurityException se) {
      Logger.log(se.toString(), 5);
    } catch (Throwable t) {
      Logger.log(t);
    }

    return isDecrypted;
  }

  /**
   * This method applies security to all PDFObjects.
   * 
   * @param pdfSecurity The PDFStandardSecurity, which is used to encrypt all
   *          PDF objects.
   * @return Whether all objects are encrypted successfully.
   */
  private boolean applySecureLogicToAllPDFObjects(PDFStandardSecurity pdfSecurity) {
    // Stays false if any Throwable escapes the loop; the callers then put the object table back
    // from their backup.
    boolean isSuccessful = false;

    try {
      Vector allocFlags = this.pdfParser.getAllocFlags();
      Vector objectNumbers = this.pdfParser.getObjectNumbers();
      Vector genNumbers = this.pdfParser.getReuseNumbers();
      Hashtable objectStorage = this.pdfParser.getObjectStorage();

      int objectLength = objectNumbers.size();

      for (int i = 0; i < objectLength; i++) {
        String flag = (String) allocFlags.elementAt(i);

        // Free objects, flagged "f" in either case, and entries with no flag are left as they are.
        if ((flag == null) || "".equals(flag) || "f".equalsIgnoreCase(flag)) {
          continue;
        }

        Integer objectNumber = (Integer) objectNumbers.elementAt(i);
        Object object = objectStorage.get(objectNumber);
        PDFObject pdfObject = null;

        try {
          // Stored objects may be strings or raw byte arrays; any other type leaves pdfObject null
          // and the entry unchanged.
          if (object instanceof String) {
            pdfObject = new PDFObject((String) object);
          } else if (object instanceof byte[]) {
            pdfObject = new PDFObject((byte[]) object);
          }
        } catch (java.lang.InstantiationException ie) {
          // A parse failure is logged with the object number and the object is kept unchanged; the
          // loop goes on, so the pass still counts as successful.
          StringBuffer errorBuffer = new StringBuffer();
          
          errorBuffer.append(objectNumber);
          errorBuffer.append(" caused severe problem. This might cause output PDF corrupted");

          Logger.log(errorBuffer.toString(), 5);
          Logger.log(ie, 5);
        }

        if (pdfObject != null) {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          // PDFObject.encrypt writes the whole converted object to the buffer, and it is stored
          // back as a byte array whatever its earlier form.
          pdfObject.encrypt(pdfSecurity, baos);
          objectStorage.put(objectNumber, baos.toByteArray());

          // garbage collection
          baos = null;
          pdfObject = null;
        } else {
          // pdfObject is null.
          objectStorage.put(objectNumber, object);
        }
      }

      isSuccessful = true;
    } catch (Throwable t) {
      Logger.log(t);
    }

    return isSuccessful;
  }

  /**
   * This method encrypts all PDFObjects.
   * 
   * @param pdfSecurity The PDFStandardSecurity, which is used to encrypt all
   *          PDF objects.
   * @return Whether all objects are encrypted successfully.
   */
  private boolean encryptAllPDFObjects(PDFStandardSecurity pdfSecurity) {
    // Works on the text form of each allocated object: the stream body is encrypted first, then
    // every parenthesised string outside the stream, each with the object's own number and
    // generation.
    Vector allocFlags = this.pdfParser.getAllocFlags();
    Vector objectNumbers = this.pdfParser.getObjectNumbers();
    Vector genNumbers = this.pdfParser.getReuseNumbers();
    Hashtable objectStorage = this.pdfParser.getObjectStorage();

    int objectLength = objectNumbers.size();

    for (int i = 0; i < objectLength; i++) {
      String flag = (String) allocFlags.elementAt(i);

      if ((flag == null) || "".equals(flag) || "f".equalsIgnoreCase(flag)) {
        continue;
      }

      Integer objectNumber = (Integer) objectNumbers.elementAt(i);
      Object pdfObject = objectStorage.get(objectNumber);
      String pdfString = null;

      if (pdfObject instanceof byte[]) {
        try {
          // ISO-8859-1 maps every byte to one char and back, so binary stream data survives the
          // round trip through String unchanged.
          pdfString = new String((byte[]) pdfObject, "iso-8859-1");
        } catch (Exception exc) {
          Logger.log(exc);

          return false;
        }
      } else {
        pdfString = (String) pdfObject;
      }

      // garbage collection
      pdfObject = null;
      StringBuffer pdfObjectBuffer = new StringBuffer(pdfString);

      int objNo = objectNumber.intValue();
      // The generation number is taken from the same index as the object number.
      int genNo = ((Integer) genNumbers.elementAt(i)).intValue();

      int streamStIdx = -1;
      int streamEdIdx = -1;

      try {
        streamStIdx = FormUtil.getStartIndex4stream_backward_compatible(pdfString);
        streamEdIdx = FormUtil.getEndIndex4stream(pdfString, streamStIdx);

        // case - stream cannot be encrypted
        if ((streamStIdx == -1) || (streamEdIdx == -1)) {
          // Both indexes are reset so that the string search below
          // does not treat any part as stream.
          streamStIdx = -1;
          streamEdIdx = -1;
        }
        // case - stream can be encrypted
        else {
          // Encrypts stream specified.
          int streamLength = FormUtil.getLengthOfStream(pdfString, objectStorage);
          String streamPart = pdfString.substring(streamStIdx, (streamStIdx + streamLength));

          // A stream body made only of whitespace is left as it is.
          if (streamPart.trim().length() != 0) {
            byte[] bytesToBeEncoded = streamPart.getBytes("iso-8859-1");
            byte[] encodedBytes = pdfSecurity.encrypt(bytesToBeEncoded, objNo, genNo);

            // A CR followed by LF after the stream keyword would be read as one end-of-line
            // marker, swallowing a leading LF of the encrypted data, so the CR is changed to LF to
            // keep that byte as data.
            if ((encodedBytes[0] == '\n') && (pdfObjectBuffer.charAt(streamStIdx - 1) == '\r')) {
              pdfObjectBuffer = VersionUtil.replace(pdfObjectBuffer, (streamStIdx - 1), streamStIdx, "\n");
            }

            // Replace the stream part
            pdfObjectBuffer = VersionUtil.replace(pdfObjectBuffer, streamStIdx, (streamStIdx + streamLength), new String(encodedBytes, "iso-8859-1"));
            // The /Length entry is rewritten to the encrypted size, which can differ from the
            // plain size, for example when AES adds padding and an initial vector.
            pdfObjectBuffer = FormUtil.setLengthOfStream(pdfObjectBuffer, encodedBytes.length, objectStorage);

            // garbage collection
            bytesToBeEncoded = null;
            encodedBytes = null;
          }
        }
      } catch (Exception exc) {
        Logger.log(exc);

        // Returning false leaves objects encrypted so far changed in storage; the caller restores
        // its backup.
        return false;
      }

      // Get a string start index
      int j = 0;

      // Each search starts at j; a "(" inside the stream body is skipped, since that data was
      // already encrypted above.
      while ((j = pdfString.indexOf("(", j)) != -1) {
        // Case: a string is in stream, do nothing
        if ((streamStIdx != -1) && (j > streamStIdx) && (j < streamEdIdx)) {
          j++;
          continue;
        }

        try {
          // Convert a string escape sequence into original string
          // The start index and the end index are escaped with "(   )".
          // Here unescaped the string between "(" and ")".

          int[] indexes = FormUtil.search(pdfString, "(", ")", j);

          if (indexes != null) {
            // Only the text between the delimiters is encrypted, after undoing its escapes, and
            // the result is escaped again so it is a valid literal string.
            String encPart = pdfString.substring(indexes[0] + 1, indexes[1]);

            // This encodedBytes is an encrypted and escaped byte array.
            byte[] encodedBytes =
              pdfSecurity.encrypt(PDFString.unescape(encPart.getBytes("iso-8859-1")), objNo, genNo);
            byte[] escapedBytes = PDFString.escape(encodedBytes);

            // After the replacement: abc -> def
            // Here, replaced the string between ( and ), which is abc.
            pdfObjectBuffer =
              VersionUtil.replace(pdfObjectBuffer, (indexes[0] + 1), indexes[1], new String(escapedBytes, "iso-8859-1"));
            // pdfString is refreshed after each replacement so later indexes are taken from the
            // updated text.
            pdfString = pdfObjectBuffer.toString();

            // In order to search the rest of string(s), the j value
            // needs to incremented by using the first offset security
            // bytes.
            j = (indexes[1] + 1 + (escapedBytes.length - encPart.length()));

            // garbage collection
            encodedBytes = null;
            escapedBytes = null;
          } else {
            // When no matching closing parenthesis is found, the rest of the object is left as it
            // is.
            break;
          }
        } catch (Exception exc) {
          Logger.log(exc);

          return false;
        }
      }

      // Objects that were byte arrays are stored back as strings after this pass.
      objectStorage.put(objectNumber, pdfObjectBuffer.toString());
    }

    return true;
  }

  /**
   * This method creates a security object and returns it.
   * 
   * @param pdfSecurity the PDFStandardSecurity.
   * @return The created security object.
   */
  private String createSecurityObject(PDFStandardSecurity pdfSecurity) throws Exception {
    int permissions = pdfSecurity.getPermissions();
    int revision = pdfSecurity.getRevision();
    int keyLen = pdfSecurity.getKeyLen();

    byte[] O = pdfSecurity.getO();
    byte[] U = pdfSecurity.getU();

    StringBuffer securityObject = new StringBuffer();

    // The security object is written with object number 0 and given its real number when added.
    securityObject.append("0 0 obj").append("\r");
    securityObject.append("<<").append(" ");
    securityObject.append("/Filter /Standard").append(" ");
    securityObject.append("/R ").append(revision).append(" ");
    // The O and U values are escaped and converted through ISO-8859-1 so the binary bytes fit
    // inside literal strings.
    securityObject.append("/O (").append(new String(PDFString.escape(O), "iso-8859-1")).append(") ");
    securityObject.append("/U (").append(new String(PDFString.escape(U), "iso-8859-1")).append(") ");
    securityObject.append("/P ").append(permissions).append(" ");

    // The /V value follows the revision: 2 gives V 1, 3 gives V 2, and 4 gives V 4 with a standard
    // crypt filter using AESV2 and a 16-byte key for both strings and streams.
    switch (revision) {
      case 2:
        securityObject.append("/V 1").append(" ");

        break;
      case 3:
        securityObject.append("/V 2").append(" ");

        break;
      case 4:
        securityObject.append("/V 4").append(" ");
        securityObject.append("/CF<</StdCF<</Length 16/AuthEvent/DocOpen/CFM/AESV2>>>>").append(" ");
        securityObject.append("/StrF/StdCF").append(" ");
        securityObject.append("/StmF/StdCF").append(" ");
        break;
    }

    // /Length is the key length in bits, 128 for both choices setSecurity and encryptPDF can make.
    securityObject.append("/Length ").append(keyLen).append(" ");
    securityObject.append(">>");
    securityObject.append("\r");

    securityObject.append("endobj").append("\r");

    return securityObject.toString();
  }

  // ----- Implementation for BackGround

  public void setFontController(FontController fontCtr) {
    // The controller set here is used for every font lookup and text measurement afterwards,
    // including getFontTable.
    this.fontFactory = fontCtr;
  }

  public void setWaterMark(Hashtable backgroundInfo) {
    // Applies the watermark to all pages found under the root, or to the single page chosen by
    // bg.where.
    setWaterMark(backgroundInfo, null);
  }

  /**
   * This method prints the specified message on all pages. This method is very
   * similar to addPageNumber, so it is based on that implementation. This
   * method is main method for the background insertion.
   * 
   * @param backgroundInfo the information that is necessary for printing the
   *          background message.
   * @param pageKeys The keys of pages which are changed.
   */
  public void setWaterMark(Hashtable backgroundInfo, Vector pageKeys) {
    // This hashtable contains the following values.
    // "bg.where"
    // "bg.text.value"
    // "bg.text.start.pos"
    // "bg.text.angle"
    // "FontSize"
    // "bg.text.color"
    // "BaseFontName"
    // "bg.image.coords"
    // "bg.Image.Value"
    // "bg.text.default.value"

    try {
      Hashtable objectStorage = this.pdfParser.getObjectStorage();
      Vector objectNumbers = this.pdfParser.getObjectNumbers();
      Vector reuseNumbers = this.pdfParser.getReuseNumbers();
      // When no page list is given, all pages found under the document root are used.
      if (pageKeys == null) {
        pageKeys = FormUtil.getPageKeys(this.pdfParser.getRootKey(), objectStorage);
      }
      if (pageKeys == null || pageKeys.size() == 0) {
        return;
      }
      int pageLength = pageKeys.size();
      float[] imageCoords = (float[]) backgroundInfo.get("bg.image.coords");
      InputStream imageStream = (InputStream) backgroundInfo.get("bg.Image.Value");
      Integer pageIndexValue = (Integer) backgroundInfo.get("bg.where");

      // Any value below the page count is accepted, including negatives; -1 means every page,
      // other negative values match no page, and an out-of-range value keeps whatever pageIndex an
      // earlier call left.
      if ((pageIndexValue != null) && (pageIndexValue.intValue() < pageLength)) {
        this.mBGArgs.pageIndex = pageIndexValue.intValue();
      }

      // An image watermark replaces text: once an image stream and its coordinates are given, the
      // method returns after this block without adding any text.
      if ((imageStream != null) && (imageCoords != null)) {
        // Entries 2 and 3 must both be nonzero for the image to be added; otherwise nothing is
        // drawn and the method still returns.
        if ((imageCoords[2] != 0) && (imageCoords[3] != 0)) {
          String[] imageInfo = FPUtil.addImage(imageStream, objectDictionary);
          String imageName = null;

          for (int i = 0; i < pageLength; i++) {
            if ((this.mBGArgs.pageIndex == -1) || (this.mBGArgs.pageIndex == i)) {
              Integer currentPageKey = (Integer) pageKeys.elementAt(i);
              FormUtil.reInitPageContents(currentPageKey, objectStorage);
              // The name returned for the first page is passed for every later page, so all pages
              // refer to the image under the same name.
              if (imageName == null) {
                imageName = FPUtil.addImageToPage(currentPageKey, imageCoords, imageInfo, this.objectDictionary);
              } else {
                FPUtil.addImageToPage(currentPageKey, imageCoords, imageInfo, imageName, this.objectDictionary);
              }
            }
          }
        }

        return;
      }

      // Watermark
      Hashtable fontTable = null;

      // Default text takes a fixed 55-degree angle, a font chosen from its characters and a
      // centred position, while font size and colour keep whatever mBGArgs already holds.
      this.mBGArgs.defaultBGText = (String) backgroundInfo.get("bg.text.default.value");
      if (this.mBGArgs.defaultBGText != null) {
        this.mBGArgs.angle = Integer.toString(this.mBGArgs.defaultAngleDegree);
        this.mBGArgs.baseFontName = this.mBGArgs.getDefaultBaseFontName(this.mBGArgs.defaultBGText, this.fontFactory.getLocale());
        fontTable = getFontTable(this.mBGArgs.baseFontName);
        this.mBGArgs.fontName = (String) fontTable.get("FontName");
        this.mBGArgs.fontKey = (Integer) fontTable.get("FontKey");
        this.mBGArgs.startPos = null;
        this.mBGArgs.bgText = this.mBGArgs.defaultBGText;
        fontTable = null;
      } else {

        this.mBGArgs.bgText = (String) backgroundInfo.get("bg.text.value");
        this.mBGArgs.angle = (String) backgroundInfo.get("bg.text.angle");
        if (this.mBGArgs.angle == null) {
          // A missing angle means horizontal text; the angle must be an integer string because
          // Integer.parseInt reads it when the matrix is built.
          this.mBGArgs.angle = "0";
        }
        this.mBGArgs.baseFontName = (String) backgroundInfo.get("BaseFontName");
        fontTable = getFontTable(this.mBGArgs.baseFontName);
        if (fontTable != null) {
          this.mBGArgs.fontName = (String) fontTable.get("FontName");
          this.mBGArgs.fontKey = (Integer) fontTable.get("FontKey");
          fontTable = null;
        }

        // A fallback font is needed when no base font was given or no alias could be found for it.
        if ((this.mBGArgs.baseFontName == null) || (this.mBGArgs.fontName == null)) {
          String defaultFont = this.mBGArgs.getDefaultBaseFontName(this.mBGArgs.bgText, this.fontFactory.getLocale());

          // A missing or non-Type 1 name is replaced by the default for the text; a Type 1 name is
          // kept unless the text contains a character above 0xFF, in which case "default" is used.
          if ((this.mBGArgs.baseFontName == null) 
                  || (this.fontFactory.isAdobeType1Font(this.mBGArgs.baseFontName) == false)) {
            this.mBGArgs.baseFontName = defaultFont;
          } 
          else {
            if ("default".equalsIgnoreCase(defaultFont)) {
              this.mBGArgs.baseFontName = defaultFont;
            }
          }
          Hashtable defaultFontTable = getFontTable(this.mBGArgs.baseFontName);
          if (defaultFontTable == null) {
            // The exception ends the method through the catch at the end, so no page gets a
            // watermark.
            throw new Exception("Can't find a proper font to display this watermark text ::: " + this.mBGArgs.bgText);
          }
          this.mBGArgs.fontName = (String) defaultFontTable.get("FontName");
          this.mBGArgs.fontKey = (Integer) defaultFontTable.get("FontKey");
          defaultFontTable = null;
        }

        Integer tempFontSize = (Integer) backgroundInfo.get("FontSize");
        if (tempFontSize == null) {
          // Without FontSize the text is 100 points high; the value is kept as a string because it
          // is written straight into the Tf operator.
          this.mBGArgs.fontSize = "100";
        } else {
          this.mBGArgs.fontSize = tempFontSize.toString();
        }

        this.mBGArgs.rgb = (float[]) backgroundInfo.get("bg.text.color");

        this.mBGArgs.startPos = (float[]) backgroundInfo.get("bg.text.start.pos");
      }

      // Empty or whitespace-only text adds nothing, though fonts created above stay in the
      // document.
      if ((this.mBGArgs.bgText == null) || ("".equals(this.mBGArgs.bgText.trim()))) {
        return;
      }

      // Bidirectional text is reordered into visual order before being drawn; for locales not
      // starting with "ar" or "iw" the Bidi mode is set to 0.
      if (Bidi.isBidiString(this.mBGArgs.bgText)) {
        Bidi bidi = new Bidi();
        String locale = this.fontFactory.getLocale();

        if (locale != null) {
          bidi.setLocale(locale);
          if (!locale.startsWith("ar") && !locale.startsWith("iw"))
            bidi.setMode(0);
        }
        this.mBGArgs.bgText = bidi.process(this.mBGArgs.bgText);
      }

      // As in addPageNumbers, the font's generation number is found at the index of its key in
      // objectNumbers.
      Integer reuseNumber = (Integer) reuseNumbers.elementAt(objectNumbers.indexOf(this.mBGArgs.fontKey));
      Hashtable usedFontStorage = new Hashtable(1);
      usedFontStorage.put(this.mBGArgs.fontName, this.mBGArgs.fontKey.toString() + " " + reuseNumber.toString() + " R");

      float pageDiagonal = 0;

      // For watermark calculation
      // ---------------------------------------------------------------------------
      String widthScale = "100";
      // US Letter, 612 by 792 points, is used when a page has no readable MediaBox.
      String[] pageSize = new String[] { "0", "0", "612", "792" };
      float fontSize = (new Integer(this.mBGArgs.fontSize)).floatValue();

      for (int i = 0; i < pageLength; i++) {
        if ((this.mBGArgs.pageIndex == -1) || (this.mBGArgs.pageIndex == i)) {
          Integer pageKey = (Integer) pageKeys.elementAt(i);
          FormUtil.addFontInfoToResources(usedFontStorage, pageKey, this.objectDictionary);

          // The start position is computed only while it is null; once set it is kept for every
          // later page and later calls, so all pages share the first page's position.
          if (this.mBGArgs.startPos == null) {
            this.mBGArgs.startPos = new float[2];
            String pageString = (String) objectStorage.get(pageKey);
            String rectString = null;

            int mediaBoxIdx = pageString.indexOf("/MediaBox");
            // 9 is the length of "/MediaBox", so the rectangle is read from just after the key.
            rectString = FormUtil.getRectangle((mediaBoxIdx + 9), pageString);

            if (rectString != null) {
              pageSize = FormUtil.getRectangle(rectString);
              rectString = null;
            }

            // Calculate the diagonal of the page
            pageDiagonal = (float) FPUtil.getDiagonal(new Float(pageSize[2]), new Float(pageSize[3]));

            // Calculate start position from width and height
            // ----------------------------------------------------------
            float textWidth = 
              this.fontFactory.getTextWidth(this.mBGArgs.baseFontName, 
                                            this.mBGArgs.bgText, 
                                            VersionUtil.parseFloat(this.mBGArgs.fontSize));

            // A zero or negative width, for instance when the font cannot measure the text, puts
            // the text at (100, 100).
            if (textWidth <= 0) {
              // No usable text width, so use a fixed start position.
              this.mBGArgs.startPos[0] = 100;
              this.mBGArgs.startPos[1] = 100;
            } else {
              // Half the text width is split into horizontal and vertical parts along the default
              // angle; the division by sin 90 degrees is by 1 and leaves the value unchanged.
              float diagonal = textWidth / 2;
              float bottomLength =
                (float) ((Math.sin(VersionUtil.toRadians((90 - this.mBGArgs.defaultAngleDegree)))
                                   * diagonal) / Math.sin(VersionUtil.toRadians(90)));

              float verticalLength =
                (float) ((Math.sin(VersionUtil.toRadians(this.mBGArgs.defaultAngleDegree)) * diagonal) / Math.sin(VersionUtil
                                                                                                                  .toRadians(90)));
              // For a 400-point text width at 55 degrees on a Letter page: 200 * sin 35 = 114.7
              // and 200 * sin 55 = 163.8, so x = 306 - 114.7 + 30 = 221.3 and y = 396 - 163.8 - 20
              // = 212.2.
              this.mBGArgs.startPos[0] = 
                VersionUtil.parseFloat(pageSize[2]) / 2 - bottomLength;
              
              this.mBGArgs.startPos[1] = 
                VersionUtil.parseFloat(pageSize[3]) / 2 - verticalLength;
              this.mBGArgs.startPos[0] += 30; // move right margin.
              this.mBGArgs.startPos[1] -= 20; // move bottom margin.
            }
          }

          // Generate contents to display background
          // ---------------------------------------------------------
          Contents newContents = new Contents("0 0 obj");

          // The q/Q pair keeps the colour and text matrix set for the watermark from affecting the
          // page content drawn after it.
          newContents.addContent("q");

          // Normal
          newContents.beginText();

          newContents.addContent(this.mBGArgs.fontName + " " + this.mBGArgs.fontSize + " Tf");

          // The text matrix is the product of a rotation by the watermark angle and a translation
          // to the start position, written as one Tm operator.
          newContents.addContent(FPUtil.generateTm(FPUtil.productMatrix(
                                                                        FPUtil.getRotateNumbers(Integer
                                                                            .parseInt(this.mBGArgs.angle)), 
                                                                        FPUtil.getTransNumbers(this.mBGArgs.startPos[0],
                                                                                               this.mBGArgs.startPos[1]))));

          if (this.mBGArgs.rgb != null) {
            StringBuffer rgbBuf = new StringBuffer();

            rgbBuf.append(this.mBGArgs.rgb[0]);
            rgbBuf.append(" ");
            rgbBuf.append(this.mBGArgs.rgb[1]);
            rgbBuf.append(" ");
            rgbBuf.append(this.mBGArgs.rgb[2]);
            rgbBuf.append(" ");
            rgbBuf.append("rg");

            newContents.addContent(rgbBuf.toString());

            rgbBuf = null; // gc
          } else {
            // Without a colour the text is filled with light grey, 0.9 on the 0-to-1 gray scale.
            newContents.addContent("0.9 g");
          }
          // 100 Tz keeps the normal horizontal scale of 100 percent.
          newContents.addContent(widthScale + " Tz");
          // For TrueType fonts the text is written as glyph IDs in hex; other fonts get the
          // characters as a literal string.
          if (this.fontFactory.isTTFUsed(this.mBGArgs.baseFontName)) {
            Object val = this.fontFactory.getGlyfID(this.mBGArgs.baseFontName, this.mBGArgs.bgText);
            if (val instanceof String) {
              newContents.addContent("<");
              newContents.addContent((String) val);
              newContents.addContent("> Tj\r");
            } else if (val.getClass().isArray()) {
              Object[] vals = (Object[]) val;
              newContents.addContent("[");
              for (Object elem : vals) {
                if (elem instanceof String) {
                  newContents.addContent("<");
                  newContents.addContent((String) elem);
                  newContents.addContent(">");
                } else if (elem instanceof Integer[]) {
                  newContents.addContent("] TJ\r");
                  // The offsets are in thousandths of the font size: with a pair {500, 200} at
                  // size 100 the move is "50.0 -20.0 Td", the vertical value being negated.
                  newContents.addContent(((Integer[]) elem)[0] / 1000.f * fontSize + " ");
                  newContents.addContent(-((Integer[]) elem)[1] / 1000.f * fontSize + " ");
                  newContents.addContent("Td\r");
                  newContents.addContent("[");
                } else {
                  newContents.addContent(String.valueOf(elem));
                }
              }
              newContents.addContent("] TJ\r");
            }
          } else {
            newContents.addContent("(" + this.mBGArgs.bgText + ") Tj");
          }
          newContents.endText();

          newContents.addContent("Q");

          // Create a new font def, a contents and a new page object
          // --------------
          String pageString = (String) objectStorage.get(pageKey);
          // The page is parsed from its stored string and its contents rebuilt before the
          // watermark stream is attached.
          Page page = (Page) Page.createInstance(pageString, objectStorage);
          FormUtil.reInitPageContents(page, objectStorage);

          Integer newKey = new Integer(((Integer) objectNumbers.elementAt(objectNumbers.size() - 1)).intValue() + 1);
          FormUtil.addNewObject(newContents.toString(), this.objectDictionary);
          // The watermark goes before the existing contents, so the page content is painted over
          // it, unlike page numbers, which are appended.
          page.addContentToFirst(newKey.toString() + " 0 R");
          objectStorage.put(pageKey, page.toString());

          // garbalge collection
          page = null;
          newContents = null;
        }
      }
    } catch (Exception exc) {
      // A failure stops the loop; pages already processed keep their watermark.
      Logger.log(exc);
    }
  }

  public int getNextPageNumber() {
    // Returns the pageNumber field, which the local variable in addPageNumbers does not update.
    return this.pageNumber;
  }

  /**
   * Returns a table with BaseFontName, FontName (the alias used in content streams) and FontKey,
   * or null when the name is null or no font can be found or created.
   */
  public synchronized Hashtable getFontTable(String baseFontNameParam) {
    String fontName = baseFontNameParam;

    if (fontName == null) {
      return null;
    }

    // Firstly, try to get a new one.
    if (!this.fontFactory.isAdobeType1Font(fontName)) {
      if (this.fontFactory.getNewFontInfo(fontName) != null) {
        FontAlias fontAlias = this.fontFactory.getNewFontInfo(fontName);
        Hashtable fontTable = new Hashtable(5);
        fontTable.put("BaseFontName", fontName);
        fontTable.put("FontName", (fontAlias.fontAliasName));
        fontTable.put("FontKey", (fontAlias.fontKey));

        return fontTable;
      } else {
        return null;
      }
    }

    // If an existing one is not installed, create a new one and
    // install it.
    try {
      // For a Type 1 font, each call adds two new objects, an encoding and a font definition,
      // under a freshly chosen alias name.
      String fontAliasName = FPUtil.getAvailableFontName(this.pdfParser);

      Vector objectNumbers = this.pdfParser.getObjectNumbers();
      // The encoding object's number is read before the font's, so the font object gets the next
      // number after it.
      Integer encKey = FormUtil.getNextObjectNo(objectNumbers);
      FormUtil.addNewObject(this.mType1FontDef.getEncodingDef(encKey.toString()), this.objectDictionary);

      Integer fontKey = FormUtil.getNextObjectNo(objectNumbers);
      String fontContents =
        this.mType1FontDef.getFontDef(fontName, fontAliasName, fontKey.toString());
      FormUtil.addNewObject(fontContents, this.objectDictionary);

      Hashtable fontTable = new Hashtable(5);
      fontTable.put("BaseFontName", fontName);
      fontTable.put("FontName", fontAliasName);
      fontTable.put("FontKey", fontKey);

      return fontTable;
    } catch (Exception exc) {
      Logger.log(exc);
    }

    return null;
  }

  // ------------- Inner Classes ---------------------------

  /**
   * This inner class is used to gather parameters for watermarking process.
   */
  class WatermarkArguments {

    String defaultBaseFontName = "Helvetica";
    /**
     * The geometry that centres the text always uses this angle, even when bg.text.angle sets a
     * different rotation for the drawn text.
     */
    int defaultAngleDegree = 55;

    String defaultBGText = null;
    float[] startPos = null;
    String angle = null;
    String bgText = null;
    String baseFontName = null;
    String fontName = null; // Alias name for baseFontName
    Integer fontKey = null;
    String fontSize = "100";
    float[] rgb = null;
    /**
     * -1 means every page; any other value is the zero-based index of the single page to mark.
     */
    int pageIndex = -1;

    public String getDefaultBaseFontName(String watermarkText) {
      return getDefaultBaseFontName(watermarkText, null);
    }

    /**
     * Text with any character above 0xFF, which Helvetica's single-byte encoding cannot show, gets
     * "default"; otherwise Helvetica is used.
     */
    public String getDefaultBaseFontName(String watermarkText, String locale) {
      for (int i = 0; i < watermarkText.length(); i++) {
        if (watermarkText.charAt(i) > 0xff) {
          return "default";
        }
      }

      return this.defaultBaseFontName;
    }
  }

  /**
   * This inner class is used to gather parameters for page-total process.
   */
  class PageTotalArguments {
    String fontName = null;
    Integer fontKey = null;
    String fontCmd = null;
    String baseFontName = null;
    float fontSize = 0;
    String[] startPos = null;

    PageTotalArguments(Hashtable pageTotalTable, int pageTotal, FontController fontFactory, Hashtable objectStorage) {
      this.fontName = (String) pageTotalTable.get("FontName");
      this.fontKey = (Integer) pageTotalTable.get("FontKey");
      this.fontCmd = FormUtil.getFontRef(pageTotalTable);

      this.baseFontName = (String) pageTotalTable.get("BaseFontName");
      this.fontSize = 0;
      // As for the page number, FontSize must be a Float or an Integer; anything else makes the
      // cast fail.
      Object fontSizeV = pageTotalTable.get("FontSize");
      if (fontSizeV instanceof Float) {
        this.fontSize = ((Float) fontSizeV).floatValue();
      } else {
        this.fontSize = ((Integer) fontSizeV).intValue();
      }

      // An explicit start position wins; otherwise the position is computed from the field
      // rectangle, which must then be present.
      this.startPos = (String[]) pageTotalTable.get("pageNumberStartPos");
      if (this.startPos == null) {
        String[] coord = (String[]) pageTotalTable.get("FieldCoordinate");
        Integer fieldKey = (Integer) pageTotalTable.get("FieldKey");
        int alignment = FormUtil.getAlignment(fieldKey, objectStorage);

        float fieldLength = VersionUtil.parseFloat(coord[2]) - VersionUtil.parseFloat(coord[0]);

        this.startPos = new String[2];
        float startY =
            VersionUtil.parseFloat(coord[3]) 
                    - fontFactory.getAscent(this.baseFontName, this.fontSize) 
                    - fontFactory.getDescent(this.baseFontName, this.fontSize);
        
        // The total's text is aligned inside the field like the page number: for a 100-unit field
        // with left edge 100, the x position is 100 plus the alignment offset of the total's text
        // width.
        float startX = 
          FormUtil.getXPosition(Integer.toString(pageTotal), 
                                this.fontSize, 
                                this.baseFontName, 
                                fieldLength, 
                                alignment, 
                                fontFactory) 
                      + VersionUtil.parseFloat(coord[0]);

        this.startPos[0] = Float.toString(startX);
        this.startPos[1] = Float.toString(startY);
      }
    }
  }

}
