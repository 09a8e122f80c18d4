/*
 * Models one spreadsheet cell in a layout tree and writes its span, style and border walls through
 * an XLSXWriter in two passes. render1 either writes the spans and style of a leaf cell, or, for a
 * cell with child nodes, sizes the hBorders and vBorders flag arrays that record which edge
 * borders are already taken. render2 then draws the container's border walls from those flags and
 * the CellRanges gathered through addCellRange, clears the ranges and pops the overlap-border
 * entry pushed in render1. So render1 must run before render2 and before removeChildBorder on the
 * same cell. readData and writeData store the attribute, as a factory index or inline, and
 * mRowRowCount.
 */
package oracle.xdo.flowgenerator.spreadsheet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;

import oracle.xdo.common.io.tree.LeafData;
import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.common.log.Logger;
import oracle.xdo.excel.xlsx.CellStyle;
import oracle.xdo.excel.xlsx.XLSXWriter;
import oracle.xdo.flowgenerator.CellAttribute;

public class SSCell extends CellInfo implements LeafData, SSRenderable {
    /**
     * Null means the cell has no attribute; writeData stores that case as -2, and getCellStyle
     * then falls back to a default CellStyle.
     */
    private CellAttribute mAttr;
    // Row Count for row span. Same as row count unless, nested into SSCells
    // Need information for when to add border for content with row span.
    private int mRowRowCount = 1;
    /**
     * Built lazily by getCellStyle and not written by writeData, so it is rebuilt from mAttr after
     * readData.
     */
    private transient CellStyle mCellStyle;
    //Border ranges collected for this cell, cleared after render2.
    private transient ArrayList<CellRange> mCellRanges = new ArrayList<CellRange>(5);
    //Per column: [0] = top border taken, [1] = bottom border taken.
    private transient byte hBorders[][];
    //Per row: [0] = left border taken, [1] = right border taken.
    private transient byte vBorders[][];
    private transient int mCellAttrIdx = -3;

    public SSCell() {
    }

    /**
     * The row count starts at 0 rather than the default for a cell built from an attribute.
     */
    public SSCell(CellAttribute attr) {
        mAttr = attr;
        setRowCount(0);
    }

    /**
     * Builds the style once from mAttr, or uses an empty CellStyle when there is no attribute, and
     * returns the same cached object on later calls.
     */
    public CellStyle getCellStyle() {
        if (mCellStyle == null) {
            if (mAttr != null) {
                mCellStyle = SpreadsheetGenerator.getCellStyle(mAttr, true);
            } else {
                mCellStyle = new CellStyle();
            }
        }
        return mCellStyle;
    }
    
    public int getDataType() {
        return 8;
    }

    public int calcNextSiblingRow() {
        return getRow();
    }

    /**
     * Only a parent row spanning more than one row changes anything. Example: row count 3, this
     * cell with rowCount 1 and rowSpan 1 records mRowRowCount 3 and widens rowSpan to 3; a cell
     * already spanning 3 or more rows keeps its span.
     */
    public void transferFromParent(CellInfo parent) {
        if (parent instanceof SSRow) {
            SSRow row = (SSRow)parent;
            if (row.getRowCount() > 1) {
                setRowRowCount(row.getRowCount());
                if (getRowCount() <= 1 && getRowSpan() < row.getRowCount()) {
                    setRowSpan(row.getRowCount());
                }
            }
        }
    }

    public void updateInfo() {
        // The cell has grown beyond its column span, so extend the span.
        if (getColSpan() > 1 && getColCount() > getColSpan()) {
            // Example: colSpan 2 with colCount 4 becomes colSpan 4; a span of 0 or 1 is never
            // changed here.
            setColSpan(getColCount());
        }
    }

    public CellAttribute getAttribute() {
        return mAttr;
    }

    protected int getRowRowCount() {
        return mRowRowCount;
    }

    /**
     * The node is marked dirty only when the value really changes and the cell is attached to a
     * node, so setting the same count again costs nothing.
     */
    protected void setRowRowCount(int rowRowCount) {
        if ((mLNode != null) && (mRowRowCount != rowRowCount)) {
            mLNode.setDirty();
        }
        mRowRowCount = rowRowCount;
    }
    
    /**
     * Example: rowSpan 2 inside a row of 5 rows gives 5-2=3, so 4 is returned; rowSpan 3 inside a
     * row of 2 gives -1, so 1 is returned. Without a span the plain row count is used.
     */
    protected int calcActualRowCount() {
        if (getRowSpan() > 1) {
            int count = getRowRowCount() - getRowSpan();
            if (count >= 1) {
                return count + 1;
            } else {
                return 1;
            }
        } else {
            return getRowCount();
        }
    }

    /**
     * Always returns false. A cell with children only prepares border tracking here, while a leaf
     * cell writes its spans and style directly.
     */
    public boolean render1(SpreadsheetGenerator gen, SSCell cell, 
                           LeafData parent, XLSXWriter writer) {
        if (this.getNode().getChildCount() > 0) {
            int startRow = getRow()+gen.getFirstRow();
            int startCol = getCol();

            int endCol;
            int endRow;
            int numCol;
            int numRow;
            //Children render the content; only prepare the border tracking
            //of this cell and remember its attribute for the overlap.
            endCol = startCol+getColCount()-1;
            // The height is the larger of the parent row's row count and the row span. Example:
            // getRow 2, first row 10, col 1, colCount 3, mRowRowCount 1, rowSpan 2 gives rows
            // 12..13 and cols 1..3, so hBorders is 3x2 and vBorders is 2x2.
            endRow = startRow+Math.max(mRowRowCount, getRowSpan()) - 1;
            numCol = endCol-startCol+1;
            numRow = endRow-startRow+1;
            hBorders = new byte[numCol][2];
            vBorders = new byte[numRow][2];
            // This push is matched by the pop at the end of render2, so both passes must run for
            // each cell to keep the overlap stack balanced.
            gen.getOverlapBorders().pushBorder(startCol, startRow, endCol, 
                                               endRow, getAttribute());
            return false;
        }
        int startRow = getRow()+gen.getFirstRow();
        int startCol = getCol();

        int endCol;
        int endRow;
        int numCol;
        int numRow;
        
        CellStyle s = getCellStyle();
        // A negative column or row skips writing spans and style, but the overlap border is still
        // pushed below so render2's pop stays paired.
        if ((startCol >= 0) && (getRow() >= 0)) {
            // The declared spans are used only when they equal the counted size and at least one
            // is positive; otherwise the size comes from colCount and the larger of mRowRowCount
            // and rowSpan.
            if (((getColSpan() >= 1) || (getRowSpan() >= 1)) && 
                ((getColSpan() == getColCount()) && (getRowSpan() == getRowCount()))) {
                writer.setCellSpans(startCol, startRow, getColSpan(), getRowSpan());
                if (gen.isDebugMode()) {
                    gen.getCheckCell().addCell(startCol, startRow, getColSpan(), getRowSpan());
                }
                gen.filterSetCellStyle(startCol, startRow, startCol+getColSpan()-1,
                                       startRow+getRowSpan()-1, s);
            } else {
                //colSpan = 0 or rowSpan = 0 so all rows and cols.
                endCol = startCol+getColCount()-1;
                endRow = startRow+Math.max(mRowRowCount, getRowSpan()) - 1;
                numCol = endCol-startCol+1;
                numRow = endRow-startRow+1;
                writer.setCellSpans(startCol, startRow, numCol, numRow);
                if (gen.isDebugMode()) {
                    gen.getCheckCell().addCell(startCol, startRow, numCol, numRow);
                }
                gen.filterSetCellStyle(startCol, startRow, endCol, endRow, s);
            }
        }
        //Need to save this cell to overlap for the next interested content.
        gen.getOverlapBorders().pushBorder(startCol, startRow, startCol, 
                                           startRow, getAttribute());
        return false;
    }

    /**
     * Only a cell with children draws walls here. Every cell clears its collected ranges and pops
     * the overlap entry pushed in render1, and false is always returned.
     */
    public boolean render2(SpreadsheetGenerator gen, SSCell cell, 
                           LeafData parent, XLSXWriter writer) {
        if (getNode().getChildCount() > 0) {
            //Border walls.
            int startRow = getRow()+gen.getFirstRow();
            int startCol = getCol();
            // Full border drawing is needed when the region has more than one column or row not
            // covered by a matching span, or when more than one range was collected. Otherwise at
            // most the single top-left cell is styled.
            if (((getColCount() != 1) && (getColCount() != getColSpan())) ||
                ((getRowCount() != 1) && (getRowCount() != getRowSpan())) || 
                    (mCellRanges.size() > 1)) {
                if ((getColCount() > 0) && (getRowCount() > 0)){
                    int endCol = startCol+getColCount()-1;
                    int endRow = startRow+Math.max(mRowRowCount, getRowSpan()) - 1;
                    // The style is rebuilt from mAttr here instead of using the cached one, and
                    // the generator may return a merged style for the area; a null merge keeps the
                    // attribute's own style.
                    CellStyle cStyle = SpreadsheetGenerator.getCellStyle(mAttr, true);
                    CellStyle mrgCStyle = gen.mergedCellStyle(startCol, startRow, 
                                                              endCol, endRow, cStyle);
                    if (mrgCStyle == null) {
                        mrgCStyle = cStyle;
                    }
                    applyCellBorderAndStyle(gen, mCellRanges, mrgCStyle, writer, 
                                            startCol, startRow, endCol, endRow, 
                                            getColSpan(), getRowSpan());
                }
            } else {
                if (startRow >= 0) {
                    CellStyle s = getCellStyle();
                    // The style is applied only if no side of the first cell has been taken, so a
                    // border already owned by a child or a range is not overwritten.
                    if ((vBorders[0][0] == 0) && (vBorders[0][1] == 0) &&
                        (hBorders[0][0] == 0) && (hBorders[0][1] == 0)) {
                        gen.filterSetCellStyle(startCol, startRow, startCol, startRow, s);
                    }
                }
            }
        }
        // Clearing here makes the next use of this cell start with no ranges.
        mCellRanges.clear();
        gen.getOverlapBorders().popBorder();
        return false;
    }

    /**
     * Fills each side of cstyle from the attribute's start, end, top and bottom border unless that
     * side's flag is already set, in which case the side gets style 0 and color -1. The same idx
     * selects both the row entry in vBorders and the column entry in hBorders.
     */
    private void borderAttrToCellStyle(CellAttribute attr, CellStyle cstyle, 
                                       int idx,
                                        byte hBorders[][], byte vBorders[][]) {
        if (vBorders[idx][0] == 0) {
            cstyle.setLeftBorderStyle(SpreadsheetGenerator.convertBorderType(attr.getStartBorderType(), 
                                                          attr.getStartBorderWidth()));
            cstyle.setLeftBorderColor(attr.getStartBorderColor());
        } else {
            cstyle.setLeftBorderStyle(0);
            cstyle.setLeftBorderColor(-1);
        }
        if (vBorders[idx][1] == 0) {
            cstyle.setRightBorderStyle(SpreadsheetGenerator.convertBorderType(attr.getEndBorderType(), 
                                                          attr.getEndBorderWidth()));
            cstyle.setRightBorderColor(attr.getEndBorderColor());
        } else {
            cstyle.setRightBorderStyle(0);
            cstyle.setRightBorderColor(-1);
        }
        if (hBorders[idx][0] == 0) {
            cstyle.setTopBorderStyle(SpreadsheetGenerator.convertBorderType(attr.getTopBorderType(), 
                                                        attr.getTopBorderWidth()));
            cstyle.setTopBorderColor(attr.getTopBorderColor());
        } else {
            cstyle.setTopBorderStyle(0);
            cstyle.setTopBorderColor(-1);
        }
        if (hBorders[idx][1] == 0) {
            cstyle.setBottomBorderStyle(SpreadsheetGenerator.convertBorderType(attr.getBottomBorderType(), 
                                                           attr.getBottomBorderWidth()));
            cstyle.setBottomBorderColor(attr.getBottomBorderColor());
        } else {
            cstyle.setBottomBorderStyle(0);
            cstyle.setBottomBorderColor(-1);
        }    
    }

    /**
     * Border colors are kept; callers turn individual sides back on by setting their style and
     * color.
     */
    private CellStyle copyCellStyleNoBorder(CellStyle src) {
        CellStyle dst = new CellStyle(src);
        dst.setTopBorderStyle(0);
        dst.setBottomBorderStyle(0);
        dst.setLeftBorderStyle(0);
        dst.setRightBorderStyle(0);
        return dst;
    }
    
    /**
     * Draws the outer walls of the area startCol..endCol by startRow..endRow, with inclusive
     * bounds, and fills its cells. The flag arrays are indexed by offsets from startCol and
     * startRow, and every edge cell written here sets its flags to 1 so a later step does not
     * write it again. The single-cell, single-row, single-column and block cases are handled
     * separately because a cell that sits on several edges needs a combined style.
     */
    protected void applyCellBorderAndStyle(SpreadsheetGenerator gen, ArrayList<CellRange> cellRanges,
                                           CellStyle inCStyle, 
                                           XLSXWriter xw, int startCol,
                                           int startRow, int endCol,
                                           int endRow, int inColSpan,
                                           int inRowSpan) {
        // A negative row is logged and nothing is written, leaving every flag unchanged.
        if ((startRow < 0) || (endRow < 0)) {
            Logger.log(this,"applyCellBorderAndStyle: Negative " +
                                         "startRow=" + startRow + ", " +
                                          "endRow=" + endRow + ".", 
                       4);
            return;
        }

        // Nothing is done only when both width and height are zero or less.
        if ((endRow - startRow + 1 <= 0) && (endCol - startCol + 1 <= 0)) {
            //Nothing to apply.
        } else {
            // Collected ranges get the flag arrays first, so any flag they set makes the steps
            // below skip that edge.
            for (CellRange cr:cellRanges) {
                cr.setCellBorder(gen, inCStyle, xw, startCol, startRow, endCol, endRow, hBorders, vBorders);
            }
            if ((endRow == startRow) && (endCol == startCol)) {
                //Single cell: apply the whole style if none of its
                //borders has been taken yet.
                if ((inCStyle.getTopBorderStyle() != 0) ||
                    (inCStyle.getBottomBorderStyle() != 0) ||
                    (inCStyle.getLeftBorderStyle() != 0) ||
                    (inCStyle.getRightBorderStyle() != 0)) {
                    // The full style is written only when all four sides are free, and then all
                    // four are marked taken.
                    if ((hBorders[0][0] == 0) && (hBorders[0][1] == 0) &&
                        (vBorders[0][0] == 0) && (vBorders[0][1] == 0)) {
                        xw.setCellStyle(startCol, startRow, inCStyle);
                        hBorders[0][0] = 1;
                        hBorders[0][1] = 1;
                        vBorders[0][0] = 1;
                        vBorders[0][1] = 1;
                    }
                }
            } else if ((endRow == startRow) &&
                       ((inCStyle.getTopBorderStyle() != 0) ||
                        (inCStyle.getBottomBorderStyle() != 0) ||
                        (inCStyle.getLeftBorderStyle() != 0) ||
                        (inCStyle.getRightBorderStyle() != 0))) {
                //Single row: avoid to turn on border what not to turn on.
                CellStyle cstyle = copyCellStyleNoBorder(inCStyle);
                
                //Set top and bottom borders.
                //top border.
                cstyle.setTopBorderStyle(inCStyle.getTopBorderStyle());
                cstyle.setTopBorderColor(inCStyle.getTopBorderColor());
                //bottom border.
                cstyle.setBottomBorderStyle(inCStyle.getBottomBorderStyle());
                cstyle.setBottomBorderColor(inCStyle.getBottomBorderColor());
                // Only interior columns get top and bottom borders here. Example: cols 2..5 write
                // cols 3 and 4, at offsets 1 and 2, while cols 2 and 5 are left to the corner
                // steps.
                for (int c=startCol+1;c<=endCol-1;c++) {
                    if ((hBorders[c-startCol][0] == 0) || (hBorders[c-startCol][1] == 0)) {
                        xw.setCellStyle(c, startRow, cstyle);
                        hBorders[c-startCol][0] = 1;
                        hBorders[c-startCol][1] = 1;
                    }
                }
                //Corners: 
                if ((hBorders[0][0] == 0) || (hBorders[0][1] == 0) || 
                    (vBorders[0][0] == 0)) {
                    //need to apply left border as well.
                    cstyle.setLeftBorderStyle(inCStyle.getLeftBorderStyle());
                    cstyle.setLeftBorderColor(inCStyle.getLeftBorderColor());
                    xw.setCellStyle(startCol, startRow, cstyle);
                    hBorders[0][0] = 1;
                    hBorders[0][1] = 1;
                    vBorders[0][0] = 1;
                }
                if ((hBorders[endCol-startCol][0] == 0) || (hBorders[endCol-startCol][1] == 0) ||
                    (vBorders[0][1] == 0)) {
                    //need to apply right border instead of the left one.
                    cstyle.setLeftBorderStyle(0);
                    cstyle.setLeftBorderColor(-1);
                    cstyle.setRightBorderStyle(inCStyle.getRightBorderStyle());
                    cstyle.setRightBorderColor(inCStyle.getRightBorderColor());
                    // The shared cstyle still carries the top and bottom borders from the middle
                    // cells, and its left border is cleared first so the right corner does not
                    // also show a left edge.
                    xw.setCellStyle(endCol, startRow, cstyle);
                    hBorders[endCol-startCol][0] = 1;
                    hBorders[endCol-startCol][1] = 1;
                    vBorders[0][1] = 1;
                }
            } else if ((endCol == startCol) &&
                       ((inCStyle.getLeftBorderStyle() != 0) ||
                        (inCStyle.getRightBorderStyle() != 0))) {
                //Single column: avoid to turn on border what not to turn on.
                CellStyle cstyle = copyCellStyleNoBorder(inCStyle);
                
                //Set left and right borders.
                //left border.
                cstyle.setLeftBorderStyle(inCStyle.getLeftBorderStyle());
                cstyle.setLeftBorderColor(inCStyle.getLeftBorderColor());
                //right border.
                cstyle.setRightBorderStyle(inCStyle.getRightBorderStyle());
                cstyle.setRightBorderColor(inCStyle.getRightBorderColor());
                
                // Interior rows get left and right borders; the top and bottom cells are handled
                // as corners below, in the same way as the single-row case.
                for (int r=startRow+1;r<=endRow-1;r++) {
                    if ((vBorders[r-startRow][0] == 0) || (vBorders[r-startRow][1] == 0)) {
                        xw.setCellStyle(startCol, r, cstyle);
                        vBorders[r-startRow][0] = 1;
                        vBorders[r-startRow][1] = 1;
                    }
                }
                //Corners: 
                if ((vBorders[0][0] == 0) || (vBorders[0][1] == 0) || 
                    (hBorders[0][0] == 0)) {
                    //need to apply top border as well.
                    cstyle.setTopBorderStyle(inCStyle.getTopBorderStyle());
                    cstyle.setTopBorderColor(inCStyle.getTopBorderColor());
                    xw.setCellStyle(startCol, startRow, cstyle);
                    vBorders[0][0] = 1;
                    vBorders[0][1] = 1;
                    hBorders[0][0] = 1;
                }
                if ((vBorders[endRow-startRow][0] == 0) || (vBorders[endRow-startRow][1] == 0) ||
                    (hBorders[0][1] == 0)) {
                    //need to apply bottom border instead of the top one.
                    cstyle.setTopBorderStyle(0);
                    cstyle.setTopBorderColor(-1);
                    cstyle.setBottomBorderStyle(inCStyle.getBottomBorderStyle());
                    cstyle.setBottomBorderColor(inCStyle.getBottomBorderColor());
                    // The top border set on the shared style for the top cell is cleared first, so
                    // the bottom cell keeps only left, right and bottom.
                    xw.setCellStyle(startCol, endRow, cstyle);
                    vBorders[endRow-startRow][0] = 1;
                    vBorders[endRow-startRow][1] = 1;
                    hBorders[0][1] = 1;
                }
            } else {
                //Topmost and bottommost
                if (inCStyle.getTopBorderStyle() != 0) {
                    CellStyle cstyle = copyCellStyleNoBorder(inCStyle);
                    //top border.
                    cstyle.setTopBorderStyle(inCStyle.getTopBorderStyle());
                    cstyle.setTopBorderColor(inCStyle.getTopBorderColor());
                    // Only interior columns of the top edge are written here; the two top corners
                    // are drawn later with their side borders.
                    for (int c=startCol+1;c<=endCol-1;c++) {
                        if (hBorders[c-startCol][0] == 0) {
                            xw.setCellStyle(c, startRow, cstyle);
                            hBorders[c-startCol][0] = 1;
                        }
                    }
                }
                if (inCStyle.getBottomBorderStyle() != 0) {
                    CellStyle botStyle = null;
                    botStyle = copyCellStyleNoBorder(inCStyle);
                    //bottom border.
                    botStyle.setBottomBorderStyle(inCStyle.getBottomBorderStyle());
                    botStyle.setBottomBorderColor(inCStyle.getBottomBorderColor());
                    for (int c=startCol+1;c<=endCol-1;c++) {
                        if (hBorders[c-startCol][1] == 0) {
                            xw.setCellStyle(c, endRow, botStyle);
                            hBorders[c-startCol][1] = 1;
                        }
                    }
                }
                if (inCStyle.getFillPattern() != 0) {
                    CellStyle cstyle = null;
                    //Apply middle cell style.
                    cstyle = copyCellStyleNoBorder(inCStyle);
                    // Interior rows whose left and right flags are both clear get the fill. This
                    // loop writes startCol and offsets 1..length-2, so endCol is not written here
                    // and is left to the right-edge step.
                    for (int r=startRow+1;r<=endRow-1;r++) {
                        //Not absorbed into left and right border.
                        if ((vBorders[r-startRow][0] == 0) && (vBorders[r-startRow][1] == 0)) {
                            xw.setCellStyle(startCol, r, cstyle);
                            for (int ih=1;ih<hBorders.length-1;ih++){
                                xw.setCellStyle(startCol+ih, r, cstyle);
                            }
                        }
                    }
                }
                //Leftmost
                if (inCStyle.getLeftBorderStyle() != 0) {
                    CellStyle cstyle = null;
                    cstyle = copyCellStyleNoBorder(inCStyle);
                    //left border.
                    cstyle.setLeftBorderStyle(inCStyle.getLeftBorderStyle());
                    cstyle.setLeftBorderColor(inCStyle.getLeftBorderColor());
                    for (int r=startRow+1;r<=endRow-1;r++) {
                        if (vBorders[r-startRow][0] == 0) {
                            xw.setCellStyle(startCol, r, cstyle);
                            vBorders[r-startRow][0] = 1;
                        } 
                    }
                }
                //Rightmost
                if (inCStyle.getRightBorderStyle() != 0) {
                    CellStyle endStyle = null;
                    endStyle = copyCellStyleNoBorder(inCStyle);
                    //right border.
                    endStyle.setRightBorderStyle(inCStyle.getRightBorderStyle());
                    endStyle.setRightBorderColor(inCStyle.getRightBorderColor());
                    for (int r=startRow+1;r<=endRow-1;r++) {
                        if (vBorders[r-startRow][1] == 0) {
                            xw.setCellStyle(endCol, r, endStyle);
                            vBorders[r-startRow][1] = 1;
                        }
                    }
                }
                //corners: top left corner.
                if (((vBorders[0][0] == 0) || (hBorders[0][0] == 0)) &&
                    ((inCStyle.getTopBorderStyle() != 0) || (inCStyle.getLeftBorderStyle() != 0))) {
                    // A corner is rewritten when either of its two flags is still clear and the
                    // style has at least one of the corner's sides; the rewrite sets both flags,
                    // even if one side is empty in the style.
                    CellStyle cstyle = copyCellStyleNoBorder(inCStyle);
                    //top border.
                    cstyle.setTopBorderStyle(inCStyle.getTopBorderStyle());
                    cstyle.setTopBorderColor(inCStyle.getTopBorderColor());
                    //left border.
                    cstyle.setLeftBorderStyle(inCStyle.getLeftBorderStyle());
                    cstyle.setLeftBorderColor(inCStyle.getLeftBorderColor());
                    xw.setCellStyle(startCol, startRow, cstyle);
                    vBorders[0][0] = 1;
                    hBorders[0][0] = 1;
                }
                //top right
                if (((vBorders[0][1] == 0) || (hBorders[endCol-startCol][0] == 0)) &&
                    ((inCStyle.getTopBorderStyle() != 0) || (inCStyle.getRightBorderStyle() != 0))) {
                    CellStyle cstyle = copyCellStyleNoBorder(inCStyle);
                    //top border.
                    cstyle.setTopBorderStyle(inCStyle.getTopBorderStyle());
                    cstyle.setTopBorderColor(inCStyle.getTopBorderColor());
                    //right border.
                    cstyle.setRightBorderStyle(inCStyle.getRightBorderStyle());
                    cstyle.setRightBorderColor(inCStyle.getRightBorderColor());
                    xw.setCellStyle(endCol, startRow, cstyle);
                    vBorders[0][1] = 1;
                    hBorders[endCol-startCol][0] = 1;
                }
                //bottom left
                if (((vBorders[endRow-startRow][0] == 0) || (hBorders[0][1] == 0)) && 
                    ((inCStyle.getBottomBorderStyle() != 0) || (inCStyle.getLeftBorderStyle() != 0))) {
                    CellStyle cstyle = copyCellStyleNoBorder(inCStyle);
                    //bottom border.
                    cstyle.setBottomBorderStyle(inCStyle.getBottomBorderStyle());
                    cstyle.setBottomBorderColor(inCStyle.getBottomBorderColor());
                    //left border.
                    cstyle.setLeftBorderStyle(inCStyle.getLeftBorderStyle());
                    cstyle.setLeftBorderColor(inCStyle.getLeftBorderColor());
                    //Have to overwrite other style to remove other borders.
                    xw.setCellStyle(startCol, endRow, cstyle);
                    vBorders[endRow-startRow][0] = 1;
                    hBorders[0][1] = 1;
                }
                //bottom right
                if (((vBorders[endRow-startRow][1] == 0) || (hBorders[endCol-startCol][1] == 0)) &&
                    ((inCStyle.getBottomBorderStyle() != 0) || (inCStyle.getRightBorderStyle() != 0))) {
                    CellStyle cstyle = copyCellStyleNoBorder(inCStyle);
                    //bottom border.
                    cstyle.setBottomBorderStyle(inCStyle.getBottomBorderStyle());
                    cstyle.setBottomBorderColor(inCStyle.getBottomBorderColor());
                    //right border.
                    cstyle.setRightBorderStyle(inCStyle.getRightBorderStyle());
                    cstyle.setRightBorderColor(inCStyle.getRightBorderColor());
                    //Have to overwrite other style to remove other borders.
                    xw.setCellStyle(endCol, endRow, cstyle);
                    vBorders[endRow-startRow][1] = 1;
                    hBorders[endCol-startCol][1] = 1;
                }
            }
            //Fill the cells on the edges whose borders were not taken.
            if ((inCStyle.getFillPattern() != 0) && 
                ((startRow < endRow) || (startCol < endCol))) {
                // Edge cells whose flags are still clear after the border steps get a fill-only
                // style. Only a fill pattern on an area larger than one cell reaches this step.
                CellStyle cstyle = copyCellStyleNoBorder(inCStyle);
                //Corners.
                if ((vBorders[0][0] == 0) && (hBorders[0][0] == 0)) {
                    xw.setCellStyle(startCol, startRow, cstyle);
                }
                // The length checks keep the corner cells of a one-row or one-column area from
                // being written twice. Example: with one row, vBorders has length 1, so only the
                // top corners are considered.
                if ((vBorders.length > 1) && (vBorders[vBorders.length-1][0] == 0) && (hBorders[0][1] == 0)) {
                    xw.setCellStyle(startCol, endRow, cstyle);
                }
                if ((hBorders.length > 1) && (vBorders[0][1] == 0) && (hBorders[hBorders.length-1][0] == 0)) {
                    xw.setCellStyle(endCol, startRow, cstyle);
                }
                if ((vBorders.length > 1) && (hBorders.length > 1) && (vBorders[vBorders.length-1][1] == 0) && (hBorders[hBorders.length-1][1] == 0)) {
                    xw.setCellStyle(endCol, endRow, cstyle);
                }
                // In a block the interior cells of all four edges are filled separately, each by
                // its own flag; this differs from the single-row and single-column cases below,
                // which need both flags clear.
                if ((startRow < endRow) && (startCol < endCol)) {
                    for (int iv=1;iv<vBorders.length-1;iv++) {
                        //Set middle cell style.
                        if (vBorders[iv][0] == 0) {
                            xw.setCellStyle(startCol, startRow+iv, cstyle);
                        }
                        if (vBorders[iv][1] == 0) {
                            xw.setCellStyle(endCol, startRow+iv, cstyle);
                        }
                    }
                    for (int ih=1;ih<hBorders.length-1;ih++) {
                        if (hBorders[ih][0] == 0) {
                            xw.setCellStyle(startCol+ih, startRow, cstyle);
                        }
                        if (hBorders[ih][1] == 0) {
                            xw.setCellStyle(startCol+ih, endRow, cstyle);
                        }
                    }            
                } else if (startRow < endRow) {
                    // In a single column a middle cell is filled only when neither its left nor
                    // its right border was taken.
                    for (int iv=1;iv<vBorders.length-1;iv++) {
                        //Set middle cell style.
                        //Not absorbed into left and right border.
                        if ((vBorders[iv][0] == 0) && (vBorders[iv][1] == 0)) {
                            xw.setCellStyle(startCol, startRow+iv, cstyle);
                        }
                    }
                }
                // This also runs for a block, so top-edge interior cells may be written again when
                // both of their flags are clear.
                if (startCol < endCol) {
                    for (int ih=1;ih<hBorders.length-1;ih++) {
                        if ((hBorders[ih][0] == 0) && (hBorders[ih][1] == 0)) {
                            xw.setCellStyle(startCol+ih, startRow, cstyle);
                        }
                    }
                }
            }
        }
    }

    /**
     * Ranges gathered here are drawn and then discarded by the next render2.
     */
    public void addCellRange(CellRange src) {
        mCellRanges.add(src);
    }
    
    /**
     Remove the border of child Table element of this parent Table Element so that they won't be overlapped.
    */
    protected void removeChildBorder(SpreadsheetGenerator gen,CellInfo childCInfo) {
        // The end bounds here are exclusive, unlike in render1. The flag arrays from render1 must
        // already exist, since this only sets flags and writes nothing.
        if (childCInfo instanceof SSTable) {
            int startRow = getRow()+gen.getFirstRow();
            int startCol = getCol();
            int endCol = startCol+getColCount();
            int endRow = startRow+Math.max(mRowRowCount, getRowSpan());
            int childStartRow = childCInfo.getRow()+gen.getFirstRow();
            int childStartCol = childCInfo.getCol();
            int childEndCol = childStartCol+childCInfo.getColCount();
            int childEndRow = childStartRow+childCInfo.getRowCount();
            // The child's extent is clipped to offsets inside this cell. Example: parent cols 0..3
            // (endCol 4), child cols 1..3 (childEndCol 4) gives c1=1 and c2=4; the right edges
            // match, so vBorders rows r1..r2-1 get their right flag set.
            int c1 = (childStartCol >= startCol)?childStartCol-startCol:0;
            int c2 = (childEndCol < endCol)?childEndCol-startCol:endCol-startCol;
            int r1 = (childStartRow >= startRow)?childStartRow-startRow:0;
            int r2 = (childEndRow < endRow)?childEndRow-startRow:endRow-startRow;
            //possible child with larger span.
            //May not be overlap.
            if (startRow == childStartRow) {
                // An edge is suppressed only where the child shares that exact edge; in that case
                // each column or row the child covers is marked taken.
                for (int c=c1;c<c2;c++) {
                    //Remove top border of the parent by making it turned on in hBorders.
                    hBorders[c][0] = 1;
                }
            }
            if (endRow == childEndRow) {
                //Remove bottom border of the parent by making it turned on in hBorders.
                for (int c=c1;c<c2;c++) {
                    hBorders[c][1] = 1;
                }
            }
            if (startCol == childStartCol) {
                //Remove left border of the parent by making it turned on in vBorders.
                for (int r=r1;r<r2;r++) {
                    vBorders[r][0] = 1;
                }
            }
            if (endCol == childEndCol) {
                //Remove right border of the parent by making it turned on in vBorders.
                for (int r=r1;r<r2;r++) {
                    vBorders[r][1] = 1;
                }
            }
        }
    }
    /**
     * After the parent's data one int chooses the attribute: -2 means none, an index of 0 or more
     * means a factory attribute passed through copyTo, and any other negative value means the
     * attribute follows inline. mRowRowCount is read last, matching writeData.
     */
    @Override
    public void readData(DataInput in, LeafDataFactory ldFac) throws IOException {
        super.readData(in, ldFac);
        int idx = in.readInt();
        if (idx != -2) {
            if (idx >= 0) {
                mAttr = ldFac.index2CellAttr(idx).copyTo(new CellAttribute());
            } else {
                mAttr = new CellAttribute();
                mAttr.readData(in, ldFac);
            }
        } else {
            mAttr = null;
        }
        mRowRowCount = in.readInt();
    }

    /**
     * Mirrors readData: -2 for no attribute, otherwise the factory index, with the attribute
     * written inline when the index is negative. mRowRowCount comes last.
     */
    @Override
    public void writeData(DataOutput out, LeafDataFactory ldFac) throws IOException {
        super.writeData(out, ldFac);
        if (mAttr == null) {
            out.writeInt(-2);
        } else {
            int idx = ldFac.cellAttr2Index(mAttr);
            out.writeInt(idx);
            if (idx < 0) {
                mAttr.writeData(out, ldFac);
            } else if (mAttr == ldFac.index2CellAttr(idx)) {
                // When this cell holds the same object the factory returns for its index, mAttr is
                // replaced by the result of copyTo on a new CellAttribute, so the cell stops
                // sharing that object.
                mAttr = mAttr.copyTo(new CellAttribute());
            }
        }
        out.writeInt(mRowRowCount);
    }

  /**
   * Prints the flag arrays to standard output, with '+' or '*' for a free side and '|' or '-' for
   * a taken one.
   */
  private void printBorder(String msg) {
      System.out.println("\nPrintBorder: "+vBorders.length+"X"+hBorders.length+" "+msg);
      if (vBorders.length == 1) {
          System.out.print((vBorders[0][0]==0)?"+":"|");
          for (int j=0;j<hBorders.length;j++) {
              System.out.print((hBorders[j][0]==0)?"*":"-");
          }
          System.out.println((vBorders[0][1]==0)?"+":"|");            
          System.out.print(      " ");
          for (int j=0;j<hBorders.length;j++) {
              System.out.print((hBorders[j][1]==0)?"*":"-");
          }
          System.out.println(" ");            

      } else {
          // For more than one row the first line shows the top flags, the last line the bottom
          // flags and the rows between them only blanks, each framed by that row's left and right
          // flags.
          for (int i=0;i<vBorders.length;i++) {
              System.out.print((vBorders[i][0]==0)?"+":"|");
              for (int j=0;j<hBorders.length;j++) {
                  if (i==0){ 
                      System.out.print((hBorders[j][0]==0)?"*":"-");
                  } else if (i==vBorders.length-1){
                      System.out.print((hBorders[j][1]==0)?"*":"-");
                  } else {
                      System.out.print(" ");
                  }
              }
              System.out.println((vBorders[i][1]==0)?"+":"|");            
          }
      }
  }
}
