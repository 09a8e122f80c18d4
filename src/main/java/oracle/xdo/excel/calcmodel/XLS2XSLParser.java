/*
 * Turns an Excel workbook into an XSLT 2.0 stylesheet whose single root template writes an XSL-FO
 * document, with one bookmark tree, then one page sequence holding one table per converted sheet.
 * process() creates US-locale number and date formatters, opens the workbook from a file if none
 * was set, wraps the output stream in a UTF-8 writer and calls convertWorkbook, which walks
 * sheets, then rows, then cells. For each cell, outputCellHeader leaves its fo:block start tag
 * unclosed, and the value writers add their own attributes and the closing ">". Page, margin,
 * extent, row-header and region setters must be called before process(), because the header and
 * the sheet walk read them then.
 */
package oracle.xdo.excel.calcmodel;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.apps.fnd.i18n.common.text.DateFormatter;
import oracle.apps.fnd.i18n.common.text.NumberFormatter;
import oracle.xdo.XDORuntimeException;
import oracle.xdo.excel.user.Cell;
import oracle.xdo.excel.user.CellStyle;
import oracle.xdo.excel.user.Font;
import oracle.xdo.excel.user.NumberFormat;
import oracle.xdo.excel.user.Row;
import oracle.xdo.excel.user.Sheet;
import oracle.xdo.excel.user.Workbook;
import oracle.xdo.excel.user.bimpl.BNumberFormat;
import oracle.xdo.template.rtf.XSLTFunctions;
import oracle.xdo.template.rtf.util.DateFormatUtil;

public class XLS2XSLParser
{
  private File                      mExcelFile;
  private Workbook                  mWorkbook;
  private OutputStream              mOutputStream;
  private PrintWriter               mWriter;

  private String                    mTmpDir;

  /**
   * Every FormulaCell built in convertCell gets this table, so calculated values are shared across
   * sheets and across repeated process() calls; nothing in this class ever clears it.
   */
  private java.util.Hashtable       mCalcCache = new java.util.Hashtable(1024*1024);
  /**
   * Holds "R<row>C<col>" keys for cells covered by a merged span, not counting the span's top-left
   * anchor. It is emptied at the start of each sheet because the keys carry no sheet index.
   * Lookups scan the Vector linearly.
   */
  private java.util.Vector          mSpanCache = new java.util.Vector(1024);

  /**
   * -1 converts every visible sheet with a bookmark tree. Any index of 0 or more converts only
   * that sheet, even a hidden one.
   */
  private int                       mSheetIndex = -1;
  /**
   * The start of -1 leaves convertSheet's clamp inactive. The end of 0xffff lets rows up to index
   * 65535 through.
   */
  private int                       mStartRow    = -1;
  private int                       mEndRow      = 0x00ffff;
  private int                       mStartColumn = -1;
  private int                       mEndColumn   = 0x010000;
  
  /**
   * Margins are in points. outputXSLHeader prints them with a "pt" suffix on the
   * simple-page-master.
   */
  private float                     mMarginLeft   = 46.8f;
  private float                     mMarginRight  = 46.8f;
  private float                     mMarginTop    = 36.0f;
  private float                     mMarginBottom = 36.0f;
  /**
   * Each extent becomes both the header or footer region extent and the matching top or bottom
   * margin of the body region, so body content starts below the header.
   */
  private float                     mExtentTop    = 36.0f;
  private float                     mExtentBottom = 36.0f;

  /**
   * Passed to outputTableHeader. A value of 0 leaves out the row-header-count attribute.
   */
  private int                       mRowHeaderCount = 0;
  /**
   * Width and height in points. The defaults give a page wider than it is tall.
   */
  private float                     mPageWidth  = 792.0f;
  private float                     mPageHeight = 612.0f;

  /**
   * Created in process() before any formatting. Calling the format methods before process() would
   * find these fields null.
   */
  private NumberFormatter           mNumberFormatter;
  private DateFormatter             mDateFormatter;

  private static final Locale       mLocale = Locale.US;

  /**
   * Indexed by the workbook's built-in number-format number. Null slots are never looked up: 0,
   * 12, 13, 48 and 49 have their own cases, and 23 to 36 fall to the default case in
   * outputFormatString, which reads the cell's own format string.
   */
  public static final String[] MS_FORMAT_MASK = new String[]
  {
    null,            // 0
    "0",             // 1
    "0.00",          // 2
    "#,##0",         // 3
    "#,##0.00",      // 4
    "$#,##0",        // 5
    "$#,##0",        // 6
    "$#,##0.00",     // 7
    "$#,##0.00",     // 8
    "0%",            // 9
    "0.00%",         // 10
    "0.00E+00",      // 11
    null,            // 12
    null,            // 13
    "M/D/YY",        // 14
    "D-MMM-YY",      // 15
    "D-MMM",         // 16
    "MMM-YY",        // 17
    "h:mm AM/PM",    // 18
    "h:mm:ss AM/PM", // 19
    "h:mm",          // 20
    "h:mm:ss",       // 21
    "M/D/YY h:mm",   // 22
    null,            // 23
    null,            // 24
    null,            // 25
    null,            // 26
    null,            // 27
    null,            // 28
    null,            // 29
    null,            // 30
    null,            // 31
    null,            // 32
    null,            // 33
    null,            // 34
    null,            // 35
    null,            // 36
    "#,##0",         // 37
    "#,##0",         // 38
    "#,##0.00",      // 39
    "#,##0.00",      // 40
    "#,##0",         // 41
    "#,##0",         // 42
    "#,##0.00",      // 43
    "#,##0.00",      // 44
    "mm:ss",         // 45
    "[h]:mm:ss",     // 46
    "mm:ss.0",       // 47
    null,            // 48
    null             // 49
  };

  /**
   * With this constructor, callers must supply a file or a workbook and an output stream through
   * the setters. Without a stream, process() writes nothing.
   */
  public XLS2XSLParser()
  {
  }

  /**
   * Only stores the file and the stream. Nothing is opened or read until process().
   */
  public XLS2XSLParser(File excel, OutputStream os) throws XDORuntimeException
  {
    setExcelFile(excel);
    setOutputStream(os);
  }

  public void setExcelFile(File xlsfile) throws XDORuntimeException
  {
    mExcelFile = xlsfile;
  }

  public void setTmpDir(String tmpdir)
  {
    mTmpDir = tmpdir;
  }

  public void setPageSize(float width, float height, boolean landscape)
  {
    // Landscape swaps the two sides. For example, (612, 792, true) gives a page width of 792 and a
    // page height of 612.
    mPageWidth  = landscape ? height : width;
    mPageHeight = landscape ? width  : height;
  }

  public void setPageMargin(float leftMargin,  float rightMargin, 
                            float topMargin,   float bottomMargin)
  {
    mMarginLeft   = leftMargin; 
    mMarginRight  = rightMargin;
    mMarginTop    = topMargin;
    mMarginBottom = bottomMargin;
  }

  public void setRowHeaderCount(int i)
  {
    // Negative counts are stored as 0, which makes outputTableHeader leave out the attribute.
    mRowHeaderCount = i >= 0 ? i : 0;
  }

  public void setHeaderFooterExtent(float topExtent, float bottomExtent)
  {
    mExtentTop    = topExtent;
    mExtentBottom = bottomExtent;
  }

  public void setWorkbook(Workbook workbook)
  {
    mWorkbook = workbook;
  }

  public void setOutputRegion(int sheetIdx, 
                              int startRow, int endRow, 
                              int startCol, int endCol)
  {
    // The index is not checked here and goes straight to getSheet. A negative index switches back
    // to all-visible-sheets mode.
    mSheetIndex  = sheetIdx;
    mStartRow    = startRow >= 0 ? startRow : 0;
    // The end row is capped at 0xffff and the end column at 63335. Negative start values become 0.
    mEndRow      = endRow < 0x10000 ? endRow : 0xffff;
    mStartColumn = startCol >= 0 ? startCol : 0;
    mEndColumn   = endCol   < 63336 ? endCol : 63335;
  }

  public void setOutputStream(OutputStream os)
  {
    mOutputStream = os;
  }

  public void process() throws XDORuntimeException
  {
    try
    {
      // Both formatters are rebuilt on every call, so they are ready before convertWorkbook
      // formats any value.
      mNumberFormatter = NumberFormatter.getInstance(mLocale);
      mDateFormatter   = DateFormatter.getInstance(mLocale);

      boolean parsed = false;
      // A workbook given through setWorkbook takes precedence over the file. Only a workbook
      // opened here is marked for closing.
      if (mWorkbook == null && mExcelFile != null)
      {
        mWorkbook = parseExcel(mExcelFile, mTmpDir);
        parsed = true;
      }
      
      // With no stream set, no output is produced, but a workbook opened from the file is still
      // opened and then closed.
      if (mOutputStream != null)
      {
        // The writer is flushed but not closed, so on success the caller keeps ownership of the
        // stream.
        mWriter = new PrintWriter(new OutputStreamWriter(mOutputStream, "utf-8"));
        convertWorkbook();
        mWriter.flush();
      }      
      // Clearing the field after closing means the next process() call parses the file again
      // instead of reusing a closed workbook.
      if (parsed)
      {
        mWorkbook.close();
        mWorkbook = null;
      }
    } catch (Exception e)
    {
      // On any failure the workbook, the writer and the stream are all closed, including ones the
      // caller supplied, and the cause is rethrown wrapped in XDORuntimeException.
      if (mWorkbook != null)
        try { mWorkbook.close(); } catch (Exception ee) {}
      if (mWriter != null)
        try { mWriter.close(); } catch (Exception ee) {}      
      if (mOutputStream != null)
        try { mOutputStream.close(); } catch (Exception ee) {}
      throw new XDORuntimeException(e);
    }
  }

  /**
   * The temp directory must be non-null, because Properties, a Hashtable, throws
   * NullPointerException on a null value. process() rewraps that exception.
   */
  protected static final Workbook parseExcel(File excelFile, String tmpdir) throws IOException
  {
    Properties props = new Properties();
    props.put("system-temp-dir", tmpdir);
    return new Workbook(excelFile.getPath(), props);
  }

  protected final void convertWorkbook()
  {
    // The stylesheet header is written before any sheet and the footer after all of them, so every
    // page sequence sits inside fo:root.
    outputXSLHeader(mWriter);
      if (mSheetIndex < 0)
      {
        int total = mWorkbook.getNumberOfSheets();
        java.util.Vector sheets = new Vector(total);        
        Sheet sheet;
        int i;
        // only visible sheets (hidden state 0) are converted
        for (i = 0; i < total; i ++)
        {
          sheet = mWorkbook.getSheet(i);
          if (sheet.getHiddenState() == 0)
            sheets.addElement(sheet);
        }

        // When every sheet is hidden, no bookmark tree and no page sequence are written, and
        // fo:root is left empty.
        if (sheets.size() > 0)
        {
          convertBookmarks(sheets);

          // This second pass looks the sheets up by workbook index again, because convertSheet
          // needs the real index i for FormulaCell rather than the position in the visible list.
          for (i = 0; i < total; i ++)
          {
            sheet = mWorkbook.getSheet(i);
            if (sheet.getHiddenState() == 0)
              convertSheet(sheet, i);
          }
        }
      }
      else
      {
        // Single-sheet mode writes no bookmark tree.
        convertSheet(mWorkbook.getSheet(mSheetIndex), mSheetIndex);
      }
    outputXSLFooter(mWriter);
  }

  /**
   * Writes one bookmark for each sheet whose first row has a first column. The destination is the
   * sheet name, which matches the zero-height block id that outputPageSequenceHeader writes with
   * the same attribute encoding.
   */
  protected final void convertBookmarks(java.util.Vector sheets)
  {
    mWriter.print("<fo:bookmark-tree>");
    for (int i = 0; i < sheets.size(); i ++)
    {
      Sheet sheet = (Sheet)sheets.elementAt(i);
      int rf = sheet.getFirstRowNo();
      if (rf >= 0)
      {
        Row row = sheet.getRow(rf);
        int cf = row.getFirstColumnNo();
        if (cf >= 0)
        {
          mWriter.print("<fo:bookmark internal-destination=\"");
          outputEncodedAttribute(mWriter, sheet.getSheetName());
          mWriter.print("\">");
            mWriter.print("<fo:bookmark-title>");
            outputEncodedString(sheet.getSheetName());
            mWriter.print("</fo:bookmark-title>");
          mWriter.print("</fo:bookmark>");
        }
      }
    }
    mWriter.print("</fo:bookmark-tree>");
  }

  protected final void convertSheet(Sheet sheet, int si)
  {
    // Span keys carry no sheet index, so spans left from the previous sheet must be dropped before
    // this one is walked.
    mSpanCache.removeAllElements();
    int rf = sheet.getFirstRowNo();
    int rl = sheet.getLastRowNo();    
    if (rf >= 0)
    {
      // The row range is clamped to the output region. With the defaults, mStartRow is -1, so rf
      // keeps its own value, and mEndRow caps the last row at 0xffff.
      if (rf < mStartRow) rf = mStartRow;
      if (rl > mEndRow)   rl = mEndRow;
      int fr = rf;
      while (fr < rl && sheet.getRow(fr) == null) fr ++;
      Row row = sheet.getRow(fr);
      int cf = row != null ? row.getFirstColumnNo() : -1;
      int cl = row != null ? row.getLastColumnNo() : -1;

      if (cf >= 0)
      {     
        outputPageSequenceHeader(mWriter, sheet.getSheetName());
          
        // Widens cf..cl over every later row and ignores negative bounds. For example, a first row
        // covering columns 2 to 5 and a later row covering 0 to 3 give cf 0 and cl 5, so every row
        // gets the same number of cells.
        for (int i = rf+1; i <= rl; i ++)
        {
          row = sheet.getRow(i);          
          if (row != null)
          {
            if (cf > row.getFirstColumnNo() && row.getFirstColumnNo() >= 0)
              cf = row.getFirstColumnNo();
            if (cl < row.getLastColumnNo() && row.getLastColumnNo() >= 0)
              cl = row.getLastColumnNo();
          }
        }

        outputTableHeader(mWriter, mRowHeaderCount);
        outputColumnWidth(mWriter, sheet, cf, cl);
        
        outputTableBodyHeader(mWriter);

          // The walk starts at rf, not fr, so empty leading rows and gaps are still written as
          // default-height table rows.
          for (int i = rf; i <= rl; i ++)
          {
            convertRow(sheet, sheet.getRow(i), si, i, cf, cl);
          }

        outputTableBodyFooter(mWriter);
        outputTableFooter(mWriter);
        
        outputPageSequenceFooter(mWriter);
      }
    }
  }

  /**
   * A null row still produces an fo:table-row with no cells. An existing row gets one cell for
   * each column from cf to cl, and missing cells become empty cells.
   */
  protected final void convertRow(Sheet sheet, Row row, int si, int ri, int cf, int cl)
  {
    outputRowHeader(mWriter, row);
    if (row != null)
    {
      for (int i = cf; i <= cl; i ++)
        convertCell(sheet, row.getCell(i), si, ri, i);
    }
    outputRowFooter(mWriter);
  }

  protected final void convertCell(Sheet sheet, Cell cell, int si, int ri, int ci)
  {
    FormulaCell fcell = null;

    int cspan = 1;
    int rspan = 1;

    if (cell != null)
    {
      // A FormulaCell is built only for an existing cell, so fcell is null exactly when cell is
      // null.
      fcell = new FormulaCell(mWorkbook, si, ri, ci, mCalcCache);
      cspan = cell.getColumnSpan();
      rspan = cell.getRowSpan();
      // For example, an anchor at R2C3 spanning 2 by 2 adds R2C3, R2C4, R3C3 and R3C4, then
      // removes R2C3. The anchor is written with the span attributes, and the other three are
      // skipped when reached.
      if (cspan > 1 || rspan > 1)
      {
        // remember the cells covered by this span so they are skipped later
        for (int r = ri; r < ri + rspan; r ++)
        for (int c = ci; c < ci + cspan; c ++)
        {
          mSpanCache.addElement("R"+r+"C"+c);
        }
        mSpanCache.removeElement("R"+ri+"C"+ci);
      }
    }
    // Covered cells are not written at all, because the anchor's number-columns-spanned and
    // number-rows-spanned already take their place in the FO table.
    if (!mSpanCache.contains("R"+ri+"C"+ci))
    {
      outputCellHeader(mWriter, cell, fcell, cspan, rspan);
        if (fcell != null)
        {
          CellStyle cs = cell.getStyle();
          // Estimates how many characters fit in the column. For example, a width of 2560 gives
          // 60pt, and with a 10pt font 60 / 6 = 10 characters. formatDefaultString uses this to
          // size its mask.
          int length = 
            (int) ((sheet.getColumnWidth(ci) *6.0f/256.0f) / (0.6f * cs.getFont().getSize()));
          outputValueString(fcell, cs, length);
        }
        else
        {
          // Closes the fo:block start tag left open by outputCellHeader, leaving an empty cell.
          mWriter.print(" white-space-collapse=\"false\" xml:space=\"preserve\">");
        }
      outputCellFooter(mWriter);
    }
  }

  protected final void outputValueString(FormulaCell cell, CellStyle cs, int clength)
  {
    // Every branch first writes the ">" that closes the fo:block start tag. Booleans print as TRUE
    // or FALSE, hyperlinks become fo:basic-link, and any other non-null value goes through the
    // number-format logic.
    Object s = cell.getCellValue();
    
    if (s != null)
    {
      if (s instanceof Boolean)
      {
        s = String.valueOf(s).toUpperCase();
        mWriter.print(">" + s);
      }
      else if (s instanceof HyperlinkToken)
      {
        HyperlinkToken link = (HyperlinkToken)s;
        mWriter.print("><fo:basic-link external-destination=\"");
        outputEncodedAttribute(mWriter, link.getLink());
        mWriter.print("\">");
        outputEncodedString(link.getText());
        mWriter.print("</fo:basic-link>");
      }
      else
      {
        outputFormatString(cell, cs, clength);
      }
    }
    else
    {
      mWriter.print(">");
    }
  }

  protected final void outputFormatString(FormulaCell cell, CellStyle cs, int clength)
  {
    String result;
    
    Object o = cell.getCellValue();
    NumberFormat nf = cs.getNumberFormat();
  
    // A cell with no number format gets general formatting sized to the column.
    if (nf == null)
    {
      mWriter.print(">");
     
      outputEncodedString(formatDefaultString(o, clength));
      return;
    }
    else
    { 
      // The cast assumes the style's NumberFormat is a BNumberFormat. The format number then
      // selects the case below.
      int    nfi      = ((BNumberFormat)nf).getFormatNo();
      // The cases only collect these three values. The shared code after the switch turns them
      // into markup: a color wraps the text in a colored inline, a fill character is appended in
      // the background color, and a leader justifies the cell.
      String color    = null;
      String fillchar = null;
      String leader   = null;

      switch (nfi)
      {
      case 0: // General
      case 49:
        {
          result = formatDefaultString(o, clength);
          break;
        }
      case 1: // 0
      case 2: // 0.00
      case 3: // #,##0
      case 4: // #,##0.00
      case 9: // 0%
      case 10: // 0.00%
      case 11: // 0.00E+00
      case 48:
        {
          // Format 48 uses the cell's own format string. The other cases use the built-in mask for
          // their number. Values that are not numbers are printed unformatted.
          if (o instanceof Number)
            result = mNumberFormatter.format(cell.getNumericCellValue(),  
                                            12, 
                                            nfi == 48 ? nf.getFormatString() : MS_FORMAT_MASK[nfi]);
          else 
          {
            result = String.valueOf(o);
          }
          break;
        }
      case 12: // fraction
      case 13: // fraction
        {
          // Formats 12 and 13 read the value as a number with no type check. See getFractionString
          // for the result.
          result = getFractionString(cell.getNumericCellValue());
          break;
        }
      case 14: // M/D/YY
      case 15: // D-MMM-YY
      case 16: // D-MMM
      case 17: // MMM-YY
      case 18: // h:mm AM/PM
      case 19: // h:mm:ss AM/PM 
      case 20: // h:mm
      case 21: // h:mm:ss
      case 22: // M/D/YY h:mm
      case 45: // mm:ss
      case 46: // [h]:mm:ss
      case 47: // mm:ss.0
        {
          // The built-in date mask is converted from Excel notation with DateFormatUtil before
          // being passed to the date formatter.
          if (o instanceof Number)            
            result = mDateFormatter.format(cell.getDateCellValue(), 
                                          11, 
                                          DateFormatUtil.convertMSDateFormat(MS_FORMAT_MASK[nfi]), 
                                          9);
          else 
          {
            result = String.valueOf(o);
          }
          break;
        }
      case 5: // negative values in parentheses
      case 7:
      case 37:
      case 39:
        {
          if (o instanceof Number)
          {
            double v = cell.getNumericCellValue();
            result = mNumberFormatter.format(v,  
                                            12, 
                                            MS_FORMAT_MASK[nfi]);
            // Every '-' in the formatted text becomes '(' and a ')' is appended, so -1234 with
            // "#,##0" gives "(1,234)". Positive values get a ")" fill character so their digits
            // line up with the parenthesized negatives.
            if (v < 0)
              result = result.replace('-', '(') + ")";
            else
              fillchar = ")";              
          }
          else 
          {
            result = String.valueOf(o);
          }
          break;
        }
      case 6: // negative values in red parentheses
      case 8:
      case 38:
      case 40:
        {
          if (o instanceof Number)
          {
            double v = cell.getNumericCellValue();
            result = mNumberFormatter.format(v,  
                                            12, 
                                            MS_FORMAT_MASK[nfi]);
            if (v < 0)
            {
              // Same as the plain parenthesized formats, except negatives are also colored red.
              color = "#ff0000";
              result = result.replace('-', '(') + ")";
            }
            else
              fillchar = ")";     
          }
          else 
          {
            result = String.valueOf(o);
          }
          break;
        }  
      case 41: // accounting formats, zero shown as "-"
      case 42:
      case 43:
      case 44:
        {         
          // For accounting formats, zero prints as "-" and positives keep the ")" filler.
          // Negatives are parenthesized and drop the filler. Formats 42 and 44 add a "$" leader
          // that sits at the left edge of the cell.
          fillchar = ")";
          if (o instanceof Number)
          {
            double v = cell.getNumericCellValue();
            if (v == 0)
            {
              result = "-";
            }
            else
            {
              result = mNumberFormatter.format(v,  
                                              12, 
                                              MS_FORMAT_MASK[nfi]);
              if (v < 0)
              {
                result = result.replace('-', '(') + ")";
                fillchar = null;
              }
            }
            leader = nfi == 42 || nfi == 44 ? "$" : "";
          }
          else 
          {
            // A value that is not a number is read with getStringCellValue and still gets the ")"
            // filler.
            result = cell.getStringCellValue();
          }
          break;
        }
      default:
        {
          // Covers custom formats, including built-in numbers 23 to 36, which have no mask.
          String nfs = nf.getFormatString();
          
          if (o instanceof Number)
          {
            // Fraction formatting is chosen only when "?/?" appears after the first character of
            // the format string.
            if (nfs.indexOf("?/?") > 0)
              result = getFractionString(cell.getNumericCellValue());
            else if ((nfs.indexOf("m") <= 0 && nfs.indexOf("h") <= 0 && nfs.indexOf("y") <= 0 &&
                      nfs.indexOf("s") <= 0 && nfs.indexOf("d") <= 0 && nfs.indexOf("M") <= 0 &&
                      nfs.indexOf("H") <= 0 && nfs.indexOf("Y") <= 0 && nfs.indexOf("S") <= 0 &&
                      nfs.indexOf("D") <= 0) || (nfs.indexOf("#")>=0 || nfs.indexOf("0") >= 0))
            {            
              // number format: positive;negative;zero;text sections
              StringTokenizer st = new StringTokenizer(nfs, ";");          
  
              String nfsp = null;
              String nfsm = null;
              String nfsz = null;
              String nfss = null;
  
              // StringTokenizer skips empty tokens, so consecutive ';' collapse. The sections fill
              // positive, negative, zero and text in order.
              nfsp = st.nextToken();
              if (st.hasMoreTokens()) nfsm = st.nextToken();
              if (st.hasMoreTokens()) nfsz = st.nextToken();
              if (st.hasMoreTokens()) nfss = st.nextToken();
              nfs = nfsp;
              o = cell.getCellValue();
          
              if (o instanceof Number)
              {
                double v = cell.getNumericCellValue();
        
                // A negative value with its own section is formatted as its absolute value,
                // because that section supplies its own sign marks. Without a negative section,
                // the first section gets the signed value.
                if (v < 0 && nfsm != null)
                {
                  nfs = nfsm;
                  v = -v;
                }
                else if (v == 0 && nfsz != null)
                {
                  nfs = nfsz;
                }
                // A leading bracket block is taken as the color. For example, "[Red]0.00" gives
                // color "Red" and mask "0.00", and the color name goes into the color attribute as
                // written.
                if (nfs.startsWith("["))
                {
                  int i = nfs.indexOf("]");
                  color = nfs.substring(1, i);
                  nfs = nfs.substring(i+1, nfs.length());
                }
                // A trailing "_)" is removed from the mask and turned into a ")" filler that
                // reserves space.
                if (nfs.endsWith("_)"))
                {
                  fillchar = ")";
                  nfs = nfs.substring(0, nfs.length()-2);
                }
              
                // Quotes and backslashes are removed before formatting, so a literal written as
                // "\$" or "\"kg\"" reaches the formatter as plain text.
                nfs = XSLTFunctions.replace(XSLTFunctions.replace(nfs, "\"", ""), "\\", "");
        
                result = mNumberFormatter.format(v, 12, nfs);
              }
              else
              {
                result = cell.getStringCellValue();
              }
            }
            else
            {
              // date format: drop a leading [..] block and use the first section
              int i = nfs.indexOf("]")+1;
              int j = nfs.indexOf(";");
              if (j < 0) j = nfs.length();
              nfs = DateFormatUtil.convertMSDateFormat(
                    XSLTFunctions.replace(nfs.substring(i, j), "\\", ""));
              result = mDateFormatter.format(cell.getDateCellValue(), 
                                            11, 
                                            nfs, 
                                            9);
            }
          }
          else
          {
              result = String.valueOf(o);
          }
          break;
        }     
      }

      if (leader != null)
      {
        // With a leader, the cell is justified, and a space leader between the leader text and the
        // value pushes the value to the right edge.
        mWriter.print(" text-align=\"justify\" white-space-collapse=\"false\" xml:space=\"preserve\">");
        mWriter.print("<fo:inline>");
          outputEncodedString(leader);
        mWriter.print("</fo:inline>");
        mWriter.print("<fo:leader leader-pattern=\"space\"/>" );
      }
      else
      {
        mWriter.print(" white-space-collapse=\"false\" xml:space=\"preserve\">");
      }
      
      if (color != null)
      {
        mWriter.print("<fo:inline color=\"");
        outputEncodedAttribute(mWriter, color);
        mWriter.print("\">");
        outputEncodedString(result);
        mWriter.print("</fo:inline>");
      }
      else
      {
        outputEncodedString(result);
      }

      // The filler takes up width but is meant to be unseen, so it is drawn in the cell's fill
      // color.
      if (fillchar != null)
      {
        // the fill character is drawn in the background color so it only takes up space
        int fc = cs.getForegroundFillColor();
        // A fill color of 0 is replaced by white (0xffffff), which is outputCellHeader's case of
        // no background.
        if (fc == 0) fc = 0xffffff;
        mWriter.print("<fo:inline color=\"" + getHexColorString(fc) + "\">");
          outputEncodedString(fillchar);
        mWriter.print("</fo:inline>");
      }
    }
  }

  /**
   * Builds a mask with at most 10 significant places from the column's character estimate, then
   * removes trailing zeros.
   */
  protected final String formatDefaultString(Object o, int clength)
  {
    String sharps = "###########";
    double log10  = Math.log(10);
    String result;
    if (o instanceof Number)
    {
      double v;
      if (o instanceof Double)
        v = ((Double)o).doubleValue();
      else if (o instanceof Long)
        v = ((Long)o).doubleValue();
      else 
        v = ((Integer)o).doubleValue();
      
      // len is at most 10 and the fixed path needs v < 10^(len+1), so il is at most 11. That keeps
      // every substring within the 11-character sharps string.
      int len = clength < 10 ? clength : 10;
      if (v < Math.pow(10, len + 1))
      {
        String mask;
        if ( Math.abs(v) >= 1)
        {
          // Worked example: with clength 10 and v = 1234.5, il = (int)(3.09 + 1) = 4 and dl = 6,
          // so the mask is "####.######", which formats as "1234.5".
          int il = (int)((Math.log(v)/log10) + 1);
          int dl;
          if (il < 11)
              dl = len - il;
          else
              dl = 0;
          mask = sharps.substring(0, il);
          if (dl > 0)
              mask += "." + sharps.substring(0, dl);
        }
        else
        {
          // Values below 1 get a leading "0" and len-1 decimal places. For example, len 10 gives
          // "0.#########".
          int dl = len - 1;
          mask = "0" + (dl > 0 ? "." + sharps.substring(0, dl) : "");
        }
        result  = mNumberFormatter.format(v, 12, mask);          
        if (result.indexOf(".") >= 0)
        {
          result = stripTrailingZeros(result);
        }
      }
      else
      {
        // Values too wide for the column switch to scientific notation. For example, len 10 gives
        // "#.#####E+0", and trailing zeros are removed only from the mantissa.
        result  = mNumberFormatter.format(v, 12, (len > 5 ? "#." + sharps.substring(0, len-5) : "#") + "E+0");
        if (result.indexOf(".") >= 0)
        {
          int i = result.indexOf("E");
          result = stripTrailingZeros(result.substring(0, i)) + result.substring(i, result.length());
        }
      }
    }
    else
    {
      result = String.valueOf(o);
    }
    return result;
  }

  /**
   * The caller guarantees the string contains '.', so the scan always stops at the point. For
   * example, "12.500" becomes "12.5" and "12.000" becomes "12", with the point dropped.
   */
  protected static final String stripTrailingZeros(String s)
  {
    int i = s.length()-1;
    while (s.charAt(i) == '0' || s.charAt(i) == '.')
    {
      i --;
      if (s.charAt(i+1) == '.') break;
    }
    return s.substring(0, i+1);    
  }

  protected final void outputEncodedString(String s)
  {
    outputEncodedString(mWriter, s);
  }

  /**
   * Escapes only '<', '&' and '"' for element content. All other characters, including '>', are
   * written unchanged.
   */
  protected static final void outputEncodedString(PrintWriter writer, String s)
  {
    char [] cs = s.toCharArray();
    for (int i = 0; i < cs.length; i ++)
    {
      switch (cs[i])
      {
      case '<': writer.print("&lt;"); break;
      case '&': writer.print("&amp;"); break;
      case '"': writer.print("&quot;"); break;
      default : writer.print(cs[i]); break;
      }
    }
  }

  /**
   * Also doubles '{' and '}', because attributes on literal elements in an XSLT stylesheet are
   * attribute value templates. "{x}" is written as "{{x}}" so the output carries the literal
   * braces.
   */
  private static void outputEncodedAttribute(PrintWriter writer, String s)
  {
    char [] cs = s.toCharArray();
    for (int i = 0; i < cs.length; i ++)
    {
      switch (cs[i])
      {
      case '<': writer.print("&lt;"); break;
      case '&': writer.print("&amp;"); break;
      case '"': writer.print("&quot;"); break;
      case '{': writer.print("{{"); break;
      case '}': writer.print("}}"); break;
      default : writer.print(cs[i]); break;
      }
    }
  }

  /**
   * The whole part is truncated toward zero and the remainder goes to MathUtil.decimalToFraction.
   * For example, 2.5 prints "2 " followed by the numerator, "/" and the denominator. A zero whole
   * part is left out.
   */
  protected static final String getFractionString(double v)
  {
    long v1 = (long)v;
    long [] v2 = MathUtil.decimalToFraction(v-v1);

    return (v1 != 0 ? String.valueOf(v1)+ " " : "") + v2[0] + "/" + v2[1];
  }

  private final void outputXSLHeader(PrintWriter writer) 
  {
    // Declares the namespaces used by the emitted markup, including the xdofo prefix that the
    // table and cell attributes rely on.
    writer.print( "<xsl:stylesheet version=\"2.0\"");
    writer.print( " xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"");
    writer.print( " xmlns:fo=\"http://www.w3.org/1999/XSL/Format\"");
    writer.print( " xmlns:ora=\"http://www.oracle.com/XSL/Transform/java/\"");
    writer.print( " xmlns:xdofo=\"http://xmlns.oracle.com/oxp/fo/extensions\"");
    writer.print( " xmlns:xdoxslt=\"http://www.oracle.com/XSL/Transform/java/oracle.xdo.template.rtf.XSLTFunctions\"");
    writer.print( " xmlns:xdoxliff=\"urn:oasis:names:tc:xliff:document:1.1\"");
    writer.print( " xmlns:xlink=\"http://www.w3.org/1999/xlink\"");
    writer.println(">");

    writer.println("<xsl:template match=\"/\">");
    writer.println("<fo:root>");

    // Defines the single page master "master" that every page sequence references. Float fields
    // concatenate directly, so 46.8 prints as "46.8pt".
    writer.print(
      "<fo:layout-master-set><fo:simple-page-master master-name=\"master\"");
    writer.print(" margin-left=\"" + mMarginLeft + "pt\"");
    writer.print(" margin-right=\"" + mMarginRight + "pt\"");
    writer.print(" margin-top=\"" + mMarginTop + "pt\"");
    writer.print(" margin-bottom=\"" + mMarginBottom + "pt\"");
    writer.print(" page-width=\"" + mPageWidth + "pt\"");
    writer.print(" page-height=\"" + mPageHeight + "pt\">");

    writer.print("<fo:region-before region-name=\"region-header\" extent=\"" + mExtentTop+ "pt\"/>");
    writer.print("<fo:region-body region-name=\"region-body\"");
    writer.print(" margin-top=\"" + mExtentTop+ "pt\" margin-bottom=\"" + mExtentBottom+ "pt\"/>");
    writer.print("<fo:region-after region-name=\"region-footer\" extent=\"" + mExtentBottom + "pt\" display-align=\"after\"/>");

    writer.println("</fo:simple-page-master></fo:layout-master-set>");
  }

  /**
   * Closes, in reverse order, the root, template and stylesheet elements opened by
   * outputXSLHeader.
   */
  private final static void outputXSLFooter(PrintWriter writer) 
  {
    writer.println("</fo:root>");
    writer.println("</xsl:template>");
    writer.println("</xsl:stylesheet>");
  }

  /**
   * Puts the sheet name in the header region and "Page" with the page number in the footer region,
   * then opens the body flow, which stays open until outputPageSequenceFooter. The zero-height
   * block's id is the target of the sheet's bookmark.
   */
  private final void outputPageSequenceHeader(PrintWriter writer, String sheetName)
  {
    writer.println("<fo:page-sequence master-reference=\"master\">");

    writer.print("<fo:static-content flow-name=\"region-header\"><fo:block ");
    writer.print("text-align=\"center\" font-size=\"10pt\">");
    outputEncodedString(writer, sheetName);
    writer.println
      ("</fo:block></fo:static-content>" +
       "<fo:static-content flow-name=\"region-footer\">" +
       "<fo:block text-align=\"center\" font-size=\"10pt\">Page <fo:page-number/></fo:block>" +
       "</fo:static-content>" +
       "<fo:flow flow-name=\"region-body\">");

    writer.print("<fo:block height=\"0\" id=\"");
    outputEncodedAttribute(writer, sheetName);
    writer.println("\"/>");

  }

  private final static void outputPageSequenceFooter(PrintWriter writer) 
  {
    writer.println("</fo:flow></fo:page-sequence>");
  }

  private final static void outputTableBodyHeader(PrintWriter writer) 
  {
    writer.println("<fo:table-body>");
  }
            
  private final static void outputTableBodyFooter(PrintWriter writer) 
  {
    writer.println("</fo:table-body>");
  }

  /**
   * Opens a block, the horizontal-break-table wrapper and the fo:table, which are closed in
   * reverse order by outputTableFooter. Only the wrapper carries the configured header count, and
   * the table's own count is fixed at 0.
   */
  private final static void outputTableHeader(PrintWriter writer, int cnt) 
  {
    writer.print("<fo:block><xdofo:horizontal-break-table");
    if (cnt > 0)
    {
      writer.print(" row-header-count=\"");
      writer.print(cnt);
      writer.print("\"");
    }
    writer.print(">" +
                 "<fo:table " +
                 "start-indent=\"0.0pt\" " + 
                 "xdofo:table-summary=\"Excel Spreadsheet\" " + 
                 "xdofo:row-header-count=\"0\""+
                 ">");
  }

  private final static void outputTableFooter(PrintWriter writer) 
  {
    writer.println("</fo:table></xdofo:horizontal-break-table></fo:block>");
  }
            
  /**
   * Writes one column for each index from cf to cl, matching the cells convertRow writes. Widths
   * scale by 6/256, so 2560 gives "60.0pt".
   */
  private final static void outputColumnWidth(PrintWriter writer,
                                              Sheet sheet,
                                              int cf, int cl)
  {
    for (int i = cf; i <= cl; i ++)
    {
      float cw = sheet.getColumnWidth(i) * 6.0f / 256.0f;
      writer.println("<fo:table-column column-width=\"" + cw + "pt\"/>");
    }
  }

  /**
   * A missing row uses a fixed height of 12.75pt so empty rows still take vertical space.
   */
  private final static void outputRowHeader(PrintWriter writer, Row row)
  {
    writer.print("<fo:table-row");      
    if (row != null)
      writer.print(" height=\"" + row.getHeight() + "pt\"");
    else
      writer.print(" height=\"12.75pt\"");
    writer.println(">");      
  }

  private final static void outputRowFooter(PrintWriter writer)
  {
    writer.println("</fo:table-row>");
  }

  /**
   * Writes a full fo:table-cell start tag, then an fo:block start tag without its closing ">". The
   * caller must close it, either directly for empty cells or through outputValueString. A null
   * cell gets only padding, spans and a default 10pt block.
   */
  private final static void outputCellHeader(PrintWriter writer,
                                             Cell cell, 
                                             FormulaCell fcell,
                                             int cspan,
                                             int rspan
                                             )
  {
    CellStyle cs = null;
    Font      cf = null;

    String s;
    
    if (cell != null)
    {
      cs = cell.getStyle();
      cf = cs.getFont();
    }
    writer.print("<fo:table-cell ");
    writer.print("padding-start=\"1.0pt\" padding-end=\"1.0pt\" " +
                 "padding-top=\"0.0pt\" padding-bottom=\"0.0pt\" ");
    
    if (cspan > 1)
      writer.print("number-columns-spanned=\"" + cspan + "\" ");        
    if (rspan > 1)
      writer.print("number-rows-spanned=\"" + rspan + "\" ");

    if (cs != null)
    {      
      int valign;
      
      valign = cs.getVerticalAlignment();
      
      writer.print("vertical-align=\"");
      // Alignment codes 0 to 3 map to top, middle, bottom and justify. Any other code falls back
      // to middle.
      switch (valign)
      {
      case 0:  s="top"; break;
      case 1:  s="middle"; break;
      case 2:  s="bottom"; break;
      case 3:  s="justify"; break;
      default: s="middle"; break;
      }
      writer.print(s+"\" ");

      int halign = cs.getHorizontalAlignment();

      writer.print("text-align=\"");
      switch (halign)
      {
      case 1:  s="left"; break;
      case 3:  s="right"; break;
      case 2:       
      case 6:  s = "center"; break;  
      case 4:
      case 5:  s="justify"; break;
      // Any horizontal code other than 1 to 6 is treated as general: numbers align right, booleans
      // and error values align center, and everything else aligns left.
      default:
        // general alignment depends on the value type
        if (fcell != null)
        {
          Object o = fcell.getCellValue();
          if (o instanceof Number)
            s = "right";
          else if ( (o instanceof Boolean) || (o instanceof ErrorToken))
            s = "center";
          else
            s = "left";
        }
        else
          s = "left";
        break;
      }
      writer.print(s+"\" ");
      
      if (fcell != null)
      {
        // Tags the cell with its "$R<row>$C<col>" position taken from the FormulaCell.
        writer.print("xdofo:cell=\"$R" + fcell.getRowIndex() + "$C" +
                                         fcell.getCellIndex() + "\" ");        
      }
      
      int bs;
      bs = cs.getTopBorderStyle();
      // A style code of 0 means no border. Top and bottom use the shorthand, while left and right
      // use the writing-mode start and end properties.
      if (bs > 0)
        writer.print("border-top=\"" + 
                     getBorderWidth(bs) + "pt " + 
                     getBorderStyleString(bs) + " " + 
                     getHexColorString(cs.getTopBorderColor()) + "\" ");
      bs = cs.getBottomBorderStyle();
      if (bs > 0)
        writer.print("border-bottom=\"" +
                     getBorderWidth(bs) + "pt " +
                     getBorderStyleString(bs) + " " + 
                     getHexColorString(cs.getBottomBorderColor()) + "\" ");
      bs = cs.getLeftBorderStyle();
      if (bs > 0)
        writer.print("border-start-style=\"" + getBorderStyleString(bs) + "\" "+
                     "border-start-color=\"" + getHexColorString(cs.getLeftBorderColor()) + "\" "+
                     "border-start-width=\"" + getBorderWidth(bs) + "pt\" ");
      bs = cs.getRightBorderStyle();
      if (bs > 0)
        writer.print("border-end-style=\"" + getBorderStyleString(bs) + "\" "+
                     "border-end-color=\"" + getHexColorString(cs.getRightBorderColor()) + "\" "+
                     "border-end-width=\"" + getBorderWidth(bs) + "pt\" ");
      
      int fcolor = cs.getForegroundFillColor();
      // A background is written only for positive colors, so a fill color of 0 never produces one.
      if (fcolor > 0)
        writer.print("background-color=\"" + getHexColorString(fcolor) + "\" ");


      NumberFormat nf = cs.getNumberFormat();
      
      // Writes the format number and the encoded format string as xdofo attributes on the cell.
      if (nf != null)
      {
        writer.print("xdofo:nfi=\"" + ((BNumberFormat)nf).getFormatNo() + "\" ");
        writer.print("xdofo:nfs=\"");
        outputEncodedAttribute(writer, nf.getFormatString());
        writer.print("\" ");
      }
    }
    writer.println(">");

    if (cf != null)
    {
      writer.print("<fo:block font-family=\"Arial\" font-size=\"" + cf.getSize() + "pt\" ");

      if (cf.isBold())
        writer.print("font-weight=\"bold\" ");

      if (cf.isItalic())
        writer.print("font-style=\"italic\" ");

      // Underline takes precedence, so an underlined strike-through font shows only the underline.
      if (cf.getUnderlineStyle() > 0)
        writer.print("text-decoration=\"underline\" ");
      else if (cf.isStrikeThrough())
        writer.print("text-decoration=\"strike-through\" ");

      writer.print("color=\"" + getHexColorString(cf.getColor()) + "\"");
    }
    else
    {
      writer.print("<fo:block font-family=\"Arial\" font-size=\"10.0pt\"");
    }
  }

  private final static void outputCellFooter(PrintWriter writer)
  {
    writer.println("</fo:block></fo:table-cell>");
  }

  private final static void ouputContent(PrintWriter writer)
  {
    
  }
  
  /**
   * Pads to six hex digits, so 0xFF gives "#0000FF". The input must be in 0 to 0xFFFFFF, because a
   * longer hex string makes the substring length negative and substring throws.
   */
  public static final String getHexColorString(int c)
  {
    String s = String.valueOf(Integer.toHexString(c)).toUpperCase();
    return "#" + ("000000".substring(0, 6 - s.length())) + s;    
  }

  /**
   * Maps a style code to a width in points. Codes not listed get 0.75pt.
   */
  private final static float getBorderWidth(int style)
  {
    float width;
    
    switch (style)
    {
    case 0:   width = 0.0f; break;        
    case 1:   width = 0.25f; break;
    case 2:
    case 8:
    case 10:
    case 12:  width = 1.0f; break;
    case 5:   width = 2.0f; break;
    case 6:   width = 2.25f; break;
    case 7:   width = 0.5f; break;
    default:  width = 0.75f; break;
    }
    
    return width;
  }
  

  /**
   * Maps a style code to the border-style text. Codes not listed become "solid".
   */
  private final static String getBorderStyleString(int style)
  {
    String ss;

    switch (style)
    {
    case 0:   ss = "none"; break;
    case 3:           
    case 8:   ss = "dashed"; break;    
    case 4:   ss = "dotted"; break;
    case 6:   ss = "double"; break;
    case 9:         
    case 10:  ss = "dashdot"; break;    
    case 11:
    case 12:  ss = "dashdotdot"; break;    
    default:  ss = "solid";
    }
    return ss;
  }
  
  public final static void main(String args[])
  throws Exception
  {
    
  }
}
