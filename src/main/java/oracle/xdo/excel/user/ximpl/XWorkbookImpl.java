/*
 * Loads an .xlsx package in the constructor. Shared strings and styles are read first, because
 * cells refer to them by index; then workbook.xml for the sheet list and defined names; then each
 * sheet part. The model is then edited through XSheet and XRow. saveAs replays it sheet by sheet
 * and cell by cell into an XLSXWriter. The package is closed before the constructor returns.
 */
package oracle.xdo.excel.user.ximpl;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oracle.xdo.common.ooxml.OOXML;
import oracle.xdo.common.ooxml.Part;
import oracle.xdo.common.ooxml.StAXUtil;
import oracle.xdo.excel.common.ExcelProps;
import oracle.xdo.excel.user.Cell;
import oracle.xdo.excel.user.CellRange;
import oracle.xdo.excel.user.CellRef;
import oracle.xdo.excel.user.Name;
import oracle.xdo.excel.user.Sheet;
import oracle.xdo.excel.user.common.WorkbookImpl;
import oracle.xdo.excel.xlsx.CellStyle;
import oracle.xdo.excel.xlsx.XLSXWriter;

/**
 * An .xlsx workbook read into memory (values, styles, widths, heights, merged ranges and
 * defined names) and written again with the XLSXWriter. Formulas are kept as their last
 * calculated values.
 */
public class XWorkbookImpl implements WorkbookImpl
{
  /**
   * Sheets in tab order. XSheet.getSheetNo reads positions from here, so an insertion renumbers
   * every later sheet.
   */
  Vector mSheets = new Vector();
  private Vector mNames = new Vector();
  private ExcelProps mProps;
  /**
   * Shared strings in the order of their si elements. The value of a cell of type "s" is an index
   * into this list.
   */
  private ArrayList mStrings = new ArrayList();
  private Styles mStyles = new Styles();

  public XWorkbookImpl(File file, ExcelProps props) throws IOException
  {
    mProps = props;
    OOXML pkg = new OOXML(file);
    try {
      // Maps the relationship ids of workbook.xml to part names. Each sheet element's id attribute
      // is looked up here to find that sheet's part.
      HashMap rels = pkg.getRelationships("xl/workbook.xml");
      Part p = pkg.getPart("xl/sharedStrings.xml");
      // Strings and styles must be loaded before any sheet. readSheet resolves style indexes, and
      // setValue resolves string indexes, while the sheet is being parsed.
      if (p != null) readStrings(p);
      p = pkg.getPart("xl/styles.xml");
      if (p != null) mStyles.parse(p);
      // Defined names are collected as name and text pairs here, and become XName objects only
      // after every sheet has been read.
      ArrayList names = new ArrayList();
      p = pkg.getPart("xl/workbook.xml");
      XMLStreamReader r = p.getXMLStreamReader();
      ArrayList sheetParts = new ArrayList();
      while (r.hasNext()) {
        if (r.next() != XMLStreamConstants.START_ELEMENT) continue;
        Properties a = StAXUtil.getAttributes(r);
        if (r.getLocalName().equals("sheet")) {
          XSheet s = new XSheet(this, a.getProperty("name"));
          String state = a.getProperty("state");
          if ("hidden".equals(state)) s.mState = Sheet.STATE_HIDDEN;
          if ("veryHidden".equals(state)) s.mState = Sheet.STATE_VERY_HIDDEN;
          mSheets.addElement(s);
          // sheetParts grows in step with mSheets, so index i of one matches index i of the other
          // in the loop below.
          sheetParts.add(rels.get(a.getProperty("id")));
        } else if (r.getLocalName().equals("definedName")) {
          names.add(new String[] { a.getProperty("name"), r.getElementText() });
        }
      }
      p.close();
      for (int i = 0; i < mSheets.size(); i++) {
        Part sp = pkg.getPart((String)sheetParts.get(i));
        // A sheet whose part is not found stays in the workbook, empty.
        if (sp != null) readSheet((XSheet)mSheets.elementAt(i), sp);
      }
      for (int i = 0; i < names.size(); i++) {
        String[] n = (String[])names.get(i);
        // Names with the _xlnm. prefix are dropped, so they are neither kept nor written back by
        // saveAs.
        if (n[0].startsWith("_xlnm.")) continue;
        XName xn = new XName(this, n[0]);
        xn.setRangeString(n[1]);
        mNames.addElement(xn);
      }
    } catch (XMLStreamException e) {
      // Parser errors surface as IOException; only the message is kept.
      throw new IOException(e.getMessage());
    } finally {
      // The package is closed on every path, including failure.
      pkg.close();
    }
  }

  private void readStrings(Part p) throws IOException, XMLStreamException
  {
    // Builds one string per si element by joining every t element inside it, which merges
    // rich-text runs. Text inside rPh elements is skipped through the phonetic depth counter. For
    // example, runs "Ab" and "cd" plus a phonetic t give "Abcd".
    XMLStreamReader r = p.getXMLStreamReader();
    StringBuffer sb = null;
    int phonetic = 0;
    while (r.hasNext()) {
      int ev = r.next();
      if (ev == XMLStreamConstants.START_ELEMENT) {
        String n = r.getLocalName();
        if (n.equals("si")) sb = new StringBuffer();
        else if (n.equals("rPh")) phonetic++;
        else if (n.equals("t") && phonetic == 0 && sb != null) sb.append(r.getElementText());
      } else if (ev == XMLStreamConstants.END_ELEMENT) {
        String n = r.getLocalName();
        if (n.equals("rPh")) phonetic--;
        else if (n.equals("si")) mStrings.add(sb.toString());
      }
    }
    p.close();
  }

  private void readSheet(XSheet s, Part p) throws IOException, XMLStreamException
  {
    // Streams one worksheet part. The current row, cell and cell type are kept between events, so
    // v and t elements attach to the cell opened last. Row and column numbers are stored
    // zero-based.
    XMLStreamReader r = p.getXMLStreamReader();
    XRow row = null;
    XCell cell = null;
    String cellType = null;
    int rowNo = -1, colNo = -1;
    while (r.hasNext()) {
      if (r.next() != XMLStreamConstants.START_ELEMENT) continue;
      String n = r.getLocalName();
      Properties a = StAXUtil.getAttributes(r);
      if (n.equals("sheetFormatPr")) {
        if (a.getProperty("defaultRowHeight") != null)
          s.mDefaultRowHeight = Float.parseFloat(a.getProperty("defaultRowHeight"));
      } else if (n.equals("col")) {
        // Widths are stored in 1/256 of a character and truncated: a width of 8.43 becomes 2158.
        int w = (int)(Double.parseDouble(a.getProperty("width", "8.43")) * 256);
        // min and max are 1-based and inclusive. Columns above 16384 are not stored.
        for (int c = Integer.parseInt(a.getProperty("min")); c <= Integer.parseInt(a.getProperty("max")) && c <= 16384; c++)
          s.setColumnWidth(c - 1, w);
      } else if (n.equals("row")) {
        // A row without r takes the number after the previous row; the first such row gets 0.
        rowNo = a.getProperty("r") != null ? Integer.parseInt(a.getProperty("r")) - 1 : rowNo + 1;
        row = (XRow)s.createRow(rowNo);
        if (a.getProperty("ht") != null) row.mHeight = Float.parseFloat(a.getProperty("ht"));
        // hidden counts only as "1" or "true". Anything else, or no attribute, makes the row
        // visible.
        row.mHidden = "1".equals(a.getProperty("hidden")) || "true".equals(a.getProperty("hidden"));
        // Reset so that the first cell of the row without r lands in column 0.
        colNo = -1;
      } else if (n.equals("c") && row != null) {
        colNo = a.getProperty("r") != null ? new CellRef(a.getProperty("r"), null).getColNo() : colNo + 1;
        cell = (XCell)row.createCell(colNo);
        String st = a.getProperty("s");
        // A missing s attribute means style index 0.
        cell.mStyle = mStyles.getCellStyle(st == null ? 0 : Integer.parseInt(st));
        // A cell without t is treated as numeric.
        cellType = a.getProperty("t", "n");
      } else if (n.equals("v") && cell != null) {
        setValue(cell, cellType, r.getElementText());
      } else if (n.equals("t") && cell != null && "inlineStr".equals(cellType)) {
        // An inline string may come in several t elements; each one is appended to what the cell
        // already holds.
        String prev = cell.mStr == null ? "" : cell.mStr;
        cell.setStringValue(prev + r.getElementText());
      } else if (n.equals("mergeCell")) {
        CellRange m = new CellRange(a.getProperty("ref"), null);
        // The merge anchor, the top-left cell, carries the spans. It is created, along with its
        // row, when the sheet has no cell there. A range over rows 2 to 3 and columns B to D gives
        // a row span of 2 and a column span of 3.
        XCell anchor = (XCell)s.createRow(m.getFirstRowNo()).getCell(m.getFirstColNo());
        if (anchor == null) anchor = (XCell)s.createRow(m.getFirstRowNo()).createCell(m.getFirstColNo());
        anchor.mRowSpan = m.getLastRowNo() - m.getFirstRowNo() + 1;
        anchor.mColSpan = m.getLastColNo() - m.getFirstColNo() + 1;
      } else if (n.equals("sheetProtection")) {
        // The sheet counts as protected unless the sheet attribute is absent or "0".
        s.mProtected = !"0".equals(a.getProperty("sheet", "0"));
      }
    }
    p.close();
  }

  private void setValue(XCell c, String type, String v)
  {
    // "s" looks the index up in mStrings, "b" is true only for "1", and every type not listed is
    // parsed as a double. A number becomes a date-time when the cell's style is a date format,
    // which relies on readSheet setting the style before the v element arrives.
    if (type.equals("s")) {
      c.setStringValue((String)mStrings.get(Integer.parseInt(v.trim())));
    } else if (type.equals("str") || type.equals("inlineStr")) {
      c.setStringValue(v);
    } else if (type.equals("b")) {
      c.setBooleanValue(v.trim().equals("1"));
    } else if (type.equals("e")) {
      c.setErrorValue(errorCode(v.trim()));
    } else {
      c.setNumericValue(Double.parseDouble(v.trim()));
      if (c.mStyle != null && isDateFormat(c.mStyle)) c.mType = Cell.TYPE_DATETIME;
    }
  }

  private static int errorCode(String e)
  {
    String[] names = { "#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A" };
    int[] codes = { Cell.ERROR_NULL, Cell.ERROR_DIV_BY_ZERO, Cell.ERROR_VALUE, Cell.ERROR_REF,
                    Cell.ERROR_NAME, Cell.ERROR_NUM, Cell.ERROR_NA };
    // Searches the parallel name and code arrays. Text that matches none of them maps to ERROR_NA.
    for (int i = 0; i < names.length; i++) if (names[i].equals(e)) return codes[i];
    return Cell.ERROR_NA;
  }

  private static String errorText(int code)
  {
    // This is the inverse of errorCode; any code it does not list is written as "#N/A".
    switch (code) {
      case Cell.ERROR_NULL: return "#NULL!";
      case Cell.ERROR_DIV_BY_ZERO: return "#DIV/0!";
      case Cell.ERROR_VALUE: return "#VALUE!";
      case Cell.ERROR_REF: return "#REF!";
      case Cell.ERROR_NAME: return "#NAME?";
      case Cell.ERROR_NUM: return "#NUM!";
      default: return "#N/A";
    }
  }

  static boolean isDateFormat(CellStyle s)
  {
    String code = s.getNumberFormatString();
    // Without a custom code, built-in ids 14 to 22 and 45 to 47 count as dates.
    if (code == null) {
      int id = s.getNumberFormatId();
      return (id >= 14 && id <= 22) || (id >= 45 && id <= 47);
    }
    // Quoted literals and bracketed sections are removed first. Otherwise "[Red]0.00" would match
    // on the d in Red; after removal it reduces to "0.00" and is not a date, while "yyyy-mm-dd"
    // is.
    code = code.replaceAll("\"[^\"]*\"|\\[[^\\]]*\\]", "");
    return code.matches(".*[dmyhs].*");
  }

  //------------------------------------------------------------------ names
  public Name createName(String name)
  {
    XName n = new XName(this, name);
    // Names are not checked for duplicates. getName returns the first one that matches.
    mNames.addElement(n);
    return n;
  }

  public void deleteName(String name)
  {
    Name n = getName(name);
    // Removes only the first name that matches.
    if (n != null) mNames.removeElement(n);
  }

  public void deleteNames() { mNames.removeAllElements(); }
  /**
   * Returns the held vector itself, so changes made by callers reach the workbook.
   */
  public Vector getNames() { return mNames; }

  public Name getName(String name)
  {
    for (int i = 0; i < mNames.size(); i++)
      if (((Name)mNames.elementAt(i)).getName().equals(name)) return (Name)mNames.elementAt(i);
    return null;
  }

  //------------------------------------------------------------------ sheets
  public int getNumberOfSheets() { return mSheets.size(); }

  public String getSheetName(int sheetNo)
  {
    Sheet s = getSheet(sheetNo);
    return s == null ? null : s.getSheetName();
  }

  public int getSheetNo(String sheetName)
  {
    Sheet s = getSheet(sheetName);
    // -1 when no sheet has that name. Names are compared case-sensitively.
    return s == null ? -1 : s.getSheetNo();
  }

  public Sheet getSheet(String sheetName)
  {
    for (int i = 0; i < mSheets.size(); i++)
      if (((Sheet)mSheets.elementAt(i)).getSheetName().equals(sheetName)) return (Sheet)mSheets.elementAt(i);
    return null;
  }

  public Sheet getSheet(int sheetNo)
  {
    return sheetNo >= 0 && sheetNo < mSheets.size() ? (Sheet)mSheets.elementAt(sheetNo) : null;
  }

  public Sheet createSheet(String newSheetName)
  {
    XSheet s = new XSheet(this, newSheetName);
    mSheets.addElement(s);
    return s;
  }

  public Sheet createSheetAfter(String sheetName, String newSheetName)
  {
    // The new sheet goes right after the named sheet, or at the end when no sheet has that name.
    return insert(new XSheet(this, newSheetName), sheetName);
  }

  public Sheet copySheet(Sheet src, String dest, String newSheetName)
  {
    // Copies defaults, stored widths, row heights, hidden flags and every non-null cell into a new
    // sheet. Each cell is copied through a new XCell built from the source cell. The sheet is then
    // placed after dest.
    XSheet from = (XSheet)src;
    XSheet s = new XSheet(this, newSheetName);
    s.mDefaultRowHeight = from.mDefaultRowHeight;
    s.mDefaultColWidth = from.mDefaultColWidth;
    for (int c = 0; c < from.mWidths.size(); c++) s.mWidths.setAt(c, from.mWidths.elementAt(c));
    // Missing rows stay missing in the copy.
    for (int r = 0; r <= from.getLastRowNo(); r++) {
      XRow fr = (XRow)from.getRow(r);
      if (fr == null) continue;
      XRow nr = (XRow)s.createRow(r);
      nr.mHeight = fr.mHeight;
      nr.mHidden = fr.mHidden;
      for (int c = 0; c < fr.mCells.size(); c++)
        if (fr.mCells.elementAt(c) != null) nr.mCells.setAt(c, new XCell((XCell)fr.mCells.elementAt(c)));
    }
    return insert(s, dest);
  }

  private Sheet insert(XSheet s, String after)
  {
    Sheet a = getSheet(after);
    // Inserting at getSheetNo()+1 puts the sheet right after the one found and moves every later
    // sheet down one place.
    mSheets.insertElementAt(s, a == null ? mSheets.size() : a.getSheetNo() + 1);
    return s;
  }

  //------------------------------------------------------------------ saving
  public void saveAs(OutputStream out) throws IOException
  {
    write(new XLSXWriter(out, writerProps()));
  }

  public void saveAs(String path) throws IOException
  {
    write(new XLSXWriter(path, writerProps()));
  }

  private Properties writerProps()
  {
    // Scaling is turned off. The temp directory from ExcelProps is passed on only when one was
    // given.
    Properties p = new Properties();
    p.setProperty("xlsx-scalable", "false");
    if (mProps != null && mProps.mSystemTempDir != null) p.setProperty("system-temp-dir", mProps.mSystemTempDir);
    return p;
  }

  private void write(XLSXWriter w) throws IOException
  {
    // Writes each sheet in order: stored widths, non-default row heights, then each cell's value,
    // style, spans and link, then the defined names that refer to that sheet. The writer is closed
    // once, after the last sheet.
    for (int i = 0; i < mSheets.size(); i++) {
      XSheet s = (XSheet)mSheets.elementAt(i);
      w.newSheet(s.mName);
      for (int c = 0; c < s.mWidths.size(); c++)
        if (s.mWidths.elementAt(c) != null) w.setColumnWidth(c, s.getColumnWidth(c) / 256f * 5.25f);
      for (int r = 0; r <= s.getLastRowNo(); r++) {
        XRow row = (XRow)s.getRow(r);
        if (row == null) continue;
        // Rows at the sheet's default height get no explicit height.
        if (row.mHeight != s.mDefaultRowHeight) w.setRowHeight(r, row.mHeight);
        for (int c = 0; c <= row.getLastColumnNo(); c++) {
          XCell cell = (XCell)row.getCell(c);
          if (cell == null) continue;
          switch (cell.mType) {
            case Cell.TYPE_NUMERIC:
            // A date-time is written as its number; its date look comes from the style set below.
            case Cell.TYPE_DATETIME: w.setCellNumericValue(c, r, cell.mNumeric); break;
            case Cell.TYPE_STRING: w.setCellStringValue(c, r, cell.mStr); break;
            // Booleans go through the string setter as TRUE or FALSE, and errors as their error
            // text.
            case Cell.TYPE_BOOLEAN: w.setCellStringValue(c, r, cell.mBoolean ? "TRUE" : "FALSE"); break;
            case Cell.TYPE_ERROR: w.setCellStringValue(c, r, errorText(cell.mError)); break;
            default: break;
          }
          if (cell.mStyle != null) w.setCellStyle(c, r, cell.mStyle);
          // Only merge anchors have spans above 1.
          if (cell.mColSpan > 1 || cell.mRowSpan > 1) w.setCellSpans(c, r, cell.mColSpan, cell.mRowSpan);
          if (cell.mLink != null) w.setLink(c, r, cell.mLink);
        }
      }
      for (int k = 0; k < mNames.size(); k++) {
        Name n = (Name)mNames.elementAt(k);
        // Identity comparison: a name is written with the sheet object it refers to. A name whose
        // sheet is not in mSheets is not written.
        if (n.getSheet() == s)
          w.defineName(n.getFirstColNo(), n.getFirstRowNo(), n.getLastColNo(), n.getLastRowNo(), n.getName());
      }
    }
    w.close();
  }

  /**
   * There is nothing left to release; the package was closed when the constructor finished.
   */
  public void close() throws IOException
  {
  }
}
