/*
 * Represents one table row in the cell tree with data type 6. It sets worksheet row heights during
 * rendering. render1 applies a tiny explicit height or raises a single row to fit its content.
 * render2 spreads any remaining height over several rows and then resets the generator's maximum
 * paragraph height once this row reaches it.
 */
package oracle.xdo.flowgenerator.spreadsheet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import oracle.xdo.common.io.tree.LeafData;
import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.excel.xlsx.XLSXWriter;
import oracle.xdo.flowgenerator.RowAttribute;

public class SSRow extends CellInfo implements SSRenderable
{
	public SSRow() { }
	
	public SSRow(RowAttribute ra) {
		setRowCount(1);
	}
	
	/**
	 * The next sibling starts below every row this row occupies.
	 */
	public int calcNextSiblingRow() {
		return getRow()+getRowCount();
	}
	
	public int getDataType() { return 6; }
	public void readData(DataInput in, LeafDataFactory ldFac) throws IOException { super.readData(in, ldFac); }
	public void writeData(DataOutput out, LeafDataFactory ldFac) throws IOException { super.writeData(out, ldFac); }
	
	public boolean render1(SpreadsheetGenerator gen, SSCell cell, LeafData parent, XLSXWriter writer) {
		// Returns true for a row that occupies no rows, and does not touch the worksheet.
		if (getRowCount() <= 0) return true; // row is skipped
		// Heights of 4 or less are written as they are, even if they are below the writer's
		// current height.
		if (getHeight() <= 4f) writer.setRowHeight(getRow()+gen.getFirstRow(), getHeight());
		else { // avoidMerged
			if (getRowCount() == 1 && getRowSpan() == 1 && getHeight() > gen.getDefaultRowHeight() && gen.isAvoidMerged()) {
	    	int rowNo = getRow()+gen.getFirstRow();
	    	float rh = writer.getRowHeight(rowNo);
	    	// Only raises the height, so a taller value already set by content is kept.
	    	if (rh < getHeight()) {
	    		writer.setRowHeight(rowNo, getHeight());
	    	}
			}
		}
		return false;
	}
	
	public boolean render2(SpreadsheetGenerator gen, SSCell cell, LeafData parent, XLSXWriter writer) {
		// Same even spread as SSParagraph.render2, but only for multi-row rows and only while some
		// paragraph was taller than a default row.
		if (getRowCount() > 1 && getRowSpan() == 1 && getHeight() > gen.getDefaultRowHeight() && gen.isAvoidMerged() && gen.getMaxParagraphHeight() > gen.getDefaultRowHeight()) {
			// spread the missing height evenly over the occupied rows
			int rowCount = getRowCount();
	    	int rowNo = getRow()+gen.getFirstRow();
	    	float sum = 0f;
	    	int i;
	    	for (i=0; i<rowCount; i++) {
		    	float rh = writer.getRowHeight(rowNo+i);
		    	sum += rh;
	    	}
	    	float height = (getHeight()-sum)/rowCount;
	    	if (height >= 1f) {
		    	for (i=0; i<rowCount; i++) {
			    	float rh = writer.getRowHeight(rowNo+i);
			    	writer.setRowHeight(rowNo+i, height+rh);
		    	}
	    	}
		}
		// Runs whether or not rows were stretched; a row at least as tall as the tallest paragraph
		// clears that maximum.
		if (getHeight() >= gen.getMaxParagraphHeight()) { gen.resetMaxParagraphHeight(); }
		return false;
	}
}
