/*
 * Keeps the sheets and workbook-wide names of a workbook and writes the workbook part plus its
 * relationships. createSheet numbers each new sheet by its position plus one and hands it the
 * shared strings, styles, content types and temp directory. outputTo uses that same position for
 * the sheetId and the worksheets/sheetN.xml target, so sheet N always points at part N. outputTo
 * writes the sheets first, adding one relationship per sheet, then the defined names, and closes
 * the workbook entry. Only then does it add the styles, shared strings and theme relationships and
 * write the relationships part.
 */
package oracle.xdo.excel.xlsx.parts;

import java.io.IOException;
import java.util.ArrayList;

import oracle.xdo.excel.xlsx.ContentTypesXml;
import oracle.xdo.excel.xlsx.XLSXWriterProps;
import oracle.xdo.generator.util.ZIPWriter;

/**
 * xl/workbook.xml and its relationships: the sheets, defined names, styles, strings and theme.
 */
public class WorkbookXml extends Part
{
  private SharedStringsXml mStrings;
  private StylesXml mStyles;
  private ContentTypesXml mContentTypes;
  private XLSXWriterProps mProps;
  private ArrayList mSheets = new ArrayList();
  private ArrayList mNames = new ArrayList(); // String[]{name, ref, localSheetId}

  public WorkbookXml(SharedStringsXml strings, StylesXml styles, ContentTypesXml contentTypes,
                     XLSXWriterProps props)
  {
    mStrings = strings;
    mStyles = styles;
    mContentTypes = contentTypes;
    mProps = props;
    mPartName = "/xl/workbook.xml";
    mContentType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml";
  }

  public SheetXml createSheet(String name)
  {
    // The new sheet's number is its 1-based position; the third sheet created gets 3, matching the
    // sheetId and worksheets/sheet3.xml that outputTo writes for it.
    SheetXml s = new SheetXml(name, mSheets.size() + 1, mStrings, mStyles, mContentTypes,
                              mProps.mSystemTempDir);
    mSheets.add(s);
    return s;
  }

  /** A workbook-wide name for a reference such as 'Sheet1'!$A$1:$B$2. */
  public void defineName(String name, String ref)
  {
    // Names are kept and written in the order added; a repeated name is stored again, not
    // replaced.
    mNames.add(new String[] { name, ref });
  }

  public void outputTo(ZIPWriter out) throws IOException
  {
    Rels rels = new Rels("xl/_rels/workbook.xml.rels");
    begin(out);
    out.print("<workbook xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\""
              + " xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">");
    out.print("<bookViews><workbookView/></bookViews><sheets>");
    for (int i = 0; i < mSheets.size(); i++) {
      SheetXml s = (SheetXml)mSheets.get(i);
      // Sheet relationships are added here, before the styles, shared strings and theme
      // relationships added after the workbook entry closes.
      String id = rels.add("http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet",
                           "worksheets/sheet" + (i + 1) + ".xml");
      out.print("<sheet name=\"" + esc(s.getSheetName()) + "\" sheetId=\"" + (i + 1) + "\" r:id=\"" + id + "\"/>");
    }
    out.print("</sheets>");
    // The definedNames element is left out when no name was defined; both the name and its
    // reference are escaped.
    if (!mNames.isEmpty()) {
      out.print("<definedNames>");
      for (int i = 0; i < mNames.size(); i++) {
        String[] n = (String[])mNames.get(i);
        out.print("<definedName name=\"" + esc(n[0]) + "\">" + esc(n[1]) + "</definedName>");
      }
      out.print("</definedNames>");
    }
    out.print("</workbook>");
    // The workbook entry is closed here, before the remaining relationships are added and the Rels
    // part is written to the same ZIPWriter.
    out.closeEntry();
    rels.add("http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles", "styles.xml");
    rels.add("http://schemas.openxmlformats.org/officeDocument/2006/relationships/sharedStrings", "sharedStrings.xml");
    rels.add("http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme", "theme/theme1.xml");
    rels.outputTo(out);
  }
}
