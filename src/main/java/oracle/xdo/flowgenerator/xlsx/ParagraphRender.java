package oracle.xdo.flowgenerator.xlsx;

import java.io.IOException;
import java.util.Vector;

import oracle.xdo.common.log.Logger;
import oracle.xdo.excel.xlsx.CellStyle;
import oracle.xdo.excel.xlsx.XLSXWriter;
import oracle.xdo.flowgenerator.Font;
import oracle.xdo.flowgenerator.Paragraph;
import oracle.xdo.flowgenerator.chunks.Chunk;
import oracle.xdo.flowgenerator.chunks.Image;
import oracle.xdo.flowgenerator.chunks.LineBreak;
import oracle.xdo.flowgenerator.chunks.LinkURI;
import oracle.xdo.flowgenerator.chunks.Tab;
import oracle.xdo.flowgenerator.chunks.Text;
import oracle.xdo.generator.util.XMLEscape;

/**
 * Renders paragraphs placing its content to Excel cells.
 */
public class ParagraphRender 
{
  private XLSXWriter mOut;
  private StringBuffer mText;
  private StringBuffer mRichText;
  private Font mFont;
  private CellStyle mCellStyle;
  private boolean mIsInATableCell;

  // Column number of current output location
  private int mColNo;

  // Row number of current output location
  private int mRowNo;
  
  // Maximum column number
  // Updated when image is rendered and used in case of image does not
  // place rendered area into it. 
  private int mMaxColNo;
  
  // Width of a default cell
  private static final float DEFAULT_COLUMN_WIDTH = 48f;
  // Height of a default cell
  private static final float DEFAULT_ROW_HEIGHT = 15f;

  // Cell content type
  private final int TYPE_NORMAL = 0;
  private final int TYPE_RICH_TEXT = 1;
  private final int TYPE_NUMBER = 2;
  private final int TYPE_DATE = 3;
  
  /**
   * The type only moves from normal to rich text, and initParser resets it for each new cell.
   */
  private int mType = TYPE_NORMAL;

  // Indicates the last added content is image.
  // This is used when pgaraph ends with image.
  private boolean mIsLastContentImage = false;
  
  public ParagraphRender(XLSXWriter out) 
  {
    mOut = out;
  }

  /**
   * Called for every new output row, so a font from the previous row cannot force rich text in the
   * next one.
   */
  private void initParser() {
    mText = new StringBuffer();
    mRichText = new StringBuffer();
    mFont = null;
    mType = TYPE_NORMAL;
    mIsLastContentImage = false;
  }

  /**
   * Check current font against supplied one and if they are different
   * switches to rich text mode
   */
  private void checkRichText(Font f)
  {
    // The first chunk's font becomes the cell font. Any later differing font switches the whole
    // cell to rich text until the next initParser.
    if (mFont == null) {
      mFont = f;
    } else if (!mFont.equals(f)) {
      // Font changed. All following text is rich text.
      mType = TYPE_RICH_TEXT;
    }
  }

  private void parseText(Text c)
  {
    Font f = c.getFont();
    checkRichText(f);
    String str = c.getText();
    mText.append(str);
    appendRichText(str, f);
  }

  private void parseTab(Tab c) 
  {
    Font f = c.getFont();
    checkRichText(f);
    // A tab is written as a single space.
    String str = " ";
    mText.append(str);
    appendRichText(str, f);
  }

  private void parseLineBreak(LineBreak c)
  {
    // Inside a table cell a break stays in the cell as CRLF. Outside, it writes the current cell
    // and moves to the next row.
    if (mIsInATableCell) {
      final String str = "\r\n";
      mText.append(str);
      if (mFont != null)
        appendRichText(str, mFont);
      else
        mRichText.append("<r><t>" + str + "</t></r>");
      mIsLastContentImage = false;
    } else {
      // Close current cell
      renderCell(mColNo, mRowNo, mCellStyle);
      // Update row number
      mRowNo++;
      // Initialize parsing states
      initParser();
    }
  }

  /**
   * Appends text item to rich text.
   */
  private void appendRichText(String str, Font f) 
  {
    // Runs are built for every chunk even in normal mode, so a later switch to rich text keeps the
    // earlier runs formatted.
    mRichText.append("<r>");
    mRichText.append("<rPr>");
    int fontStyle = f.getStyle();
    // Style bits: 1 bold, 2 italic, 4 underline, 8 line-through
    if ((fontStyle & 1) != 0)
      mRichText.append("<b/>");
    if ((fontStyle & 2) != 0)
      mRichText.append("<i/>");
    if ((fontStyle & 4) != 0)
      mRichText.append("<u/>");
    if ((fontStyle & 8) != 0)
      mRichText.append("<strike/>");
    float size = f.getSize();
    mRichText.append("<sz val=\"" + size + "\"/>");
    int color = f.getColor();
    if ((color == -1) || (color == 0)) 
      // Either color is not set or black
      // Specifiying color theme does not have a problem
      mRichText.append("<color theme=\"1\"/>");
    else {
      String colorStr = colorString(color);
      mRichText.append("<color rgb=\"" + colorStr + "\"/>");
    }
    String name = f.getFamily();
    mRichText.append("<rFont val=\"" + name + "\"/>");
    mRichText.append("</rPr>");
    // Leading or trailing spaces or tabs need xml:space="preserve", or XML readers may drop them.
    if (str.startsWith(" ") ||
        str.endsWith(" ") ||
        str.startsWith("\t") ||
        str.endsWith("\t")) {
      mRichText.append("<t xml:space=\"preserve\">");
    } else {
      mRichText.append("<t>");
    }
    mRichText.append(XMLEscape.escape(stripMarkers(str)));
    mRichText.append("</t>");
    mRichText.append("</r>");
  }

  /**
   * Converts color value to representable form in Excel.
   */
  public String colorString(int color)
  {
    // Pads the hex value to six digits and prefixes FF as the alpha byte, e.g. 0xFF0000 gives
    // "FFFF0000" and 0xFF gives "FF0000FF".
    String pad = "000000";
    String colStr = Integer.toHexString(color).toUpperCase();
    String val = pad.substring(colStr.length()) + colStr;
    return "FF" + val;
  }

  private void parseImage(Image image)
  {
    // Outside a table cell, pending text is written to its own row first, so the image starts on
    // the row below it.
    if (!mIsInATableCell && (mText.length() > 0)) {
      // Close current cell
      renderCell(mColNo, mRowNo, mCellStyle);
      // Update row number
      mRowNo++;
      // Initialize parsing states
      initParser();
    }
    float width = image.getDestinationWidth();
    float height = image.getDestinationHeight();
    try {
      if (image.getURI() != null)
        mOut.drawImage(mColNo, mRowNo,
                       image.getURI(),
                       width, height);
      else
        mOut.drawImage(mColNo, mRowNo,
                       image.getData(),
                       width, height);
    }
    catch(IOException e) {
      Logger.log("Failed to draw image.", 5);
    }
    if (!mIsInATableCell) {
      // The coordinates are updated only for paragraphs
      // but not for cells.
      int numCols = (int)Math.ceil(width/DEFAULT_COLUMN_WIDTH);
      int numRows = (int)Math.ceil(height/DEFAULT_ROW_HEIGHT);
      // Tracks the widest column reached, which becomes the end column of the returned range.
      mMaxColNo = Math.max(mColNo + numCols - 1, mMaxColNo);
      mRowNo += numRows;
      mIsLastContentImage = true;
    }
  }

  private void parseLinkURI(LinkURI c) 
  {
    // Only link type 0 is written; other link types are ignored. The link goes on the current cell
    // position.
    if (c.getLinkType() == 0)
      mOut.setLink(mColNo, mRowNo, c.getURI());
  }

  private void parse(Paragraph para)
  {
    Vector contents = para.getContents();
    for (int i=0; i<contents.size(); i++) {
      final Chunk c = (Chunk)contents.elementAt(i);
      // Chunk types: 0 text, 5 link, 7 image, 10 line break, 12 tab
      switch(c.getType()) {
      case 0:
        parseText((Text)c);
        break;
      case 12:
        parseTab((Tab)c);
        break;
      case 10:
        parseLineBreak((LineBreak)c);
        break;
      case 7:
        parseImage((Image)c);
        break;
      case 5:
        parseLinkURI((LinkURI)c);
      }
    }
  }

  private void renderCell(int colNo, int rowNo, CellStyle s) 
  {
    // Only normal and rich text cells are written; any other type writes nothing.
    switch(mType) {
    case TYPE_RICH_TEXT:
      mOut.setCellRichText(mColNo, mRowNo, mRichText.toString());
      mOut.setCellStyle(colNo, rowNo, s);
      break;
    case TYPE_NORMAL:
      setCellValue(s);
      // In normal mode the single font goes into the cell style. In rich text mode the fonts live
      // in the runs instead.
      setFont(s, mFont);
      mOut.setCellStyle(colNo, rowNo, s);
      break;
    }
  }

  private void renderCell(int colNo, int rowNo,
                          CellStyle s, int colSpan, int rowSpan) 
  {
    switch(mType) {
    case TYPE_RICH_TEXT:
      mOut.setCellRichText(mColNo, mRowNo, mRichText.toString());
      mOut.setCellStyle(colNo, rowNo, s);
      mOut.setCellSpans(colNo, rowNo, colSpan, rowSpan);
      break;
    case TYPE_NORMAL:
      setCellValue(s);
      setFont(s, mFont);
      mOut.setCellStyle(colNo, rowNo, s);
      mOut.setCellSpans(colNo, rowNo, colSpan, rowSpan);
      break;
    }
  }

  /**
   * A text formatted for this output by XLSXFormatter (U+E000, N or D, the value, U+E001, the
   * number format, U+E002, the display text) becomes a number cell with that format; other text
   * is written as it is, without any such markers.
   */
  private void setCellValue(CellStyle s)
  {
    String t = mText.toString();
    int fmt = t.indexOf('\uE001');
    int disp = t.indexOf('\uE002');
    if (t.length() > 1 && t.charAt(0) == '\uE000' && fmt > 0 && disp > fmt)
    {
      try
      {
        mOut.setCellNumericValue(mColNo, mRowNo, Double.parseDouble(t.substring(2, fmt)));
        s.setNumberFormat(t.substring(fmt + 1, disp));
        return;
      }
      catch (NumberFormatException e)
      {
        Logger.log("Not a number: " + t.substring(2, fmt), 5);
      }
    }
    mOut.setCellStringValue(mColNo, mRowNo, stripMarkers(t));
  }

  /** The display text of XLSXFormatter's marked values. */
  static String stripMarkers(String t)
  {
    int start;
    while ((start = t.indexOf('\uE000')) >= 0)
    {
      int disp = t.indexOf('\uE002', start);
      if (disp < 0)
        break;
      t = t.substring(0, start) + t.substring(disp + 1);
    }
    return t;
  }

  private void setFont(CellStyle s, Font font) 
  {
    // The font is null when the cell had no text or tab chunk. The style then keeps its own font.
    if (font == null)
      return;
    s.setFontStyle(font.getStyle());
    s.setFontColor(font.getColor());
    s.setFontFamily(font.getFamily());
    s.setFontSize(font.getSize());
  }
  
  /**
   * Renders paragraph into the sheet starting from specified point.
   * Actual cell range the paragraph is rendered into is returned.
   */
  public CellRange render(Paragraph para, int startCol, int startRow) 
  {
    mIsInATableCell = false;
    mColNo = startCol;
    mRowNo = startRow;
    mMaxColNo = startCol;
    mCellStyle = new CellStyle();
    initParser();
    parse(para);
    int lastRowNo;
    // After a trailing image, mRowNo already points past the image, so the last used row is one
    // above and no empty cell is written.
    if (mIsLastContentImage && (mText.length() == 0)) {
      // No text is written in the last line if
      // paragraph ends with image.
      lastRowNo = mRowNo - 1;
    } else {
      // Text is written in the last line.
      lastRowNo = mRowNo;
      // Also runs for a paragraph with no chunks, writing an empty string cell and returning a
      // one-row range.
      renderCell(mColNo, mRowNo, mCellStyle);
    }
    return new CellRange(startCol, startRow, mMaxColNo, lastRowNo);
  }

  /**
   * Renders single cell.
   * This function assumes that the number of columns and rows are
   * not changed since XLSX backend doesn't provide any mechanism
   * to check actual rows/columns rendered.
   */
  public void renderInCell(Vector paras, int colNo, int rowNo, CellStyle s,
                           int colSpan, int rowSpan) 
  {
    // In cell mode, line breaks and images do not move the position, so every paragraph ends up in
    // this one cell.
    mIsInATableCell = true;
    mColNo = colNo;
    mRowNo = rowNo;
    mMaxColNo = colNo;
    mCellStyle = s;
    initParser();
    // Paragraphs share the same buffers and get no separator between them.
    for (int i=0; i<paras.size(); i++) {
      Paragraph para = (Paragraph)paras.elementAt(i);
      parse(para);
    }
    renderCell(mColNo, mRowNo, mCellStyle, colSpan, rowSpan);
  }
}
