/*
 * Places a flowgenerator Paragraph into spreadsheet cells with data type 9. calcHeight sizes the
 * node from its image chunks. render1 draws the paragraph through the generator's paragraph
 * renderer and records the resulting ranges in the enclosing cell. render2 then stretches the
 * occupied worksheet rows when merging is avoided and the paragraph is taller than those rows.
 */
package oracle.xdo.flowgenerator.spreadsheet;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

import oracle.xdo.common.io.tree.LeafData;
import oracle.xdo.common.io.tree.LeafDataFactory;
import oracle.xdo.excel.xlsx.CellStyle;
import oracle.xdo.excel.xlsx.XLSXWriter;
import oracle.xdo.flowgenerator.Paragraph;
import oracle.xdo.flowgenerator.chunks.Chunk;
import oracle.xdo.flowgenerator.chunks.Image;

public class SSParagraph extends CellInfo implements SSRenderable
{
	private Paragraph mParagraph;
	
	public SSParagraph() {}
	
	public SSParagraph(Paragraph p) {
		mParagraph = p;
		setRowCount(1);
	}
	
	public int getDataType() { return 9; }
	
	public Paragraph getParagraph() { return mParagraph; }
	
	/**
	 * Only image chunks have a size; other chunks keep -1 and add nothing. Example: cell width
	 * 100, image 200x80, scale 0.5 gives 100x40; with a default row height of 15, ceil(40/15)
	 * gives 3 rows. Height and row count only ever grow here.
	 */
	public float calcHeight(SpreadsheetGenerator ssg) {
		Paragraph para = getParagraph();
		Vector contents = para.getContents();
    int rowCount = 1;
    float height = 0f;
    float rowHeight = 0f;
    for (int i=0; i<contents.size(); i++) {
			float chunkWidth = -1f;
			float chunkHeight = -1f;
			Chunk c = (Chunk)contents.elementAt(i);
			if (c instanceof Image) {
				Image imageChunk = (Image)c;
				chunkWidth = imageChunk.getDestinationWidth();
				chunkHeight = imageChunk.getDestinationHeight();
				// scale images wider than the cell down to its width
				if (chunkWidth > 0f && chunkWidth > getWidth()) {
					float scale = getWidth()/chunkWidth;
					chunkHeight *= scale;
					chunkWidth = getWidth();
				}
				int numRows = (int)Math.ceil(chunkHeight/ssg.getDefaultRowHeight()); 
				// With avoidMerged the image stays on one row, and the row height is raised
				// instead.
				if (ssg.isAvoidMerged() == false && numRows > rowCount) rowCount = numRows;
			}
			if (rowHeight < chunkHeight) rowHeight = chunkHeight;
    }
    height = rowHeight;
    if (getHeight() < height) setHeight(height);
    if (getRowCount() < rowCount) setRowCount(rowCount);
    return getHeight();
	}
	
	public void readData(DataInput in, LeafDataFactory ldFac) throws IOException { super.readData(in, ldFac);
		if (in.readShort() != (short)0) { mParagraph = new Paragraph(); mParagraph.readData(in, ldFac); }
		else { mParagraph = null; }
	}
	
	public void writeData(DataOutput out, LeafDataFactory ldFac) throws IOException { super.writeData(out, ldFac);
		if (mParagraph == null) { out.writeShort((short)0); }
		else { out.writeShort((short)1); mParagraph.writeData(out, ldFac); }
	}
	
	public void transferFromParent(CellInfo parent) {
		// A single-row paragraph directly inside an SSCell that spans several rows takes over that
		// span, unless it already has its own span.
		if (parent instanceof SSCell && parent.getRowSpan() > 1 && parent.getRowCount() == 1 && getRowSpan() == 1) {
			setRowSpan(parent.getRowSpan());
		}
	}
	
	public void updateInfo() {
		// Makes sure the span covers every column the content occupies.
		if (getColCount() > getColSpan()) {
			setColSpan(getColCount());
		}
	}
	
	public boolean render1(SpreadsheetGenerator gen, SSCell cell, LeafData parent, XLSXWriter writer) {
		Paragraph para = getParagraph();
		int colNo = getCol();
		// Node rows are relative, so the generator's first row is added to get the worksheet row.
		int rowNo = getRow()+gen.getFirstRow();
		CellStyle cStyle = null;
		if (cell != null) { cStyle = cell.getCellStyle(); }
		// Renders even when there is no enclosing cell, but the returned ranges are kept only when
		// one is present.
		CellRange[] crs = gen.getParagraphRender().render(para, colNo, rowNo, cStyle, getColSpan(), getRowSpan(), false, getX(), getWidth());
		if (cell != null) {
			for  (int i=0; i<crs.length; i++) {
				cell.addCellRange(crs[i]);
			}
		}
		return false;
	}
	
	public boolean render2(SpreadsheetGenerator gen, SSCell cell, LeafData parent, XLSXWriter writer) {
		// Example: height 60 over 2 rows that are 15 high each: sum 30, (60-30)/2 = 15 added to
		// each, so each row becomes 30. A shortfall under 1 point is left alone.
		if (getRowCount() >= 1 && getRowSpan() == 1 && getHeight() > gen.getDefaultRowHeight() && gen.isAvoidMerged()) {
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
		return false;
	}
}
