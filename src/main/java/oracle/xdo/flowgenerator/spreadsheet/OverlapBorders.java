/*
 * Works out which borders and background a cell inherits from the bordered regions that enclose
 * it. Regions are pushed and popped as a stack, so the most recently pushed region sits at the end
 * of mStack. updateCellStyle searches that stack from the top down, first for borders and then for
 * a fill. It returns null when nothing is inherited, so the caller can keep its own style.
 */
package oracle.xdo.flowgenerator.spreadsheet;

import java.util.ArrayList;

import oracle.xdo.excel.xlsx.CellStyle;
import oracle.xdo.flowgenerator.CellAttribute;

public class OverlapBorders
{
	/**
	 * Stack of open bordered regions; the last element is the innermost one, and updateCellStyle
	 * reads from it first.
	 */
	ArrayList<Borders> mStack = new ArrayList<Borders>();
	public OverlapBorders() {
	}
	
	public void pushBorder(int col, int row, int endCol, int endRow, CellAttribute cellAttr) {
		Borders brd = new Borders(col, row, endCol, endRow, cellAttr);
		mStack.add(brd);
	}
	
	/**
	 * Does nothing when the stack is empty, so an unmatched pop throws no exception.
	 */
	public void popBorder() {
		if (mStack.size() > 0) mStack.remove(mStack.size()-1);
	}
	
	/**
	 * The border search stops at the first region that adds any edge, so an inner region wins over
	 * outer ones. Returns null if neither borders nor a fill apply; otherwise it returns a new
	 * CellStyle built from cStyle.
	 */
	public CellStyle updateCellStyle(int col, int row, int endCol, int endRow, CellStyle cStyle) {
		CellStyle result = null;
		Borders brd;
		int idx;
		for (idx=mStack.size()-1; idx>=0; idx--) {
			brd = mStack.get(idx);
			result = brd.touchBorder(col, row, endCol, endRow, cStyle);
			if (result != null) break;
		}
		// no own fill: inherit the background of the innermost enclosing border region
		if (cStyle.getFillPattern() == 0 || cStyle.getForegroundFillColor() == -1) {
			int[] fillPC = null;
			for (idx=mStack.size()-1; idx>=0; idx--) {
				brd = mStack.get(idx);
				fillPC = brd.getFillPatternAndColor(col, row, endCol, endRow, cStyle);
				if (fillPC != null) break;
			}
			if (fillPC != null) {
				// Reuses the border result if there is one, so a single returned style carries
				// both borders and fill.
				if (result == null) result = new CellStyle(cStyle);
				result.setFillPattern(fillPC[0]);
				result.setForegroundFillColor(fillPC[1]);
			}
		}
		return result;
	}
	
	public static class Borders
	{
			private int mCol = -1;
			private int mRow = -1;
			private int mEndCol = -1;
			private int mEndRow = -1;
			private CellAttribute mCellAttr;
			
			public Borders(int col, int row, int endCol, int endRow, CellAttribute cellAttr) {
				mCol = col;
				mRow = row;
				mEndCol = endCol;
				mEndRow = endRow;
				mCellAttr = cellAttr;
			}
			
			/**
			 * Adds a region edge only where the cell's edge lies on the same line and the cell has
			 * no border of its own there. Example: for a region spanning columns 2..5, a cell at
			 * col 2 gets the left border and a cell ending at endCol 5 gets the right one.
			 */
			private CellStyle touchBorder(int col, int row, int endCol, int endRow, CellStyle cStyle) {
				CellStyle result = null;
				if (mCol == col && mCellAttr.getStartBorderType() != 0 && cStyle.getLeftBorderStyle() == 0) {
					if (result == null) result = new CellStyle(cStyle);
					result.setLeftBorderStyle(SpreadsheetGenerator.convertBorderType(mCellAttr.getStartBorderType(),mCellAttr.getStartBorderWidth()));
					result.setLeftBorderColor(mCellAttr.getStartBorderColor());
				}
				if (mEndCol == endCol && mCellAttr.getEndBorderType() != 0 && cStyle.getRightBorderStyle() == 0) {
					if (result == null) result = new CellStyle(cStyle);
					result.setRightBorderStyle(SpreadsheetGenerator.convertBorderType(mCellAttr.getEndBorderType(),mCellAttr.getEndBorderWidth()));
					result.setRightBorderColor(mCellAttr.getEndBorderColor());
				}
				if (mRow == row && mCellAttr.getTopBorderType() != 0 && cStyle.getTopBorderStyle() == 0) {
					if (result == null) result = new CellStyle(cStyle);
					result.setTopBorderStyle(SpreadsheetGenerator.convertBorderType(mCellAttr.getTopBorderType(),mCellAttr.getTopBorderWidth()));
					result.setTopBorderColor(mCellAttr.getTopBorderColor());
				}
				if (mEndRow == endRow && mCellAttr.getBottomBorderType() != 0 && cStyle.getBottomBorderStyle() == 0) {
					if (result == null) result = new CellStyle(cStyle);
					result.setBottomBorderStyle(SpreadsheetGenerator.convertBorderType(mCellAttr.getBottomBorderType(),mCellAttr.getBottomBorderWidth()));
					result.setBottomBorderColor(mCellAttr.getBottomBorderColor());
				}
				return result;
			}
			
			/**
			 * Returns {1, background colour} only when the region has a background set and fully
			 * contains the cell range. Example: a region over cols 2..5 and rows 10..20 contains a
			 * cell at col 3, row 12.
			 */
			public int[] getFillPatternAndColor(int col, int row, int endCol, int endRow, CellStyle cStyle) {
				int[] result = null;
				if (mCellAttr.hasBackGroundColorSet()) {
					int bckColor = mCellAttr.getBackGroundColor();
	        if (mCol <= col && endCol <= mEndCol && mRow <= row && endRow <= mEndRow) {
	          result = new int[2];
	          result[0] = 1;
	          result[1] = bckColor;
	        }
        }
        return result;
			}
	}
}
