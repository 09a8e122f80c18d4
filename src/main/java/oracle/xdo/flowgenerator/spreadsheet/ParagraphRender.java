package oracle.xdo.flowgenerator.spreadsheet;

import java.util.Vector;

import oracle.xdo.excel.xlsx.CellStyle;
import oracle.xdo.excel.xlsx.XLSXWriter;
import oracle.xdo.flowgenerator.Paragraph;

/**
 * Writes a paragraph into the cell (or merged cells) that the layout gave it.
 */
public class ParagraphRender extends oracle.xdo.flowgenerator.xlsx.ParagraphRender
{
  public ParagraphRender(XLSXWriter out)
  {
    super(out);
  }

  /**
   * Returns the range written, with the style it was written with. The font and number format of
   * the text go into the given style (the cell's), which the cell sets on its range later.
   */
  public CellRange[] render(Paragraph para, int colNo, int rowNo, CellStyle style, int colSpan,
                            int rowSpan, boolean inList, float x, float width)
  {
    // Without a style a new one is used, and it is the style returned with the range.
    CellStyle s = style == null ? new CellStyle() : style;
    Vector paras = new Vector(1);
    paras.addElement(para);
    // Spans below 1 count as 1, and the range end is inclusive. For example, col 2, colSpan 3
    // covers columns 2 to 4.
    colSpan = Math.max(colSpan, 1);
    rowSpan = Math.max(rowSpan, 1);
    renderInCell(paras, colNo, rowNo, s, colSpan, rowSpan);
    return new CellRange[] { new CellRange(colNo, rowNo, colNo + colSpan - 1, rowNo + rowSpan - 1,
                                           s, colSpan, rowSpan, null) };
  }
}
