/*
 * Writes the ODF table markup for the table generators and registers the styles it needs.
 * renderTableStart builds a table style from page status, width and margins, names the table and
 * writes one column element per width. It is called inside an insert at the table's marked
 * position once the column count is known. Row and header-row methods write plain tags, and
 * renderCellStart builds a cell style from borders, alignment, padding and background and writes
 * the span attributes. renderCellEnd and renderCoveredCell emit the covered cells that column and
 * row spans require.
 */
package oracle.xdo.flowgenerator.odt.table;

import java.util.Vector;

import oracle.xdo.common.io.TmpOutputStream;
import oracle.xdo.common.log.Logger;
import oracle.xdo.flowgenerator.CellAttribute;
import oracle.xdo.flowgenerator.RowAttribute;
import oracle.xdo.flowgenerator.TableAttribute;
import oracle.xdo.flowgenerator.odt.PageStatus;
import oracle.xdo.flowgenerator.odt.ParagraphRender;
import oracle.xdo.flowgenerator.odt.Render;
import oracle.xdo.generator.util.Color;

public class TableRender extends Render {

    /**
     * Counts tables started through this renderer and names each one TableN, starting at Table1.
     */
    private int mTableNo = 0;

    //--------------------------------------------------
    // constructors
    //--------------------------------------------------
    public TableRender(ParagraphRender paraRender, TmpOutputStream out, String locale) {
        this.mOut = out;
        this.mLocale = locale;
    }


    //--------------------------------------------------
    // implementations of additional methods
    //--------------------------------------------------
    private float getColumns(TableAttribute ta, int maxCols, Vector colsOut) {
        // A mismatch between rows and defined widths is only logged; maxCols decides how many
        // columns are written.
        int numCols = ta.getColumnWidths().size();
        if(maxCols > numCols) {
            Logger.log("Table has more columns than defined", 5);
        }
        if(maxCols < numCols) {
            Logger.log("Table has less columns than defined", 5);
        }
        Float w, totalW=0f;
        int i;
        Vector colWidths = ta.getColumnWidths();
        if(colWidths != null) {
            // Example: defined widths 50 and 80 with maxCols 3 give columns 50, 80 and 100 and a
            // return of 230, while maxCols 0 gives no columns and 0.
            for(i=0; i<maxCols; i++) {
                if(i < colWidths.size()) {
                    w = (Float) colWidths.elementAt(i);
                } else {
                    w = 100f; //default value
                }
                totalW += w.floatValue();
                colsOut.add(w);
            }
        }
        return totalW.floatValue();
    }

    public void renderTableStart(TableAttribute ta, PageStatus pageStatus, int maxCols) {
        mTableNo++;

        StringBuffer tPr = new StringBuffer();
        String masterPageName = null;
        // Without page status there is no master page and no page break.
        Boolean breakBefore = false;
        if(pageStatus != null) {
            masterPageName = pageStatus.getMasterPageName();
            breakBefore = pageStatus.getBreakBefore();
        }
        // The style text begins by completing an opening tag, so the master page attribute must
        // come before the '>' and the table-properties element follows it.
        if(masterPageName != null) {
             tPr.append(" style:master-page-name=\""+masterPageName+"\">");
        } else {
             tPr.append(">");
        }

        //table properties
        tPr.append("<style:table-properties");

        //breakbefore
        if(breakBefore) {
            tPr.append(" fo:break-before=\"page\"");
        }

        //table width
        Vector cols = new Vector();
        float tableWidth = getColumns(ta, maxCols, cols);
        // A zero total, as in a table with no rows, leaves the width out.
        if(tableWidth != 0.0f) {
            tPr.append(" style:width=\""+tableWidth+"pt\"");
        }
      
        //margins
        float spaceBefore = ta.getSpaceBefore();
        float spaceAfter = ta.getSpaceAfter();
        float startMargin = ta.getStartMargin();
        float endMargin = ta.getEndMargin();
        // Zero margins are left out rather than written as 0pt.
        if(spaceBefore != 0.0f) {
            tPr.append(" fo:margin-top=\""+spaceBefore+"pt\"");
        }
        if(spaceAfter != 0.0f) {
            tPr.append(" fo:margin-bottom=\""+spaceAfter+"pt\"");
        }
        if(startMargin != 0.0f) {
            tPr.append(" fo:margin-left=\""+startMargin+"pt\"");
        }
        if(endMargin != 0.0f) {
            tPr.append(" fo:margin-right=\""+endMargin+"pt\"");
        }
        // alignment
        tPr.append(" table:align=\"left\"");

        tPr.append(" table:border-model=\"collapsing\"/>");
        
        // addTableStyle returns the style name that the table element refers to.
        String sname = mStyles.addTableStyle(tPr.toString());
        print("<table:table table:name=\"Table"+mTableNo+"\" table:style-name=\""+sname+"\">");

        // column-width
        Float w;
        int i;
        // Each column gets its own column style holding its width in points.
        for(i=0; i<cols.size(); i++) {
            w = (Float) cols.elementAt(i);
            sname = mStyles.addTableColumnStyle("<style:table-column-properties style:column-width=\""+w+"pt\"/>");
            print("<table:table-column table:style-name=\""+sname+"\"/>");
        }
    }

    public void renderTableEnd(boolean isInRowHeader) {
        // The header-rows group must close before the table element, or the XML would be badly
        // nested.
        if(isInRowHeader) {
            renderEndRowHeader();
        }
        print("</table:table>");
    }

    public void renderRowStart(RowAttribute ra) {
        print("<table:table-row>");
    }

    public void renderRowEnd() {
        print("</table:table-row>");
    }

    public void renderStartRowHeader() {
        print("<table:table-header-rows>");
    }

    public void renderEndRowHeader() {
        print("</table:table-header-rows>");
    }

    // Output top, bottom, start, end border attributes
    private void printBorderString(String location, 
                                    int style, 
                                    float width, 
                                    int color, 
                                    StringBuffer cPr) {
        // A negative width writes nothing for that side.
        if (width < 0) return;

        // A colour of -1 is written as black.
        if (color == -1) {
            color = 0x000000;
        }
        String colStr = Color.toHexString(color);

        // Codes 2 to 7 and 9 to 12 give a solid line, codes 8 and 13 a double line, and any other
        // code no border.
        switch(style) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
                cPr.append(" fo:border-"+location+"=\""+f2s(width)+"pt solid #"+colStr+"\"");
                return;
            case 8:
            case 13:
                // The double line's width is split into three equal parts for the two lines and
                // the gap between them; a width of 3 gives 1 for each part.
                String w = f2s(width/3f);
                cPr.append(" style:border-line-width-"+location+"=\""+w+"pt "+w+"pt "+w+"pt\"");
                cPr.append(" fo:border-"+location+"=\""+f2s(width)+"pt double #"+colStr+"\"");
                return;
            default:
                // no border
                return;
       }
    }

    public void renderCellStart(CellAttribute ca) {
        // The opening tag is left open here: the span attributes and the style name are printed
        // after it, and the final print closes it with '>'.
        print("<table:table-cell");

        StringBuffer cPr = new StringBuffer();
        cPr.append("<style:table-cell-properties");

        //borders
        StringBuffer bPr = new StringBuffer();
        // Start and end sides are written as left and right.
        printBorderString("top", ca.getTopBorderType(), ca.getTopBorderWidth(), ca.getTopBorderColor(), bPr);
        printBorderString("bottom", ca.getBottomBorderType(), ca.getBottomBorderWidth(), ca.getBottomBorderColor(), bPr);
        printBorderString("left", ca.getStartBorderType(), ca.getStartBorderWidth(), ca.getStartBorderColor(), bPr);
        printBorderString("right", ca.getEndBorderType(), ca.getEndBorderWidth(), ca.getEndBorderColor(), bPr);
        if(bPr.length() != 0) {
            cPr.append(bPr.toString());
        }

        //span
        int colSpan = ca.getColSpan();
        // Spans of 1 or less need no attribute; span attributes go straight into the open tag
        // while the style text collects in cPr.
        if(colSpan > 1) {
            print(" table:number-columns-spanned=\""+colSpan+"\"");
        }

        int rowSpan = ca.getRowSpan();
        if(rowSpan > 1) {
            print(" table:number-rows-spanned=\""+rowSpan+"\"");
        }

        //vertical-align
        int valign = ca.getVerticalAlignment();
        // Code 1 gives middle, 2 gives bottom, and any other value leaves the default.
        switch(valign) {
            case 1:
                cPr.append(" style:vertical-align=\"middle\"");
                break;
            case 2:
                cPr.append(" style:vertical-align=\"bottom\"");
                break;
            //default: don't set
        }

        //padding
        float padt = ca.getTopPadding();
        float padb = ca.getBottomPadding();
        float pads = ca.getStartPadding();
        float pade = ca.getEndPadding();
        // Equal positive padding on all sides uses the shorthand, so 2 on each side gives
        // fo:padding of 2pt. Otherwise each positive side is written alone, and all zero writes no
        // padding.
        if(padt > 0 && padt == padb && padb == pads && pads == pade) {
            cPr.append(" fo:padding=\""+f2s(padt)+"pt\"");
        } else {
            if(padt>0) {
                cPr.append(" fo:padding-top=\""+f2s(padt)+"pt\"");
            }
            if(padb>0) {
                cPr.append(" fo:padding-bottom=\""+f2s(padb)+"pt\"");
            }
            if(pads>0) {
                cPr.append(" fo:padding-left=\""+f2s(pads)+"pt\"");
            }
            if(pade>0) {
                cPr.append(" fo:padding-right=\""+f2s(pade)+"pt\"");
            }
        }

        //background
        int bgColor = ca.getBackGroundColor();
        // A negative colour means no background.
        if(bgColor >= 0) {
            String colStr = Color.toHexString(bgColor);
            cPr.append(" fo:background-color=\"#"+colStr+"\"");
        }

        cPr.append("/>");

        // The style name registered for these cell properties is printed last, closing the cell's
        // opening tag.
        String sname = mStyles.addCellStyle(cPr.toString());
        print(" table:style-name=\""+sname+"\">");
    }

    public void renderCellEnd(CellAttribute ca) {
        print("</table:table-cell>");
        int colSpan = ca.getColSpan();
        // A cell spanning 3 columns is followed by 2 covered cells, so each row still has one
        // element per column.
        for(int i=1; i<colSpan; i++) {
            renderCoveredCell();
        }
    }

    public void renderCoveredCell() {
        // ODTRow also calls this once for each column of a row-span placeholder.
        print("<table:covered-table-cell/>");
    }

}
