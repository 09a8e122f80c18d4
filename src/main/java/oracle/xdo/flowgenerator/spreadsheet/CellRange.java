/*
 * Holds a rectangular block of spreadsheet cells with inclusive start and end columns and rows,
 * plus its CellStyle, spans and text, and paints the borders of an enclosing outer range onto it.
 * setCellBorder walks the block, switches each side of mStyle on or off by whether the cell
 * touches that edge of the outer range, hands the style to the generator for each anchor cell, and
 * marks the border slots it set in the caller's hBorders and vBorders arrays. The static helpers
 * measure how many rows and columns an array of ranges covers.
 */
package oracle.xdo.flowgenerator.spreadsheet;

import oracle.xdo.common.log.Logger;
import oracle.xdo.excel.xlsx.CellStyle;
import oracle.xdo.excel.xlsx.XLSXWriter;

/*
 * It sets the cell style into a region. 
 */
public class CellRange {
    private int mStartCol;
    private int mStartRow;
    private int mEndCol;
    private int mEndRow;
    private CellStyle mStyle;
    private int mColSpan;
    private int mRowSpan;
    private String mText;

    public CellRange(int startCol, int startRow, int endCol, int endRow, CellStyle style, int colSpan, int rowSpan,
            String txt) {
        this.mStartCol = startCol;
        this.mStartRow = startRow;
        this.mEndCol = endCol;
        this.mEndRow = endRow;
        if (style != null) {
            this.mStyle = new CellStyle(style);
        }
        this.mColSpan = colSpan;
        this.mRowSpan = rowSpan;
        this.mText = txt;
    }

    /**
     * The copy shares the source's CellStyle object, so border changes made through either range
     * are seen by both.
     */
    public CellRange(CellRange copy) {
        this.mStartCol = copy.mStartCol;
        this.mStartRow = copy.mStartRow;
        this.mEndCol = copy.mEndCol;
        this.mEndRow = copy.mEndRow;
        this.mStyle = copy.mStyle;
        this.mColSpan = copy.mColSpan;
        this.mRowSpan = copy.mRowSpan;
        this.mText = copy.mText;
    }

    public int getStartCol() {
        return mStartCol;
    }

    public int getStartRow() {
        return mStartRow;
    }

    public int getEndCol() {
        return mEndCol;
    }

    public int getEndRow() {
        return mEndRow;
    }

    /**
     * Both ends are inclusive, so rows 2 to 4 count 3; an end before the start counts 0, never a
     * negative.
     */
    public int countRow() {
        int rowCnt = mEndRow - mStartRow + 1;
        if (rowCnt > 0) {
            return rowCnt;
        } else {
            return 0;
        }
    }

    public int countCol() {
        int colCnt = mEndCol - mStartCol + 1;
        if (colCnt > 0) {
            return colCnt;
        } else {
            return 0;
        }
    }

    /**
     * Zero if either dimension is empty, else columns times rows; columns 1..3 with rows 5..6 give
     * 6.
     */
    public int countCell() {
        int colCnt = mEndCol - mStartCol + 1;
        int rowCnt = mEndRow - mStartRow + 1;
        if (colCnt > 0 && rowCnt > 0) {
            return colCnt * rowCnt;
        } else {
            return 0;
        }
    }

    public CellStyle getCellStyle() {
        return mStyle;
    }

    /**
     * Sets the borders of the given outer range on the cells of this range
     * and marks the border positions set in hBorders and vBorders.
     */
    public void setCellBorder(SpreadsheetGenerator gen, CellStyle cstyle, XLSXWriter xw, int startCol, int startRow,
            int endCol, int endRow, byte hBorders[][], byte vBorders[][]) {

        // A range with no style leaves both border arrays untouched.
        if (this.mStyle == null) {
            return;
        }

        // The border arrays are indexed by the offset from startCol and startRow, so an outer
        // range starting after this one would give negative indexes.
        if (startCol > mStartCol || startRow > mStartRow) {
            Logger.log(this, "CellRange.setCellBorder: negatives row and col. text=" + mText, 4);
            return;
        }

        // Spans become the number of extra columns or rows beyond the anchor; a span of 1 or less
        // adds none.
        int colSpan = 0;
        int rowSpan = 0;
        if (mColSpan > 1) {
            colSpan = mColSpan - 1;
        }
        if (mRowSpan > 1) {
            rowSpan = mRowSpan - 1;
        }

        // only the cells on the edges of the outer range get borders.
        for (int row = mStartRow; row <= mEndRow; row++) {
            // set style for each cell in the row
            for (int col = mStartCol; col <= mEndCol; col++) {

                // top border
                if (row == startRow) {
                    this.mStyle.setTopBorderStyle(cstyle.getTopBorderStyle());
                    this.mStyle.setTopBorderColor(cstyle.getTopBorderColor());
                    // hBorders[x][0] marks a top border at column offset x; a merged anchor marks
                    // each column it covers.
                    for (int c = col; c <= col + colSpan; c++) {
                        hBorders[c - startCol][0] = 1;
                    }
                } else {
                    this.mStyle.setTopBorderStyle(0);
                    this.mStyle.setTopBorderColor(-1);
                }

                // bottom border
                if ((row + rowSpan) == endRow) {
                    this.mStyle.setBottomBorderStyle(cstyle.getBottomBorderStyle());
                    this.mStyle.setBottomBorderColor(cstyle.getBottomBorderColor());
                    for (int c = col; c <= col + colSpan; c++) {
                        // bottom border
                        hBorders[c - startCol][1] = 1;
                    }
                } else {
                    this.mStyle.setBottomBorderStyle(0);
                    this.mStyle.setBottomBorderColor(-1);
                }

                // left border
                if (col == startCol) {
                    this.mStyle.setLeftBorderStyle(cstyle.getLeftBorderStyle());
                    this.mStyle.setLeftBorderColor(cstyle.getLeftBorderColor());

                    // The merged rows are clamped to endRow before marking vBorders[y][0], the
                    // left border at row offset y.
                    int n = row + rowSpan;
                    if (n > endRow) {
                        n = endRow;
                    }

                    for (int r = row; r <= n; r++) {
                        vBorders[r - startRow][0] = 1;
                    }
                } else {
                    this.mStyle.setLeftBorderStyle(0);
                    this.mStyle.setLeftBorderColor(-1);
                }

                // right border
                if ((col + colSpan) == endCol) {
                    this.mStyle.setRightBorderStyle(cstyle.getRightBorderStyle());
                    this.mStyle.setRightBorderColor(cstyle.getRightBorderColor());

                    int n = row + rowSpan;
                    if (n > endRow) {
                        n = endRow;
                    }

                    for (int r = row; r <= n; r++) {
                        vBorders[r - startRow][1] = 1;
                    }
                } else {
                    this.mStyle.setRightBorderStyle(0);
                    this.mStyle.setRightBorderColor(-1);
                }

                // The same mStyle object is rewritten and passed for every cell, so each call
                // carries only the sides set in this iteration.
                gen.filterSetCellStyle(col, row, this.mStyle);
                
                // skip the columns covered by the span.
                col += colSpan;
                // Only the anchor skips its merged columns: columns 2..4 with span 3 set the style
                // once at column 2, and the right border applies when endCol is 4.
                colSpan = 0;
            }

            // skip the rows covered by the span.
            row += rowSpan;
            // rowSpan applies only to the first row, whose cells all test bottom and right edges
            // as if they covered the full span; later rows advance one at a time.
            rowSpan = 0;
        }
    }
    
    /**
     * Spans from the smallest start row to the largest end row, inclusive; rows 2..3 and 5..7 give
     * 6, and an empty array gives 0.
     */
    public static int calcCountRow(CellRange arr[]) {
    	int startRow = 0, endRow = -1;
    	for (int i = 0; i < arr.length; i ++) {
    		CellRange obj = arr[i];
    		if (i == 0) {
    			startRow = obj.mStartRow;
    			endRow = obj.mEndRow;
    		} else {
    			if (startRow > obj.mStartRow)
    				startRow = obj.mStartRow;
    			if (endRow < obj.mEndRow)
    				endRow = obj.mEndRow;
    		}
    	}
    	return endRow - startRow + 1;
    }

    /**
     * Spans from the smallest to the largest start column, so end columns do not widen it; ranges
     * starting at columns 1 and 4 give 4, and an empty array gives 0.
     */
    public static int calcCountCol(CellRange arr[]) {
    	int startCol = 0, endCol = -1;
    	for (int i = 0; i < arr.length; i ++) {
    		CellRange obj = arr[i];
    		if (i == 0) {
    			startCol = obj.mStartCol;
    			endCol = obj.mStartCol;
    		} else {
    			if (startCol > obj.mStartCol)
    				startCol = obj.mStartCol;
    			if (endCol < obj.mStartCol)
    				endCol = obj.mStartCol;
    		}
    	}
    	return endCol - startCol + 1;
    }
}
